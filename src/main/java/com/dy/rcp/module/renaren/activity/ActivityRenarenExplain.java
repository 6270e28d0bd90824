package com.dy.rcp.module.renaren.activity;

import android.os.Bundle;

import com.dy.kxmodule.base.activity.KxBaseActivity;
import com.dy.rcpsdk.R;

/**
 * 了解人才测评：说明测评是什么、怎样作答、有哪些报告；返回测评列表后在那里开始或继续测评
 */
public class ActivityRenarenExplain extends KxBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rcpfinish_activity_renaren_explain);
    }
}
