/*
 * Drives IMChatActivity under Robolectric against the test server data reached through server().
 * Each test seeds an incoming message with studentReceivesFromTeacher and opens the chat by its
 * title. It then works the views by id and polls with waitFor until the server's "messages"
 * records show the outgoing message. Those records are filtered by sender "s" or by type "t" (2
 * photo, 3 file, 4 voice in these tests). Three helpers find a row of the chat's ListView: by
 * message text, by type and status, and by the live-notice type 119.
 */
package com.dy.imsa;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ListView;

import com.dy.imsa.db.ImDb;
import com.dy.imsa.im.IMChatActivity;
import com.dy.photopicker.model.Photo;
import com.dy.rcpsdk.R;
import com.dy.sdk.view.record.RecordMergeView;
import com.dy.sso.util.Dysso;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import java.util.List;
import java.util.concurrent.TimeUnit;

import server.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A one-to-one chat opened from the message tab: the message that came in, a text sent to
 * the server, a message copied and deleted from its menu, a photo, a file and a voice recording
 * uploaded and sent; a file of 8 bytes or less is refused; a file whose upload failed is sent
 * again from its status icon.
 */
public class ImChatJobTest extends ImJobTestBase {

    @Test
    public void chatShowsTheMessageReceivedAndSendsAText() throws Exception {
        studentReceivesFromTeacher("u1", "明天交作业");
        IMChatActivity chat = openChat("王老师");
        ListView lines = (ListView) chat.findViewById(R.id.msl_chat_ls);
        // The received message reaches the list asynchronously, so the test waits for it before
        // typing a reply.
        waitFor(() -> shows(lines, "明天交作业"));

        ((EditText) chat.findViewById(R.id.msl_chat_input)).setText("收到");
        chat.findViewById(R.id.msl_chat_send).performClick();
        // Both conditions are needed: the bubble can show locally before the send reaches the
        // server, so only the server record proves the text was sent.
        waitFor(() -> shows(lines, "收到") && !server().data().where("messages", "s", "u1").isEmpty());
        List<JsonObject> sent = server().data().where("messages", "s", "u1");
        assertEquals("收到", Data.s(sent.get(0), "c"));
        // "r" holds the receivers; the single receiver is u2, the partner of u1 in this chat.
        assertEquals("u2", Data.arr(sent.get(0), "r").get(0).getAsString());
    }

    /** long-presses the bubble of a text and taps the item of the menu that opens */
    private static void messageMenu(ListView lines, String text, String item) {
        // The scan has no upper bound, so the text must be in the list. Rows that are not MsgG, or
        // whose content c is null, are stepped over before comparing.
        int at = 0;
        while (!(lines.getAdapter().getItem(at) instanceof ImDb.MsgG) || ((ImDb.MsgG) lines.getAdapter().getItem(at)).c == null
                || !text.equals(new String(((ImDb.MsgG) lines.getAdapter().getItem(at)).c))) {
            at++;
        }
        // A null convertView makes the adapter inflate a fresh row. Its long-click listener is
        // fired directly, since the row is never attached to the list.
        View row = lines.getAdapter().getView(at, null, lines);
        row.findViewById(R.id.msl_chat_item_msg_content_layout).performLongClick();
        // The long press shows the message menu as a dialog, which is the latest dialog shown.
        Dialog menu = ShadowDialog.getLatestDialog();
        // The menu has four text slots. Hidden slots are skipped, so only items actually offered
        // can be tapped.
        for (int id : new int[]{R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4}) {
            TextView tv = (TextView) menu.findViewById(id);
            if (tv.getVisibility() == View.VISIBLE && item.equals(tv.getText().toString())) {
                tv.performClick();
                return;
            }
        }
        throw new AssertionError("no " + item + " in the menu");
    }

    @Test
    public void messageIsCopiedThenDeleted() throws Exception {
        studentReceivesFromTeacher("u1", "明天交作业");
        IMChatActivity chat = openChat("王老师");
        ListView lines = (ListView) chat.findViewById(R.id.msl_chat_ls);
        waitFor(() -> shows(lines, "明天交作业"));

        messageMenu(lines, "明天交作业", "复制");
        ClipboardManager clip = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the message text as the first item of the clipboard's primary clip.
        assertEquals("明天交作业", clip.getPrimaryClip().getItemAt(0).getText().toString());

        messageMenu(lines, "明天交作业", "删除");
        // Deleting updates the list asynchronously, so the test waits for the row to go.
        waitFor(() -> !shows(lines, "明天交作业"));
    }

