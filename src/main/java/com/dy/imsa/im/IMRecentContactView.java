/*
 * Shows the recent-conversation list (ImDb.MsgG rows from the local IM database) as a
 * RelativeLayout and keeps it current. init() must run after the child views are inflated. It
 * finds the children, calls refresh() to install a fresh adapter and click handlers and start the
 * first load, then calls regRec() to register local broadcast receivers and bind CommonIMService.
 * Every load goes through updateMsgAsync: a thread-pool task queries the database, then posts the
 * rows back through mHandler, padded so that at least LOAD_WAIT ms pass. Status broadcasts and the
 * service connection update the status text, and message broadcasts trigger a full reload;
 * unregRec() releases the receivers and the binding.
 */
package com.dy.imsa.im;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.imsa.R;
import com.dy.imsa.db.ImDb;
import com.dy.imsa.db.ImDbI;
import com.dy.imsa.service.CommonIMService;
import com.dy.imsa.service.IMTaskStatus;
import com.dy.imsa.service.util.IMServiceBinder;
import com.dy.sdk.utils.ThreadPoolUtils;
import com.dy.imsa.view.dialog.IMRecentContactDialog;
import com.dy.imsa.view.swiperefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IMRecentContactView extends RelativeLayout implements ServiceConnection, View.OnClickListener {
    private static Logger L = LoggerFactory.getLogger(IMRecentContactView.class);
    protected Activity activity;
    protected TextView info, loadingTV;
    protected RelativeLayout infoc;
    protected ImageView iv_search;
    protected ImageView iv_user;
    protected CommonIMService ims;
    protected ListView msv;
    protected IMRecentContactAdapter msv_ma;
    protected LocalBroadcastManager lbm;
    protected boolean registered;
    /**
     * Re-reads the service status on each SRVS_CHANGE broadcast; broadcasts that arrive before
     * onServiceConnected sets ims are ignored.
     */
    protected BroadcastReceiver srvs_change = new BroadcastReceiver() {

        @Override
        public void onReceive(Context ctx, Intent it) {
            if (ims != null) {
                showStatus(ims.getTaskStatus());
            }
        }

    };
    /**
     * Registered for ON_IMC, ON_NMB and ON_SME; any of them triggers a full reload through
     * updateMsl (rows 0 to MSG_MAX_COUNT).
     */
    protected BroadcastReceiver on_imc = new BroadcastReceiver() {

        @Override
        public void onReceive(Context ctx, Intent it) {
            L.debug("receive broadcast emptyAction : {}", it.getAction());
            updateMsl();
        }

    };
    protected Context ctx;
    protected int msgType = 0;
    /**
     * Empty or null means queries cover all groups; otherwise getMsgByCid restricts them to this
     * id.
     */
    protected String mCid = "";
    protected IMRecentContactDialog imRecentContactDialog;
    protected String color;//actionbar颜色
    /**
     * MSG_COUNT bounds the first load started by refresh(); MSG_MAX_COUNT bounds every later
     * reload started by updateMsgAsync().
     */
    public static final int MSG_COUNT = 20;
    public static final int MSG_MAX_COUNT = 200;
    private PullToRefreshLayout mPullToRefresh;//下拉刷新控件
    private Handler mHandler;
    /**
     * Minimum time in ms between the start of a load and applying its rows; faster loads are
     * padded up to it.
     */
    private final long LOAD_WAIT = 300;
    /**
     * Kept so onActivityResult can update this same adapter item in place after the chat screen
     * returns.
     */
    private ImDb.MsgG onClickMsgG; //当前点击的单条消息

    public IMRecentContactView(Context context) {
        super(context);
        // new Handler() binds to the Looper of the constructing thread; updateMsgAsync posts
        // adapter updates through it, so the view must be constructed on the UI thread.
        mHandler = new Handler();
    }

    public IMRecentContactView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHandler = new Handler();
    }

    public IMRecentContactView(Context context, AttributeSet attrs,
                               int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mHandler = new Handler();
    }

    /**
     * Order matters: ctx and lbm are set before regRec uses them, and refresh() creates msv_ma
     * before any broadcast or service callback can reach it.
     */
    public void init(Activity activity) {
        this.activity = activity;
        mPullToRefresh = (PullToRefreshLayout) findViewById(R.id.pull_to_refresh);
        msv = (ListView) findViewById(R.id.msl_ms);
        msv.setEmptyView(findViewById(R.id.layout_content_course_empty));
        infoc = (RelativeLayout) findViewById(R.id.msl_info_c);
        info = (TextView) findViewById(R.id.msl_info);
        loadingTV = (TextView) findViewById(R.id.msl_loading);
        iv_user = (ImageView) findViewById(R.id.msl_user);
        iv_search = (ImageView) findViewById(R.id.msl_search);
        ctx = getContext();
        lbm = LocalBroadcastManager.getInstance(ctx);
        iv_user.setOnClickListener(this);
        iv_search.setOnClickListener(this);
        addSwipeMenu();
        refresh();
        regRec();
    }

    private void addSwipeMenu() {
    }

    protected void showInfo(String msg) {
        info.setText(msg);
    }

    protected void hideInfo() {
    }

    protected void showStatus(IMTaskStatus s) {
        // A users status of exactly 31 hides the info text; any other value shows the connecting
        // text.
        if (s.getUsrs() == 31) {
            hideInfo();
        } else {
            showInfo("连接中");
        }
    }

    /**
     * Each call replaces the adapter with an empty one, so the list stays blank until the async
     * load delivers. setTitleBarColor must be called first for the color to reach the adapter.
     */
    public void refresh() {
        imRecentContactDialog = new IMRecentContactDialog(getContext());
        mPullToRefresh.setRefreshEnable(false);
        msv_ma = new IMRecentContactAdapter(getContext(), new ArrayList<ImDb.MsgG>(), this);
        msv_ma.setTitleBarColor(color);
        msv.setAdapter(msv_ma);
        msv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImDb.MsgG msgG = msv_ma.getItem(position);
                // Remembered before the chat opens, so a later result can be matched to this item.
                onClickMsgG = msgG;
                IM.startChatActivity(activity, color, false, null, msgG);
                L.debug("MG : {}", msgG);
            }
        });
        msv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                imRecentContactDialog.setMsgG(msv_ma.getItem(position));
                imRecentContactDialog.show();
                // Returning true consumes the long press, so the item click does not also open the
                // chat.
                return true;
            }
        });
        updateMsgAsync(0, MSG_COUNT);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a chat result with resultCode 2 is handled: the group is re-read by id_g, and only
        // alias_g is copied onto the in-list item before redrawing.
        if (requestCode == IM.REQUEST_CODE_CHAT && resultCode == 2) {
            if (onClickMsgG != null) {
                ImDb.MsgG msgG = ImDbI.loadDb_(getContext()).find(onClickMsgG.id_g);
                onClickMsgG.alias_g = msgG.alias_g;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * 刷新界面
     */
    public void notifyDataSetChanged() {
        if (msv_ma != null) {
            msv_ma.notifyDataSetChanged();
        }
    }

    public void hideLoading() {
        if (loadingTV != null)
            loadingTV.setVisibility(GONE);
    }

    public void showLoading() {
        if (loadingTV != null)
            loadingTV.setVisibility(VISIBLE);
    }

    /**
     * 异步更新
     */
    public void updateMsgAsync() {
        // Full reload, paged from 0 to MSG_MAX_COUNT.
        updateMsgAsync(true, 0, MSG_MAX_COUNT);
    }

    public void updateMsl() {
        updateMsgAsync();
    }

    public void updateMsgAsync(int from, int to) {
        updateMsgAsync(true, from, to);
    }

    /**
     * With isPaging false, the unbounded list queries are used. Any query exception yields an
     * empty list, which clears the adapter. Example: a 120 ms query waits 180 ms more; a query of
     * 300 ms or more, or a clock that did not advance, waits 0.
     */
    public void updateMsgAsync(final boolean isPaging, final int from, final int to) {
        ThreadPoolUtils.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                long startTime = System.currentTimeMillis();
                List<ImDb.MsgG> temp = null;
                try {
                    if (isPaging) {
                        temp = getMsgByCid(from, to);
                    } else {
                        temp = getMsgByCid();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    temp = new ArrayList<>();
                }
                final List<ImDb.MsgG> msg = temp;
                long endTime = System.currentTimeMillis();
                long waitTime = 0;
                if (endTime > startTime && (endTime - startTime) < LOAD_WAIT) {
                    waitTime = LOAD_WAIT - (endTime - startTime);
                }
                L.debug("update msg, waitTime : {}, msgG size : {}", waitTime, msg.size());
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        hideLoading();
                        // msv_ma is read when this runs, so if refresh() ran meanwhile, these rows
                        // land in the newer adapter.
                        msv_ma.refresh(msg);
                    }
                }, waitTime);
            }

        });
    }


    /**
     * Sets the filter and shows the loading label; the posted callback of the reload hides it
     * again.
     */
    public void updateMsgByCid(String cid) {
        mCid = cid;
        showLoading();
        updateMsl();
    }

    public List<ImDb.MsgG> getMsgByCid(int from, int to) {
        // TextUtils.isEmpty treats null and "" alike, so both select the unfiltered query.
        return TextUtils.isEmpty(mCid) ? ImDbI.loadDb_(getContext()).listMsgG(from, to) : ImDbI.loadDb_(getContext()).listMsgGByCid(mCid, from, to);
    }

    public List<ImDb.MsgG> getMsgByCid() {
        return TextUtils.isEmpty(mCid) ? ImDbI.loadDb_(getContext()).listMsgG() : ImDbI.loadDb_(getContext()).listMsgGByCid(mCid);
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }


    private String currentServerStatus = "";

    public boolean isServerStatusChange() {
        return currentServerStatus == null || !currentServerStatus.equals(ims.getTaskStatus().toString()) ? true : false;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast only works for the in-process IMServiceBinder returned by CommonIMService. The
        // status is shown right away, and a reload picks up any rows written before the binding.
        this.ims = ((IMServiceBinder) service).im();
        L.debug("on service connected->current server status is {}", ims.getTaskStatus());
        showStatus((ims.getTaskStatus()));
        if (msv_ma != null) {
            msv_ma.notifyDataSetChanged();
        }
        updateMsl();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.msl_search) {
            // Requires the view's context to be an Activity. Any other click, such as the user
            // icon, only shows a toast.
            IMRecentContactSearchActivity.start((Activity) getContext());
        } else {
            Toast.makeText(getContext(), "正努力研发中...", Toast.LENGTH_SHORT).show();
        }
    }


    public void regRec() {
        // The registered flag makes repeated calls no-ops. BIND_AUTO_CREATE starts the service if
        // needed, and onServiceConnected arrives asynchronously later.
        if (!registered) {
            lbm.registerReceiver(srvs_change, new IntentFilter("SRVS_CHANGE"));
            lbm.registerReceiver(on_imc, new IntentFilter("ON_IMC"));
            lbm.registerReceiver(on_imc, new IntentFilter("ON_NMB"));
            lbm.registerReceiver(on_imc, new IntentFilter("ON_SME"));
            ctx.bindService(new Intent(ctx, CommonIMService.CLS), this, Context.BIND_AUTO_CREATE);
            registered = true;
        }
    }

    /**
     * Must follow a successful regRec: unbindService throws IllegalArgumentException for a
     * connection that is not bound.
     */
    public void unregRec() {
        lbm.unregisterReceiver(srvs_change);
        lbm.unregisterReceiver(on_imc);
        lbm.unregisterReceiver(on_imc);
        lbm.unregisterReceiver(on_imc);
        ctx.unbindService(this);
        registered = false;
    }

    public CommonIMService IMS() {
        return ims;
    }

    public void setTitleBarColor(String color) {
        this.color = color;
    }
}
