/*
 * Puts the course Q&A list fragment inside the shared search screen. The intent extras become the
 * fragment's arguments, each search text from CommonSearchActivity is passed on to it, and
 * activity results are forwarded to it.
 */
package com.dy.rcp.activity;

import android.content.Intent;
import android.os.Bundle;

import com.dy.rcp.view.fragment.FragmentCourseAQQuestionList;

/**
 * 课程问答的搜索界面。intent的extras即FragmentCourseAQQuestionList.getBundle(cid, false, true, 课程名)，
 * 原样作为列表fragment的参数；列表在搜索模式下先不加载，每次输入关键词后搜索。
 */
public class CourseAQQuestionListSearchActivity extends CommonSearchActivity {

    private FragmentCourseAQQuestionList mListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in a field because onSearch and onActivityResult forward to this same fragment
        // instance.
        mListFragment = new FragmentCourseAQQuestionList();
        mListFragment.setArguments(getIntent().getExtras());
        setFragment(mListFragment);
        showShadow();
    }

    @Override
    public void onSearch(String text) {
        mListFragment.onSearch(text);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 问题详情返回的结果交给列表刷新
        mListFragment.onActivityResult(requestCode, resultCode, data);
    }
}
