/*
 * Shows one alert's details as a server-rendered HTML page in a WebView, and lets the user mark
 * the alert's level, ignore it, or start a chat about it. onCreate reads the extras that
 * getAlertDetailIntent wrote, builds the views, then loads the detail URL with a JavaScript bridge
 * attached. JsInterface callbacks hop to the main thread to store the student id, adjust the
 * bottom buttons, or open the remark, history, chat and post screens. Marking goes through
 * markCurrentAlert, which posts an UpdateBean as JSON; on success MarkAlertCallBack reloads page
 * data, broadcasts a list refresh and finishes. Remark and history screens are started for a
 * result, so returning from them reloads the page data through refreshWebContent.
 */
package com.dy.imsa.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dy.imsa.BaseActivity;
import com.dy.imsa.R;
import com.dy.imsa.im.IM;
import com.dy.imsa.im.IMMsgRecordFragment;
import com.dy.imsa.util.UrlConfig;
import com.dy.sdk.crosswalk.XWebLayout;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sso.util.Dysso;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 *     描述： 预警详情；
 *     功能列表： 1.标记:标记等级:(10,严重;20,普通;30,忽略)；
 *                2.备注；
 *                3.底部显示：忽略和沟通；
 * </p>
 */
public class AlertDetailActivity extends BaseActivity implements XWebLayout.InitWebComplete, View.OnClickListener {

    private static Logger L = LoggerFactory.getLogger(AlertDetailActivity.class);

    private RelativeLayout rel_alert_detail;
    private LinearLayout lin_mark,lin_alert_bottom;
    private ListView lv_mark;
    private WebView xWeb_alert;
    private Button btn_ignore,btn_contact;

    private MarkAdapter adapter;

    /**
     * Level codes sent as UpdateBean.level and compared with markFlag. The mark list offers only
     * Serious and Normal; Ignore is posted only by the ignore button.
     */
    private final int Mark_Level_Serious = 10;
    private final int Mark_Level_Normal = 20;
    private final int Mark_Level_Ignore = 30;

    /**
     * Page scripts reach JsInterface under this name, for example
     * NativeJsInterface.chatUser(userId, wid).
     */
    public static final String JS_INTERFACE_NAME = "NativeJsInterface";
    public static final String IGNORE24 = "ignore24";

    /**
     * studentId stays null until the page calls jsLoadComplete, and the contact button does
     * nothing while it is null.
     */
    private String alertId,studentId;
    /**
     * The alert's current level from the intent. It defaults to 0, which matches no level, so no
     * row starts checked.
     */
    private int markFlag;
    private String title;
    private String ignoreTime;

    /**
     * Decides whether the title's mark action, the mark list and the bottom buttons are set up. It
     * is also passed into the detail URL.
     */
    private boolean isDealAlert;

    //H5页面信息；
    private String detailUrl;

    /**
     * Request code for screens whose return should reload page data. onActivityResult checks only
     * this code and ignores the result code.
     */
    private static final int REQUEST_CODE_REFRESH_WEB = 0x320;
    /**
     * Created on the first mark and reused for later posts.
     */
    private MarkAlertCallBack callBack;

    /**
     * Builds the launch intent. The extra keys must match the ones analyzeIntent reads.
     */
    public static Intent getAlertDetailIntent (Activity activity,String alertId,int markFlag,boolean isDealAlert,String title,String ignoreTime) {
        Intent intent = new Intent(activity,AlertDetailActivity.class);
        intent.putExtra("AlertId",alertId);
        intent.putExtra("MarkFlag",markFlag);
        intent.putExtra("IsDeal",isDealAlert);
        intent.putExtra("Title",title);
        intent.putExtra("IgnoreTime",ignoreTime);
        return intent;
    }

    /**
     * Must run before initTitleBarView and initData, because both read title, isDealAlert,
     * markFlag and ignoreTime.
     */
    private void analyzeIntent () {
        alertId = getIntent().getStringExtra("AlertId");
        markFlag = getIntent().getIntExtra("MarkFlag",0);
        isDealAlert = getIntent().getBooleanExtra("IsDeal",false);
        title = getIntent().getStringExtra("Title");
        ignoreTime = getIntent().getStringExtra("IgnoreTime");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 不强制下载CrossWalk；
        XWebLayout.isMustDownCrossWalk = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_detail);
        analyzeIntent();
        initTitleBarView();
        initViews();
        // Creates loadingDialog. The WebView client and markCurrentAlert show it, so this call
        // must come before loadUrl.
        initLoading(getResString(R.string.loading_msg_text_waiting));
        bindEvent();
        initData();

