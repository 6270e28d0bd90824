/*
 * Subclasses the single-sign-on phone-binding screen, routing doGetMaster to IM.waiter.
 */
package com.dy.rcp.activity;

import com.dy.imsa.im.IM;

public class BindingExistPhoneActivity extends com.dy.sso.activity.BindingExistPhoneActivity {

    @Override
    public void doGetMaster() {
        //已绑定的手机号码换绑，客服进入聊天
        IM.waiter(this);
    }

}
