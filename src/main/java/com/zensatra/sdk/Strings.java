/*
 * Joins two strings with +, so a null argument comes out as the text "null".
 */
package com.zensatra.sdk;

public final class Strings {
	public static String concat(String a, String b) {
		return a + b;
	}
}
