/*
 * Shows a course's appraisals, each with a vote of 1, 2 or 3, in a paged list that loads more rows
 * on demand. A radio group picks a vote range and a checkbox sets the empty flag. Each filter
 * change resets page to 1, drops the adapter and calls loadData, which builds a URL from those
 * values and fetches it with an HCall tagged by requestSeq. handData parses the reply, refreshes
 * the per-vote counters through setCount, and either creates the adapter (first page) or appends
 * to it. The show* methods switch which of the list, loading, error, no-network and no-data views
 * are visible, and updateContent/updateData insert a freshly posted appraisal without reloading.
 */
package com.dy.rcp.view.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dy.pull2refresh.view.Pull2RefreshListView;
import com.dy.rcp.activity.NewlyCourseDetailActivity;
import com.dy.rcp.bean.AppraiseBean;
import com.dy.rcp.bean.CardBean;
import com.dy.rcp.bean.NewlyCourseDetailBean;
import com.dy.rcp.bean.SendAppraiseRetrunBean;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.LogUtil;
import com.dy.rcp.util.ScreenUtil;
import com.dy.rcp.util.Tools;
import com.dy.rcp.view.adapter.AppraiseAdapter;
import com.dy.rcpsdk.R;
import com.dy.sdk.bean.SendAppraiseReplyBean;
import com.dy.sdk.view.LoadingView;
import com.dy.sso.util.Dysso;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;

/**
 * The fragment is its own listener for the checkbox, radio group, retry clicks and load-more, and
 * serves as the host activity's ShowAction so that activity can drive the same state views.
 */
