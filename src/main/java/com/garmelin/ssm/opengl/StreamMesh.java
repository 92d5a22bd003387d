/*
 * Runs one video tile of an OpenGL grid of camera streams. It tracks a per-tile status
 * (connecting, playing, video loss, blank, black, disconnected and others) and turns decoded
 * RGB_565 frames into a bitmap that is uploaded as a texture on each draw. In render it shows the
 * live frame, a shared status texture or the connecting spinner. The stream callbacks
 * onReceiveVideo and onReceiveAudio feed frames and sound, while UI setters change single or multi
 * channel layout, pause, flip and zoom; status changes go out through the supplied Handler. Static
 * fields hold the status bitmaps, textures, spinner and display settings shared by every tile, so
 * initBitmaps must run before any tile draws or returns a status image.
 */
package com.garmelin.ssm.opengl;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.garmelin.ssm.R;
import com.garmelin.ssm.TheApp;
import com.garmelin.ssm.common.AccountInfo;
import com.garmelin.ssm.common.AudioDevice;
import com.garmelin.ssm.common.CameraInfo;
import com.garmelin.ssm.common.MediaGatewayInfo;
import com.garmelin.ssm.util.TextureTools;
import com.garmelin.ssm.util.TimeDelta;
import com.garmelin.ssm.util.Tools;
import com.samsung.techwin.ipolis.stream.AudioInfo;
import com.samsung.techwin.ipolis.stream.VideoInfo;
import com.samsung.techwin.ssm.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.Arrays;

public class StreamMesh extends AbstractMesh {

	private static final float LOSS_MSG_TIMEOUT = 2.0f;

	/**
	 * These are values of miStatus, compared only for equality, so the numbers carry no order;
	 * STATE_BLACK has no branch in render, so nothing is drawn for it.
	 */
	private static final int STATE_CONNECTING = 0;
	private static final int STATE_LOSS_VIDEO = 1;
	private static final int STATE_PLAY = 2;
	private static final int STATE_BLANK = 4;
	private static final int STATE_PIXELS_EXCEED = 3;
	
	private static final int STATE_SAMSUNG = 5;
	private static final int STATE_BLACK = 6;
	private static final int STATE_DISCONNECT = 7;

	private static final String TAG = "StreamMesh";

	/** Status bitmaps */
	private static Bitmap[] statusBitmaps = null;
	/** Status textures */
	private static int[][] defaultTextureInfo = new int[6][];
	/** Connecting spinner mesh **/
	private static ProgressSpinnerMesh connectingMesh = null;

	private Context context = null;
	private Handler mHandler = null;

	/** Stream status */
	private int miStatus = STATE_CONNECTING;
	/** Video Status */
	private int miVideoStatus = STATE_LOSS_VIDEO;

	/**
	 * These settings are static, so showDisplayName or showTime called on any tile changes them
	 * for every tile.
	 */
	private static boolean isDisplayNameShown = true;
	private static boolean isDeviceNameShown = false;
	private static boolean isChannelNameShown = false;
	/** DisplayName font color */
	private static int displayNameColor = Color.WHITE;
	private static boolean isDisplayTimeShown = false;
	/** Time font color */
	private static int displayTimeColor = Color.WHITE;
	/** Time value for display */
	private static long displayTime = 0;

	/**
	 * True when the tile fills the whole page, either because squareFactor is 1 or after
	 * setSingleChannel.
	 */
	boolean isSingleChannel = false;
	/**
	 * isHallwayView turns true on the first frame taller than wide, and isHallwayViewSet stops
	 * later frames from rebuilding the letterboxed buffers.
	 */
	private boolean isHallwayView = false;
	private boolean isHallwayViewSet = false;
	private IconMesh iconMesh = null;
	/** Favorite channel or not */
	private boolean mFavoriteChannel = false;
	/** Show favorite icon or not */
	private boolean mbShowFavorite = false;
	/** Show Video FPS or not */
	private boolean mbShowFps = false;
	/** Network icon time */
	private float mNetworkIconTime = -1.0f;
	private boolean isPixelsSizeInit = false;

	/** Title Text */
	private String titleText = "";
	/** Channel Name Text */
	private String channelName = "";
	/** Title Text : Channel Name */
	private String displayName = "";

	/** Message timeout */
	private TimeDelta mMsgTimeout = new TimeDelta();
	/** Message : Loss Video */
	private String mStrMessage = "";
	/** Message : Connecting */
	private String mConnectingMessage = "";
	/** Single Channel */
	private boolean mbSingleChannel = false;
	/** Display Name Size */
	private int displayNameSize = 0;
	/** Last received stream */
	private Bitmap lastBitmap = null;

	/** Pause or Resume */
	private boolean isPaused = false;
	/**
	 * Guards mAudio so that onReceiveAudio and stopAudio, if called on different threads, never
	 * see a half-built or stopped device.
	 */
	private Object mAudioLock = new Object();
	private boolean mAudioAuth = false;

	/** Use connecting time out **/
	private boolean mbUseConnectingTimeout = false;
	/** Connecting time out value */
	private float mfConnectingTimeout = 60.0f;
	private TimeDelta mConnectingTimeout = new TimeDelta();
	/** Connecting time delta */
	private TimeDelta mConnectingTime = new TimeDelta();

	private boolean mbUseLossTimeout = false;
	/** Video loss time delta */
	private TimeDelta videoLossTimeDelta = new TimeDelta();

	/* Variables for Digital Zoom */
	private DigitalZoomControl dZoomCtl;
	private DigitalZoomMesh zoomMesh = null;
	private boolean mbDigitalZoomShow = false;
	private int mbDigitalZoomLeft = 0;
	private int mbDigitalZoomBottom = 0;

	/** FPS, frame counter **/
	private int frameCount = 0;

	/**
	 * pageIndex moves the tile 2 normalized units right per page; areaIndex and squareFactor
	 * choose its row and column in a squareFactor by squareFactor grid.
	 */
	private int pageIndex;
	private int areaIndex;

	private int squareFactor;

	private String miCameraUid;
	private CameraInfo mCamera;

	// Vertices & Draw Buffer
	private float singleTopLeftX;
	/**
	 * Corners are in normalized device coordinates: single* span the whole page, default* the grid
	 * cell, and current* follow the active layout for icon placement.
	 */
	private float singleTopLeftY;
	private float singleBottomRightX;
	private float singleBottomRightY;
	private float defaultTopLeftX;
	private float currentTopLeftX;
	private float defaultBottomRightX;
	private float currentBottomRightX;
	private float defaultTopLeftY;
	private float currentTopLeftY;
	private float defaultBottomRightY;
	private float currentBottomRightY;
	/**
	 * Each frame buffer holds two triangles, six vertices of x, y, z; the texture coordinate
	 * buffers hold six (u, v) pairs in the same vertex order.
	 */
	private FloatBuffer defaultFrameBuffer;
	private FloatBuffer hallwayViewSingleFrameBuffer;
	private FloatBuffer hallwayViewMultiFrameBuffer;
	private FloatBuffer singleChFrameBuffer;
	private FloatBuffer defaultTexCoordBuffer;
	private FloatBuffer imageTexCoordBuffer;
	private FloatBuffer currentFrameBuffer;
	private FloatBuffer currentTexCoordBuffer;

