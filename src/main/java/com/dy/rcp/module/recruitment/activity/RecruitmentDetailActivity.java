/*
 * Shows a job posting as a web page in a Crosswalk XWalkView and links that page to native
 * screens. The launch intent carries a post id and optionally an invitation or delivery id. Once
 * the runtime reports ready, these ids, the login token and the tourist flag go into the page URL.
 * The page calls back through an object exposed as "mobile", whose performAction opens company,
 * evaluation, history, exam, login, resume, account and rating screens or a refuse dialog. Results
 * from those screens, a finished login, a refusal request and a local paper broadcast all return
 * to the page as JavaScript calls such as reload or resetToken.
 */
package com.dy.rcp.module.recruitment.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.dy.ebssdk.newBean.GetPaper;
import com.dy.ebssdk.newBean.Paper;
import com.dy.kxmodule.view.toolbar.KxToolbar;
import com.dy.rcp.api.RcpApiService;
import com.dy.rcpsdk.R;
import com.dy.sdk.bean.CommonBean;
import com.dy.sdk.listener.OnDialogButtonClickListener;
import com.dy.sdk.utils.CToastUtil;
import com.aldeza.util.GsonUtil;
import com.dy.sdk.view.dialog.CommonDialog;
import com.dy.sso.activity.BindAccountActivity;
import com.dy.sso.activity.InterviewAppraiseActivity;
import com.dy.sso.activity.PostProgressActivity;
import com.dy.sso.bean.PostProgressBean;
import com.dy.sso.bean.SSOHTTP;
import com.dy.sso.util.Dysso;
import com.dy.sso.util.Tools;
import com.dy.sso.view.SSOListener;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkActivity;
import org.xwalk.core.XWalkNavigationHistory;
import org.xwalk.core.XWalkPreferences;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

/**
 * 招聘详情
 */
public class RecruitmentDetailActivity extends XWalkActivity {
    /**
     * Intent extra keys, also reused as query parameter names in loadUrl.
     */
    public static final String VALUE_RID = "rid";
    public static final String VALUE_IID = "iid";
    public static final String VALUE_DID = "did";
    private String mRid;//职位id
    private String mIId;//面试邀请id
    private String mDid;//投递id
    private MyReceiver mMyReceiver;
    /**
     * Local broadcast action listened for while this activity exists; on receipt, the page's
     * completeExam function is run.
     */
    public static final String ACTION_PAPER = "SubmitPaper";

    private ViewGroup mContentLayout;
    private KxToolbar mToolbar;
    /**
     * Stays null until onXWalkReady creates it; the lifecycle callbacks check for null before
     * using it.
     */
    private XWalkView mWebView;

    //职位入口
    public static Intent getJumpIntent(Context context, String postId) {
        Intent intent = new Intent(context, RecruitmentDetailActivity.class);
        intent.putExtra(VALUE_RID, postId);
        return intent;
    }

    //投递、面试邀请跳转，查看职位
    public final static int TYPE_INVITED = 1;
    /**
     * Values of fromType; any value other than TYPE_INVITED stores the id as a delivery id.
     */
    public final static int TYPE_DELIVERY = 2;

