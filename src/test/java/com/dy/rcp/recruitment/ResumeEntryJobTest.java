package com.dy.rcp.recruitment;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.aldeza.view.helper.adapter.multiple.BaseMultipleTypeAdapter;
import com.dy.kxmodule.view.KxDataSwipeRefreshLayout;
import com.dy.rcp.module.recruitment.activity.ActivityResumeEducationEdit;
import com.dy.rcp.module.recruitment.activity.ActivityResumeEducationList;
import com.dy.rcpsdk.R;
import com.dy.sdk.view.dialog.DateSelectDialog;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * J45: the education list of my resume opens an entry in its editor; a changed entry (with a past
 * end month) is saved, a deleted one removed on the server; a new entry without its dates is
 * refused before any request.
 */
public class ResumeEntryJobTest extends RecruitJobTestBase {

    private ActivityResumeEducationList list;

    private JsonArray serverEducation() {
        return server().data().find("resumes", "uid", "u1").getAsJsonArray("education");
    }

    private ActivityResumeEducationEdit openEntry() throws Exception {
        signIn("student1", "123456");
        list = Robolectric.buildActivity(ActivityResumeEducationList.class).setup().get();
        final KxDataSwipeRefreshLayout rows = (KxDataSwipeRefreshLayout) list.findViewById(R.id.refreshLayout);
        waitUntil(() -> ((BaseMultipleTypeAdapter) rows.getRecyclerView().getAdapter()).getListData().size() == 1);
        RecyclerView recycler = rows.getRecyclerView();
        layout(recycler);
        recycler.getChildAt(0).findViewById(R.id.relEdit).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(ActivityResumeEducationEdit.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityResumeEducationEdit.class, open).setup().get();
    }

    @Test
    public void changedEntryIsSaved() throws Exception {
        final ActivityResumeEducationEdit edit = openEntry();
        EditText school = (EditText) edit.findViewById(R.id.edScrollName);
        assertEquals("示例大学", school.getText().toString());
        assertEquals("本科", ((TextView) edit.findViewById(R.id.tvDegreeName)).getText().toString());
        school.setText("示例理工大学");
        // a past end month
        edit.findViewById(R.id.tvEndTime).performClick();
        DateSelectDialog end = (DateSelectDialog) ShadowDialog.getLatestDialog();
        long june2024 = new GregorianCalendar(2024, Calendar.JUNE, 1).getTimeInMillis();
        end.setTime(june2024);
        findText(end.getWindow().getDecorView(), "确定").performClick();
        shadowOf(edit).clickMenuItem(R.id.menuSave);
        waitUntil(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals(1, serverEducation().size());
        assertEquals("示例理工大学", serverEducation().get(0).getAsJsonObject().get("school").getAsString());
        assertEquals(june2024, serverEducation().get(0).getAsJsonObject().get("end").getAsLong());
    }

    @Test
    public void deletedEntryIsRemoved() throws Exception {
        final ActivityResumeEducationEdit edit = openEntry();
        edit.findViewById(R.id.btDel).performClick();
        waitUntil(edit::isFinishing);
        assertEquals(0, serverEducation().size());
        assertEquals("e1", shadowOf(edit).getResultIntent().getStringExtra(ActivityResumeEducationList.RESULT_VALUE_REMOVE_ID));
    }

    @Test
    public void newEntryWithoutDatesIsRefused() throws Exception {
        openEntry();
        shadowOf(list).clickMenuItem(R.id.menuAdd);
        Intent add = shadowOf(list).getNextStartedActivity();
        ActivityResumeEducationEdit edit = Robolectric.buildActivity(ActivityResumeEducationEdit.class, add).setup().get();
        ((EditText) edit.findViewById(R.id.edScrollName)).setText("另一所大学");
        shadowOf(edit).clickMenuItem(R.id.menuSave);
        assertEquals(edit.getString(R.string.rcp_please_select_start_time), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        assertEquals(1, serverEducation().size());
    }
}
