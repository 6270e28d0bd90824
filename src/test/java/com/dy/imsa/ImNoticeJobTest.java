package com.dy.imsa;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.imsa.activity.ValidationActivity;
import com.dy.rcpsdk.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import server.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * System notices, opened from the message tab's "系统通知":
 * a friend request is accepted, or refused with a reason, from its notice; an evaluation notice
 * shows its text.
 */
public class ImNoticeJobTest extends ImJobTestBase {

    /** the answer page of the friend request that service1 sent to the signed-in student1 */
    private Activity requestFromService() throws Exception {
        signIn("student1", "123456");
        startIm();
        callAs("service1", "imsd", "usr/api/updateFriendStatus?to_uid=u1&status=ADD&msg=%E4%BD%A0%E5%A5%BD");
        return openOnlyNotice(ValidationActivity.class);
    }

    @Test
    public void friendRequestIsAcceptedFromItsNotice() throws Exception {
        Activity answer = requestFromService();
        answer.findViewById(R.id.bt_favor).performClick();
        waitFor(() -> Data.i(server().data().where("friends", "to", "u1").get(0), "status") == 1);
    }

    @Test
    public void friendRequestIsRefusedWithAReason() throws Exception {
        Activity answer = requestFromService();
        answer.findViewById(R.id.bt_refuse).performClick();
        Dialog reason = ShadowDialog.getLatestDialog();
        ((EditText) reason.findViewById(R.id.edContent)).setText("不认识");
        reason.findViewById(R.id.dialog_custom_button_positive).performClick();
        final TextView status = (TextView) answer.findViewById(R.id.tv_validation_status);
        waitFor(() -> "已拒绝该申请".equals(status.getText().toString()));
        assertEquals(2, Data.i(server().data().where("friends", "to", "u1").get(0), "status"));
    }

    @Test
    public void evaluationNoticeRowShowsJustItsText() throws Exception {
        // the system account (u0) that sends notices, with a password to connect as it
        server().data().insert("users", Data.o("id", "u0", "account", "system", "password", "123456"));
        signIn("student1", "123456");
        startIm();
        sendAs("system", "u1", 126, "{\"header\":\"期中测验已发布\",\"type\":\"exam\"}");
        ListView list = (ListView) openNotices().findViewById(R.id.list_view);
        waitFor(() -> list.getChildCount() == 1);
        assertNotNull(find(list.getChildAt(0), "期中测验已发布"));
        assertNull(find(list.getChildAt(0), "得分"));
    }
}
