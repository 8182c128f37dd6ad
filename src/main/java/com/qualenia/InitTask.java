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
	private String Error = null;
	
	public InitTask(IWaitNeeded m, Context r, String msg) {
		if(!(r instanceof Context)) {
		    Log.e(TAG, "Instance of Context required");
		}
		main = m;
		context = r;
		this.msg = msg;
		dialog = new ProgressDialog(r);
	}
	
	public InitTask(IWaitNeeded m, Context r) {
		this(m, r, r.getString(R.string.downloading));
	}
	
	public InitTask(IWaitNeeded m) {
		this(m, (Context)m, "Downloading...");
	}
	
	public InitTask(IWaitNeeded m, String msg) {
		this(m, (Context)m, msg);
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
        if(Error!=null) {
       		Toast.makeText(context, Error, Toast.LENGTH_LONG).show();
        }
        main.postInit();
    }
}
