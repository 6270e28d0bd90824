/*
 * Communication-record screen built on IMMsgRecordFragment. Both overrides only call the
 * superclass, so the layout and view setup are inherited unchanged.
 */
package com.dy.imsa.im;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * 通讯记录页面
 */

public class IMCommunicationRecordFragment extends IMMsgRecordFragment {


    @Override
    public int getLayoutResId() {
        return super.getLayoutResId();
    }

    @Override
    public void initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);
    }
}
