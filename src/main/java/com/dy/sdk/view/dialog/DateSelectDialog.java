/*
 * A year/month/day picker built on three NumberPicker wheels from WheelDialogBase. updateRanges
 * recomputes each wheel's range from the wheels above it and the max time, then clamps the current
 * values. It runs on every year or month scroll, on setMaxTime, and between each step of setTime.
 * getTime and the string getters read the wheels directly.
 */
package com.dy.sdk.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * 年/月/日滚轮选择框。年份从 1900 到 setMaxTime 的年份（默认今年后 100 年）；
 * 最大时间所在年份的月、日也不能超过最大时间。setDayEnable(false) 时只选年月，日固定为 1 号。
 */
public class DateSelectDialog extends WheelDialogBase {

    private static final int MIN_YEAR = 1900;

    private final NumberPicker mYearWheel;
    private final NumberPicker mMonthWheel;
    private final NumberPicker mDayWheel;
    /**
     * Defaults to 100 years from construction; updateRanges reads it for the upper bound of every
     * wheel.
     */
    private long mMaxTime;
    private boolean mDayEnable = true;
    private OnItemOnClickListener mOnItemOnClickListener;

    public DateSelectDialog(Context context) {
        super(context);
        mYearWheel = addWheel();
        mMonthWheel = addWheel();
        mDayWheel = addWheel();
        Calendar max = Calendar.getInstance();
        max.add(Calendar.YEAR, 100);
        mMaxTime = max.getTimeInMillis();
        NumberPicker.OnValueChangeListener changeListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateRanges();
            }
        };
        mYearWheel.setOnValueChangedListener(changeListener);
        mMonthWheel.setOnValueChangedListener(changeListener);
        // The dialog starts on today's date.
        setTime(System.currentTimeMillis());
    }

    public void setOnItemOnClickListener(OnItemOnClickListener listener) {
        mOnItemOnClickListener = listener;
    }

    /**
     * 选中的时间；0 或负数表示当前时间
     */
    public void setTime(long time) {
        Calendar c = Calendar.getInstance();
        if (time > 0) {
            c.setTimeInMillis(time);
        }
        // The first call gives fresh wheels valid ranges before any setValue call; the later calls
        // narrow the month and day ranges to the year and month just set.
        updateRanges();
        mYearWheel.setValue(c.get(Calendar.YEAR));
        updateRanges();
        mMonthWheel.setValue(c.get(Calendar.MONTH) + 1);
        updateRanges();
        mDayWheel.setValue(c.get(Calendar.DAY_OF_MONTH));
    }

    public void setMaxTime(long maxTime) {
        mMaxTime = maxTime;
        updateRanges();
    }

    /**
     * 选中的年份
     */
    public void setYear(String year) {
        // Throws NumberFormatException for non-numeric text and NullPointerException for null.
        mYearWheel.setValue(Integer.parseInt(year.trim()));
        updateRanges();
    }

    public void setDayEnable(boolean dayEnable) {
        mDayEnable = dayEnable;
        // The hidden day wheel is still clamped, but getTime and getDay then use day 1.
        mDayWheel.setVisibility(dayEnable ? View.VISIBLE : View.GONE);
    }

    private void updateRanges() {
        Calendar max = Calendar.getInstance();
        max.setTimeInMillis(mMaxTime);
        int year = clampValue(mYearWheel, MIN_YEAR, max.get(Calendar.YEAR));
        // If the max is 15 Mar 2125, the year 2125 allows months 1..3, and March 2125 allows days
        // 1..15; any other month uses its real length, such as 29 for Feb 2024.
        int maxMonth = year == max.get(Calendar.YEAR) ? max.get(Calendar.MONTH) + 1 : 12;
        int month = clampValue(mMonthWheel, 1, maxMonth);
        Calendar c = Calendar.getInstance();
        // clear() removes the current time-of-day fields, and day 1 is valid in every month, so
        // getActualMaximum sees a clean date.
        c.clear();
        c.set(year, month - 1, 1);
        int maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (year == max.get(Calendar.YEAR) && month == max.get(Calendar.MONTH) + 1) {
            maxDay = max.get(Calendar.DAY_OF_MONTH);
        }
        clampValue(mDayWheel, 1, maxDay);
    }

    private static int clampValue(NumberPicker picker, int min, int max) {
        // The value is read before the range changes and then clamped by hand, so day 31 becomes
        // 30 when the range shrinks to 1..30.
        int value = picker.getValue();
        picker.setMinValue(min);
        picker.setMaxValue(max);
        value = Math.max(min, Math.min(max, value));
        picker.setValue(value);
        return value;
    }

    /**
     * 选中日期 0 点的毫秒数（不选日时为当月 1 号）
     */
    public long getTime() {
        Calendar c = Calendar.getInstance();
        c.clear();
        // The month wheel is 1-based and Calendar is 0-based, hence the -1; the time is midnight
        // in the default time zone.
        c.set(mYearWheel.getValue(), mMonthWheel.getValue() - 1, mDayEnable ? mDayWheel.getValue() : 1);
        return c.getTimeInMillis();
    }

    public String getYear() {
        return String.valueOf(mYearWheel.getValue());
    }

    public String getMonth() {
        // Zero-padded to two digits, so 3 becomes "03".
        return String.format(Locale.CHINA, "%02d", mMonthWheel.getValue());
    }

    public String getDay() {
        return String.format(Locale.CHINA, "%02d", mDayEnable ? mDayWheel.getValue() : 1);
    }

    @Override
    protected void onOk() {
        if (mOnItemOnClickListener != null) {
            // Unlike CommonWheelDialog, OK does not dismiss when a listener is set; the listener
            // has to do it.
            mOnItemOnClickListener.onClickOk(this);
        } else {
            dismiss();
        }
    }

    @Override
    protected void onCancel() {
        if (mOnItemOnClickListener != null) {
            mOnItemOnClickListener.onClickCancel(this);
        } else {
            dismiss();
        }
    }

    public interface OnItemOnClickListener {
        void onClickOk(Dialog dialog);

        void onClickCancel(Dialog dialog);
    }
}
