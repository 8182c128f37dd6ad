/*
 * Shows the home screen: a list of social links read from a downloaded XML feed, plus hide, show
 * and share controls. The constructor inflates the layout into a ViewSwitcher and starts an
 * InitTask. The task runs init off the UI thread to fill links and loadFailed, then runs postInit
 * on the UI thread to turn each link into a clickable row. Because of that split, init never
 * touches views. Tapping a Twitter row pushes a TwitterListView onto the switcher, and other rows
 * leave for another activity.
 */
package com.qualenia;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.qualenia.twitter.TwitterListView;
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

public class HomeView extends NavigatableView implements IWaitNeeded {
	/**
	 * One parsed link entry. An iconRes of 0 means no icon was found, and postInit then leaves the
	 * icon view unset.
	 */
	class LinkInfo {
		int iconRes;
		String name;
		String link;
		String title;
	}
	
	private List<LinkInfo> links = new ArrayList<LinkInfo>();
	private final static String TAG="HomeView";
	
	private Activity context;
	/** Set when the feed cannot be downloaded or read; postInit then says so. */
	private boolean loadFailed;
	private View homeView;
	
	public HomeView(Activity context, String url) {
		super(context);
		this.context = context;
		this.setBackgroundDrawable(Global.background);
        this.setOrientation(LinearLayout.VERTICAL);
		
		homeView = LayoutInflater.from(context).inflate(R.layout.home, null);
		if(Global.background!=null) {
			homeView.setBackgroundDrawable(Global.background);
		}
        switcher = new ViewSwitcher(context);
        switcher.addView(homeView);
        addView(switcher, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
		// Loading starts at once, and the list stays empty until the task calls postInit.
		new InitTask(this, context).execute(url);
	}
	
	/**
	 * Runs on the InitTask worker thread. Any failure is caught and only sets loadFailed,
	 * including a missing social, name, url or title element that turns into a
	 * NullPointerException. Links parsed before the failure are kept and still shown.
	 */
	public void init(String url) {
		try {
			String xml = WebHelper.getUrlContent(url);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Reader reader = new CharArrayReader(xml.toCharArray());
			Document doc = db.parse(new InputSource(reader));
			// The list is replaced only after the feed parsed, so a download or parse error leaves
			// the initial empty list.
			links = new ArrayList<LinkInfo>();
			
			
			// Only the first social element is read, and child nodes not named link, such as
			// whitespace text, are skipped.
			Node nl = doc.getElementsByTagName("social").item(0);
			for (int i = 0; i < nl.getChildNodes().getLength(); i++) {
				Node node = nl.getChildNodes().item(i);
				if (node.getNodeName().equalsIgnoreCase("link")) {
					Element e = (Element) node;
					
					LinkInfo link = new LinkInfo();
					link.name = e.getElementsByTagName("name").item(0).getFirstChild().getNodeValue().trim();
					// The icon is looked up by the trimmed name. An unknown name is logged and
					// stored as 0.
					Integer iconRes = Global.socialIcons.get(link.name);
					if(iconRes==null) {
						Log.w(TAG, "Cannot find social icon for "+link.name);
						link.iconRes = 0;
					}
					else
						link.iconRes = iconRes;
					link.link = e.getElementsByTagName("url").item(0).getFirstChild().getNodeValue().trim();
					link.title = e.getElementsByTagName("title").item(0).getFirstChild().getNodeValue().trim();
					// Titles over 20 characters keep their first 16 and gain an ellipsis, so a
					// 25-character title becomes 19 characters. A 20-character title is left
					// whole.
					if(link.title.length()>20) {
						link.title = link.title.substring(0, 16) +"...";
					}
					links.add(link);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			loadFailed = true;
		}
	}
	
	/**
	 * Runs on the UI thread after init. On failure it shows a toast but still builds rows for any
	 * links that were parsed.
	 */
	public void postInit() {
		if (loadFailed) {
			Toast.makeText(context, R.string.network_error, Toast.LENGTH_LONG).show();
		}
		LinearLayout list = (LinearLayout) homeView.findViewById(R.id.list);
		for(final LinkInfo info:links) {
			View v = LayoutInflater.from(context).inflate(R.layout.homeitem, null);
			TextView title = (TextView) v.findViewById(R.id.text);
			title.setTextSize(Global.homeQuickLinkFontSize);
			ImageView icon = (ImageView) v.findViewById(R.id.icon);
			title.setText(info.title);

			if(info.iconRes != 0) {
				icon.setImageResource(info.iconRes);
			}
			list.addView(v);
			v.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					// For Twitter the account is the last path segment of the link, so a link
					// ending in /someuser opens someuser. The new view is added to the switcher
					// and this view is passed to ViewSwitchController before showNext reveals it.
					if(info.name.equalsIgnoreCase("twitter")) {
						String[] split = info.link.split("/");
						String account = split[split.length-1];
						Log.v(TAG, "Twitter account: "+account);
				        View nextView = new TwitterListView(context, account);
				        switcher.addView(nextView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				                LinearLayout.LayoutParams.FILL_PARENT));
				        ViewSwitchController.getInstance().navigate(HomeView.this);
				        Global.setTitle(info.title);
				        switcher.showNext();
					}
					else {
						// Links starting with http, which includes https, go to SimpleWebBrowser
						// in the url extra. Any other scheme goes to whatever handles ACTION_VIEW
						// for it.
						if(info.link.startsWith("http")) {
							Intent i = new Intent(context, SimpleWebBrowser.class);
							i.putExtra("url", info.link);
							context.startActivity(i);
						}
						else {
							context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.link)));
					        new WebView(context).loadUrl(info.link);
						}
					}
				}});
		}
		
		ImageView hide = (ImageView) homeView.findViewById(R.id.hide);
		ImageView share = (ImageView) homeView.findViewById(R.id.share);
		ImageView showlink = (ImageView) homeView.findViewById(R.id.show_link);
		
		// Hide and show_link toggle each other: one makes nav invisible and reveals show_link, the
		// other reverses it. INVISIBLE keeps nav's layout space.
		hide.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				View nav = homeView.findViewById(R.id.nav);
				View showlink = homeView.findViewById(R.id.show_link);
				nav.setVisibility(View.INVISIBLE);
				showlink.setVisibility(View.VISIBLE);
			}});

		showlink.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				View nav = homeView.findViewById(R.id.nav);
				View showlink = homeView.findViewById(R.id.show_link);
				nav.setVisibility(View.VISIBLE);
				showlink.setVisibility(View.INVISIBLE);
			}});
		
		share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v(TAG, "Share app");
				// The literal words app_name and app_link in the share_app text are replaced with
				// Global.appName and Global.appLink.
				String msg = context.getString(R.string.share_app);
				msg = msg.replace("app_name", Global.appName);
				msg = msg.replace("app_link", Global.appLink);
				ShareDialog dialog = new ShareDialog(context, msg);
				dialog.show();
			}});
	}

	@Override
	public String getTitle() {
		return context.getString(R.string.home);
	}
}
