/*
 * Runs WebHelper.getBitlyShorten on the first argument off the UI thread, then on the UI thread
 * replaces every occurrence of placeholder in msg with the result and shows a ShareDialog.
 */
package com.qualenia;

import android.app.Activity;
import android.os.AsyncTask;

/**
 * Shortens a link in the background, then shows the share dialog with the message, the short
 * link standing in place of the placeholder word.
 */
public class ShareLinkTask extends AsyncTask<String, Void, String> {
	private Activity context;
	private String msg;
	private String placeholder;

	public ShareLinkTask(Activity context, String msg, String placeholder) {
		this.context = context;
		this.msg = msg;
		this.placeholder = placeholder;
	}

	@Override
	protected String doInBackground(String... url) {
		// Only the first url is used.
		return WebHelper.getBitlyShorten(url[0]);
	}

	@Override
	protected void onPostExecute(String link) {
		new ShareDialog(context, msg.replace(placeholder, link)).show();
	}
}
