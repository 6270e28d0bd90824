/*
 * Shows a course's discussion list inside the course detail screen. onCreateView reads the course
 * id, user id, purchase flag and free flag from the activity's intent, reuses or inflates the root
 * view, registers a fresh message handler with the application and calls lazyLoad. lazyLoad
 * requests the trend list only when the view is prepared and visible and the list is still empty.
 * TrendCallBack parses the reply into disDataLists, builds the adapter, sizes the ListView to its
 * rows and reports that height to the host activity. The handler refetches the list after a post
 * and patches like or reply counts in place.
 */
package com.dy.rcp.view.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dy.rcp.RCPApp;
import com.dy.rcp.activity.CourseDetailActivity;
import com.dy.rcp.bean.Discuss;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.InternetUtil;
import com.dy.rcp.util.NetTools;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.util.ViewUtil;
import com.dy.rcp.view.LazyFragment;
import com.dy.rcp.view.NetRecoverListener;
import com.dy.rcp.view.adapter.TrendListAdapter;
import com.dy.rcpsdk.R;
import com.dy.sso.util.Dysso;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The host activity calls updateCommmunicationStatus when the purchase state changes, so the list
 * can follow it without a reload.
 */
public class FragmentVPCommunication extends LazyFragment implements CourseDetailActivity.UpdateCommmunicationListener {
	private Logger L = LoggerFactory.getLogger(FragmentVPCommunication.class);
	private final String TAG = FragmentVPCommunication.class.getName();
	private static final int NOTE = 0;
	private static final int ASK = 1;
	private static final int DISCUSS = 2;
	private static final int WEIBO = 3;
	private View rootView;
	private View mainView;
	private View noInternetView;
	private FragmentActivity context;
	private ListView disListView;
	private TrendListAdapter trendListAdapter;
	private int courseId;
	private int uid;
	private String courseName;
	private boolean hasPurchased;
	private boolean isFree;
	public Dysso sso;
	private RelativeLayout noneLayout;
	private LinearLayout topLayout;
	private ArrayList<Discuss> disDataLists = new ArrayList<Discuss>();
	private CourseDiscussOneHandler courseDiscussOneHandler;
	private RCPApp shareHandler;

	public boolean isPrepared;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Missing extras fall back to 0 and false, so a launch without "id" requests course 0.
		this.courseId = this.getActivity().getIntent().getIntExtra("id", 0);
		this.uid = this.getActivity().getIntent().getIntExtra("uid", 0);
		this.hasPurchased = this.getActivity().getIntent().getBooleanExtra("hasPurchased", false);
		this.isFree = this.getActivity().getIntent().getBooleanExtra("isFree", false);

		// The sso instance is created once and then kept across later view recreations.
		if (sso == null) {
			sso = Dysso.createInstance(getActivity());
		}
		this.context = getActivity();
		// The root view is kept across onCreateView calls, so it may still be attached to the
		// previous container and must be detached first.
		if (rootView == null) {
			this.rootView = inflater.inflate(R.layout.discuss_in_coursedetail, container, false);
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		// Sets the activity as the context on H before any request below is made.
		H.CTX = getActivity();
		// initView only looks up references that are still null; this holds because rootView is
		// reused, so earlier lookups still point into it.
		initView();

		shareHandler = (RCPApp) this.getActivity().getApplication();
		// A new handler replaces the one stored on the application each time the view is created,
		// so messages posted from elsewhere reach this instance's current views.
		courseDiscussOneHandler = new CourseDiscussOneHandler();
		shareHandler.setCourseDiscussOneHandler(courseDiscussOneHandler);
		// isPrepared must be set before lazyLoad, which otherwise returns at once and loads
		// nothing.
		isPrepared = true;
		lazyLoad();
		return rootView;
	}

	private void initView() {
		if (noInternetView == null) {
			noInternetView = rootView.findViewById(R.id.discuss_in_coursedetail_no_internet);
		}
		if (topLayout == null) {
			topLayout = (LinearLayout) rootView.findViewById(R.id.discuss_in_coursedetail_top);
		}
		if (mainView == null) {
			mainView = rootView.findViewById(R.id.discuss_in_coursedetail_main);
		}
		if (disListView == null) {
			disListView = (ListView) rootView.findViewById(R.id.discuss_in_detail_discuss_topic_list);
		}
		if (noneLayout == null) {
			noneLayout = (RelativeLayout) rootView.findViewById(R.id.discuss_in_coursedetail_noneLayout);
		}

	}

