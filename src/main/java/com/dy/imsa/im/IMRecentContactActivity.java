/*
 * Hosts an IMRecentContactView and drives it from the activity lifecycle. regRec in onResume is
 * paired with unregRec in onPause, and the view is refreshed on each resume. Activity results are
 * forwarded to the view. Tapping the title opens a course list dialog whose choice filters the
 * view by course id and becomes the new title.
 */
package com.dy.imsa.im;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dy.imsa.R;
import com.dy.imsa.bean.CourseGroup;
import com.dy.sdk.utils.ThreadPoolUtils;
import com.dy.imsa.view.CourseListDialog;

/**
 * 最近聊天
 */
public class IMRecentContactActivity extends Activity implements View.OnClickListener {

    protected TextView mTitle;
    protected IMRecentContactView msl;
    public CourseListDialog mCourseListDialog;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.im_recent_contact_activity);

        msl = (IMRecentContactView) this.findViewById(R.id.msl_rview);
        msl.init(this);

        mTitle = (TextView) findViewById(R.id.tv_title);
        mTitle.setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.tv_title) {
            getCourseListDialog().show();

        } else if (i == R.id.btn_back) {
            finish();

        }
    }

    /**
     * The dialog and its listener are created once, on first use, and reused after that.
     */
    public CourseListDialog getCourseListDialog() {
        if (mCourseListDialog == null) {
            mCourseListDialog = new CourseListDialog(this);

            mCourseListDialog.setOnCourseSelectedListener(new CourseListDialog.OnCourseSelectedListener() {
                @Override
                public void onCourseSelected(CourseGroup courseGroup, int pos) {
                    if (courseGroup != null) {
                        // Item 0 titled 全部 passes an empty id to updateMsgByCid, while any other
                        // pick passes its course id. A null pick changes neither the filter nor
                        // the title.
                        if (pos == 0 && "全部".equals(courseGroup.getTitle())) {
                            msl.updateMsgByCid("");
                        } else {
                            msl.updateMsgByCid(courseGroup.get_id());
                        }
                        mTitle.setText(courseGroup.getTitle());
                    }
                }
            });
        }
        return mCourseListDialog;
    }

    @Override
    protected void onPause() {
        super.onPause();

        msl.unregRec();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        msl.regRec();
        msl.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        msl.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 异步检测未读消息
     */
    private void checkUnReadAsync() {
        // IM.chkUnread runs on a pooled thread instead of the calling thread.
        ThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                IM.chkUnread();
            }
        });
    }
}
