package com.dy.ebssdk.newBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * One piece of rich content (title, option, explanation, answer of a fill-in blank): t names its
 * kind and c holds its values. c keeps every value the server sent, because the question is
 * handed back to the question page as JSON.
 */
public class QContentRichData implements Serializable {
    private String t;
    private Content c;

    public Content getC() {
        return c;
    }

    /**
     * The values of a piece of content by name. A fill-in answer lists its accepted texts under
     * "textArray".
     */
    public static class Content extends LinkedHashMap<String, Object> {

        /**
         * The accepted texts, or null when there are none.
         */
        public List<String> getTextArray() {
            Object value = get("textArray");
            if (!(value instanceof List)) {
                return null;
            }
            List<String> texts = new ArrayList<>();
            for (Object o : (List) value) {
                texts.add(o == null ? null : String.valueOf(o));
            }
            return texts;
        }
    }
}
