/*
 * Shows the personal page (login button or user name, avatar, entries to other screens, a feedback
 * count and a message red dot) and lets a logged-in user replace the avatar. Changing the avatar
 * runs as a chain of activity results. The click handlers open a chooser dialog, then the gallery
 * or camera, and onPhotoResult sends the image to the system crop screen. After the crop,
 * onPhotoResult writes the image to a file and calls uploadPhoto, which makes two smaller copies
 * and posts all three in one multipart request on a background thread. The outcome comes back as a
 * message for handleMsg, which also handles the feedback count request started in initData. A user
 * counts as logged out when the global user type is empty or "app", a test repeated in
 * updateUserInfo and onClick.
 */
package com.obrania.app.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrania.app.App;
import com.obrania.app.BaseFragment;
import com.obrania.app.R;
import com.obrania.app.activity.AdviceActivity;
import com.obrania.app.activity.CardBoxActivity;
import com.obrania.app.activity.ConfigActivity;
import com.obrania.app.activity.LoginUserActivity;
import com.obrania.app.activity.MainActivity;
import com.obrania.app.activity.MessageActivity;
import com.obrania.app.activity.VideoCollectActivity;
import com.obrania.app.bean.GetNumResult;
import com.obrania.app.bean.SetAvatarResult;
import com.obrania.util.AppUtil;
import com.obrania.util.CommonUtil;
import com.obrania.util.HttpRequestData;
import com.obrania.util.HttpRequestUtil;
import com.obrania.util.ImageUtil;
import com.obrania.util.JsonUtil;
import com.obrania.util.LogUtil;
import com.obrania.util.NetUtil;
import com.obrania.util.ToastUtil;
import com.obrania.view.MyProgressDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 主页-个人中心
 */
public class HomePersonalFragment extends BaseFragment {

	/**
	 * Message code for the feedback count request; handleMsg reads the returned HttpRequestData
	 * for it.
	 */
	public static final int GET_NUM_RESULT = 1000;
	/**
	 * Request codes 4041 to 4043 are passed to the hosting activity's startActivityForResult, and
	 * onPhotoResult switches on the same values, so they must stay distinct from the activity's
	 * other request codes.
	 */
	public static final int PHOTO_REQUEST_TAKEPHOTO = 4041;// 拍照
	public static final int PHOTO_REQUEST_GALLERY = 4042;// 从相册中选择
	public static final int PHOTO_REQUEST_CUT = 4043;// 结果
	/**
	 * Delayed message code used only by the one-off handler in handleMsg that redraws the avatar
	 * ten seconds after an upload.
	 */
	private static final int SHOW_PHOTO_RESULT = 5000;

	/**
	 * Codes the upload thread posts; the failure code is the negation of the success code, and the
	 * message carries the response text or the thrown exception.
	 */
	private static final int UPLOAD_SUCCESS_RESULT = 1105;
	private static final int UPLOAD_FAIL_RESULT = -1105;

	private Button bt_login;
	private ImageView iv_personal_photo, iv_config, iv_red_dot;
	private TextView tv_card_box, tv_video_collect, tv_advice_num;
	private RelativeLayout rl_advice, rl_message;

	private Dialog selectPhotoDialog;
	/**
	 * All temporary avatar images go under one folder on external storage; the click handlers
	 * create it before launching the gallery or camera.
	 */
	private File tempFile, tempDir = new File(AppUtil.getSDCardPath() + "/obrania/");

