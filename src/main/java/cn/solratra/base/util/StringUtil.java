/*
 * Holds null-safe checks for blank strings.
 */
package cn.solratra.base.util;

import java.util.Random;

/**
 * 字符相关工具类
 */
public final class StringUtil {
	
	/**
	 * Random object.
	 */
	private static Random random = new Random();


	// usual chars for alphanumeric stuff
	
	private static final StringBuffer DIGITS = new StringBuffer("0123456789");
	
	private static final StringBuffer LETTERS = new StringBuffer(
            "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");
	
	private static final StringBuffer ALPHANUMERIC = new StringBuffer(
	        "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");

	/**
	 * Is Blank?
	 */
	public static boolean isBlank(String value) {
		// Null, empty and whitespace-only strings such as "  " count as blank, since trim strips
		// leading and trailing spaces and control characters.
		return value == null || value.trim().length() == 0;
	}
	
	/**
	 * Is not blank?
	 */
	public static boolean isNotBlank(String value) {
		// Always the exact negation of isBlank.
		return value != null && value.trim().length() != 0;
	}
	
	
}
