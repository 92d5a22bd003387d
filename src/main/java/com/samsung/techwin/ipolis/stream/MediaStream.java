/*
 * Wraps a native streaming engine (CNBStream) so that camera streams can be opened, played, paused
 * and closed by stream handle. Each public operation looks up the handle's native channel in a
 * shared StreamHandleManager. The blocking native calls run on a new background thread, and the
 * result code is posted to mHandler, which updates the handle's bookkeeping and reports an
 * EventInfo to the OnMediaListener. Video, audio and event data take a separate path, through a
 * MediaStreamCallback registered in initialize. The constructor loads the native library, and
 * initialize(maxCount) must run before open or play, because they use mCNBStream and the sized
 * manager directly.
 */
package com.samsung.techwin.ipolis.stream;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.samsung.techwin.ssm.config.RtspConnectionConfig;
import com.samsung.techwin.ssm.config.StreamConfig;
import com.samsung.techwin.ssm.control.Redirection;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;

public final class MediaStream  {
	
	private final static String TAG = "MediaStream";
		
	/**
	 * Message "what" codes for mHandler; sendMessage puts the stream handle in arg1 and the native
	 * result code in arg2.
	 */
	private static final int HANDLER_OPEN_RESULT = 2000;
	private static final int HANDLER_PLAY_RESULT = 2001;
	private static final int HANDLER_PAUSE_RESULT = 2002;
	private static final int HANDLER_CLOSE_RESULT = 2003;
	
	/**
	 * Callback slot indices for CNBStream.setCallback; initialize registers the same callback
	 * object in all three slots.
	 */
	private static final int CALLBACK_TYPE_VIDEO = 0;
	private static final int CALLBACK_TYPE_AUDIO = 1;
	private static final int CALLBACK_TYPE_EVENT = 2;
	
	/**
	 * Passed to setMobileViewerType before a playback-mode open.
	 */
	private static final int VIEWER_TYPE_SSM = 1;
	
	/**
	 * Int flags for the native open arguments; NULL is what getVideoFrameRate returns when the
	 * lookup or native call throws.
	 */
	private static final int NULL = -1;
	private static final int FALSE = 0;
	private static final int TRUE = 1;
	
	public static final int STREAM_STATUS_NOT_OPEN 	= 0;	//Open 전 상태
	public static final int STREAM_STATUS_OPEN = 1;			//Open 상태
	public static final int STREAM_STATUS_OPENNING = 2;		//Opening 상태
	public static final int STREAM_STATUS_CLOSING = 3;		//Closing 상태
	public static final int STREAM_STATUS_PLAY = 4;			//Play 상태
	public static final int STREAM_STATUS_PAUSE = 5;		//Pause 상태
	
	private OnMediaListener mListener;
	private CNBStream mCNBStream;
	private CNBCallback mStreamCallback;
	private StreamHandleManager mStreamHandleManager;
	
	/**
	 * Picks which native library callNativeLibrary loads; it only matters if set before the first
	 * load, because isCallNativeLibrary allows one load per process.
	 */
	private static boolean isNeon = false;	
	private static boolean isCallNativeLibrary = false;
	
	/**
	 * Shared by every handle and written from open's worker thread, so they hold whatever the most
	 * recent playback open parsed.
	 */
	private String mTranscodeMsg = "";
	private int mTranscodeMsgCode = 0;
	
	public interface OnMediaListener {
		void onAudio(AudioInfo audioInfo, Object objUserCtx);
		void onEvent(EventInfo evtInfo, Object objUserCtx);
		void onVideo(VideoInfo videoInfo, Object objUserCtx);
	}
	
