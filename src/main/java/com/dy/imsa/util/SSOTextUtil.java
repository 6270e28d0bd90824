/*
 * Finds every non-overlapping occurrence of keyword in source. For each one, in order, it returns
 * the start offset and an end offset equal to the start plus the keyword length.
 */
package com.dy.imsa.util;

import com.dy.imsa.bean.TextKeyWordIndex;

import java.util.ArrayList;
import java.util.List;

public class SSOTextUtil {
	public static List<TextKeyWordIndex> getKeyWordIndex(String keyword, String source) {
		int index = 0;
		List<TextKeyWordIndex> list = new ArrayList<TextKeyWordIndex>();
		if(source == null || source.equals("")) return list;
		// 空关键字会导致死循环
		if(keyword.isEmpty()) return list;
		do {
			index = source.indexOf(keyword, index);
			if(index == -1) break;
			TextKeyWordIndex textKeyWordIndex = new TextKeyWordIndex(index, index + keyword.length());
			list.add(textKeyWordIndex);
			// Skips past the match so occurrences do not overlap: "aa" in "aaaa" gives 0-2 and
			// 2-4, not 1-3.
			index += keyword.length();
		}while(index < source.length());
		return list;
	}
}
