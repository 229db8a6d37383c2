/*
 * Holds app-wide constant strings: the app name, Facebook keys, and the tag that every log call in
 * these activities uses.
 */
package com.vallera;

public class GLOBALS {
	public final static String APP_NAME = "PH News";
	public final static String FACEBOOK_API = "YOUR_FACEBOOK_API_KEY";
	public final static String FACEBOOK_SECRET = "YOUR_FACEBOOK_SECRET";
	public final static String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";	
	public final static String PHLOGTAG = "vallera";	
}
