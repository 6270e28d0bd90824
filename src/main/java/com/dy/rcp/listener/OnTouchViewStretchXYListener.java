/*
 * Touch listener that scales a view up while it is pressed and back down when released. It keeps
 * one scale factor, set in the constructor or with setF.
 */
package com.dy.rcp.listener;

import android.animation.ObjectAnimator;
import android.view.MotionEvent;
import android.view.View;

public class OnTouchViewStretchXYListener implements View.OnTouchListener {
    private float scale; // 点击时控件放大的倍数
    private int Duration = 50; // 动画时长

    /**
     * A ratio of 1.2 grows the view by 20% on press; a ratio below 1 shrinks it instead.
     */
    public OnTouchViewStretchXYListener(float ratio) {
        this.scale = ratio;
    }

    /**
     * 重新设置点击放大倍数
     *
     * @param r 倍数
     */
    public void setF(float r) {
        this.scale = r;
    }

    public float getF() {
        return this.scale;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: // 触屏--放大
                // Each animation starts from 1f rather than the view's current scale, so a quick
                // second press snaps to normal size first. Both axes run for the same 50 ms, so
                // the view keeps its proportions.
                ObjectAnimator anim = ObjectAnimator.ofFloat(view, "scaleX", 1f, scale).setDuration(Duration);
                ObjectAnimator anim1 = ObjectAnimator.ofFloat(view, "scaleY", 1f, scale).setDuration(Duration);
                anim.start();
                anim1.start();
                break;
            case MotionEvent.ACTION_CANCEL:// 取消触摸--恢复大小
                ObjectAnimator anim2 = ObjectAnimator.ofFloat(view, "scaleX", scale, 1f).setDuration(Duration);
                ObjectAnimator anim3 = ObjectAnimator.ofFloat(view, "scaleY", scale, 1f).setDuration(Duration);
                anim2.start();
                anim3.start();
                break;
            case MotionEvent.ACTION_UP:  // 手指抬起--恢复大小
                ObjectAnimator anim4 = ObjectAnimator.ofFloat(view, "scaleX", scale, 1f).setDuration(Duration);
                ObjectAnimator anim5 = ObjectAnimator.ofFloat(view, "scaleY", scale, 1f).setDuration(Duration);
                anim4.start();
                anim5.start();
                break;
        }
        // Returning false leaves the event unconsumed, so the view's own click and long-click
        // handling still run.
        return false;
    }
}
