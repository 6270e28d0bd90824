/*
 * Lists the evaluation papers of one course, and on a row tap opens the paper, joins a free course
 * first, or shows a not-purchased toast. onCreateView binds the views and calls lazyLoad, whose
 * request is answered by courseReviewsCallBack. That callback parses the items into
 * reviewsItemList, which backs the adapter. Login, joining and opening are chained by two flags:
 * isLoad makes onResume refetch the list, and isFromLogin makes that fetch's success handler open
 * the clicked paper. Purchase state is exchanged with other screens through local broadcasts.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.ebssdk.activity.EbsMainActivity;
import com.dy.rcp.activity.CourseDetailExtendActivity;
import com.dy.rcp.bean.ReviewsItem;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.InternetUtil;
import com.dy.rcp.util.NetTools;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.util.Tools;
import com.dy.rcp.view.LazyFragment;
import com.dy.rcp.view.NetRecoverListener;
import com.dy.rcp.view.adapter.CourseReviewsAdapter;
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
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentCourseReviews extends
        LazyFragment {

    private Logger L = LoggerFactory
            .getLogger(FragmentCourseReviews.class);

    /**
     * bundle参数
     */
    private String courseId; // 课程Id
    private int bankId;
    private String status;
    private FragmentActivity context;
    /**
     * 评测试卷数据容器
     */
    private ArrayList<ReviewsItem> reviewsItemList = new ArrayList<ReviewsItem>();

    private View rootView;

    /**
     *  课程的标识
     */
    public boolean hasPurchased;
    /**
     * Set at the end of onCreateView; lazyLoad returns early until then, since it touches views
     * that are bound there.
     */
    public boolean isPrepared;
    private boolean isFree;

    /**
     * 评测列表中被点击的条目序号
     */
    private int clickItemPosition;

    /**
     * 界面控件
     */
    private ImageView animationLoading;
    private AnimationDrawable animationDrawable;
    private ListView reviewsLv;
    private CourseReviewsAdapter reviewsAdapter;
    private TextView reviewPrompt;

    /**
     * SSO帮助类
     */
    private Dysso sso;

    /**
     * 网络连接异常
     */
    private View noInternetView;

    /**
     * Compared with Dysso.getUid() before joining or opening after login; when they match, the
     * user gets a toast and nothing else happens.
     */
    private String uid;

    private LinearLayout topLayout;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These values come from the hosting activity's intent, not fragment arguments; a missing
        // courseId becomes null.
        courseId = getActivity().getIntent().getStringExtra("courseId");
        uid = getActivity().getIntent().getStringExtra("uid");
        hasPurchased = getActivity().getIntent().getBooleanExtra("hasPurchased", false);
        isFree = getActivity().getIntent().getBooleanExtra("isFree",false);
        // Obtained here because onResume registers buyReceiver with it and sendBroadCast sends
        // through it.
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The root view is inflated once and reused. If an old parent still holds it, it is
        // removed from that parent so it can be attached again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_course_detail_reviews, container,
                    false);
        }

        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        // H.CTX is a static field, reset to the current activity each time the view is created.
        H.CTX = getActivity();
        context = getActivity();

        if (sso == null) {
            sso = Dysso.createInstance(getActivity());
        }

        // Cleared whenever the view is created, so onResume does not refetch for a fresh view;
        // doCourseReviews and login completion set it again.
        isLoad = false;

        // 界面控件
        if (animationLoading == null) {
            animationLoading = (ImageView) rootView
                    .findViewById(R.id.loading_animation);
        }
        if (animationDrawable == null) {
            animationDrawable = (AnimationDrawable) animationLoading
                    .getDrawable();
        }
        if (reviewPrompt == null) {
            reviewPrompt = (TextView) rootView
                    .findViewById(R.id.review_prompt);
        }





        // The prompt starts hidden on each view creation. lazyLoad fetches only while the list is
        // empty and this prompt is hidden, so this reset lets a recreated view fetch again.
        reviewPrompt.setText("该课程没有添加评测");
        reviewPrompt.setVisibility(View.GONE);
        if (reviewsLv == null) {
            reviewsLv = (ListView) rootView.findViewById(R.id.reviews_lv);
            // The adapter is created once, with hasPurchased as it is at that moment; later
            // changes reach it only through changePurchased in dealData.
            reviewsAdapter = new CourseReviewsAdapter(context, hasPurchased);
            reviewsLv.setAdapter(reviewsAdapter);
        }
        if (noInternetView == null) {
            noInternetView = rootView
                    .findViewById(R.id.fragment_course_detail_reviews_no_internet);
        }

        if (topLayout == null) {
            topLayout = (LinearLayout) rootView.findViewById(R.id.fragment_course_detail_reviews_top);
        }



        /**
         * 列表点击事件处理：如果当前课程已经参与过， 点击标题，进行评测试卷的查看
         *                如果当前课程还没有参与， 免费课程直接参与，否则提示未购买
         */
        reviewsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // The position is kept so that the same paper can be opened after a login or a
                // join request completes.
                clickItemPosition = position;

                if(hasPurchased)
                    doCourseReviews(position);
                else if(isFree)
                    joinCourse();
                else
                    ToastUtil.toastShort("您还未购买该课程");

            }
        });
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity(), "数据加载中,请稍等...");
        }

        /**
         * 懒加载标识
         */
        isPrepared = true;
        // The first fetch happens here, but only if isVisible is already true; otherwise lazyLoad
        // returns without doing anything.
        lazyLoad();

        return rootView;

    }

    /**
     * Checks the paper's time window and record, then opens EbsMainActivity with the paper's ids.
     * isLoad is set first, so onResume refetches the list when the user comes back.
     */
    private void doCourseReviews(int position){
        try {
            isLoad = true;
            ReviewsItem reviewsItem = reviewsItemList.get(position);
            // time[0]为起始时间,time[1]为结束时间
            String timeArray[] = null;
            // Only the first timeGroup entry is used, split at a comma into start and end; with
            // fewer than two parts the window is not checked.
            if (reviewsItem.getTimeGroup() != null
                    && reviewsItem.getTimeGroup().size() > 0) {
                timeArray = reviewsItem.getTimeGroup().get(0)
                        .split(",");
            }
            // 判断考试是否开始、考试是否结束
            if (timeArray != null && timeArray.length > 1) {

                // Both bounds go through Tools.formatString2Long and are compared with
                // System.currentTimeMillis(); a time inside the window, bounds included, falls
                // through to open the paper.
                if (System.currentTimeMillis() < Tools
                        .formatString2Long(timeArray[0])) {
                    Tools.toastShort(getActivity(), getString(R.string.toast_course_paper_no_start));
                    return;
                } else if (System.currentTimeMillis() > Tools
                        .formatString2Long(timeArray[1])) {
                    Tools.toastShort(getActivity(), getString(R.string.toast_course_paper_end));
                    return;
                }
            }
            // A null record leaves nothing to open, so only a toast is shown.
            if (reviewsItem.getExtra().getRecord() == null) {
                Tools.toastShort(getActivity(), getString(R.string.toast_course_reviews_empty_paper));
            } else {
                // 试卷数据
                Bundle bundle = new Bundle();
                Intent intent = new Intent();
                intent.setClass(getActivity(), EbsMainActivity.class);
                bundle.putString("paperId", reviewsItem.getExtra()
                        .getRecord().getId());
                bundle.putInt("bankId", reviewsItem.getExtra()
                        .getRecord().getBankId());
                bundle.putInt("p2bId", reviewsItem.getExtra()
                        .getRecord().getP2bId());
                // 试卷结束状态标识
                bundle.putInt("status", reviewsItem.getExtra()
                        .getRecord().getA_status());
                // 试卷最后一次提交的时间戳
                bundle.putString("submitTime",
                        reviewsItem
                                .getExtra()
                                .getRecord().getSubmitTime());
                String ansId = reviewsItem.getExtra()
                        .getRecord().getAnswerIds();
                // answerIds is a comma list and its last element becomes aid. For "11,12,15" the
                // split gives three parts and aid is 15. An empty string adds no aid.
                if (!ansId.equals("")) {
                    String[] a = ansId.split(",");
                    // 取最后一次答题的id
                    bundle.putInt(
                            "aid",
                            Integer.parseInt(a[ansId.split(",").length - 1]));
                }
                intent.putExtras(bundle);
                // 跳转到EbsMainActivity
                getActivity().startActivity(intent);
            }
        } catch (Exception e) {
            // Any exception above, such as a non-numeric answer id or a position outside the list,
            // ends here with a log entry and a toast, and no paper is opened.
            e.printStackTrace();
            L.error(e.getMessage());
            ToastUtil.toastShort("the error is " + e.toString());
        }
    }




    /**
     * 课程试卷的数据加载回调类
     * 1.加载成功
     * 2.加载失败
     */
    protected HCallback.HCacheCallback courseReviewsCallBack = new HCallback.HCacheCallback() {
        @Override
        public void onSuccess(CBase cb, HResp resp, String data) throws Exception {
            // After parsing, a pending login flow is finished: the flag is cleared first, then
            // either the own-course toast is shown or the clicked paper is opened.
            if (data != null) {
                dealData(data);
            }


            if(isFromLogin) {
                isFromLogin = false;
                if(uid.equals(Dysso.getUid())){
                    ToastUtil.toastShort("不允许参与自己的课程");
                }else{
                    doCourseReviews(clickItemPosition);
                }
            }
        }

        @Override
        public void onCache(CBase cb, HResp resp, String data) throws Exception {
            // A cached body is parsed the same way as a network response, but it does not finish a
            // pending login flow.
            if(data!=null){
                dealData(data);
            }
        }

        @Override
        public void onError(CBase cb, String data, Throwable err) throws Exception {
            // Any error ends a pending login flow. Only a null body switches to the no-network
            // view; with a non-null error body the views are not changed.
            isFromLogin = false;
            if (data == null) {
                L.warn("加载课程详情评测数据失败");
                animationLoading.setVisibility(View.GONE);
                animationDrawable.stop();
                noInternetView.setVisibility(View.VISIBLE);
                topLayout.setVisibility(View.GONE);
                // 监听网络重连的接口
                NetTools.createInstance().onReload(new NetRecoverListener() {
                    // The retry runs lazyLoad only when InternetUtil reports a connection;
                    // lazyLoad itself hides noInternetView and shows topLayout again.
                    @Override
                    public void onReload() {
                        // 如果网络重现，自动加载数据
                        if (InternetUtil.hasInternet(getActivity())) {
                            lazyLoad();
                        } else {
                            ToastUtil.toastShort("当前网络不可用，请检查");
                        }
                    }
                }, noInternetView);
            }

        }


        // Expects {"code":0,"data":{"items":[...]}}: with code 0 the items array becomes
        // ReviewsItem objects, and any other code shows msg as a toast. A parse failure is only
        // logged, so the list keeps its previous rows.
        public void dealData(String data){
            String item_list = null;

            Gson gson = new Gson();
            ArrayList<ReviewsItem> resultList = null;
            String msg;
            try {
                JSONObject jsonObject_al =new JSONObject(data);
                if(jsonObject_al.getInt("code") ==0){
                    item_list =new JSONObject(jsonObject_al.get("data").toString()).get("items").toString();

                }else {
                    msg = jsonObject_al.get("msg").toString();
                    ToastUtil.toastShort(msg);
                }
                if(item_list !=null) {
                    resultList = gson.fromJson(item_list,
                		    new TypeToken<ArrayList<ReviewsItem>>() {
                	}.getType());
                }
            } catch (Exception e) {
                L.warn("解析课程详情评测数据失败", e);
            }

            if (resultList != null) {
                reviewsItemList.clear();
                reviewsItemList.addAll(resultList);
            }

            // An empty list shows the prompt, which also stops lazyLoad from fetching again; the
            // loading animation is stopped in both branches.
            if (reviewsItemList != null
                    && reviewsItemList.size() > 0) {
                reviewsAdapter.changeData(reviewsItemList);
                reviewsAdapter.changePurchased(hasPurchased);
                reviewsAdapter.notifyDataSetChanged();
                reviewPrompt.setVisibility(View.GONE);
            } else {
                reviewPrompt.setVisibility(View.VISIBLE);
            }
            animationLoading.setVisibility(View.GONE);
            animationDrawable.stop();

        }
    };

    /**
     * True when the next onResume should refetch, which happens after a paper is opened or a login
     * completes; onResume and onCreateView clear it.
     */
    private Boolean isLoad = false;
    @Override
    public void onPause() {
        super.onPause();
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
        // Unregistered here because onResume registers it, which keeps the receiver registered
        // only while the fragment is resumed.
        localBroadcastManager.unregisterReceiver(buyReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The refetch shows the loading animation; the logged URL leaves out the token while the
        // request itself carries it.
        if (isLoad) {
            animationLoading.setVisibility(View.VISIBLE);
            animationDrawable.start();
            H.doGet(Config.getCourseReviewsURL() + courseId
                    + "&type=30&t=r&token=" + Dysso.getToken(),
                    courseReviewsCallBack);

            Log.i("获取评测试卷列表", Config.getCourseReviewsURL() + courseId
                    + "&type=30&t=r");
        }
        isLoad = false;
        IntentFilter intentFilter = new IntentFilter("order_result");
        localBroadcastManager.registerReceiver(buyReceiver, intentFilter);
    }

    /**
     * 重新加载测试数据
     */
    @Override
    protected void lazyLoad() {
        // Fetches only when the view is prepared and visible, and only while no items are held and
        // the empty prompt is hidden. A list already loaded, or already known to be empty, is
        // therefore not requested again.
        if (!isPrepared || !isVisible) {
            return;
        }
        topLayout.setVisibility(View.VISIBLE);
        noInternetView.setVisibility(View.GONE);
        if (reviewsItemList.size() <= 0
                && reviewPrompt.getVisibility() != View.VISIBLE) {
            animationLoading.setVisibility(View.VISIBLE);
            animationDrawable.start();
            H.doGet(Config.getCourseReviewsURL() + courseId
                    + "&type=30&t=r&token=" + Dysso.getToken(),
                    courseReviewsCallBack);

        }
    }


    private LoadingDialog loadingDialog;

    /**
     * Refetches the list every time it is called, without the animation or the emptiness check
     * that lazyLoad applies.
     */
    public void updateBuyBtn(){
        H.doGet(Config.getCourseReviewsURL() + courseId
                + "&type=30&t=r&token=" + Dysso.getToken(),
                courseReviewsCallBack);

    }


    private void reloadloadReviewsData() {
        // The logged URL omits the token; the request includes it.
        L.info(Config.getCourseReviewsURL() + courseId
                + "&type=30&t=r");
        H.doGet(Config.getCourseReviewsURL() + courseId
                + "&type=30&t=r&token=" + Dysso.getToken(),
                courseReviewsCallBack);
    }

    /**
     * 参与课程
     */

    private boolean isFromLogin;

    /**
     * When logged in, the join request goes out only for a free course that is not the user's own.
     * Otherwise login starts, and Token.onComplete calls back into this method.
     */
    private void joinCourse() {
        // 已登录，直接请求参与课程
        if (sso.isSessionValid()) {
            // 如果所要参与的课程是课程创建者的，不允许进行参与
            if(uid.equals(Dysso.getUid())){
                ToastUtil.toastShort("不允许参与自己的课程");
            }else{
                if(isFree){
                    H.doGet(
                            Config.getJoinCourseDirectoryURL() + courseId
                                    + "&token=" + Dysso.getToken(), joincback);
                    // The dialog is shown after the request is issued; joincback dismisses it both
                    // on success and on error.
                    loadingDialog.show();
                }
            }

        } else {
            // 未登录时先登录，登录完成后再参与课程
            sso.login(getActivity(), new Token() {

            });
        }
    }


    /**
     * Declared abstract although it implements both callbacks, so it is used as an empty anonymous
     * subclass. Completion sets isFromLogin and isLoad and then retries joining; cancelling does
     * nothing.
     */
    public abstract class Token implements SSOListener {

        @Override
        public void onComplete(SSOHTTP data) {
            isFromLogin = true;
            isLoad = true;
            joinCourse();
        }

        @Override
        public void onCancel() {
        }
    }

    /**
     * 加入课程异步网络请求
     */
    protected HCallback.HCacheCallback joincback = new HCallback.HCacheCallback() {

        @Override
        public void onSuccess(CBase cb, HResp resp, String data)
                throws Exception {
            loadingDialog.dismiss();

            if (data != null) {
                processBuy(data);
            }
        }

        @Override
        public void onError(CBase cb, String data, Throwable err)
                throws Exception {

            loadingDialog.dismiss();

            if (data != null) {
                processBuy(data);
            }

        }

        // Code 0, or exactly the message that the user has already joined, marks the course as
        // purchased and broadcasts it. Outside a login flow the clicked paper is then opened
        // whatever the code was; inside one, courseReviewsCallBack opens it instead.
        private void processBuy(String t) {
            try {
                JSONObject jsonobject = new JSONObject(t);
                Gson gson = new Gson();
                CourseDetailExtendActivity.RequestData request = gson.fromJson(t, CourseDetailExtendActivity.RequestData.class);
                if (jsonobject.getInt("code") == 0) {
                    // The adapter sees this new value only at the next dealData.
                    hasPurchased = true;
                    sendBroadCast();
                } else if(request.msg.equals("你已经参与过这门课程")){
                    hasPurchased = true;
                    sendBroadCast();
                }
                if(!isFromLogin)
                    doCourseReviews(clickItemPosition);

            } catch (Exception e) {
                // An unparsable body, or a missing msg on a non-zero code, ends here with a
                // generic failure toast.
                e.printStackTrace();
                ToastUtil.toastShort("请求失败");
            }
        }
    };

    /**
     * 参与课程成功后发送本地广播，通知其他界面更新内容
     */
    private void sendBroadCast() {
        // Sent with action order_result_action, carrying the purchase flag under the extra
        // order_result.
        Intent intent = new Intent("order_result_action");
        intent.putExtra("order_result", hasPurchased);
        localBroadcastManager.sendBroadcast(intent);
    }

    private LocalBroadcastManager localBroadcastManager;
    //接受消息
    private BroadcastReceiver buyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a false hasPurchased takes the received value; once it is true, this receiver
            // never resets it.
            if(!hasPurchased)
                hasPurchased = intent.getBooleanExtra("order_result", false);
        }
    };


}
