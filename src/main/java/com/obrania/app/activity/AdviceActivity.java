/*
 * Runs a feedback screen: one scrolling list whose row 0 is an embedded web page, row 1 a count
 * banner, and later rows paged feedback entries, plus an input bar for posting feedback with emoji
 * and one optional picture. Requests go out through HttpRequestUtil, or a thread-pool task for
 * picture uploads, and every reply returns to handleMsg as a Message keyed by the result
 * constants. The page index, the entry list the adapter reads, and the picture button's tag (the
 * chosen Bitmap, or null) are the shared state. A successful post or upvote triggers a refresh, so
 * the list reloads from page one.
 */
package com.obrania.app.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.obrania.app.App;
import com.obrania.app.BaseActivity;
import com.obrania.app.R;
import com.obrania.app.bean.AddCommentParam;
import com.obrania.app.bean.BaseResult;
import com.obrania.app.bean.FeedBackInfoResult;
import com.obrania.app.bean.InfoBean;
import com.obrania.app.bean.ReplyBean;
import com.obrania.util.AppUtil;
import com.obrania.util.CommonUtil;
import com.obrania.util.ExpressionUtil;
import com.obrania.util.HttpRequestData;
import com.obrania.util.HttpRequestUtil;
import com.obrania.util.ImageUtil;
import com.obrania.util.JsonUtil;
import com.obrania.util.LogUtil;
import com.obrania.util.NetUtil;
import com.obrania.util.PictureUtil;
import com.obrania.util.StringUtil;
import com.obrania.util.ThreadPool;
import com.obrania.util.ToastUtil;
import com.obrania.view.MyProgressDialog;
import com.obrania.view.XListSmallView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 *  意见反馈
 */
public class AdviceActivity extends BaseActivity implements XListSmallView.IXListViewListener {
	
	/**
	 * Pull-to-refresh list; this activity is its refresh and load-more listener, and the one
	 * adapter below supplies every row, including the web page and the count banner.
	 */
	private XListSmallView xlv_advice;
	
	/**
	 * Created at field initialisation so initViews can attach it before any data arrives; it reads
	 * infoBeanList directly, so changes to that list need notifyDataSetChanged.
	 */
	private MyAdviceAdapter myAdviceAdapter = new MyAdviceAdapter();
	
	private View view_advice_num;
	private WebView webview;
	private ImageView iv_back;
	private ImageView iv_advice_face;
	private ImageView iv_advice_pic;
	private EditText et_advice_reply;
	private Button bt_advice_send;
	
	private TextView tv_advice_num;
	
	/**
	 * Backing entries for list rows 2 onward; replaced when a page-one result with items arrives,
	 * appended to for later pages.
	 */
	private List<InfoBean> infoBeanList = new ArrayList<InfoBean>();
	/**
	 * Drawable ids of the 102 emoji, filled by reflection in createGridView; slot k holds emoji
	 * number k+1, and every slot is zero until the face dialog is first built.
	 */
	private int[] imageIds = new int[102];
	/**
	 * Page last requested from the info endpoint: onRefresh sets it to 1, onLoadMore increments
	 * it, and a failed later page steps it back.
	 */
	private int mPageIndex = 1;
	
	/**
	 * Carries topic id, type and title for posting; both send paths refuse to post when type is 0,
	 * so initParam must run first and set it non-zero.
	 */
	private AddCommentParam addCommentParam;
	
