/*
 * Static fields read and written across activities and views. LoaderActivity fills appList,
 * appName and appLink, and the list adapters read the colours and the font size. TwitterActivity
 * sets twitterDone for the activity that started it. Values last as long as the process and change
 * only where code assigns them.
 */
package com.qualenia;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.welridex.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import winterwell.jtwitter.Twitter;

/**
 * Process-wide state: the configuration loaded at launch, the app's colours and sizes, and the
 * Twitter data shared between views.
 */
public class Global {
	public static MainTabActivity mainActivity;
	public static MainTabActivity.TabViewFactory viewFactory;

	/**
	 * Tab configuration in document order; LoaderActivity.init replaces this list on each load.
	 */
	public static List<AppInfo> appList = new ArrayList<AppInfo>();
	public static String appName;
	public static String appLink;
	public static Drawable background;

	public static int navigationBarTintColor = Color.rgb(0x20, 0x30, 0x50);
	public static int tableCellBgColor = Color.rgb(0x22, 0x22, 0x22);
	public static int tableCellBgAlterColor = Color.rgb(0x38, 0x38, 0x38);
	public static int viewBgColor = Color.rgb(0x10, 0x10, 0x10);

	public static float homeQuickLinkFontSize = 18;
	public static float listEntryFontSize = 20;

	// link name of the home view -> its icon
	public static final HashMap<String, Integer> socialIcons = new HashMap<String, Integer>();
	static {
		socialIcons.put("bebo", R.drawable.bebo);
		socialIcons.put("facebook", R.drawable.facebook);
		socialIcons.put("flickr", R.drawable.flickr);
		socialIcons.put("last_fm", R.drawable.last_fm);
		socialIcons.put("linkedin", R.drawable.linkedin);
		socialIcons.put("myspace", R.drawable.myspace);
		socialIcons.put("orkut", R.drawable.orkut);
		socialIcons.put("twitter", R.drawable.twitter);
		socialIcons.put("yelp", R.drawable.yelp);
		socialIcons.put("youtube", R.drawable.youtube);
		socialIcons.put("website", R.drawable.website);
		socialIcons.put("call_me", R.drawable.call_me);
		socialIcons.put("email_me", R.drawable.email_me);
		socialIcons.put("custom", R.drawable.custom);
	}

	/**
	 * Set false when TwitterActivity starts, and true only after a status update succeeds.
	 */
	public static boolean twitterDone;
	public static Drawable twitterAvatar;
	public static List<Twitter.Status> twitterStatus;

	/**
	 * Needs mainActivity to be set first; until then this throws NullPointerException.
	 */
	public static void setTitle(String title) {
		mainActivity.setTitle(title);
	}
}
