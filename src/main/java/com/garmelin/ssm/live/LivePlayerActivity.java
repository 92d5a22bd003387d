/*
 * Plays live video from a list of cameras, either as a grid of mStreamCount cells or as one
 * enlarged camera, with overlay menus for favorites, camera and profile choice, capture, flip and
 * PTZ control. onCreate reads the cameras and grid size from the intent and binds views in
 * initMenu. onResume registers the network receiver and opens the streams once the view runs the
 * posted task. onTouch routes stream cover touches to page swiping, single camera gestures or quad
 * view quadrant choice, and menu buttons fill one shared info list through showSelectControl.
 * Camera requests run in getDataAsyncTask, getMapParser stores replies in mProfileMap and
 * mPresetArray, and mHandler applies messages from the stream view, network receiver and clock
 * thread until mbExit is set.
 */
package com.garmelin.ssm.live;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ConfigurationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.garmelin.ssm.R;
import com.garmelin.ssm.TheApp;
import com.garmelin.ssm.common.AccountInfo;
import com.garmelin.ssm.common.CameraInfo;
import com.garmelin.ssm.common.ContentListInfo;
import com.garmelin.ssm.common.CustomLiveInfoListAdapter;
import com.garmelin.ssm.common.DialogUtils;
import com.garmelin.ssm.common.GroupInfo;
import com.garmelin.ssm.common.IGestureCallback;
import com.garmelin.ssm.common.MultiTouchControl;
import com.garmelin.ssm.common.MyGestureDetector;
import com.garmelin.ssm.common.NetworkReceiver;
import com.garmelin.ssm.common.PresetInfo;
import com.garmelin.ssm.common.RootActivity;
import com.garmelin.ssm.db.DbManager;
import com.garmelin.ssm.login.ServerInfo;
import com.garmelin.ssm.opengl.AbstractMesh;
import com.garmelin.ssm.opengl.DigitalZoomControl;
import com.garmelin.ssm.util.Tools;
import com.samsung.techwin.ssm.control.CommonProperties.ErrorCode;
import com.samsung.techwin.ssm.control.CommonProperties.RequestList;
import com.samsung.techwin.ssm.control.NetworkController;
import com.samsung.techwin.ssm.information.ProfileInfo;
import com.samsung.techwin.ssm.util.Utils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * LivePlayer Activity.
 * Show displayed streams & handle control buttons
 * 다중 스트리밍 재생 Activity
 */
public class LivePlayerActivity extends RootActivity implements OnTouchListener, IGestureCallback {

	/**
	 * Tag passed to every Utils.dLog call in this class.
	 */
	final String TAG = "ResultNotification";
	
	/**
	 * Ids for showDialog and onCreateDialog. onPause removes all six, so each dialog is built
	 * again the next time it is shown.
	 */
	private static final int ALERTID_CAPTURE = 0;
	private static final int ALERTID_CLOSING = 1;
	private static final int ALERTID_DISSCONNECTED = 2;
	private static final int ALERTID_FAVORITE = 3;
	private static final int ALERTID_FAVORITE_UPDATE = 4;
	private static final int ALERTID_FAVORITE_MAX = 5;
	/**
	 * Limit checked by the Favorite button: at 100 or more saved favorites for this server it
	 * opens the ALERTID_FAVORITE_MAX dialog instead of the add dialog. The number is also
	 * formatted into that dialog's title.
	 */
	private static final int MAX_FAVORITE_COUNT = 100;
	/**
	 * Codes of this class kept in mOrientation, separate from the Configuration constants;
	 * changeOrientation translates the platform value into one of them.
	 */
	private static final int ORIENTATION_PORTRAIT = 11;
	private static final int ORIENTATION_LANDSCAPE = 12;
	/**
	 * Pseudo view id handed to MyGestureDetector for touches on the stream cover, so the gesture
	 * callbacks can tell them from real view ids. singleToMulti only switches views when it
	 * receives this id.
	 */
	private static final int VIEWID_STREAMCOVER = -1000;
	
	/**
	 * Choice made in the favorite-limit dialog: 0 calls deleteFavoriteLastItem, any other value
	 * deleteFavoriteAllItem. Starts at 0 to match the item that dialog checks first.
	 */
	private int mFavoriteDeleteCheckedItem = 0;

	// --------------------------------------------------------------------------------------------------
	/**
	 * Live variable
	 */
	private Toast mToast = null;

	private ProgressDialog mProgressDialog;
	/**
	 * Frame grabbed by onPrepareDialog each time the add-favorite dialog is shown; the dialog's OK
	 * button passes it to addFavorite.
	 */
	private Bitmap thumbnailBitmap;
	
	/**
	 * While true, mHandler drops every message. Set by onPause and by the shutdown and exit paths,
	 * and cleared again in onResume.
	 */
	private boolean mbExit = false;
	/**
	 * Set once a background shutdown has started. backgroundShutdownProgress then starts only one
	 * thread, onPause leaves the shutdown to that thread, and onBackPressed ignores further
	 * presses. Reset in onResume.
	 */
	private boolean mbBackgroundPress = false;
	/**
	 * Whether the overlay menu is shown. Taps toggle it, and changes are applied through
	 * showMenuAll.
	 */
	private boolean mbShowControl = false;
	private boolean mbFlip = false;
	private boolean touchAction = false;
	/**
	 * Computed by showPtzControls: true only when the current camera has PTZ and live capability,
	 * has video on, is playing, and the user group has live PTZ permission. It gates swipe PTZ
	 * moves and the preset buttons, and when false showMenuAll offers digital zoom instead.
	 */
	private boolean mbPtzEnable = false;
	private boolean isProfileAuth = true;
	private int mOrientation = ORIENTATION_PORTRAIT;
	/**
	 * Index of the first camera of the visible grid page. It is re-read from mStreamView after
	 * paging or channel changes and passed to the stream cover.
	 */
	private int mStreamStartIndex;
	/**
	 * Cells per grid page, taken from the intent with a default of 4. The division buttons restart
	 * the activity with another value instead of changing it in place.
	 */
	private int mStreamCount = 4;
	/**
	 * Chooses where mTitleText comes from in onCreate. Values 1, 4 and 5 use the ParentName extra,
	 * 2 and 3 use the first camera's device name, and any other value keeps an empty title.
	 */
	private int mPlayType = 0;
	private String mTitleText = "";
	/**
	 * Maps menu position 0, 1, 2 (High, Medium, Low) to the chosen camera's profile numbers, which
	 * are the keys of mProfileMap. Filled in onCreate for a single camera, and again whenever
	 * another camera is enlarged or picked from the jump list.
	 */
	private HashMap<Integer, Integer> profileSet = new HashMap<Integer, Integer>();
	/**
	 * Whether the current camera's device type reports profile details. When false, the profile
	 * rows carry no resolution or frame rate, and camera info keeps '-' for audio, resolution,
	 * video and frame rate.
	 */
	private boolean isViewProfileInfo = true;
	
	private LiveGLStreamView mStreamView;
	private LiveGLStreamCover mStreamCover;
	private ServerInfo mServerInfo;
	private ArrayList<CameraInfo> mCameraList;
	private RelativeLayout layoutMenuAll, layoutHeader;
	private LinearLayout layoutDisplayNameTime;
	private TextView txDisplayName, txDisplayTime;
	private TextView txTitle, txChannel;
	private RelativeLayout layoutCenterButton;
	private LinearLayout layoutDivision;
	private Button btnDivision4, btnDivision9, btnDivision16;
	
	private Button btnFavorite, btnCameraInfo, btnGotoCamera, btnMultiProfile;
	/**
	 * mContentList backs mInfoAdapter. setInfoList and setPresetListLayout each replace both, so
	 * the adapter in use belongs to whichever list was built last; the preset click handler relies
	 * on this.
	 */
	CustomLiveInfoListAdapter mInfoAdapter;
	ArrayList<Object> mContentList;
	RelativeLayout mInfoLayout;
	ListView mLvInfo;
	
	private RelativeLayout layoutPanTilt;
	private Button btnPTZPanLeft, btnPTZPanRight, btnPTZTiltUp, btnPTZTiltDown;
	private RelativeLayout layoutBottom, layoutCaptureFlip;
	private Button btnCapture, btnFlip;
	private RelativeLayout layoutZoom;
	private Button btnZoomIn, btnZoomOut;
	private RelativeLayout layoutFocus;
	private Button btnFocusNear, btnFocusFar;
	
	private RelativeLayout layoutPresetList, layoutPresetLandscape, layoutPresetPortrait;
	private ListView lvPresetList;
	private Button btnPresetLandscape, btnPresetPortrait;

	/**
	 * Network icon timings copied from mStreamView once a second by the thread in
	 * setNetworkIconTimeArray and handed to the stream cover.
	 */
	private ArrayList<Float> mNetworkIconTimeArray;
	/**
	 * Horizontal drag distance in pixels since the ACTION_DOWN position recorded in mfTouchStartX,
	 * used to slide the grid during a page swipe.
	 */
	private int mfTouchMoveX;
	private float mfTouchStartX;
	private Thread mNetworkIconTimeThread = null;
	
	/**
	 * Clock thread state. The thread writes mCurrentTime and posts CHANGE_DISPLAY_TIME, mHandler
	 * shows mCurrentTime, and clearing isDisplay ends the thread's loop.
	 */
	private Thread mTimeThread = null;
	private String mCurrentTime = "";
	private boolean isDisplay = true;
	/**
	 * True while a PTZ or zoom button is held. The start* repeat methods schedule their timer only
	 * while it is true, and ACTION_UP or ACTION_CANCEL clears it.
	 */
	private boolean touchPTZ = false;
	/**
	 * One timer shared by PTZ command repeats and digital zoom repeats. Each start cancels the
	 * previous one, releasing the button cancels it, and shutdownProgress cancels it on exit.
	 */
	private Timer mPTZPressTimer = null;
	
	/**
	 * Shared instance from DigitalZoomControl.getInstance(). It is cleared on back press and when
	 * refreshLivePlay switches channel.
	 */
	private DigitalZoomControl dZoomControl;
	MultiTouchControl mMultiTouchControl = new MultiTouchControl();
	private boolean mbUseDigitalZoom = false;
	
	/**
	 * Stored as the object of each list row, so the info list click handler knows which list built
	 * the row.
	 */
	private final String infoMode_GotoCamera = "GOTOCAMERA";
	private final String infoMode_MultiProfile = "MULTIPROFILE";
	private final String infoMode_PresetList = "PRESETLIST";
	/**
	 * Selected profile position 0 to 2 in profileSet for the current camera. setLoadProfileIndex
	 * uses 2 (Low) for grid view, and loadProfileIndex gives 1 (Medium) to a camera with no stored
	 * choice.
	 */
	private int mMultiProfileIndex = 2;
	
	/**
	 * Per-server store of each camera's chosen profile position, keyed by camera UID.
	 */
	private MultiProfileData mMultiProfileData;
	/**
	 * Position of the last touch outside quad view; MultiToSingle uses it to pick the grid cell to
	 * enlarge.
	 */
	private int miLastX=0, miLastY=0;
	/**
	 * Maps profile number to ProfileInfo for the camera last requested with ProfileList.
	 * getMapParser replaces it on the AsyncTask's background thread.
	 */
	HashMap<Integer, ProfileInfo> mProfileMap = new HashMap<Integer, ProfileInfo>();
	private ProfileInfo curProfileInfo = null;
	/**
	 * Presets from the last PresetListInfo reply. getMapParser builds the list, and
	 * setPresetListLayout turns it into rows after a successful reply.
	 */
	private ArrayList<PresetInfo> mPresetArray = null;
	
	/**
	 * Ids of the menu lists. btnPress holds the one that is open, or BTNSELETE_NONE when none is,
	 * and showSelectControl only opens a list while it is NONE.
	 */
	private final int BTNSELETE_NONE = 1000;
	private final int BTNSELETE_GOTOCAMERA = 1001;
	private final int BTNSELETE_MULTIPROFILE = 1002;
	private final int BTNSELETE_CAMERAINFO = 1003;
	private final int BTNSELETE_PRESET = 1004;
	private int btnPress = BTNSELETE_NONE;
	
	private GestureDetector mGestureDetector = null;
	private MyGestureDetector mMyGestureDetector = null;
	
	/**
	 * Set by getMapParser when the current profile reports quad view. Cleared by singleToMulti, by
	 * getMapParser when no profile data is found, and by mOnTouchListener when PTZ is off. While
	 * true, touches choose one of four quadrants and PTZ requests carry that quadrant's channel
	 * number.
	 */
	private boolean isQuadViewMode = false;
	private LinearLayout focusAll;
	/**
	 * Four overlays, one per quadrant; setSelectQuadViewMode shows the one for focusDrawIndex.
	 */
	private LinearLayout[] focusNum = new LinearLayout[4];
	/**
	 * Screen quadrant chosen in quad view: 0 top left, 1 top right, 2 bottom left, 3 bottom right,
	 * or -1 for none.
	 */
	private int focusDrawIndex = -1;
	/**
	 * Row of focusSelectIndex in use: 0 while the image is upright, 1 after Flip.
	 */
	private int focusModeByFlip = 0;
	/**
	 * Maps a screen quadrant to the camera's channel index, and requests send the result plus 1.
	 * Row 0 is identity and row 1 reverses it, matching the flipped picture, where PTZ directions
	 * are also swapped. Example: when flipped, quadrant 0 gives index 3 and the request carries
	 * "4".
	 */
	private int focusSelectIndex[][] = new int[][]{{0,1,2,3},{3,2,1,0}};
	private GestureDetector mQuadViewGestureDetector = null;
	private QuadViewGestureDetector mMyQuadViewGestureDetector = null;

	/**
	 * Gesture listener for quad view. Confirmed single taps pick a quadrant, while double taps and
	 * long presses are replayed into mGestureDetector as stream cover touches, so they still
	 * switch between grid and single view.
	 */
	private class QuadViewGestureDetector extends SimpleOnGestureListener {
		@Override
		public boolean onDoubleTap(MotionEvent event) {
			// Set before replaying, so the replayed gesture is tied to the cover id that
			// singleToMulti and MultiToSingle check.
			mMyGestureDetector.setViewId(VIEWID_STREAMCOVER);
			mGestureDetector.onTouchEvent(event);
			return true;
		}

		@Override
		public void onLongPress(MotionEvent event) {
			mMyGestureDetector.setViewId(VIEWID_STREAMCOVER);
			mGestureDetector.onTouchEvent(event);
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent event) {
			// Called only after the double-tap timeout passes, so the first tap of a double tap
			// does not also change the quadrant.
			setQuadViewChanged(event);
			return true;
		}
	}

