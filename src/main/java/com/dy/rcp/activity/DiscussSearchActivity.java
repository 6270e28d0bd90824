/*
 * Reuses CircleActivity as the global discussion search by forcing its style extra before
 * CircleActivity reads it.
 */
package com.dy.rcp.activity;

import android.os.Bundle;

/**
 * 讨论的全局搜索：即CircleActivity的全局搜索样式（STYLE_COURSE_SEARCH），打开时为空，输入关键词后搜索
 */
public class DiscussSearchActivity extends CircleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // CircleActivity在onCreate中按"style"决定样式
        getIntent().putExtra("style", STYLE_COURSE_SEARCH);
        super.onCreate(savedInstanceState);
    }
}
