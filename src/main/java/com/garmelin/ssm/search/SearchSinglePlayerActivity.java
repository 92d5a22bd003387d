/*
 * Plays back one camera's recording between a start and an end time, with pause, resume, seek,
 * speed change, flip, transcode quality choice and bookmarks. The intent extras give the camera,
 * the time strings, the start instant in milliseconds, the overlap value, the transcode index and
 * a resume offset. onCreate wires the views and the SearchGLStreamView, and onResume sets the
 * playback window and opens the stream on a posted runnable. The stream reports back through
 * mHandler: offset updates move the seek bar and end playback at the limit, and play, pause and
 * open events set mbEventReturn, which re-enables the controls that each command disables.
 * Teardown always runs through shutdownProgress, guarded by mbBackgroundPress so it runs once.
 */
package com.garmelin.ssm.search;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garmelin.ssm.R;
import com.garmelin.ssm.TheApp;
import com.garmelin.ssm.bookmark.BookmarkData;
import com.garmelin.ssm.common.AccountInfo;
import com.garmelin.ssm.common.CameraInfo;
import com.garmelin.ssm.common.MediaGatewayInfo;
import com.garmelin.ssm.common.NetworkReceiver;
import com.garmelin.ssm.common.RootActivity;
import com.garmelin.ssm.db.DbManager;
import com.garmelin.ssm.login.ServerInfo;
import com.garmelin.ssm.util.Tools;
import com.samsung.techwin.ipolis.stream.EventInfo;
import com.samsung.techwin.ssm.util.Utils;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * The activity is its own listener for button clicks, seek bar drags and dialog cancels. initMenu
 * builds the views in onCreate, and the stream is set up in every onResume.
 */
public class SearchSinglePlayerActivity extends RootActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, DialogInterface.OnCancelListener {
	private final static String TAG = "SearchSinglePlayerActivity";
	/**
	 * These are private codes, not the Configuration values. changeOrientation sets mOrientation
	 * and showDisplayNameandTime reads it.
	 */
	private final int ORIENTATION_PORTRAIT = 11;
	private final int ORIENTATION_LANDSCAPE = 12;
	private int mOrientation = ORIENTATION_PORTRAIT;
	/**
	 * These are the ids given to showDialog and removeDialog, and switched on in onCreateDialog
	 * and onPrepareDialog.
	 */
	private final int BOOKMARK_MAX_ALERT_ID = 0;
	private final int BOOKMARK_ADD_ALERT_ID = 1;
	private final int CLOSING_ALERT_ID = 2;
	private final int NETWORK_DISSCONNECT_ALERT_ID = 3;
	private ProgressDialog	mProgressDialog = null;
	/**
	 * checkBookmark opens the delete-choice dialog when this server already stores this many
	 * bookmarks or more. The same number is formatted into that dialog's title.
	 */
	private static final int MAX_BOOKMARK_COUNT=100;
	/**
	 * Seconds of offset from the start time, which bound the seek bar. onResume lowers it for
	 * starts in the 23:00 hour. A timestamp whose integer part reaches it ends playback in
	 * setSeekbarTime.
	 */
	private int	mMaxTime = 3600;
	/**
	 * Set when a drag ends at or after the end time. It keeps Play disabled and stops onResume
	 * from passing a seek time.
	 */
	private boolean mbNoRecordSeek = false;

	private ArrayList<CameraInfo> mCameraArray = new ArrayList<CameraInfo>();

	private TextView mTitle_TextView;

	private PowerManager.WakeLock mWakeLock = null;
	private RelativeLayout mHeader_RelativeLayout;
	private RelativeLayout mBottom_RelativeLayout;

	private LinearLayout mDisplay_LinearLayout;
	private TextView mDisplayName_TextView;
	private TextView mDisplayTime_TextView;	

	private int height;
	private int width;

	private int mOverlap;

	private Button mPlay_Button;
	private Button mFF_Button;
	private Button mFlip_Button;
	private Button mBookmark_Button;
	private Button mPause_Button;
	private Button transcode_Button;

	private TextView mPlayTime_TextView;
	private SeekBar mTime_SeekBar;

	private SearchGLStreamView playbackView;
	private MediaGatewayInfo mediaGatewayInfo;
	private ServerInfo serverInfo;

	/**
	 * Toggled by each touch release; true means the header and bottom bars are shown.
	 */
	private boolean mbShowControl = false;
	/**
	 * Once true, mHandler drops every message, so late stream callbacks don't touch views during
	 * teardown.
	 */
	private boolean mbExit = false;
	/**
	 * Set when a shutdown has been started. It makes backgroundShutdownProgress run only once and
	 * stops onPause from calling shutdownProgress a second time.
	 */
	private boolean mbBackgroundPress = false;
	
	private Thread TimeThread = null;
	private String CurrentTime = "";
	private boolean isDisplay = true;	
	/**
	 * Both strings use the form yyyyMMdd'T'HHmmss. A "Z" in the start string is passed to
	 * setPlaybackMode, and a trailing "Z" is stored with bookmarks.
	 */
	private String mStartTime, mEndTime;
	/**
	 * Playback speed multiplier and its row in the speed list. Both are reset to 1 and 0 on resume
	 * and on Play.
	 */
	private int	mSpeed = 1;
	private int	mSpeedIndex = 0;
	private boolean transcodeEnable = false;
	private RelativeLayout mSpeed_Change_RelativeLayout;
	private ListView mSpeed_Change_ListView;
	private SpeedChangeAdapter mSpeedChangeAdapter;
	private TextView mSpeed_TextView;
	private boolean transcodeCap = false;
	private boolean mbFlip = false;
	private RelativeLayout transcodeChangeRelativeLayout;
	private ListView transcodeChangeListView;
	private Bitmap mBookmarkBitmap = null;
	/**
	 * Offset in seconds from the start time. Stream updates change it, and so does a finished seek
	 * bar drag before any play command is sent.
	 */
	private double mCurrentTimeStamp = 0;
	/**
	 * Only stream updates change this, so a bookmark records the last frame shown, not a dragged
	 * position that was never played.
	 */
	private double mBookmarkTimeStamp = 0;
	
	private boolean mbPause = false;
	private boolean mbEndPlayback = false;
	/**
	 * False from the moment a play or pause command is sent until the player reports back. While
	 * it is false, showPlayControls keeps the commands disabled.
	 */
	private boolean mbEventReturn = true;

	/**
	 * Start instant in epoch milliseconds. It is the base for the clock text in stringForTime and
	 * for bookmark times.
	 */
	private long mTime;
	
	/**
	 * mbChangeScale marks a pending speed change. mLastScale and its index keep the speed to
	 * restore if the PLAY event reports a failure.
	 */
	private boolean mbChangeScale = false;
	private int mLastScale = 1;
	private int mLastScaleIndex = 0;
	/**
	 * True from the start of a drag until Play is pressed; it keeps Bookmark disabled meanwhile.
	 */
	boolean mbShowSeekTime = false;
	private NetworkReceiver mNetworkReceiver = null;
	private IntentFilter mFilter = null;
	
