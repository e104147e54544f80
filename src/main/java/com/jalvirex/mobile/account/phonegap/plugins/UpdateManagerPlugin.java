/*
 * Checks a server-supplied version number against the installed app's version code and, when the
 * server's is higher, leads the user through an update: a notice dialog, then a progress dialog
 * while a background thread downloads the package to external storage, then an install intent.
 * JavaScript calls execute, which copies the request fields into instance fields that the dialog
 * builders and the download thread read later. The download thread reports back only by sending
 * one of three message codes to mHandler. It shares progress, mSavePath, filename and apkFile with
 * the handler and installApk. Whether the update can be skipped depends on the lowest allowed
 * version and the firstEnforcement flag.
 */
package com.jalvirex.mobile.account.phonegap.plugins;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.jalvirex.mobile.account.R;
import com.jalvirex.mobile.account.base.utils.StringHelper;
import com.jalvirex.mobile.account.media.callback.NetCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateManagerPlugin extends CordovaPlugin {
	/* 下载中 */
	private static final int DOWNLOAD = 1;
	/* 下载结束 */
	private static final int DOWNLOAD_FINISH = 2;
	/* 下载失败 */
	private static final int DOWNLOAD_FAIL = 3;
	/**
	 * Filled from the request in execute; lowestVersion and firstEnforcement must parse as
	 * integers when showNoticeDialog compares them.
	 */
	private String lowestVersion;
	private String newVersion;
	private String url;
	private String firstEnforcement;
	private String ifUpdate;
	/* 下载保存路径 */
	private String mSavePath;
	/* 下载进度 */
	private int progress;
	private String version;
	/**
	 * Set by the download thread and read again by installApk to find the downloaded file.
	 */
	private String filename;
	ProgressDialog loading;
	private Context mContext;
	private ProgressBar mProgress;
	private Dialog noticeDialog;
	private Dialog mDownloadDialog;
	File apkFile;
	/**
	 * Filled by getWidthHeight; only the width is used, to size the download dialog.
	 */
	int screenWidth;
	int screenHeight;
	/**
	 * The download thread sends bare message codes, and progress is read from the shared field
	 * when each message is handled, so the bar shows the latest value rather than the value at
	 * send time.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 正在下载
			case DOWNLOAD:
				// 设置进度条位置
				mProgress.setProgress(progress);
				break;
			case DOWNLOAD_FINISH:
				// 安装文件
				mDownloadDialog.dismiss();
				// installApk relies on mSavePath and filename, which the download thread set
				// before sending this code.
				installApk();
				break;
			case DOWNLOAD_FAIL:
				Toast.makeText(mContext, "请求超时,程序下载失败", Toast.LENGTH_LONG).show();
				mDownloadDialog.dismiss();
				break;
			default:
				break;
			}
		};
	};

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
		boolean result = false;
		try {
			// Only the first element of args is read; a missing key makes getString throw
			// JSONException, which is passed to the error callback below.
			JSONObject jsonObject = args.getJSONObject(0);
			// Every later method that uses mContext depends on execute having set it first.
			mContext = cordova.getActivity();
			url = jsonObject.getString("url");
			// 服务器端软件的版本号码
			newVersion = jsonObject.getString("versionLatest");
			// 服务器端要求的最低版本号码
			lowestVersion = jsonObject.getString("versionLowest");
			firstEnforcement = jsonObject.getString("firstEnforcement");
			if (StringHelper.isEmpty(url)) {
				callbackContext.error("参数[0]:地址不能为空");
				return result;
			}
			if (StringHelper.isEmpty(newVersion)) {
				callbackContext.error("参数[1]:最新版本号不能为空");
				return result;
			}
			// Example: versionLatest "12" with installed version code 11 shows the notice; with 12
			// or higher nothing happens.
			if (Integer.valueOf(newVersion) > getVersionCode()) {
				// 插件在非UI线程执行，对话框交给UI线程
				cordova.getActivity().runOnUiThread(new Runnable() {
					public void run() {
						showNoticeDialog();
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
			callbackContext.error(e.getLocalizedMessage());
		}

		// Returns true on every path except the two empty-parameter checks above.
		return true;
	}

	/**
	 * Started by downloadApk once the progress dialog is showing, so mProgress already exists when
	 * the first DOWNLOAD message arrives.
	 */
	public class downloadApkThread extends Thread {
		@Override
		public void run() {
			FileOutputStream fos = null;
			InputStream is = null;
			try {
				// 判断SD卡是否存在，并且是否具有读写权限
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					// 获得存储卡的路径
					String sdpath = Environment.getExternalStorageDirectory() + "/";
					mSavePath = sdpath + "download/";
					File file = new File(mSavePath);
					// 判断文件目录是否存在
					if (!file.exists()) {
						// mkdir creates only the last directory level, inside the storage root.
						file.mkdir();
					}

					// Example: newVersion "12" and a url ending in /app.apk give the file name
					// "12app.apk".
					filename = newVersion + url.substring(url.lastIndexOf("/") + 1);
					apkFile = new File(mSavePath, filename);
					fos = new FileOutputStream(apkFile);

					byte buf[] = new byte[1024 * 4];
					/* 以当前文件大小作为已下载字节数的起点 */
					int count = (int) apkFile.length();
					/* 生成HttpGet对象 */
					HttpGet httpGet = new HttpGet(url);
					HttpClient httpClient = new NetCallBack().getHttpClient();
					/* 通过HttpClient接口的实例对象的execute方法传入httpGet参数，从请求中获取数据 */
					HttpResponse httpResponse = httpClient.execute(httpGet);
					// The total is the response's content length plus the starting count; progress
					// is measured against it.
					int length = (int) (httpResponse.getEntity().getContentLength() + count);
					/* 通过HttpResponse接口的getEntity()方法获取HttpEntity对象 */
					HttpEntity httpEntity = httpResponse.getEntity();
					// A zero content length skips reading and reports the download finished at
					// once.
					if (httpResponse.getEntity().getContentLength() != 0) {
						/* 获取到InputStream对象 */
						is = httpEntity.getContent();
						while (true) {
							// 读取文件内容
							int numread = is.read(buf);
							// Example: with count 2048 and length 8192, progress becomes 25.
							count += numread;
							// 计算下载进度
							progress = (int) ((float) count / length * 100f);

							mHandler.sendEmptyMessage(DOWNLOAD);
							// read returns -1 at end of stream, which ends the loop and sends
							// DOWNLOAD_FINISH.
							if (numread <= 0) {
								// 下载完成
								mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
								break;
							}
							fos.write(buf, 0, numread);
						}
						fos.flush();
						fos.close();
						is.close();
					} else {
						mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
					}
				} else {
					// Without mounted external storage nothing is downloaded and the failure toast
					// is shown.
					mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
				}

			} catch (Exception e) {
				// Any exception during the request or write, including a timeout, ends in the same
				// failure message.
				mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
			} finally {
				// 下载中断时也关闭文件和网络流
				try {
					if (fos != null) {
						fos.close();
					}
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void showDownloadDialog() throws IllegalAccessException, NoSuchFieldException {

		// 标记提示对话框仍在显示，使其点击按钮后不被关闭
		Field field = noticeDialog.getClass().getSuperclass().getDeclaredField("mShowing");
		field.setAccessible(true);
		field.set(noticeDialog, true);

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("正在更新");
		// 给下载对话框增加进度条
		final LayoutInflater inflater = LayoutInflater.from(mContext);
		View v = inflater.inflate(R.layout.ui_softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		builder.setView(v);
		mDownloadDialog = builder.create();
		// The progress dialog cannot be dismissed by back or outside taps; only DOWNLOAD_FINISH or
		// DOWNLOAD_FAIL dismisses it.
		mDownloadDialog.setCancelable(false);
		mDownloadDialog.setCanceledOnTouchOutside(false);
		mDownloadDialog.show();

		// 获取对话框窗口
		Window window = mDownloadDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		getWidthHeight();
		// Example: a 1080-pixel-wide screen gives a dialog 980 pixels wide.
		lp.width = screenWidth - 100;
		window.setAttributes(lp);

		downloadApk();
	}

	private void downloadApk() throws IllegalAccessException, NoSuchFieldException {
		new downloadApkThread().start();
	}

	private void installApk() {
		// The notice is shown again before the file check, so the update prompt stays up even when
		// the file is missing and nothing is installed.
		noticeDialog.show();
		File otaFile = new File(mSavePath, filename);
		if (!otaFile.exists()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The install request uses a file URI and the Android package archive MIME type;
		// FLAG_ACTIVITY_NEW_TASK lets it start from mContext.
		i.setDataAndType(Uri.parse("file://" + otaFile.toString()), "application/vnd.android.package-archive");
		mContext.startActivity(i);
	}

	private void showNoticeDialog() {
		// The update is mandatory when the installed version is below lowestVersion or
		// firstEnforcement is 1; mandatory notices get no ignore button and close the activity
		// when cancelled.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("软件升级");
		// Example: installed 5 with lowest 6 is mandatory; installed 6 with lowest 6 and
		// firstEnforcement 0 is optional.
		if (getVersionCode() < Integer.valueOf(lowestVersion) || Integer.valueOf(firstEnforcement) == 1) {
			builder.setMessage("当前版本过低，请升级后再使用！");
		} else if (getVersionCode() >= Integer.valueOf(lowestVersion)) {
			builder.setMessage("检测到新版本,是否更新?");
		}
		builder.setPositiveButton("升级", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					showDownloadDialog();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				}
			}
		});
		// 若最低版本号不大于当前版本且firstEnforcement!=1时可以选择忽略
		if (Integer.valueOf(lowestVersion) <= getVersionCode() && Integer.valueOf(firstEnforcement) != 1) {
			builder.setNegativeButton("忽略", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}
		// 当前版本小于最低版本或firstEnforcement == 1时，取消对话框即退出应用
		noticeDialog = builder.create();
		if (Integer.valueOf(lowestVersion) > getVersionCode() || Integer.valueOf(firstEnforcement) == 1) {
			noticeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					cordova.getActivity().finish();
				}
			});
		}
		// Outside taps cannot close the notice; back still cancels it, which finishes the activity
		// for mandatory updates.
		noticeDialog.setCanceledOnTouchOutside(false);
		noticeDialog.show();
	}

	/* 获取程序的版本号码 */
	private int getVersionCode() {
		// Stays 0 if the package lookup fails, which makes any positive versionLatest look newer.
		int versionCode = 0;
		try {
			versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	// 获取屏幕宽度和高度
	private void getWidthHeight() {
		DisplayMetrics dm = new DisplayMetrics();
		cordova.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}
}
