/*
 * Downloads an XML list of events, shows them in a list filtered by a spinner, and opens a detail
 * page with a share button when a row is tapped. The constructor wraps the list layout in a
 * ViewSwitcher and hands itself to InitTask; init fills events, then postInit builds the adapter
 * and the spinner. displayed is the list that both the adapter and the click handler index. It is
 * events itself until the spinner builds a filtered copy.
 */
package com.qualenia;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.welridex.R;

import java.io.CharArrayReader;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Event list with a spinner choosing all, upcoming or past events. Choosing an event adds its
 * detail as switcher child 1, which goBack removes again.
 */
public class EventView extends NavigatableView implements IWaitNeeded {

	private static final String TAG = "EventView";

	/**
	 * One parsed event; its strings are trimmed element text.
	 */
	public class EventInfo {
		public String title;
		public String venue;
		public String date;
		public String info;
		// the day the event ends; null when the date does not parse
		public Date day;
	}

	private Activity context;
	/** Set when the feed cannot be downloaded or read; postInit then says so. */
	private boolean loadFailed;
	private View eventView;
	/**
	 * Every parsed event in document order; only init adds to it.
	 */
	private ArrayList<EventInfo> events;
	/**
	 * The rows shown now; positions in the list view are indexes into this list, not into events.
	 */
	private ArrayList<EventInfo> displayed;
	private ArrayAdapter<EventInfo> adapter;

	public EventView(Activity context, String url) {
		super(context);
		this.context = context;
		events = new ArrayList<EventInfo>();
		displayed = events;

		eventView = LayoutInflater.from(context).inflate(R.layout.event, null);
		switcher = new ViewSwitcher(context);
		switcher.addView(eventView);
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

			// Dates are yyyy-MM-dd; an event stays upcoming through its whole day.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			Node nl = doc.getElementsByTagName("events").item(0);
			// Only event children are read; whitespace text and other nodes between them are
			// skipped.
			for (int i = 0; i < nl.getChildNodes().getLength(); i++) {
				Node node = nl.getChildNodes().item(i);
				if (node.getNodeName().equals("event")) {
					Element e = (Element) node;
					EventInfo event = new EventInfo();
					// A missing title, venue or date element throws here; the catch then sets
					// loadFailed, and events added before that point stay in the list.
					event.title = e.getElementsByTagName("title").item(0).getFirstChild().getNodeValue().trim();
					event.venue = e.getElementsByTagName("venue").item(0).getFirstChild().getNodeValue().trim();
					event.date = e.getElementsByTagName("date").item(0).getFirstChild().getNodeValue().trim();
					event.info = HTMLUtils.getNodeTextContent(e.getElementsByTagName("info").item(0)).trim();
					try {
						// parse gives the start of that day in the default time zone; adding 24 *
						// 3600 * 1000 = 86,400,000 ms moves it to the start of the next day, so
						// the event counts as upcoming until its own day has passed.
						event.day = new Date(format.parse(event.date).getTime() + 24 * 3600 * 1000L);
					} catch (java.text.ParseException pe) {
						// The event is still listed, with day null.
						Log.w(TAG, "Bad date " + event.date);
					}
					Log.v(TAG, event.title);
					events.add(event);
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
		final ListView lv = (ListView) eventView.findViewById(R.id.list);
		// The adapter is given events, but its getCount and getView read displayed, so replacing
		// displayed and notifying is enough to refilter.
		adapter = new EventItemAdapter(context, R.layout.eventitem, events);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onListItemClick(lv, view, position, id);
			}
		});

		Spinner s = (Spinner) eventView.findViewById(R.id.spinner);
		ArrayAdapter<CharSequence> adp = ArrayAdapter.createFromResource(context, R.array.eventlist, android.R.layout.simple_spinner_item);
		adp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		s.setAdapter(adp);
		s.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Positions follow R.array.eventlist: 0 all, 1 upcoming, 2 past.
				Date now = new Date();
				// A new list each time, so filtering never changes events itself.
				displayed = new ArrayList<EventInfo>();
				for (EventInfo event : events) {
					// An event without a parsed day counts as not upcoming.
					boolean upcoming = event.day != null && event.day.after(now);
					// Position 1 keeps events where upcoming is true; position 2 keeps those where
					// it is false, which includes events whose date did not parse.
					if (position == 0 || (position == 1) == upcoming) {
						displayed.add(event);
					}
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				displayed = events;
				adapter.notifyDataSetChanged();
			}
		});
	}

	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Indexed into displayed, the same list getView draws, so the tapped row and the detail
		// match under any filter.
		final EventInfo event = displayed.get(position);
		Log.v(TAG, "Event clicked: " + event.title);

		View detail = LayoutInflater.from(context).inflate(R.layout.eventdetail, null);
		((TextView) detail.findViewById(R.id.title)).setText(event.title);
		((TextView) detail.findViewById(R.id.venue)).setText(event.venue);
		((TextView) detail.findViewById(R.id.date)).setText(event.date);
		((TextView) detail.findViewById(R.id.info)).setText(event.info);
		detail.findViewById(R.id.share).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String msg = context.getString(R.string.share_event);
				// String.replace changes every occurrence of each placeholder word in the
				// share_event text.
				msg = msg.replace("app_name", Global.appName);
				msg = msg.replace("event_name", event.title);
				msg = msg.replace("event_venue", event.venue);
				msg = msg.replace("event_date", event.date);
				msg = msg.replace("app_link", Global.appLink);
				new ShareDialog(context, msg).show();
			}
		});

		// The detail is added before showNext, so that showNext has a second child to move to.
		switcher.addView(detail, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		ViewSwitchController.getInstance().navigate(this);
		Global.setTitle(event.title);
		switcher.showNext();
	}

	public String getTitle() {
		return context.getString(R.string.event);
	}

	private class EventItemAdapter extends ArrayAdapter<EventInfo> {

		public EventItemAdapter(Context context, int textViewResourceId, List<EventInfo> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public int getCount() {
			return displayed.size();
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// A recycled row keeps its old texts and background, so all of them are set again
			// below.
			if (v == null) {
				v = LayoutInflater.from(context).inflate(R.layout.eventitem, null);
			}
			EventInfo event = displayed.get(position);
			TextView title = (TextView) v.findViewById(R.id.title);
			title.setTextSize(Global.listEntryFontSize);
			title.setText(event.title);
			((TextView) v.findViewById(R.id.venue)).setText(event.venue);
			((TextView) v.findViewById(R.id.date)).setText(event.date);

			// Even positions get tableCellBgColor and odd ones the alternate colour, so rows 0, 1
			// and 2 are plain, alternate, plain.
			if (position % 2 == 0) {
				v.setBackgroundDrawable(new AlternatingListSelector(Global.tableCellBgColor));
			} else {
				v.setBackgroundDrawable(new AlternatingListSelector(Global.tableCellBgAlterColor));
			}
			return v;
		}
	}
}
