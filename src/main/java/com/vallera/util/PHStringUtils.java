package com.vallera.util;

public class PHStringUtils {

	/**
	 * Turns the five XML entities back into characters. &amp;amp; goes last, so "&amp;lt;" becomes
	 * "&lt;" and not "<".
	 */
	public static String unescapeXML(String str) {
		return str.replace("&lt;", "<")
				.replace("&gt;", ">")
				.replace("&quot;", "\"")
				.replace("&apos;", "'")
				.replace("&amp;", "&");
	}
}
