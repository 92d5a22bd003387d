/*
 * Adapts a list of TIMELINE entries to the event list rows. setTimeline swaps the list and
 * notifies the view, and getView fills each row. Inflated rows are reused through a ViewHolder
 * kept in the row's tag, and both ends of each range are formatted with one shared time format.
 */
package com.garmelin.ssm.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garmelin.ssm.R;
import com.samsung.techwin.ssm.information.TIMELINE;

import java.text.DateFormat;
import java.util.ArrayList;

/**
 * Rows of the event list, one per TIMELINE in list order: its time range and its event name.
 */
public class EventAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Starts empty so the list shows no rows before setTimeline; getCount also treats null as
	 * empty.
	 */
	private ArrayList<TIMELINE> mTimelineArray = new ArrayList<TIMELINE>();
	/**
	 * Time only, in the default locale's medium style, so the dates of the start and end are not
	 * shown.
	 */
	private DateFormat mTimeFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM);

	public EventAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the caller's list itself rather than a copy.
	 */
	public void setTimeline(ArrayList<TIMELINE> timelineArray) {
		mTimelineArray = timelineArray;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mTimelineArray == null ? 0 : mTimelineArray.size();
	}

	@Override
	public Object getItem(int position) {
		return mTimelineArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are looked up once per inflated row; recycled rows get them back from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.event_row, parent, false);
			holder = new ViewHolder();
			holder.timeText = (TextView) convertView.findViewById(R.id.Event_Time_TextView);
			holder.nameText = (TextView) convertView.findViewById(R.id.Event_Name_TextView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		TIMELINE timeline = mTimelineArray.get(position);
		holder.timeText.setText(mTimeFormat.format(timeline.getStartTime().getTime()) + " ~ "
				+ mTimeFormat.format(timeline.getEndTime().getTime()));
		holder.nameText.setText(mContext.getString(timeline.getEventType().getEventString()));
		return convertView;
	}

	private static class ViewHolder {
		public TextView timeText;
		public TextView nameText;
	}
}
