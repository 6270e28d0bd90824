/*
 * Shows a two-tab discussion feed (hot and new) in a pull-to-refresh list, first from a JSON copy
 * kept in SharedPreferences and then from the server. onCreate binds the views, draws the cached
 * page, then calls loadData, which either sends a GET built from key, page and PAGE_COUNT or, when
 * offline, ends the pending refresh or load-more. The HCall callback parses the reply: a refresh
 * or the first reply replaces the adapter and rewrites the cache, while later pages are appended
 * to whichever list came back. The fields key, page, isLoadMore and isOnrefresh carry the request
 * context from the listeners to the callback, and a local broadcast receiver, registered before
 * the compose screen opens, reacts to send results.
 */
package com.dy.rcp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.dy.pull2refresh.view.Pull2RefreshListView;
import com.dy.rcp.BaseActivity;
import com.dy.rcp.bean.DIscussHomeBean;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.LogUtil;
import com.dy.rcp.util.Tools;
import com.dy.rcp.view.adapter.DiscussHomeAdapter;
import com.dy.rcp.view.adapter.DiscussInvationSendAdapter;
import com.dy.rcpsdk.R;
import com.dy.sdk.bean.CardBean;
import com.dy.sdk.view.CreateCircleView;
import com.dy.sso.util.Dysso;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DiscussActivity extends BaseActivity
        implements CreateCircleView.SendCircleListener, CreateCircleView.SendDiscussOk,
        View.OnClickListener, RadioGroup.OnCheckedChangeListener,
        Pull2RefreshListView.OnRefreshListener, Pull2RefreshListView.OnLoadMoreListener {
    private static final Logger L = LoggerFactory.getLogger(DiscussActivity.class);
    public static final String DISCUSSCOUNT_KEY = "discussCount";
    /**
     * Sent on the first load and on pull refresh; it joins the other key values with commas, so
     * one request asks for the count, common, new and hot lists together.
     */
    public static final String ALL_KEY = "discussCount,common,newList,hotList";
    public static final String COMMENT_KEY = "common";
    public static final String newList_KEY = "newList";
    public static final String HOTLIST_KEY = "hotList";
    public FrameLayout frame_conent_layout;
    /**
     * Page size passed to the home URL with every request.
     */
    public static final int PAGE_COUNT = 10;
    Pull2RefreshListView listView;
    RadioGroup radioGroup;
    RadioButton rb_heat, rb_new;
    LocalBroadcastManager manager;
    private ImageView img_back, img_seach, img_edit;
    private ScrollView scrollView;
    private CreateCircleView createCircleView;
    //切换时 是否调用check了
    boolean check;
    /**
     * Chooses which lists the next request asks for: onRefresh resets it to ALL_KEY, while tab
     * changes and onLoadMore set it to the hot or new key.
     */
    public String key = ALL_KEY;
    /**
     * One-based page number shared by both tabs; on a tab switch the current value is parked in
     * adapter.newPage or adapter.HotPage and the other tab's value is restored.
     */
    public int page = 1;
    /**
     * True from onLoadMore until the request completes; loadMoreError checks it to decide whether
     * to take back the page increment.
     */
    private boolean isLoadMore;
    /**
     * This class only reads these, in onCheckedChanged, to turn load-more on or off for the tab
     * being shown.
     */
    public boolean hotLoadMore, newLoadMore;
    private MBro mBro;
    /**
     * Set by onRefresh so that onSuccess throws away the current adapter and rebuilds the list
     * from the reply.
     */
    private boolean isOnrefresh;
    private LogUtil logUtil;
    private Gson gson;
    private DiscussHomeAdapter adapter;
    /**
     * SharedPreferences file and key under which the last full home reply is stored as raw JSON.
     */
    private static final String DISCUSS_HOME_CACHE = "discussHome";
    private static final String DISCUSS_HOME_KEY = "json";
    View head_select_view;
    /**
     * Server time taken from the latest parsed reply, exposed through getServiceTime.
     */
    private long serviceTime;
    private RelativeLayout rela_top_not;
    private View noneDataView;
    private View noneIntenetView;
    private View error_view;
    private View loadDataView;
    private View LoadDataErrorView;
    /**
     * Action the local receiver filters on; the BRO_ACTION extra carries one of the start, ok or
     * error values, and BRO_CARRY_ENTITY carries the payload.
     */
    public static final String BRO_NAME = "MESSAGE_REPLY_MAKER";
    public static final String BRO_ACTION = "action";
    public static final String BRO_SEND_OK = "ok";
    public static final String BRO_SEND_ERROR = "error";
    public static final String BRO_SEND_START = "start";
    public static final String BRO_SEND_MARKER = "marker";
    public static final String BRO_CARRY_ENTITY = "entity";


    /**
     * The order matters: initView must run first because setCacheData uses listView, and
     * setCacheData runs before loadData so that a cached adapter already exists and loadData skips
     * the full-screen loading view.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discuss);
        logUtil = new LogUtil("DiscussActivity");
        gson = new Gson();
        initView();
        setCacheData();
        loadData();
    }

    @Override
    public void sendCircle(int type) {
    }

    @Override
    public void closeCircle() {
        HideCreateView();
    }

    public void setCreateCircleViewHint(String msgType) {
        createCircleView.setContentHint(msgType);
    }

    /**
     * Passes the discussion id to the compose view as its course id and toUid as its token.
     */
    public void setCreateDiscussId(String discussId, String toUid) {
        createCircleView.setCourseId(discussId);
        createCircleView.setToken(toUid);
    }

    @Override
    public void sendDisssCussOk(CardBean cardBean) {

    }

    /**
     * Only RESULT_OK with request code 22 and non-null data updates the counts in the list; every
     * other result, including code 22 with another result code, is forwarded to the compose view.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 22 && data != null) {
            int likecount = data.getIntExtra("likecount", 0);
            boolean islike = data.getBooleanExtra("islike", false);
            String discussid = data.getStringExtra("discussid");
            int commentCount = data.getIntExtra("commentcount", 0);
            upDateLikeCount(likecount, islike, discussid, commentCount);
        } else {
            createCircleView.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Scans every adapter item and updates like state, like count and comment count on each
     * discussion whose root id equals discussid; items of other types are skipped, and when
     * nothing matches the list is left as it is.
     */
    private void upDateLikeCount(int likecount, boolean isLike, String discussid, int commentCount) {
        if (adapter != null && !adapter.isEmpty()) {
            for (int i = 0; i < adapter.getCount(); i++) {
                Object obj = adapter.getItem(i);
                if (obj instanceof com.dy.rcp.bean.CardBean.DataEntity.DiscussEntity) {
                    com.dy.rcp.bean.CardBean.DataEntity.DiscussEntity bean = (com.dy.rcp.bean.CardBean.DataEntity.DiscussEntity) obj;
                    if (bean.getRoot().get_id().equals(discussid)) {
                        bean.getRoot().setIsLiked(isLike);
                        bean.getRoot().getCount().setLikeCount(likecount);
                        bean.getRoot().getCount().setCommentCount(commentCount);//更新评论数量
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    //获取服务器时间
    public long getServiceTime() {
        return serviceTime;
    }

    //先显示缓存数据
    private void setCacheData() {
        String json = getSaveCommitCache();
        if (!json.equals("")) {
            DIscussHomeBean bean = gson.fromJson(json, DIscussHomeBean.class);
            saveServiceTime(bean);
            adapter = new DiscussHomeAdapter(this, listView, bean);
            adapter.isCachce = true;
            listView.setAdapter(adapter);
        }
    }

    //网络请求数据加缓存
    private void loadData() {
        // Offline path: the pending load-more gives back its page, or the pending refresh is
        // ended; no request is sent.
        if (!Tools.isNetworkAvailable(DiscussActivity.this)) {
            if (isLoadMore) {
                loadMoreError();//上拉无网
            } else {
                isOnrefresh = false;
                listView.onRefreshComplete();
            }
            // The no-network screen only covers the list when there is nothing to show, so cached
            // items stay visible offline.
            if (adapter == null || adapter.isEmpty()) {
                showNoneIntenetView();
            }
        } else {
            // The loading overlay appears only when no adapter exists at all, which is the case on
            // a first start without a cache.
            if (adapter == null) {
                showLoadDataView();
            }
            // The URL reflects whatever key and page the caller set just before, for example
            // newList_KEY and page 3 after two load-mores on the new tab.
            String url = Config.getDiscussHomeUrl(key, page, PAGE_COUNT, Dysso.getToken());
            H.doGet(url, new HCall());
        }
    }

    //上拉加载数据成功
    private void loadMoreOk() {
        // Clears the load-more flag so a later failure does not roll back a page that already
        // loaded.
        isLoadMore = false;
        listView.onLoadMoreComplete();
    }

    //上拉加载失败
    private void loadMoreError() {
        if (isLoadMore) {
            page--;
            if (page < 1) page = 1;
            isLoadMore = false;
            listView.onLoadMoreComplete();
        }
    }

    public RadioButton getRb_heat() {
        return rb_heat;
    }

    public RadioButton getRb_new() {
        return rb_new;
    }

    public View getHead_select_view() {
        return head_select_view;
    }

    //reset UI状态
    private void resetListUiStatus() {
        // Stops both spinners so neither stays running after the list has been switched to another
        // tab.
        listView.onRefreshComplete();
        listView.onLoadMoreComplete();
    }

    /**
     * Ignored until an adapter exists. Switching from new to hot while on new page 2 saves the
     * first visible row in adapter.newItem, parks 2 in adapter.newPage, restores page from
     * adapter.HotPage and shows the hot data, and switching back does the reverse.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (adapter != null) {
            // While check is true, one change is consumed without swapping pages or data, and the
            // flag is then cleared.
            if (check) {
                check = false;
            } else {
                if (checkedId == R.id.rb_heat) {
                    adapter.newItem = adapter.pFirstVisibleItem;
                    if (!hotLoadMore) listView.setCanLoadMore(false);
                    else listView.setCanLoadMore(true);
                    adapter.newPage = page;
                    page = adapter.HotPage;
                    key = HOTLIST_KEY;
                    adapter.setIsHot(true);
                    adapter.setDataHot();
                } else if (checkedId == R.id.rb_new) {
                    adapter.hotItem = adapter.pFirstVisibleItem;
                    if (!newLoadMore) listView.setCanLoadMore(false);
                    else listView.setCanLoadMore(true);
                    adapter.HotPage = page;
                    page = adapter.newPage;
                    key = newList_KEY;
                    adapter.setIsHot(false);
                    adapter.setDataNew();
                }
                resetListUiStatus();
            }
        }
    }

    //上拉刷新数据
    @Override
    public void onLoadMore() {
        // Assumes an adapter exists; the key follows the tab the adapter currently shows, so each
        // tab pages its own list.
        if (adapter.getIsHot()) {
            key = HOTLIST_KEY;
        } else {
            key = newList_KEY;
        }
        //滚动到底部刷新
        page++;
        isLoadMore = true;
        loadData();
    }

    //下拉刷新数据
    @Override
    public void onRefresh() {
        // Starts over from page 1 and asks for every list; the broadcast receiver also calls this
        // after a post is sent.
        page = 1;
        isOnrefresh = true;//记录是否下拉刷新数据
        key = ALL_KEY;
        loadData();
    }

    @Override
    public void onClick(View v) {
        // Composing requires a valid session; without one the SSO login is started instead and
        // nothing opens.
        int id = v.getId();
        if (id == R.id.img_seach) {
            Intent intent = new Intent(this, DiscussSearchActivity.class);
            startActivity(intent);
        } else if (id == R.id.img_back) {
            finish();
        } else if (id == R.id.img_edit) {
            if (!Dysso.isSessionValid()) {
                Dysso.createInstance(this).login(this, new DiscussInvationSendAdapter.MSSOListener());
            } else {
                // The receiver is registered only on the first compose tap, which prevents double
                // registration; it stays registered until onDestroy.
                if (mBro == null) {
                    mBro = new MBro();
                    manager = LocalBroadcastManager.getInstance(this);
                    manager.registerReceiver(mBro, new IntentFilter(BRO_NAME));
                }
                Intent intent2 = new Intent(this, DiscussSendActivity.class);
                startActivity(intent2);
            }
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        // Unregisters only if a receiver was ever registered; the manager is fetched again if it
        // was never assigned.
        if (mBro != null) {
            if (manager == null)
                manager = LocalBroadcastManager.getInstance(DiscussActivity.this);
            manager.unregisterReceiver(mBro);
        }
    }

    /**
     * Handles send results from the compose screen: start does nothing, ok triggers a full
     * refresh, and error hands the carried user entity to the adapter. Broadcasts are dropped
     * while no adapter exists.
     */
    public class MBro extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (adapter == null || intent == null) return;
            String action = intent.getStringExtra(BRO_ACTION);
            if (action.equals(BRO_SEND_START)) {//发送动作已经开始了
            } else if (action.equals(BRO_SEND_OK)) {
                //发送已经成功
                onRefresh();
            } else if (action.equals(BRO_SEND_ERROR)) {
                DiscussSendActivity.UserEntity userEntity = (DiscussSendActivity.UserEntity) intent.getSerializableExtra(BRO_CARRY_ENTITY);
                if (adapter != null)
                    adapter.messageSendError(userEntity);
            }
        }
    }

    /**
     * Prefers the hot list's server time over the new list's; when the reply has neither list, the
     * previous value is kept.
     */
    private void saveServiceTime(DIscussHomeBean bean) {
        if (bean.getData() != null && bean.getData().getHotList() != null) {
            serviceTime = bean.getData().getHotList().getServerTime();
        } else if (bean.getData() != null && bean.getData().getNewList() != null) {
            serviceTime = bean.getData().getNewList().getServerTime();
        }
    }

    /**
     * Overwrites the single cached reply; commit writes it synchronously before returning.
     */
    private void saveCommitCache(String json) {
        SharedPreferences share = getSharedPreferences(DISCUSS_HOME_CACHE, MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        edit.putString(DISCUSS_HOME_KEY, json);
        edit.commit();
    }

    /**
     * Returns an empty string when nothing has been saved, which setCacheData treats as no cache.
     */
    private String getSaveCommitCache() {
        SharedPreferences share = getSharedPreferences(DISCUSS_HOME_CACHE, MODE_PRIVATE);
        return share.getString(DISCUSS_HOME_KEY, "");
    }

    /**
     * Receives the home request result; both callbacks read and change the activity's fields
     * directly.
     */
    class HCall extends HCallback.HCacheCallback {

        @Override
        public void onError(CBase request, String result, Throwable t) throws Exception {
            loadDataErrorShowUi();
            logUtil.E(result);
        }

        @Override
        public void onSuccess(CBase request, HResp response, String result) throws Exception {
            try {
                logUtil.E(result);
                DIscussHomeBean bean = gson.fromJson(result, DIscussHomeBean.class);
                // A reply without a data object is treated as an error, even when its code is 0.
                if (bean == null || bean.getData() == null) {
                    loadDataErrorShowUi();
                    return;
                }
                if (bean.getCode() == 0) {
                    // A refresh drops the adapter so that the branch below rebuilds the list from
                    // this reply.
                    if (isOnrefresh) {//如果刷新数据清除adapter
                        adapter = null;
                        isOnrefresh = false;
                        listView.onRefreshComplete();
                    }
                    // Replace path, taken on the first load, after a refresh, or while only cached
                    // data is shown: the reply becomes the new cache and the new adapter.
                    if (adapter == null || adapter.isCachce) {
                        saveCommitCache(result);
                        adapter = new DiscussHomeAdapter(DiscussActivity.this, listView, bean);
                        saveServiceTime(bean);
                        listView.setAdapter(adapter);
                        // Selecting the new tab fires onCheckedChanged only if the hot tab was
                        // checked, in which case the new adapter is switched to its new list and
                        // page.
                        rb_new.setChecked(true);
                        showListView();
                    } else {
                        // Append path for load-more pages: a reply with a hot list is added to the
                        // hot data, otherwise a reply with a new list is added to the new data.
                        saveServiceTime(bean);
                        if (bean.getData().getHotList() != null) {
                            adapter.addHotData(bean);
                        } else if (bean.getData().getNewList() != null) {
                            adapter.addNewData(bean);
                        }
                        loadMoreOk();
                    }
                } else {
                    loadDataErrorShowUi();
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                loadDataErrorShowUi();
            }
        }
    }

    /**
     * The error view replaces the list only when nothing is shown. A pending load-more gives back
     * its page and a pending refresh is dropped.
     */
    private void loadDataErrorShowUi() {
        if (adapter == null || adapter.isEmpty()) {
            showLoadDataErrorView();
        }
        loadMoreError();
        isOnrefresh = false;
        listView.onRefreshComplete();
    }

    /**
     * The radio listener is attached before rb_new is checked, but adapter is still null at that
     * point, so that call changes nothing.
     */
    private void initView() {
        rela_top_not = (RelativeLayout) findViewById(R.id.rela_top_not);
        frame_conent_layout = (FrameLayout) findViewById(R.id.frame_conent_layout);
        listView = (Pull2RefreshListView) findViewById(R.id.listView);
        radioGroup = (RadioGroup) findViewById(R.id.rg);
        rb_heat = (RadioButton) findViewById(R.id.rb_heat);
        rb_new = (RadioButton) findViewById(R.id.rb_new);
        head_select_view = findViewById(R.id.head_select);
        //只是显示哪种状态
        loadDataView = findViewById(R.id.load_data);
        LoadDataErrorView = findViewById(R.id.load_error);
        noneDataView = findViewById(R.id.none_data);
        noneIntenetView = findViewById(R.id.none_internet);
        error_view = findViewById(R.id.error_view);
        img_back = (ImageView) findViewById(R.id.img_back);
        img_edit = (ImageView) findViewById(R.id.img_edit);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        createCircleView = (CreateCircleView) findViewById(R.id.create_circle);
        createCircleView.setSendDiscussOk(this);
        createCircleView.setSendCircleListener(this);
        createCircleView.setPriveteButtonShow(false);
        // The compose view starts with empty ids and the DMS and file server addresses, and is
        // hidden until showCreateView.
        createCircleView.init("", "", "", Config.getDMSSrvAddr(), Config.getFSSrvAddr());
        createCircleView.setIsSendDisscuss(true);
        createCircleView.setVisibility(View.GONE);
        img_back.setOnClickListener(this);
        radioGroup.setOnCheckedChangeListener(this);
        rb_new.setChecked(true);
        listView.setCanLoadMore(true);
        listView.setCanRefresh(true);
        listView.setAutoLoadMore(true);
        listView.setOnRefreshListener(this);
        listView.setOnLoadListener(this);
        img_seach = (ImageView) findViewById(R.id.img_seach);
        img_seach.setOnClickListener(this);
        img_edit.setOnClickListener(this);
    }

    public boolean isShowCreateView() {
        // Reports the scroll container's visibility, which showCreateView and HideCreateView
        // toggle along with the keyboard.
        return scrollView.getVisibility() == View.VISIBLE;
    }

    public void showCreateView() {
        scrollView.setVisibility(View.VISIBLE);
        createCircleView.showKey();
    }

    public void HideCreateView() {
        // INVISIBLE rather than GONE, so the container keeps its layout space while hidden.
        scrollView.setVisibility(View.INVISIBLE);
        createCircleView.hideKey();
    }

    private void showLoadDataView() {
        // Each status helper shows the status container with exactly one child visible and hides
        // the content frame; showListView does the reverse.
        error_view.setVisibility(View.VISIBLE);
        loadDataView.setVisibility(View.VISIBLE);
        LoadDataErrorView.setVisibility(View.GONE);
        noneIntenetView.setVisibility(View.GONE);
        noneDataView.setVisibility(View.GONE);
        frame_conent_layout.setVisibility(View.GONE);
    }

    private void showLoadDataErrorView() {
        error_view.setVisibility(View.VISIBLE);
        loadDataView.setVisibility(View.GONE);
        LoadDataErrorView.setVisibility(View.VISIBLE);
        noneIntenetView.setVisibility(View.GONE);
        noneDataView.setVisibility(View.GONE);
        frame_conent_layout.setVisibility(View.GONE);
    }

    private void showNoneIntenetView() {
        error_view.setVisibility(View.VISIBLE);
        loadDataView.setVisibility(View.GONE);
        LoadDataErrorView.setVisibility(View.GONE);
        noneIntenetView.setVisibility(View.VISIBLE);
        noneDataView.setVisibility(View.GONE);
        frame_conent_layout.setVisibility(View.GONE);
    }

    private void showNoneDataView() {
        error_view.setVisibility(View.VISIBLE);
        loadDataView.setVisibility(View.GONE);
        LoadDataErrorView.setVisibility(View.GONE);
        noneIntenetView.setVisibility(View.GONE);
        noneDataView.setVisibility(View.VISIBLE);
        frame_conent_layout.setVisibility(View.GONE);
    }

    private void showListView() {
        error_view.setVisibility(View.GONE);
        loadDataView.setVisibility(View.GONE);
        LoadDataErrorView.setVisibility(View.GONE);
        noneIntenetView.setVisibility(View.GONE);
        noneDataView.setVisibility(View.GONE);
        frame_conent_layout.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a placeholder post from the user entity: its id is the entity's marker, photo data
     * paths become its images, and its creation time comes from the local clock. The new Intent
     * carries only the bean, so addItemToAdapter sees no action and no marker.
     */
    private void MessageSendStart(Intent intent) {
        DiscussSendActivity.UserEntity userEntity = (DiscussSendActivity.UserEntity) intent.getSerializableExtra(BRO_CARRY_ENTITY);
        CardBean bean = new CardBean();
        CardBean.DataEntity data = new CardBean.DataEntity();
        bean.setData(data);
        data.setDiscuss(new ArrayList<CardBean.DataEntity.DiscussEntity>());
        CardBean.DataEntity.DiscussEntity discussEntity = new CardBean.DataEntity.DiscussEntity();
        discussEntity.setRoot(new CardBean.DataEntity.DiscussEntity.RootEntity());
        discussEntity.getRoot().set_id(userEntity.marker);
        discussEntity.getRoot().setContent(userEntity.content);
        discussEntity.getRoot().setFiles(new CardBean.DataEntity.DiscussEntity.RootEntity.FilesEntity());
        discussEntity.getRoot().getFiles().setIMG(new ArrayList<String>());
        discussEntity.getRoot().setCount(new CardBean.DataEntity.DiscussEntity.RootEntity.CountEntity());
        discussEntity.getRoot().setOwnerId(Dysso.getUid());
        discussEntity.setReplys(new ArrayList<>());
        discussEntity.getRoot().setCreateTime(System.currentTimeMillis());
        if (userEntity.photos != null && !userEntity.photos.isEmpty()) {
            for (int i = 0; i < userEntity.photos.size(); i++) {
                discussEntity.getRoot().getFiles().getIMG().add(userEntity.photos.get(i).getDataPath());
            }
        }
        data.getDiscuss().add(discussEntity);
        discussEntity.setScopes(userEntity.scropes);
        Intent i = new Intent();
        i.putExtra(BRO_CARRY_ENTITY, bean);
        addItemToAdapter(i);
    }

    private void SendErrorMessagePrompt() {
        // Reads the stored offline messages for the current token, clears the whole preferences
        // file before parsing, then logs how many were found and each index.
        SharedPreferences shard = getSharedPreferences(DiscussSendActivity.SAVE_TEMP_MESSAGE, MODE_PRIVATE);
        String e = shard.getString(Dysso.getToken(), "");//获取离线消息
        shard.edit().clear().commit();
        if (!e.equals("")) {//有需要进行发送的数据
            Gson gson = new Gson();
            DiscussSendActivity.MessageList messageList = gson.fromJson(e, DiscussSendActivity.MessageList.class);
            logUtil.E("查看有没离线需要发送");
            if (messageList.list != null && messageList.list.size() > 0) {
                logUtil.E("有离线信息" + messageList.list.size() + "条");
                for (int i = 0; i < messageList.list.size(); i++) {
                    logUtil.E("发送离线信息" + (i + 1) + "条");
                }
            } else {
                logUtil.E("无离线需要发送");
            }
        }
    }

    /**
     * Converts the first discussion to the rcp bean type by a JSON round trip and updates
     * adapter.newList through removeTempEntity before any visible-list change. Changes to the
     * visible list are skipped while the hot tab is shown or the list is null.
     */
    private void addItemToAdapter(Intent intent) {
        CardBean cardBean = (CardBean) intent.getSerializableExtra(BRO_CARRY_ENTITY);
        List<CardBean.DataEntity.DiscussEntity> discuss = cardBean.getData().getDiscuss();
        if (discuss == null || discuss.isEmpty()) return;
        String marker = intent.getStringExtra(BRO_SEND_MARKER);
        if (intent.getStringExtra(BRO_ACTION) != null && intent.getStringExtra(BRO_ACTION).equals(BRO_SEND_OK)) {
            // Server time is taken from the carried bean only when the intent's action is ok.
            serviceTime = cardBean.getData().getServerTime();
        }
        String json = gson.toJson(discuss.get(0));
        com.dy.rcp.bean.CardBean.DataEntity.DiscussEntity entity = gson.fromJson(json, com.dy.rcp.bean.CardBean.DataEntity.DiscussEntity.class);
        if (entity != null) {
            removeTempEntity(entity, marker);
            if (adapter.getIsHot() || adapter.getList() == null) return;
            // An id starting with "marker" is a pending post and is inserted at the adapter's
            // select position.
            if (entity.getRoot().get_id().startsWith("marker")) {
                adapter.getList().add(adapter.getSelect_position(), entity);
            } else {
                boolean isAdd = false;
                // A confirmed post replaces the pending item whose id equals the marker at the
                // same index; for example a match at 3 in a list of 5 is removed and the post is
                // inserted at 3. Without a match it goes to the select position.
                for (int i = 0; i < adapter.getList().size(); i++) {
                    if (adapter.getList().get(i) instanceof com.dy.rcp.bean.CardBean.DataEntity.DiscussEntity) {
                        if (((com.dy.rcp.bean.CardBean.DataEntity.DiscussEntity) adapter.getList().get(i)).getRoot().get_id().equals(marker)) {
                            int index = i;
                            adapter.getList().remove(i);
                            if (index < 0) index = 0;
                            else if (index >= adapter.getList().size()) index--;
                            adapter.getList().add(index, entity);
                            isAdd = true;
                            break;
                        }
                    }
                }
                if (!isAdd) adapter.getList().add(adapter.getSelect_position(), entity);
            }
            // Registers the current user under their uid so the row can show its owner, then
            // resets the adapter's marker state and redraws.
            adapter.getUsr().put(Dysso.getUid(), Tools.getCurrentUsr());
            adapter.resetmarkeer();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Keeps adapter.newList in step with the visible list: a pending post is put first, with the
     * list created when missing. A confirmed post replaces its matching placeholder one slot
     * earlier, so a match at 2 is re-inserted at 1 and a match at 0 stays at 0; without a match it
     * goes to the select position.
     */
    private void removeTempEntity(com.dy.rcp.bean.CardBean.DataEntity.DiscussEntity entity, String marker) {
        if (entity.getRoot().get_id().startsWith("marker")) {
            if (adapter.newList.getDiscuss() == null) adapter.newList.setDiscuss(new ArrayList<>());
            adapter.newList.getDiscuss().add(0, entity);
            return;
        } else {
            for (int i = 0; i < adapter.newList.getDiscuss().size(); i++) {
                com.dy.rcp.bean.CardBean.DataEntity.DiscussEntity discus = adapter.newList.getDiscuss().get(i);
                if (discus.getRoot().get_id().equals(marker)) {
                    int index = i - 1;
                    adapter.newList.getDiscuss().remove(i);
                    if (index < 0)
                        index = 0;
                    adapter.newList.getDiscuss().add(index, entity);
                    return;
                }
            }
            adapter.newList.getDiscuss().add(adapter.getSelect_position(), entity);
        }
    }
}
