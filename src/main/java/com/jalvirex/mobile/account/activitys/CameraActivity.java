/*
 * Acquires one image, either from the in-app capture screen or from the system gallery, shrinks
 * it, saves it as a JPEG under a configured directory and exposes it as a data-URI string and an
 * upload FileBody. onCreate copies the request fields from the launching Intent into a Parameter,
 * derives the local file name and starts the capture or pick activity for a result.
 * onActivityResult runs the decoding through startTask, then posts back to mHandler to optionally
 * push the string to the web page through commit and to show a preview panel. mHandler also turns
 * failure codes into a toast and finishes the activity.
 */
package com.jalvirex.mobile.account.activitys;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvirex.adf.activitys.BasicActivity;
import com.jalvirex.adf.core.CallBack;
import com.jalvirex.adf.core.MessageAction;
import com.jalvirex.adf.core.Parameter;
import com.jalvirex.adf.log.Logger;
import com.jalvirex.adf.tools.ConfigStore;
import com.jalvirex.adf.tools.Utilities;
import com.jalvirex.adf.ui.DialogFrame;
import com.jalvirex.mobile.account.R;
import com.jalvirex.mobile.account.base.State;
import com.jalvirex.mobile.account.base.utils.DirectoryLoader;
import com.jalvirex.mobile.account.media.listeners.CameraListenerController;
import com.jalvirex.mobile.account.phonegap.plugins.CarmeraPlugin;
import com.jalvirex.mobile.account.tools.ImageUtil;
import com.jalvirex.mobile.account.tools.PictureUtils;
import com.jalvirex.mobile.account.tools.PortableView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import org.apache.cordova.CordovaWebView;
import org.apache.http.entity.mime.content.FileBody;

public class CameraActivity extends BasicActivity {
	// 保存视频目录
	private static final String PATH = DirectoryLoader.getExtSDCardPaths().get(0) + ConfigStore.getConfigValue("business", "VIDEO_SAVE_PATH");
	/** 返回/关闭 按钮 */
	public static final int BACK_BUTTON_ID = 0x80C0002;
	/** 上传 按钮 */
	public static final int OK_BUTTON_ID   = 0x80C0003;
	
	// 获取图片失败
	private static final int MSG_SELECT_FAILED = 1;
	/**
	 * Codes sent to mHandler from the background task; each one shows a toast and finishes the
	 * activity.
	 */
	private static final int MSG_TAKE_FAILED = 2;
	
	private boolean isBig = false;
	// 预览面板主显示区域
	 private LinearLayout displayPanel;

	private TextView tvbut_ok = null;
	private FileBody fileBody = null;
	private Parameter param = null;
	private PortableView portableView = null;
	private byte[] byteImage;
	/** 本地图片文件名 */
	private String filename;
	private String name;
	private String needUpload;
	private  Handler mHandler;
	/**
	 * Static, so it outlives this instance; written by the decode task with a
	 * "data:image/jpg;base64," prefix and read by commit.
	 */
	public static String  base64Str=null;
	/**
	 * Null until onActivityResult receives RESULT_OK.
	 */
	public FileBody getFileBody() {
		return fileBody;
	}
	
	public Parameter getParameter() {
		return param;
	}
	
	public CordovaWebView getWebView() {
		return portableView.getWebView();
	}

