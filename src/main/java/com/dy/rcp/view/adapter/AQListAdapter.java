/*
 * Binds a list of DiscussDetail entries into rows that show name, time, the message with HTML tags
 * removed, a like count and an accepted-answer badge, and it handles likes on each row. A click on
 * a row's like icon sends an UP request through H.doGet for that entry's tid, but only when the
 * user has a token and is either the course author or has purchased the course.
 * UpAndDownInWendaDetailCallBack then closes the shared loading dialog. On code 0 it also marks
 * the entry liked, increments its count and refreshes the list. Rows reuse views through the
 * ViewHolder stored as the view tag.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dy.rcp.bean.DiscussDetail;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.HTMLRegex;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcpsdk.R;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sso.util.Dysso;

import java.util.ArrayList;
import java.util.List;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.cny.awf.view.ImageView;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问答Adapter
 * 
 */
public class AQListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Holds the holder of the row bound most recently, so it is only meaningful inside getView.
	 */
	private ViewHolder viewHolder;
	private List<DiscussDetail> wendaDataList = new ArrayList<DiscussDetail>();
	private static final String TAG = "WendaListAdapter";
	/**
	 * 加载对话框
	 */
	private LoadingDialog loadingDialog;
	private Dysso sso;
	private String courseAuthorId;
	/**
	 * Decides whether a user who is not the author may like entries.
	 */
	private boolean hasPurchased;
	
	public AQListAdapter(Context context, String courseAuthorId, boolean hasPurchased) {
		// One dialog serves every like request: it is shown before each request and dismissed in
		// both callback paths.
		loadingDialog = new LoadingDialog(context, "数据加载中，请稍等...");
		this.context = context;
		this.courseAuthorId = courseAuthorId;
		this.hasPurchased = hasPurchased;
	}

	public void setRefreshData(List<DiscussDetail> arg) {
		// Replaces the list by reference without notifying, so callers must call
		// notifyDataSetChanged. A null list makes getCount return 0.
		wendaDataList = arg;
	}

	@Override
	public int getCount() {
		return wendaDataList == null ? 0 : wendaDataList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the DiscussDetail.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater mInflater = LayoutInflater.from(context);
			convertView = mInflater.inflate(R.layout.ra_detail_item, null);
			viewHolder = new ViewHolder();
			viewHolder.userIcon = (ImageView) convertView
					.findViewById(R.id.ra_detail_item_user_icon);
			viewHolder.bestIcon = (ImageView) convertView
					.findViewById(R.id.ra_detail_item_best_icon);
			viewHolder.loveIcon = (ImageView) convertView
					.findViewById(R.id.ra_detail_item_love_icon);
			viewHolder.userName = (TextView) convertView
					.findViewById(R.id.ra_detail_item_username);
			viewHolder.date = (TextView) convertView
					.findViewById(R.id.ra_detail_item_date);
			viewHolder.content = (TextView) convertView
					.findViewById(R.id.ra_detail_item_content);
			viewHolder.loveCount = (TextView) convertView
					.findViewById(R.id.ra_detail_item_love_count);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.userName.setText(wendaDataList.get(position).getuName());
		viewHolder.date.setText(wendaDataList.get(position).getTime());
		// HTML tags are removed from the message before it is shown.
		viewHolder.content.setText(HTMLRegex.delHTMLTag(wendaDataList.get(position).getMsg()));

		viewHolder.loveCount.setText(wendaDataList.get(position).getUp() + "");

		// A tid of 0 hides the like count and icon, because the like request is keyed by tid.
		if (wendaDataList.get(position).getTid() == 0) {
			viewHolder.loveCount.setVisibility(View.GONE);
			viewHolder.loveIcon.setVisibility(View.GONE);
		} else {
			viewHolder.loveIcon.setVisibility(View.VISIBLE);
			viewHolder.loveCount.setVisibility(View.VISIBLE);
		}

		// The icon is set again on every bind because a recycled view keeps the previous row's
		// drawable.
		if (wendaDataList.get(position).isUp()) {
			viewHolder.loveIcon.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.love_down_press_small));
		} else {
			viewHolder.loveIcon.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.love_icon));
		}

		// An accepted value of 1 shows the best-answer badge, and any other value hides it.
		if (1 == wendaDataList.get(position).getAccepted()) {
			viewHolder.bestIcon.setVisibility(View.VISIBLE);
		} else {
			viewHolder.bestIcon.setVisibility(View.GONE);
		}

		// Each bind creates a new listener that captures this row's position, replacing the one a
		// recycled view carried.
		viewHolder.loveIcon.setOnClickListener(new WendaLoveIconOnClickListener(
				position));
		return convertView;
	}

	class ViewHolder {
		/**
		 * 用户头像
		 */
		ImageView userIcon;
		/**
		 * 最佳答案icon
		 */
		ImageView bestIcon;
		/**
		 * 赞icon
		 */
		ImageView loveIcon;
		/**
		 * 用户名字
		 */
		TextView userName;
		/**
		 * 提交问题的日期
		 */
		TextView date;
		/**
		 * 问答的内容
		 */
		TextView content;
		/**
		 * 赞的数量
		 */
		TextView loveCount;
	}

	/**
	 * 问答详情中问答列表的条目中的赞图片的点击事件
	 * 
	 * 
	 */
	public class WendaLoveIconOnClickListener implements View.OnClickListener {
		int position;

		public WendaLoveIconOnClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View view) {
			// An empty token means the user is not logged in, so the click is ignored without a
			// message.
			if (Dysso.getToken().length()<1) {
				return;
			}
			// 当前是老师时就可以赞
			if (courseAuthorId.equals(Dysso.getUid())){
				// A user whose uid equals the course author's may like without the purchase check.
				loadingDialog.show();
				// The URL carries the entry's tid, action UP, type COMMENT and the token. The
				// callback is bound to the same position.
				H.doGet(Config.UpAndDownURL(wendaDataList.get(position)
						.getTid(), "UP", "COMMENT",Dysso.getToken()),
						new UpAndDownInWendaDetailCallBack(position));
			}else {
				// 已参与课程
				if (hasPurchased) {
					loadingDialog.show();
					H.doGet(Config.UpAndDownURL(wendaDataList.get(position)
							.getTid(), "UP", "COMMENT",Dysso.getToken()),
							new UpAndDownInWendaDetailCallBack(position));
				} else {
					// A user who is not the author and has not purchased gets a toast and no
					// request is sent.
					ToastUtil.toastShort("您未参与该课程");
				}
			}
		}
	}

	/**
	 * 详情问答的赞回调
	 *
	 */
	public class UpAndDownInWendaDetailCallBack extends HCallback.HCacheCallback {
		int position;

		public UpAndDownInWendaDetailCallBack(int position) {
			this.position = position;
		}

		@Override
		public void onSuccess(CBase c, HResp r, String arg) {
			// Dismissed first so the dialog closes whatever the response contains.
			loadingDialog.dismiss();
			Log.i(TAG, "UP data-->" + arg);
			try {
				JSONObject jsonObject = new JSONObject(arg.toString());
				// The cast requires code to be a JSON integer. Code 0 means liked, 1 means already
				// liked, and other codes are only logged.
				int code = (Integer) jsonObject.get("code");
				Log.i(TAG, "code----------->" + code);
				// UP
				if (0 == code) {
					ToastUtil.toastShort("点赞成功");
					// Both the liked flag and the count change locally (for example, up 3 becomes
					// 4), then notifyDataSetChanged redraws the row with the pressed icon.
					// position refers to the list as it was at click time.
					wendaDataList.get(position).setUp(true);
					wendaDataList.get(position).setUp(
							wendaDataList.get(position).getUp() + 1);
					AQListAdapter.this.notifyDataSetChanged();
				} else if (1 == code) {
					ToastUtil.toastShort("已赞过");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.toastShort("解析错误"+e.toString());
			}
		}

		@Override
		public void onError(CBase c, String r, Throwable t) throws Exception {
			// A failed request also closes the dialog and leaves the entry unchanged.
			loadingDialog.dismiss();
			ToastUtil.toastShort("点赞失败");

		}
	}
}
