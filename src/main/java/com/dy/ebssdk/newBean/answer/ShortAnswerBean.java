/*
 * Holds one part of a short answer as a type tag t and content c; the tag decides which content
 * class is read. The tag constants fall into four non-file kinds and the rest, which isFileType
 * treats as files. The attach count reads the answer map shared through Paper.
 */
package com.dy.ebssdk.newBean.answer;

import com.dy.ebssdk.newBean.Paper;

import java.util.List;
import java.util.Map;

public class ShortAnswerBean<T extends AnsShort> {
	private String t;
	private T c;

	public String getT() {
		return t;
	}

	public void setT(String t) {
		this.t = t;
	}

	public T getC() {
		return c;
	}

	public void setC(T c) {
		this.c = c;
	}

	public static final String T_Text = "text";
	public static final String T_Code = "markdown";
	public static final String T_Link = "link";
	public static final String T_WebVideo = "embed";

	public static final String T_File = "attach";
	public static final String T_Photo = "image";
	public static final String T_Audio = "audio";
	public static final String T_Video = "video";
	public static final String T_Flash = "flash";

	public static boolean isFileType(String type){
		// Anything other than the four non-file tags, null or unknown tags included, counts as a
		// file type.
		return !(T_Text.equals(type) || T_Code.equals(type) || T_Link.equals(type) || T_WebVideo.equals(type));
	}

	/**
	 * 获取简答题中所有附件的个数
	 */
	public static int getShortAnswerAttachCount(String _questionId) {
		// Counts every element of the stored answer list, not only file entries; 0 when the
		// question has no entry or its answer is not a List.
		int count = 0;

		Map<String, Object> qMap = Paper.submitAnswerMap.get(_questionId);
		if (qMap != null) {
			Object answer = qMap.get("answer");
			List<ShortAnswerBean> urlList = answer instanceof List ? (List<ShortAnswerBean>) answer : null;
			if (urlList != null) {
				count = urlList.size();
			}
		}
		return count;
	}
}
