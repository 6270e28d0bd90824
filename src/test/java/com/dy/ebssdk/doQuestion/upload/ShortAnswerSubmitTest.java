/*
 * Checks how a short answer's parts are read back by kind through UserAnswer_Deserializer, when a
 * file part still needs uploading, and what UploadAnswer.setTempSubAnswerMap queues. Both Paper
 * answer maps are static, so each test clears them before and after it runs.
 */
package com.dy.ebssdk.doQuestion.upload;

import android.app.Application;

import com.dy.ebssdk.newBean.Paper;
import com.dy.ebssdk.newBean.QuestionGroup;
import com.dy.ebssdk.newBean.UserAnswer_Deserializer;
import com.dy.ebssdk.newBean.answer.AnsFileBean;
import com.dy.ebssdk.newBean.answer.AnsLinkBean;
import com.dy.ebssdk.newBean.answer.AnsTextBean;
import com.dy.ebssdk.newBean.answer.ShortAnswerBean;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Short answers with attachments: how a stored answer is read back part by part, when its files
 * must be uploaded first, and what is queued for submission.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShortAnswerSubmitTest {

    @Before
    public void setUp() {
        Paper.tempSubAnswerMap.clear();
        Paper.submitAnswerMap.clear();
    }

    @After
    public void tearDown() {
        Paper.tempSubAnswerMap.clear();
        Paper.submitAnswerMap.clear();
    }

    @Test
    public void partsAreReadByTheirKind_andAFileWithoutIdMustBeUploadedFirst() {
        // Without this deserializer Gson could not pick the part class from its "t" field.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(QuestionGroup.Answer.UserAnswerData.class, new UserAnswer_Deserializer())
                .create();
        String json = "{\"type\":\"e_text\",\"time\":5,\"answer\":["
                + "{\"t\":\"text\",\"c\":{\"text\":\"我的回答\"}},"
                + "{\"t\":\"link\",\"c\":{\"name\":\"资料\",\"url\":\"http://example.org/a\"}},"
                + "{\"t\":\"image\",\"c\":{\"name\":\"a.png\",\"local\":\"/sdcard/a.png\"}}]}";
        QuestionGroup.Answer.UserAnswerData data = gson.fromJson(json, QuestionGroup.Answer.UserAnswerData.class);
        List<ShortAnswerBean> parts = data.answer;

        assertEquals("我的回答", ((AnsTextBean) parts.get(0).getC()).getText());
        assertEquals("http://example.org/a", ((AnsLinkBean) parts.get(1).getC()).getUrl());
        assertEquals("/sdcard/a.png", ((AnsFileBean) parts.get(2).getC()).getLocal());
        // A file part with a local path and no server id means that file must be uploaded first.
        assertTrue(AnsFileBean.isHasLocalPath(parts));

        ((AnsFileBean) parts.get(2).getC()).setId("fid1");
        // Once the part has an id it no longer counts as waiting for upload.
        assertFalse(AnsFileBean.isHasLocalPath(parts));
    }

    @Test
    public void emptyTextPartsAreLeftOutOfTheQueuedAnswer() {
        List<ShortAnswerBean> parts = new ArrayList<>();
        ShortAnswerBean<AnsTextBean> empty = new ShortAnswerBean<>();
        AnsTextBean emptyText = new AnsTextBean();
        emptyText.setText("");
        empty.setT(ShortAnswerBean.T_Text);
        empty.setC(emptyText);
        ShortAnswerBean<AnsLinkBean> link = new ShortAnswerBean<>();
        link.setT(ShortAnswerBean.T_Link);
        link.setC(new AnsLinkBean());
        parts.add(empty);
        parts.add(link);

        // Queues q1 as a short answer; the empty text part is left out of the queued list.
        UploadAnswer.setTempSubAnswerMap("q1", parts, Paper.QUESTION_TYPE_SHORT_ANSWER);

        List queued = (List) Paper.tempSubAnswerMap.get("q1").get(Paper.answerMapKey);
        assertEquals(1, queued.size());
        // The queued entry is the same link object, not a copy.
        assertSame(link, queued.get(0));
        assertEquals(Paper.QUESTION_TYPE_SHORT_ANSWER, Paper.tempSubAnswerMap.get("q1").get(Paper.typeMapKey));
        // The caller's list keeps both parts; only the queued list is filtered.
        assertEquals(2, parts.size());
    }
}
