/*
 * Lets the user pick one class group from a bottom dialog list, with the checked state kept on the
 * Group objects themselves. setData builds the adapter, shrinks the list for fewer than four
 * groups, and pre-checks the group whose first scope id matches; if none matches, it checks the
 * first group. Checking a row clears the other groups' flags, redraws, and posts a message 80 ms
 * later. The handler then dismisses the dialog and passes the chosen group to OnCheckItemListener.
 * The view is inflated in the constructor but attached only in onCreate.
 */
package com.dy.rcp.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;

import com.dy.rcp.bean.CardBean;
import com.dy.rcpsdk.R;
import com.dy.sdk.utils.ScreenUtil;
import com.dy.sdk.utils.ThemeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom dialog listing class groups to choose from.
 */
public class ClassDialog extends Dialog implements View.OnClickListener {


    public ClassDialog(Context context) {
        super(context, R.style.BottomDialog);
        init();
    }

    View rootView;
    ListView listView;

    private void init() {
        rootView = View.inflate(getContext(), R.layout.item_class_dialog_layout, null);
        bt_cancel = (Button) rootView.findViewById(R.id.bt_cancel);
        listView = (ListView) rootView.findViewById(R.id.classListView);
        bt_cancel.setOnClickListener(this);
        bt_cancel.setTextColor(ThemeUtil.getThemePressTextColor(getContext()));

        setDialogFillWindow();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view built in init is attached here, when the dialog is first created.
        setContentView(rootView);
    }

    @Override
    public void show() {
        // selectIndex starts at 0 and is updated in onCheckedChanged, so reopening scrolls to the
        // last chosen row.
        if (listView != null)
            listView.setSelection(selectIndex);
        // The params are applied after super.show, and the width is the screen width in pixels
        // rather than MATCH_PARENT.
        super.show();
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        //设置窗口出现的位置
        wl.x = 0;
        wl.y = ScreenUtil.getScreenHeight(getContext()) - rootView.getMeasuredHeight();
        //其次把Y坐标设置进去
        wl.width = ScreenUtil.getScreenWidth(getContext());
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        onWindowAttributesChanged(wl);

    }

    @Override
    public void dismiss() {
        super.dismiss();

    }

    private void setDialogFillWindow() {
        Window window = getWindow();
        //窗体动画
        window.setWindowAnimations(R.style.AnimBottom);

    }


    private MAdapter adapter;

    public void setData(List<CardBean.Group> groups, String selectScrope) {
        if (groups != null) {
            adapter = new MAdapter(groups);
            // With fewer than four groups, the list is sized to 50dp per row; 3 groups give
            // dip2px(150). With four or more, the layout's own height is kept.
            if (groups.size() < 4) {
                int size = groups.size();
                int height = ScreenUtil.dip2px(getContext(), size * 50);
                listView.getLayoutParams().height = height;
                listView.requestLayout();
            }
            boolean isSet = false;
            for (int i = 0; i < groups.size(); i++) {
                CardBean.Group gourp = groups.get(i);
                // A group can match only if its attrs, scope and non-empty scopeIds all exist; its
                // first scope id is compared with selectScrope. Several matching groups would each
                // be checked.
                if (gourp.getAttrs() != null)
                    if (gourp.getAttrs().getScope() != null) {
                        if (gourp.getAttrs().getScope().getScopeIds() != null) {
                            if (!gourp.getAttrs().getScope().getScopeIds().isEmpty()) {
                                String scope = gourp.getAttrs().getScope().getScopeIds().get(0);
                                if (scope.equals(selectScrope)) {
                                    gourp.setCircleIsCheck(true);
                                    isSet = true;
                                }
                            }
                        }

                    }
            }
            if (!isSet) {//如果没有设置，默认选择第一个
                if (!groups.isEmpty())
                    groups.get(0).setCircleIsCheck(true);
            }

            listView.setAdapter(adapter);
        }
    }


