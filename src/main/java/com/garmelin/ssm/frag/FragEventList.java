/*
 * Lists the timeline events passed in the fragment arguments under the time given as EventTime,
 * and returns the tapped one to the calling activity. A tap sets an OK result carrying the event's
 * position, its entry from TimeLineIndex, its start time and its start-time type as DstEnable. It
 * then finishes the activity and toasts the event's end time and type name.
 */
package com.garmelin.ssm.frag;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garmelin.ssm.R;
import com.garmelin.ssm.search.EventAdapter;
import com.samsung.techwin.ssm.information.TIMELINE;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;

public class FragEventList extends Fragment{
	private View vEventList;
	private View mView;
	private ListView mEventList;
	private TextView mEventTime;
	private String mTime;
	private EventAdapter mEventAdapter;
	private ArrayList<TIMELINE> mTimelineArray = new ArrayList<TIMELINE>();
	/**
	 * Parallel to mTimelineArray: entry n holds the index returned for event n.
	 */
	private ArrayList<Integer> mTimelineIndexArray = new ArrayList<Integer>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		vEventList = inflater.inflate(R.layout.event_list, container, false);
		// The click listener uses the list position as an index into both arrays, so the two
		// argument lists must have the same length and order.
		mTimelineArray = (ArrayList<TIMELINE>)getArguments().getSerializable("TimeLine");
		mTimelineIndexArray = getArguments().getIntegerArrayList("TimeLineIndex");
		mTime = getArguments().getString("EventTime");
		setInit();
		return vEventList;
	}

	private void setInit(){
		mEventTime = (TextView) vEventList.findViewById(R.id.EventTime);
		mEventTime.setText(mTime);
		mEventList = (ListView) vEventList.findViewById(R.id.EventListView);
		mEventList.setOnItemClickListener(mEventListClickListener);
		mEventAdapter = new EventAdapter(getActivity());
		mEventAdapter.setTimeline(mTimelineArray);
		mEventList.setAdapter(mEventAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	AdapterView.OnItemClickListener mEventListClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			GregorianCalendar startTimeCalendar = mTimelineArray.get(position).getStartTime();
			GregorianCalendar endTimeCalendar = mTimelineArray.get(position).getEndTime();
			Intent intent = new Intent();
			intent.putExtra("position", position);
			intent.putExtra("index", mTimelineIndexArray.get(position));
			intent.putExtra("StartTime",startTimeCalendar);
			intent.putExtra("DstEnable", mTimelineArray.get(position).getStartTimeType());
			getActivity().setResult(getActivity().RESULT_OK, intent);
			getActivity().finish();

			// The toast is built after finish(), from the end time in the locale's medium time
			// format and the event's display name.
			DateFormat mMediumTimeformat = DateFormat.getTimeInstance(DateFormat.MEDIUM);
			String time = mMediumTimeformat.format(endTimeCalendar.getTime());
			TIMELINE.EventType eventType = mTimelineArray.get(position).getEventType();
			String event = getString(getEventName(eventType));
			String text = getString(R.string.Event_Play_Info_Noti, time, event);
			Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * Maps an event type to its string resource; any type not listed falls back to Normal.
	 */
	private int getEventName(TIMELINE.EventType eventType){
		int id;
		switch(eventType){
			case MotionDetection:
				id = R.string.Motion_Detection;
				break;
			case VideoAnalysis:
				id = R.string.Video_Analysis;
				break;
			case AudioDetection:
				id = R.string.Audio_Detection;
				break;
			case Sensor:
				id = R.string.Sensor;
				break;
			case VideoLoss:
				id = R.string.Video_Loss;
				break;
			default:
				id = R.string.Normal;
				break;
		}
		return id;
	}
}
