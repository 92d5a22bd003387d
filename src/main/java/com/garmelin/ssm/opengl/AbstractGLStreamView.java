/*
 * A GLSurfaceView that shows several camera streams through a StreamRenderer drawing the shared
 * streamList, and manages the opening and closing of each channel against a MediaStream.
 * initialize() sizes the grid and pads the camera list, then prepare() creates the MediaStream.
 * open() queues a page of channels as OPEN_WAIT, and checkOpenWait() starts them only once no
 * channel is busy. MediaStream callbacks arrive in onEvent(), which moves each channel's state
 * through opened() and closed() and then runs checkOpenWait() again. startPlay() runs a polling
 * thread of about 66 ms that feeds onDeliverVideo(), the hook that subclasses override along with
 * setConfig(). Results reach the UI as Handler messages, and destory() closes everything and
 * resets the states.
 */
package com.garmelin.ssm.opengl;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;

import com.garmelin.ssm.R;
import com.garmelin.ssm.TheApp;
import com.garmelin.ssm.common.CameraInfo;
import com.garmelin.ssm.util.Tools;
import com.samsung.techwin.ipolis.stream.AudioInfo;
import com.samsung.techwin.ipolis.stream.EventInfo;
import com.samsung.techwin.ipolis.stream.MediaStream;
import com.samsung.techwin.ipolis.stream.VideoInfo;
import com.samsung.techwin.ssm.config.RtspConnectionConfig;
import com.samsung.techwin.ssm.config.StreamConfig;
import com.samsung.techwin.ssm.util.Utils;

import java.util.ArrayList;

/**
 * The listener methods receive what the MediaStream created in prepare() reports. Position i in
 * streamList, rtspConfList, cameraList and statusArray all refer to the same channel, as open(int)
 * shows.
 */
public class AbstractGLStreamView extends GLSurfaceView implements MediaStream.OnMediaListener
{
	private final static String		TAG = "AbstractGLStreamView";

	protected final static String[]	TRANSCODE_URI = new String[] {"", "/H", "/M", "/L" };

	/**
	 * Channel states kept in statusArray: NONE is idle, OPEN_WAIT is queued for checkOpenWait,
	 * OPENING runs from mediaStream.open until the open event, OPEN follows a successful open
	 * event, CLOSING runs from mediaStream.close until the close event, and CLOSE follows it.
	 * CLOSE_OPEN is a close in flight with a reopen requested, which closed() turns back into
	 * OPEN_WAIT.
	 */
	private final static int		STATE_NONE      = 0;
	private final static int		STATE_OPEN_WAIT = 1;
	private final static int		STATE_OPENING   = 2;
	private final static int		STATE_OPEN      = 3;
	private final static int		STATE_CLOSING   = 4;
	private final static int		STATE_CLOSE     = 5;
	private final static int		STATE_CLOSE_OPEN = 6;

	/** 액티비티 **/
	protected Context				context;

	/** Handler **/
	protected Handler				handler;

	/** 랜더러 메쉬 리스트 **/
	protected ArrayList<StreamMesh>	streamList = new ArrayList<StreamMesh>();

	/** Stream 개수 **/
	protected int					streamCount = 1;

	/**
	 * Side length of the square grid, the truncated square root of streamCount, for example 4
	 * gives 2 and 9 gives 3. open(int) divides the view size by it to get one tile.
	 */
	protected int					streamCountFactor = 1;

	/** Rtsp 설정 정보 리스트 **/
	protected ArrayList<RtspConnectionConfig>				rtspConfList = new ArrayList<RtspConnectionConfig>();

	/**
	 * Created by checkAndSetRenderer() over the same streamList reference, so meshes added to the
	 * list later are visible to the renderer.
	 */
	protected Renderer				streamRenderer = null;

	/** Surface width **/
	protected int					viewWidth;

	/** Surface height **/
	protected int					viewHeight;

	protected int					pixelOriginY;

	/** 동영상 영역 Top 할당 픽셀수 **/
	protected int					topPixPosition = 140;

	/**
	 * Offset in streamList of the first channel on the current page. open() queues channels from
	 * here, and in single view standalone is added to it.
	 */
	protected int					playedIndex = 0;

	protected int					startIndex = 0;

	/** StreamConfig **/
	protected StreamConfig			streamConf;

	/** 미디어 스트림 핸들러 **/
	protected MediaStream			mediaStream;

	/** Standalone **/
	protected int					standalone = -1;

	/** MultiProfile **/
	protected int					multiprofileIndex = 0;

	/**
	 * Written by setProfileUidFromIndex(), copied into the channel's RTSP config by open(int), and
	 * returned by getProfileUid().
	 */
	protected int					multiprofileUid = 0;

	/** 스트림별 네트워크 아이콘 시간 **/
	ArrayList <Float> NetworkIconTimeArray;
	
	/** Transcode **/
	protected int					transcodeIndex = 0;

