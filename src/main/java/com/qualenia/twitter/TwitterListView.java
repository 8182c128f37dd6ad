/*
 * Shows an account's Twitter timeline as a list of status texts, each with the account avatar,
 * inside a ViewSwitcher. The constructor builds the list layout and hands the account to an
 * InitTask. init loads the avatar and timeline, caching both in Global so later instances reuse
 * them, and postInit binds the loaded statuses to the ListView. Tapping a row adds a detail view
 * to the switcher, registers this view with ViewSwitchController and flips to that detail view.
 */
package com.qualenia.twitter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.qualenia.Global;
import com.qualenia.IWaitNeeded;
import com.qualenia.InitTask;
import com.qualenia.NavigatableView;
import com.qualenia.ViewSwitchController;
import com.qualenia.WebHelper;
import com.welridex.R;

import java.util.ArrayList;
import java.util.List;

import winterwell.jtwitter.Twitter;

public class TwitterListView extends NavigatableView implements IWaitNeeded {

	// base URL for avatar images
	public static final String AVATAR_API = "http://img.tweetimag.es/i/";
	
	private static final String TAG = "TwitterListView";
	public static final String PREFS = "MyPrefsFile";
	
	// data
	private List<Twitter.Status> statuses;
	private Drawable avatar;
	
	// UI
	private Activity context;
	private View rootView;

	public TwitterListView(Activity context, String account) {
		super(context);

		// init member
		this.context = context;
		statuses = new ArrayList<Twitter.Status>();
	
		rootView = LayoutInflater.from(context).inflate(R.layout.twitterlist, null);
		switcher = new ViewSwitcher(context);
		switcher.addView(rootView);
		this.addView(switcher, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
				
		// init may take a while to return
		new InitTask(this, context).execute(account);
	}

	@Override
	public void init(String account) {
		// The avatar is fetched once and kept in Global; for account "abc" the URL is AVATAR_API
		// followed by "abc_n".
		if (Global.twitterAvatar == null) {
			Global.twitterAvatar = WebHelper.downloadDrawable(
					AVATAR_API + account + "_n");
		}
		avatar = Global.twitterAvatar;
		// reuse statuses cached globally, otherwise fetch and cache them
		if  (Global.twitterStatus != null) {
			statuses = Global.twitterStatus;
			Log.v(TAG, "Get previous statuses " + statuses.size());
		} else {
			try {
				Twitter twitter = new Twitter();
				statuses = twitter.getUserTimeline(account);
				Global.twitterStatus = statuses;
				Log.v(TAG, "Get twitter statuses " + statuses.size());				
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
		}
	}

	@Override
	public void postInit() {
		// Final so the anonymous click listener below can pass it on.
		final ListView lv = (ListView) rootView.findViewById(R.id.list);
		// The adapter is backed by the same statuses list as this view, so a clicked position
		// indexes the same status in both.
		lv.setAdapter(new TwitterItemAdapter(context,
				R.layout.twitteritem, statuses));
		lv.setTextFilterEnabled(true);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TwitterListView.this
						.onListItemClick(lv, view, position, id);
			}
		});
	}

	protected void onListItemClick(ListView listView, View view, int position,
			long id) {

		Twitter.Status status = statuses.get(position);
		Log.v(TAG, "Status clicked: " + status.getText());
		
		// Every click adds one more child to the switcher, and showNext moves from the current
		// child to the next one.
		switcher.addView(new TwitterDetailView(context, status, avatar));
		ViewSwitchController.getInstance().navigate(this);
		switcher.showNext();
	}

	@Override
	public String getTitle() {
		return context.getString(R.string.twitter);
	}

	private class TwitterItemAdapter extends ArrayAdapter<Twitter.Status> {

		public TwitterItemAdapter(Context context, int textViewResourceId,
				List<Twitter.Status> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			// A recycled row view is reused as is, and only its contents and background are reset
			// below.
			if (v == null) {
				v = LayoutInflater.from(context).inflate(
						R.layout.twitteritem, null);
			}

			Twitter.Status status = statuses.get(position);

			TextView title = (TextView) v.findViewById(R.id.title);
			ImageView image = (ImageView) v.findViewById(R.id.avatar);
			
			// Rows alternate colors: rows 0, 2 and 4 get tableCellBgColor, while rows 1, 3 and 5
			// get tableCellBgAlterColor.
			if (position%2 == 0)
				v.setBackgroundColor(Global.tableCellBgColor);
			else
				v.setBackgroundColor(Global.tableCellBgAlterColor);

			image.setImageDrawable(avatar);
			title.setText(status.getText());
			
			return v;
		}

	}
}
