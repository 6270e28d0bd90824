/*
 * Shows course appraisals. In each entry the first content is the top-level comment, shown with a
 * vote badge (1, 2 or 3), the author's name and photo from a uid-to-user map, and a relative time.
 * Any further contents are drawn as nested reply rows. Data comes from an AppraiseBean in the
 * constructor, with more pages added through addData. addFirstItem and updateAppraiseContent
 * insert entries at the top, and addLastItem appends a sentinel entry whose id NOT_MORE_ID draws
 * only the end-of-list text. serviceTime from the latest bean is the "now" for relative times, and
 * the list view's load-more flag decides whether the last real row shows bottom_text.
 */
package com.dy.rcp.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dy.pull2refresh.view.Pull2RefreshListView;
import com.dy.rcp.bean.AppraiseBean;
import com.dy.rcp.bean.CardBean;
import com.dy.rcp.util.ScreenUtil;
import com.dy.rcp.util.Tools;
import com.dy.rcp.view.CircleImageView;
import com.dy.rcp.view.fragment.FragmentNewlyCourseAppraise;
import com.dy.rcpsdk.R;
import com.dy.sdk.bean.SendAppraiseReplyBean;
import com.dy.sdk.utils.CHtmlImageGetter;
import com.dy.sdk.view.CGridGalleryView;
import com.dy.sdk.view.CTextView;
import com.dy.sso.util.Dysso;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

// 评论列表，分赞、一般、踩
public class AppraiseAdapter extends BaseAdapter {

	/**
	 * Entries in display order; the list may end with the NOT_MORE_ID sentinel.
	 */
	private List<AppraiseBean.DataEntity.AppsEntity> list;
	/**
	 * Users keyed by uid and merged across pages, used to look up names and photos.
	 */
	private HashMap<String, CardBean.Usr> usr;
	private Activity activity;
	private Pull2RefreshListView listView;
	private Context context;
	private View childReplyView;
	private FragmentNewlyCourseAppraise fragment;
	/**
	 * Sentinel id. An entry with this id has no contents and is drawn as the end-of-list marker.
	 */
	public static final String NOT_MORE_ID = "[!=id=!]";
	/**
	 * 服务器时间
	 */
	private long serviceTime = 0;
	/**
	 * Pixel size for inline face images: 1.2 times the bound height of one character at text size
	 * 16.
	 */
	private int faceHeight;
	private int total;

