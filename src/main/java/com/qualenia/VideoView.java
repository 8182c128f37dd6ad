/*
 * Shows a list of videos read from an XML feed, with a spinner that switches between the full list
 * and two 20-item selections. The constructor hands this view and the feed url to InitTask. init
 * downloads and parses the feed into videos and sets loadFailed on any error. postInit reads what
 * init left, binds the list and spinner, and starts one thumbnail download per video. videos and
 * displayed hold the same VideoInfo objects, so a thumbnail filled in through videos appears in
 * whichever selection is showing.
 */
package com.qualenia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.welridex.R;

import java.io.CharArrayReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class VideoView extends LinearLayout implements IWaitNeeded {
	
	private static final String TAG = "VideoView";

	////////////////////////////////////////////////////////////////
	/// View Item
	////////////////////////////////////////////////////////////////
	public class VideoInfo {
		public int views;
		public String url;
		public String title;
		/**
		 * Stays null when the url has no watch?v= part, and a null id stops the row from opening
		 * the url.
		 */
		public String id;
		/**
		 * Null until its download task finishes, and it stays null if that download fails.
		 */
		public Drawable thumbnail;
	}
	

	/////////////////////////////////////////////////////////////////////////////
	/// DownloadThumbnailTask
	/////////////////////////////////////////////////////////////////////////////
	private class DownloadThumbnailTask extends AsyncTask {
		
		private int index;

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// Runs on the UI thread after the download, so the list redraws and getView picks up
			// the new thumbnail.
			adapter.notifyDataSetChanged();
		}

		@Override
		protected Object doInBackground(Object... params) {
			// The parameter is a position in videos, not in displayed, so the thumbnail lands on
			// the right entry whatever selection is showing.
			index = (Integer)params[0];
			VideoInfo v = videos.get(index);
			String url = "http://img.youtube.com/vi/" + v.id + "/2.jpg";
			v.thumbnail = WebHelper.downloadDrawable(url);
			return null;
		}
	}

	////////////////////////////////////////////////////////////////
	/// Video Adapter
	////////////////////////////////////////////////////////////////
	private class VideoItemAdapter extends ArrayAdapter<VideoInfo> {

		public VideoItemAdapter(Context context, int textViewResourceId, List<VideoInfo> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row may arrive here, so every field below is set again, including the
			// listeners and the icon.
			View v = convertView;
			if (v == null) {  
			   var vi = LayoutInflater.from(context);  
			   v = vi.inflate(R.layout.videoitem, null);  
			 }
			// Reads from displayed, the same list getCount uses, so positions follow the current
			// spinner selection.
			final VideoInfo video = displayed.get(position);
			var title = (TextView)v.findViewById(R.id.title);
			var share = (ImageView)v.findViewById(R.id.share);
			var icon = (ImageView)v.findViewById(R.id.icon);
			
			// Even positions take tableCellBgColor and odd positions the alternate colour, which
			// gives striped rows.
			if (position % 2 == 0) {
				v.setBackgroundDrawable(new AlternatingListSelector(Global.tableCellBgColor));
			} else {
				v.setBackgroundDrawable(new AlternatingListSelector(Global.tableCellBgAlterColor));
			}
			
			// A thumbnail appears only after its download task has filled it in. Until then a
			// recycled row shows none.
			if (video.thumbnail != null) {
				icon.setImageDrawable(video.thumbnail);
			} else {
				icon.setImageDrawable(null);
			}
			
			// Share Button
			share.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					var msg = context.getString(R.string.share_video);
					msg = msg.replace("video_name", video.title);
					msg = msg.replace("app_name", Global.appName);
					msg = msg.replace("app_link", Global.appLink);
					// The link is shortened in the background, and goes into the message in place
					// of video_link before the share dialog shows.
					new ShareLinkTask(context, msg, "video_link").execute(video.url);
				}
			});
			
			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only rows whose url yielded an id open that url in a viewer; the others
					// ignore the tap.
					if (video.id != null) {
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(video.url)));
					}
				}
			});
			
			title.setText(video.title);
			return v;
		}

		@Override
		public int getCount() {
			// Counts displayed rather than the list given to super. Reassigning displayed and
			// calling notifyDataSetChanged is therefore enough to change what the list shows.
			return displayed.size();
		}
	}
	
	
	/**
	 * The full parsed feed in feed order, replaced as a whole by init.
	 */
	private ArrayList<VideoInfo> videos;
	/**
	 * The list now shown: either the same object as videos or a new list holding up to 20 of its
	 * entries.
	 */
	private ArrayList<VideoInfo> displayed;
	
	private ArrayAdapter adapter;
	
	private Activity context;
	/** Set when the feed cannot be downloaded or read; postInit then says so. */
	private boolean loadFailed;
	private View videoView;
	
	public VideoView(Activity context, String url) {
		super(context);
		
		this.context = context;
		// Starts empty, so postInit still has a list if init never fills one.
		videos = new ArrayList<VideoInfo>();
		
		videoView = LayoutInflater.from(context).inflate(R.layout.video, null);
		addView(videoView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		new InitTask(this, context).execute(url);
	}
	
	@Override
	public void init(String url) {
		try {
			// Returns null on a network error. toCharArray then throws, the catch below sets
			// loadFailed, and videos stays the empty list from the constructor.
			String xml = WebHelper.getUrlContent(url);
			
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Reject DOCTYPE declarations so no external entities are resolved
			try {
				// If the parser lacks this feature, the warning is logged and parsing goes on
				// without it.
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				Log.w(TAG, e.toString());
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			
			Reader reader = new CharArrayReader(xml.toCharArray());
			Document doc = db.parse(new InputSource(reader)); 
			
			// Reset before the loop, so a failure partway through leaves only the videos parsed
			// before it.
			videos = new ArrayList<VideoInfo>();
			
			// A missing videos, title, url or views element makes these chained calls throw, which
			// ends the whole parse.
			Node videosNode = doc.getElementsByTagName("videos").item(0);
			// Captures the id after "watch?v=" up to the next '?', '&' or the end of the url, so
			// ".../watch?v=abc123&feature=x" and ".../watch?v=abc123" both give "abc123".
			Pattern pattern = Pattern.compile("watch\\?v=([^\\?\\&]+)");
			for (int i=0; i<videosNode.getChildNodes().getLength(); i++) {
				Node node = videosNode.getChildNodes().item(i);
				// The name check skips whitespace text nodes and any other children between the
				// video elements.
				if (node.getNodeName().equals("video")) {
					Element e = (Element)node;
					VideoInfo video = new VideoInfo();
					video.title = e.getElementsByTagName("title").item(0).getFirstChild().getNodeValue().trim();
					video.url = HTMLUtils.getNodeTextContent(e.getElementsByTagName("url").item(0)).trim();
					// A views value that is not an integer throws NumberFormatException and fails
					// the whole load.
					video.views = Integer.parseInt(e.getElementsByTagName("views").item(0).getFirstChild().getNodeValue().trim());
					
					Matcher m = pattern.matcher(video.url);
					if (m.find()) {
						video.id = m.group(1);
					} else {
						Log.w(TAG, "Cannot find youtube id for " + video.url);
					}
					
					Log.v(TAG, video.title + "\t" + video.url);
					videos.add(video);
				}
			}
			
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			loadFailed = true;
		}
	}
	
	@Override
	public void postInit() {
		// The list is still bound after a failure, so the user sees whatever was parsed, possibly
		// nothing.
		if (loadFailed) {
			Toast.makeText(context, R.string.network_error, Toast.LENGTH_LONG).show();
		}
		displayed = videos;
		
		var lv = (ListView)videoView.findViewById(R.id.list);
		adapter = new VideoItemAdapter(context, R.layout.videoitem, videos);
		lv.setAdapter(adapter);
		
		var s = (Spinner)videoView.findViewById(R.id.spinner);
        var adp = ArrayAdapter.createFromResource(context, R.array.videolist, android.R.layout.simple_spinner_item);
        adp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        s.setAdapter(adp);
        s.setOnItemSelectedListener(new VideoListener());
		
		lv.setTextFilterEnabled(true);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onListItemClick(lv, view, position, id);
			}
		});
		
		// One task per video, indexed into videos. Each task refreshes the adapter when it
		// finishes, so thumbnails appear one by one.
		for (int i=0; i<videos.size(); i++) {
			new DownloadThumbnailTask().execute(i);
		}
	}
	
	/**
	 * Only logs the tap; opening the video is handled by the row's own click listener in getView.
	 */
	protected void onListItemClick(ListView l, View v, int position, long id) {
		var video = displayed.get(position);
		Log.v(TAG, "Video clicked: " + video.title);
	}

	
	/**
	 * States are matched in the order they were added, and the first that fits wins. The empty set
	 * matches any state and acts as the normal fallback. Adding ENABLED_STATE_SET first would hide
	 * the selected image from enabled focused views.
	 */
	public StateListDrawable setbg(){
		StateListDrawable bg = new StateListDrawable();
		Drawable normal =getResources().getDrawable(R.drawable.select_btn_1);
		Drawable selected =getResources().getDrawable(R.drawable.select_btn_2);
		bg.addState(View.ENABLED_FOCUSED_STATE_SET, selected);
		bg.addState(View.ENABLED_STATE_SET, normal);
		bg.addState(View.FOCUSED_STATE_SET, selected);
		bg.addState(View.EMPTY_STATE_SET, normal);
		return bg;
	}


	private class VideoListener implements AdapterView.OnItemSelectedListener {
		
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Positions follow R.array.videolist. 0 shows every video, 1 shows the first 20 sorted
			// by descending views, and 2 shows the first 20 in feed order.
			switch (position) {
			case 0:
				displayed = videos;
				break;
			case 1:
				displayed = new ArrayList<VideoInfo>(20);
				int len;
				// With 35 videos len is 20, and with 7 it is 7, so a short feed is never indexed
				// past its end.
				if (videos.size() > 20) 
					len = 20;
				else
					len = videos.size();
				for (int i=0; i<len; i++) 
					displayed.add(videos.get(i));
				// Only the taken slice is sorted, so this shows the most viewed of the first 20 in
				// the feed, not of the whole feed.
				Collections.sort(displayed, new Comparator<VideoInfo>(){

					@Override
					public int compare(VideoInfo v1, VideoInfo v2) {
						// The arguments are swapped to sort in descending order. With v1 at 5
						// views and v2 at 9, compare(9, 5) is positive, so v1 goes after v2.
						return Integer.compare(v2.views, v1.views);
					}
				});
				break;
			case 2:
				displayed = new ArrayList<VideoInfo>(20);
				len = videos.size() > 20 ? 20 : videos.size();
				for (int i=0; i<len; i++) 
					displayed.add(videos.get(i));
				// There is no default branch, so any other position leaves displayed as it was.
				break;
			}
			// Needed after every branch, because getCount and getView read displayed directly.
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			displayed = videos;
			adapter.notifyDataSetChanged();
		}
	}
	
}
