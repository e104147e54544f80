package com.mirerio.antifake;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * One shared instance; all records persist until clearOrderHelper or one of the narrower clear
 * methods runs.
 */
public class OrderHelper {
	private static OrderHelper instance;
	public static final boolean USE_QUICK_ORDER = false;

	//thresholds, which can be changed via the setters.
	private float mouthOpenThreshold  = 0.4f;
	private float mouthCloseThreshold = 0.2f;
	private float qualityDetectThreshold = 0.015f;
	private int action = 0;
	private int orderNum = 0;
	private boolean stepMouthPass = false;
	private boolean stepEyePass   = false;
	private boolean isFakeBody    = true;
	private boolean isJump        = false;
	private float currentParam    = 0;
	private int livingController  = 2;
	private int stabCount  = 0;

	
	//Records
	private List<Float> actionParam = new ArrayList<Float>();
	private List<Boolean> passRecord = new ArrayList<Boolean>();
	private List<Float> blinkParam  = new ArrayList<Float>();
	private List<Float> mouthParam = new ArrayList<Float>();
	private List<HashMap<Float, Float>> detectResultList = new ArrayList<HashMap<Float, Float>>();
	
	private OrderHelper() {
		
	}

	public static OrderHelper getInstance() {
		if (instance == null) {
			instance = new OrderHelper();
		}
		return instance;
	}

	public float getMouthOpenThreshold() {
		return mouthOpenThreshold;
	}

	public void setMouthOpenThreshold(float mouthOpenThreshold) {
		this.mouthOpenThreshold = mouthOpenThreshold;
	}

	public float getMouthCloseThreshold() {
		return mouthCloseThreshold;
	}

	public void setMouthCloseThreshold(float mouthCloseThreshold) {
		this.mouthCloseThreshold = mouthCloseThreshold;
	}

	public float getQualityDetectThreshold() {
		return qualityDetectThreshold;
	}

	public void setQualityDetectThreshold(float qualityDetectThreshold) {
		this.qualityDetectThreshold = qualityDetectThreshold;
	}

	public void addParam(float param) {
		actionParam.add(param);
	}

	public void addEyeAction(float eye) {
		blinkParam.add(eye);
	}
	
	public void addDetectResult(HashMap<Float, Float> param) {
		detectResultList.add(param);
	}
	
	

	/**
	 *  Picks a random order (0 or 1) that differs from the previous one.
	 * */
	public int getRandomOrder() {
		// The branch makes the result always differ from the previous action while that is 0 or 1,
		// even when two calls in the same millisecond draw the same seed.
		int seed = new Random(System.currentTimeMillis()).nextInt(2);
		if (action == seed) {
			action = (++seed) % 2;
		} else {
			action = seed;
		}
		return action;
	}

	
	/**
	 *High quality enable detecting.
	 */

	public boolean isHighQuality(float param) {
		return param >= qualityDetectThreshold;
	}
	
	
	/**
	 * stability detecting
	 */
	
	public boolean isStabilized() {
		boolean res = false;
		float currentX = 0;
		float currentY = 0;
		float stabX = 0;
		float stabY = 0;
		// Once two stable points are counted, this stays true until clearOrderHelper resets
		// stabCount.
		if(stabCount >= 2) {
			res = true;
		} else {
			// Every x to y entry of every map is walked in HashMap order, and the first point is
			// compared with (0,0); e.g. (5,3) then (8,4) counts twice, giving true.
			if(detectResultList.size() >= 5) {
				stabCount = 0; // count the recorded positions afresh on each call
				for(HashMap<Float, Float> h : detectResultList) {
					Set<Float> set = h.keySet();
					
					Iterator<Float> it = set.iterator();
					while(it.hasNext()) {
						float x = it.next();
						float y = h.get(x);
						stabX = x - currentX;
						stabY = y - currentY;
						System.out.println("stabX:" + stabX + ",stabY:" + stabY);
						// count positions that moved less than 10 on both axes
						if(stabX < 10.0f && stabX > -10.0f && stabY < 10.0f && stabY > -10.0f) {
							stabCount++;
						}
						currentX = x;
						currentY = y;
					}
				}
				res = stabCount >= 2;
			} else {
				res = false;
			}
		}
		return res;
	}
	
	/**
	 * Blink detecting over the recorded eye states.
	 */
	public boolean isBlink() {
		// Counts readings equal to 0, discarding a lone 0 followed by a non-zero value; a blink is
		// a count of 2 to 5 at a 0 directly followed by 1, e.g. [1,0,0,1]. The last element only
		// serves as a next value.
		int eyeCloseNum  = 0;
		boolean res = false;
		for(int i = 0; i < blinkParam.size(); i++) {
			float eyecurrent = blinkParam.get(i);
			if(i + 1 < blinkParam.size()) {
				float eyenext    = blinkParam.get(i + 1);
				if(eyecurrent == 0) {
					eyeCloseNum++;
					if(eyeCloseNum >= 2 && eyeCloseNum <= 5 && eyenext == 1) {
						res = true;
						System.out.println("is blink");
						// The eye step adds at most one pass until clearRecorder or
						// clearOrderHelper.
						if(!stepEyePass) passRecord.add(true);
						this.stepEyePass = true;
						break;
					}
					if(eyeCloseNum == 1 && eyenext != 0) eyeCloseNum = 0;
				}
			} else {
				break;
			}
		}
		return res;
	}
	
