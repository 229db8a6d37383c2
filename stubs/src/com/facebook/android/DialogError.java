/*
 * Stand-in for the Facebook SDK (a sign-in and publish service that can't be had here). It signs
 * nobody in and posts nothing: it logs what would be published and answers as a finished dialog.
 */
package com.facebook.android;

public class DialogError extends Throwable {
}
