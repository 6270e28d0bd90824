/*
 * Keeps the signed-in user's JSON and token in a process-wide static map, and parses the JSON into
 * SsoDataUsr on each read. The user id comes from ImDbI instead. The teacher-login flag lives in
 * the "dy_user" SharedPreferences, so clear() does not reset it.
 */
package com.dy.imsa.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dy.imsa.bean.SsoDataUsr;
import com.dy.imsa.db.ImDbI;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * app 用户数据
 */
public class AppUserData {
	
	public static final String KEY_USER_DATA = "user_data";
	public static final String KEY_USER_TOKEN = "user_token";
	/**
	 * Every caller shares this map with no locking; entries stay until clear() runs or the process
	 * ends.
	 */
	public static final HashMap<String, Object> mData = new HashMap<String, Object>();

	
	public static void clear() {
		mData.clear();
	}
	
	public static void setUserData(String data) {
		mData.put(KEY_USER_DATA, data);
	}
	
	/**
	 * Parses the stored string anew with Gson on each call. Returns null when nothing is stored,
	 * the value is not a String, or parsing throws.
	 */
	public static SsoDataUsr getUserData() {
		Object data = mData.get(KEY_USER_DATA);
		SsoDataUsr user = null;
		if (data != null && data instanceof String) {
			Gson gson = new Gson();
			try {
				user = gson.fromJson((String) data, new TypeToken<SsoDataUsr>() {}.getType());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return user;
	}
	
	public static void setToken(String token) {
		mData.put(KEY_USER_TOKEN, token);
	}
	
	public static String getToken() {
		return (String) mData.get(KEY_USER_TOKEN);
	}
	
	public static String getUid(Context context) {
		return ImDbI.loadMineId(context);
	}
	
	public static String getUsername() {
		String username = null;
		SsoDataUsr usr = getUserData();
		if (usr != null) {
			username = usr.getUsr();
		}
		return username;
	}
	
	public static boolean isLoginByTeacher(Context context){
		// Mode 0 is Context.MODE_PRIVATE.
		SharedPreferences pre =context.getSharedPreferences("dy_user", 0);
		return pre.getBoolean("isLoginByTeacher", false);
	}
	
	public static void setLoginByTeacher(Context context,boolean isTeaher){
		SharedPreferences pre =context.getSharedPreferences("dy_user", 0);
		SharedPreferences.Editor editor=pre.edit();
		editor.putBoolean("isLoginByTeacher", isTeaher);
		// commit() writes synchronously, so the flag is saved before this method returns.
		editor.commit();
	}
}