	/**
	 * Created with the no-argument Handler constructor while the object is built, so results
	 * posted from worker threads are handled on the looper of the thread that constructed
	 * MediaStream.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			  int type = msg.what;
			  int streamHandle = msg.arg1;
			  int code = msg.arg2;			  
			  
			  switch(type) {
			  	/** Stream Open 결과 Listener */
			    case HANDLER_OPEN_RESULT:
			    	EventInfo openInfo = null;
			    	// Channel and user context are read before any removeData below, so the
			    	// failure event still carries them.
			    	int channel = mStreamHandleManager.getChannel(streamHandle);
			    	Object objUserCtx = mStreamHandleManager.getUserCtx(streamHandle);
			    	if(code == 0) {
			    		mStreamHandleManager.setStatus(streamHandle, STREAM_STATUS_OPEN);
			    	}
			    	else {
			    		mStreamHandleManager.openFailHandle(streamHandle);
			    	}
			    	
			    	// On failure the handle is both marked failed and dropped, so it is no longer
			    	// usable after the listener is told.
			    	if(code != 0) mStreamHandleManager.removeData(streamHandle);
			    	openInfo = new EventInfo(new stEventInfo(channel, streamHandle, EventInfo.MEDIA_TYPE_CHANNEL, EventInfo.EVENT_TYPE_OPEN, code));			    	     
			    	mListener.onEvent(openInfo, objUserCtx);	
			    	break;	 
			 	/** Stream Play 결과 Listener */
			    case HANDLER_PLAY_RESULT:
			    	int playChannel = mStreamHandleManager.getChannel(streamHandle);
			    	Object playUserCtx = mStreamHandleManager.getUserCtx(streamHandle);
			    	EventInfo playInfo = new EventInfo(new stEventInfo(playChannel, streamHandle, EventInfo.MEDIA_TYPE_CHANNEL, EventInfo.EVENT_TYPE_PLAY, code));			    	     
			    	mListener.onEvent(playInfo, playUserCtx);
			    	break;
			    /** Stream Pause 결과 Listener */
			    case HANDLER_PAUSE_RESULT:
			    	int pauseChannel = mStreamHandleManager.getChannel(streamHandle);
			    	Object pauseUserCtx = mStreamHandleManager.getUserCtx(streamHandle);
			    	// Pause results use event type 1; only the failures in pause() send this
			    	// message.
			    	EventInfo pauseInfo = new EventInfo(new stEventInfo(pauseChannel, streamHandle, EventInfo.MEDIA_TYPE_CHANNEL, EventInfo.EVENT_TYPE_PAUSE, code));
			    	mListener.onEvent(pauseInfo, pauseUserCtx);
			    	break;		    	
			    /** Stream Close 결과 Listener */
			    case HANDLER_CLOSE_RESULT:
			    	int stopChannel = mStreamHandleManager.getChannel(streamHandle);
			    	Object closeUserCtx = mStreamHandleManager.getUserCtx(streamHandle);
			    	// Data is removed only after a successful close; a failed close keeps the
			    	// handle and reports the error with the context captured above.
			    	if(code == 0) mStreamHandleManager.removeData(streamHandle);
			    	EventInfo closeInfo = new EventInfo(new stEventInfo(stopChannel, streamHandle, EventInfo.MEDIA_TYPE_CHANNEL, EventInfo.EVENT_TYPE_CLOSE, code));
			    	mListener.onEvent(closeInfo, closeUserCtx);
			    	break;
			  }
			  super.handleMessage(msg);
		  }
	};	
	
	/**
	 * MediaStream Class 생성자
	 * @param listener
	 */
	public MediaStream(OnMediaListener listener) {		
		//Load Native Library
        callNativeLibrary();		
        
		// The manager is created first because the callback keeps a reference to it for
		// user-context lookups.
		mStreamHandleManager = new StreamHandleManager();
        mStreamCallback = new MediaStreamCallback(listener, mStreamHandleManager);
        mListener = listener;        
	}
	
	/**
	 * Neon 사용 여부 Setting
	 * @param isUseNeon
	 */
	@Deprecated
	public static void setNeon(boolean isUseNeon) {
		isNeon = isUseNeon;
	}
	
	/**
	 * Native 초기화
	 * 
	 * @param maxCount [in] 초기화 할 Max Stream Count
	 */
	public void initialize(int maxCount) {
		// Sizes the callback buffers, the handle manager and the native engine to the same
		// maxCount; any exception is only logged, which can leave mCNBStream null.
		try {
			((MediaStreamCallback)mStreamCallback).initialize(maxCount);
			mStreamHandleManager.initialize(maxCount);
			mCNBStream = new CNBStream(maxCount);
	        mCNBStream.init();
	        mCNBStream.setLogLevel(3);
	        // One callback object receives all three kinds of callback.
	        mCNBStream.setCallback(CALLBACK_TYPE_VIDEO, mStreamCallback);
	        mCNBStream.setCallback(CALLBACK_TYPE_AUDIO, mStreamCallback);
	        mCNBStream.setCallback(CALLBACK_TYPE_EVENT, mStreamCallback);
		}
		catch(Exception e) {
			Log.e(TAG, Log.getStackTraceString(e));
		}
	}
	
	/**
	 * Native 해제
	 */
	public void destroy() {
		Log.d(TAG, "##### destory #####");
		try {
			// After this mCNBStream is null, so close() logs and returns early.
			mStreamHandleManager.destroy();
			mStreamCallback = null;
			mCNBStream.destroy();
			mCNBStream = null;
			System.gc();			
		}
		catch(Exception e) {
			Log.e(TAG, Log.getStackTraceString(e));
		}
	}	
			
	/**
	 * IPOLIS 객체 Open
	 * 
	 * @param rtspConfig [in] RSTP Connection Config Class
	 * @param streamConfig [in] Stream Config Class
	 * @param objUserCtx [in] 사용자 Object(Callback 발생시 다시 돌려 받는 값)
	 * @return [out] Stream Handle
	 */
	public int open(final String strToken, final RtspConnectionConfig rtspConfig, final Object objUserCtx, final StreamConfig streamConfig ) {
		// The handle and channel are reserved on the caller's thread and the handle is returned at
		// once; whether the open succeeded arrives later as HANDLER_OPEN_RESULT.
		int streamHandle = mStreamHandleManager.getHandleValue();
		
		// Yields -1 when every channel is taken; that value is still stored and passed on.
		int channel = getAvailableChannel();	
		boolean isPlaybackMode = streamConfig.isPlaybackMode();
		
		mStreamHandleManager.setData(streamHandle, channel, isPlaybackMode, objUserCtx);
		if(isPlaybackMode) mCNBStream.setMobileViewerType(VIEWER_TYPE_SSM);
			
		Thread t = new Thread(new Runnable() {
	    	public void run() {
	    		try {
	    			/** Stream Open */	    			            
	    			//RSTP URL Get
	    			boolean isCheckDdns = true;
	    			// A DDNS address not yet checked goes through redirection first; on
	    			// Redirection.ON the config's host is replaced and marked checked, so later
	    			// opens with the same config skip the lookup. The lookup's return code is
	    			// ignored, so on failure the URL is built from the unchanged config.
	    			if(rtspConfig.getAddressType() == RtspConnectionConfig.TYPE_DDNS && !rtspConfig.isCheckDdns()) {					
	    				isCheckDdns = false;
					}
					if(!isCheckDdns) getRedirectionUrl(rtspConfig.getDdnsId(), rtspConfig);

					String strUrl = rtspConfig.getUrl();		
					int useAudioTrack = (streamConfig.isAudioEnable()) ? TRUE : FALSE;
					int autoPlay = (streamConfig.isAutoPlay()) ? TRUE : FALSE;
					int playbackMode = (isPlaybackMode) ? TRUE : FALSE;
					// Transport is always passed as 1.
					int transport = TRUE;
					// Each time becomes a compact string, or null when that calendar is null.
					String startTime = getStringTime(streamConfig.getStartTime(), streamConfig.isDstOverlap());
					String seekTime = getStringTime(streamConfig.getSeekTime(), streamConfig.isDstOverlap());
					String endTime = getStringTime(streamConfig.getEndTime(), streamConfig.isDstOverlap());
					
					int overlap = streamConfig.getOverlapIndex();
					int speed = streamConfig.getSpeed(); 
					
					int ret = 0;
					
					// If close() has already marked this handle closing, the native open is
					// skipped and -100090 is reported instead.
					if(getStreamStatus(streamHandle) == STREAM_STATUS_CLOSING) {
						ret = -100090;
					}
					else {
						ret = mCNBStream.open(channel, strUrl, streamHandle, 
				    			useAudioTrack, autoPlay, playbackMode, 
				    			transport, 
				    			startTime, seekTime, endTime, overlap, speed);
						
						if(isPlaybackMode) {
							// The additional info is parsed as "TC-RES=<code>;Message=<text>"; for
							// example "TC-RES=3;Message=abc" splits into "TC-RES=3" and
							// "Message=abc", giving code 3 and message "abc". A non-numeric code
							// or a missing second part throws, which sends the catch-block failure
							// code even though the native open returned.
							String rtspMsg = mCNBStream.getAdditionalInfo(channel).toString();
		    				
							if(!"".equals(rtspMsg) && rtspMsg.length() > 7)
							{
								String [] arrMsg = rtspMsg.split(";");
								
								int iPkgCode = Integer.valueOf(arrMsg[0].replace("TC-RES=", ""));
								setTranscodeMsgCode(iPkgCode);
								
								arrMsg[1] = arrMsg[1].replace("Message=", "");
								setTranscodeMsg(arrMsg[1]);					
							}
						}
					}
					
					sendMessage(HANDLER_OPEN_RESULT, streamHandle, ret, null);
	    		}
				catch(Exception e) {
					// The handler repeats openFailHandle and also removes the handle's data,
					// because this code is non-zero.
					mStreamHandleManager.openFailHandle(streamHandle);
					sendMessage( HANDLER_OPEN_RESULT, streamHandle, -1000000, null);
					Log.e(TAG, Log.getStackTraceString(e));
				}		
	    	}       	
        });
	        
        t.start();
        // Set after the worker has started, so the worker's CLOSING check runs against whatever
        // status is current at that moment.
        mStreamHandleManager.setStatus(streamHandle, STREAM_STATUS_OPENNING);
		return streamHandle;
	}
	
	/**
	 * IPOLIS 객체 Close
	 * 
	 * @param streamHandle [in] 닫고자 하는 Stream Handle
	 */
	public void close(int streamHandle) {
		if(mCNBStream == null) {
			Log.e(TAG, "MediaStream is Not Initialize!!");
			return;
		}
		
		// The previous status is kept so that a failed or skipped close can restore it.
		final int prevStatus = getStreamStatus(streamHandle); 
		mStreamHandleManager.setStatus(streamHandle, STREAM_STATUS_CLOSING);
		
		Thread t = new Thread(new Runnable() {
	    	public void run() {
	    		try {
	    			int channel = mStreamHandleManager.getChannel(streamHandle);
	    			// Used when the handle was never opened: the native close is skipped and this
	    			// code is reported, with the status put back to NOT_OPEN.
	    			int ret = -100013;
	    			if(prevStatus != STREAM_STATUS_NOT_OPEN) {
	    				ret = mCNBStream.close(channel);
	    			}
	    			
	    			if(ret == 0) {
	    				mStreamHandleManager.setStatus(streamHandle, STREAM_STATUS_NOT_OPEN);
	    				// Frees the channel so getAvailableChannel can hand it out again.
	    				mStreamHandleManager.setOpened(channel, false);
	    			}
	    			else {
	    				mStreamHandleManager.setStatus(streamHandle, prevStatus);
	    			}
	    			sendMessage(HANDLER_CLOSE_RESULT, streamHandle, ret, null);
				}
	    		catch(Exception e) {
	    			mStreamHandleManager.setStatus(streamHandle, prevStatus);
	    			sendMessage(HANDLER_CLOSE_RESULT, streamHandle, -1000000, null);
	    			Log.e(TAG, Log.getStackTraceString(e));
	    		}
	    	}
		});
		
		t.start();
	}
	
	/**
	 * Stream Play
	 * @param streamHandle
	 */
	public void play(int streamHandle) {
		// Every play overload resolves the channel on its worker thread and hands the native
		// result to setPlayResult; a thrown exception becomes a play result of -1000000.
		Thread t = new Thread(new Runnable() {
	    	public void run() {
	    		try {
	    			int channel = mStreamHandleManager.getChannel(streamHandle);
	    			int ret = mCNBStream.play(channel);
	    			setPlayResult(streamHandle, ret);    	
				}
	    		catch(Exception e) {
	    			Log.e(TAG, Log.getStackTraceString(e));
	    			sendMessage(HANDLER_PLAY_RESULT, streamHandle, -1000000, null);
	    		}
	    	}
		});			    
	
		t.start();
	}
	
	/**
	 * Stream Play
	 * 
	 * @param streamHandle [in]
	 * @param startTime [in]
	 */
	public void play(int streamHandle, double startTime) {
		Thread t = new Thread(new Runnable() {
	    	public void run() {
	    		try {	    			
	    			int channel = mStreamHandleManager.getChannel(streamHandle);
	    			int ret = mCNBStream.play(channel, startTime);
	    			setPlayResult(streamHandle, ret);
				}
	    		catch(Exception e) {
	    			Log.e(TAG, Log.getStackTraceString(e));
	    			sendMessage(HANDLER_PLAY_RESULT, streamHandle, -1000000, null);
	    		}
	    	}
		});			    
	
		t.start();
	}
	
	/**
	 * Stream Play
	 * 
	 * @param streamHandle [in]
	 * @param startTime [in]
	 * @param speed [in]
	 */
	public void play(int streamHandle, double startTime, int speed) {
		Thread t = new Thread(new Runnable() {
	    	public void run() {
	    		try {
	    			int channel = mStreamHandleManager.getChannel(streamHandle);
	    			int ret = mCNBStream.play(channel, startTime, speed);
	    			setPlayResult(streamHandle, ret);
				}
	    		catch(Exception e) {
	    			Log.e(TAG, Log.getStackTraceString(e));
	    			sendMessage(HANDLER_PLAY_RESULT, streamHandle, -1000000, null);
	    		}
	    	}
		});			    
	
		t.start();
	}
	
	/**
	 * Stream Play
	 * 
	 * @param streamHandle [in]
	 * @param startTime [in]
	 * @param isUseDstOverlap [in]
	 */
	public void play(int streamHandle, GregorianCalendar startTime, boolean isUseDstOverlap) {
		// Formatted on the caller's thread before the worker starts; a null calendar passes null
		// to the native play.
		final String time = getStringTime(startTime, isUseDstOverlap);
		
		Thread t = new Thread(new Runnable() {
	    	public void run() {
	    		try {	 
	    			int channel = mStreamHandleManager.getChannel(streamHandle);
	    			int ret = mCNBStream.play(channel, time);
	    			setPlayResult(streamHandle, ret);    			
				}
	    		catch(Exception e) {
	    			Log.e(TAG, Log.getStackTraceString(e));
	    			sendMessage(HANDLER_PLAY_RESULT, streamHandle, -1000000, null);
	    		}
	    	}
		});			    
	
		t.start();
	}
	
	/**
	 * Stream Play
	 * 
	 * @param streamHandle [in]
	 * @param startTime [in]
	 * @param isUseDstOverlap [in]
	 * @param speed [in]
	 */
	public void play(int streamHandle, GregorianCalendar startTime, boolean isUseDstOverlap, int speed) {
		final String time = getStringTime(startTime, isUseDstOverlap);
		
		Thread t = new Thread(new Runnable() {
	    	public void run() {
	    		try {	 
	    			int channel = mStreamHandleManager.getChannel(streamHandle);
	    			int ret = mCNBStream.play(channel, time, speed);
	    			setPlayResult(streamHandle, ret);
				}
	    		catch(Exception e) {
	    			Log.e(TAG, Log.getStackTraceString(e));
	    			sendMessage(HANDLER_PLAY_RESULT, streamHandle, -1000000, null);
	    		}
	    	}
		});			    
	
		t.start();
	}
	
	/**
	 * Stream Pause
	 * @param streamHandle
	 */
	public void pause(int streamHandle) {
		//Playback이 아닌 경우 Error 처리
		if(!mStreamHandleManager.isPlayback(streamHandle)) {
			// Live streams are refused without a thread, but the refusal still reaches the
			// listener through the handler, so it arrives after this method returns.
			sendMessage(HANDLER_PAUSE_RESULT, streamHandle, -100030, null);
		}
		else {
			Thread t = new Thread(new Runnable() {
		    	public void run() {
		    		try {
		    			int channel = mStreamHandleManager.getChannel(streamHandle);
		    			int ret = mCNBStream.pause(channel);
		    			// On success no result message is sent; only the status changes. A failure is
		    			// sent as the pause result.
		    			if(ret == 0) mStreamHandleManager.setStatus(streamHandle, STREAM_STATUS_PAUSE);
		    			else sendMessage(HANDLER_PAUSE_RESULT, streamHandle, ret, null);
					}
		    		catch(Exception e) {
		    			Log.e(TAG, Log.getStackTraceString(e));
		    			sendMessage(HANDLER_PAUSE_RESULT, streamHandle, -1000000, null);
		    		}
		    	}
			});	    
			        
			t.start();
		}
	}
	
	/**
	 * Buffer Size 지정
	 * 
	 * @param streamHandle [in] Stream Handle
	 * @param type [in] 변경할 Buffer 종류
	 * @param size [in] 변경할 Buffer Size
	 */
	public void setMaxBuffer(int streamHandle, int type, int size) {
		// Runs synchronously on the caller's thread; failures are only logged.
		try {
			int channel = mStreamHandleManager.getChannel(streamHandle);						
			mCNBStream.setMaxBufferSize(channel, type, size);
		}
		catch(Exception e) {
			Log.e(TAG, Log.getStackTraceString(e));
		}
	}
	
	/**
	 * 출력 화면 사이즈 지정
	 * 
	 * @param streamHandle [in] Stream Handle
	 * @param displayWidth [in] 출력화면 사이즈 너비
	 * @param displayHeight [in] 출력화면 사이즈 높이
	 */
	public void setDisplaySize(int streamHandle, int displayWidth, int displayHeight) {
		// Synchronous like setMaxBuffer; an unknown handle or an uninitialized engine is only
		// logged.
		try {
			int channel = mStreamHandleManager.getChannel(streamHandle);
			mCNBStream.setDisplaySize(channel, displayWidth, displayHeight);
		}
		catch(Exception e) {
			Log.e(TAG, Log.getStackTraceString(e));
		}
	}
		
	/**
	 * Frame Rate Get
	 * 
	 * @param streamHandle
	 * @return Frame Rate
	 */
	public int getVideoFrameRate(int streamHandle) {
		// Stays -1 if the channel lookup or the native call throws.
		int frameRate = NULL;
		try {
			int channel = mStreamHandleManager.getChannel(streamHandle);
	    	frameRate = mCNBStream.getVideoFrameRate(channel);
		}
		catch(Exception e) {
			Log.e(TAG, Log.getStackTraceString(e));
		}
    	
		return frameRate;
	}	
	
	/**
	 * Stream Status Get
	 * @param streamHandle
	 * @return Stream Status
	 */
	public int getStreamStatus(int streamHandle) {
		return mStreamHandleManager.getStatus(streamHandle);
	}
	
	/**
	 * Available Stream Get
	 * @return Stream Handle
	 */
	public synchronized int getAvailableStream() {
		// Synchronized on this MediaStream; getAvailableChannel locks the manager instead.
		return mStreamHandleManager.getAvailableStream();
	}	
	
	/**
	 * A result is posted either way, but only a zero code moves the handle to PLAY.
	 */
	private void setPlayResult(int streamHandle, int code) {
		if(code == 0) {
			mStreamHandleManager.setStatus(streamHandle, STREAM_STATUS_PLAY);
			sendMessage(HANDLER_PLAY_RESULT, streamHandle, code, null);
		}
		else {
			sendMessage(HANDLER_PLAY_RESULT, streamHandle, code, null);
		}
	}
    
    private void sendMessage(int what, int arg1, int arg2, Object obj) {
    	if(mHandler != null) {
    		// obtainMessage takes a recycled Message from the handler's pool; sendMessage queues
    		// it from the worker thread to the handler's looper.
    		Message msg = mHandler.obtainMessage();
            msg.what = what;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            msg.obj = obj;
            mHandler.sendMessage(msg);	
    	}        
    }
    
    private int getAvailableChannel() {
		// The lock on the manager makes finding and marking a free channel one step, so concurrent
		// opens cannot claim the same index. For example, with four channels and 0 and 1 in use,
		// this marks 2 and returns it.
		synchronized(mStreamHandleManager)
		{		
			for(int i = 0; i < mStreamHandleManager.getStreamCount(); i++) {
				boolean isOpened = mStreamHandleManager.isOpened(i);
				if(!isOpened) {
					mStreamHandleManager.setOpened(i, true); 
					return i;
				}
			}
		}
		Log.e(TAG, "Channel is all opened!!");
		return -1;
	}
    
    private String getStringTime(GregorianCalendar time, boolean isUseDstOverlap) {		
		String strTime = null;
		if(time != null) {
			strTime = "";
			try {
				// Pattern: four-digit year, month and day, a literal T, then 24-hour hours,
				// minutes and seconds with no separators; "Z" is appended when isUseDstOverlap is
				// set. If formatting throws, the result is an empty string rather than null.
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.US);
				strTime = dateFormat.format(time.getTime());
				if(isUseDstOverlap) strTime += "Z";				
			}
			catch(Exception e) {
				Log.e(TAG, Log.getStackTraceString(e));
			}
		}
		return strTime;
	}
    
    /**
	 *  DDNS인 경우 Redirection
	 */
	private int getRedirectionUrl(String strDdnsID, RtspConnectionConfig rtspInfo) {
		// SERVER_ERROR is returned when the Redirection constructor or setRedirection throws.
		int ret = Redirection.SERVER_ERROR;
		try {
			Redirection r = new Redirection(strDdnsID);
			
			ret = r.setRedirection();
			if(ret == Redirection.ON) {
				Log.i(TAG, "[getRedirectionUrl] Redirection.ON");
				rtspInfo.setHost( r.getRedirectionHost());
				rtspInfo.setCheckDdns( true );
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	public static void callNativeLibrary() {
		
		if(!isCallNativeLibrary) {
			// The flag is set before the load is tried, so the load is attempted only once; a
			// failed load ends the process.
			isCallNativeLibrary = true;
			// Load the native library
			try {
				if (isNeon) System.loadLibrary("stream");
				else System.loadLibrary("stream_S2");
				Log.d(TAG, "[callNativeLibrary] Load Library use Neon ==> " + isNeon);
			} catch (UnsatisfiedLinkError ule) {
				Log.e(TAG, "[callNativeLibrary] Native code library failed to load." + ule);
				System.exit(1);
			}
		}
	}
	
	/**
	 * Transcode Message Get
	 * @return Transcode Message
	 */
	public String getTranscodeMsg() {
		// Holds the message from the latest playback open that returned additional info, whichever
		// handle it was.
		return mTranscodeMsg;
	}
	
	/**
	 * Transcode Message Set
	 * @param transcodeMsg [in] Transcode Message
	 */
	private void setTranscodeMsg(String transcodeMsg) {
		this.mTranscodeMsg = transcodeMsg;
	}
	
	/**
	 * Transcode Message Code Get
	 * @return Transcode Message Code
	 */
	public int getTranscodeMsgCode() {
		return mTranscodeMsgCode;
	}
	
	/**
	 * Transcode Message Code Set
	 * @param transcodeMsgCode [in] Transcode Message Code
	 */
	public void setTranscodeMsgCode(int transcodeMsgCode) {
		// Also called from open's worker thread while it parses additional info.
		this.mTranscodeMsgCode = transcodeMsgCode;
	}
}
