/*
 * Stand-in for the Facebook SDK (a sign-in and publish service that can't be had here). It signs
 * nobody in and posts nothing: it logs what would be published and answers as a finished dialog.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class Facebook {

	public static final String LOG_TAG = "Facebook";

	public Facebook(String appId) {
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		listener.onComplete(new Bundle());
	}

	/**
	 * Logs the action and each parameter, then answers onComplete once the caller has returned,
	 * as a dialog that the user closes later would.
	 */
	public void dialog(Context context, String action, Bundle parameters, final DialogListener listener) {
		Log.i(LOG_TAG, "dialog " + action);
		for (String key : parameters.keySet()) {
			Log.i(LOG_TAG, key + "=" + parameters.getString(key));
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(new Bundle());
			}
		});
	}

	public static interface DialogListener {
		public void onComplete(Bundle values);

		public void onFacebookError(FacebookError e);

		public void onError(DialogError e);

		public void onCancel();
	}
}
