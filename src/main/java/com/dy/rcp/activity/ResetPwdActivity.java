/*
 * Reuses the inherited password-reset screen and routes its help action to IM.waiter with this
 * activity.
 */
package com.dy.rcp.activity;

import com.dy.imsa.im.IM;
import com.dy.sso.activity.ResetPasswordActivity;

public class ResetPwdActivity extends ResetPasswordActivity {

	@Override
	protected void doGetHelp() {
		IM.waiter(this);
	}

}
