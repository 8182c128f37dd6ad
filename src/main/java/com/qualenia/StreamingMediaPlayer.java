/*
 * Downloads a URL to a temporary file in the cache directory on a worker thread, posting
 * percentages to a progress bar, then plays the file with a new MediaPlayer. All view and player
 * work goes through handler, so it runs on the thread that created this object. release is meant
 * for that same thread, and play checks released there before it starts.
 */
package com.qualenia;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads a song in the background, showing how far on the progress bar, then plays the
 * downloaded file.
 */
public class StreamingMediaPlayer {
	private static final String TAG = "StreamingMediaPlayer";

	private Context context;
	private ProgressBar progressBar;
	/**
	 * Bound to the looper of the constructing thread, which must have one.
	 */
	private Handler handler = new Handler();
	private MediaPlayer mediaPlayer;
	private boolean released;

	public StreamingMediaPlayer(Context context, ProgressBar progressBar) {
		this.context = context;
		this.progressBar = progressBar;
	}

	/**
	 * lengthSeconds is only logged.
	 */
	public void startStreaming(final String url, int lengthSeconds) throws IOException {
		Log.v(TAG, "Stream " + url + " of " + lengthSeconds + "s");
		final File file = File.createTempFile("song", ".dat", context.getCacheDir());
		progressBar.setProgress(0);
		new Thread() {
			public void run() {
				try {
					download(url, file);
					handler.post(new Runnable() {
						public void run() {
							play(file);
						}
					});
				} catch (IOException e) {
					Log.e(TAG, e.toString());
				}
			}
		}.start();
	}

	private void download(String url, File file) throws IOException {
		URLConnection conn = new URL(url).openConnection();
		// getContentLength returns -1 when the server sends no length; the percentage then stays
		// 0.
		final int total = conn.getContentLength();
		InputStream in = conn.getInputStream();
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buf = new byte[16384];
			int read = 0;
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
				read += n;
				// 100L keeps the product in long: 8,192,000 bytes of a 16,384,000-byte file gives
				// 50, while 100 * read in int would overflow past about 21 MB.
				final int percent = total > 0 ? (int) (100L * read / total) : 0;
				handler.post(new Runnable() {
					public void run() {
						progressBar.setProgress(percent);
					}
				});
			}
		} finally {
			out.close();
			in.close();
		}
	}

	private void play(File file) {
		if (released) {
			return;
		}
		try {
			MediaPlayer player = new MediaPlayer();
			player.setDataSource(file.getAbsolutePath());
			player.prepare();
			player.start();
			// Assigned only after start, so getMediaPlayer stays null if setDataSource or prepare
			// throws.
			mediaPlayer = player;
		} catch (IOException e) {
			Log.e(TAG, e.toString());
		}
	}

	/** Releases the player; a song still downloading then does not play. Runs on the UI thread. */
	public void release() {
		released = true;
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
	}

	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}
}
