/*
 * Shows a top-anchored dialog that pages a contact list from the communication-record endpoint and
 * reports which contact is chosen. The constructor builds the views and requests page 1 at once.
 * loadTeacherList sends the GET request, and its callback hands the body to handleContact.
 * handleContact merges user info into the dialog and the adapter, moves mPageNo forward, then
 * replaces or extends mDataList and swaps the empty and retry footers. Pull-to-refresh reloads
 * page 1 and load-more asks for mPageNo + 1. The listener hears of a choice either from a row
 * click or, once, from the automatic first-row pick.
 */
package com.dy.imsa.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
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
import com.dy.imsa.bean.CommunicationBean;
import com.dy.imsa.bean.CommunicationInfo;
import com.dy.imsa.bean.User;
import com.dy.imsa.im.IMMsgRecordFragment;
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
import com.dy.sdk.utils.ThemeUtil;
import com.dy.sso.util.Dysso;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;

public class TeacherListDialog extends Dialog implements View.OnClickListener {
    
    TeacherListAdapter mAdapter;
    OnUserSelectedListener mOnUserSelectedListener;
    
    View mNoInternet;
    View mEmpty;
    
    private int mTop;
    View mLoading;
    
    private static final String ALL_TEACHER = "全部";
    
    PullToRefreshLayout mPullToRefresh;
    
    
    ListView mListView;
    
    boolean isAsTeacher = false;
    
    private boolean isFirstLoad;
    private int mPageNo;
    private final int mPageNoStart = 1;
    private List<Object> mDataList;
    private boolean isFirstPage = false;
    private String mCid;
    /**
     * Users by uid, merged from every successful page and never cleared. Row clicks read names
     * from it for String rows.
     */
    private HashMap<String, User> mUser = new HashMap<>();
    private final String mTargetUserId;
    private final IMMsgRecordFragment mFragemnt;
    