	/** 비디오 스레드 **/
	private Thread					videoThread = null;

	/** 액티비티 종료 여부 **/
	protected boolean				isExit = false;

	/**
	 * While true, onVideo and onAudio drop every frame. Any successful open event clears it.
	 */
	protected boolean				isStandaloneLocked = false;

	/** 캡쳐 모드 **/
	protected boolean				isSecuriytMode = false;

	/** Surface Changed **/
	private boolean					isSurfaceChanged = false;

	/**
	 * Set by prepare() and cleared by destory(). open() does nothing without it.
	 */
	private boolean					isPrepared = false;

	/**
	 * True only while the polling thread's loop runs. The media callbacks are ignored otherwise.
	 */
	private boolean					isRunning = false;

	/** 오디오 사용 여부 */
	private boolean					isAudioLocked = true;

	/**
	 * When set, open() shows video loss on every mesh with a toast, and setConnecting(int,
	 * boolean) shows loss instead of connecting. destory() clears it.
	 */
	private boolean					isConnectionFailed = false;

	private boolean					isUnauthorized = false;

	protected String				titleText;

	/**
	 * Padded by initialize() to a multiple of streamCount with empty CameraInfo entries.
	 */
	protected ArrayList<CameraInfo>	cameraList = new ArrayList<CameraInfo>();

	/**
	 * One state per channel of the padded camera list, rebuilt and set to STATE_NONE by
	 * initialize().
	 */
	private int[]					statusArray;

	public AbstractGLStreamView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Utils.dLog(TAG, "AbstractGLStreamView()");
		this.context = context;

