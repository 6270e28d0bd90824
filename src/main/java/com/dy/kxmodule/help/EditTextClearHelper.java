/*
 * Shows and hides a clear button for a text field according to whether the field holds any text,
 * and empties the field when the button is tapped. After construction, init must be called to
 * attach the text watcher and click listener. From then on every edit runs afterTextChanged, which
 * picks the show or hide animation. Both animations act on the same button view and share
 * mHideSet, so a later show can cancel a pending hide.
 */
package com.dy.kxmodule.help;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

public class EditTextClearHelper implements View.OnClickListener{

    EditText mEdContent;
    View mImgDelete;
    /**
     * Last hide animation started; kept so showDeleteView can cancel it before it finishes.
     */
    private AnimatorSet mHideSet;

    public EditTextClearHelper(View imgDelete, EditText edContent) {
        mImgDelete = imgDelete;
        mEdContent = edContent;
    }

    public void init(){
        mEdContent.addTextChangedListener(new TextWatcher());
        mImgDelete.setOnClickListener(this);
        //内容为空时隐藏删除按钮
        if(TextUtils.isEmpty(mEdContent.getText())){
            hideDeleteView();
        }
    }

    @Override
    public void onClick(View v) {
        // Clearing the text runs the watcher's afterTextChanged with length 0, which hides the
        // button.
        mEdContent.setText("");
    }

    class TextWatcher implements android.text.TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            int count = s.length();
            if (count > 0) {
                showDeleteView();
            } else {
                hideDeleteView();
            }
        }
    }

    public void showDeleteView() {
        // Cancelling an AnimatorSet also runs its end callback, so the hide listener sets GONE
        // here; the check below then sees GONE and replays the show animation from scale 0.
        if (mHideSet != null) {
            mHideSet.cancel();
        }
        if (mImgDelete.getVisibility() != View.VISIBLE) {
            mImgDelete.setVisibility(View.VISIBLE);
            ObjectAnimator objX = ObjectAnimator.ofFloat(mImgDelete, "scaleX", 0f, 1f);
            ObjectAnimator objY = ObjectAnimator.ofFloat(mImgDelete, "scaleY", 0f, 1f);
            ObjectAnimator alpha = ObjectAnimator.ofFloat(mImgDelete, "alpha", 0f, 1f);
            AnimatorSet set = new AnimatorSet();
            set.play(objX).with(objY).with(alpha);
            set.setDuration(300);
            set.start();
        }

    }

    public void hideDeleteView() {
        if (mImgDelete.getVisibility() != View.GONE) {
            ObjectAnimator objX = ObjectAnimator.ofFloat(mImgDelete, "scaleX", 1f, 0f);
            ObjectAnimator objY = ObjectAnimator.ofFloat(mImgDelete, "scaleY", 1f, 0f);
            ObjectAnimator alpha = ObjectAnimator.ofFloat(mImgDelete, "alpha", 1f, 0f);
            AnimatorSet set = new AnimatorSet();
            set.play(objX).with(objY).with(alpha);
            set.setDuration(300);
            set.addListener(new AnimatorListenerAdapter(){
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The view stays VISIBLE while it shrinks and fades, and becomes GONE only
                    // once the animation finishes.
                    mImgDelete.setVisibility(View.GONE);
                }
            });
            mHideSet = set;
            set.start();
        }
    }
}
