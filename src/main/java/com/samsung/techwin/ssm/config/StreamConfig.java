/*
 * Holds the options for opening one stream. Audio and autoplay are set at construction, and the
 * stream is either live or playback. Playback mode records start, optional seek and end times, a
 * DST-overlap flag and index, and a speed. Switching to live only clears the mode flag, and the
 * playback fields keep their last values.
 */
package com.samsung.techwin.ssm.config;

import java.util.GregorianCalendar;

public final class StreamConfig {
	private boolean isPlaybackMode = false;
	private boolean isAudioEnable = false;
	private boolean isAutoPlay = false;
	private GregorianCalendar startTime 	= null;
	private GregorianCalendar seekTime 		= null;
	private GregorianCalendar endTime 		= null;
	private boolean isDstOverlap = false;
	private int overlapIndex = -1;
	/**
	 * Stays 1 until a setPlaybackMode call stores a speed.
	 */
	private int speed = 1;
	
	public StreamConfig(boolean isAudioEnable, boolean isAutoPlay) {
		this.isAudioEnable = isAudioEnable;
		this.isAutoPlay = isAutoPlay;
	}
	
	public void setAudioEnable(boolean isAudioEnable) {
		this.isAudioEnable = isAudioEnable;
	}
	
	public boolean isAudioEnable() {
		return isAudioEnable;
	}
	
	public boolean isAutoPlay() {
		return isAutoPlay;
	}
	
	/**
	 * startTime, seekTime, endTime and the other playback fields are left as they were.
	 */
	public void setLiveMode() {
		isPlaybackMode = false;
	}
	
	/**
	 * This variant sets seekTime to null, so a seek time from an earlier playback call is not
	 * carried over.
	 */
	public void setPlaybackMode(GregorianCalendar startTime, GregorianCalendar endTime, boolean isDstOverlap, int overlapIndex, int speed) {
		isPlaybackMode = true;
		this.startTime = startTime;
		this.seekTime = null;
		this.endTime = endTime;
		this.isDstOverlap = isDstOverlap;
		this.overlapIndex = overlapIndex;
		this.speed = speed;
	}

	public void setPlaybackMode(GregorianCalendar startTime, GregorianCalendar seekTime, GregorianCalendar endTime, boolean isDstOverlap, int overlapIndex, int speed) {
		isPlaybackMode = true;
		this.startTime = startTime;
		this.seekTime = seekTime;
		this.endTime = endTime;
		this.isDstOverlap = isDstOverlap;
		this.overlapIndex = overlapIndex;
		this.speed = speed;
	}
	
	public boolean isPlaybackMode() {
		return isPlaybackMode;
	}
	
	public GregorianCalendar getStartTime() {
		return startTime;
	}
	
	public GregorianCalendar getSeekTime() {
		return seekTime;
	}
	
	public GregorianCalendar getEndTime() {
		return endTime;
	}
	
	public boolean isDstOverlap() {
		return isDstOverlap;
	}
	
	public int getOverlapIndex() {
		return overlapIndex;
	}
	
	public int getSpeed() {
		return speed;
	}
}
