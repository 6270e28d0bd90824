/*
 * Records each stay between onResume and onPause through CollectActionActivity.recordStay. Results
 * of single-permission requests go to PermissionEvent as the request code plus one all-granted
 * flag.
 */
package com.dy.sdk.activity;

import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;

import com.dy.sdk.utils.permission.PermissionEvent;

/**
 * FragmentActivity 版的行为记录基类：停留时间的记录同 {@link CollectActionActivity}。
 * Permission results are passed to PermissionEvent, whose registered objects get them through their
 * {@code @PermissionAno} methods as (boolean granted).
 */
public class CollectActionFragmentActivity extends FragmentActivity {

    private long mResumeTime;

    @Override
    protected void onResume() {
        super.onResume();
        mResumeTime = System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        super.onPause();
        CollectActionActivity.recordStay(this, mResumeTime);
        // Resetting the start time means a second pause without a new resume records nothing,
        // because recordStay ignores a start of 0.
        mResumeTime = 0;
    }

    public void requestPermission(String permission, int requestCode) {
        ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as from a cancelled request, counts as not granted.
        PermissionEvent.getInstance().sendEvent(requestCode, CollectActionActivity.isAllGranted(grantResults));
    }
}
