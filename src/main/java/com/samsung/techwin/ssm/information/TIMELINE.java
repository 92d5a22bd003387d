/*
 * Serializable record of one recording span for a camera: start and end calendars, DST time types
 * for each end, a recording type and an event type. setRecType turns a numeric recording code into
 * a RecType through findRecType, then copies that RecType's EventType into the record. As a
 * result, the event type follows the last recording type that was set. Numeric time-type codes are
 * mapped in two ways: getTimeType accepts 0 to 3, while the int setters accept only 0 and 1.
 */
package com.samsung.techwin.ssm.information;

import com.garmelin.ssm.R;
import com.samsung.techwin.ssm.util.Utils;

import java.io.Serializable;
import java.util.GregorianCalendar;

public class TIMELINE implements Serializable {

	/**
	 * Streams written by an earlier build can be read back only while this value matches the one
	 * they were written with.
	 */
	private static final long serialVersionUID = 20161104L;

	private int cameraUid;
	private EventType eventType = EventType.Normal;
	private GregorianCalendar startTime;
	private GregorianCalendar endTime;
	private TimeType startTimeType = TimeType.Normal;
	private TimeType endTimeType = TimeType.Normal;

	private RecType recType = RecType.None;
	
	/**
	 * Each code except None (0) and All (0xFFFF) is a single bit. findRecType matches only exact
	 * values, so a combined code such as 0x0006 resolves to None rather than to Alarm or Motion.
	 */
	public enum RecType {
		None(0x0000,"None",EventType.Normal),
		VideoLoss(0x0001,"VideoLoss",EventType.VideoLoss),
		Alarm(0x0002,"Alarm",EventType.Sensor),
		Motion(0x0004,"Motion",EventType.MotionDetection),
		Manual(0x0008,"Manual",EventType.Normal),
		Continuous(0x0010,"Continuous",EventType.Normal),
		IV(0x0020,"IV",EventType.VideoAnalysis),
		IPCamNormal(0x0040,"IPCamNormal",EventType.Normal),
		AudioDetect(0x0080,"AudioDetect",EventType.AudioDetection),
		MotionPeople(0x0100,"MotionPeople",EventType.Normal),
		MotionCar(0x0200,"MotionCar",EventType.Normal),
		MotionEtc(0x0400,"MotionEtc",EventType.Normal),
		EdgeStorageBackup(0x0800,"EdgeStorageBackup",EventType.Normal),
		Encrypted(0x1000,"Enctypted",EventType.Normal),
		UserDefinedRecording(0x2000,"UserDefinedRecording",EventType.Normal),
		Defocused(0x4000,"Defocused",EventType.Normal),
		All(0xFFFF,"All",EventType.Normal)
		;

		private int type;
		private String event;
		private EventType eventType;

		RecType(int type, String eventString, EventType eventType) {
			this.type = type;
			this.event = eventString;
			this.eventType=eventType;
		}

		public int getType() {
			return type;
		}

		public String getEvent() {
			return event;
		}
		
		public EventType getEventType() {
			return eventType;
		}
	}
	
	/**
	 * All and Normal both have type 0, so getType cannot tell them apart. Each constant also
	 * carries an Android string resource id for its label.
	 */
	public enum EventType {

		None(-1, R.string.No),
		All(0, R.string.All),
		Normal(0, R.string.Normal),
		Sensor(1, R.string.Sensor),
		VideoLoss(2, R.string.Video_Loss),
		MotionDetection(3, R.string.Motion_Detection),
		VideoAnalysis(4, R.string.Video_Analysis),
		AudioDetection(5, R.string.Audio_Detection),
		DefocusDetection(6,R.string.Defocus_Detection);

		private int type;
		private int mEventString;

		EventType(int type, int eventString ) {
			this.type = type;
			this.mEventString =eventString;
		}

		public int getType() {
			return type;
		}

		public int getEventString() {
			return mEventString;
		}
	}

	public enum TimeType {
		Normal, DST, DST1, DST2
	}

	public int getCameraUid() {
		return cameraUid;
	}

	public void setCameraUid(int cameraUid) {
		this.cameraUid = cameraUid;
	}

	public EventType getEventType() {
		return eventType;
	}

	public void setEventType(EventType eventType) {
		this.eventType= eventType;
	}

	public GregorianCalendar getStartTime() {
		return startTime;
	}

	public void setStartTime(GregorianCalendar startTime) {
		this.startTime = startTime;
	}

	public GregorianCalendar getEndTime() {
		return endTime;
	}

	public void setEndTime(GregorianCalendar endTime) {
		this.endTime = endTime;
	}

	public TimeType getStartTimeType() {
		return startTimeType;
	}

	public void setStartTimeType(TimeType starttimeType) {
		this.startTimeType = starttimeType;
	}
	
	/**
	 * Only 0 and 1 are handled; any other value leaves startTimeType unchanged, whereas
	 * getTimeType would also map 2 and 3.
	 */
	public void setStratTimeType(int starttimeType) {
		if(starttimeType==0)
			this.startTimeType = TimeType.Normal;
		if(starttimeType==1)
			this.startTimeType = TimeType.DST;
	}

	public TimeType getEndTimeType() {
		return endTimeType;
	}

	public void setEndTimeType(TimeType endtimeType) {
		this.endTimeType = endtimeType;
	}
	
	/**
	 * As with the start setter, only 0 and 1 change the field; any other value keeps the previous
	 * end time type.
	 */
	public void setEndTimeType(int endtimeType) {
		if(endtimeType==0)
			this.endTimeType = TimeType.Normal;
		if(endtimeType==1)
			this.endTimeType = TimeType.DST;
		
	}

	public void setRecType(int type){
		this.recType = findRecType(type);
		// This overwrites any event type set earlier. For example, code 0x0004 gives Motion and
		// then MotionDetection, while an unknown code gives None and then Normal.
		setEventType(recType.getEventType());
	}

	/**
	 * Loops over every constant in declaration order and compares exact values. For example,
	 * 0xFFFF returns All, and 0x0003 returns the fallback None.
	 */
	public RecType findRecType(int type){
		RecType[] types = RecType.values();
		for(RecType recType : types){
			if(recType.getType()==type){
				return recType;
			}
		}
		return RecType.None;
	}
	
	public RecType getRecType(){
		return recType;
	}

	/**
	 * Any value outside 0 to 3 falls through the switch and keeps the Normal default.
	 */
	public static TimeType getTimeType(int type) {
		TimeType timeType = TimeType.Normal;
		switch (type) {
		case 0:
			timeType = TimeType.Normal;
			break;
		case 1:
			timeType = TimeType.DST;
			break;
		case 2:
			timeType = TimeType.DST1;
			break;
		case 3:
			timeType = TimeType.DST2;
			break;
		}
		return timeType;
	}
	
	public void timelineLog(){
		// Both startTime and endTime must be set before calling; if either is null, a
		// NullPointerException is thrown.
		Utils.dLog("ContentValues", startTime.getTime().toString()+" ~ "+endTime.getTime().toString()+", rectype : "+recType.getType()+", eventtype : "+eventType.getType());
	}
}
