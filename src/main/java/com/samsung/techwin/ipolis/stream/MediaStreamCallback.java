/*
 * Forwards native video, audio and event callbacks to the OnMediaListener, together with the user
 * context that the handle manager holds for each callback's handle. To avoid allocating per
 * callback, it fills preallocated info objects: two per channel for video and two for audio, used
 * in turn, and a ring of five event objects shared by all channels. A listener must therefore
 * finish with an object, or copy it, before that slot comes round again. initialize must run
 * before any callback, since the arrays are built there.
 */
package com.samsung.techwin.ipolis.stream;

import android.util.Log;

final class MediaStreamCallback extends CNBCallback {
	
	private static final String TAG = "MediaStreamCallback";
	
	private static final int CHANNEL_MEDIA = 2;
	private static final int EVENT_CNT = 5;
	private static final int RESET_CNT = 10;
	
	private int[] arrVideoIndex;
	private int[] arrAudioIndex;
	private int indexEvent;
	private int resetCallCnt;
	
	private VideoInfo[] arrVideo;
	private AudioInfo[] arrAudio;
	private EventInfo[] arrEvent;
	
	private MediaStream.OnMediaListener mListener;
	private StreamHandleManager mHandleManager;
	
	MediaStreamCallback(MediaStream.OnMediaListener listener, StreamHandleManager handleManager) {
		mListener = listener;
		mHandleManager = handleManager;
	}
	
	/**
	 * The argument is the maximum stream count; for example, 3 streams give six video and six
	 * audio objects, and channel 1 owns slots 2 and 3.
	 */
	public void initialize(int channel) {
		int MAX_CHANNEL = channel;
		int MEDIA_CNT = MAX_CHANNEL * CHANNEL_MEDIA;
		
		arrVideo = new VideoInfo[MEDIA_CNT];
		arrAudio = new AudioInfo[MEDIA_CNT];
		arrEvent = new EventInfo[EVENT_CNT];
		
		arrVideoIndex = new int[MAX_CHANNEL];
		arrAudioIndex = new int[MAX_CHANNEL];
				
		int inx = 0;
		for(inx = 0; inx < MEDIA_CNT; inx++) {
			arrVideo[inx] = new VideoInfo();
			arrAudio[inx] = new AudioInfo();
		}
		
		for(inx = 0; inx < EVENT_CNT; inx++) {
			arrEvent[inx] = new EventInfo();
		}
		
		for(inx = 0; inx < MAX_CHANNEL; inx++) {
			arrVideoIndex[inx] = inx * CHANNEL_MEDIA;
			arrAudioIndex[inx] = inx * CHANNEL_MEDIA;
		}
		
		// Both counters start at -1 so their first increment lands on 0.
		indexEvent = -1;
		resetCallCnt = -1;
	}
	
	@Override
	public void callbackVideo(stVideoInfo videoInfo) {
		//videoInfo null check
		try {
			if(videoInfo != null && (videoInfo == null || videoInfo.getSize() != 0)) {
				int chID = videoInfo.getChannelID();
		       
				// For chID 1 the range is slots 2 to 3: the index goes 2, then 3, then wraps back
				// to 2.
				int startArrInx = chID * CHANNEL_MEDIA;
				int maxArrInx = startArrInx + (CHANNEL_MEDIA-1);
				
				Log.i(TAG, "[MediaStreamCallback] chID=" + chID + ", arrInx=" + arrVideoIndex[chID] + ", maxArrInx=" + maxArrInx);
				
				// Overwrites the object handed out two frames earlier on this channel.
				arrVideo[arrVideoIndex[chID]].setVideo(videoInfo);				
				mListener.onVideo(arrVideo[arrVideoIndex[chID]], mHandleManager.getUserCtx(videoInfo.getHandle()));
				arrVideoIndex[chID]++;
				if(arrVideoIndex[chID] > maxArrInx) arrVideoIndex[chID] = startArrInx;
			}			
		} catch (Exception e) {
			Log.e(TAG, Log.getStackTraceString(e));
		}
	}
	
	@Override
	public void callbackAudio(stAudioInfo audioInfo) {
		try {
			int chID = audioInfo.getChannelID();
			int startArrInx = chID * CHANNEL_MEDIA;
			int maxArrInx = startArrInx + (CHANNEL_MEDIA-1);
			
			arrAudio[arrAudioIndex[chID]].setAudio(audioInfo);
			mListener.onAudio(arrAudio[arrAudioIndex[chID]], mHandleManager.getUserCtx(audioInfo.getHandle()));
			
			arrAudioIndex[chID]++;
			if(arrAudioIndex[chID] > maxArrInx) arrAudioIndex[chID] = startArrInx;
		} catch (Exception e) {
			Log.e(TAG, Log.getStackTraceString(e));
		}
	}
	
	@Override
	public void callbackEvent(stEventInfo evtInfo) {
		try {
			indexEvent++;
			// Five slots cycle 0 through 4 and then back to 0, across every channel.
			if(indexEvent >= EVENT_CNT) indexEvent = 0;
			arrEvent[indexEvent].setEvent(evtInfo);
			mListener.onEvent(arrEvent[indexEvent], mHandleManager.getUserCtx(evtInfo.getHandle()));
			
			//Event Type이 5인 경우에만 설정 
			if(arrEvent[indexEvent].getEventType() == EventInfo.EVENT_TYPE_RECEIVE_SIZE) {
				// Counts receive-size events, cycling from 0 to 9.
				resetCallCnt++;	
				if(resetCallCnt >= RESET_CNT) {					
					resetCallCnt = 0;
				}
			}			
		}
		catch(Exception e) {
			Log.e(TAG, Log.getStackTraceString(e));
		}		
	}

}
