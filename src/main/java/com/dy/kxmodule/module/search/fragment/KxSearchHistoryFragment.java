/*
 * Shows a search page's saved history terms and an optional list of hot terms as tappable tag
 * chips, and reports the text of a tapped chip through OnClickTagListener. The arguments set by
 * newFragment supply the history key and the hot list. init reads them, binds the views and builds
 * the hot chips once. onResume, addHistory and the clean button then rebuild the history chips
 * from KxSearchHistoryTagHelper. History chips are TextViews kept in mFlowLayout and reused, so a
 * rebuild only resizes and relabels them.
 */
package com.dy.kxmodule.module.search.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldeza.util.ScreenUtil;
import com.aldeza.view.FlowLayout;
import com.dy.kxmodule.R;
import com.dy.kxmodule.base.fragmet.KxBaseFragment;
import com.dy.kxmodule.module.search.helper.KxSearchHistoryTagHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class KxSearchHistoryFragment extends KxBaseFragment implements View.OnClickListener {
    private TextView mTvHistoryClean;
    private FlowLayout mHotLayout;
    private FlowLayout mFlowLayout;
    public static final String TAG = KxSearchHistoryFragment.class.getSimpleName();
    public static final String KEY_TAG = "tag";
    public static final String KEY_HOT_ARRAY = "hotArray";
    private View mHeadLayout;
    private View mBottomLayout;
    private View mLine;
    //检索标签
    private String mTag;
    private OnClickTagListener mClickTagListener;
    /**
     * Hot terms from KEY_HOT_ARRAY; null when the one-argument factory was used, which hides the
     * bottom section.
     */
    private List<String> mHotList;

    public static KxSearchHistoryFragment newFragment(String tag) {
        KxSearchHistoryFragment mKxSearchHistoryFragment = new KxSearchHistoryFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TAG, tag);
        mKxSearchHistoryFragment.setArguments(bundle);
        return mKxSearchHistoryFragment;
    }

    /**
     * Builds on the one-argument factory so the Bundle returned by getArguments() already exists;
     * the list is stored as a Serializable, which is why it must be an ArrayList.
     */
    public static KxSearchHistoryFragment newFragment(String tag, ArrayList<String> hotList) {
        KxSearchHistoryFragment mKxSearchHistoryFragment = newFragment(tag);
        mKxSearchHistoryFragment.getArguments().putSerializable(KEY_HOT_ARRAY, hotList);
        return mKxSearchHistoryFragment;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.kx_search_history_layout;
    }

    /**
     * Order matters: arguments are read before views are bound, and views must be bound before the
     * listener and hot chips touch them.
     */
    @Override
    protected void init() {
        remoteData();
        initView();
        initListener();
        setHotTag();
    }

    private void initListener() {
        mTvHistoryClean.setOnClickListener(new ClickCleanListener());
    }

    /**
     * Empties the stored history for this key and rebuilds, which then hides the history header,
     * chips and divider.
     */
    class ClickCleanListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            KxSearchHistoryTagHelper.clear(getContext(), mTag);
            initTags();
        }
    }

    /**
     * Runs once from init and appends one chip per hot term to mHotLayout; these chips report taps
     * through onClick just like history chips.
     */
    private void setHotTag() {
        if (mHotList == null || mHotList.isEmpty()) {
            mBottomLayout.setVisibility(View.GONE);
        } else {
            mBottomLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < mHotList.size(); i++) {
                String tag = mHotList.get(i);
                TextView mTagTextView = getHisToryText();
                mTagTextView.setText(tag);
                mHotLayout.addView(mTagTextView);
                mTagTextView.setOnClickListener(this);
            }
        }
    }

    /**
     * Rebuilds history on every resume, so terms added while the fragment was not resumed appear.
     */
    @Override
    public void onResume() {
        super.onResume();
        initTags();
    }

    public void setClickTagListener(OnClickTagListener clickTagListener) {
        this.mClickTagListener = clickTagListener;
    }

    private void remoteData() {
        // A missing tag defaults to an empty string; the hot list stays null when absent.
        mTag = getArguments().getString(KEY_TAG, "");
        mHotList = (List<String>) getArguments().getSerializable(KEY_HOT_ARRAY);
    }

    private void initView() {
        mTvHistoryClean = findViewById(R.id.tvClean);
        mFlowLayout = findViewById(R.id.historyLayout);
        mHeadLayout = findViewById(R.id.headLayout);
        mBottomLayout = findViewById(R.id.bottomLayout);
        mHotLayout = findViewById(R.id.hotLayout);
        mLine = findViewById(R.id.mLine);
    }

    private Iterator<String> getHistorys(Context context) {
        return KxSearchHistoryTagHelper.getHistorys(context, mTag);
    }

    /**
     * Stores the term through the helper at once but redraws only while resumed; otherwise the
     * next onResume picks it up.
     */
    public void addHistory(Context context, String historyText) {
        KxSearchHistoryTagHelper.addHistory(context, mTag, historyText);
        if (isResumed()) {
            initTags();
        }
    }

    /**
     * Returns early when the fragment is detached or its activity is finishing, since clicks and
     * addHistory can reach this at any time.
     */
    private void initTags() {
        if (getActivity() == null || getActivity().isFinishing() ||
                !isAdded()) {
            return;
        }

        Iterator<String> iterator = getHistorys(getContext());
        List<String> futureList = new ArrayList<>();
        while (iterator.hasNext()) {
            futureList.add(iterator.next());
        }
        // Walks the stored list from the end and keeps at most 10 terms, so the last stored term
        // comes first; for example, 12 stored terms a1..a12 show a12 down to a3.
        int count = 0;
        List<String> showList = new ArrayList<>();
        for (int i = futureList.size() - 1; i >= 0; i--) {
            String tag = futureList.get(i);
            showList.add(tag);
            count++;
            if (count == 10) {
                break;
            }
        }
        if (showList.isEmpty()) {
            mHeadLayout.setVisibility(View.GONE);
            mFlowLayout.setVisibility(View.GONE);
            mLine.setVisibility(View.GONE);
        } else {
            mHeadLayout.setVisibility(View.VISIBLE);
            mFlowLayout.setVisibility(View.VISIBLE);
            // The divider appears only when both the history and hot sections are visible.
            if (mBottomLayout.getVisibility() == View.VISIBLE) {
                mLine.setVisibility(View.VISIBLE);
            } else {
                mLine.setVisibility(View.GONE);
            }
        }
        setShowTags(showList);
    }

    /**
     * Reuses chips: adds TextViews until there are enough, hides the surplus and relabels the
     * first n. For example, 7 existing chips and 3 terms leave chips 3 to 6 GONE, and none are
     * removed.
     */
    private void setShowTags(List<String> showList) {

        while (mFlowLayout.getChildCount() < showList.size()) {
            mFlowLayout.addView(getHisToryText());
        }
        if (mFlowLayout.getChildCount() > showList.size()) {
            for (int i = showList.size(); i < mFlowLayout.getChildCount(); i++) {
                View view = mFlowLayout.getChildAt(i);
                view.setVisibility(View.GONE);
            }
        }
        for (int i = 0; i < showList.size(); i++) {
            View view = mFlowLayout.getChildAt(i);
            view.setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < showList.size(); i++) {
            TextView view = (TextView) mFlowLayout.getChildAt(i);
            view.setText(showList.get(i));
        }
        mFlowLayout.requestLayout();
    }


    /**
     * Builds one chip: a single line ellipsized at the end after at most 10 ems, 15dp side
     * padding, 30dp height, a 10dp top margin and a right margin from kx_margin_right, with this
     * fragment as the click listener.
     */
    private TextView getHisToryText() {
        TextView textview = new TextView(getContext());
        textview.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        textview.setMaxEms(10);
        textview.setSingleLine(true);
        textview.setMaxLines(1);
        int dip = ScreenUtil.dip2px(getContext(), 15);
        int dip1 = ScreenUtil.dip2px(getContext(), 0);
        ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        marginLayoutParams.setMargins(0, ScreenUtil.dip2px(getContext(), 10), (int) getResources().getDimension(R.dimen.kx_margin_right), 0);

        textview.setPadding(dip, dip1, dip, dip1);
        textview.setHeight(ScreenUtil.dip2px(getContext(), 30));
        textview.setGravity(Gravity.CENTER);
        textview.setBackgroundResource(R.drawable.kx_shape_search_histroy);
        textview.setTextColor(getResources().getColor(R.color.kx_font_two));
        textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.kx_font_two));
        textview.setLayoutParams(marginLayoutParams);
        textview.setOnClickListener(this);
        return textview;
    }

    /**
     * Any TextView click, from a hot or a history chip, forwards its visible text; the clean
     * button has its own listener, so its clicks do not arrive here.
     */
    @Override
    public void onClick(View view) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            String text = textView.getText().toString();
            if (mClickTagListener != null) {
                mClickTagListener.onClickTag(text);
            }
        }
    }

    public interface OnClickTagListener {
        void onClickTag(String tag);
    }
}