	/**
	 * Keeps the grid-cell quad from the constructor and is what hasCoordinate tests touches
	 * against.
	 */
	private float[] currentVertices;

	/** Stream texture handle */
	private int streamTextureHandle;

	/** Audio device */
	private AudioDevice mAudio;

	public StreamMesh(Context context, int pageIndex, int areaIndex,
			int squareFactor, Handler handler, CameraInfo camera, String title) {
		this.context = context;
		this.pageIndex = pageIndex;
		this.areaIndex = areaIndex;
		this.squareFactor = squareFactor;

		mHandler = handler;
		miCameraUid = camera.getUID();
		titleText = camera.getDeviceName();
		channelName = camera.getName();

		mCamera = camera;

		mConnectingMessage = context.getText(R.string.Connecting).toString();

		updateDisplayName();

		if (!isPixelsSizeInit) {
			TextMesh.initOnSurfaceCreated(context);
			isPixelsSizeInit = true;
		}

		iconMesh = new IconMesh();

		// Example: squareFactor 3, areaIndex 5, pageIndex 1 gives row 1, col 2, delta 2/3 and a
		// page left edge of 1.0, so x runs from 2.333 to 3.0 and y from 0.333 to -0.333.
		int row = areaIndex / squareFactor;
		int col = areaIndex % squareFactor;
		float delta = 2.0f / squareFactor;
		singleTopLeftX = -1.0f + 2.0f * pageIndex;
		singleTopLeftY = 1.0f;
		singleBottomRightX = singleTopLeftX + 2.0f;
		singleBottomRightY = -1.0f;

		float x1 = singleTopLeftX + col * delta;
		float x2 = x1 + delta;
		defaultTopLeftX = x1;
		currentTopLeftX = defaultTopLeftX;
		defaultBottomRightX = x2;
		currentBottomRightX = defaultBottomRightX;

		float y1 = singleTopLeftY - row * delta;
		float y2 = y1 - delta;
		defaultTopLeftY = y1;
		currentTopLeftY = defaultTopLeftY;
		defaultBottomRightY = y2;
		currentBottomRightY = defaultBottomRightY;

		// The triangles are (top-left, bottom-left, top-right) and (bottom-left, bottom-right,
		// top-right); the fifth vertex, at floats 12 and 13, is the bottom-right corner that
		// hasCoordinate reads.
		float[] coords = new float[] { 
				x1, y1, 0.0f, 
				x1, y2, 0.0f, 
				x2, y1, 0.0f, 
				
				x1, y2, 0.0f, 
				x2, y2, 0.0f, 
				x2, y1, 0.0f };

		defaultFrameBuffer = getFloatBufferFromArray(coords);
		// v = 0 sits on the top edge y1 and v = 1 on the bottom edge y2, so texture row 0 lands at
		// the top of the tile.
		defaultTexCoordBuffer = getFloatBufferFromArray(new float[] { 
				0.0f, 0.0f, 
				0.0f, 1.0f, 
				1.0f, 0.0f, 
				
				0.0f, 1.0f, 
				1.0f, 1.0f, 
				1.0f, 0.0f });
		
		// Coordinates run to 2, so one copy of a status texture spans half the quad's width and
		// height, starting at the top-left; renderStatusImage then shifts the quad to move the
		// image toward the middle.
		imageTexCoordBuffer = getFloatBufferFromArray(new float[] { 
				0.0f, 0.0f, 
				0.0f, 2.0f, 
				2.0f, 0.0f, 
				
				0.0f, 2.0f, 
				2.0f, 2.0f, 
				2.0f, 0.0f });
		
		currentFrameBuffer = defaultFrameBuffer;
		currentTexCoordBuffer = defaultTexCoordBuffer;
		currentVertices = coords;

		// Full-page quad used by setSingleChannel, in the same vertex order as the cell quad.
		coords = new float[] { 
				singleTopLeftX, singleTopLeftY, 0.0f, 
				singleTopLeftX, singleBottomRightY, 0.0f, 
				singleBottomRightX, singleTopLeftY, 0.0f, 
				
				singleTopLeftX, singleBottomRightY, 0.0f, 
				singleBottomRightX, singleBottomRightY, 0.0f, 
				singleBottomRightX, singleTopLeftY, 0.0f };
		singleChFrameBuffer = getFloatBufferFromArray(coords);

		if (this.squareFactor == 1)
			isSingleChannel = true;
	}

	/**
	 * Load textures from resources
	 * 
	 * @param context
	 *            : Context instance
	 * @param squareFactor
	 *            : Square factor
	 */
	public static void initBitmaps(Context context, int squareFactor) {
		Utils.dLog(TAG, "initBitmap()");

		// Each defaultTextureInfo entry is an int array from TextureTools that render reads at
		// IDX_TEXTUREHANDLE; statusBitmaps holds the matching decoded pictures for lastBitmap and
		// getLastBitmap.
		defaultTextureInfo = new int[4][];
		defaultTextureInfo[TEXHANDLE_IDX_VIDEOLOSS] = TextureTools.loadTextureFromResource(context, R.drawable.icon_camera_loss_small);
		defaultTextureInfo[TEXHANDLE_IDX_SAMSUNG] = TextureTools.loadTextureFromResource(context, R.drawable.wisenet);
		defaultTextureInfo[TEXHANDLE_IDX_DISCONNECT] = TextureTools.loadTextureFromResource(context, R.drawable.disconnect);
		defaultTextureInfo[TEXHANDLE_IDX_PROGRESS] = TextureTools.loadTextureFromResource(context, R.drawable.progress);
		
		Resources res = context.getResources();
		statusBitmaps = new Bitmap[5];
		statusBitmaps[TEXHANDLE_IDX_VIDEOLOSS] = BitmapFactory.decodeResource(res, R.drawable.icon_camera_loss_small);
		statusBitmaps[TEXHANDLE_IDX_SAMSUNG] = BitmapFactory.decodeResource(res, R.drawable.wisenet);
		statusBitmaps[TEXHANDLE_IDX_DISCONNECT] = BitmapFactory.decodeResource(res, R.drawable.disconnect);
		statusBitmaps[TEXHANDLE_IDX_PROGRESS] = BitmapFactory.decodeResource(res, R.drawable.progress);
		statusBitmaps[TEXHANDLE_IDX_PIXELSEXCEED] = BitmapFactory.decodeResource(res, R.drawable.resolution_exceed_icon);
		
		// One spinner mesh is shared by all tiles, and each tile draws it at its own areaIndex in
		// render.
		connectingMesh = new ProgressSpinnerMesh();
		ProgressSpinnerMesh.reloadTexture(context);
		
	}

