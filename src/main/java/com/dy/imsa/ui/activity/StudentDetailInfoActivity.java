/*
 * Activity that only calls the base onCreate and sets no layout of its own.
 */
package com.dy.imsa.ui.activity;

import android.os.Bundle;

import com.dy.imsa.BaseActivity;

public class StudentDetailInfoActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
