/*
 * Builds the tab bar from Global.appList and creates each tab's content on demand. onCreate gives
 * every app a tab whose id joins name, guid and index with bars; with more than five apps there
 * are four app tabs plus a more tab. TabViewFactory splits those ids to choose and build the
 * matching view with its feed address. onTabChanged uses the same ids to set the title and refresh
 * the more or link views. The back key goes to ViewSwitchController first.
 */
package com.qualenia;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.qualenia.feed.FeedView;
import com.welridex.R;

import java.util.HashMap;

public class MainTabActivity extends TabActivity {
    private static final String TAG = "MainTabActivity";
    private TabHost tabHost;
    /**
     * Five slots suffice: with more than five apps the loop stops at index 4, and otherwise there
     * are at most five apps.
     */
    private TabHost.TabSpec[] tabSpec = new TabHost.TabSpec[5];
    private ViewSwitchController viewController;
    private HashMap<String, String> tabTitleMap;

public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        Global.mainActivity = this;
        
        setTitle(Global.appName);
        Log.v(TAG, "onCreate");
        setContentView(R.layout.main);
        Global.viewFactory = new TabViewFactory();
        
        tabTitleMap = new HashMap<String, String>();
        
        viewController = ViewSwitchController.getInstance();
        
        tabHost = getTabHost();
        tabHost.setBackgroundColor(Global.navigationBarTintColor);
                
