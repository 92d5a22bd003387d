package com.samsung.techwin.ipolis.stream;

import android.util.Log;

import java.util.Hashtable;

/**
 * Tracks open streams per channel and maps stream handles to channels; per-channel arrays are
 * sized by initialize and dropped by destroy.
 */
final class StreamHandleManager {
    private static final String TAG = "StreamHandleManager";

    /**
     * <p>
     * Handle value is started by {@value}
     */
    private static final int BASE_HANDLE_VALUE = 1_000_000_000;

    /**
     * <p>
     * Current Handle Value
     */
    private int mCurrentHandle = BASE_HANDLE_VALUE;

    /**
     * <p>
     * Open check for StreamHandle Object
     */
    private boolean[] mIsOpend = null;

    /**
     * <p>
     * 사용자 전달 객체
     */
    private Object[] mUserContext = null;

    /**
     * <p>
     * Open Stream count
     */
    private int streamCount = 0;

    /**
     * <p>
     * Playback mode : (true: playback, false: live)
     */
    private boolean[] mIsPlayback = null;


    /**
     * <p>
     * StreamHandle<->Channel map table
     */
    private Hashtable<Integer, Integer> mStreamHandleTable;


    /**
     * <p>
     * Status of Stream table
     */
    private Hashtable<Integer, Integer> mStatusTable;

    /**
     * Set by destroy; open-fail, remove and setOpened then do nothing until initialize runs again.
     */
    private boolean mIsDestory = false;

    /**
     * Must be called before any other method; a negative count throws NegativeArraySizeException
     * from array creation.
     */
    public void initialize(int nStreamCount) {
        streamCount = nStreamCount;
        mIsOpend = new boolean[nStreamCount];
        mIsPlayback = new boolean[nStreamCount];
        mUserContext = new Object[nStreamCount];
        mStreamHandleTable = new Hashtable<>();
        mStatusTable = new Hashtable<>();

        mIsDestory = false;
    }

    public int getStreamCount() {
        return streamCount;
    }

    /**
     * <p>
     * Set Open Data
     * @param nStreamHandle 인스턴스 핸들
     * @param channel opend channel (conn_idx)
     * @param isPlayback set playback mode
     * @param userCtx callback object
     */
    public void setData(int nStreamHandle, int channel, boolean isPlayback, Object userCtx) {
        // The channel must be within 0..streamCount-1; an out-of-range channel is caught and
        // logged, but the handle and status entries put before it remain.
        try {
            // PUT Opened Stream handle
            mStreamHandleTable.put(nStreamHandle, channel);

            // Initialize StreamHandle Status
            mStatusTable.put(nStreamHandle, MediaStream.STREAM_STATUS_NOT_OPEN);

            // UserContext
            mUserContext[channel] = userCtx;

            // The open flag is not set here; callers use setOpened for that.
            mIsPlayback[channel] = isPlayback;
        }
        catch(Exception ex) {
            Log.d(TAG, "[StreamHandleManager] open data error");
        }
    }

    /**
     * <p>
     * Resets the status and clears the open flag of a stream whose open failed
     * @param nStreamHandle 인스턴스 핸들
     */
    public void openFailHandle(int nStreamHandle) {
        // An unknown handle unboxes a null Integer, throws, and is only logged; the
        // handle-to-channel entry is kept.
        if (!mIsDestory) {
            try {
                // GET channel
                int nChannel = mStreamHandleTable.get(nStreamHandle);
                // PUT Close Status
                mStatusTable.put(nStreamHandle, MediaStream.STREAM_STATUS_NOT_OPEN);
                // open flag clear "false";
                mIsOpend[nChannel] = false;
            }
            catch (Exception e) {
                Log.d(TAG, "[StreamHandleManager] Stream is Not open or closed : " + nStreamHandle);
            }
        }
    }


    /**
     * <p>
     * Remove Data and Close instance
     * @param nStreamHandle instance handle
     */
    public void removeData(int nStreamHandle) {
        // Unknown handles fail at the unboxing get and are logged, so nothing is removed; the
        // playback flag for the channel is left as it was.
        if (!mIsDestory) {
            try {
                // GET channel
                int nChannel = mStreamHandleTable.get(nStreamHandle);

                // Open check
                mIsOpend[nChannel] = false;

                mUserContext[nChannel] = null;

                // Remove StreamHandle key
                mStreamHandleTable.remove(nStreamHandle);

                // Remove Status
                mStatusTable.remove(nStreamHandle);

            }
            catch (Exception e) {
                Log.d(TAG, "[StreamHandleManager] Stream is Not open or closed : " + nStreamHandle);
            }
        }
    }

