/*
 * Exercises the resume entry editors against the mock server, with student1 signed in. The
 * education list and its editor cover editing, deleting and adding an entry without dates. The
 * work list covers adding a past entry through its month pickers and the row it shows afterwards.
 * The certificate list covers a photo returned from an album pick. Each test builds the screen and
 * waits for its rows or loading state. It then builds the next activity by hand from the started
 * intent and checks both the screen's result and the resume stored under uid u1.
 */
package com.dy.rcp.recruitment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aldeza.view.helper.adapter.multiple.BaseMultipleTypeAdapter;
import com.dy.kxmodule.view.KxCommonView;
import com.dy.kxmodule.view.KxDataSwipeRefreshLayout;
import com.dy.rcp.module.recruitment.activity.ActivityResumeCertificateList;
import com.dy.rcp.module.recruitment.activity.ActivityResumeEducationEdit;
import com.dy.rcp.module.recruitment.activity.ActivityResumeEducationList;
import com.dy.rcp.module.recruitment.activity.ActivityResumeWorkEdit;
import com.dy.rcp.module.recruitment.activity.ActivityResumeWorkList;
import com.dy.rcpsdk.R;
import com.dy.sdk.view.dialog.DateSelectDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The education list of my resume opens an entry in its editor; a changed entry (with a past
 * end month) is saved, a deleted one removed on the server; a new entry without its dates is
 * refused before any request; a past work entry added in the work list is saved and listed; a
 * certificate photo picked from the album is uploaded and saved, also when its file name has no
 * extension, and an album pick that gives no file adds nothing.
 */
public class ResumeEntryJobTest extends RecruitJobTestBase {

    /**
     * The education list, kept by openEntry so that a test can use its menu afterwards, as the
     * new-entry test does.
     */
    private ActivityResumeEducationList list;

    private JsonArray serverEducation() {
        // The education array of the resume stored for user u1, looked up again on each call so
        // each assertion reads the latest save.
        return server().data().find("resumes", "uid", "u1").getAsJsonArray("education");
    }

    /** picks a month in the date picker that the field opens */
    private static void pickMonth(Activity edit, int field, int year, int month) {
        edit.findViewById(field).performClick();
        // Assumes the click shows a DateSelectDialog as the latest dialog. setTime gets the millis
        // of the first day of the chosen month, the value later expected on the server.
        DateSelectDialog picker = (DateSelectDialog) ShadowDialog.getLatestDialog();
        picker.setTime(new GregorianCalendar(year, month, 1).getTimeInMillis());
        // The confirm button is found by its text among the dialog's views.
        findText(picker.getWindow().getDecorView(), "确定").performClick();
    }

    private ActivityResumeEducationEdit openEntry() throws Exception {
        signIn("student1", "123456");
        list = Robolectric.buildActivity(ActivityResumeEducationList.class).setup().get();
        final KxDataSwipeRefreshLayout rows = (KxDataSwipeRefreshLayout) list.findViewById(R.id.refreshLayout);
        // The single education entry of student1 must be loaded before its row is laid out and
        // tapped.
        waitUntil(() -> ((BaseMultipleTypeAdapter) rows.getRecyclerView().getAdapter()).getListData().size() == 1);
        RecyclerView recycler = rows.getRecyclerView();
        layout(recycler);
        // The row's edit area relEdit, not the row itself, is what opens the editor.
        recycler.getChildAt(0).findViewById(R.id.relEdit).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(ActivityResumeEducationEdit.class.getName(), open.getComponent().getClassName());
        // The editor is built from the captured intent, which carries the entry to edit.
        return Robolectric.buildActivity(ActivityResumeEducationEdit.class, open).setup().get();
    }

