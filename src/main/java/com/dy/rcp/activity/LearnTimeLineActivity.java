/*
 * Shows the learning timeline of one course. onCreate reads courseId from the extras, installs a
 * custom title bar, starts the loading animation and requests the timeline with the user's token.
 * Cached and fresh responses both go through doCallBreakResult, which reads code and data from the
 * JSON envelope. It hands data to initData, which parses it into a TimeLineBean and sets a
 * TimeLineAdapter. The loading animation, the no-network view and the empty tip are switched by
 * showLoading, showFailResult, showSuccessResult and initData, and tapping the no-network view
 * sends the request again.
 */
package com.dy.rcp.activity;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.rcp.BaseActivity;
import com.dy.rcp.bean.TimeLineBean;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.view.adapter.TimeLineAdapter;
import com.dy.rcpsdk.R;
import com.dy.sso.util.Dysso;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.cny.awf.view.ImageView;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 课程时间轴
 */
public class LearnTimeLineActivity extends BaseActivity {
    private static Logger L = LoggerFactory.getLogger(LearnTimeLineActivity.class);


    private ArrayList<TimeLineBean.TimeLine> timeLineList;
    /**
     * 网络请求加载动画
     **/
    private AnimationDrawable animationDrawable;
    private ImageView animationLoading;
    /**
     * 服务器返回，没有课程
     **/
    private TextView tip;
    private ListView listViewTimeline;
    private Context context;

    private TextView titleText;
    private ImageButton returnBtn;


    private View noInternetView;
    private int courseId;
    private View searchImgL;
    private TimeLineBean learnTraceBean;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate, and requestWindowFeature must come before
        // setContentView, or Android ignores them.
        setTheme(R.style.RcpTheme);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_learn_time_line);

        // The custom title layout can only be installed after setContentView, once
        // FEATURE_CUSTOM_TITLE has been requested.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        context = this;

        Bundle bundle = getIntent().getExtras();
        // Bundle.getInt returns 0 when the "courseId" key is absent.
        courseId = bundle.getInt("courseId");
        initTitle();
        initView();
        loadTimeLineData();
    }

    private void initTitle() {

        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText("时间轴");

        returnBtn = (ImageButton) findViewById(R.id.returnBtn);
        returnBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        searchImgL = findViewById(R.id.courseList_search);
        // INVISIBLE keeps the search icon's space in the shared title layout, so the other title
        // views stay where they are.
        searchImgL.setVisibility(View.INVISIBLE);

    }

    private void initView() {
        animationLoading = (ImageView) findViewById(R.id.loading_animation);

        // 网络请求成功或者失败，隐藏进度条
        animationDrawable = (AnimationDrawable) animationLoading.getDrawable();
        // The spinner starts here, so the first request needs no showLoading call.
        animationDrawable.start();

        listViewTimeline = (ListView) findViewById(R.id.listView_timeline);
        tip = (TextView) findViewById(R.id.time_line_tip);
        tip.setText("暂无你对该课程的学习记录");
        noInternetView = findViewById(R.id.fragment_course_main_no_internet);
        noInternetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For a retry, showLoading hides the no-network view and restarts the spinner
                // before the request is sent again.
                showLoading();
                loadTimeLineData();
            }
        });

    }

    /**
     * 加载课程信息
     */
    private void loadTimeLineData() {
        // 加载数据
        H.doGet(Config.getTimeLineURL() + courseId + "&token=" + Dysso.getToken(), cback);
        // Only the base URL and the course id are logged, so the token stays out of the log.
        L.info(Config.getTimeLineURL() + courseId);
    }


    /**
     * 显示加载中
     */
    public void showLoading() {
        animationDrawable.start();
        animationLoading.setVisibility(View.VISIBLE);
        noInternetView.setVisibility(View.GONE);
    }

    /**
     * 网络连接失败
     */
    private void showFailResult() {
        animationDrawable.stop();
        animationLoading.setVisibility(View.GONE);
        noInternetView.setVisibility(View.VISIBLE);

        Toast.makeText(this, "请求失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
    }

    /**
     * 格式化时间轴
     */
    private void doCallBreakResult(String t) {
        // Code 0 renders "data". Any other code shows the server's "msg". A parse exception shows
        // the failure view; otherwise showSuccessResult() hides the spinner and error view.
        int code;
        try {
            JSONObject jsonobject = new JSONObject(t);
            code = jsonobject.getInt("code");
            if (code == 0) {
                String data = jsonobject.getString("data");
                initData(data);
            } else {
                ToastUtil.toastShort(jsonobject.getString("msg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            showFailResult();
            return;
        }
        showSuccessResult();
    }

    private void showSuccessResult() {
        animationDrawable.stop();
        animationLoading.setVisibility(View.GONE);
        noInternetView.setVisibility(View.GONE);
    }

    /**
     * If parsing fails, the error is passed on to the caller. getList() may hand back null, and
     * in that case the tip shows just as it does for an empty list.
     */
    private void initData(String data) {
        // With null data, learnTraceBean keeps the value from any earlier cached or network
        // response.
        if (data != null) {
            try {
                Gson gson = new Gson();
                learnTraceBean = gson.fromJson(data, TimeLineBean.class);
            } catch (Exception e) {
                L.warn("解析jsons数据失败: {}", e.toString());
                // Rethrowing lets the catch in doCallBreakResult show the failure view instead of
                // the success state.
                throw new RuntimeException(e);
            }

        }

        timeLineList = new ArrayList<TimeLineBean.TimeLine>();
        if (learnTraceBean != null) {
            timeLineList = learnTraceBean.getList();
        }

        // An adapter is set even for an empty list, so rows from an earlier rendering are
        // replaced.
        listViewTimeline.setAdapter(new TimeLineAdapter(this, timeLineList));

        if (timeLineList != null && timeLineList.size() > 0) {
            tip.setVisibility(View.GONE);
        } else {
            tip.setVisibility(View.VISIBLE);
        }

        // 隐藏加载动画
        animationDrawable.stop();
        animationLoading.setVisibility(View.GONE);

    }


    /**
     * 课程时间轴Callback
     */
    protected HCallback.HCacheCallback cback = new HCallback.HCacheCallback() {
        @Override
        public void onSuccess(CBase c, HResp res, String data) throws Exception {
            // A null network body is ignored, so whatever the cache rendering showed stays on
            // screen.
            if (data != null) {
                doCallBreakResult(data);
            }
        }

        @Override
        public void onCache(CBase c, HResp res, String cache) throws Exception {
            // A cached body is rendered exactly like a fresh one; whichever rendering runs last
            // decides the adapter and tip shown.
            doCallBreakResult(cache);
        }

        @Override
        public void onError(CBase c, String cache, Throwable err) throws Exception {
            // When a cache exists, its rendering stays on screen, and no failure view or toast
            // appears.
            if (cache == null) {
                showFailResult();
            }
        }
    };
}
