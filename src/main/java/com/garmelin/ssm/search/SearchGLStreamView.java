/*
 * Plays back recorded video of one camera on a GL surface, built on the shared stream view.
 * setConfig builds one RTSP configuration per camera in cameraList plus a stream config, and
 * setPlaybackMode writes the time range into that stream config. surfaceCreated creates a single
 * StreamMesh at index 0 unless one already exists. Each delivered frame's timestamp is shifted by
 * a one-time offset, checked against lastTimeStamp and mMaxTime, and posted as
 * UPDATE_TIMESTAMP_MSG before the frame reaches the mesh. mbEndPlayback, set through
 * setEndPlayback, stops play, pause and new surface setup once playback has ended.
 */
package com.garmelin.ssm.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.garmelin.ssm.TheApp;
import com.garmelin.ssm.common.AccountInfo;
import com.garmelin.ssm.common.CameraInfo;
import com.garmelin.ssm.common.GroupInfo;
import com.garmelin.ssm.login.ServerInfo;
import com.garmelin.ssm.opengl.AbstractGLStreamView;
import com.garmelin.ssm.opengl.StreamMesh;
import com.samsung.techwin.ipolis.stream.VideoInfo;
import com.samsung.techwin.ssm.config.RtspConnectionConfig;
import com.samsung.techwin.ssm.config.StreamConfig;
import com.samsung.techwin.ssm.util.Utils;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Iterator;

public class SearchGLStreamView extends AbstractGLStreamView {

	private static final String TAG = "SearchGLStreamView";
	private String cameraUID;

	/**
	 * Subtracted from every timestamp. It is set at most once, from the first frame, and only when
	 * that frame's timestamp is negative.
	 */
	double adjustTimeStamp = 0;
	/**
	 * Stays true until the first non-null frame arrives.
	 */
	boolean isFirst = true;

	/**
	 * The last position posted to the UI; it stays the same when a frame arrives earlier than
	 * lastTimeStamp.
	 */
	private double currentTimeStamp = 0.0;
	/**
	 * Lower bound for reported timestamps. play sets it to the requested start; pause and reaching
	 * mMaxTime reset it to 0.
	 */
	private double lastTimeStamp = 0.0;
	/**
	 * Playback limit in adjusted-timestamp units; a frame at or past it is dropped and the
	 * position is pinned here.
	 */
	private int mMaxTime = 3600;
	private boolean mbEndPlayback = false;

