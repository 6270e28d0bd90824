/*
 * Picks one of four backend environments from a saved preference and turns its fixed JSON table
 * into a map of service keys to addresses. getHost reads the preference, getHostDomainData parses
 * the matching table once and caches it, getAddress looks up single keys, and initBuild copies the
 * whole map into a request builder. switchHost only writes the preference and does not reset the
 * cached map. A new choice therefore reaches getHostDomainData only while domainMap is still null,
 * such as in a fresh process.
 */
package com.dy.kxmodule.help;

import android.content.Context;
import android.content.SharedPreferences;

import com.aldeza.file.helper.D;
import com.aldeza.obs.retrofit.helper.ConstructionImpl;
import com.aldeza.util.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.util.Map;
import java.util.Set;

/**
 * @describe 地址映射类
 */
public class KxDomainHelper {

	/**
	 * Preference key that stores the chosen environment name.
	 */
	private final static String DOMAIN_EKY = "host";

	/**
	 * Filled on the first getHostDomainData call and reused by every later call.
	 */
	private static Map<String, String> domainMap = null;


	/**
	 * dev, chk, chk2, release
	 */
	public static String getHost() {
		String temp = getShared().getString(DOMAIN_EKY, "");
		// Any value other than the four known names, including the empty default, falls back to
		// chk2; for example a saved "prod" yields chk2, so callers always get one of the four
		// names.
		if(temp == null || !( temp.equals("dev") || temp.equals("chk") || temp.equals("chk2") || temp.equals("release") )) {
			temp = "chk2";
		}
		return temp;
	}

	/**
	 * 环境切换
	 * @param host
	 */
	public static void switchHost(String host) {
		// commit writes the preference synchronously before returning.
		getShared().edit().putString(DOMAIN_EKY, host).commit();
	}