    @Test
    public void photoIsUploadedAndSent() throws Exception {
        studentReceivesFromTeacher("u1", "发张截图");
        IMChatActivity chat = openChat("王老师");
        File png = new File(chat.getCacheDir(), "shot.png");
        // A real 40×30 PNG is written into the cache dir, so the upload has a decodable image file
        // to send.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        chat.findViewById(R.id.msl_chat_tool_send_photo).performClick();
        // The photo button starts the picker activity. The test answers it with a result holding
        // the picked Photo list under "pickPhotoData", the extra the chat reads back.
        Intent picker = shadowOf(chat).getNextStartedActivity();
        Photo photo = new Photo();
        photo.setDataPath(png.getPath());
        ArrayList<Photo> picked = new ArrayList<Photo>();
        picked.add(photo);
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("pickPhotoData", picked));
        waitFor(() -> !server().data().where("messages", "t", "2").isEmpty());
        String content = Data.s(server().data().where("messages", "t", "2").get(0), "c");
        // The sent content carries the uploaded file's server path, which contains "/fs/"; the
        // content is the assertion's message when it fails.
        assertTrue(content, content.contains("/fs/"));
    }

    /** a file picked in the file chooser that the chat's file button opens */
    private static void pickFile(IMChatActivity chat, File file) {
        // The storage-write permission is granted before the file button is tapped.
        shadowOf(chat).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        chat.findViewById(R.id.msl_chat_tool_send_file).performClick();
        Intent chooser = shadowOf(chat).getNextStartedActivity();
        shadowOf(chat).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void tooSmallFileIsNotSent() throws Exception {
        studentReceivesFromTeacher("u1", "把作业发我");
        IMChatActivity chat = openChat("王老师");
        File tiny = new File(chat.getCacheDir(), "a.txt");
        // Exactly 8 bytes, the largest size the chat refuses, so this sits on the boundary of the
        // refusal.
        Files.write(tiny.toPath(), "12345678".getBytes("UTF-8"));
        pickFile(chat, tiny);
        assertEquals("文件太小，不支持上传", ShadowToast.getTextOfLatestToast());
        // A waitFor whose condition holds at once, giving pending work its turn before the server
        // is checked for no message from u1.
        waitFor(() -> true);
        assertTrue(server().data().where("messages", "s", "u1").isEmpty());
    }

    @Test
    public void fileIsUploadedAndSent() throws Exception {
        studentReceivesFromTeacher("u1", "把作业发我");
        IMChatActivity chat = openChat("王老师");
        File doc = new File(chat.getCacheDir(), "homework.txt");
        // The UTF-8 bytes of this text number well over 8, so the file passes the size check.
        Files.write(doc.toPath(), "第一题：42；第二题：7".getBytes("UTF-8"));
        pickFile(chat, doc);
        waitFor(() -> !server().data().where("messages", "t", "3").isEmpty());
        JsonObject sent = server().data().where("messages", "t", "3").get(0);
        assertEquals("u2", Data.arr(sent, "r").get(0).getAsString());
        String content = Data.s(sent, "c");
        // A file message carries both the upload path and the original file name.
        assertTrue(content, content.contains("/fs/") && content.contains("homework.txt"));
    }

    @Test
    public void voiceIsRecordedAndSent() throws Exception {
        studentReceivesFromTeacher("u1", "说一下");
        IMChatActivity chat = openChat("王老师");
        shadowOf(chat).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The voice button switches the input to the recorder view. Its buttons are tapped by
        // their labels.
        chat.findViewById(R.id.msl_chat_voice).performClick();
        RecordMergeView recorder = (RecordMergeView) chat.findViewById(R.id.msl_chat_record);
        tap(recorder, "开始录音");
        // the recorder writes nothing under Robolectric: the sound the microphone gives goes into
        // the file it records to
        File recording = ReflectionHelpers.getField(recorder, "mFile");
        // mFile is the recorder's target file. 4096 zero bytes give it content to upload.
        Files.write(recording.toPath(), new byte[4096]);
        // Advancing the main looper by 3 seconds is what makes the sent duration 3000 ms, as
        // asserted below.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        tap(recorder, "停止录音");
        tap(recorder, "发送");
        waitFor(() -> !server().data().where("messages", "t", "4").isEmpty());
        String content = Data.s(server().data().where("messages", "t", "4").get(0), "c");
        assertTrue(content, content.contains("/fs/") && content.contains("\"duration\":3000"));
    }

    /** the chat's row of a message of type t in status (32: failed), -1 if none */
    private static int rowOf(ListView lines, int t, int status) {
        // The adapter-null check lets waitFor poll before the list has an adapter, returning -1
        // instead of throwing.
        for (int k = 0; lines.getAdapter() != null && k < lines.getAdapter().getCount(); k++) {
            Object item = lines.getAdapter().getItem(k);
            // Both type and status must match; the first matching row wins.
            if (item instanceof ImDb.MsgG && ((ImDb.MsgG) item).t == t && ((ImDb.MsgG) item).status == status) {
                return k;
            }
        }
        return -1;
    }

    @Test
    public void failedFileIsSentAgain() throws Exception {
        studentReceivesFromTeacher("u1", "把作业发我");
        IMChatActivity chat = openChat("王老师");
        ListView lines = (ListView) chat.findViewById(R.id.msl_chat_ls);
        File doc = new File(chat.getCacheDir(), "homework.txt");
        Files.write(doc.toPath(), "第一题：42；第二题：7".getBytes("UTF-8"));
        // the session lapses on the server meanwhile: the upload is refused
        String token = Dysso.getToken();
        server().data().logout(token);
        pickFile(chat, doc);
        // The row of the file message reaches status 32 while no type-3 message reached the
        // server.
        waitFor(() -> rowOf(lines, 3, 32) >= 0);
        assertTrue(server().data().where("messages", "t", "3").isEmpty());

        // the session holds again (a token the data names stays valid); the status icon resends
        server().data().byId("users", "u1").addProperty("token", token);
        int at = rowOf(lines, 3, 32);
        View row = lines.getAdapter().getView(at, null, lines);
        // Tapping the status icon of the failed row sends the file again.
        row.findViewById(R.id.msl_chat_item_msg_status).performClick();
        waitFor(() -> !server().data().where("messages", "t", "3").isEmpty());
        assertTrue(Data.s(server().data().where("messages", "t", "3").get(0), "c").contains("homework.txt"));
    }

    /** the chat's row of a live notice (type 119), -1 if none */
    private static int liveNoticeRow(ListView lines) {
        // Same adapter-null guard as rowOf, so polling before the list is filled gives -1.
        for (int k = 0; lines.getAdapter() != null && k < lines.getAdapter().getCount(); k++) {
            Object item = lines.getAdapter().getItem(k);
            if (item instanceof ImDb.MsgG && ((ImDb.MsgG) item).t == 119) {
                return k;
            }
        }
        return -1;
    }

    @Test
    public void liveNoticeOpensItsCourse() throws Exception {
        studentReceivesFromTeacher("g1", "大家好");
        // A type-119 message with eventType 5 whose ownerID c1 is the course the notice later
        // opens.
        sendAs("teacher1", "g1", 119, "{\"eventType\":5,\"ID\":\"lv1\",\"ownerID\":\"c1\",\"courseName\":\"Java 入门\",\"shortTVName\":\"Java 直播答疑\"}");
        IMChatActivity chat = openChat("Java 学习群");
        ListView lines = (ListView) chat.findViewById(R.id.msl_chat_ls);
        waitFor(() -> liveNoticeRow(lines) >= 0);
        View row = lines.getAdapter().getView(liveNoticeRow(lines), null, lines);
        // The bottom strip of the notice row starts the course detail screen, with ownerID passed
        // as the "id" extra.
        row.findViewById(R.id.ll_bottom).performClick();
        Intent course = shadowOf(chat).getNextStartedActivity();
        assertEquals("com.dy.rcp.activity.NewlyCourseDetailActivity", course.getComponent().getClassName());
        assertEquals("c1", course.getStringExtra("id"));
    }
}
