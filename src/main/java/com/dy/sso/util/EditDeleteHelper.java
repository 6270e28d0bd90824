/*
 * Shows an animated clear button beside an input while the input has text, and hides it when the
 * input is empty. init attaches an inner text watcher to the input and makes this object the
 * button's click listener. A click empties the input, the watcher then sees length 0 and runs the
 * hide animation. Each change is also passed on to an optional callback.
 */
package com.dy.sso.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

/**
 * 输入框后面清除按钮动画管理
 *
 */
public class EditDeleteHelper implements View.OnClickListener{

	View imgDelect;
	EditText edContent;
	private EditCompleteCallback editCompleteCallback;
	/**
	 * Holds the last hide animation started, so that showDeleteView can cancel it.
	 */
	private AnimatorSet hideSet;

	/**
	 * 输入框后面清除按钮动画管理
	 * @param imgDelect 按钮View，比如"X"等
	 * @param edContent 输入框
	 */
	public EditDeleteHelper(View imgDelect, EditText edContent) {
		this(imgDelect,edContent,null);
	}

	public EditDeleteHelper(View imgDelect, EditText edContent,EditCompleteCallback editCompleteCallback) {
		this.imgDelect = imgDelect;
		this.edContent = edContent;
		this.editCompleteCallback = editCompleteCallback;
	}

	/**
	 * Must be called after construction; until then neither the watcher nor the click listener is
	 * attached.
	 */
	public void init() {
		edContent.addTextChangedListener(new TextWatcher());
		imgDelect.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		edContent.setText("");
	}

	public void showDeleteView() {
		// The pending hide is cancelled before the visibility test below, so that test sees the
		// view in the state the cancel leaves it.
		if (hideSet != null) {
			hideSet.cancel();
		}
		if(imgDelect.getVisibility() != View.VISIBLE){
			imgDelect.setVisibility(View.VISIBLE);
			ObjectAnimator objX = ObjectAnimator.ofFloat(imgDelect, "scaleX", 0,1);
			ObjectAnimator objY = ObjectAnimator.ofFloat(imgDelect, "scaleY", 0,1);
			ObjectAnimator alpha = ObjectAnimator.ofFloat(imgDelect, "alpha", 0f, 1f);
			AnimatorSet set = new AnimatorSet();
			set.play(objX).with(objY).with(alpha);
			// The button grows from scale 0 and alpha 0 to full size and full opacity over 300 ms.
			set.setDuration(300);
			set.start();
		}
	}

	public void hideDeleteView() {
		if(imgDelect.getVisibility() != View.GONE){
			ObjectAnimator objX = ObjectAnimator.ofFloat(imgDelect, "scaleX", 1, 0);
			ObjectAnimator objY = ObjectAnimator.ofFloat(imgDelect, "scaleY", 1,0);
			ObjectAnimator alpha = ObjectAnimator.ofFloat(imgDelect, "alpha", 1f, 0f);
			AnimatorSet set = new AnimatorSet();
			set.play(objX).with(objY).with(alpha);
			set.setDuration(300);
			// Visibility turns GONE only when the shrink ends, so the view stays VISIBLE while it
			// animates out.
			set.addListener(new AnimatorListenerAdapter(){
				@Override
				public void onAnimationEnd(Animator animation) {
					imgDelect.setVisibility(View.GONE);
				}
			});
			hideSet = set;
			set.start();
		}
	}

	class TextWatcher implements android.text.TextWatcher{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {

			int count = s.length();
			// Any character, even a single space, counts as content and shows the button.
			if(count > 0){
				showDeleteView();
			}else {
				hideDeleteView();
			}
			// The change is forwarded after the show or hide decision, for every change, including
			// the one a click makes.
			if(editCompleteCallback != null){
				editCompleteCallback.afterTextChanged(s);
			}
		}

	}

	/**
	 * 输入框监听回调
	 */
	public interface EditCompleteCallback {
		public void afterTextChanged(Editable s);
	}
}
