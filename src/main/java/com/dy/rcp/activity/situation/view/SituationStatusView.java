/*
 * Subclasses StatusView and overrides each of its five view-id getters only to return the parent's
 * value, so layout and behaviour stay exactly as in StatusView. These overrides are where a
 * different status, empty, error, no-network or loading view id would be supplied.
 */
package com.dy.rcp.activity.situation.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.aldeza.view.StatusView;

public class SituationStatusView extends StatusView {
    public SituationStatusView(@NonNull Context context) {
        super(context);
    }

    public SituationStatusView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getStatusGroupViewId() {
        return super.getStatusGroupViewId();
    }

    @Override
    protected int getNoDataViewId() {
        return super.getNoDataViewId();
    }

    @Override
    protected int getErrorViewId() {
        return super.getErrorViewId();
    }

    @Override
    protected int getNoNetViewId() {
        return super.getNoNetViewId();
    }

    @Override
    protected int getLoadingViewId() {
        return super.getLoadingViewId();
    }
}
