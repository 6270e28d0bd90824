/*
 * Empty base type bounding ShortAnswerBean content; answer content kinds extend it.
 */
package com.dy.ebssdk.newBean.answer;

public class AnsShort {
	public AnsShort(){

	}
}
