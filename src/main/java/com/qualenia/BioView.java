/*
 * Downloads an XML feed and shows the text of its first content element in a web view, under the
 * app name as a heading. The constructor inflates the layout and hands itself to InitTask with the
 * url. init does the blocking download and parse, and postInit then reports a failure and loads
 * the page. init and postInit share content and loadFailed.
 */
package com.qualenia;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.welridex.R;

import java.io.CharArrayReader;
import java.io.Reader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Shows the biography, the content element of the feed, as an HTML page.
 */
public class BioView extends LinearLayout implements IWaitNeeded {

	private static final String TAG = "BioView";

	private Activity context;
	/** Set when the feed cannot be downloaded or read; postInit then says so. */
	private boolean loadFailed;
	private WebView webView;
	private String content;

	public BioView(Activity context, String url) {
		super(context);
		this.context = context;

		View bioView = LayoutInflater.from(context).inflate(R.layout.htmlview, null);
		webView = (WebView) bioView.findViewById(R.id.webview);
		addView(bioView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		new InitTask(this, context).execute(url);
	}

	public void init(String url) {
		try {
			String xml = WebHelper.getUrlContent(url);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Reader reader = new CharArrayReader(xml.toCharArray());
			Document doc = db.parse(new InputSource(reader));
			// A feed without a content element makes item(0) null, which throws here and ends in
			// loadFailed.
			content = HTMLUtils.getNodeTextContent(doc.getElementsByTagName("content").item(0));
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			loadFailed = true;
		}
	}

	public void postInit() {
		if (loadFailed) {
			Toast.makeText(context, R.string.network_error, Toast.LENGTH_LONG).show();
		}
		// content stays null when init failed, so the web view is left empty.
		if (content != null) {
			webView.loadData(HTMLUtils.contentWithBgColorTitle(context, content, Global.appName), "text/html", "utf-8");
		}
	}
}
