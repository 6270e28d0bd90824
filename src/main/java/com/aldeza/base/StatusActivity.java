/*
 * Base activity that binds itself to FetchBind and HandleMsg when created, unbinds from HandleMsg
 * when destroyed, and wraps layouts set by resource id.
 */
package com.aldeza.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.aldeza.handle.action.HandleMsg;
import com.aldeza.obs.ope.android.action.FetchBind;
import com.aldeza.view.CommonView;

/**
 * Description：内容放在CommonView中的Activity
 * <p>
 * setContentView(int)填充的布局包在一个CommonView里（android.R.id.content的第一个子View），
 * 初始显示内容，子类可取得它显示加载中、加载失败、无数据。
 * 创建时把intent的extras赋给@BundleBind字段，并注册@Mark方法，销毁时注销。
 */
public class StatusActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding comes right after super.onCreate, so for a subclass that calls super first, its
        // fields and @Mark methods are ready before its own setup runs.
        FetchBind.bind(this);
        HandleMsg.bind(this);
    }

    @Override
    protected void onDestroy() {
        HandleMsg.unbind(this);
        super.onDestroy();
    }

    @Override
    public void setContentView(int layoutResID) {
        CommonView commonView = new CommonView(this);
        // Inflating with attachToRoot true makes the layout a child of CommonView; only this
        // overload wraps, and setContentView(View) goes straight to AppCompatActivity.
        getLayoutInflater().inflate(layoutResID, commonView, true);
        super.setContentView(commonView);
    }
}
