/*
 * Base for Robolectric runs of the whole app. setUpHost makes sure a backend process answers and
 * routes AsyncTask work into a paused executor. The helpers then drive the app as a user would,
 * calling settle after each action so background work and looper messages have finished before the
 * caller looks at views. main is set by startMain and used by the other helpers.
 */
package com.qualenia;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.welridex.R;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The host's part: starts the backend stand-in, runs the app's background work, plays what the
 * media player is given, and opens the app from its launcher activity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
	/**
	 * AsyncTask work queues here and runs only when settle calls runAll.
	 */
	protected final PausedExecutorService executor = new PausedExecutorService();
	protected MainTabActivity main;

	@Before
	public void setUpHost() throws Exception {
		if (!backendUp()) {
			startBackend();
		}
		ShadowPausedAsyncTask.overrideExecutor(executor);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200000, 0));
		// a new process: no navigation history left by an earlier run
		ViewSwitchController.getInstance().setStart(() -> { });
		ViewSwitchController.getInstance().goBack();
		System.setProperty("twitter.user", "sampleartist");
	}

	static boolean backendUp() {
		// A successful connection to port 80 on the loopback address means a backend is already
		// listening, so no second one is started.
		try (Socket s = new Socket("127.0.0.1", 80)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	static void startBackend() throws Exception {
		String java = System.getProperty("java.home") + "/bin/java";
		// Runs the backend source file with the current JVM's java launcher; its output goes to
		// this process's console.
		Process p = new ProcessBuilder(java, "stubs/backend/Backend.java").inheritIO().start();
		Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
		// Polls up to 300 times at 100 ms, about 30 seconds, and returns even if the backend never
		// comes up.
		for (int i = 0; i < 300 && !backendUp(); i++) {
			Thread.sleep(100);
		}
	}

	static void stopBackend() throws Exception {
		// Stops every descendant process of this JVM, then waits up to 100 polls of 100 ms for the
		// port to close.
		ProcessHandle.current().descendants().forEach(ProcessHandle::destroy);
		for (int i = 0; i < 100 && backendUp(); i++) {
			Thread.sleep(100);
		}
	}

	/** Runs the queued background work and the main looper until both are idle. */
	protected void settle() {
		// Background results are posted back to the main looper and may queue more background
		// work, so the loop alternates until runAll finds nothing; the last idle runs what the
		// final batch posted.
		do {
			shadowOf(getMainLooper()).idle();
		} while (executor.runAll() > 0);
		shadowOf(getMainLooper()).idle();
	}

	/** Waits for the app's own threads (downloads) while the main looper runs. */
	protected void settleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
		// At most 200 rounds of 25 ms plus settle, about five seconds of sleeping, and it returns
		// quietly if done never turns true.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			settle();
		}
	}

	protected LoaderActivity launch() {
		LoaderActivity loader = Robolectric.buildActivity(LoaderActivity.class).setup().get();
		settle();
		return loader;
	}

	protected MainTabActivity startMain() {
		// The loader's postInit started MainTabActivity; that intent is reused here to build it.
		Intent next = shadowOf(launch()).getNextStartedActivity();
		main = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
		settle();
		return main;
	}

	/** Chooses tab i as a user would and returns its content. */
	protected View chooseTab(int i) {
		TabHost tabHost = main.getTabHost();
		tabHost.setCurrentTab(i);
		settle();
		return tabHost.getCurrentView();
	}

	protected void back() {
		main.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
		settle();
	}

	/** Taps row i of list as the list itself does. */
	protected void tapRow(ListView list, int i) {
		// A fresh row from the adapter, not the one on screen; if the row's own click listener
		// handles the click, the list's listener is not called.
		View row = list.getAdapter().getView(i, null, list);
		if (!row.performClick()) {
			list.performItemClick(row, i, i);
		}
		settle();
	}

	/** Sends the message of the latest share dialog by email and returns it. */
	protected String sharedText() {
		ShadowDialog.getLatestDialog().findViewById(R.id.email).performClick();
		return shadowOf(main).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
	}

	/** Text of every shown TextView under v, in order. */
	static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		// Invisible and gone subtrees add nothing; the rest is walked depth first.
		if (v.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				out.addAll(texts(g.getChildAt(i)));
			}
		}
		return out;
	}

	/** The rows of list as the user sees them. */
	static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.add(String.join(" ", texts(list.getAdapter().getView(i, null, list))));
		}
		return out;
	}
}
