package com.dy.ebssdk.newBean.answer;

/**
 * A link part of a short answer (t "link", or "embed" for a web video).
 */
public class AnsLinkBean extends AnsShort {
	private String name;
	private String url;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
