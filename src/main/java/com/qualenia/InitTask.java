/*
 * Runs an IWaitNeeded's two-step load behind a progress dialog. onPreExecute shows the dialog on
 * the UI thread, and doInBackground passes the first argument to init on a worker thread.
 * onPostExecute then dismisses the dialog and calls postInit back on the UI thread, so postInit
 * always runs after init has returned.
 */
package com.qualenia;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.welridex.R;

public class InitTask extends AsyncTask <String, Void, Void> {
	private static final String TAG = "InitTask";
	private ProgressDialog dialog;
	private IWaitNeeded main;
	private Context context;
	private String msg;
	private String error = null;
	
	public InitTask(IWaitNeeded main, Context context, String msg) {
		if(!(context instanceof Context)) {
		    Log.e(TAG, "Instance of Context required");
		}
		this.main = main;
		this.context = context;
		this.msg = msg;
		dialog = new ProgressDialog(context);
	}
	
	public InitTask(IWaitNeeded main, Context context) {
		this(main, context, context.getString(R.string.downloading));
	}
	
	/**
	 * This constructor and the next cast main to Context, so main must itself be a Context or a
	 * ClassCastException is thrown.
	 */
	public InitTask(IWaitNeeded main) {
		this(main, (Context)main, "Downloading...");
	}
	
	public InitTask(IWaitNeeded main, String msg) {
		this(main, (Context)main, msg);
	}
	
	protected void onPreExecute() {
		dialog.setMessage(msg);
		dialog.show();
    }

	protected Void doInBackground(String... link) {
		if(link!=null)
	    	main.init(link[0]);
		else {
			main.init(null);
		}
		return null;
    }
	
    protected void onPostExecute(Void v) {
        dialog.dismiss();
        if(error!=null) {
       		Toast.makeText(context, error, Toast.LENGTH_LONG).show();
        }
        main.postInit();
    }
}