	/**
	 * Valid only after onCreate has set filename.
	 */
	public String getImageFileName() {
		return PATH+"/"+filename;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		name = getIntent().getStringExtra("PHOTO_TYPE");
		// 8437760: 拍照, 8437761: 从相册选择
		int action = getIntent().getIntExtra("CAMERA_TYPE", 8437760);
		// Only the value "no" changes behaviour: the processed image is then sent to the web page
		// at once.
		needUpload = getIntent().getStringExtra("needUpload");
		param = new Parameter();
		param.addParameter("uuid", getIntent().getStringExtra("uuid"));
		param.addParameter("user_id", getIntent().getStringExtra("user_id"));
		// The Intent keys "rodam" and "md5" are stored under the names "r" and "signMsg".
		param.addParameter("r", getIntent().getStringExtra("rodam"));
		param.addParameter("signMsg", getIntent().getStringExtra("md5"));
		param.addParameter("img_type", getIntent().getStringExtra("img_type"));
		param.addParameter("url", getIntent().getStringExtra("url"));
		param.addParameter("clientinfo", getIntent().getStringExtra("clientinfo"));
		param.addParameter("jsessionid", getIntent().getStringExtra("jsessionid"));
		param.addParameter("funcNo", getIntent().getStringExtra("funcNo"));
		
		// mobile_no is added only when the caller supplied it.
		if (getIntent().getStringExtra("mobile_no") != null) {
			param.addParameter("mobile_no", getIntent().getStringExtra("mobile_no"));
		}

		// For example, user_id "u1" and img_type "4" give "u1_4.jpg", so a later image of the same
		// user and type overwrites the earlier file.
		filename = getFileName(param.getString("user_id")+"_"+param.getString("img_type"));
		// Request code 1 (capture) or 2 (gallery) selects the branch in onActivityResult; any
		// other CAMERA_TYPE starts nothing.
		switch (action) {
		case 8437760:
			Intent intent1 = new Intent(this, PhotographActivity.class);
			intent1.putExtra("img_type", param.getString("img_type"));
			startActivityForResult(intent1, 1);
			break;
		case 8437761:
			// Tries the MediaStore picker first and falls back to ACTION_GET_CONTENT when no
			// activity handles it; both use request code 2.
			Intent intent2 = new Intent(Intent.ACTION_PICK, null);
			intent2.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			try {
				startActivityForResult(intent2, 2);
			} catch (ActivityNotFoundException e) {
				Intent intent3 = new Intent(Intent.ACTION_GET_CONTENT);
				intent3.setType("image/*");
				startActivityForResult(intent3, 2);
			}
			break;
		}
		// Created on the main thread, so handled messages and posted Runnables run there. Results
		// arrive only after onCreate returns, so it exists before the background task uses it.
		mHandler = new Handler(){
			public void handleMessage(Message msg) {
				try {
					switch (msg.what) {
					case MSG_SELECT_FAILED:
						Toast.makeText(CameraActivity.this, "获取图片失败,请重新从相册选择", Toast.LENGTH_LONG).show();
						CameraActivity.this.finish();
						break;
						
					case MSG_TAKE_FAILED:
						Toast.makeText(CameraActivity.this, "获取图片失败，请重新调用系统相机进行拍摄", Toast.LENGTH_LONG).show();
						CameraActivity.this.finish();
						break;

					default:
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		};
	}
	
    @Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Multiplies by the screen density and adds 0.5 before truncating, so it rounds: 3 at density
	 * 1.5 gives 4.5 + 0.5 = 5.
	 */
	private int dip2px(float pxValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (pxValue * scale + 0.5f);
    }

	/**
	 * 生成预览布局并显示图片
	 * 
	 * @param img
	 */
	private void builderRootPanel(Bitmap img) {
		//构造界面
		LayoutInflater factory = LayoutInflater.from(CameraActivity.this);
		View rootView = factory.inflate(R.layout.uploadcard, null);
		//上传按钮
		TextView tvbut_ok =(TextView) rootView.findViewById(R.id.tv_upload);
		//图片显示界面
		ImageView img_preview =(ImageView) rootView.findViewById(R.id.image_photo);
		//界面标题code
		TextView tv_title =(TextView) rootView.findViewById(R.id.tv_title);
		//关闭按钮
		ImageView img_close =(ImageView) rootView.findViewById(R.id.image_delete);
		
		// The title and the close icon get the same id, so anything keyed on view id treats them
		// alike.
		tvbut_ok.setId(OK_BUTTON_ID);
		tv_title.setId(BACK_BUTTON_ID);
		img_close.setId(BACK_BUTTON_ID);
		
		tv_title.setText(this.name);
		if (img != null) {
			img_preview.setImageBitmap(img);
		}

		CameraListenerController listenerController = new CameraListenerController();
		// One controller instance handles clicks from all three views.
		registerListener(7974913, tv_title, listenerController);
		registerListener(7974913, tvbut_ok, listenerController);
		registerListener(7974913, img_close, listenerController);

		// Replaces the whole content view; the callers reach this through mHandler.post, so it
		// runs on the main thread.
		setContentView(rootView);
	}

	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK) {
			final DialogFrame dialog = new DialogFrame(this);
			try {
				dialog.waitDialog("请稍等...", "影像正在处理中", false);
			} catch (Exception e3) {
				e3.printStackTrace();
			}
			// 读取配置的图片尺寸，压缩时固定使用 500
			Integer.valueOf(ConfigStore.getConfigValue("business", "IMG_SIZE"));
			// The captured bytes come from the shared State, not from data.
			switch (requestCode) {
			case 1:
				try {
					startTask(new CallBack.SchedulerCallBack() {
						public void handler(MessageAction message) {
								byteImage = State.getState().getByteImage();
								Bitmap bitmap = null;
								try {
									System.gc();
									// Missing bytes mean the capture failed; MSG_TAKE_FAILED makes
									// mHandler show a toast and close the activity.
									if (byteImage == null) {
										mHandler.sendEmptyMessage(MSG_TAKE_FAILED);
										return;
									}
									// Both bounds are fixed at 500, whatever IMG_SIZE holds.
									bitmap = PictureUtils.getSmallBitmapView(byteImage, 500, 500);
									base64Str = ImageUtil.bitmapToBase64(bitmap);
									base64Str = "data:image/jpg;base64,"+base64Str;
								} catch (Exception error) {
									error.printStackTrace();
									mHandler.sendEmptyMessage(MSG_TAKE_FAILED);
									return;
								}
								// Writes PATH/filename, replacing any earlier file of the same
								// name.
								saveBitmap(bitmap);
								final Bitmap toSave = bitmap;
								
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										// With "no", commit sends the image to the page and
										// finishes; the preview panel is still built afterwards.
										if(CameraActivity.this.needUpload.equals("no")){
											commit();
										}
										builderRootPanel(toSave);
									}
								});
								try {
									if (dialog != null) {
										dialog.unWaitDialog();
									}
								} catch (Exception e3) {
									e3.printStackTrace();
								}
						}
					});
					System.gc();
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(MSG_TAKE_FAILED);
				}
				break;
			case 2:
				try {
					// With no data, the select-failure message is queued, and fileBody is still
					// created below.
					if (data == null) {
						mHandler.sendEmptyMessage(MSG_SELECT_FAILED);
						break;
					}
					startTask(new CallBack.SchedulerCallBack() {
						public void handler(MessageAction message) {
						    
						    try {
						       		Uri imgUri = data.getData();
						       		System.gc();
    							String strImgPath;
    							try {
    								// Turns the picked content URI into a file path; if that
    								// fails, the select-failure message is sent and the task
    								// stops.
    								strImgPath = ImageUtil.uri2FilePath(CameraActivity.this, imgUri);//根据uri获取图片路径
    							} catch (Exception e2) {
    								e2.printStackTrace();
    								mHandler.sendEmptyMessage(MSG_SELECT_FAILED);
    								return;
    							}
    							Bitmap bitmap = null;
    							try {
    								System.gc();
    								bitmap = PictureUtils.getSmallBitmap(strImgPath, 500, 500);
    								//将图片转为base64
    								base64Str = ImageUtil.bitmapToBase64(bitmap);
    								base64Str = "data:image/jpg;base64,"+base64Str;
    							} catch (Exception e) {
    								e.printStackTrace();
    							}
    							// If decoding failed, bitmap is null here; saveBitmap then throws,
    							// and the outer catch turns that into MSG_SELECT_FAILED.
    							saveBitmap(bitmap);
    							
    							final Bitmap toSave = bitmap;
    							Runnable action = new Runnable() {
									@Override
									public void run() {
										if(CameraActivity.this.needUpload.equals("no")){
											commit();
										}
										builderRootPanel(toSave);
									}
								};
    							mHandler.post(action);
    							if (dialog != null) {
    								dialog.unWaitDialog();
    							}
						    } catch (Exception e1) {
						        Logger.info(getClass(), "");
						        mHandler.sendEmptyMessage(MSG_SELECT_FAILED);
                            }
							}
					});
					System.gc();
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(MSG_SELECT_FAILED);
				}
				break;
			}
			// Wraps the same PATH/filename target that saveBitmap writes to, for both request
			// codes.
			fileBody = new FileBody(new File(PATH, filename));

		} else if (resultCode == RESULT_CANCELED) {
				// On cancel, any JPEG left under this name is removed before the activity closes.
				deletePicture();
				finish();
		} else {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 添加水印
	 * 
	 * @param bitmap
	 * @return Bitmap
	 */
	private Bitmap addWaterMark(Bitmap bitmap) {
		// The watermark is a fixed label on the first line and the current date-time on the
		// second.
		String strText = "示例科技" + "\n" + Utilities.parseDateTimeToString(new Date(), true);
		return ImageUtil.doodle(bitmap, ImageUtil.makeWaterMark(strText));
	}

	/**
	 * 保存图片
	 * 
	 * @param bm
	 */
	public void saveBitmap(Bitmap bm) {
		File f = new File(PATH, filename);
		File dir = f.getParentFile();
		// Creates any missing parent directories before writing.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		try {
			if (!f.exists()) {
				f.createNewFile();
			}
			FileOutputStream out = new FileOutputStream(f);
			// JPEG at quality 85; the file is truncated and rewritten on each save.
			bm.compress(Bitmap.CompressFormat.JPEG, 85, out);
			out.flush();
			out.close();

		} catch (FileNotFoundException e) {
			Logger.info(this.getClass(), "CameraActivity中图片保存文件错误", e);
		} catch (IOException e) {
			Logger.info(this.getClass(), "CameraActivity中图片保存磁盘错误", e);
		}
	}

	/**
	 * 删除本地图片
	 */
	public void deletePicture() {
		File f = new File(PATH, filename);
		// Deletes only a regular file, so a directory with this name is left alone.
		if (f.isFile() && f.exists()) {
			f.delete();
		}
	}

	/**
	 * 根据前缀生成本地文件名
	 * 
	 * @param prefix
	 * @return String
	 */
	private String getFileName(String prefix) {
		return prefix+".jpg";
	}
	
	private void commit() {
		// Embeds the data URI in single quotes inside an imgState call on the plugin's static web
		// view, then closes the activity.
		CarmeraPlugin.staWebview.sendJavascript("imgState('"+base64Str+"')");
		this.finish();
	}
}
