/*
 * Declares an empty class with no fields or behavior.
 */
package com.dy.ebssdk.api;

public class EbsMarkList {
}
