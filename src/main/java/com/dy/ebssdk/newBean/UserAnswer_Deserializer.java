/*
 * Turns one user-answer JSON object into a QuestionGroup.Answer.UserAnswerData whose value type is
 * chosen by its "type" field: fill-in answers as String, choice and judge answers as Integer, and
 * every other type as ShortAnswerBean parts. The outer deserializer re-reads the element's text
 * with a separate Gson instead of the passed context. For short answers it uses its own Gson, in
 * which ShortAnswer_Deserializer reads each ShortAnswerBean met while parsing. That inner
 * deserializer picks each part's content class from the part's "t" tag.
 */
package com.dy.ebssdk.newBean;

import com.dy.ebssdk.newBean.answer.AnsCodeBean;
import com.dy.ebssdk.newBean.answer.AnsFileBean;
import com.dy.ebssdk.newBean.answer.AnsLinkBean;
import com.dy.ebssdk.newBean.answer.AnsShort;
import com.dy.ebssdk.newBean.answer.AnsTextBean;
import com.dy.ebssdk.newBean.answer.ShortAnswerBean;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class UserAnswer_Deserializer implements JsonDeserializer<Object> {
	/**
	 * Built once in the constructor with ShortAnswer_Deserializer registered for the raw
	 * ShortAnswerBean class, so parameterized forms such as ShortAnswerBean<AnsShort> also match;
	 * only the short-answer branches use it.
	 */
	private Gson g;
	
	public UserAnswer_Deserializer(){
		super();
		GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(ShortAnswerBean.class, new ShortAnswer_Deserializer());
        g = builder.create();
	}
	
	/**
	 * Returns null when the object has no "type" member, or when Gson throws a
	 * JsonSyntaxException, which is only printed; typeOfT and context are not used.
	 */
	@Override
	public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		QuestionGroup.Answer.UserAnswerData bean = null;
		try{
			JsonObject jobj  = json.getAsJsonObject();
			String jsonContent = json.toString();
			JsonElement typeElement = jobj.get("type");
			String questionType = typeElement==null?null:typeElement.getAsString();
			if(questionType==null)
				return null;
			else if("e_fill".equals(questionType)){//填空题解析为String类型
				// This local g shadows the field, so fill and choice answers do not go through the
				// field's Gson.
				Gson g = Paper.initGson();
				bean = g.fromJson(jsonContent, new TypeToken<QuestionGroup.Answer.UserAnswerData<String>>(){}.getType());
			}else if("e_sel".equals(questionType) || "single".equals(questionType) || "multi".equals(questionType) || "judge".equals(questionType)){//选择题解析为Integer类型
				Gson g = Paper.initGson();
				bean = g.fromJson(jsonContent, new TypeToken<QuestionGroup.Answer.UserAnswerData<Integer>>(){}.getType());
			}else if("e_text".equals(questionType)){//简答题
				// e_text and any unrecognised type are read the same way; for example
				// "type":"essay" also yields ShortAnswerBean parts.
				bean = g.fromJson(jsonContent, new TypeToken<QuestionGroup.Answer.UserAnswerData<ShortAnswerBean<AnsShort>>>(){}.getType());
			}else
				bean = g.fromJson(jsonContent, new TypeToken<QuestionGroup.Answer.UserAnswerData<ShortAnswerBean<AnsShort>>>(){}.getType());
		}catch(JsonSyntaxException e){
			e.printStackTrace();
		}
		return bean;
	}

	/**
	 * Reads one short-answer part; with no "t" member or an unknown tag it returns the JsonElement
	 * itself rather than a ShortAnswerBean, so callers may receive either.
	 */
	public static class ShortAnswer_Deserializer implements JsonDeserializer<Object> {

		@Override
		public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
			ShortAnswerBean bean = null;
			try{
				JsonObject jobj  = json.getAsJsonObject();
				String jsonContent = json.toString();
				JsonElement type = jobj.get("t");
				String type1 = type==null?null:type.getAsString();
				if(type1==null) {
					return json;
				}
				// Example: {"t":"image","c":{...}} matches T_Photo and is read as
				// ShortAnswerBean<AnsFileBean>; "embed" shares AnsLinkBean with "link", and the
				// five file tags all share AnsFileBean.
				switch (type1){
					case ShortAnswerBean.T_Code:
						Gson g = Paper.initGson();
						bean = g.fromJson(jsonContent, new TypeToken<ShortAnswerBean<AnsCodeBean>>(){}.getType());
						break;
					case ShortAnswerBean.T_Text:
						g = Paper.initGson();
						bean = g.fromJson(jsonContent, new TypeToken<ShortAnswerBean<AnsTextBean>>(){}.getType());
						break;
					case ShortAnswerBean.T_Link:
						g = Paper.initGson();
						bean = g.fromJson(jsonContent, new TypeToken<ShortAnswerBean<AnsLinkBean>>(){}.getType());
						break;
					case ShortAnswerBean.T_WebVideo:
						g = Paper.initGson();
						bean = g.fromJson(jsonContent, new TypeToken<ShortAnswerBean<AnsLinkBean>>(){}.getType());
						break;
					case ShortAnswerBean.T_File:
						g = Paper.initGson();
						bean = g.fromJson(jsonContent, new TypeToken<ShortAnswerBean<AnsFileBean>>(){}.getType());
						break;
					case ShortAnswerBean.T_Photo:
						g = Paper.initGson();
						bean = g.fromJson(jsonContent, new TypeToken<ShortAnswerBean<AnsFileBean>>(){}.getType());
						break;
					case ShortAnswerBean.T_Audio:
						g = Paper.initGson();
						bean = g.fromJson(jsonContent, new TypeToken<ShortAnswerBean<AnsFileBean>>(){}.getType());
						break;
					case ShortAnswerBean.T_Video:
						g = Paper.initGson();
						bean = g.fromJson(jsonContent, new TypeToken<ShortAnswerBean<AnsFileBean>>(){}.getType());
						break;
					case ShortAnswerBean.T_Flash:
						g = Paper.initGson();
						bean = g.fromJson(jsonContent, new TypeToken<ShortAnswerBean<AnsFileBean>>(){}.getType());
						break;
					default:
						return json;
				}
			}catch(JsonSyntaxException e){
				// A syntax error leaves bean null, so null is returned.
				e.printStackTrace();
			}
			return bean;
		}
	}
}
