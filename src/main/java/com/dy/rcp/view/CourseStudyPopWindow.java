/*
 * Full-screen popup that shows a course directory in an expandable list and can open the group
 * holding a given item. The constructor stores its arguments and calls initLeftPopuptWindow, which
 * first wires the blank area and the back key, then builds the adapter, expands the group for
 * skipId and sets window options. The blank-area click, back key and hidePop all fade the blank
 * area to transparent and dismiss 250 ms later, while showAtLocation tints that area 800 ms after
 * showing. All of these use space_exit, so initSpace must run before them.
 */
package com.dy.rcp.view;

import android.app.Activity;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.dy.rcp.bean.CourseDirectory;
import com.dy.rcp.bean.CourseDirectoryData;
import com.dy.rcp.view.adapter.CourseDirectoryPopExpAdapter;
import com.dy.rcpsdk.R;

import java.util.List;

public class CourseStudyPopWindow extends PopupWindow {

    private Activity context;
    /**
     * The layout view passed to this instance's constructor.
     */
    private View directory_layoutview;
    private ExpandableListView expListview_directory;
    private CourseDirectoryPopExpAdapter expDirectoryAdapter;
    private View space_exit;
    private CourseDirectory directoryContent;
    private CourseDirectoryData directoryContentNew;
    /**
     * Id of the item to reveal on open; null or "0" means nothing is expanded.
     */
    private String skipId;
    /**
     * Chooses the adapter data: null or empty gives the adapter null, otherwise it gets
     * directoryContentNew.
     */
    private String linkId;


    public CourseDirectoryPopExpAdapter getExpDirectoryAdapter() {
        return expDirectoryAdapter;
    }

    public ExpandableListView getExpListview_directory() {
        return expListview_directory;
    }

