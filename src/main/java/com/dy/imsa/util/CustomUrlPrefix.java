/*
 * Looks up a URL prefix string or an int setting by key.
 */
package com.dy.imsa.util;

public interface CustomUrlPrefix {

	String getUrlPrefix(String type);
	
	int getInt(String type);
}