    @Test
    public void changedEntryIsSaved() throws Exception {
        final ActivityResumeEducationEdit edit = openEntry();
        EditText school = (EditText) edit.findViewById(R.id.edScrollName);
        // The editor is filled from the entry: school name and degree.
        assertEquals("示例大学", school.getText().toString());
        assertEquals("本科", ((TextView) edit.findViewById(R.id.tvDegreeName)).getText().toString());
        school.setText("示例理工大学");
        // a past end month
        pickMonth(edit, R.id.tvEndTime, 2024, Calendar.JUNE);
        shadowOf(edit).clickMenuItem(R.id.menuSave);
        // Finishing is the sign that the save round trip has ended.
        waitUntil(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // Edited in place: the server still holds exactly one entry.
        assertEquals(1, serverEducation().size());
        assertEquals("示例理工大学", serverEducation().get(0).getAsJsonObject().get("school").getAsString());
        // The end month is stored as the millis of its first day, matching what pickMonth set.
        assertEquals(new GregorianCalendar(2024, Calendar.JUNE, 1).getTimeInMillis(), serverEducation().get(0).getAsJsonObject().get("end").getAsLong());
    }

    @Test
    public void deletedEntryIsRemoved() throws Exception {
        final ActivityResumeEducationEdit edit = openEntry();
        // No dialog is answered between the delete click and the wait for the screen to finish.
        edit.findViewById(R.id.btDel).performClick();
        waitUntil(edit::isFinishing);
        assertEquals(0, serverEducation().size());
        // The result carries the removed id e1 under RESULT_VALUE_REMOVE_ID for the list.
        assertEquals("e1", shadowOf(edit).getResultIntent().getStringExtra(ActivityResumeEducationList.RESULT_VALUE_REMOVE_ID));
    }

    @Test
    public void newEntryWithoutDatesIsRefused() throws Exception {
        // Called only for the sign-in and the list; the editor it opens is left unused.
        openEntry();
        shadowOf(list).clickMenuItem(R.id.menuAdd);
        Intent add = shadowOf(list).getNextStartedActivity();
        ActivityResumeEducationEdit edit = Robolectric.buildActivity(ActivityResumeEducationEdit.class, add).setup().get();
        ((EditText) edit.findViewById(R.id.edScrollName)).setText("另一所大学");
        shadowOf(edit).clickMenuItem(R.id.menuSave);
        // Without a start month, the save stops on this toast, the editor stays open and the
        // server keeps its single entry.
        assertEquals(edit.getString(R.string.rcp_please_select_start_time), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        assertEquals(1, serverEducation().size());
    }

    @Test
    public void pastWorkEntryIsSaved() throws Exception {
        signIn("student1", "123456");
        final ActivityResumeWorkList works = Robolectric.buildActivity(ActivityResumeWorkList.class).setup().get();
        // The add item is clicked again on every poll until a start for result is recorded, in
        // case the list does not act before it has loaded. Peeking leaves the intent in place for
        // the get below.
        waitUntil(() -> {
            shadowOf(works).clickMenuItem(R.id.menuAdd);
            return shadowOf(works).peekNextStartedActivityForResult() != null;
        });
        // IntentForResult keeps the request intent, which is used later to route the editor's
        // result back to the list.
        ShadowActivity.IntentForResult add = shadowOf(works).getNextStartedActivityForResult();
        ActivityResumeWorkEdit edit = Robolectric.buildActivity(ActivityResumeWorkEdit.class, add.intent).setup().get();
        pickMonth(edit, R.id.tvStartTime, 2014, Calendar.JULY);
        pickMonth(edit, R.id.tvEndTime, 2018, Calendar.MARCH);
        // The end field shows the picked month as year and month joined by a dash.
        assertEquals("2018-03", ((TextView) edit.findViewById(R.id.tvEndTime)).getText().toString());
        ((EditText) edit.findViewById(R.id.edCompany)).setText("示例科技");
        ((EditText) edit.findViewById(R.id.edPosition)).setText("工程师");
        ((EditText) edit.findViewById(R.id.edContent)).setText("负责后端接口开发");
        shadowOf(edit).clickMenuItem(R.id.menuSave);
        waitUntil(edit::isFinishing);
        // Robolectric does not deliver the editor's result by itself; receiveResult hands it to
        // the work list, which then shows the new row.
        shadowOf(works).receiveResult(add.intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        final KxDataSwipeRefreshLayout rows = (KxDataSwipeRefreshLayout) works.findViewById(R.id.kxDataSwipeRefreshLayout);
        waitUntil(() -> ((BaseMultipleTypeAdapter) rows.getRecyclerView().getAdapter()).getListData().size() == 1);
        layout(rows.getRecyclerView());
        View row = rows.getRecyclerView().getChildAt(0);
        // The row joins the start and end months with 至.
        assertEquals("2014-07 至 2018-03", ((TextView) row.findViewById(R.id.tvTime)).getText().toString());
        assertEquals("示例科技", ((TextView) row.findViewById(R.id.tvCompany)).getText().toString());
        JsonObject work = server().data().find("resumes", "uid", "u1").getAsJsonArray("work").get(0).getAsJsonObject();
        // The stored end is the millis of the first day of the picked month.
        assertEquals(new GregorianCalendar(2018, Calendar.MARCH, 1).getTimeInMillis(), work.get("end").getAsLong());
    }

    /** my resume's certificate row, once the list has loaded; the add button opens the album */
    private ActivityResumeCertificateList openCertificates() throws Exception {
        // openEditor taps the certificate row of my resume and builds the list screen it opens.
        final ActivityResumeCertificateList certificates = openEditor(R.id.rcpui_resume_certificate, ActivityResumeCertificateList.class);
        final KxDataSwipeRefreshLayout rows = (KxDataSwipeRefreshLayout) certificates.findViewById(R.id.kxDataSwipeRefreshLayout);
        // Waits only for loading to end, whatever state follows, so an empty certificate list also
        // passes.
        waitUntil(() -> rows.getCommonView().getStatusStyle() != KxCommonView.STATUS_LOADING);
        return certificates;
    }

    /** taps add and answers the album with the picked photo */
    private static void pickFromAlbum(ActivityResumeCertificateList certificates, Uri photo) {
        certificates.findViewById(R.id.tvAdd).performClick();
        // The add button must start the album pick for a result, with the GET_CONTENT action.
        ShadowActivity.IntentForResult album = shadowOf(certificates).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
        // Answers as the album would, with the photo's Uri as the result data.
        shadowOf(certificates).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(photo));
    }

    @Test
    public void certificatePhotoWithoutExtensionIsSaved() throws Exception {
        final ActivityResumeCertificateList certificates = openCertificates();
        // A file in the cache dir whose name has no extension; its three bytes are the content
        // that gets uploaded.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "IMG_0001");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        pickFromAlbum(certificates, Uri.fromFile(photo));
        shadowOf(certificates).clickMenuItem(R.id.menuSave);
        waitUntil(certificates::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(certificates).getResultCode());
        JsonArray saved = server().data().find("resumes", "uid", "u1").getAsJsonArray("certificate");
        assertEquals(1, saved.size());
        String fid = saved.get(0).getAsJsonObject().get("fid").getAsString();
        // The certificate's url must equal the url of the file stored under its fid, which ties
        // the saved certificate to the upload.
        assertEquals(server().data().byId("files", fid).get("url").getAsString(),
                saved.get(0).getAsJsonObject().get("url").getAsString());
    }

    @Test
    public void albumPickWithoutFileAddsNothing() throws Exception {
        ActivityResumeCertificateList certificates = openCertificates();
        // A content Uri that gives no file in this environment.
        pickFromAlbum(certificates, Uri.parse("content://com.example.gallery/photos/7"));
        KxDataSwipeRefreshLayout rows = (KxDataSwipeRefreshLayout) certificates.findViewById(R.id.kxDataSwipeRefreshLayout);
        // The pick adds no row.
        assertTrue(((BaseMultipleTypeAdapter) rows.getRecyclerView().getAdapter()).getListData().isEmpty());
        shadowOf(certificates).clickMenuItem(R.id.menuSave);
        // With nothing to save, the screen finishes straight away, checked without any wait.
        assertTrue(certificates.isFinishing());
    }
}
