/*
 * Shows a clear button beside a text field while the field holds text and hides it when the field
 * is empty, with a 300 ms scale-and-fade animation each way. init must be called once to attach
 * the text watcher and the click handler. After each edit, the watcher chooses showDeleteView or
 * hideDeleteView. Clicking the button empties the field, which in turn runs the hide path. hideSet
 * keeps the last hide animation so that a later show can cancel it.
 */
package com.dy.imsa.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

public class EditDeleteHelper implements View.OnClickListener {

    View imgDelect;
    EditText edContent;
    /**
     * Last hide animation started; showDeleteView cancels it so its end listener cannot leave the
     * button GONE after the button has been shown again.
     */
    AnimatorSet hideSet;

    public EditDeleteHelper(View imgDelect, EditText edContent) {
        this.imgDelect = imgDelect;
        this.edContent = edContent;
    }

    public void init() {
        edContent.addTextChangedListener(new TextWatcher());
        imgDelect.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Emptying the field fires afterTextChanged with length 0, which starts the hide
        // animation.
        edContent.setText("");
    }

    public void showDeleteView() {
        if (hideSet != null) {
            // Cancelling a running set also runs its end callback, which sets the button GONE, so
            // the visibility check below then replays the show animation from scale 0.
            hideSet.cancel();
            hideSet = null;
        }
        if (imgDelect.getVisibility() != View.VISIBLE) {
            imgDelect.setVisibility(View.VISIBLE);
            ObjectAnimator objX = ObjectAnimator.ofFloat(imgDelect, "scaleX", 0f, 1f);
            ObjectAnimator objY = ObjectAnimator.ofFloat(imgDelect, "scaleY", 0f, 1f);
            ObjectAnimator alpha = ObjectAnimator.ofFloat(imgDelect, "alpha", 0f, 1f);
            AnimatorSet set = new AnimatorSet();
            set.play(objX).with(objY).with(alpha);
            set.setDuration(300);
            set.start();
        }

    }

    public void hideDeleteView() {
        // The view stays visible while the animation runs and is set GONE only in the end
        // listener, so the layout keeps its space until the fade finishes.
        if (imgDelect.getVisibility() != View.GONE) {
            ObjectAnimator objX = ObjectAnimator.ofFloat(imgDelect, "scaleX", 1f, 0f);
            ObjectAnimator objY = ObjectAnimator.ofFloat(imgDelect, "scaleY", 1f, 0f);
            ObjectAnimator alpha = ObjectAnimator.ofFloat(imgDelect, "alpha", 1f, 0f);
            AnimatorSet set = new AnimatorSet();
            set.play(objX).with(objY).with(alpha);
            set.setDuration(300);
            hideSet = set;
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    imgDelect.setVisibility(View.GONE);
                }
            });
            set.start();
        }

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
            // Decides on the whole content length after each edit; for example, deleting the last
            // character gives 0 and hides the button.
            int count = s.length();
            if (count > 0) {
                showDeleteView();
            } else {
                hideDeleteView();
            }
        }
    }
}