public class FragmentNewlyCourseAppraise extends Fragment implements CompoundButton.OnCheckedChangeListener,View.OnClickListener,RadioGroup.OnCheckedChangeListener,Pull2RefreshListView.OnLoadMoreListener,NewlyCourseDetailActivity.ShowAction{
    public final static String COURSE_ID="course_id";
    public final static String IS_LIVE="is_live";
    public final static int PAGE_COUNT=10;
    /**
     * Always stores IS_LIVE as true, so a fragment built here inflates fragment_course_direct and
     * skips the fixed list height that initView applies in the non-live case.
     */
    public static FragmentNewlyCourseAppraise newInstance(String courseId) {
        Bundle bundle = new Bundle();
        bundle.putString(COURSE_ID, courseId);
        bundle.putBoolean(IS_LIVE,true);
        FragmentNewlyCourseAppraise fragmentNewlyCourseAppraise= new FragmentNewlyCourseAppraise();
        fragmentNewlyCourseAppraise.setArguments(bundle);
        return fragmentNewlyCourseAppraise;
    }
    private LoadingView loadView;
    private Pull2RefreshListView cListView;
    private View no_net,load_error,not_data,no_net_ch;
    private View error_view;
    private LogUtil logUtil;
    private RadioGroup rg;
    private TextView tvScore,tv_prompt;
    private CheckBox checkBox;
    private View rootView;
    private Activity activity;
    private AppraiseAdapter adapter;
    private Gson gson;
    private String courseId;
    private boolean isLive;
    private NewlyCourseDetailBean bean;
    /**
     * page is 1-based and counts pages of PAGE_COUNT rows; min..max is the vote range sent to the
     * server, where 0..4 means all votes, and max==4 is also the "all" test in updateContent and
     * updateData.
     */
    private int page=1;
    private int min=0;
    private int max=4;
    /**
     * Generation of the current list; responses of an older generation are ignored.
     */
    private int requestSeq=0;
    /**
     * Set to 1 or 0 by the checkbox and sent as the first URL argument; while it is 1, updateData
     * does not insert an appraisal whose first text is empty.
     */
    private int empty=1;
    private View ra_select;
    /**
     * Per-vote totals, overwritten by setCount from server statistics and incremented by
     * updateData when a new appraisal is posted; judgeNone also reads them.
     */
    int likeCount=0;
    int generalCount=0;
    int likeStepCount=0;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run before judgeAction, because loadData uses cListView to post the
        // delayed no-network view.
        logUtil=new LogUtil("FragmentNewlyCourseAppraise");
        Bundle bundle=getArguments();
        courseId=bundle.getString(COURSE_ID);
        isLive=bundle.getBoolean(IS_LIVE,false);
        if (isLive){
            rootView=inflater.inflate(R.layout.fragment_course_direct,null);
        }else {
            rootView=inflater.inflate(R.layout.fragment_course_appraise,null);
        }
        activity=getActivity();
        // bean stays null when the host is another activity, and onClick uses that null to decide
        // how a retry reloads.
        if (activity instanceof NewlyCourseDetailActivity){
            bean=((NewlyCourseDetailActivity)activity).getBean();
        }
        gson=new Gson();
        initView();
        judgeAction();
        return rootView;
    }
    private void judgeAction(){
        loadData();
    }
    public AppraiseAdapter getAdapter(){
        return adapter;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * With no network, a fresh list shows the no-network view after 200 ms, while a load-more
     * rolls back its page increment. Otherwise requestSeq is bumped only for page 1, so load-more
     * requests share the generation of the list they extend. Each filter reset starts a new
     * generation, so replies still pending for the old filter are ignored. Example: choosing the
     * like filter with the checkbox checked requests getCountAppraiseUrl(1, courseId, 1, 1, 1,
     * 10).
     */
    private void loadData(){
        if (!Tools.isNetworkAvailable(getContext())){
            if (adapter == null){
                cListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showNoneNetWord();
                    }
                },200);
            }else{
                loadMoreError();
            }
        }else{
            if (adapter==null){
                showLoadData();
            }
            if (page==1){
                requestSeq++;
            }
            String url=Config.getCountAppraiseUrl(empty,courseId,min,max,page,PAGE_COUNT);
            H.doGet(url,new HCall(requestSeq));
        }
    }
    @Override
    public void onLoadMore() {
        // The page is advanced before the request; if it fails, loadMoreError steps it back so the
        // same page is asked for next time.
        page++;
        loadData();
    }
    /**
     * isAutosSetCheck, while true, makes the next radio change be swallowed once. isNotMore is set
     * by notLoadMore, cleared at the start of each handData, and read by addLastItem.
     */
    boolean isAutosSetCheck,isSet,isNotMore;
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The flag is reset here, so exactly one change event is ignored per time it is set.
        if (isAutosSetCheck){
            isAutosSetCheck=false;
        }else{
            // r1 covers the whole 0..4 range; r2, r3 and r4 each narrow min and max to a single
            // vote value.
            if (checkedId==R.id.r1){//全部
                min=0;
                max=4;
            }else if (checkedId==R.id.r2){//赞,max=1,min=1
                min=1;
                max=1;
            }else if (checkedId==R.id.r3){//中,max=2,min=2
                min=2;
                max=2;
            }else if (checkedId==R.id.r4){//踩,max=3,min=3
                min=3;
                max=3;
            }
            // Clearing the adapter makes handData treat the next reply as a first page and replace
            // the list instead of appending.
            page=1;
            adapter=null;
            loadData();
        }
    }

    /**
     * Labels radio buttons 1 to 3 with the counts of votes 1, 2 and 3, using 0 for a vote absent
     * from the statistics. When data is present, it also sets the like percentage and the total on
     * button 0. Example: statistics vote1=6, vote2=3, vote3=1 give total 10, f=0.6, "60%赞过" and
     * All 10. It runs on every page reply, load-more included.
     */
    public void setCount(AppraiseBean bean){
        List<AppraiseBean.Statistic> list;
        if (bean != null && bean.getData() != null ){
            list=bean.getData().getStatistics();
        }else{
            list=new ArrayList<>();
        }
        if (list==null){
            list=new ArrayList<>();
        }
        // zC holds the vote-1 count for the percentage; total sums the counts of every statistic
        // entry, whatever its vote.
        int zC=0,total=0;
        boolean isZ=false;
        boolean isY=false;
        boolean isC=false;
        if (list!=null && !list.isEmpty()){
            for (int i=0;i<list.size();i++){
                AppraiseBean.Statistic entity=list.get(i);
                if (entity.getVote()==1){
                    isZ=true;
                    zC=entity.getCount();
                    ((RadioButton)rg.getChildAt(1)).setText(getContext().getString(R.string.like)+"\n"+entity.getCount());
                    likeCount=entity.getCount();
                }else if (entity.getVote()==2){
                    isY=true;
                    ((RadioButton)rg.getChildAt(2)).setText(getContext().getString(R.string.general)+"\n"+entity.getCount());
                    generalCount=entity.getCount();
                }else if (entity.getVote()==3){
                    isC=true;
                    ((RadioButton)rg.getChildAt(3)).setText(getContext().getString(R.string.likeStep)+"\n"+entity.getCount());
                    likeStepCount=entity.getCount();
                }
                total+=entity.getCount();
            }
        }
        if (!isZ){
            ((RadioButton)rg.getChildAt(1)).setText(getContext().getString(R.string.like)+"\n0");
        }
        if (!isY){
            ((RadioButton)rg.getChildAt(2)).setText(getContext().getString(R.string.general)+"\n0");
        }
        if (!isC){
            ((RadioButton)rg.getChildAt(3)).setText(getContext().getString(R.string.likeStep)+"\n0");
        }
        if  (bean != null && bean.getData() != null ){
            float f=0;
            // With no likes the rate stays 0 and no division is done, which also covers an empty
            // statistics list where total is 0.
            if (zC!=0){
                f=zC*1f/total;
            }
            // The int cast truncates rather than rounds: 2 likes out of 3 give 0.666, shown as
            // 66%.
            int ff= (int) (f*100);
            tvScore.setText(ff+"%赞过");
            ((RadioButton)rg.getChildAt(0)).setText(getContext().getString(R.string.all)+"\n"+ total);

        }
    }
    @Override
    public void onClick(View v) {
        int id=v.getId();
        if (id==R.id.no_net_ch || id==R.id.load_error){
            if (bean == null && !isLive){
                if (activity instanceof NewlyCourseDetailActivity){
                    ((NewlyCourseDetailActivity)activity).loadData();
                }
                showLoadData();
            }else{
                showLoadData();
                page=1;
                adapter=null;
                loadData();
            }
        }
    }

    /**
     * Parses one page reply. A page with fewer than PAGE_COUNT rows ends paging (7 rows stop it,
     * 10 keep it on). Rows go into a new adapter when none exists, or are appended. An empty page
     * only stops paging, unless nothing is listed yet, in which case the no-data view is shown. A
     * null, empty or unparsable reply rolls back the page and shows the error view, which
     * showLoadError does only when the list is still empty.
     */
    private void handData(String s) {
        isNotMore=false;
        if (s!=null && !s.equals("")){
            try{
                AppraiseBean bean=gson.fromJson(s,AppraiseBean.class);
                if (bean==null){
                    notLoadMore();
                    showLoadError();
                }else{
                    setCount(bean);
                    if (bean.getData()!=null && bean.getData().getApps()!=null && !bean.getData().getApps().isEmpty()){
                        if (bean.getData().getApps().size() < PAGE_COUNT){
                            notLoadMore();
                        }else {
                            cListView.setCanLoadMore(true);
                        }
                        // A null adapter means this is the first page of the current filter, so
                        // the list is created and the content view shown; later pages only finish
                        // the load-more spinner.
                        if (adapter==null){
                            adapter=new AppraiseAdapter(bean,cListView,getActivity(),this);
                            cListView.setAdapter(adapter);
                            showContent();
                        }else{
                            adapter.addData(bean);
                            loadMoreOK();
                        }
                    }else{
                        // On a load-more an empty page just disables paging and leaves the rows
                        // already shown untouched.
                        notLoadMore();
                        if (adapter==null&&
                                (bean.getData().getApps()==null || bean.getData().getApps().isEmpty())){
                            showNoneData();
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
                loadMoreError();
                showLoadError();
            }
        }else{
            loadMoreError();
            showLoadError();
        }
    }
    /**
     * For the single-vote filters (max 1, 2 or 3), installs the default one-item list when another
     * vote category has a count or isNone is true; for the all range (max 4) it does nothing.
     */
    private void judgeNone(boolean isNone){
        if (max==1){
            if (generalCount != 0 || likeStepCount != 0 || isNone){
                setDefaultAdapter();
                showContent();
            }
        }else if (max==2){
            if (likeCount != 0 || likeStepCount != 0 || isNone){
                setDefaultAdapter();
                showContent();
            }
        }else if (max==3){
            if (likeCount != 0 || generalCount != 0 || isNone){
                setDefaultAdapter();
                showContent();
            }
        }
    }
    private void loadMoreOK(){
        cListView.onLoadMoreComplete();
    }
    /**
     * Undoes the increment made by onLoadMore, clamped so page never drops below 1, and stops the
     * list's load-more indicator.
     */
    private void loadMoreError(){
        page--;
        if (page<=0){
            page=1;
        }
        cListView.onLoadMoreComplete();
    }
    /**
     * Stops the indicator, disables further paging and records that the last page was reached.
     */
    private void notLoadMore(){
        cListView.onLoadMoreComplete();
        cListView.setCanLoadMore(false);
        isNotMore=true;
    }
    /**
     * The trailing item is added only when the list already has rows and paging has ended.
     */
    private void addLastItem(){
        if (adapter!=null&&!adapter.isEmpty()&&isNotMore){
            adapter.addLastItem();
        }
    }
    /**
     * Looks up all views, wires listeners and, on the non-live layout, gives the list a fixed
     * height: screen height minus status bar, 230 dp and the filter bar height.
     */
    private void initView(){
        tvScore=(TextView)rootView.findViewById(R.id.tvScore);
        cListView=(Pull2RefreshListView) rootView.findViewById(R.id.listView);
        no_net=rootView.findViewById(R.id.none_internet);
        no_net.setBackgroundColor(Color.WHITE);
        not_data=rootView.findViewById(R.id.none_data);
        not_data.setEnabled(false);
        loadView=(LoadingView)rootView.findViewById(R.id.load_data);
        load_error=rootView.findViewById(R.id.load_error);
        rg=(RadioGroup)rootView.findViewById(R.id.rg);
        ra_select=rootView.findViewById(R.id.ra_select);
        no_net_ch=rootView.findViewById(R.id.no_net_ch);
        error_view=rootView.findViewById(R.id.error_view);
        tv_prompt=(TextView)rootView.findViewById(R.id.tv_prompt);
        checkBox=(CheckBox) rootView.findViewById(R.id.check);
        no_net.setVisibility(View.GONE);
        no_net_ch.setBackgroundColor(Color.WHITE);
        // Paging starts enabled; handData or notLoadMore turns it off once a short or empty page
        // arrives.
        cListView.setCanLoadMore(true);
        cListView.setOnLoadListener(this);
        rg.setOnCheckedChangeListener(this);
        load_error.setOnClickListener(this);
        no_net_ch.setOnClickListener(this);
        tv_prompt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the prompt text clicks the checkbox, which toggles it and so fires the
                // CompoundButton listener that reloads with the other empty value.
                checkBox.performClick();
            }
        });
        checkBox.setOnCheckedChangeListener(this);
        int height= ScreenUtil.getScreenHeight(getContext())- ScreenUtil.getStatusHeight(getContext())
                - ScreenUtil.dip2px(getContext(),230)-ra_select.getHeight();
        if (!isLive){
            cListView.getLayoutParams().height=height;
            cListView.requestLayout();
            setAbnormalViewHeight();
        }
    }
    /**
     * The non-live layout gets fixed 260 dp and 400 dp heights for the error and no-network views;
     * otherwise both fill the screen height minus 135 dp.
     */
    private void setAbnormalViewHeight(){
        if (!isLive){
            error_view.getLayoutParams().height=ScreenUtil.dip2px(getContext(),260);
            no_net_ch.getLayoutParams().height=ScreenUtil.dip2px(getContext(),400);
            error_view.requestLayout();
            no_net_ch.requestLayout();
        }else{
            int height=ScreenUtil.getScreenHeight(getContext())- ScreenUtil.dip2px(getContext(),135);
            error_view.getLayoutParams().height=height;
            no_net_ch.getLayoutParams().height=height;
            error_view.requestLayout();
            no_net_ch.requestLayout();
        }
    }


    /**
     * Checked means empty=1. Either way the list is rebuilt from page 1, just like a radio filter
     * change.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked){
            empty=1;
        }else{
            empty=0;
        }
        page=1;
        adapter=null;
        loadData();
    }

    /**
     * Remembers the requestSeq value current when the request was made. A reply whose seq no
     * longer matches belongs to a list that a later filter change has replaced, and is dropped.
     */
    class HCall extends HCallback.HCacheCallback {
        final int seq;
        HCall(int seq){
            this.seq=seq;
        }
        @Override
        public void onError(CBase stringCBase, String s, Throwable throwable) throws Exception {
            if (seq!=requestSeq){
                return;
            }
            // The error view appears only if no list is shown yet, while the page rollback always
            // happens, so a failed load-more can be retried.
            showLoadError();
            loadMoreError();
            logUtil.E("加载失败:" + s);
        }
        @Override
        public void onSuccess(CBase stringCBase, HResp hResp, String s){
            if (seq!=requestSeq){
                return;
            }
            handData(s);
        }
    }

    /**
     * Each show* method applies its visibility changes through runOnUiThread, so it can be called
     * from the network callbacks; it does nothing without an activity.
     */
    @Override
    public void showLoadError() {
        // Guarded by a null adapter, so a failing later page never hides rows already listed.
        if (adapter == null && activity!= null ){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    error_view.setVisibility(View.VISIBLE);
                    cListView.setVisibility(View.GONE);
                    not_data.setVisibility(View.GONE);
                    no_net_ch.setVisibility(View.GONE);
                    loadView.setVisibility(View.GONE);
                    load_error.setVisibility(View.VISIBLE);
                    ra_select.setVisibility(View.VISIBLE);
                }
            });

        }
    }

    @Override
    public void showContent() {
        if (activity!= null ){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    error_view.setVisibility(View.GONE);
                    cListView.setVisibility(View.VISIBLE);
                    not_data.setVisibility(View.GONE);
                    no_net_ch.setVisibility(View.GONE);
                    loadView.setVisibility(View.GONE);
                    load_error.setVisibility(View.GONE);
                    ra_select.setVisibility(View.VISIBLE);
                }
            });

        }
    }

    @Override
    public void showNoneNetWord() {
        if (activity!= null ){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    error_view.setVisibility(View.GONE);
                    cListView.setVisibility(View.GONE);
                    not_data.setVisibility(View.GONE);
                    no_net_ch.setVisibility(View.VISIBLE);
                    loadView.setVisibility(View.GONE);
                    load_error.setVisibility(View.GONE);
                    ra_select.setVisibility(View.GONE);
                }
            });

        }
    }

    @Override
    public void showLoadData() {
        if (activity!= null ){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // During loading the error container stays visible with the loading view,
                    // while the list and the other state views are hidden.
                    error_view.setVisibility(View.VISIBLE);
                    cListView.setVisibility(View.GONE);
                    not_data.setVisibility(View.GONE);
                    no_net_ch.setVisibility(View.GONE);
                    loadView.setVisibility(View.VISIBLE);
                    load_error.setVisibility(View.GONE);
                    ra_select.setVisibility(View.VISIBLE);
                }
            });

        }
    }

    @Override
    public void showNoneData() {
        // Applies only while nothing is listed; if the host activity reports that its own load
        // failed, the error view is shown instead of the no-data view.
        if (activity != null && adapter == null ){
            if (activity instanceof NewlyCourseDetailActivity && ((NewlyCourseDetailActivity)activity).getIsLoadError()){
                showLoadError();
            }else{
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        error_view.setVisibility(View.VISIBLE);
                        cListView.setVisibility(View.GONE);
                        no_net_ch.setVisibility(View.GONE);
                        loadView.setVisibility(View.GONE);
                        load_error.setVisibility(View.GONE);
                        not_data.setVisibility(View.VISIBLE);
                        ra_select.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }

    @Override
    public void setData(NewlyCourseDetailBean bean) {

    }

    /**
     * Builds an adapter with no data plus its last item, shows it and disables paging, giving a
     * list whose only row is that item.
     */
    private void setDefaultAdapter(){
        adapter=new AppraiseAdapter(null,cListView,getContext(),this);
        adapter.addLastItem();
        cListView.setAdapter(adapter);
        showContent();
        notLoadMore();
    }
    /**
     * s is the JSON reply to a posted appraisal. With a list present, the adapter updates it
     * against the current max. Otherwise, when the vote matches the filter or the filter is all, a
     * one-row AppraiseBean is built: the reply data, a statistic of count 1 for that vote, the
     * activity's server time and the current user. Only JsonSyntaxException is caught here.
     */
    public void updateContent(String s, String appraiseContent) {
        try {
            if (adapter!=null){
                adapter.updateAppraiseContent(s,appraiseContent,max);
            }else{
                Gson gson=new Gson();
                SendAppraiseReplyBean entity=gson.fromJson(s,SendAppraiseReplyBean.class);
                // Example: under the general filter (max=2) a reply with vote 1 is not listed,
                // while under the all filter (max=4) any vote is.
                if (entity.getData().getScores().getVote()==max || max==4){
                    // Serialising the reply data and parsing it back as AppsEntity carries over
                    // the fields the two classes share by JSON name.
                    String str=gson.toJson(entity.getData());
                    AppraiseBean.DataEntity.AppsEntity dataEntity=gson.fromJson(str,AppraiseBean.DataEntity.AppsEntity.class);
                    AppraiseBean b=new AppraiseBean();
                    AppraiseBean.DataEntity dataEntitie=new AppraiseBean.DataEntity();
                    ArrayList<AppraiseBean.DataEntity.AppsEntity> list=new ArrayList<AppraiseBean.DataEntity.AppsEntity>();
                    list.add(dataEntity);
                    dataEntitie.setApps(list);
                    if (activity instanceof NewlyCourseDetailActivity){
                        dataEntitie.setServeTime(((NewlyCourseDetailActivity)activity).getBean().data.serverTime);
                    }
                    List<AppraiseBean.Statistic> statisList=new ArrayList<>();
                    AppraiseBean.Statistic statistic=new AppraiseBean.Statistic();
                    statistic.setCount(1);
                    statistic.setVote(entity.getData().getScores().getVote());
                    statisList.add(statistic);
                    dataEntitie.setStatistics(statisList);
                    CardBean.Usr usr=Tools.getCurrentUsr();
                    // The current user is put into a uid-to-user map keyed by the current uid.
                    HashMap<String,CardBean.Usr> uH=new HashMap<>();
                    uH.put(Dysso.getUid(),usr);
                    dataEntitie.setUser(uH);
                    b.setData(dataEntitie);
                    adapter=new AppraiseAdapter(b,cListView,getContext(),this);
                    cListView.setAdapter(adapter);
                    showContent();
                }
            }
        }catch (JsonSyntaxException e){
            e.printStackTrace();
        }
    }
    /**
     * Ids of appraisals already added to the counters, so a repeated updateData for the same
     * appraisal does not count it twice.
     */
    List<String> listID=new ArrayList<>();
    /**
     * Counters change only for a reply with scores, an id not yet counted and isUpdate false.
     * Example: like 5, general 2, likeStep 1 plus a new vote-1 appraisal give like 6 and All 9.
     * The row is then added when isScroe matches the current filter or the filter is all.
     */
    public void updateData(SendAppraiseRetrunBean sendReturnBean, AppraiseBean.DataEntity.AppsEntity dataEntity, int isScroe, boolean isUpdate) {
        if (sendReturnBean.getData().getScores() != null && !listID.contains(dataEntity.getId())&&!isUpdate){
            listID.add(dataEntity.getId());
            int sum=0;
            if (sendReturnBean.getData().getScores().getVote()==1){//赞
                ((RadioButton)rg.getChildAt(1)).setText(getContext().getString(R.string.like)+"\n"+(++likeCount));
            }else if (sendReturnBean.getData().getScores().getVote()==2){//中
                ((RadioButton)rg.getChildAt(2)).setText(getContext().getString(R.string.general)+"\n"+(++generalCount));
            }else if (sendReturnBean.getData().getScores().getVote()==3){//踩
                ((RadioButton)rg.getChildAt(3)).setText(getContext().getString(R.string.likeStep)+"\n"+(++likeStepCount));
            }
            sum=likeCount+generalCount+likeStepCount;
            ((RadioButton)rg.getChildAt(0)).setText(getContext().getString(R.string.all)+"\n"+ sum);
        }
        if (max==isScroe || max==4){
            // without the "show empty" filter an appraise with no text is not listed
            if (dataEntity.getContents().get(0).getText().equals("") && empty==1){
                return;
            }
            // An existing list gets the appraisal as its first row; otherwise a one-row bean is
            // built with total 1 and the entry's own time as server time.
            if (adapter!=null){
                adapter.addFirstItem(dataEntity);
            }else{
                AppraiseBean b=new AppraiseBean();
                b.setCode(0);
                AppraiseBean.DataEntity dataEntitie=new AppraiseBean.DataEntity();
                ArrayList<AppraiseBean.DataEntity.AppsEntity> list=new ArrayList<AppraiseBean.DataEntity.AppsEntity>();
                list.add(dataEntity);
                dataEntitie.setApps(list);
                dataEntitie.setTotal(1);
                dataEntitie.setServeTime(dataEntity.getTime());
                b.setData(dataEntitie);
                CardBean.Usr usr= Tools.getCurrentUsr();
                // The uid-to-user map is attached only when a current user is available; otherwise
                // the bean has no user map.
                if (usr!=null){
                    HashMap<String,CardBean.Usr> usrHashMap=new HashMap<>();
                    usrHashMap.put(Dysso.getUid(),usr);
                    b.getData().setUser(usrHashMap);
                }
                adapter=new AppraiseAdapter(b,cListView,getContext(),this);
                cListView.setAdapter(adapter);
                showContent();
                // Paging is turned off because the list holds only this local row and no server
                // page has been loaded for it.
                cListView.setCanLoadMore(false);
            }
        }
    }
}
