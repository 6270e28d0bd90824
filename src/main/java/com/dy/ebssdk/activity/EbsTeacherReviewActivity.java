/*
 * Lists the teacher reviews for the exam id passed in the "EID" extra, one page of `pageCount`
 * rows at a time. Each request sends the token, eId, page and `pageCount`. The response body, or
 * the cached body on error, goes to `dealTeacherReview`, which decides whether more pages can
 * load. `setAdapter` then replaces the rows on page 1 and appends them, along with their
 * reviewers, on later pages. Load-more increments the page and refresh resets it to 1 and drops
 * the adapter; every response ends both loading indicators.
 */
package com.dy.ebssdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dy.ebssdk.R;
import com.dy.ebssdk.config.ConfigForQP;
import com.dy.ebssdk.newBean.TeacherReviewBean;
import com.dy.pull2refresh.view.Pull2RefreshListView;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sdk.utils.CTools;
import com.aldeza.util.GsonUtil;
import com.dy.sso.bean.NewUserData;
import com.dy.sso.util.Dysso;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;

/**
 * 老师点评列表
 * 
 */
public class EbsTeacherReviewActivity extends EbsBaseActivity implements Pull2RefreshListView.OnLoadMoreListener, Pull2RefreshListView.OnRefreshListener {
	/**
	 * `page` is 1-based. `onLoadMore` increments it, an empty later page steps it back, and
	 * `onRefresh` resets it to 1. `pageCount` stays at 20 rows per request.
	 */
	int page = 1;
	int pageCount = 20;

	private String eId;
	private View emptyView;
	Pull2RefreshListView listView;