	public SearchGLStreamView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Utils.dLog(TAG, "############ SearchGLStreamView()");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Utils.dLog(TAG, "############ surfaceCreate()");
		// Cleared on every surface creation, even when playback has ended and the rest is skipped.
		isExit = false;
		if (mbEndPlayback) {
			Utils.dLog(TAG, "surfaceCreated() mbEndPlayback : " + mbEndPlayback);
		} else {
			super.surfaceCreated(holder);
			// A recreated surface reuses the existing mesh and only clears its connecting flag.
			// Otherwise one mesh for the first camera is created at index 0, the index the
			// single-stream methods below use.
			if (streamList.size() > 0) {
				streamList.get(0).setConnecting(false);
			} else {
				streamCountFactor = 1;

				standalone = 0;

				String cameraUID = this.cameraUID;
				StreamMesh temp = new StreamMesh(getContext(), 0, 0, 1, handler, cameraList.get(0), titleText);
				// Loss timeout is enabled at 60.0f; setLossTimeout can change it later.
				temp.setVideoLossTimeout(true, 60.0f);
				temp.showDisplayFps(false);
				temp.setAuth(cameraList.get(0).isSearchCap());
				temp.setConnecting(false);
				temp.setSecurityMode(isSecuriytMode);
				streamList.add(temp);

				sendMessage(TheApp.SHOW_DISPLAY_NAME_AND_TIME, 0, 0, null);
			}
		}
	}

	public void play(int index, double timeStamp, int speed) {
		Utils.dLog(TAG, "############ play()");
		if (!mbEndPlayback) {
			// The requested start becomes the lower bound, so frames stamped before it are not
			// posted as progress.
			lastTimeStamp = timeStamp;
			streamList.get(index).setPause(false);
			int streamHandle = streamList.get(index).getStreamHandle();
			mediaStream.play(streamHandle, timeStamp, speed);
			Utils.dLog(TAG, "play() Stream Playing, Index: " + index + ", Speed: " + speed + ", Handle: " + streamHandle);
		}
	}

	public void pause(int index) {
		if (!mbEndPlayback && mediaStream != null) {
			// Clearing the bound lets the next frame's time through even if it is earlier than
			// where playback paused.
			lastTimeStamp = 0;
			streamList.get(index).setPause(true);
			int streamHandle = streamList.get(index).getStreamHandle();
			mediaStream.pause(streamHandle);
			Utils.dLog(TAG, "pause() Stream Pausing : " + index + ", Handle : " + streamHandle);
		}
	}

	@Override
	protected void setConfig() {
		Utils.dLog(TAG, "setConfig()");

		int count = cameraList.size();
		for (int i = 0; i < count; i++) {
			CameraInfo mCamera = cameraList.get(i);
			String cameraUid = mCamera.getUID();

			setProfileUidFromIndex(i, multiprofileIndex);

			ServerInfo serverInfo = AccountInfo.getServerInfo();
			RtspConnectionConfig mRtspConfig = new RtspConnectionConfig(serverInfo.getId(), serverInfo.getPassword(),
					mCamera.getMGAddress(), mCamera.getMGRtspPort(), cameraUid, multiprofileUid, false, -1, true,
					TRANSCODE_URI[transcodeIndex]);
			// Multi-password cameras get one "/pwN=value" segment per stored password, numbered
			// from 1, for getmMultiPasswordIndex entries. Example: passwords a and b give
			// "/pw1=a/pw2=b".
			if (mCamera.isMultiPassword()) {
				String tempStr = "";
				String[] pw = mCamera.getMultiPassword();
				for (int j = 0; j < mCamera.getmMultiPasswordIndex(); j++)
					tempStr += ("/pw" + (j + 1) + "=" + pw[j]);
				mRtspConfig.setMultipasswordUri(tempStr);
			}

			rtspConfList.add(mRtspConfig);
		}
		// One stream config serves all cameras, and setPlaybackMode later writes into it.
		streamConf = new StreamConfig(false, true);
	}

	public void setCameraIndex(String mCameraUID) {
		this.cameraUID = mCameraUID;
	}

	public void setCameraInfo(ArrayList<CameraInfo> mCameraList) {
		if (mCameraList != null) {
			String cameraUID;
			CameraInfo cameraInfo;
			boolean search;
			boolean hasPermission;
			boolean covertView;
			boolean covertAuth;
			boolean hasAudioPermission;
			boolean audioAuth;

			// Only streams that already exist are updated. A stream whose camera is missing from
			// the list gets status 0 and keeps its audio setting.
			int size = streamList.size();

			for (int i = 0; i < size; i++) {
				search = false;
				cameraUID = streamList.get(i).getCameraUid();
				cameraInfo = getCameraInfo(mCameraList, cameraUID);

				if (cameraInfo == null) {
					search = false;
				} else {
					hasPermission = cameraInfo.getVideoOn();
					covertView = cameraInfo.getCovert();

					covertAuth = (AccountInfo.getGroupInfo().getPermission() & GroupInfo.PERMIT_SEARCHCOVERT) != 0;

					// Search needs a non-negative media gateway index whose gateway is alive, plus
					// video permission. For a covert camera it also needs the group's
					// search-covert permission bit.
					if (cameraInfo.getMgIndex() < 0) {
						search = false;
					} else if (!AccountInfo.getMediagatewayList().get(cameraInfo.getMgIndex()).isAliveMediaGateway()) {
						search = false;
					} else if ((hasPermission && covertView && covertAuth) || (hasPermission && !covertView)) {
						search = true;
					} else {
						search = false;
					}

					hasAudioPermission = false;
					audioAuth = false;
					// Audio is allowed only when the group checks audio permission and grants
					// search audio; otherwise it stays false.
					if (AccountInfo.getGroupInfo().getCheckAudioPermission()) {
						hasAudioPermission = AccountInfo.getGroupInfo().getSearchAudioPermission();
						audioAuth = hasAudioPermission;
					}
					streamList.get(i).setAudioAuth(audioAuth);
				}

				if (!search) {
					streamList.get(i).setVideoStatus(0);
				} else {
					streamList.get(i).setVideoStatus(1);
				}
			}
		}
	}

	/**
	 * Linear search that returns the first camera with a matching UID, or null. cameraUID must not
	 * be null, because equals is called on it.
	 */
	public CameraInfo getCameraInfo(ArrayList<CameraInfo> mCameraList, String cameraUID) {
		CameraInfo cameraInfo = null;
		for (CameraInfo info : mCameraList) {
			if (cameraUID.equals(info.getUID())) {
				cameraInfo = info;
				break;
			}
		}
		return cameraInfo;
	}

	public void setLossTimeout(boolean enable, float timeout) {
		streamList.get(0).setVideoLossTimeout(enable, timeout);
	}

	public void setStartTime(long time) {
	}

	public void setMaxTime(int time) {
		mMaxTime = time;
	}

	public void setEndPlayback(boolean bEnd) {
		// Ending playback pauses mesh 0 and turns play, pause and new surface setup into no-ops
		// until this is called with false.
		streamList.get(0).setPause(bEnd);
		mbEndPlayback = bEnd;
		// A restart plays from 0 again, so the end position no longer bounds the reported time.
		if (!bEnd)
			lastTimeStamp = 0;
	}

	public void setPlaybackMode(GregorianCalendar startTime, GregorianCalendar seekTime, GregorianCalendar endTime, boolean isUseDstOverlap, int overlapIndex,
			int speed) {
		streamConf.setPlaybackMode(startTime, seekTime, endTime, isUseDstOverlap, overlapIndex, speed);
	}

	public void setTranscodeMode(int transcodeIndex) {
	}

	@Override
	public void onDeliverVideo(VideoInfo videoInfo) {
		Utils.dLog(TAG, "############ onDeliverVideo()");
		if (videoInfo != null) {
			double timeStamp = videoInfo.getTimeStamp();
			Utils.dLog(TAG, "onDraw() timeStamp : " + timeStamp);
			// Only the first frame can set the offset. A negative first timestamp t shifts all
			// later ones by -t: a first frame at -2.0 makes a later 5.0 read as 7.0.
			if (isFirst) {
				if (timeStamp < 0)
					adjustTimeStamp = videoInfo.getTimeStamp();
				isFirst = false;
			}
			double adjustedTimeStamp = timeStamp - adjustTimeStamp;
			Utils.dLog(TAG, "onDraw() timeStamp : " + timeStamp + ", adjustedTimeStamp : " + adjustedTimeStamp);
			// A frame older than lastTimeStamp leaves currentTimeStamp as it was, so the previous
			// position is posted again.
			if (adjustedTimeStamp < lastTimeStamp) {
				
			} else if (adjustedTimeStamp >= mMaxTime) {
				Utils.dLog(TAG, "onDraw() VideoInfo timestamp out of range.");
				Utils.dLog(TAG, "onDraw() Initiating closing playback.");
				Utils.dLog(TAG, "onDraw() timeStamp: " + timeStamp + " / adjustedTimeStamp: "
						+ adjustedTimeStamp + " / last timestamp: " + lastTimeStamp + " / mMaxTime: " + mMaxTime);
				// Past mMaxTime the frame is dropped: the mesh gets null, the bound resets, and
				// the posted position is pinned to mMaxTime. Example: with mMaxTime 3600, an
				// adjusted 3600.5 posts 3600.
				videoInfo = null;
				lastTimeStamp = 0.0;
				currentTimeStamp = mMaxTime;
			} else {
				lastTimeStamp = adjustedTimeStamp;
				currentTimeStamp = adjustedTimeStamp;
			}
			sendMessage(TheApp.UPDATE_TIMESTAMP_MSG, 0, 0, currentTimeStamp);
		}
		// Called for every delivery, including a null or dropped frame, so the mesh is told each
		// time.
		streamList.get(0).onReceiveVideo(videoInfo);
	}

	public void onFlip(boolean flip) {
		streamList.get(0).setFlip(flip);
	}

	public Bitmap getLastBitmap(int index) {
		return streamList.get(index).getLastBitmap();
	}
}