    /**
     * This form carries a link id, so when that id is non-empty the adapter is built from cd.
     */
    public CourseStudyPopWindow(Activity context, CourseDirectoryData cd, String skipId, View layoutview, String linkId) {
        super(layoutview, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        directory_layoutview = layoutview;
        this.context = context;
        this.directoryContentNew = cd;
        this.skipId = skipId;
        this.linkId = linkId;
        initLeftPopuptWindow();
    }

    /**
     * This form leaves linkId null, so the adapter is built with null data.
     */
    public CourseStudyPopWindow(Activity context, CourseDirectory cd, String skipId, View layoutview) {
        super(layoutview, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        directory_layoutview = layoutview;
        this.context = context;
        this.directoryContent = cd;
        this.skipId = skipId;
        initLeftPopuptWindow();

    }

    // 显示后延迟设置空白处背景
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        (new Handler()).postDelayed(new Runnable() {

            @Override
            public void run() {
                // Runs on the thread that called showAtLocation, through a Handler bound to that
                // thread's looper.
                space_exit.setBackgroundDrawable(
                        context.getResources().getDrawable(R.color.ftransparent));
            }
        }, 800);
    }

    // 展开 skipId 所在的分组
    private void SetItemSelectedWithClassID() {
        // Searches top-level sections first, then each section's children, and stops at the first
        // tid equal to skipId; skipId is non-null here because the only caller checks it.
        List<CourseDirectoryPopExpAdapter.CourseSection> list = expDirectoryAdapter.getResultlist();
        if (list == null || list.size() < 1) {
            return;
        }
        boolean flag = false;
        for (int i = 0; i < list.size(); i++) {
            CourseDirectoryPopExpAdapter.CourseSection temp = list.get(i);
            if (skipId.equals(temp.tid)) {
                // A group match expands only that group and collapses all others.
                expandGroupItem(i, false);
                break;
            } else {
                List<CourseDirectoryPopExpAdapter.CourseSection> templist = temp.childsection;
                for (int j = 0; j < templist.size(); j++) {
                    CourseDirectoryPopExpAdapter.CourseSection childtemp = templist.get(j);
                    if (skipId.equals(childtemp.tid)) {
                        // A child match expands its parent group and also flags the child itself
                        // as open.
                        expandGroupItem(i, false);
                        childtemp.isOpen = true;
                        // flag carries the inner match out so the outer loop stops as well.
                        flag = true;
                        break;
                    }
                }
                // 退出循环
                if (flag) {
                    break;
                }
            }
        }

    }

    // 空白处透明化
    public void setPopSpaceTransparent() {
        // Clears both the blank area and the popup's own background; each close path calls this
        // before or on dismissal.
        space_exit.setBackgroundDrawable(context.getResources().getDrawable(R.color.transparent));
        setBackgroundDrawable(context.getResources().getDrawable(R.color.transparent));
    }

    protected void initLeftPopuptWindow() {
        // initSpace comes first because it assigns space_exit, which the dismiss listener set in
        // createPopWindow relies on.
        initSpace();
        initPopExpListView();
    }

    // 空白处，点击消失
    private void initSpace() {
        space_exit = (View) directory_layoutview.findViewById(R.id.space);
        space_exit.setOnClickListener(new PopuWindowSpaceClickListener());
        setOnKeyBackListener();
    }

    // pop实现按返回键，dismiss
    public void setOnKeyBackListener() {
        LinearLayout lin_pop = (LinearLayout) directory_layoutview.findViewById(R.id.lin_pop);
        // Focus is requested so this layout receives the key events that the listener below
        // handles.
        lin_pop.requestFocus();
        lin_pop.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only a back key press starts closing, but the listener returns true for every
                // key, so all keys are consumed here.
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && keyCode == KeyEvent.KEYCODE_BACK) {
                    setPopSpaceTransparent();
                    // The 250 ms delay lets the transparent background take effect before the
                    // window goes away.
                    Handler han = new Handler();
                    han.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                        }
                    }, 250);

                }
                return true;
            }
        });
    }

    // 初始化Expandablelistview
    private void initPopExpListView() {
        expListview_directory = (ExpandableListView) directory_layoutview
                .findViewById(R.id.chapter_section_explistview);
        // During construction this is still null, so a new adapter is always made.
        if (expDirectoryAdapter == null) {
            if(linkId == null || "".equals(linkId)){
                expDirectoryAdapter = new CourseDirectoryPopExpAdapter(
                        context, null);
            }else {
                expDirectoryAdapter = new CourseDirectoryPopExpAdapter(
                        context, directoryContentNew);
            }
        }
        expListview_directory.setAdapter(expDirectoryAdapter);
        expListview_directory.setGroupIndicator(null);
        // 一个为false一个是true【true为不可展开】
        expListview_directory
                .setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                    @Override
                    public boolean onGroupClick(ExpandableListView parent, View v,
                                                int groupPosition, long id) {
                        // Consuming the group click stops a tap from expanding or collapsing a
                        // group; setGroupClickListener can replace this behaviour.
                        return true;
                    }
                });
        expListview_directory
                .setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                    @Override
                    public boolean onChildClick(ExpandableListView parent, View v,
                                                int groupPosition, int childPosition, long id) {
                        // Returning false leaves child clicks to the list's default handling until
                        // setChildTextClickListener installs another listener.
                        return false;
                    }
                });
        // "0" is treated like no id, so nothing is expanded.
        if (skipId != null && !"0".equals(skipId)) {
            SetItemSelectedWithClassID();
        }
        createPopWindow();
    }

    private void createPopWindow() {
        setContentView(directory_layoutview);
        setAnimationStyle(R.style.AnimationFade);
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Dismissal by any route, including outside touches, still resets the backgrounds.
                setPopSpaceTransparent();
            }
        });
    }

    // 设置【ExpandableListView】的选择监听器
    public void setGroupClickListener(ExpandableListView.OnGroupClickListener listener) {
        // Replaces the listener that blocked group toggling in initPopExpListView.
        expListview_directory.setOnGroupClickListener(listener);
    }

    public void setChildTextClickListener(ExpandableListView.OnChildClickListener listener) {
        expListview_directory.setOnChildClickListener(listener);
    }


    // 实现窗口消失
    public class PopuWindowSpaceClickListener implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            if (this != null && isShowing()) {
                setPopSpaceTransparent();
                Handler han = new Handler();
                han.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }, 250);

            }
        }
    }

    /*
     * 展开指定分组，其余分组收起
     */
    public void expandGroupItem(int groupPosition, boolean underLoginStatus) {
        // Walks all groups and expands only groupPosition, and only when underLoginStatus is
        // false; with 4 groups and position 2, groups 0, 1 and 3 collapse. The isOpen flag on each
        // group is kept in step with the list.
        if (expListview_directory != null) {
            for (int i = 0; i < expDirectoryAdapter.getGroupCount(); i++) {
                if (i == groupPosition && !underLoginStatus) {
                    expListview_directory.expandGroup(i);
                    expDirectoryAdapter.getGroup(i).isOpen = true;
                } else {
                    expListview_directory.collapseGroup(i);
                    expDirectoryAdapter.getGroup(i).isOpen = false;
                }
            }
        }
    }

    public void hidePop() {
        // Same close sequence as the blank-area click: transparent backgrounds now, dismiss 250 ms
        // later, and nothing at all when not showing.
        if (this != null && isShowing()) {
            setPopSpaceTransparent();
            Handler han = new Handler();
            han.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, 250);

        }
    }

}
