/*
 * Plain holder for a url and two int bounds, start and end.
 */
package com.dy.imsa.ui.support;

class LinkSpec {
	int start;
	int end;
	String url;
}
