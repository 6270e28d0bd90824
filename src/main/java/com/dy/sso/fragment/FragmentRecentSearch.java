/*
 * Shows a list of recent search strings and reports each tap to a registered callback. The list
 * arrives either through the arguments set by getStartFragment or through setRecentSearchList, and
 * both paths end in initDatas, which binds data only once the list view exists. setNewInit
 * switches on an alternate look: resolved background colour, no padding or divider, a hidden
 * header, item gravity and a highlight for the tapped row. Because setNewInit may run before or
 * after onCreateView, both it and initViews apply that look, keyed on whether lin_root is already
 * set or isSetNew is true. The inner adapter reads the fragment's colour, gravity and isSetNew
 * fields directly.
 */
package com.dy.sso.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.sso.util.Tools;
import com.dy.ssosdk.R;

import java.util.ArrayList;
import java.util.List;

import org.cny.awf.net.http.H;

public class FragmentRecentSearch extends Fragment implements AdapterView.OnItemClickListener {
    LinearLayout lin_root;
    LinearLayout lin_top_text;
    ListView lv_recent_search;
    RecentSearchAdapter adapter;
    ArrayList<String> recentList;

    //extra bundle
    public static FragmentRecentSearch getStartFragment(ArrayList<String> recentList) {
        // The list is stored under the "RecentList" key and may be null, in which case extraBundle
        // finds nothing to bind from the arguments.
        FragmentRecentSearch frament = new FragmentRecentSearch();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("RecentList", recentList);
        frament.setArguments(bundle);
        return frament;
    }

    public static FragmentRecentSearch getStartFragment() {
        // With a null list in the arguments, rows appear only after setRecentSearchList supplies
        // one.
        return getStartFragment(null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recent_search, container, false);
        // initViews must run before extraBundle, because initDatas returns early while
        // lv_recent_search is still null.
        initViews(rootView);
        extraBundle();//数据加载
        return rootView;
    }

    /**
     * Colour values as returned by Tools.getResColor, not resource ids; they are read only when
     * isSetNew is true.
     */
    int bgColor;
    int clkColor;
    int gravity;
    boolean isSetNew;

    public void setNewInit(int bgColor, int clkColor, int gravity) {
        // Both colour arguments pass through Tools.getResColor before being stored, and the stored
        // results are what the root background and the rows use.
        this.bgColor = Tools.getResColor(H.CTX, bgColor);
        this.clkColor = Tools.getResColor(H.CTX, clkColor);
        this.gravity = gravity;
        isSetNew = true;
        //赋值过初始化，说明初始化过view
        if (lin_root != null) {
            // Rows already on screen are not redrawn here; the adapter picks up the new gravity
            // and colours the next time getView binds a row.
            lin_root.setBackgroundColor(this.bgColor);
            lin_root.setPadding(0, 0, 0, 0);
            lv_recent_search.setDivider(null);
            //去掉顶部的tv recent search
            lin_top_text.setVisibility(View.GONE);
        }
    }

    //添加数据
    public void setRecentSearchList(ArrayList<String> recentList) {
        // If the view does not exist yet, initDatas returns at once, and extraBundle later prefers
        // this stored list over the one in the arguments.
        this.recentList = recentList;
        initDatas();
    }


    private void initViews(View rootView) {
        lin_root = (LinearLayout) rootView.findViewById(R.id.lin_root);
        lin_top_text = (LinearLayout) rootView.findViewById(R.id.lin_top_text);
        lv_recent_search = (ListView) rootView.findViewById(R.id.lv_recent_search);
        // The fragment itself handles row taps, so onItemClick sees positions from this list view.
        lv_recent_search.setOnItemClickListener(this);
        //赋值过初始化，说明view之后初始化
        if (isSetNew) {
            lin_root.setBackgroundColor(bgColor);
            lin_root.setPadding(0, 0, 0, 0);
            lv_recent_search.setDivider(null);
            //去掉顶部的tv recent search
            lin_top_text.setVisibility(View.GONE);
        }

    }

