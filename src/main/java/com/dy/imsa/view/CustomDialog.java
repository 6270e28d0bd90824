/*
 * Dialog with a title, optional message, optional embedded view and two text buttons, all set
 * through setters before it is shown. onCreate copies the stored values into the widgets once, so
 * setter calls made after the first show do not change them. When no message is set its text view
 * is hidden. The negative button cancels the dialog unless negative text was set, and the positive
 * button gets a text and listener only if positive text was set. show and dismiss print and
 * swallow framework exceptions.
 */
package com.dy.imsa.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dy.imsa.R;

public class CustomDialog extends Dialog implements View.OnTouchListener{
	
	
	private RelativeLayout dialogView;
	private String title;
	private String text;
	private View view;
	
	private TextView titleTextView;
	private TextView contentTextView;
	
	private String mPositiveButtonText;
	private View.OnClickListener mPositiveButtonListener;
	private TextView mPositiveButton;
	
	private String mNegativeButtonText;
	private View.OnClickListener mNegativeButtonListener;
	private TextView mNegativeButton;
	
	
	public CustomDialog(Context context) {
		super(context,R.style.NoTitleDialog);
		
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_custom);
        dialogView = (RelativeLayout) findViewById(R.id.dialog_custom_view);
        titleTextView = (TextView) findViewById(R.id.dialog_custom_title);
        contentTextView = (TextView) findViewById(R.id.dialog_custom_content);
        mNegativeButton = (TextView) findViewById(R.id.dialog_custom_button_negative);
        mPositiveButton = (TextView) findViewById(R.id.dialog_custom_button_positive);
        mNegativeButton.setOnTouchListener(this);
        mPositiveButton.setOnTouchListener(this);
        if (view != null) {
            // The custom view is added to the dialog's root layout in addition to the title and
            // message.
            dialogView.addView(view);
        }
        if (title != null) {
        	titleTextView.setText(title);
        }
        if (text != null) {
        	contentTextView.setText(text);
        	contentTextView.setVisibility(View.VISIBLE);
        }else{
        	contentTextView.setVisibility(View.GONE);
        }
        if(mNegativeButtonText != null){
        	mNegativeButton.setText(mNegativeButtonText);
        	// Once text is set, the given listener replaces the default cancel, even if it is
        	// null.
        	mNegativeButton.setOnClickListener(mNegativeButtonListener);
        }else{
        	mNegativeButton.setOnClickListener(getDefaultNegativeListener());
        }
        if(mPositiveButtonText != null){
        	mPositiveButton.setText(mPositiveButtonText);
        	mPositiveButton.setOnClickListener(mPositiveButtonListener);
        }
    }
	
	@Override
	public void show() {
	try{
		 // A failure here is only printed, so callers cannot tell the dialog did not appear.
		 super.show();
	    } catch (Exception e){
	    	e.printStackTrace();
	    }
	}
	@Override
	public void dismiss() {
		try{
			super.dismiss();
	    } catch (Exception e){
	    	e.printStackTrace();
	    }
	}
	
	private View.OnClickListener mDefaultNegativeListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Uses cancel rather than dismiss, so a cancel listener on the dialog also runs.
			cancel();
		}
	};
	
	public View.OnClickListener getDefaultNegativeListener(){
		return mDefaultNegativeListener;
	}
	
	public void setView(View v){
		view = v;
	}
	
	public void setTitle(String title){
		this.title = title;
	}
	
	public void setText(String text){
		this.text = text;
	}
	
	public void setPositiveButton(String text, View.OnClickListener listener){
		mPositiveButtonText = text;
		mPositiveButtonListener = listener;
	}
	
	public void setNegativeButton(String text, View.OnClickListener listener){
		mNegativeButtonText = text;
		mNegativeButtonListener = listener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent e) {

    	int id = v.getId();
    	int action = e.getAction();
    	
    	if(id == R.id.dialog_custom_button_negative
                || id == R.id.dialog_custom_button_positive){
    		switch (action) {
			case MotionEvent.ACTION_DOWN:
				
				break;
			case MotionEvent.ACTION_UP:
				
				break;
			default:
				break;
			}
    	}
		return false;
	}

	

}
