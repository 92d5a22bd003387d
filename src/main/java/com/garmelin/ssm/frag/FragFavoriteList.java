/*
 * Shows the favorite camera groups stored for the current server as a list that can be reordered
 * by dragging, and has three modes: plain list, delete and edit. Every onResume rebuilds the list
 * from the database through resetContentList and setListView. The two buttons and the back key
 * switch curMode and push it into the adapter. Tapping an item in list mode starts
 * SetForPlayerAsyncTask, which fetches permissions and camera details over the network, parses
 * them through getMapParserForPlayer and hands the outcome to resHandler, which calls the
 * SiteListCallback. Deletion runs on a worker thread and reports back through the same handler,
 * and each drop rewrites every row's sequence in the database.
 */
package com.garmelin.ssm.frag;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garmelin.ssm.R;
import com.garmelin.ssm.TheApp;
import com.garmelin.ssm.common.AccountInfo;
import com.garmelin.ssm.common.CameraInfo;
import com.garmelin.ssm.common.DialogUtils;
import com.garmelin.ssm.common.MediaGatewayInfo;
import com.garmelin.ssm.common.OnBackButtonPressed;
import com.garmelin.ssm.common.SiteGuidInfo;
import com.garmelin.ssm.db.DbManager;
import com.garmelin.ssm.live.FavoriteAdapter;
import com.garmelin.ssm.live.FavoriteData;
import com.garmelin.ssm.login.ServerInfo;
import com.garmelin.ssm.util.Tools;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.samsung.techwin.ssm.control.CommonProperties.ErrorCode;
import com.samsung.techwin.ssm.control.CommonProperties.RequestList;
import com.samsung.techwin.ssm.control.NetworkController;
import com.samsung.techwin.ssm.util.Utils;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * setCallback must be called before any button, the back key or a load with no rows reaches
 * sitelistCallback, because each of those paths calls it without a null check.
 */
public class FragFavoriteList extends Fragment implements OnBackButtonPressed {
	private static final String TAG = "FragFavoriteList";
	private int	mIdx			= 0;
	private View	vFavoriteList;
	private DragSortListView mListView = null;
	DragSortController	dragController = null;
	ArrayList<Object> mContentList = null;
	
	private FavoriteAdapter mFavoriteListAdapter;
	private TextView			tvEmptyList;
	private Button leftButton;
	private Button rightButton;
	
	/** 카메라 정보 */
	private ArrayList<CameraInfo> mPlayCameraList = null;
	
	/**
	 * Rows loaded from the database, shared by reference with mFavoriteListAdapter, so an adapter
	 * position is an index into this list; resetContentList replaces the list along with the
	 * adapter.
	 */
	private ArrayList<FavoriteData> mFavoriteList = new ArrayList<FavoriteData>();

	// 111: list, 222: delete, 333: edit
	private int curMode = FavoriteAdapter.MODE_NONE;

	/**
	 * Message codes for resHandler: show an error toast, hand the loaded cameras to the host, and
	 * refresh after a delete.
	 */
	private final int MSGTYPE_TOAST =	10001;
	private final int MSGTYPE_PLAY =	10002;
	private final int MSGTYPE_DELETE =	10003;
	
	/**
	* 목록처리 handler
	*/
	private static class MainHandler extends Handler {
		/**
		 * A weak reference, so a pending message such as the delayed delete refresh does not keep
		 * the fragment alive; if the fragment is gone, the message is dropped.
		 */
		private final WeakReference<FragFavoriteList> mFragment;
		public MainHandler (FragFavoriteList fragment) {
			mFragment = new WeakReference<FragFavoriteList>(fragment);
		}
		@Override
		public void handleMessage (Message msg) {
			FragFavoriteList manager = mFragment.get();
			if (manager != null) {
				manager.handleMessage(msg);
			}
		}
	}
	/**
	 * The no-argument Handler constructor binds to the looper of the thread that builds the
	 * fragment, so handleMessage runs there and may touch views even when the message comes from a
	 * background thread.
	 */
	private final MainHandler resHandler = new MainHandler(this);
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle baseBundle = this.getArguments();
		
