/*
 * Wraps a native stEventInfo record for a stream event. The public getters read its handle, media
 * type, event type and event detail, returning -1 while no record is attached. The package-private
 * setters write through to the same record and do nothing when it is absent. The constants name
 * the event-type and media-type codes to compare against getEventType and getMediaType; none of
 * them equals the -1 returned for a missing record.
 */
package com.samsung.techwin.ipolis.stream;

final public class EventInfo {
	/**
	 * Native record shared with the caller that supplied it, so the setters change that record
	 * directly and do not copy it.
	 */
	private stEventInfo eventInfo;

	EventInfo() {
		eventInfo = null;
	}

	EventInfo(stEventInfo event) {
		this.eventInfo = event;
	}

	void setEvent(stEventInfo event) {
		this.eventInfo = event;
	}

	/*
	 * declare Info Get Funtcion
	 */
	public int getStreamHandle() {
		return (eventInfo == null) ? -1 : eventInfo.getHandle();
	}

	public int getMediaType() {
		return (eventInfo == null) ? -1 : eventInfo.getMediaType();
	}

	public int getEventType() {
		return (eventInfo == null) ? -1 : eventInfo.getEventType();
	}

	/**
	 * Returns the integer detail field of the event, not the wrapped record, despite sharing the
	 * field's name.
	 */
	public int getEventInfo() {
		return (eventInfo == null) ? -1 : eventInfo.getEventInfo();
	}

	/*
	 * Set Info Function
	 */
	void setChannelID(int id) {
		// The channel ID can be set here, but this class offers no getter for it.
		if (eventInfo != null) {
			eventInfo.setChannelID(id);
		}
	}

	void setHandle(int id) {
		if (eventInfo != null) {
			eventInfo.setHandle(id);
		}
	}

	void setMediaType(int mediaType) {
		if (eventInfo != null) {
			eventInfo.setMediaType(mediaType);
		}
	}

	void setEventType(int evetType) {
		if (eventInfo != null) {
			eventInfo.setEventType(evetType);
		}
	}

	/**
	 * The parameter shadows the field, so this.eventInfo is needed to reach the record.
	 */
	void setEventInfo(int eventInfo) {
		if (this.eventInfo != null) {
			this.eventInfo.setEventInfo(eventInfo);
		}
	}

	/*
	 * Declare const values.
	 */
	public static final int EVENT_TYPE_PAUSE = 1;
	public static final int EVENT_TYPE_PLAY = 2;
	public static final int EVENT_TYPE_FIRST_PACKET = 3;
	public static final int EVENT_TYPE_FIRST_FRAME = 4;
	public static final int EVENT_TYPE_RECEIVE_SIZE = 5;
	public static final int EVENT_TYPE_QUEUE_RESET = 6;

	/**
	 * Codes 7 to 9 report a codec change, an invalid picture size, and an unsupported MJPEG
	 * resolution.
	 */
	public static final int EVENT_TYPE_CHANGE_CODEC = 7;
	public static final int EVENT_TYPE_INVALID_PICTURE_SIZE = 8;
	public static final int EVENT_TYPE_NOT_SUPORTED_MJPEGRESOLUTION = 9;

	/**
	 * Open and close use the separate codes 20 and 21, and 99 marks an error.
	 */
	public static final int EVENT_TYPE_OPEN = 20;
	public static final int EVENT_TYPE_CLOSE = 21;

	public static final int EVENT_TYPE_ERROR = 99;

	/**
	 * Media type codes: 0 for the channel as a whole, 1 for video, 2 for audio.
	 */
	public static final int MEDIA_TYPE_CHANNEL = 0;
	public static final int MEDIA_TYPE_VIDEO = 1;
	public static final int MEDIA_TYPE_AUDIO = 2;

}