	public void updateDisplayName() {
		// A null or empty channel name leaves displayName as it was; so does showing only the
		// device name, since neither branch covers that case.
		if (channelName == null || channelName.equals("") || channelName.equals(null)) {
			// Do nothing.
		} else {
			if (isDeviceNameShown == true && isChannelNameShown == true) {
				displayName = String.format("%s - %s", titleText, channelName);
			} else if (isChannelNameShown == true) {
				displayName = channelName;
			}
		}
	}

	/**
	 * Anchors the icons at the current bottom-right corner, so call it after setSingleChannel or
	 * setMultiChannel to follow the new layout.
	 */
	public void updateIconPositions() {
		iconMesh.updateIconPositions(currentBottomRightX, currentBottomRightY);
	}

	/**
	 * The status pictures are shared by every tile, so they are never recycled through one of them.
	 */
	private static boolean isStatusBitmap(Bitmap bitmap) {
		return statusBitmaps != null && Arrays.asList(statusBitmaps).contains(bitmap);
	}

	public void setConnecting(boolean bUseTimeOut) {
		// While paused the request is ignored, so the frozen frame and the current status stay.
		if (!isPaused) {
			if (lastBitmap != null && !isStatusBitmap(lastBitmap)) {
				lastBitmap.recycle();
			}
			lastBitmap = null;
			miStatus = STATE_CONNECTING;

			mbUseConnectingTimeout = bUseTimeOut;
			// Restarting this timer makes render measure the connecting timeout from this call.
			mConnectingTimeout.reset();

			setMessage(mConnectingMessage);
		}
	}

	/**
	 * Set display name configuration
	 * 
	 * @param isDeviceNameShown
	 * @param isChannelNameShown
	 * @param color
	 *            : Font color
	 */
	public static void setDisplayNameConf(boolean isDeviceNameShown, boolean isChannelNameShown, int color) {
		StreamMesh.isDeviceNameShown = isDeviceNameShown;
		StreamMesh.isChannelNameShown = isChannelNameShown;
		displayNameColor = color;
	}

	/**
	 * Set date time configuration
	 * 
	 * @param isDisplayTimeShown
	 * @param displayTime
	 * @param color
	 *            : Font color
	 */
	public static void setDateTimeConf(boolean isDisplayTimeShown, long displayTime, int color) {
		StreamMesh.isDisplayTimeShown = isDisplayTimeShown;
		StreamMesh.displayTime = displayTime;
		displayTimeColor = color;
	}

	public void setMessage(String message) {
		mStrMessage = message;
	}

	public void setSingleChannel() {
		isSingleChannel = true;

		// Swapping currentFrameBuffer moves the quad used for status images, and for the stream
		// unless hallway view replaces it.
		currentFrameBuffer = singleChFrameBuffer;

		currentTopLeftX = singleTopLeftX;
		currentTopLeftY = singleTopLeftY;
		currentBottomRightX = singleBottomRightX;
		currentBottomRightY = singleBottomRightY;
	}

	public void setMultiChannel() {
		isSingleChannel = false;

		currentFrameBuffer = defaultFrameBuffer;

		currentTopLeftX = defaultTopLeftX;
		currentTopLeftY = defaultTopLeftY;
		currentBottomRightX = defaultBottomRightX;
		currentBottomRightY = defaultBottomRightY;

		// Leaving single view drops any digital zoom, because renderStream applies zoom texture
		// coordinates only in single view.
		if (dZoomCtl != null)
			dZoomCtl.clear();
	}

	public void setBlankVideo() {
		if (lastBitmap != null && !isStatusBitmap(lastBitmap)) {
			lastBitmap.recycle();
		}
		lastBitmap = null;

		// STATE_BLANK makes render draw nothing and getLastBitmap(int, int) return null.
		miStatus = STATE_BLANK;

		// SHOW_CONTROL_MSG tells the handler that the video state has changed.
		sendMessage(TheApp.SHOW_CONTROL_MSG, 0, 0, null);
	}

	public void setFlip(boolean bFlip) {
		// The flip is passed to the zoom control so its texture coordinates match the 180 degree
		// rotation used in drawing and capture.
		isFlipped = bFlip;
		if (dZoomCtl != null)
			dZoomCtl.setFlip(bFlip);
	}

	// Flip.
	private boolean isFlipped = false;

	public void setPause(boolean bPause) {
		isPaused = bPause;

		// Resetting the loss timer keeps the paused period from counting toward the video-loss
		// timeout after playback resumes.
		videoLossTimeDelta.reset();

		// Pausing with no frame to freeze shows a blank tile instead.
		if (bPause && lastBitmap == null)
			setBlankVideo();
	}

	private boolean mbSecurityMode = false;

	public void setSecurityMode(boolean bSecurity) {
		this.mbSecurityMode = bSecurity;

		// Only the connecting text is re-applied here; otherwise mbSecurityMode only reaches the
		// icon mesh in render.
		if (miStatus == STATE_CONNECTING) {
			setMessage(mConnectingMessage);
		}
	}

	public void setVideoLossTimeout(boolean bUseLossTimeout, float fLossTimeout) {
		mbUseLossTimeout = bUseLossTimeout;
		// fLossTimeout is compared in onReceiveVideo with videoLossTimeDelta, in whatever units
		// TimeDelta returns.
		videoLossTimeout = fLossTimeout;
	}

	/**
	 * Set video loss state
	 * 
	 * @param bMsg
	 *            : Set Loss message or not
	 */
	public void setLossVideo(boolean bMsg) {
		if (lastBitmap != null && !isStatusBitmap(lastBitmap)) {
			lastBitmap.recycle();
		}
		lastBitmap = null;

		miStatus = STATE_LOSS_VIDEO;

		mMsgTimeout.reset();
		if (bMsg) {
			// Locks on the shared Context, as setDigitalZoom and onCapture do, so these callers
			// take turns using it.
			synchronized (context) {
				setMessage(context.getText(R.string.Connection_Failed).toString());
			}
		} else {
			setMessage("");
		}

		sendMessage(TheApp.SHOW_CONTROL_MSG, 0, 0, null);
	}

	public void setVideoStatus(int status) {
		miVideoStatus = status;
	}

	public void setAudioAuth(boolean audioAuth) {
		this.mAudioAuth = audioAuth;
	}

	/**
	 * Set video stream handle
	 * 
	 * @param streamHandle
	 *            : Stream handle
	 */
	public void setMediaStreamHandle(int streamHandle) {
		mediaStreamHandle = streamHandle;
	}

