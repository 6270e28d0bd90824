/*
 * Renders course list rows from nested course entities. getView reuses or inflates a row, then
 * dealDatas fills the title, cover, price, like and join counts and teacher name from the item's
 * info and cinfo. dealDatas then hands off to dealActivityDatas, which uses dealShowWhic to choose
 * between the no-activity block and the activity blocks. It then fills in the first activity's
 * date, price and title and the activity count. Any exception during binding is printed, and the
 * row keeps whatever it already showed.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.rcp.bean.CourseMainNewBean.DataEntity.ItemsEntity.PCourseEntity.CourseDataEntity.CoursesEntity.CourseItemsEntity;
import com.dy.rcp.bean.CourseMainNewBean.DataEntity.ItemsEntity.PCourseEntity.CourseDataEntity.CoursesEntity.CourseItemsEntity.InfoEntity;
import com.dy.rcp.bean.CourseMainNewBean.DataEntity.ItemsEntity.PCourseEntity.CourseDataEntity.CoursesEntity.CourseItemsEntity.InfoEntity.ActivityEntity;
import com.dy.rcp.bean.CourseMainNewBean.DataEntity.ItemsEntity.PCourseEntity.CourseDataEntity.CoursesEntity.CourseItemsEntity.InfoEntity.CinfoEntity;
import com.dy.rcpsdk.R;
import com.dy.sso.util.Tools;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.cny.awf.net.http.H;
import org.cny.awf.view.ImageView;

public class CourseMainNewAdapter extends SimpleAdapter<CourseItemsEntity> {

	/**
	 * Colors for paid and zero-minimum-price labels, resolved once at construction so each bind
	 * only applies them.
	 */
	int mCoursePriceColor;
	int mCoursePriceFreeColor;

	SimpleDateFormat mSDF;

	public CourseMainNewAdapter(Context context, List<CourseItemsEntity> data) {
		super(context, data);

		mCoursePriceColor = mContext.getResources().getColor(R.color.orange_course_price);
		mCoursePriceFreeColor = mContext.getResources().getColor(R.color.orange_course_price_free);

		mSDF = new SimpleDateFormat("MM-dd", Locale.US);
		mSDF.setTimeZone(TimeZone.getTimeZone("GMT+800"));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled row already carries its ViewHolder in the tag; otherwise the row is inflated
		// and its children looked up once. Binding runs in both cases because a recycled row still
		// shows the previous item.
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.coursemain_item_vertical, null);

			holder = new ViewHolder();
			// 初始化控件
			holder.mCourseCover = (ImageView) convertView.findViewById(R.id.iv_course);
			holder.mCourseName = (TextView) convertView.findViewById(R.id.tv_course_name);
			holder.mCoursePrice = (TextView) convertView.findViewById(R.id.tv_course_price);
			holder.mCourseJoinCount = (TextView) convertView.findViewById(R.id.tv_course_join_count);
			holder.mCourseTeacherName = (TextView) convertView.findViewById(R.id.tv_course_teacher_name);
			holder.mStartTip = (TextView) convertView.findViewById(R.id.tv_start_tip);
			holder.tv_course_zan = (TextView) convertView.findViewById(R.id.tv_course_zan);

			holder.lin_center_old = (LinearLayout) convertView.findViewById(R.id.lin_item_course_center_old);
			holder.rel_center_new = (LinearLayout) convertView.findViewById(R.id.lin_item_course_center);
			holder.rel_bottom = (LinearLayout) convertView.findViewById(R.id.rel_item_course_bottom);
			holder.tv_act_name = (TextView) convertView.findViewById(R.id.tv_course_activity_name);
			holder.tv_act_number = (TextView) convertView.findViewById(R.id.tv_course_activity_number);
			holder.tv_act_price = (TextView) convertView.findViewById(R.id.tv_course_activity_price);

			convertView.setTag(holder);
		}
		dealDatas(position, holder);
		return convertView;
	}

	/**
	 * Returns true only when the item at position is null, leaving the row untouched; every other
	 * path, including a caught exception, returns false.
	 */
	private boolean dealDatas(int position, ViewHolder holder) {

		try {
			CourseItemsEntity cmn = getItem(position);
			if (cmn == null)
				return true;

			// 初始化数据

			InfoEntity payloadEntity = cmn.getInfo();
			String img = "";
			if (payloadEntity != null && payloadEntity.getCinfo() != null) {
				// 标题
				holder.mCourseName.setText(payloadEntity.getCinfo().getTitle());
			}

			// The cover comes from the item's own imgs first, then from cinfo imgs, and stays an
			// empty string when both are null or empty.
			if (cmn.getImgs() != null && !cmn.getImgs().isEmpty()) {
				img = cmn.getImgs().get(0);
			} else {
				if (payloadEntity != null && payloadEntity.getCinfo() != null && payloadEntity.getCinfo().getImgs() != null
						&& !payloadEntity.getCinfo().getImgs().isEmpty()) {
					img = payloadEntity.getCinfo().getImgs().get(0);
				}
			}

			// 图片
			holder.mCourseCover.setUrl(img);

			if (payloadEntity != null && payloadEntity.getCinfo() != null) {

				// 价格
				CinfoEntity info = payloadEntity.getCinfo();
				// The label is chosen by the minimum price but shows the maximum: minPrice 0 gives
				// the free string in the free color, while minPrice 10 with maxPrice 30 shows 30
				// in the regular price color.
				if (info.getMinPrice() == 0f) {
					holder.mCoursePrice.setText(mContext.getString(R.string.free));
					holder.mCoursePrice.setTextColor(mCoursePriceFreeColor);
				} else {
					holder.mCoursePrice.setText(info.getMaxPrice() + "");
					holder.mCoursePrice.setTextColor(mCoursePriceColor);
				}

				// 赞
				int countZ = info.getLike();
				// Counts above 999 are capped to the text 999+, so 1500 shows 999+ and 999 shows
				// 999; the join count below uses the same cap.
				String str = countZ > 999 ? "999+" : (countZ + "");
				holder.tv_course_zan.setText(str);

				// 参与人数
				holder.mCourseJoinCount.setText(info.getJoined() > 999 ? "999+" : (info.getJoined() + ""));

				// 导师名称
				holder.mCourseTeacherName.setText((payloadEntity.getUinfo() != null && payloadEntity.getUinfo().getAttrs() != null && payloadEntity
						.getUinfo().getAttrs().getBasic() != null) ? payloadEntity.getUinfo().getAttrs().getBasic().getNickName() : "");

				dealActivityDatas(payloadEntity, holder);

			} else {
				// Without cinfo, the text fields are cleared and the activity blocks hidden so the
				// recycled row's previous course does not show through.
				holder.mCourseName.setText("");
				holder.mCoursePrice.setText("");
				holder.tv_course_zan.setText("");
				holder.mCourseJoinCount.setText("");
				holder.mCourseTeacherName.setText("");
				holder.rel_center_new.setVisibility(View.GONE);
				holder.rel_bottom.setVisibility(View.GONE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * 处理活动信息问题
	 * 
	 * @param payloadEntity
	 */
	private void dealActivityDatas(InfoEntity payloadEntity, ViewHolder holder) {

		if (payloadEntity != null) {

			List<ActivityEntity> listActs = payloadEntity.getActivity();

			// An absent or rejected activity list switches to the no-activity layout. Otherwise
			// only the first activity is shown in detail while the count covers all of them, so
			// three activities show the first one's title and the number 3.
			if (!Tools.isListNotNull(listActs)) {
				dealShowWhic(true, holder);
			} else {
				ActivityEntity actInfo = listActs.get(0);

				dealShowWhic(false, holder);

				// A start time of 0 is treated as unset, and the activity's time field is used
				// instead before formatting as yyyy-MM-dd behind the label prefix.
				long startTime = actInfo.getStartTime() == 0 ? actInfo.getTime() : actInfo.getStartTime();

				String hasStartTime = Tools.formatMilliseconds2Time(startTime, "yyyy-MM-dd");
				hasStartTime = "最新活动时间：" + hasStartTime;

				holder.mStartTip.setText(hasStartTime);
				holder.mStartTip.setVisibility(View.VISIBLE);

				// 价格
				if (actInfo.getPrice() == 0f) {
					holder.tv_act_price.setText("免费");
					// Activity price colors are read through H.CTX on each bind rather than cached
					// like the course price colors.
					holder.tv_act_price.setTextColor(Tools.getResColor(H.CTX, R.color.color_green_default));
				} else {
					holder.tv_act_price.setText("￥" + actInfo.getPrice());
					holder.tv_act_price.setTextColor(Tools.getResColor(H.CTX, R.color.color_red));
				}

				// 名称
				holder.tv_act_name.setText(actInfo.getTitle());

				// 数量 多个活动
				holder.tv_act_number.setText(listActs.size() + "");

			}

		} else {
			dealShowWhic(true, holder);
		}

	}

	/**
	 * True shows the no-activity block and hides the activity price, start tip and rel_bottom.
	 * False shows the activity blocks.
	 */
	private void dealShowWhic(Boolean isOld, ViewHolder holder) {
		// All five views are set on every call, because with row recycling any visibility left out
		// would carry over from the previous item.
		if (isOld) {
			holder.lin_center_old.setVisibility(View.VISIBLE);
			holder.rel_center_new.setVisibility(View.GONE);
			holder.rel_bottom.setVisibility(View.GONE);
			// 各处的活动显示
			holder.tv_act_price.setVisibility(View.GONE);
			holder.mStartTip.setVisibility(View.GONE);
		} else {
			holder.lin_center_old.setVisibility(View.GONE);
			holder.rel_center_new.setVisibility(View.VISIBLE);
			holder.rel_bottom.setVisibility(View.VISIBLE);
			// 各处的活动显示
			holder.tv_act_price.setVisibility(View.VISIBLE);
			holder.mStartTip.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Caches the row's child views so binding a recycled row needs no lookups; the three
	 * LinearLayouts are the switched blocks.
	 */
	static class ViewHolder {
		ImageView mCourseCover;
		TextView mCourseName;
		TextView mCoursePrice;
		TextView mCourseJoinCount;
		TextView mCourseTeacherName;
		TextView mStartTip;
		TextView tv_course_zan;

		LinearLayout lin_center_old; // 显示在中间的活动信息 无活动
		LinearLayout rel_center_new; // 显示在中间的活动信息 有活动
		LinearLayout rel_bottom; // 显示在底部的活动信息 有活动
		TextView tv_act_name;
		TextView tv_act_number;
		TextView tv_act_price;

	}
}
