/*
 * Launches the app through AppHarness, then prints the window title, the label of each of the
 * first five tabs and the visible texts of the current tab.
 */
package com.qualenia;

import static org.robolectric.Shadows.shadowOf;

import android.widget.TabHost;
import android.widget.TextView;

import com.welridex.R;

import org.junit.Test;

/**
 * Starts the app as its launcher would, under Robolectric as the host, against the backend
 * stand-in, and prints what the first screen shows. Not a test: mvn test -Dtest=AppStart
 */
public class AppStart extends AppHarness {

	@Test
	public void start() {
		startMain();
		TabHost tabHost = main.getTabHost();
		System.out.println("Title: " + main.getTitle());
		for (int i = 0; i < Global.appList.size() && i < 5; i++) {
			AppInfo app = Global.appList.get(i);
			// the tags that MainTabActivity gives its tabs
			String tag = i == 4 && Global.appList.size() > 5 ? "more|more" : app.name + "|" + app.guid + "|" + i;
			TabHost.TabSpec spec = shadowOf(tabHost).getSpecByTag(tag);
			TextView name = (TextView) shadowOf(spec).getIndicatorAsView().findViewById(R.id.name);
			System.out.println("Tab: " + name.getText());
		}
		System.out.println("Current tab shows: " + texts(tabHost.getCurrentView()));
	}
}