	/**
	 * Set digital zoom configuration
	 * 
	 * @param dZoomControl
	 *            : {@link DigitalZoomControl}
	 */
	public void setDigitalZoom(DigitalZoomControl dZoomControl) {
		dZoomCtl = dZoomControl;
		// The zoom mesh is created once and kept; later calls only replace the control.
		if (zoomMesh == null) {
			synchronized (context) {
				zoomMesh = new DigitalZoomMesh(context);
			}
		}
	}

	/**
	 * Set digital zoom location
	 * 
	 * @param bShow
	 *            : Show digital zoom or not
	 * @param left
	 *            : Left position
	 * @param bottom
	 *            : Bottom position
	 */
	public void setDigitalZoomLocation(boolean bShow, int left, int bottom) {
		mbDigitalZoomShow = bShow;
		mbDigitalZoomLeft = left;
		mbDigitalZoomBottom = bottom;
	}

	public void setFavoriteChannel(boolean bFavorite) {
		mFavoriteChannel = bFavorite;
	}

	public String getCameraUid() {
		return miCameraUid;
	}

	public int getStreamHandle() {
		return mediaStreamHandle;
	}

	public int getVideoStatus() {
		return miVideoStatus;
	}

	private boolean isAuthorized = true;

	public boolean getAuth() {
		return isAuthorized;
	}

	public void setAuth(boolean bAuth) {
		isAuthorized = bAuth;
	}

	public boolean getAudioAuth() {
		return mAudioAuth;
	}

	public double getFpsOfFrame(long startTime, long endTime) {
		double fps = 0;

		// A start time of zero means counting has not begun, so the result is 0.
		if (startTime == 0) {
			fps = 0;
		} else {
			// The span is divided by 1000, so millisecond times give seconds. For example, 50
			// frames from 1000 to 3000 is 2.0 s, or 25 fps; resetCounting clears frameCount for
			// the next span.
			fps = (endTime - startTime) / 1000.0;
			fps = frameCount / fps;
		}

		return fps;
	}

	public float getmNetworkIconTime() {
		// The value is -1 unless the last render call was playing; in that case it is the time
		// since the last frame.
		return mNetworkIconTime;
	}

	/**
	 * Stays -1 until setMediaStreamHandle is called.
	 */
	private int mediaStreamHandle = -1;

	/**
	 * Receive video stream
	 * 
	 * @param videoInfo
	 */
	public void onReceiveVideo(VideoInfo videoInfo) {
		// A non-null frame switches any state except blank to playing and restarts the loss timer;
		// a null call only lets the loss timeout below be checked.
		if (videoInfo != null) {
			if (miStatus != STATE_PLAY) {
				if (miStatus != STATE_BLANK) {
					miStatus = STATE_PLAY;

					// Video State Changed
					sendMessage(TheApp.SHOW_CONTROL_MSG, 0, 0, null);
				}
			}

			videoLossTimeDelta.reset();
		}

		// miVideoStatus then overrides the state: -1 gives STATE_SAMSUNG, 0 gives disconnect or
		// black by the gateway check, 1 keeps the state set above, and any other value gives
		// black. A frame that arrives while the status is not 1 is therefore not drawn as video.
		if (miVideoStatus == -1) {
			miStatus = STATE_SAMSUNG;
		} else if (miVideoStatus == 0) {
			// Disconnected when the camera has no media gateway or its media gateway is not alive
			boolean bDisconnected = false;
			if (mCamera.getMgIndex() < 0) {
				bDisconnected = true;
			} else {
				// The gateway index is used directly as a position in the account's gateway list,
				// so it must be valid there.
				MediaGatewayInfo mg = AccountInfo.getMediagatewayList().get(mCamera.getMgIndex());
				if (mg.isAliveMediaGateway()) {
					bDisconnected = false;
				} else {
					bDisconnected = true;
				}
			}

			if (bDisconnected) {
				miStatus = STATE_DISCONNECT;
			} else {
				miStatus = STATE_BLACK;
			}
		} else if (miVideoStatus == 2) {
			miStatus = STATE_BLACK;
		} else if (miVideoStatus != 1) {
			miStatus = STATE_BLACK;
		}

		// Update miStatus
		switch (miStatus) {
			case STATE_CONNECTING:
			break;
			
			case STATE_LOSS_VIDEO: {
				// Status states put a shared static bitmap in lastBitmap; setLossVideo,
				// setConnecting and setBlankVideo leave those unrecycled, as every tile draws them.
				lastBitmap = statusBitmaps[TEXHANDLE_IDX_VIDEOLOSS];
				break;
			}
			
			case STATE_PLAY: {
				if (videoInfo != null) {// Create bitmap
					// frameCount feeds getFpsOfFrame.
					createBitmap(videoInfo);

					Utils.dLog(TAG, "onReceiveVideo() DisplaySize width : " + videoInfo.getWidth() + ", height : "+ videoInfo.getHeight());

					frameCount++;
					
				} else if (!isPaused && mbUseLossTimeout) {
					float lVideoDelta = videoLossTimeDelta.getTimeDelta();
					if (lVideoDelta > videoLossTimeout) {
						setLossVideo(false);
						Utils.dLog(TAG, "onReceiveVideo() Video Loss : Handle = " + mediaStreamHandle+ ", name = " + displayName + ", timeout = " + videoLossTimeout);
					}
				}
			}
			break;
			
			case STATE_BLANK:
				lastBitmap = null;
			break;
			
			case STATE_SAMSUNG:
				lastBitmap = statusBitmaps[TEXHANDLE_IDX_SAMSUNG];
			break;
			
			case STATE_DISCONNECT:
				lastBitmap = statusBitmaps[TEXHANDLE_IDX_DISCONNECT];
			break;
			
			case STATE_PIXELS_EXCEED:
			break;
			
		}
	}

	/**
	 * Receive audio stream
	 * 
	 * @param audioInfo
	 */
	public void onReceiveAudio(AudioInfo audioInfo) {
		if (audioInfo != null) {
			synchronized (mAudioLock) {
				// The device is built lazily from the first packet with a positive rate, so that
				// packet fixes rate, channels and format until stopAudio clears it.
				if (mAudio == null) {
					int iRate = audioInfo.getRate();
					if (iRate > 0) {
						int iCh = audioInfo.getChannels();
						int iFmt = audioInfo.getFormat();

						mAudio = new AudioDevice(iRate, iCh, iFmt);
					}
				}

				// Packets that arrive before a usable rate are dropped.
				if (mAudio != null) {
					mAudio.write(audioInfo.getData());
				}

			}
		}
	}

