/*
 * Shows the user's reply messages in a paged pull-to-refresh list and opens AdviceDetailActivity
 * for a tapped message. onRefresh requests page 1 and onLoadMore requests the next page. Both
 * replies arrive in handleMsg under GET_LIST_RESULT, which appends to messageUserBeanList and
 * notifies the adapter. mPageIndex is the state these three share: it is moved before a request is
 * sent and moved back when that page fails or comes back empty. After any reply, onLoad ends both
 * the refresh and the load-more indicators.
 */
package com.obrania.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrania.app.App;
import com.obrania.app.BaseFragment;
import com.obrania.app.R;
import com.obrania.app.activity.AdviceDetailActivity;
import com.obrania.app.bean.MessageUserBean;
import com.obrania.app.bean.MessageUserResult;
import com.obrania.util.AppUtil;
import com.obrania.util.ExpressionUtil;
import com.obrania.util.HttpRequestData;
import com.obrania.util.HttpRequestUtil;
import com.obrania.util.JsonUtil;
import com.obrania.util.NetUtil;
import com.obrania.util.StringUtil;
import com.obrania.util.ToastUtil;
import com.obrania.view.MyProgressDialog;
import com.obrania.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 用户消息
 */
public class MessageUserFragment extends BaseFragment implements XListView.IXListViewListener {

    /**
     * Used as msg.what for refresh and load-more replies alike; handleMsg tells them apart only by
     * mPageIndex.
     */
    public static final int GET_LIST_RESULT = 1000;
    private XListView xlv_message;
    private MessageUserAdapter messageUserAdapter;
    /**
     * The 1-based number of the page most recently requested.
     */
    private int mPageIndex = 1;
    /**
     * Created once and then only cleared or appended to, so the adapter, which reads this field,
     * sees the current rows.
     */
    private List<MessageUserBean> messageUserBeanList = new ArrayList<MessageUserBean>();

    public MessageUserFragment() {
        // Built in the constructor so that it exists before initViews attaches it to the list.
        messageUserAdapter = new MessageUserAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return init(inflater, container, R.layout.fragment_message_user);
    }

    @Override
    protected void initParam() {
    }

    @Override
    protected void initViews(View view) {
        xlv_message = (XListView) view.findViewById(R.id.xlv_message);
        xlv_message.setAdapter(messageUserAdapter);
        xlv_message.setEmptyView(view.findViewById(R.id.rl_list_empty));
    }

