/*
 * Full-screen dialog that fetches the user's course groups page by page over HTTP and shows them
 * as a single-choice list; tapping a row notifies the selection listener and closes the dialog.
 * onCreate builds the views and requests page 1, pull-to-refresh reloads page 1, and load-more
 * requests mPageNo + 1. Each request callback sets isFirstPage from its own page number, and
 * handleContact then reads it to replace or append mGroups, advance mPageNo and decide whether
 * more pages may exist. Footer views mark the empty and failed states, and an optional load
 * listener is told of each outcome.
 */
package com.dy.imsa.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.imsa.R;
import com.dy.imsa.adapter.ViewHolderAdapter;
import com.dy.imsa.adapter.viewholder.ItemViewHolder;
import com.dy.imsa.bean.CourseGroup;
import com.dy.imsa.util.AppUserData;
import com.dy.imsa.util.CommonUtil;
import com.aldeza.util.GsonUtil;
import com.dy.sdk.utils.L;
import com.dy.imsa.util.NetworkUtil;
import com.dy.imsa.util.UrlConfig;
import com.dy.imsa.util.ViewUtil;
import com.dy.imsa.view.swiperefresh.PullToRefreshLayout;
import com.dy.imsa.view.swiperefresh.listener.SwipeListener;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sso.util.Dysso;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;

public class CourseListDialog extends Dialog implements View.OnClickListener {

	/**
	 * Root layout area; clicking it dismisses the dialog through onClick.
	 */
	private View contentLayout;
	/** 当前课程选择 */
	public static final int TYPE_COURSE_FILTER = 1;
	/** 获得指导课程组*/
	public static final int TYPE_COURSE_GUIDANCE = 2;
	/**
	 * Title of the extra entry put at position 0 of a first page in filter mode.
	 */
	public static final String ALL_COURSE = "全部";
	/**
	 * Replaced by the first page's list and appended to for later pages, then handed to the
	 * adapter.
	 */
	private List<CourseGroup> mGroups;
	private int mCourseType = TYPE_COURSE_FILTER;
	OnLoadCourseListener mOnLoadCourseListener;
	OnCourseSelectedListener mOnCourseSelectedListener;
	CourseListAdapter mAdapter;
	/**
	 * Sent as tuid only in guidance mode.
	 */
	private String mUid;

	/**
	 * Last page confirmed by a network reply; cached replies never change it, and load-more asks
	 * for mPageNo + 1.
	 */
	private int mPageNo;
	/**
	 * Shared between a request's callback and handleContact, which reads it to choose between
	 * replacing and appending.
	 */
	private boolean isFirstPage;
	private final int mPageNoStart = 1;
	/**
	 * Sent as pageCount and compared with the reply size to decide whether load-more stays
	 * enabled.
	 */
	private final int mPageSize = 50;

	View mLoading;
	PullToRefreshLayout mPullToRefresh;
    ListView mListView;
	
	View mEmpty;
	View mNoInternet;
	
	public CourseListDialog(Context context) {
		super(context, R.style.DialogForCourseList);
	}

    /** Switches the dialog to loading the guidance courses of the given user.
     * @param uid user whose guidance courses are requested
     */
    public void doCourseGuidance(String uid){
        // getRequestArgs reads this on every request, so it affects loads that start after this
        // call, including the first load if set before the dialog is shown.
        mCourseType = TYPE_COURSE_GUIDANCE;
        mUid = uid;
    }
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Window attributes are set before the content view so the dialog opens full size with its
        // animation.
        initDialog();
        
        // Read once here; getRequestArgs uses it to choose mode 3 or 4.
        isAsTeacher = AppUserData.isLoginByTeacher(getContext());
        
        setContentView(R.layout.dialog_list_key);
        contentLayout = findViewById(R.id.contentLayout);
        mLoading = findViewById(R.id.layout_loading);
        mPullToRefresh = (PullToRefreshLayout) findViewById(R.id.pull_to_refresh);
        mListView = (ListView) findViewById(R.id.list_view);
        initEmptyView();
        initNoInternetView();
 
        // On older Android versions a ListView only takes footers if one existed before
        // setAdapter, so an empty footer is added and then removed around setAdapter to let later
        // footer changes work.
        showEmptyView();
        
        mListView.setAdapter(mAdapter = new CourseListAdapter(getContext(), mGroups = new ArrayList<CourseGroup>(), mListView));
        
        hideEmptyView();
        
