/*
 * Loads the system message list for the current device and user, shows each message's title in a
 * ListView, and opens a message when it is tapped. initData sends the list request. Every reply
 * comes back through handleMsg, which closes the progress dialog and switches on msg.what, so each
 * request is tagged with its own code. A tapped message with kid "0" opens its URL in
 * WebViewActivity; any other non-empty kid triggers a card-info request, and that reply launches
 * CardDetailActivity. MessageSystemAdapter reads the rows straight from messageSystemBeanList.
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
import android.widget.ListView;
import android.widget.TextView;

import com.obrania.app.App;
import com.obrania.app.BaseFragment;
import com.obrania.app.R;
import com.obrania.app.activity.CardDetailActivity;
import com.obrania.app.activity.WebViewActivity;
import com.obrania.app.bean.KaInfoResult;
import com.obrania.app.bean.MessageSystemBean;
import com.obrania.app.bean.MessageSystemResult;
import com.obrania.util.AppUtil;
import com.obrania.util.HttpRequestData;
import com.obrania.util.HttpRequestUtil;
import com.obrania.util.JsonUtil;
import com.obrania.util.NetUtil;
import com.obrania.util.ToastUtil;
import com.obrania.view.MyProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 系统消息
 */
public class MessageSystemFragment extends BaseFragment {

    /**
     * Request codes echoed back as msg.what. They share the switch in handleMsg with
     * HttpRequestUtil.ERROR, so all three must differ, since duplicate case labels would not
     * compile.
     */
    private static final int SYSTEM_LIST_RESULT = 1000;
    private static final int GET_KA_INFO_RESULT = 1001;
    private ListView lv_message;
    /**
     * Replaced as a whole by each successful list reply, and null until then.
     */
    private List<MessageSystemBean> messageSystemBeanList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return init(inflater, container, R.layout.fragment_message_system);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void initParam() {
    }

    @Override
    protected void initViews(View view) {
        lv_message = (ListView) view.findViewById(R.id.lv_message);
        // The empty view shows while no adapter is set, and that is the state left when the list
        // comes back empty or the request fails.
        lv_message.setEmptyView(view.findViewById(R.id.rl_list_empty));
    }

    @Override
    protected void initListener() {
        lv_message.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                MessageSystemBean messageSystemBean = (MessageSystemBean) parent.getItemAtPosition(position);
                // kid "0" marks a plain web message. It opens only if it carries a URL; otherwise
                // the tap does nothing.
                if (TextUtils.equals("0", messageSystemBean.getKid())) {
                    if (!TextUtils.isEmpty(messageSystemBean.getUrl())) {
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("url", messageSystemBean.getUrl());
                        intent.putExtra("isUseHtmlTitle",true);  //使用网页标题
                        getActivity().startActivity(intent);
                    }
                } else {
                    // A null or empty kid does nothing. Otherwise the kid is sent as aid to fetch
                    // the card details.
                    if (!TextUtils.isEmpty(messageSystemBean.getKid())) {
                        HttpRequestData httpRequestData = new HttpRequestData("http://app-api.example/lika/getKaInfo");
                        httpRequestData.addParam("appid", AppUtil.getDeviceId(getActivity().getApplicationContext()));
                        httpRequestData.addParam("aid", messageSystemBean.getKid());
                        // handleMsg closes this dialog when either the reply or an error arrives.
                        MyProgressDialog.showDialog(getActivity());
                        HttpRequestUtil.getData(getActivity().getApplicationContext(), httpRequestData, getHandler(), GET_KA_INFO_RESULT);
                    }
                }
            }
        });
    }

    @Override
    protected void initData() {
        MyProgressDialog.showDialog(getActivity());
        HttpRequestData httpRequestData = new HttpRequestData("https://app-api.example/message/systemList");
        httpRequestData.addParam("appid", AppUtil.getDeviceId(getActivity().getApplicationContext()));
        // A missing or "app" user type is sent as an anonymous app request with only the device
        // id. Any other type is a logged-in user, so uid and token go with it.
        if (TextUtils.isEmpty(App.mUserInfo.getUsertype()) || TextUtils.equals("app", App.mUserInfo.getUsertype())) {
            httpRequestData.addParam("usertype", "app");
        } else {
            httpRequestData.addParam("usertype", App.mUserInfo.getUsertype());
            httpRequestData.addParam("uid", App.mUserInfo.getUid());
            httpRequestData.addParam("token", App.mUserInfo.getToken());
        }
        HttpRequestUtil.getData(getActivity().getApplicationContext(), httpRequestData, getHandler(), SYSTEM_LIST_RESULT);
    }

    @Override
    protected void handleMsg(Message msg) {
        // Closed first for every message, so the error path and the success paths both dismiss the
        // dialog opened with the request.
        MyProgressDialog.closeDialog();
        switch (msg.what) {
            case HttpRequestUtil.ERROR:  //请求异常
                NetUtil.handException(getActivity().getApplicationContext(), (Exception) msg.obj);
                break;
            case SYSTEM_LIST_RESULT:
                HttpRequestData httpRequestData = (HttpRequestData) msg.obj;
                MessageSystemResult messageSystemResult = JsonUtil.fromJson(httpRequestData.getResult(), MessageSystemResult.class);
                // A null parse result is ignored without any message to the user.
                if (messageSystemResult != null) {
                    // ret 0 means success; any other ret shows the server's msg as a toast.
                    if (messageSystemResult.getRet() == 0) {
                        messageSystemBeanList = messageSystemResult.getList();
                        // A null or empty list sets no adapter, so the empty view stays and a
                        // toast says there are no system messages yet.
                        if (messageSystemBeanList != null && messageSystemBeanList.size() > 0) {
                            lv_message.setAdapter(new MessageSystemAdapter());
                        } else {
                            ToastUtil.showToastShort(getActivity().getApplicationContext(), "暂无系统消息");
                        }
                    } else {
                        ToastUtil.showToastShort(getActivity().getApplicationContext(), messageSystemResult.getMsg());
                    }
                }
                break;
            case GET_KA_INFO_RESULT:
                HttpRequestData kaInfoRequestData = (HttpRequestData) msg.obj;
                KaInfoResult kaInfoResult = JsonUtil.fromJson(kaInfoRequestData.getResult(), KaInfoResult.class);
                // There is no ret check here, so any parsed result is passed on to the detail
                // screen.
                if (kaInfoResult != null) {
                    Intent intent = new Intent(getActivity(), CardDetailActivity.class);
                    intent.putExtra("KaInfoResult", kaInfoResult);
                    intent.putExtra("IsFromGame", false);
                    // aid is read back from the request's own parameters, so the tapped message
                    // does not have to be remembered between the tap and the reply.
                    intent.putExtra("aid", kaInfoRequestData.getParamMap().get("aid"));
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    private class MessageSystemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return messageSystemBeanList != null ? messageSystemBeanList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the bean itself, which onItemClick casts back to MessageSystemBean.
            return messageSystemBeanList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Holder pattern: the row is inflated once and its TextView is cached in the tag for
            // reuse.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.item_message_system, null);
                holder = new ViewHolder();
                holder.tv_message_info = (TextView) convertView.findViewById(R.id.tv_message_info);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            MessageSystemBean messageSystemBean = messageSystemBeanList.get(position);
            holder.tv_message_info.setText(messageSystemBean.getTitle());
            return convertView;
        }

        private class ViewHolder {
            private TextView tv_message_info;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, so the analytics page time covers only the period
        // while the fragment is resumed.
        MobclickAgent.onPageStart("消息中心页-系统消息");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("消息中心页-系统消息");
    }
}
