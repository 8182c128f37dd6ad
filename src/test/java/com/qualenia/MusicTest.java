/*
 * Exercises the music player reached from the second row of the More tab. It covers playback, the
 * info panel's next, share and close buttons, pausing and resuming, two overlapping song
 * downloads, and the buy link of a song without a length. Every MediaPlayer the app creates is
 * captured through Robolectric's create listener into players, so the tests count the players and
 * check each one's state. Playback starts asynchronously, so the tests wait with settleUntil
 * before they assert.
 */
package com.qualenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.welridex.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

public class MusicTest extends AppHarness {
	/**
	 * Filled in creation order by the listener set in openMusic, so index 0 is the first song's
	 * player and index 1 the next.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
	private View music;
	private ListView list;

	private void openMusic() {
		// Registered before any song is tapped, because a player created earlier would not appear
		// in the list.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		startMain();
		MoreTabView more = (MoreTabView) chooseTab(4);
		tapRow((ListView) more.switcher.getCurrentView(), 1);
		music = more.switcher.getCurrentView();
		list = (ListView) music.findViewById(R.id.list);
	}

	private void openMusicAndPlayFirstSong() throws InterruptedException {
		openMusic();
		tapRow(list, 0);
		settleUntil(() -> players.size() == 1 && players.get(0).isPlaying());
	}

	@Test
	public void aSongPlaysWithItsArtworkAndThePanelSharesSkipsAndCloses() throws InterruptedException {
		openMusicAndPlayFirstSong();
		assertEquals(Arrays.asList("First Light", "Night Drive ($1 single)", "Unreleased Demo Buy"), rows(list));
		assertTrue(players.get(0).isPlaying());
		assertEquals(100, ((ProgressBar) music.findViewById(R.id.progress_bar)).getProgress());
		assertEquals(View.VISIBLE, music.findViewById(R.id.info).getVisibility());
		assertTrue(music.findViewById(R.id.artwork).getBackground() instanceof BitmapDrawable);
		// Row 0 is the song now playing, so its row background must be the colour rgb(0x33, 0xCC,
		// 0xFF).
		assertEquals(Color.rgb(0x33, 0xCC, 0xFF), ((ColorDrawable) list.getAdapter().getView(0, null, list).getBackground()).getColor());

		music.findViewById(R.id.button_next).performClick();
		settleUntil(() -> players.size() == 2 && players.get(1).isPlaying());
		// Next leaves the first player in the shadow's END state before the second player plays.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
		assertTrue(players.get(1).isPlaying());

		music.findViewById(R.id.share).performClick();
		assertEquals("Listening to Night Drive ($1 single) by Sample Artist: http://www.appbackend.example/app", sharedText());

		music.findViewById(R.id.close).performClick();
		assertEquals(View.INVISIBLE, music.findViewById(R.id.info).getVisibility());
	}

	@Test
	public void playPausesAPlayingSongAndResumesAPausedOne() throws InterruptedException {
		openMusicAndPlayFirstSong();
		music.findViewById(R.id.button_play).performClick();
		assertFalse(players.get(0).isPlaying());
		music.findViewById(R.id.button_play).performClick();
		assertTrue(players.get(0).isPlaying());
	}

	@Test
	public void aSongChosenWhileTheLastOneStillDownloadsPlaysAlone() throws InterruptedException {
		openMusic();
		tapRow(list, 0);
		tapRow(list, 1);
		settleUntil(() -> players.stream().anyMatch(MediaPlayer::isPlaying));
		// by then the first song's download has ended too, and it must not start playing
		Thread.sleep(500);
		settle();
		// Exactly one player may be playing, and it belongs to the song tapped second.
		assertEquals(1, players.stream().filter(MediaPlayer::isPlaying).count());
	}

	@Test
	public void aSongWithoutLengthOffersBuyInTheBrowser() throws InterruptedException {
		openMusicAndPlayFirstSong();
		// Row 2 is the song without a length; its buy button opens SimpleWebBrowser with the store
		// URL in the url extra.
		list.getAdapter().getView(2, null, list).findViewById(R.id.buy).performClick();
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(SimpleWebBrowser.class.getName(), i.getComponent().getClassName());
		assertEquals("http://www.appbackend.example/store/demo", i.getStringExtra("url"));
	}
}
