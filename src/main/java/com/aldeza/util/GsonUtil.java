/*
 * Wraps one shared Gson instance behind static helpers for writing and parsing JSON. Apart from
 * the single-argument toJson, the helpers print the stack trace of a failure and return null
 * instead of throwing, so callers must check results for null.
 */
package com.aldeza.util;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class GsonUtil {
	/**
	 * Created once when the class loads and shared by every helper; Gson instances are
	 * thread-safe, so concurrent callers can use it.
	 */
	private static Gson mGson = new Gson();

	public static Gson getInstance() {
		return mGson;
	}

	private GsonUtil() {

	}

	public static String toJson(Object src) {
		return getInstance().toJson(src);
	}

	public static String toJson(Object src, Type typeOfSrc) {
		String json = null;
		try {
			json = getInstance().toJson(src, typeOfSrc);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	public static <T> T fromJson(String json, Type typeOfT) {
		T t = null;
		try {
			// Only JsonSyntaxException is caught here, unlike the other fromJson overloads, so
			// other runtime failures reach the caller.
			t = getInstance().fromJson(json, typeOfT);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return t;
	}

	public static <T> T fromJson(String json, TypeToken<T> typeToken) {
		T t = null;
		try {
			t = getInstance().fromJson(json, typeToken.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return t;
	}

	public static <T> T fromJson(String json, Class<T> clazz) {
		T t = null;
		try {
			t = getInstance().fromJson(json, clazz);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return t;
	}

}