	/**
	 * One toast is reused so quick messages replace each other instead of queuing. The formatter
	 * writes into mFormatBuilder, which stringForTime clears before each use.
	 */
	private Toast		mToast;
	private StringBuilder       mFormatBuilder = new StringBuilder();
	private Formatter           mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
	
	/**
	 * Parallel arrays indexed by transcodeIndex, so the TranscodeIndex extra must be between 0 and
	 * 3.
	 */
	private static final String[] TRANSCODE_MODE = {"Original", "High", "Medium", "Low"};
	private static final int[] TRANSCODE_MODE_IMAGE = { R.drawable.transcoding_original_selector,
														R.drawable.transcoding_high_selector,
														R.drawable.transcoding_medi_selector,
														R.drawable.transcoding_low_selector };
	
	/**
	 * TranscodeChangeAdapter compares each row to this string to place the check mark.
	 */
	private String transcode = TRANSCODE_MODE[0];
	private int transcodeImage = TRANSCODE_MODE_IMAGE[0];
	private int transcodeIndex = 0;
	
	private TranscodeChangeAdapter transcodeChangeAdapter;
	
	/**
	 * Choice in the max-bookmark dialog: 0 deletes the last bookmark, any other value deletes all
	 * of them.
	 */
	private int mCheckedItem = 0;
	

	private String mTitleText = "";
	private boolean isNoSession = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Utils.dLog(TAG, "############ onCreate()");
		setContentView(R.layout.search_playback_gl_player);
		
