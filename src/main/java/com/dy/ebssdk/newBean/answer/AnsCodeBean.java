package com.dy.ebssdk.newBean.answer;

/**
 * A code part of a short answer (t "markdown"), as written in EbsAddCodeActivity.
 */
public class AnsCodeBean extends AnsShort {
	private String markdown;

	public void setMarkdown(String markdown) {
		this.markdown = markdown;
	}
}
