package com.garmelin.ssm.search;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garmelin.ssm.R;

import java.util.ArrayList;

/**
 * Cells of the 7-column month grid, one per DayInfo in list order: the day number, dimmed for the
 * filler days of the neighbouring months, on a blue mark for days with recordings.
 */
public class CalendarAdapter extends BaseAdapter {
	private static final int COLOR_RECORD = Color.rgb(0, 134, 249);
	private static final int COLOR_OTHER_MONTH = Color.rgb(110, 110, 110);

	private LayoutInflater mInflater;
	private ArrayList<DayInfo> mDayArray;

	public CalendarAdapter(Context context, ArrayList<DayInfo> dayArray) {
		mInflater = LayoutInflater.from(context);
		mDayArray = dayArray;
	}

	/**
	 * Shows the given days; also the way to redraw after the days were changed in place.
	 */
	public void setmDayArray(ArrayList<DayInfo> dayArray) {
		// The list is held, not copied. A caller that changed its DayInfo objects in place passes
		// the same list again to redraw.
		mDayArray = dayArray;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list gives an empty grid, so getItem and getView are then never called.
		return mDayArray == null ? 0 : mDayArray.size();
	}

	@Override
	public Object getItem(int position) {
		return mDayArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Cells are recycled. Every branch below sets both colours so that no cell keeps the look
		// of its previous day.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.calendar_cell, parent, false);
		}
		TextView dayText = (TextView) convertView.findViewById(R.id.Calendar_Day_TextView);

		DayInfo dayInfo = mDayArray.get(position);
		dayText.setText(String.valueOf(dayInfo.getDay()));
		// Filler days stay dimmed even when they have recordings; only days of the shown month get
		// the blue mark.
		if (!dayInfo.isThisMonth()) {
			dayText.setTextColor(COLOR_OTHER_MONTH);
			dayText.setBackgroundColor(Color.TRANSPARENT);
		} else if (dayInfo.isRecord()) {
			dayText.setTextColor(Color.WHITE);
			dayText.setBackgroundColor(COLOR_RECORD);
		} else {
			dayText.setTextColor(Color.WHITE);
			dayText.setBackgroundColor(Color.TRANSPARENT);
		}
		return convertView;
	}
}