    /**
     * Checks the group whose first scope id equals id, unchecks the rest, and redraws; an unknown
     * id changes nothing. Unlike setData, it reads the scope chain with no null checks, so every
     * group needs attrs, a scope and at least one scope id.
     */
    public void setSelectScopeIds(String id) {
        if (adapter != null) {
            for (int i = 0; i < adapter.groups.size(); i++) {
                CardBean.Group group = adapter.groups.get(i);
                String scopeId = group.getAttrs().getScope().getScopeIds().get(0);
                if (scopeId.equals(id)) {
                    for (int j = 0; j < adapter.groups.size(); j++) {
                        CardBean.Group g = adapter.groups.get(j);
                        if (j == i) {
                            g.setCircleIsCheck(true);
                        } else {
                            g.setCircleIsCheck(false);
                        }
                    }
                    adapter.isFirstCheck = true;
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    Button bt_cancel;

    /**
     * Index of the row the user last checked; show scrolls the list to it.
     */
    int selectIndex;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bt_cancel) {
            dismiss();
        }
    }

    class MAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {

        List<CardBean.Group> groups;
        List<View> viewList = new ArrayList<>();
        int tag = 0;
        boolean isFirstCheck = true;

        public MAdapter(List<CardBean.Group> groups) {
            this.groups = groups;

        }

        @Override
        public int getCount() {
            return groups.size();
        }

        @Override
        public Object getItem(int position) {
            return groups.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class ViewHolder {
            RadioButton tv;
            int position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            // Only a new row gets the listener and the holder tag; recycled rows reuse the holder.
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = View.inflate(getContext(), R.layout.item_teach_circle_class_item_layout, null);
                vh.tv = (RadioButton) convertView.findViewById(R.id.tv1);
                vh.tv.setTextColor(ThemeUtil.getCheckTextStateSelectDrawable(getContext()));
                convertView.setTag(vh);
                vh.tv.setOnCheckedChangeListener(this);
                viewList.add(convertView);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            // The position tag is refreshed on every bind because recycled rows move between
            // positions, and onCheckedChanged reads it to find the group.
            vh.tv.setTag(position);
            vh.position = position;
            CardBean.Group group = groups.get(position);
            if (group.getCircleISCheck()) {
                // The listener is detached while the checked state is restored, so binding a
                // checked row does not count as a choice or post the dismiss message.
                vh.tv.setOnCheckedChangeListener(null);
                vh.tv.setChecked(true);
                vh.tv.setOnCheckedChangeListener(this);
            } else {
                // Unchecking keeps the listener, but onCheckedChanged ignores false, so nothing
                // else happens.
                vh.tv.setChecked(false);
            }
            String name = group.getName();
            vh.tv.setText(name);

            return convertView;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                // Example: tapping row 2 of 5 sets group 2's flag, clears groups 0, 1, 3 and 4,
                // and records selectIndex 2.
                int tag = (int) buttonView.getTag();
                int position = tag;
                for (int i = 0; i < groups.size(); i++) {
                    CardBean.Group group = groups.get(i);
                    if (i != tag) {
                        group.setCircleIsCheck(false);
                    } else {
                        group.setCircleIsCheck(true);
                        selectIndex = position;
                    }
                }
                Message mesg = new Message();
                mesg.obj = groups.get(position);
                // The list redraws first so the new check shows, and the dialog closes after the
                // 80 ms delay.
                notifyDataSetChanged();
                handler.sendMessageDelayed(mesg, 80);
            }

        }
    }

    /**
     * Dismisses before calling the listener, so the listener runs with the dialog already closed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dismiss();
            CardBean.Group group = (CardBean.Group) msg.obj;
            if (onCheckItemListener != null)
                onCheckItemListener.onCheck(group);
        }
    };

    public void setOnCheckItemListener(OnCheckItemListener onCheckItemListener) {
        this.onCheckItemListener = onCheckItemListener;
    }

    OnCheckItemListener onCheckItemListener;

    public interface OnCheckItemListener {
        void onCheck(CardBean.Group group);
    }
}
