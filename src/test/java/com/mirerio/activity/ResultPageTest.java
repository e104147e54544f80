/*
 * Opens the liveness result page with chosen flag, pass_flag and failFlag extras, then checks
 * which notice image and buttons it shows and where each button leads. The helper fills the other
 * extras with fixed customer data, so a retry can be checked for passing that data back to the
 * capture unchanged.
 */
package com.mirerio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.landavan.authenverifysimple.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The liveness result page. */
@RunWith(RobolectricTestRunner.class)
public class ResultPageTest {

	private ActivityIndex page(int flag, String passFlag, int failFlag) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityIndex.class);
		intent.putExtra("flag", flag);
		intent.putExtra("pass_flag", passFlag);
		intent.putExtra("user_id", "u1");
		intent.putExtra("id_no", "110101199001011234");
		intent.putExtra("jsessionid", "s1");
		intent.putExtra("url", "http://127.0.0.1:8088/servlet/json?");
		intent.putExtra("failFlag", failFlag);
		return Robolectric.buildActivity(ActivityIndex.class, intent).setup().get();
	}

	@Test
	public void passedFaceIsConfirmedToThePage() {
		ActivityIndex page = page(1, "1", 0);
		// flag 1 with pass_flag 1 shows the success notice and hides the retry button.
		assertEquals(R.drawable.notice_suc, shadowOf(page.findViewById(R.id.iv_notice).getBackground()).getCreatedFromResId());
		assertEquals(View.GONE, page.findViewById(R.id.btn_re).getVisibility());
		page.findViewById(R.id.btn_confirm).performClick();
		// Confirm sends a broadcast; the most recent one the application recorded is taken as that
		// broadcast.
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent verify = sent.get(sent.size() - 1);
		assertEquals("com.jalvirex.mobile.verify", verify.getAction());
		assertEquals("1", verify.getStringExtra("data"));
		assertEquals("1", verify.getStringExtra("pass_flag"));
		assertTrue(page.isFinishing());
	}

	@Test
	public void notLiveRecordsAgainWithTheSameCustomer() {
		// flag 0, not live, with failFlag 1 shows the live-fail notice and hides confirm.
		ActivityIndex page = page(0, null, 1);
		assertEquals(R.drawable.live_fail, shadowOf(page.findViewById(R.id.iv_notice).getBackground()).getCreatedFromResId());
		assertEquals(View.GONE, page.findViewById(R.id.btn_confirm).getVisibility());
		page.findViewById(R.id.btn_re).performClick();
		Intent again = shadowOf(page).getNextStartedActivity();
		assertEquals(MipcaActivityCapture.class.getName(), again.getComponent().getClassName());
		assertEquals("u1", again.getStringExtra("user_id"));
		assertEquals("110101199001011234", again.getStringExtra("id_no"));
		assertEquals("s1", again.getStringExtra("jsessionid"));
		// The retry passes failFlag on at 1, the value it came with.
		assertEquals(1, again.getIntExtra("failFlag", -1));
	}

	@Test
	public void thirdFailedCompareOffersTheOtherWay() {
		// flag 1 with pass_flag 0 is a failed face compare; with failFlag 1 the other-way button
		// stays hidden, while failFlag 2, the third failure, shows it next to the face-fail
		// notice.
		assertEquals(View.GONE, page(1, "0", 1).findViewById(R.id.btn_double).getVisibility());
		ActivityIndex third = page(1, "0", 2);
		assertEquals(R.drawable.face_fail, shadowOf(third.findViewById(R.id.iv_notice).getBackground()).getCreatedFromResId());
		assertEquals(View.VISIBLE, third.findViewById(R.id.btn_double).getVisibility());
	}
}
