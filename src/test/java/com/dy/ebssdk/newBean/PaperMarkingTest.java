/*
 * Checks how Paper marks objective answers against right answers parsed from question JSON. A Gson
 * built with QC_Deserializer for QuestionContent turns each JSON string into a QuestionInfo. That
 * question's content answers are then passed, with a user's answer list, to
 * Paper.isUserAnswerRight, or to isFillUserAnswerRight, which returns a count. Select questions
 * are marked as a set of option indices, so their order does not matter. Fill-ins are marked blank
 * by blank against each blank's accepted texts.
 */
package com.dy.ebssdk.newBean;

import android.app.Application;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Marking of objective answers against the right answers of a question as the question list
 * delivers it (parsed the way GetPaperData does).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PaperMarkingTest {

    private static QuestionInfo parse(String json) {
        // Registering QC_Deserializer makes Gson build the "c" object with that adapter rather
        // than by plain reflection over QuestionContent's fields.
        Gson gson = new GsonBuilder().registerTypeAdapter(QuestionContent.class, new QC_Deserializer()).create();
        return gson.fromJson(json, QuestionInfo.class);
    }

    @Test
    public void wordChoiceIsRightWhateverOrderTheOptionsWerePicked() {
        QuestionInfo q = parse("{\"i\":\"q1\",\"t\":\"e_sel\",\"c\":{\"t\":\"multi\",\"answers\":[0,2]}}");
        List rights = q.getC().getAnswers();
        // Gson's default for a number in an untyped list is Double, so this pins that the right
        // answers come out as Integer indices for Paper to compare with the user's Integer picks.
        assertTrue(rights.get(0) instanceof Integer);

        // The picks [2, 0] match the right answers [0, 2] in a different order and pass. [0] lacks
        // index 2 and fails. [0, 1] holds the wrong index 1 and fails.
        assertTrue(Paper.isUserAnswerRight(Paper.QUESTION_TYPE_SELECT, new ArrayList<>(Arrays.asList(2, 0)), rights));
        assertFalse(Paper.isUserAnswerRight(Paper.QUESTION_TYPE_SELECT, new ArrayList<>(Arrays.asList(0)), rights));
        assertFalse(Paper.isUserAnswerRight(Paper.QUESTION_TYPE_SELECT, new ArrayList<>(Arrays.asList(0, 1)), rights));
    }

    @Test
    public void fillInIsRightWhenEveryBlankHoldsOneOfItsAcceptedTexts() {
        QuestionInfo q = parse("{\"i\":\"q2\",\"t\":\"e_fill\",\"c\":{\"answers\":["
                + "{\"t\":\"text\",\"c\":{\"textArray\":[\"北京\",\"Beijing\"]}},"
                + "{\"t\":\"text\",\"c\":{\"textArray\":[\"天安门\"]}}]}}");
        List rights = q.getC().getAnswers();

        // "Beijing" is the second accepted text of blank one and "天安门" the only text of blank two,
        // so this passes. A wrong first blank fails. A single answer given for two blanks also
        // fails.
        assertTrue(Paper.isUserAnswerRight(Paper.QUESTION_TYPE_FILL, Arrays.asList("Beijing", "天安门"), rights));
        assertFalse(Paper.isUserAnswerRight(Paper.QUESTION_TYPE_FILL, Arrays.asList("上海", "天安门"), rights));
        assertFalse(Paper.isUserAnswerRight(Paper.QUESTION_TYPE_FILL, Arrays.asList("北京"), rights));
    }

    @Test
    public void fillInCountsTheBlanksThatMatch() {
        List<List<String>> rights = Arrays.asList(Arrays.asList("a", "b"), Arrays.asList("c"));
        // Here the right answers are plain lists of strings. "b" is in ["a","b"] and "x" is not in
        // ["c"], so 1 blank matches. "a" and "c" both match, giving 2.
        assertEquals(1, Paper.isFillUserAnswerRight(Paper.QUESTION_TYPE_FILL, Arrays.asList("b", "x"), rights));
        assertEquals(2, Paper.isFillUserAnswerRight(Paper.QUESTION_TYPE_FILL, Arrays.asList("a", "c"), rights));
    }
}
