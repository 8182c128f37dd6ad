/*
 * Stand-in for the Facebook SDK, a sign-in service that can't be had here: the members that
 * ShareDialog calls. Every dialog is cancelled.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Facebook {

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	/**
	 * Reports a cancel at once and shows no sign-in, unlike the SDK's authorize, which opens a
	 * login dialog.
	 */
	public void authorize(Activity activity, String appId, String[] permissions, DialogListener listener) {
		listener.onCancel();
	}

	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
		listener.onCancel();
	}
}
