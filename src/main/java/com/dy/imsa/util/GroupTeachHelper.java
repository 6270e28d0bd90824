/*
 * Persists per-group data in two private SharedPreferences files keyed by the caller's id. One
 * holds a JSON-encoded map of String to User under "groupTeach", and the other holds a plain
 * creator id string under "groupCreateId". Each read and write catches any exception and prints
 * it, so a failed find returns null and a failed save is silent.
 */
package com.dy.imsa.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dy.imsa.bean.User;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class GroupTeachHelper {

	private static final String DEFAULT_VALUE_KEY = "groupTeach";

	public static Map<String, User> find(Context context, String fid) {
		Map<String, User> gt = null;
		try {
			SharedPreferences share = context.getSharedPreferences(DEFAULT_VALUE_KEY, Context.MODE_PRIVATE);
			String gs = share.getString(fid, "");
			// A missing key yields the empty default and so an empty map. Malformed JSON makes
			// GsonUtil return null, so callers can receive null as well as a map.
			if (TextUtils.isEmpty(gs)) {
				gt = new HashMap<String, User>();
			} else {
				gt = com.aldeza.util.GsonUtil.fromJson(gs, new TypeToken<Map<String, User>>() {
				}.getType());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return gt;
	}

	public static void save(Context context, String fId, Map<String, User> map) {
		try {
			if (map == null) {
				// A null map is stored as "{}", so a later find gets an empty map rather than
				// null.
				map = new HashMap<String, User>();
			}
			SharedPreferences share = context.getSharedPreferences(DEFAULT_VALUE_KEY, Context.MODE_PRIVATE);
			// commit writes synchronously on the calling thread.
			share.edit().putString(fId, com.aldeza.util.GsonUtil.toJson(map)).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	public static String findGroupCreateUser(Context context, String fid) {
		String createUid = null;
		try {
			SharedPreferences share = context.getSharedPreferences("groupCreateId", Context.MODE_PRIVATE);
			// Returns the empty string, not null, when no creator id has been stored for this id.
			String gs = share.getString(fid, "");
			createUid = gs;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return createUid;
	}
	
	public static void saveGroupCreateUser(Context context, String fId, String createId) {
		try {

			SharedPreferences share = context.getSharedPreferences("groupCreateId", Context.MODE_PRIVATE);
			share.edit().putString(fId,createId).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
