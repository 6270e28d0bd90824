package com.dy.rcp.module.search.view.window;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dy.rcp.util.ScreenUtil;
import com.dy.rcpsdk.R;

/**
 * 筛选标签的下拉菜单：每个标签一行，当前选中的一行用主题辅助色显示，
 * 点选后回调OnSelectTagListener（下标与标签文字）并收起
 */
public class SearchTagWindow extends PopupWindow implements View.OnClickListener {

    private Context mContext;
    private String[] mTags;
    private TextView[] mTagViews;
    private int mSelectIndex = 0;
    private OnSelectTagListener mSelectTagListener;

    public SearchTagWindow(Context context, String[] tags) {
        super(context);
        this.mContext = context;
        this.mTags = tags == null ? new String[0] : tags;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setContentView(createContentView());
        updateSelect();
    }

    private View createContentView() {
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        int height = ScreenUtil.dip2px(mContext, 44);
        int padding = ScreenUtil.dip2px(mContext, 16);
        mTagViews = new TextView[mTags.length];
        for (int i = 0; i < mTags.length; i++) {
            TextView tv = new TextView(mContext);
            tv.setText(mTags[i]);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setPadding(padding, 0, padding, 0);
            tv.setTag(i);
            tv.setOnClickListener(this);
            layout.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            mTagViews[i] = tv;
        }
        return layout;
    }

    private void updateSelect() {
        int selectColor = mContext.getResources().getColor(R.color.kx_theme_auxiliary);
        int normalColor = mContext.getResources().getColor(R.color.kx_font_two);
        for (int i = 0; i < mTagViews.length; i++) {
            mTagViews[i].setTextColor(i == mSelectIndex ? selectColor : normalColor);
        }
    }

    public void setSelectTagListener(OnSelectTagListener listener) {
        this.mSelectTagListener = listener;
    }

    @Override
    public void onClick(View v) {
        mSelectIndex = (Integer) v.getTag();
        updateSelect();
        if (mSelectTagListener != null) {
            mSelectTagListener.onSelectTag(mSelectIndex, mTags[mSelectIndex]);
        }
        dismiss();
    }

    public interface OnSelectTagListener {
        /**
         * @param index 标签下标（与传入数组的顺序一致）
         * @param item  标签文字
         */
        void onSelectTag(int index, String item);
    }
}
