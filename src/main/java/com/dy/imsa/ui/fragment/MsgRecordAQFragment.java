/*
 * Lists string rows grouped under letter headers in a pull-to-refresh ListView, with a floating
 * copy of the header pinned above the list. initData must create the group map before initView
 * builds the adapter from it. On each scroll, the listener binds the Letter the adapter gives for
 * the first visible row into the floating header, using the same holder class as real group rows.
 * When the next row is a header, setGroupAssistPosition applies a negative top margin so the
 * incoming header pushes the pinned one up. The search box opens IMSearchActivity.
 */
package com.dy.imsa.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.imsa.R;
import com.dy.imsa.adapter.SortAdapter;
import com.dy.imsa.im.IMContactsAdapter.Letter;
import com.dy.imsa.im.IMSearchActivity;
import com.dy.imsa.view.swiperefresh.PullToRefreshLayout;
import com.dy.sdk.adapter.CommonAdapter.ViewHolder;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MsgRecordAQFragment extends CommonFragment {
    /**
     * Maps each Letter key to a group row and each String value to an item_msg_record row.
     */
    public static class MsgRecordAQAdapter extends SortAdapter<Letter, String, MsgRecordAQAdapter.MsgRecordTitleHolder, MsgRecordAQAdapter.MsgRecordHolder> {
        public static class MsgRecordHolder extends ViewHolder {
            public MsgRecordHolder(View v) {
                super(v);
            }
        }

        public MsgRecordAQAdapter(Context context, Map<Letter, List<String>> map) {
            super(context, map);
        }

        @Override
        public int getGroupLayoutId() {
            return R.layout.im_contacts_group_item;
        }

        @Override
        public MsgRecordTitleHolder onCreateGroupViewHolder(View convertView, ViewGroup parent) {
            return new MsgRecordTitleHolder(convertView);
        }

        @Override
        public void onBindGroupViewHolder(MsgRecordTitleHolder vh, Letter key, int position) {
            vh.bindData(key);
        }

        @Override
        public int getChildLayoutId() {
            return R.layout.item_msg_record;
        }

        @Override
        public MsgRecordHolder onCreateChildViewHolder(View convertView, ViewGroup parent) {
            return new MsgRecordHolder(convertView);
        }

        @Override
        public void onBindChildViewHolder(MsgRecordHolder vh, String value, int position) {

        }

        public static class MsgRecordTitleHolder extends ViewHolder {
            /**
             * Field initializers run after super(v) returns, so this lookup searches the view
             * given to the constructor. Any such view needs a tv_group TextView.
             */
            TextView title = (TextView) findViewById(R.id.tv_group);

            public MsgRecordTitleHolder(View v) {
                super(v);
            }

            public void bindData(Letter key) {
                title.setText(key.getLetter());
            }
        }
    }

    ListView mListView;
    View mContent;
    /**
     * Floating header overlaid on the list. Only the scroll listener shows it, hides it or moves
     * it.
     */
    View mGroupAssist;
    PullToRefreshLayout mPullToRefresh;
    MsgRecordAQAdapter.MsgRecordTitleHolder mGroupAssistHolder;
    MsgRecordAQAdapter mAdapter;
    /**
     * Maps each group letter to the rows under it. A LinkedHashMap keeps keys in insertion order.
     */
    Map<Letter, List<String>> mMaps;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_msg_record_aq;
    }


    @Override
    public void initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        findViewById(R.id.msl_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IMSearchActivity.start(getActivity(), false, 5);
            }
        });
        mContent = findViewById(R.id.fl_content);
        mGroupAssist = findViewById(R.id.item_group_assist);
        // The floating header reuses the group-row holder, so bindData sets its text the same way
        // as on a real header.
        mGroupAssistHolder = new MsgRecordAQAdapter.MsgRecordTitleHolder(mGroupAssist);
        mPullToRefresh = (PullToRefreshLayout) findViewById(R.id.pull_to_refresh);
        mListView = (ListView) findViewById(R.id.list_view);
        // Must run before the adapter is created, because the adapter is built from mMaps.
        initData();
        mAdapter = new MsgRecordAQAdapter(getContext(), mMaps);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // With no children, getChildAt(0) would return null.
                if (visibleItemCount == 0) {
                    return;
                }
                if (firstVisibleItem == 0) {//第一个可见的item
                    // At the top of the list, the floating header appears only once the first row
                    // has scrolled partly off and its top has gone negative.
                    View child = view.getChildAt(0);
                    if (child.getTop() < 0) {//第一个不完整
                        mGroupAssist.setVisibility(View.VISIBLE);
                        Letter key = mAdapter.getKeyByPosition(firstVisibleItem);
                        if (key != null) {
                            mGroupAssistHolder.bindData(key);
                        }
                    } else {
                        mGroupAssist.setVisibility(View.GONE);
                    }
                } else {//不是第一个可见的item
                    //首先找到第一个可见的group
                    Letter key = mAdapter.getKeyByPosition(firstVisibleItem);
                    //然后找到下一个groupAssist的位置，如果下一组在最上面占一个item的位置，
                    //然后设置groupAssist的topMargin，使他刚好上移到重合的位置
                    if (key == null) {
                        // No key for this row, so there is nothing to pin.
                        mGroupAssist.setVisibility(View.GONE);
                    } else {
                        mGroupAssist.setVisibility(View.VISIBLE);
                        mGroupAssistHolder.bindData(key);
                        if (mAdapter.nextPositionIsKey(firstVisibleItem)) {//显示下一组在最上边
                            View child = view.getChildAt(0);
                            // child.getHeight() + child.getTop() is how much of the first row is
                            // still on screen, because getTop is negative once the row scrolls up.
                            setGroupAssistPosition(child.getHeight() + child.getTop());//要将悬浮的group上移的距离
                        } else {
                            setGroupAssistPosition(0);//重置
                        }
                    }
                }
            }
        });
        // The list is handed to the refresh layout as its target.
        mPullToRefresh.setTarget(mListView);
        // Starts hidden until the first scroll callback decides.
        mGroupAssist.setVisibility(View.GONE);
    }

    /**
     * Raises the floating header by the part that would overlap the visible rest of the first row.
     * Example: a 40px header and a 60px row with top -30 leave 30px on screen, so topMargin =
     * -(40-30) = -10. With 50px left, 40 <= 50 and the margin is 0. An argument of 0 also resets
     * the margin.
     */
    public void setGroupAssistPosition(int childHeightInScreen) {
        // Needs margin layout params from the header's parent, otherwise the cast throws
        // ClassCastException.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mGroupAssist.getLayoutParams();
        if (childHeightInScreen != 0) {
            int groupAssistHeight = mGroupAssist.getHeight();
            if (groupAssistHeight <= childHeightInScreen) {
                lp.topMargin = 0;
                mGroupAssist.requestLayout();
                return;
            }
            lp.topMargin = -(groupAssistHeight - childHeightInScreen);
        } else {
            lp.topMargin = 0;
        }
        // requestLayout makes the changed margin take effect.
        mGroupAssist.requestLayout();
    }

    public void initData() {
        mMaps = new LinkedHashMap<>();
    }
}
