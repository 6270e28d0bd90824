/*
 * Shows the papers of a question bank in a list, fetched by a GET whose URL holds the bank id from
 * the hosting activity's intent and the session token; a cached response is drawn first, then the
 * network result replaces it. Tapping a row opens the exam activity when hasPurchased is set;
 * otherwise it starts joining, with a login through Dysso first if the session is not valid. The
 * join callback updates hasPurchased, sends it as a local broadcast and reloads the list. The
 * "order_result_action" receiver, registered only between onResume and onPause, lets a purchase
 * reported by another component set hasPurchased and trigger a reload. isLoad and isFromLogin
 * carry state across the login screen and the return from the exam screen.
 */
package com.dy.rcp.view.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.ebssdk.activity.EbsMainActivity;
import com.dy.ebssdk.util.Tools;
import com.dy.rcp.bean.QBTestItem;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.InternetUtil;
import com.dy.rcp.util.NetTools;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.view.LazyFragment;
import com.dy.rcp.view.NetRecoverListener;
import com.dy.rcp.view.adapter.QuestionPoolPaperListAdapter;
import com.dy.rcpsdk.R;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sso.bean.SSOHTTP;
import com.dy.sso.util.Dysso;
import com.dy.sso.view.SSOListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.cny.awf.view.ImageView;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentQuestionPoolPaperList extends LazyFragment {

    private Logger L = LoggerFactory.getLogger(FragmentQuestionPoolPaperList.class);
    /**
     * qbId comes from the "courseId" extra and is the id put into both request URLs; qbBankid is
     * read from the "bankId" extra.
     */
    private int qbId,qbBankid;   // 题库ID
    private ArrayList<QBTestItem> testItemList = new ArrayList<QBTestItem>();
    private ListView test_lv;
    private TextView qbTip;
    private QuestionPoolPaperListAdapter testAdapter;
    private View rootView;
    private LinearLayout topLayout;
    private ImageView animation_loading;
    private AnimationDrawable animationDrawable;
    private View noInternetView;
    private Dysso sso;
    // 用户UID
    private String uid;
    /**
     * Position of the last tapped row, kept so that doPaperTest can still open that paper once an
     * asynchronous join or login has finished.
     */
    private int clickItemPosition;

    /**
     * Set on every view creation; loadTitleData clears it after its first request, so only that
     * first request starts the loading animation there.
     */
    private boolean isInit;
    /**
     * 记录是否刚刚从登录界面返回
     */
    private boolean isFromLogin;

    private LoadingDialog loadingDialog;

    /**
     * Re-read from the intent in lazyLoad, then changed by the join callback and by buyReceiver;
     * the adapter is given its value along with each new list.
     */
    public boolean hasPurchased;
    private boolean isFree;

    // 是否需要在onResume进行题库信息请求
    private Boolean isLoad = false;

    private FragmentActivity context;
    public boolean isPrepared;
    /**
     * Set once a cached list has been parsed, so that a later network error only toasts instead of
     * replacing the shown list with the no-network view.
     */
    private boolean hasReadCache = false;
    private LocalBroadcastManager localBroadcastManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取题库ID
        qbId = getActivity().getIntent().getIntExtra("courseId", 0);
        // 获取专家Uid
        uid = getActivity().getIntent().getStringExtra("uid");

        qbBankid = getActivity().getIntent().getIntExtra("bankId", 0);
        isFree = getActivity().getIntent().getBooleanExtra("isFree", false);

        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // rootView survives view recreation, so the layout and widget fields are reused; that is
        // why each lookup below runs only when its field is still null.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_qb_detail_test, container, false);
        }
        // 缓存的rootView需要判断是否已经被加过parent，
        // 如果有parent需要从parent删除，要不然会发生这个rootView已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        isInit = true;
        // Cleared here because onResume runs after onCreateView, and a leftover true value would
        // send a second list request alongside the one from lazyLoad.
        isLoad = false;
        // The HTTP helper takes its context from this static field, so it is set before lazyLoad
        // below can issue a request.
        H.CTX = getActivity();
        context = getActivity();
        if (sso == null) {
            sso = Dysso.createInstance(getActivity());
        }

        if (noInternetView == null) {
            noInternetView = rootView.findViewById(R.id.fragment_qb_detail_test_no_internet);
        }

        if (topLayout == null) {
            topLayout = (LinearLayout) rootView.findViewById(R.id.fragment_qb_detail_test_top);
        }

        if (animation_loading == null) {
            animation_loading = (ImageView) rootView.findViewById(R.id.loading_animation);
        }
        if (animationDrawable == null) {
            // The cast requires the ImageView's drawable to be an AnimationDrawable; any other
            // drawable throws ClassCastException.
            animationDrawable = (AnimationDrawable) animation_loading.getDrawable();
        }

        if (test_lv == null) {
            test_lv = (ListView) rootView.findViewById(R.id.qb_test_lv);
            testAdapter = new QuestionPoolPaperListAdapter(context);
            // A list kept from an earlier view is handed to the new adapter, so rows appear before
            // the next response arrives.
            if (testItemList != null) {
                testAdapter.changeData(testItemList, hasPurchased);
                testAdapter.notifyDataSetChanged();
            }
            test_lv.setAdapter(testAdapter);
        }

        test_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                clickItemPosition = position;
                // Without a purchase the tap only starts joining; the join callback may later open
                // the paper at the stored position.
                if (hasPurchased) {
                    doPaperTest(position);
                } else {
                    joinCourse();
                }

            }
        });

        if (qbTip == null) {
            qbTip = (TextView) rootView.findViewById(R.id.qb_tip);
        }

        qbTip.setText("该题库没有试卷");
        qbTip.setVisibility(View.GONE);

        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity(), "数据加载中,请稍等...");
        }

        // lazyLoad returns early unless this flag and the inherited visibility flag are both set,
        // so it must be set before the call.
        isPrepared = true;
        lazyLoad();

        return rootView;

    }

    private void doPaperTest(int position) {
        try {
            // Makes onResume refetch the list once the user comes back from the exam activity.
            isLoad = true;

            final QBTestItem qbTestItem = testItemList.get(position);
            if (qbTestItem != null) {
                Gson gson = new Gson();
                // ext is a JSON string on the item; its begin value is compared with
                // currentTimeMillis, so a paper whose begin time lies ahead only gets a toast.
                QBTestItem.QBTestExtra extra = gson.fromJson(qbTestItem.getExt(), QBTestItem.QBTestExtra.class);

                final long beginTime = extra.getBegin();
                if (beginTime > System.currentTimeMillis()) {
                    Tools.toastShort(getActivity(), getString(R.string.toast_course_paper_no_start));
                } else {

                    Bundle bundle = new Bundle();
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), EbsMainActivity.class);
                    bundle.putString("paperId", qbTestItem.getId());
                    bundle.putInt("bankId", qbTestItem.getBankId());
                    bundle.putInt("status", qbTestItem.getA_status());
                    bundle.putInt("p2bId", qbTestItem.getP2bId());
                    // answerIds is comma separated and the last id is passed as "aid": "12,34,56"
                    // gives aid 56; an empty string adds no aid.
                    if(!qbTestItem.getAnswerIds().equals("")){
                        String[] answerIds = qbTestItem.getAnswerIds().split(",");
                        bundle.putInt("aid", Integer.parseInt(answerIds[qbTestItem.getAnswerIds().split(",").length-1]));
                    }
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                }
            }
        } catch(Exception e){
            e.printStackTrace();
            L.error(e.getMessage());
            ToastUtil.toastShort("the error is " + e.toString());
        }
    }

    private void joinCourse() {
        // With no valid session the Token listener continues the join after login.
        if (!sso.isSessionValid()) {
            sso.login(context, new Token());
        } else {
            if (uid.equals(Dysso.getUid())) {
                ToastUtil.toastShort("不允许参与自己的题库");
            } else {
                // Only free banks are joined directly from here; for other banks this tap does
                // nothing.
                if (isFree) {
                    H.doGet(Config.getJoinCourseDirectoryURL() + qbId + "&token=" + Dysso.getToken(), purchaseCallBack);
                    loadingDialog.show();
                }
            }
        }
    }

    protected HCallback.HCacheCallback purchaseCallBack = new HCallback.HCacheCallback() {
        @Override
        public void onSuccess(CBase base, HResp response, String data) throws Exception {
            dealData(data);
        }

        @Override
        public void onError(CBase base, String cache, Throwable err) throws Exception {
            ToastUtil.toastShort("参与课程失败");
        }

        public void dealData(String data) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                int code = jsonObject.getInt("code");
                // Code 0 means joined; with any other code only the "already joined" message
                // counts as purchased. Both branches broadcast the result, and this fragment's own
                // receiver acts only when hasPurchased was false.
                if (code == 0) {
                    ToastUtil.toastShort("参与题库成功");
                    hasPurchased = true;
                    sendBroadCast();
                } else {
                    String msg = jsonObject.get("msg").toString();
                    if (msg.equals("你已经参与过这门课程")) {
                        hasPurchased = true;
                    } else {
                        hasPurchased = false;
                    }
                    sendBroadCast();
                }
                // After a direct tap the paper opens here; after a login, opening waits for the
                // list reload, whose onSuccess checks isFromLogin.
                if(!isFromLogin){
                    doPaperTest(clickItemPosition);
                }
            } catch (JSONException e) {
                L.warn("参与课程失败", e);
            }
            // These also run after a parse failure, so the dialog closes and the list is redrawn
            // with the current hasPurchased.
            loadingDialog.dismiss();
            loadTitleData();
        }
    };

    protected HCallback.HCacheCallback qbTestListCallBack = new HCallback.HCacheCallback() {
        @Override
        public void onCache(CBase base, HResp response) throws Exception {
            // The cached body is parsed before the network reply; onSuccess later parses the fresh
            // data over it.
            String data = base.readCahce(response);
            if (data != null) {
                hasReadCache = true;
                dealData(data);
            }
        }

        @Override
        public void onSuccess(CBase base, HResp response, String data) throws Exception {
            dealData(data);

            // 如果是从登录界面返回过来的，则执行运行试卷
            if(isFromLogin){

                isFromLogin = false;
                if (uid.equals(Dysso.getUid())) {
                    ToastUtil.toastShort("不允许参与自己的题库");
                } else {
                    doPaperTest(clickItemPosition);
                }
            }

        }

        @Override
        public void onError(CBase base, String cache, Throwable err) throws Exception {
            // Cleared so that a later successful load does not open a paper left over from this
            // login.
            if(isFromLogin){
                isFromLogin = false;
            }
            L.warn("加载题库题目总数数据失败");

            animation_loading.setVisibility(View.GONE);
            animationDrawable.stop();

            // With cached rows already on screen the user is only warned when offline; without
            // them the content is swapped for the no-internet view, whose reload runs lazyLoad
            // again once a connection exists.
            if (hasReadCache) {
                if (!InternetUtil.hasInternet(getActivity())) {
                    ToastUtil.toastShort("当前网络不可用，请检查");
                }
            } else {
                topLayout.setVisibility(View.GONE);
                noInternetView.setVisibility(View.VISIBLE);
                NetTools.createInstance().onReload(new NetRecoverListener() {
                    @Override
                    public void onReload() {
                        if (InternetUtil.hasInternet(getActivity())) {
                            lazyLoad();
                        } else {
                            ToastUtil.toastShort("当前网络不可用，请检查");
                        }
                    }
                }, noInternetView);
            }
        }

        public void dealData(String data) {
            Gson gson = new Gson();
            String data_list = null;
            try {
                JSONObject jsonObject = new JSONObject(data);
                int code = jsonObject.getInt("code");
                // A non-zero code shows the server's msg and leaves testItemList unchanged.
                if (code == 0) {
                    data_list = jsonObject.get("data").toString();
                } else {
                    String msg = jsonObject.get("msg").toString();
                    ToastUtil.toastShort(msg);
                }
                if (data_list != null) {
                    testItemList = gson.fromJson(data_list, new TypeToken<ArrayList<QBTestItem>>() {
                    }.getType());
                }

            } catch (Exception e) {
                L.warn("解析题库详情试卷数据失败", e);
            }

            // Gson returns null when data_list is the JSON literal null, hence this check.
            if (testItemList != null) {
                testAdapter.changeData(testItemList, hasPurchased);
            }
            testAdapter.notifyDataSetChanged();

            // The tip shows whenever the list is null or empty, purchased or not; with rows
            // present and no purchase, its visibility stays as it was.
            if (hasPurchased) {
                if (testItemList != null && testItemList.size() > 0) {
                    qbTip.setVisibility(View.GONE);
                } else {
                    qbTip.setVisibility(View.VISIBLE);
                }
            }else{
                if (testItemList != null && testItemList.size() > 0) {

                }else{
                    qbTip.setVisibility(View.VISIBLE);
                }
            }

            animation_loading.setVisibility(View.GONE);
            animationDrawable.stop();
        }

    };

    @Override
    protected void lazyLoad() {
        if (!isPrepared || !isVisible) {
            return;
        } else {
            topLayout.setVisibility(View.VISIBLE);
            noInternetView.setVisibility(View.GONE);
        }

        // hasPurchased is taken from the intent again on each lazy load.
        hasPurchased = getActivity().getIntent().getBooleanExtra("hasPurchased", false);
        loadTitleData();
    }

    public void loadTitleData() {
        // Only the first call after view creation starts the animation; later calls from the join
        // callback or the purchase receiver refresh the list without it.
        if (isInit) {

            // 加载动画
            animation_loading.setVisibility(View.VISIBLE);
            animationDrawable.start();

            H.doGet(Config.getQBTestURL() + qbId + "&token=" + Dysso.getToken(), qbTestListCallBack);
            L.info(Config.getQBTestURL() + qbId);
            isInit = false;
        } else {
            H.doGet(Config.getQBTestURL() + qbId + "&token=" + Dysso.getToken(), qbTestListCallBack);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // isLoad comes from doPaperTest or a finished login and is used once, then cleared.
        if (isLoad) {
            H.doGet(Config.getQBTestURL() + qbId + "&token=" + Dysso.getToken(), qbTestListCallBack);
        }
        isLoad = false;
        // Registered here and unregistered in onPause, so broadcasts are only received while the
        // fragment is resumed.
        IntentFilter intentFilter = new IntentFilter("order_result_action");
        localBroadcastManager.registerReceiver(buyReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        localBroadcastManager.unregisterReceiver(buyReceiver);
    }

    private void sendBroadCast() {
        Intent intent = new Intent("order_result_action");
        intent.putExtra("order_result", hasPurchased);
        localBroadcastManager.sendBroadcast(intent);
    }

    private BroadcastReceiver buyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only while not yet purchased; a true result reloads the list so the adapter
            // gets the purchased state.
            if (!hasPurchased) {
                hasPurchased = intent.getBooleanExtra("order_result", false);
                if (hasPurchased) {
                    loadTitleData();
                }
            }
        }
    };

    /**
     * Login listener that repeats the own-bank check and then sends the join request.
     */
    public class Token implements SSOListener {

        @Override
        public void onComplete(SSOHTTP data) {
            if (uid.equals(Dysso.getUid())) {
                ToastUtil.toastShort("不允许参与自己的题库");
            } else {
                // isLoad makes onResume refetch the list, and isFromLogin makes the join callback
                // skip opening the paper and leaves that to the list's onSuccess.
                isLoad = true;
                isFromLogin = true;
                H.doGet(Config.getJoinCourseDirectoryURL() + qbId + "&token=" + Dysso.getToken(), purchaseCallBack);

            }
        }

        @Override
        public void onCancel() {

        }
    }


}