	public static Intent getStartIntent(Activity activity, String e_Id) {
		Intent intent = new Intent(activity, EbsTeacherReviewActivity.class);
		intent.putExtra("EID", e_Id);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ebs_teacher_review);
		extraIntent();
		initTitleView();
		initViews();
		url_GetTeacherReview();
	}

	private void extraIntent() {
		eId = getIntent().getStringExtra("EID");

	}

	private void initTitleView() {
		TextView tvTitle = (TextView) findViewById(R.id.tv_include_title_bar_name);
		tvTitle.setText(getString(R.string.ebs_text_teacher_review));
		findViewById(R.id.iv_include_title_bar_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	private void initViews() {
		emptyView = findViewById(R.id.view_nodata);
		listView = (Pull2RefreshListView) findViewById(R.id.ebs_review_refresh_listView);
		// Load-more starts enabled and fires automatically; `dealTeacherReview` turns it off once
		// the last page is reached.
		listView.setCanLoadMore(true);
		listView.setAutoLoadMore(true);
		listView.setOnLoadListener(this);
		listView.setOnRefreshListener(this);
		listView.setEmptyView(emptyView);
	}

	private void url_GetTeacherReview() {
		// The loading dialog opens before the token check, so the missing-token branch must
		// dismiss it too.
		initLoading("加载中，请稍后...");
		String token = Dysso.getToken();
		if (token == null || "".equals(token)) {
			CToastUtil.toastShort(getApplicationContext(), "请先登录");
			dismissLoading();
			return;
		}

		String url = ConfigForQP.getTeacherReviewUrl(token, eId, page, pageCount);

		// An error hands over the cached body, which may be empty, so both outcomes are parsed the
		// same way.
		H.doGet(url, new HCallback.HCacheCallback() {

			@Override
			public void onError(CBase cbase, String chche, Throwable ex) throws Exception {
				dealTeacherReview(chche);
			}

			@Override
			public void onSuccess(CBase cbase, HResp resp, String body) throws Exception {
				dealTeacherReview(body);
			}

		});
	}

	private void dealTeacherReview(String json) {
		try {
			// An empty body, including an empty cache on error, shows the empty view and hides the
			// list. On a later page the page is stepped back and the shown rows stay.
			if (TextUtils.isEmpty(json)) {
				if (page > 1) {
					page--;
					return;
				}
				setAdapter(null, null);
				emptyView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				return;

			}
			emptyView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);

			TeacherReviewBean review = GsonUtil.fromJson(json, TeacherReviewBean.class);
			if (review != null && review.getData() != null && review.getData().getAppraise() != null) {
				// `curCount` is the number of rows already shown before this page is added.
				if (adapter != null) {
					curCount = adapter.getCount();
				}

				List<TeacherReviewBean.ExamReviewData.ExamAppraiseBean> appraiseBeanlist = review.getData().getAppraise();
				// Loading more stops when a page is short, when the shown rows equal the total, or
				// when one page covers the total. Example with total 45: page 1 (`curCount` 0) and
				// page 2 (`curCount` 20) return 20 rows each and keep loading; page 3 returns 5
				// rows (< 20) and stops. With a total of 20, loading stops after page 1.
				if (appraiseBeanlist.size() < pageCount || curCount == review.getData().getTotal() || pageCount >= review.getData().getTotal()) {
					listView.setCanLoadMore(false);
				} else {
					listView.setCanLoadMore(true);
				}

				setAdapter(appraiseBeanlist, review.getData().getUsr());
			} else {
				// Unusable data clears the rows on page 1; on a later page `setAdapter` keeps the
				// rows already shown.
				setAdapter(null, null);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, including a parse exception, so neither the spinner nor the
			// loading dialog is left running.
			dismissLoading();
			listView.onRefreshComplete();
			listView.onLoadMoreComplete();
		}

	}

	private ReviewAdapter adapter;

	private int curCount = 0;

	/**
	 * The first call builds the adapter even from a null list. Afterwards, page 1 replaces only
	 * the list, while a later page appends its rows and merges its reviewers into the user map.
	 */
	private void setAdapter(List appraiseList, Map<String, NewUserData.Data.Usr> usr) {
		if (adapter == null) {
			adapter = new ReviewAdapter(this, appraiseList, usr);
			listView.setAdapter(adapter);
		} else {
			if (page == 1) {
				adapter.setList(appraiseList);
			} else if (appraiseList != null) {
				adapter.addList(appraiseList);
				// a later page's reviewers join those of the pages already shown
				if (adapter.usrMap == null) {
					adapter.setUsr(usr);
				} else if (usr != null) {
					adapter.usrMap.putAll(usr);
				}
			}
		}

		adapter.notifyDataSetChanged();
	}

	@Override
	public void onLoadMore() {
		page++;
		url_GetTeacherReview();
	}

	@Override
	public void onRefresh() {
		// Without internet, only the refresh spinner is stopped; the page and the rows stay.
		if (!CTools.hasInternet(this)) {
			listView.onRefreshComplete();
		} else {
			page = 1;
			// Clearing the adapter makes the next `setAdapter` build a fresh one, with this page's
			// user map, and attach it to the list.
			adapter = null;
			url_GetTeacherReview();
		}
	}

	/**
	 * Holds the review rows together with the uid-to-user map that gives each row its reviewer
	 * name; the map grows as later pages are appended.
	 */
	public class ReviewAdapter extends BaseAdapter {
		private Context context;
		private List list;
		private Map<String, NewUserData.Data.Usr> usrMap;

		public ReviewAdapter(Context context, List datas, Map<String, NewUserData.Data.Usr> usr) {
			this.context = context;
			this.list = datas;
			usrMap = usr;
		}

		public List getList() {
			return list;
		}

		public void setList(List list) {
			this.list = list;
		}

		public void addList(List aList) {
			if (this.list == null) {
				// A null list is replaced by a copy, so later appends never change the caller's
				// list.
				this.list = new ArrayList(aList);
			} else {
				this.list.addAll(aList);
			}
		}

		public void setUsr(Map<String, NewUserData.Data.Usr> usr) {
			this.usrMap = usr;
		}

		@Override
		public int getCount() {
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Out-of-range positions return null instead of throwing.
			return list != null && position < list.size() ? list.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MViewHolder holder;
			// Row views are inflated once and recycled; their text views are cached in the tag.
			if (convertView == null) {
				holder = new MViewHolder();
				convertView = View.inflate(context, R.layout.item_teacher_review, null);
				holder.tv_teacher_review = (TextView) convertView.findViewById(R.id.tv_teacher_review);
				holder.tv_reviewer = (TextView) convertView.findViewById(R.id.tv_ebs_reviewer);
				holder.tv_review_time = (TextView) convertView.findViewById(R.id.tv_ebs_review_time);

				convertView.setTag(holder);
			} else {
				holder = (MViewHolder) convertView.getTag();
			}

			dealDatas(holder, position);
			return convertView;
		}

		private void dealDatas(MViewHolder holder, int position) {
			// Recycled rows may carry a line limit, so it is reset before the text is set.
			holder.tv_teacher_review.setMaxLines(Integer.MAX_VALUE);

			TeacherReviewBean.ExamReviewData.ExamAppraiseBean bean = (TeacherReviewBean.ExamReviewData.ExamAppraiseBean) list.get(position);
			holder.tv_teacher_review.setText(bean.getContent());
			holder.tv_review_time.setText(CTools.getCommonFormatTime(bean.getTime()));

			// The reviewer name is set only when the item has a uid and its user is in the map.
			holder.tv_reviewer.setText("");
			if (!TextUtils.isEmpty(bean.getUid()) && usrMap != null) {
				NewUserData.Data.Usr userBean = usrMap.get(bean.getUid());
				if (userBean != null) {
					holder.tv_reviewer.setText(userBean.getAttrs().getBasic().getNickName());
				}
			}
		}

		private class MViewHolder {
			private TextView tv_teacher_review;
			private TextView tv_reviewer;
			private TextView tv_review_time;

		}
	}

}
