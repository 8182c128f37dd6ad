/*
 * Plain holder for one tab element of the configuration, filled by LoaderActivity.init.
 */
package com.qualenia;

import android.graphics.drawable.Drawable;

/**
 * One configured app: its view kind (home, bio, photos, ...), guid, tab title and tab icon.
 */
public class AppInfo {
	public String name;
	public String guid;
	public String title;
	public Drawable icon;
}
