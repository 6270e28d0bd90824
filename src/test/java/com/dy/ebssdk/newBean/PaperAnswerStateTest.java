/*
 * Checks which entries of the static Paper.submitAnswerMap count as answered and how many
 * unanswered questions block submitting. The current paper type is static as well, so setUp sets
 * TYPE_PAPER and tearDown puts TYPE_PRACTICE back.
 */
package com.dy.ebssdk.newBean;

import android.app.Application;

import com.dy.ebssdk.newBean.answer.AnsFileBean;
import com.dy.ebssdk.newBean.answer.AnsTextBean;
import com.dy.ebssdk.newBean.answer.ShortAnswerBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Answer-card state: which questions count as answered, and what blocks submitting.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PaperAnswerStateTest {

    @Before
    public void setUp() {
        Paper.submitAnswerMap.clear();
        Paper.setCurrentType(Paper.TYPE_PAPER);
    }

    @After
    public void tearDown() {
        Paper.submitAnswerMap.clear();
        Paper.setCurrentType(Paper.TYPE_PRACTICE);
    }

    /**
     * Builds an entry as the app's map holds it, with the answer under answerMapKey and no type
     * key.
     */
    private static void answer(String questionId, Object answer) {
        Map<String, Object> map = new HashMap<>();
        map.put(Paper.answerMapKey, answer);
        Paper.submitAnswerMap.put(questionId, map);
    }

    private static ShortAnswerBean<AnsTextBean> text(String value) {
        AnsTextBean c = new AnsTextBean();
        c.setText(value);
        ShortAnswerBean<AnsTextBean> bean = new ShortAnswerBean<>();
        bean.setT(ShortAnswerBean.T_Text);
        bean.setC(c);
        return bean;
    }

    private static Question question(String id, int required) {
        Question q = new Question();
        q.setQuestionId(id);
        q.setRequired(required);
        return q;
    }

    @Test
    public void choiceAnswerCountsOnlyWhenTheListHasAnOption() {
        // A list with an option counts; an empty list, null or an absent id do not.
        answer("q1", Arrays.asList(2));
        answer("q2", new ArrayList<Integer>());
        answer("q3", null);

        assertTrue(Paper.isHasAnswer(Paper.submitAnswerMap, "q1"));
        assertFalse(Paper.isHasAnswer(Paper.submitAnswerMap, "q2"));
        assertFalse(Paper.isHasAnswer(Paper.submitAnswerMap, "q3"));
        assertFalse(Paper.isHasAnswer(Paper.submitAnswerMap, "missing"));
    }

    @Test
    public void shortAnswerEndingInEmptyTextIsUnanswered_aFilePartMakesItAnswered() {
        List<ShortAnswerBean> onlyEmptyText = new ArrayList<>();
        onlyEmptyText.add(text(""));
        answer("e1", onlyEmptyText);

        // A photo part counts even without a path or id, and even though an empty text part
        // follows it.
        List<ShortAnswerBean> withFile = new ArrayList<>();
        ShortAnswerBean<AnsFileBean> file = new ShortAnswerBean<>();
        file.setT(ShortAnswerBean.T_Photo);
        file.setC(new AnsFileBean());
        withFile.add(file);
        withFile.add(text(""));
        answer("e2", withFile);

        List<ShortAnswerBean> withText = new ArrayList<>();
        withText.add(text("答案"));
        answer("e3", withText);

        assertFalse(Paper.isHasAnswer(Paper.submitAnswerMap, "e1"));
        assertTrue(Paper.isHasAnswer(Paper.submitAnswerMap, "e2"));
        assertTrue(Paper.isHasAnswer(Paper.submitAnswerMap, "e3"));
    }

    @Test
    public void requiredUnansweredQuestionsBlockOnlyQuestionnaires() {
        answer("q1", Arrays.asList(0));
        List<Question> questions = Arrays.asList(question("q1", 1), question("q2", 1), question("q3", 0));

        // q2 and q3 are unanswered, so 2, whether or not they are required.
        assertEquals(2, Paper.getNoAnswerNumber(questions));
        // Under TYPE_PAPER required questions block nothing, so 0.
        assertEquals(0, Paper.getMustNoAnswerNumber(questions));

        Paper.setCurrentType(Paper.TYPE_QUESTIONNAIRE);
        // As a questionnaire, only q2 is both required and unanswered, so 1.
        assertEquals(1, Paper.getMustNoAnswerNumber(questions));
    }
}