		// Raised for smoother video and set back to default in onDestroy.
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);

		Intent in = getIntent();
		if (in != null) {
			mTime = in.getLongExtra("Time", 0);
			mStartTime = in.getStringExtra("StartTime");
			mEndTime = in.getStringExtra("EndTime");
			mOverlap = in.getIntExtra("Overlap", 0);
			transcodeIndex = in.getIntExtra("TranscodeIndex", 0);
			mCurrentTimeStamp = in.getDoubleExtra("ResumeTimeStamp", 0);
			transcode = TRANSCODE_MODE[transcodeIndex];
			transcodeImage = TRANSCODE_MODE_IMAGE[transcodeIndex];
			// The list always holds exactly this one camera, so index 0 is used everywhere.
			mCameraArray.add((CameraInfo)(in.getSerializableExtra("CameraInfo")));
			mTitleText = mCameraArray.get(0).getDeviceName();
		}
		
		serverInfo = AccountInfo.getServerInfo();
		// The media gateway is picked by the camera's getMgIndex, and its transcoder flags are
		// read in initMenu.
		mediaGatewayInfo = AccountInfo.getMediagatewayList().get(mCameraArray.get(0).getMgIndex());		
		// Keeps the screen bright while playing. onResume acquires it and shutdownProgress
		// releases it.
		mWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
				.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "SSM");
		// Play after the end resumes again; one release must free every acquire.
		mWakeLock.setReferenceCounted(false);
		
		// for volume control
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		initMenu();
		// mbShowControl starts false, so the bars start hidden and the name and time overlay is
		// shown instead.
		showControls(mbShowControl);
		
		// This reads the system configuration, not the activity's own. changeOrientation needs the
		// views from initMenu, so it must run after it.
		Resources r = Resources.getSystem();
		android.content.res.Configuration config = r.getConfiguration();
		changeOrientation(config.orientation);
	}
	
	private void initMenu() {
		//Header
		mDisplay_LinearLayout = (LinearLayout) findViewById(R.id.Search_Display_LinearLayout);
		mDisplayName_TextView = (TextView) findViewById(R.id.Search_Display_Name);
		mDisplayTime_TextView = (TextView) findViewById(R.id.Search_Display_Time);
		setNameAndTime();
		mHeader_RelativeLayout = (RelativeLayout) findViewById(R.id.Header_RelativeLayout);
		mTitle_TextView = (TextView) findViewById(R.id.Title_TextView);
		mTitle_TextView.setText(mTitleText);
		
		playbackView = (SearchGLStreamView) findViewById(R.id.SearchGLStreamView); 
		playbackView.setProfieIndex(2);
		// The view gets mHandler, which is how timestamps and player events reach this activity.
		playbackView.initialize(1, mCameraArray, mHandler, mTitleText, transcodeIndex);
		playbackView.setCameraIndex(mCameraArray.get(0).getUID());
		playbackView.setStartTime(mTime);
		
		//TimeSeekbar
		mPlayTime_TextView = (TextView) findViewById(R.id.PlayTime_TextView);
		mTime_SeekBar = (SeekBar) findViewById(R.id.Time_SeekBar);
		mSpeed_Change_RelativeLayout =(RelativeLayout) findViewById(R.id.Speed_Change_RelativeLayout);
		mSpeed_Change_ListView = (ListView) findViewById(R.id.Speed_Change_ListView);

		mPlayTime_TextView.setText( stringForTime(0) );
		// The bar's progress is the offset in seconds, so its maximum is mMaxTime.
		mTime_SeekBar.setMax(mMaxTime);

		mTime_SeekBar.setOnSeekBarChangeListener(this);
		
		//speed
		mSpeed_Change_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id){				
				showSpeedList(false);
				// Picking the current row does nothing beyond closing the list.
				if (mSpeedIndex != pos) {
					
					playbackView.setLossTimeout(true, 60);
					
					// The speed in use is saved so the PLAY handler can restore it if the new
					// scale is refused.
					mLastScale = mSpeed;
					mLastScaleIndex = mSpeedIndex;				
					
					mSpeedIndex = pos;					
					Object itemPosition = parent.getItemAtPosition(pos);
					// A row with no item falls back to 1x.
					if (itemPosition == null) {
						mSpeed = 1;
					} else {
						mSpeed = (Integer)itemPosition;
					}
					mbChangeScale = true;
					Utils.dLog(TAG, "onItemClick() SetScale : " + mSpeed + " mCurrentTimeStamp : " + mCurrentTimeStamp);
	
					// The stream restarts at the current offset with the new scale, and the
					// controls stay off until the PLAY event arrives.
					playbackView.play(0, mCurrentTimeStamp, mSpeed);
					mbEventReturn = false;
					mPause_Button.setEnabled(false);
					mTime_SeekBar.setEnabled(false);
					mFF_Button.setEnabled(false);
					showSpeedList(false);
					mSpeed_TextView.setEnabled(false);
					mFlip_Button.setEnabled(false);
				}
			}
		});	
		
		playbackView.setTranscodeMode(transcodeIndex);
		
		// transcodeChange
		transcodeChangeRelativeLayout =(RelativeLayout) findViewById(R.id.Transcode_Change_RelativeLayout);
		transcodeChangeListView = (ListView) findViewById(R.id.Transcode_Change_ListView);
		
		// Transcode mode change
		transcodeChangeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {				
				showTranscodeList(false);

				// Restart activity with new transcoding mode
				if (transcodeIndex != position) {
					Utils.dLog(TAG, "onItemClick() transcode selected as: "+TRANSCODE_MODE[position]);
					Utils.dLog(TAG, "onItemclick() Initiating shutdownProgress() for new transcode mode");
					// Setting the flag first also keeps onPause from running shutdownProgress a
					// second time when finish() pauses this activity.
					if (!mbBackgroundPress) {
						mbBackgroundPress = true;
						shutdownProgress();
					}
					finish();
					Intent intent = new Intent(SearchSinglePlayerActivity.this, SearchSinglePlayerActivity.class);
					CameraInfo mCameraInfo = mCameraArray.get(0);
					intent.putExtra("CameraInfo", mCameraInfo);
					intent.putExtra("Time", mTime);
					intent.putExtra("StartTime", mStartTime);
					intent.putExtra("EndTime", mEndTime);
					intent.putExtra("Overlap", mOverlap);
					intent.putExtra("TranscodeIndex", position);
					
					// The new instance seeks to this offset in its onResume.
					intent.putExtra("ResumeTimeStamp", mCurrentTimeStamp);
					startActivity(intent);
				}
			}
		});

		
		//Transcode
        transcode_Button = (Button)findViewById(R.id.Transcode_Button);
        transcode_Button.setOnClickListener(this);
        transcode_Button.setBackgroundResource(transcodeImage);
        transcodeCap = mCameraArray.get(0).isTranscodeProfileCap();
        // Transcoding counts as available only when both gateway values are the exact string
        // "true".
        transcodeEnable = "true".equals(mediaGatewayInfo.getTranscoderEnable())
        		&& "true".equals(mediaGatewayInfo.getTranscoderLicense()) ? true : false;       
		//Bottom
		mBottom_RelativeLayout = (RelativeLayout) findViewById(R.id.Search_Bottom_RelativeLayout);
		mPlay_Button = (Button) findViewById(R.id.Play_Button);
		mPause_Button = (Button) findViewById(R.id.Pause_Button);
		mFF_Button = (Button) findViewById(R.id.FF_Button);
		mSpeed_TextView = (TextView) findViewById(R.id.Speed_TextView);
		mFlip_Button = (Button) findViewById(R.id.Flip_Button);
		mBookmark_Button = (Button) findViewById(R.id.Bookmark_Button);
		// Pause shows first, because playback starts running on resume.
		mPlay_Button.setVisibility(View.INVISIBLE);
		
		//Bottom btn Listener
		mPause_Button.setOnClickListener(this);
		mPlay_Button.setOnClickListener(this);
		mFF_Button.setOnClickListener(this);
		mFlip_Button.setOnClickListener(this);
		mBookmark_Button.setOnClickListener(this);		
	}

	/**
	 * The bars and the name and time overlay are shown in turn: showing controls hides the
	 * overlay, and hiding them shows it.
	 */
	private void showControls(boolean bShow) {
		Utils.dLog(TAG, "showControls()");
		showIndicator(bShow);
		showMenu(bShow);
		showDisplayNameandTime(!bShow);		
		playbackView.showDisplayName(!bShow);
		playbackView.showTime(!bShow);
	}
	
	private void showIndicator(boolean bShow) {
		Utils.dLog(TAG, "showIndicator()");
		RelativeLayout.LayoutParams margin = new RelativeLayout.LayoutParams(mHeader_RelativeLayout.getLayoutParams());
		// Forcing non-fullscreen brings the status bar back, so the header is moved down by the
		// bar's height.
		if( bShow ) { 
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

			int iStatusHeight = TheApp.getStatusBarHeight();	
			margin.setMargins(0, iStatusHeight, 0, 0);
			mHeader_RelativeLayout.setLayoutParams(margin);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			// A negative top margin moves the header above the window edge while it is hidden.
			margin.setMargins(0, -100, 0, 0);
			mHeader_RelativeLayout.setLayoutParams(margin);
		}
	}
	
	private void showMenu(boolean bShow) {
		if( bShow ) { 
			mHeader_RelativeLayout.setVisibility(View.VISIBLE); 
			mPlayTime_TextView.setVisibility(View.VISIBLE);
			mTime_SeekBar.setVisibility(View.VISIBLE);
			showPlayControls(bShow);
			
			mBottom_RelativeLayout.setVisibility(View.VISIBLE);
			
			// In landscape the time text sits 100dp up while the bottom bar shows and drops to
			// 10dp without it. The time text stays visible in both states.
			if( Resources.getSystem().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ) {
				RelativeLayout.LayoutParams margin = (RelativeLayout.LayoutParams)mPlayTime_TextView.getLayoutParams();
				margin.setMargins(Tools.getDipToPixel(this, 10), 0, 0, Tools.getDipToPixel(this, 100));
				mPlayTime_TextView.setLayoutParams(margin);
			}
		} else { 
			mHeader_RelativeLayout.setVisibility(View.INVISIBLE);
			mTime_SeekBar.setVisibility(View.INVISIBLE);
			// Hiding the bars also collapses any open speed or transcode list.
			showSpeedList(false);
			showTranscodeList(false);
			
			mBottom_RelativeLayout.setVisibility(View.INVISIBLE);
			if( Resources.getSystem().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ) {
				RelativeLayout.LayoutParams margin = (RelativeLayout.LayoutParams)mPlayTime_TextView.getLayoutParams();
				margin.setMargins(Tools.getDipToPixel(this, 10), 0, 0, Tools.getDipToPixel(this, 10));
				mPlayTime_TextView.setLayoutParams(margin);
			}
		} 
	}

	private void showDisplayNameandTime(boolean bShow) {
		Utils.dLog(TAG, "showDisplayNameandTime()" + " mOrientation : " + mOrientation);
		if( !bShow ) {
			mDisplay_LinearLayout.setVisibility(View.INVISIBLE);
		} else {
			if( bShow ) {
				// In portrait the top margin is status bar height plus 70dp, less the overlay's
				// own height. In landscape the margin is 0. width and height come from the
				// SHOW_DISPLAY_NAME_AND_TIME message.
				int topBlankHeight = TheApp.getStatusBarHeight() + Tools.getDipToPixel(this, 70);
				
				RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mDisplay_LinearLayout.getLayoutParams();
				if ( (mOrientation == ORIENTATION_LANDSCAPE) ) {
					int newPosition = height - topBlankHeight;
					param.topMargin = 0;
				} else if (mOrientation == ORIENTATION_PORTRAIT) {
					int newPosition = width * 3 / 4;
					newPosition = topBlankHeight -  mDisplay_LinearLayout.getHeight();
					param.topMargin = newPosition;
				}
				mDisplay_LinearLayout.setLayoutParams(param);
				mDisplay_LinearLayout.setVisibility(View.VISIBLE);
			}
		}
	}	
	
	/**
	 * The early return leaves the button states that setSeekbarTime set at the end of playback.
	 * Playing and mbEventReturn are required for every control except the transcode button in the
	 * isNoSession case. Fast forward, speed, flip and bookmark also need the stream not paused.
	 * The seek bar needs playback not ended, Play needs no no-record seek, and Bookmark needs no
	 * drag.
	 */
	private void showPlayControls(boolean bShow) {
		if (mMaxTime < (int)mCurrentTimeStamp)
			return;
		
		boolean bPlay = playbackView.isPlaying(playbackView.getCameraUidFromIndex(0));
		boolean bPause = playbackView.isPause();

		mPlay_Button.setEnabled(bPlay && mbEventReturn && !mbNoRecordSeek && true);
		mPause_Button.setEnabled(bPlay && mbEventReturn);
		mTime_SeekBar.setEnabled(bPlay && mbEventReturn && !mbEndPlayback);
		mFF_Button.setEnabled(!bPause && bPlay && mbEventReturn && true);
		if (!(!bPause && bPlay && mbEventReturn && true)) {
			showSpeedList(false);
		}
		
		mSpeed_TextView.setEnabled(!bPause && bPlay && mbEventReturn && true);
		// When isNoSession is true, the transcode button is enabled whatever the stream state.
		if (isNoSession) {
			transcode_Button.setEnabled(isNoSession);
		} else {
			transcode_Button.setEnabled(bPlay && mbEventReturn && transcodeEnable && true);		
			if (!(!bPause && bPlay && mbEventReturn && true)) {
				showTranscodeList(false);
			}
		}
		mFlip_Button.setEnabled(!bPause && bPlay && mbEventReturn && true);
		mBookmark_Button.setEnabled(!bPause && bPlay && mbEventReturn && !mbShowSeekTime&& !mbEndPlayback && true);  // not use bookmark when seek time..	
	}
	
	// control transcodeListView, when transcodeButton is clicked
	private void showTranscodeList(boolean willShow) {
		Utils.dLog(TAG, "showTranscodeList() TranscodeList View : " + willShow);
		if (willShow && transcodeChangeRelativeLayout.getVisibility() == View.GONE) {
			transcodeChangeRelativeLayout.setVisibility(View.VISIBLE);
			transcodeChangeAdapter.notifyDataSetChanged();
			transcodeChangeListView.setSelection(transcodeIndex);
		    transcodeChangeListView.invalidate();
		} else {
			transcodeChangeRelativeLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Works like showTranscodeList: a true call opens the list only from GONE, refreshes the
	 * marker and scrolls to mSpeedIndex, and any other call hides it.
	 */
	private void showSpeedList(boolean bShow) {
		if (bShow && mSpeed_Change_RelativeLayout.getVisibility() == View.GONE) {
			mSpeed_Change_RelativeLayout.setVisibility(View.VISIBLE);
			mSpeedChangeAdapter.notifyDataSetChanged();
			mSpeed_Change_ListView.setSelection(mSpeedIndex);
		    mSpeed_Change_ListView.invalidate();
		} else {
			mSpeed_Change_RelativeLayout.setVisibility(View.GONE);
		}
	}
	
	 private void showToast(int resId) {
	        if (mToast == null) {
	            mToast = Toast.makeText(this, resId, Toast.LENGTH_SHORT);
	        } else {
	            mToast.setText(resId);
	        }
	        mToast.show();
	    }
	
	@Override
	protected void onResume() {
		super.onResume();

		Utils.dLog(TAG, "############ onResume()");
		
		playbackView.onResume();
		// startPlay runs before the end check, so the view resumes even when playback has ended
		// and no stream is reopened.
		playbackView.startPlay();
		
		if (mbEndPlayback) {
			return;
		}
		
		mbExit = false;
		mbBackgroundPress = false;
		// mbEventReturn stays false until the OPEN event, so the controls stay disabled while
		// connecting.
		mbEventReturn = false;
		
        // shutdownProgress and setEndPlayback null the receiver, so a new one is made for each
        // registration.
        if (null == mNetworkReceiver) {
        	mNetworkReceiver = new NetworkReceiver();
        	mNetworkReceiver.setNetworkReceiver(mHandler, TheApp.NETWORKRECEIVER_MSG);
        }
        
        if (null == mFilter) {
        	mFilter = new IntentFilter();
        	mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        }	
		this.registerReceiver(mNetworkReceiver, mFilter);
		
		if (mWakeLock != null) {
			mWakeLock.acquire();
		}
		
		if (!mbPause) {
			mPause_Button.setVisibility(View.VISIBLE);
			mPlay_Button.setVisibility(View.INVISIBLE);
		}

		// The stream is reopened at 1x, so the speed label is reset to match.
		mSpeed = 1;
		mSpeedIndex = 0;
		mSpeed_TextView.setText(String.format("x%d", mSpeed));

        GregorianCalendar startTime = new GregorianCalendar();
        GregorianCalendar seekTime = null;
        GregorianCalendar endTime = new GregorianCalendar();

		try {
			SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
			Date d = day.parse(mStartTime);
			startTime.setTime(d);
			// A seek time is passed only for a nonzero offset outside a no-record period. For
			// example, start 10:00:00 with offset 90 seeks to 10:01:30.
			if ( mCurrentTimeStamp != 0 && !mbNoRecordSeek) {
				seekTime = new GregorianCalendar();
				seekTime.setTime(startTime.getTime());
				seekTime.add(Calendar.SECOND, (int)mCurrentTimeStamp);
			} 
			
			d = day.parse(mEndTime);
			endTime.setTime(d);	
			// A recording that starts in the 23:00 hour is limited to 23:59:59 of that day. For
			// example, a start of 23:10:00 gives mMaxTime = 2999 seconds.
			if (startTime.get(Calendar.HOUR_OF_DAY) == 23) {
				GregorianCalendar lastTonight = new GregorianCalendar();
				lastTonight.setTimeInMillis(startTime.getTimeInMillis());
				lastTonight.set(Calendar.HOUR_OF_DAY, 23);
				lastTonight.set(Calendar.MINUTE, 59);
				lastTonight.set(Calendar.SECOND, 59);
				lastTonight.set(Calendar.MILLISECOND, 0);
				mMaxTime = (int)((lastTonight.getTimeInMillis() - startTime.getTimeInMillis()) / 1000);
				mTime_SeekBar.setMax(mMaxTime);
			}

			// A parse failure skips this, leaves mMaxTime unchanged and leaves the calendars at
			// the current time.
			playbackView.setMaxTime(mMaxTime);
		} catch(Exception e) { }
		
		// playback mode setting
		playbackView.setPlaybackMode(startTime, seekTime, endTime, mStartTime.contains("Z"), mOverlap, mSpeed );
		// Both adapters are rebuilt on each resume. The speed rows come from the camera's getSpeed
		// list.
		transcodeChangeAdapter = new TranscodeChangeAdapter(SearchSinglePlayerActivity.this);
		transcodeChangeListView.setAdapter(transcodeChangeAdapter);
		
		mSpeedChangeAdapter = new SpeedChangeAdapter(this, mCameraArray.get(0).getSpeed());
		mSpeed_Change_ListView.setAdapter(mSpeedChangeAdapter);
		
		// Open the playback stream once the view is ready.
		playbackView.post(new Runnable(){
			@Override
			public void run() {
				Utils.dLog(TAG, "playerview post");
				boolean isNetwork = Tools.isNetworkAvailable(SearchSinglePlayerActivity.this);
				
				
				// With no network, the same message the receiver sends is posted, so the
				// disconnect dialog appears instead of an open attempt.
				if (!isNetwork) {
					Utils.dLog(TAG, "Network Disconnect!!");
					Message msg = mHandler.obtainMessage();					
					msg.what = TheApp.NETWORKRECEIVER_MSG;
                    msg.arg1 = NetworkReceiver.NETWORK_DISCONNECTED;
                    mHandler.sendMessage(msg); 
				} else {
					playbackView.setCameraInfo(mCameraArray);
					playbackView.prepare();
        			playbackView.open();	
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		
        switch(id) {
        case R.id.Play_Button:
        	// After the end, Play restarts from offset 0: flip, seek bar and flags are cleared,
        	// then onResume reopens the stream.
        	if (mbEndPlayback) {
        		mbFlip = false;
        		playbackView.onFlip(mbFlip);
        		mTime_SeekBar.setProgress(0);
        		mPlayTime_TextView.setText( stringForTime(0) );
        		playbackView.setEndPlayback(false);
        		playbackView.setConnecting(false);
        		mCurrentTimeStamp = 0;
        		mbEndPlayback = false;
        		this.onResume();
        	} else {
        		// Otherwise playback resumes at the current offset at 1x, possibly a dragged one,
        		// and the controls wait for the PLAY event.
        		mbPause = false;
        		mbShowSeekTime = false;
        		mPlayTime_TextView.setTextColor(Color.WHITE);  // when resume state, change the time text color to white.
        		playbackView.setLossTimeout(true, 60);
        		mSpeed = 1;
        		mSpeedIndex = 0;				
        		mSpeed_TextView.setText(String.format("x%d", mSpeed));
        		playbackView.play(0, mCurrentTimeStamp, mSpeed);   
        		Utils.dLog(TAG, "PlayButton onClick : " + mCurrentTimeStamp + ", " + mSpeed );
        		mPause_Button.setVisibility(View.VISIBLE);
        		mPlay_Button.setVisibility(View.INVISIBLE);
        		mbEventReturn = false;
        		mPause_Button.setEnabled(false);
        		mTime_SeekBar.setEnabled(false); // to prevent seek using a progress during      
        		mFF_Button.setEnabled(false);
        		showSpeedList(false);
        		mSpeed_TextView.setEnabled(false);
        		mFlip_Button.setEnabled(false);
        	}
            break;
        case R.id.Pause_Button:
        	// Play becomes visible but stays disabled until the PAUSE event re-enables it through
        	// showPlayControls.
        	playbackView.pause(0);
        	mbPause = true;
    		mPause_Button.setVisibility(View.INVISIBLE);
    		mPlay_Button.setVisibility(View.VISIBLE);
    		mbEventReturn = false;
	        mPlay_Button.setEnabled(false);
	        mFF_Button.setEnabled(false);
	        showSpeedList(false);
	        mSpeed_TextView.setEnabled(false);
	        mFlip_Button.setEnabled(false);
	        mBookmark_Button.setEnabled(false);
            break;
        case R.id.FF_Button:
        	showSpeedList(true);
            break;
        case R.id.Flip_Button:
        	mbFlip = !mbFlip;
        	playbackView.onFlip(mbFlip);
        	showSpeedList(false);
            break;
        case R.id.Transcode_Button:
        	showTranscodeList(true);
        	break;
        case R.id.Bookmark_Button:
        	// The stream is paused first, so the frame and mBookmarkTimeStamp hold still while the
        	// dialog is open.
        	if (!mbPause) {
	        	playbackView.pause(0);
	        	mbPause = true;
	        	mPause_Button.setVisibility(View.INVISIBLE);
	        	mPlay_Button.setVisibility(View.VISIBLE);
	        	mbEventReturn = false;
	        	mPlay_Button.setEnabled(false);
	        	mFF_Button.setEnabled(false);
	        	showSpeedList(false);
	        	mSpeed_TextView.setEnabled(false);
	        	mFlip_Button.setEnabled(false);
	        	mBookmark_Button.setEnabled(false);
        	}
        	checkBookmark();
        	break;
		default:
			
            break;
        }
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_UP) {
			
			mbShowControl = !mbShowControl;
			showControls(mbShowControl);
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onBackPressed() {
		Utils.dLog(TAG, "onBackPressed()");
		
		if(!mbBackgroundPress) {
			if( mbShowControl ) {
				mbShowControl = false;
				showControls(mbShowControl);
			} else {
				mbExit = true;
				
				if(isDisplay) {
					isDisplay = false;
					TimeThread = null;
				}
				
				backgroundShutdownProgress();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		Utils.dLog(TAG, "onPause()");
		
		if (playbackView != null) {
			playbackView.onPause();
			
			mbExit = true;
			removeDialog(NETWORK_DISSCONNECT_ALERT_ID);
			removeDialog(BOOKMARK_ADD_ALERT_ID);
			removeDialog(BOOKMARK_MAX_ALERT_ID);
			removeDialog(CLOSING_ALERT_ID);	
			
			mbShowControl = false;
			showControls(mbShowControl);
			
			if( !mbBackgroundPress ) {				
				shutdownProgress();
			}
		} else {
			mbExit = true;
			removeDialog(NETWORK_DISSCONNECT_ALERT_ID);
			removeDialog(BOOKMARK_ADD_ALERT_ID);
			removeDialog(BOOKMARK_MAX_ALERT_ID);
			removeDialog(CLOSING_ALERT_ID);
			
			mbShowControl = false; 
			showControls(mbShowControl);
			
			if( !mbBackgroundPress ) {				
				shutdownProgress();			
			}
		}	
	}

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Every message after shutdown has begun is dropped.
			if( mbExit ) {
				return ;
			}
			
			switch(msg.what) {
			case TheApp.UPDATE_TIMESTAMP_MSG: // playback time update
				// obj is a Double offset in seconds. It sets both the live offset and the bookmark
				// offset.
				mCurrentTimeStamp = (Double)msg.obj;
				mBookmarkTimeStamp = (Double)msg.obj;
				setSeekbarTime(mCurrentTimeStamp);
				break;
			case TheApp.STREAM_EVENT: // player state change
				switch (msg.arg1) {
				case EventInfo.EVENT_TYPE_PLAY: 
					// arg2 0 means the new speed took effect, so the label is updated. Any other
					// code restores the saved speed and index, and code 401 also marks the video
					// lost.
					if (mbChangeScale) {
						mbChangeScale = false;
						
						switch( msg.arg2 ) {
						case 0:
							mSpeed_TextView.setText(String.format("x%d", mSpeed));
							break;
						case 401:
							playbackView.setLossVideo(true);
							mSpeed = mLastScale;
	        				mSpeedIndex = mLastScaleIndex; 
							
							break;
						default:
							mSpeed = mLastScale;
	        				mSpeedIndex = mLastScaleIndex; 
							
							break;
						}
					} else {
						// Outside a speed change, any nonzero result marks the video lost.
						switch (msg.arg2) {
						case 0:
							break;
						default:
							playbackView.setLossVideo(true);
							break;
						}
					}
					mbEventReturn = true;
					showPlayControls(mbShowControl);
					
					break;
				case EventInfo.EVENT_TYPE_PAUSE:
					mbEventReturn = true;
					showPlayControls(mbShowControl);
					
					break;
				case EventInfo.EVENT_TYPE_OPEN:
					mbEventReturn = true;
					showPlayControls(mbShowControl);
					// When the stream reopens after the user had paused, the pause is sent again
					// so it stays paused.
					if( mbPause ) {
						onClick(mPause_Button);
					} 				
					break;
				}
				break;
				
			case TheApp.NETWORKRECEIVER_MSG: // network state change
				switch (msg.arg1) {
				case NetworkReceiver.NETWORK_DISCONNECTED:
					showDialog(NETWORK_DISSCONNECT_ALERT_ID);   
					playbackView.setLossVideo(true);
					playbackView.close();
					break;
				}
				break;
			case TheApp.CLOSE_CHANNEL:
				String cameraId = (String)msg.obj;
				playbackView.close(cameraId);
				break;	
				
			case TheApp.SHOW_CONTROL_MSG:
				if(mbShowControl)
					showControls(mbShowControl);
				break;
			case TheApp.SHOW_TOAST_MSG:
				showToast(msg.arg1);
				break;
			case TheApp.MJPEG_2040POVER:
				Toast.makeText(SearchSinglePlayerActivity.this, R.string.Panorama_MJPEG_Camera, Toast.LENGTH_LONG).show();
				break;						
			case TheApp.MEGA_PIXEL_CHECK:
				Toast.makeText(SearchSinglePlayerActivity.this, R.string.MegaPixel_DVR, Toast.LENGTH_LONG).show();
				break;
			// If the camera doesn't have search permission, display as toast
			case 20:
				showToast(R.string.No_Permission_Search);
				break;
			case TheApp.SHOW_DISPLAY_NAME_AND_TIME:
				// The decor size is stored for showDisplayNameandTime's portrait and landscape
				// layout.
				height = getWindow().getDecorView().getHeight();
				width = getWindow().getDecorView().getWidth();

				showDisplayNameandTime( (mbShowControl) ? false : true);
				break;
			case TheApp.NO_AVAILABLE_SESSION:
				alertShutdown(R.string.No_Permission);
				break;
			case TheApp.SHOW_TRANSCODE_MSG: // transcode status
				String transCodeMsg = "";
				// Codes 720 and 721 each map to their own message; any other code shows nothing.
				switch (msg.arg1) {
				case 720:
					transCodeMsg = getString(R.string.Transcode_Msg_720);
					break;
				case 721:
					transCodeMsg = getString(R.string.Transcode_Msg_721);
					break;
				default:
					break;
				}
				if (!"".equals(transCodeMsg)) {
					Toast.makeText(SearchSinglePlayerActivity.this, transCodeMsg, Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};
	
	/**
	 * The offset shows only while its integer part is below mMaxTime and before the end time. With
	 * mMaxTime 3600, 3599.5 shows but 3600.0 ends playback. Each shown offset also saves the speed
	 * as the one to restore. At the end the stream is torn down, the activity stays, and Play
	 * becomes a restart.
	 */
	private void setSeekbarTime(double timeStamp) {
		if( mMaxTime > (int)timeStamp && !checkNoRecordPeriod() ) {
			String time = stringForTime(timeStamp);
			mPlayTime_TextView.setText(time);
			mTime_SeekBar.setProgress((int)timeStamp);
			mLastScale = mSpeed;
			mLastScaleIndex = mSpeedIndex;
		} else {
			showToast(R.string.End_Playback);
			playbackView.setEndPlayback(true);
			setEndPlayback();
			mbEndPlayback = true;
			mPause_Button.setVisibility(View.INVISIBLE);
			mPlay_Button.setVisibility(View.VISIBLE);
			mPlay_Button.setEnabled(true);
			mPause_Button.setEnabled(false);
			mFF_Button.setEnabled(false);
			showSpeedList(false);
			mFlip_Button.setEnabled(false);
			mSpeed_TextView.setEnabled(false);
			mTime_SeekBar.setEnabled(false);
			mBookmark_Button.setEnabled(false);
		}
	}	
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if( fromUser ) {
			// Only user drags turn the text light blue as a preview; Play sets it back to white.
			mPlayTime_TextView.setTextColor(Color.rgb(100, 200, 255));
			mPlayTime_TextView.setText(stringForTime(progress));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		mbShowSeekTime = true;
		mBookmark_Button.setEnabled(false);
		String channelUID = playbackView.getCameraUidFromIndex(0);
		if (playbackView.isPlaying(channelUID) && !playbackView.isPause()) { 
			onClick(mPause_Button); 
		}
	}

	@Override	
	public void onStopTrackingTouch(SeekBar seekBar) {	
		mCurrentTimeStamp = seekBar.getProgress();
        if ( checkNoRecordPeriod() ) {
        	// you must use toast show for no record toast..
        	showToast(R.string.No_Record_Period);
        	mPlay_Button.setEnabled(false);
        	mbNoRecordSeek = true;     	
        } else {
        	mPlay_Button.setEnabled(true);
        	mbNoRecordSeek = false;     	
        }
        
        showPlayControls(mbShowControl);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case BOOKMARK_ADD_ALERT_ID: {
			// The frame is taken at each showing, as the created dialog is reused.
			mBookmarkBitmap = playbackView.getLastBitmap(0);
			EditText comment = (EditText) dialog.findViewById(R.id.Memo_EditText);
			if (comment != null) {
				// The memo field is cleared because the dialog instance is reused.
				comment.setText(""); 
			}
			break;
		}
		default:
			break;
		}
		
		super.onPrepareDialog(id, dialog);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog alertDialog;
		switch (id) {
		case BOOKMARK_MAX_ALERT_ID: {
			String[] items = getResources().getStringArray(R.array.Bookmark_Delete);
			alertDialog = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.No_Add_More_Bookmark, MAX_BOOKMARK_COUNT))
					.setSingleChoiceItems(items,0,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int whichButton) {
											mCheckedItem = whichButton;
										}
									})					
					.setPositiveButton(R.string.OK,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {				
									// OK frees space first, then opens the add dialog so the
									// bookmark can still be saved.
									if( mCheckedItem == 0 ) {
										DbManager.deleteBookmarkLastItem(serverInfo.getRowId());
									}
									else {				
										DbManager.deleteBookmarkAllItem(serverInfo.getRowId());
									}
									
									showDialog(BOOKMARK_ADD_ALERT_ID);
								}
							})
					.setNegativeButton(R.string.Cancel, null)
					.create();
			
			return alertDialog;
		}
		case BOOKMARK_ADD_ALERT_ID: {			
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			
			View textEntryView = LayoutInflater.from(this).inflate(R.layout.bookmark_add, null);
			final EditText comment = (EditText) textEntryView.findViewById(R.id.Memo_EditText);			
			builder.setView(textEntryView);
			builder.setTitle(R.string.Add_Bookmark_List);
			builder.setPositiveButton(R.string.OK,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,	int which) {							
							addBookmark(comment.getText().toString());
						}
					});
			builder.setNegativeButton(R.string.Cancel, null);
			
			AlertDialog alert = builder.create();
			alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			
			return alert;
		}
		case CLOSING_ALERT_ID:
			// One spinner is kept and reused. It can't be cancelled, so it stays until finish().
			if (mProgressDialog == null) {
				mProgressDialog = new ProgressDialog(this);
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mProgressDialog.setCancelable(false);
			}
			
			mProgressDialog.setMessage(getText(R.string.Closing));

			return mProgressDialog;
		case NETWORK_DISSCONNECT_ALERT_ID:
			alertDialog = new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setMessage(R.string.Network_Disconnected_try_again)
			.setCancelable(false)
			.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// OK on the disconnect dialog is the only way out, because that dialog can't
					// be cancelled.
					mbExit = true;
					backgroundShutdownProgress();
				}
			}) .create();
			return alertDialog;
		}
		
		return super.onCreateDialog(id);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Utils.dLog(TAG, "############ onConfigurationChanged()");		
		// Rotation is handled here by re-laying the time text and overlays.
		changeOrientation(newConfig.orientation);
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		backgroundShutdownProgress();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Sets the thread priority back to the default that onCreate raised.
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
	}

	private void addBookmark(String comment) {
		try {
			// The thumbnail is 170x130 PNG. A null frame or any other failure is only logged, and
			// no toast appears.
			Bitmap resize = Bitmap.createScaledBitmap(mBookmarkBitmap, 170, 130, true);
			
			int serverRowId = serverInfo.getRowId();
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			resize.compress(Bitmap.CompressFormat.PNG, 100, bao);
			byte [] thumbnail = bao.toByteArray();
			// Bookmark time is the start plus the offset, cut to a whole second. For an offset of
			// 12.7, 12700 ms is added and then 700 is dropped.
			long time = mTime + (long)(mBookmarkTimeStamp * 1000.);
			time = time - time % 1000;
			String deviceName = mCameraArray.get(0).getDeviceName();
			String cameraName = mCameraArray.get(0).getName();
			String mDeviceUid = mCameraArray.get(0).getDeviceUID();
			String mCameraUid = mCameraArray.get(0).getUID();
			String dst = "";
			if (mStartTime.endsWith("Z")) {
				dst = "Z";
			}
			DbManager.insertBookmarkItem(serverRowId, thumbnail, mDeviceUid, deviceName, time, 
												comment, mCameraUid, cameraName, mOverlap, dst); 
			
			showToast(R.string.Added_Bookmark_List);

		} catch (Exception e) {
			Utils.dLog(TAG, Log.getStackTraceString(e));
		}
	}
		
	private void checkBookmark() {		
		int serverRowId = serverInfo.getRowId();
		ArrayList<BookmarkData> bookmarkList = DbManager.selectBookmarkList(serverRowId);
		// A null list shows no dialog at all.
		if (bookmarkList != null) {
			if (bookmarkList.size() >= MAX_BOOKMARK_COUNT)
				showDialog(BOOKMARK_MAX_ALERT_ID);
			else				
				showDialog(BOOKMARK_ADD_ALERT_ID);
		}
	}	
	
	private void changeOrientation(int orientation) {
		Utils.dLog(TAG, "############ changeOrientation()");
		// Portrait always uses the 100dp bottom margin. In landscape the margin depends on whether
		// the bottom bar is shown.
		switch (orientation) {
		case android.content.res.Configuration.ORIENTATION_PORTRAIT:
			Utils.dLog(TAG, "changeOrientation() SCREEN_ORIENTATION_PORTRAIT");
			mOrientation = ORIENTATION_PORTRAIT;
			
			RelativeLayout.LayoutParams margin = (RelativeLayout.LayoutParams) mPlayTime_TextView.getLayoutParams();
			margin.setMargins(Tools.getDipToPixel(this, 10), 0, 0, Tools.getDipToPixel(this, 100));
			mPlayTime_TextView.setLayoutParams(margin);
			
			break;
		case android.content.res.Configuration.ORIENTATION_LANDSCAPE:
			Utils.dLog(TAG, "changeOrientation() SCREEN_ORIENTATION_LANDSCAPE");
			mOrientation = ORIENTATION_LANDSCAPE;
			
			margin = (RelativeLayout.LayoutParams) mPlayTime_TextView.getLayoutParams();
			if( mBottom_RelativeLayout.isShown() ) {
				margin.setMargins(Tools.getDipToPixel(this, 10), 0, 0, Tools.getDipToPixel(this, 100));
			} else {
				margin.setMargins(Tools.getDipToPixel(this, 10), 0, 0, Tools.getDipToPixel(this, 10));
			}
			mPlayTime_TextView.setLayoutParams(margin);
			break;
		case android.content.res.Configuration.ORIENTATION_UNDEFINED:
			break;
		}
		
		// Re-runs the layout of the bars and overlay for the new orientation.
		showControls(mbShowControl);		
	}	
	
    /**
     * True when start plus offset reaches or passes the end time. For start 10:00:00, end 10:30:00
     * and offset 1800, the times are equal and it returns true. A parse failure returns false.
     */
    private boolean checkNoRecordPeriod() {
		boolean bNoRecord = false;
		
		try {			
			GregorianCalendar startTime = new GregorianCalendar();
	        GregorianCalendar endTime = new GregorianCalendar();

			SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
			
			Date d = day.parse(mStartTime);
			startTime.setTime(d);
			startTime.add(Calendar.SECOND, (int)mCurrentTimeStamp);
			
			d = day.parse(mEndTime);
			endTime.setTime(d);
			
			if (startTime.compareTo(endTime) >= 0) {
				bNoRecord = true;
			}
		} catch(Exception e) { 
			Utils.dLog(TAG, Log.getStackTraceString(e));
		}
		
		return bNoRecord;
    }
	
    /**
     * Returns the wall-clock time at the offset, not the elapsed time. For a start at 23:50:00 and
     * offset 900, it gives 00:05:00. Negative offsets count as 0 and fractions are dropped.
     */
    private String stringForTime(double timeStamp) {
		if (timeStamp < 0 ) {
			timeStamp = 0;
		}
		
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTimeInMillis(mTime);
		int hours = (int)(timeStamp/3600);
		int minutes = (int)(timeStamp/60 % 60);
		int seconds = (int)(timeStamp % 60);

		calendar.add(Calendar.HOUR, hours);;
		calendar.add(Calendar.MINUTE, minutes);;
		calendar.add(Calendar.SECOND, seconds);

		hours = calendar.get(Calendar.HOUR_OF_DAY);
		minutes = calendar.get(Calendar.MINUTE);
		seconds = calendar.get(Calendar.SECOND);
		
	    mFormatBuilder.setLength(0);
	    return mFormatter.format("%02d:%02d:%02d", hours, minutes, seconds).toString();
	}
    
	/**
	 * Only shows a message with an OK button that dismisses it; playback is not stopped here.
	 */
	private void alertShutdown(int iResId) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});       
		alert.setMessage(iResId);
		alert.show();
	}
    
    /**
     * Shows the spinner, then runs shutdownProgress and finish() on a worker thread so the UI
     * thread can keep drawing it. Repeat calls do nothing.
     */
    private void backgroundShutdownProgress() {
 		if(!mbBackgroundPress) {
 			mbBackgroundPress = true;
 			
 			showDialog(CLOSING_ALERT_ID);
 			
 			new Thread(new Runnable() {
 				@Override
 				public void run() {
 					shutdownProgress();
 			        
 			        finish();
 			   }
 			}).start();
 		}
 	}
	
	private void shutdownProgress() {
		// The flag is set first so handler messages that arrive during teardown are ignored.
		mbExit = true;
		
        if (null != mNetworkReceiver) {
    		this.unregisterReceiver(mNetworkReceiver);
        	mNetworkReceiver = null;
        }
		
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
		
        playbackView.destory(true);
        
		Utils.dLog(TAG, "shutdownProgress() done");
	}
	
	/**
	 * Unlike shutdownProgress, this keeps the wake lock and leaves mbExit false, so the handler
	 * keeps working and Play can reopen the stream.
	 */
	private void setEndPlayback() {
		Utils.dLog(TAG, "setEndPlayback() timeStamp : " + mCurrentTimeStamp);
		if (null != mNetworkReceiver) {
    		this.unregisterReceiver(mNetworkReceiver);
        	mNetworkReceiver = null;
        }
		
        playbackView.destory(false);
	}
	
	private void setNameAndTime() {
		Utils.dLog(TAG, "############ setNameAndTime()");
				
		String name = mCameraArray.get(0).getDeviceName() + " - " + mCameraArray.get(0).getName();  
		mDisplayName_TextView.setText( name );
		
		try {
			SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
			
			Date d = day.parse(mStartTime);
			SimpleDateFormat datetime = new SimpleDateFormat("yyyy. MM. dd. HH:mm:ss");
			mDisplayTime_TextView.setText( datetime.format(d) );
		} catch(Exception e) {}
	}
	
	/**
	 * Rows follow TRANSCODE_MODE order, so a row's position equals its transcodeIndex, which the
	 * click handler relies on.
	 */
	private class TranscodeChangeAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList<String> transcodeList;

        public TranscodeChangeAdapter(Context context) {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			transcodeList = new ArrayList<String>();
			for (String mode : TRANSCODE_MODE) {
				transcodeList.add(mode);
			}
        }

        @Override
        public int getCount() {
        	return transcodeList.size();
        }
        
        @Override
        public Object getItem(int position) {
        	return transcodeList.get(position);
        }
        
        @Override
        public long getItemId(int position) {
        	return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	ViewHolder holder;

        	// Reused rows keep their looked-up views in the tag, so findViewById runs only once
        	// per row view.
        	if (convertView == null) {
        		convertView = inflater.inflate(R.layout.gotocamera_row, parent, false);
        		holder = new ViewHolder();

        		holder.currentTranscode = (ImageView) convertView.findViewById(R.id.gotocaramelist_img);
        		holder.transcodeText = (TextView) convertView.findViewById(R.id.gotocaramelist_text);

        		convertView.setTag(holder);
        	} else {
        		holder = (ViewHolder) convertView.getTag();
        	}
        	String transcodeStr = transcodeList.get(position);
        	
        	if (transcode.equals(transcodeStr)) {
        		holder.currentTranscode.setVisibility(View.VISIBLE);
        	} else {
        		holder.currentTranscode.setVisibility(View.INVISIBLE);
        	}

        	holder.transcodeText.setText(transcodeStr);

        	return convertView;
        }

        private class ViewHolder {
        	private ImageView currentTranscode;
        	private TextView transcodeText;
        }
	}	
	
	/**
	 * Shows the camera's speed list as given and marks the row equal to mSpeed. getItem returns
	 * the Integer that the speed click handler casts.
	 */
	private class SpeedChangeAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private ArrayList<Integer> mSpeedList;

        public SpeedChangeAdapter(Context context, ArrayList<Integer> speeds) {
        	mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	mSpeedList = speeds;
        }
        
        @Override
        public int getCount() {
        	return mSpeedList.size();
        }
        
        @Override
        public Integer getItem(int position) {
        	return mSpeedList.get(position);
        }
        
        @Override
        public long getItemId(int position) {
        	return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
         	ViewHolder holder;

        	// Same row-reuse scheme as TranscodeChangeAdapter, with the same row layout.
        	if (convertView == null) {
        		convertView = mInflater.inflate(R.layout.gotocamera_row, parent, false);
        		holder = new ViewHolder();

        		holder.currentSpeed = (ImageView) convertView.findViewById(R.id.gotocaramelist_img);
        		holder.speedText = (TextView) convertView.findViewById(R.id.gotocaramelist_text);
        		
        		convertView.setTag(holder);
        	} else {
        		holder = (ViewHolder) convertView.getTag();
        	}
			
        	int speed = mSpeedList.get(position);

        	if (mSpeed == speed) {
        		holder.currentSpeed.setVisibility(View.VISIBLE);
        	} else {
        		holder.currentSpeed.setVisibility(View.INVISIBLE);
        	}

        	holder.speedText.setText(String.format("X %d", speed) );

        	return convertView;
        }

        private class ViewHolder {
        	private ImageView currentSpeed;
        	private TextView speedText;
        }
	}
}
