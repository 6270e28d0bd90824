/*
 * Shows a full-screen popup with a translucent backdrop and three sort rows. Tapping a row moves
 * the check image to that row, closes the popup and reports the row as index 0, 1 or 2 to
 * OnClickItem. Tapping elsewhere on the content view only closes it. The images keep their state
 * between shows, so reopening the same window still marks the last chosen row.
 */
package com.dy.imsa.view.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.dy.imsa.R;

public class AlertSelectSortWindow extends PopupWindow implements View.OnClickListener {


    private View contentView;
    private View item1;
    private View item2;
    private View item3;
    private ImageView img1;
    private ImageView img2;
    private ImageView img3;
    /**
     * May stay null; a row tap then only updates the images and dismisses.
     */
    OnClickItem onClickItem;

    public AlertSelectSortWindow(Context context) {
        super(context);
        contentView = View.inflate(context, R.layout.alert_select_sort, null);  //代替inflater action 将一个xml文件转为一个View对象，然后PopupWindow就可以显示这个View
        setContentView(contentView); //将这个View对象设置为popWindow的内容
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);            // 对话框的宽度
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);           // 对话框的高度
        ColorDrawable dw = new ColorDrawable(0x40000000);         // 背景空间为半透明
        setBackgroundDrawable(dw);

        setFocusable(true);                                        //获取焦点，才能对屏幕的touch事件进行处理
        initView();
    }

    private void initView() {
        item1 = contentView.findViewById(R.id.item1);
        item2 = contentView.findViewById(R.id.item2);
        item3 = contentView.findViewById(R.id.item3);

        img1 = ((ImageView) contentView.findViewById(R.id.img1));
        img2 = ((ImageView) contentView.findViewById(R.id.img2));
        img3 = ((ImageView) contentView.findViewById(R.id.img3));

        item1.setOnClickListener(this);
        item2.setOnClickListener(this);
        item3.setOnClickListener(this);

        // Taps on the content view outside the three rows close the popup without any callback.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Stays -1 if a view other than the three rows is passed in, and that -1 is still reported
        // to the listener.
        int index = -1;
        if (v.getId() == R.id.item1) {
            img1.setVisibility(View.VISIBLE);
            img2.setVisibility(View.INVISIBLE);
            img3.setVisibility(View.INVISIBLE);
            index = 0;
        } else if (v.getId() == R.id.item2) {
            img1.setVisibility(View.INVISIBLE);
            img2.setVisibility(View.VISIBLE);
            img3.setVisibility(View.INVISIBLE);
            index = 1;
        } else if (v.getId() == R.id.item3) {
            img1.setVisibility(View.INVISIBLE);
            img2.setVisibility(View.INVISIBLE);
            img3.setVisibility(View.VISIBLE);
            index = 2;
        }
        // Every tap closes the popup before the listener is called.
        dismiss();
        if (onClickItem != null) {
            onClickItem.onItem(index);
        }
    }

    public void setOnClickItem(OnClickItem onClickItem) {
        this.onClickItem = onClickItem;
    }

    public interface OnClickItem {
        void onItem(int index);
    }
}
