/*
 * Shows a fixed text describing three course team roles: course assistant, class teacher and class
 * assistant. onCreate builds the whole screen in code, a padded TextView inside a ScrollView, with
 * no layout resource.
 */
package com.dy.imsa.activity;

import android.os.Bundle;
import android.util.TypedValue;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dy.imsa.BaseActivity;

/**
 * 课程团队各角色的说明
 */
public class RoleIntroductionsActivity extends BaseActivity {

    private static final String INTRODUCTIONS = "课程助教：协助课程创建者管理整门课程，可以编辑课程内容、回答学员问题、处理学员预警。\n\n"
            + "班级教师：负责所在班级的教学，可以管理班级学员、布置和批改作业、查看学员的学习情况。\n\n"
            + "班级助教：协助班级教师管理班级，可以回答班级学员的问题、提醒学员学习、处理学员预警。";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("角色说明");
        // 16dp converted to pixels for the current screen, e.g. 32 px at density 2.0, and used as
        // padding on all four sides.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        TextView text = new TextView(this);
        text.setPadding(padding, padding, padding, padding);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        text.setLineSpacing(0, 1.3f);
        text.setText(INTRODUCTIONS);
        // The ScrollView lets the text scroll when it is taller than the screen.
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}