	public static Map<String, String> getHostDomainData() {
		if(domainMap == null) {
			String linkJon = "";
			// Because getHost always returns one of the four names, exactly one branch below sets
			// linkJon; each branch test calls getHost again and so rereads the preference.
			if(getHost().equals("dev")) {
				//dev
				linkJon = "{\"SRSRV\":\"https://sr.resources.example/sr\",\"srrel\":\"dev\",\"sso\":\"https://sso.dev.devhost.example\",\"rcp\":\"https://rcp.dev.devhost.example\",\"course\":\"https://course.dev.devhost.example\",\"appraise\":\"https://appraise.dev.devhost.example\",\"dms\":\"https://dms.dev.devhost.example\",\"fs\":\"https://fs.dev.devhost.example\",\"order\":\"https://order.dev.devhost.example\",\"imhs\":\"https://imshs.dev.devhost.example\",\"imsd\":\"https://imsd.dev.devhost.example\",\"pes\":\"https://pes.dev.devhost.example\",\"pes2\":\"https://pes2.dev.devhost.example\",\"ars\":\"https://ars.dev.devhost.example\",\"extra\":\"https://extra.dev.devhost.example\",\"count\":\"https://count.dev.devhost.example\",\"recruit\":\"https://recruit.dev.devhost.example\",\"host\":\"rcp.dev.devhost.example\",\"bbs\":\"https://bbs.dev.devhost.example\",\"mobile\":\"https://mobile.dev.devhost.example\",\"port\":\"14001\",\"appkey\":\"abccc\"}";
			} else if(getHost().equals("chk")) {
				//chk
				linkJon = "{\"SRSRV\":\"https://sr.resources.example/sr\",\"srrel\":\"chk\",\"sso\":\"https://sso.chk.devhost.example\",\"rcp\":\"https://rcp.chk.devhost.example\",\"course\":\"https://course.chk.devhost.example\",\"appraise\":\"https://appraise.chk.devhost.example\",\"dms\":\"https://dms.chk.devhost.example\",\"fs\":\"https://fs.chk.devhost.example\",\"order\":\"https://order.chk.devhost.example\",\"imhs\":\"https://imshs.chk.devhost.example\",\"imsd\":\"https://imsd.chk.devhost.example\",\"pes\":\"https://pes.chk.devhost.example\",\"pes2\":\"https://pes2.chk.devhost.example\",\"ars\":\"https://ars.chk.devhost.example\",\"extra\":\"https://extra.chk.devhost.example\",\"count\":\"https://count.chk.devhost.example\",\"recruit\":\"https://recruit.chk.devhost.example\",\"host\":\"rcp.chk.devhost.example\",\"bbs\":\"https://bbs.chk.devhost.example\",\"mobile\":\"https://mobile.chk.devhost.example\",\"port\":\"24001\",\"appkey\":\"abccc\"}";
			} else if(getHost().equals("chk2")) {
				//chk2
				linkJon = "{\"SRSRV\":\"http://sr.resources.example/sr\",\"srrel\":\"chk2\",\"sso\":\"https://sso.chk2.campusapp.example\",\"rcp\":\"https://rcp.chk2.campusapp.example\",\"course\":\"https://course.chk2.campusapp.example\",\"appraise\":\"https://appraise.chk2.campusapp.example\",\"dms\":\"https://dms.chk2.campusapp.example\",\"fs\":\"https://fs.chk2.campusapp.example\",\"order\":\"https://order.chk2.campusapp.example\",\"imhs\":\"http://imshs.chk2.campusapp.example\",\"imsd\":\"https://imsd.chk2.campusapp.example\",\"pes\":\"https://pes.chk2.campusapp.example\",\"pes2\":\"https://pes2.chk2.campusapp.example\",\"ars\":\"https://ars.chk2.campusapp.example\",\"extra\":\"https://extra.chk2.campusapp.example\",\"count\":\"https://count.chk2.campusapp.example\",\"recruit\":\"https://recruit.chk2.campusapp.example\",\"host\":\"rcp.chk2.campusapp.example\",\"bbs\":\"http://bbs.chk2.campusapp.example\",\"mobile\":\"https://mobile.chk2.campusapp.example\",\"port\":\"15001\",\"appkey\":\"abccc\"}";
			} else if(getHost().equals("release")) {
				//release
				linkJon = "{\"SRSRV\":\"http://sr.resources.example/sr\",\"srrel\":\"release\",\"sso\":\"https://sso.campusapp.example\",\"rcp\":\"https://www.campusapp.example\",\"course\":\"https://course.campusapp.example\",\"appraise\":\"https://appraise.campusapp.example\",\"dms\":\"https://dms.campusapp.example\",\"fs\":\"https://fs.campusapp.example\",\"order\":\"https://order.campusapp.example\",\"imhs\":\"http://imshs.campusapp.example\",\"imsd\":\"https://imsd.campusapp.example\",\"pes\":\"https://pes.campusapp.example\",\"pes2\":\"https://pes2.campusapp.example\",\"ars\":\"https://ars.campusapp.example\",\"extra\":\"https://extra.campusapp.example\",\"count\":\"https://count.campusapp.example\",\"recruit\":\"https://recruit.campusapp.example\",\"host\":\"www.campusapp.example\",\"bbs\":\"http://bbs.campusapp.example\",\"mobile\":\"https://mobile.campusapp.example\",\"port\":\"14001\",\"appkey\":\"abccc\"}";
			}

			// Parses the chosen JSON object into a string-to-string map; every table uses the same
			// keys, such as sso, fs, host and port, with environment-specific values.
			domainMap = (Map<String, String>) GsonUtil.fromJson(linkJon, new TypeToken<Map<String, String>>() {
			}.getType());
		}
		return domainMap;
	}

	/**
	 * @param key 路径关键字
	 * @return 路径
	 */
	public static String getAddress(String key) {
		// Returns null for a key absent from the table.
		return getHostDomainData().get(key);
	}

	private static SharedPreferences getShared() {
		// Uses a private preferences file named after the application's package name.
		return D.APP.getSharedPreferences(D.APP.getPackageName(), Context.MODE_PRIVATE);
	}


	/**
	 * Adds the host value and source ANDROID as default parameters, then each entry of the
	 * environment map as a global parameter, so host is added both ways; returns the same builder
	 * for chaining.
	 */
	public static ConstructionImpl.Build initBuild(ConstructionImpl.Build build) {
		String tempHost = getAddress("host");
		build.addDefaultParams("host", tempHost);
		build.addDefaultParams("source", "ANDROID");
		Map<String, String> domainMap = getHostDomainData();
		if(domainMap != null) {
			Set<String> keys = domainMap.keySet();
			for (String key : keys) {
				build.addGlobalParams(key, domainMap.get(key));
			}
		}
		return build;
	}
}
