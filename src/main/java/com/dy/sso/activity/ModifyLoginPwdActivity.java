package com.dy.sso.activity;

import android.app.Activity;
import android.content.Intent;

/**
 * 修改登录密码 for a user with a bound phone: the old password and a new one
 * (OldPwdResetActivity's form and request).
 */
public class ModifyLoginPwdActivity extends OldPwdResetActivity {

    public static Intent getStartIntent(Activity activity) {
        return new Intent(activity, ModifyLoginPwdActivity.class);
    }
}
