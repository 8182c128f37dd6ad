/*
 * Checks the tabbed launch: the tab tags and labels, the More tab's list of further apps that open
 * inside that tab, back-key handling, and the network-error toasts that every view and the loader
 * give once the backend is stopped. Tab specs are looked up by tag through the Robolectric TabHost
 * shadow. Each tag joins a kind, an id and a position with '|', and the More tag has no position.
 */
package com.qualenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.qualenia.feed.FeedView;
import com.welridex.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LaunchTest extends AppHarness {

	@Test
	public void launchOpensTabsWithTheAppNameAndMoreAsFifthTab() {
		startMain();
		assertEquals("Sample Artist", main.getTitle().toString());
		List<String> labels = new ArrayList<String>();
		// Four feed tabs plus More make five tabs, and the fifth feed, feeds|f1|4, must have no
		// tab of its own, as asserted below.
		for (String tag : new String[] { "home|h1|0", "bio|b1|1", "photos|p1|2", "events|e1|3", "more|more" }) {
			TabHost.TabSpec spec = shadowOf(main.getTabHost()).getSpecByTag(tag);
			labels.add(((TextView) shadowOf(spec).getIndicatorAsView().findViewById(R.id.name)).getText().toString());
		}
		assertEquals(Arrays.asList("Home", "Bio", "Photos", "Events", "More"), labels);
		assertNull(shadowOf(main.getTabHost()).getSpecByTag("feeds|f1|4"));
	}

	@Test
	public void moreListsTheOtherAppsAndOpensThemInsideTheTab() {
		startMain();
		MoreTabView more = (MoreTabView) chooseTab(4);
		assertEquals("More", main.getTitle().toString());
		ListView list = (ListView) more.switcher.getCurrentView();
		assertEquals(Arrays.asList("News", "Music", "Videos", "About", "Links"), rows(list));

		tapRow(list, 0);
		assertEquals("News", main.getTitle().toString());
		assertTrue(more.switcher.getCurrentView() instanceof FeedView);

		// Choosing the More tab again while an app is open inside it resets the tab: the switcher
		// drops back to its single ListView and the title returns to More.
		chooseTab(4);
		assertEquals("More", main.getTitle().toString());
		assertEquals(1, more.switcher.getChildCount());
		assertTrue(more.switcher.getChildAt(0) instanceof ListView);
	}

	@Test
	public void backStepsBackAndRestoresTitleThenMovesTaskToBack() {
		startMain();
		MoreTabView more = (MoreTabView) chooseTab(4);
		tapRow((ListView) more.switcher.getCurrentView(), 3);
		assertEquals("About", main.getTitle().toString());

		back();
		assertEquals("More", main.getTitle().toString());
		assertTrue(more.switcher.getCurrentView() instanceof ListView);
		assertFalse(shadowOf(main).isTaskMovedToBack());

		// The second back has no view left to pop, so the activity moves its task to the back.
		back();
		assertTrue(shadowOf(main).isTaskMovedToBack());
	}

	@Test
	public void aTabWhoseFeedCannotBeLoadedSaysSo() throws Exception {
		startMain();
		stopBackend();
		String url = "http://www.appbackend.example/xml/feed.php?appid=YOUR_APP_ID";
		int shown = ShadowToast.shownToastCount();
		// Each constructor starts its own load of the same URL. With the backend stopped every
		// load fails, so after settle() there must be exactly nine new toasts, one per view, and
		// the latest must carry the network_error text.
		new HomeView(main, url);
		new BioView(main, url);
		new PhotoView(main, url);
		new EventView(main, url);
		new FeedView(main, url);
		new MusicView(main, url);
		new VideoView(main, url);
		new PageView(main, url);
		new LinkView(main, url, null);
		settle();
		assertEquals(shown + 9, ShadowToast.shownToastCount());
		assertEquals(main.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void launcherToastsNetworkErrorWhenBackendIsDown() throws Exception {
		stopBackend();
		LoaderActivity loader = launch();
		assertEquals(loader.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
		// The failed load starts no further activity.
		assertNull(shadowOf(loader).getNextStartedActivity());
	}
}
