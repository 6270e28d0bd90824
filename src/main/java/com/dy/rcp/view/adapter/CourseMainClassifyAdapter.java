/*
 * Binds Subjects items into grid cells, each showing a name and an image. The image normally loads
 * from the item's picture URL, but an item whose name equals the "加载中" literal gets a fixed
 * drawable instead. Cell views are recycled, with a ViewHolder kept in each cell's tag.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dy.rcp.bean.Subjects;
import com.dy.rcpsdk.R;

import java.util.List;

import org.cny.awf.view.ImageView;

public class CourseMainClassifyAdapter<T extends Subjects> extends SimpleAdapter<T> {

	public CourseMainClassifyAdapter(Context context, List<T> mList) {
		super(context, mList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new cell is inflated only when no recycled view is offered, and its child lookups are
		// stored once in the tag so later reuse skips findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.coursemain_classify_gridview_item, null);
			holder = new ViewHolder();
			holder.textview = (TextView) convertView.findViewById(R.id.allcourse_gridview_item_subject_textView);
			holder.imageview = (ImageView) convertView.findViewById(R.id.allcourse_gridview_item_subject_imageView);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 对数据的处理
		T course = (T) getItem(position);
		// A null item leaves a recycled cell showing its previous content.
		if (course != null) {
			try {

				if ("加载中".equals(course.getName())) {
					holder.textview.setText("加载中");
					holder.imageview.setImageResource(R.drawable.ic_course_classify_more);
				} else {
					holder.textview.setText(course.getName());
					holder.imageview.setUrl(course.getPic());
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return convertView;
	}

	class ViewHolder {
		ImageView imageview;
		TextView textview;
	}
}