	// Capture png file.
	public void onCapture(String fileName) {
		String captureDir = "";

		String sdcardPath = Tools.getSDCardPath();
		// Every failure path sends CAPTURE_MSG with CAPTURE_FAIL in arg2; the end of a successful
		// save sends CAPTURE_SUCCESS.
		if (sdcardPath == null) {
			sendMessage(TheApp.CAPTURE_MSG, 0, CAPTURE_FAIL, null);
			Log.e(TAG, "[onCapture] ExternalStorageDirectory INACCESSIBLE !!");
			return;
		} else if(lastBitmap==null) {
			sendMessage(TheApp.CAPTURE_MSG, 0, CAPTURE_FAIL, null);
			Log.e(TAG, "[onCapture] mLastBitmap is Null !!");
			return;
		}

		try {
			// Create bitmap for capture.
			Bitmap captureBitmap = Bitmap.createBitmap(lastBitmap.getWidth(), lastBitmap.getHeight(), Bitmap.Config.RGB_565);
			Canvas captureCanvas = new Canvas(captureBitmap);

			// Draw image on bitmap.
			if (isFlipped) {
				captureCanvas.save();
				captureCanvas.rotate(180.0f, lastBitmap.getWidth() / 2.0f, lastBitmap.getHeight() / 2.0f);
				captureCanvas.drawBitmap(lastBitmap, 0, 0, null);
				captureCanvas.restore();
			} else {
				captureCanvas.drawBitmap(lastBitmap, 0, 0, null);
			}

			Paint captureOutline = new Paint();
			captureOutline.setAntiAlias(true);
			captureOutline.setTextAlign(Align.LEFT);
			captureOutline.setColor(Color.BLACK);
			captureOutline.setStyle(Style.STROKE);
			captureOutline.setStrokeWidth(2.0f);

			Paint captureText = new Paint();
			captureText.setAntiAlias(true);
			captureText.setTextAlign(Align.LEFT);
			captureText.setColor(Color.WHITE);

			// The name is "device - channel" when both are set, or else whichever one is set.
			String strName = "";
			if (channelName != null && channelName.length() != 0) {
				if (titleText != null && titleText.length() != 0) {
					strName = String.format("%s - %s", titleText, channelName);
				} else {
					strName = channelName;
				}
			} else {
				strName = titleText;
			}

			float iTextW = (float)Math.ceil(captureOutline.measureText(strName));

			// Example: a name measuring 300 px on a 250 px frame loses one character at a time
			// from the end, each try ending in "...", until it fits within the width minus the 10
			// px margin.
			if(iTextW > lastBitmap.getWidth() - 10) {
				int iCnt = 0;
				String name = strName;
				iTextW = (float) Math.ceil(captureOutline.measureText(name));
				while(iTextW > lastBitmap.getWidth() - 10) {
					iCnt++;
					name = strName.substring(0, strName.length() - iCnt) + "...";
					iTextW = (float) Math.ceil(captureOutline.measureText(name));
				}

				strName = name;
			}

			// ascent is negative, so 10 - ascent puts the text top 10 px below the edge; the black
			// stroke is drawn first and the white fill over it to outline the text, and the time
			// line repeats this at 30.
			captureCanvas.drawText(strName, 10, 10 - captureOutline.ascent(), captureOutline);
			captureCanvas.drawText(strName, 10, 10 - captureText.ascent(), captureText);

			String strTime = Tools.getCurrentDateTime();
			captureCanvas.drawText(strTime, 10, 30 - captureOutline.ascent(), captureOutline);
			captureCanvas.drawText(strTime, 10, 30 - captureText.ascent(), captureText);

			captureCanvas.setBitmap(captureBitmap);

			// Check capture directory.
			captureDir = sdcardPath + File.separator + "SSM";
			File fDir = new File(captureDir);
			if(!fDir.exists()) {
				boolean isCreated = fDir.mkdir();

				if(!isCreated) {
					sendMessage(TheApp.CAPTURE_MSG, 0, CAPTURE_FAIL, null);
					Log.e(TAG, "[onCapture] Capture Directory Create Fail : " + captureDir);
					return;
				}
			}

			// Escape invalid characters.
			String[] invalidName = { 
					"\\\\", // \
					"/", 
					":", 
					"[*]", // *
					"[?]", // ?
					"\"", // "
					"<", ">", 
					"[|]" // | 
					};

			// These are regular expressions for replaceAll: the four backslashes form a pattern
			// for one backslash, and the brackets make * ? | literal. For example, "cam:1/a*b"
			// becomes "cam_1_a_b".
			for (int i = 0; i < invalidName.length; i++) {
				fileName = fileName.replaceAll(invalidName[i], "_");
			}

			// Check capture file.
			final File captureFile = new File(captureDir, fileName);
			// createNewFile runs only when the file is missing; an existing file is overwritten by
			// the FileOutputStream below.
			if (!captureFile.exists()) {
				boolean isCreated = captureFile.createNewFile();

				if(!isCreated) {
					sendMessage(TheApp.CAPTURE_MSG, 0, CAPTURE_FAIL, null);
					Log.e(TAG, "[onCapture] Capture File Create Fail : " + fileName);
					return;
				}
			}

			// Save and compress file.
			OutputStream outStream = new FileOutputStream(captureFile);
			try {
				// PNG is lossless, so the quality of 100 is ignored; the finally block closes the
				// stream even if compress throws.
				captureBitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
			} finally {
				outStream.close();
			}

			// Escape invalid characters.
			String scanPath = captureFile.getPath();
			// % is escaped before #, so the %23 added for # is not turned into %2523.
			scanPath = scanPath.replaceAll("%", "%25");
			scanPath = scanPath.replaceAll("#", "%23");

			// Scan added file.
			synchronized (context) {
				Tools.mediaScanFile(context, scanPath);
			}

			Log.d(TAG, "[onCapture] Capture Path : " + captureFile.getPath());

			sendMessage(TheApp.CAPTURE_MSG, 0, CAPTURE_SUCCESS, null);
		} catch (RuntimeException e) {
			sendMessage(TheApp.CAPTURE_MSG, 0, CAPTURE_FAIL, null);
			Log.e(TAG, "[onCapture] Exception : " + e);
			e.printStackTrace();
		} catch (Exception e) {
			sendMessage(TheApp.CAPTURE_MSG, 0, CAPTURE_FAIL, null);
			Log.e(TAG, "[onCapture] Exception : " + e);
			e.printStackTrace();
		}
	}

	public void showDisplayFps(boolean bShow) {
		mbShowFps = bShow;
	}

	public void showDisplayName(boolean bShow) {
		isDisplayNameShown = bShow;
	}

	public void showDisplayFavorite(boolean bShow) {
		mbShowFavorite = bShow;
	}

	public void showTime(boolean bShow) {
		isDisplayTimeShown = bShow;
	}

	public void showTime(boolean bShow, long time, int color) {
		isDisplayTimeShown = bShow;
		displayTime = time;
		displayTimeColor = color;
	}

