/*
 * Shows a list of classes and lets the user pick either all of them or one specific class, then
 * returns the choice to the calling screen. The caller builds the launch intent with
 * getJumpIntent, which serializes the classes to JSON. onCreate reads that JSON back into
 * listChild and shows a one-entry header list whose group lists every class as a child row.
 * MAdpater and its click listeners keep the shared isCheckAll flag and each class's check flag in
 * step with the visible tick marks. clickOk reads those flags and sends the chosen classes back as
 * JSON with result code RESULT_KEY.
 */
package com.dy.rcp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.rcp.BaseActivity;
import com.dy.rcp.bean.CardBean;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcpsdk.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择班级页面
 */
public class SelectClassesActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 班级集合
     */
    private static final String LIST = "list";

    /**
     * 返回与activity交互的键值
     */
    public static final String KEY = "key";

    /**
     * 返回结果码
     */
    public static final int RESULT_KEY = 10;

    /**
     * 是否选择全部班级
     */
    private boolean isCheckAll;

    /**
     * 存放所有班级的数据
     */
    List<CardBean.Group> listChild;

    /**
     * 班级类型（所有班级、指定班级）
     */
    List<String> listGroup;
    /**
     * 返回按钮
     */
    private ImageView img_back;
    /**
     * listView控件
     */
    ExpandableListView listView;

    /**
     * Shared by onCreate for parsing and by both result setters; getJumpIntent is static and so
     * makes its own instance.
     */
    Gson gson = new Gson();

    /**
     * 需要发送的时候使用此方法获取意图对象
     *
     * @param context 上下文
     * @param list    班级集合
     * @return 跳到此页面的意图
     */
    public static Intent getJumpIntent(Context context, List<CardBean.Group> list) {
        // The list travels as a JSON string under LIST, so onCreate must parse it with the same
        // element type, List of CardBean.Group.
        Intent intent = new Intent(context, SelectClassesActivity.class);
        intent.putExtra(LIST, new Gson().toJson(list));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_classes_layout);
        String json = getIntent().getStringExtra(LIST);
        //班级数据
        listChild = gson.fromJson(json, new TypeToken<List<CardBean.Group>>() {
        }.getType());
        // A missing extra or an empty array leaves nothing to pick, so the screen closes before
        // any view or adapter is set up.
        if (listChild == null || listChild.isEmpty()) {
            ToastUtil.toastShort(getString(R.string.loadDataError));
            finish();
            return;
        }
        // initData must run before the adapter is attached and before expansionList, because both
        // read listGroup.
        initData();
        initView();
        listView.setAdapter(new MAdpater());
        expansionList();
    }

    /**
     * 展开listView
     */
    private void expansionList() {
        // Every header starts expanded, so class rows show without a tap; MArrowOnClick later
        // collapses or expands a single header.
        for (int i = 0; i < listGroup.size(); i++) {
            //默认展开的group项
            listView.expandGroup(i);
        }
    }

    /**
     * 初始化数据（一级目录的数据）
     */
    private void initData() {
        // Only one header entry is added, and every header shows the full listChild as its
        // children.
        listGroup = new ArrayList<>();
        listGroup.add(getString(R.string.assignClassed));
    }

    /**
     * The confirm button; clicking it runs clickOk.
     */
    private TextView tv_ok;

    /**
     * 初始化view
     */
    private void initView() {
        listView = (ExpandableListView) findViewById(R.id.listView);
        tv_ok = (TextView) findViewById(R.id.tv_ok);
        img_back = (ImageView) findViewById(R.id.img_back);
        tv_ok.setOnClickListener(this);
        img_back.setOnClickListener(this);
    }

    /**
     * Dispatches on view id: confirm builds the result, back closes the screen without setting
     * one.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_ok) {
            clickOk();
        } else if (id == R.id.img_back) {
            finish();
        }
    }

    /**
     * 点击OK
     */
    private void clickOk() {
        //1、选择所有班级
        if (isCheckAll) {
            //遍历设置选择状态
            for (int i = 0; i < listChild.size(); i++) {
                // With "all classes" chosen, every per-class flag is cleared, so the caller gets
                // every class with its check flag false.
                listChild.get(i).setIsCheck(false);
            }
            setAllClassResult();
            finish();
            return;
        }
        //2、选择指定班级
        if (listGroup == null || listGroup.isEmpty()) {
            ToastUtil.toastShort("暂未找到任何班级");
            return;
        }
        // Only classes the user ticked are returned; if none is ticked the result is an empty JSON
        // array.
        List<CardBean.Group> list = new ArrayList<>();
        for (int i = 0; i < listChild.size(); i++) {
            CardBean.Group entity = listChild.get(i);
            if (entity.getIsCheck()) {
                list.add(entity);
            }
        }
        setAssignClassResult(list);
        finish();
    }

    /**
     * 设置选择所有班级返回结果
     */
    private void setAllClassResult() {
        Intent intent = new Intent();
        // The whole class list is returned, already reset by clickOk.
        intent.putExtra(KEY, gson.toJson(listChild));
        setResult(RESULT_KEY, intent);
    }

    /**
     * 设置选择指定班级返回结果
     */
    private void setAssignClassResult(List<CardBean.Group> list) {
        Intent intent = new Intent();
        // Both outcomes use the same key and result code; the caller tells them apart only by the
        // contents of the list.
        intent.putExtra(KEY, gson.toJson(list));
        setResult(RESULT_KEY, intent);
    }

    /**
     * One adapter serves both levels: groups come from listGroup, children from listChild, and
     * getView builds both kinds of row.
     */
    class MAdpater extends BaseExpandableListAdapter {

        ViewHolder allVh;
        boolean isFirst = true;

        @Override
        public int getGroupCount() {
            return listGroup.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Each group reports the same children, every class in listChild, whatever its
            // position.
            return listChild.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return listGroup.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return listChild.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            return getView(groupPosition, convertView, false);
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                                 ViewGroup parent) {
            // Child rows are keyed by childPosition alone, which indexes listChild directly.
            return getView(childPosition, convertView, true);
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Taps are handled by the listener on each row's content layout, not by the list's own
            // child selection.
            return false;
        }

        @NonNull
        private View getView(int position, View convertView, boolean isChild) {
            ViewHolder vh;
            // New rows get a holder with listeners once; recycled rows reuse the holder stored in
            // the tag and only rebind data.
            if (convertView == null) {
                vh = new ViewHolder();
                if (isChild) {
                    // Holders of child rows are tracked so hideAssignClassSelect can clear the
                    // tick on every child row that has been built.
                    vhChild.add(vh);
                    convertView = View.inflate(SelectClassesActivity.this, R.layout
                            .select_class_item_child_layout, null);
                } else {
                    convertView = View.inflate(SelectClassesActivity.this, R.layout.select_class_item_group_layout,
                            null);
                }
                vh.img_select = (ImageView) convertView.findViewById(R.id.img_select);
                vh.content_view = (LinearLayout) convertView.findViewById(R.id.content_layout);
                vh.tv_class = (TextView) convertView.findViewById(R.id.tv_class);
                vh.mOnClick = new MOnClick();
                vh.content_view.setOnClickListener(vh.mOnClick);
                // Only header rows have the expand arrow and its listener.
                if (!isChild) {
                    vh.img_arrow = (ImageView) convertView.findViewById(R.id.img_arrow);
                    vh.mArrowOnClick = new MArrowOnClick();
                    vh.img_arrow.setOnClickListener(vh.mArrowOnClick);
                }
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            String className;
            if (isChild) {
                CardBean.Group entity = listChild.get(position);
                className = entity.getName();
                // The holder keeps the bound class so click handlers toggle the class in the
                // current position after recycling.
                vh.entity = entity;
            } else {
                className = listGroup.get(position);
                // The arrow listener is rebound on every call, so it always acts on the header
                // this row now shows.
                vh.mArrowOnClick.groupPosition = position;
                vh.mArrowOnClick.vh = vh;
                // A header labelled with the all-classes string has no arrow and may be ticked
                // automatically on its first bind.
                if (className.equals(getString(R.string.allClasses))) {
                    vh.img_arrow.setVisibility(View.GONE);
                    judgeFirst(vh);
                } else {
                    vh.img_arrow.setVisibility(View.VISIBLE);
                }
            }
            vh.tv_class.setText(className);
            vh.mOnClick.vh = vh;
            vh.mOnClick.isChild = isChild;
            // Header holders keep entity null, so only child rows take their tick from the class's
            // check flag.
            if (vh.entity != null && vh.entity.getIsCheck() && isChild) {
                vh.img_select.setVisibility(View.VISIBLE);
            } else if (vh.entity != null && !vh.entity.getIsCheck() && isChild) {
                vh.img_select.setVisibility(View.GONE);
            }
            if (!isChild) {
                // A header is ticked only while isCheckAll holds and its label is the all-classes
                // string; every other header's tick is hidden.
                if (isCheckAll && className.equals(getString(R.string.allClasses))) {
                    vh.img_select.setVisibility(View.VISIBLE);
                } else {
                    vh.img_select.setVisibility(View.GONE);
                }
            }
            vh.position = position;
            return convertView;
        }

        /**
         * Holds a row's views, its bound class, its position and the listeners created with it.
         */
        class ViewHolder {
            LinearLayout content_view;
            TextView tv_class;
            ImageView img_select;
            /**
             * 箭头上下
             */
            ImageView img_arrow;
            CardBean.Group entity;
            MOnClick mOnClick;
            MArrowOnClick mArrowOnClick;
            int position;
        }

        /**
         * 判断是否是默认进来的点击
         *
         * @param vh
         */
        private void judgeFirst(ViewHolder vh) {
            // Runs once per adapter: the auto-selection is decided on the first bind of the
            // all-classes header and is not redone on later rebinds.
            if (isFirst) {
                isFirst = false;
                boolean autoSelectAll = getAutoSelectAll();
                if (autoSelectAll) {
                    vh.img_select.setVisibility(View.VISIBLE);
                    allVh = vh;
                    isCheckAll = true;
                }
            }
        }

        /**
         * 点击子选项时，隐藏选择所有选项
         */
        private void hideAllClassSelect() {
            // allVh is set only once the all-classes header has been ticked, so before that there
            // is nothing to hide.
            if (allVh != null) {
                allVh.img_select.setVisibility(View.GONE);
            }
        }

        /**
         * 点击某一项时候，隐藏其余所有子选择项
         */
        private void hideAssignClassSelect() {
            // Clears the flag on every class, including classes whose rows were never built, then
            // hides the ticks on rows that exist.
            for (int i = 0; i < listChild.size(); i++) {
                listChild.get(i).setIsCheck(false);
            }
            for (int i = 0; i < vhChild.size(); i++) {
                ViewHolder vh = vhChild.get(i);
                vh.img_select.setVisibility(View.GONE);
            }
        }

        /**
         * Grows only when a new child row is inflated, so its size matches the number of child
         * views created.
         */
        List<ViewHolder> vhChild = new ArrayList<>();

        /**
         * Toggles a row's tick. Selecting a class clears every other class and the all-classes
         * tick, so at most one class stays chosen.
         */
        class MOnClick implements View.OnClickListener {
            ViewHolder vh;
            /**
             * 是否是子View
             * true 是
             * false 否
             */
            boolean isChild;

            @Override
            public void onClick(View v) {
                // A header with this literal label does not react to taps.
                if (!isChild && listGroup.get(vh.position).equals("指定班级")) {
                    return;
                }
                // Tapping a ticked row unticks it: a class loses its flag, a header clears
                // isCheckAll.
                if (vh.img_select.getVisibility() == View.VISIBLE) {
                    vh.img_select.setVisibility(View.GONE);
                    if (isChild) {
                        vh.entity.setIsCheck(false);
                    } else {
                        isCheckAll = false;
                    }
                } else {
                    if (isChild) {
                        hideAssignClassSelect();
                        hideAllClassSelect();
                        vh.entity.setIsCheck(true);
                        isCheckAll = false;
                    } else {
                        // Selecting all records this holder so a later class tap can hide its
                        // tick, then clears every class selection.
                        allVh = vh;
                        isCheckAll = true;
                        hideAssignClassSelect();
                    }
                    vh.img_select.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * 判断是否默认选择全部班级
         *
         * @return true 选择全部班级/否则false
         */
        public boolean getAutoSelectAll() {
            // Returns true only when no class arrives pre-checked; onCreate has already made sure
            // the list is not empty.
            boolean autoSelectAll = true;
            for (int i = 0; i < listChild.size(); i++) {
                CardBean.Group group = listChild.get(i);
                if (group.getIsCheck()) {
                    autoSelectAll = false;
                    break;
                }
            }
            return autoSelectAll;
        }

        /**
         * 一级目录箭头的点击事件（展开/收起）
         */
        class MArrowOnClick implements View.OnClickListener {
            int groupPosition;
            ViewHolder vh;

            @Override
            public void onClick(View v) {
                // Expanded headers collapse with the up arrow, collapsed ones expand with the down
                // arrow.
                if (listView.isGroupExpanded(groupPosition)) {
                    listView.collapseGroup(groupPosition);
                    vh.img_arrow.setImageResource(R.drawable.course_jiantou_up);
                } else {
                    listView.expandGroup(groupPosition);
                    vh.img_arrow.setImageResource(R.drawable.course_jiantou_down);
                }
            }
        }

    }
}
