/*
 * Shows named web links downloaded from an XML feed and opens the chosen one in SimpleWebBrowser.
 * The constructor creates an empty ViewSwitcher and starts an InitTask, and init fills links on a
 * worker thread. postInit then either opens the only link directly or builds a ListView backed by
 * that same links list. The initialized flag, set in postInit, lets fireOnFocused reopen a single
 * link whenever the tab regains focus, but never before loading ends.
 */
package com.qualenia;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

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

public class LinkView extends NavigatableView implements IWaitNeeded {
	private ListView linkView;
	private ArrayAdapter<LinkInfo> adapter;
	/**
	 * Shared by init, the adapter and the click handler, so a list position indexes straight into
	 * it.
	 */
	private ArrayList<LinkInfo> links;
	private StateListDrawable selector;
	private final static String TAG = "LinkView";
	private Context context;
	/** Set when the feed cannot be downloaded or read; postInit then says so. */
	private boolean loadFailed;
	@SuppressWarnings("unused")
	private WebView webView;
	private TabHost.TabSpec spec;
	private boolean initialized = false;
	
	public class LinkInfo { 
		public String name;
		public String url;
	}

	private class LinkItemAdapter extends ArrayAdapter<LinkInfo> {

		public LinkItemAdapter(Context context, int textViewResourceId,
				List<LinkInfo> objects) {
			super(context, textViewResourceId, objects);
		}

		/**
		 * Reuses convertView when given and reads links by position. Rows alternate backgrounds:
		 * even positions use tableCellBgColor and odd ones tableCellBgAlterColor, so row 3 gets
		 * the alternate colour.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = LayoutInflater.from(context);
				v = vi.inflate(R.layout.linkitem, null);
			}

			LinkInfo link = links.get(position);
			TextView title = (TextView) v.findViewById(R.id.title);
			title.setTextSize(Global.listEntryFontSize);
			if (position % 2 == 0) {
				v.setBackgroundDrawable(new AlternatingListSelector(
						Global.tableCellBgColor));
			} else {
				v.setBackgroundDrawable(new AlternatingListSelector(
						Global.tableCellBgAlterColor));
			}

			title.setText(link.name);
			return v;
		}
	}
	
	public LinkView(Context context, String url, TabHost.TabSpec spec) {
		super(context);
		this.context = context;
		links = new ArrayList<LinkInfo>();
		
		webView = new WebView(context);
		
        switcher = new ViewSwitcher(context);
        addView(switcher, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        new InitTask(this, context).execute(url);
	}

	/**
	 * Runs on the worker thread. Only the first links element is read, child names must be exactly
	 * link, and the list is appended to, not reset. Errors, including a missing name or url, are
	 * caught and set loadFailed, while links parsed so far are kept.
	 */
	public void init(String url) {
		try {
			String xml = WebHelper.getUrlContent(url);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Reader reader = new CharArrayReader(xml.toCharArray());
			Document doc = db.parse(new InputSource(reader));
			
			Node nl = doc.getElementsByTagName("links").item(0);
			for (int i = 0; i < nl.getChildNodes().getLength(); i++) {
				Node node = nl.getChildNodes().item(i);
				if (node.getNodeName().equals("link")) {
					Element e = (Element) node;
					LinkInfo link = new LinkInfo();
					link.name = e.getElementsByTagName("name").item(0)
							.getFirstChild().getNodeValue().trim();
					link.url = e.getElementsByTagName("url").item(0)
							.getFirstChild().getNodeValue().trim();
					Log.v(TAG, link.name);
					
					links.add(link);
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
		// A single link opens straight in the browser instead of a list
		if (links.size() == 1) {
			// With one link no list is built, so the switcher stays empty. initialized lets
			// fireOnFocused reopen the link later.
			initialized = true;
			Intent i = new Intent(context, SimpleWebBrowser.class);
			i.putExtra("url", links.get(0).url);
			context.startActivity(i);
		} else {
			// Zero links, as after a failed load, also take this branch and give an empty list.
			adapter = new LinkItemAdapter(context, R.layout.linkitem, links);

			linkView = new ListView(context);
			linkView.setBackgroundColor(Global.viewBgColor);
			linkView.setAdapter(adapter);
			linkView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					onListItemClick(linkView, view, position, id);
				}
			});

			linkView.setTextFilterEnabled(true);

			switcher.addView(linkView);
			initialized  = true;
		}
	}
	
	@Override
	public String getTitle() {
		return context.getString(R.string.link);
	}
	
	protected void onListItemClick(ListView l, View v, int position, long id) {
		LinkInfo link = links.get(position);
		Intent i = new Intent(context, SimpleWebBrowser.class);
		i.putExtra("url", link.url);
		context.startActivity(i);
	}
	
	/**
	 * Called when this view's tab is selected. Before postInit it does nothing. Afterwards a
	 * single link opens again in the browser, since this tab has no list to show.
	 */
	public void fireOnFocused() {
		if(initialized && links.size()==1) {
			Intent i = new Intent(context, SimpleWebBrowser.class);
			i.putExtra("url", links.get(0).url);
			context.startActivity(i);
		}
	}
}