	/**
	 * Sets up the full-screen live player and reads the cameras to play from the intent.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// requestWindowFeature has to run before setContentView, or the platform throws. Together
		// with FLAG_FULLSCREEN it removes the title bar and status bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Check if the device support OpenGL ES 2.0
		if (hasGLES20() == false) {
			Utils.dLog(TAG, "onCreate() No support of OpenGL ES 2.0 on this device");
			// Finishing before setContentView means no GL stream view is inflated on such devices.
			this.finish();
			return;
		}
		setContentView(R.layout.liveplayer);
		
		// Uses URGENT_DISPLAY priority = -8.
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
		
		// Extras: PlayType picks the title source, StreamCount gives the grid size (4 when
		// absent), and CameraList holds the serialized cameras to play.
		Intent intent = getIntent();
		if (intent != null) {
			mPlayType = intent.getIntExtra("PlayType", 0);
			mStreamCount = intent.getIntExtra("StreamCount",4);
			mCameraList = (ArrayList<CameraInfo>)intent.getSerializableExtra("CameraList");
			// With no cameras there is nothing to play, and later code reads mCameraList.get(0),
			// so the activity ends here.
			if (mCameraList == null || mCameraList.size() <= 0) {
				finish();
				return;
			}
			if (mPlayType == 1 || mPlayType == 4 || mPlayType == 5) {
				mTitleText = intent.getStringExtra("ParentName");
			} else if (mPlayType == 2 || mPlayType == 3) {
				mTitleText = mCameraList.get(0).getDeviceName();
			}
		}
		
		mServerInfo = AccountInfo.getServerInfo();
		dZoomControl = DigitalZoomControl.getInstance();
		// The offset is set on the class, so it is shared by all meshes; this screen starts it at
		// 0.
		AbstractMesh.setHorizontalOffset(0.0f);

		// Hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Profile choices are stored per server, so the store is opened with the logged-in
		// server's row id.
		mMultiProfileData = new MultiProfileData(this,mServerInfo.getRowId());
		
		// With a single camera no selection ever happens, so its High, Medium and Low profile
		// numbers fill positions 0, 1 and 2 here. With several cameras this happens when one is
		// enlarged or picked from the jump list.
		if(mCameraList.size() == 1) {
			profileSet.clear();
			profileSet.put(0, mCameraList.get(0).getProfileHigh());
			profileSet.put(1, mCameraList.get(0).getProfileMedium());
			profileSet.put(2, mCameraList.get(0).getProfileLow());
		}
		// Binds all views and listeners. This has to finish here because onResume uses mStreamView
		// and the layouts right away.
		initMenu(mCameraList);	
	}
	
	/**
	 * Keeps the screen on only while the activity is visible; onStop clears the flag again.
	 */
	@Override
	protected void onStart() {
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		super.onStop();
	}

