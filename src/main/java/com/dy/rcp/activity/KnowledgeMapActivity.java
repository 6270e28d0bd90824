/*
 * Shows a knowledge map for one id as a list. A caller builds the launch intent with
 * getJumtIntent, and onCreate reads the id and title back, opens the loading dialog and fetches
 * the map over HTTP. The callback parses the JSON into a KnowledgeMapBean. It sets a
 * KnowledgeMapAdapter on the list only when the bean's data/arts collection is present and
 * non-empty. Each failure path posts a delayed ERROR_CODE message to the handler, which shows a
 * toast, hides the dialog and closes the screen; onDestroy drops that message if it is still
 * pending.
 */
package com.dy.rcp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.rcp.BaseActivity;
import com.dy.rcp.bean.KnowledgeMapBean;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.view.adapter.KnowledgeMapAdapter;
import com.dy.rcpsdk.R;
import com.aldeza.util.GsonUtil;
import com.dy.sdk.utils.ObjectValueUtil;
import com.dy.sdk.view.dialog.LoadingDialog;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;

/**
 * 知识地图界面 知识地图
 */
public class KnowledgeMapActivity extends BaseActivity implements android.view.View.OnClickListener {
    /**
     * 记录 知识地图 id 的key
     */
    private static final String AID_KEY = "aid_key";
    /**
     * 标题key
     */
    private static final String TITLE = "title";
    /**
     * 错误显示(延迟多少毫秒后finish)
     */
    private static final int DELAY = 1000;
    /**
     * 错误码
     */
    private static final int ERROR_CODE = 1;

    /**
     * 返回刷新视图
     */
    ListView listView;
    /**
     * 返回键视图
     */
    ImageView img_back;
    /**
     * 标题文本视图
     */
    TextView tv_title;

    /**
     * adapter
     */
    KnowledgeMapAdapter adapter;
    /**
     * 知识地图id
     */
    private String aid;
    /**
     * 标题名称
     */
    private String title;

    /**
     * 加载
     */
    private LoadingDialog loadingDialog;
    /**
     * 知识地图对象
     */
    private KnowledgeMapBean bean;
    /**
     * 工具类
     */
    private ObjectValueUtil objectValueUtil;

    /**
     * 获取KnowledgeMapActivity 跳转Intent
     *
     * @param context Context
     * @param aid     作业id
     * @return KnowledgeMapActivity 跳转Intent
     */
    public static Intent getJumtIntent(Context context, @NonNull String aid, String title) {
        Intent intent = new Intent(context, KnowledgeMapActivity.class);
        intent.putExtra(AID_KEY, aid);
        // A null title is stored as an empty string, so onCreate leaves the layout's own title
        // text in place.
        intent.putExtra(TITLE, title == null ? "" : title);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_knowledge_map);
        // initial() must run before loadData, because the success callback reads objectValueUtil.
        initial();
        showLoading();
        // Views are bound before the request starts so that the callback can reach listView.
        initView();
        aid = getIntent().getStringExtra(AID_KEY);
        title = getIntent().getStringExtra(TITLE);
        loadData();
        if (title != null && !title.equals("")) {
            // The title gets the oKnow string resource appended, so a title like "Math" shows as
            // "Math" followed by that resource text.
            tv_title.setText(title + getString(R.string.oKnow));
        }
    }

    /**
     * 初始化数据
     */
    private void initial() {
        objectValueUtil = ObjectValueUtil.getInstance();
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // showLoading creates the dialog only once and reuses it, so this call only shows the
        // dialog that onCreate already opened.
        showLoading();
        String url = Config.getKnowledgeMap(aid);
        H.doGet(url, new HCallBack());
    }

    @Override
    public void onClick(View v) {
        // The back image is the only view registered with this listener, so any click closes the
        // screen.
        finish();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        listView = (ListView) findViewById(R.id.listView);
        img_back = (ImageView) findViewById(R.id.img_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        img_back.setOnClickListener(this);
    }

    /**
     * 显示加载中
     */
    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, getString(R.string.lodingWait));
        }
        loadingDialog.show();
    }

    /**
     * 隐藏加载中
     */
    private void hideLoading() {
        // The guard makes hiding a no-op when the dialog was never created or is already
        // dismissed.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // A failure posted within the last second would otherwise show its toast and call finish()
        // after the activity is destroyed.
        handler.removeMessages(ERROR_CODE);
        super.onDestroy();
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ERROR_CODE:
                    // This runs DELAY (1000 ms) after the failure, so the toast and the close come
                    // one second after the error.
                    ToastUtil.toastShort(getString(R.string.loadDataError));
                    hideLoading();
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 获取 知识地图回调
     */
    private class HCallBack extends HCallback.HCacheCallback {
        @Override
        public void onError(CBase c, String cache, Throwable err) throws Exception {
            handler.sendEmptyMessageDelayed(ERROR_CODE, DELAY);
        }

        @Override
        public void onSuccess(CBase c, HResp res, String data) throws Exception {
            if (data != null && !data.equals("")) {
                try {
                    bean = GsonUtil.fromJson(data, KnowledgeMapBean.class);
                    // A null parse result is handled like a failed request.
                    if (bean == null) {
                        handler.sendEmptyMessageDelayed(ERROR_CODE, DELAY);
                        return;
                    }
                    // A missing or empty data/arts path is not an error: no adapter is set and the
                    // screen stays open with an empty list.
                    if (!objectValueUtil.isNull(bean, "data/arts")
                            && objectValueUtil.getCollectionSize(bean, "data/arts") != 0) {
                        adapter = new KnowledgeMapAdapter(bean, KnowledgeMapActivity.this);
                        listView.setAdapter(adapter);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessageDelayed(ERROR_CODE, DELAY);
                } finally {
                    // The finally block hides the dialog after both parsing outcomes; the later
                    // hideLoading in the error handler then finds nothing to dismiss.
                    hideLoading();
                }
            } else {
                handler.sendEmptyMessageDelayed(ERROR_CODE, DELAY);
            }
        }
    }
}
