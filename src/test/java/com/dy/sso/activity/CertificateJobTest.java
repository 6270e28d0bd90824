/*
 * Tests certificates reached from the profile's certificate row, whose target is known only after
 * the server answers: the upload screen when the user has none, the list once one exists. An
 * upload takes a name and a photo from pickPhoto, then submits; per the test's own comment the
 * photo goes up before the certificate is saved, and the failure tests end the session on the
 * server between picking and submitting to fail the second step. Kept certificates are read from
 * attrs.experience.certification of u1.
 */
package com.dy.sso.activity;

import android.app.Dialog;
import android.content.Intent;

import com.dy.sso.SsoJobTestBase;
import com.dy.sso.util.Dysso;
import com.dy.ssosdk.R;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Certificates from the profile: with none yet the upload screen opens; a named photo is
 * uploaded and kept; with one the profile opens the certificate list.
 */
public class CertificateJobTest extends SsoJobTestBase {

    /** the screen the profile's certificate row opens, once the server answered */
    private Intent clickCertificates() throws Exception {
        // openProfile needs a session, so callers sign in first; profile is final because the
        // lambda below reads it.
        final UpdateUserInfoActivity profile = openProfile();
        profile.findViewById(R.id.rlt_certificate).performClick();
        final Intent[] next = new Intent[1];
        // The lambda polls for the first started Intent and stores it in a one-element array, the
        // way a value can leave a lambda.
        waitUntil(() -> (next[0] = shadowOf(profile).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void certificateIsUploadedThenListed() throws Exception {
        signIn("student1", "123456");
        Intent next = clickCertificates();
        // With no certificate kept yet, the row must open the upload screen.
        assertEquals(CertificateUploadActivity.class.getName(), next.getComponent().getClassName());
        final CertificateUploadActivity upload = Robolectric.buildActivity(CertificateUploadActivity.class, next).setup().get();

        type(upload, R.id.ed_name, "英语四级");
        // The add area is clicked first, then pickPhoto supplies cet4.png as the chosen image.
        upload.findViewById(R.id.add_view_layout).performClick();
        pickPhoto(upload, "cet4.png");
        upload.findViewById(R.id.bt_submit).performClick();
        waitUntil(upload::isFinishing);

        String kept = userValue("u1", "attrs.experience.certification");
        // The kept text must hold both the name and an http address, so the photo was uploaded and
        // its address saved with the name.
        assertTrue(kept, kept.contains("英语四级") && kept.contains("http"));
        // With one certificate now kept, the same row must lead to the list screen.
        assertEquals(CertificateListActivity.class.getName(), clickCertificates().getComponent().getClassName());
    }

    @Test
    public void failedPhotoUploadClosesTheLoadingDialog() throws Exception {
        signIn("student1", "123456");
        CertificateUploadActivity upload = Robolectric.buildActivity(CertificateUploadActivity.class, clickCertificates()).setup().get();
        type(upload, R.id.ed_name, "英语四级");
        upload.findViewById(R.id.add_view_layout).performClick();
        pickPhoto(upload, "cet4.png");
        // the session ends on the server before the submit
        server().data().logout(Dysso.getToken());
        upload.findViewById(R.id.bt_submit).performClick();
        // The loading dialog is taken right after the click, before the failure arrives, so the
        // final check is on this dialog and not on whatever dialog is latest later.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitUntil(() -> "上传证书失败".equals(ShadowToast.getTextOfLatestToast()));

        // After the failure toast the loading dialog must no longer be showing.
        assertFalse(loading.isShowing());
    }

    @Test
    public void certificateRefusedOnceIsSentOnceAgain() throws Exception {
        signIn("student1", "123456");
        JsonArray earlier = new JsonArray();
        // Seeds one earlier certificate whose image points at the server's fs address, so the row
        // opens the list rather than the upload screen.
        earlier.add(Data.o("desc", "计算机二级", "img", server().address("fs") + "/files/f1/ncre.png"));
        server().data().byId("users", "u1").getAsJsonObject("attrs").add("experience", Data.o("certification", earlier));
        final CertificateListActivity list = Robolectric.buildActivity(CertificateListActivity.class, clickCertificates()).setup().get();
        // The list's add entry appears only once the list has loaded, so the text is awaited
        // before the tap.
        waitUntil(() -> find(list.getWindow().getDecorView(), "添加证书") != null);
        tap(list.getWindow().getDecorView(), "添加证书");
        final CertificateUploadActivity upload = Robolectric.buildActivity(CertificateUploadActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        type(upload, R.id.ed_name, "英语四级");
        upload.findViewById(R.id.add_view_layout).performClick();
        pickPhoto(upload, "cet4.png");
        // a later sign-in whose session the server ended: the photo goes up, the certificate is refused
        signIn("student1", "123456");
        server().data().logout(Dysso.getToken());
        upload.findViewById(R.id.bt_submit).performClick();
        waitUntil(() -> "上传证书失败".equals(ShadowToast.getTextOfLatestToast()));
        // A third sign-in restores a valid session; the second submit of the same screen must then
        // succeed and finish it.
        signIn("student1", "123456");
        upload.findViewById(R.id.bt_submit).performClick();
        waitUntil(upload::isFinishing);

        JsonArray kept = server().data().byId("users", "u1").getAsJsonObject("attrs")
                .getAsJsonObject("experience").getAsJsonArray("certification");
        // Exactly two entries, the seeded one and 英语四级: the refused attempt left nothing and the
        // retry added the certificate once.
        assertEquals(kept.toString(), 2, kept.size());
    }
}
