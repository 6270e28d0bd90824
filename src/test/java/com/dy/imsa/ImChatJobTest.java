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
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import java.util.List;

import server.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J48: a one-to-one chat opened from the message tab: the message that came in, a text sent to
 * the server, a message copied and deleted from its menu, a photo uploaded and sent; a file of
 * 8 bytes or less is refused.
 */
public class ImChatJobTest extends ImJobTestBase {

    private static boolean shows(ListView list, String text) {
        for (int k = 0; list.getAdapter() != null && k < list.getAdapter().getCount(); k++) {
            Object item = list.getAdapter().getItem(k);
            if (item instanceof ImDb.MsgG && ((ImDb.MsgG) item).c != null && text.equals(new String(((ImDb.MsgG) item).c))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void chatShowsTheMessageReceivedAndSendsAText() throws Exception {
        signIn("student1", "123456");
        startIm();
        sendAs("teacher1", "u1", 0, "明天交作业");
        IMChatActivity chat = openChat("王老师");
        ListView lines = (ListView) chat.findViewById(R.id.msl_chat_ls);
        waitFor(() -> shows(lines, "明天交作业"));

        ((EditText) chat.findViewById(R.id.msl_chat_input)).setText("收到");
        chat.findViewById(R.id.msl_chat_send).performClick();
        waitFor(() -> shows(lines, "收到") && !server().data().where("messages", "s", "u1").isEmpty());
        List<JsonObject> sent = server().data().where("messages", "s", "u1");
        assertEquals("收到", Data.s(sent.get(0), "c"));
        assertEquals("u2", Data.arr(sent.get(0), "r").get(0).getAsString());
    }

    /** long-presses the bubble of a text and taps the item of the menu that opens */
    private static void messageMenu(ListView lines, String text, String item) {
        int at = 0;
        while (!(lines.getAdapter().getItem(at) instanceof ImDb.MsgG) || ((ImDb.MsgG) lines.getAdapter().getItem(at)).c == null
                || !text.equals(new String(((ImDb.MsgG) lines.getAdapter().getItem(at)).c))) {
            at++;
        }
        View row = lines.getAdapter().getView(at, null, lines);
        row.findViewById(R.id.msl_chat_item_msg_content_layout).performLongClick();
        Dialog menu = ShadowDialog.getLatestDialog();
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
        signIn("student1", "123456");
        startIm();
        sendAs("teacher1", "u1", 0, "明天交作业");
        IMChatActivity chat = openChat("王老师");
        ListView lines = (ListView) chat.findViewById(R.id.msl_chat_ls);
        waitFor(() -> shows(lines, "明天交作业"));

        messageMenu(lines, "明天交作业", "复制");
        ClipboardManager clip = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("明天交作业", clip.getPrimaryClip().getItemAt(0).getText().toString());

        messageMenu(lines, "明天交作业", "删除");
        waitFor(() -> !shows(lines, "明天交作业"));
    }

    @Test
    public void photoIsUploadedAndSent() throws Exception {
        signIn("student1", "123456");
        startIm();
        sendAs("teacher1", "u1", 0, "发张截图");
        IMChatActivity chat = openChat("王老师");
        File png = new File(chat.getCacheDir(), "shot.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        chat.findViewById(R.id.msl_chat_tool_send_photo).performClick();
        Intent picker = shadowOf(chat).getNextStartedActivity();
        Photo photo = new Photo();
        photo.setDataPath(png.getPath());
        ArrayList<Photo> picked = new ArrayList<Photo>();
        picked.add(photo);
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("pickPhotoData", picked));
        waitFor(() -> !server().data().where("messages", "t", "2").isEmpty());
        String content = Data.s(server().data().where("messages", "t", "2").get(0), "c");
        assertTrue(content, content.contains("/fs/"));
    }

    @Test
    public void tooSmallFileIsNotSent() throws Exception {
        signIn("student1", "123456");
        startIm();
        sendAs("teacher1", "u1", 0, "把作业发我");
        IMChatActivity chat = openChat("王老师");
        shadowOf(chat).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File tiny = new File(chat.getCacheDir(), "a.txt");
        Files.write(tiny.toPath(), "12345678".getBytes("UTF-8"));
        chat.findViewById(R.id.msl_chat_tool_send_file).performClick();
        Intent chooser = shadowOf(chat).getNextStartedActivity();
        shadowOf(chat).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(tiny)));
        assertEquals("文件太小，不支持上传", ShadowToast.getTextOfLatestToast());
        waitFor(() -> true);
        assertTrue(server().data().where("messages", "s", "u1").isEmpty());
    }
}
