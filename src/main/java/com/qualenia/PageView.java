/*
 * Shows HTML pages read from an XML feed inside a ViewSwitcher. The constructor builds the
 * switcher, a list layout and one WebView, then hands the url to an InitTask. init parses the feed
 * into pages, and postInit chooses the layout: a single page goes straight into the WebView, while
 * any other count shows the list first. A click on the list loads the chosen page into the
 * WebView, adds it after the list and moves forward. goBack from NavigatableView returns to the
 * list and removes the WebView, so the next click can add it again.
 */
package com.qualenia;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class PageView extends NavigatableView implements IWaitNeeded {
	
	private static final String TAG = "PageView";

	public class PageInfo {
		
		public String name;
		public String content;

	}

	private Context context;
	/** Set when the feed cannot be downloaded or read; postInit then says so. */
	private boolean loadFailed;
	private View pageView;
	private ArrayList<PageInfo> pages;
	private ArrayAdapter adapter;
	
	/**
	 * The same WebView serves every page. It is added to the switcher each time a page opens and
	 * removed again by goBack.
	 */
	private WebView webView;	
	
	public PageView(Context context, String url) {
		super(context);
		
		this.context = context;
		pages = new ArrayList<PageInfo>();
		
		// inflate views
		pageView = LayoutInflater.from(context).inflate(R.layout.page, null);
		switcher = new ViewSwitcher(context);	
		webView = new WebView(context);

		addView(switcher, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
		// fetch data
		new InitTask(this, context).execute(url);
	}
	
	@Override
	public void init(String url)
	{
		try {

			// download XML feed
			String xml = WebHelper.getUrlContent(url);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			try {
				// do not resolve external entities from the downloaded XML
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException ignored) {
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			Reader reader = new CharArrayReader(xml.toCharArray());
			Document doc = db.parse(new InputSource(reader));

			// Only direct page children of the first pages element are read. name is required, and
			// content is read through HTMLUtils from the content element.
			Node nl = doc.getElementsByTagName("pages").item(0);
			for (int i = 0; i < nl.getChildNodes().getLength(); i++) {
				Node node = nl.getChildNodes().item(i);
				if (node.getNodeName().equals("page")) {
					Element e = (Element) node;
					PageInfo page = new PageInfo();
					page.name = e.getElementsByTagName("name").item(0).getFirstChild().getNodeValue().trim();
					page.content = HTMLUtils.getNodeTextContent(e.getElementsByTagName("content").item(0));
					Log.v(TAG, page.name);
					pages.add(page);
				}
			}
			
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			loadFailed = true;
		}
	}
	
	@Override
	public void postInit() {
		if (loadFailed) {
			Toast.makeText(context, R.string.network_error, Toast.LENGTH_LONG).show();
		}
		// Zero pages, including after a failed load, fall to the list branch and show an empty
		// list.
		if (pages.size() == 1) {
			// only 1 page so we display that right away
			String html = HTMLUtils.contentWithBgColorTitle(context, pages.get(0).content, pages.get(0).name);
			// HTMLUtils combines the page content and name into the HTML that is shown.
			webView.loadData(html, "text/html", "utf-8");
			switcher.addView(webView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			// add this page to the switching list
			ViewSwitchController.getInstance().navigate(this);
		} else {
			// instantiate the pages list view
			ListView lv = (ListView) pageView.findViewById(R.id.list);
			
			adapter = new PageItemAdapter(context, R.layout.pageitem, pages);
			
			lv.setAdapter(adapter);
			lv.setTextFilterEnabled(true);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// lv is captured by the listener and passed on, but onListItemClick only uses
					// position.
					onListItemClick(lv, view, position, id);
				}
			});
			
			// The list becomes the switcher's first child, which goBack returns to.
			switcher.addView(pageView);
		}
	}

	protected void onListItemClick(ListView l, View v, int position, long id) {
		PageInfo page = pages.get(position);
		Log.v(TAG, "Page clicked: " + page.name);
		
		// switch view
		webView.loadData(HTMLUtils.contentWithBgColorTitle(context, page.content, page.name), "text/html", "utf-8");
		// The WebView becomes the second child before showNext runs, so showNext moves to it, and
		// goBack later removes it at index 1.
		switcher.addView(webView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
		// add this page to the switching list
		ViewSwitchController.getInstance().navigate(this);
		
		// set title to the page title
		Global.setTitle(page.name);
		
		switcher.showNext();
	}
	
	public String getTitle() {
		// The title for the list level; goBack sets it again when leaving a page.
		return context.getString(R.string.page);
	}


	private class PageItemAdapter extends ArrayAdapter<PageInfo>{	
		
		public PageItemAdapter(Context context, int textViewResourceId, List<PageInfo> objects) {
			super(context, textViewResourceId, objects);
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = LayoutInflater.from(context);
				v = vi.inflate(R.layout.pageitem, null);
			}
	
			PageInfo page = pages.get(position);
			TextView title = (TextView) v.findViewById(R.id.title);
			
			// Each recycled row gets the configured font size again here.
			title.setTextSize(Global.listEntryFontSize);		

			// cell background
			if (position % 2 == 0) {
				v.setBackgroundDrawable(new AlternatingListSelector(Global.tableCellBgColor));
			} else {
				v.setBackgroundDrawable(new AlternatingListSelector(Global.tableCellBgAlterColor));
			}
			
			title.setText(page.name);
			
			return v;
		
		}
		
		@Override
		public int getCount() {
			return pages.size();
		}
		
	}

}
