/*
 * Drives the Bio, Events and More-tab feed screens of the running tabs activity through the
 * AppHarness helpers and checks what each shows. Each test starts the main activity, picks a tab
 * by index, and reads row texts, titles and the HTML handed to WebViews. Opening an event or a
 * feed entry pushes a detail view onto that tab's switcher and changes the activity title, and
 * back() must pop the detail and restore the list title.
 */
package com.qualenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;

import com.qualenia.feed.FeedView;
import com.welridex.R;

import java.util.Arrays;

import org.junit.Test;

public class BioEventFeedTest extends AppHarness {

	@Test
	public void bioShowsTheBiographyAsAPage() {
		startMain();
		WebView web = (WebView) chooseTab(1).findViewById(R.id.webview);
		// getLastLoadData is the Robolectric shadow's record of the last loadData call, so this
		// checks the HTML the view built itself rather than a URL it loaded.
		String html = shadowOf(web).getLastLoadData().data;
		assertTrue(html, html.contains("<h2>Sample Artist</h2><p>Sample Artist started playing"));
	}

	@Test
	public void eventsSplitIntoUpcomingAndPastAndOpenTheirDetailToShare() {
		startMain();
		EventView events = (EventView) chooseTab(3);
		ListView list = (ListView) events.findViewById(R.id.list);
		assertEquals(3, rows(list).size());
		Spinner spinner = (Spinner) events.findViewById(R.id.spinner);
		// The listener is called directly instead of clicking the spinner. Position 1 leaves only
		// the 2099 events and position 2 only the 2001 one, while position 0 showed all three
		// rows.
		spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 1, 1);
		assertEquals(Arrays.asList("Festival night Riverside Park 2099-07-02", "Album release show The Loft 2099-09-20"), rows(list));
		spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 2, 2);
		assertEquals(Arrays.asList("Spring tour opening Town Hall ($5 door) 2001-04-14"), rows(list));

		tapRow(list, 0);
		assertEquals("Spring tour opening", main.getTitle().toString());
		View detail = events.switcher.getCurrentView();
		assertEquals(Arrays.asList("Spring tour opening", "Town Hall ($5 door)", "2001-04-14", "Doors at 7 pm.", "Share"), texts(detail));
		detail.findViewById(R.id.share).performClick();
		assertEquals("Going to Spring tour opening at Town Hall ($5 door) on 2001-04-14 with Sample Artist: http://www.appbackend.example/app", sharedText());

		back();
		assertEquals("Event", main.getTitle().toString());
		// After back the switcher holds a single child again, so the detail view was removed and
		// not merely hidden behind the list.
		assertEquals(1, events.switcher.getChildCount());
	}

	@Test
	public void feedEntriesOpenTheirContentAndBackReturns() {
		startMain();
		MoreTabView more = (MoreTabView) chooseTab(4);
		tapRow((ListView) more.switcher.getCurrentView(), 0);
		FeedView feed = (FeedView) more.switcher.getCurrentView();
		ListView list = (ListView) feed.findViewById(R.id.list);
		assertEquals(Arrays.asList("New album announced 2026-11-02", "Tour dates are out 2026-10-15"), rows(list));

		tapRow(list, 1);
		assertEquals("Tour dates are out", main.getTitle().toString());
		String html = shadowOf((WebView) feed.findViewById(R.id.content)).getLastLoadData().data;
		assertTrue(html, html.contains("<h2>Tour dates are out</h2><p>See the Events tab for all dates.</p>"));

		back();
		assertEquals("Feed", main.getTitle().toString());
	}
}
