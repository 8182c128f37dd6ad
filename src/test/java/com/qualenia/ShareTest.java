/*
 * Checks the share dialog opened by the Home tab's share button and the Twitter link in the Home
 * list. Sharing to Twitter goes through TwitterActivity, which is started for result with request
 * code 1. tweet() builds that activity by hand, lets it finish, and feeds its result back to the
 * tabs activity, whose toast reports success or failure. The Twitter stub decides the outcome from
 * the twitter.user system property and keeps posted statuses in memory.
 */
package com.qualenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.qualenia.twitter.TwitterActivity;
import com.qualenia.twitter.TwitterListView;
import com.welridex.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import winterwell.jtwitter.Twitter;

public class ShareTest extends AppHarness {
	private static final String MESSAGE = "Get Sample Artist's app: http://www.appbackend.example/app";

	private Dialog shareTheApp() {
		startMain();
		chooseTab(0).findViewById(R.id.share).performClick();
		return ShadowDialog.getLatestDialog();
	}

	/** Shares by Twitter and returns what the tabs activity toasts. */
	private String tweet() {
		shareTheApp().findViewById(R.id.twitter).performClick();
		// Robolectric records startActivityForResult instead of launching the activity, so the
		// test has to play both sides itself.
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(1, started.requestCode);
		assertEquals(MESSAGE, started.intent.getStringExtra("content"));
		// setup() runs the activity through create, start and resume, and settle() lets its queued
		// work run before the test checks that it finished.
		TwitterActivity twitter = Robolectric.buildActivity(TwitterActivity.class, started.intent).setup().get();
		settle();
		assertTrue(twitter.isFinishing());
		// Hands the child's result code and result intent back to the tabs activity, as
		// onActivityResult would receive them.
		shadowOf(main).receiveResult(started.intent, shadowOf(twitter).getResultCode(), shadowOf(twitter).getResultIntent());
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void twitterPostsTheMessageAndTheTabsToastDone() {
		assertEquals("Posted to Twitter", tweet());
		// The stub puts each new status at the head of the signed-in user's timeline, so index 0
		// is the post just made.
		assertEquals(MESSAGE, new Twitter().getUserTimeline("sampleartist").get(0).getText());
	}

	@Test
	public void twitterWithNoOneSignedInToastsFailed() {
		// Without twitter.user the stub's updateStatus throws, and the app must turn that into the
		// failure toast.
		System.clearProperty("twitter.user");
		assertEquals("Posting to Twitter failed", tweet());
	}

	@Test
	public void emailSendsTheMessageAndCloseDismisses() {
		Dialog dialog = shareTheApp();
		dialog.findViewById(R.id.email).performClick();
		Intent mail = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("text/plain", mail.getType());
		assertEquals("Sample Artist", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(MESSAGE, mail.getStringExtra(Intent.EXTRA_TEXT));
		dialog.findViewById(R.id.quit).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void twitterLinkShowsTheTimelineAndItsStatusesWithBackToTheLinks() {
		startMain();
		HomeView home = (HomeView) chooseTab(0);
		((ViewGroup) home.findViewById(R.id.list)).getChildAt(1).performClick();
		settle();
		assertEquals("Twitter", main.getTitle().toString());
		TwitterListView timeline = (TwitterListView) home.switcher.getCurrentView();
		ListView list = (ListView) timeline.findViewById(R.id.list);
		// Statuses posted in memory come first and outlive a single test, so only the last three
		// rows are fixed.
		List<String> rows = rows(list);
		assertEquals(Arrays.asList("Rehearsals start tomorrow, new songs in the set.", "Thanks for a great night at the Loft!",
				"The new album is mixed."), rows.subList(rows.size() - 3, rows.size()));
		assertNotNull(((ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.avatar)).getDrawable());

		tapRow(list, rows.size() - 1);
		View detail = timeline.switcher.getCurrentView();
		assertEquals(Arrays.asList("The new album is mixed."), texts(detail));
		assertNotNull(((ImageView) detail.findViewById(R.id.avatar)).getDrawable());

		// The two backs unwind two levels: from the status detail to the timeline, then from the
		// timeline to Home's links.
		back();
		assertEquals(1, timeline.switcher.getChildCount());
		assertEquals("Twitter", main.getTitle().toString());
		back();
		assertEquals(1, home.switcher.getChildCount());
		assertEquals("Home", main.getTitle().toString());
	}
}
