/*
 * Static helpers that fetch a url as text, download an image as a Bitmap, Drawable or
 * BitmapDrawable, and shorten a link. Network failures are logged and give null, except in the
 * shortener, which falls back to the long url. Callers therefore check for null instead of
 * catching exceptions.
 */
package com.qualenia;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;

////////////////////////////////////////////////////////////////
/// WebHelper
/// Download contents by given url
////////////////////////////////////////////////////////////////
public class WebHelper {
	private static final String TAG = "WebHelper";
	
	/////////////////////////////////////////////////////////////////////////////////
	/// @brief Get content of a url
	/// @param url server url
	/// @return the downloaded content (return null when error happens)
	/////////////////////////////////////////////////////////////////////////////////
    public static String getUrlContent(String url) {
		// The query string may carry credentials, so it is left out of the log
		int query = url != null ? url.indexOf('?') : -1;
		Log.v(TAG, "getUrlContent: " + (query >= 0 ? url.substring(0, query) : url));
		String responseBody;
		
		try {
			HttpClient httpclient = new DefaultHttpClient();
			httpclient.getParams().setParameter( CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_0 );

			HttpGet httpget = new HttpGet(url);
			httpget.getParams().setParameter( CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_0 );
			// Create a response handler
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			
			// BasicResponseHandler returns the body as a string and throws for a status of 300 or
			// above, so error responses also end as null.
			responseBody = httpclient.execute(httpget, responseHandler);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			// Any exception, including the one a null url causes, gives a null result.
			responseBody = null;
		}
		return responseBody;
	}
    
	
    
	public static Bitmap downloadBitMap(String url) {
		Bitmap bitmap = null;
		try {
			Log.v(TAG, "Download bitmap " + url);
			HttpGet httpRequest = new HttpGet(url);
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response = httpclient.execute(httpRequest);
			HttpEntity entity = response.getEntity();
			// The whole body is buffered before decoding. decodeStream returns null for data it
			// cannot decode.
			BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
			InputStream instream = bufHttpEntity.getContent();
			bitmap = BitmapFactory.decodeStream(instream);
		} catch (IOException e) {
			// Only IOException is caught here; in that case the result stays null.
			e.printStackTrace();
		}
		return bitmap;
	}
	
	
	public static Drawable downloadDrawable(String url) {
		Drawable drawable = null;
		
		try {
	    	Log.v(TAG, "Download drawable " + url);
	        var bmpUrl = new URL(url);
	        var conn = (HttpURLConnection) bmpUrl.openConnection();
	        conn.setDoInput(true);
	        conn.connect();

	        // The stream closes first and the finally then disconnects, whether or not decoding
	        // worked. createFromStream returns null for data it cannot decode.
	        try (var is = conn.getInputStream()) {
	            drawable = Drawable.createFromStream(is, "background");
	        } finally {
	            conn.disconnect();
	        }
		} catch (IOException e) {
			Log.e(TAG, e.toString());
		}
		return drawable;
	}
	
	public static BitmapDrawable downloadBitmapDrawable(String url) {
		BitmapDrawable drawable = null;
		
		try {
	    	Log.v(TAG, "Download BitmapDrawable " + url);
	        var bmpUrl = new URL(url);
	        var conn = (HttpURLConnection) bmpUrl.openConnection();
	        conn.setDoInput(true);
	        conn.connect();

	        try (var is = conn.getInputStream()) {
	            // Decodes the stream into a bitmap-backed drawable, with the same connection
	            // handling as downloadDrawable.
	            drawable = new BitmapDrawable(is);
	        } finally {
	            conn.disconnect();
	        }
		} catch (IOException e) {
			Log.e(TAG, e.toString());
		}
		return drawable;
	}
	
	public static String getBitlyShorten(String url) {
		String encoded;
		try {
			// Encoding keeps the long url's own ? and & from splitting the request's query. If
			// encoding throws, the raw url is sent as it is.
			encoded = URLEncoder.encode(url, "UTF-8");
		} catch (Exception e) {
			encoded = url;
		}
		var u = "http://api.bit.ly/v3/shorten?login=example_user&apiKey=YOUR_BITLY_API_KEY&format=txt&longUrl=" + encoded;
		var ret = WebHelper.getUrlContent(u);
		Log.v(TAG, "Shorten for " + url + ": " + ret);
		// A null reply, or one of 5 characters or fewer, counts as failure and the long url comes
		// back. A network error, for example, returns the url that was passed in, so callers
		// always get a usable link.
		return (ret != null && ret.length() > 5) ? ret : url;
	}
	
	private static final int HTTP_STATUS_OK = 200;
	private static final int MAX_RESPONSE_LEN = 1024;
}