	/**
	 * Message 'what' codes passed to HttpRequestUtil so handleMsg can tell which request a reply
	 * belongs to.
	 */
	public static final int INFO_RESULT = 1000;
	public static final int ADD_COMMENT_RESULT = 1001;
	public static final int GOOD_RESULT = 1002;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(R.layout.activity_advice);
	}
	
	@Override
	protected void initParam() {
		addCommentParam = new AddCommentParam();
		// Uses the same tid "1" that onRefresh and onLoadMore request, so posted feedback shows up
		// in this list.
		addCommentParam.setTid("1");
		addCommentParam.setType(1);	
	}
	
	@Override
	protected void initViews() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		xlv_advice = (XListSmallView) findViewById(R.id.xlv_advice);
		xlv_advice.setAdapter(myAdviceAdapter);
		
		iv_advice_face = (ImageView) findViewById(R.id.iv_advice_face);
		iv_advice_pic = (ImageView) findViewById(R.id.iv_advice_pic);
		et_advice_reply = (EditText) findViewById(R.id.et_advice_reply);
		// The send IME action together with single-line text makes the keyboard show a send key,
		// which the editor-action listener below handles.
		et_advice_reply.setImeOptions(EditorInfo.IME_ACTION_SEND);
		et_advice_reply.setInputType(EditorInfo.TYPE_CLASS_TEXT);
		bt_advice_send = (Button) findViewById(R.id.bt_advice_send);
		
		// Built in code rather than in the layout because the adapter hands back this same
		// instance as row 0; loading starts here, before any list data exists.
		webview = new WebView(this);
		webview.setBackgroundColor(this.getResources().getColor(R.color.app_background)); 
		
		WebSettings settings = webview.getSettings();
		// Single-column layout reflows page content to the view width so it fits inside a list
		// row.
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); 
		webview.requestFocus();
		
		webview.loadUrl("http://api.feedback.example/share/opintion");
		webview.setWebViewClient(new MyWebViewClient()); 
		
		// 显示多少条信息
		view_advice_num = View.inflate(this, R.layout.layout_advice_num, null);
		tv_advice_num = (TextView) view_advice_num.findViewById(R.id.tv_advice_num);
	}

	@Override
	protected void initListener() {
		iv_back.setOnClickListener(this);
		iv_advice_face.setOnClickListener(this);
		iv_advice_pic.setOnClickListener(this);
		xlv_advice.setXListViewListener(this);
		bt_advice_send.setOnClickListener(this);
		
		et_advice_reply.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Only a visual hint: lighter text while the box is empty, darker once it has
				// text; beginSend still checks for emptiness itself.
				if (TextUtils.isEmpty(s)) {
					bt_advice_send.setTextColor(getResources().getColor(R.color.text_gray_light_more));
				} else {
					bt_advice_send.setTextColor(getResources().getColor(R.color.text_gray_dark));
				}
			}
		});
		
		et_advice_reply.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            	
                // Accepts either the IME send action or a hardware Enter key; returning true
                // consumes the event so Enter does not also reach the text field.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // 实体回车键按下、抬起各来一次，只在按下时发送
                	if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                		// A null event means the IME action path, which arrives once, so it always
                		// sends.
                		beginSend();
                	}
                    return true;
                }
                
                return false;
            }
        });
	}
	
	/**
	 * Copies the input into addCommentParam, hides the keyboard, then picks a path by the picture
	 * tag: no picture goes to sendComment, a picture is written to a JPEG file and uploaded by
	 * sendCommentWithPic if it is at most 300×1024 = 307,200 bytes. A 307,201-byte file is refused
	 * with a toast and deleted. If the file is missing or empty after writing, nothing is sent and
	 * nothing is shown.
	 */
	private void beginSend() {
		// 获取文本内容
		String title = et_advice_reply.getText().toString();
		if (addCommentParam != null) {
			addCommentParam.setTitle(title);
		}
		if (!TextUtils.isEmpty(title)) {
			// 隐藏输入法
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(et_advice_reply.getApplicationWindowToken(), 0);
			}
			
			// The tag is the only record of an attached picture: onActivityResult sets it, and the
			// delete choice or a successful upload clears it.
			if (iv_advice_pic.getTag() == null) { // 没有图片
				sendComment();
			} else {
				Bitmap bitmap = (Bitmap) iv_advice_pic.getTag();
				// 将图片保存到SD卡
				File imageFile = createImageFile();
				CommonUtil.bitmap2file(imageFile, bitmap);
				// Existence and non-zero length serve as the success test for the write, since
				// bitmap2file returns nothing here.
				if (imageFile.exists() && imageFile.length() > 0) { // 图片保存成功
					if (imageFile.length() > 300*1024) {
						ToastUtil.showToastShort(getApplicationContext(), "亲，图片太大，无法上传");
						imageFile.delete();
					} else {
						sendCommentWithPic(imageFile);
					}
				}
			}
		} else {
			ToastUtil.showToastShort(this, "亲，请输入内容");
		}
	}
	
	/**
	 * Re-checks the title, toasting on empty or over 140 characters, then posts a form request
	 * answered as ADD_COMMENT_RESULT. Emoji travel as their text names of 9 characters each, e.g.
	 * "emoji_001", so 15 emoji use 135 characters and a 16th makes 144, over the limit.
	 */
	private void sendComment() {
		if ((addCommentParam != null) && (addCommentParam.getType() != 0)) { // 发送评论
			if (TextUtils.isEmpty(addCommentParam.getTitle())) {
				ToastUtil.showToastShort(this, "亲，请输入内容");
			} else if (addCommentParam.getTitle().length() > 140) {
				ToastUtil.showToastShort(this, "亲，字数不能超过140个");
			} else {
				HttpRequestData httpRequestData = new HttpRequestData("https://api.feedback.example/feedback/addComment");
				httpRequestData.addParam("appid", AppUtil.getDeviceId(getApplicationContext()));
				httpRequestData.addParam("title", addCommentParam.getTitle());
				httpRequestData.addParam("tid", addCommentParam.getTid());
				// A non-empty user type other than "app" sends usertype, uid and token; otherwise
				// only usertype "app" goes, leaving appid as the identifier. The picture upload
				// and the upvote click apply the same rule.
				if (!TextUtils.isEmpty(App.mUserInfo.getUsertype()) && !TextUtils.equals("app", App.mUserInfo.getUsertype())) {
					httpRequestData.addParam("usertype", App.mUserInfo.getUsertype());
					httpRequestData.addParam("uid", App.mUserInfo.getUid());
					httpRequestData.addParam("token", App.mUserInfo.getToken());
				} else {
					httpRequestData.addParam("usertype", "app");
				}
				// Shown before the request; handleMsg closes it when any message arrives.
				MyProgressDialog.showDialog(this);
				HttpRequestUtil.getData(getApplicationContext(), httpRequestData, getHandler(), ADD_COMMENT_RESULT);
			}
		}
	}
	
	@Override
	protected void initData() {
		// 进来时刷一次
		MyProgressDialog.showDialog(this);
		onRefresh();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.iv_advice_face:
				// Built once and reused; building it also fills imageIds through createGridView.
				if (faceDialog == null) {
					faceDialog = createFaceDialog();
				}
				faceDialog.show();
				break;
			case R.id.iv_advice_pic:			
				// A null tag means no picture yet, so the picker opens directly; otherwise the
				// user chooses between deleting and picking again.
				Bitmap bitmap = (Bitmap) iv_advice_pic.getTag();
				if (bitmap == null) { // 显示默认的
					// 第一次上传图片
					openSelectPhotoDialog();
				} else { // 显示上传后的图片
					CommonUtil.dialog(this, "请选择您的操作", "提示", "删除图片", "重新选择", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Restores the placeholder and nulls the tag so the next send goes out
							// as text only.
							iv_advice_pic.setBackgroundResource(R.drawable.icon_advice_pic);
							iv_advice_pic.setTag(null);
						}
					}, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 重新选择图片
							openSelectPhotoDialog();
						}
					});
					
				}
				break;
			case R.id.bt_advice_send:
				beginSend();
				break;
			case R.id.rl_dialog_album:
				if (selectPhotoDialog != null) {
					selectPhotoDialog.dismiss();
				}
				// Picks from the external image store; the result returns as PHOTO_REQUEST_GALLERY
				// with a content Uri in the data.
				Intent albumIntent = new Intent(Intent.ACTION_PICK, null);
				albumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(albumIntent, PHOTO_REQUEST_GALLERY);
				break;
			case R.id.rl_dialog_camera:
				if (selectPhotoDialog != null) {
					selectPhotoDialog.dismiss();
				}
				// Camera capture with no output Uri supplied; the result is handled as
				// PHOTO_REQUEST_TAKEPHOTO.
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
				break;
			default:
				break;
	   }	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, so any earlier picture stays attached.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case PHOTO_REQUEST_TAKEPHOTO: // 拍照返回结果
					Bitmap bitmap = null;
					// The camera result may carry a Uri or a Bitmap in the "data" extra; the Uri
					// is tried first and the extra is the fallback.
					Uri uri = data == null ? null : data.getData();
					if (uri == null) {
						Bundle bundle = data == null ? null : data.getExtras();
						if (bundle != null) {
							bitmap = (Bitmap) bundle.get("data");
						}
					} else {
						try {
							bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (bitmap != null) {
						// Both sources go through PictureUtil.getSmallBitmap and are stored as
						// background and tag; the tag copy is what beginSend later writes to disk.
						bitmap = PictureUtil.getSmallBitmap(bitmap);
						iv_advice_pic.setBackgroundDrawable(new BitmapDrawable(bitmap));
						iv_advice_pic.setTag(bitmap);
					} else {
						ToastUtil.showToastShort(getApplicationContext(), "获取图片失败");
					}
					break;
				case PHOTO_REQUEST_GALLERY: // 相册获取图片
					// Read failures from the content resolver and a missing result both end in the
					// same failure toast.
					if (data != null) {
						try {
							bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
							bitmap = PictureUtil.getSmallBitmap(bitmap);
							iv_advice_pic.setBackgroundDrawable(new BitmapDrawable(bitmap));
							iv_advice_pic.setTag(bitmap);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
							ToastUtil.showToastShort(getApplicationContext(), "获取图片失败");
						} catch (IOException e) {
							e.printStackTrace();
							ToastUtil.showToastShort(getApplicationContext(), "获取图片失败");
						}
					} else {
						ToastUtil.showToastShort(getApplicationContext(), "获取图片失败");
					}
					break;
			}
		}	
	}
	
	/**
	 * 创建一个图片文件
	 */
	private File createImageFile() {
		// obrania/upload文件夹;
		File storageDir = new File(AppUtil.getSDCardPath() + "/obrania/upload/");
		if (!storageDir.exists()) {
			storageDir.mkdirs();
		}
		// Locale.US keeps the digits ASCII whatever the device locale, giving names such as
		// obrania_yyyyMMdd_HHmmss.jpg at one-second resolution.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		String imageFileName = "obrania_" + timeStamp + ".jpg";
		File imageFile = new File(storageDir, imageFileName);
		return imageFile;
	}
	
	// ----------- 相册对话框 -----------
	private Dialog selectPhotoDialog;
	
	/**
	 * Built once; its album and camera rows route clicks to the activity's onClick, whose cases
	 * dismiss this dialog before launching the chosen intent.
	 */
	private void openSelectPhotoDialog() {
		if (selectPhotoDialog == null) {
			selectPhotoDialog = new Dialog(this, R.style.common_dialog);
			
			View view = View.inflate(this, R.layout.dialog_select_photo, null);
			view.findViewById(R.id.rl_dialog_album).setOnClickListener(this);
			view.findViewById(R.id.rl_dialog_camera).setOnClickListener(this);
			
			selectPhotoDialog.setContentView(view);
		}
		selectPhotoDialog.show();
	}
	
	/**
	 * Applies the same title checks as sendComment, then builds a multipart POST on a pool thread
	 * with UTF-8 text parts, the JPEG as "image", and every entry of App.mHeaderMap as a header.
	 * The body or the exception returns as UPLOAD_SUCCESS_RESULT or UPLOAD_FAIL_RESULT. The
	 * over-140 branch deletes the file at once.
	 */
	public void sendCommentWithPic(final File file) {
		if ((addCommentParam != null) && (addCommentParam.getType() != 0)) { // 发送评论
			if (TextUtils.isEmpty(addCommentParam.getTitle())) {
				ToastUtil.showToastShort(this, "亲，请输入内容");
			} else if (addCommentParam.getTitle().length() > 140) {
				ToastUtil.showToastShort(this, "亲，字数不能超过140个");
				file.delete();
			} else {
				MyProgressDialog.showDialog(this);
				// Runs off the main thread because execute blocks; results go back through the
				// handler since handleMsg touches views.
				final Runnable runnable = new Runnable() {
					@Override
					public void run() {
						try {
							ContentBody fileBody = new FileBody(file, "image/jpeg");
							MultipartEntity entity = new MultipartEntity();
							entity.addPart("appid", new StringBody(AppUtil.getDeviceId(getApplicationContext()), HTTP.PLAIN_TEXT_TYPE, Charset.forName(HTTP.UTF_8)));
							entity.addPart("title", new StringBody(addCommentParam.getTitle(), HTTP.PLAIN_TEXT_TYPE, Charset.forName(HTTP.UTF_8)));
							entity.addPart("tid", new StringBody(addCommentParam.getTid(), HTTP.PLAIN_TEXT_TYPE, Charset.forName(HTTP.UTF_8)));
							if (!TextUtils.isEmpty(App.mUserInfo.getUsertype()) && !TextUtils.equals("app", App.mUserInfo.getUsertype())) {
								entity.addPart("uid", new StringBody(App.mUserInfo.getUid(), HTTP.PLAIN_TEXT_TYPE, Charset.forName(HTTP.UTF_8)));
								entity.addPart("token", new StringBody(App.mUserInfo.getToken(), HTTP.PLAIN_TEXT_TYPE, Charset.forName(HTTP.UTF_8)));
								entity.addPart("usertype", new StringBody(App.mUserInfo.getUsertype(), HTTP.PLAIN_TEXT_TYPE, Charset.forName(HTTP.UTF_8)));
							} else {
								entity.addPart("usertype", new StringBody("app", HTTP.PLAIN_TEXT_TYPE, Charset.forName(HTTP.UTF_8)));
							}
							entity.addPart("image", fileBody);
							HttpClient client = new DefaultHttpClient();
							HttpPost post = new HttpPost("https://api.feedback.example/feedback/addComment");
							Set<Map.Entry<String, String>> entrySet = App.mHeaderMap.entrySet();
							for (Map.Entry<String, String> entry : entrySet) {
								post.setHeader(entry.getKey(), entry.getValue());
							}
							post.setEntity(entity);
							HttpResponse response = client.execute(post);
							String result = EntityUtils.toString(response.getEntity(), "utf-8");
							Message message = Message.obtain();
							message.what = UPLOAD_SUCCESS_RESULT;
							message.obj = result;
							getHandler().sendMessage(message);
						} catch (Exception e) {
							LogUtil.i("异常：" + e.getMessage());
							Message message = Message.obtain();
							message.what = UPLOAD_FAIL_RESULT;
							message.obj = e;
							getHandler().sendMessage(message);
						} finally {
							// Removes the temporary JPEG after both success and exception.
							file.delete();
						}
					}
				};
				// 放到线程池中执行
				ThreadPool.getInstance().addTask(runnable);
			}
		}
	}
	
	@Override
	protected void handleMsg(Message msg) {
		// Every message closes the progress dialog first, including replies to requests that never
		// opened it, such as upvotes and load-more.
		MyProgressDialog.closeDialog();
		switch (msg.what) {
			case HttpRequestUtil.ERROR:
				NetUtil.handException(getApplicationContext(), (Exception) msg.obj);
				// 加载更多失败：页码退回，下次还取这一页
				if (msg.arg1 == INFO_RESULT && mPageIndex > 1) {
					mPageIndex--;
				}
				onLoad();
				break;
			case UPLOAD_FAIL_RESULT: // 上传失败
				LogUtil.i("上传失败");
				NetUtil.handException(getApplicationContext(), (Exception) msg.obj);
				// Stops the list's refresh and load-more indicators after a failed upload.
				onLoad();
				break;
			case UPLOAD_SUCCESS_RESULT: // 上传成功
				String result = (String) msg.obj;
				LogUtil.i("上传返回 ==>" + result);
				// Return code 0 clears the text and the picture, reloads page one and shows the
				// server message; any other code shows the message and keeps text and picture for
				// a retry. An unparseable body shows nothing.
				BaseResult baseResult = JsonUtil.fromJson(result, BaseResult.class);
				if (baseResult != null) {
					if (baseResult.getRet() == 0) {
						et_advice_reply.setText("");
						iv_advice_pic.setBackgroundResource(R.drawable.icon_advice_pic);
						iv_advice_pic.setTag(null);
						onRefresh();
						ToastUtil.showToastShort(getApplicationContext(), baseResult.getMsg());
					} else {
						ToastUtil.showToastShort(getApplicationContext(), baseResult.getMsg());
					}
				}
				break;
			case INFO_RESULT:
				HttpRequestData httpRequestData = (HttpRequestData) msg.obj;
				FeedBackInfoResult feedBackInfoResult = JsonUtil.fromJson(httpRequestData.getResult(), FeedBackInfoResult.class);
				// An unparseable reply only stops the list indicators; the list stays as it was.
				if (feedBackInfoResult == null) {
					onLoad();
					return;
				}
				
				if (feedBackInfoResult.getRet() == 0) {
					if (!TextUtils.isEmpty(feedBackInfoResult.getNum())) {
						// The count is shown padded with a space on each side and also stored as
						// an integer in App.adviceNum.
						tv_advice_num.setText(" " + feedBackInfoResult.getNum() + " ");
						App.adviceNum = Integer.valueOf(feedBackInfoResult.getNum());
					}
					List<InfoBean> list = feedBackInfoResult.getInfo();
					if ((list != null) && (list.size() > 0)) {
						// Page one clears before adding, so a refresh replaces the list; a refresh
						// that returns no items leaves the old list in place.
						if (mPageIndex == 1) {
							infoBeanList.clear();
						}
						infoBeanList.addAll(list);
						// The footer is shown when a page comes back with at least 10 items;
						// shorter pages leave it as it was.
						if (list.size() >= 10) {
							xlv_advice.showFooterView();
						}
						myAdviceAdapter.notifyDataSetChanged();
					} else {
						// 没有数据，需要提示
						if (mPageIndex != 1) {
							ToastUtil.showToastShort(getApplicationContext(), "没有更多反馈");
						}
					}
				} else {
					ToastUtil.showToastShort(getApplicationContext(), feedBackInfoResult.getMsg());
				}
				onLoad();
				break;
			// Only the text-only path reports here, so the picture state is left untouched on
			// success.
			case ADD_COMMENT_RESULT:
				HttpRequestData requestData = (HttpRequestData) msg.obj;
				BaseResult addCommentResult = JsonUtil.fromJson(requestData.getResult(), BaseResult.class);
				if (addCommentResult != null) {
					if (addCommentResult.getRet() == 0) {
						et_advice_reply.setText("");
						onRefresh();
						ToastUtil.showToastShort(getApplicationContext(), addCommentResult.getMsg());
					} else {
						ToastUtil.showToastShort(getApplicationContext(), addCommentResult.getMsg());
					}
				}
				break;
			// A successful upvote reloads from page one so the new counts appear.
			case GOOD_RESULT:
				HttpRequestData goodRequestData = (HttpRequestData) msg.obj;
				BaseResult goodResult = JsonUtil.fromJson(goodRequestData.getResult(), BaseResult.class);
				if (goodResult != null) {
					if (goodResult.getRet() == 0) {
						onRefresh();
						ToastUtil.showToastShort(getApplicationContext(), "点赞成功");
					} else {
						ToastUtil.showToastShort(getApplicationContext(), goodResult.getMsg());
					}
				}
				break;
		}	
	}
	
	// 表情对话框
	private Dialog faceDialog;
	/**
	 * Each tap appends a span whose text is "emoji_" plus the three-digit number position+1, with
	 * a 24dp image drawn over it: position 0 gives "emoji_001", 9 gives "emoji_010", 101 gives
	 * "emoji_102". The box shows the picture, but getText returns the name, and that name is what
	 * gets posted.
	 */
	private Dialog createFaceDialog() {
		Dialog dialog = new Dialog(this);
		GridView gridView = createGridView();
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// 将表情显示出来
				// 使用spannableString和ImageSpan来达到效果
				
				// 获取bitmap
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), imageIds[position % imageIds.length]);
				int disX = AppUtil.dip2px(getApplicationContext(), 24);
				int disY = AppUtil.dip2px(getApplicationContext(), 24);
				bitmap = Bitmap.createScaledBitmap(bitmap, disX, disY, true);
				// 拼出图片名称
				ImageSpan imageSpan = new ImageSpan(AdviceActivity.this, bitmap);
				String imageName = "";
				if (position + 1 < 10) {
					imageName = "00" + (position + 1);
				} else if (position + 1 < 100) {
					imageName = "0" + (position + 1);
				} else {
					imageName = "" + (position + 1);
				}
				imageName = "emoji_" + imageName;
				SpannableString spannableString = new SpannableString(imageName);
				spannableString.setSpan(imageSpan, 0, imageName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				et_advice_reply.append(spannableString);
			}
			
		});
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				App.height / 5 * 3);
		dialog.setContentView(gridView, layoutParams);
		dialog.setTitle("选择表情");
		return dialog;
	}
	
	/**
	 * For i from 1 to 102, builds the zero-padded name, reads that static field of R.drawable by
	 * reflection and stores it in imageIds[i-1]; a missing field is logged and leaves that slot
	 * unchanged, zero on first build. Cells map the "image" key to R.id.image and fill 6 columns,
	 * so 102 cells make 17 rows.
	 */
	private GridView createGridView() {
		GridView view = new GridView(this);
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		
		// 动态为imageIds赋值
		for (int i = 1; i < 103; ++i) {
			try {
				String resIndex = "";
				if (i < 10) {
					resIndex = "00" + i;
				} else if (i < 100) {
					resIndex = "0" + i;
				} else {
					resIndex = "" + i;
				}
				int current = Integer.parseInt(R.drawable.class.getDeclaredField("emoji_" + resIndex).get(null).toString());
				imageIds[i - 1] = current;
			} catch (Exception e) {
				e.printStackTrace();
			} 
				
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("image", imageIds[i - 1]);
			listItems.add(listItem);
		}
		
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, listItems,
				R.layout.item_single_expression_cell, new String[] { "image" },
				new int[] { R.id.image });
		
		view.setNumColumns(6);
		view.setBackgroundColor(Color.WHITE);
		view.setGravity(Gravity.CENTER);
		view.setAdapter(simpleAdapter);
		return view;
	}
	
	/**
	 * Position 0 is the web view, 1 the count banner, and position p ≥ 2 shows entry p-2, so 3
	 * entries give 5 rows. Each entry row is inflated fresh and convertView is never reused, so
	 * every row starts from layout defaults. The adapter also handles clicks on the controls
	 * inside entry rows.
	 */
	private class MyAdviceAdapter extends BaseAdapter implements View.OnClickListener {
		
		@Override
		public int getCount() {
			return (infoBeanList == null) ? 2 : infoBeanList.size() + 2;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			if (position == 0) {
				view = webview;
			} else if (position == 1) {
				view = view_advice_num;
			} else if (position > 1) { // 意见列表
				final InfoBean infoBean = infoBeanList.get(position - 2);
				view = View.inflate(AdviceActivity.this, R.layout.item_advice, null);
				// 用户头像
				ImageView iv_user_photo = (ImageView) view.findViewById(R.id.iv_user_photo);
				// Without an avatar URL the default drawable is rounded with radius 100; with one,
				// the image loader fetches it using rounded options of the same radius.
				if (TextUtils.isEmpty(infoBean.getLitpic())) { // 使用默认头像
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.avatar_default);
					bitmap = CommonUtil.toRoundCorner(bitmap, 100);
					iv_user_photo.setImageBitmap(bitmap);
				} else {
					ImageLoader.getInstance().displayImage(infoBean.getLitpic(), iv_user_photo, ImageUtil.getRoundedOptions(100));
				}
				// 用户名
				TextView tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
				tv_user_name.setText(infoBean.getUsername());
				// 意见内容
				TextView tv_advice_content = (TextView) view.findViewById(R.id.tv_advice_content);
				// The pattern matches emoji_000 to emoji_099 and emoji_100 to emoji_102, covering
				// all 102 names the face picker inserts.
				tv_advice_content.setText(ExpressionUtil.getExpressionString(getApplicationContext(), infoBean.getTitle(), "emoji_0[0-9]{2}|emoji_10[0-2]"));
				// 图片
				if (!TextUtils.isEmpty(infoBean.getImg())) {
					ImageView iv_advice_img = (ImageView) view.findViewById(R.id.iv_advice_img);
					iv_advice_img.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(infoBean.getImg(), iv_advice_img, ImageUtil.getDefaultOptions());
				}
				// 时间
				TextView tv_advice_time = (TextView) view.findViewById(R.id.tv_advice_time);
				// The entry time is in seconds, so it is multiplied by 1000 into milliseconds
				// before formatting as yyyy-MM-dd.
				if (!TextUtils.isEmpty(infoBean.getTime())) {
					String currTime = StringUtil.date2Str(
							new Date(Long.valueOf(infoBean.getTime()) * 1000), "yyyy-MM-dd");
					tv_advice_time.setText(currTime);
				}
				// 点赞
				ImageView iv_advice_good = (ImageView) view.findViewById(R.id.iv_advice_good);
				TextView tv_advice_good = (TextView) view.findViewById(R.id.tv_advice_good);
				tv_advice_good.setOnClickListener(this);
				iv_advice_good.setOnClickListener(this);
				// Both upvote controls carry the entry id as a plain tag, which onClick reads back
				// as a String.
				tv_advice_good.setTag(infoBean.getId());
				iv_advice_good.setTag(infoBean.getId());
				// Only the not-yet-upvoted style is set here; otherwise the layout's defaults
				// stay.
				if (infoBean.getIs_good() == 0) { // 未点赞
					tv_advice_good.setTextColor(getResources().getColor(R.color.text_gray_light_more_1));
					iv_advice_good.setImageResource(R.drawable.advice_good);
				}
				tv_advice_good.setText(infoBean.getGood() + " 赞同");
				// 内容
				LinearLayout ll_advice_content = (LinearLayout) view.findViewById(R.id.ll_advice_content);
				ll_advice_content.setOnClickListener(this);
				// tag_1 holds the entry for the detail screen; reply rows below add the reply
				// itself under tag_2.
				ll_advice_content.setTag(R.id.tag_1, infoBean);
				
				// 回复
				String replyStr = "";
				List<ReplyBean> replyBeanList = infoBean.getReply();
				if (replyBeanList != null) {
					for (int i = 0; i < replyBeanList.size(); ++i) {
						ReplyBean replyBean = replyBeanList.get(i);
						// 格式：用户名: 回复某人: 内容
						String nameStr = replyBean.getUsername() + ": ";
						replyStr = nameStr;
						if (!TextUtils.isEmpty(replyBean.getReply())) {
							replyStr += "回复" + replyBean.getReply() + ": ";
						}
						replyStr += replyBean.getContent();
						
						// 设置回复人用蓝色
						SpannableString spannableString = new SpannableString(replyStr);
						// The colour span covers the name plus ": ", e.g. a 4-character name
						// colours characters 0 to 6.
						spannableString.setSpan	(new ForegroundColorSpan(0xff6bc7ee), 0, nameStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						
						spannableString = ExpressionUtil.getExpressionString(getApplicationContext(), spannableString, "emoji_0[0-9]{2}|emoji_10[0-2]");
						if (i == 0) {
							TextView tv_advice_reply_1 = (TextView) view.findViewById(R.id.tv_advice_reply_1);
							tv_advice_reply_1.setText(spannableString);
							tv_advice_reply_1.setVisibility(View.VISIBLE);
							tv_advice_reply_1.setOnClickListener(this);
							tv_advice_reply_1.setTag(R.id.tag_1, infoBean);
							tv_advice_reply_1.setTag(R.id.tag_2, replyBean);
						} else if (i == 1) {
							TextView tv_advice_reply_2 = (TextView) view.findViewById(R.id.tv_advice_reply_2);
							tv_advice_reply_2.setText(spannableString);
							tv_advice_reply_2.setVisibility(View.VISIBLE);
							tv_advice_reply_2.setOnClickListener(this);
							tv_advice_reply_2.setTag(R.id.tag_1, infoBean);
							tv_advice_reply_2.setTag(R.id.tag_2, replyBean);
						} else if (i == 2) {
							TextView tv_advice_reply_3 = (TextView) view.findViewById(R.id.tv_advice_reply_3);
							tv_advice_reply_3.setText(spannableString);
							tv_advice_reply_3.setVisibility(View.VISIBLE);
							tv_advice_reply_3.setOnClickListener(this);
							tv_advice_reply_3.setTag(R.id.tag_1, infoBean);
							tv_advice_reply_3.setTag(R.id.tag_2, replyBean);
						} else if (i == 3) {
							TextView tv_advice_reply_4 = (TextView) view.findViewById(R.id.tv_advice_reply_4);
							tv_advice_reply_4.setText(spannableString);
							tv_advice_reply_4.setVisibility(View.VISIBLE);
							tv_advice_reply_4.setOnClickListener(this);
							tv_advice_reply_4.setTag(R.id.tag_1, infoBean);
							tv_advice_reply_4.setTag(R.id.tag_2, replyBean);
						} else if (i == 4) {
							TextView tv_advice_reply_5 = (TextView) view.findViewById(R.id.tv_advice_reply_5);
							tv_advice_reply_5.setText(spannableString);
							tv_advice_reply_5.setVisibility(View.VISIBLE);
							tv_advice_reply_5.setOnClickListener(this);
							tv_advice_reply_5.setTag(R.id.tag_1, infoBean);
							tv_advice_reply_5.setTag(R.id.tag_2, replyBean);
							
							// 展开view_more
							TextView tv_advice_reply_more = (TextView) view.findViewById(R.id.tv_advice_reply_more);
							tv_advice_reply_more.setVisibility(View.VISIBLE);
							tv_advice_reply_more.setText("更多回复");
							tv_advice_reply_more.setOnClickListener(this);
							tv_advice_reply_more.setTag(R.id.tag_1, infoBean);
							
							break;
						}
					}
					
				}
			}
			return view;
		}
		
		/**
		 * Passes both the entry and the tapped reply to the detail screen.
		 */
		private void openDetailActivity(View v) {
			InfoBean infoBean = (InfoBean) v.getTag(R.id.tag_1);
			ReplyBean replyBean = (ReplyBean) v.getTag(R.id.tag_2);
			Intent intent = new Intent(AdviceActivity.this, AdviceDetailActivity.class);
			intent.putExtra("InfoBean", infoBean);
			intent.putExtra("ReplyBean", replyBean);
			startActivity(intent);
		}
		
		/**
		 * Passes only the entry, so the detail screen gets no "ReplyBean" extra.
		 */
		private void openDetailForAdviceContentActivity(View v) {
			InfoBean infoBean = (InfoBean) v.getTag(R.id.tag_1);
			Intent intent = new Intent(AdviceActivity.this, AdviceDetailActivity.class);
			intent.putExtra("InfoBean", infoBean);
			startActivity(intent);
		}
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.iv_advice_good:
				case R.id.tv_advice_good:
					// An empty or null id sends no request.
					String sid = (String) v.getTag();
					if (!TextUtils.isEmpty(sid)) {
						HttpRequestData httpRequestData = new HttpRequestData("https://api.feedback.example/feedback/good");
						if (!TextUtils.isEmpty(App.mUserInfo.getUsertype()) && !TextUtils.equals("app", App.mUserInfo.getUsertype())) {
							httpRequestData.addParam("usertype", App.mUserInfo.getUsertype());
							httpRequestData.addParam("uid", App.mUserInfo.getUid());
							httpRequestData.addParam("token", App.mUserInfo.getToken());
						} else {
							httpRequestData.addParam("usertype", "app");
						}
						httpRequestData.addParam("appid", AppUtil.getDeviceId(getApplicationContext()));
						httpRequestData.addParam("sid", sid);
						// Answered as GOOD_RESULT; no progress dialog is shown for this request.
						HttpRequestUtil.getData(getApplicationContext(), httpRequestData, getHandler(), GOOD_RESULT);
					}
					break;
				case R.id.tv_advice_reply_1:
				case R.id.tv_advice_reply_2:
				case R.id.tv_advice_reply_3:
				case R.id.tv_advice_reply_4:
				case R.id.tv_advice_reply_5:
					openDetailActivity(v);
					break;
				case R.id.ll_advice_content:
					openDetailForAdviceContentActivity(v);
					break;
				case R.id.tv_advice_reply_more:
					openDetailForAdviceContentActivity(v);
					break;
			}
		}
	}

	@Override
	public void onRefresh() {
		mPageIndex = 1;
		HttpRequestData httpRequestData = new HttpRequestData("https://api.feedback.example/feedback/info");
		httpRequestData.addParam("tid", "1");
		httpRequestData.addParam("page", mPageIndex + "");
		httpRequestData.addParam("appid", AppUtil.getDeviceId(getApplicationContext()));
		httpRequestData.addParam("usertype", App.mUserInfo.getUsertype());
		httpRequestData.addParam("uid", App.mUserInfo.getUid());
		httpRequestData.addParam("token", App.mUserInfo.getToken());
		HttpRequestUtil.getData(getApplicationContext(), httpRequestData, getHandler(), INFO_RESULT);
	}
	
	/**
	 * Ends both indicator states whichever one was running and stamps the current time as HH:mm.
	 */
	private void onLoad() {
		xlv_advice.stopRefresh();
		xlv_advice.stopLoadMore();
		xlv_advice.setRefreshTime(StringUtil.date2Str(new Date(), "HH:mm"));
	}
	
	@Override
	public void onLoadMore() {
		// Increments before building the request, so after page 1 this asks for page 2; the ERROR
		// handler undoes the step if it fails.
		++mPageIndex;
		HttpRequestData httpRequestData = new HttpRequestData("https://api.feedback.example/feedback/info");
		httpRequestData.addParam("tid", "1");
		httpRequestData.addParam("page", mPageIndex + "");
		httpRequestData.addParam("appid", AppUtil.getDeviceId(getApplicationContext()));
		httpRequestData.addParam("usertype", App.mUserInfo.getUsertype());
		httpRequestData.addParam("uid", App.mUserInfo.getUid());
		httpRequestData.addParam("token", App.mUserInfo.getToken());
		HttpRequestUtil.getData(getApplicationContext(), httpRequestData, getHandler(), INFO_RESULT);
	}
	
	private class MyWebViewClient extends WebViewClient {  
        @Override  
        public boolean shouldOverrideUrlLoading(WebView view, String url) {  
            // Loads every followed link inside this same WebView and returns true, so navigation
            // stays within list row 0.
            view.loadUrl(url);  
            return true;  
        }  
    }  
	
	@Override
	public void onResume() {
		super.onResume();
		// Start and end are reported under the same page name on resume and pause so the analytics
		// agent can pair them.
		MobclickAgent.onPageStart("意见反馈页");
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("意见反馈页");
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Request codes for startActivityForResult; the two upload codes are handler 'what' values
	 * distinct from the public result constants.
	 */
	private static final int PHOTO_REQUEST_GALLERY = 4042;
	private static final int PHOTO_REQUEST_TAKEPHOTO = 4041;
	private static final int UPLOAD_SUCCESS_RESULT = 1105;
	private static final int UPLOAD_FAIL_RESULT = -1105;
	
}
