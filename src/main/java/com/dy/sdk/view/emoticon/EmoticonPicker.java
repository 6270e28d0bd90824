/*
 * Grid panel that inserts emoticon codes into an EditText and deletes them as whole units.
 * setEditText must be called first: onPick does nothing without an input, and mBottom supplies the
 * window token used to hide the keyboard when the panel becomes visible. The cells come from
 * EmoticonPickerUtil.EMOTICONS in map order, with DELETE appended last. Each cell shows the emoji
 * but inserts the bracketed code, which the filter from getEmoticonInputFilter then spans for
 * display.
 */
package com.dy.sdk.view.emoticon;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情面板：点一个表情在输入框光标处插入它的表情码，最后一格是删除。
 * Shown, it hides the soft keyboard; the input's filter from getEmoticonInputFilter draws the codes.
 */
public class EmoticonPicker extends GridView {

    /**
     * Not a key of EMOTICONS, so its cell shows this text itself and onPick treats it as the
     * delete action.
     */
    private static final String DELETE = "⌫";

    /**
     * Copied in map order at construction; the constructor then appends DELETE, so it sits after
     * every code.
     */
    private final List<String> mCodes = new ArrayList<>(EmoticonPickerUtil.EMOTICONS.keySet());
    private Context mContext;
    private View mBottom;
    private android.widget.EditText mEditText;

    public EmoticonPicker(Context context) {
        this(context, null);
    }

    public EmoticonPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCodes.add(DELETE);
        // Eight columns: the 32 codes plus DELETE fill four rows and one cell of a fifth.
        setNumColumns(8);
        setGravity(Gravity.CENTER);
        setAdapter(new EmoticonAdapter());
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onPick(mCodes.get(position));
            }
        });
    }

    /**
     * @param bottom 输入栏，面板显示时用它收起软键盘
     * @param input  插入表情的输入框
     */
    public void setEditText(Context context, View bottom, android.widget.EditText input) {
        mContext = context;
        mBottom = bottom;
        mEditText = input;
    }

    /**
     * 插入文字时把其中的表情码画成表情
     */
    public InputFilter getEmoticonInputFilter() {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Returning null tells the input to keep the original text, which covers deletions
                // where nothing is inserted.
                if (source == null || end <= start) {
                    return null;
                }
                // Only the inserted slice is scanned, so a code gets its span only when it arrives
                // whole in one insertion, as it does from onPick. The characters themselves are
                // returned unchanged.
                SpannableString ss = SpannableString.valueOf(source.subSequence(start, end));
                // Falls back to the view's own context when setEditText has not been called.
                EmoticonPickerUtil.addEmotions(mContext != null ? mContext : getContext(), ss);
                return ss;
            }
        };
    }

    /**
     * 显示面板；animate 时从底部滑入
     */
    public void show(boolean animate) {
        setVisibility(VISIBLE);
        if (animate) {
            android.view.animation.TranslateAnimation in = new android.view.animation.TranslateAnimation(
                    android.view.animation.Animation.RELATIVE_TO_SELF, 0, android.view.animation.Animation.RELATIVE_TO_SELF, 0,
                    android.view.animation.Animation.RELATIVE_TO_SELF, 1, android.view.animation.Animation.RELATIVE_TO_SELF, 0);
            in.setDuration(200);
            startAnimation(in);
        }
    }

    public void hide() {
        setVisibility(GONE);
    }

    private void onPick(String code) {
        if (mEditText == null) {
            return;
        }
        if (DELETE.equals(code)) {
            Editable text = mEditText.getText();
            int cursor = mEditText.getSelectionStart();
            // Only applies to a plain cursor with no selection. A selection, or a cursor at 0,
            // goes to the key events below.
            if (cursor > 0 && cursor == mEditText.getSelectionEnd()) {
                String before = text.subSequence(0, cursor).toString();
                String match = null;
                for (String c : EmoticonPickerUtil.EMOTICONS.keySet()) {
                    // If more than one code ends at the cursor, the longest wins. With "hi[微笑]"
                    // and the cursor at 6, it matches "[微笑]" and deletes 2..6 in one step.
                    if (before.endsWith(c) && (match == null || c.length() > match.length())) {
                        match = c;
                    }
                }
                if (match != null) {
                    text.delete(cursor - match.length(), cursor);
                    return;
                }
            }
            // Anything else is deleted like a backspace press, key down then key up, so the input
            // itself handles selections and single characters.
            mEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            mEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            return;
        }
        Editable editable = mEditText.getText();
        // Selection indices can be -1 when there is no cursor; clamping maps that to position 0.
        int start = Math.max(mEditText.getSelectionStart(), 0);
        int end = Math.max(mEditText.getSelectionEnd(), 0);
        // Ordering the two ends handles a selection made backwards. The code replaces the
        // selection, or goes in at the cursor when there is none.
        editable.replace(Math.min(start, end), Math.max(start, end), code);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Reacts only when this view itself turns visible, not to changes in its ancestors, and
        // only once mBottom is set.
        if (changedView == this && visibility == VISIBLE && mBottom != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(mBottom.getWindowToken(), 0);
            }
        }
    }

    private class EmoticonAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mCodes.size();
        }

        @Override
        public Object getItem(int position) {
            return mCodes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv = (TextView) convertView;
            if (tv == null) {
                tv = new TextView(getContext());
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                // 6dp of vertical padding; at density 2 that is 12 px.
                int pad = (int) (6 * getResources().getDisplayMetrics().density);
                tv.setPadding(0, pad, 0, pad);
            }
            String code = mCodes.get(position);
            String emoji = EmoticonPickerUtil.EMOTICONS.get(code);
            // DELETE has no emoji, so its own text is shown.
            tv.setText(emoji != null ? emoji : code);
            // The content description is the code, such as "[微笑]", rather than the emoji.
            tv.setContentDescription(code);
            return tv;
        }
    }
}