	private SharedPreferences mSharedPreferences;
	/**
	 * Computed once per fragment instance, so every camera shot taken from this instance is
	 * written to the same path.
	 */
	private String tempFilePath = AppUtil.getSDCardPath() + "/obrania/" + System.currentTimeMillis() + "b.jpg";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return init(inflater, container, R.layout.fragment_home_personal);
	}

	@Override
	protected void initParam() {
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
	}

	@Override
	protected void initViews(View rootView) {
		bt_login = (Button) rootView.findViewById(R.id.bt_login);
		iv_config = (ImageView) rootView.findViewById(R.id.iv_config);
		iv_personal_photo = (ImageView) rootView.findViewById(R.id.iv_personal_photo);
		tv_card_box = (TextView) rootView.findViewById(R.id.tv_card_box);
		rl_advice = (RelativeLayout) rootView.findViewById(R.id.rl_advice);
		tv_video_collect = (TextView) rootView.findViewById(R.id.tv_video_collect);
		rl_message = (RelativeLayout) rootView.findViewById(R.id.rl_message);
		tv_advice_num = (TextView) rootView.findViewById(R.id.tv_advice_num);
		iv_red_dot = (ImageView) rootView.findViewById(R.id.iv_red_dot);
	}

	@Override
	protected void initListener() {
		bt_login.setOnClickListener(this);
		iv_config.setOnClickListener(this);
		iv_personal_photo.setOnClickListener(this);
		tv_card_box.setOnClickListener(this);
		rl_advice.setOnClickListener(this);
		tv_video_collect.setOnClickListener(this);
		rl_message.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		updateUserInfo();
		// 如果取了反馈个数，就不再取
		if (App.adviceNum == 0) {
			// 获取反馈吐槽个数
			HttpRequestData httpRequestData = new HttpRequestData("http://api.example/feedback/getNum");
			// A count of zero is treated as not yet fetched, so the request repeats on each
			// initData while the server keeps reporting zero; the device id is the only parameter.
			httpRequestData.addParam("appid", AppUtil.getDeviceId(getActivity().getApplicationContext()));
			// The answer arrives asynchronously under GET_NUM_RESULT.
			HttpRequestUtil.getData(getActivity().getApplicationContext(), httpRequestData, getHandler(), GET_NUM_RESULT);
		}
		// Only turns the dot on here; hiding it is left to refreshRedDot and the message click.
		boolean isShowRedDot = mSharedPreferences.getBoolean("message_red_dot", false);
		if (isShowRedDot) {
			iv_red_dot.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 刷新推送信息的小红点
	 */
	public void refreshRedDot() {
		// Guards against calls before initViews has bound the views; the flag is read fresh from
		// preferences each time and visibility changes only when it differs.
		if (iv_red_dot != null) {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
			boolean isShowRedDot = sp.getBoolean("message_red_dot", false);
			if (isShowRedDot) {
				if (iv_red_dot.getVisibility() == View.GONE) {
					iv_red_dot.setVisibility(View.VISIBLE);
				}
			} else {
				if (iv_red_dot.getVisibility() == View.VISIBLE) {
					iv_red_dot.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * 更新用户信息
	 */
	public void updateUserInfo() {
		// Logged out shows the default avatar and a clickable login button; otherwise the stored
		// avatar URL is loaded with rounded corners and the button becomes a non-clickable name
		// label.
		if (TextUtils.equals(App.mUserInfo.getUsertype(), "app") || TextUtils.isEmpty(App.mUserInfo.getUsertype())) {
			iv_personal_photo.setImageResource(R.drawable.personal_photo_default);
			bt_login.setBackgroundResource(R.drawable.btn_login_border);
			bt_login.setClickable(true);
			bt_login.setText("马上登录");
		} else {
			ImageLoader.getInstance().displayImage(App.mUserInfo.getHeadImg(), iv_personal_photo, ImageUtil.getRoundedOptions(100));
			// 0xffffff has a zero alpha byte, so the background becomes fully transparent.
			bt_login.setBackgroundColor(0xffffff);
			bt_login.setClickable(false);
			bt_login.setText(App.mUserInfo.getUsername());
		}
	}

	/**
	 * 判断临时文件是否存在
	 * @return
	 */
	public boolean isTempFileExists() {
		// True only when a camera output file was assigned and has content; a zero-length file
		// counts as missing.
		return (tempFile != null && tempFile.exists() && tempFile.length() > 0);
	}
	
	/**
	 * 上传头像
	 * @param requestCode
	 * @param data
	 */
	public void onPhotoResult(int requestCode, Intent data) {
		LogUtil.d(requestCode + "");
		// Each stage starts the next one: camera and gallery results go to the crop screen at 150
		// by 150, and the crop result is saved and uploaded.
		switch (requestCode) {
		case PHOTO_REQUEST_TAKEPHOTO:
			// The camera writes to tempFile rather than returning data, so success is judged by
			// the file having content.
			if (tempFile != null && tempFile.exists() && tempFile.length() > 0) {
				startPhotoZoom(Uri.fromFile(tempFile), 150);
			} else {
				ToastUtil.showToastShort(getActivity().getApplicationContext(), "获取图片失败");
			}
			break;
		case PHOTO_REQUEST_GALLERY:
			if (data != null) {
				// The gallery returns a content URI as the intent data.
				startPhotoZoom(data.getData(), 150);
			} else {
				ToastUtil.showToastShort(getActivity().getApplicationContext(), "获取图片失败");
			}
			break;
		case PHOTO_REQUEST_CUT:
			// The crop was requested with return-data, so the bitmap comes back in the intent's
			// data extra.
			Bitmap bitmap = data.getParcelableExtra("data");

			// Always overwrites the same temp.jpg at full JPEG quality; a write failure is only
			// printed, and the size check below then decides.
			File file = new File(tempDir, "temp.jpg");
			try {
				FileOutputStream fos = new FileOutputStream(file, false);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (file != null && file.exists() && file.length() > 0) {
				// The progress dialog stays up until handleMsg receives the upload outcome, since
				// handleMsg closes it first for every message.
				MyProgressDialog.showDialog(getActivity());
				LogUtil.d("上传头像");
				uploadPhoto(file);
			} else {
				ToastUtil.showToastShort(getActivity().getApplicationContext(), "裁切图片失败");
			}
			break;

		default:
			break;
		}

	}

	/**
	 * 上传裁切好的图片
	 * @param file
	 */
	public void uploadPhoto(final File file) {
		// 压缩头像
		Bitmap bitmap = null;
		// Decodes the cropped file back into a bitmap; a read error is swallowed, leaving bitmap
		// null.
		try {
			FileInputStream fis = new FileInputStream(file);
			bitmap = BitmapFactory.decodeStream(fis);
			fis.close();
		} catch (IOException e1) {
		}

		// Both names use a timestamp plus a distinct s or m suffix, so they cannot collide with
		// each other or with temp.jpg.
		File newFileS = new File(tempDir, System.currentTimeMillis() + "s.jpg");
		File newFileM = new File(tempDir, System.currentTimeMillis() + "m.jpg");

		// Scale factors are relative to the 150-pixel crop size: 70/150 is about 0.467 and 110/150
		// about 0.733, so a 150 by 150 crop yields roughly 70 and 110 pixel copies.
		float scale = (float) 70 / 150;
		Bitmap bitmapS = CommonUtil.bitmapScale(bitmap, scale);
		scale = (float) 110 / 150;
		Bitmap bitmapM = CommonUtil.bitmapScale(bitmap, scale);

		CommonUtil.bitmap2file(newFileS, bitmapS);
		CommonUtil.bitmap2file(newFileM, bitmapM);

		// Network work runs off the UI thread; the thread touches no views and reports only
		// through the fragment's handler.
		Thread thread = new Thread() {
			public void run() {
				String result = "";
				try {
					// 设置传递的参数
					ContentBody part1 = new StringBody(AppUtil.getDeviceId(getActivity().getApplicationContext()), "text/plain", Charset.forName("utf-8"));
					ContentBody part2 = new StringBody(App.mUserInfo.getUid(), "text/plain", Charset.forName("utf-8"));
					ContentBody part3 = new StringBody(App.mUserInfo.getToken(), "text/plain", Charset.forName("utf-8"));
					ContentBody part4 = new StringBody(App.mUserInfo.getUsertype(), "text/plain", Charset.forName("utf-8"));
					LogUtil.d(App.mUserInfo.getUid() + "-" + App.mUserInfo.getUsertype());
					// 设置上传的文件
					ContentBody part5 = new FileBody(newFileS, "image/jpeg");
					ContentBody part6 = new FileBody(newFileM, "image/jpeg");
					ContentBody part7 = new FileBody(file, "image/jpeg");

					// The three image parts carry the small copy, the middle copy and the unscaled
					// crop file, in that order.
					MultipartEntity entity = new MultipartEntity();
					entity.addPart("appid", part1);
					entity.addPart("uid", part2);
					entity.addPart("token", part3);
					entity.addPart("usertype", part4);
					entity.addPart("avatar_small", part5);
					entity.addPart("avatar_middle", part6);
					entity.addPart("avatar_big", part7);

					// 设置请求
					HttpClient httpClient = new DefaultHttpClient();
					HttpPost httpPost = new HttpPost("https://api.example/user/setAvatar");
					// Every header in the global header map is copied onto the request.
					for (Map.Entry<String, String> entry : App.mHeaderMap.entrySet()) {
						httpPost.setHeader(entry.getKey(), entry.getValue());
					}
					httpPost.setEntity(entity);
					LogUtil.i("请求：https://api.example/user/setAvatar?uid=" + App.mUserInfo.getUid() + "&usertype=" + App.mUserInfo.getUsertype());
					HttpResponse httpResponse = httpClient.execute(httpPost);
					// Any HTTP response, whatever its status, is reported as success here;
					// handleMsg decides from the ret field in the body.
					result = EntityUtils.toString(httpResponse.getEntity(), "utf-8");

					Message msg = Message.obtain();
					msg.what = UPLOAD_SUCCESS_RESULT;
					msg.obj = result;
					getHandler().sendMessage(msg);
				} catch (Exception e) {
					// Any exception, from building the parts to reading the response, becomes
					// UPLOAD_FAIL_RESULT with the exception attached.
					LogUtil.i("异常：" + e.getMessage());
					Message msg = Message.obtain();
					msg.what = UPLOAD_FAIL_RESULT;
					msg.obj = e;
					getHandler().sendMessage(msg);
				}
			}
		};
		thread.start();
	}

	/**
	 * 设置图片截取选项
	 * @param uri
	 * @param size
	 */
	private void startPhotoZoom(Uri uri, int size) {
		LogUtil.d("startPhotoZoom");
		try {
			// 裁剪图片意图
			Intent intent = new Intent("com.android.camera.action.CROP");
			// Uses the crop action with a 1:1 box and size-by-size output, and asks for the result
			// as returned data rather than a file; the result arrives under PHOTO_REQUEST_CUT.
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			// 裁剪框的比例，1：1
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			// 裁剪后输出图片的尺寸大小
			intent.putExtra("outputX", size);
			intent.putExtra("outputY", size);

			intent.putExtra("return-data", true);
			// If starting the crop throws, the exception is caught and printed and the flow stops
			// silently.
			getActivity().startActivityForResult(intent, PHOTO_REQUEST_CUT);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 打开选择图片的对话框
	 */
	private void openSelectPhotoDialog() {
		// The dialog is built once and reused; its two rows route their clicks to this fragment's
		// onClick.
		if (selectPhotoDialog == null) {
			selectPhotoDialog = new Dialog(getActivity(), R.style.common_dialog);
			View dialogView = View.inflate(getActivity(), R.layout.dialog_select_photo, null);
			dialogView.findViewById(R.id.rl_dialog_album).setOnClickListener(this);
			dialogView.findViewById(R.id.rl_dialog_camera).setOnClickListener(this);
			selectPhotoDialog.setContentView(dialogView);
		}
		selectPhotoDialog.show();
	}

	@Override
	public void onClick(View v) {
		// Branches on the clicked view id; the album and camera rows come from the selection
		// dialog.
		switch (v.getId()) {
		case R.id.bt_login:
			Intent intent = new Intent(getActivity(), LoginUserActivity.class);
			// Started through the activity with the login request code, so the login result goes
			// to the activity.
			getActivity().startActivityForResult(intent, MainActivity.REQUEST_CODE_LOGIN);
			break;
		case R.id.rl_dialog_album:// 从相册中选取
			if (selectPhotoDialog != null) {
				selectPhotoDialog.dismiss();
			}
			if (!tempDir.exists()) {
				tempDir.mkdirs();
			}
			// The gallery result comes back under PHOTO_REQUEST_GALLERY with the chosen URI as its
			// data.
			Intent intent2 = new Intent(Intent.ACTION_PICK, null);
			intent2.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			getActivity().startActivityForResult(intent2, PHOTO_REQUEST_GALLERY);
			break;
		case R.id.rl_dialog_camera: // 打开相机
			if (selectPhotoDialog != null) {
				selectPhotoDialog.dismiss();
			}
			if (!tempDir.exists()) {
				tempDir.mkdirs();
			}
			// The camera saves the full photo to this file through EXTRA_OUTPUT; onPhotoResult
			// later checks it.
			tempFile = new File(tempFilePath);
			// 激活照相机
			Intent intent3 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// 指定调用相机拍照后照片的存储路径
			intent3.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
			getActivity().startActivityForResult(intent3, PHOTO_REQUEST_TAKEPHOTO);
			break;
		case R.id.iv_config://设置
			Intent intent4 = new Intent(getActivity(), ConfigActivity.class);
			getActivity().startActivityForResult(intent4, MainActivity.REQUEST_CODE_CONFIG);
			break;
		case R.id.iv_personal_photo: // 选取照片
			// Logged-out users are sent to login instead of the photo chooser.
			if (TextUtils.equals(App.mUserInfo.getUsertype(), "app") || TextUtils.isEmpty(App.mUserInfo.getUsertype())) {// 未登录过或退出登录
				Intent intent1 = new Intent(getActivity(), LoginUserActivity.class);
				getActivity().startActivityForResult(intent1, MainActivity.REQUEST_CODE_LOGIN);
			} else {
				openSelectPhotoDialog();
			}
			break;
		case R.id.tv_card_box: // 存卡箱
			// The same logged-in test, inverted; logged-out users get a toast and a plain login
			// start without a request code.
			if (!TextUtils.isEmpty(App.mUserInfo.getUsertype()) && !TextUtils.equals(App.mUserInfo.getUsertype(), "app")) {
				intent = new Intent(getActivity(), CardBoxActivity.class);
				getActivity().startActivity(intent);
			} else {
				ToastUtil.showToastShort(getActivity().getApplicationContext(), "亲，请登录才能查看存卡箱");
				getActivity().startActivity(new Intent(getActivity(), LoginUserActivity.class));
			}
			break;
		case R.id.rl_message://消息推送
			// The dot is hidden on screen only; the stored message_red_dot flag is not changed
			// here, so refreshRedDot may show it again.
			if (iv_red_dot.getVisibility() == View.VISIBLE) {//如果有小红点的话
				iv_red_dot.setVisibility(View.GONE);
			}
			intent = new Intent(getActivity(), MessageActivity.class);
			getActivity().startActivity(intent);
			break;
		case R.id.tv_video_collect: // 视频收藏
			intent = new Intent(getActivity(), VideoCollectActivity.class);
			getActivity().startActivity(intent);
			break;
		case R.id.rl_advice: // 反馈吐槽
			intent = new Intent(getActivity(), AdviceActivity.class);
			getActivity().startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void handleMsg(Message msg) {
		// Closes the progress dialog first for every message, which ends the one shown before an
		// upload.
		MyProgressDialog.closeDialog();
		switch (msg.what) {
		case HttpRequestUtil.ERROR:
			// Error messages carry the exception as obj.
			NetUtil.handException(getActivity().getApplicationContext(), (Exception) msg.obj);
			break;
		case GET_NUM_RESULT:
			HttpRequestData httpRequestData = (HttpRequestData) msg.obj;
			// A null parse result is ignored silently; ret 0 stores the count globally so later
			// initData calls skip the request.
			GetNumResult getNumResult = JsonUtil.fromJson(httpRequestData.getResult(), GetNumResult.class);
			if (getNumResult != null) {
				if (getNumResult.getRet() == 0) {
					App.adviceNum = Integer.valueOf(getNumResult.getNum());
					tv_advice_num.setText("已有" + App.adviceNum + "条反馈吐槽");
				} else {
					ToastUtil.showToastShort(getActivity().getApplicationContext(), getNumResult.getMsg());
				}
			}
			break;
		case UPLOAD_SUCCESS_RESULT:
			String str = (String) msg.obj;
			LogUtil.i(str);
			SetAvatarResult setAvatarResult = JsonUtil.fromJson(str, SetAvatarResult.class);
			if (setAvatarResult != null) {
				if (setAvatarResult.getRet() == 0) {
					// On ret 0 with a non-empty URL, the new URL is saved under head_img, the old
					// image is purged from the memory and disk caches so the loader fetches again,
					// and the global user info points at the new URL.
					String headerImg = setAvatarResult.getHeader_img();
					if (!TextUtils.isEmpty(headerImg)) {
						SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("head_img", headerImg);
						editor.commit();
						iv_personal_photo.setImageResource(R.drawable.personal_photo_default);
						// Order matters: the disk cache entry is looked up by the old URL, so this
						// must run before setHeadImg replaces it.
						ImageLoader.getInstance().getMemoryCache().clear();
						ImageLoader.getInstance().getDiscCache().get(App.mUserInfo.getHeadImg()).delete();
						App.mUserInfo.setHeadImg(headerImg);
						LogUtil.d(App.mUserInfo.getHeadImg());
						// While the new image loads, a progress dialog and a toast are shown;
						// completion closes the dialog, while failure or cancel leave it to the
						// delayed redraw.
						ImageLoader.getInstance().displayImage(App.mUserInfo.getHeadImg(), iv_personal_photo, ImageUtil.getRoundedOptions(100), new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								MyProgressDialog.showDialog(getActivity());
								ToastUtil.showToastShort(getActivity().getApplicationContext(), "正在加载新头像");
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								MyProgressDialog.closeDialog();
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
							}
						});
						// 10秒后再显示一次新头像
						new Handler() {
							// Ten seconds later the avatar is displayed once more and any progress
							// dialog is closed.
							@Override
							public void handleMessage(Message msg) {
								if (msg.what == SHOW_PHOTO_RESULT) {
									MyProgressDialog.closeDialog();
									ImageLoader.getInstance().displayImage(App.mUserInfo.getHeadImg(), iv_personal_photo, ImageUtil.getRoundedOptions(100));
								}
							};
						}.sendEmptyMessageDelayed(SHOW_PHOTO_RESULT, 10000);
					} else {
						ToastUtil.showToastShort(getActivity().getApplicationContext(), "头像上传失败");
					}
				} else {
					// A non-zero ret shows the server's own message.
					ToastUtil.showToastShort(getActivity().getApplicationContext(), setAvatarResult.getMsg());
				}
			}
			break;
		case UPLOAD_FAIL_RESULT:
			// Any upload exception gets the same generic network message.
			ToastUtil.showToastShort(getActivity().getApplicationContext(), "网络不好，请重试");
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the text on each resume from the global count, which handleMsg may have set
		// meanwhile.
		tv_advice_num.setText("已有" + App.adviceNum + "条反馈吐槽");
		// Page start and end calls are paired with onPause under the same page name.
		MobclickAgent.onPageStart("主页-我的");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("主页-我的");
	}
}
