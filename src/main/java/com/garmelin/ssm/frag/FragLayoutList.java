/*
 * Shows a navigable tree of server-side layouts and, when one is tapped, gathers the camera
 * details needed to play it. Loading the list, returning to the list, pressing back and tapping a
 * row's arrow button all rebuild an empty list and start GetDataForListAsyncTask with the UID on
 * top of mCurlayoutInfoStack, or null at the root. That task fetches GetLayout, getMapParser fills
 * mLayoutList, and onPostExecute turns it into rows. Tapping a row starts SetForPlayerAsyncTask,
 * which chains GetUserGroupPermission, GetCameraInfo and GetComponentDetail into mPlayCameraList,
 * then posts MSGTYPE_PLAY through resHandler so sitelistCallback opens the player.
 */
package com.garmelin.ssm.frag;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garmelin.ssm.R;
import com.garmelin.ssm.TheApp;
import com.garmelin.ssm.common.AccountInfo;
import com.garmelin.ssm.common.CameraInfo;
import com.garmelin.ssm.common.ContentListInfo;
import com.garmelin.ssm.common.CustomFrontImageCheckBoxListAdapter;
import com.garmelin.ssm.common.DialogUtils;
import com.garmelin.ssm.common.LayoutInfo;
import com.garmelin.ssm.common.MediaGatewayInfo;
import com.garmelin.ssm.common.OnBackButtonPressed;
import com.garmelin.ssm.common.SiteGuidInfo;
import com.garmelin.ssm.login.ServerInfo;
import com.samsung.techwin.ssm.control.CommonProperties;
import com.samsung.techwin.ssm.control.NetworkController;
import com.samsung.techwin.ssm.util.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class FragLayoutList extends Fragment implements OnBackButtonPressed {

	private static final String TAG = FragLayoutList.class.getName();

	/**
	 * Root view inflated in onCreateView; setInit looks up its children, so it must exist before
	 * onActivityCreated runs.
	 */
	private View vLayoutList;
	private ListView mListView = null;
	private BaseAdapter mListAdapter = null;
	
	/**
	 * Rows bound to the current adapter; resetContentList replaces it on every refresh, and
	 * mOnItemClickListener indexes it by row position.
	 */
	ArrayList<Object> mContentList = null;	
	/**
	 * Written by getMapParser on the background thread and read by setListView on the UI thread
	 * once the task finishes; onBackPressed clears it and sets it to null.
	 */
	ArrayList<LayoutInfo> mLayoutList = null;
	/**
	 * Breadcrumb of the layouts entered with the arrow button; while siteDepth is zero or more,
	 * its size equals siteDepth and its last entry is the parent of the rows shown.
	 */
	private ArrayList<LayoutInfo> mCurlayoutInfoStack = new ArrayList<LayoutInfo>();
	/**
	 * Rebuilt by each SetForPlayerAsyncTask and handed to the callback when the player opens.
	 */
	private ArrayList<CameraInfo> mPlayCameraList = null;
	
	private TextView tvEmptyList;
	/**
	 * Number of levels below the root; it drops to -1 when back is pressed at the root.
	 */
	private int siteDepth;
	
	/**
	 * Must be set through setCallback before back is pressed at the root or a layout is played,
	 * because both paths call it without a null check.
	 */
	private SiteListCallback sitelistCallback;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		vLayoutList = inflater.inflate(R.layout.devicelist, container, false);
		return vLayoutList;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setInit();
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Every resume refetches the current level, so the list reflects server changes made while
		// the fragment was hidden.
		if (siteDepth == 0) {
			resetContentList(); // content list 만든다.
			 new GetDataForListAsyncTask(null).execute();
		} else if (siteDepth > 0) {
			resetContentList(); // content list 만든다.
			// The parent of the current level is the stack entry at siteDepth-1, for example index
			// 1 at depth 2.
			new GetDataForListAsyncTask(mCurlayoutInfoStack.get(siteDepth-1).getUID()).execute(); 
		}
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

	/**
	 * 초기 설정
	 */
	private void setInit() {
		TheApp.setRequestedOrientation(getActivity());

		Utils.dLog(TAG, "############ onCreate()");

		tvEmptyList = (TextView) vLayoutList.findViewById(R.id.txEmptyList);
		tvEmptyList.setText(R.string.EmptyLayoutList);
		tvEmptyList.setVisibility(View.GONE);

		mListView = (ListView) vLayoutList.findViewById(R.id.DeviceListView); // device list
	}
	
	@Override
	public void onBackPressed() {
		Utils.dLog(TAG, "onBackPressed()");
		if (mLayoutList != null) {
			mLayoutList.clear();
			mLayoutList = null;
		}
		
		// Decrementing first lets the root case be detected as -1; at depth 2 this leaves 1 and
		// removes stack index 1.
		siteDepth--;
		
		if (siteDepth < 0 ) { // 최상위 목록에서 back 을 누른 경우
			sitelistCallback.appFinish();
		} else {
			// Index siteDepth is the last entry, because the stack held siteDepth+1 entries before
			// the decrement.
			mCurlayoutInfoStack.remove(siteDepth);
			resetContentList(); // content list 만든다.
			if (siteDepth == 0) {
				 new GetDataForListAsyncTask(null).execute();  // root add
			} else {
				new GetDataForListAsyncTask(mCurlayoutInfoStack.get(siteDepth-1).getUID()).execute(); // sub list add
			}
		}
	}
	

	public void setCallback(SiteListCallback cb) {
		sitelistCallback = cb;
	}
	
	public interface SiteListCallback {
		/**
		 * @param mPlayCameraList (camera list data)
		 */
		public void selectCb(ArrayList<CameraInfo> mPlayCameraList, String layoutName);
		public void appFinish();
		public void setMainPageTitle(String strServer);
	}
	
	/**
	 * Holds the fragment weakly so that queued messages do not keep it alive; a message that
	 * arrives after the fragment is collected is dropped.
	 */
	private static class MainHandler extends Handler {
		private final WeakReference<FragLayoutList> mFragment;

		public MainHandler(FragLayoutList fragment) {
			mFragment = new WeakReference<FragLayoutList>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			FragLayoutList manager = mFragment.get();
			if (manager != null) {
				manager.handleMessage(msg);
			}
		}
	}

	private final MainHandler resHandler = new MainHandler(FragLayoutList.this);
	/**
	 * Message codes that the two tasks post to resHandler; they are handled on the main thread in
	 * handleMessage.
	 */
	private final int MSGTYPE_TOAST = 10001;
	private final int MSGTYPE_PLAY = 10002;

	private void handleMessage(Message msg) {
		if (msg.what == MSGTYPE_TOAST) {
			CommonProperties.ErrorCode errorCode = (CommonProperties.ErrorCode) msg.obj;
			// An error code whose message resource is -1 is treated as having nothing to show, so
			// no toast appears.
			if (errorCode.getErrorMessage() != -1) {
				DialogUtils.ShowToast(getActivity(), errorCode.getErrorMessage());
			}
		} else if (msg.what == MSGTYPE_PLAY) { // player view 로 이동
			String getLayoutName = (String) msg.obj;
			// Passes the list built by the finished SetForPlayerAsyncTask together with the name
			// of the selected layout.
			sitelistCallback.selectCb(mPlayCameraList, getLayoutName);
		}
	}
	
	private void resetContentList() {
		
		// A fresh list and adapter are created on every refresh so rows from the previous level
		// never remain; rows are added later, when setListView runs after the fetch.
		mListView.removeAllViewsInLayout();
		mContentList = new ArrayList<Object>();
		mListAdapter = new CustomFrontImageCheckBoxListAdapter(getActivity(),
				R.layout.devicelist_row, mContentList, mRightButtonOnClickListener);
		
		mListView.setAdapter(mListAdapter);
		mListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		mListView.setOnItemClickListener(mOnItemClickListener);
	}
	
	/** 구해온 layout 목록으로 리스트를 채운다 */
	private void setListView(String parentUid) {
		// Each LayoutInfo becomes one row that keeps the LayoutInfo as its object, so a row click
		// can get the layout back. All rows are unchecked, white, show the layout icon and have
		// the arrow flag set.
		for (LayoutInfo getInfo : mLayoutList) {
			ContentListInfo contentInfo = new ContentListInfo();
			contentInfo.setCheckBox(false);
			contentInfo.setItem1(getInfo.getName());
			contentInfo.setObject(getInfo);
			contentInfo.setImage1(R.drawable.icon_layout);
			contentInfo.setIntItem(R.color.white_default);
			contentInfo.setFlag(true); // 오른쪽 화살표 표시
			mContentList.add(contentInfo);			
		}
	
		mListAdapter.notifyDataSetChanged();

		// The empty-list message appears only after a fetch has finished with no rows, so it stays
		// hidden while loading.
		if (mContentList.size() <= 0) {
			tvEmptyList.setVisibility(View.VISIBLE);
		} else {
			tvEmptyList.setVisibility(View.GONE);
		}
	}
	
	/** 목록 안에 부모가 없는 layout 만 남긴다 (root layout list) */
	private ArrayList<LayoutInfo> setLayoutInfoRoot(ArrayList<LayoutInfo> mList) {
		ArrayList<LayoutInfo> mRootLayoutList = new ArrayList<LayoutInfo>();
		for (LayoutInfo getInfo : mList) {
			boolean bRoot = true;
			for (int i=0;i<mList.size();i++) {
				if (getInfo.getParentUID().equals(mList.get(i).getUID())) {
					bRoot = false;
					break;
				}
			}
			if (bRoot) {
				mRootLayoutList.add(getInfo);
			}
		}
		return mRootLayoutList;
	}
	
	@SuppressWarnings("unchecked")
	private CommonProperties.ErrorCode getMapParser(Message message, String UID) {
		CommonProperties.ErrorCode retErrorCode = CommonProperties.ErrorCode.DEVICE_NG;
		HashMap<String, Object> resMap;

		try {
			// error response with code
			if ((message.arg1 == 400) || (message.arg1 == 401) || (message.arg1 == 405)) {
				resMap = (HashMap<String, Object>) message.obj;
				String errCode = String.valueOf(resMap.get("code"));
				// The loop does not break, so if several constants accept the code the last one
				// wins; if none does, the result stays DEVICE_NG.
				for (CommonProperties.ErrorCode err : CommonProperties.ErrorCode.values()) {
					if (err.isErrorCode(errCode)) {
							retErrorCode = err;
					}
				}
			}

			// connection error
			else if (message.arg1 == 10000) {
				retErrorCode = CommonProperties.ErrorCode.DEVICE_NG;
			}
			
			// success
			else if (message.arg1 == 200) {
				// A 200 response with no body still counts as SUCCESS, with an empty list.
				if (!(message.obj == null) && !"".equals(message.obj)) {
					if (message.what == CommonProperties.RequestList.GetLayout.getWhat()) {
						// mLayoutList is replaced on every GetLayout success, so an empty or
						// missing LAYOUTINFO leaves an empty list and still returns SUCCESS.
						mLayoutList = new ArrayList<LayoutInfo>();
						resMap = (HashMap<String, Object>) message.obj;
						if (!(resMap.get("LAYOUTINFO") == null) && !"".equals(String.valueOf(resMap.get("LAYOUTINFO"))) && !"null".equals(String.valueOf(resMap.get("LAYOUTINFO")))) {
							HashMap<String, Object> subMap2 = (HashMap<String, Object>) resMap.get("LAYOUTINFO");
							// Entries are keyed "0", "1" and so on, and are read by counting up to
							// the map size; a gap in the keys causes an exception and ends in
							// DEVICE_NG.
							for (int i=0;i<subMap2.size();i++) {
								HashMap<String, Object> subMap3 = (HashMap<String, Object>) ((HashMap<String, Object>) subMap2.get(""+i)).get("LAYOUT");
								// Only layouts whose ScreenMode is "1" are listed; all others are
								// skipped.
								if ("1".equals(String.valueOf(subMap3.get("ScreenMode")))) {
									// At the root every layout passes this filter and is reduced
									// later by setLayoutInfoRoot; below the root, only direct
									// children of UID pass.
									if (UID == null || "".equals(UID)) {// 루트
										
									} else {
										if (UID != null && UID.equals(String.valueOf(subMap3.get("ParentUID")))) {
											
										} else {
											continue;
										}
									}
									ArrayList<CameraInfo> cameraList = new ArrayList<CameraInfo>();
									Object layoutcam = subMap3.get("LAYOUTCAM");
									// A LAYOUTCAM value that is absent, empty or the text "null"
									// leaves the layout with an empty camera list.
									if(!(layoutcam == null) && !"".equals(String.valueOf(layoutcam)) && !"null".equals(String.valueOf(layoutcam))){	
										HashMap<String, Object> subMap4 = (HashMap<String, Object>) layoutcam;
										for (int j=0;j<subMap4.size();j++) {
											cameraList.add(new CameraInfo( 
													Integer.parseInt(String.valueOf(((HashMap<String, Object>)subMap4.get(""+j)).get("profile"))),
													Integer.parseInt(String.valueOf(((HashMap<String, Object>)subMap4.get(""+j)).get("Channel"))),
													String.valueOf(((HashMap<String, Object>)subMap4.get(""+j)).get("CamUID")) ));
										}
									}
									mLayoutList.add(new LayoutInfo(
											String.valueOf(subMap3.get("createTime")),
											String.valueOf(subMap3.get("UID")), 
											Integer.parseInt(String.valueOf(subMap3.get("Type"))), 
											String.valueOf(subMap3.get("ParentUID")), 
											String.valueOf(subMap3.get("Name")), 
											Integer.parseInt(String.valueOf(subMap3.get("LayoutType"))), 
											Integer.parseInt(String.valueOf(subMap3.get("ScreenMode"))), 
											Integer.parseInt(String.valueOf(subMap3.get("PatternID"))), 
											
											String.valueOf(subMap3.get("OwnerShip")), cameraList));
								} 
							}
							// Root filtering runs after all layouts are collected, because
							// deciding whether a layout is a root needs every UID.
							if (UID == null || "".equals(UID)) { // 루트인 경우 처리 
								mLayoutList = setLayoutInfoRoot(mLayoutList);
							}
							

							// Sorts by name, ignoring case; names that match apart from case are
							// ordered in reverse case-sensitive order. For "abc" and "ABC",
							// "ABC".compareTo("abc") is negative, so "abc" comes first.
							Collections.sort(mLayoutList, new Comparator<LayoutInfo>() {
								@Override
								public int compare(LayoutInfo lhs, LayoutInfo rhs) {
									String leftString = lhs.getName().toLowerCase();
									String rightString = rhs.getName().toLowerCase();
									return leftString.equals(rightString) ? rhs.getName().compareTo(lhs.getName()) : leftString.compareTo(rightString);
									}
								}
							);
							
						}
					} 
					
					// Any 200 response with a body counts as SUCCESS, even when message.what is
					// not GetLayout and nothing was parsed.
					retErrorCode = CommonProperties.ErrorCode.SUCCESS;
				}
				
				// 응답 내용이 없는 경우
				else {
					mLayoutList = new ArrayList<LayoutInfo>();
					retErrorCode = CommonProperties.ErrorCode.SUCCESS;
				}
			} else {
				retErrorCode = CommonProperties.ErrorCode.DEVICE_NG;
			}

		} catch (Exception e) {
			Utils.dLog(TAG, e.getMessage());
			retErrorCode = CommonProperties.ErrorCode.DEVICE_NG;
		}

		return retErrorCode;
	}
	
	/** 선택된 부모 layout 의 모든 자식 구해오기 */
	@SuppressWarnings("unchecked")
	private Object getAllChildrenLayout(ArrayList<LayoutInfo> mList, LayoutInfo mParentLayoutInfo) {
		Object retObject;
		ArrayList<LayoutInfo> retSite = new ArrayList<LayoutInfo>();
		retSite.add(mParentLayoutInfo);

		for (LayoutInfo getInfo : mList) {
			if ((mParentLayoutInfo.getUID()).equals(getInfo.getParentUID())) {  
				retObject = getAllChildrenLayout(mList, getInfo);
				retSite.addAll((ArrayList<LayoutInfo>) retObject);
			}
		}
		return retSite;
	}

	/*
	 * player 용 응답 처리
	 *       * GetLayout  layout 목록과 layout 하위 카메라 목록
	 *       * GetComponentDetail recorder 정보
	 *       * GetUserGroupPermission 할당된 카메라 정보  
	 *       * GetCameraInfo 카메라 정보
	 */
	@SuppressWarnings("unchecked")
	private Object getMapParserForPlayer(Message message, Object objectList) {
		Object result;
		CommonProperties.ErrorCode retErrorCode = CommonProperties.ErrorCode.DEVICE_NG;
		HashMap<String, Object> resMap;

		try {
			// error response with code
			if ((message.arg1 == 400) || (message.arg1 == 401) || (message.arg1 == 405)) {
				resMap = (HashMap<String, Object>) message.obj;
				String errCode = String.valueOf(resMap.get("code"));
				for (CommonProperties.ErrorCode err : CommonProperties.ErrorCode.values()) {
					if (err.isErrorCode(errCode)) {
						retErrorCode = err;
					}
				}
				result = retErrorCode;
			}

			// connection error
			else if (message.arg1 == 10000) {
				retErrorCode = CommonProperties.ErrorCode.DEVICE_NG;
				result = retErrorCode;
			}
			
			// success
			else if (message.arg1 == 200) {
				if (!(message.obj == null) && !"".equals(message.obj)) {
					
					/** 레이아웃의 카메라 접근 제어권 확인에서 온 경우 */
					if (message.what == CommonProperties.RequestList.GetUserGroupPermission.getWhat()) {
						// The result maps channelGuid to its site details, so cameras can later be
						// looked up by their UID.
						result = new HashMap<String, SiteGuidInfo>();
						resMap = (HashMap<String, Object>) message.obj;
						HashMap<String, Object> subMap2;

						for (int i=0;i<resMap.size();i++) {
							subMap2 = (HashMap<String, Object>) resMap.get(""+i);
							// Only entries whose channelType is 8192 enter the map; all others are
							// ignored.
							if (Integer.parseInt(String.valueOf(subMap2.get("channelType"))) == 8192) {
								((HashMap<String, SiteGuidInfo>)result).put(
										String.valueOf(subMap2.get("channelGuid")), 
										new SiteGuidInfo(
												String.valueOf(subMap2.get("serverGuid")), /** mediagateway uid */ 
												String.valueOf(subMap2.get("siteGuid")), 
												String.valueOf(subMap2.get("componentGuid")),
												String.valueOf(subMap2.get("channelGuid")),
												Integer.parseInt(String.valueOf(subMap2.get("channelType")))));
							}
						}
					} 
					
					/** 선택한 레이아웃과 그 하위 레이아웃에서 온 경우(all) */
					else if (message.what == CommonProperties.RequestList.GetLayout.getWhat()) {
						ArrayList<LayoutInfo> retList = new ArrayList<LayoutInfo>();
						resMap = (HashMap<String, Object>) message.obj;
						HashMap<String, Object> subMap2 = (HashMap<String, Object>) resMap	.get("LAYOUTINFO");

						for (int i=0;i<subMap2.size();i++) {
							HashMap<String, Object> subMap3 = (HashMap<String, Object>) ((HashMap<String, Object>) subMap2.get(""+i)).get("LAYOUT");
							// LAYOUTCAM is cast and sized here without a presence check, so a
							// layout without that entry ends in the catch block and returns
							// DEVICE_NG.
							HashMap<String, Object> subMap4 = (HashMap<String, Object>) subMap3.get("LAYOUTCAM");
							ArrayList<CameraInfo> cameraList = new ArrayList<CameraInfo>();
							for (int j=0;j<subMap4.size();j++) {
								cameraList.add(new CameraInfo( 
										Integer.parseInt(String.valueOf(((HashMap<String, Object>)subMap4.get(""+j)).get("profile"))),
										Integer.parseInt(String.valueOf(((HashMap<String, Object>)subMap4.get(""+j)).get("Channel"))),
										String.valueOf(((HashMap<String, Object>)subMap4.get(""+j)).get("CamUID")) ));
							}

							retList.add(new LayoutInfo(
									String.valueOf(subMap3.get("createTime")),
									String.valueOf(subMap3.get("UID")), 
									Integer.parseInt(String.valueOf(subMap3.get("Type"))), 
									String.valueOf(subMap3.get("ParentUID")), 
									String.valueOf(subMap3.get("Name")), 
									Integer.parseInt(String.valueOf(subMap3.get("LayoutType"))), 
									Integer.parseInt(String.valueOf(subMap3.get("ScreenMode"))), 
									Integer.parseInt(String.valueOf(subMap3.get("PatternID"))), 

									String.valueOf(subMap3.get("OwnerShip")), cameraList));
						}

						Collections.sort(mLayoutList, new Comparator<LayoutInfo>() {
							@Override
							public int compare(LayoutInfo lhs, LayoutInfo rhs) {
								String leftString = lhs.getName().toLowerCase();
								String rightString = rhs.getName().toLowerCase();
								return leftString.equals(rightString) ? rhs.getName().compareTo(lhs.getName()) : leftString.compareTo(rightString);
								}
							}
						);
						
						// The parsed list is reduced to the selected layout and its descendants.
						result = getAllChildrenLayout(retList, (LayoutInfo) objectList);
					} 
					
					/** 카메라 제어권에서 온 경우, 카메라 정보 조회 */
					else if (message.what == CommonProperties.RequestList.GetCameraInfo.getWhat()) {
						resMap = (HashMap<String, Object>) message.obj;
						
						// arg2 holds the camera's index, set by the caller before this call. The
						// element is changed in place, so the caller's list sees the new
						// capability and details.
						CameraInfo tempCamInfo = ((ArrayList<CameraInfo>)objectList).get(message.arg2);
						tempCamInfo.setCapability(Long.valueOf(String.valueOf(resMap.get("capability"))));
						
						int audioCodec = 0;
						// Detailed fields are filled only for activated cameras. audioCodec comes
						// from the last entity whose type is "1", and stays 0 if no entity has
						// that type.
						if (tempCamInfo.getActivate()) {
							HashMap<String, Object> subMap2 = (HashMap<String, Object>) resMap.get("entities");
							HashMap<String, Object> subMap3;
							for (int i=0;i<subMap2.size();i++) {
								subMap3 = (HashMap<String, Object>) subMap2.get(""+i);
								if ("1".equals(String.valueOf(subMap3.get("type")))) {
									audioCodec = Integer.parseInt(String.valueOf(subMap3.get("audioCodecCap")));
								}
							}
							tempCamInfo.setAdditionalCameraInfo(Long.valueOf(String.valueOf(resMap.get("capability"))), 
									String.valueOf(resMap.get("name")),
									String.valueOf(resMap.get("name2")),
									
									String.valueOf(resMap.get("ordering")),
									String.valueOf(resMap.get("disable")),
									String.valueOf(resMap.get("audioOn")),
									String.valueOf(resMap.get("covert")),
									String.valueOf(resMap.get("videoOn")),
									String.valueOf(resMap.get("PTZCap")),
									
									String.valueOf(resMap.get("createTime")),
									Integer.parseInt(String.valueOf(((HashMap<String, Object>)resMap.get("networkInfo")).get("addressType"))), 
									String.valueOf(((HashMap<String, Object>)resMap.get("networkInfo")).get("ddnsID")),
									Boolean.valueOf(String.valueOf(((HashMap<String, Object>)resMap.get("networkInfo")).get("useDdns"))),
									String.valueOf(((HashMap<String, Object>)((HashMap<String, Object>)resMap.get("networkInfo")).get("addressList")).get("http")),
									String.valueOf(((HashMap<String, Object>)((HashMap<String, Object>)resMap.get("networkInfo")).get("addressList")).get("tcp")), 
									String.valueOf(((HashMap<String, Object>)((HashMap<String, Object>)resMap.get("networkInfo")).get("addressList")).get("wan")), 
									String.valueOf(((HashMap<String, Object>)((HashMap<String, Object>)resMap.get("networkInfo")).get("portList")).get("httpPort")), 
									String.valueOf(((HashMap<String, Object>)((HashMap<String, Object>)resMap.get("networkInfo")).get("portList")).get("tcpPort")),
									String.valueOf(((HashMap<String, Object>)((HashMap<String, Object>)resMap.get("networkInfo")).get("portList")).get("wanPort")),
									
									Integer.parseInt(String.valueOf(((HashMap<String, Object>)resMap.get("profile")).get("high"))),
									Integer.parseInt(String.valueOf(((HashMap<String, Object>)resMap.get("profile")).get("medium"))),
									Integer.parseInt(String.valueOf(((HashMap<String, Object>)resMap.get("profile")).get("low"))),
									audioCodec
									);
							
						}
						result = tempCamInfo;
					}
					
					/** 녹화 정보 조회  */
					else if (message.what == CommonProperties.RequestList.GetComponentDetail.getWhat()) {
						// The given CameraInfo is changed in place and returned, so the caller can
						// add it straight to mPlayCameraList.
						CameraInfo tempCameraInfo = (CameraInfo) objectList;
						resMap = (HashMap<String, Object>) message.obj;
						tempCameraInfo.setDeviceType(Integer.parseInt(String.valueOf(resMap.get("recorderType"))));
						tempCameraInfo.setDeviceName(String.valueOf(resMap.get("name")));
						tempCameraInfo.setDeviceUID(String.valueOf(resMap.get("guid")));
						result = tempCameraInfo;
					}
					
					else {
						// Any other request type with a body is reported as SUCCESS without
						// parsing.
						retErrorCode = CommonProperties.ErrorCode.SUCCESS;
						result = retErrorCode;
					}
					
				} else {
					// A 200 response with no body is SUCCESS for every request type, which callers
					// see as an ErrorCode rather than data.
					retErrorCode = CommonProperties.ErrorCode.SUCCESS;
					result = retErrorCode;
				}
			} else {
				retErrorCode = CommonProperties.ErrorCode.DEVICE_NG;
				result = retErrorCode;
			}

		} catch (Exception e) {
			Utils.dLog(TAG, e.getMessage());
			retErrorCode = CommonProperties.ErrorCode.DEVICE_NG;
			result = retErrorCode;
		}

		return result;
	}
	

	/** layout 목록 얻기 */
	class GetDataForListAsyncTask extends AsyncTask<Void, Message, CommonProperties.ErrorCode> {

		ProgressDialog loadingDialog;
		ServerInfo serverInfo = null;
		String UID = ""; 
		boolean bAsyncTaskExcute = false;

		public GetDataForListAsyncTask(String uid) {
			this.UID = uid;
		}

		@Override
		protected void onPreExecute() {
			bAsyncTaskExcute = true;
			// The spinner is modal and not cancelable, which blocks further taps while the request
			// runs.
			loadingDialog = new ProgressDialog(getActivity());
			loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			loadingDialog.setCancelable(false);
			loadingDialog.show();
			loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(true);
				}
			});

			// Server info is read on the UI thread before the background work starts.
			serverInfo = AccountInfo.getServerInfo();

			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Message... values) {

			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(CommonProperties.ErrorCode errorCode) {

			loadingDialog.dismiss();
			bAsyncTaskExcute = false;

			if (errorCode != CommonProperties.ErrorCode.SUCCESS) {
				Message msg = new Message();
				msg.what = MSGTYPE_TOAST;
				msg.obj = errorCode;
				resHandler.sendMessage(msg);
			} else {
				// Runs on the UI thread after doInBackground has filled mLayoutList, so the list
				// is complete when rows are built.
				setListView(UID);
			}

			super.onPostExecute(errorCode);
		}

		@Override
		protected CommonProperties.ErrorCode doInBackground(Void... params) {
			Message msg = null;
			CommonProperties.ErrorCode errorCode = CommonProperties.ErrorCode.CANCEL;

			msg = new Message();
			// The request returns the group's layouts; filtering by UID happens locally in
			// getMapParser.
			msg = NetworkController.sendRequestGet(CommonProperties.RequestList.GetLayout, serverInfo, AccountInfo.getGroupInfo().getUID()); //server uid 를 그룹uid로 보냄 
			errorCode = getMapParser(msg, UID);
			// Cancellation is checked only after a successful parse, so a failed request reports
			// its own error code.
			if (errorCode == CommonProperties.ErrorCode.SUCCESS) {
				if (isCancelled())
					errorCode = CommonProperties.ErrorCode.CANCEL;
				else
					errorCode = CommonProperties.ErrorCode.SUCCESS;
			}

			return errorCode;
		}
	};


	/** 선택한 layout 의 재생할 카메라 정보 얻기 */
	class SetForPlayerAsyncTask extends AsyncTask<Void, String, CommonProperties.ErrorCode> {
		
		ProgressDialog loadingDialog;
		ServerInfo serverInfo = null;
		String selLayoutName = "";
		boolean bAsyncTaskExcute = false;
		LayoutInfo getInfo; 

		public SetForPlayerAsyncTask(LayoutInfo getTagInfo) {
			this.getInfo = getTagInfo;
			selLayoutName = getInfo.getName();
		}
		
		@Override
		protected void onPreExecute() {
			bAsyncTaskExcute = true;
			loadingDialog = new ProgressDialog(getActivity());
			loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// Starts the progress text at zero before any request is sent.
			loadingDialog.setMessage(Html.fromHtml("<big>00 %</big>"));
			loadingDialog.setCancelable(false);
			loadingDialog.show();
			loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(true);
				}
			});

			serverInfo = AccountInfo.getServerInfo();
			
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(String... values) {
			// values[0] is the percentage string sent by publishProgress in doInBackground.
			loadingDialog.setMessage(Html.fromHtml("<big>" + values[0] + " %</big>"));
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(CommonProperties.ErrorCode errorCode) {

			loadingDialog.dismiss();
			bAsyncTaskExcute = false;

			// Any failing code ends in a toast; only success posts MSGTYPE_PLAY with the layout
			// name.
			if (!errorCode.isCodeSuccess()) {
				Message msg = new Message();
				msg.what = MSGTYPE_TOAST;
				msg.obj = errorCode;
				resHandler.sendMessage(msg);
			} else {
				Message msg = new Message();
				msg.what = MSGTYPE_PLAY;
				msg.obj = selLayoutName;
				resHandler.sendMessage(msg);
			}

			super.onPostExecute(errorCode);
		}

		@Override
		@SuppressWarnings("unchecked")
		protected CommonProperties.ErrorCode doInBackground(Void... params) {
			CommonProperties.ErrorCode errorCode = CommonProperties.ErrorCode.CANCEL;
			Message msg = null;
			HashMap<String, SiteGuidInfo> channelToMap = null;
			Object retObject;
			
			msg = new Message();
			ArrayList<LayoutInfo> childrenLayoutList = new ArrayList<LayoutInfo>();
			// Only one layout is added, so the size check always passes and the outer loop runs
			// once.
			childrenLayoutList.add(getInfo); // 선택된 레이아웃만 추가
			
			if (childrenLayoutList.size() > 0) { // 레이아웃의 카메라 정보 구해온다
				
				/** 할당된 카메라 정보  "GetUserGroupPermission" */
				msg = NetworkController.sendRequestGet(CommonProperties.RequestList.GetUserGroupPermission, serverInfo, AccountInfo.getLoginInfo().getUserGroupUid());
				// If this returns a successful ErrorCode (a 200 with no body), channelToMap stays
				// null and no camera is added later.
				retObject = getMapParserForPlayer(msg, null);

				if (retObject instanceof CommonProperties.ErrorCode) {
					
					if (!((CommonProperties.ErrorCode)retObject).isCodeSuccess()) {
						// Proctocol Error	
						errorCode = (CommonProperties.ErrorCode)retObject;
						return errorCode;
					}
					
				} else if (retObject instanceof HashMap<?, ?>){

					channelToMap = (HashMap<String, SiteGuidInfo>) retObject;
				}
				
				publishProgress("10");
				Object objectList = null;	
				mPlayCameraList = new ArrayList<CameraInfo>();
			
				for (int k=0;k<childrenLayoutList.size();k++) {  // 선택된 레이아웃 하위 레이아웃, 현재는 한개의 레이아웃만 넘오 오기 때문에 0번째임
					if (childrenLayoutList.get(k).getCameraList() != null && childrenLayoutList.get(k).getCameraList().size() > 0) {
						// 최상위의 카메라 정보 구해온다.
						ArrayList<CameraInfo> cameraList = childrenLayoutList.get(k).getCameraList();
						for (int i=0;i<cameraList.size();i++) {
							// Progress goes from 10 toward 100 with integer division: for four
							// cameras it shows 10, 32, 55 and 77.
							publishProgress(""+(10+(i*90/cameraList.size())));
							objectList =  cameraList.get(i);
							
							/** 카메라의 추가 정보 "GetCameraInfo" */
							msg = NetworkController.sendRequestGet(CommonProperties.RequestList.GetCameraInfo, serverInfo, ((CameraInfo)objectList).getUID());
							
							// Tells the parser which element of cameraList to update.
							msg.arg2 = i;
 						
							retObject = getMapParserForPlayer(msg, cameraList);
							
							
							if (retObject instanceof CommonProperties.ErrorCode) {
								if (!((CommonProperties.ErrorCode)retObject).isCodeSuccess()) {
									// Proctocol Error	
									errorCode = (CommonProperties.ErrorCode)retObject;
									return errorCode;
								}
							} else {
								CameraInfo tempCameraInfo = (CameraInfo) retObject;
								
								// A camera is played only if it is activated and its UID appears
								// in the permission map; other cameras are skipped without error.
								if (channelToMap != null && channelToMap.size() > 0) {
									if (tempCameraInfo != null && tempCameraInfo.getActivate() && channelToMap.get(tempCameraInfo.getUID()) != null) {
										SiteGuidInfo siteGuidInfo = channelToMap.get(tempCameraInfo.getUID()); 
										if (siteGuidInfo != null) {
											
											msg = NetworkController.sendRequestGet(CommonProperties.RequestList.GetComponentDetail, serverInfo, siteGuidInfo.getComponentGuid());
											retObject = getMapParserForPlayer(msg, tempCameraInfo);
											
											if (retObject instanceof CommonProperties.ErrorCode) {
												if (!((CommonProperties.ErrorCode)retObject).isCodeSuccess()) {
													// Proctocol Error	
													errorCode = (CommonProperties.ErrorCode)retObject;
													return errorCode;
												}
											} else {
												CameraInfo info = (CameraInfo) retObject;
												
												int mgIndex = -1;
												// Finds the media gateway whose UID matches the
												// channel's serverGuid; the last match wins, and -1
												// means none matched.
												for (int index = 0; index < AccountInfo.getMediagatewayList().size(); index++) {
													MediaGatewayInfo mediagatewayInfo = AccountInfo.getMediagatewayList().get(index);
													if (mediagatewayInfo.getUID().equals(siteGuidInfo.getServerGuid())) {
														mgIndex = index;
													}
												}
												info.setMgIndex(mgIndex);
												mPlayCameraList.add(info);
											}
										}
									}
								}
							}
						}
					}
				}
				
			}
			
			// Success is reported even when no camera qualified, so the callback can receive an
			// empty list.
			if (isCancelled())
				errorCode = CommonProperties.ErrorCode.CANCEL;
			else
				errorCode = CommonProperties.ErrorCode.SUCCESS;

			return errorCode;
		}
	}
	

	/**
	 * The arrow button on a row goes one level down, using the LayoutInfo stored as the button's
	 * tag.
	 */
	View.OnClickListener mRightButtonOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Object tagInfo = v.getTag();
			if (tagInfo instanceof LayoutInfo) {
				// siteDepth is increased together with the push so that it keeps matching the
				// stack size.
				siteDepth++;
				mCurlayoutInfoStack.add((LayoutInfo) v.getTag());
				resetContentList(); // content list 만든다.
				new GetDataForListAsyncTask(((LayoutInfo) tagInfo).getUID()).execute(); // 하위 목록을 얻는다.
			}
		}
	};

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position indexes mContentList, which is the list bound to the current adapter,
			// so each row maps back to its LayoutInfo.
			Object tagInfo = ((ContentListInfo) mContentList.get(position)).getObject();			
			new SetForPlayerAsyncTask((LayoutInfo)tagInfo).execute();
		}
	};
}
