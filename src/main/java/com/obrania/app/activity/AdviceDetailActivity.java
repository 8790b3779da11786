/*
 * Shows one feedback thread as a header row for the original post followed by a paged list of
 * replies, and lets the user post a comment on the thread or a reply to a single reply. The intent
 * extras pick which thread is loaded and what a new post targets, held in addCommentParam.
 * Requests go out through HttpRequestUtil with this activity's handler, and handleMsg dispatches
 * the responses by request code. A list response fills returnBeanList and redraws the adapter; a
 * successful post clears the input and reloads page one. Tapping a row retargets the next post,
 * and an emoji picker dialog appends image spans to the input.
 */
package com.obrania.app.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.obrania.app.App;
import com.obrania.app.BaseActivity;
import com.obrania.app.R;
import com.obrania.app.bean.AddCommentParam;
import com.obrania.app.bean.AdviceInfoBean;
import com.obrania.app.bean.BaseResult;
import com.obrania.app.bean.GetReturnListResult;
import com.obrania.app.bean.InfoBean;
import com.obrania.app.bean.MessageUserBean;
import com.obrania.app.bean.ReplyBean;
import com.obrania.app.bean.ReturnBean;
import com.obrania.util.AppUtil;
import com.obrania.util.CommonUtil;
import com.obrania.util.ExpressionUtil;
import com.obrania.util.HttpRequestData;
import com.obrania.util.HttpRequestUtil;
import com.obrania.util.ImageUtil;
import com.obrania.util.JsonUtil;
import com.obrania.util.NetUtil;
import com.obrania.util.StringUtil;
import com.obrania.util.ToastUtil;
import com.obrania.view.MyProgressDialog;
import com.obrania.view.XListSmallView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the pull list listener, so pull-to-refresh maps to onRefresh and scrolling to the
 * footer maps to onLoadMore.
 */
