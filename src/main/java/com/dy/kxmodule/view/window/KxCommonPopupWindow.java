package com.dy.kxmodule.view.window;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Full-width popup whose content comes from getContentViewId(). The content is inflated in the
 * constructor, so subclasses can look up their views through getContentView() right after
 * super(context). A touch outside dismisses it.
 */
public abstract class KxCommonPopupWindow extends PopupWindow {
    private Context mContext;

    public KxCommonPopupWindow(Context context) {
        super(context);
        mContext = context;
        setContentView(LayoutInflater.from(context).inflate(getContentViewId(), null));
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    protected abstract int getContentViewId();

    public Context getContext() {
        return mContext;
    }
}