        // Single-choice mode records the tapped row, which the adapter reads to show the select
        // mark; notifyDataSetChanged redraws the rows with the new mark.
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mAdapter.notifyDataSetChanged();
            	CourseGroup cg = mAdapter.getItem(position);
            	if(
            			cg != null
            			&& getOnCourseSelectedListener() != null){
            		getOnCourseSelectedListener().onCourseSelected(cg,position);
            	}
            	// The dialog closes after any row tap, even with no listener or a null item.
            	dismiss();
			}

        });
        
        mPullToRefresh.setOnRefreshListener(new SwipeListener.OnRefreshListener() {
            @Override
            public void onRefresh() {
               refresh();
            }  
        });
        
        contentLayout.setOnClickListener(this);
        
        mPullToRefresh.setOnLoadListener(new SwipeListener.OnLoadListener() {
			
			@Override
			public void onLoad() {
				// After page 1 has loaded, mPageNo is 1, so this asks for page 2.
				loadCourseList(mPageNo + 1);
			}
		});
        
        loadCourseList(mPageNoStart);
        
    }

    public CourseListAdapter getAdapter() {
        return this.mAdapter;
    }

    /**
     * Requests page 1 again; a successful reply replaces the whole list.
     */
    public void refresh() {
        loadCourseList(mPageNoStart);
    }
	
	private void initDialog(){
        this.getWindow().getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        // Shifts the window down by 50 dp, converted to pixels for the current screen density.
        lp.y = ViewUtil.dip2px(getContext(), 50);
        this.getWindow().setAttributes(lp);
        
        this.setCanceledOnTouchOutside(true);
        
        this.getWindow().setWindowAnimations(R.style.animate_course_list_dialog);
	}

    /**
     * Without a token no request is made: the empty footer appears if nothing is listed and all
     * spinners stop. Otherwise a cached GET is sent, whose callback may deliver both a cached and
     * a network reply.
     */
    private void loadCourseList(final int pageNo){
    	
    	if(CommonUtil.isEmpty(AppUserData.getToken())){
    		if(mAdapter.isEmpty()){
    			showEmptyView();
    		}
			stopRefresh();
    	}else{
    		// Each callback sets this again from its own pageNo, because another request may have
    		// changed it before the reply arrives.
    		isFirstPage = pageNo == mPageNoStart;
            List<BasicNameValuePair> args= getRequestArgs(pageNo);
            final String url = getRequestUrl();
            L.debug("getContacts url : {}", CommonUtil.getUrl(url,args));
            H.doGet(url, args, new HCallback.HCacheCallback() {

                @Override
                public void onError(CBase requestTask, String s, Throwable throwable) throws Exception {
                    isFirstPage = pageNo == mPageNoStart;
        			stopRefresh();
                    // The failure footer replaces the list area when page 1 got no body or nothing
                    // is shown yet; otherwise existing rows stay and only a toast appears.
                    if((isFirstPage && s == null)
                    		|| mAdapter.isEmpty()){
                        showNoInternetView();
                    }else{
                        CToastUtil.toastShort(getContext(), "请求失败, 请检查网络");
                    }
                    if(getOnLoadCourseListener() != null){
                    	getOnLoadCourseListener().onLoadCourseFail();
                    }
                }

                @Override
                public void onSuccess(CBase requestCBase, HResp hResp, String s) throws Exception {
                    isFirstPage = pageNo == mPageNoStart;
                    handleContact(s, false);
                }

                @Override
                public void onCache(CBase requestTask, HResp hResp, String s) throws Exception {
                    isFirstPage = pageNo == mPageNoStart;
                    handleContact(s, true);
                }
            });	
    	}
    }
    boolean isAsTeacher = false;
    /**
     * Both course types use this one URL; the type only changes the arguments.
     */
    public String getRequestUrl(){
    	return UrlConfig.getIMCourseGuidanceUrl();
    }
    
    /**
     * Filter mode sends the logged-in uid as tuid and mode 3 for teachers or 4 otherwise, adding
     * _hc_=NO only after page 1. Guidance mode sends mode 1, mUid as tuid, and _hc_=NO on every
     * page.
     */
    public List<BasicNameValuePair> getRequestArgs(int pageNo){
    	List<BasicNameValuePair> args = new ArrayList<BasicNameValuePair>();
    	if(mCourseType == TYPE_COURSE_FILTER) {// 普遍教师课程加载
    		args.add(new BasicNameValuePair("token", AppUserData.getToken()));
    		args.add(new BasicNameValuePair("page", "" + pageNo));
    		args.add(new BasicNameValuePair("pageCount", "" + mPageSize));
    		args.add(new BasicNameValuePair("tuid", Dysso.getUid()));
    		
    		if(!isAsTeacher) {// 查询学生的班级
    			args.add(new BasicNameValuePair("mode", "4"));
    		}else{
    			args.add(new BasicNameValuePair("mode", "3"));
    		}
    		
    		if(pageNo != mPageNoStart) {
    			args.add(new BasicNameValuePair("_hc_","NO"));
    		}
    	}else{// 个人课程辅导
    		args.add(new BasicNameValuePair("mode", "1"));
	    	args.add(new BasicNameValuePair("token",AppUserData.getToken()));
	    	args.add(new BasicNameValuePair("page",""+pageNo));
	    	args.add(new BasicNameValuePair("pageCount",""+mPageSize));
	    	args.add(new BasicNameValuePair("tuid",mUid));
            args.add(new BasicNameValuePair("_hc_", "NO"));
    	}
    	return args;
    }
    
    /**
     * Parses the string under the course key as a JSON array of groups; a missing key throws, and
     * handleContact counts that as a failed load.
     */
    public List<CourseGroup> getCourseGroup(JSONObject data) throws Exception{
    	List<CourseGroup> cgs = GsonUtil.getInstance().fromJson(data.getString("course"), new TypeToken<ArrayList<CourseGroup>>(){}.getType());
    	return cgs;
    }
    
    /**
     * Hides the loading view and ends both the refresh and load-more spinners.
     */
    public void stopRefresh(){
    	mLoading.setVisibility(View.GONE);
        mPullToRefresh.setRefreshing(false);
        mPullToRefresh.setLoading(false);
    }

	/**
	 * Handles one reply. A code of 0 counts as loaded, even when the list is empty; any other code
	 * or a parse error goes to handleFail and reports failure. Cached replies update the rows but
	 * leave mPageNo, load-more, the empty footer and the spinners alone.
	 */
	public void handleContact(String json, final boolean isCache){
		
		
        boolean loaded = false;
        try {
            JSONObject obj = new JSONObject(json);
            if(obj.getInt("code") == 0){
                // A network reply for page 1 resets mPageNo to 1; any later page moves it up by
                // one.
                if(!isCache){
                    if(isFirstPage) {
                        mPageNo = mPageNoStart;
                    }else{
                        mPageNo = mPageNo + 1;
                    }
                }
                JSONObject data = obj.getJSONObject("data");
                List<CourseGroup> cgs = getCourseGroup(data);
                if(!CommonUtil.isEmpty(cgs)){
                    if(isFirstPage) {
                        // mGroups becomes the same list object as cgs, so adding the "all" entry
                        // also grows cgs by one.
                        mGroups = cgs;
                        if(mCourseType == TYPE_COURSE_FILTER){
                        	CourseGroup all = new CourseGroup();
                        	all.setTitle(ALL_COURSE);
                        	mGroups.add(0, all);
                        }
                    }else{
                        mGroups.addAll(cgs);
                    }
                    mAdapter.refresh(mGroups);
                    if (!isCache) {
                        if (isFirstPage) {
                            // The minus one undoes the "all" entry added above: 50 groups give
                            // size 51, and 51 - 1 = 50 keeps load-more on, while 49 groups turn it
                            // off.
                            if(mPageSize <= cgs.size() - (mCourseType == TYPE_COURSE_FILTER ? 1 : 0)){
                                mPullToRefresh.setLoadEnable(true);
                                L.debug("user load more set on");
                            }else{
                                mPullToRefresh.setLoadEnable(false);
                                L.debug("user load more set off");
                            }
                        }else{
                            if(mPageSize <= cgs.size()){
                                mPullToRefresh.setLoadEnable(true);
                            } else {
                                mPullToRefresh.setLoadEnable(false);
                            }
                            L.debug("user load more set off");
                        }
                    }
                }else{
                    if (!isCache) {
                        mPullToRefresh.setLoadEnable(false);
                        if(isFirstPage) {
                            // An empty network reply for page 1 clears rows shown earlier, such as
                            // cached ones.
                            mAdapter.refresh(null);
                        }

                        L.debug("user load more set off");
                    }
                }
                loaded = true;
            }else{
                handleFail(isCache);
            }
        } catch (Exception e) {
            e.printStackTrace();
            handleFail(isCache);
        }
        // Runs for cached replies too. A failed or unparsable reply reports a failure.
        if(getOnLoadCourseListener() != null){
        	if(loaded){
        		getOnLoadCourseListener().onLoadCourseSuccess();
        	}else{
        		getOnLoadCourseListener().onLoadCourseFail();
        	}
        }
        // The failure footer is removed after every handled reply, even a failed one.
        hideNoInternetView();
        // Only network replies decide the empty footer and stop the spinners.
        if (!isCache) {
        	if(mAdapter.isEmpty()){
            	showEmptyView();
            }else{
            	hideEmptyView();
            }
            stopRefresh();
        }
    }
	
	private void initEmptyView(){
		mEmpty = LayoutInflater.from(getContext()).inflate(R.layout.dialog_course_list_load_empty, null);
	}
	/**
	 * Both footers are removed first so only one state footer is shown at a time.
	 */
	private void showEmptyView(){
		if(mEmpty == null){
			initEmptyView();
		}
		if(mListView.getFooterViewsCount() != 0){
			mListView.removeFooterView(mEmpty);
			mListView.removeFooterView(mNoInternet);
		}
		mListView.addFooterView(mEmpty, null, false);
	}
	
	private void hideEmptyView(){
		mListView.removeFooterView(mEmpty);
	}
	
	private void initNoInternetView(){
		mNoInternet = LayoutInflater.from(getContext()).inflate(R.layout.dialog_course_list_load_fail, null);
		// Taps on the failure footer reach onClick, which retries the load.
		mNoInternet.setOnClickListener(this);
	}
	
	private void showNoInternetView(){
		if(mNoInternet == null){
			initNoInternetView();
		}
		if(mListView.getFooterViewsCount() != 0){
			mListView.removeFooterView(null);
			mListView.removeFooterView(mEmpty);
			mListView.removeFooterView(mNoInternet);
		}
		mListView.addFooterView(mNoInternet, null, false);
	}
	
	private void hideNoInternetView(){
		mListView.removeFooterView(mNoInternet);
	}

    /**
     * Called with the cache flag when the reply code is not 0 or parsing throws; it does nothing
     * here.
     */
    public void handleFail(boolean isCache) {

    }


    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_fail:// 请求失败, 点击重新加载
			// Retry only happens while a network connection exists; otherwise the tap does
			// nothing.
			if (NetworkUtil.isNetworkConnected(getContext())) {
				mLoading.setVisibility(View.VISIBLE);
				loadCourseList(mPageNoStart);
			}
			break;
		case R.id.contentLayout:
			dismiss();
			break;
		}
	}
	
	public OnCourseSelectedListener getOnCourseSelectedListener(){
		return mOnCourseSelectedListener;
	}
	
	public void setOnCourseSelectedListener(OnCourseSelectedListener lis){
		mOnCourseSelectedListener = lis;
	}
	
	public OnLoadCourseListener getOnLoadCourseListener(){
		return mOnLoadCourseListener;
	}
	
	public void setOnLoadCourseListener(OnLoadCourseListener lis){
		mOnLoadCourseListener = lis;
	}
	
	/**
	 * Keeps the ListView so binding can read its checked position.
	 */
	public static class CourseListAdapter extends ViewHolderAdapter<CourseGroup, CourseListAdapter.CourseListHolder> {

        private ListView mListView;

        public CourseListAdapter(Context context, List<CourseGroup> data, ListView listView) {
            init(context, data);
            mListView = listView;
        }

        @Override
        public int getItemLayoutId() {
            return R.layout.dialog_list_key_select_item;
        }

        @Override
        public CourseListHolder onCreateViewHolder(View view, ViewGroup parent) {
            return new CourseListHolder(view);
        }

        @Override
        public void onBindViewHolder(CourseListHolder vh, CourseGroup value, int position) {
            vh.courseName.setText(value.getTitle());
            // INVISIBLE rather than GONE keeps the row layout the same whether or not it is
            // selected.
            vh.selectBtn.setVisibility(mListView.getCheckedItemPosition() == position ? View.VISIBLE : View.INVISIBLE);
        }

        public class CourseListHolder extends ItemViewHolder {

            /**
             * Field initializers run after the ItemViewHolder constructor returns, so these
             * lookups see the view passed to super.
             */
            TextView courseName = (TextView) findViewById(R.id.tv_key);
            View selectBtn = findViewById(R.id.btn_select);

            public CourseListHolder(View v) {
                super(v);
            }
        }
    }
	
	public interface OnCourseSelectedListener{
		/**
		 * The position counts the "all" entry at 0 in filter mode.
		 */
		public void onCourseSelected(CourseGroup cg, int position);
	}
	
	public interface OnLoadCourseListener{
		/**
		 * Called on request errors and after each handled reply, including cached ones.
		 */
		public void onLoadCourseFail();
		public void onLoadCourseSuccess();
	}

	
}