    public static Intent getJumpIntent(Context context, String postId, String id, int fromType) {
        Intent intent = new Intent(context, RecruitmentDetailActivity.class);
        intent.putExtra(VALUE_RID, postId);
        if (fromType == TYPE_INVITED) {
            intent.putExtra(VALUE_IID, id);
        } else {
            intent.putExtra(VALUE_DID, id);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rcp_activity_recruitment_detail);
        mMyReceiver = new MyReceiver();
        // Registered here and unregistered in onDestroy, so paper broadcasts reach the page only
        // while this activity is alive.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMyReceiver,new IntentFilter(ACTION_PAPER));
        remoteData();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            mWebView.onDestroy();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMyReceiver);
    }

    private void remoteData() {
        mRid = getIntent().getStringExtra(VALUE_RID);
        mIId = getIntent().getStringExtra(VALUE_IID);
        mDid = getIntent().getStringExtra(VALUE_DID);
        // Missing ids become empty strings, so the URL carries "iid=" rather than "iid=null"; the
        // post id has no such fallback.
        mIId = mIId == null ? "" : mIId;
        mDid = mDid == null ? "" : mDid;
    }

    private void initView() {
        mContentLayout = (ViewGroup) findViewById(R.id.contentView);
        mToolbar = (KxToolbar) findViewById(R.id.toolbar);
        mToolbar.getToolbar().setNavigationOnClickListener(new FinishListener());
    }

    @Override
    protected void onXWalkReady() {
        initXWalkView();
    }

    /**
     * Runs from onXWalkReady, so the view is created only after the runtime reports ready; remote
     * debugging is enabled only when the app is built debuggable.
     */
    public void initXWalkView() {
        XWalkPreferences.setValue(XWalkPreferences.REMOTE_DEBUGGING,
                (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        mWebView = new XWalkView(this);
        mContentLayout.addView(mWebView);
        mWebView.setUIClient(new XWalkUIClient(mWebView));
        // Exposes MJavaInterface to page scripts under the name "mobile"; only its methods marked
        // JavascriptInterface can be called.
        mWebView.addJavascriptInterface(new MJavaInterface(), "mobile");

        loadUrl();
    }

    private void loadUrl() {
        // The URL is built by plain concatenation with no encoding. For example, post 42 reached
        // from delivery 7 by a non-tourist user with token T gives
        // rid=42&token=T&iid=&did=7&isTourists=0.
        String token = Dysso.getToken() == null ? "" : Dysso.getToken();
        String path = "/recruitment/job-detail?";
        String url = RcpApiService.getAddressDomain("mobile") + path +
                VALUE_RID + "=" + mRid + "&" +
                "token" + "=" + token + "&" +
                VALUE_IID + "=" + mIId + "&" +
                VALUE_DID + "=" + mDid + "&" +
                "isTourists" + "=" + (Dysso.isTourist() ? 1 : 0);
        mWebView.load(url, null);
    }

    public class MJavaInterface {
        @JavascriptInterface
        public void toast(final String text) {
            CToastUtil.toastShort(RecruitmentDetailActivity.this, text);
        }

        @JavascriptInterface
        public void openBrowserWindow(String url, String title) {
        }

        @JavascriptInterface
        public boolean performAction(String type, String param) {
            if (type.equals("goToCompany")) {
                Intent intent = CompanyDetailActivity.getJumpIntent(RecruitmentDetailActivity.this, param);
                startActivity(intent);
            } else if (type.equals("goToComment")) {
                Intent intent = ActivityCompanyEvaluation.getJumpIntent(RecruitmentDetailActivity.this, param);
                startActivity(intent);
            } else if (type.equals("goToHistory")) {
                goToHistory(param);
            } else if (type.equals("goToExam")) {
                // If any key in the exam JSON is missing or has the wrong type, a JSONException is
                // thrown and only logged, so no exam opens.
                try {
                    GetPaper getPaper = new GetPaper(RecruitmentDetailActivity.this);
                    JSONObject json = new JSONObject(param);
                    Paper.getPaperDatas(getPaper, json.getString("paperId"), json.getString("paperName"),
                            json.getString("eid"), json.getString("tid"),
                            Paper.TYPE_EXAM, Integer.valueOf(json.getInt("status")),
                            json.getBoolean("isCanReDo"), json.getBoolean("isPreview"),json.getString("jobId"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (type.equals("goToLogin")) {
                Dysso.createInstance(RecruitmentDetailActivity.this).login(RecruitmentDetailActivity.this, new MLoginListener());
            } else if (type.equals("goToResume")) {
                Intent intent = ResumeActivity.getStartMineIntent(RecruitmentDetailActivity.this,
                        Dysso.getToken(),
                        getString(R.string.rcp_me_resume),
                        true);
                // The resume, account and rating screens are started for a result so that
                // onActivityResult can update the page when they return.
                startActivityForResult(intent, REQUEST_RESUME_CODE);
            } else if (type.equals("goToPerfect")) {
                Intent intent = BindAccountActivity.getStartIntent(RecruitmentDetailActivity.this);
                startActivityForResult(intent, REQUEST_AUTH_CODE);
            } else if (type.equals("goToEvaluation")) {
                Intent intent = InterviewAppraiseActivity.getStartIntent(RecruitmentDetailActivity.this, param);
                startActivityForResult(intent, REQUEST_EVA_CODE);
            } else if (type.equals("goToRefuse")) {
                // Bridge methods run on the web view's background thread, and the dialog needs the
                // UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Here param is the invitation id that the refuse request sends.
                        showRefuseDialog(param);
                    }
                });
            }
            return true;
        }

        /**
         * Parses an object with "list" and "type"; "invitation" selects TYPE_INVITED, while
         * "delivery" or any other value selects TYPE_DELIVERY. Gson decodes the list into history
         * entries, and the progress screen opens only when the list is non-empty, keyed by the
         * invitation id if one was given and otherwise by the delivery id.
         */
        private void goToHistory(String param) {
            try {
                JSONObject jsonObject = new JSONObject(param);
                String listStr = jsonObject.optString("list");
                String strType = jsonObject.optString("type");
                int type = TYPE_DELIVERY;
                if ("delivery".equals(strType)) {
                    //投递
                    type = TYPE_DELIVERY;
                } else if ("invitation".equals(strType)) {
                    //邀请
                    type = TYPE_INVITED;
                }
                ArrayList<PostProgressBean.DataBean.DeliveryBean.HistoryBean> list = GsonUtil.fromJson(listStr, new TypeToken<ArrayList<PostProgressBean.DataBean.DeliveryBean.HistoryBean>>() {
                }.getType());
                if (Tools.isListNotNull(list)) {
                    Intent intent = PostProgressActivity.getJumpIntent(RecruitmentDetailActivity.this, TextUtils.isEmpty(mIId) ? mDid : mIId, type, list);
                    startActivity(intent);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * After a successful login, resetToken pushes the new token and tourist flag into the page
         * instead of reloading it; onCancel does nothing.
         */
        class MLoginListener implements SSOListener {

            @Override
            public void onComplete(SSOHTTP response) {
                mWebView.load("javascript:resetToken('" + Dysso.getToken() + "','" + (Dysso.isTourist() ? 1 : 0) + "')", null);
            }

            @Override
            public void onCancel() {

            }
        }
    }

    class FinishListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            finish();
        }
    }

    /**
     * Request codes that onActivityResult matches to decide how to update the page.
     */
    public final static int REQUEST_RESUME_CODE = 110;
    public final static int REQUEST_EXAM_CODE = 112;
    public final static int REQUEST_AUTH_CODE = 113;
    public final static int REQUEST_EVA_CODE = 114;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code is checked, not resultCode, so the page reloads even when the
        // resume or rating screen returns without a change.
        if (requestCode == REQUEST_RESUME_CODE || requestCode == REQUEST_EVA_CODE) {
            //刷新
            mWebView.load("javascript:reload()", null);
        } else if (requestCode == REQUEST_AUTH_CODE) {
            mWebView.load("javascript:resetToken('" + Dysso.getToken() + "','" + (Dysso.isTourist() ? 1 : 0) + "')", null);
        }
    }

    /**
     * Handles the outcome of the refuse request: success reloads the page, and failure shows the
     * server's message as a short toast.
     */
    class MInviteObs extends ObserverAdapter<CommonBean> {
        @Override
        public void onNext(CommonBean commonBean) {
            super.onNext(commonBean);
            mWebView.load("javascript:reload()", null);
        }

        @Override
        public void onError(int code, String msg) {
            super.onError(code, msg);
            CToastUtil.toast(RecruitmentDetailActivity.this, msg, Toast.LENGTH_SHORT);
        }
    }

    private void showRefuseDialog(final String iid) {
        final CommonDialog.TwoButtonBuilder build = new CommonDialog.TwoButtonBuilder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.rcp_recruitment_refuse_dialog, null);
        final EditText input = (EditText) view.findViewById(R.id.input);

        build.setContentView(view);
        build.setTitle(getString(R.string.rcp_refuse_invite));
        build.setLeftButtonText(getString(R.string.rcp_cancel));
        build.setRightButtonText(getString(R.string.rcp_confirm_s))
                .setRightClickListener(new OnDialogButtonClickListener() {
                    @Override
                    public void onDialogButtonClick(View v) {
                        // Sends the reason typed in the dialog with the invitation id, the current
                        // token and the action "refuse".
                        HttpDataGet<CommonBean> observable = RcpApiService.getApi().changeInvite(iid, input.getText().toString(), Dysso.getToken(), "refuse");
                        observable.register(new MInviteObs());
                        observable.execute();
                    }
                });
        build.build().show();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mWebView != null) {
            // Timers are paused and the view hidden while in the background; onResume reverses
            // both steps.
            mWebView.pauseTimers();
            mWebView.onHide();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mWebView != null) {
            mWebView.resumeTimers();
            mWebView.onShow();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first steps one entry through the page's own history, and closes the activity only
        // when there is no earlier entry.
        if (mWebView != null && mWebView.getNavigationHistory().canGoBack()) {
            mWebView.getNavigationHistory().navigate(XWalkNavigationHistory.Direction.BACKWARD, 1);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Forwards new intents to the XWalkView once it exists; the extras are not read again, so
        // the page keeps its original ids.
        if (mWebView != null) {
            mWebView.onNewIntent(intent);
        }
    }
    class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_PAPER.equals(action)){
                mWebView.load("javascript:completeExam()", null);
            }
        }
    }
}