		if (baseBundle != null) {
			// Falls back to 0 when the "index" argument is absent.
			mIdx = baseBundle.getInt("index", 0);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
		vFavoriteList = inflater.inflate(R.layout.favorite_list, container, false);
		return vFavoriteList;
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so vFavoriteList is already inflated when setInit looks up its
		// child views.
		setInit();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads from the database on every resume, keeping the current curMode.
		resetContentList();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		System.gc();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();		
	}
	
	private void setInit(){
		TheApp.setRequestedOrientation(getActivity());
		
		leftButton = (Button) vFavoriteList.findViewById(R.id.btnLeft);
		rightButton = (Button) vFavoriteList.findViewById(R.id.btnRight);
		leftButton.setOnClickListener(mOnClickListener);
		rightButton.setOnClickListener(mOnClickListener);
		
		leftButton.setText(R.string.Edit);
		rightButton.setText(R.string.Delete);

		tvEmptyList = (TextView) vFavoriteList.findViewById(R.id.txEmptyList);
		tvEmptyList.setText(R.string.EmptyFavoriteList);
		tvEmptyList.setVisibility(View.GONE);
		
		mListView = (DragSortListView)vFavoriteList.findViewById(R.id.DeviceListView);
		// Multiple choice is set only here; resetContentList, which runs later in onResume,
		// switches the list to single choice.
		mListView.setChoiceMode(DragSortListView.CHOICE_MODE_MULTIPLE);
		
		// 드래그 할수 있게 처리하는 코드
		dragController = new DragSortController(mListView);
        // Dragging starts only from the SortImage handle and stays off until the Edit button
        // enables sorting.
        dragController.setDragHandleId(R.id.SortImage);
        dragController.setSortEnabled(false);
        mListView.setFloatViewManager(dragController);
        mListView.setOnTouchListener(dragController);
        // Each completed drag goes to mDropListener, which writes the new order to the database.
        mListView.setDropListener(mDropListener);
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View buttonView) {
			// The left button has three roles: in list mode it enters edit mode, in edit mode it
			// returns to list mode, and in delete mode it asks for confirmation before deleting
			// the checked rows.
			if(buttonView.getId() == R.id.btnLeft){
				if (curMode == FavoriteAdapter.MODE_NONE) {
					sitelistCallback.setMainPageTitle(getString(R.string.Edit_Favorite));
					rightButton.setVisibility(View.GONE);
					leftButton.setText(R.string.OK);

					// Dragging is allowed only while in edit mode; the MODE_EDIT branch below
					// turns it off again.
					dragController.setSortEnabled(true);
					
					curMode = FavoriteAdapter.MODE_EDIT;
					mFavoriteListAdapter.setListMode(curMode);
					
					leftButton.setEnabled(true);
				} else if (curMode == FavoriteAdapter.MODE_EDIT) {
					sitelistCallback.setMainPageTitle(getString(R.string.Favorite_List));
					rightButton.setVisibility(View.VISIBLE);
					leftButton.setText(R.string.Edit);
					rightButton.setText(R.string.Delete);
					
					dragController.setSortEnabled(false);
					
					curMode = FavoriteAdapter.MODE_NONE;
					mFavoriteListAdapter.setListMode(curMode);
												
				} else if (curMode == FavoriteAdapter.MODE_DELETE) {
					DialogInterface.OnClickListener mOnClickListener = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							deleteFavoriteItem();
							sitelistCallback.setMainPageTitle(getString(R.string.Favorite_List));
						}
					};
					// Deletion runs only from the positive button; a null negative listener just
					// closes the dialog.
					DialogUtils.DialogYesNo(getActivity(),
							android.R.drawable.ic_menu_delete,
							R.string.Delete_Favorite, R.string.Select_Delete_Favorite,
							mOnClickListener, null);

				}				
			}else if(buttonView.getId() == R.id.btnRight){
				// The right button enters delete mode from list mode; in any other mode it acts as
				// Cancel. Edit mode hides this button, so in practice it cancels delete mode.
				if (curMode == FavoriteAdapter.MODE_NONE) {
					sitelistCallback.setMainPageTitle(getString(R.string.Delete_Favorite));
					leftButton.setText(R.string.OK);
					rightButton.setText(R.string.Cancel);
					
					curMode = FavoriteAdapter.MODE_DELETE;
					// OK stays disabled until something is checked. With exactly one favorite,
					// that row is pre-checked and OK is enabled; with zero rows it stays disabled.
					leftButton.setEnabled(false);
					
					if(mFavoriteList.size() == 0){
						leftButton.setEnabled(false);
					}else if(mFavoriteList.size() == 1){
						mFavoriteListAdapter.setChecked(0);
						leftButton.setEnabled(true);
					}
					
					mFavoriteListAdapter.setListMode(curMode);

				}else {					
					sitelistCallback.setMainPageTitle(getString(R.string.Favorite_List));
					leftButton.setText(R.string.Edit);
					rightButton.setText(R.string.Delete);
					leftButton.setEnabled(true);
					// Clears every check before leaving delete mode, so stale selections do not
					// carry into the next delete.
					mFavoriteListAdapter.setAllChecked(false);
					
					curMode = FavoriteAdapter.MODE_NONE;
					mFavoriteListAdapter.setListMode(curMode);
					
				}
			}
		}
	};

	/**
	 * In edit or delete mode, the back key restores the list-mode title and buttons and clears the
	 * checks; only in list mode does it ask the host to finish.
	 */
	public void onBackPressed() {
		Utils.dLog(TAG, "onBackPressed()");
		if (curMode != FavoriteAdapter.MODE_NONE) {
			sitelistCallback.setMainPageTitle(getString(R.string.Favorite_List));
			leftButton.setText(R.string.Edit);
			rightButton.setText(R.string.Delete);
			leftButton.setEnabled(true);
			rightButton.setVisibility(View.VISIBLE);
			
			mFavoriteListAdapter.setAllChecked(false);
			curMode = FavoriteAdapter.MODE_NONE;
			mFavoriteListAdapter.setListMode(curMode);
		} else {
			sitelistCallback.appFinish();
		}
	}
	
	/**
	 * 목록처리핸들러
	 * @param message 메세지정보 
	 */
	private void handleMessage(Message message) {
		// Runs on the handler's looper. An error message id of -1 means the ErrorCode has no text,
		// so no toast is shown.
		if (message.what == MSGTYPE_TOAST) {
			ErrorCode errCode = (ErrorCode)message.obj;
			if (errCode.getErrorMessage() != -1) {
				DialogUtils.ShowToast(getActivity(), errCode.getErrorMessage());
			}
		} else if (message.what == MSGTYPE_PLAY) {
			String titleName = (String)message.obj;
			// mPlayCameraList was filled by doInBackground before this message was sent.
			sitelistCallback.selectCb(mPlayCameraList, titleName);
		} else if (message.what == MSGTYPE_DELETE) {
			// Returns to list mode and reloads from the database, so the deleted rows disappear
			// from the view.
			sitelistCallback.setMainPageTitle(getString(R.string.Favorite_List));
			leftButton.setText(R.string.Edit);
			rightButton.setText(R.string.Delete);		
			curMode = FavoriteAdapter.MODE_NONE;
			mFavoriteListAdapter.setListMode(curMode);
			resetContentList();
		}
	}
	
	/**
	 * Implemented by the host: page title, finishing, playing a chosen camera list, and being told
	 * that no favorites exist.
	 */
	public interface SiteListCallback {
		void setMainPageTitle(String title);
		void appFinish();
		void selectCb(ArrayList<CameraInfo> ci, String titleName);
		void noDataCb();
	}
	private SiteListCallback sitelistCallback;

	public void setCallback(SiteListCallback cb) {
		sitelistCallback = cb;
	}

	
	/**
	 * resetContentList
	 */
	private void resetContentList(){
		// Builds a fresh list and adapter each time, so the view never keeps rows from an earlier
		// load. The click listener is set again after the adapter is replaced.
		mListView.removeAllViewsInLayout();
		mFavoriteList = new ArrayList<FavoriteData>();
		mFavoriteListAdapter = new FavoriteAdapter(getActivity(), mFavoriteList);
		mFavoriteListAdapter.setListMode(curMode);
		mListView.setAdapter(mFavoriteListAdapter);
		mListView.setChoiceMode(DragSortListView.CHOICE_MODE_SINGLE);
		setListView();
		mListView.setOnItemClickListener(mItemClickListener);
	}
	
	private void setListView(){
		ServerInfo info = AccountInfo.getServerInfo();
		// Favorites are stored per server, keyed by the current server's row id.
		Cursor c = DbManager.selectFavoriteList(info.getRowId());

		// A null or empty cursor reports noDataCb to the host; tvEmptyList is then shown below
		// because mFavoriteList stays empty.
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			do {
				FavoriteData obj = new FavoriteData();
				obj.rowId = c.getInt(c.getColumnIndex("rowid"));
				obj.thumbnail = c.getBlob(c.getColumnIndex("thumbnail"));
				
				byte[] favoCameraTemp = c.getBlob(c.getColumnIndex("camera_uid"));
				// The camera_uid column holds a serialized String array of camera UIDs, restored
				// here through Tools.
				obj.cameraUid = (String[])(Tools.byteArrayToObject(favoCameraTemp));
				obj.comment = c.getString(c.getColumnIndex("comment"));
				
				obj.sequence = c.getInt(c.getColumnIndex("sequence"));
				
				mFavoriteList.add(obj);
				mFavoriteListAdapter.notifyDataSetChanged();
			} while (c.moveToNext());
		} else {
			sitelistCallback.noDataCb();
		}
		// Closed whether rows were read or not, as long as the query returned a cursor.
		if (c != null) {
			c.close();
		}
		
		if(mFavoriteList.size() <= 0){
			tvEmptyList.setVisibility(View.VISIBLE);
		}else{
			tvEmptyList.setVisibility(View.GONE);
		}
	}
	
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
			// The adapter's mode decides what a tap does: edit the comment, toggle a check, or
			// load the favorite's cameras for playback.
			if (mFavoriteListAdapter.isEditMode()) {// edit mode
				editComment(position);
			}else if(mFavoriteListAdapter.isDeleteMode()) {	// delete mode
				mFavoriteListAdapter.setChecked(position);
				// OK is enabled only while at least one row is checked.
				if(mFavoriteListAdapter.isAllCheckedFalse()){
					vFavoriteList.findViewById(R.id.btnLeft).setEnabled(false);
				}else{
					vFavoriteList.findViewById(R.id.btnLeft).setEnabled(true);
				}				
				mFavoriteListAdapter.notifyDataSetChanged();
			}else {	// list mode
				// The favorite's comment becomes the title passed to selectCb once the cameras
				// have loaded.
				new SetForPlayerAsyncTask(mFavoriteList.get(position).comment, 
						mFavoriteList.get(position).cameraUid).execute();
			}			
		}
	};
	
	/**
	 * editComment
	 */
	private void editComment(final int position){
		// Opens a text dialog prefilled with the comment. An empty entry shows a toast and reopens
		// the dialog; otherwise the database is updated first and then the in-memory row.
		AlertDialog.Builder addMemoDlg = new AlertDialog.Builder(getActivity());
		
		LayoutInflater factory = LayoutInflater.from(getActivity());
		final View textEntryView = factory.inflate(R.layout.bookmark_add, null);
		final EditText e = (EditText) textEntryView.findViewById(R.id.Memo_EditText);
		e.setText(mFavoriteList.get(position).comment);
		// Puts the cursor at the end of the existing text.
		e.setSelection(e.getText().length());
		
		// Captured before the dialog opens, so the database update targets the row that was
		// tapped.
		final int rowId = mFavoriteList.get(position).rowId;
		
		addMemoDlg.setView(textEntryView);
		addMemoDlg.setTitle(R.string.Edit_Favorite);
		addMemoDlg.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (e.getText().toString().length() < 1) {
					DialogUtils.ShowToast(getActivity(),R.string.Enter_Favorite_Memo);
					editComment(position);
				}else{
					DbManager.updateFavoriteComment(rowId,	e.getText().toString());
					mFavoriteList.get(position).comment = e.getText().toString();
					mFavoriteListAdapter.notifyDataSetChanged();
				}
				
			}
		});
		addMemoDlg.setNegativeButton(R.string.Cancel, null);
		AlertDialog ad = addMemoDlg.show();
		// Forces the soft keyboard open as soon as the dialog is shown.
		ad.getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		
	}
	
	/**
	 * delete
	 */
	private void deleteFavoriteItem() {
		// For each checked position, deletes the database row and the thumbnail file, which is
		// identified by the server row id and the favorite row id. mFavoriteList is not changed
		// here, so the positions stay valid until the refresh reloads the list.
		new Thread(new Runnable() {
			@Override
			public void run() {
				ServerInfo info;
				ArrayList<Integer> checkedList = mFavoriteListAdapter.getCheckedList();
				for (int i = 0 ; i<checkedList.size() ; i++) {				
					int position = checkedList.get(i);
					info = AccountInfo.getServerInfo();
					int serverRowId = info.getRowId();
					int rowId = mFavoriteList.get(position).rowId;
					
					DbManager.deleteFavoriteItem(rowId);
					Tools.deleteThumbnailFile(getActivity(), serverRowId, rowId);
				}
				
				Message msg = new Message();
				msg.what = MSGTYPE_DELETE;
				// The refresh message is posted 500 ms later and reloads the list on the handler's
				// thread.
				resHandler.sendMessageDelayed(msg, 500);
			}					
		}).start();
	}
	
	 /**
     * RequestList에 대응하는 결과 데이터 파싱.
     * @param resMessage - RequestList 응답 메세지
     * @param object - CameraInfo. 생성자를 호출하기 위해서 넘겨주는 값. GetComponentDetail의 변환을 위해 필요
     */
	private Object getMapParserForPlayer(Message resMessage, Object object) {
		// Returns a parsed object on success; otherwise, or when nothing was parsed, it returns an
		// ErrorCode. DEVICE_NG is the default.
		ErrorCode errorCode = ErrorCode.DEVICE_NG;
		Object resObj = null;

		try {
			HashMap<String, Object> resMap = new HashMap<String, Object>();
			// For these statuses the body carries a "code". Every ErrorCode is tested, so the last
			// match wins; with no match the result stays DEVICE_NG.
			if(resMessage.arg1 == 400 || 
			   resMessage.arg1 == 401 ||
			   resMessage.arg1 == 405) {// network or sever error(client error)
				resMap = (HashMap<String, Object>) resMessage.obj;
				String code = String.valueOf(resMap.get("code"));
				for(ErrorCode errCode : ErrorCode.values()) {
					if (errCode.isErrorCode(code)) {
						errorCode = errCode;
					}
				}
			} else if(resMessage.arg1 == HttpURLConnection.HTTP_OK) {// success
				// A 200 response with an empty body means success with no data.
				if(resMessage.obj == null || "".equals(resMessage.obj)) {
					errorCode = ErrorCode.SUCCESS;
					return errorCode;
				} 
				
				// Capability is parsed first; an inactive camera is returned without the rest of
				// its details, and doInBackground skips it.
				if(resMessage.what == RequestList.GetCameraInfo.getWhat()) {
					resMap = (HashMap<String, Object>) resMessage.obj;
					
					CameraInfo newCameraInfo = new CameraInfo();
					newCameraInfo.setCapability(Long.valueOf(String.valueOf(resMap.get("capability"))));
					
					// 비활성화된 카메라는 그대로 반환
					if(newCameraInfo.getActivate() == false) {
						return newCameraInfo;
					}
					
					String name = String.valueOf(resMap.get("name"));				
					String uid = String.valueOf(resMap.get("guid"));
					long capability = Long.valueOf(String.valueOf(resMap.get("capability")));
					String name2 = String.valueOf(resMap.get("name2"));
					String ordering = String.valueOf(resMap.get("ordering"));
					String disable = String.valueOf(resMap.get("disable"));
					String audioOn = String.valueOf(resMap.get("audioOn"));
					String covert = String.valueOf(resMap.get("covert"));
					String videoOn = String.valueOf(resMap.get("videoOn"));
					String PTZCap = String.valueOf(resMap.get("PTZCap"));
					String creatTime = String.valueOf(resMap.get("creatTime"));
					
					// These fields come from maps nested under networkInfo. A missing map throws a
					// NullPointerException, and a missing number becomes the string "null", which
					// fails parseInt; both are caught below and returned as DEVICE_NG.
					int addressType = Integer.parseInt(String.valueOf(((HashMap) resMap.get("networkInfo")).get("addressType")));
					String ddnsID = String.valueOf((((HashMap) resMap.get("networkInfo")).get("ddnsID")));
					boolean useDdns = Boolean.valueOf(String.valueOf(((HashMap) resMap.get("networkInfo")).get("useDdns")));
					String httpAddress = String.valueOf((((HashMap) ((HashMap) resMap.get("networkInfo")).get("addressList")).get("http")));
					String tcpAddress = String.valueOf((((HashMap) ((HashMap) resMap.get("networkInfo")).get("addressList")).get("tcp")));
					String wanAddress = String.valueOf((((HashMap) ((HashMap) resMap.get("networkInfo")).get("addressList")).get("wan")));
					String httpPort = String.valueOf((((HashMap) ((HashMap) resMap.get("networkInfo")).get("portList")).get("httpPort")));
					String tcpPort = String.valueOf((((HashMap) ((HashMap) resMap.get("networkInfo")).get("portList")).get("tcpPort")));
					String wanPort = String.valueOf((((HashMap) ((HashMap) resMap.get("networkInfo")).get("portList")).get("wanPort")));
					
					int highStreamType = Integer.parseInt(String.valueOf((((HashMap) (resMap.get("profile"))).get("high"))));
					int mediumStreamType = Integer.parseInt(String.valueOf((((HashMap) (resMap.get("profile"))).get("medium"))));
					int lowStreamType = Integer.parseInt(String.valueOf((((HashMap) (resMap.get("profile"))).get("low"))));

					int availAudioCodec = 0;					
					
					// 타입 "1" 엔티티의 오디오 코덱 정보 사용
					HashMap subResMap = (HashMap) resMap.get("entities");
					for(int i = 0; i < subResMap.size(); i++) {
						HashMap subEntityResMap = (HashMap) subResMap.get(""+i);
						if("1".equals(String.valueOf(subEntityResMap.get("type")))) {						
							availAudioCodec = Integer.parseInt(String.valueOf(subEntityResMap.get("audioCodecCap")));							
						}
					}		
					
					resObj = new CameraInfo(name, uid, capability, name2, ordering, disable, audioOn, covert, videoOn, PTZCap, creatTime,
							addressType, ddnsID, useDdns, httpAddress, tcpAddress, wanAddress, httpPort, tcpPort, wanPort,
							highStreamType, mediumStreamType, lowStreamType, availAudioCodec);
					
				} else if(resMessage.what == RequestList.GetUserGroupPermission.getWhat()) {
					// The response is keyed "0" to "n-1". Entries are mapped by channelGuid, and
					// doInBackground later looks them up by camera UID.
					HashMap<String, SiteGuidInfo> channelToMap = new HashMap<String, SiteGuidInfo>();
					resMap = (HashMap<String, Object>) resMessage.obj;
					for(int i = 0; i < resMap.size(); i++) {
						HashMap<String, Object> subResMap = (HashMap<String, Object>) resMap.get(i+"");

						String serverGuid = String.valueOf(subResMap.get("serverGuid"));
						String siteGuid = String.valueOf(subResMap.get("siteGuid"));
						String componentGuid = String.valueOf(subResMap.get("componentGuid"));
						String channelGuid = String.valueOf(subResMap.get("channelGuid"));
						int channelType = Integer.parseInt(String.valueOf(subResMap.get("channelType")));
						channelToMap.put(channelGuid, new SiteGuidInfo(serverGuid, siteGuid, componentGuid, channelGuid, channelType));
					}
					
					resObj = channelToMap;
				} else if(resMessage.what == RequestList.GetComponentDetail.getWhat()) {
					// Fills the device fields into the CameraInfo passed in as object and returns
					// that same instance.
					CameraInfo tempCameraInfo = (CameraInfo) object;
					resMap = (HashMap<String, Object>) resMessage.obj;

					tempCameraInfo.setDeviceType(Integer.parseInt(String.valueOf(resMap.get("recorderType"))));
					tempCameraInfo.setDeviceName(String.valueOf(resMap.get("name")));
					tempCameraInfo.setDeviceUID(String.valueOf(resMap.get("guid")));
					
					resObj = tempCameraInfo;
				}
				
				// A 200 response whose request type matches none of the branches leaves resObj
				// null, so SUCCESS is returned.
				errorCode = ErrorCode.SUCCESS;
			} else {// network or sever error(client error)
				errorCode = ErrorCode.DEVICE_NG;
			}
		} catch(Exception e) {
			// Any failure while parsing or casting is logged and reported as DEVICE_NG.
			Utils.dLog(TAG, String.valueOf(e.getMessage()));
			errorCode = ErrorCode.DEVICE_NG;
			return errorCode;
		}
		if(resObj != null) {
			return resObj;
		} else {
			return errorCode;
		}
	}
	
	//--------------------------------------------------------------------------
	// 카메라 정보 가져오는 관련source
	//--------------------------------------------------------------------------		
	class SetForPlayerAsyncTask extends AsyncTask<Void, String, ErrorCode> {
		/**
		 * Shown from onPreExecute until onPostExecute dismisses it.
		 */
		ProgressDialog loadingDialog;
		ServerInfo info = null;
		
		String selTitleName = "";
		boolean bAsyncTaskExcute = false;								//asynctask 실행유무
		String[] cameraUID ;
		
		/**
		 * favoriteName is the title passed on to the player; cameraList holds the UIDs to load.
		 */
		public SetForPlayerAsyncTask(String favoriteName, String[] cameraList) {
			selTitleName = favoriteName;
			cameraUID = cameraList;
		}
		@Override
		protected void onPreExecute() {
			bAsyncTaskExcute = true;
			// Starts at "00 %"; onProgressUpdate replaces the text with each published value.
			loadingDialog = new ProgressDialog(getActivity());
			loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			loadingDialog.setMessage(Html.fromHtml("<big>00 %</big>"));
			loadingDialog.setCancelable(false);
			loadingDialog.show();
			loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					SetForPlayerAsyncTask.this.cancel(true);
				}
			});
			// Read on the UI thread before doInBackground starts, and used for every request in
			// it.
			info = AccountInfo.getServerInfo();
			super.onPreExecute();
		}
		
		@Override
		protected void onProgressUpdate(String... values) {
			// values[0] is the percentage string published by doInBackground.
			loadingDialog.setMessage(Html.fromHtml("<big>" + values[0] + " %</big>"));
			super.onProgressUpdate(values);
		}
		
		@Override
		protected void onPostExecute(ErrorCode result) {
			loadingDialog.dismiss();
			bAsyncTaskExcute = false; 
						
			// A failure becomes a toast message, and success a play message carrying the
			// favorite's title; both go through resHandler.
			if(result.isCodeSuccess() == false) {
				Message msg = new Message();
				msg.what = MSGTYPE_TOAST;
				msg.obj = result;
				
				resHandler.sendMessage(msg);
			} else {
				Message msg = new Message();
				msg.what = MSGTYPE_PLAY;
				msg.obj = selTitleName;
				
				resHandler.sendMessage(msg);
			}
			
			super.onPostExecute(result);
		}
		@Override
		protected ErrorCode doInBackground(Void... Params) {
			ErrorCode errCode = ErrorCode.SUCCESS;
			Message inputMessage = new Message();

			HashMap<String, SiteGuidInfo> channelToMap = null;
			
			// Drops the result of an earlier run before building a new one.
			if (mPlayCameraList != null) {
				mPlayCameraList.clear();
				mPlayCameraList = null;
			}
			// check usergroup permission
			if (cameraUID.length > 0) {
				// The permission request comes first because its channel map decides which cameras
				// can be resolved to a component.
				inputMessage = NetworkController.sendRequestGet(RequestList.GetUserGroupPermission, info, AccountInfo.getLoginInfo().getUserGroupUid());	
				Object parseObj = getMapParserForPlayer(inputMessage, null);
				
				// A successful ErrorCode means an empty permission body. channelToMap then stays
				// null and no camera gets added.
				if(parseObj instanceof ErrorCode) {
					if(!((ErrorCode)parseObj).isCodeSuccess()) {
						errCode = (ErrorCode)parseObj;
						return errCode;
					}
				} else if(parseObj instanceof HashMap) {
					channelToMap = (HashMap<String, SiteGuidInfo>) parseObj;
				}


				// Progress is 10 after the permission step, then i*90/n+10 for each camera. With
				// three cameras that gives 10, 40 and 70; this loop never publishes 100.
				publishProgress("10");				
				// get camera info
				mPlayCameraList = new ArrayList<CameraInfo>();
				for(int i = 0; i < cameraUID.length; i++) {
					publishProgress(""+(i*90/cameraUID.length+10));
					inputMessage = NetworkController.sendRequestGet(RequestList.GetCameraInfo, info, cameraUID[i]);
					// Records the camera's index on the response message.
					inputMessage.arg2 = i;
					parseObj = getMapParserForPlayer(inputMessage, null);
					if(parseObj instanceof ErrorCode) {
						if(!((ErrorCode)parseObj).isCodeSuccess()) {
							errCode = (ErrorCode)parseObj;
							return errCode;
						}
					} else {
						CameraInfo tempCameraInfo = (CameraInfo)parseObj;
						
						// 비활성화된 카메라 사용 금지
						if(tempCameraInfo.getActivate() == false) {
							continue;
						}
						
						// tempCameraInfo 에 deviceUId에 속한 사이트 정보가 필요함.
						if(channelToMap != null && channelToMap.size() > 0 && tempCameraInfo != null && tempCameraInfo.getActivate()) {
							// The permission map is keyed by channel GUID and looked up with the
							// camera UID; cameras without an entry are left out of the play list.
							SiteGuidInfo siteGuidInfo = channelToMap.get(tempCameraInfo.getUID());
							
							if(siteGuidInfo != null) {							
								inputMessage = NetworkController.sendRequestGet(RequestList.GetComponentDetail, info, siteGuidInfo.getComponentGuid());
								Object parseObjTempCameraInfo = getMapParserForPlayer(inputMessage, tempCameraInfo);
								
								if(parseObjTempCameraInfo instanceof ErrorCode) {
									if(!((ErrorCode)parseObjTempCameraInfo).isCodeSuccess()) {
										errCode = (ErrorCode)parseObjTempCameraInfo;
										return errCode;
									}
								} else {							
									tempCameraInfo = (CameraInfo) parseObjTempCameraInfo;

									// Set to the index of the last media gateway whose UID matches
									// the entry's server GUID, or -1 if none matches.
									int mgIndex = -1;
									for(int index = 0; index < AccountInfo.getMediagatewayList().size(); index++) {
										MediaGatewayInfo mediagatewayInfo = AccountInfo.getMediagatewayList().get(index);
										if(mediagatewayInfo.getUID().equals(siteGuidInfo.getServerGuid())) {
											mgIndex = index;
										}
									}
									tempCameraInfo.setMgIndex(mgIndex);								

									mPlayCameraList.add(tempCameraInfo);
								}
							}
						}
					}
				}
			} else {
				// A favorite with no camera UIDs is reported as DEVICE_NG.
				return ErrorCode.DEVICE_NG;
			}
			
			// A cancelled run reports CANCEL even when every request succeeded.
			if(this.isCancelled()) {
				return ErrorCode.CANCEL;
			} else {
				return ErrorCode.SUCCESS;
			}				
		}
	}
	
	/**
	 * Listview icon sort 기능 
	 */
	private DragSortListView.DropListener mDropListener =
	        new DragSortListView.DropListener() {
	            // Moves the row, then saves every row's new index as its sequence, keyed by rowId.
	            // Example: rows A, B, C with drop(0, 2) become B, C, A, saved as B=0, C=1, A=2. A
	            // drop onto the same place writes nothing.
	            public void drop(int from, int to) {
	                if (from != to) {
	                	FavoriteData item = mFavoriteList.remove(from);
	                	mFavoriteList.add(to, item);

	                	SparseIntArray favoriteUpdateList = new SparseIntArray();
	                	//갯수
                    	int listCount = mFavoriteList.size();
                    	for(int temp = 0; temp < listCount; temp++) {	
                    		FavoriteData obj = mFavoriteList.get(temp);
                    		favoriteUpdateList.put(obj.rowId, temp);	                    		
						}
                    	
                    	DbManager.updateFavoriteSequence(favoriteUpdateList);
                    	
	                	
	                	mFavoriteListAdapter.notifyDataSetChanged();
	                }
	            }
	        };
}
