package com.dy.sso.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dy.sdk.fragment.ChoiceCityFragment;

/**
 * 选择城市: hosts ChoiceCityFragment, one level (province, city, district) per screen. The
 * fragment opens the next level from the activity, so the answer is handed back to it.
 */
public class ChoiceCityActivity extends BaseActivity {

    private static final String TAG_CHOICE = "choice_city";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("选择城市");
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new ChoiceCityFragment(), TAG_CHOICE)
                    .commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_CHOICE);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