        // With more than five apps, the fifth tab becomes a "more" tab listing the rest
        for(int i=0;i<Global.appList.size();i++) {
        	AppInfo app = Global.appList.get(i); 
        	// With seven apps, indices 0 to 3 get their own tabs, index 4 becomes the more tab and
        	// the loop stops. With exactly five apps, index 4 still gets an ordinary tab.
        	if(i>=4&&Global.appList.size()>5) {
        		tabSpec[i] = tabHost.newTabSpec("more|more");
        		View v = TabIndicatorFactory.createIndicator(this, getString(R.string.more),getResources().getDrawable(R.drawable.more));
        		tabSpec[i].setIndicator(v);
        		tabSpec[i].setContent(Global.viewFactory);
        		tabTitleMap.put("more|more", getString(R.string.more));
        		tabHost.addTab(tabSpec[i]);
        		break;
        	} else {
        		// An id such as links|someguid|2 carries everything TabViewFactory needs to
        		// rebuild the view.
        		String tabId = app.name + "|" + app.guid + "|" + i;
        		View v = TabIndicatorFactory.createIndicator(this, app.title, app.icon);
        		tabSpec[i] = tabHost.newTabSpec(tabId);
        		tabSpec[i].setIndicator(v);
        		tabSpec[i].setContent(Global.viewFactory);
        		tabTitleMap.put(tabId, app.title);
        		tabHost.addTab(tabSpec[i]);
        	}
        }

        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener(){
			@Override
			public void onTabChanged(String tabId) {
				MainTabActivity.this.onTabChanged(tabId);
			}
        });
    }
    
    @Override
    public void onResume() {
    	Log.v(TAG, "onResume");
    	super.onResume();
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
	        Log.v(TAG,"Back key pressed");
        	// Back is always consumed. If the controller has nothing to go back to, the task is
        	// moved to the background instead of the activity finishing.
        	if(viewController.goBack()) {
        		result = true;
        	}
        	else {
        		moveTaskToBack(true);
        		result = true;
        	}
        }
        else {
        	result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
    
    class TabViewFactory implements TabHost.TabContentFactory {
    	private static final String TAG = "TabViewFactory";
    	public View createTabContent(String tag) {
    		return createTabContent(tag, null);
    	}
    	
		/**
		 * The bar is escaped because a bare bar is regex alternation. Ids with no third part, such
		 * as more|more or the name|guid tags from MoreTabView, leave tabId at -1.
		 */
		public View createTabContent(String tag, ViewSwitcher switcher) {
	        Log.v(TAG,"Create tab " + tag);
	        String pair[] = tag.split("\\|");
	        int tabId = -1; 
	        if(pair.length>2) {
	        	tabId = Integer.parseInt(pair[2]);
	        }
	        
	        ViewGroup view = null;
	        
	        if(pair[0].equalsIgnoreCase("bio")) {
	        	view = new BioView(MainTabActivity.this, "http://www.appbackend.example/xml/biography.php?appid=YOUR_APP_ID");
	        } else if(pair[0].equalsIgnoreCase("photos")) {
	        	view = new PhotoView(MainTabActivity.this, "http://www.appbackend.example/xml/photo.php?appid=YOUR_APP_ID");
	        } else if(pair[0].equalsIgnoreCase("events")) {
	        	view = new EventView(MainTabActivity.this, "http://www.appbackend.example/xml/event.php?appid=YOUR_APP_ID");
	        } else if(pair[0].equalsIgnoreCase("feeds")) {
	        	view = new FeedView(MainTabActivity.this, "http://www.appbackend.example/xml/feed.php?appid=YOUR_APP_ID");
	        } else if(pair[0].equalsIgnoreCase("music")) {
	        	view = new MusicView(MainTabActivity.this, "http://www.appbackend.example/xml/music.php?appid=YOUR_APP_ID");
	        } else if(pair[0].equalsIgnoreCase("video")) {
	        	view = new VideoView(MainTabActivity.this, "http://www.appbackend.example/xml/video.php?appid=YOUR_APP_ID");
	        } else if(pair[0].equalsIgnoreCase("more")) {
	        	view = new MoreTabView(MainTabActivity.this);
	        } else if(pair[0].equalsIgnoreCase("pages")) {
	        	view = new PageView(MainTabActivity.this, "http://www.appbackend.example/xml/page.php?appid=YOUR_APP_ID&guid="+pair[1]);
	        } else if(pair[0].equalsIgnoreCase("links")) {
	        	
	        	// A known index passes that tab's spec; otherwise LinkView gets null.
	        	if(tabId>=0) {
	        		view = new LinkView(MainTabActivity.this, "http://www.appbackend.example/xml/link.php?appid=YOUR_APP_ID&guid="+pair[1], tabSpec[tabId]);
	        	}
	        	else {
	        		view = new LinkView(MainTabActivity.this, "http://www.appbackend.example/xml/link.php?appid=YOUR_APP_ID&guid="+pair[1], null);
	        	}	        	
	        } else {
	        	// Any unrecognised name gets the home view rather than null.
	        	Log.i(TAG, "No corresponding view for "+ pair[0]);
	        	view = new HomeView(MainTabActivity.this, "http://www.appbackend.example/xml/social2.php?appid=YOUR_APP_ID");
	        }
	        return view;
	    }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Success is read from Global.twitterDone, not resultCode. Only request code 1 shows a
		// toast, centred with its default offsets halved.
		boolean succeeded = Global.twitterDone;
		Log.v(TAG, "Received result request="+requestCode);
		switch (requestCode) {
			case 1: 
				Log.v(TAG, "Received twitter result " + succeeded);
				int resid = succeeded?R.string.twitter_done:R.string.twitter_fail;
				Toast msg = Toast.makeText(this, resid, Toast.LENGTH_LONG);
				msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
				msg.show();
			break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Log.v(TAG, "onNewIntent()");
	}
    
	/**
	 * Selecting the more tab resets it to its app list, which drops any app opened inside it.
	 * Selecting a LinkView tab lets a single-link view reopen its browser.
	 */
	private void onTabChanged(String tabId) {
		String title = tabTitleMap.get(tabId);
		String[] pair = tabId.split("\\|");
		setTitle(title);
		
		View current = tabHost.getCurrentView();
		
		if(pair[0].equalsIgnoreCase("more")) {
			MoreTabView view = (MoreTabView) current;
			view.switchBack();
		} else if(current instanceof LinkView) {
			((LinkView)current).fireOnFocused();
		}
	}
	
	
}
