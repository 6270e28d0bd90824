/*
 * Fills a list of third-party accounts, reusing each row's views through a ViewHolder kept in the
 * view's tag. For each row it picks the icon and label from the account type string. It hides the
 * divider on the last row and shows one of two status labels depending on whether the account is
 * bound.
 */
package com.dy.sso.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dy.sdk.adapter.CommonAdapter;
import com.dy.sso.bean.BindingThirdAccount;
import com.dy.ssosdk.R;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class BindingThirdAccountAdapter extends CommonAdapter<BindingThirdAccount> {

	public BindingThirdAccountAdapter(Context context, List<BindingThirdAccount> datas) {
		super(context, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_bingding_third_account, null);
            mHolder = new ViewHolder();
			mHolder.mIcon = (SimpleDraweeView)convertView.findViewById(R.id.ic_third);
			mHolder.mThirdName = (TextView)convertView.findViewById(R.id.tv_third_name);
			mHolder.mBindingStatus = (TextView)convertView.findViewById(R.id.tv_binding_status);
			mHolder.mBindingStatus2 = (TextView)convertView.findViewById(R.id.tv_binding_status_2);
			mHolder.mLine = convertView.findViewById(R.id.line);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
		// The last row's divider is made invisible rather than gone, so it still takes its space.
		// The else branch matters because a recycled view may come from a row that was last.
		if (position == getCount() - 1) {
			mHolder.mLine.setVisibility(View.INVISIBLE);
		} else {
			mHolder.mLine.setVisibility(View.VISIBLE);
		}
		BindingThirdAccount bta = getItem(position);
		// Only "WECHAT", "SINA" and "QQ" are matched. For any other type the icon and name keep
		// whatever the recycled row last showed.
		if ("WECHAT".equals(bta.getThirdAccountType())) {
			mHolder.mIcon.setImageResource(R.drawable.sso_weixin);
			mHolder.mThirdName.setText("微信");
		} else if ("SINA".equals(bta.getThirdAccountType())) {
			mHolder.mIcon.setImageResource(R.drawable.sso_sina);
			mHolder.mThirdName.setText("新浪微博");
		} else if ("QQ".equals(bta.getThirdAccountType())) {
			mHolder.mIcon.setImageResource(R.drawable.sso_qq);
			mHolder.mThirdName.setText("腾讯QQ");
		}
		// The bound flag is negated. An unbound account passes true and shows the first status
		// label, while a bound one shows the second.
		setBindingStatus(mHolder, !bta.isBinding());
		return convertView;
	}
	/**
	 * Exactly one of the two status labels is visible after each call.
	 */
	public void setBindingStatus(ViewHolder mHolder, boolean isCanPressed) {
		if (isCanPressed) {
			mHolder.mBindingStatus.setVisibility(View.VISIBLE);
			mHolder.mBindingStatus2.setVisibility(View.GONE);
		} else {
			mHolder.mBindingStatus.setVisibility(View.GONE);
			mHolder.mBindingStatus2.setVisibility(View.VISIBLE);
		}
	}
	class ViewHolder {
		TextView mBindingStatus;
		TextView mBindingStatus2;
		TextView mThirdName;
		SimpleDraweeView mIcon;
		View mLine;
	}

}
