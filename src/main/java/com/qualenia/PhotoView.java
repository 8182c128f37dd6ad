/*
 * Shows a grid of photos read from an XML feed and opens one in a dialog when it is tapped. The
 * constructor inflates the grid and hands the url to an InitTask. init parses the feed into
 * images, and postInit sizes the bitmap cache to match, binds the grid and starts one DownloadTask
 * per image. Downloads write into cache by index, the semaphore lets at most five run at once, and
 * each finished task makes the grid repaint from the cache. The dialog uses the cached bitmap when
 * there is one and downloads it otherwise, and its share button builds a message with a shortened
 * link.
 */
package com.qualenia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.welridex.R;

import java.io.CharArrayReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class PhotoView extends LinearLayout implements IWaitNeeded {
	
	private static final String TAG = "PhotoView";
	/**
	 * Number of permits in downloadSem, which is the number of DownloadTasks that may fetch at the
	 * same time.
	 */
	private static final int MAX_DOWNLOAD_THREADS = 5;
	
	/**
	 * One photo from the feed. url is the image that both the grid and the dialog download.
	 */
	public class ImageInfo {
		public String name;
		public String url;
		public String thumbnail;
		public int height;
		public int width;
	}
	
	private Activity context;
	/** Set when the feed cannot be downloaded or read; postInit then says so. */
	private boolean loadFailed;
	private ArrayList<ImageInfo> images;
	private GridView gv;
	private BaseAdapter adapter;
	/**
	 * Holds one slot per image, at the same index as images. A slot stays null until its image
	 * downloads, or for good if the download failed. postInit creates the array, so it has to
	 * exist before any download or getView reads it.
	 */
	private volatile Bitmap[] cache;
	private Semaphore downloadSem = new Semaphore(MAX_DOWNLOAD_THREADS);
	/**
	 * Holds the most recently opened dialog, which is the one the Done button dismisses.
	 */
	private AlertDialog dialog;
	
	public PhotoView(Activity context, String url) {
		super(context);
		
		this.context = context;
		images = new ArrayList<ImageInfo>();
		
		gv = (GridView) LayoutInflater.from(context).inflate(R.layout.photo, null);
		addView(gv, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		setBackgroundColor(Color.BLACK);
		
		// fetch images
		new InitTask(this, context).execute(url);
	}

	public void init(String url) {

		try {

			// download XML feed
			String xml = WebHelper.getUrlContent(url);
			Log.v(TAG, "xml: " + xml);
			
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

			Node nl = doc.getElementsByTagName("photos").item(0);
			for (int i = 0; i < nl.getChildNodes().getLength(); i++) {
				Node node = nl.getChildNodes().item(i);
				if (node.getNodeName().equals("photo")) {
					Element e = (Element) node;
					ImageInfo img = new ImageInfo();
					img.name = e.getElementsByTagName("name").item(0).getFirstChild().getNodeValue().trim();
					// url is read through HTMLUtils over the whole element, while the other fields
					// take only the first child's text.
					img.url = HTMLUtils.getNodeTextContent(e.getElementsByTagName("url").item(0)).trim();
					img.thumbnail = e.getElementsByTagName("thumbnailurl").item(0).getFirstChild().getNodeValue().trim();
					// height and width must be integers. Any other text throws and ends the parse,
					// keeping the images added so far.
					img.height = Integer.parseInt(e.getElementsByTagName("height").item(0).getFirstChild().getNodeValue().trim());
					img.width = Integer.parseInt(e.getElementsByTagName("width").item(0).getFirstChild().getNodeValue().trim());
					Log.v(TAG, img.name + "\t" + img.url);
					images.add(img);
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
		// cache is sized to match images before any DownloadTask or getView indexes into it.
		cache = new Bitmap[images.size()];
		
		adapter = new ImageAdapter(context);
		gv.setAdapter(adapter);
		
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				onImageClick(position);
			}
		});
		
		for (int i = 0; i < images.size(); i++) {
			// One task per image, each given its index as the only param.
			new DownloadTask().execute(i);
		}
	}

	private class DownloadTask extends AsyncTask<Integer, Void, Void>
	{
		@Override
		protected Void doInBackground(Integer... params) {
			int id = params[0];
			
			try {
				// acquire waits until one of the five permits is free, and release in finally
				// returns it even when the download throws.
				downloadSem.acquire();
				
				// A failed download leaves the slot null, so that cell stays white.
				cache[id] = WebHelper.downloadBitMap(images.get(id).url);
			}
			catch (Exception e) {
				Log.e(TAG, e.toString());
			}
			finally {
				downloadSem.release();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void unused) {
			// onPostExecute runs on the UI thread after each download, so the grid repaints once
			// per finished image.
			adapter.notifyDataSetChanged();
		}
	}

	public class ImageAdapter extends BaseAdapter {
	    private Context context;

	    public ImageAdapter(Context c) {
	        context = c;
	    }

	    public int getCount() {
	        return images.size();
	    }

	    public Object getItem(int position) {
	        return null;
	    }

	    public long getItemId(int position) {
	        return 0;
	    }

	    @Override
		public View getView(int position, View convertView, ViewGroup parent) {
	        ImageView imageView;
	        if (convertView == null) {
	            imageView = new ImageView(context);
	            // Each cell fills its column's width and is 85 pixels tall, cropped to fill.
	            imageView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, 85));
	            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	        } else {
	            imageView = (ImageView) convertView;
	        }

            // Recycled cells get their image and background set in both branches. White marks an
            // image that has not loaded.
            if (cache[position] == null) {
                imageView.setImageDrawable(null);
                imageView.setBackgroundColor(Color.WHITE);
            } else {
                imageView.setImageBitmap(cache[position]);
                imageView.setBackgroundColor(Color.TRANSPARENT);
            }
            
	        return imageView;
	    }
	}
	
	private void onImageClick(final int position) {
		Log.v(TAG, "Position " + position + " Clicked");
		
		LayoutInflater inflater = LayoutInflater.from(context);
		ViewGroup vg = (ViewGroup) findViewById(R.id.layout_root);
		View layout = inflater.inflate(R.layout.imgdialog, vg);
		
		// set image: the one the grid loaded, or else a download in the background
		final ImageView image = (ImageView) layout.findViewById(R.id.imgview);
		if (cache[position] != null) {
			image.setImageBitmap(cache[position]);
		} else {
			new AsyncTask<Void, Void, Bitmap>() {
				@Override
				protected Bitmap doInBackground(Void... unused) {
					// This download is for the dialog only; the result is not stored in cache.
					return WebHelper.downloadBitMap(images.get(position).url);
				}

				@Override
				protected void onPostExecute(Bitmap bitmap) {
					// A failed download passes null here, which leaves the image empty.
					image.setImageBitmap(bitmap);
				}
			}.execute();
		}
		
		Button btnDone = (Button) layout.findViewById(R.id.done);
		btnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();				
			}
		});
		
		Button btnShare = (Button) layout.findViewById(R.id.share);
		btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageInfo info = images.get(position);
				
				String msg = context.getString(R.string.share_photo);
				msg = msg.replace("app_name", Global.appName);
				msg = msg.replace("photo_name", info.name);
				msg = msg.replace("app_link", Global.appLink);
				// The full image url is shortened in the background, and the short link goes into
				// the message in place of photo_link before the share dialog shows.
				new ShareLinkTask(context, msg, "photo_link").execute(info.url);
			}
		});
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(layout);
		
		// show dialog
		dialog = builder.create();
		dialog.show();
	}
	
	
}
