/*
 * A popup menu for one chat message, with up to four text items separated by dividers. The owner
 * calls init with a message type and whether the message is the user's own, optionally calls
 * setLocation, then calls show. onCreate wires the views, and each onShow reruns initView so
 * visibility follows the latest init values. isRemoteRecord, fixed at construction, hides the
 * third item for several types and can stop show entirely. Item taps go straight to the listener
 * set by setOnItemClickListener.
 */
package com.dy.imsa.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dy.imsa.R;

import java.util.ArrayList;

public class DialogForMessage extends Dialog implements View.OnClickListener {

    private View.OnClickListener mOnItemClickListener;
    /**
     * Runs on every show rather than in onCreate, so a reused dialog picks up the type and isMine
     * from the most recent init call.
     */
    private DialogInterface.OnShowListener mOnShowListener = new DialogInterface.OnShowListener() {
        @Override
        public void onShow(DialogInterface dialog) {
            initView(type, isMine);
        }
    };
    private int type;
    private boolean isRemoteRecord;
    private TextView tv1;
    private TextView tv2;
    private TextView tv3;
    private TextView tv4;
    private View divider1;
    private View divider2;
    private View divider3;
    private ArrayList<View> views;
    private boolean isMine;

    /**
     * isRemoteRecord is fixed for the dialog's lifetime. For types 0, 2, 3 and 4 it hides the
     * third item, and it also feeds the check in show.
     */
    public DialogForMessage(Context context, boolean isRemoteRecord) {
        super(context, R.style.DialogForMessage);
        this.isRemoteRecord = isRemoteRecord;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_for_message);
        setCanceledOnTouchOutside(true);
        divider1 = findViewById(R.id.divider_1);
        divider2 = findViewById(R.id.divider_2);
        divider3 = findViewById(R.id.divider_3);
        tv1 = (TextView) findViewById(R.id.tv_1);
        tv2 = (TextView) findViewById(R.id.tv_2);
        tv3 = (TextView) findViewById(R.id.tv_3);
        tv4 = (TextView) findViewById(R.id.tv_4);

        tv1.setOnClickListener(this);
        tv2.setOnClickListener(this);
        tv3.setOnClickListener(this);
        tv4.setOnClickListener(this);

        views = new ArrayList<>();
        views.add(tv1);
        views.add(tv2);
        views.add(tv3);
        views.add(tv4);

        // Registered here because the views exist only after setContentView. onCreate runs inside
        // the first show, before any onShow, so initView never sees null views.
        setOnShowListener(mOnShowListener);
    }

    public void setOnItemClickListener(View.OnClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Anchors the window's bottom-left corner. With BOTTOM gravity, lp.y counts up from the screen
     * bottom, so heightPixels - location[1] puts the bottom edge at screen row location[1].
     * Example: heightPixels 1920 and location {40, 600} give x 40 and y 1320, so the popup sits
     * just above row 600. location needs at least two entries.
     */
    public void setLocation(Context context, int[] location) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
        lp.x = location[0];
        lp.y = dm.heightPixels - location[1];
        getWindow().setAttributes(lp);
    }

    /**
     * Only stores the values; nothing changes on screen until the next show triggers initView.
     * Call before show, since type otherwise stays 0 and isMine false.
     */
    public void init(int type, boolean isMine) {
        this.type = type;
        this.isMine = isMine;
    }

    /**
     * Each handleTVn argument means hide, so true sets GONE. Type 0 shows item 1 and is the only
     * case that labels it. Types 2, 3 and 4 hide item 1, hide item 2 when isMine and hide item 3
     * when isRemoteRecord. Any other type hides items 1 and 2 and shows item 3, and item 4 is
     * hidden in every branch. Example: type 2, isMine false, local record leaves only items 2 and
     * 3 visible.
     */
    private void initView(int type, boolean isMine) {
        switch (type) {
            case 0:
                handleTV1(false);
                handleTV2(isMine);
                handleTV3(isRemoteRecord);
                handleTV4(true);
                tv1.setText("复制");
                tv2.setText("举报");
                tv3.setText("删除");
                break;
            case 2:
                handleTV1(true);//复制
                handleTV2(isMine);//举报
                handleTV3(isRemoteRecord);//删除
                handleTV4(true);
                tv2.setText("举报");
                tv3.setText("删除");
                break;
            case 3:
                handleTV1(true);//复制
                handleTV2(isMine);//举报
                handleTV3(isRemoteRecord);//删除
                handleTV4(true);
                tv2.setText("举报");
                tv3.setText("删除");
                break;
            case 4:
                handleTV1(true);//复制
                handleTV2(isMine);//举报
                handleTV3(isRemoteRecord);//删除
                handleTV4(true);
                tv2.setText("举报");
                tv3.setText("删除");
                break;
            default:
                handleTV1(true);//复制
                handleTV2(true);//举报
                handleTV3(false);//删除
                tv3.setText("删除");
                handleTV4(true);
                break;
        }
        // Must come after the visibility changes, because each divider is derived from the items'
        // final visibility.
        handleDivider();
    }

    /**
     * Divider n sits between item n and item n+1 and shows only when both neighbours are VISIBLE.
     * Example: items 2 and 3 visible with 1 and 4 gone gives divider 2 only.
     */
    private void handleDivider() {
        divider1.setVisibility(tv1.getVisibility() == View.VISIBLE && tv2.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
        divider2.setVisibility(tv3.getVisibility() == View.VISIBLE && tv2.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
        divider3.setVisibility(tv4.getVisibility() == View.VISIBLE && tv3.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
    }

    public void handleTV1(boolean isHide) {
        handleTV(tv1, isHide);
    }

    public void handleTV2(boolean isHide) {
        handleTV(tv2, isHide);
    }

    public void handleTV3(boolean isHide) {
        handleTV(tv3, isHide);
    }

    public void handleTV4(boolean isHide) {
        handleTV(tv4, isHide);
    }

    /**
     * true means GONE rather than INVISIBLE, so a hidden item takes no space. The handleTVn
     * wrappers pass fields that stay null until onCreate has run.
     */
    public void handleTV(TextView tv, boolean isHide) {
        if (isHide) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Forwards the tapped TextView itself, so the listener tells items apart by view id. Taps are
     * ignored while no listener is set.
     */
    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onClick(v);
        }
    }

    @Override
    public void show() {
        // Not shown for own non-type-0 messages in a remote record
        if (isRemoteRecord && type != 0 && isMine) {

        } else {
            super.show();
        }
    }
}