public class AdviceDetailActivity extends BaseActivity implements
		XListSmallView.IXListViewListener {

	/**
	 * Request codes are passed to HttpRequestUtil and come back as msg.what in handleMsg; on an
	 * ERROR message the code arrives in arg1 instead.
	 */
	public static final int GET_RETURN_LIST_RESULT = 1000;
	public static final int ADD_COMMENT_RESULT = 1001;
	private ImageView iv_back;
	private XListSmallView xlv_advice;
	/**
	 * Filled by createGridView, where slot i-1 holds the drawable for emoji number i; a slot whose
	 * lookup fails stays 0.
	 */
	private int[] imageIds = new int[102];
	private Dialog faceDialog;
	private ImageView iv_advice_face;
	private EditText et_advice_reply;
	private Button bt_advice_send;
	private AdviceDetailAdapter adviceDetailAdapter = new AdviceDetailAdapter();
	/**
	 * The 1-based page most recently requested. onRefresh resets it, onLoadMore advances it, and
	 * handleMsg steps it back when a load fails.
	 */
	private int mPageIndex = 1;
	/**
	 * Replies gathered across all loaded pages; adapter row n (n ≥ 1) shows element n-1.
	 */
	private List<ReturnBean> returnBeanList = new ArrayList<ReturnBean>();
	private InfoBean infoBean;
	private MessageUserBean messageUserBean;
	private ReplyBean replyBean;
	/**
	 * Target of the next post. initParam creates it, row taps retarget it, and the send paths fill
	 * its title just before sendComment reads it.
	 */
	private AddCommentParam addCommentParam;
	/**
	 * Header data returned by the server; getView reads it only when the thread came from a
	 * MessageUserBean.
	 */
	private AdviceInfoBean adviceInfoBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(R.layout.activity_advice_detail);
	}

	@Override
	protected void initParam() {
		// Every entry into the screen starts paging from the first page.
		mPageIndex = 1;
		Intent intent = getIntent();
		messageUserBean = (MessageUserBean) intent
				.getSerializableExtra("MessageUserBean");
		// Extras are checked in priority order: MessageUserBean first, then ReplyBean, else
		// InfoBean. The last branch calls infoBean.getId(), so one of the three must be present.
		if (messageUserBean != null) {// 来源消息
			addCommentParam = new AddCommentParam();
			addCommentParam.setTid("1");
			addCommentParam.setType(2);
			addCommentParam.setSid(messageUserBean.getSid());
		} else {
			infoBean = (InfoBean) intent.getSerializableExtra("InfoBean");
			replyBean = (ReplyBean) intent.getSerializableExtra("ReplyBean");
			// Replying to a user also needs hash_key (taken from the reply's appid) and floorName,
			// which sendComment forwards and initViews shows in the hint.
			if (replyBean != null) {// 回复消息
				addCommentParam = new AddCommentParam();
				addCommentParam.setTid("1");
				addCommentParam.setType(3);
				addCommentParam.setSid(replyBean.getSid());
				addCommentParam.setHash_key(replyBean.getAppid());
				addCommentParam.setFloorName(replyBean.getUsername());
			} else {// 意见反馈消息
				addCommentParam = new AddCommentParam();
				addCommentParam.setTid("1");
				addCommentParam.setType(2);
				addCommentParam.setSid(infoBean.getId());
			}
		}
	}

	@Override
	protected void initViews() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		xlv_advice = (XListSmallView) findViewById(R.id.xlv_advice);
		xlv_advice.setAdapter(adviceDetailAdapter);
		iv_advice_face = (ImageView) findViewById(R.id.iv_advice_face);
		et_advice_reply = (EditText) findViewById(R.id.et_advice_reply);
		et_advice_reply.setImeOptions(EditorInfo.IME_ACTION_SEND);
		et_advice_reply.setInputType(InputType.TYPE_CLASS_TEXT);
		bt_advice_send = (Button) findViewById(R.id.bt_advice_send);
		// Only a type 3 target gets a "reply to <name>" hint; any other target leaves the hint
		// empty.
		if (addCommentParam != null && addCommentParam.getType() == 3)
			et_advice_reply.setHint("回复" + addCommentParam.getFloorName() + "：");
		else
			et_advice_reply.setHint("");
	}

	@Override
	protected void initListener() {
		iv_back.setOnClickListener(this);
		xlv_advice.setXListViewListener(this);
		iv_advice_face.setOnClickListener(this);
		et_advice_reply.setOnClickListener(this);
		bt_advice_send.setOnClickListener(this);
		et_advice_reply.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only the button colour changes with empty or non-empty text; sending is still
				// validated in sendComment.
				if (TextUtils.isEmpty(s)) {
					bt_advice_send.setTextColor(getResources().getColor(
							R.color.text_gray_light_more));
				} else {
					bt_advice_send.setTextColor(getResources().getColor(
							R.color.text_gray_dark));
				}
			}
		});
		et_advice_reply.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Handles both the IME send action and a hardware Enter key. Returning true
				// consumes the event, so no newline or default action follows; a key sends on its
				// down event only.
				if (actionId == EditorInfo.IME_ACTION_SEND
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					InputMethodManager imm = (InputMethodManager) v
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(
								v.getApplicationWindowToken(), 0);
					}
					// The title is taken from the view here because sendComment reads only
					// addCommentParam, not the EditText.
					if (addCommentParam != null) {
						String content = v.getText().toString();
						addCommentParam.setTitle(content);
					}
					if (event == null || event.getAction() == KeyEvent.ACTION_DOWN)
						sendComment();
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Does nothing when addCommentParam is null or its type is 0. An empty title or one longer
	 * than 140 chars shows a toast and stops; for example, 141 chars is rejected and 140 is sent.
	 * Length counts characters, so each inserted emoji adds nine ("emoji_001").
	 */
	private void sendComment() {
		if (addCommentParam != null && addCommentParam.getType() != 0) {
			if (TextUtils.isEmpty(addCommentParam.getTitle())) {
				ToastUtil.showToastShort(this, "亲，请输入内容");
				return;
			} else if (addCommentParam.getTitle().length() > 140) {
				ToastUtil.showToastShort(this, "亲，字数不能超过140个");
				return;
			}
			HttpRequestData httpRequestData = new HttpRequestData(
					"https://api.example/feedback/addComment");
			httpRequestData.addParam("appid",
					AppUtil.getDeviceId(getApplicationContext()));
			httpRequestData.addParam("title", addCommentParam.getTitle());
			httpRequestData.addParam("tid", addCommentParam.getTid());
			// A non-empty usertype other than "app" posts as that logged-in user with uid and
			// token; otherwise it posts as "app", identified only by the device appid.
			if (!TextUtils.isEmpty(App.mUserInfo.getUsertype())
					&& !TextUtils.equals("app", App.mUserInfo.getUsertype())) {
				httpRequestData
						.addParam("usertype", App.mUserInfo.getUsertype());
				httpRequestData.addParam("uid", App.mUserInfo.getUid());
				httpRequestData.addParam("token", App.mUserInfo.getToken());
			} else {
				httpRequestData.addParam("usertype", "app");
			}
			// A type 3 reply adds hash_key and floorName to sid. Type 2 sends only sid, and any
			// other non-zero type sends neither.
			if (addCommentParam.getType() == 3) {// 回复
				httpRequestData.addParam("sid", addCommentParam.getSid());
				httpRequestData.addParam("hash_key", addCommentParam.getHash_key());
				httpRequestData.addParam("floorName", addCommentParam.getFloorName());
			} else if (addCommentParam.getType() == 2) {// 消息
				httpRequestData.addParam("sid", addCommentParam.getSid());
			}
			// The progress dialog is closed by handleMsg when the response or error message
			// arrives.
			MyProgressDialog.showDialog(this);
			HttpRequestUtil.getData(getApplicationContext(), httpRequestData,
					getHandler(), ADD_COMMENT_RESULT);
		}
	}

	@Override
	protected void initData() {
		// The first load is page 1, using the same request as pull-to-refresh.
		onRefresh();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		// The picker is built on first use and then reused, so the grid and imageIds are filled
		// only once.
		case R.id.iv_advice_face:
			if (faceDialog == null)
				faceDialog = createFaceDialog();
			faceDialog.show();
			break;
		case R.id.bt_advice_send:
			// Mirrors the keyboard send path, but checks for empty text itself and shows the toast
			// without calling sendComment.
			String content = et_advice_reply.getText().toString();
			if (addCommentParam != null) {
				addCommentParam.setTitle(content);
			}
			if (!TextUtils.isEmpty(content)) {
				InputMethodManager imm = (InputMethodManager) this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(
							et_advice_reply.getApplicationWindowToken(), 0);
				}
				sendComment();
			} else {
				ToastUtil.showToastShort(this, "亲，请输入内容");
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void handleMsg(Message msg) {
		// Runs for every message, including list loads that never opened the dialog.
		MyProgressDialog.closeDialog();
		switch (msg.what) {
		case HttpRequestUtil.ERROR:
			NetUtil.handException(getApplicationContext(), (Exception) msg.obj);
			// A failed load-more steps back, so the next one asks for the same page again.
			if (msg.arg1 == GET_RETURN_LIST_RESULT && mPageIndex > 1)
				mPageIndex--;
			onLoad();
			break;
		case GET_RETURN_LIST_RESULT:
			HttpRequestData requestData = (HttpRequestData) msg.obj;
			GetReturnListResult getReturnListResult = JsonUtil.fromJson(
					requestData.getResult(), GetReturnListResult.class);
			// An unparsable list response only stops the refresh indicators and leaves the shown
			// list unchanged.
			if (getReturnListResult == null) {
				onLoad();
				break;
			}
			if (getReturnListResult.getRet() == 0) {
				// The header data is replaced on every ret == 0 response, even when the page has
				// no replies.
				adviceInfoBean = getReturnListResult.getInfo();
				List<ReturnBean> list = getReturnListResult.getList();
				// Page 1 replaces the list and later pages append. The footer is shown only when a
				// page has at least 10 items; for example, a page of 7 leaves it hidden. An empty
				// page after the first shows a "no more replies" toast.
				if (list != null && list.size() > 0) {
					if (mPageIndex == 1)
						returnBeanList.clear();
					returnBeanList.addAll(list);
					if (list.size() >= 10)
						xlv_advice.showFooterView();
					adviceDetailAdapter.notifyDataSetChanged();
				} else {
					if (mPageIndex != 1)
						ToastUtil.showToastShort(getApplicationContext(),
								"没有更多回复");
				}
			} else {
				ToastUtil.showToastShort(getApplicationContext(),
						getReturnListResult.getMsg());
			}
			onLoad();
			break;
		case ADD_COMMENT_RESULT:
			HttpRequestData addCommentRequestData = (HttpRequestData)msg.obj;
			BaseResult baseResult = JsonUtil.fromJson(addCommentRequestData.getResult(),
					BaseResult.class);
			if (baseResult != null) {
				// After a successful post the input is cleared and page 1 is reloaded, so the new
				// comment appears in the list.
				if (baseResult.getRet() == 0) {
					et_advice_reply.setText("");
					onRefresh();
					ToastUtil.showToastShort(getApplicationContext(),
							baseResult.getMsg());
				} else {
					ToastUtil.showToastShort(getApplicationContext(),
							baseResult.getMsg());
				}
			} 
			onLoad();
			break;
		}
	}

	private Dialog createFaceDialog() {
		Dialog dialog = new Dialog(this);
		GridView gridView = createGridView();
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The modulo keeps the index inside the 102 slots. The bitmap is scaled to a 24dp
				// square before it is wrapped in a span.
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						imageIds[position % imageIds.length]);
				int size = AppUtil.dip2px(getApplicationContext(), 24);
				bitmap = Bitmap.createScaledBitmap(bitmap, size, size, true);
				ImageSpan imageSpan = new ImageSpan(AdviceDetailActivity.this,
						bitmap);
				String str = null;
				// Pads position+1 to three digits: position 4 gives "emoji_005" and position 101
				// gives "emoji_102". That name is the text under the span, which is what is sent
				// and what the adapter's pattern later turns back into an image.
				if ((position + 1) < 10) {
					str = "00" + (position + 1);
				} else if (((position + 1) >= 10)
						&& ((position + 1) < 100)) {
					str = "0" + (position + 1);
				} else {
					str = "" + (position + 1);
				}
				String emojiStr = "emoji_" + str;
				SpannableString spannableString = new SpannableString(emojiStr);
				spannableString.setSpan(imageSpan, 0, emojiStr.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				et_advice_reply.append(spannableString);
			}
		});
		// Height is three fifths of App.height using integer division; for example, 1920 gives 384
		// * 3 = 1152.
		ViewGroup.LayoutParams layoutParams = new android.view.ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, App.height / 5 * 3);
		dialog.setContentView(gridView, layoutParams);
		dialog.setTitle("选择表情");
		return dialog;
	}

	private GridView createGridView() {
		GridView view = new GridView(this);
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		// Looks up each R.drawable field "emoji_001" to "emoji_102" by name through reflection. If
		// a lookup fails, the error is printed and 0 stays in imageIds, but the grid item is still
		// added so that positions stay aligned with emoji numbers.
		for (int i = 1; i < 103; i++) {
			try {
				String str = null;
				if (i < 10) {
					str = "00" + i;
				} else if (i >= 10 && i < 100) {
					str = "0" + i;
				} else {
					str = "" + i;
				}
				Class<R.drawable> res = R.drawable.class;
				Field field = res.getDeclaredField("emoji_" + str);
				int resourceId = Integer.parseInt(field.get(null).toString());
				imageIds[i - 1] = resourceId;
			} catch (Exception e) {
				e.printStackTrace();
			}
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("image", imageIds[i - 1]);
			listItems.add(listItem);
		}
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, listItems,
				R.layout.item_single_expression_cell,
				new String[] { "image" }, new int[] { R.id.image });
		// With six columns, the 102 items form 17 rows.
		view.setNumColumns(6);
		view.setBackgroundColor(Color.WHITE);
		view.setGravity(Gravity.CENTER);
		view.setAdapter(simpleAdapter);
		return view;
	}

	@Override
	public void onRefresh() {
		// onRefresh and onLoadMore build the same request and differ only in the page number. The
		// message path also sends the message id, while the info path sends only its id as sid.
		mPageIndex = 1;
		HttpRequestData httpRequestData = new HttpRequestData(
				"http://api.example/feedback/getReturnList");
		httpRequestData.addParam("appid",
				AppUtil.getDeviceId(getApplicationContext()));
		httpRequestData.addParam("page", "" + mPageIndex);
		if (messageUserBean != null) {
			httpRequestData.addParam("id", messageUserBean.getId());
			httpRequestData.addParam("sid", messageUserBean.getSid());
		} else {
			httpRequestData.addParam("sid", infoBean.getId());
		}
		HttpRequestUtil.getData(getApplicationContext(), httpRequestData,
				getHandler(), GET_RETURN_LIST_RESULT);
	}

	@Override
	public void onLoadMore() {
		// Advanced before the request is sent; if the request fails, the ERROR branch of handleMsg
		// steps it back.
		mPageIndex++;
		HttpRequestData httpRequestData = new HttpRequestData(
				"http://api.example/feedback/getReturnList");
		httpRequestData.addParam("appid",
				AppUtil.getDeviceId(getApplicationContext()));
		httpRequestData.addParam("page", "" + mPageIndex);
		if (messageUserBean != null) {
			httpRequestData.addParam("id", messageUserBean.getId());
			httpRequestData.addParam("sid", messageUserBean.getSid());
		} else {
			httpRequestData.addParam("sid", infoBean.getId());
		}
		HttpRequestUtil.getData(getApplicationContext(), httpRequestData,
				getHandler(), GET_RETURN_LIST_RESULT);
	}

	/**
	 * Stops both the refresh and load-more indicators and stamps the list with the current time as
	 * HH:mm.
	 */
	private void onLoad() {
		xlv_advice.stopRefresh();
		xlv_advice.stopLoadMore();
		xlv_advice.setRefreshTime(StringUtil.date2Str(new Date(), "HH:mm"));
	}

	private class AdviceDetailAdapter extends BaseAdapter implements
			View.OnClickListener {
		@Override
		public int getCount() {
			// The header row is always present, so the count is replies + 1; for example, 3
			// replies give 4 rows, and an empty list gives 1.
			return (returnBeanList != null && returnBeanList.size() > 0) ? returnBeanList
					.size() + 1 : 1;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the data; clicks read the ReturnBean from the row
			// tag instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated fresh on each call. The header's null tag is what onClick uses to
			// tell it apart from reply rows, which carry their ReturnBean.
			if (position == 0) {
				convertView = View.inflate(AdviceDetailActivity.this,
						R.layout.item_advice_detail, null);
				convertView.setOnClickListener(this);
				convertView.setTag(null);
				ImageView iv_user_photo = (ImageView) convertView
						.findViewById(R.id.iv_user_photo);
				TextView tv_user_name = (TextView) convertView
						.findViewById(R.id.tv_user_name);
				TextView tv_advice_content = (TextView) convertView
						.findViewById(R.id.tv_advice_content);
				// On the message path the header is filled from the server's adviceInfoBean, so it
				// stays blank until the first list response arrives; otherwise it is filled from
				// the intent's InfoBean.
				if (messageUserBean != null) {
					if (adviceInfoBean != null) {
						if (TextUtils.isEmpty(adviceInfoBean.getLitpic())) {
							Bitmap bitmap = BitmapFactory.decodeResource(
									getResources(),
									R.drawable.avatar_default);
							bitmap = CommonUtil.toRoundCorner(bitmap, 100);
							iv_user_photo.setImageBitmap(bitmap);
						} else {
							ImageLoader.getInstance().displayImage(
									adviceInfoBean.getLitpic(),
									iv_user_photo,
									ImageUtil.getRoundedOptions(100));
						}
						if (!TextUtils.isEmpty(adviceInfoBean.getUsername())) {
							tv_user_name.setText(adviceInfoBean.getUsername());
						} else {
							tv_user_name.setText("游客");
						}
						// The pattern matches emoji_000–emoji_099 and emoji_100–emoji_102, which
						// covers every name the picker inserts.
						tv_advice_content.setText(ExpressionUtil
								.getExpressionString(getApplicationContext(),
										adviceInfoBean.getTitle(),
										"emoji_0[0-9]{2}|emoji_10[0-2]"));
						// The image view is made visible only when an image URL is present.
						if (!TextUtils.isEmpty(adviceInfoBean.getImg())) {
							ImageView iv_advice_img = (ImageView) convertView
									.findViewById(R.id.iv_advice_img);
							iv_advice_img.setVisibility(View.VISIBLE);
							ImageLoader.getInstance().displayImage(
									adviceInfoBean.getImg(), iv_advice_img,
									ImageUtil.getDefaultOptions());
						}
					}
				} else {
					if (TextUtils.isEmpty(infoBean.getLitpic())) {
						Bitmap bitmap = BitmapFactory.decodeResource(
								getResources(), R.drawable.avatar_default);
						bitmap = CommonUtil.toRoundCorner(bitmap, 100);
						iv_user_photo.setImageBitmap(bitmap);
					} else {
						ImageLoader.getInstance().displayImage(
								infoBean.getLitpic(), iv_user_photo,
								ImageUtil.getRoundedOptions(100));
					}
					tv_user_name.setText(infoBean.getUsername());
					tv_advice_content.setText(ExpressionUtil
							.getExpressionString(getApplicationContext(),
									infoBean.getTitle(),
									"emoji_0[0-9]{2}|emoji_10[0-2]"));
					if (!TextUtils.isEmpty(infoBean.getImg())) {
						ImageView iv_advice_img = (ImageView) convertView
								.findViewById(R.id.iv_advice_img);
						iv_advice_img.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(
								infoBean.getImg(), iv_advice_img,
								ImageUtil.getDefaultOptions());
					}
				}
			} else {
				ReturnBean returnBean = returnBeanList.get(position - 1);
				convertView = View.inflate(AdviceDetailActivity.this,
						R.layout.item_advice_detail_reply, null);
				convertView.setOnClickListener(this);
				convertView.setTag(returnBean);
				TextView tv_advice_reply = (TextView) convertView
						.findViewById(R.id.tv_advice_reply);
				// Builds "name: ", then an optional "reply to <reply>: ", then the content. The
				// colour span covers only the name prefix; for example, "Ann: " colours the first
				// 5 chars.
				String nameStr = returnBean.getUsername() + ": ";
				String replyStr = nameStr;
				if (!TextUtils.isEmpty(returnBean.getReply()))
					replyStr += "回复" + returnBean.getReply() + ": ";
				replyStr += returnBean.getContent();
				SpannableString spannableString = new SpannableString(replyStr);
				spannableString.setSpan(new ForegroundColorSpan(0xFF6BC7EE), 0,
						nameStr.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv_advice_reply.setText(ExpressionUtil.getExpressionString(
						getApplicationContext(), spannableString,
						"emoji_0[0-9]{2}|emoji_10[0-2]"));
			}
			return convertView;
		}

		@Override
		public void onClick(View v) {
			if (v.getTag() == null) {
				addCommentParam.setType(2);
				if (messageUserBean != null) {
					addCommentParam.setSid(messageUserBean.getSid());
				} else {
					addCommentParam.setSid(infoBean.getId());
				}
				et_advice_reply.setHint("");
			} else {
				ReturnBean returnBean = (ReturnBean) v.getTag();
				addCommentParam.setType(3);
				addCommentParam.setSid(returnBean.getSid());
				addCommentParam.setHash_key(returnBean.getAppid());
				addCommentParam.setFloorName(returnBean.getUsername());
				et_advice_reply.setHint("回复" + returnBean.getUsername() + "：");
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Analytics page tracking starts here and is paired with the matching end call in onPause.
		MobclickAgent.onPageStart("意见反馈楼层详细页");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("意见反馈楼层详细页");
		MobclickAgent.onPause(this);
	}
}