		// Status bar height plus 70 dp, converted to pixels.
		topPixPosition = TheApp.getStatusBarHeight() + Tools.getDipToPixel(getContext(), 70);
		// Set the Renderer for drawing on the GLSurfaceView
		setEGLContextClientVersion(2);
		// GLSurfaceView needs the client version chosen before setRenderer, which this call makes.
		// Per the GLSurfaceView rules, a second setRenderer on the same view throws
		// IllegalStateException.
		checkAndSetRenderer();
	}

	/**
	 * streamCount must be above zero, because it is used as a modulus below. The cameras are
	 * appended to whatever cameraList already holds.
	 */
	public void initialize(int streamCount, ArrayList<CameraInfo> cameralist, Handler handler, String title, int transcodeIndex)
	{
		this.streamCount = streamCount;
		this.cameraList.addAll(cameralist);
		this.handler = handler;
		this.titleText = title;
		this.transcodeIndex = transcodeIndex;

		if(streamCount > 1)
		{
			// Truncates: 6 streams give a factor of 2.
			streamCountFactor = (int)Math.sqrt(streamCount);
		}

		final int listCount		= cameraList.size();
		// Pads only a partial last page. With 5 cameras and 4 streams, pageRest is 1, so 3 blank
		// cameras are added, giving 8. With 8 cameras, pageRest is 0 and nothing is added.
		int pageRest			= listCount % streamCount;
		int blankDisplayChannel	= streamCount - pageRest;

		if(blankDisplayChannel > 0 && pageRest > 0)
		{
			for(int i=0;i<blankDisplayChannel;i++)
			{
				CameraInfo camera = new CameraInfo("", "", "", "", "");
				cameraList.add(camera);
			}
		}

		final int channel = cameraList.size();
		statusArray	= new int[channel];

		for(int i=0; i<channel; i++)
			statusArray[i] = STATE_NONE;

		// Runs last, so subclasses see the padded cameraList and a sized statusArray.
		setConfig();
	}

	/**
	 * Stream 설정 Config
	 */
	protected void setConfig()
	{
		Utils.dLog(TAG, "AbstractGLStreamView setConfig()");
	}

	public void checkAndSetRenderer() {
		Utils.dLog(TAG, "checkAndSetRenderer()");
		streamRenderer = new StreamRenderer(context, this, streamList);
		setRenderer(streamRenderer);
	}

	/**
	 * 열려있는 갯수를 카운트하여 Open 대기 중인 채널을 열어줌
	 */
	private void checkOpenWait() {
		Utils.dLog(TAG, "checkOpenWait()");

		// Counted once before the loop, while each open(i) below checks the count again and stops
		// when it reaches zero.
		final int			availableCount		= getAvailableCount();
		final StringBuilder	sb = new StringBuilder();

		for(int i=0; i<streamList.size(); i++)
		{
			sb.append(statusArray[i]);
			sb.append(", ");
		}
		Utils.dLog(TAG, "checkOpenWait() Status : " + sb.toString());
		Utils.dLog(TAG, "checkOpenWait() AvailableCount : " + availableCount);

		// Waiting channels are opened only when no channel is OPEN, OPENING, CLOSING or
		// CLOSE_OPEN. Otherwise they stay queued until a later open or close event calls this
		// method again.
		if(streamCount == availableCount)
		{
			for(int i=0; i<streamList.size(); i++)
			{
				if(statusArray[i] == STATE_OPEN_WAIT)
				{
					try {
						open(i);
						// Spaces the opens 50 ms apart. An exception is only printed, and the loop
						// goes on to the next waiting channel.
						Thread.sleep(50);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Open 가능한 카운트
	 * @return
	 */
	private int getAvailableCount()
	{
		// Counts down from streamCount for every busy channel. With 4 streams, two OPEN and one
		// CLOSING, the result is 1.
		int openCount = streamCount;
		for(int i=0;i<streamList.size();i++) {
			if( statusArray[i] == STATE_OPEN
					|| statusArray[i] == STATE_OPENING
					|| statusArray[i] == STATE_CLOSING
					|| statusArray[i] == STATE_CLOSE_OPEN )
			{
				openCount--;
			}
		}
		return openCount;
	}

	/**
	 * index를 이용하여 cameraUid 번호를 받는다.
	 * @param iIndex
	 * @return cameraUid
	 */
	public String getCameraUidFromIndex(int iIndex) {
		String cameraUid = "";
		// An out-of-range index returns the empty string instead of throwing.
		if (iIndex >= 0 && iIndex < streamList.size()) {
			cameraUid = streamList.get(iIndex).getCameraUid();
		}
		return cameraUid;
	}
	
	/**
	 * 스트림별 네트워크 아이콘 시간 목록을 받는다.
	 * @return 네트워크 아이콘 시간 목록
	 */
	public ArrayList<Float> getNetworkIconTimeArray() {
		// The same list object is reused, so a list returned earlier is cleared and refilled by
		// each call.
		if(NetworkIconTimeArray == null) {
			NetworkIconTimeArray = new ArrayList<Float>();
		} else {
			NetworkIconTimeArray.clear();
		}
		
		Utils.dLog(TAG, "getNetworkIconTimeArray() Size : " + streamList.size());

		for(int i=0; i<streamList.size(); i++) {
			Float NetworkTime = new Float(streamList.get(i).getmNetworkIconTime());
			NetworkIconTimeArray.add(NetworkTime);
		}

		return NetworkIconTimeArray;
	}

	public int getProfileUid() {
		return multiprofileUid;
	}

	/**
	 * 스트림 Play
	 */
	public void startPlay() {
		Utils.dLog(TAG, "startPlay()");
		isExit	= false;
		// Each pass calls onReceiveVideo(null) and then sleeps for what is left of 66 ms. If the
		// work took 20 ms it sleeps 46 ms, and a pass over 66 ms sleeps 0. Exceptions are logged
		// and the loop continues until isExit is set or destory(true) clears videoThread.
		videoThread = new Thread(new Runnable() {
			public void run() {

				isRunning = true;

				long lSt;
				long lDelay;

				while (!isExit && videoThread != null) {
					try {
						lSt = System.currentTimeMillis();

						onReceiveVideo(null);

						lDelay = 66 - (System.currentTimeMillis() - lSt);
						if (lDelay < 0)
							lDelay = 0;

						Thread.sleep(lDelay);
					} catch (Exception e) {
						Utils.dLog(TAG, "startPlay() Exception : " + Log.getStackTraceString(e));
					}
				}

				isRunning = false;
			}
		});

		videoThread.start();
		Utils.dLog(TAG, "startPlay() VideoThread start");
	}

	public boolean isPlaying(String cameraUid)
	{
		for(StreamMesh stream : streamList)
		{
			// The first mesh with that uid decides the answer. cameraUid must not be null, since
			// equals is called on it.
			if(cameraUid.equals(stream.getCameraUid()))
			{
				return stream.isPlaying();
			}
		}
		return false;
	}

	public boolean isPause() {
		if (!streamList.isEmpty()) {
			// Only the first mesh's pause state is reported.
			return streamList.get(0).isPause();
		}
		return false;
	}

	/**
	 * MediaStream 생성
	 */
	public void prepare()
	{
		Utils.dLog(TAG, "prepare() streamCount : " + streamCount);

		isPrepared	= true;
		// A new MediaStream with this view as listener is made on each call, sized for streamCount
		// channels.
		mediaStream = new MediaStream(this);

		mediaStream.initialize( streamCount );
	}

	/**
	 * 전체 스트림 열기
	 */
	public void open() {

		Utils.dLog(TAG, "open()");

		// These failure flags only mark loss and send a toast, without returning, so the open
		// below still goes ahead.
		if(isConnectionFailed) {
			Utils.dLog(TAG, "open() Connect Fail");
			setLossVideo(true);
			sendMessage(TheApp.SHOW_TOAST_MSG, R.string.Cannot_Connect_To_Server, 0, null);
		}
		if(isUnauthorized) {
			Utils.dLog(TAG, "open() Unauthorized");
			setLossVideo(true);
			sendMessage(TheApp.SHOW_TOAST_MSG, R.string.Device_Incorrect_ID_Password, 0, null);
		}

		if( !isPrepared)
		{
			Utils.dLog(TAG, "open() Not Prepared");
			return;
		}

		// Multi view: the page of streamCount channels starting at playedIndex is queued, stopping
		// at the end of the list. A CLOSING channel becomes CLOSE_OPEN so closed() requeues it,
		// OPENING and OPEN are left alone, and any other state becomes OPEN_WAIT.
		if(standalone < 0 && streamList.size() > 1)
		{
			for(int i=0; i<streamCount; i++)
			{
				int index = i + playedIndex;

				if(index >= streamList.size()) {
					break;
				}
				
				if(statusArray[index] == STATE_CLOSING) {
					statusArray[index] = STATE_CLOSE_OPEN;
				}
				else if (statusArray[index] == STATE_OPENING || statusArray[index] == STATE_OPEN) {
					//do nothing
				}
				else {
					statusArray[index] = STATE_OPEN_WAIT;
				}
			}
			Utils.dLog(TAG, "open() Multi Channel Open");
			// Multi view always asks for the low profile.
			multiprofileIndex = 2;
		}
		else
		{
			// Single view opens one channel: with playedIndex 4 and standalone 1 it is index 5.
			int index = (playedIndex + standalone);
			
			if(statusArray[index] == STATE_CLOSING) {
				statusArray[index] = STATE_CLOSE_OPEN;
			}
			else if (statusArray[index] == STATE_OPENING || statusArray[index] == STATE_OPEN) {
				//do nothing
			}
			else {
				statusArray[index] = STATE_OPEN_WAIT;
			}
		}
		checkOpenWait();
	}

	public void open(final int index) {
		Utils.dLog(TAG, "############ open(" + index + ")");

		// Once destory(true) has run, nothing opens.
		if(isExit) {
			Utils.dLog(TAG, "open() isExit = " + isExit + ", Open Skip");
			return;
		}

		StreamMesh stream = streamList.get(index);
		boolean liveAuth = streamList.get(index).getAuth();

		// Without live permission the channel goes back to NONE and shows loss. In single view the
		// handler also gets message 20.
		if(!liveAuth){
			statusArray[index] = STATE_NONE;
			Utils.dLog(TAG, "open() Stream Opening : " + index + ", Auth : " + liveAuth);
			if(standalone > -1 || streamList.size() == 1) {
				stream.setLossVideo(false);
				sendMessage(20, 0, 0, null);
			}
			else {
				stream.setLossVideo(false);
			}
			return;
		}

		int wowzaStatus = stream.getVideoStatus();
		// A video status of 0 or -1 puts the channel back to NONE and turns the connecting
		// indicator off.
		if(wowzaStatus == 0 || wowzaStatus == -1) {
			statusArray[index] = STATE_NONE;
			Log.e(TAG, String.format("[open] Stream Opening : %d, Video Status : %d", index, wowzaStatus));
			stream.setConnecting(false);
			return;
		}

		
		// With no free slot the state is left as it is, so an OPEN_WAIT channel stays queued.
		if(getAvailableCount() == 0) {
			Utils.dLog(TAG, "open() No count available");
			return;
		}
		
		// Marked OPENING before the request, so getAvailableCount counts this slot as busy for the
		// opens that follow.
		statusArray[index] = STATE_OPENING;
			

		// streamConf is shared by all channels, so audio is set again on each open. Multi view
		// turns audio off and asks for I-frames, while single view follows the mesh's audio
		// permission.
		if (standalone < 0 && streamList.size() > 1) {
			streamConf.setAudioEnable(false);
			rtspConfList.get(index).setIFrame(true);
		} else {
			Utils.dLog(TAG, "open() audioAuth : " + stream.getAudioAuth());
			boolean audioAuth = stream.getAudioAuth();
			streamConf.setAudioEnable(audioAuth);
			rtspConfList.get(index).setIFrame(false);
		}
		
		// Audio is unlocked here and locked again only by close(String) or stopAudio().
		if(streamConf.isAudioEnable()) {
			isAudioLocked = false;
		}

		String channeluid = stream.getCameraUid();
		// The profile is chosen from the field multiprofileIndex, and the profileIndex argument
		// only appears in the log.
		setProfileUidFromIndex(index, multiprofileIndex); // 0 고화질, 1 중화질, 2 저화질

		rtspConfList.get(index).setVideoUid(multiprofileUid);
		// The StreamInfo passed here comes back as userCtx in onEvent, which is how events find
		// the channel index.
		int streamHandle = mediaStream.open(channeluid, rtspConfList.get(index), new StreamInfo(index, channeluid), streamConf);
		stream.setMediaStreamHandle(streamHandle);

		if (standalone < 0 && streamList.size() > 1)
		{
			int width		= getWidth();
			int height		= getHeight();

			// Example: a 1080×1920 view with 4 streams gives 540×960, and because the view is
			// portrait the height becomes 540*3/4 = 405.
			int frameWidth	= width / streamCountFactor;
			int frameHeight = height / streamCountFactor;

			if (width < height)
			{
				frameHeight	= frameWidth * 3 / 4;
			}

			mediaStream.setDisplaySize(streamHandle, frameWidth, frameHeight );
			Utils.dLog(TAG, "open() setDisplaySize width : " + frameWidth + ", height : " + frameHeight);
		}

		// A paused mesh is left paused, with no connecting indicator.
		if(!streamList.get(index).isPause())
		{
			stream.setConnecting(true);
			stream.setPause(false);
		}
		Utils.dLog(TAG, "open() Stream Opening : " + index + ", Handle : " + streamHandle);

		return;
	}

	private void opened(int index, int errorCode)
	{
		// An index of -1 comes from an event without user context and is ignored.
		if(index < 0 || index >= statusArray.length)
		{
			return;
		}

		if(errorCode == 0)
		{
			isStandaloneLocked = false;
			statusArray[index] = STATE_OPEN;
		}
		else if (statusArray[index] != STATE_CLOSING && statusArray[index] != STATE_CLOSE_OPEN)
		{
			statusArray[index] = STATE_NONE;
		}
	}

	/**
	 * 전체 스트림 닫기
	 */
	public void close()
	{
		Utils.dLog(TAG, "close()");

		// Only OPENING and OPEN channels are closed, and queued OPEN_WAIT channels keep their
		// state.
		for(int i = 0; i < streamList.size(); i++)
		{
			if(statusArray[i] == STATE_OPENING || statusArray[i] == STATE_OPEN)
			{
				close(streamList.get(i).getCameraUid());
			}
		}
	}

	/**
	 * cameraUid가 일치하는 스트림 닫기
	 * @param channelUid
	 */
	public void close(final String channelUid)
	{
		Utils.dLog(TAG, "close(" + channelUid + ")");
		StreamMesh stream;
		for(int i=0; i < streamList.size(); i++)
		{
			stream	= streamList.get(i);
			if(channelUid.equals(stream.getCameraUid()))
			{
				// Acts on the first mesh with that uid. Audio is locked for all streams, and the
				// handle is kept until closed() resets it to -1 on the close event.
				if(statusArray[i] == STATE_OPENING || statusArray[i] == STATE_OPEN)
				{
					isAudioLocked 			= true;
					stream.stopAudio();
					statusArray[i] = STATE_CLOSING;
					int streamHandle		= streamList.get(i).getStreamHandle();
					mediaStream.close(streamHandle);
					Utils.dLog(TAG, "close() Stream Closing : "	+ streamHandle);
				}
				break;
			}
		}
	}

	private void closed(int streamHandle)
	{
		for(int i=0; i < streamList.size(); i++)
		{
			// The close event is matched by stream handle rather than by index.
			if (streamHandle == streamList.get(i).getStreamHandle()) {

				// A reopen requested during the close becomes OPEN_WAIT, and onEvent runs
				// checkOpenWait right after this.
				if (statusArray[i] == STATE_CLOSE_OPEN)
				{
					statusArray[i] = STATE_OPEN_WAIT;
				}
				else if (statusArray[i] == STATE_OPEN_WAIT)
					statusArray[i] = STATE_OPEN_WAIT;
				else statusArray[i] = STATE_CLOSE;

				streamList.get(i).setMediaStreamHandle(-1);
				break;
			}
		}
	}

	private void errorProcess(int errorCode, int index, int streamHandle)
	{
		// Codes are sorted by range: negative values are decoder errors, below 1000 RTSP errors
		// (401 sends a toast, 701 a no-session message), below 100000 libstream errors, and the
		// rest internal errors. Callers pass only nonzero codes.
		if (errorCode < 0)
		{
			Utils.dLog(TAG, "errorProcess() FFmpeg Error : Handle = " + streamHandle + ", Value = " + errorCode);
		}
		else if (errorCode < 1000)
		{
			if(errorCode == 401)
			{
				sendMessage(TheApp.SHOW_TOAST_MSG, R.string.User_Authentication_Failed, 0, null);
			}
			else if(errorCode == 701)
			{
				sendMessage(TheApp.NO_AVAILABLE_SESSION, 0, 0, null);
			}
			Utils.dLog(TAG, "errorProcess() RTSP Command Error : Handle = " + streamHandle + ", Value = " + errorCode);
		}
		else if (errorCode < 100000)
		{
			Utils.dLog(TAG, "errorProcess() libstream Error : Handle = " + streamHandle + ", Value = " + errorCode);
		}
		else if (errorCode >= 100000)
		{
			Utils.dLog(TAG, "errorProcess() internal Error : Handle = " + streamHandle + ", Value = " + errorCode);
		}
		else
		{
			Utils.dLog(TAG, "errorProcess() Global Error : Handle = " + streamHandle + ", Value = " + errorCode);
		}
	}

	/**
	 * 전체 스트림, 미디어스트림 닫고 삭제
	 * @param bExit
	 */
	public void destory(boolean bExit)
	{
		Utils.dLog(TAG, "destory() ");
		// With bExit true, clearing videoThread ends the polling loop and open(int) refuses to
		// run. With false the thread keeps running.
		isExit = bExit;
		isUnauthorized = false;
		isConnectionFailed = false;

		if(videoThread != null && isExit ) {
			videoThread = null;
		}

		stopAudio();

		// Open channels are closed, queued ones are dropped to CLOSE, and a pending reopen is
		// cancelled back to CLOSING.
		for (int i = 0; i < streamList.size(); i++) {
			if( statusArray[i] == STATE_OPENING || statusArray[i] == STATE_OPEN) {
				close(streamList.get(i).getCameraUid());
			}
			else if(statusArray[i] == STATE_OPEN_WAIT) {
				statusArray[i] = STATE_CLOSE;
			}
			else if (statusArray[i] == STATE_CLOSE_OPEN) {
				statusArray[i] = STATE_CLOSING;
			}
		}
		
		// Gives pending close events 100 ms before the MediaStream is destroyed.
		try {
			// Pending 중인 Close 항목 처리후 Destory
			Thread.sleep(100);
		} catch (Exception e) {
			Utils.dLog(TAG, Log.getStackTraceString(e));
		}

		if(mediaStream != null)
		{
			mediaStream.destroy();
			mediaStream = null;
		}

		isPrepared = false;

		// Every state is reset whatever close is still pending, and prepare() is needed again
		// before open().
		for(int i=0; i<statusArray.length; i++)
			statusArray[i] = STATE_NONE;
	}

	protected void stopAudio()
	{
		isAudioLocked 					= true;

		for(int i=0; i<streamList.size(); i++)
			streamList.get(i).stopAudio();
	}

	/**
	 * 비디오 콜백
	 */
	@Override
	public void onVideo(VideoInfo videoInfo, Object userCtx)
	{
		Utils.dLog(TAG, "onVideo()");
		
		// Frames pass only while the view is not exiting, the polling thread runs and standalone
		// is unlocked, and they go to the same hook the polling thread uses.
		if (!isExit && isRunning)
		{
			if (!isStandaloneLocked)
				onDeliverVideo(videoInfo);
		}
	}
	/**
	 * 오디오 콜백
	 */
	@Override
	public void onAudio(AudioInfo audioInfo, Object userCtx)
	{
		if (!isExit && isRunning)
		{
			if (!isStandaloneLocked)
				onReceiveAudio(audioInfo);
		}
	}

	/**
	 * 이벤트 콜백
	 */
	@Override
	public void onEvent(EventInfo evtInfo, Object userCtx)
	{
		// Events arriving after exit, before the polling thread starts or without data are
		// dropped.
		if (isExit || !isRunning || evtInfo == null)
		{
			return;
		}

		int								errorCode = evtInfo.getEventInfo();
		int								streamHandle = evtInfo.getStreamHandle();

		int								index = -1;
		String							channelUid = "";
		// Without user context the index stays -1, and opened() and setLossVideo(int, boolean)
		// ignore it.
		if (userCtx != null)
		{
			StreamInfo streamInfo		= (StreamInfo)userCtx;
			index						= streamInfo.index;
			channelUid					= streamInfo.channel;
		}

		int								eventType = evtInfo.getEventType();

		switch (eventType)
		{
		case EventInfo.EVENT_TYPE_OPEN: // Open
			Utils.dLog(TAG, "onEvent() Stream Open_ Code = " + errorCode + ", Index = " + index + ", Channel = " + channelUid + ", Handle = " + streamHandle);

			opened(index, errorCode);

			if (errorCode == 0)
			{
				// The transcode code and text are taken from the MediaStream after each successful
				// open.
				sendMessage(TheApp.SHOW_TRANSCODE_MSG, mediaStream.getTranscodeMsgCode(), 0, mediaStream.getTranscodeMsg());
			}
			else
			{
				errorProcess(errorCode, index, streamHandle);

				if (index > -1 && statusArray[index] != STATE_CLOSE_OPEN)
					setLossVideo(index, true);
			}

			// An open result may free a slot, so queued channels get another chance.
			checkOpenWait();
			sendMessage(TheApp.STREAM_EVENT, eventType, errorCode, null);
			break;

		case EventInfo.EVENT_TYPE_CLOSE: // Close
			Utils.dLog(TAG, "onEvent() Stream Close_ Code = " + errorCode + ", Index = " +  index  + ", Channel = " + channelUid + ", Handle = " + streamHandle);
			// Runs before checkOpenWait so a CLOSE_OPEN channel is already OPEN_WAIT when the
			// queue is checked.
			closed(streamHandle);
			checkOpenWait();
			if(errorCode != 0)
			{
				errorProcess(errorCode, index, streamHandle);
				setLossVideo(index, true);
			}
			break;

		case EventInfo.EVENT_TYPE_PAUSE: // Pause
			Utils.dLog(TAG, "onEvent() Stream Pause_ Code = " + errorCode + ", Index = " + index + ", Channel = " + channelUid + ", Handle = " + streamHandle);

			if (errorCode == 0) {
				sendMessage(TheApp.STREAM_EVENT, eventType, 0, null);
			} else {
				errorProcess(errorCode, index, streamHandle);
			}
			break;

		case EventInfo.EVENT_TYPE_PLAY: // Play
			Utils.dLog(TAG, "onEvent() Stream Play_ Code = " + errorCode + ", Index = " + index + ", Channel = " + channelUid + ", Handle = " + streamHandle);
			if (errorCode != 0) {
				errorProcess(errorCode, index, streamHandle);
			}
			sendMessage(TheApp.STREAM_EVENT, eventType, errorCode, null);
			break;

		case EventInfo.EVENT_TYPE_FIRST_PACKET: // First Packet
			Utils.dLog(TAG, "onEvent() Stream First Packet_ Code = " + errorCode + ", Index = " + index + ", Channel = " + channelUid + ", Handle = " + streamHandle);

			// 프레임 레이트가 30을 넘으면 메시지 전송
			int framerate = mediaStream.getVideoFrameRate(streamHandle);
			Utils.dLog(TAG, "onEvent() getVideoFrameRate[" + streamHandle + "] : " + framerate);
			// A first-packet frame rate above 30 asks the UI to change the profile.
			if (framerate > 30)
			{
				sendMessage(TheApp.CHANGE_RECOMMAND_PROFILE, 0, 0, null);
			}

			break;

		case EventInfo.EVENT_TYPE_ERROR: // Error
			Utils.dLog(TAG, "onEvent() Stream Error_ Code = " + errorCode + ", Index = " + index + ", Channel = " + channelUid + ", Handle = " + streamHandle);
			setLossVideo(index, true);
			break;

		case EventInfo.EVENT_TYPE_QUEUE_RESET: // Queue Reset
			Utils.dLog(TAG, "onEvent() Stream Queue Reset_ Code = " + errorCode + ", Index = " + index + ", Channel = " + channelUid + ", Handle = " + streamHandle);
			break;

		case EventInfo.EVENT_TYPE_RECEIVE_SIZE: // Receive Size
			Utils.dLog(TAG, "onEvent() Stream Receive Size_ Code = " + errorCode + ", Index = " + index + ", Channel = " + channelUid + ", Handle = " + streamHandle);
			break;

		case EventInfo.EVENT_TYPE_CHANGE_CODEC: // Change Codec
			Utils.dLog(TAG, "onEvent() Stream Change Codec_ Code = " + errorCode + ", Index = " + index + ", Channel = " + channelUid + ", Handle = " + streamHandle);
			break;

		case EventInfo.EVENT_TYPE_NOT_SUPORTED_MJPEGRESOLUTION: // Not Supported Codec
			// Acts only on a channel that is not idle: it shows loss, closes it, and in single
			// view notifies the UI.
			if(statusArray[index] != STATE_NONE) {
				Log.e(TAG, String.format("[AbstractPlayerView] Stream Opening : %d, Not Supproted Codec", index));
				streamList.get(index).setLossVideo(false);
				close(streamList.get(index).getCameraUid());
				if(standalone > -1 || streamList.size() == 1) {
					sendMessage(TheApp.MJPEG_2040POVER, 0, 0, null);
				}
			}
			break;
		}
	}

	/**
	 * 비디오 정보 처리
	 * @param videoInfo
	 */
	private void onReceiveVideo(VideoInfo videoInfo)
	{
		// The first poll only sets the flag, so delivery starts on the second poll, about 66 ms
		// later, and always passes null.
		if (!isSurfaceChanged) {
			// Surface Changed / Surface Created가 끝나지 않은 경우
			isSurfaceChanged = true;
		} else {
			onDeliverVideo(videoInfo);
		}
	}

	private void onReceiveAudio(AudioInfo audioInfo)
	{
		Utils.dLog(TAG, "onReceiveAudio() audioInfo : " + audioInfo);
		// While audio is locked, every packet is dropped.
		if (!isAudioLocked)
		{
			for (int i=0; i < streamList.size(); i++)
			{
				// index runs from playedIndex through the end of streamList, then wraps to its
				// start.
				final int index = (i + playedIndex) % streamList.size();
				int streamHandle = streamList.get(index).getStreamHandle();

				// The packet goes to the first mesh whose handle matches, checking the current
				// page first.
				if (audioInfo != null && streamHandle == audioInfo.getStreamHandle())
				{
					streamList.get(index).onReceiveAudio(audioInfo);
					break;
				}
			}
		}
	}

	/**
	 * Subclass hook, called with null from the polling thread and with real frames from onVideo.
	 */
	protected void onDeliverVideo(VideoInfo videoInfo)
	{
		Utils.dLog(TAG, "AbstractGLStreamView onDeliverVideo()");
	}

	public void setLossVideo(boolean bMsg)
	{
		for(int i=0; i<streamList.size(); i++)
		{
			streamList.get(i).setLossVideo(bMsg);
		}
	}

	public void setConnecting(boolean bUseTimeout)
	{
		for(int i=0; i<streamList.size(); i++)
		{
			// Meshes without permission show loss instead of the connecting indicator.
			boolean isAuth = streamList.get(i).getAuth();
			if(!isAuth) {
				streamList.get(i).setLossVideo(false);
			} else {
				streamList.get(i).setConnecting(bUseTimeout);
			}
		}
	}

	public void setConnecting(int index, boolean bUseTimeOut) {
		boolean isAuth = streamList.get(index).getAuth();
		// The index is not range-checked here, unlike setLossVideo(int, boolean).
		if(!isAuth || isConnectionFailed || isUnauthorized) {
			streamList.get(index).setLossVideo(false);

		} else  {
			streamList.get(index).setConnecting(bUseTimeOut);
		}
	}

	private void setLossVideo(int index, boolean bMsg)
	{
		if(index >= 0 && index < streamList.size())
		{
			streamList.get(index).setLossVideo(bMsg);
		}
	}

	/**
	 * DigitalZoomControl 설정
	 * @param index
	 * @param dZoomControl
	 */
	public void setDigitalZoomControl(int index, DigitalZoomControl dZoomControl)
	{
		if(index >= 0 && index < streamList.size())
		{
			streamList.get(index).setDigitalZoom(dZoomControl);
		}
	}
	/**
	 * 디지털 줌 보이기 유무, 메쉬 위 좌표 설정
	 * @param index
	 * @param isShow
	 * @param dmX
	 * @param dmY
	 */
	public void setDigitalZoomLocation(int index, boolean isShow, int dmX, int dmY)
	{
		if(index >= 0 && index < streamList.size())
		{
			streamList.get(index).setDigitalZoomLocation(isShow, dmX, dmY);
		}
	}

	/**
	 * MultiProfile index 선택
	 * @param index
	 */
	public void setProfieIndex(int index)
	{
		{
			multiprofileIndex = index;
		}
	}

	public void setProfileUidFromIndex(int cameraIndex, int profileIndex)
	{
		CameraInfo camera = cameraList.get(cameraIndex);

		// Example: with multiprofileIndex 2 and a low profile of 0, the medium profile is used
		// instead. Values outside 0 to 2 keep the previous uid, and it is still replaced by the
		// medium profile if it is 0.
		if(multiprofileIndex == 0) {
			multiprofileUid = camera.getProfileHigh();
		} else if(multiprofileIndex == 1) {
			multiprofileUid = camera.getProfileMedium();
		} else if(multiprofileIndex == 2) {
			multiprofileUid = camera.getProfileLow();
		}

		if(multiprofileUid == 0) {
			multiprofileUid = camera.getProfileMedium();
		}

		Utils.dLog(TAG, "setProfileUidFromIndex() cameraIndes : " + cameraIndex + " profileIndex : " + profileIndex  + " multiprofileuid : " + multiprofileUid);
	}

	/**
	 * Name 들어가는 텍스트 보여주기, 안보여주기
	 * @param isShow
	 */
	public void showDisplayName(boolean isShow)
	{
		for(int i=0;i<streamList.size();i++) {
			streamList.get(i).showDisplayName(isShow);
		}
	}

	public void showDisplayFps(boolean isShow) {
		for(int i=0;i<streamList.size();i++) {
			streamList.get(i).showDisplayFps(isShow);
		}
	}
	
	public void showDisplayFavorite(boolean isShow) {
		for(int i=0;i<streamList.size();i++) {
			streamList.get(i).showDisplayFavorite(isShow);
		}
	}
	
	public void showTime(boolean isShow) {
		for(int i=0; i<streamList.size(); i++)
		{
			// The time is shown only when a single stream is selected.
			if(standalone >= 0)
			{
				streamList.get(i).showTime(isShow);
			} else {
				// multi stream 에서는 표시하지 않는다.
				streamList.get(i).showTime(false);
			}
		}
	}

	protected void sendMessage(int iWhat, int iArg1, int iArg2, Object obj) {
		// Does nothing until initialize() has supplied a handler.
		if(handler != null) {
			Message msg = handler.obtainMessage();
			msg.what = iWhat;
			msg.arg1 = iArg1;
			msg.arg2 = iArg2;
			msg.obj  = obj;
			handler.sendMessage(msg);
		}
	}
}
