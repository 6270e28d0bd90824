/*
 * Deserializes one question's content with Gson and picks the answer element type per JSON object.
 * When the object has a "t" key, answers are read as integers; otherwise they are read as
 * QContentRichData. A JsonSyntaxException is printed and gives a null result instead of failing
 * the whole parse.
 */
package com.dy.ebssdk.newBean;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class QC_Deserializer implements JsonDeserializer<Object> {
    @Override
    public Object deserialize(JsonElement json, Type typeOfT,
                              JsonDeserializationContext context) throws JsonParseException {

        QuestionContent QC = null;
        try {
            JsonObject jsonObject = json.getAsJsonObject();
            String jsonStr = json.toString();
            // Only the key's presence counts: an explicit JSON null for "t" still selects the
            // integer branch.
            JsonElement jts = jsonObject.get("t");
            // answers are integers when "t" is present, rich data otherwise
            if (jts != null) {
                QC = Paper.initGson().fromJson(jsonStr,
                        new TypeToken<QuestionContent<Integer>>() {
                        }.getType());
            } else {
                QC = Paper.initGson().fromJson(jsonStr,
                        new TypeToken<QuestionContent<QContentRichData>>() {
                        }.getType());
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        // Null when parsing failed. A non-object element throws IllegalStateException from
        // getAsJsonObject, which this catch does not handle.
        return QC;
    }
}