	public boolean isClose(float param) {
		System.out.println("close:" + param);
		return param < mouthCloseThreshold;
	}

	
	/**
	 *  Detecting the mouth open that depends on the number.
	 * <p> 
	 * The number of arrays decides how saftly the actions are living thing.
	 * Default number is 2,
	 * you can change via "setLivingController(int param)".
	 * </p>
	 * */

	public boolean isOpen(float param) {
		// Example with livingController 2 and threshold 0.4: [0.1,0.5] opens; [0.5,0.3] fails and
		// sets isJump, so the next call starts from [0.3, new value].
		if (isJump) {//restart from the last value after a drop
			isJump = false;
			mouthParam.clear();
			mouthParam.add(currentParam);
		}
		mouthParam.add(param);
		// Below livingController samples this returns false and leaves currentParam as it was.
		if (mouthParam.size() >= livingController) {
			boolean recorder = false;
			int controller = 0;
			currentParam = 0;
			for (float singleParam : mouthParam) {
				if (singleParam >= mouthOpenThreshold) {
					recorder = true;
				} else {
					recorder = false;
				}
				if (singleParam >= currentParam) {
					controller++;
				} else {
					isJump = true;
				}
				currentParam = singleParam;
			}
			
			// recorder reflects only the last value; the first value is compared with 0, so any
			// non-negative first value counts as rising.
			boolean open = controller >= livingController && recorder;
			if (open && !stepMouthPass) {//record the passed mouth order once
				stepMouthPass = true;
				passRecord.add(true);
			}
			return open;
		} else
			return false;
	}
	
	/**
	 * Order result calculation
	 * @return int -> passcode
	 * 2 when the mouth step passed, otherwise 0
	 * */
	public int calOrderPass() {
		int passCode = 0;
		// Only the mouth step affects the code; a passed blink leaves it at 0.
		if(stepMouthPass) passCode = 2;
		return passCode;
	}
	
	
	
	/**
	 * After counting of all passed orders,the result will return a true,
	 * or return a false.
	 * */

	public boolean checkPassRecord() {
		if(passRecord.size() > 0) {
			System.out.println("pass num :" + passRecord.size());
			// With orderNum 0, any single pass returns true; an empty record is always false.
			if(passRecord.size() >= orderNum) {
				System.out.println("过了");
				return true;
			} else {
				return false;
			}
		} else return false;
	}
	
	
	
	/**
	 * Order number obtaining, always one order.
	 * 
	 * */
	public int getRandomOrderNum() {
		return 1;
	}
	
	
	
	/**
	 *  order of uploading picture.
	 * */
	public int getRandomUploadEvent() {
		// nextInt(3)+3 gives 3 to 5, so the minimum clamp never fires, while the maximum clamp
		// wins: orderNum 5 allows 3 or 4, orderNum 1 gives 0.
		int uploadEvent = new Random(System.currentTimeMillis()).nextInt(3);
		int minSeed = 3;
		int maxSeed = orderNum - 1;
		uploadEvent += 3;
		if(uploadEvent < minSeed) uploadEvent = minSeed;
		if(uploadEvent > maxSeed) uploadEvent = maxSeed;
		
		return uploadEvent;
	}


	/**
	 * Format-score for antifake.
	 * */
	public float calAntiScore() {
		float antis = 0f;
		// Passes per order, capped at 1; e.g. 1 pass of 2 orders gives 0.5.
		if(orderNum != 0) antis =  passRecord.size() / (float) orderNum;
		else antis = 0f;
		if(antis > 1)  antis = 1f;
		
		return antis;
	}
	
	
	/**
	 * Clearing all of records when the detecting has been finished.
	 */
	public void clearOrderHelper() {
		// Thresholds, action, orderNum and livingController are kept across sessions.
		actionParam.clear();
		blinkParam.clear();
		mouthParam.clear();
		detectResultList.clear();
		stepMouthPass = false;
		stepEyePass   = false;
		passRecord.clear();
		isFakeBody    = true;
		isJump        = false;
		currentParam  = 0;
		stabCount     = 0;
	}
	
	public void clearAction() {
		actionParam.clear();
	}
	
	public void clearRecorder() {
		stepMouthPass = false;
		stepEyePass = false;
		passRecord.clear();
	}
	
	public void clearBlink() {
		blinkParam.clear();
	}
	
	public List<Float> getParams() {
		// The internal list is returned, so caller changes alter the records.
		return actionParam;
	}

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public int getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(int orderNum) {
		this.orderNum = orderNum;
	}

	

	public List<Float> getBlinkParam() {
		return blinkParam;
	}

	public void setBlinkParam(List<Float> blinkParam) {
		// Later adds and clears act on the list passed in.
		this.blinkParam = blinkParam;
	}

	public boolean isFakeBody() {
		return isFakeBody;
	}

	public void setFakeBody(boolean isFakeBody) {
		this.isFakeBody = isFakeBody;
	}

	public void setLivingController(int param) {
		// No range check; with 1 or less, one sample at or above the threshold opens.
		livingController = param;
	}
}
