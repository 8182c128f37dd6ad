/*
 * Builds the view for a tab header from a shared layout, filling in a label and an icon; it keeps
 * no state.
 */
package com.qualenia;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welridex.R;

////////////////////////////////////////////////////////////////
/// TabIndicatorFactory
/// Create tab indicator views
////////////////////////////////////////////////////////////////
public class TabIndicatorFactory {

	public static View createIndicator(Context context, String name, Drawable res) {
		View v = LayoutInflater.from(context).inflate(R.layout.tab_indicator, null);
		TextView title = (TextView)v.findViewById(R.id.name);
		ImageView icon = (ImageView)v.findViewById(R.id.icon);
		
		// Names longer than 10 characters keep their first 8 and gain an ellipsis, so "Favourites
		// List" (15) becomes "Favourit...". Names of 10 or fewer characters pass through
		// unchanged.
		String tname = name;
		if (tname.length() > 10) {
			tname = tname.substring(0, 8) + "...";
		}
		title.setText(tname);
		icon.setImageDrawable(res);
		
		return v;
	}
}