	public void render(float[] modelMatrix, float[] viewMatrix) {
		// The value stays -1 for every state except play.
		mNetworkIconTime = -1;

		if (miStatus == STATE_PLAY) {
			if (lastBitmap != null) {
				renderStream(modelMatrix, viewMatrix);
				
				// The zoom overlay is drawn only when a frame exists.
				if (mbDigitalZoomShow)
					zoomMesh.render(modelMatrix, viewMatrix, false, isHallwayView);
			}
			mNetworkIconTime = videoLossTimeDelta.getTimeDelta();
			iconMesh.render(modelMatrix, viewMatrix, this.mFavoriteChannel, mbShowFavorite, mbShowFps, videoLossTimeDelta,
					mbSecurityMode, false);
		} else if (miStatus == STATE_CONNECTING) {
			// After mfConnectingTimeout of connecting, the handler is asked to close this camera's
			// channel, and the tile switches to video loss with the failure message.
			if(mbUseConnectingTimeout && mConnectingTimeout.getTimeDelta() > mfConnectingTimeout) {
				sendMessage(TheApp.CLOSE_CHANNEL, 0, 0, miCameraUid);

				setLossVideo(true);
			} else if(isSingleChannel) {
				// In single view the spinner is placed as if the grid were 1 by 1.
				connectingMesh.render(modelMatrix, viewMatrix, areaIndex, 1);
			} else {
				connectingMesh.render(modelMatrix, viewMatrix, areaIndex, squareFactor);

			}
		} else if (miStatus == STATE_BLANK) {
			if (squareFactor > 1 && !isSingleChannel) {
				// do nothing.
			} else {
				// do nothing.
			}
		} else if (miStatus == STATE_DISCONNECT) {
			
			// Status images use the texture handle entry of each array loaded in initBitmaps.
			renderStatusImage(defaultTextureInfo[TEXHANDLE_IDX_DISCONNECT][IDX_TEXTUREHANDLE], modelMatrix, viewMatrix);
			
		} else if (miStatus == STATE_SAMSUNG) {
			
			renderStatusImage(defaultTextureInfo[TEXHANDLE_IDX_SAMSUNG][IDX_TEXTUREHANDLE], modelMatrix, viewMatrix);
			
		} else if (miStatus == STATE_LOSS_VIDEO) {
			renderStatusImage(defaultTextureInfo[TEXHANDLE_IDX_VIDEOLOSS][IDX_TEXTUREHANDLE], modelMatrix, viewMatrix);
		}
	}

