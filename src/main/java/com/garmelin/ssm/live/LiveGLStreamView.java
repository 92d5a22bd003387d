/*
 * Shows live camera streams in an OpenGL view, either as a page of streamCount tiles or as one
 * enlarged tile picked by standalone (-1 for multi, otherwise a slot on the page). setConfig
 * builds one RTSP configuration per camera, and surfaceCreated builds one StreamMesh per camera,
 * placed by page and slot. onDeliverVideo hands each decoded frame to the visible mesh with the
 * same stream handle and logs frame rates. swipeScreen, changeViewChannel and setStandalong move
 * startIndex and playedIndex, blank the meshes, then call close() and open(). The swipe animation
 * runs on its own thread and writes miReloc and the shared horizontal offset, while onDeliverVideo
 * commits a pending swipe once mSwipeTimeDelta passes half a second.
 */
package com.garmelin.ssm.live;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.garmelin.ssm.TheApp;
import com.garmelin.ssm.common.AccountInfo;
import com.garmelin.ssm.common.CameraInfo;
import com.garmelin.ssm.common.GroupInfo;
import com.garmelin.ssm.db.DbManager;
import com.garmelin.ssm.login.ServerInfo;
import com.garmelin.ssm.opengl.AbstractGLStreamView;
import com.garmelin.ssm.opengl.AbstractMesh;
import com.garmelin.ssm.opengl.IconMesh;
import com.garmelin.ssm.opengl.StreamMesh;
import com.garmelin.ssm.opengl.TextMesh;
import com.garmelin.ssm.util.TimeDelta;
import com.garmelin.ssm.util.Tools;
import com.samsung.techwin.ipolis.stream.VideoInfo;
import com.samsung.techwin.ssm.config.RtspConnectionConfig;
import com.samsung.techwin.ssm.config.StreamConfig;
import com.samsung.techwin.ssm.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class LiveGLStreamView extends AbstractGLStreamView 
{
    private static final String TAG = "LiveGLStreamView";
    
    /**
     * Set around each horizontal offset adjustment in changeViewChannel, setStandalong and
     * swipeScreen; while it is true, onDeliverVideo drops incoming frames without touching any
     * mesh or counter.
     */
    private boolean mbRelocationLock = false;
    /**
     * Current horizontal drag offset in pixels: setLocation takes it from touch, swipeScreen
     * shifts it by one view width when a page turns, and the animation thread eases it toward 0.
     */
    private int miReloc = 0;
    private boolean mbTouchMove = false;

    /**
     * Only read in this class; when false, each page or layout change sends NO_LIVE_PERMISSION
     * before reopening the streams.
     */
    private boolean mbLiveAuth = true;

    /**
     * Rebuilt by updateFavoriteChannel; getFavoriteChannel hands out this same list, so callers
     * see later rebuilds.
     */
    protected ArrayList<FavoriteData> mFavroiteChannel = new ArrayList<FavoriteData>();

    /**
     * Counts frames matched to a mesh in multi-screen mode since startingTime; getFpsOfWholeFrames
     * divides it by time and streamCount, and each report clears it.
     */
    private int wholeFrameCount = 0;
    /**
     * 0 means no measurement window is open; the next delivered frame opens one.
     */
    private long startingTime = 0L;
    /**
     * In multi mode, the time of the last matched frame; in single mode, the time of the last
     * delivery.
     */
    private long currentTime = 0L;
    /**
     * One slot per tile on a page, sized from streamCount in setConfig; onDeliverVideo stores each
     * stream's rate here before logging.
     */
    private double[] fpsEachFrame = null;
    
    public LiveGLStreamView(Context context, AttributeSet attrs)  
    {
        super(context, attrs);
        Utils.dLog(TAG, "############ " + TAG + "()");
    }
    
    /**
     * Appends one RtspConnectionConfig per entry of cameraList, in list order, so rtspConfList
     * index i belongs to camera i, then creates a StreamConfig switched to live mode.
     */
    protected void setConfig() 
    {
        Utils.dLog(TAG, "setConfig()");

        int count = cameraList.size();
        for (int i = 0; i < count; i++) 
        {
            CameraInfo cameraInfo = cameraList.get(i);
            String cameraUid = cameraInfo.getUID();
            // Called before the config is built, because the constructor reads multiprofileUid for
            // camera i.
            setProfileUidFromIndex(i, multiprofileIndex);
            
            ServerInfo serverInfo = AccountInfo.getServerInfo();
            // Login id and password come from the current server; the host and port come from the
            // camera's getMGAddress and getMGRtspPort; the other arguments are the same for every
            // camera.
            RtspConnectionConfig mRtspConfig = new RtspConnectionConfig(
                    serverInfo.getId(), serverInfo.getPassword(),  
                    cameraInfo.getMGAddress(), cameraInfo.getMGRtspPort(),
                    cameraUid, multiprofileUid, true, -1, false, "");
            
            rtspConfList.add(mRtspConfig);
        }

        streamConf = new StreamConfig(false, true);
        streamConf.setLiveMode();

        fpsEachFrame = null;
        // Java zero-fills a new double array, so the loop below only restates that start value.
        fpsEachFrame = new double[streamCount];
        for (int i = 0; i < fpsEachFrame.length; i++) {
            fpsEachFrame[i] = 0d;
        }
    }
   
    /**
     * Every call updates meshes: the one whose stream handle matches the frame gets it, and the
     * others in range get null. The first branch serves single-tile mode or a list of at most one
     * stream; the second serves the multi-tile page and also commits swipes.
     */
    protected void onDeliverVideo(VideoInfo videoInfo)
    {
        if (!mbRelocationLock) 
        {
            if (standalone >= 0 || streamList.size() <= 1) {
                if (startingTime == 0L) {
                    startingTime = System.currentTimeMillis();
                }
                // Index of the enlarged mesh: for example playedIndex 8 and standalone 2 give
                // stream 10.
                int iCurrIndex = playedIndex + standalone;
                // While isStandaloneLocked is set, the frame is replaced by null, so the mesh is
                // told no frame arrived.
                if (isStandaloneLocked) {
                    videoInfo = null;
                }
                // Same lock that getLastBitmap takes, so a capture never reads a mesh while it is
                // being fed.
                synchronized (streamList) {
                    if (videoInfo != null && videoInfo.getStreamHandle() == streamList.get(iCurrIndex).getStreamHandle()) {
                        Utils.dLog(TAG, "onDeliverVideo() width : " + videoInfo.getWidth() + ", height : " +  videoInfo.getHeight());
                        streamList.get(iCurrIndex).onReceiveVideo(videoInfo);
                    }else{
                        streamList.get(iCurrIndex).onReceiveVideo(null);
                    }
                }
                
                Utils.dLog(TAG, "onDeliverVideo() currentTime : " + currentTime + ", startingTime : " + startingTime);
                currentTime = System.currentTimeMillis();
                // After a full second, reads the mesh's rate over the window, logs it, resets its
                // count and sets startingTime to 0, so the next frame opens a new window.
                if (currentTime - startingTime >= 1000L) {
                    String fpsArray = "";
                    StreamMesh channel = streamList.get(iCurrIndex);
                    double mfps = channel.getFpsOfFrame(startingTime, currentTime);
                    fpsArray = fpsArray.concat(String.format("%2.2f", mfps));
                    channel.resetCounting();
                    Utils.dLog(TAG, "onDeliverVideo() FPS of One Channel : " + fpsArray);
                    startingTime = 0L;
                    currentTime = 0L;
                    wholeFrameCount = 0;
                }
            } else {
                //only multi screen
                if (isSwiping && mSwipeTimeDelta.getTimeDelta() > 0.5f) {
                    // Reached half a second after swipeScreen turned a page. The swipe ends and
                    // the offset returns to 0, and if the target page differs from playedIndex,
                    // all meshes are blanked and the streams reopened. This check only runs when a
                    // frame is delivered.
                    isSwiping = false;
                    miReloc = 0;
                    StreamMesh.setHorizontalMove(0f, viewWidth);
                    if (playedIndex != startIndex) {
                        Utils.dLog(TAG, "onDeliverVideo() Swipe = " + startIndex);
                        if (!mbLiveAuth) {
                            sendMessage(TheApp.NO_LIVE_PERMISSION, 0, 0, null);
                        }
                        
                        playedIndex = startIndex;
                        
                        close();
                        
                        for (int i = 0; i < streamList.size(); i++) {
                            streamList.get(i).setBlankVideo();
                        }
                        
                        open();
                    }
                }
                
                // Scans the previous, current and next pages, clamped to the list. For example,
                // streamCount 4 with startIndex 8 and 20 streams gives 4..15, and startIndex 0
                // gives 0..11.
                int iStart = Math.max(startIndex - streamCount, 0);
                int iEnd = Math.min(iStart + streamCount*3, streamList.size());
                if (startingTime == 0L) {
                    startingTime = System.currentTimeMillis();
                }
                StreamMesh stream;
                for (int i=iStart ; i<iEnd; i++)
                {
                    if (isStandaloneLocked) {
                        videoInfo = null;
                    }

                    stream = streamList.get(i);
                    synchronized (streamList)
                    {
                        // Only matched frames advance currentTime and wholeFrameCount, so the rate
                        // window ends at the last real frame.
                        if (videoInfo != null && videoInfo.getStreamHandle() == streamList.get(i).getStreamHandle()) {
                            stream.onReceiveVideo(videoInfo);
                            currentTime = System.currentTimeMillis();
                            wholeFrameCount++;
                        }else{
                            stream.onReceiveVideo(null);
                        }
                    }
                }
                // Reports every 5 seconds; here startingTime restarts at the current time rather
                // than 0, so windows run back to back.
                if (currentTime - startingTime >= 5000L) {
                    Utils.dLog(TAG, "onDeliverVideo() FPS of whole: " + String.format("%2.2f,", getFpsOfWholeFrames()));
                    String fpsArray = "[";
                    // Loops over up to streamCount entries starting at iStart, stopping at the end
                    // of the list. The modulo maps each stream to its slot in fpsEachFrame, and
                    // the last slot closes the bracket in the log text.
                    for (int i = iStart; i < fpsEachFrame.length + iStart && i < streamList.size(); i++) {
                        // For example, streamCount 4 and iStart 4 map streams 4..7 to slots 0..3.
                        // If the list ends before slot 3, the text is logged without the closing
                        // bracket.
                        int index = i % streamCount;
                        StreamMesh channel = streamList.get(i);
                        fpsEachFrame[index] = channel.getFpsOfFrame(startingTime, currentTime);
                        if (index != fpsEachFrame.length -1) {
                            fpsArray = fpsArray.concat(String.format("%2.2f,", fpsEachFrame[index]));
                        }else{
                            fpsArray = fpsArray.concat(String.format("%2.2f]", fpsEachFrame[index]));
                        }
                        channel.resetCounting();
                    }
                    Utils.dLog(TAG, "onDeliverVideo() FPS of each : " + fpsArray);
                    startingTime = System.currentTimeMillis();
                    currentTime = 0L;
                    wholeFrameCount = 0;
                }
            }
        }
    };

    /**
     * Builds a name from server name, titleText, camera name and a millisecond timestamp, and asks
     * the mesh at getCurCamIndex to write it with a png extension.
     */
    public void onCapture()
    {
        // Uses startIndex, which during the half second after a swipe already points at the new
        // page while playedIndex does not.
        int index = getCurCamIndex();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss.SSS");
        String date = sdf.format(new Date());
        
        CameraInfo camera = cameraList.get(index);
        String fileName = String.format("%s-%s-%s-%s.%s",
                AccountInfo.getServerInfo().getName(), titleText,
                camera.getName(), date, "png");

        StreamMesh stream = streamList.get(index);
        stream.onCapture(fileName);
    }

    /**
     * Applies to every mesh, including those off the current page, so pages reached later show the
     * same orientation.
     */
    public void onFlip(boolean mbFlip)
    {
        for (int i = 0; i < streamList.size(); i++) {
            streamList.get(i).setFlip(mbFlip);
        }
    }

    //<-- GLSurfaceView
    public void surfaceCreated(SurfaceHolder holder) 
    {
        // If meshes already exist, the surface is being recreated: meshes on the page at
        // startIndex that are playing are marked as not connecting, and all others are blanked.
        // Otherwise meshes are built once from cameraList.
        super.surfaceCreated(holder);
        Utils.dLog(TAG, "############ surfaceCreated()");
        isExit = false;
        StreamMesh stream;
        if (streamList.size() > 0) 
        {
            // For example, 10 streams with startIndex 8 and streamCount 4 give max 10, so only
            // streams 8 and 9 can be kept.
            int max = Math.min(streamList.size(), startIndex + streamCount);
            for(int i = 0; i < streamList.size(); i++)
            {
                stream = streamList.get(i);
                if (startIndex <= i && i < max && stream.isPlaying()) {
                    stream.setConnecting(false);
                }else{
                    stream.setBlankVideo();
                }
            }
            
        } 
        else 
        {   
            int cameraCount = cameraList.size();
            // Exactly one camera forces single-tile mode: one stream per page, factor 1,
            // standalone 0, with the display name and date/time shown.
            if (cameraCount == 1) {
                streamCount = 1;
                streamCountFactor = 1;
                standalone = 0;
                StreamMesh.setDisplayNameConf(true, true, Color.BLUE);
                StreamMesh.setDateTimeConf(true, 0L, Color.WHITE);
            }else{
                StreamMesh.setDisplayNameConf(false, true, Color.WHITE);
                StreamMesh.setDateTimeConf(false, 0L, Color.WHITE);
            }
            
            for (int i=0; i<cameraCount; i++)
            {
                CameraInfo camera = cameraList.get(i);
                camera.getUID();

                // Page and slot come from the camera's position: with streamCount 4, camera 6 goes
                // to page 1, slot 2.
                int pageIndex = i / streamCount;
                int meshIndex = i % streamCount;
                stream = new StreamMesh(getContext(), pageIndex, meshIndex, streamCountFactor, handler, camera, titleText);
                stream.setVideoLossTimeout(true, 60f);
                stream.showDisplayFps(true);
                stream.setAuth(camera.isLiveCap());
                // Only the first page is marked as not connecting at start; later pages stay blank
                // until the user pages to them.
                if (i < streamCount) {
                    stream.setConnecting(false);
                }else{
                    stream.setBlankVideo();
                }
                stream.setSecurityMode(isSecuriytMode);
                streamList.add(stream);
            }
            
            int width = getWidth();
            int height = getHeight();
            Utils.dLog(TAG, "############ " + TAG + " Width : " + width + ", Height : " + height);
            // Reports the view size only after all meshes exist.
            sendMessage(TheApp.SHOW_DISPLAY_NAME_AND_TIME, width, height, null);
        }
    }
    //--> GLSurfaceView

    public boolean changeViewChannel(int index) 
    {
        // Moves to the page holding camera index and returns whether anything changed. For
        // example, streamCount 4 and index 9 give page 2, slot 1.
        Utils.dLog(TAG, "############ changeViewChannel() index : " + index);
        boolean isChange = false;
         
        int pageIndex = index / streamCount;
        int meshIndex = index % streamCount;
        
        int iCurPage = playedIndex / streamCount;
        int iSub = iCurPage - pageIndex;
        // In multi mode, a target on the current page needs no change: playedIndex 8 and index 9
        // give iSub 0.
        if (standalone < 0 && iSub == 0) {
            isChange = false;
        }else{
            // In single mode, re-selecting the camera already shown is refused unless index is 0
            // or setChangeProfileIndex(true) was called; that flag is used up just below.
            boolean isSameCamera = (standalone >= 0 && playedIndex + standalone == index);
            if (index != 0 && isSameCamera && !isChangeProfileIndex) {
                Utils.dLog(TAG, "changeViewChannel() fail_ index : " + index + ", isSameCamera : " + isSameCamera + ", isChaneProfileIndex : " + isChangeProfileIndex);
                return false;
            }
            
            isChangeProfileIndex = false;
            mbRelocationLock = true;
            // Shifts by whole pages: moving from page 2 back to page 0 gives iSub 2, so an offset
            // of twice the view width.
            int iWidth = viewWidth * iSub;
            AbstractMesh.adjustHorizontalOffset(iWidth, viewWidth);
            mbRelocationLock = false;
            
            // Returns the old enlarged mesh to the multi layout and recomputes text and icon
            // sizing, then moves standalone to the target's slot so the single view follows the
            // chosen camera.
            if (standalone >= 0) {
                int streamIndex = standalone + playedIndex;
                StreamMesh stream = streamList.get(streamIndex);
                stream.setMultiChannel();
                TextMesh.updateOnSurfaceChanged(context, viewWidth, viewHeight, streamCountFactor);
                IconMesh.updateIconSizePixels(false);
                IconMesh.updateIconVariables(viewWidth, viewHeight);
                stream.updateIconPositions();
                
                standalone = meshIndex;
            }
            // Both indices become page-aligned, and resetting the swipe timer keeps a pending
            // swipe's timing from carrying over.
            playedIndex = streamCount * pageIndex;
            startIndex = playedIndex;
            mSwipeTimeDelta.reset();
            
            StreamMesh stream;
            // Every mesh is blanked first, then only the target mesh, or the whole new page, is
            // marked as not connecting.
            for (int i = 0; i < streamList.size(); i++) {
                streamList.get(i).setBlankVideo();
            }
            
            if (standalone >= 0) {
                int streamIndex = standalone + playedIndex;
                stream = streamList.get(streamIndex);
                stream.setSingleChannel();
                IconMesh.updateIconSizePixels(true);
                IconMesh.updateIconVariables(viewWidth, viewHeight);
                stream.updateIconPositions();
                setConnecting(streamIndex, false);
            }else{
                for (int i = playedIndex; i < playedIndex + streamCount && i < streamList.size(); i++) {
                    setConnecting(i, false);
                }
            }
            
            if (!mbLiveAuth) {
                sendMessage(TheApp.NO_LIVE_PERMISSION, 0, 0, null);
            }
            
            close();
            open();
            
            isChange = true;
        }
        return isChange;
    }
    
    /**
     * When the query returns a cursor, rebuilds the favorites list from it. Each row's camera_uid
     * blob becomes a String array, and the distinct UIDs of all rows are collected. Each mesh is
     * then flagged favorite if its camera UID is among them. A null cursor leaves the list and the
     * flags as they were.
     */
    public void updateFavoriteChannel(int serverRowId) {
        Cursor cursor = DbManager.selectFavoriteList(serverRowId);
        if (cursor != null) {
            FavoriteData data;
            mFavroiteChannel.clear();
            byte[] cameraUid;
            
            ArrayList<String> uidArray = new ArrayList<String>();
            if (cursor.getCount() > 0) {
                // The do/while visits each row once; the count check keeps it from reading an
                // empty cursor.
                cursor.moveToFirst();
                do {
                    data = new FavoriteData();
                    data.rowId = cursor.getInt(cursor.getColumnIndex("rowid"));
                    data.thumbnail = cursor.getBlob(cursor.getColumnIndex("thumbnail"));
                    cameraUid = cursor.getBlob(cursor.getColumnIndex("camera_uid"));
                    // The blob must deserialize to a String[], or this cast throws.
                    data.cameraUid = (String[])Tools.byteArrayToObject(cameraUid);
                    data.comment = cursor.getString(cursor.getColumnIndex("comment"));
                    data.sequence = cursor.getInt(cursor.getColumnIndex("sequence"));
                    
                    mFavroiteChannel.add(data);
                    int length = data.cameraUid.length;
                    for (int i = 0; i < length; i ++) {
                        if (!uidArray.contains(data.cameraUid[i])) {
                            uidArray.add(data.cameraUid[i]);
                        }
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            
            // Every flag is cleared first, then set on a UID match; a null or empty mesh UID never
            // matches.
            for (int i=0; i <streamList.size() ; i++) {
                setFavoriteChannel(i, false);
                String cameraUid_ = streamList.get(i).getCameraUid();
                
                int size = uidArray.size();
                for (int j = 0; j < size; j++) {
                    if (cameraUid_ != null && !"".equals(cameraUid_) && cameraUid_.equals(uidArray.get(j))) {
                        setFavoriteChannel(i, true);
                    }
                }
            }
        }
    }
    
    public void setFavoriteChannel(int index, boolean favorite) {
        // Indexes outside the mesh list are ignored.
        if(index >= 0 && index< streamList.size()) streamList.get(index).setFavoriteChannel(favorite);
    }
    
    /**
     * For each mesh, finds its camera by UID, sets a video status code and sets whether audio is
     * allowed.
     */
    public void setCameraInfo(ArrayList<CameraInfo> mCameraList) {
         int size = streamList.size();
         for (int i = 0; i < size; i++) {
             String cameraUID = streamList.get(i).getCameraUid();
             CameraInfo cameraInfo  = getCameraInfo(mCameraList, cameraUID);
             int auth = 0;
             boolean isrecAllow= false;
             // Status codes: -1 when the camera is not found or its UID is empty; 0 when it has no
             // gateway index or its gateway is not alive; 1 when video is on and the camera is
             // either not covert or covert with PERMIT_LIVECOVERT; 2 otherwise.
             if (cameraInfo != null && !"".equals(cameraInfo.getUID())) {
                 boolean isVideoOn = cameraInfo.getVideoOn();
                 boolean isAudioOn = cameraInfo.getAudioOn();
                 boolean isCovert = cameraInfo.getCovert();
                 
                 int permission = AccountInfo.getGroupInfo().getPermission();
                 // Bit test: any nonzero result of the mask means the group may view covert
                 // cameras live.
                 boolean isCovertAuth = (permission & GroupInfo.PERMIT_LIVECOVERT) != 0;
                 if (cameraInfo.getMgIndex() < 0) auth = 0;
                 else if (AccountInfo.getMediagatewayList().get(cameraInfo.getMgIndex()).isAliveMediaGateway()) {
                     // && binds tighter than ||, so this reads as (video on, covert and allowed)
                     // or (video on and not covert).
                     if (isVideoOn && isCovert && isCovertAuth || isVideoOn && !isCovert) {
                         auth = 1;
                     }else{
                         auth = 2;
                     }
                 }
                 
                 if( AccountInfo.getGroupInfo().getCheckAudioPermission()){
                     // On booleans & gives the same result as &&, but evaluates both sides; audio
                     // needs both the camera's audio and the group's live-audio permission.
                     isrecAllow = isAudioOn & AccountInfo.getGroupInfo().getLiveAudioPermission();
                 }else{
                     isrecAllow = isAudioOn;    
                 }
             }else{
                 auth = -1;  
             }   
             streamList.get(i).setVideoStatus(auth);
             streamList.get(i).setAudioAuth(isrecAllow);
             
         }
    }
    
    /**
     * Returns the first camera with an equal UID, or null; cameraUID must not be null, since
     * equals is called on it.
     */
    public CameraInfo getCameraInfo(ArrayList<CameraInfo> mCameraList, String cameraUID) {
        for (CameraInfo info : mCameraList) {
            if (cameraUID.equals(info.getUID())) {
                return info;
            }
        }
        return null;
    }
       
    public void setVideoInfo(boolean mode, int index) {
        if(standalone>=0 || standalone>=0){
        }
    }
    
    /**
     * Lets changeViewChannel re-select the camera already shown once; it is cleared there after
     * the check passes.
     */
    private boolean isChangeProfileIndex = false;
    public void setChangeProfileIndex(boolean isChange) {
        isChangeProfileIndex = isChange;
    }
    //<-- AbstractGLStreamView

    public void setStandalong(int meshIndex)
    {
        // meshIndex >= 0 enlarges that slot of the page at startIndex, and -1 returns to the multi
        // layout. With a single stream, the indices are zeroed and nothing is reopened.
        Utils.dLog(TAG, "setStandAlong() Change the Channel index : " + meshIndex);
        if (streamList.size() == 1) {
            startIndex = 0;
            playedIndex = 0;
            standalone = 0;
            return;
        }
        
        // While set, onDeliverVideo passes null in place of frames.
        isStandaloneLocked = true;
        
        stopAudio();
        
        mbRelocationLock  = true;
        // Ends a swipe in progress; since playedIndex is then taken from startIndex, the swiped-to
        // page is adopted at once instead of waiting for onDeliverVideo.
        if (standalone != playedIndex) {
            if (isSwiping) {
                isSwiping = false;
            }
        }
        standalone = meshIndex;
        playedIndex = startIndex;
        miReloc = 0;
        AbstractMesh.setHorizontalMove(miReloc, getWidth());
        mbRelocationLock = false;

        StreamMesh stream;
        if (standalone >= 0) {
            int streamIndex = standalone + playedIndex;
            // For example, startIndex 4, streamCount 4 and meshIndex 2 enlarge stream 6 with text
            // sized for factor 1, and blank streams 4, 5 and 7.
            for (int i = playedIndex; i < playedIndex + streamCount && i < streamList.size(); i++) {
                stream = streamList.get(i);
                if (i == streamIndex) {
                    stream.setSingleChannel();
                    TextMesh.updateOnSurfaceChanged(context, viewWidth, viewHeight, 1);
                    IconMesh.updateIconSizePixels(true);
                    IconMesh.updateIconVariables(viewWidth, viewHeight);
                    stream.updateIconPositions();
                    
                    setConnecting(streamIndex, false);
                }else{
                    stream.setBlankVideo();
                }
            }
        }else{
            // Multi mode: every mesh on the page gets the multi layout and icon sizing and is
            // marked as not connecting.
            for (int i = playedIndex; i < playedIndex + streamCount && i < streamList.size(); i++) {
                stream = streamList.get(i);
                stream.setMultiChannel();
                IconMesh.updateIconSizePixels(false);
                IconMesh.updateIconVariables(viewWidth, viewHeight);
                stream.updateIconPositions();
                setConnecting(i, false);
            }
        }
        
        if (!mbLiveAuth) {
            sendMessage(TheApp.NO_LIVE_PERMISSION, 0, 0, null);
        }
        
        close();
        open();
    }

    public boolean setStandAlong(int x, int y) 
    {
        // Takes the first mesh whose area holds (x, y) and converts it to a slot with i %
        // streamCount; for example, hitting mesh 6 with streamCount 4 gives slot 2. Returns false
        // when nothing is hit or the slot lies past the list end on the page at startIndex.
        int meshIndex = -1;
        for(int i = 0; i < streamList.size(); i++)
        {
            if (hasStreamCoordinate(i, x, y)) {
                meshIndex = i%streamCount;
                break;
            }
        }
        Utils.dLog(TAG, "setStandAlong() meshIndex : " + meshIndex);
        
        if(meshIndex ==-1 || !isVaildIndex(meshIndex)){
            return false;
        }
        setStandalong(meshIndex);
        
        return true;
    }
    
    public void setLocation(int value) 
    {
        // Ignored while a swipe is settling, so touch input cannot overwrite the offset until
        // onDeliverVideo clears isSwiping.
        if (!isSwiping) {
            miReloc = value;
            AbstractMesh.setHorizontalMove(miReloc, viewWidth);
        }
    }
    
    public boolean hasStreamCoordinate(int index, int x, int y) 
    {
        StreamMesh stream = streamList.get(index);
        return stream.hasCoordinate(x, y, viewWidth, viewHeight, pixelOriginY);
    }

    private boolean isVaildIndex(int meshIndex) 
    {
        // For example, startIndex 8 with 10 streams accepts slots 0 and 1 only.
        return startIndex + meshIndex < streamList.size() ? true:false;
    }
    
    /**
     * In portrait, only a band starting at topPixPosition and 3/4 of the width tall counts: width
     * 1080 and top 200 give 200..1010. In landscape, the full height counts.
     */
    public boolean isValidMove(int touchedX, int touchedY) 
    {
        Utils.dLog(TAG, "isValidMove()");
        int top = 0;

        int width = getWidth();
        int height = getHeight();

        if (width < height) 
        {
            top = topPixPosition;
            height = top + (width * 3 / 4);
        }

        return (top <= touchedY && touchedY <= height);
    }

    public int getCurCamIndex()
    {
        // In multi mode this is the first camera of the page at startIndex; in single mode it is
        // the enlarged camera.
        int iCamIndex = startIndex;
        if(standalone >= 0){
            iCamIndex += standalone;
        }
        
        return iCamIndex;
    }

    /*-1:multi channel, 0~: single chaneel index*/
    public int getStandAlong()
    {
        return standalone;
    }

    public int getCameraCount()
    {
        // Meshes are built one per camera in surfaceCreated, so this is the camera count once the
        // surface exists.
        return streamList.size();
    }
    
    public int getStartIndex()
    {
        return startIndex;
    }
    
    public int getStreamCountFactor()
    {
        return streamCountFactor;
    }
    
    public String getCameraUidFromIndex(int index)
    {
        // Returns an empty string for an index outside the list.
        return (index >= 0 && index<streamList.size()) ? streamList.get(index).getCameraUid() : "";
    }

    private double getFpsOfWholeFrames() {
        //check each streams about how much frames are received during a certain period.
        
        double fps = 0d;
        
        if (startingTime == 0L) {
            return fps;
        }
        
        // Frames per second per visible tile: for example, 200 frames over 5 s with streamCount 4
        // give 200 / 5 / 4 = 10. It returns 0 when no window is open.
        double tookTime = (double)(currentTime - startingTime) / 1000d;
        fps = (double)wholeFrameCount / tookTime / (double)streamCount;
        
        return fps;
    }
    
    public Bitmap getLastBitmap(int captureWidth, int captureHeight)
    {
        Utils.dLog(TAG, "getLastBitmap()");
        // Builds an RGB_565 bitmap of the requested size and draws the current view into it.
        Bitmap captureBitmap = Bitmap.createBitmap(captureWidth, captureHeight, Bitmap.Config.RGB_565);
        Canvas c = new Canvas(captureBitmap);
        // Single mode draws the enlarged mesh at full size.
        if (standalone >= 0 || streamList.size() <= 1) {
            synchronized (streamList) {
                int iCurrIndex = playedIndex + standalone;
                Bitmap b = streamList.get(iCurrIndex).getLastBitmap(captureWidth, captureHeight);
                if (b != null) {
                    c.drawBitmap(b, 0, 0, null);
                }
            }
        }else{
            for (int i=0; i<streamCount; i++)
            {
                Bitmap b;
                synchronized (streamList) {
                    int index = i + playedIndex;
                    if (index >= streamList.size()) {
                        break;
                    }
                    
                    // The lock is held only while each tile is fetched; drawing happens outside
                    // it.
                    b = streamList.get(index).getLastBitmap(captureWidth/streamCountFactor, captureHeight/streamCountFactor);
                }
                
                if (b != null) {
                    // Tiles are laid out row by row on a streamCountFactor grid. With factor 2 at
                    // 1280x720, tile 3 is row 1, column 1, drawn at (640, 360) with size 640x360.
                    int row = i / streamCountFactor;
                    int col = i % streamCountFactor;
                    
                    int dx = col * captureWidth / streamCountFactor; 
                    int dy = row * captureHeight / streamCountFactor;
                    
                    c.drawBitmap(b, dx, dy, null);
                }
            }
        }

        return captureBitmap;
    }

    public ArrayList<FavoriteData> getFavoriteChannel() {
        // Returns the list itself, not a copy, so changes made through it affect this view.
        return mFavroiteChannel;
    }
    //-->

    //<-- AbstractGLSurfaceView    
    public void touchMoveLock(boolean bMove) 
    {
        // Only stored here and read back by isTouchMoveLock.
        mbTouchMove = bMove;
    }
    
    public boolean isTouchMoveLock() 
    {
        return mbTouchMove;
    }

    //<-- SwipeScreen Action
    private boolean isSwipeHandled = false;
    /**
     * True from a page turn in swipeScreen until onDeliverVideo commits the page, or until
     * setStandalong ends the swipe.
     */
    private boolean isSwiping = false;
    /**
     * Reset on each page turn and in changeViewChannel; onDeliverVideo waits until it exceeds 0.5
     * s before committing the page.
     */
    private TimeDelta mSwipeTimeDelta = new TimeDelta();
    /**
     * Runs when a drag ends with a nonzero offset and no animation running. A drag of at least
     * half the view width turns the page: a negative offset advances by streamCount if a next page
     * exists, and a positive one goes back if a previous page exists. For example, with viewWidth
     * 1000 and miReloc -600, startIndex advances and miReloc becomes 400 before easing to 0.
     * Shorter drags only spring back.
     */
    public void swipeScreen()
    {
        Utils.dLog(TAG, "############ swipeScreen() startIndex : " + startIndex + ", streamCount : " + streamCount);
        if(miReloc != 0 && !isSwipeHandled)
        {
            // Blocks further calls until the animation thread clears it.
            isSwipeHandled = true;

            if (Math.abs(miReloc) >= viewWidth * 0.5f)
            {
                if (miReloc < 0.0f) 
                {
                    if (startIndex + streamCount < streamList.size()) 
                    {
                        mbRelocationLock = true;
                        AbstractMesh.adjustHorizontalOffset(-viewWidth, viewWidth);
                        mbRelocationLock = false;
                        startIndex += streamCount;
                        miReloc += viewWidth;
                        isSwiping = true;
                        mSwipeTimeDelta.reset();
                    }
                } 
                else 
                {
                    if (startIndex - streamCount >= 0) 
                    {
                        mbRelocationLock = true;
                        AbstractMesh.adjustHorizontalOffset(viewWidth, viewWidth);
                        mbRelocationLock = false;
                        startIndex -= streamCount;
                        miReloc -= viewWidth;
                        isSwiping = true;
                        mSwipeTimeDelta.reset();
                    }
                }
            }

            // animate the offset back to rest over 450 ms
            new Thread(new Runnable() 
            {
                public void run()
                {
                    float iniitLoc = (float) miReloc;
                    int epsilon = viewWidth/100;
                    long startTime = System.currentTimeMillis();
                    long timeElapsed = System.currentTimeMillis() - startTime;
                    float adjustMoveRate;
                    while (timeElapsed < 450)
                    {
                        // Scale factor 1 - sin(t/5 degrees): 1 at 0 ms, about 0.29 at 225 ms and 0
                        // at 450 ms; offsets under 1% of the view width snap to 0.
                        adjustMoveRate = (1f - (float)Math.sin(Math.toRadians(timeElapsed/5.0)));
                        miReloc = Math.round(iniitLoc * adjustMoveRate);
                        if (Math.abs(miReloc) < epsilon) {
                            miReloc = 0;
                        }
                        AbstractMesh.setHorizontalMove(miReloc, viewWidth);
                        timeElapsed = System.currentTimeMillis() - startTime;
                    }
                    // Cleared only after the loop ends, so the next drag end can start another
                    // animation.
                    isSwipeHandled = false;
                }
            }).start();
        }
    }
    //-->
}
