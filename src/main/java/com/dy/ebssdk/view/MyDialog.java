/*
 * Builds and immediately shows a modal two-button AlertDialog from its constructor. Back and
 * outside taps cannot cancel it, so only its buttons close it. The inner builder sets the title,
 * message and button labels and listeners. The operation argument is passed through to the
 * builder, which takes no action on it. A LoadingDialog helper is also kept: initLoading creates
 * it once or updates its message, and hideLoading dismisses it only if it is showing.
 */
package com.dy.ebssdk.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dy.sdk.view.dialog.LoadingDialog;

public class MyDialog {
	/**
	 * Operation tags that callers pass in as the operation argument.
	 */
	public final static String SUBMIT_USER_ANSWER = "submit_user_answer";
	public final static String SUBMIT_USER_ANSWER2 = "submit_user_answer2";
	public final static String SYNC_USER_ANSWER = "sync_user_answer";
	public final static String SAVE_USER_ANSWER = "save_user_answer";

	private LoadingDialog loadingDialog;
	private Activity context;

	public MyDialog(Activity context, String title, String msg, DialogInterface.OnClickListener posListener, String operation) {
		this.context = context;
		MyDialogBuilder builder = new MyDialogBuilder(context, title, msg, posListener, operation);
		AlertDialog dialog = builder.create();
		// Both cancel routes are off, so the dialog stays up until a button is pressed.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
	}

	public MyDialog(Activity context, String title, String msg, String posText, String negText, String operation) {
		this.context = context;
		// Both listeners are null on this path, so either button only closes the dialog.
		MyDialogBuilder builder = new MyDialogBuilder(context, title, msg, posText, negText, operation);
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Creates the loading dialog on the first call and afterwards only changes its message. It
	 * does not show it.
	 */
	private void initLoading(String msg) {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(context, msg);
		} else {
			loadingDialog.setMessage(msg);
		}
	}

	private void hideLoading() {
		if (loadingDialog != null) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
	}

	protected class MyDialogBuilder extends AlertDialog.Builder {

		public MyDialogBuilder(Activity context, String title, String msg, DialogInterface.OnClickListener posListener, String operation) {
			// Supplies default positive and negative labels as Unicode escapes, and the negative
			// button gets no listener.
			this(context, title, msg, "\u786e\u5b9a", posListener, "\u53d6\u6d88", null, operation);
		}

		public MyDialogBuilder(Activity context, String title, String msg, String posText, String negText, String operation) {
			this(context, title, msg, posText, null, negText, null, operation);
		}

		public MyDialogBuilder(Activity context, String title, String msg, String posiText,
				DialogInterface.OnClickListener posListener, String negText, DialogInterface.OnClickListener negListener,
				String operation) {
			super(context);
			setTitle(title);
			setMessage(msg);
			setPositiveButton(posiText, posListener);
			setNegativeButton(negText, negListener);
		}
	}
}