	/**
	 * 发表、点赞或回复后刷新讨论列表的handler
	 */
	public final class CourseDiscussOneHandler extends Handler {
		@SuppressLint("SimpleDateFormat")
		@Override
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			Discuss discussUpdate = new Discuss();
			if (b != null) {
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				discussUpdate.setTime(df.format(new Date()));
				discussUpdate.setMsg(b.getString("msg"));
				discussUpdate.setName(b.getString("name"));
				discussUpdate.setFloorsCount(1);
				super.handleMessage(msg);
				Log.i(TAG, "------------------what----------------" + msg.what);
				// Any message that carries data re-requests the whole list from the server,
				// whatever its what value.
				H.doGet(Config.getTrendURL(courseId, Dysso.getToken()), new TrendCallBack(disListView, noneLayout));
				// Values 0 to 3 equal the NOTE, ASK, DISCUSS and WEIBO constants; each reveals the
				// list and hides the empty placeholder.
				switch (msg.what) {
				case 0:
					noneLayout.setVisibility(View.GONE);
					disListView.setVisibility(View.VISIBLE);
					break;
				case 1:
					noneLayout.setVisibility(View.GONE);
					disListView.setVisibility(View.VISIBLE);
					break;
				case 2:
					noneLayout.setVisibility(View.GONE);
					disListView.setVisibility(View.VISIBLE);
					break;
				case 3:
					noneLayout.setVisibility(View.GONE);
					disListView.setVisibility(View.VISIBLE);
					break;

				// Value 11 is a like: msg.obj holds the item position, for example "2", and that
				// item is marked liked with its count raised from 5 to 6. The size check only
				// rules out an empty list, so obj must already be an index within it.
				case 11:
					if (disDataLists.size() >= 1) {
						disDataLists.get(Integer.parseInt(msg.obj.toString())).setUp(true);
						disDataLists.get(Integer.parseInt(msg.obj.toString()))
								.setUp(disDataLists.get(Integer.parseInt(msg.obj.toString())).getUp() + 1);

						trendListAdapter.changData(disDataLists);
						trendListAdapter.notifyDataSetChanged();
					}
					break;

				// Value 12 is a reply: the item at position msg.obj has its floor count raised by
				// one before the adapter is redrawn.
				case 12:
					if (disDataLists.size() >= 1) {
						disDataLists.get(Integer.parseInt(msg.obj.toString())).setFloorsCount(
								disDataLists.get(Integer.parseInt(msg.obj.toString())).getFloorsCount() + 1);
						trendListAdapter.changData(disDataLists);
						trendListAdapter.notifyDataSetChanged();
					}
					break;
				default:
					break;
				}
			}
		}

	}

	@Override
	protected void lazyLoad() {
		// Both flags must be true, so the load runs only once the view exists and the page is
		// visible, in whichever order those happen.
		if (!isPrepared || !isVisible) {
			return;
		}
		// Reports lastHeight, which is 750 before any list has been measured, so the pager gets a
		// height before data arrives.
		if (getActivity() instanceof FragmentVPComment.VPUpdateHeigthListener) {
			((FragmentVPComment.VPUpdateHeigthListener) getActivity()).updateHeight(lastHeight);
		}
		topLayout.setVisibility(View.VISIBLE);
		noInternetView.setVisibility(View.GONE);
		// Revisiting a loaded page does not refetch; a server reply with an empty list keeps this
		// true, so such a page is requested again each time it becomes visible.
		if (disDataLists.size() == 0) {
			loadIntroduceData();
		}
	}

	private void loadIntroduceData() {
		H.doGet(Config.getTrendURL(courseId, Dysso.getToken()), new TrendCallBack(disListView, noneLayout));
	}

	/**
	 * Replaced by the measured list height after every successful parse.
	 */
	private int lastHeight = 750;

	/**
	 * 读取讨论列表的回调
	 */
	public class TrendCallBack extends HCallback.HCacheCallback {
		RelativeLayout noneLayout;

		public TrendCallBack(ListView disListView, RelativeLayout lin) {
			this.noneLayout = lin;
		}

		@Override
		public void onCache(CBase c, HResp res, String cache) throws Exception {
			super.onCache(c, res, cache);
			if (cache != null && !"".equals(cache)) {
				dealDatas(cache);
			}
		}

		@Override
		public void onError(CBase c, String cache, Throwable err) throws Exception {
			L.info("FragmentVPCommunication --> onError" + (err));
			if (cache == null || "".equals(cache)) {
				noInternetView.setVisibility(View.VISIBLE);
				topLayout.setVisibility(View.GONE);
				NetTools.createInstance().onReload(new NetRecoverListener() {

					@Override
					public void onReload() {
						if (InternetUtil.hasInternet(getActivity())) {
							// The list is still empty at this point, so lazyLoad goes on to send
							// the request again.
							lazyLoad();
						} else {
							ToastUtil.toastShort("当前网络不可用，请检查");
						}
					}
				}, noInternetView);
			}
		}

		@Override
		public void onSuccess(CBase c, HResp res, String data) {
			L.info("FragmentVPCommunication --> onSuccess");
			dealDatas(data);
		}

		/**
		 * Expects a reply shaped like {"code":0,"data":{"list":[...]}}; a nonzero code shows the
		 * server's msg as a toast. "data" is read before the code is checked, so a reply without
		 * that object ends in the parse-error toast instead.
		 */
		private void dealDatas(String data) {
			Gson gson = new Gson();
			try {
				JSONObject dis_JsonObject = new JSONObject(data.toString());
				JSONObject list_JsonObject = (JSONObject) dis_JsonObject.get("data");
				if ((Integer) dis_JsonObject.get("code") == 0) {
					Log.i(TAG, "discuss 请求成功：" + (Integer) dis_JsonObject.get("code"));
					// Replaces the list reference; the handler's like and reply updates then act
					// on this new list.
					disDataLists = gson.fromJson(list_JsonObject.get("list").toString(),
							new TypeToken<ArrayList<Discuss>>() {
							}.getType());
					Log.i(TAG, "disDataLists----->" + disDataLists.size());
					Log.i(TAG, "disDataLists----->" + disDataLists.toString());

					trendListAdapter = new TrendListAdapter(disDataLists, context, courseId, courseName, uid,
							hasPurchased, isFree);
					disListView.setAdapter(trendListAdapter);
					// Sets the ListView's height from the sum of its rows and returns that height,
					// which is then passed on to the host activity.
					int height = ViewUtil.setListViewHeightBasedOnChildren(disListView);
					trendListAdapter.notifyDataSetChanged();
					disListView.invalidate();
					disListView.requestLayout();
					
					lastHeight = height;
					if (getActivity() instanceof FragmentVPComment.VPUpdateHeigthListener) {
						((FragmentVPComment.VPUpdateHeigthListener) getActivity()).updateHeight(lastHeight);
					}
					Log.i(TAG, "discussListAdapter count------>" + trendListAdapter.getCount());
					// An empty list shows the placeholder, and tapping it opens the add dialog as
					// a child fragment with the course, user and purchase flag.
					if (trendListAdapter.getCount() == 0) {
						noneLayout.setVisibility(View.VISIBLE);
						disListView.setVisibility(View.GONE);
						noneLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								Bundle bundle = new Bundle();
								bundle.putInt("courseId", courseId);
								bundle.putInt("uid", uid);
								bundle.putBoolean("hasPurchased", hasPurchased);
								FragmentCDyAddDialog dialogFragment = new FragmentCDyAddDialog();
								dialogFragment.setArguments(bundle);
								FragmentTransaction ft = getChildFragmentManager().beginTransaction();
								ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
								dialogFragment.show(ft, "send");
							}
						});
					}
				} else {
					Log.i(TAG, "discuss 请求失败：" + (Integer) dis_JsonObject.get("code"));
					ToastUtil.toastShort(dis_JsonObject.getString("msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.toastShort("解析出错");
			}
		}

	}

	@Override
	public void updateCommmunicationStatus(boolean hasPurchased) {
		// Stored so that an adapter built later receives the new value; an existing adapter is
		// updated and redrawn.
		this.hasPurchased = hasPurchased;
		if (trendListAdapter != null) {
			trendListAdapter.changePurchased(hasPurchased);
			trendListAdapter.notifyDataSetChanged();
		}
	}
}
