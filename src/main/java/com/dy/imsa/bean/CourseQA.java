/*
 * Holds a course FAQ sent in chat, reached through attrs.question, which carries a question and an
 * answer, each with text and image URLs. The two getters walk that nested chain and return an
 * empty string when a link is missing, so callers never need to check the nesting themselves.
 */
package com.dy.imsa.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 聊天中发送的课程常见问题(消息类型 117): attrs.question 的问题和回答.
 */
public class CourseQA implements Serializable {
    private static final long serialVersionUID = 1L;

    private String _id;
    private Attrs attrs;

    /**
     * Returns "" when attrs, question or content is null; a content present without text still
     * yields null.
     */
    public String getQuestionContent() {
        return attrs == null || attrs.question == null || attrs.question.content == null ? ""
                : attrs.question.content.text;
    }

    /**
     * Same null-walk as the question, but through question.answer.
     */
    public String getAnswerContent() {
        return attrs == null || attrs.question == null || attrs.question.answer == null ? ""
                : attrs.question.answer.text;
    }

    static class Attrs implements Serializable {
        private static final long serialVersionUID = 1L;
        Question question;
    }

    static class Question implements Serializable {
        private static final long serialVersionUID = 1L;
        Content content;
        Content answer;
    }

    static class Content implements Serializable {
        private static final long serialVersionUID = 1L;
        String text;
        List<String> imgs;
    }
}