    private void extraBundle() {
        Bundle bundle = getArguments();
        // Without an arguments bundle nothing is bound here, even if setRecentSearchList stored a
        // list earlier; both factory methods always set a bundle.
        if (bundle != null) {
            // a list given through setRecentSearchList, or kept from an earlier view, wins over the arguments
            ArrayList<String> recentList = this.recentList != null ? this.recentList : bundle.getStringArrayList("RecentList");
            this.recentList = recentList;
            //数据加载
            if (Tools.isListNotNull(recentList)) {
                initDatas();
            }
        }
    }


    /**
     * Before the view exists it does nothing; extraBundle calls it again once the view is made.
     * The first call creates the adapter. Later calls swap the list into that adapter instead of
     * building a new one, and a list view made anew (the view recreated) is given that adapter.
     */
    private void initDatas() {
        if (lv_recent_search == null)
            return;
        if (adapter == null) {
            adapter = new RecentSearchAdapter(getActivity(), this.recentList);
        } else {
            adapter.setCurList(this.recentList);
            adapter.notifyDataSetChanged();
        }
        if (lv_recent_search.getAdapter() != adapter)
            lv_recent_search.setAdapter(adapter);
    }

    /**
     * 点击回调事件
     */
    ClickRecSeaItemInterface clickItemListner;

    //点击历史 接口回调
    public interface ClickRecSeaItemInterface {
        /**
         * Receives the whole list, the tapped string and its position in that list.
         */
        void clickRecentSearchText(List<String> recentList, String searchKey, int pos);
    }


    //对外提供点击回调
    public void setClickItemCallBack(ClickRecSeaItemInterface listener) {
        // Only one listener is held, and a later call replaces the earlier one.
        this.clickItemListner = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
        //设置背景选中
        if (isSetNew) {
            // For example, a tap on position 2 sets curPos to 2, and the redraw paints row 2 with
            // clkColor and every other row with bgColor.
            adapter.setCurPos(pos);
            adapter.notifyDataSetChanged();
        }
        //历史点击回调
        if (clickItemListner != null) {
            // The list passed here is the same reference initDatas gave the adapter, so pos
            // indexes the same string the row shows.
            clickItemListner.clickRecentSearchText(this.recentList, this.recentList.get(pos), pos);
        }
    }

    //histroy  adapter
    public class RecentSearchAdapter extends BaseAdapter {
        /**
         * Holds the same list reference as the fragment's recentList rather than a copy.
         */
        private List<String> curList;
        private Context context;
        /**
         * Starts at 0, so in the alternate look the first row is highlighted before any tap.
         */
        private int curPos;

        public RecentSearchAdapter(Context context, List<String> curList) {
            this.context = context;
            this.curList = curList;
        }

        public void setCurList(List<String> curList) {
            this.curList = curList;
        }

        public void setCurPos(int curPos) {
            this.curPos = curPos;
        }

        @Override
        public int getCount() {
            // A null list yields zero rows instead of failing.
            if (curList != null)
                return curList.size();
            else
                return 0;
        }

        @Override
        public Object getItem(int i) {
            // An index at or past the end returns null instead of throwing.
            if (curList != null && curList.size() > i) {
                return curList.get(i);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the row id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            ViewHolder holder = null;
            // Recycled row views carry their ViewHolder in the tag, which avoids repeating
            // findViewById for every bind.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_only_text_view, null);
                holder = new ViewHolder();
                holder.lin_select_text = (LinearLayout) view.findViewById(R.id.lin_select_text);
                holder.tv_name = (TextView) view.findViewById(R.id.tv_select_name);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            dealDatas(holder, i);
            return view;
        }

        private void dealDatas(ViewHolder holder, int pos) {
            String curText = curList.get(pos);
            holder.tv_name.setText(curText);
            if (isSetNew) {
                holder.tv_name.setGravity(gravity);
                // Both branches set a colour because a recycled row may still carry clkColor from
                // the position it showed before.
                if (curPos == pos) {
                    holder.lin_select_text.setBackgroundColor(clkColor);
                } else {
                    holder.lin_select_text.setBackgroundColor(bgColor);
                }
            }
        }

        class ViewHolder {
            private LinearLayout lin_select_text;
            private TextView tv_name;
        }


    }

}