	private void renderStream(float[] mModel, float[] mView) {
		// Zoom texture coordinates apply only in single view with zoom shown; otherwise the whole
		// frame is sampled.
		if (isSingleChannel && dZoomCtl != null && mbDigitalZoomShow)
			currentTexCoordBuffer = dZoomCtl.getTexCoordBuffer();
		else
			currentTexCoordBuffer = defaultTexCoordBuffer;

		GLES20.glUseProgram(programHandle);

		// mModel is overwritten: identity, then the page slide offset, then an optional flip, then
		// premultiplied by the view.
		Matrix.setIdentityM(mModel, 0);

		if (isHallwayView) {
			if (isSingleChannel) {
				// Hallway buffers replace currentFrameBuffer and stay there until a layout setter
				// assigns it again.
				currentFrameBuffer = hallwayViewSingleFrameBuffer;
			} else {
				currentFrameBuffer = hallwayViewMultiFrameBuffer;
			}
		}

		((Buffer) currentFrameBuffer).position(0);
		// The buffer position is reset to 0 first because glVertexAttribPointer reads from the
		// buffer's current position.
		GLES20.glVertexAttribPointer(positionHandle, POSITION_DATA_SIZE, GLES20.GL_FLOAT, false, 0, currentFrameBuffer);
		GLES20.glEnableVertexAttribArray(positionHandle);

		((Buffer) currentTexCoordBuffer).position(0);
		GLES20.glVertexAttribPointer(texCoordHandle, TEXCOORD_DATA_SIZE, GLES20.GL_FLOAT, false, 0, currentTexCoordBuffer);
		GLES20.glEnableVertexAttribArray(texCoordHandle);

		if (lastBitmap != null) {
			// The frame becomes a texture through TextureTools on every draw and is deleted right
			// after drawing; a handle of -1 skips the draw.
			streamTextureHandle = TextureTools.loadTextureFromBitmap(streamTextureHandle, lastBitmap);

			if (streamTextureHandle != -1) {
				Matrix.translateM(mModel, 0, (horizontalOffset + horizontalMove), 0.0f, 0.0f);

				// Rotate.
				if (isFlipped) {
					// A 180 degree turn about the z axis turns the quad upside down and mirrors
					// it, matching the flip used in captures.
					Matrix.rotateM(mModel, 0, 180, 0.0f, 0.0f, -1.0f);
				}

				// A clone is passed because multiplyMM leaves the result undefined when the output
				// overlaps an input.
				Matrix.multiplyMM(mModel, 0, mView, 0, mModel.clone(), 0);
				GLES20.glUniformMatrix4fv(modelMatrixHandle, 1, false, mModel, 0);

				GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);

				int[] handles = { streamTextureHandle };
				GLES20.glDeleteTextures(1, handles, 0);
			}
		}
	}

	private void renderStatusImage(int statusTextureHandles, float[] mModelMatrix, float[] mViewMatrix) {
		GLES20.glUseProgram(programHandle);

		Matrix.setIdentityM(mModelMatrix, 0);

		// Set vertex coordinate
		((Buffer) currentFrameBuffer).position(0);
		GLES20.glVertexAttribPointer(positionHandle, POSITION_DATA_SIZE, GLES20.GL_FLOAT, false, 0, currentFrameBuffer);
		GLES20.glEnableVertexAttribArray(positionHandle);

		// Set texture coordinate
		((Buffer) imageTexCoordBuffer).position(0);
		GLES20.glVertexAttribPointer(texCoordHandle, TEXCOORD_DATA_SIZE, GLES20.GL_FLOAT, false, 0, imageTexCoordBuffer);
		GLES20.glEnableVertexAttribArray(texCoordHandle);

		// Active texture
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		// Binds the status texture to unit 0 and points the sampler uniform at that unit.
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, statusTextureHandles);
		GLES20.glUniform1i(texUniformHandle, 0);

		int squareFactor = this.squareFactor;
		if(isSingleChannel)
			squareFactor = 1;

		// Example: squareFactor 2 gives fx 0.25 and fy -0.25 - 0.0625 = -0.3125. squareFactor 1
		// keeps 0.5 and -0.5, which moves the half-size image from the top-left quarter of the
		// page to its middle.
		float fx = 0.5f, fy = -0.5f;

		switch (squareFactor) {
			case 1 :
				break;

			default :
				fx = 0.5f / squareFactor;
				fy = -0.5f / squareFactor;
				fy += fy * fx;

				break;
		}

		Matrix.translateM(mModelMatrix, 0, (horizontalOffset + horizontalMove), 0.0f, 0.0f);
		Matrix.translateM(mModelMatrix, 0, fx, fy, 0.0f);
		Matrix.multiplyMM(mModelMatrix, 0, mViewMatrix, 0, mModelMatrix.clone(), 0);
		GLES20.glUniformMatrix4fv(modelMatrixHandle, 1, false, mModelMatrix, 0);

		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
	}

	public boolean isPlaying() {
		return miStatus == STATE_PLAY;
	}

	public boolean isPause() {
		return isPaused;
	}

	public boolean hasCoordinate(float posX, float posY, float screenW, float screenH, float deviceH) {
		// Cell corners are turned into pixels by x = (1 + ndc) * screenW / 2 and y = deviceH - (1
		// + ndc) * screenH / 2. For example, with screenW 1080 and screenH and deviceH 1920, a
		// cell from (-1, 1) to (0, 0) maps to 0..540 by 0..960.
		float xRate = screenW * 0.5f;
		float yRate = screenH * 0.5f;
		
		// Uses the grid-cell quad plus horizontalOffset, not the single-view corners, and points
		// on an edge count as outside.
		float _x1 = currentVertices[0] + horizontalOffset;
		float _y1 = currentVertices[1];
		float _x4 = currentVertices[12] + horizontalOffset;
		float _y4 = currentVertices[13];
		
		float x1 = (1.0f + _x1) * xRate;
		float y1 = deviceH -  (1.0f + _y1) * yRate;
		float x4 = (1.0f + _x4) * xRate;
		float y4 = deviceH -  (1.0f + _y4) * yRate;

		if (x1 < posX && posX < x4 && y1 < posY && posY < y4) {
			Utils.dLog(TAG, "hasCoordinate() true");
			return true;
		}

		return false;
	}

	private void sendMessage(int iWhat, int iArg1, int iArg2, Object obj) {
		// Without a handler the message is simply dropped.
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage();
			msg.what = iWhat;
			msg.arg1 = iArg1;
			msg.arg2 = iArg2;
			msg.obj = obj;
			mHandler.sendMessage(msg);
		}
	}

	private void createBitmap(VideoInfo videoInfo) {
		Utils.dLog(TAG, "############ createBitmap() Start createBitmap");
		if (videoInfo != null) {
			final int videoInfoWidth = videoInfo.getWidth();
			final int videoInfoHeight = videoInfo.getHeight();
			byte[] data = videoInfo.getData();
			if (data != null) {
				Bitmap bmp = null;
				// The previous bitmap is refilled in place only when it is live and the frame size
				// matches; otherwise a new bitmap is allocated.
				if(lastBitmap != null && !lastBitmap.isRecycled() && lastBitmap.getWidth() == videoInfoWidth && lastBitmap.getHeight() == videoInfoHeight) {
					Utils.dLog(TAG, "createBitmap() video size : " + data.length);
					bmp = createBitmapFromBytes(lastBitmap, data);
				} else {
					Utils.dLog(TAG, "createBitmap() video size changed : " + data.length);
					bmp = createBitmapFromBytes(data, videoInfoWidth, videoInfoHeight);
				}
				// A failed conversion returns null and leaves lastBitmap unchanged.
				if (bmp != null) {
					float width = bmp.getWidth();
					float height = bmp.getHeight();

					// The first portrait frame switches to hallway view and builds the letterboxed
					// buffers once.
					if (width < height && !isHallwayViewSet) {
						isHallwayView = true;
						geneActualAspectRatioFrameBuffer(width, height);
						isHallwayViewSet = true; // TODO : It needs to be changed
													// to handle a resolution
													// change event.
					}
					Utils.dLog(TAG, "############ createBitmap() Save createBitmap");
					lastBitmap = bmp;
				}
			}
		}
	}

	private void geneActualAspectRatioFrameBuffer(float width, float height) {
		boolean isAdjustWidth = true; // true : Adjust Width, false : Adjust
										// Height
		float ratio = 1.0f;
		float leftRightPaddingFactor = 0.0f;
		float topBottomPaddingFactor = 0.0f;

		float defaultRatio = 4.0f / 3.0f;
		float currentRatio = width / height;
		float delta = 2.0f / squareFactor;

		// Fits the frame against a 4:3 box. For example, 480 by 640 gives currentRatio 0.75, ratio
		// 0.5625 and padding 0.21875, so in a 2 by 2 grid (delta 1) the quad starts 0.21875 right
		// of the cell edge and is 0.5625 wide at full height.
		if (currentRatio < defaultRatio) {
			isAdjustWidth = true;

			ratio = 0.75f * width / height;

			leftRightPaddingFactor = (1.0f - ratio) * 0.5f;
		} else {
			isAdjustWidth = false;

			ratio = defaultRatio * height / width;

			topBottomPaddingFactor = (1.0f - ratio) * 0.5f;
		}

		float[] multiModePositionData = null;
		float[] singleModePositionData = null;

		if (isAdjustWidth) {
			float x1 = defaultTopLeftX + delta * leftRightPaddingFactor;
			float x2 = x1 + delta * ratio;
			float y1 = defaultTopLeftY;
			float y2 = y1 - delta;
			multiModePositionData = new float[] { x1, y1, 0.0f, x1, y2, 0.0f, x2, y1, 0.0f, x1, y2, 0.0f, x2, y2, 0.0f,
					x2, y1, 0.0f };

			// Single view uses the same factors over the page width and height of 2.
			x1 = singleTopLeftX + 2 * leftRightPaddingFactor;
			x2 = x1 + 2 * ratio;
			y1 = singleTopLeftY;
			y2 = y1 - 2;
			singleModePositionData = new float[] { x1, y1, 0.0f, x1, y2, 0.0f, x2, y1, 0.0f, x1, y2, 0.0f, x2, y2, 0.0f,
					x2, y1, 0.0f };
		} else {
			float y1 = defaultTopLeftY - delta * topBottomPaddingFactor;
			float y2 = y1 - delta * ratio;
			float x1 = defaultTopLeftX;
			float x2 = x1 + delta;
			multiModePositionData = new float[] { x1, y1, 0.0f, x1, y2, 0.0f, x2, y1, 0.0f, x1, y2, 0.0f, x2, y2, 0.0f,
					x2, y1, 0.0f };

			y1 = singleTopLeftY - 2 * topBottomPaddingFactor;
			y2 = y1 - 2 * ratio;
			x1 = singleTopLeftX;
			x2 = x1 + 2;
			singleModePositionData = new float[] { x1, y1, 0.0f, x1, y2, 0.0f, x2, y1, 0.0f, x1, y2, 0.0f, x2, y2, 0.0f,
					x2, y1, 0.0f };
		}

		hallwayViewMultiFrameBuffer = getFloatBufferFromArray(multiModePositionData);
		hallwayViewSingleFrameBuffer = getFloatBufferFromArray(singleModePositionData);
	}

	private Bitmap createBitmapFromBytes(byte[] data, int videoInfoWidth, int videoInfoHeight) {
		Bitmap bitmap = null;
		try {
			ByteBuffer buffer = ByteBuffer.wrap(data);
			((Buffer) buffer).rewind();

			// RGB_565 takes 2 bytes per pixel, so a 640x480 frame needs 614400 bytes of data; a
			// shorter array makes copyPixelsFromBuffer throw, and no bitmap is returned.
			bitmap = Bitmap.createBitmap(videoInfoWidth, videoInfoHeight, Bitmap.Config.RGB_565);
			if (bitmap != null)
				bitmap.copyPixelsFromBuffer(buffer);
		} catch (Error | RuntimeException e) {
			Utils.dLog(TAG, "createBitmapFromBytes() createBitmapFromBytes Exception");
			Utils.dLog(TAG, Log.getStackTraceString(e));
			bitmap = null;
		}
		return bitmap;
	}

	// Reuses the given bitmap when the frame size is unchanged.
	private Bitmap createBitmapFromBytes(Bitmap lastBitmap, byte[] data) {
		try {
			ByteBuffer buffer = ByteBuffer.wrap(data);
			((Buffer) buffer).rewind();

			if (lastBitmap != null)
				lastBitmap.copyPixelsFromBuffer(buffer);
		} catch (Exception e) {
			Utils.dLog(TAG, "createBitmapFromBytes() createBitmapFromBytes Exception");
			Utils.dLog(TAG, Log.getStackTraceString(e));
			lastBitmap = null;
		}
		return lastBitmap;
	}
	
	public Bitmap getLastBitmap(int width, int height) {
		Bitmap captureBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		Canvas captureCanvas = new Canvas(captureBitmap);
		
		Bitmap originalBitmap = null;
		Log.i(TAG, "[getLastBitmap] miStatus : " + miStatus + " miVideoStatus : " + miVideoStatus);
		// Play uses the live frame and other states use a shared status bitmap; blank and black
		// return null at once.
		switch(miStatus)
		{
			case STATE_CONNECTING:
				originalBitmap = statusBitmaps[TEXHANDLE_IDX_PROGRESS];
				break;
			case STATE_LOSS_VIDEO:
				originalBitmap = statusBitmaps[TEXHANDLE_IDX_VIDEOLOSS];
				break;
			case STATE_PLAY:
				originalBitmap = lastBitmap;
				break;
			case STATE_BLANK:
				return null;
			case STATE_BLACK:
				return null;
			case STATE_SAMSUNG:
				originalBitmap = statusBitmaps[TEXHANDLE_IDX_SAMSUNG];
				break;
			case STATE_DISCONNECT:
				originalBitmap = statusBitmaps[TEXHANDLE_IDX_DISCONNECT];
				break;
			case STATE_PIXELS_EXCEED:
				originalBitmap = statusBitmaps[TEXHANDLE_IDX_PIXELSEXCEED];
				break;
		}
		
		// Null also results when playing before any frame has arrived.
		if(originalBitmap == null) {
			captureBitmap = null;
		} else {
			Paint paint = new Paint();
			paint.setFilterBitmap(true);
			if(miStatus == STATE_PLAY)
			{
		        // The clip bounds of a fresh canvas cover the whole bitmap, so the frame is
		        // stretched to width by height.
		        Rect dst = captureCanvas.getClipBounds();
		        
		        if(isFlipped) {
		        	captureCanvas.save();
		        	captureCanvas.rotate(180.0f, captureCanvas.getWidth() / 2.0f, captureCanvas.getHeight() / 2.0f);
		        	captureCanvas.drawBitmap(originalBitmap, null, dst, paint);
		        	captureCanvas.restore();
		        } else {
		        	captureCanvas.drawBitmap(originalBitmap, null, dst, paint);
		        }
			} else {
				// Icons are drawn at 1.5 times size, shrunk to fit but never enlarged further, and
				// centered. For example, a 100 by 80 icon in 300 by 100 becomes 150 by 120, and
				// fRate 0.833 draws it 125 by 100 from left 87.5.
				float bitmapWidth = originalBitmap.getWidth() * 1.5f;
				float bitmapHeight = originalBitmap.getHeight() * 1.5f;
				
				float fX = width / bitmapWidth;
				float fY = height / bitmapHeight;
				
				float fRate = Math.min(Math.min(fX, fY), 1.0f);
				
				RectF tempDst = new RectF();
				tempDst.left = ((width  -  bitmapWidth * fRate) / 2.0f);
				tempDst.right = ((width  +  bitmapWidth * fRate) / 2.0f);
				tempDst.top = ((height - bitmapHeight * fRate) / 2.0f);
				tempDst.bottom  = ((height +  bitmapHeight * fRate) / 2.0f);
				
			
				try
				{
					captureCanvas.drawBitmap(originalBitmap, null, tempDst, paint);
				}
				catch(Exception e)
				{
					Log.d(TAG, "[getLastBitmap] error : " + e.toString());
				}
			}
		}
		
		return captureBitmap;
	}
	
	public Bitmap getLastBitmap() {
		// Returns a full-size copy of lastBitmap, flipped as in onCapture, or null when there is
		// none; in status states that copy is the shared status picture.
		Bitmap captureBitmap = null;
		
		if(lastBitmap == null) {
			captureBitmap = null;
		} else {
			// Create bitmap for capture.
			captureBitmap = Bitmap.createBitmap(lastBitmap.getWidth(), lastBitmap.getHeight(), Bitmap.Config.RGB_565);
			Canvas captureCanvas = new Canvas(captureBitmap);

			// Draw image on bitmap.
			if (isFlipped) {
				captureCanvas.save();
				captureCanvas.rotate(180.0f, lastBitmap.getWidth() / 2.0f, lastBitmap.getHeight() / 2.0f);
				captureCanvas.drawBitmap(lastBitmap, 0, 0, null);
				captureCanvas.restore();
			} else {
				captureCanvas.drawBitmap(lastBitmap, 0, 0, null);
			}
		}
		
		return captureBitmap;
	}
	
	public void stopAudio() {
		synchronized (mAudioLock) {
			
			// The device is stopped and dropped, so the next audio packet builds a new one.
			if(mAudio != null)
				mAudio.stop();
			
			mAudio = null;
		}
	}
	
	public void resetCounting() {
		// Starts a new span for getFpsOfFrame.
		frameCount = 0;
	}
}