	public AppraiseAdapter(AppraiseBean replyBean, Pull2RefreshListView lv,
			Context context, FragmentNewlyCourseAppraise frag) {
		if (replyBean != null) {
			list = replyBean.getData().getApps();
			usr = replyBean.getData().getUser();
			// When no bean is given, serviceTime stays 0 and the list starts empty.
			serviceTime = replyBean.getData().getServeTime();
			total = replyBean.getData().getTotal();
		} else {
			list = new ArrayList<AppraiseBean.DataEntity.AppsEntity>();
		}
		// Without users from the bean the map starts empty, so later pages and new rows can add theirs.
		if (usr == null) {
			usr = new HashMap<String, CardBean.Usr>();
		}
		

		// The context must be an Activity, or this cast throws ClassCastException.
		activity = (Activity) context;
		this.fragment = frag;
		this.context = context;
		// 初始化画笔
		Paint mPaint = new Paint();
		// 设置字号
		mPaint.setTextSize(16);
		// 字符串的宽高
		Rect rect = new Rect();
		mPaint.getTextBounds("字", 0, 1, rect);
		// For example, a glyph bound height of 12 px gives (int)14.4 = 14.
		faceHeight = (int) (rect.height() * 1.2);
		listView = lv;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			// Top-level rows use the same layout as reply rows. On a new row the top line and
			// image grid are hidden once, because no bind shows them.
			convertView = View.inflate(context, R.layout.item_newly_course_access, null);
			vh.tvLevel = (TextView) convertView.findViewById(R.id.imgLevel);
			vh.rootView = convertView.findViewById(R.id.rootView);
			vh.last_tv = (TextView) convertView.findViewById(R.id.last_tv);
			vh.xian_top = convertView.findViewById(R.id.xian_top);
			vh.xian_top.setVisibility(View.GONE);
			vh.grid_img = (CGridGalleryView) convertView
					.findViewById(R.id.grid_img);
			vh.img_photo = (CircleImageView) convertView
					.findViewById(R.id.img_photo);
			vh.linear_reply = (LinearLayout) convertView
					.findViewById(R.id.linear_reply);
			vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			vh.xian = convertView.findViewById(R.id.xian);
			vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			vh.bottom_text = (TextView) convertView
					.findViewById(R.id.bottom_text);
			vh.tv_content = (CTextView) convertView
					.findViewById(R.id.tv_content);
			vh.imageGetter = new CHtmlImageGetter(context, vh.tv_content,
					faceHeight, faceHeight, 0, 0, CTextView.TYPE_NET);
			vh.grid_img.setVisibility(View.GONE);
			vh.img_photo.setBorderColor(Color.parseColor("#FFFFFFFF"));
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		AppraiseBean.DataEntity.AppsEntity bean = list.get(position);
		// The sentinel check comes first because the sentinel has no contents, and the other
		// branch reads contents.get(0).
		if (bean.getId().equals(NOT_MORE_ID)) {
			vh.last_tv.setVisibility(View.VISIBLE);
			vh.rootView.setVisibility(View.GONE);
			vh.xian.setVisibility(View.GONE);
		} else {
			vh.rootView.setVisibility(View.VISIBLE);
			vh.last_tv.setVisibility(View.GONE);
			vh.xian.setVisibility(View.VISIBLE);

			// Elapsed time is measured against the server time, not the device clock.
			vh.tv_time.setText(getTime(bean.getTime(), serviceTime));
			List<AppraiseBean.DataEntity.AppsEntity.ContentsEntity> mContents = bean
					.getContents();
			// The first content is the top-level comment; the remaining contents are replies
			// handled by addChildReply.
			AppraiseBean.DataEntity.AppsEntity.ContentsEntity con = mContents.get(0);
			String str = con.getText();

			// The entry's vote value selects the badge text and colour.
			setGroupContent(vh, con, str,bean.getScores().getVote());

			vh.tv_name.setText(getUserName(con.getUid()));
			vh.img_photo.setUrl(getUserPhot(con.getUid()));

			addChildReply(mContents, vh);
			// bottom_text appears only on the last row, and only once the list view reports it
			// cannot load more. Every other row resets it because views are recycled.
			if (position == list.size() - 1 && !listView.isCanLoadMore()) {
				vh.bottom_text.setVisibility(View.VISIBLE);
			} else {
				vh.bottom_text.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	private String getTime(long time, long currTime) {
		Calendar currentCalendar = Calendar.getInstance();
		int currYear = currentCalendar.get(Calendar.YEAR);
		int currMonth = currentCalendar.get(Calendar.MONTH);
		int currDay = currentCalendar.get(Calendar.DAY_OF_MONTH);
		int currHour = currentCalendar.get(Calendar.HOUR_OF_DAY);
		int currMin = currentCalendar.get(Calendar.MINUTE);
		int currSec = currentCalendar.get(Calendar.SECOND);

		Calendar c = Calendar.getInstance();
		c.setTime(new Date(time));

		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int min = c.get(Calendar.MINUTE);
		int secoud = c.get(Calendar.SECOND);

		// Elapsed milliseconds use currTime from the server, while the calendar fields for "today"
		// come from the device clock.
		long timePoor = currTime - time;
		String s;
		// A negative difference (a time ahead of the server) is shown as "刚刚".
		if (timePoor < 0) {
			s = "刚刚";
		} else {
			int sPoor = (int) (timePoor / 1000);
			// Up to 60 seconds is "刚刚". For example, 61 s gives mi = 1, which shows "1分前".
			if (sPoor <= 60) {
				s = "刚刚";
			} else {
				int mi = sPoor / 60;
				if (mi < 60) {
					s = mi + "分前";
				} else {
					// From one hour on, a time on the same calendar day shows the difference in
					// clock hours. For example, 14:05 against 09:50 gives 5小时前, although only
					// 4h15m have passed.
					if (year == currYear && month == currMonth
							&& currDay == day) {
						int h = currHour - hour;
						s = h + "小时前";
					} else {
						// In the same month, when the current day is below 14, the result is the
						// day difference (day 10 minus day 7 gives 3天前). Otherwise the result is
						// the date as y-m-d.
						if (year == currYear && month == currMonth
								&& currDay < 14) {
							int d = currDay - day;
							s = d + "天前";
						} else {
							// Calendar.MONTH 从0开始
							s = year + "-" + (month + 1) + "-" + day;
						}
					}
				}
			}
		}
		return s;
	}

	private void setGroupContent(ViewHolder vh,
			AppraiseBean.DataEntity.AppsEntity.ContentsEntity fatherReply, String str,int scores) {

		String text = "";
		// A vote other than 1, 2 or 3 leaves the text empty and the colour 0, which is fully
		// transparent.
		int color = 0;

		if (scores == 1) {
			text = " 赞";
			color = Color.parseColor("#F8B551");
		}
		if (scores == 2) {
			text = "一般";
			color = Color.parseColor("#4493F7");
		}
		if (scores == 3) {
			text = " 踩 ";
			color = Color.parseColor("#999999");
		}
		// mutate() gives this view its own drawable state, so the colour change does not reach
		// other views that share the background. The cast requires the layout background to be a
		// GradientDrawable.
		Drawable bg = vh.tvLevel.getBackground().mutate();
		GradientDrawable s = (GradientDrawable) bg;
		s.setColor(color);
		vh.tvLevel.setBackgroundDrawable(bg);
		vh.tvLevel.setText(text);

		// Top-level text is set as plain text here, while replies use setTextHtml.
		if (TextUtils.isEmpty(str)) {
			vh.tv_content.setVisibility(View.GONE);
		} else {
			vh.tv_content.setVisibility(View.VISIBLE);

			vh.tv_content.setText(str);
		}
	}

	private void addChildReply(
			List<AppraiseBean.DataEntity.AppsEntity.ContentsEntity> replays, ViewHolder vh) {
		// One or no contents means there are no replies, so the container is hidden.
		if (replays.size() <= 1) {
			vh.linear_reply.setVisibility(View.GONE);
		} else {
			vh.linear_reply.setVisibility(View.VISIBLE);
			// Adds reply views until the container holds at least one child per reply. Extra
			// children left from earlier binds are hidden below.
			while (vh.linear_reply.getChildCount() < replays.size() - 1) {
				View convertView = getChildReplyView();
				vh.linear_reply.addView(convertView);
			}

			// For example, 3 contents and 4 children: there are 2 replies, children 0 and 1 are
			// filled, and children 2 and 3 are hidden.
			for (int i = replays.size() - 1; i < vh.linear_reply.getChildCount(); i++) {
				View v = vh.linear_reply.getChildAt(i);
				if (v.getVisibility() == View.VISIBLE) {
					v.setVisibility(View.GONE);
				}
			}

			// Content i fills child i - 1. Every reply is labelled as the teacher reply.
			for (int i = 1; i < replays.size(); i++) {
				AppraiseBean.DataEntity.AppsEntity.ContentsEntity con = replays.get(i);
				View v = vh.linear_reply.getChildAt(i - 1);
				v.setVisibility(View.VISIBLE);
				// Every child was built by getChildReplyView, so each tag is a ViewHolder.
				ViewHolder vh1 = (ViewHolder) v.getTag();
				vh1.tv_name.setText(context.getString(R.string.teachReply));
				String str = con.getText();
				if (str != null && !str.equals("")) {
					vh1.tv_content.setVisibility(View.VISIBLE);
					// Reply text is rendered as HTML, with face images sized to faceHeight.
					vh1.tv_content.setTextHtml(context, str, faceHeight,
							faceHeight);
				} else {
					vh1.tv_content.setVisibility(View.GONE);
				}
				// Reply times go through Tools.parseTime against the server time instead of
				// getTime.
				vh1.tv_time.setText(Tools.parseTime(con.getTime(), serviceTime));
			}
		}
	}

	public String getUserPhot(String uid) {
		// Looks up the uid in the usr map, which is merged across pages.
		return Tools.getPhotoUrl(uid, usr);
	}

	public String getUserName(String uid) {
		return Tools.getName(uid, usr);
	}

	/**
	 * Builds one reply row from the comment layout. It hides the photo, grid and divider, gives
	 * the name a 10 dp top margin and sets the root's margins to zero. The casts require tv_name
	 * to sit in a RelativeLayout and rootView in a LinearLayout.
	 */
	public View getChildReplyView() {
		View convertView = View.inflate(context, R.layout.item_newly_course_access,
				null);
		ViewHolder vh = new ViewHolder();
		vh.tvLevel = (TextView) convertView.findViewById(R.id.imgLevel);
		vh.xian_top = convertView.findViewById(R.id.xian_top);
		vh.rootView = convertView.findViewById(R.id.rootView);
		vh.grid_img = (CGridGalleryView) convertView
				.findViewById(R.id.grid_img);
		vh.img_photo = (CircleImageView) convertView
				.findViewById(R.id.img_photo);
		vh.linear_reply = (LinearLayout) convertView
				.findViewById(R.id.linear_reply);
		vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		vh.xian = convertView.findViewById(R.id.xian);
		vh.xian.setVisibility(View.GONE);
		vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
		vh.tv_content = (CTextView) convertView.findViewById(R.id.tv_content);
		convertView.setTag(vh);

		vh.img_photo.setVisibility(View.GONE);
		vh.grid_img.setVisibility(View.GONE);

		RelativeLayout.LayoutParams layoutpar = (RelativeLayout.LayoutParams) vh.tv_name
				.getLayoutParams();
		layoutpar.setMargins(0, ScreenUtil.dip2px(context, 10), 0, 0);
		LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) vh.rootView
				.getLayoutParams();
		p.setMargins(0, 0, 0, 0);
		vh.rootView.setLayoutParams(p);

		vh.tv_name.setLayoutParams(layoutpar);

		return convertView;
	}

	class ViewHolder {
		CGridGalleryView grid_img;
		CircleImageView img_photo;
		LinearLayout linear_reply;
		TextView tv_name;
		TextView tv_time;
		View rootView;
		CTextView tv_content;
		View xian, xian_top;
		//评价等级
		TextView tvLevel;//评价等级显示
		TextView last_tv;
		TextView bottom_text;

		boolean isSetPhoto;
		String photoUrl;
		CHtmlImageGetter imageGetter;
	}

	public void addData(AppraiseBean replyBean) {
		list.addAll(replyBean.getData().getApps());
		if (null != replyBean.getData().getUser()) {
			// The page's users are merged into usr. serviceTime then takes the newer page's value,
			// so later relative times use it.
			usr.putAll(replyBean.getData().getUser());
		}
		serviceTime = replyBean.getData().getServeTime();
		total = replyBean.getData().getTotal();
		notifyDataSetChanged();
	}

	public void addFirstItem(AppraiseBean.DataEntity.AppsEntity rb) {
		// The new entry goes to the top. The current user's record is stored under Dysso's uid so
		// the row can show their name and photo.
		list.add(0, rb);
		CardBean.Usr currentUsr = Tools.getCurrentUsr();
		if (currentUsr != null) {
			usr.put(Dysso.getUid(), currentUsr);
		}
		notifyDataSetChanged();
	}

	public void addLastItem() {
		AppraiseBean.DataEntity.AppsEntity appEntity = new AppraiseBean.DataEntity.AppsEntity();
		// In the sentinel entry only the id is set.
		appEntity.setId(NOT_MORE_ID);
		list.add(appEntity);
		notifyDataSetChanged();
	}

	/**
	 * 更新目标精评列表内容。
	 * @param response 需要替换在精评内容
	 * @param cid 精评ID
	 * @param vote 精评类型。<br>
	 * <b>注：</b>若列表中已有此评论，则替换其内容；否则当类型与vote相同或vote为4时，添加到顶部;
	 */
	public void updateAppraiseContent(String response, String cid, int vote) {
		try {
			Gson gson = new Gson();
			// Any parse or lookup exception is caught below and only printed.
			SendAppraiseReplyBean replyBean = gson.fromJson(response, SendAppraiseReplyBean.class);
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					AppraiseBean.DataEntity.AppsEntity lineBean = list.get(i);
					// Entries without contents, such as the sentinel, are skipped.
					if (lineBean.getContents() == null || lineBean.getContents().isEmpty()) {
						continue;
					}
					AppraiseBean.DataEntity.AppsEntity.ContentsEntity contentsEntity = lineBean.getContents().get(0);
					// Matches on the cid of the first content, replaces its text and time in
					// place, and returns, so only the first match changes.
					if (contentsEntity.getCid().equals(cid)) {
						contentsEntity.setText(replyBean.getData().getContents().get(0).getText());
						contentsEntity.setTime(replyBean.getData().getContents().get(0).getTime());
						notifyDataSetChanged();
						return;
					}
				}
				int votes2 = replyBean.getData().getScores().getVote();
				// With no match, the reply is added at the top only when its vote equals the
				// requested vote or the requested vote is 4. For example, requested 2 with reply
				// vote 2 is added, but requested 1 with reply vote 2 is not.
				if (vote == votes2 || vote == 4){
					// The reply data becomes an AppsEntity by a round trip through JSON, which
					// relies on matching field names.
					String s = gson.toJson(replyBean.getData());
					AppraiseBean.DataEntity.AppsEntity appsEntity = gson.fromJson(s, AppraiseBean.DataEntity.AppsEntity.class);
					usr.put(Dysso.getUid(), Tools.getCurrentUsr());
					list.add(0, appsEntity);
					notifyDataSetChanged();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
