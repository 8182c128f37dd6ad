/*
 * Activity with no layout that may post one status and then finishes. With action update, InitTask
 * passes the content extra to init and postInit follows; with any other action postInit runs at
 * once.
 */
package com.qualenia.twitter;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.qualenia.Global;
import com.qualenia.IWaitNeeded;
import com.qualenia.InitTask;
import com.welridex.R;

import winterwell.jtwitter.Twitter;

/**
 * Posts the "content" extra as a status (action "update"), records in Global.twitterDone whether
 * it went through and returns to the caller, whose onActivityResult reports it.
 */
public class TwitterActivity extends Activity implements IWaitNeeded {
	private static final String TAG = "TwitterActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reset first, so a result left by an earlier post is never reported for this one.
		Global.twitterDone = false;
		if ("update".equals(getIntent().getStringExtra("action"))) {
			new InitTask(this, getString(R.string.twitter_wait)).execute(getIntent().getStringExtra("content"));
		} else {
			postInit();
		}
	}

	public void init(String msg) {
		try {
			new Twitter().updateStatus(msg);
			Global.twitterDone = true;
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	public void postInit() {
		// Always RESULT_OK, even after a failed post; the caller has to read Global.twitterDone.
		setResult(RESULT_OK);
		finish();
	}
}
