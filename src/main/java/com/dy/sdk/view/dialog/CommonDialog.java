/*
 * A centered alert dialog assembled in code by a builder: an optional title, text and/or a custom
 * content view, a divider, and a row of one or two buttons. The abstract Builder holds the shared
 * settings and lays out the tree in build(). Subclasses only supply the buttons, through
 * addButtons, which build calls midway through. The private constructor means a nested builder
 * must create the dialog. Afterwards setTitle and setContentText update the texts and hide the
 * view when a text is empty.
 */
package com.dy.sdk.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.sdk.listener.OnDialogButtonClickListener;

/**
 * 通用提示对话框：标题、内容（文字或自定义 View）和一个或两个按钮。
 * Built through {@link OneButtonBuilder} or {@link TwoButtonBuilder}; build() only builds it, or also
 * shows it after setIsNeedToShow(true).
 */
public class CommonDialog extends Dialog {

    /**
     * Assigned directly by Builder.build; they are null between construction and that assignment,
     * which is why the setters check them.
     */
    private TextView mTvTitle;
    private TextView mTvContent;
    private LinearLayout mContentLayout;

    private CommonDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Null or empty text hides the TextView with GONE so it takes no space; a custom content view
     * stays visible.
     */
    public void setContentText(CharSequence text) {
        if (mTvContent != null) {
            mTvContent.setText(text);
            mTvContent.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Overrides Dialog.setTitle; with the window title feature turned off, the title appears in
     * this TextView instead, and an empty title hides it.
     */
    public void setTitle(CharSequence title) {
        if (mTvTitle != null) {
            mTvTitle.setText(title);
            mTvTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Settings shared by both builders. T is the builder's own type, so the setters chain.
     */
    @SuppressWarnings("unchecked")
    public static abstract class Builder<T extends Builder<T>> {
        protected Context context;
        private CharSequence title;
        private CharSequence contentText;
        private View contentView;
        /**
         * Back-key and outside-touch cancel are both on by default; isNeedToShow is off, so build
         * returns a hidden dialog unless asked to show it.
         */
        private boolean isCancelable = true;
        private boolean isCanceledOnTouchOutside = true;
        private boolean isNeedToShow = false;

        public Builder(Context context) {
            this.context = context;
        }

        public T setTitle(CharSequence title) {
            this.title = title;
            return (T) this;
        }

        public T setContentText(CharSequence contentText) {
            this.contentText = contentText;
            return (T) this;
        }

        public T setContentView(View contentView) {
            this.contentView = contentView;
            return (T) this;
        }

        public T setIsCancelable(boolean isCancelable) {
            this.isCancelable = isCancelable;
            return (T) this;
        }

        public T setIsCanceledOnTouchOutside(boolean isCanceledOnTouchOutside) {
            this.isCanceledOnTouchOutside = isCanceledOnTouchOutside;
            return (T) this;
        }

        public T setIsNeedToShow(boolean isNeedToShow) {
            this.isNeedToShow = isNeedToShow;
            return (T) this;
        }

        /**
         * Called during build after the content area and divider exist; it receives an empty
         * horizontal row that is later added at 48 dp high.
         */
        protected abstract void addButtons(CommonDialog dialog, LinearLayout buttonLayout);

        public CommonDialog build() {
            // Each build creates a new dialog, so one builder can produce several dialogs with the
            // same settings; a shared contentView moves to the newest one.
            final CommonDialog dialog = new CommonDialog(context);
            int pad = LoadingDialog.dp(context, 16);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            // Produces a white card with 6 dp rounded corners and a minimum width of 280 dp.
            root.setMinimumWidth(LoadingDialog.dp(context, 280));
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(Color.WHITE);
            bg.setCornerRadius(LoadingDialog.dp(context, 6));
            root.setBackgroundDrawable(bg);

            dialog.mTvTitle = new TextView(context);
            dialog.mTvTitle.setTextColor(Color.parseColor("#333333"));
            dialog.mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            dialog.mTvTitle.setGravity(Gravity.CENTER);
            dialog.mTvTitle.setPadding(pad, pad, pad, 0);
            root.addView(dialog.mTvTitle);
            // Runs after the TextView exists so the null check passes and an empty title hides it.
            dialog.setTitle(title);

            dialog.mContentLayout = new LinearLayout(context);
            dialog.mContentLayout.setOrientation(LinearLayout.VERTICAL);
            dialog.mContentLayout.setPadding(pad, pad, pad, pad);
            dialog.mTvContent = new TextView(context);
            dialog.mTvContent.setTextColor(Color.parseColor("#666666"));
            dialog.mTvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            dialog.mTvContent.setGravity(Gravity.CENTER);
            dialog.mContentLayout.addView(dialog.mTvContent);
            // Text and a custom view can both appear, with the text above the view.
            dialog.setContentText(contentText);
            if (contentView != null) {
                // A view still attached elsewhere, for example by an earlier build, is detached
                // first because a view can have only one parent and addView would otherwise throw
                // IllegalStateException.
                if (contentView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) contentView.getParent()).removeView(contentView);
                }
                dialog.mContentLayout.addView(contentView);
            }
            root.addView(dialog.mContentLayout);

            View line = new View(context);
            line.setBackgroundColor(Color.parseColor("#E5E5E5"));
            root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

            LinearLayout buttonLayout = new LinearLayout(context);
            buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
            addButtons(dialog, buttonLayout);
            root.addView(buttonLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    LoadingDialog.dp(context, 48)));

            dialog.setContentView(root);
            if (dialog.getWindow() != null) {
                // A transparent window background shows only the rounded card, without the default
                // window frame around it.
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            // The cancel settings are applied after the content, and show comes last, so the
            // dialog appears fully configured.
            dialog.setCancelable(isCancelable);
            dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
            if (isNeedToShow) {
                dialog.show();
            }
            return dialog;
        }

        /**
         * One button filling its share of the row; the click goes to listener, then dismisses the
         * dialog when dismissAfterClick is set.
         */
        protected TextView newButton(final CommonDialog dialog, CharSequence text, int color,
                                     final OnDialogButtonClickListener listener, final boolean dismissAfterClick) {
            TextView button = new TextView(context);
            button.setText(text);
            button.setTextColor(color);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            button.setGravity(Gravity.CENTER);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs first, then the dialog dismisses; the isShowing check
                    // skips dismiss when the listener already closed the dialog or it was never
                    // shown.
                    if (listener != null) {
                        listener.onDialogButtonClick(v);
                    }
                    if (dismissAfterClick && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            return button;
        }
    }

    /**
     * 单按钮对话框
     */
    public static class OneButtonBuilder extends Builder<OneButtonBuilder> {
        /**
         * Default label; with no listener set, the button only dismisses, as long as the dismiss
         * flag stays true.
         */
        private CharSequence centerButtonText = "确定";
        private OnDialogButtonClickListener centerClickListener;
        private boolean isCenterDismissAfterClick = true;

        public OneButtonBuilder(Context context) {
            super(context);
        }

        public OneButtonBuilder setCenterButtonText(CharSequence text) {
            this.centerButtonText = text;
            return this;
        }

        public OneButtonBuilder setCenterClickListener(OnDialogButtonClickListener listener) {
            this.centerClickListener = listener;
            return this;
        }

        public OneButtonBuilder setIsCenterDismissAfterClick(boolean isDismiss) {
            this.isCenterDismissAfterClick = isDismiss;
            return this;
        }

        @Override
        protected void addButtons(CommonDialog dialog, LinearLayout buttonLayout) {
            // Zero width with weight 1 gives the single button the whole row.
            buttonLayout.addView(newButton(dialog, centerButtonText, Color.parseColor("#1E88E5"),
                    centerClickListener, isCenterDismissAfterClick),
                    new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
    }

    /**
     * 双按钮对话框：左边取消，右边确定
     */
    public static class TwoButtonBuilder extends Builder<TwoButtonBuilder> {
        private CharSequence leftButtonText = "取消";
        private CharSequence rightButtonText = "确定";
        private OnDialogButtonClickListener leftClickListener;
        private OnDialogButtonClickListener rightClickListener;
        private boolean isLeftDismissAfterClick = true;
        private boolean isRightDismissAfterClick = true;

        public TwoButtonBuilder(Context context) {
            super(context);
        }

        public TwoButtonBuilder setLeftButtonText(CharSequence text) {
            this.leftButtonText = text;
            return this;
        }

        public TwoButtonBuilder setRightButtonText(CharSequence text) {
            this.rightButtonText = text;
            return this;
        }

        public TwoButtonBuilder setLeftClickListener(OnDialogButtonClickListener listener) {
            this.leftClickListener = listener;
            return this;
        }

        public TwoButtonBuilder setRightClickListener(OnDialogButtonClickListener listener) {
            this.rightClickListener = listener;
            return this;
        }

        public TwoButtonBuilder setIsLeftDismissAfterClick(boolean isDismiss) {
            this.isLeftDismissAfterClick = isDismiss;
            return this;
        }

        public TwoButtonBuilder setIsRightDismissAfterClick(boolean isDismiss) {
            this.isRightDismissAfterClick = isDismiss;
            return this;
        }

        @Override
        protected void addButtons(CommonDialog dialog, LinearLayout buttonLayout) {
            // The two buttons split the width left after the 1 px divider: on a 281 px row each
            // gets 140 px.
            buttonLayout.addView(newButton(dialog, leftButtonText, Color.parseColor("#999999"),
                    leftClickListener, isLeftDismissAfterClick),
                    new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            View line = new View(context);
            line.setBackgroundColor(Color.parseColor("#E5E5E5"));
            buttonLayout.addView(line, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
            buttonLayout.addView(newButton(dialog, rightButtonText, Color.parseColor("#1E88E5"),
                    rightClickListener, isRightDismissAfterClick),
                    new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
    }
}
