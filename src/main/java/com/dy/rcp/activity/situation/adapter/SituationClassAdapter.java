/*
 * List adapter for the classes of a course, with items read from the data/gs part of a
 * LoadRelationIdBean response. Each row shows the class name with the search keyword highlighted,
 * and tapping a row opens SituationStudentActivity for that class. Each response handed to call is
 * also forwarded to an optional OnCallData listener after the base adapter has handled it.
 */
package com.dy.rcp.activity.situation.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.aldeza.view.helper.adapter.SimpleAdapter;
import com.aldeza.view.helper.holder.CommonHolder;
import com.dy.rcp.activity.situation.activity.SituationStudentActivity;
import com.dy.rcp.activity.situation.bean.LoadRelationIdBean;
import com.dy.rcpsdk.R;

public class SituationClassAdapter extends SimpleAdapter<LoadRelationIdBean, LoadRelationIdBean.DataBean.GsBean> {
    /**
     * Search keyword to highlight; a null or empty value turns highlighting off.
     */
    private String mKey;
    private OnCallData mOnCallData;
    public SituationClassAdapter(Context context,String key) {
        super(context);
        this.mKey = key;
    }

    @Override
    public void call(LoadRelationIdBean obj) {
        super.call(obj);
        if (mOnCallData != null) {
            mOnCallData.onCallData(obj);
        }
    }

    public void setOnCallData(OnCallData mOnCallData) {
        this.mOnCallData = mOnCallData;
    }

    @Override
    public String getItemDataPath() {
        return "data/gs";
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.rcp_situation_class_item;
    }

    @Override
    public void bindViewHolder(CommonHolder viewHolder, int position, final LoadRelationIdBean.DataBean.GsBean item,
                               int viewType) {
       viewHolder.getItemView().setOnClickListener(new OnClickItem(item));

        TextView tvCourseName = (TextView) viewHolder.findViewById(R.id.tvCoursesName);

        String name = item.getName() == null ? "" : item.getName();


        // Highlighting is attempted only when the name actually contains the keyword, so indexOf
        // below never returns -1.
        if (TextUtils.isEmpty(mKey) || !name.contains(mKey)) {
            tvCourseName.setText(name);

        } else {
            //搜索内容高亮
            try {
                SpannableStringBuilder style = new SpannableStringBuilder(name);
                // Only the first occurrence is coloured. For name "Class 12" and key "12", start
                // is 6 and the span covers 6 to 8.
                int start = name.indexOf(mKey);
                style.setSpan(new ForegroundColorSpan(getColor(R.color.color_theme)), start, start + mKey.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvCourseName.setText(style);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }


    class OnClickItem implements View.OnClickListener {
        private LoadRelationIdBean.DataBean.GsBean gsBean;

        public OnClickItem(LoadRelationIdBean.DataBean.GsBean gsBean) {
            this.gsBean = gsBean;
        }


        @Override
        public void onClick(View v) {
            if (gsBean != null) {
                String cid = gsBean.getCid();
                // The class id comes from the item's gid field and is passed as the clsId that the
                // student screen reads.
                String clsId = gsBean.getGid();
                getContext().startActivity(SituationStudentActivity.getJumpIntent(getContext(), gsBean.getName() ==
                        null ? "" : gsBean.getName(), cid, clsId));
            }
        }
    }

    public interface OnCallData {
        public void onCallData(LoadRelationIdBean obj);
    }
}
