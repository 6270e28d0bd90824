/*
 * Animates a TextView counting up from 0 to a target amount on a decelerating curve. countString
 * parses a string amount and calls count. count starts a ValueAnimator whose listener writes each
 * frame's value, formatted through one shared DecimalFormat.
 */
package com.dy.rcp.activity.wallet.util;

import android.animation.ValueAnimator;
import android.text.TextUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import java.text.DecimalFormat;

public class CountTextUtil {
    private static DecimalFormat mFormat;

    public static void count(TextView tv, float count, long duration) {
        ValueAnimator animator = ValueAnimator.ofFloat(0.0F, count);
        animator.setDuration(duration);
        animator.addUpdateListener(new CountValueAnimator(tv));
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }

    static class CountValueAnimator implements ValueAnimator.AnimatorUpdateListener {
        private TextView mTv;

        public CountValueAnimator(TextView tv) {
            mTv = tv;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            if (mTv != null) {
                float value = (Float) animation.getAnimatedValue();
                mTv.setText(formatNum(value));
            }
        }
    }

    private static String formatNum(float num) {
        if (mFormat == null) {
            // "#.##" keeps at most two decimals and drops trailing zeros, so 12.5 shows "12.5" and
            // 3.0 shows "3".
            mFormat = new DecimalFormat("#.##");
        }
        return mFormat.format(num);
    }

    public static void countString(TextView tv, String num, long duration){
        float fnum;
        if(!TextUtils.isEmpty(num)){
            // Float.valueOf throws NumberFormatException for text that is not a number.
            fnum = Float.valueOf(num);
        }else{
            fnum = 0;
        }

        // A zero or empty amount starts no animation, so the TextView keeps whatever text it
        // already had.
        if(fnum != 0){
            count(tv, fnum, duration);
        }
    }
}
