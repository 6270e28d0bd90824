/*
 * Shows a course's chapters and sections in a list, loaded on demand, and lets the user open
 * course content or join a free course. onCreate reads the course id, uid, purchase flag and free
 * flag from the host activity's intent. onCreateView sets up and caches the views, then calls
 * lazyLoad. lazyLoad fetches the directory once the view is prepared and visible, and cback puts
 * the result into the adapter. A tap either opens CourseContentActivity at the resolved chapter
 * (purchased courses) or calls joinCourse (free courses), which logs the user in first if needed.
 * A successful join marks every item purchased and broadcasts "order_result_action", which
 * buyReceiver listens for between onResume and onPause.
 */
package com.dy.rcp.view.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.rcp.activity.CourseContentActivity;
import com.dy.rcp.activity.CourseDetailExtendActivity;
import com.dy.rcp.bean.CourseDirectory;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.InternetUtil;
import com.dy.rcp.util.NetTools;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.view.LazyFragment;
import com.dy.rcp.view.NetRecoverListener;
import com.dy.rcp.view.adapter.CourseDirectoryAdapter;
import com.dy.rcpsdk.R;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sso.bean.SSOHTTP;
import com.dy.sso.util.Dysso;
import com.dy.sso.view.SSOListener;
import com.google.gson.Gson;

