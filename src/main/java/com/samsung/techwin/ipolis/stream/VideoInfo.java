package com.samsung.techwin.ipolis.stream;

import android.util.Log;

/**
 * <p>
 * Video frame information and data of a stream
 *
 */
public final class VideoInfo {
    /**
     * Wraps a native frame descriptor and keeps a byte buffer that is reused across frames.
     */
    private final static String TAG = "VideoInfo";

    // 비디오 정보 포함
    // 프레임 정보 포함
    private stVideoInfo videoInfo = null;
    private byte[] videoData = null;
    private int videoSize = 0;

    VideoInfo() {

    }

    void setVideo(stVideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    /**
    * get video size
     * @return -1 : null, video size
     */
    public int getSize() {
        // -1 stands for "no frame set" in this getter and in the ones below.
        return videoInfo == null ? -1 : videoInfo.getSize();
    }

    public int getStreamHandle() {
        return videoInfo == null ? -1 : videoInfo.getHandle();
    }

    public int getWidth() {
        return videoInfo == null ? -1 : videoInfo.getWidth();
    }

    public int getHeight() {
        return videoInfo == null ? -1 : videoInfo.getHeight();
    }

    public double getTimeStamp() {
        return videoInfo == null ? -1 : videoInfo.getTimeStamp();
    }

    /**
    *  get video data
     * <p>
     *  null : Empty Video Data
     */
    public byte[] getData() {

        // Returns null when no frame is set; otherwise returns the shared buffer, which the next
        // call overwrites.
        byte[] data = null;
        try {
            if(videoInfo == null) {
                return data;
            }

            // Reallocates only when the size changes, for example from 1,382,400 to 3,110,400
            // bytes; frames of the same size reuse the array.
            if (videoSize != videoInfo.getSize()) {
                videoSize = videoInfo.getSize();
                // free before object
                videoData = null;
                
                // allocate new size
                videoData = new byte[videoSize];
                // size check
                Log.i(TAG, String.format("[VideoInfo] Video Size[%d] : %d x %d",
                        videoInfo.getHandle(),
                        videoInfo.getWidth(),
                        videoInfo.getHeight()));
            }

            // void to byte array
            videoInfo.getVideo(videoData, videoSize);

        }
        catch (Error ex) {
            // Only Error is caught, so RuntimeExceptions from the native getters propagate.
            Log.e(TAG,"[VideoInfo] getData Exception");
            Log.e(TAG, Log.getStackTraceString(ex));
        }

        // After an Error the old buffer is still returned, and it may hold stale or partly copied
        // data.
        data = videoData;
        return data;
    }
}
