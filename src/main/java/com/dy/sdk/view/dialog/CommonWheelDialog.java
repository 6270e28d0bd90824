/*
 * A one- to three-level cascading picker built on three NumberPicker wheels from WheelDialogBase.
 * Level 1 is a flat list; level 2's list is looked up by the selected level-1 value, and level 3's
 * by the selected level-2 value or a joined key. Changing a wheel rebuilds the wheels below it
 * through refreshLevel2 and then refreshLevel3, which reset them to their first item. mCur2 and
 * mCur3 hold the lists currently shown, and getSelectValues reads them. OK reports those values
 * and dismisses.
 */
package com.dy.sdk.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 一至三级联动的滚轮选择框。第二级按第一级的值分组，第三级按第二级的值分组；
 * 某一级没有数据时，这一级的滚轮隐藏，选中结果也只到上一级为止。
 */
public class CommonWheelDialog extends WheelDialogBase {

    private final NumberPicker mWheel1;
    private final NumberPicker mWheel2;
    private final NumberPicker mWheel3;

    private List<String> mLevel1 = new ArrayList<>();
    private Map<String, List<String>> mLevel2;
    private Map<String, List<String>> mLevel3;
    /**
     * The lists currently on wheels 2 and 3; they are the maps' own list objects, not copies. An
     * empty list means the level has no data, which hides the wheel and ends getSelectValues.
     */
    private List<String> mCur2 = new ArrayList<>();
    private List<String> mCur3 = new ArrayList<>();
    /**
     * Joins a first- and second-level value into a third-level key ("省@市"). Without a format, or
     * when the joined key is not in the third level, the second-level value alone is the key.
     */
    private String mFormat;
    private OnItemOnClickListener mOnItemOnClickListener;

    public CommonWheelDialog(Context context) {
        super(context);
        mWheel1 = addWheel();
        mWheel2 = addWheel();
        mWheel3 = addWheel();
        mWheel1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // A null selection here resets wheels 2 and 3 to their first items.
                refreshLevel2(null, null);
            }
        });
        mWheel2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                refreshLevel3(null);
            }
        });
    }

    public void setOnItemOnClickListener(OnItemOnClickListener listener) {
        mOnItemOnClickListener = listener;
    }

    public void setFormat(String format) {
        mFormat = format;
    }

    public void setData(List<String> level1, Map<String, List<String>> level2, Map<String, List<String>> level3) {
        // A null level1 becomes empty; mLevel2 and mLevel3 may stay null, meaning those levels
        // have no data.
        mLevel1 = level1 == null ? new ArrayList<String>() : level1;
        mLevel2 = level2;
        mLevel3 = level3;
        setValues(mWheel1, mLevel1);
        refreshLevel2(null, null);
    }

    /**
     * Selects the named items; a null or unknown name leaves that level at its first item.
     */
    public void setSelectItem(String item1, String item2, String item3) {
        // indexOf matches with equals, so for duplicate names the first one wins.
        int index = item1 == null ? -1 : mLevel1.indexOf(item1);
        if (index >= 0) {
            mWheel1.setValue(index);
        }
        refreshLevel2(item2, item3);
    }

    private void refreshLevel2(String select2, String select3) {
        String key = getSelected(mWheel1, mLevel1);
        // Without a selected level-1 value or a level-2 map, level 2 is empty.
        List<String> list = key == null || mLevel2 == null ? null : mLevel2.get(key);
        mCur2 = list == null ? new ArrayList<String>() : list;
        setValues(mWheel2, mCur2);
        int index = select2 == null ? -1 : mCur2.indexOf(select2);
        if (index >= 0) {
            mWheel2.setValue(index);
        }
        refreshLevel3(select3);
    }

    private void refreshLevel3(String select3) {
        String value1 = getSelected(mWheel1, mLevel1);
        String value2 = getSelected(mWheel2, mCur2);
        List<String> list = null;
        if (value2 != null && mLevel3 != null) {
            if (mFormat != null && value1 != null) {
                // With format "@", value1 "A" and value2 "B", the key "A@B" is tried first and
                // then "B".
                list = mLevel3.get(value1 + mFormat + value2);
            }
            if (list == null) {
                list = mLevel3.get(value2);
            }
        }
        mCur3 = list == null ? new ArrayList<String>() : list;
        setValues(mWheel3, mCur3);
        // The name is applied only if found; otherwise the wheel stays on the first item that
        // setValues chose.
        int index = select3 == null ? -1 : mCur3.indexOf(select3);
        if (index >= 0) {
            mWheel3.setValue(index);
        }
    }

    private static void setValues(NumberPicker picker, List<String> values) {
        // The displayed values must be swapped while the range fits both the old and new arrays.
        picker.setDisplayedValues(null);
        // An empty list gives the range 0..0 with no labels, and the wheel is hidden.
        if (values.isEmpty()) {
            picker.setMinValue(0);
            picker.setMaxValue(0);
            picker.setVisibility(View.GONE);
            return;
        }
        picker.setMinValue(0);
        // For three items the range becomes 0..2, and setValue(0) moves back to the first item.
        picker.setMaxValue(values.size() - 1);
        picker.setDisplayedValues(values.toArray(new String[values.size()]));
        picker.setValue(0);
        picker.setVisibility(View.VISIBLE);
    }

    private static String getSelected(NumberPicker picker, List<String> values) {
        // A hidden wheel still reports value 0, so this empty check is what turns it into "no
        // selection".
        if (values == null || values.isEmpty()) {
            return null;
        }
        int index = picker.getValue();
        return index >= 0 && index < values.size() ? values.get(index) : null;
    }

    /**
     * 当前选中的各级值（从第一级起，没有数据的级别不包含）
     */
    public List<String> getSelectValues() {
        // Stops at the first level without a value, so it never returns level 3 without level 2.
        List<String> result = new ArrayList<>();
        String v1 = getSelected(mWheel1, mLevel1);
        if (v1 != null) {
            result.add(v1);
            String v2 = getSelected(mWheel2, mCur2);
            if (v2 != null) {
                result.add(v2);
                String v3 = getSelected(mWheel3, mCur3);
                if (v3 != null) {
                    result.add(v3);
                }
            }
        }
        return result;
    }

    @Override
    protected void onOk() {
        // OK dismisses after the listener every time; cancel leaves dismissing to the listener
        // when one is set.
        if (mOnItemOnClickListener != null) {
            mOnItemOnClickListener.onClickOk(this, getSelectValues());
        }
        dismiss();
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
        void onClickOk(Dialog dialog, List<String> curValueList);

        void onClickCancel(Dialog dialog);
    }
}
