/*
 * Lists the apps that did not fit on the tab bar and opens the chosen one inside the same tab. The
 * list sits in a ViewSwitcher. A click builds the app's view through Global.viewFactory, adds it
 * after the list, registers this view with ViewSwitchController and shows it. switchBack clears
 * all pushed views and restores the list, and MainTabActivity calls it whenever the more tab is
 * selected.
 */
package com.qualenia;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.welridex.R;

import java.util.List;

public class MoreTabView extends NavigatableView {
	private final ListView lv;
	private Context context;
	private final static String TAG = "MoreTabView";
	
	public MoreTabView(Context context) {
		super(context);
		Log.v(TAG, this.toString());
		this.context = context;
		lv = new ListView(context);
		lv.setAdapter(new TabItemAdapter(context, R.layout.moretabitem,
				Global.appList));

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				onListItemClick(lv, view, position, id);
			}
		});
		lv.setTextFilterEnabled(true);
        switcher = new ViewSwitcher(context);
        switcher.addView(lv);
        addView(switcher, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
	}

	/**
	 * removeAllViews also detaches lv, which is why it can be added again here.
	 */
	public void switchBack() {
		Log.v(TAG, "switchBack");
		switcher.removeAllViews();
		switcher.addView(lv,  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
	}
	
	// Lists the apps after the first four, which have their own tabs
	private class TabItemAdapter extends ArrayAdapter<AppInfo> {

		public TabItemAdapter(Context context, int textViewResourceId,
				List<AppInfo> objects) {
			super(context, textViewResourceId, objects);
		}

		/**
		 * Shows apps from index 4 on, so seven apps give a count of 3. MainTabActivity makes a
		 * more tab only with more than five apps, so the count is at least 2.
		 */
		public int getCount() {
			return Global.appList.size() - 4;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = LayoutInflater.from(context);
				v = vi.inflate(R.layout.moretabitem, null);
			}

			// Position 0 maps to app 4, the same offset onListItemClick uses.
			AppInfo app =  Global.appList.get(position + 4);
			ImageView icon = (ImageView)v.findViewById(R.id.icon);
			TextView title = (TextView) v.findViewById(R.id.title);
			title.setTextSize(Global.listEntryFontSize);
			
			icon.setImageDrawable(app.icon);
			title.setText(app.title);
			return v;
		}

	}

protected void onListItemClick(ListView l, View v, int position, long id) {
	AppInfo app = Global.appList.get(position + 4);
	// The tag leaves out the index, so a links app opened here gets a LinkView with no tab spec.
	View nextView = Global.viewFactory.createTabContent(app.name + "|" + app.guid, switcher);
    switcher.addView(nextView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT));
    ViewSwitchController.getInstance().navigate(this);
    Global.setTitle(app.title);
    switcher.showNext();
}

	@Override
	public String getTitle() {
		return context.getString(R.string.more);
	}
}
