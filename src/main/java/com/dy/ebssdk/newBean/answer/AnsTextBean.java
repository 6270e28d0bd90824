package com.dy.ebssdk.newBean.answer;

/**
 * A text part of a short answer (t "text").
 */
public class AnsTextBean extends AnsShort {
	private String text;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
