package com.dy.sso.activity;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the sign-on screens that are made of fragments (job search, resume lists, search).
 */
public class BaseFragmentActivity extends FragmentActivity {
}