    @Override
    protected void initListener() {
        xlv_message.setXListViewListener(this);
        xlv_message.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MessageUserBean messageUserBean = (MessageUserBean) parent.getItemAtPosition(position);
                Intent intent = new Intent(getActivity(), AdviceDetailActivity.class);
                intent.putExtra("MessageUserBean", messageUserBean);
                getActivity().startActivity(intent);
            }
        });
    }

    @Override
    protected void initData() {
        MyProgressDialog.showDialog(getActivity());
        // The first load is simply a refresh, shown with a progress dialog that handleMsg closes.
        onRefresh();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void handleMsg(Message msg) {
        MyProgressDialog.closeDialog();
        switch (msg.what) {
            case HttpRequestUtil.ERROR:  //请求异常
                NetUtil.handException(getActivity().getApplicationContext(),(Exception)msg.obj);
                if (mPageIndex > 1) {// 没取到的页下次再取
                    // Example: load-more raised the index from 2 to 3 and the request failed, so
                    // it drops back to 2 and the next load-more asks for page 3 again.
                    mPageIndex--;
                }
                onLoad();
                break;
            case GET_LIST_RESULT:
                HttpRequestData httpRequestData = (HttpRequestData) msg.obj;
                MessageUserResult messageUserResult = JsonUtil.fromJson(httpRequestData.getResult(), MessageUserResult.class);
                if (messageUserResult != null) {
                    if (messageUserResult.getRet() == 0) {
                        List<MessageUserBean> list = messageUserResult.getList();
                        if (list != null && list.size() > 0) {
                            // Only a non-empty first page replaces the rows, so a refresh that
                            // returns nothing leaves the old rows on screen.
                            if (mPageIndex == 1) {
                                messageUserBeanList.clear();
                            }
                            // A page of at least 10 rows shows the load-more footer; a shorter
                            // page leaves the footer as it was.
                            if (list.size() >= 10) {
                                xlv_message.showFooterView();
                            }
                            messageUserBeanList.addAll(list);
                            messageUserAdapter.notifyDataSetChanged();
                        } else if (mPageIndex != 1) {
                            mPageIndex--;
                            ToastUtil.showToastShort(getActivity().getApplicationContext(), "没有更多消息");
                        }
                    } else {
                        ToastUtil.showToastShort(getActivity().getApplicationContext(), messageUserResult.getMsg());
                    }
                }
                // Reached on every list reply, including a null parse or a non-zero ret, so the
                // indicators stop whatever the outcome.
                onLoad();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Resetting to 1 makes handleMsg clear the old rows when this reply carries data.
        mPageIndex = 1;
        HttpRequestData httpRequestData = new HttpRequestData("https://app-api.example/message/getList");
        httpRequestData.addParam("appid", AppUtil.getDeviceId(getActivity().getApplicationContext()));
        httpRequestData.addParam("page", mPageIndex + "");
        // Anonymous or "app" users send only the device id; any other user type also sends uid and
        // token.
        if (TextUtils.isEmpty(App.mUserInfo.getUsertype()) || TextUtils.equals("app", App.mUserInfo.getUsertype())) {
            httpRequestData.addParam("usertype", "app");
        } else {
            httpRequestData.addParam("usertype", App.mUserInfo.getUsertype());
            httpRequestData.addParam("uid", App.mUserInfo.getUid());
            httpRequestData.addParam("token", App.mUserInfo.getToken());
        }
        HttpRequestUtil.getData(getActivity().getApplicationContext(), httpRequestData, getHandler(), GET_LIST_RESULT);
    }

    @Override
    public void onLoadMore() {
        // Incremented before the request so the reply handler knows a later page was asked for.
        // handleMsg undoes the step on an error or an empty page.
        mPageIndex++;
        HttpRequestData httpRequestData = new HttpRequestData("https://app-api.example/message/getList");
        httpRequestData.addParam("appid", AppUtil.getDeviceId(getActivity().getApplicationContext()));
        httpRequestData.addParam("page", mPageIndex + "");
        if (TextUtils.isEmpty(App.mUserInfo.getUsertype()) || TextUtils.equals("app", App.mUserInfo.getUsertype())) {
            httpRequestData.addParam("usertype", "app");
        } else {
            httpRequestData.addParam("usertype", App.mUserInfo.getUsertype());
            httpRequestData.addParam("uid", App.mUserInfo.getUid());
            httpRequestData.addParam("token", App.mUserInfo.getToken());
        }
        HttpRequestUtil.getData(getActivity().getApplicationContext(), httpRequestData, getHandler(), GET_LIST_RESULT);
    }

    private void onLoad() {
        xlv_message.stopRefresh();
        xlv_message.stopLoadMore();
        // Stamps the time of this reply as hours and minutes, for example 14:05.
        xlv_message.setRefreshTime(StringUtil.date2Str(new Date(), "HH:mm"));
    }

    private class MessageUserAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return messageUserBeanList != null ? messageUserBeanList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return messageUserBeanList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.item_message_user, null);
                holder = new ViewHolder();
                holder.tv_message = (TextView) convertView.findViewById(R.id.tv_message);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            MessageUserBean messageUserBean = messageUserBeanList.get(position);
            // Ids "0" and "1" select the two gray text colors; other ids set no color.
            if (TextUtils.equals(messageUserBean.getId(), "0")) {
                holder.tv_message.setTextColor(getResources().getColor(R.color.text_gray_light));
            } else if (TextUtils.equals(messageUserBean.getId(), "1")) {
                holder.tv_message.setTextColor(getResources().getColor(R.color.text_gray_light_more));
            }
            // Example: source name A and content hi give "A回复了您：hi", which reads "A replied to
            // you: hi".
            String source = messageUserBean.getSource_name() + "回复了您：" + messageUserBean.getContent();
            // The pattern matches the tokens emoji_000 through emoji_099 and emoji_100 through
            // emoji_102, and ExpressionUtil receives it along with the text.
            holder.tv_message.setText(ExpressionUtil.getExpressionString(getActivity().getApplicationContext(), source, "emoji_0[0-9]{2}|emoji_10[0-2]"));
            return convertView;
        }

        private class ViewHolder {
            TextView tv_message;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("消息中心页-用户消息");
    }

    @Override
    public void onPause() {
        // Ends the analytics page that onResume started.
        super.onPause();
        MobclickAgent.onPageEnd("消息中心页-用户消息");
    }

}
