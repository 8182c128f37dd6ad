/*
 * Covers the remaining tab screens: Home's links, nav bar and share; the photo grid and its
 * dialog; the video list, its sorting and thumbnails; and Pages and Links from the More tab,
 * including feeds that hold a single item. One test steps the shared executor a task at a time to
 * show that recycled cells and rows never show another item's picture. Another serves a PNG from a
 * local socket to show that WebHelper's downloads close their connections. Browser links are
 * checked by building SimpleWebBrowser from the started intent and reading the URL its WebView
 * loaded.
 */
package com.qualenia;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.welridex.R;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class TabsTest extends AppHarness {
	/**
	 * Tests append a script name, an appid and sometimes a guid. With a guid the backend answers
	 * the file named after it inside the script's path, for example xml/page.php/press.
	 */
	private static final String XML = "http://www.appbackend.example/xml/";

	/** Opens the app listed at row i of the More tab. */
	private View openFromMore(int i) {
		MoreTabView more = (MoreTabView) chooseTab(4);
		tapRow((ListView) more.switcher.getCurrentView(), i);
		return more.switcher.getCurrentView();
	}

	/**
	 * Robolectric does not start the activity, so the browser is built from the recorded intent to
	 * see which URL its WebView loads on setup.
	 */
	private void assertBrowserOpens(String url) {
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(SimpleWebBrowser.class.getName(), i.getComponent().getClassName());
		SimpleWebBrowser browser = Robolectric.buildActivity(SimpleWebBrowser.class, i).setup().get();
		assertEquals(url, shadowOf((WebView) browser.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void homeShowsLinksOpensThemTogglesTheBarAndSharesTheApp() {
		startMain();
		HomeView home = (HomeView) chooseTab(0);
		ViewGroup links = (ViewGroup) home.findViewById(R.id.list);
		assertEquals("Official website", texts(links.getChildAt(0)).get(0));
		// getCreatedFromResId proves the icon came from R.drawable.website, not just that some
		// drawable is set.
		assertEquals(R.drawable.website, shadowOf(((ImageView) links.getChildAt(0).findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());

		links.getChildAt(0).performClick();
		assertBrowserOpens("http://www.appbackend.example/");
		// Link 3 is a phone link, so it becomes an ACTION_VIEW intent with a tel: URI instead of a
		// browser start.
		links.getChildAt(3).performClick();
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, call.getAction());
		assertEquals("tel:5550100", call.getDataString());

		// Hiding the nav bar reveals show_link, and clicking show_link brings the bar back and
		// hides the link itself.
		home.findViewById(R.id.hide).performClick();
		assertEquals(View.INVISIBLE, home.findViewById(R.id.nav).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.show_link).getVisibility());
		home.findViewById(R.id.show_link).performClick();
		assertEquals(View.VISIBLE, home.findViewById(R.id.nav).getVisibility());
		assertEquals(View.INVISIBLE, home.findViewById(R.id.show_link).getVisibility());

		home.findViewById(R.id.share).performClick();
		assertEquals("Get Sample Artist's app: http://www.appbackend.example/app", sharedText());
	}

	@Test
	public void photosFillTheGridAndOpenInADialogToShare() {
		startMain();
		GridView grid = (GridView) ((ViewGroup) chooseTab(2)).getChildAt(0);
		assertEquals(3, grid.getAdapter().getCount());
		for (int i = 0; i < 3; i++) {
			assertNotNull(((ImageView) grid.getAdapter().getView(i, null, grid)).getDrawable());
		}
		// Kept so that assertSame can require the dialog to show this very bitmap object, not an
		// equal copy.
		Bitmap loaded = ((BitmapDrawable) ((ImageView) grid.getAdapter().getView(0, null, grid)).getDrawable()).getBitmap();

		grid.performItemClick(null, 0, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertSame(loaded, ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.imgview)).getDrawable()).getBitmap());
		dialog.findViewById(R.id.done).performClick();
		assertFalse(dialog.isShowing());

		grid.performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.share).performClick();
		assertFalse(ShadowDialog.getLatestDialog() instanceof ShareDialog);
		settle();
		assertTrue(sharedText().matches(Pattern.quote("On stage ($5 night) by Sample Artist: http://bit.ly/") + "\\w+"));
	}

	private ListView openVideos() {
		View videos = openFromMore(2);
		assertEquals("Videos", main.getTitle().toString());
		return (ListView) videos.findViewById(R.id.list);
	}

	@Test
	public void videosListOpenAndShare() {
		startMain();
		ListView list = openVideos();
		assertEquals(Arrays.asList("Live at the Loft ($5 night)", "First Light (official video)", "Studio diary"), rows(list));

		// Tapping a row sends the video's watch URL in an ACTION_VIEW intent instead of opening
		// the app's browser.
		tapRow(list, 2);
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.youtube.com/watch?v=studiodiary", view.getDataString());

		list.getAdapter().getView(0, null, list).findViewById(R.id.share).performClick();
		assertFalse(ShadowDialog.getLatestDialog() instanceof ShareDialog);
		settle();
		assertTrue(sharedText().matches(Pattern.quote("Watching Live at the Loft ($5 night) by Sample Artist: http://bit.ly/") + "\\w+"));
	}

	@Test
	public void everyVideoUrlGivesItsThumbnailWithOrWithoutParametersAfterTheId() {
		startMain();
		ListView list = openVideos();
		for (int i = 0; i < 3; i++) {
			// A non-null icon on every row shows that a thumbnail was found for each of the three
			// URL forms.
			assertNotNull(((ImageView) list.getAdapter().getView(i, null, list).findViewById(R.id.icon)).getDrawable());
		}
	}

	@Test
	public void spinnerShowsTheMostViewedFirstThenRecent() {
		startMain();
		ListView list = openVideos();
		Spinner spinner = (Spinner) ((View) list.getParent()).findViewById(R.id.spinner);
		// Position 1 orders the rows by views, most first; position 2 puts Live at the Loft first.
		spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 1, 1);
		assertEquals(Arrays.asList("First Light (official video)", "Studio diary", "Live at the Loft ($5 night)"), rows(list));
		list.performItemClick(null, 0, 0);
		// The click is observed through the VideoView log tag, and the newest entry must name the
		// row's title in the sorted order.
		List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag("VideoView");
		assertEquals("Video clicked: First Light (official video)", log.get(log.size() - 1).msg);
		spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 2, 2);
		assertEquals("Live at the Loft ($5 night)", rows(list).get(0));
	}

	/** Runs a new view's feed, then only the first of its downloads. */
	private void loadFeedAndFirstDownload() {
		for (int i = 0; i < 2; i++) {
			// Idling the main looper after each task applies the result that task posted before
			// the next task is taken.
			executor.runNext();
			shadowOf(getMainLooper()).idle();
		}
	}

	@Test
	public void recycledPhotoCellsAndVideoRowsShowNoPictureOfAnotherItem() {
		startMain();
		PhotoView photos = new PhotoView(main, XML + "photo.php?appid=YOUR_APP_ID");
		loadFeedAndFirstDownload();
		GridView grid = (GridView) photos.getChildAt(0);
		ImageView cell = (ImageView) grid.getAdapter().getView(0, null, grid);
		assertNotNull(cell.getDrawable());
		// Cell 0 is passed back as convertView for item 1, whose picture has not been downloaded
		// yet, so the recycled cell must come back empty rather than keep item 0's image.
		assertNull(((ImageView) grid.getAdapter().getView(1, cell, grid)).getDrawable());
		// Drains the remaining downloads before the video check reuses the same executor.
		settle();

		VideoView videos = new VideoView(main, XML + "video.php?appid=YOUR_APP_ID");
		loadFeedAndFirstDownload();
		ListView list = (ListView) videos.findViewById(R.id.list);
		View row = list.getAdapter().getView(0, null, list);
		assertNotNull(((ImageView) row.findViewById(R.id.icon)).getDrawable());
		assertNull(((ImageView) list.getAdapter().getView(1, row, list).findViewById(R.id.icon)).getDrawable());
	}

	@Test
	public void imageDownloadsLetTheirConnectionGo() throws Exception {
		byte[] png = Files.readAllBytes(Paths.get("stubs/backend/www/www.appbackend.example/photos/stage.png"));
		// Port 0 asks the system for any free port on the loopback address.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			String url = "http://127.0.0.1:" + server.getLocalPort() + "/stage.png";
			// The two download methods run in turn, each on its own thread, because each one
			// blocks on the socket this test answers.
			for (Runnable download : new Runnable[] { () -> WebHelper.downloadDrawable(url), () -> WebHelper.downloadBitmapDrawable(url) }) {
				new Thread(download).start();
				try (Socket client = server.accept()) {
					client.getOutputStream().write(("HTTP/1.1 200 OK\r\nConnection: close\r\nContent-Length: " + png.length + "\r\n\r\n").getBytes());
					client.getOutputStream().write(png);
					// This bounds the read loop below: if the app kept the connection open, read
					// would throw SocketTimeoutException after 3 s and the test would fail.
					client.setSoTimeout(3000);
					// the request, then the end of the stream once the app closes the connection
					while (client.getInputStream().read() != -1) {
					}
				}
			}
		}
	}

	@Test
	public void pagesListOpensAPageAndBackReturns() {
		startMain();
		PageView pages = (PageView) openFromMore(3);
		// The list lives in the switcher's first child; after a tap, the page's WebView becomes
		// the current view.
		ListView list = (ListView) pages.switcher.getChildAt(0).findViewById(R.id.list);
		assertEquals(Arrays.asList("Band", "Contact"), rows(list));

		tapRow(list, 0);
		assertEquals("Band", main.getTitle().toString());
		String html = shadowOf((WebView) pages.switcher.getCurrentView()).getLastLoadData().data;
		assertTrue(html, html.contains("<h2>Band</h2><p>Four players, one van.</p>"));

		back();
		assertEquals("Page", main.getTitle().toString());
		assertEquals(1, pages.switcher.getChildCount());
	}

	@Test
	public void aSinglePageShowsAtOnce() {
		startMain();
		// The guid asks for a single page, so the switcher's first child is already the WebView,
		// with no list in front of it.
		PageView page = new PageView(main, XML + "page.php?appid=YOUR_APP_ID&guid=press");
		settle();
		String html = shadowOf((WebView) page.switcher.getChildAt(0)).getLastLoadData().data;
		assertTrue(html, html.contains("<h2>Press kit</h2>"));
	}

	@Test
	public void linksListOpensTheBrowser() {
		startMain();
		ListView list = (ListView) ((LinkView) openFromMore(4)).switcher.getChildAt(0);
		assertEquals(Arrays.asList("Web shop", "Fan club"), rows(list));
		tapRow(list, 1);
		assertBrowserOpens("http://www.appbackend.example/fans/");
	}

	@Test
	public void aSingleLinkOpensTheBrowserAtOnceAndWhenFocusedAgain() {
		startMain();
		// With a guid the feed holds one link, so the browser opens as soon as the load settles,
		// without showing a list.
		LinkView link = new LinkView(main, XML + "link.php?appid=YOUR_APP_ID&guid=tickets", null);
		settle();
		assertBrowserOpens("http://www.appbackend.example/tickets/");
		// Focusing the view again starts the browser a second time for the same link.
		link.fireOnFocused();
		assertBrowserOpens("http://www.appbackend.example/tickets/");
	}
}