import java.util.List;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.cny.awf.view.ImageView;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentCourseDirectory extends LazyFragment {

    private ListView listView;
    private CourseDirectoryAdapter adapter;

    private CourseDirectory courseDirectory;

    /**
     * Set at the end of onCreateView. lazyLoad returns early until then.
     */
    public boolean isPrepared;

    private AnimationDrawable animationDrawable;
    private ImageView animation_loading;
    private Dysso sso;

    /**
     * Decides what an item tap does. It becomes true after a successful join or when a purchase
     * broadcast arrives.
     */
    public boolean hasPurchased;
    private boolean isFree;
    private LoadingDialog loadingDialog;
    private TextView cdDirectoryTopic;
    private String uid;
    public String courseId;
    /**
     * Sent as skipId. It keeps "-1" until an item tap resolves a chapter, so a join started from a
     * tap uses the chapter resolved earlier, or "-1" if none was.
     */
    public String chapterId = "-1";

    private LocalBroadcastManager localBroadcastManager;
    private View rootView;
    private View noInternetView;
    private LinearLayout topLayout;
    private Logger logger = LoggerFactory.getLogger(getClass());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // These values come from the host activity's intent. A missing courseId becomes null.
        // joinCourse calls uid.equals, so uid must be present by then.
        courseId = getActivity().getIntent().getStringExtra("courseId");
        uid = getActivity().getIntent().getStringExtra("uid");
        hasPurchased = getActivity().getIntent().getBooleanExtra("hasPurchased", false);
        isFree = getActivity().getIntent().getBooleanExtra("isFree", false);

        // Used for both buyReceiver registration and sendBroadCast.
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view re-creation. It is removed from its old
        // parent before it is returned again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_course_detail_directory, container, false);
        }

        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        // Each lookup is guarded by a null check, so when rootView is reused the same view and
        // helper objects are kept.
        if(sso == null) {
            sso = Dysso.createInstance(getActivity());
        }
        if (animation_loading == null) {
            animation_loading = (ImageView) rootView.findViewById(R.id.loading_animation);
        }
        if(animationDrawable == null) {
            // The frame animation is started by lazyLoad and stopped when a response or network
            // error arrives.
            animationDrawable = (AnimationDrawable) animation_loading.getDrawable();
        }
        logger.info("onCreateView directory");
        if (listView == null) {
            listView = (ListView) rootView.findViewById(R.id.directoryListView);
        }

        if (adapter == null) {
            adapter = new CourseDirectoryAdapter(getActivity());
        }
        if(noInternetView == null) {
            noInternetView = rootView.findViewById(R.id.fragment_course_detail_directory_no_internet);
        }
        if(topLayout == null) {
            topLayout = (LinearLayout) rootView.findViewById(R.id.fragment_course_detail_directory_top);
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ItemClickListener());

        if (cdDirectoryTopic == null) {
            cdDirectoryTopic = (TextView) rootView.findViewById(R.id.cd_directory_topic);
            // This default text is made visible only when a successful response has null data.
            cdDirectoryTopic.setText("该课程没有添加目录");
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity(), "数据加载中,请稍等...");
        }
        // The flag must be set before lazyLoad, or lazyLoad would return without loading.
        isPrepared=true;
        lazyLoad();
        return rootView;
    }

    /**
     * Cached and network responses both go to doCallBreakResult, so a cached directory can be
     * shown first and then replaced by the fresh one.
     */
    protected HCallback.HCacheCallback cback = new HCallback.HCacheCallback() {
        @Override
        public void onSuccess(CBase cbase, HResp hResp, String data) throws Exception {
            logger.info("loadDiretorykData()   success");
            if (null != data) {
                doCallBreakResult(data);
            }
        }
        @Override
        public void onCache(CBase cbase, HResp hResp, String data) throws Exception {
            if (null != data) {
                doCallBreakResult(data);
            }
        }

        @Override
        public void onError(CBase cbase, String s, Throwable throwable) throws Exception {
            logger.info("loadDiretorykData()   error");
            // Only an error with a null message switches to the no-internet view and sets up a
            // retry.
            if (null == s) {
                animation_loading.setVisibility(View.GONE);
                animationDrawable.stop();
                noInternetView.setVisibility(View.VISIBLE);
                topLayout.setVisibility(View.GONE);
                // A retry calls lazyLoad only if the network is back. lazyLoad then shows the top
                // layout again and hides the no-internet view.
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

        // A "code" of 0 parses the whole body into CourseDirectory; any other code shows the
        // server's "msg". The spinner is stopped after the try, so it also stops when parsing
        // throws.
        private void doCallBreakResult(String data) {
            logger.info("请求成功:directory DATA :" + data.toString());
            try {
                JSONObject jsonReader = new JSONObject(data);
                int code = jsonReader.getInt("code");
                if (0 == code) {
                    Gson gson = new Gson();
                    courseDirectory = gson.fromJson(data, CourseDirectory.class);
                    if (courseDirectory.data == null) {
                        cdDirectoryTopic.setVisibility(View.VISIBLE);
                    }
                    adapter.refreshData(courseDirectory);
                    listView.setAdapter(adapter);
                } else {
                    String msg = jsonReader.getString("msg");
                    ToastUtil.toastShort(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
                logger.error(e.getMessage());
            }
            animation_loading.setVisibility(View.GONE);
            animationDrawable.stop();

        }
    };
    /**
     * Handles the join request. A non-null error string is parsed the same way as a success body.
     */
    protected HCallback.HCacheCallback joincback = new HCallback.HCacheCallback() {
        @Override
        public void onSuccess(CBase cbase, HResp hResp, String data) throws Exception {
            loadingDialog.dismiss();
            if (null != data) {
                processBuy(data);
            }
        }

        @Override
        public void onError(CBase cbase, String s, Throwable throwable) throws Exception {
            loadingDialog.dismiss();
            if (null != s) {
                processBuy(s);
            }
        }

        // A code of 0, or a non-zero code with exactly the message "你已经参与过这门课程", counts as joined.
        // That marks the list purchased, broadcasts the result and opens CourseContentActivity
        // with uid, ID and skipId under "Course_ID". Any exception, including a null msg, ends in
        // a "请求失败" toast.
        private void processBuy(String data) {
            try {
                JSONObject jsonReader = new JSONObject(data);
                Gson gson = new Gson();
                CourseDetailExtendActivity.RequestData requestData = gson.fromJson(data, CourseDetailExtendActivity.RequestData.class);
                int code = jsonReader.getInt("code");
                if (0 == code) {
                    hasPurchased = true;
                    updateBuyData();
                    sendBroadCast();
                    Intent intent1 = new Intent(getActivity(), CourseContentActivity.class);//跳转到课程内容页
                    Bundle bundle = new Bundle();
                    bundle.putString("uid", uid);
                    bundle.putString("ID", courseId);
                    bundle.putString("skipId", chapterId);
                    intent1.putExtra("Course_ID", bundle);
                    getActivity().startActivity(intent1);
                } else {
                    if (requestData.msg.equals("你已经参与过这门课程")) {
                        hasPurchased = true;
                        updateBuyData();
                        sendBroadCast();
                        Intent intent1 = new Intent(getActivity(), CourseContentActivity.class);//跳转到课程内容页
                        Bundle bundle = new Bundle();
                        bundle.putString("uid", uid);
                        bundle.putString("ID", courseId);
                        bundle.putString("skipId", chapterId);
                        intent1.putExtra("Course_ID", bundle);
                        getActivity().startActivity(intent1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.toastShort("请求失败");
            }


        }

    };

    @Override
    public void onPause() {
        super.onPause();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Pairs with the registration in onResume.
        localBroadcastManager.unregisterReceiver(buyReceiver);
    }


    @Override
    protected void lazyLoad() {
        // Both flags must be true. isVisible comes from LazyFragment.
        if(!isPrepared || !isVisible) {
            return;
        }
        topLayout.setVisibility(View.VISIBLE);
        noInternetView.setVisibility(View.GONE);
        // Loads only when nothing is loaded yet, so returning to the tab does not fetch again. The
        // URL is the directory base, then courseId, then the token.
        if (courseDirectory == null) {
            animation_loading.setVisibility(View.VISIBLE);
            animationDrawable.start();
            H.doGet(Config.getCourseDirectoryURL() + courseId + "&token=" + Dysso.getToken(), cback);
            logger.info(Config.getCourseDirectoryURL() + courseId);
        }
    }

    /**
     * Fetches again without the loaded check and without showing the spinner. The result still
     * goes through cback.
     */
    public void updateBuyBtn() {
            H.doGet(Config.getCourseDirectoryURL() + courseId + "&token=" + Dysso.getToken(), cback);
        logger.info(Config.getCourseDirectoryURL() + courseId);
    }


    /**
     * Sets hasPurchased on every item and child item, then rebinds the adapter. When data is
     * present, items and each childItems list must be non-null.
     */
    private void updateBuyData() {
        if (courseDirectory != null && courseDirectory.data != null) {
            List<CourseDirectory.DirectoryItem> items = courseDirectory.data.items;
            for (int i = 0; i < items.size(); i++) {
                items.get(i).hasPurchased = true;
                for (int k = 0; k < items.get(i).childItems.size(); k++) {
                    items.get(i).childItems.get(k).hasPurchased = true;
                }
            }
            adapter.refreshData(courseDirectory);
            listView.setAdapter(adapter);
        }
    }

    /**
     * If the user is not logged in, login is started and Token.onComplete calls this method again.
     * The user's own course is refused. Only free courses send the join request; for paid ones
     * nothing happens here.
     */
    private void joinCourse() {
        if (Dysso.isSessionValid()) {
            if (uid.equals(Dysso.getUid())) {
                ToastUtil.toastShort("不允许参与自己的课程");
            } else {
                if (isFree) {
                    H.doGet(Config.getJoinCourseDirectoryURL() + courseId + "&token=" + Dysso.getToken(), joincback);
                    loadingDialog.show();
                }

            }
        } else {
            sso.login(getActivity(), new Token() {
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("order_result_action");
        localBroadcastManager.registerReceiver(buyReceiver, intentFilter);
    }

    /**
     * Acts only while the course is not yet purchased. A missing or false extra leaves it
     * unpurchased. The broadcast this fragment sends after joining is ignored here, because
     * hasPurchased is already true.
     */
    private BroadcastReceiver buyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!hasPurchased) {
                hasPurchased = intent.getBooleanExtra("order_result", false);
                if (hasPurchased) {
                    updateBuyData();
                }
            }
        }
    };

    private void sendBroadCast(){
        Intent intent = new Intent("order_result_action");
        // When called from processBuy this is always true, since hasPurchased is set just before.
        intent.putExtra("order_result", hasPurchased);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Login completion re-enters joinCourse. Cancelling does nothing.
     */
    public abstract class Token implements SSOListener {
        @Override
        public void onComplete(SSOHTTP data) {
            joinCourse();
        }

        @Override
        public void onCancel() {
        }
    }


    class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            CourseDirectoryAdapter.ChapterSection chapter= (CourseDirectoryAdapter.ChapterSection) listView.getAdapter().getItem(position);
            if (hasPurchased) {
                // chapterId must be resolved before it is put into the bundle below.
                getChapterId(chapter,position);
                Intent intent = new Intent(getActivity(), CourseContentActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("uid", uid);
                bundle.putString("ID", courseId);
                bundle.putString("skipId", chapterId);
                intent.putExtra("Course_ID", bundle);
                getActivity().startActivity(intent);
            } else {
                if (isFree) {
                    joinCourse();
                } else {
                    ToastUtil.toastShort("您还未购买该课程");
                }

            }
        }
        public void getChapterId(CourseDirectoryAdapter.ChapterSection chapter ,int position) {
            if (chapter.isChapter) {
                // A chapter opens at its first section, or at itself when it has none.
                chapterId = chapter.id;
                // This check stops the last row from looking past the end of the list.
                if (position + 1 < listView.getCount()) {
                    CourseDirectoryAdapter.ChapterSection chapterSection_Next = (CourseDirectoryAdapter.ChapterSection) listView.getAdapter().getItem(position + 1);
                    if (!chapterSection_Next.isChapter) {
                        chapterId = chapterSection_Next.id;
                    }
                }
            } else {
                // A section opens at its own id.
                chapterId = chapter.id;
            }
            logger.info("chapterId :" + chapterId);
        }
    }

}