	/**
	 * Setting the content view and firing the first request here means data starts loading before
	 * show() is called.
	 */
	public TeacherListDialog(Context context, String cid,String targetUserId, IMMsgRecordFragment fragment) {
		super(context, R.style.DialogForCourseList);
		
		mCid = cid;
		mTargetUserId = targetUserId;
		mFragemnt = fragment;
		
		init();
		loadTeacherList(mPageNoStart);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void show() {
		initDialog();
		super.show();
	}
	
	private void init(){
	    isAsTeacher = AppUserData.isLoginByTeacher(getContext());
		
		setContentView(R.layout.dialog_list_key);
		
		mLoading = findViewById(R.id.layout_loading);
		
		mPullToRefresh = (PullToRefreshLayout) findViewById(R.id.pull_to_refresh);
		mListView = (ListView) findViewById(R.id.list_view);
		
		
		initEmptyView();
        initNoInternetView();
        // A footer is added here and removed right after setAdapter, so the ListView already has a
        // footer when the adapter is attached.
        showEmptyView();
        // The adapter starts on a new empty list that mDataList also points to. A later first page
        // replaces the reference with a fresh list.
        mListView.setAdapter(mAdapter = new TeacherListAdapter(getContext(), mDataList = new ArrayList<Object>(), mListView));
        hideEmptyView();
		
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A String row takes its name from mUser and falls back to an empty string for an
				// unknown uid. A CommunicationInfo row uses its id and alias. Any other item type
				// reports null for both. The dialog closes after every click, whether or not a
				// listener is set.
				mAdapter.notifyDataSetChanged();
				
				//获取发送消息时的id
				Object obj = mAdapter.getItem(position);
				String _id = null;
				String _name = null;
				if(obj instanceof String){
				    String uid = (String)obj;
				    User u = mUser.get(uid);
				    _id = uid;
				    if(u!=null){
				        _name = u.getName();
				    }else{
				        _name = "";
				    }
				}else if(obj instanceof CommunicationInfo){
				    CommunicationInfo info = (CommunicationInfo)obj;
				    _id = info.getId();
				    
				    _name = info.getAlias();
				}
				if (getOnUserSelectedListener() != null) {
					getOnUserSelectedListener().onUserSelected( _name,_id, position);
				}
				dismiss();
			}
		});
		
		mPullToRefresh.setOnRefreshListener(new SwipeListener.OnRefreshListener() {

            @Override
            public void onRefresh() {
                refresh();
            }
            
        });
		
		mPullToRefresh.setOnLoadListener(new SwipeListener.OnLoadListener(){

            @Override
            public void onLoad() {
                // mPageNo holds the last page that loaded successfully. With mPageNo at 1, this
                // requests page 2, and handleContact sets mPageNo to 2 only if that succeeds.
                loadTeacherList(mPageNo + 1);
            }
		    
		});
	}
	
	public TeacherListAdapter getAdapter(){
	    return mAdapter;
	}
	
    public void refresh(){
        loadTeacherList(mPageNoStart);
    }
	
	/**
	 * Called from show(), so setTop must be called before show() for mTop to take effect. The
	 * window sits at the top at full width, shifted down by 50 dp plus mTop.
	 */
	private void initDialog() {

		getWindow().getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = getWindow().getAttributes();

		lp.gravity = Gravity.TOP;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.y = ViewUtil.dip2px(getContext(), 50) + mTop;
		getWindow().setAttributes(lp);

		setCanceledOnTouchOutside(true);
		getWindow().setWindowAnimations(R.style.animate_course_list_dialog);
	}

	
	/**
	 * Without a login token no request is sent. The empty footer appears only if nothing is listed
	 * yet, and any spinner is stopped.
	 */
	private void loadTeacherList(final int pageNo){
	    
	    if(CommonUtil.isEmpty(AppUserData.getToken())){
	        if (mAdapter.isEmpty()) {
	        	showEmptyView();
	        }
	        stopRefresh();
	        return;
	    }
		
	    // isFirstPage is a single shared field, set again in each callback. handleContact reads it
	    // to choose between replacing and appending.
	    isFirstPage = pageNo == mPageNoStart;
	    
		// Pages hold 30 rows. The target user id is sent as sid and the course id as cid.
		String url = UrlConfig.getMsgCommunicationRecordUrl()+"?view=view_cs&t=0,2,3,4&pageSize=30&pageNo="+pageNo+"&token="
		        +Dysso.getToken()+"&ret_tids=1&sid="+mTargetUserId+"&ret_usrInfo=1&ret_rids=1&cid="+mCid;
		
		
		// keep the token out of the log
		L.debug("getContacts url : {}", url.replace("&token=" + Dysso.getToken(), "&token=***"));
		
		H.doGet(url, new HCallback.HCacheCallback() {

			@Override
			public void onError(CBase cbase, String error, Throwable tr)
					throws Exception {
				isFirstPage = pageNo == mPageNoStart;
				TeacherListDialog.this.stopRefresh();
				
				// The retry footer is shown on a page-1 error that has a null message, or whenever
				// the list is empty. Otherwise the current rows stay and only a toast appears.
				if ((isFirstPage && error == null)
						|| mAdapter.isEmpty()) {
					TeacherListDialog.this.showNoInternetView();
				} else {
					CToastUtil.toastShort(TeacherListDialog.this.getContext(), "请求失败, 请检查网络");
				}
			}

			@Override
			public void onSuccess(CBase cbase, HResp hresp, String result)
					throws Exception {
				isFirstPage = pageNo == mPageNoStart;
				TeacherListDialog.this.handleContact(result, false);
			}

			// Cached bodies are ignored, so only network responses reach handleContact.
			@Override
			public void onCache(CBase cbase, HResp hresp, String cache)
					throws Exception {
			}
		});
	}
	
	/**
	 * Parses the "usr" JSON object, keyed by uid, and returns its values in map order. It returns
	 * null when Gson yields no map.
	 */
	public List<User> getUsers(JSONObject data) throws Exception{
	    
        Map<String, User> userMap = GsonUtil.fromJson(data.getString("usr"), new TypeToken<HashMap<String, User>>() {}.getType());
        
        if (userMap != null) {
            Collection<User> list = userMap.values();
            if (list != null) {
                List<User> users = new ArrayList<User>();
                Iterator<User> iterator = list.iterator();
                while (iterator.hasNext()) {
                    User user = iterator.next();
                    users.add(user);
                }
                return users;
            }
            
        }
	    
	    return null;
	}
	
    public void stopRefresh() {
        mLoading.setVisibility(View.GONE);
        mPullToRefresh.setRefreshing(false);
        mPullToRefresh.setLoading(false);
    }
    
    /**
     * isCache=false is the only value passed here, so the cache branches never run. Any exception,
     * including the empty RuntimeExceptions for a missing data block or a nonzero bean code, is
     * treated as a failure.
     */
    public void handleContact(String json, boolean isCache) {
        boolean failed = false;
        try {
            JSONObject jobj = new JSONObject(json);
            int code = jobj.getInt("code");
            if (code == 0) {
                
                // Page 1 resets the counter to 1, and any other page adds one. This runs before
                // the bean is validated.
                if (!isCache) {
                    if(isFirstPage){
                        mPageNo = mPageNoStart;
                    }else{
                        mPageNo++;
                    }
                }
                
                CommunicationBean bean = GsonUtil.fromJson(json, CommunicationBean.class);
                
                if (bean == null || bean.getData() == null) {
                    throw new RuntimeException("");
                }
                
                
                if (bean.getCode() != 0) {
                	
                	throw new RuntimeException("");
                }
                
                List<Object> dataList = null;
                
                HashMap<String, User> usrMap = bean.getData().getUsr();
                if(usrMap != null){
                	// The same user map goes to both the dialog, for click names, and the adapter,
                	// for row labels and the service check.
                	mUser.putAll(usrMap);
                }
                mAdapter.addUsr(usrMap);
                dataList = formatData(bean);
                // An empty page turns load-more off. If it is page 1, the adapter is also cleared.
                if (CommonUtil.isEmpty(dataList)) {
                    if (!isCache) {
                        mPullToRefresh.setLoadEnable(false);
                        if (isFirstPage) {
                            mAdapter.refresh(null);
                        }
                        L.debug("user load more set off");
                    }

                } else {

                    // A non-empty page 1 turns load-more back on and replaces the list. Later
                    // pages are appended to the current list.
                    if (isFirstPage) {
                    	mPullToRefresh.setLoadEnable(true);
                    	mListView.setItemChecked(-1, true);
                    	mDataList = dataList;
                    	setFirstData(dataList);
                    } else {
                        mDataList.addAll(dataList);
                    }
                    mAdapter.refresh(mDataList);

                }

            } else {
                failed = true;
                handleFail(isCache);
            }

        } catch (Exception e) {
            e.printStackTrace();
            failed = true;
            handleFail(isCache);
        }
        
    	// On a failed network response the spinner stops, then the retry footer is shown if
    	// nothing is listed, or a toast if rows exist. The fragment's selection is re-enabled on
    	// both the failure path and the success path.
    	if (failed && !isCache) {
    	    stopRefresh();
    	    if (mAdapter.isEmpty()) {
    	        showNoInternetView();
    	    } else {
    	        CToastUtil.toastShort(getContext(), "请求失败, 请检查网络");
    	    }
    	    mFragemnt.selectEnable(true);
    	    return;
    	}
    	
    	// The retry footer is dropped after any other response.
    	hideNoInternetView();
    	
        if (!isCache) {
            // The empty footer follows the adapter state after every successful network response.
            if (mAdapter.isEmpty()) {
                showEmptyView();
            } else {
                hideEmptyView();
            }
            stopRefresh();
        }
        
        mFragemnt.selectEnable(true);
    }
    
    /**
     * Runs only once per dialog, on the first non-empty page 1. It checks row 0 and passes that
     * contact to the listener with position -1, which tells it apart from a real click.
     */
    private void setFirstData(List<Object> dataList){
    	
    	if(!isFirstLoad){
    		mListView.setItemChecked(0, true);
	    	isFirstLoad = true;
	    	//直接选中目标老师
	    	if(dataList!=null && !dataList.isEmpty()){
	    		Object o = dataList.get(0);
	    		String uid = null;
	    		String name = null;
	    		if(o instanceof String){
				    uid = (String)o;
				    User uu = mUser.get(uid);
				    name = uu.getName();
	    		}else if(o instanceof CommunicationInfo){
	    			CommunicationInfo info = (CommunicationInfo)o;
	    			uid = info.getId();
	    			name = info.getAlias();
	    		}
	    		
	    		if(mOnUserSelectedListener != null){
	    			mOnUserSelectedListener.onUserSelected(name, uid, -1);
	    		}
	    	}
    	}
    }
    
    /**
     * Only the rids entries become rows. tids go to the adapter as the set of uids that get the
     * teacher label.
     */
    private List<Object> formatData(CommunicationBean bean){
    	
    	List<Object> listData = null;
    	
    	if(bean != null && bean.getData() != null){
    		
    		listData = new ArrayList<Object>();
    		List<CommunicationInfo> rids = bean.getData().getRids();
    		List<String> tids = bean.getData().getTids();
    		mAdapter.addTeach(tids);
    		if(rids != null){
    			listData.addAll(rids);
    		}

    	}
    	
    	return listData;
    }
    
    private void initEmptyView(){
		mEmpty = LayoutInflater.from(getContext()).inflate(R.layout.dialog_course_list_load_empty, null);
		
		TextView tvEmpty = (TextView) mEmpty.findViewById(R.id.tv_empty);
		tvEmpty.setText("当前课程老师为空");
		
    }
    
    /**
     * Clears both footers before adding the empty one, so at most one of the two footers shows at
     * a time.
     */
    private void showEmptyView() {
    	
    	if(mEmpty == null){
    		initEmptyView();
    	}
		
        if (mListView.getFooterViewsCount() != 0) {
            mListView.removeFooterView(mEmpty);
            mListView.removeFooterView(mNoInternet);
        }
        mListView.addFooterView(mEmpty, null, false);
    }
    
	private void hideEmptyView() {

		mListView.removeFooterView(mEmpty);

	}
    
    private void initNoInternetView(){

		mNoInternet = LayoutInflater.from(getContext()).inflate(R.layout.dialog_course_list_load_fail, null);
		mNoInternet.setOnClickListener(this);

    }
    
	/**
	 * Same exclusivity as showEmptyView, but it leaves the retry footer in place. The footer is
	 * added as not selectable so it takes no item clicks.
	 */
	private void showNoInternetView() {

		if (mNoInternet == null) {
			initNoInternetView();
		}
		if (mListView.getFooterViewsCount() != 0) {
			mListView.removeFooterView(null);
			mListView.removeFooterView(mEmpty);
			mListView.removeFooterView(mNoInternet);
		}

		mListView.addFooterView(mNoInternet, null, false);
	}

	private void hideNoInternetView() {

		mListView.removeFooterView(mNoInternet);

	}
	
    public void handleFail(boolean isCache) {
    	
    }
    
    @Override
    public void onClick(View v) {

		int viewId = v.getId();

		switch (viewId) {

		// Only the retry footer's layout_fail root is handled. A tap with no network does nothing.
		// Otherwise it shows the loading view and reloads page 1, and stopRefresh hides the
		// loading view again when the request ends.
		case R.id.layout_fail:

			if (NetworkUtil.isNetworkConnected(getContext())) {
                //加载提示
				mLoading.setVisibility(View.VISIBLE);
				loadTeacherList(mPageNoStart);
			}
			break;

		default:
			break;
		}

	}
    
    
	public OnUserSelectedListener getOnUserSelectedListener() {
		return mOnUserSelectedListener;
	}

	public void setOnUserSelectedListener(OnUserSelectedListener onUserSelectedListener){
		mOnUserSelectedListener = onUserSelectedListener;
	}

	public interface OnUserSelectedListener {
		void onUserSelected(String name,String id, int position);
	}

	
    /**
     * Binds contact rows, either uid strings or CommunicationInfo, and decides each row's role
     * label. It keeps its own teacher-uid list and user map, which grow as pages arrive through
     * addTeach and addUsr.
     */
    public static class TeacherListAdapter extends ViewHolderAdapter<Object, TeacherListAdapter.CourseListHolder> {

        private ListView mListView;
        private boolean isFirst;
        private boolean mIsAsTeacher;
        
        private List<String> listTeacher;
        private HashMap<String,User> mUser;
        public TeacherListAdapter(Context context,
                List<Object> data, ListView listView) {
            init(context, data);

            mListView = listView;
            mIsAsTeacher = ThemeUtil.isTeach(context);
            
            listTeacher = new ArrayList<>();
            mUser = new HashMap<>();
        }
        
        /**
         * Duplicate uids are allowed in listTeacher and do not change the result. A null uid is
         * never a teacher.
         */
        public boolean isTeacher(String uid){
        	if(uid == null){
        		return false;
        	}
        	return listTeacher.contains(uid);
        }
        
        public void addTeach(List<String> list){
        	if(list != null){
        		listTeacher.addAll(list);
        	}
        }
        
        public void addUsr(Map<String,User> map){
        	if(map != null){
        		mUser.putAll(map);
        	}
        }
        
    	/**
    	 * A uid counts as customer service only when its user has attrs, a role, and
    	 * CUSTOM_SERVICE equal to 100. Missing data at any level returns false.
    	 */
    	public boolean isService(String uid){
    		
    		User u = mUser.get(uid);
    		if(u!=null && u.getAttrs() != null && u.getAttrs().getRole() != null
    				&& u.getAttrs().getRole().getCUSTOM_SERVICE() == 100){
    		return true;
    	}
    		return false;
    	}

        @Override
        public int getItemLayoutId() {
            return R.layout.dialog_list_key_select_item;
        }

        @Override
        public CourseListHolder onCreateViewHolder(View convertView, ViewGroup parent) {
            return new CourseListHolder(convertView, mIsAsTeacher);
        }

        @Override
        public void onBindViewHolder(CourseListHolder vh, Object value, int position) {

            boolean isChecked = false;

            // A row shows its checkmark when it matches the ListView's checked position. In
            // addition, the first time row 0 is bound by this adapter, it is forced checked even
            // before any selection exists.
            final int checkPosition = mListView.getCheckedItemPosition();
            if (checkPosition == position) {
                isChecked = true;
            }

            if (!isFirst && position == 0) {
                isFirst = true;
                isChecked = true;
            }

            String key = "";
            int type = 0;
            
            String uid = null;
            if(value instanceof String){
            	 uid= (String)value;
            	 User uu = mUser.get(uid);
            	 if(uu!=null){
            		  key = uu.getName();
            	 }
            }else{
            	CommunicationInfo info = (CommunicationInfo) value;
                key = info.getAlias();
                type = info.getType();
                uid = info.getId();
            }
            
            key = parseName(key);
            
            // Label priority is teacher uid first, then service, then CommunicationInfo type 300,
            // and otherwise the label is hidden. String rows always have type 0.
            if(isTeacher(uid)){
            	vh.tvRole.setText("（教师）");
          		vh.tvRole.setVisibility(View.VISIBLE);
            }else if(isService(uid)){
            	vh.tvRole.setText("（客服）");
                vh.tvRole.setVisibility(View.VISIBLE);
            }else if(type == 300){
            	vh.tvRole.setText("（找老师）");
          		vh.tvRole.setVisibility(View.VISIBLE);
            }else{
               	vh.tvRole.setVisibility(View.GONE);
            }

            vh.courseName.setText(key);
            vh.selectBtn.setVisibility(!isChecked ? View.INVISIBLE : View.VISIBLE);

        }

        /**
         * Strips a trailing "(找老师)" suffix, so "X(找老师)" shows as "X". Null passes through
         * unchanged.
         */
        private String parseName(String str){
        	
        	if(str!=null){
        		try{
        			boolean is = str.endsWith("(找老师)");
        			if(is){
        				str = str.substring(0, str.length() - "(找老师)".length());
        			}
        		}catch(Exception e){
        			
        		}
        		
        	}
        	return str;
        }
        
        public class CourseListHolder extends ItemViewHolder {

            TextView courseName;
            View selectBtn;
            TextView tvRole;
            
            /**
             * The role text takes the theme color. The checkmark drawable is chosen by the teacher
             * flag the adapter reads from ThemeUtil.isTeach.
             */
            public CourseListHolder(View v, boolean isAsTeacher) {
                super(v);

                courseName = (TextView) findViewById(R.id.tv_key);
                selectBtn = findViewById(R.id.btn_select);
                tvRole = (TextView) findViewById(R.id.tvRole);
                tvRole.setTextColor(ThemeUtil.getThemeColor(TeacherListAdapter.this.mContext));
                selectBtn.setBackgroundResource(isAsTeacher ? R.drawable.ic_select_blue_btn : R.drawable.ic_select_btn);
            }

        }
    }

	/**
	 * Only read in initDialog, which runs on each show(). A change takes effect the next time the
	 * dialog is shown.
	 */
	public void setTop(int top) {
		mTop = top;
	}
}