	@Override
	protected void onResume() {
		// Orientation is read from the system resources. changeOrientation ends in showMenuAll,
		// and with the menu hidden that also runs setInfoList, which creates the list the menus
		// later fill.
		super.onResume();
		Resources r = Resources.getSystem();
		Configuration config = r.getConfiguration();
		changeOrientation(config.orientation);
		setLoadProfileIndex();
		mStreamView.onResume();
		mStreamView.startPlay();
		// Messages are accepted again, and back presses are no longer blocked by an earlier
		// shutdown flag.
		mbExit = false;
		mbBackgroundPress = false;
		
		// Receives network connectivity changes.
		if (mNetworkReceiver == null) {
			// The receiver posts NETWORKRECEIVER_MSG to mHandler. It is created only when none
			// exists, and shutdownProgress unregisters it and sets it back to null.
			mNetworkReceiver = new NetworkReceiver();
			mNetworkReceiver.setNetworkReceiver(mHandler, TheApp.NETWORKRECEIVER_MSG);
		}

		if (mFilter == null) {
			mFilter = new IntentFilter();
			mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		}

		// Registered on every resume; shutdownProgress is the only place that unregisters it.
		registerReceiver(mNetworkReceiver, mFilter);
		// Posted to the view, so the network check and stream opening run after the current UI
		// work. When offline, it sends the same message the receiver would, so mHandler shows the
		// disconnect dialog. When online, favorites, camera info, prepare and open run in that
		// order.
		mStreamView.post(new Runnable() {
			
			@Override
			public void run() {
				boolean isNetwork = Tools.isNetworkAvailable(LivePlayerActivity.this);
				if(!isNetwork) {
					Message msg = mHandler.obtainMessage();
		            msg.what = TheApp.NETWORKRECEIVER_MSG;
		            msg.arg1 = NetworkReceiver.NETWORK_DISCONNECTED;
		            mHandler.sendMessage(msg);
				} else {
					mStreamView.updateFavoriteChannel(mServerInfo.getRowId());
					mStreamView.setCameraInfo(mCameraList);
					mStreamView.prepare();
					mStreamView.open();
				}
			}
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		if (mStreamView != null) {
			mStreamView.onPause();
		}
		// From here on mHandler ignores messages from the stream view and the network receiver.
		mbExit = true;

		// Dialogs are dropped rather than kept, so they are rebuilt with fresh content next time.
		removeDialog(ALERTID_DISSCONNECTED);
		removeDialog(ALERTID_CAPTURE);
		removeDialog(ALERTID_CLOSING);
		removeDialog(ALERTID_FAVORITE);
		removeDialog(ALERTID_FAVORITE_UPDATE);
		removeDialog(ALERTID_FAVORITE_MAX);

		mbShowControl = false;
		showMenuAll(mbShowControl);
		// When backgroundShutdownProgress is already running, its thread does the shutdown itself,
		// so it is not repeated here.
		if(!mbBackgroundPress) {
			shutdownProgress();
		}
	}

	/**
	 * Catches configuration changes as an asynchronous event.
	 * When you use this mechanism, you are responsible for effectively reinitializing of the activity.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Rearranges the layout for the new orientation in place instead of recreating the
		// activity, so the stream view and menus keep their state.
		Utils.dLog(TAG, "############ onConfigurationChanged()");
		changeOrientation(newConfig.orientation);
		super.onConfigurationChanged(newConfig);
	}
	
    @Override  
    public void onWindowFocusChanged(boolean hasFocus) {  
    	// Only the single-camera view has a name and time label, and it is shown whenever the menu
    	// is hidden.
    	if(mStreamView.getStandAlong() >= 0) {
    		showDisplayNameAndTime(!mbShowControl);
    	}
    } 
	
	@Override
	public void onBackPressed() {
		// Ignored once a shutdown thread has started.
		if (mbBackgroundPress == false) {
			
			// The first press closes an open menu. Otherwise an enlarged camera returns to the
			// grid, and only when that is not possible does the activity shut down in the
			// background and finish.
			if(mbShowControl) {
				mbShowControl = false;
				showMenuAll(mbShowControl);
			} else {
				if (!singleToMulti(VIEWID_STREAMCOVER)) {
					mbExit = true;
					backgroundShutdownProgress();
				}

				// Clearing these flags ends the clock loop and the network icon loop.
				if(isDisplay) {
					isDisplay = false;
					mTimeThread = null;
				}

				if(isNetworkIconTime) {
					isNetworkIconTime = false;
					mTimeThread = null;
				}
				// Digital zoom is cleared whether the screen returned to the grid or is closing.
				dZoomControl.clear();
			}
		}
	}

	/***********************************  Network  *************************************/
	private boolean isNetworkIconTime = false;
	
	/**
	 * Created and registered in onResume; unregistered and set back to null by shutdownProgress.
	 */
	private NetworkReceiver mNetworkReceiver = null;
	private IntentFilter mFilter = null;
	
	/**
	 * Shutdown cleanly in a  thread.
	 */
	private void backgroundShutdownProgress() {
		// Guard so only one shutdown thread runs. The streams are stopped off the UI thread, and
		// finish() is posted back to the UI thread once shutdownProgress returns, so the activity
		// closes only after the streams are stopped.
		if(!mbBackgroundPress) {
			mbBackgroundPress = true;
			new Thread(new Runnable() {
				public void run() {
					shutdownProgress();
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							LivePlayerActivity.this.finish();
						}
					});
				}
			}).start();
		}
	}
	
	/**
	 * Shutdown cleanly.
	 */
	private void shutdownProgress() {
		// Order: block handler messages first, stop any PTZ or zoom repeat, unregister the
		// receiver once (it is then set to null), and only then destroy the stream view.
		mbExit = true;
		if(mPTZPressTimer != null) {
			mPTZPressTimer.cancel();
			mPTZPressTimer = null;
		}
		
		if(mNetworkReceiver != null) {
			unregisterReceiver(mNetworkReceiver);
			mNetworkReceiver = null;
		}
		mStreamView.destory(true);
	}
	
	private boolean hasGLES20() {
		// reqGlEsVersion holds the major version in the upper 16 bits and the minor version in the
		// lower 16, so 0x20000 is 2.0 and any later version compares greater.
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo info = activityManager.getDeviceConfigurationInfo();
		return info != null && info.reqGlEsVersion >= 0x20000;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		// Runs every time a managed dialog is shown, unlike onCreateDialog. For ALERTID_FAVORITE
		// it grabs a fresh 4:3 frame at screen width for addFavorite to scale; for example, 1080
		// wide gives 1080 x 810.
		switch(id) {
		case ALERTID_FAVORITE: {
			DisplayMetrics metrics = new DisplayMetrics();
		    getWindowManager().getDefaultDisplay().getMetrics(metrics);
		    
		    int width = metrics.widthPixels;
		    int height = width * 3 / 4;
		    
		    thumbnailBitmap = mStreamView.getLastBitmap(width, height);
		    EditText comment = (EditText) dialog.findViewById(R.id.Memo_EditText);
			if(comment != null) {

				// When the dialog is shown with args, the earlier memo is restored with the cursor
				// at its end; without args the memo is emptied.
				if(args != null && !args.isEmpty()) {
					comment.setText(args.getString("comment"));
					comment.setSelection(comment.getText().toString().length());
				} else {
					comment.setText("");
				}
			}
	
		} break;
		} 
		super.onPrepareDialog(id, dialog, args);
	}

	@Override
	protected Dialog onCreateDialog(int id, final Bundle args) {
		// One progress dialog serves both capture and closing. It is created the first time any
		// dialog is built and cannot be cancelled by the user.
		if(mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setCancelable(false);
		}
		
		switch(id) {
		// Shown by onCapture; mHandler removes it when CAPTURE_MSG arrives.
		case ALERTID_CAPTURE:
			mProgressDialog.setMessage(getString(R.string.Processing));
			return mProgressDialog;
			
		case ALERTID_CLOSING:
			mProgressDialog.setMessage(getText(R.string.Closing));
			return mProgressDialog;
			
		case ALERTID_DISSCONNECTED: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setMessage(R.string.Network_Disconnected_try_again);
			builder.setCancelable(false);
			// The dialog cannot be cancelled, so OK is the only way out, and it shuts down and
			// finishes the activity.
			builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					mbExit = true;
					backgroundShutdownProgress();
				}
			});
			return builder.create();
		}
		
		case ALERTID_FAVORITE: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			
			LayoutInflater inflater = LayoutInflater.from(this);
			View textEntryView = inflater.inflate(R.layout.favorite_add, null);
			
		    final EditText comment = (EditText)textEntryView.findViewById(R.id.Memo_EditText);
			builder.setView(textEntryView);
			
			builder.setTitle(R.string.Add_Favorite_List);
			builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// An empty memo is refused. The dialog is removed and shown again, so it is
					// rebuilt and onPrepareDialog grabs a new frame.
					if(comment.getText().toString().length() < 1) {
						DialogUtils.ShowToast(LivePlayerActivity.this, R.string.Enter_Favorite_Memo);
						removeDialog(ALERTID_FAVORITE);
						showDialog(ALERTID_FAVORITE, args);
					} else {
						// -1 tells addFavorite to insert a new row; a rowId in args updates that
						// row instead.
						int rowId = -1;
						if(args != null && !args.isEmpty()) {
							rowId = args.getInt("rowId");
						}
						addFavorite(rowId, thumbnailBitmap, comment.getText().toString());
					}
				}
			});
			builder.setNegativeButton(R.string.Cancel, null);
			AlertDialog dialog = builder.create();
			// Opens the soft keyboard with the dialog so the memo can be typed at once.
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			return dialog;
		}
		
		case ALERTID_FAVORITE_UPDATE: {
			// Built only on its first show, so the Favorite button removes this dialog before each
			// show to capture the frame of that moment. The frame is scaled to a 120 x 90 (4:3)
			// thumbnail.
			DisplayMetrics metrics = new DisplayMetrics();
	        getWindowManager().getDefaultDisplay().getMetrics(metrics);
	        
	        int width = metrics.widthPixels;
	        int height = width * 3 / 4;
	        final Bitmap previewBitmap = mStreamView.getLastBitmap(width, height);
	        final Bitmap thumbnailBitmap = Bitmap.createScaledBitmap(previewBitmap, 120, 90, true);
	        
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setMessage(R.string.Favorite_Image_Change);
			// OK replaces the stored thumbnail and time of the matched favorite and rewrites its
			// full-size preview file; the memo stays as it was.
			builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					int rowId = -1;
					if(args != null && !args.isEmpty()) {
						rowId = args.getInt("rowId");
					}
					ByteArrayOutputStream bao = new ByteArrayOutputStream();
					thumbnailBitmap.compress(Bitmap.CompressFormat.PNG, 100, bao);
					byte[] thumbnail = bao.toByteArray();

					long time = System.currentTimeMillis();
					DbManager.updateFavoriteItem(rowId, thumbnail, time);

					int serverRowId = mServerInfo.getRowId();
					ByteArrayOutputStream bao2 = new ByteArrayOutputStream();
					previewBitmap.compress(Bitmap.CompressFormat.PNG, 100, bao2);
					byte[] preview = bao2.toByteArray();

					Tools.writeThumbnailFile(LivePlayerActivity.this, serverRowId, rowId, preview);
				}
			});
			builder.setNegativeButton(R.string.Cancel, null);
			return builder.create();
		}
		
		case ALERTID_FAVORITE_MAX: {
			// Offered when the favorite limit is reached. It frees room with one of two deletions,
			// refreshes the favorite marks on the stream view and cover, then opens the add
			// dialog.
			String[] items = this.getResources().getStringArray(R.array.Favorite_Delete);
		    return new AlertDialog.Builder(this)
				.setTitle(getString(R.string.No_Add_More_Favorite, MAX_FAVORITE_COUNT))
				.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						mFavoriteDeleteCheckedItem = whichButton;
					}
				})
				.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if(mFavoriteDeleteCheckedItem == 0) {
							DbManager.deleteFavoriteLastItem(mServerInfo.getRowId());
						} else {
							DbManager.deleteFavoriteAllItem(mServerInfo.getRowId());
						}
						
						mStreamView.updateFavoriteChannel(mServerInfo.getRowId());
						mStreamCover.setFavoriteList(mServerInfo.getRowId());
						showDialog(ALERTID_FAVORITE);
					}
				})
				.setNegativeButton(R.string.Cancel, null)
				.create();
		}
		}
		// Ids not handled above go to the base implementation.
		return super.onCreateDialog(id);
	}

	/**
	 * Changes LivePlayer orientation when the configuration changed.
	 * @param orientation
	 */
	private void changeOrientation(int orientation) {
		Utils.dLog(TAG, "############ changeOrientation()");
		switch(orientation) {
		case Configuration.ORIENTATION_PORTRAIT: {
			Utils.dLog(TAG, "<<<<< SCREEN_ORIENTATION_PORTRAIT >>>>>");
			mOrientation = ORIENTATION_PORTRAIT;

			// In portrait the preset list is no longer pinned to the parent bottom.
			LayoutParams params = (LayoutParams) layoutPresetList.getLayoutParams();
		    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
		    layoutPresetList.setLayoutParams(params);
		    
			// In portrait the video area is width * 3 / 4 tall. The info list sits 145dp above
			// that edge and the center buttons 45dp below it. Example: a width of 1080, with 145dp
			// converted to 435 px, gives a top margin of 810 - 435 = 375.
			Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
			int displayWidth = display.getWidth();  
			int top = displayWidth*3/4 - Tools.getDipToPixel(this,145);
			LayoutParams params1 = (LayoutParams) mInfoLayout.getLayoutParams();
		    params1.setMargins(0, top, Tools.getDipToPixel(this,10), 0);
		    mInfoLayout.setLayoutParams(params1);
		    
		    top = displayWidth*3/4 + Tools.getDipToPixel(this,45);
		    LayoutParams params2 = (LayoutParams) layoutCenterButton.getLayoutParams();
		    params2.setMargins(0, top, Tools.getDipToPixel(this,5), 0);
		    layoutCenterButton.setLayoutParams(params2);


			// In quad view the pan-tilt pad goes to the bottom left in portrait, whichever
			// quadrant is selected.
			if(isQuadViewMode) {
				int px = Tools.getDipToPixel(this,15);
				RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
				rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				rl.setMargins(px,px,px,px);
				layoutPanTilt.setLayoutParams(rl);
			}

		} break;
		
		case Configuration.ORIENTATION_LANDSCAPE: {
			Utils.dLog(TAG, "<<<<< SCREEN_ORIENTATION_LANDSCAPE >>>>>");
			mOrientation = ORIENTATION_LANDSCAPE;
			
			LayoutParams params = (LayoutParams) layoutPresetList.getLayoutParams();
		    // In landscape the preset list is pinned to the parent bottom, and the info list and
		    // center buttons use fixed top margins of 40dp and 5dp.
		    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		    layoutPresetList.setLayoutParams(params);
			
			LayoutParams params1 = (LayoutParams) mInfoLayout.getLayoutParams();
		    params1.setMargins(0, Tools.getDipToPixel(this,40), Tools.getDipToPixel(this,10), 0);
		    mInfoLayout.setLayoutParams(params1);
		    
		    LayoutParams params2 = (LayoutParams) layoutCenterButton.getLayoutParams();
		    params2.setMargins(0, Tools.getDipToPixel(this,5), Tools.getDipToPixel(this,5), 0);
		    layoutCenterButton.setLayoutParams(params2);


			if(isQuadViewMode) {
				// Quadrant 2 is the bottom-left one, so in landscape the pad moves to the bottom
				// right to leave it visible; for other quadrants it stays at the bottom left.
				if(focusDrawIndex == 2) {
					int px = Tools.getDipToPixel(this,15);
					RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
					rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					rl.setMargins(px,px,px,px);
					layoutPanTilt.setLayoutParams(rl);
				} else {
					int px = Tools.getDipToPixel(this, 15);
					RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
					rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					rl.setMargins(px,px,px,px);
					layoutPanTilt.setLayoutParams(rl);
				}
			}
			
		} break;
		}
		// Both read mOrientation, so they must come after the assignment in the switch above.
		setStreamCover();
		showMenuAll(mbShowControl);
	}
	
	/**
	 * Initializes menu variables & buttons.
	 */
	private void initMenu(ArrayList<CameraInfo> cameraList) {
		
		Utils.dLog(TAG, "initMenu()");

		// initialize receives mHandler, through which the stream view sends its messages back to
		// this activity.
		mStreamView = (LiveGLStreamView)findViewById(R.id.LiveGLStreamView);

		mStreamView.initialize(mStreamCount, cameraList, mHandler, mTitleText, 0);
		mStreamStartIndex = mStreamView.getStartIndex();

		mStreamView.setOnTouchListener(this);
		mStreamView.setFocusable(true);
		mStreamView.setFocusableInTouchMode(true);
		
		mStreamCover = (LiveGLStreamCover)findViewById(R.id.LiveGLStreamCover);

		// The cover gets the full camera list and, like the stream view, sends its touches to this
		// activity's onTouch.
		mStreamCover.initialize(mCameraList, mCameraList.size(), mStreamView.getStreamCountFactor());
		mStreamCover.setOnTouchListener(this);
		mStreamCover.setStreamCoverEnable(true);

		// Menu All
		layoutMenuAll = (RelativeLayout) findViewById(R.id.AllMenu_RelativeLayout);

		// Display Name & Time
		layoutDisplayNameTime = (LinearLayout) findViewById(R.id.Live_Display_LinearLayout);
		txDisplayName = (TextView) findViewById(R.id.Live_Display_Name);
		txDisplayTime = (TextView) findViewById(R.id.Live_Display_Time);
		
		// Header
		layoutHeader = (RelativeLayout) findViewById(R.id.Header_RelativeLayout);
		txTitle = (TextView)findViewById(R.id.Title_TextView);
		txTitle.setText(mTitleText);
		txChannel = (TextView)findViewById(R.id.Channel_TextView);
		
		// Center Button
		layoutCenterButton = (RelativeLayout)findViewById(R.id.CenterButtomRelativeLayout);
		layoutDivision = (LinearLayout)findViewById(R.id.division_LinearLayout);
		btnDivision4 = (Button)findViewById(R.id.division_4_Button);
		btnDivision9 = (Button)findViewById(R.id.division_9_Button);
		btnDivision16 = (Button)findViewById(R.id.division_16_Button);
		// Grid sizes larger than the camera count are disabled: up to 4 cameras allow only 4, and
		// 5 to 9 allow 4 and 9. Example: 7 cameras leave 16 disabled.
		int cameraCount = mCameraList.size();
		
		if(cameraCount <= 4) {
			btnDivision9.setEnabled(false);
			btnDivision16.setEnabled(false);
		} else if(cameraCount <= 9){
			btnDivision16.setEnabled(false);
		}
		
		// Marks the current grid size; a StreamCount other than 4, 9 or 16 marks none.
		if(mStreamCount == 4) {
			btnDivision4.setSelected(true);
		} else if(mStreamCount == 9){
			btnDivision9.setSelected(true);
		} else if(mStreamCount == 16) {
			btnDivision16.setSelected(true);
		}
		
		btnFavorite = (Button)findViewById(R.id.Favorite_Button);
		btnCameraInfo = (Button)findViewById(R.id.CameraInfo_Button);
		btnGotoCamera = (Button)findViewById(R.id.GotoCamera_Button);
		btnMultiProfile = (Button)findViewById(R.id.MultiProfile_Button);

		mInfoLayout = (RelativeLayout)findViewById(R.id.InfoList_RelativeLayout);
		mInfoLayout.setVisibility(View.GONE);
		mLvInfo = (ListView) findViewById(R.id.InfoListView);
	
		layoutPanTilt = (RelativeLayout)findViewById(R.id.PanTilt_RelativeLayout);
		btnPTZPanLeft = (Button)findViewById(R.id.PanLeft_Button);
		btnPTZPanRight = (Button)findViewById(R.id.PanRight_Button);
		btnPTZTiltUp = (Button)findViewById(R.id.TiltUp_Button);
		btnPTZTiltDown = (Button)findViewById(R.id.TiltDown_Button);

		// Bottom
		layoutBottom = (RelativeLayout)findViewById(R.id.Bottom_RelativeLayout);

		layoutCaptureFlip = (RelativeLayout)findViewById(R.id.Capture_Flip_RelativeLayout);
		
		btnCapture = (Button)findViewById(R.id.Capture_Button);
		btnFlip = (Button)findViewById(R.id.Flip_Button);
		
		layoutZoom = (RelativeLayout)findViewById(R.id.Zoom_RelativeLayout);
		btnZoomIn = (Button)findViewById(R.id.ZoomIn_Button);
		btnZoomOut = (Button)findViewById(R.id.ZoomOut_Button);
		
		layoutFocus = (RelativeLayout)findViewById(R.id.Focus_RelativeLayout);
		btnFocusNear = (Button)findViewById(R.id.FocusNear_Button);
		btnFocusFar = (Button)findViewById(R.id.FocusFar_Button);

		layoutPresetList = (RelativeLayout)findViewById(R.id.PresetList_RelativeLayout);
		layoutPresetList.setVisibility(View.GONE);
		
		lvPresetList = (ListView)findViewById(R.id.PresetList_ListView);
		// Preset rows are built by setPresetListLayout, which also makes mInfoAdapter this list's
		// adapter, so position indexes the preset rows.
		lvPresetList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Utils.dLog(TAG, "onItemClick() PresetList");
				int index = mStreamView.getCurCamIndex();
				String cameraUid = mStreamView.getCameraUidFromIndex(index);
				CameraInfo cameraInfo = mStreamView.getCameraInfo(mCameraList, cameraUid);
				
				int number = ((ContentListInfo) mInfoAdapter.getItem(position)).getIntItem();
				// In quad view the request first carries the 1-based channel of the selected
				// quadrant; for example, upright quadrant 1 sends "2". Otherwise it carries only
				// the camera UID and preset number. The list closes afterwards.
				if(isQuadViewMode) {
					new getDataAsyncTask(RequestList.QVMovePreset, cameraInfo).execute(""+(focusSelectIndex[focusModeByFlip][focusDrawIndex]+1), cameraUid, ""+number);
				} else {
					new getDataAsyncTask(RequestList.MovePreset, cameraInfo).execute(cameraUid, ""+number);
				}
				showSelectControl(BTNSELETE_NONE);
			}
		});
		
		layoutPresetLandscape = (RelativeLayout)findViewById(R.id.Preset_Landscape_RelativeLayout);
		btnPresetLandscape = (Button)findViewById(R.id.Preset_Landscape_Button);

		layoutPresetPortrait = (RelativeLayout)findViewById(R.id.Preset_Portrait_RelativeLayout);
		btnPresetPortrait = (Button)findViewById(R.id.Preset_Portrait_Button);
		
		btnFavorite.setOnClickListener(mButtonOnClickListener);
		btnCameraInfo.setOnClickListener(mButtonOnClickListener);
		btnGotoCamera.setOnClickListener(mButtonOnClickListener);
		btnMultiProfile.setOnClickListener(mButtonOnClickListener);
		
		btnCapture.setOnClickListener(mButtonOnClickListener);
		btnFlip.setOnClickListener(mButtonOnClickListener);

		btnDivision4.setOnClickListener(mButtonOnClickListener);
		btnDivision9.setOnClickListener(mButtonOnClickListener);
		btnDivision16.setOnClickListener(mButtonOnClickListener);
		btnPresetLandscape.setOnClickListener(mButtonOnClickListener);
		btnPresetPortrait.setOnClickListener(mButtonOnClickListener);
		
		// PTZ buttons use touch listeners rather than click listeners, so a held press repeats the
		// command and release stops it.
		btnPTZPanLeft.setOnTouchListener(mPTZOnTouchListener);
		btnPTZPanRight.setOnTouchListener(mPTZOnTouchListener);
		btnPTZTiltUp.setOnTouchListener(mPTZOnTouchListener);
		btnPTZTiltDown.setOnTouchListener(mPTZOnTouchListener);
		
		btnZoomIn.setOnTouchListener(mPTZOnTouchListener);
		btnZoomOut.setOnTouchListener(mPTZOnTouchListener);
		
		btnFocusNear.setOnTouchListener(mPTZOnTouchListener);
		btnFocusFar.setOnTouchListener(mPTZOnTouchListener);
	
		focusAll = (LinearLayout)findViewById(R.id.llFocus);
		focusNum[0] = (LinearLayout)findViewById(R.id.focus0);
		focusNum[1] = (LinearLayout)findViewById(R.id.focus1);
		focusNum[2] = (LinearLayout)findViewById(R.id.focus2);
		focusNum[3] = (LinearLayout)findViewById(R.id.focus3);
		
		// The quadrant highlight stays hidden until quad view first shows a selection.
		focusAll.setVisibility(View.INVISIBLE);
	}

	/**
	 * Sets streamCover for setting onboard image project for multiple streaming image
	 */
	private void setStreamCover() {
		Utils.dLog(TAG, "############ showStreamCover() mOrientation : " + mOrientation);
    	// Landscape covers the whole screen. Portrait places the cover below the status bar plus
    	// 70dp, with a 4:3 height; for example, a width of 1080 gives 810.
    	DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
		int mActivity_Width = dm.widthPixels;
		int mActivity_Height = dm.heightPixels;
		int topBlankHeight = TheApp.getStatusBarHeight() + Tools.getDipToPixel(this,70);
		int newPosition = 0, newHeight = 0;
		LayoutParams param = (LayoutParams) mStreamCover.getLayoutParams();	
		
		if(mOrientation == ORIENTATION_LANDSCAPE) {
			newHeight = mActivity_Height;
			param.topMargin = 0;
			param.height = mActivity_Height;
			param.width = mActivity_Width;
		} else if(mOrientation == ORIENTATION_PORTRAIT) {
			newPosition = topBlankHeight;
			newHeight = mActivity_Width*3/4;
			param.topMargin = newPosition;
			param.height = newHeight;
			param.width = mActivity_Width;
		}
		mStreamCover.setLayoutParams(param);
		
		mStreamCover.setFocusable(true);
		mStreamCover.setFocusableInTouchMode(true);
		// The cover receives its new height and width, the first camera index of the page, the
		// server row id and the current network icon timings.
		mStreamCover.setStreamCover(newHeight,mActivity_Width,mStreamStartIndex,mServerInfo.getRowId(),mNetworkIconTimeArray);
	}

	/**
	 * Refreshes mStreamCover start index
	 * @param Index
	 */
	private void setStreamCoverStartIndex(int Index) {
		mStreamCover.setStreamCoverStartIndex(Index);
	}

	/**
	 * Starts a thread that passes the network icon times to the stream cover once a second.
	 */
	private void setNetworkIconTimeArray() {
		// isNetworkIconTime is the loop flag. Only one thread is created, and onBackPressed clears
		// the flag to end it.
		isNetworkIconTime = true;
		if(mNetworkIconTimeThread == null) {
			mNetworkIconTimeThread = new Thread(new Runnable() {
				public void run() {
					while(isNetworkIconTime) {
						try {
							mNetworkIconTimeArray = mStreamView.getNetworkIconTimeArray();
							mStreamCover.setNetworkIconTime(mNetworkIconTimeArray);

							Thread.sleep(1000);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
			mNetworkIconTimeThread.start();
		}
	}
	
	/**
	 * Refreshes streaming channel.
	 * @param index
	 */
	private void refreshLivePlay(int index) {
		// The profile change is flagged before switching channel. On a successful switch, zoom,
		// flip and the quad focus row are reset and the cover learns the new first camera; the
		// profile reload below runs either way.
		mStreamView.setChangeProfileIndex(true);
		boolean ret = mStreamView.changeViewChannel(index);
		
		if(ret) {
			dZoomControl.clear();
			mbFlip = false;
			focusModeByFlip = 0;
			mStreamView.onFlip(mbFlip);
			mStreamStartIndex = mStreamView.getStartIndex();
			setStreamCoverStartIndex(mStreamStartIndex);
		}

		setLoadProfileIndex();  // 선택된 채널의 Profile을 얻어오는 때문
	}
	
	/**
	 * Shows video title name & created time.
	 * @param bShow
	 */
	private void setDisplayNameTime(boolean bShow) {
		// Hiding clears the flag, so the clock loop ends and a later show starts a new thread.
		if(!bShow) {
			if(mTimeThread != null) {
				isDisplay = false;
				mTimeThread = null;
			}
			txDisplayName.setText("");
			txDisplayTime.setText("");
		} else {
			int cameraIndex = mStreamView.getCurCamIndex();
			CameraInfo camera = mCameraList.get(cameraIndex);

			// The label reads "title - camera name" for the enlarged camera.
			String name = mTitleText + " - " + camera.getName();
			txDisplayName.setText(name);

			// Only one clock thread runs at a time; it is started only when none is recorded.
			if(mTimeThread == null) {
				isDisplay = true;
				mTimeThread = new Thread(new Runnable() {
					public void run() {
						// A busy loop with no sleep. It posts CHANGE_DISPLAY_TIME only when the formatted
						// time string changes, so the UI updates about once per displayed tick.
						while(isDisplay) {
							String Time = Tools.getCurrentDateTime();
							if(!mCurrentTime.equals(Time)) {
								mCurrentTime = Time;

								Message msg = mHandler.obtainMessage();
				                msg.what = TheApp.CHANGE_DISPLAY_TIME;
				                mHandler.sendMessage(msg);
							}
						}
					}
				});
				mTimeThread.start();
			}
		}
	}
	
	/**
	 * Loads the profile index of the current camera and requests its profile list.
	 */
	private void setLoadProfileIndex() {
		// One camera: use its stored profile position and request its profile list. Several
		// cameras in single view: do the same for the enlarged camera. Grid view: use position 2
		// (Low) with no request. The result reaches the stream view at the end.
		if(mCameraList.size() == 1) {
			loadProfileIndex(mCameraList.get(0).getUID());
			isViewProfileInfo = mCameraList.get(0).iSuportProfileInfoDeviceType();
			CameraInfo cameraInfo = mCameraList.get(0);
			new getDataAsyncTask(RequestList.ProfileList, cameraInfo).execute(mCameraList.get(0).getDeviceUID());
		} else if(mCameraList.size() > 1) {
			
			if(mStreamView.getStandAlong() >= 0) {
				int index = mStreamView.getCurCamIndex();
				String cameraUid = mStreamView.getCameraUidFromIndex(index);
				CameraInfo cameraInfo = mStreamView.getCameraInfo(mCameraList, cameraUid);
	
				loadProfileIndex(cameraUid);
				isViewProfileInfo = cameraInfo.iSuportProfileInfoDeviceType();
				new getDataAsyncTask(RequestList.ProfileList, cameraInfo).execute(mCameraList.get(index).getDeviceUID());
			} else {
				mMultiProfileIndex = 2;
			}
		} else {
			mMultiProfileIndex = 2;
		}
		mStreamView.setProfieIndex(mMultiProfileIndex);
	}

	/**
	 * Loads profile index according to each cameras uid.
	 * @param cameraUid
	 */
	private void loadProfileIndex(String cameraUid) {
		Utils.dLog(TAG, "loadProfileIndex() cameraUid : " + cameraUid);
		mMultiProfileIndex = mMultiProfileData.getMultiProfileIndex(cameraUid);
		
		// -1 means no stored choice. The camera gets 1 (Medium), which is saved at once so later
		// lookups find it.
		if(mMultiProfileIndex == -1) {
			mMultiProfileIndex = 1;
			mMultiProfileData.insertMultiProfileIndex(cameraUid,mMultiProfileIndex);
		}
	}
	
	/**
	 * Controls menu bar.
	 * @param bShow
	 */
	private void showMenuAll(boolean bShow) {
    	// setChangeViewData runs first, so button visibility matches the current view before the
    	// menu appears.
    	LayoutParams rlParams = (LayoutParams)layoutHeader.getLayoutParams();
		int iStatusHeight = TheApp.getStatusBarHeight();
		
		setChangeViewData();
		
		if(bShow) {
			// Shown: the status bar returns and the header sits just below it. Hidden: the header
			// is pushed up by the status bar height, off screen, and any open list is closed.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            rlParams.setMargins(0, iStatusHeight, 0, 0);
            layoutHeader.setLayoutParams(rlParams);
			layoutMenuAll.setVisibility(View.VISIBLE);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    		rlParams.setMargins(0, -iStatusHeight, 0, 0);
    		layoutHeader.setLayoutParams(rlParams);
			layoutMenuAll.setVisibility(View.GONE);
			
			showSelectControl(BTNSELETE_NONE);
			// Without PTZ, digital zoom is offered on the enlarged camera once the menu closes.
			if(!mbPtzEnable) {
				showDigitalZoom(true);
			}
		}

		// The name and time label exists only in single view, and it is shown while the menu is
		// hidden.
		if(mStreamView.getStandAlong() >= 0) {
			setDisplayNameTime(!bShow);
			showDisplayNameAndTime(!bShow);
		} else {
			setDisplayNameTime(false);
			showDisplayNameAndTime(false);
		}
		// Stream overlays and cover touches are on exactly when the menu is off.
		mStreamCover.setStreamCoverEnable(!bShow);
		mStreamView.showDisplayName(!bShow);
		mStreamView.showDisplayFps(!bShow);
		mStreamView.showDisplayFavorite(!bShow);
		mStreamView.showTime(bShow?false:true);
		
		// Refreshes the quadrant highlight, which is shown only with the menu.
		if(isQuadViewMode) {
			setSelectQuadViewMode(mbShowControl, focusDrawIndex);
		}
	}
	
	/**
	 * Loads view data according to view.
	 */
	private void setChangeViewData(){
		txChannel = (TextView)findViewById(R.id.Channel_TextView);
		// Camera jump appears when more cameras exist than the screen shows: single view with two
		// or more cameras, or a grid with more cameras than cells. Example: 6 cameras in a 4 grid
		// show it, while 4 cameras in a 4 grid hide it.
		if((mStreamCount == 1 || mStreamView.getStandAlong() >= 0) && (mCameraList.size() > 1) ||
				(mStreamCount == 4 && mCameraList.size() > 4) ||
				(mStreamCount == 9 && mCameraList.size() > 9) ||
				(mStreamCount == 16 && mCameraList.size() > 16)) {
			btnGotoCamera.setVisibility(View.VISIBLE);
		} else {
			btnGotoCamera.setVisibility(View.GONE);
		}
		
		if(mStreamView.getStandAlong() >= 0) {
			layoutDivision.setVisibility(View.GONE);

			int cameraIndex = mStreamView.getCurCamIndex();
			// The multi-profile choice is offered only for cameras with that capability.
			isProfileAuth = mCameraList.get(cameraIndex).isMultiProfileCap();
			
			if(isProfileAuth) {
				btnMultiProfile.setVisibility(View.VISIBLE);
			} else {
				btnMultiProfile.setVisibility(View.GONE);
			}
			
			int currentChannel = mStreamView.getCurCamIndex() + 1;
			int totalChannel = mCameraList.size();
			// Single view shows "camera/total"; for example, the third of ten cameras gives
			// "3/10".
			txChannel.setText(String.format("%d/%d", currentChannel,totalChannel));

			layoutCaptureFlip.setVisibility(View.VISIBLE);
			btnCameraInfo.setVisibility(View.VISIBLE);
			
			showPtzControls(true);
		} else {
			layoutDivision.setVisibility(View.VISIBLE);

			btnMultiProfile.setVisibility(View.GONE);
			
			// Grid view shows the page instead. Example with 4 cells and 10 cameras: start index 4
			// gives (4 + 1) / 4 + 1 = 2, and the total is (10 - 1) / 4 + 1 = 3, so the label is
			// "2/3".
			int currentChannel = (mStreamView.getStartIndex() + 1)/mStreamCount + 1;
			int totalChannel = (mStreamView.getCameraCount()-1)/mStreamCount + 1;
			txChannel.setText(String.format("%d/%d", currentChannel,totalChannel));
			layoutCaptureFlip.setVisibility(View.INVISIBLE);
			btnCameraInfo.setVisibility(View.GONE);

			showPtzControls(false);
		}
	}
	
	/**
	 * Controls PTZ buttons whether be visible or invisible.
	 * @param bShow
	 */
	private void showPtzControls(boolean bShow) {
		Utils.dLog(TAG,"showPtzControls() Show : " + bShow);
		
		// A UID not in mCameraList gives null, and then no control changes at all.
		int index = mStreamView.getCurCamIndex();
		String cameraUid = mStreamView.getCameraUidFromIndex(index);
		CameraInfo cameraInfo = getCameraInfo(cameraUid);
		if(cameraInfo != null) {
			boolean videoOn = cameraInfo.getVideoOn();
			boolean liveVideo = cameraInfo.isLiveCap();
			boolean ptzAuth = AccountInfo.getGroupInfo().getPermission(GroupInfo.PERMIT_LIVEPTZ);
			boolean camptz = cameraInfo.isPTZCap();
			boolean bPlay = mStreamView.isPlaying(cameraUid);
			
			// PTZ needs all five: capability, video on, playing, group permission and live
			// capability.
			if(camptz && videoOn && bPlay && ptzAuth && liveVideo) {
				mbPtzEnable = true;
			} else {
				mbPtzEnable = false;
			}
			
			// Orientation comes from the system resources here, not from mOrientation.
			Resources r = Resources.getSystem();
			int orientation = r.getConfiguration().orientation;
			// Hidden (grid view): digital zoom, the pan-tilt pad, the bottom bar and the portrait
			// preset panel are turned off.
			if(!bShow) {
				showDigitalZoom(false);
				layoutPanTilt.setVisibility(View.GONE);
				layoutBottom.setVisibility(View.GONE);
				layoutPresetPortrait.setVisibility(View.GONE);
			} else {
				layoutBottom.setVisibility(View.VISIBLE);
				btnFocusNear.setEnabled(mbPtzEnable);
				btnFocusFar.setEnabled(mbPtzEnable);
				btnPresetLandscape.setEnabled(mbPtzEnable);
				btnPresetPortrait.setEnabled(mbPtzEnable);
				
				// Without PTZ, digital zoom replaces the pan-tilt pad, and the preset panel for
				// the current orientation is shown with its buttons disabled.
				if(!mbPtzEnable) {
					showDigitalZoom(true);
					layoutPanTilt.setVisibility(View.GONE);
					if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
						layoutPresetPortrait.setVisibility(View.GONE);
						layoutPresetLandscape.setVisibility(View.VISIBLE);
					} else {
						layoutPresetPortrait.setVisibility(View.VISIBLE);
						layoutPresetLandscape.setVisibility(View.GONE);
					}
				} else {
					// With PTZ, camera zoom replaces digital zoom and the pan-tilt pad is shown.
					showDigitalZoom(false);
					layoutPanTilt.setVisibility(View.VISIBLE);
					
					switch(orientation) {
					case Configuration.ORIENTATION_PORTRAIT:
						layoutPresetPortrait.setVisibility(View.VISIBLE);
						layoutPresetLandscape.setVisibility(View.GONE);
						break;
					case Configuration.ORIENTATION_LANDSCAPE:
						layoutPresetPortrait.setVisibility(View.GONE);
						layoutPresetLandscape.setVisibility(View.VISIBLE);
						break;
					}
					
					if(!bPlay) {
						btnPTZPanLeft.setBackgroundResource(R.drawable.pan_left_dim);
						btnPTZPanRight.setBackgroundResource(R.drawable.pan_right_dim);
						btnPTZTiltUp.setBackgroundResource(R.drawable.tilt_up_dim);
						btnPTZTiltDown.setBackgroundResource(R.drawable.tilt_down_dim);
						btnFocusNear.setBackgroundResource(R.drawable.live_focusin_dim);
						btnFocusFar.setBackgroundResource(R.drawable.live_focusout_dim);
						btnZoomIn.setBackgroundResource(R.drawable.live_zoomin_dim);
						btnZoomOut.setBackgroundResource(R.drawable.live_zoomout_dim);
						btnPresetPortrait.setBackgroundResource(R.drawable.live_preset_btn_dim);
						btnPresetLandscape.setBackgroundResource(R.drawable.live_preset_btn_dim);
					} else {
						btnPTZPanLeft.setBackgroundResource(R.drawable.pan_left_selector);
						btnPTZPanRight.setBackgroundResource(R.drawable.pan_right_selector);
						btnPTZTiltUp.setBackgroundResource(R.drawable.tilt_up_selector);
						btnPTZTiltDown.setBackgroundResource(R.drawable.tilt_down_selector);
						btnFocusNear.setBackgroundResource(R.drawable.focus_near_selector);
						btnFocusFar.setBackgroundResource(R.drawable.focus_far_selector);
						btnZoomIn.setBackgroundResource(R.drawable.zoom_in_selector);
						btnZoomOut.setBackgroundResource(R.drawable.zoom_out_selector);
						btnPresetPortrait.setBackgroundResource(R.drawable.live_preset_btn_selector);
						btnPresetLandscape.setBackgroundResource(R.drawable.live_preset_btn_selector);
					}
				}
			}
		}
	}
	
	/**
	 * Controls digital zoom displayed on each streaming.
	 * @param bShow
	 */
	private void showDigitalZoom(boolean bShow) {
		Utils.dLog(TAG, "showDigitalZoom()");
		// Digital zoom applies only to the enlarged camera; in grid view it is turned off for
		// every cell.
		if(mStreamView.getStandAlong() >= 0) {
			int index = mStreamView.getCurCamIndex();
			if(bShow) {
				mStreamView.setDigitalZoomControl(index,dZoomControl);

				int orientation  = Resources.getSystem().getConfiguration().orientation;
				// In landscape the last offset grows from 6dp to 53dp while the menu is shown;
				// portrait always uses 6dp.
				if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
					if(mbShowControl) {
						mStreamView.setDigitalZoomLocation(index,true, Tools.getDipToPixel(this, 6),Tools.getDipToPixel(this, 53));
					} else {
						mStreamView.setDigitalZoomLocation(index,true, Tools.getDipToPixel(this, 6),Tools.getDipToPixel(this, 6));
					}
				} else if(orientation == Configuration.ORIENTATION_PORTRAIT) {
					mStreamView.setDigitalZoomLocation(index,true, Tools.getDipToPixel(this, 6),Tools.getDipToPixel(this, 6));
				}
				// This flag routes the zoom buttons, double taps and single view touches to
				// digital zoom instead of camera commands.
				mbUseDigitalZoom = true;
			} else {
				for(int i=0; i<mStreamView.getCameraCount(); i++) {
					mStreamView.setDigitalZoomLocation(i,false, Tools.getDipToPixel(this, 6),Tools.getDipToPixel(this, 6));
				}
				mbUseDigitalZoom = false;
			}
		} else {
			for(int i=0; i<mStreamView.getCameraCount(); i++) {
				mStreamView.setDigitalZoomLocation(i,false, Tools.getDipToPixel(this, 6),Tools.getDipToPixel(this, 6));
			}
			mbUseDigitalZoom = false;
		}
	}

	/**
	 * Linear search by UID: the first match is returned, and null means not found.
	 */
	public CameraInfo getCameraInfo(String uid) {
		for(CameraInfo info: mCameraList) {
			if(info.getUID().equals(uid))
				return info;
		}

		return null;
	}
	
	/**
	 * Shows or hides the display name and time.
	 * @param bShow
	 */
	private void showDisplayNameAndTime(boolean bShow) {
		Utils.dLog(TAG,"showDisplayNameandTime() mOrientation : " + mOrientation);
		
		// Portrait places the label just above the video, at the status bar height plus 70dp minus
		// the label's own height; landscape puts it at the top. getHeight() is 0 before the first
		// layout.
		int topBlankHeight = TheApp.getStatusBarHeight() + Tools.getDipToPixel(this,70);
		if(!bShow) {
			layoutDisplayNameTime.setVisibility(View.INVISIBLE);
		} else if(bShow) {
			LayoutParams param = (LayoutParams) layoutDisplayNameTime.getLayoutParams();	
			int newPosition = 0;
			if(mOrientation == ORIENTATION_LANDSCAPE) {
				newPosition = 0;
				param.topMargin = newPosition;
			} else if(mOrientation == ORIENTATION_PORTRAIT) {
				newPosition = topBlankHeight - layoutDisplayNameTime.getHeight();
				param.topMargin = newPosition;
			}
			layoutDisplayNameTime.setLayoutParams(param);
			layoutDisplayNameTime.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Resets the info list and its adapter.
	 */
	private void setInfoList() {
		// Starts a fresh empty list and adapter; the menu builders add rows to this list
		// afterwards.
		mLvInfo.removeAllViewsInLayout();

		if (mContentList != null) {
			mContentList.clear();
			mContentList = null;
		}
		mContentList = new ArrayList<Object>();

		mInfoAdapter = new CustomLiveInfoListAdapter(this,R.layout.customliveinfolist_row, mContentList);
		mLvInfo.setAdapter(mInfoAdapter);
		mLvInfo.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Each row carries the mode string of the list that built it.
				String listMode = (String)((ContentListInfo) mContentList.get(position)).getObject();
				if(infoMode_GotoCamera.equals(listMode)) {
					mbShowControl = false;
					showMenuAll(mbShowControl);
					// The position in the list equals the index in mCameraList because the jump
					// list is built in that order. The profiles become the chosen camera's.
					profileSet.clear();
					profileSet.put(0, mCameraList.get(position).getProfileHigh());
					profileSet.put(1, mCameraList.get(position).getProfileMedium());
					profileSet.put(2, mCameraList.get(position).getProfileLow());
					// refreshLivePlay switches to that camera and reloads its profiles.
					refreshLivePlay(position);
				} else if(infoMode_MultiProfile.equals(listMode)) {
					mbShowControl = false;
					showMenuAll(mbShowControl);
					// Position is 0 High, 1 Medium or 2 Low. It is saved for this camera, and the
					// same camera is reopened so the stream uses the new profile.
					mMultiProfileIndex = position;

					int cameraIndex = mStreamView.getCurCamIndex();
					mMultiProfileData.updateMultiProfileIndex(mCameraList.get(cameraIndex).getUID(),mMultiProfileIndex);
					refreshLivePlay(cameraIndex);
				} else if(infoMode_PresetList.equals(listMode)) {

				}
			}
		});

		mInfoAdapter.notifyDataSetChanged();
	}
	
	/**
	 * controls Favorite, GotoCamera, Multi-Profile, CameraInfo buttons.
	 * These buttons are clicked.
	 */
	private void showSelectControl(int selBtn) {
		// Opens a list only when none is open. Any other call, including a second press of a menu
		// button, closes the open list and re-enables the buttons.
		if(selBtn != BTNSELETE_NONE && btnPress == BTNSELETE_NONE) {
			if(selBtn != BTNSELETE_PRESET)
				mInfoLayout.setVisibility(View.VISIBLE);
			else 
				layoutPresetList.setVisibility(View.VISIBLE);
			
			// While a list is open, the other menu buttons are disabled, and Favorite is disabled
			// in every case.
			btnFavorite.setEnabled(false);
			if(selBtn == BTNSELETE_GOTOCAMERA) {
				btnPress = BTNSELETE_GOTOCAMERA;
				setGotoCameraLayout();
			} else {
				btnGotoCamera.setEnabled(false);
			}
			
			if(selBtn == BTNSELETE_MULTIPROFILE) {
				btnPress = BTNSELETE_MULTIPROFILE;
				setMultiProfileLayout();
			} else {
				btnMultiProfile.setEnabled(false);
			}
			
			if(selBtn == BTNSELETE_CAMERAINFO) {
				btnPress = BTNSELETE_CAMERAINFO;
				int index = mStreamView.getCurCamIndex();
				String cameraUid = mStreamView.getCameraUidFromIndex(index);
				int   iBitrate = profileSet.get(mMultiProfileIndex);
				setCameraInfoLayout();
			} else {
				btnCameraInfo.setEnabled(false);
			}
			
			if(selBtn == BTNSELETE_PRESET) {
				btnPress = BTNSELETE_PRESET;
				int index = mStreamView.getCurCamIndex();
				String cameraUid = mStreamView.getCameraUidFromIndex(index);
				CameraInfo cameraInfo = mStreamView.getCameraInfo(mCameraList, cameraUid);
				// The preset list fills only when the reply arrives, in onPostExecute.
				new getDataAsyncTask(RequestList.PresetListInfo, cameraInfo).execute(cameraUid);
			} else {
				btnPresetLandscape.setEnabled(false);
				btnPresetPortrait.setEnabled(false);
			}
		} else {
			btnPress = BTNSELETE_NONE;
			mInfoLayout.setVisibility(View.GONE);
			layoutPresetList.setVisibility(View.GONE);
			
			btnFavorite.setEnabled(true);
			btnGotoCamera.setEnabled(true);
			btnMultiProfile.setEnabled(true);
			btnCameraInfo.setEnabled(true);
			
			// Preset buttons are re-enabled only for a camera that allows PTZ.
			if(mbPtzEnable) {
				btnPresetLandscape.setEnabled(true);
				btnPresetPortrait.setEnabled(true);
			}
			
			// Leaves an empty list ready for the next menu to fill.
			setInfoList();
		}				
	}
	
	/**
	 * This is a set of displayed list for onboard menu GotoCamera.
	 */
	private void setGotoCameraLayout() {
		// One row per camera, in mCameraList order, so row position equals camera index for the
		// click handler.
		if(btnPress == BTNSELETE_GOTOCAMERA) {
			for(int i=0; i<mCameraList.size(); i++) {
				ContentListInfo listInfo = new ContentListInfo();

				listInfo.setImage1(R.drawable.gotocamera_select_icon);
				listInfo.setItem1(mCameraList.get(i).getName());
				listInfo.setItem2("");
				listInfo.setItem3("");
				listInfo.setObject(infoMode_GotoCamera);

				int iCamIndex = mStreamView.getCurCamIndex();
				if(mStreamView.getStandAlong() >= 0) {
					if(i == iCamIndex) {
						listInfo.setFlag(true);
					} else {
						listInfo.setFlag(false);
					}
				} else {
					// In grid view every camera on the current page is marked. With 4 cells and
					// current index 5, rows 4 to 7 share 5 / 4 = 1.
					if(i/mStreamCount == iCamIndex/mStreamCount ) {
						listInfo.setFlag(true);
					} else {
						listInfo.setFlag(false);
					}
				}
				mContentList.add(listInfo);
			}
			mInfoAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * This is a set of displayed list for onboard menu MultiProfile.
	 */
	private void setMultiProfileLayout() {
		if(btnPress == BTNSELETE_MULTIPROFILE) {
			String[] strResolution = {"","",""};
			String[] strFps = {"","",""};
			
			// Rows 0, 1 and 2 look up the High, Medium and Low profile numbers from profileSet; a
			// profile missing from mProfileMap leaves its row blank.
			if(isViewProfileInfo && mProfileMap != null && mProfileMap.size() > 0) {
				for(int i=0; i<3; i++){
					if(mProfileMap.get(profileSet.get(i)) != null) {
						strResolution[i] = mProfileMap.get(profileSet.get(i)).getResolution();
						strFps[i] =  ""+ mProfileMap.get(profileSet.get(i)).getFrameRate();
					}else {
						strResolution[i] = "";
						strFps[i] = "";
					}
				}
			}
			String[] nameStrig = {"High", "Medium", "Low"};
			
			for(int i=0; i<3; i++) {
				ContentListInfo listInfo = new ContentListInfo();
				listInfo.setImage1(R.drawable.multiprofile_select_icon);
				listInfo.setItem1(nameStrig[i]);

				// Resolution and frame rate are split over two items, such as "( 1920x1080" and
				// "30 fps)". A resolution of "0x0" is shown as empty.
				if((strResolution[i]==null||"".equals(strResolution[i])) && (strFps[i]==null||"".equals(strFps[i]))) {
					listInfo.setItem2("");
					listInfo.setItem3("");
				} else {
					if("0x0".equals(strResolution[i]) ) {
						strResolution[i] = "";
					}
					listInfo.setItem2("( " + strResolution[i]);
					listInfo.setItem3(strFps[i] + " fps" + ")");
				}

				// The row at mMultiProfileIndex is marked as current.
				if(i == mMultiProfileIndex) {
					listInfo.setFlag(true);
				} else {
					listInfo.setFlag(false);
				}
				listInfo.setObject(infoMode_MultiProfile);
				mContentList.add(listInfo);
			}
			mInfoAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * This is a set of displayed list for onboard menu cameraInfo.
	 */
	private void setCameraInfoLayout() {
		if(btnPress == BTNSELETE_CAMERAINFO) {
			// Five "label : value" rows. Values stay '-' when camera or profile data is missing,
			// and the profile shown is the one at mMultiProfileIndex.
			int index = mStreamView.getCurCamIndex();
			String cameraUid = mStreamView.getCameraUidFromIndex(index);
			CameraInfo cameraInfo = getCameraInfo(cameraUid);
			
			String strName = "-", strResolution = "-", strVideo = "-", strAudio = "-", strFps = "-";
			
			if(cameraInfo != null) {
				strName = cameraInfo.getDeviceName();
				if(isViewProfileInfo) {
					strAudio = cameraInfo.getAudioCodecName(cameraInfo.getCodecAudio());
				}
			}
			
			if(isViewProfileInfo && mProfileMap != null && mProfileMap.size() > 0) {
				curProfileInfo = mProfileMap.get(profileSet.get(mMultiProfileIndex));
				strResolution = curProfileInfo.getResolution();
				if("0x0".equals(strResolution)) {
					strResolution = "";
				}
				strVideo = curProfileInfo.getVideoCodecName(curProfileInfo.getCodecVideo());
				strFps = String.valueOf(curProfileInfo.getFrameRate());
			} 
			
			int[] nameStrig = {R.string.Model_Name, R.string.Resolution, R.string.Video, R.string.Audio, R.string.Frame_Rate};
			String[] valueStrig = {strName, strResolution, strVideo, strAudio, strFps};
			
			for(int i=0; i<nameStrig.length; i++) {
				ContentListInfo listInfo = new ContentListInfo();
				listInfo.setItem1(getString(nameStrig[i]));
				listInfo.setItem2(" : ");
				listInfo.setItem3(valueStrig[i]);
				mContentList.add(listInfo);
			}
			mInfoAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * This is a set of displayed Preset button for onboard PTZ control menu
	 */
	private void setPresetListLayout() {
		// Replaces mContentList and mInfoAdapter with new ones bound to the preset list, so the
		// preset click handler reads from them.
		lvPresetList.removeAllViewsInLayout();

		if (mContentList != null) {
			mContentList.clear();
			mContentList = null;
		}
		mContentList = new ArrayList<Object>();

		mInfoAdapter = new CustomLiveInfoListAdapter(this,R.layout.customliveinfolist_row, mContentList);
		lvPresetList.setAdapter(mInfoAdapter);

		for(int i=0; i<mPresetArray.size(); i++) {
			ContentListInfo listInfo = new ContentListInfo();
			
			listInfo.setImage1(R.drawable.multiprofile_select_icon);
			// The number is zero-padded to two digits and then right-aligned in three; for
			// example, 5 and "Gate" give " 05 Gate".
			listInfo.setItem1(String.format("%3s %s",String.format("%02d", mPresetArray.get(i).getNumber()),mPresetArray.get(i).getName()));
			listInfo.setItem2("");
			listInfo.setItem3("");
			// The plain number is kept for the MovePreset request.
			listInfo.setIntItem(mPresetArray.get(i).getNumber());
			listInfo.setObject(infoMode_PresetList);
			mContentList.add(listInfo);
		}
		mInfoAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Refreshes quad view.
	 * @param event
	 */
	private void setQuadViewChanged(MotionEvent event) {
		int touchIndex = -1;
		
		if(isQuadViewMode) {
            // viewRect is used as left, top, right and bottom of the video, and the midpoints
            // split it into quadrants 0 top left, 1 top right, 2 bottom left and 3 bottom right.
            // Example: with rect 0,0,1000,800, a tap at 700,600 has x >= 500 and y >= 400, so it
            // gives 3.
            int[] viewRect = mStreamCover.getOnboardviewRect();
            
            int posX = (int)event.getX();
            int posY = (int)event.getY();
            if(posX >= viewRect[0] && posX < ((viewRect[2]-viewRect[0])/2)+viewRect[0]) {
                if(posY >= viewRect[1] && posY < ((viewRect[3]-viewRect[1])/2)+viewRect[1]) {
                	touchIndex = 0;
                } else if(posY < viewRect[3] && posY >= ((viewRect[3]-viewRect[1])/2)+viewRect[1]) {
                	touchIndex = 2;
                }
            } else if(posX < viewRect[2] && posX >= ((viewRect[2]-viewRect[0])/2)+viewRect[0]) {
                if(posY >= viewRect[1] && posY < ((viewRect[3]-viewRect[1])/2)+viewRect[1]) {
                	touchIndex = 1;
                } else if(posY < viewRect[3] && posY >= ((viewRect[3]-viewRect[1])/2)+viewRect[1]) {
                	touchIndex = 3;
                }
            }
            
            // A new quadrant is selected and the menu opens. Tapping the selected quadrant again,
            // or outside the video, clears the choice and closes the menu.
            if(touchIndex != -1 && focusDrawIndex != touchIndex) {
    			focusDrawIndex = touchIndex;
    			mbShowControl = true;
    			
    			Configuration config = getResources().getConfiguration();
    			// As in changeOrientation, quadrant 2 in landscape moves the pan-tilt pad to the
    			// right.
    			if(focusDrawIndex == 2 && config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
    				int px = Tools.getDipToPixel(this,15);
    				RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
    				rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    				rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    				rl.setMargins(px,px,px,px);
    				layoutPanTilt.setLayoutParams(rl);
    			} else {
    				int px = Tools.getDipToPixel(this,15);
                    RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                    rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    rl.setMargins(px,px,px,px);
                    layoutPanTilt.setLayoutParams(rl);
    			}
    			
    			showMenuAll(mbShowControl);
    		}else {
    			focusDrawIndex = -1;
    			mbShowControl = false;
    			showMenuAll(mbShowControl);
    		}
		}

	}
		
	/**
	 * Returns from the single view to the multi view when the stream cover is used
	 * and the control menu is hidden.
	 * @param viewId is used for checking VIEWID_STREAMCOVER.
	 * @return true if the view was switched
	 */
	private boolean singleToMulti(int viewId) {
		boolean retVal = false;

		// Only an enlarged camera among several, on the stream cover id and with the menu hidden,
		// returns to the grid. This resets flip, quad view and focus and uses profile 2 (Low) for
		// the grid. Returning false lets callers try other actions.
		if(mStreamView.getStandAlong() >= 0 && mStreamView.getCameraCount() > 1 && viewId == VIEWID_STREAMCOVER) {
			Utils.dLog(TAG, "singleToMulti() works: " + viewId);
			
			if(!mbShowControl) {
				mbFlip = false;
				mStreamView.onFlip(mbFlip);
				
				isQuadViewMode = false;
				focusDrawIndex = 0;
				focusModeByFlip = 0;
				mbShowControl = false;
				mStreamCover.setChangeChannel(false);
				showMenuAll(mbShowControl);
				
				mStreamView.setProfieIndex(2);
				// -1 selects grid view; throughout this class, getStandAlong() >= 0 means single
				// view.
				mStreamView.setStandalong(-1);
				retVal = true;
			}
		}
		
		return retVal;
	}
	
	/**
	 * Switches to the single view of the camera at the last touch position.
	 */
	private void MultiToSingle(){
		Utils.dLog(TAG, "MultiToSingle()");
		if(!mbShowControl) {
			// The cover returns the touched cell on the page, or -1. Adding the page start gives
			// the camera index; for example, start 4 and cell 1 give camera 5, whose profiles fill
			// profileSet.
			int index = mStreamCover.getSelectCameraIndex(miLastX, miLastY);
			if(index != -1) {
				mStreamView.setStandalong(index);
				int cameraIndex = index + mStreamView.getStartIndex();

				profileSet.clear();
				profileSet.put(0, mCameraList.get(cameraIndex).getProfileHigh());
				profileSet.put(1, mCameraList.get(cameraIndex).getProfileMedium());
				profileSet.put(2, mCameraList.get(cameraIndex).getProfileLow());
				setLoadProfileIndex();
			}
		}
	}
	
	/**
	 * Grid view: up to mStreamCount UIDs starting from the current camera index, stopping at the
	 * list end; for example, 10 cameras, 4 cells and index 8 give two. Single view: one UID. The
	 * order matters because favorites are matched with Arrays.equals.
	 */
	private String[] getCurrentDisplayCameraUids() {
		String cameraUid[];
		
		if(mStreamView.getStandAlong() < 0) {
			ArrayList<String> uidArray = new ArrayList<String>();
			for(int i=0; i<mStreamCount; i++) {
				int index = i + mStreamView.getCurCamIndex();
				if(index >= mCameraList.size()) break;
				
				String uid = mStreamView.getCameraUidFromIndex(index);
				uidArray.add(uid);
			}
			
			int length = uidArray.size();
			cameraUid = new String[length];
			for(int i=0; i<length; i++) {
				cameraUid[i] = uidArray.get(i);
			}
		} else {
			int index = mStreamView.getCurCamIndex();
			String uid = mStreamView.getCameraUidFromIndex(index);
			cameraUid = new String[]{uid};
		}
		
		return cameraUid;
	}
	
	private void onCapture() {
		// The progress dialog stays until the capture result arrives in mHandler as CAPTURE_MSG.
		showDialog(ALERTID_CAPTURE);
		new Thread(new Runnable() {
			public void run() {
				mStreamView.onCapture();
			}
		}).start();
	}
	
	/**
	 * Saves the current view as a favorite, or updates the image of an existing one.
	 */
	private void addFavorite(int rowId, Bitmap previewBitmap, String comment) {
		// A 120 x 90 PNG thumbnail goes to the database, and the full frame goes to
		// Tools.writeThumbnailFile under the server and row ids. rowId -1 inserts a row with the
		// serialized UID array and memo; otherwise only image and time are updated. Any exception
		// is logged and no toast appears.
		try {
			Bitmap thumbnailBitmap = Bitmap.createScaledBitmap(previewBitmap, 120, 90, true);
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			thumbnailBitmap.compress(Bitmap.CompressFormat.PNG, 100, bao);
			byte[] thumbnail = bao.toByteArray();

			long time = System.currentTimeMillis();
			String[] cameraUid = getCurrentDisplayCameraUids();
			if(rowId == -1) {
				// The insert returns the new row id, which writeThumbnailFile needs below.
				rowId = (int)DbManager.insertFavoriteItem(mServerInfo.getRowId(), thumbnail, Tools.objectToByteArray(cameraUid), comment, time);
			} else {
				DbManager.updateFavoriteItem(rowId, thumbnail, time);
			}

			int serverRowId = mServerInfo.getRowId();
			ByteArrayOutputStream bao2 = new ByteArrayOutputStream();
			previewBitmap.compress(Bitmap.CompressFormat.PNG, 100, bao2);
			byte[] preview = bao2.toByteArray();

			Tools.writeThumbnailFile(this, serverRowId, rowId, preview);

			// Refreshes the favorite marks on the stream view and the cover.
			mStreamView.updateFavoriteChannel(mServerInfo.getRowId());
			mStreamCover.setFavoriteList(mServerInfo.getRowId());
			Toast.makeText(this, R.string.Added_Favorite_List, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Utils.dLog(TAG, Log.getStackTraceString(e));
		}
	}
	
	private int getFavoriteCount() {
		// A null cursor counts as 0; the cursor is closed after counting.
		Cursor cursor = DbManager.selectFavoriteList(mServerInfo.getRowId());
		int count;
		if(cursor == null) {
			count = 0;
		} else {
			count = cursor.getCount();
			cursor.close();
		}
		return count;
	}
	
	/**
	 * Sends one camera request off the UI thread. The RequestList value selects the command, and
	 * the execute parameters are its arguments, such as quadrant channel, camera UID or preset
	 * number. getMapParser parses the reply, and failures show a toast.
	 */
	class getDataAsyncTask extends AsyncTask<String, Message, ErrorCode> {
		ServerInfo info = null;
		boolean bAsyncTaskExcute = false;
		RequestList reqInfo;
		CameraInfo cameraInfo;
		
		public getDataAsyncTask(RequestList reqInfo, CameraInfo CamInfo) {
			this.reqInfo = reqInfo;
			this.cameraInfo = CamInfo;
		}
		
		@Override
		protected void onPreExecute() {
			bAsyncTaskExcute = true;
			// Server info is read on the UI thread before the request starts.
			info = AccountInfo.getServerInfo();
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(ErrorCode errorCode) {
			bAsyncTaskExcute = false;
			// Only a preset list reply updates the UI here. Profile replies already filled
			// mProfileMap during parsing, and command replies need nothing.
			if(errorCode == ErrorCode.SUCCESS) {
				Message msg = new Message();
				if(reqInfo.getWhat() == RequestList.PresetListInfo.getWhat()) {
					setPresetListLayout();
				}	
			} else {
				// A null code shows a generic connection failure.
				if(errorCode != null)
					DialogUtils.ShowToast(LivePlayerActivity.this, errorCode.getErrorMessage());
				else
					DialogUtils.ShowToast(LivePlayerActivity.this, R.string.Connection_Failed);
			}
			super.onPostExecute(errorCode);
		}
		@Override
		protected ErrorCode doInBackground(String... Params) {
			// The reply is also parsed in the background, so mProfileMap, mPresetArray and
			// isQuadViewMode are written off the UI thread.
			Message msg = NetworkController.sendRequestCGI(reqInfo, info, cameraInfo, Params);
			return getMapParser(msg, cameraInfo.getUID());
		}
	}
	
	private ErrorCode getMapParser(Message message, String cameraUid) {
		
		// Result codes arrive in arg1. 400, 401 and 405 look up the enum whose code matches the
		// "code" entry, with the last match winning. 10000 and unknown codes give DEVICE_NG. 200
		// parses by request type and returns SUCCESS even for an empty body. Any parse exception
		// also yields DEVICE_NG.
		ErrorCode retErrorCode = ErrorCode.DEVICE_NG;
		try{
			HashMap<String, Object> resMap = null;
			resMap = null;
			if(message.arg1 == 400 || message.arg1 == 401 || message.arg1 == 405) {
				resMap = (HashMap<String, Object>)message.obj;
			
				String errorCode = String.valueOf(resMap.get("code"));
				for(ErrorCode err : ErrorCode.values() )
				{
					if(err.isErrorCode(errorCode))
						retErrorCode = err;
				}	
			}else if( message.arg1 == 10000)
				retErrorCode = ErrorCode.DEVICE_NG;
			else if( message.arg1 == 200 ){
				if(message.obj != null && !"".equals(message.obj)){
					if(message.what == RequestList.ProfileList.getWhat()){
						if(mProfileMap != null){
							mProfileMap.clear();
							mProfileMap = null;
						}
						mProfileMap = new HashMap<Integer, ProfileInfo>();
						resMap = null;
						resMap = (HashMap)message.obj;
						if(resMap != null && resMap.size() > 0){
							HashMap<String, Object> map = (HashMap<String, Object>)resMap.get("Data");
							HashMap<String, Object> subMap = null;
							// Data entries are keyed "0" to "n-1" in order.
							for(int i=0; i<map.size(); i++){
								subMap = (HashMap<String, Object>) map.get(""+i);
								// Only entries whose CamUuid equals the requested camera UID are
								// kept. Other cameras in the same response are skipped, and a null
								// cameraUid keeps nothing.
								if(cameraUid != null && cameraUid.equals(String.valueOf(subMap.get("CamUuid")))){
									int profileNum = Integer.parseInt(String.valueOf(subMap.get("Profile")));
									int cameraViewMode = Integer.parseInt(String.valueOf(subMap.get("ViewMode")));
									int curCodec = Integer.parseInt(String.valueOf(subMap.get("VideoCodec")));
									int resolutionWidth = Integer.parseInt(String.valueOf(subMap.get("Width")));
									int resolutionHeight = Integer.parseInt(String.valueOf(subMap.get("Height")));
									int frameRate = Integer.parseInt(String.valueOf(subMap.get("FrameRate")));
									
									// Frame rate is divided by 1000; for example, 30000 becomes
									// 30.
									mProfileMap.put(profileNum, new ProfileInfo(profileNum,cameraViewMode,curCodec,resolutionWidth,resolutionHeight,frameRate/1000));
								}
							}
						}
						
						// Quad view follows the profile at the current position. An empty map
						// turns it off, while a profile absent from a non-empty map leaves it
						// unchanged.
						if(mProfileMap != null && mProfileMap.size() > 0) {
							if(mProfileMap.get(profileSet.get(mMultiProfileIndex)) != null) {
								isQuadViewMode = mProfileMap.get(profileSet.get(mMultiProfileIndex)).isQuadViewMode();
							}
						} else {
							isQuadViewMode = false;
						}
					} else if(message.what == RequestList.PresetListInfo.getWhat()){
						if(mPresetArray != null){
							mPresetArray.clear();
							mPresetArray = null;
						}
						mPresetArray = new ArrayList<PresetInfo>();
						resMap = null;
						resMap = (HashMap<String, Object>)message.obj;
						// Presets are under Data, then "0", then ItemList, again keyed "0" to
						// "n-1", each with an Index and a Name.
						HashMap<String, Object> map = (HashMap<String, Object>)resMap.get("Data");
						map = (HashMap<String, Object>)map.get("0");
						map = (HashMap<String, Object>)map.get("ItemList");
						HashMap<String, Object> subMap = null;
						for(int i=0; i<map.size(); i++){
							subMap = (HashMap<String, Object>) map.get(""+i);
							mPresetArray.add(new PresetInfo(Integer.parseInt(String.valueOf(subMap.get("Index"))), String.valueOf(subMap.get("Name"))));
						}
					}
				}
				retErrorCode = ErrorCode.SUCCESS;
			}else {
				retErrorCode = ErrorCode.DEVICE_NG;
			}	
		} catch (Exception e){
			Utils.dLog(TAG, e.getMessage());
			retErrorCode = ErrorCode.DEVICE_NG;
		}
		return retErrorCode;
	}
	
	/**
	 * Refreshes quad view.
	 * @param setQuadViewMode
	 * @param focusIndex
	 */
	private void setSelectQuadViewMode(boolean setQuadViewMode, int focusIndex) {
		// Shows only the selected overlay when the menu is up and the index is 0 to 3. Otherwise
		// it hides all four, while focusAll itself stays visible once shown.
		if(setQuadViewMode && focusIndex >= 0 && 4 > focusIndex) {
			focusAll.setVisibility(View.VISIBLE);
			for(int i=0; i<4; i++) {
				if(i==focusIndex) {
					focusNum[i].setVisibility(View.VISIBLE);
				} else {
					focusNum[i].setVisibility(View.INVISIBLE);
				}
			}
		} else {
			for(int i=0; i<4; i++) {
				focusNum[i].setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Handles clicks on the onboard menu buttons.
	 */
	 private OnClickListener mButtonOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			if(viewId == R.id.Favorite_Button) {
				
				// A favorite matches only when its UID array equals the displayed one element by
				// element, in order. A match opens the image update dialog, removed first so it
				// captures the current frame; otherwise the add dialog opens, or the deletion
				// offer at the limit.
				ArrayList<FavoriteData> mFavoriteChannel = mStreamView.getFavoriteChannel();
				String[] currentCameraUid = getCurrentDisplayCameraUids();
				
	            for(FavoriteData favoriteData : mFavoriteChannel) {
					String[] favoriteCameraUid = favoriteData.cameraUid;
					
	    	        if(Arrays.equals(favoriteCameraUid, currentCameraUid)) {
	    	        	Bundle b = new Bundle();
	    				b.putInt("rowId", favoriteData.rowId);
	    				b.putString("comment", favoriteData.comment);
	    				removeDialog(ALERTID_FAVORITE_UPDATE);
	    				showDialog(ALERTID_FAVORITE_UPDATE, b);
	    				return;
	    	        }
				}
	            
	            if(getFavoriteCount() < MAX_FAVORITE_COUNT) {
					showDialog(ALERTID_FAVORITE);
				} else {
					showDialog(ALERTID_FAVORITE_MAX);
				}
			} else if(viewId == R.id.CameraInfo_Button) {
				showSelectControl(BTNSELETE_CAMERAINFO);
			} else if(viewId == R.id.GotoCamera_Button) {
				showSelectControl(BTNSELETE_GOTOCAMERA);
			} else if(viewId == R.id.MultiProfile_Button) {
				showSelectControl(BTNSELETE_MULTIPROFILE);
			}else if(viewId == R.id.Capture_Button) {
				onCapture();
			}else if(viewId == R.id.Flip_Button) {
				// mbFlip is handed to mStreamView below and also reverses the PTZ directions. In
				// quad view the selected quadrant and the pan-tilt position follow it.
				mbFlip = !mbFlip;
				if(isQuadViewMode) {
					if(mbFlip) {
						focusModeByFlip = 1;
					} else {
						focusModeByFlip = 0;
					}
					// Always uses the flipped row, which maps i to 3 - i. Toggling twice therefore
					// returns the focus to the same quadrant. With no quadrant chosen (-1) there
					// is none to map.
					if(focusDrawIndex != -1) {
						focusDrawIndex = focusSelectIndex[1][focusDrawIndex];
					}
					
					Configuration config = getResources().getConfiguration();
        			if(focusDrawIndex == 2 && config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        				int px = Tools.getDipToPixel(LivePlayerActivity.this,15);
        				RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        				rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        				rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        				rl.setMargins(px,px,px,px);
        				layoutPanTilt.setLayoutParams(rl);
        			} else {
        				int px = Tools.getDipToPixel(LivePlayerActivity.this,15);
                        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                        rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        rl.setMargins(px,px,px,px);
                        layoutPanTilt.setLayoutParams(rl);
        			}
        			
					showMenuAll(mbShowControl);
				}
				mStreamView.onFlip(mbFlip);
			} else if(viewId == R.id.division_4_Button) {
				if(mStreamCount !=  4) {
					// A grid size change restarts the activity with the same intent carrying the
					// new StreamCount; finish is called before startActivity.
					Intent intent_4 = getIntent();
					intent_4.putExtra("StreamCount",4);
					LivePlayerActivity.this.finish();
					startActivity(intent_4);
				}
			} else if(viewId == R.id.division_9_Button) {
				if(mStreamCount !=  9) {
					Intent intent_9 = getIntent();
					intent_9.putExtra("StreamCount",9);
					LivePlayerActivity.this.finish();
					startActivity(intent_9);
				}
			} else if(viewId == R.id.division_16_Button) {
				if(mStreamCount != 16) {
					Intent intent_16 = getIntent();
					intent_16.putExtra("StreamCount",16);
					LivePlayerActivity.this.finish();
					startActivity(intent_16);
				}
			} else if(viewId == R.id.Preset_Landscape_Button || viewId == R.id.Preset_Portrait_Button) {
				showSelectControl(BTNSELETE_PRESET);
			}
		}
	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Listener for both mStreamView and mStreamCover. In quad view with the current camera
		// playing, gestures pick quadrants and PTZ runs for the selected one. Otherwise the touch
		// toggles the menu, or goes to swiping or to single view gestures.
		boolean retValue = true;
		
		int index = mStreamView.getCurCamIndex();
        String cameraUid = mStreamView.getCameraUidFromIndex(index);
        boolean bPlay = mStreamView.isPlaying(cameraUid);
		
		// Gesture detectors are made on first use and reused afterwards.
		if(isQuadViewMode && bPlay) {
			if(mQuadViewGestureDetector == null) {
				mMyQuadViewGestureDetector = new QuadViewGestureDetector();
				mQuadViewGestureDetector = new GestureDetector(this, mMyQuadViewGestureDetector);
			}
			
			if(mGestureDetector == null) {
				mMyGestureDetector = new MyGestureDetector(this);
				mGestureDetector = new GestureDetector(this, mMyGestureDetector);
			}

			// Swipe PTZ applies only once a quadrant is selected and a camera is enlarged.
			if(focusDrawIndex != -1 && mStreamView.getStandAlong() >= 0) {
				onTouchSingleChannel(v, event);
			}
			
			mQuadViewGestureDetector.onTouchEvent(event);
		} else {
			// x,y check.
			miLastX = (int)event.getX();
			// Kept for MultiToSingle, which picks the cell under the last touch.
			miLastY = (int)event.getY();
			if(v == mStreamCover)
				Utils.dLog(TAG,"############ onTouch() streamCover x,y : " + miLastX + "," + miLastY + " / Action : " + event.getAction());
			if(v == mStreamView)
				Utils.dLog(TAG,"############ onTouch() streamView x,y : " + miLastX + "," + miLastY);

			// A press on the stream view toggles the menu (in quad view it can only close it), and
			// false is returned so the view's own touch handling also runs.
			if(v == mStreamView && event.getAction() == MotionEvent.ACTION_DOWN) {
				if(!isQuadViewMode) {
					mbShowControl = !mbShowControl;
					showMenuAll(mbShowControl);
				} else if(isQuadViewMode && mbShowControl == true) {
					mbShowControl = !mbShowControl;
					showMenuAll(mbShowControl);
				}
				
				retValue = false;
			} else {
				if(mGestureDetector == null) {
					mMyGestureDetector = new MyGestureDetector(this);
					mGestureDetector = new GestureDetector(this, mMyGestureDetector);
				}
				
				mMyGestureDetector.setViewId(v.getId());
				
				// Cover touches: grid view pages by swiping and single view runs PTZ gestures. The
				// gesture detector then sees the touch under VIEWID_STREAMCOVER for taps and
				// double taps.
				if(v.equals(mStreamCover)) {
					if(mStreamView.getStandAlong() < 0) {
						onTouchMultiChannel(v, event);
					} else {
						onTouchSingleChannel(v, event);
					}

					mMyGestureDetector.setViewId(VIEWID_STREAMCOVER);
					mGestureDetector.onTouchEvent(event);

					// Detector state is reset at the end of each touch, so the next gesture starts
					// clean.
					if(event.getAction() == MotionEvent.ACTION_UP) {
						mMyGestureDetector.statusClean();
					}
				} else {
					mGestureDetector.onTouchEvent(event);

					if(event.getAction() == MotionEvent.ACTION_UP) {
						onUp(v.getId());
						mMyGestureDetector.statusClean();
					}
					retValue = false;
				}
			}
		}

		return retValue;
	}

	@Override
	public void onDown(int id) {
	}

	@Override
	public void onUp(int id) {
		if(mStreamView.getStandAlong() >= 0 && mbShowControl) {
			
		}
	}

	@Override
	public void onTap(int id) {
		
		// Outside quad view a tap on the cover toggles the menu; in quad view this does nothing,
		// and QuadViewGestureDetector handles taps.
		if(!isQuadViewMode) {
	        if(id == VIEWID_STREAMCOVER) {
	            mbShowControl = !mbShowControl;
	            showMenuAll(mbShowControl);
	        } else if(mbShowControl && mStreamView.getStandAlong() >= 0) {

	        }
		}
	}
	
	@Override
	public void onDoubleTab(int viewId) {
		Utils.dLog(TAG, "onDoubleTab() works : " + viewId);
		
		// A double tap first tries to return to the grid, then tries to enlarge the tapped grid
		// cell. In single view with digital zoom, the zoom button ids step the zoom.
		if(!singleToMulti(viewId)) {
			if(mStreamView.getStandAlong() < 0 && viewId == VIEWID_STREAMCOVER) {
				MultiToSingle();
			} else if(mStreamView.getStandAlong() >= 0 && mbUseDigitalZoom) {
				switch(viewId) {
				case R.id.ZoomIn_Button:
					dZoomControl.zoomIn();
					break;
				case R.id.ZoomOut_Button:
					dZoomControl.zoomOut();
					break;
				}
			}
		}
	}

	@Override
	public void onLongPress(int viewId) {
		// A long press switches views the same way as a double tap, without the zoom step.
		if(!singleToMulti(viewId)) {
			if(mStreamView.getStandAlong() < 0 && viewId == VIEWID_STREAMCOVER) {
				MultiToSingle();
			} else if(mStreamView.getStandAlong() >= 0) {

			}
		}
	}
	
	/**
	 * Repeats a camera command every second while a PTZ button is held.
	 * @param reqList
	 * @param CamInfo
	 * @param Params is paramaters.
	 */
	private void startRepeatCommand(final RequestList reqList, final CameraInfo CamInfo, final String...Params) {
		// The task creates a new request on each tick: the first runs at once, then one every 1000
		// ms while the button is held. The previous timer is cancelled first, so only one repeat
		// runs.
		TimerTask t = new TimerTask() {
			@Override
			public void run() {
				new getDataAsyncTask(reqList, CamInfo).execute(Params);
			}
		};

		if(mPTZPressTimer != null) {
			mPTZPressTimer.cancel();
		}
		
		// Scheduled only while the button is still held, so a release that already happened does
		// not leave a repeat running.
		if(touchPTZ) {
			mPTZPressTimer = new Timer();
			mPTZPressTimer.schedule(t, 0, 1000);
		}
	}
	
	/**
	 * Proceeds zoom in command.
	 */
	private void startDigitalZoomIn() {
		// Same pattern as startRepeatCommand, with a local zoom step every 500 ms.
		TimerTask t = new TimerTask() {
			@Override
			public void run() {
				dZoomControl.zoomIn();
			}
		};

		if(mPTZPressTimer != null) {
			mPTZPressTimer.cancel();
		}
		
		if(touchPTZ) {
			mPTZPressTimer = new Timer();
			mPTZPressTimer.schedule(t, 0, 500);
		}
	}
	
	/**
	 * Proceeds zoom out command.
	 */
	private void startDigitalZoomOut() {
		// Same as startDigitalZoomIn, stepping out instead.
		TimerTask t = new TimerTask() {
			@Override
			public void run() {
				dZoomControl.zoomOut();
			}
		};

		if(mPTZPressTimer != null) {
			mPTZPressTimer.cancel();
		}
		
		if(touchPTZ) {
			mPTZPressTimer = new Timer();
			mPTZPressTimer.schedule(t, 0, 500);
		}
	}
	
	/**
	 * Overrides touch events for PTZ control.
	 */
	OnTouchListener mPTZOnTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			// The masked action drops the pointer index bits, so extra fingers do not change the
			// match.
			int action = event.getActionMasked();
			
            switch(action) {
            case MotionEvent.ACTION_DOWN: {
            	touchPTZ = true;
            	
            	int iIndex = mStreamView.getCurCamIndex();
				String cameraUid = mStreamView.getCameraUidFromIndex(iIndex);
				CameraInfo cameraInfo = mStreamView.getCameraInfo(mCameraList, cameraUid);
				
				int viewId = v.getId();
				// With digital zoom active only the zoom buttons act, and they act locally; the
				// other buttons send nothing.
				if(mbUseDigitalZoom) {
					switch(viewId) {
					case R.id.ZoomIn_Button:
						startDigitalZoomIn();
						break;
					case R.id.ZoomOut_Button:
						startDigitalZoomOut();
						break;
					}

				} else {
					// Camera commands: in quad view the first parameter is the selected quadrant's
					// 1-based channel. When flipped, left and right, and up and down, are swapped
					// so the command matches the flipped picture.
					switch(viewId) {
					case R.id.ZoomIn_Button:
						if(isQuadViewMode) {
							startRepeatCommand(RequestList.QVZoomInAndStop, cameraInfo, ""+(focusSelectIndex[focusModeByFlip][focusDrawIndex]+1), cameraUid);
						} else {
							startRepeatCommand(RequestList.ZoomInAndStop, cameraInfo, cameraUid);
						}
						break;
					case R.id.ZoomOut_Button:
						if(isQuadViewMode) {
							startRepeatCommand(RequestList.QVZoomOutAndStop, cameraInfo, ""+(focusSelectIndex[focusModeByFlip][focusDrawIndex]+1), cameraUid);
						} else {
							startRepeatCommand(RequestList.ZoomOutAndStop, cameraInfo, cameraUid);
						}
						break;
					case R.id.FocusNear_Button:
						if(isQuadViewMode) {
							startRepeatCommand(RequestList.QVFocusNearAndStop, cameraInfo, ""+(focusSelectIndex[focusModeByFlip][focusDrawIndex]+1), cameraUid);
						} else {
							startRepeatCommand(RequestList.FocusNearAndStop, cameraInfo, cameraUid);
						}
						break;
					case R.id.FocusFar_Button:
						if(isQuadViewMode) {
							startRepeatCommand(RequestList.QVFocusFarAndStop, cameraInfo, ""+(focusSelectIndex[focusModeByFlip][focusDrawIndex]+1), cameraUid);
						} else {
							startRepeatCommand(RequestList.FocusFarAndStop, cameraInfo, cameraUid);
						}
						break;
					case R.id.PanLeft_Button:
						if(mbFlip) {
							if(isQuadViewMode) {
								startRepeatCommand(RequestList.QVMoveRightAndStop, cameraInfo, ""+(focusSelectIndex[focusModeByFlip][focusDrawIndex]+1), cameraUid);
							} else {
								startRepeatCommand(RequestList.MoveRightAndStop, cameraInfo, cameraUid);
							}
						} else {
							if(isQuadViewMode) {
								startRepeatCommand(RequestList.QVMoveLeftAndStop, cameraInfo, ""+(focusSelectIndex[focusModeByFlip][focusDrawIndex]+1), cameraUid);
							} else {
								startRepeatCommand(RequestList.MoveLeftAndStop, cameraInfo, cameraUid);
							}
						}
						break;
					case R.id.PanRight_Button:
						if(mbFlip) {
							if(isQuadViewMode) {
								startRepeatCommand(RequestList.QVMoveLeftAndStop, cameraInfo, ""+(focusSelectIndex[focusModeByFlip][focusDrawIndex]+1), cameraUid);
							} else {
								startRepeatCommand(RequestList.MoveLeftAndStop, cameraInfo, cameraUid);
							}
						} else {
							if(isQuadViewMode) {
								startRepeatCommand(RequestList.QVMoveRightAndStop, cameraInfo, ""+(focusSelectIndex[focusModeByFlip][focusDrawIndex]+1), cameraUid);
							} else {
								startRepeatCommand(RequestList.MoveRightAndStop, cameraInfo, cameraUid);
							}
						}
						break;
					case R.id.TiltUp_Button:
						if(mbFlip) {
							if(isQuadViewMode) {
								startRepeatCommand(RequestList.QVMoveDownAndStop, cameraInfo, ""+(focusSelectIndex[focusModeByFlip][focusDrawIndex]+1), cameraUid);
							} else {
								startRepeatCommand(RequestList.MoveDownAndStop, cameraInfo, cameraUid);
							}
						} else {
							if(isQuadViewMode) {
								startRepeatCommand(RequestList.QVMoveUpAndStop, cameraInfo, ""+(focusSelectIndex[focusModeByFlip][focusDrawIndex]+1), cameraUid);
							} else {
								startRepeatCommand(RequestList.MoveUpAndStop, cameraInfo, cameraUid);
							}
						}
						break;
					case R.id.TiltDown_Button:
						if(mbFlip) {
							if(isQuadViewMode) {
								startRepeatCommand(RequestList.QVMoveUpAndStop, cameraInfo, ""+(focusSelectIndex[focusModeByFlip][focusDrawIndex]+1), cameraUid);
							} else {
								startRepeatCommand(RequestList.MoveUpAndStop, cameraInfo, cameraUid);
							}
						} else {
							if(isQuadViewMode) {
								startRepeatCommand(RequestList.QVMoveDownAndStop, cameraInfo, ""+(focusSelectIndex[focusModeByFlip][focusDrawIndex]+1), cameraUid);
							} else {
								startRepeatCommand(RequestList.MoveDownAndStop, cameraInfo, cameraUid);
							}
						}
						break;
					}
				}
				
            } break;
            
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
            	// Release or cancel stops the repeat and drops the timer.
            	touchPTZ = false;
            	
            	if(mPTZPressTimer != null)
            		mPTZPressTimer.cancel();
            	
            	mPTZPressTimer = null;
            } break;
            }
            
			// Returning false lets the button's own touch handling run, such as its pressed state.
			return false;
		}
	};
	
	public boolean onTouchSingleChannel(View v, MotionEvent event) {
		Utils.dLog(TAG,"############ onTouchSingleChannel()");
		boolean retValue = true;
		if(mStreamView.getStandAlong() < 0)
			retValue = false;
		else {
			int index = mStreamView.getCurCamIndex();
			String channel = mStreamView.getCameraUidFromIndex(index);
			
			// While digital zoom is active on a playing camera, every event goes to the zoom
			// control instead of the PTZ gestures.
			if(mbUseDigitalZoom && mStreamView.isPlaying(channel)) {
				dZoomControl.setEvent(event);
			} else {
				int action = event.getAction();
				int actionCode = action & MotionEvent.ACTION_MASK;
				switch (actionCode) {
				case MotionEvent.ACTION_DOWN: {
					// MultiTouchControl tracks one- and two-finger movement. On release it
					// classifies the movement into one action, which sends a single move or zoom
					// command.
					mMultiTouchControl.Down((int)event.getX(0), (int)event.getY(0));
					// A press outside the movable area unlocks touch movement and is not consumed.
					if(!mStreamView.isValidMove((int)event.getX(),(int)event.getY())) {
						mStreamView.touchMoveLock(false);
						retValue = false;
					}else {
						mfTouchStartX = event.getX();
						mStreamView.touchMoveLock(true);
					}
				} break;
				case MotionEvent.ACTION_UP: {
					mStreamView.touchMoveLock(false);
					mMultiTouchControl.Up((int)event.getX(0),(int)event.getY(0));
					// Refreshes the menu after the gesture ends.
					showMenuAll(mbShowControl);
					
					int iIndex = mStreamView.getCurCamIndex();
					String cameraUid = mStreamView.getCameraUidFromIndex(iIndex);
					CameraInfo cameraInfo = mStreamView.getCameraInfo(mCameraList, cameraUid);
					
					// Moves need mbPtzEnable and are swapped when flipped, as with the buttons.
					switch(mMultiTouchControl.GetAction()) {
					case MultiTouchControl.ACT_LEFT: {
						if(mbPtzEnable) {
							if(mbFlip) {
								if(isQuadViewMode) {
									new getDataAsyncTask(RequestList.QVMoveRightAndStop, cameraInfo).execute(""+(focusSelectIndex[focusModeByFlip][focusDrawIndex]+1), cameraUid);
								} else {
									new getDataAsyncTask(RequestList.MoveRightAndStop, cameraInfo).execute(cameraUid);
								}
							} else {
								if(isQuadViewMode) {
									new getDataAsyncTask(RequestList.QVMoveLeftAndStop, cameraInfo).execute(""+(focusSelectIndex[focusModeByFlip][focusDrawIndex]+1), cameraUid);
								} else {
									new getDataAsyncTask(RequestList.MoveLeftAndStop, cameraInfo).execute(cameraUid);
								}
							}
						}
					} break;
					case MultiTouchControl.ACT_RIGHT: {
						if(mbPtzEnable) {
							if(mbFlip) {
								if(isQuadViewMode) {
									new getDataAsyncTask(RequestList.QVMoveLeftAndStop, cameraInfo).execute(""+(focusSelectIndex[focusModeByFlip][focusDrawIndex]+1), cameraUid);
								} else {
									new getDataAsyncTask(RequestList.MoveLeftAndStop, cameraInfo).execute(cameraUid);
								}
							} else {
								if(isQuadViewMode) {
									new getDataAsyncTask(RequestList.QVMoveRightAndStop, cameraInfo).execute(""+(focusSelectIndex[focusModeByFlip][focusDrawIndex]+1), cameraUid);
								} else {
									new getDataAsyncTask(RequestList.MoveRightAndStop, cameraInfo).execute(cameraUid);
								}
							}
						}
					} break;
					case MultiTouchControl.ACT_UP: {
						if(mbPtzEnable) {
							if(mbFlip) {
								if(isQuadViewMode) {
									new getDataAsyncTask(RequestList.QVMoveDownAndStop, cameraInfo).execute(""+(focusSelectIndex[focusModeByFlip][focusDrawIndex]+1), cameraUid);
								} else {
									new getDataAsyncTask(RequestList.MoveDownAndStop, cameraInfo).execute(cameraUid);
								}
							} else {
								if(isQuadViewMode) {
									new getDataAsyncTask(RequestList.QVMoveUpAndStop, cameraInfo).execute(""+(focusSelectIndex[focusModeByFlip][focusDrawIndex]+1), cameraUid);
								} else {
									new getDataAsyncTask(RequestList.MoveUpAndStop, cameraInfo).execute(cameraUid);
								}
							}
						}
					} break;
					case MultiTouchControl.ACT_DOWN: {
						if(mbPtzEnable) {
							if(mbFlip) {
								if(isQuadViewMode) {
									new getDataAsyncTask(RequestList.QVMoveUpAndStop, cameraInfo).execute(""+(focusSelectIndex[focusModeByFlip][focusDrawIndex]+1), cameraUid);
								} else {
									new getDataAsyncTask(RequestList.MoveUpAndStop, cameraInfo).execute(cameraUid);
								}
							} else {
								if(isQuadViewMode) {
									new getDataAsyncTask(RequestList.QVMoveDownAndStop, cameraInfo).execute(""+(focusSelectIndex[focusModeByFlip][focusDrawIndex]+1), cameraUid);
								} else {
									new getDataAsyncTask(RequestList.MoveDownAndStop, cameraInfo).execute(cameraUid);
								}
							}
						}
					} break;
					case MultiTouchControl.ACT_ZOOM_IN: {
						// Zoom commands are skipped only when PTZ is off and digital zoom is on;
						// unlike moves, they are not otherwise gated by mbPtzEnable.
						if(!mbPtzEnable && mbUseDigitalZoom) {
						} else {
							if(isQuadViewMode) {
								new getDataAsyncTask(RequestList.QVZoomInAndStop, cameraInfo).execute(""+(focusSelectIndex[focusModeByFlip][focusDrawIndex]+1), cameraUid);
							} else {
								new getDataAsyncTask(RequestList.ZoomInAndStop, cameraInfo).execute(cameraUid);
							}
						}
					} break;
					case MultiTouchControl.ACT_ZOOM_OUT: {
						if(!mbPtzEnable && mbUseDigitalZoom) {
						} else {
							if(isQuadViewMode) {
								new getDataAsyncTask(RequestList.QVZoomOutAndStop, cameraInfo).execute(""+(focusSelectIndex[focusModeByFlip][focusDrawIndex]+1), cameraUid);
							} else {
								new getDataAsyncTask(RequestList.ZoomOutAndStop, cameraInfo).execute(cameraUid);
							}
						}
					} break;
					}
				} break;
				// The second finger's coordinates come from pointer index 1.
				case MotionEvent.ACTION_POINTER_DOWN: {
					mMultiTouchControl.MultiDown((int)event.getX(0),(int)event.getY(0),(int)event.getX(1),(int)event.getY(1));
				} break;
				case MotionEvent.ACTION_POINTER_UP: {
					mMultiTouchControl.MultiUp((int)event.getX(0),(int)event.getY(0),(int)event.getX(1),(int)event.getY(1));
				} break;
				case MotionEvent.ACTION_MOVE: {
					if(event.getPointerCount() > 1) {
						mMultiTouchControl.MultiMove((int)event.getX(0),(int)event.getY(0),(int)event.getX(1),(int)event.getY(1));
					} else {
						mMultiTouchControl.Move((int)event.getX(0),(int)event.getY(0));
					}
				} break;
				}
			}
		}
		return retValue;
	}

	public boolean onTouchMultiChannel(View v, MotionEvent event) {
		boolean retValue = false;
		Utils.dLog(TAG,"############ onTouchMultiChannel()");
		// Swiping is off while the menu is shown.
		if(mbShowControl)
			return retValue;
		
		int action = event.getAction();
		int actionCode = action & MotionEvent.ACTION_MASK;
		float posX = event.getX();
		float posY = event.getY();
		switch (actionCode) {
		case MotionEvent.ACTION_DOWN: {
			if(!mStreamView.isValidMove((int)posX ,(int)posY)) { // touch outside the movable area
				mStreamView.touchMoveLock(false);
				retValue = false;
			}else {
				// A press inside the movable area starts a drag from this x.
				mfTouchStartX = event.getX();
				mStreamView.touchMoveLock(true);
				retValue = true;
			}
		} break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			// Release or cancel calls swipeScreen, resets the cover offset with -1 and pushes the
			// new first index to the cover.
			mStreamView.swipeScreen();
			mStreamView.touchMoveLock(false);
			mStreamCover.setLocation(-1);
			mStreamStartIndex = mStreamView.getStartIndex();
			setStreamCoverStartIndex(mStreamStartIndex);
			retValue = true;
			
		} break;
		case MotionEvent.ACTION_MOVE: {
			if (mStreamView.isTouchMoveLock())  {
				// The drag offset is the current x minus the start x; for example, moving from 300
				// to 120 gives -180. The cover applies it and returns a left margin, which is
				// added for the stream view.
				mfTouchMoveX = (int)(posX - mfTouchStartX);
				int streamCoverLeftMargin = mStreamCover.setLocation(mfTouchMoveX);
				mStreamView.setLocation(mfTouchMoveX + streamCoverLeftMargin);	
			}
			retValue = true;
		} break;
		}
		return retValue;
	}

	/*******************************  Handler----Display Channel  ************************************/
	
	/**
	 * Handles messages from the stream view and the network receiver.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Nothing is handled once mbExit is set, so messages arriving after pause or during
			// shutdown do not touch views.
			if(mbExit == false) {
				switch(msg.what) {
				case TheApp.SHOW_CONTROL_MSG: {
					showMenuAll(mbShowControl);
				} break;
				case TheApp.CAPTURE_MSG: {
					removeDialog(ALERTID_CAPTURE);
					// The capture progress dialog is removed whatever the result.
					if(msg.arg2 == AbstractMesh.CAPTURE_SUCCESS) {
						DialogUtils.ShowToast(LivePlayerActivity.this, R.string.Capture_Success);
					} else if(msg.arg2 == AbstractMesh.CAPTURE_FAIL) {
						DialogUtils.ShowToast(LivePlayerActivity.this, R.string.Capture_Fail);
					}
				} break;
				case TheApp.SHOW_TOAST_MSG: {
					DialogUtils.ShowToast(LivePlayerActivity.this, msg.arg1);
				} break;
				case TheApp.MJPEG_2040POVER: {
					Toast.makeText(LivePlayerActivity.this,R.string.Panorama_MJPEG_Camera, Toast.LENGTH_LONG).show();
				} break;
				case TheApp.MEGA_PIXEL_CHECK: {
					DialogUtils.ShowToast(LivePlayerActivity.this, R.string.MegaPixel_DVR);
				} break;
				case TheApp.CLOSE_CHANNEL: {
					mStreamView.close((String)msg.obj);
				} break;
				case TheApp.NO_LIVE_PERMISSION: {
					DialogUtils.ShowToast(LivePlayerActivity.this, R.string.No_Permission_Live);
				} break;
				case TheApp.NETWORKRECEIVER_MSG: {
					switch(msg.arg1) {
					// On disconnection: show a dialog whose OK shuts down, mark the video as lost
					// and close the streams.
					case NetworkReceiver.NETWORK_DISCONNECTED: {
						DialogInterface.OnClickListener mOnClickListener = new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								mbExit = true;
								backgroundShutdownProgress();
							}
						};
						DialogUtils.DialogOK(LivePlayerActivity.this ,android.R.drawable.ic_dialog_alert, R.string.Network_Disconnected_try_again, mOnClickListener, true );
					    mStreamView.setLossVideo(true);
					    mStreamView.close();
					} break;
					}
				} break;
				case TheApp.CHANGE_RECOMMAND_PROFILE: {
					int standalong = mStreamView.getStandAlong();
					// The recommended resolution hint is shown only in single view.
					if(standalong >= 0) {
						DialogUtils.ShowToast(LivePlayerActivity.this, R.string.Recommand_Resolution);
					}
				} break;
				case TheApp.CHANGE_DISPLAY_TIME: {
					// Clock tick from the thread in setDisplayNameTime; a stopped clock clears the
					// text.
					if(!isDisplay) {
						txDisplayTime.setText("");
					} else {
						txDisplayTime.setText(mCurrentTime);
					}
				} break;
				}
			}
		}
	};
	
	/**
	 * Passes touches to the quad view gesture detector while quad view is active.
	 */
	OnTouchListener mOnTouchListener = new OnTouchListener() {

		// Turns quad view off when PTZ is not allowed, and reports the touch as consumed only when
		// the quad view detector received it.
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean isQuadViewTouchEvent = false;
			
			int index = mStreamView.getCurCamIndex();
	        String cameraUid = mStreamView.getCameraUidFromIndex(index);
	        boolean bPlay = mStreamView.isPlaying(cameraUid);
	        
			if(!mbPtzEnable) {
				isQuadViewMode = false;
			}
			
			if(isQuadViewMode && bPlay) {
				if(mQuadViewGestureDetector == null) {
					mMyQuadViewGestureDetector = new QuadViewGestureDetector();
					mQuadViewGestureDetector = new GestureDetector(LivePlayerActivity.this, mMyQuadViewGestureDetector);
				}
				
				mQuadViewGestureDetector.onTouchEvent(event);
				isQuadViewTouchEvent = true;
			}
			
			return isQuadViewTouchEvent;
		}
		
	};
}
