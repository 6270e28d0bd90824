/*
 * Answers CustomUrlPrefix lookups from a metadata Bundle; a missing key gives null for strings and
 * 0 for ints.
 */
package com.dy.imsa.util;

import android.os.Bundle;

public class DefaultUrlPrefix implements CustomUrlPrefix {
	
	Bundle metaData;
	
	public DefaultUrlPrefix(Bundle metaData) {
		super();
		this.metaData = metaData;
	}

	@Override
	public String getUrlPrefix(String type) {
		return metaData.getString(type);
	}
	
	public int getInt(String type){
		return metaData.getInt(type);
	}

}