    /**
     * Ignored after destroy because the table is then null.
     */
    public void setStatus(int nStreamHandle, int nStatus) {
        if (mStatusTable != null) {
            mStatusTable.put(nStreamHandle, nStatus);
        }
    }

    /**
     * Returns 0 for unknown handles or after destroy, the same value a newly opened stream gets,
     * so callers cannot tell the two apart.
     */
    public int getStatus(int nStreamHandle) {
        int nStatus = MediaStream.STREAM_STATUS_NOT_OPEN;
        try {
            nStatus = mStatusTable.get(nStreamHandle);
        }
        catch (Exception e) {
            Log.d(TAG, "[StreamHandleManager] Stream is Not open or closed : " + nStreamHandle);
        }

        return nStatus;
    }

    /**
     * An out-of-range channel is caught and logged.
     */
    public void setOpened(int channel, boolean opened) {
        if (!mIsDestory) {
            try {
                mIsOpend[channel] = opened;
            }
            catch (Exception ex) {
                Log.d(TAG, "[StreamHandleManager] Stream is Not open or closed");
            }
        }
    }

    /**
     * Returns false for an out-of-range channel or after destroy.
     */
    public boolean isOpened(int channel) {
        boolean isOpend = false;

        try {
            isOpend = mIsOpend[channel];
        }
        catch (Exception ex) {
            ex.getStackTrace();
        }

        return isOpend;
    }

    /**
     *
     * @return opened stream channel
     */
    public int getChannel(int streamHandle) {
        // -1 is returned for an unknown handle or after destroy; callers indexing arrays with it
        // hit the catch.
        int channel = -1;

        try {
            channel = mStreamHandleTable.get(streamHandle);
        }
        catch (Exception  ex) {

        }

        return channel;
    }

    /**
     * Null for unknown handles, since channel -1 throws when used as an index.
     */
    public Object getUserCtx(int streamHandle) {
        Object ctx = null;
        try {
            int nChannel = getChannel(streamHandle);
            ctx = mUserContext[nChannel];
        }
        catch (Exception ex) {

        }

        return ctx;
    }

    /**
     * False for unknown handles or after destroy.
     */
    public boolean isPlayback(int streamHandle) {
        boolean isPlayback = false;
        try {
            int nChannel = getChannel(streamHandle);
            isPlayback = mIsPlayback[nChannel];
        }
        catch (Exception e) {

        }

        return isPlayback;
    }

    /**
     * Releases all state; only initialize makes the manager usable again.
     */
    public void destroy() {

        mIsDestory = true;

        // release open flag
        mIsOpend = null;

        // release user context
        mUserContext = null;

        if (mStreamHandleTable != null) {
            mStreamHandleTable.clear();
        }
        mStreamHandleTable = null;

        streamCount = 0;

        mIsPlayback = null;

        if (mStatusTable != null) {
            mStatusTable.clear();
        }
        mStatusTable = null;
    }

    /**
     * <p>
     * 사용 가능한 채널
     */
    public synchronized int getAvailableStream() {

        // Counts channels whose open flag is clear; called after destroy with streamCount reset to
        // 0 it returns 0 without touching the null array.
        int count = 0;
        for(int loop = 0; loop < streamCount; loop ++)
        {
            if(!mIsOpend[loop]) {
                count ++;
            }
        }

        return count;
    }

    /**
     * <p>
     * StreamHandle Instance 핸들 값
     * @return Current Instance StreamHandle
     */
    public synchronized int getHandleValue() {
        // 2_000_000_000 초과 시 리셋
        if (mCurrentHandle > (BASE_HANDLE_VALUE * 2)) {
            // The reset keeps the values within int range: BASE*2 is 2,000,000,000, below
            // Integer.MAX_VALUE, so handles run from 1,000,000,001 to 2,000,000,001 and then wrap.
            mCurrentHandle = BASE_HANDLE_VALUE;
        }
        ++mCurrentHandle;

        return mCurrentHandle;
    }
}
