/*
 * Shows a list of songs read from an XML feed, streams the one the user picks and shows its
 * artwork. The constructor inflates the music layout and hands the feed url to an InitTask. init
 * downloads and parses the feed into songs, and postInit then binds the list, the player buttons
 * and the info panel to those songs. Every selection, whether from the list, a row or the next
 * button, goes through onSelectMusic, which keeps currentPos, selectedMusic and the single
 * StreamingMediaPlayer in step. Artwork is fetched on plain threads that write into the shared
 * MusicInfo objects and repaint through updateArtwork on the UI thread.
 */
package com.qualenia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welridex.R;

import java.io.CharArrayReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class MusicView extends LinearLayout implements IWaitNeeded  {
	
	private static final String TAG = "MusicView";

	/**
	 * One song from the feed. length is -1.0 when the feed gives none or an empty value, and a
	 * negative length shows a buy button in its row and keeps onSelectMusic from streaming it.
	 * artworkImg stays null until a download thread fills it.
	 */
	public class MusicInfo {
		public String title;
		public String url;
		public Double length;
		public String artwork;
		public Drawable artworkImg;
		public String buyurl;
	}

	/**
	 * Kept as an Activity rather than a plain Context because updateArtwork needs runOnUiThread
	 * and the buy button starts another activity.
	 */
	private Activity context;
	/** Set when the feed cannot be downloaded or read; postInit then says so. */
	private boolean loadFailed;
	private View musicView;
	
	/**
	 * init replaces this with a fresh list. The adapter built in postInit wraps whichever list the
	 * field holds at that moment, so init has to finish before postInit.
	 */
	private ArrayList<MusicInfo> songs;
	private ArrayAdapter<MusicInfo> adapter;
	
	private View infoView;
	private ProgressBar progressBar;
	/**
	 * The song shown in the info panel. The adapter compares each row's song to it by reference to
	 * pick the highlighted row, and the share button and updateArtwork read it.
	 */
	private MusicInfo selectedMusic;
	private ImageView artworkView;
	
	private ImageView btnPlay;
	private ImageView btnNext;
	
	/**
	 * Index of the last selected song; the next button counts on from here.
	 */
	private int currentPos;
	
	/**
	 * At most one player exists at a time, because onSelectMusic releases the old one before
	 * creating the next.
	 */
	private StreamingMediaPlayer player;
	
	public MusicView(Activity context, String url) {
		super(context);
		
		this.context = context;
		songs = new ArrayList<MusicInfo>();

		// load music view
		
		musicView = LayoutInflater.from(context).inflate(R.layout.music, null);
		addView(musicView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
		// fetch songs
		new InitTask(this, context).execute(url);
		
	}

	@Override
	public void init(String url) {

		// Any failure to download, parse or read a required tag lands in the catch below and sets
		// loadFailed. songs then keeps the entries added before the error.
		try {

			// download XML feed
			String xml = WebHelper.getUrlContent(url);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// A parser that does not know these features throws ParserConfigurationException. That
			// is ignored, and parsing goes on with the factory defaults.
			try {
				// do not resolve external entities from the downloaded XML
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException ignored) {
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			// The text is handed to the parser as characters through a reader, so no encoding is
			// detected from bytes.
			Reader reader = new CharArrayReader(xml.toCharArray());
			Document doc = db.parse(new InputSource(reader));

			songs = new ArrayList<MusicInfo>();

			// Only direct children of the first musics element are read. Text nodes between the
			// elements fail the name check and are skipped.
			Node nl = doc.getElementsByTagName("musics").item(0);
			for (int i = 0; i < nl.getChildNodes().getLength(); i++) {
				Node node = nl.getChildNodes().item(i);
				if (node.getNodeName().equals("music")) {
					Element e = (Element) node;
					MusicInfo song = new MusicInfo();
					// title, url and artwork are required. If one of these elements is empty,
					// getFirstChild returns null, the chain throws, and the rest of the feed is
					// lost to the catch.
					song.title = e.getElementsByTagName("title").item(0).getFirstChild().getNodeValue().trim();
					song.url = e.getElementsByTagName("url").item(0).getFirstChild().getNodeValue().trim();
					song.buyurl = "";
					// buyurl and length may be empty elements, and both checks then keep the
					// defaults set just above.
					if (e.getElementsByTagName("buyurl").item(0).getFirstChild() != null &&
							e.getElementsByTagName("buyurl").item(0).getFirstChild().getNodeValue() != null) {
						song.buyurl = e.getElementsByTagName("buyurl").item(0).getFirstChild().getNodeValue().trim();
					}
					song.length = -1.0;
					if (e.getElementsByTagName("length").item(0).getFirstChild() != null &&
							e.getElementsByTagName("length").item(0).getFirstChild().getNodeValue() != null) {
						String len = e.getElementsByTagName("length").item(0).getFirstChild().getNodeValue().trim();
						// A length of "215.5" gives 215.5. Whitespace alone trims to "" and keeps
						// -1.0, and text that is not a number throws and ends the parse.
						song.length = len.length() > 0 ? Double.parseDouble(len) : -1.0;
					}
					
					song.artwork = e.getElementsByTagName("artwork").item(0).getFirstChild().getNodeValue().trim();
					// download artwork asynchronously
					new Thread() {
						public void run() {
							song.artworkImg = WebHelper.downloadDrawable(song.artwork);
							updateArtwork();
						}
					}.start();
					Log.v(TAG, song.title + "\t" + song.url);
					songs.add(song);
				}
			}
			
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			loadFailed = true;
		}
	
	}
	
	@Override
	public void postInit() {
		// The rest runs after a failure too, so the list is still set up, either empty or partly
		// filled.
		if (loadFailed) {
			Toast.makeText(context, R.string.network_error, Toast.LENGTH_LONG).show();
		}
		// initialize the songs list view
		ListView lv = (ListView) musicView.findViewById(R.id.list);
		
		infoView = musicView.findViewById(R.id.info);
		// The info panel stays hidden until a song is selected.
		infoView.setVisibility(View.INVISIBLE);
		
		// The adapter shares the songs list itself, so notifyDataSetChanged in onSelectMusic
		// repaints from the same data.
		adapter = new MusicItemAdapter(context, R.layout.musicitem, songs);
		
		lv.setAdapter(adapter);
		lv.setTextFilterEnabled(true);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onSelectMusic(position);
			}
		});
		
		artworkView = (ImageView) musicView.findViewById(R.id.artwork);
		
		btnPlay = (ImageView) musicView.findViewById(R.id.button_play);
		btnPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This button pauses a playing song and resumes a paused one.
				if (player != null && player.getMediaPlayer() != null) {
					if (player.getMediaPlayer().isPlaying()) {
						player.getMediaPlayer().pause();
					} else {
						player.getMediaPlayer().start();
					}
				}
			}
		});
		
		btnNext = (ImageView) musicView.findViewById(R.id.button_next);
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			
				// Moves one row on and stops at the last song. With 4 songs and currentPos 3, pos
				// becomes 4 and is clamped back to 3, so the last song is selected again.
				int pos = currentPos + 1;
				if (pos >= songs.size()) {
					pos = songs.size() - 1;
				}
				onSelectMusic(pos);
				
			}
		});
		
		ImageView close = (ImageView) musicView.findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only hides the panel; the player keeps running and selectedMusic stays set.
				infoView.setVisibility(View.INVISIBLE);
			}
		});
		
		ImageView like = (ImageView) musicView.findViewById(R.id.like);
		like.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		ImageView share = (ImageView) musicView.findViewById(R.id.share);
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// prompt a dialog for user to type a sharing message
				if (selectedMusic == null) {
					Log.e(TAG, "No music selected");
				} else {
					Log.v(TAG, "Share music " + selectedMusic.title);
					
					// replace takes the words and the names literally, so a title holding '$' or
					// '\' goes into the message as it is.
					String msg = context.getString(R.string.share_music);
					msg = msg.replace("app_name", Global.appName);
					msg = msg.replace("song_name", selectedMusic.title);
					msg = msg.replace("app_link", Global.appLink);
					
					ShareDialog dialog = new ShareDialog(context, msg);
					dialog.show();
				}
			}
		});
		
		// Each new StreamingMediaPlayer in onSelectMusic is given this bar.
		progressBar = (ProgressBar) musicView.findViewById(R.id.progress_bar);
		
		// set background
		setBackgroundDrawable(Global.background);
	}
	
	/**
	 * Records the position and repaints the list so the selected row is highlighted. It then
	 * releases any previous player, streams the song when it has a positive length, and shows its
	 * artwork.
	 */
	protected void onSelectMusic(int position) {
		currentPos = position;
		infoView.setVisibility(View.VISIBLE);
		// position must be a valid index into songs, or songs.get throws.
		selectedMusic = songs.get(position);
		adapter.notifyDataSetChanged();
		
		// play the song
		if (player != null) {
			// release the previous song's player, or stop it from playing once downloaded
			player.release();
			player = null;
		}
		// Songs with length -1.0 are shown but not played. The length is passed truncated to an
		// int, so 215.5 becomes 215.
		if (selectedMusic.length > 0) {
			try {
				
				player = new StreamingMediaPlayer(context, progressBar);
				player.startStreaming(selectedMusic.url, selectedMusic.length.intValue());
				
			} catch (IOException e) {
				Log.e(TAG, "Stream player IOException");
			}
		}
		
		// download artwork for the selected music
		if (selectedMusic.artwork.length() > 5) {
			// If the download started in init has not finished yet, another one starts here.
			if (selectedMusic.artworkImg == null) {
				// downloaded in the background; updateArtwork shows it when it is there
				final MusicInfo song = selectedMusic;
				new Thread() {
					public void run() {
						song.artworkImg = WebHelper.downloadDrawable(song.artwork);
						updateArtwork();
					}
				}.start();
			}
			if (selectedMusic.artworkImg != null) {
				artworkView.setBackgroundDrawable(selectedMusic.artworkImg);
			}
			// Dark gray fills the spot until updateArtwork draws the image.
			if (selectedMusic.artworkImg == null) {
				artworkView.setBackgroundColor(Color.DKGRAY);
			}
		}
		
	}
	
	/**
	 * Called from the artwork download threads. It draws on the UI thread, and only when the
	 * selected song already has its image.
	 */
	private void updateArtwork()
	{
		context.runOnUiThread(new Runnable() {
			public void run() {
				// The check runs when the runnable runs, not when the download ended, so it draws
				// the image of the song selected at that moment.
				if (selectedMusic != null && selectedMusic.artwork.length() > 5 && selectedMusic.artworkImg != null) {
					artworkView.setBackgroundDrawable(selectedMusic.artworkImg);
				}
			}
		});
	}

	/**
	 * Builds each row from the shared songs list and reuses a recycled row view when the list
	 * offers one.
	 */
	private class MusicItemAdapter extends ArrayAdapter<MusicInfo>{	
		
		public MusicItemAdapter(Context context, int textViewResourceId, List<MusicInfo> objects) {
			super(context, textViewResourceId, objects);
		}
		
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = LayoutInflater.from(context);
				v = vi.inflate(R.layout.musicitem, null);
			}
	
			final MusicInfo song = songs.get(position);
			TextView title = (TextView) v.findViewById(R.id.title);
			
			// cell background
			if (position % 2 == 0) {
				// Even and odd rows get the two table colours. The selected row's flat highlight
				// then replaces that background.
				v.setBackgroundDrawable(new AlternatingListSelector(Global.tableCellBgColor));
			} else {
				v.setBackgroundDrawable(new AlternatingListSelector(Global.tableCellBgAlterColor));
			}
			
			if (selectedMusic == song) {
				v.setBackgroundColor(Color.rgb(0x33, 0xCC, 0xFF));
			}
			
			Button btnBuy = (Button) v.findViewById(R.id.buy);
			// A negative length marks a song that onSelectMusic does not stream, and its buy
			// button opens buyurl in SimpleWebBrowser. Because rows are recycled, the button is
			// hidden explicitly in the other branch.
			if (song.length < 0) {
				// to buy music instead of streaming now
				btnBuy.setVisibility(View.VISIBLE);
				btnBuy.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(context, SimpleWebBrowser.class);
						i.putExtra("url", song.buyurl);
						context.startActivity(i);
					}
				});
			} else {
				btnBuy.setVisibility(View.INVISIBLE);
			}
			
			title.setText(song.title);
			
			// Create event handler for the item
			v.setOnClickListener(new View.OnClickListener() {      
				@Override
				public void onClick(View v) {
					onSelectMusic(position);
				}
			});
			
			return v;
		
		}
		
	}

}
