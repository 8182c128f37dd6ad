/*
 * Launch screen that downloads the app's XML configuration, fills Global.appList and
 * Global.appLink, and then hands over to MainTabActivity. onCreate starts InitTask with a progress
 * message; init parses the document, and postInit decides whether to continue. The tab list is the
 * only signal between them: postInit goes on whenever at least one tab was read.
 */
package com.qualenia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.welridex.R;

import java.io.CharArrayReader;
import java.io.Reader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Start activity: loads the app's configuration into Global, then opens MainTabActivity.
 */
public class LoaderActivity extends Activity implements IWaitNeeded {
	private static final String TAG = "LoaderActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loader);
		new InitTask(this, getString(R.string.launching)).execute("http://www.appbackend.example/xml/app.php?appid=YOUR_APP_ID");
	}

	public void init(String url) {
		// Reset before the download, so that a failed load leaves an empty list, which postInit
		// reports.
		Global.appList = new ArrayList<AppInfo>();
		Global.appName = getString(R.string.app_name);
		try {
			String xml = WebHelper.getUrlContent(url);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Reader reader = new CharArrayReader(xml.toCharArray());
			Document doc = db.parse(new InputSource(reader));

			Node nl = doc.getElementsByTagName("app").item(0);
			for (int i = 0; i < nl.getChildNodes().getLength(); i++) {
				Node node = nl.getChildNodes().item(i);
				if (node.getNodeName().equals("link")) {
					// If several link elements appear, the last one wins.
					Global.appLink = node.getFirstChild().getNodeValue().trim();
				} else if (node.getNodeName().equals("tab")) {
					Element e = (Element) node;
					AppInfo app = new AppInfo();
					app.name = e.getElementsByTagName("name").item(0).getFirstChild().getNodeValue().trim();
					app.guid = e.getElementsByTagName("guid").item(0).getFirstChild().getNodeValue().trim();
					app.title = e.getElementsByTagName("title").item(0).getFirstChild().getNodeValue().trim();
					// The icon is fetched right here, one blocking download per tab, before the
					// next tab is read.
					app.icon = WebHelper.downloadBitmapDrawable(e.getElementsByTagName("icon").item(0).getFirstChild().getNodeValue().trim());
					Log.v(TAG, app.name + "\t" + app.title);
					Global.appList.add(app);
				}
			}
		} catch (Exception e) {
			// Tabs read before the exception stay in appList, so a partial configuration still
			// opens the main screen.
			Log.e(TAG, e.toString());
		}
	}

	public void postInit() {
		if (Global.appList.isEmpty()) {
			Toast.makeText(this, R.string.network_error, Toast.LENGTH_LONG).show();
			return;
		}
		startActivity(new Intent(this, MainTabActivity.class));
		// finish removes the loader, so pressing back on the main screen does not return here.
		finish();
	}
}