        // The URL carries the SSO token, the alert id and the deal flag, and is built once per
        // creation.
        detailUrl = UrlConfig.getAlertDetailUrl(Dysso.getToken(),alertId,isDealAlert);
        xWeb_alert.getSettings().setJavaScriptEnabled(true);
        xwebClient = new MyXWebClient();
        xWeb_alert.setWebViewClient(xwebClient);
        // setWebContentsDebuggingEnabled exists only from API 19, and is turned on only when the
        // app is built debuggable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
        // The bridge is registered before loadUrl so the page's first scripts can already call it.
        xWeb_alert.addJavascriptInterface(new JsInterface(), JS_INTERFACE_NAME);
        xWeb_alert.loadUrl(detailUrl);
    }

    private MyXWebClient xwebClient;
    private class MyXWebClient extends WebViewClient {

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // On any certificate error the load is cancelled rather than continued.
            handler.cancel();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            L.info("AlertDetail onLoadFinished");
            //隐藏
            dismissLoadDialog();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The null check matters because onDestroy clears loadingDialog while page callbacks
            // may still arrive.
            if(loadingDialog !=null && !loadingDialog.isShowing()){
                loadingDialog.show();
            }
        }
    }

    private void initTitleBarView(){
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        TextView tv_right = (TextView) findViewById(R.id.tv_right);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.include_alert_title);
        tv_title.setText(title);
        tv_right.setText("标记");
        // The mark action is made visible only for alerts that can be dealt with. Otherwise its
        // visibility is left as the layout sets it.
        if(isDealAlert){
            tv_right.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.btn_back).setOnClickListener(this);
        tv_right.setOnClickListener(this);
    }

    private void initViews(){
        rel_alert_detail = (RelativeLayout) findViewById(R.id.rel_alert_detail);
        lin_mark = (LinearLayout) findViewById(R.id.lin_mark);
        lv_mark = (ListView) findViewById(R.id.lv_mark);
        xWeb_alert = (WebView) findViewById(R.id.xweb_alert);
        lin_alert_bottom = (LinearLayout) findViewById(R.id.lin_alert_bottom);
        btn_ignore = (Button) findViewById(R.id.btn_alert_detail_ignore);
        btn_contact = (Button) findViewById(R.id.btn_alert_detail_contact);
        btn_ignore.setOnClickListener(this);
        btn_contact.setOnClickListener(this);
    }

    private void initData(){
        // Non-deal alerts hide the bottom bar and never get an adapter, so lv_mark stays empty.
        if(!isDealAlert){
            lin_alert_bottom.setVisibility(View.GONE);
        }else{
            List<UpdateBean> beans = new ArrayList<>();
            beans.add(getNewBean(Mark_Level_Serious));
            beans.add(getNewBean(Mark_Level_Normal));

            adapter = new MarkAdapter(this,beans);
            lv_mark.setAdapter(adapter);
        }
    }

    /**
     * Builds a request body for one level. ignore24 is 1 only when the IgnoreTime extra is exactly
     * "ignore24", else 0. isSelect marks the current level: with markFlag 20, the Normal bean is
     * checked and the Serious bean is not.
     */
    private UpdateBean getNewBean(int level){
        UpdateBean bean = new UpdateBean();
        bean.level = level;
        bean.wid = alertId;
        if("ignore24".equals(ignoreTime)){
            bean.ignore24 = 1;
        }else{
            bean.ignore24 = 0;
        }
        if(markFlag==level){
            bean.isSelect = true;
        }
        return bean;
    }

    private void bindEvent(){
        lin_mark.setOnClickListener(this);
        lv_mark.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped bean is the same object the adapter holds. Selecting it updates the
                // checkmark before the panel closes and the mark is posted.
                UpdateBean bean = adapter.getList().get(position);
                adapter.updateListView(position);
                adapter.notifyDataSetChanged();
                lin_mark.setVisibility(View.GONE);
                markCurrentAlert(bean);
            }
        });
    }

    @Override
    public void onInitWebComplete() {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            finish();
        } else if (id == R.id.tv_right) {
            // The title's mark action toggles the level panel open or closed.
            if(lin_mark.getVisibility()==View.VISIBLE){
                lin_mark.setVisibility(View.GONE);
            }else{
                lin_mark.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.lin_mark) {
            // A click on the panel container itself closes it. Row taps go to the item listener
            // instead.
            lin_mark.setVisibility(View.GONE);
        } else if (id == R.id.btn_alert_detail_ignore) {
            // Always posts level 30 with a fresh bean, whatever row is checked in the list.
            markCurrentAlert(getNewBean(Mark_Level_Ignore));
        } else if (id == R.id.btn_alert_detail_contact) {
            // studentId comes only from jsLoadComplete, so a tap before the page has reported it
            // is ignored.
            if(studentId!=null){
                IM.chatWithWarning(this,studentId,alertId);
            }
        }
    }

    /**
     * Shows the dialog, serializes the bean with Gson and posts it to the remark URL with the
     * current token. MarkAlertCallBack closes the dialog when the request ends. If doPostData
     * throws, the dialog is closed here instead.
     */
    protected void markCurrentAlert(UpdateBean bean) {
        String url = UrlConfig.getAlertDetailRemarkUrl(Dysso.getToken());
        if(callBack == null) {
            callBack = new MarkAlertCallBack();
        }

        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        Gson gson = new Gson();
        try {
            H.doPostData(url, gson.toJson(bean), callBack);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            dismissLoadDialog();
        }
    }

    /**
     * 刷新Web页面内容;
     */
    private void refreshWebContent(){
        // Calls the page's own refreshData function. Nothing happens if the loaded page does not
        // define it.
        String refreshJS = "javascript:refreshData()";
        xWeb_alert.loadUrl(refreshJS, null);
    }

    /**
     * 根据是否是:一键导入，更新底部按钮的显示
     */
    private void updateBottomBtn(boolean isImportUser){
        // Import users lose the contact button, and the ignore button is restyled to stand alone.
        // A false value changes nothing.
        if(isImportUser) {
            btn_contact.setVisibility(View.GONE);
            btn_ignore.setBackgroundColor(getResources().getColor(R.color.color_blue_default));
            btn_ignore.setTextColor(getResources().getColor(R.color.color_white));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads page data after the remark or history screen returns, whether the user saved or
        // backed out.
        if (requestCode == REQUEST_CODE_REFRESH_WEB) {
            refreshWebContent();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the WebView so its page work pauses and resumes with
        // the screen.
        xWeb_alert.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        xWeb_alert.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is detached from its parent before destroy(). loadingDialog is cleared so
        // late callbacks skip it through their null checks.
        rel_alert_detail.removeAllViews();
        xWeb_alert.destroy();
        loadingDialog = null;
    }

    private class JsInterface {
        /**
         * Built during onCreate, so this Handler runs on the main thread. Bridge methods run on a
         * WebView thread, so each one posts its UI work here and returns null at once.
         */
        final Handler mHandler = new Handler();

        @JavascriptInterface
        @org.xwalk.core.JavascriptInterface
        public String jsLoadComplete(final String userId, final boolean isImport){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    studentId = userId;
                    updateBottomBtn(isImport);
                }
            });
            return null;
        }

        @JavascriptInterface
        @org.xwalk.core.JavascriptInterface
        public String remarkUser(final String userId,final String cId) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = AlertUpdateRemarkActivity.getRemarkIntent(AlertDetailActivity.this,cId,userId);
                    startActivityForResult(intent,REQUEST_CODE_REFRESH_WEB);
                }
            });
            return null;
        }

        @JavascriptInterface
        @org.xwalk.core.JavascriptInterface
        public String remarkHistory(final String userId,final String cId) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    String url = UrlConfig.getHistoryRemark(Dysso.getToken(),userId,cId);
                    Intent intent = IMWebViewActivity.getStartAlertIntent(AlertDetailActivity.this, url, "历史备注",cId,userId);
                    startActivityForResult(intent, REQUEST_CODE_REFRESH_WEB);
                }
            });
            return null;
        }

        @JavascriptInterface
        @org.xwalk.core.JavascriptInterface
        public String chatUser(final String userId,final String wid) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    IM.chatWithWarning(AlertDetailActivity.this,userId,wid);
                }
            });
            return null;
        }

        @JavascriptInterface
        @org.xwalk.core.JavascriptInterface
        public String explainActivity(final String url) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = IMWebViewActivity.getStartIntent(AlertDetailActivity.this,url, "活跃度说明");
                    startActivity(intent);
                }
            });
            return null;
        }

        @JavascriptInterface
        @org.xwalk.core.JavascriptInterface
        public String chatHistory(final String userId,final String cid,final String userName) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    startActivity( CommonFragmentActivity.getStartIntent(AlertDetailActivity.this, IMMsgRecordFragment.class,IMMsgRecordFragment.getStartBundle(userId,userName,cid)));
                }
            });
            return null;
        }

        @JavascriptInterface
        @org.xwalk.core.JavascriptInterface
        public String doPaperDetail(String userId,String cId) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    CToastUtil.toastShort(H.CTX,"正在开发中...");
                }
            });
            return null;
        }

        @JavascriptInterface
        @org.xwalk.core.JavascriptInterface
        public String postsList(final String cid,final String uid) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Class<?> cls = Class.forName("com.dy.rcp.activity.MyInvitationActivity");
                        java.lang.reflect.Method method = cls.getMethod("getPostDetailJumpIntent",Context.class,String.class,String.class);
                    Intent intent = (Intent) method.invoke(null,AlertDetailActivity.this,cid,uid);
                        startActivity(intent);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
            });
            return null;
        }
    }

    /** Adapter **/
    class MarkAdapter extends BaseAdapter {

        /**
         * The same list object is read by the item click handler and changed in place by
         * updateListView.
         */
        private List<UpdateBean> list;
        private Context context;

        MarkAdapter(Context context,List<UpdateBean> list){
            this.list =list;
            this.context = context;
        }

        @Override
        public int getCount() {
            return list != null ? list.size():0;
        }

        @Override
        public Object getItem(int position) {
            return list !=null ? list.get(position):null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Reuses recycled rows through the ViewHolder stored as the view tag, so lookups
            // happen only when a row is first inflated.
            if(convertView == null){
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_alert_mark_select,null);
                holder.iv_flag = (ImageView) convertView.findViewById(R.id.iv_flag);
                holder.tv_text = (TextView) convertView.findViewById(R.id.tv_flag_text);
                holder.iv_select = (ImageView) convertView.findViewById(R.id.iv_select_mark);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            dealDatas(holder,position);
            return convertView;
        }

        /**
         * Maps the bean's level to its flag icon and label, and shows the check icon only on the
         * selected bean.
         */
        private void dealDatas(ViewHolder holder,int postion) {
            UpdateBean bean = list.get(postion);
            int level = bean.level ;
            switch (level){
                case Mark_Level_Serious:
                    holder.iv_flag.setImageResource(R.drawable.img_flag_serious);
                    holder.tv_text.setText("严重");
                    break;
                case Mark_Level_Normal:
                    holder.iv_flag.setImageResource(R.drawable.img_flag_general);
                    holder.tv_text.setText("普通");
                    break;
                case Mark_Level_Ignore:
                    holder.iv_flag.setImageResource(R.drawable.img_flag_ignore);
                    holder.tv_text.setText("忽略");
                    break;
            }

            if(bean.isSelect){
                holder.iv_select.setVisibility(View.VISIBLE);
            }else{
                holder.iv_select.setVisibility(View.GONE);
            }
        }

        public List<UpdateBean> getList(){
            return list;
        }

        /**
         * Keeps exactly one row selected: the tapped position becomes true and every other row
         * false. Callers must call notifyDataSetChanged afterwards.
         */
        public void updateListView(int position) {
            for(int i=0;i<list.size();i++){
                if(i == position){
                    list.get(i).isSelect = true;
                }else{
                    list.get(i).isSelect =false;
                }
            }
        }

        class ViewHolder{
            private ImageView iv_flag;
            private TextView tv_text;
            private ImageView iv_select;
        }
    }

    /**
     * 更新标记实体类;
     */
    class UpdateBean{
        public String wid;
        public int level;
        public int ignore24;
        public boolean isSelect;
    }

    /**
     * Handles the reply to a mark post. Both paths close the loading dialog first.
     */
    class MarkAlertCallBack extends HCallback.HCacheCallback {

        @Override
        public void onError(CBase cBase, String s, Throwable throwable) throws Exception {
            dismissLoadDialog();
            CToastUtil.toastShort(H.CTX,getResString(R.string.toast_mark_fail));
            L.error(throwable.toString());
        }

        @Override
        public void onSuccess(CBase cBase, HResp hResp, String s) throws Exception {
            dismissLoadDialog();
            // An empty or null body counts as a failure.
            if (null == s || "".equals(s)) {
                CToastUtil.toastShort(H.CTX,getResString(R.string.toast_mark_fail));
                return;
            }
            JSONObject jsonObject = new JSONObject(s);
            // optInt returns 0 when "code" is absent, so a body without a code is treated as
            // success.
            int code = jsonObject.optInt("code");
            if (code == 0) {
                //已经更新；
                CToastUtil.toastShort(H.CTX,getResString(R.string.toast_mark_success));
                //刷新页面内容；
                refreshWebContent();

                //通知列表刷新；
                Intent intent = new Intent("alertBro");
                // Tells listeners on the "alertBro" action to reload; receivers must use the same
                // action and extra key as spelled here. The activity then finishes.
                intent.putExtra("aotuRefresh",true);
                LocalBroadcastManager.getInstance(H.CTX).sendBroadcast(intent);
                finish();
            }else{
                CToastUtil.toastShort(H.CTX,getResString(R.string.toast_mark_fail));
            }
        }
    }
}
