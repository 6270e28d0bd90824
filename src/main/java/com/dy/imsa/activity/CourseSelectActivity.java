/*
 * Hosts a SelectCourseFragment for choosing either a course or a class, depending on whether the
 * launching Intent carries a cid. The static factories pack cid and list into extras, and onCreate
 * unpacks them, binds the title bar, builds the fragment and sets the title. The OK button and
 * every activity result are passed on to that fragment, so it must exist before any click or
 * result arrives.
 */
package com.dy.imsa.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dy.imsa.R;
import com.dy.imsa.bean.UserCourseClassBean;
import com.dy.imsa.ui.fragment.SelectCourseFragment;
import com.dy.sso.activity.BaseFragmentActivity;

import java.util.ArrayList;

public class CourseSelectActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Extra keys shared by getJumpIntent and remoteData; renaming one side alone makes the extras
     * read back as null.
     */
    private static final String VALUE_CID = "cid";
    private static final String VALUE_LIST = "list";
    /**
     * 返回上层
     */
    private ImageView ivBack;
    private TextView tvTitle;
    private String cid;
    /**
     * Raw list from the Intent that holds GsBean or CsBean items, depending on which factory built
     * the Intent, and is handed to the fragment as is.
     */
    private ArrayList list;

    /**
     * 若为课程选择，则为true;若为班级选择,则为false
     */
    private boolean isCourseSelect;
    SelectCourseFragment fragment;

    /**
     * Class-selection entry: with a non-empty cid, setData picks the two-argument fragment factory
     * and the class-screening title.
     */
    public static Intent getJumpIntent(Context context, String cid,
                                       ArrayList<UserCourseClassBean.DataBean.GsBean> list) {
        Intent intent = new Intent(context, CourseSelectActivity.class);
        intent.putExtra(VALUE_CID, cid);
        intent.putExtra(VALUE_LIST, list);
        return intent;
    }

    /**
     * Course-selection entry: no cid extra is put, so getStringExtra returns null in remoteData
     * and setData takes the course branch.
     */
    public static Intent getJumpIntent(Context context, ArrayList<UserCourseClassBean.DataBean.CsBean> list) {
        Intent intent = new Intent(context, CourseSelectActivity.class);
        intent.putExtra(VALUE_LIST, list);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_select);
        remoteData();
        initView();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Must run after remoteData (reads cid and list) and initView (sets tvTitle), and before
        // replace(), which needs the fragment it creates.
        setData();
        transaction.replace(R.id.fragmentLayout, fragment).commit();
    }

    private void setData() {
        // A null cid and an empty cid both mean course selection; for example cid "" sets
        // isCourseSelect to true and shows the course-screening title.
        if (cid != null && !cid.isEmpty()) {
            fragment = SelectCourseFragment.newInstance(list, cid);
        } else {
            isCourseSelect = true;
            fragment = SelectCourseFragment.newInstance(list);
        }
        if (isCourseSelect) {
            tvTitle.setText(getString(R.string.CourseScreening));
        } else {
            tvTitle.setText(getString(R.string.ClassScreening));
        }
    }

    private void remoteData() {
        cid = getIntent().getStringExtra(VALUE_CID);
        list = (ArrayList) getIntent().getSerializableExtra(VALUE_LIST);
    }

    private void initView() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        TextView tvSave = (TextView) findViewById(R.id.tv_save);
        tvSave.setOnClickListener(this);
        tvSave.setText(getString(R.string.ok));
        ivBack.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.tv_save) {
            // fragment is assigned in onCreate before this listener can fire, so it is set here.
            fragment.onClickOK();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is also passed to the fragment after the base class handles it.
        fragment.onActivityResult(requestCode,resultCode,data);
    }
}
