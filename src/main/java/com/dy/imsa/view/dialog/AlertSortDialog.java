/*
 * Bottom-anchored dialog with two sort choices and a cancel button, each forwarded to
 * OnClickItemAction. Only cancel closes the dialog itself; after a sort choice, closing is left to
 * the listener. show sizes the window to full width and wrapped height each time before displaying
 * it.
 */
package com.dy.imsa.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dy.imsa.R;
import com.dy.sdk.utils.ScreenUtil;

public class AlertSortDialog extends Dialog implements View.OnClickListener {


    private View contentView;
    private Button btCancel;
    private TextView tvCusSort;
    private TextView tvDefSort;
    OnClickItemAction onClickItemAction;

    public AlertSortDialog(Context context) {
        super(context, R.style.BottomDialog);
        getWindow().setWindowAnimations(com.dy.sdk.R.style.AnimBottom);
        // initView must run before initListener, since the listeners are attached to the views
        // that initView looks up after setContentView.
        initView();
        initListener();
    }

    private void initListener() {
        btCancel.setOnClickListener(this);
        tvCusSort.setOnClickListener(this);
        tvDefSort.setOnClickListener(this);
    }

    private void initView() {
        contentView = View.inflate(getContext(), R.layout.alert_sort_dialog, null);
        setContentView(contentView);
        btCancel = (Button) findViewById(R.id.btCancel);
        tvCusSort = (TextView) findViewById(R.id.cusSort);
        tvDefSort = (TextView) findViewById(R.id.defSort);
    }

    /**
     * With no listener set, the sort taps do nothing and cancel only dismisses.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btCancel) {
            dismiss();
            if (getOnClickItemAction() != null) {
                getOnClickItemAction().onCancel();
            }
        } else if (v.getId() == R.id.cusSort) {
            if (getOnClickItemAction() != null) {
                getOnClickItemAction().onCusSort();
            }
        } else if (v.getId() == R.id.defSort) {
            if (getOnClickItemAction() != null) {
                getOnClickItemAction().onDefSort();
            }
        }
    }

    public OnClickItemAction getOnClickItemAction() {
        return onClickItemAction;
    }

    public void setOnClickItemAction(OnClickItemAction onClickItemAction) {
        this.onClickItemAction = onClickItemAction;
    }



    /**
     * The window attributes are rewritten just before each show, so they are recomputed every time
     * the dialog opens.
     */
    @Override
    public void show() {
        Window window = this.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        // Places the window's top at the screen height minus the content's measured height, e.g.
        // 1920 - 400 = 1520, so that its bottom meets the bottom of the screen.
        wl.y = ScreenUtil.getScreenHeight(getContext()) - contentView.getMeasuredHeight();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        this.onWindowAttributesChanged(wl);
        super.show();
    }

    public interface OnClickItemAction {
        void onCusSort();
        void onDefSort();
        void onCancel();
    }
}
