/*
 * Inflates the twitterdetail layout, puts the given avatar in its image and the status text in its
 * text view, and adds the whole layout to fill this view.
 */
package com.qualenia.twitter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welridex.R;

import winterwell.jtwitter.Twitter;

/**
 * One status with the account's avatar.
 */
public class TwitterDetailView extends LinearLayout {

	public TwitterDetailView(Activity context, Twitter.Status status, Drawable avatar) {
		super(context);
		View v = LayoutInflater.from(context).inflate(R.layout.twitterdetail, null);
		((ImageView) v.findViewById(R.id.avatar)).setImageDrawable(avatar);
		((TextView) v.findViewById(R.id.text)).setText(status.getText());
		addView(v, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	}
}
