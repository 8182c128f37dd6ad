/*
 * Downloads an XML feed of entries, lists their titles and dates, and on a tap shows the chosen
 * entry's content as an HTML page under its title. The constructor wraps the list layout in a
 * ViewSwitcher and hands itself to InitTask. init fills entries, and postInit attaches the adapter
 * and the click handler. The list and the tap handler both index entries directly, so list
 * positions and entry indexes are the same.
 */
package com.qualenia.feed;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.qualenia.AlternatingListSelector;
import com.qualenia.Global;
import com.qualenia.HTMLUtils;
import com.qualenia.IWaitNeeded;
import com.qualenia.InitTask;
import com.qualenia.NavigatableView;
import com.qualenia.ViewSwitchController;
import com.qualenia.WebHelper;
import com.welridex.R;

import java.io.CharArrayReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Lists the entries of a feed; choosing one adds its content as switcher child 1, which goBack
 * removes again.
 */
public class FeedView extends NavigatableView implements IWaitNeeded {

	private static final String TAG = "FeedView";

	public class FeedEntry {
		public String title;
		public String date;
		public String content;
	}

	private Activity context;
	/** Set when the feed cannot be downloaded or read; postInit then says so. */
	private boolean loadFailed;
	private View feedView;
	/**
	 * Feed entries in document order; only init adds to it.
	 */
	private ArrayList<FeedEntry> entries;

	public FeedView(Activity context, String url) {
		super(context);
		this.context = context;
		entries = new ArrayList<FeedEntry>();

		feedView = LayoutInflater.from(context).inflate(R.layout.feeditemlist, null);
		switcher = new ViewSwitcher(context);
		switcher.addView(feedView);
		addView(switcher, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		new InitTask(this, context).execute(url);
	}

	public void init(String url) {
		try {
			String xml = WebHelper.getUrlContent(url);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Reader reader = new CharArrayReader(xml.toCharArray());
			Document doc = db.parse(new InputSource(reader));

			Node nl = doc.getElementsByTagName("feed").item(0);
			// Only entry children are read; whitespace text between them is skipped.
			for (int i = 0; i < nl.getChildNodes().getLength(); i++) {
				Node node = nl.getChildNodes().item(i);
				if (node.getNodeName().equals("entry")) {
					Element e = (Element) node;
					FeedEntry entry = new FeedEntry();
					// A missing title or date element throws here; loadFailed is set, and the
					// entries read so far are kept and listed.
					entry.title = e.getElementsByTagName("title").item(0).getFirstChild().getNodeValue().trim();
					entry.date = e.getElementsByTagName("date").item(0).getFirstChild().getNodeValue().trim();
					// Content is not trimmed and is later placed into an HTML page as it is.
					entry.content = HTMLUtils.getNodeTextContent(e.getElementsByTagName("content").item(0));
					Log.v(TAG, entry.title);
					entries.add(entry);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			loadFailed = true;
		}
	}

	public void postInit() {
		if (loadFailed) {
			Toast.makeText(context, R.string.network_error, Toast.LENGTH_LONG).show();
		}
		final ListView lv = (ListView) feedView.findViewById(R.id.list);
		lv.setAdapter(new FeedItemAdapter(context, R.layout.feeditem, entries));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onListItemClick(lv, view, position, id);
			}
		});
	}

	protected void onListItemClick(ListView l, View v, int position, long id) {
		FeedEntry entry = entries.get(position);
		Log.v(TAG, "Entry clicked: " + entry.title);

		View entryView = LayoutInflater.from(context).inflate(R.layout.feeditemview, null);
		WebView content = (WebView) entryView.findViewById(R.id.content);
		// The entry title becomes the page heading as well as the screen title set below.
		content.loadData(HTMLUtils.contentWithBgColorTitle(context, entry.content, entry.title), "text/html", "utf-8");

		// Added as the second switcher child, so showNext can move to it.
		switcher.addView(entryView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		ViewSwitchController.getInstance().navigate(this);
		Global.setTitle(entry.title);
		switcher.showNext();
	}

	public String getTitle() {
		return context.getString(R.string.feed);
	}

	private class FeedItemAdapter extends ArrayAdapter<FeedEntry> {

		public FeedItemAdapter(Context context, int textViewResourceId, List<FeedEntry> objects) {
			super(context, textViewResourceId, objects);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Recycled rows are refilled in full, background included.
			if (v == null) {
				v = LayoutInflater.from(context).inflate(R.layout.feeditem, null);
			}
			// Reads entries, the same list given to the superclass, so the count ArrayAdapter
			// reports matches these positions.
			FeedEntry entry = entries.get(position);
			TextView title = (TextView) v.findViewById(R.id.title);
			title.setTextSize(Global.listEntryFontSize);
			title.setText(entry.title);
			((TextView) v.findViewById(R.id.date)).setText(entry.date);

			// Even rows get tableCellBgColor and odd rows tableCellBgAlterColor, so rows 0, 1 and
			// 2 are plain, alternate, plain.
			if (position % 2 == 0) {
				v.setBackgroundDrawable(new AlternatingListSelector(Global.tableCellBgColor));
			} else {
				v.setBackgroundDrawable(new AlternatingListSelector(Global.tableCellBgAlterColor));
			}
			return v;
		}
	}
}
