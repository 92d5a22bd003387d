/*
 * Shows a drill-down list of sites, their devices and the devices' cameras, loading each level
 * from the server on a background task and passing chosen cameras to the host through
 * SiteListCallback. Navigation state is siteDepth, the site path mCurSiteInfoStack and the flag
 * isCameraList. Each step clears the adapter with resetContentList and runs
 * GetDataForListAsyncTask, whose replies getMapParserForList parses into shared fields that
 * setListView turns into rows. In a live activity, tapping a site or device runs
 * SetForPlayerAsyncTask, which gathers its cameras through getMapParserForPlayer. Errors and play
 * requests reach handleMessage through MainHandler.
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
import com.garmelin.ssm.common.DeviceOrderingInfo;
import com.garmelin.ssm.common.DialogUtils;
import com.garmelin.ssm.common.MediaGatewayInfo;
import com.garmelin.ssm.common.OnBackButtonPressed;
import com.garmelin.ssm.common.SiteGuidInfo;
import com.garmelin.ssm.common.SiteInfo;
import com.garmelin.ssm.live.LiveListActivity;
import com.garmelin.ssm.login.ServerInfo;
import com.garmelin.ssm.search.DstInfo;
import com.garmelin.ssm.search.SearchListActivity;
import com.samsung.techwin.ssm.control.CommonProperties;
import com.samsung.techwin.ssm.control.NetworkController;
import com.samsung.techwin.ssm.util.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class FragSiteList extends Fragment implements OnBackButtonPressed
{
	private static final String TAG = FragSiteList.class.getName();


	/**
	 * Root view inflated in onCreateView. setInit looks up the list and the empty-text views in
	 * it, so it must run after inflation; the Fragment lifecycle ensures this by calling
	 * onActivityCreated after onCreateView.
	 */
	private View vSiteList;

	private ListView mListView = null;
	private BaseAdapter mListAdapter = null;
	/**
	 * Rows shown by the adapter. Every entry is a ContentListInfo, which mOnItemClickListener
	 * casts back by position. resetContentList replaces it with a fresh list each time a level is
	 * shown.
	 */
	private ArrayList<Object> mContentList = null;

	/**
	 * Root sites as last stored in AccountInfo; it is filled only in setListView, when the root
	 * level is displayed.
	 */
	private ArrayList<SiteInfo> parentSiteList = null;
	/**
	 * Permission entries from the latest GetUserGroupPermissionSite or
	 * GetUserGroupPermissionComponentGuid reply. Each such reply replaces the whole list, so
	 * readers see only the result of the most recent request.
	 */
	private ArrayList<SiteGuidInfo> userPermissionList = null;
	/**
	 * Every site in the latest GetSiteList reply, used to walk descendants with
	 * getAllChildrenSite.
	 */
	private ArrayList<SiteInfo> fullSiteList = null;
	/**
	 * Sites shown at the current level: the direct children of the selected site, or at the root
	 * the list built from AccountInfo.getSiteInfoRoot. The background task removes entries for
	 * which the user group has no permission.
	 */
	private ArrayList<SiteInfo> childrenSiteList = null;
	/**
	 * Devices of the selected site, sorted by ordering number and named from GetComponents. It is
	 * also consulted when channels are parsed, to give each camera its device name and id.
	 */
	private ArrayList<DeviceOrderingInfo> mDeviceOrderingList = null;
	/**
	 * Cameras of the opened device, sorted by create time. Each GetCameraInfo reply is written
	 * into the entry whose index is carried in message arg2.
	 */
	private ArrayList<CameraInfo> mCameraList = null;

	/**
	 * Number of sites drilled into below the root. It always equals mCurSiteInfoStack.size(),
	 * because every push increments it and every pop decrements it.
	 */
	private int siteDepth = 0;
	/**
	 * Path of opened sites from the root. The last entry, at index siteDepth - 1, is the site
	 * whose contents are shown.
	 */
	private ArrayList<SiteInfo> mCurSiteInfoStack = new ArrayList<SiteInfo>();


	/**
	 * Device whose cameras are shown while isCameraList is true; onResume uses it to reload the
	 * same camera list.
	 */
	private DeviceOrderingInfo  mCurDeviceInfo = null;
	/**
	 * Cameras handed to the callback when a MSGTYPE_PLAY message is handled. It is set by a direct
	 * camera tap or by SetForPlayerAsyncTask.
	 */
	private ArrayList<CameraInfo> mPlayCameraList = null;
	/**
	 * Detail of the opened device from GetComponentDetail: index 0 holds recorderType, 1 the name
	 * and 2 the guid. Each GetCameraInfo parse copies these into the camera and parses index 0 as
	 * an int.
	 */
	private String[]  mDeviceAddintionalInfo = new String[3];
	/**
	 * Daylight-saving settings of the opened device. The value is replaced only when a
	 * GetComponentDetail reply carries a timeZone map, and it is copied into each activated
	 * camera.
	 */
	private DstInfo  mCameraDstInfo = null;
	/**
	 * True while a device's cameras are listed instead of a site's contents. Opening a camera
	 * level does not change siteDepth.
	 */
	private boolean isCameraList = false;

	/**
	 * Shown instead of the list when a load ends with no rows.
	 */
	private TextView tvEmptyList;

	/**
	 * what codes for resHandler messages: MSGTYPE_TOAST carries an ErrorCode to show, and
	 * MSGTYPE_PLAY carries a title in obj with the play type in arg1.
	 */
	private final int MSGTYPE_TOAST = 10001;
	private final int MSGTYPE_PLAY = 10002;

	/**
	 * Level kinds, used as the task mode, as the lookup kind in getPermittedServerGuid and as the
	 * play type passed to selectCb.
	 */
	private final int TYPE_SITE  = 1;
	private final int TYPE_COMPONENT = 2;
	private final int TYPE_CHANNEL = 3;



	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Utils.dLog(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflated without attaching, since the Fragment framework attaches the returned view to
		// container itself.
		vSiteList = inflater.inflate(R.layout.devicelist, container, false);
		return vSiteList;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// View lookups wait until this point because vSiteList exists only after onCreateView.
		setInit();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Reloads the current level each time the fragment resumes: the root list at depth 0, the
		// opened device's cameras in camera mode, or otherwise the site on top of the path.
		if(siteDepth == 0) {
			resetContentList(getString(R.string.Site_List));
			new GetDataForListAsyncTask(null, TYPE_SITE).execute();
			// At the root the path is emptied so that it matches siteDepth 0.
			mCurSiteInfoStack.clear();
		} else if(siteDepth > 0) {
			if(isCameraList) {
				resetContentList(mCurDeviceInfo.getName());
				new GetDataForListAsyncTask(mCurDeviceInfo, TYPE_COMPONENT).execute();
			} else {
				resetContentList(mCurSiteInfoStack.get(siteDepth - 1).getName());
				new GetDataForListAsyncTask(mCurSiteInfoStack.get(siteDepth - 1), TYPE_SITE).execute();
			}
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Requests a garbage collection, which the runtime treats only as a hint.
		System.gc();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	private void setInit() {
		TheApp.setRequestedOrientation(getActivity());

		Utils.dLog(TAG, "############ onCreate()");

		tvEmptyList = (TextView)vSiteList.findViewById(R.id.txEmptyList);
		// The empty-list text starts hidden; setListView shows it after a load that produces no
		// rows.
		tvEmptyList.setText(R.string.EmptyCameraList);
		tvEmptyList.setVisibility(View.GONE);

		mListView = (ListView) vSiteList.findViewById(R.id.DeviceListView);
	}

	//Back Button Pressed.
	public void onBackPressed() {
		// Steps back one level: from a camera list to the site that holds the device, from a
		// nested site to its parent, and from the first level to the root. At the root it asks the
		// host to finish through appFinish. The device list is dropped first so that setListView
		// cannot show the devices of the level being left.
		Utils.dLog(TAG, "onBackPressed()");

		if (mDeviceOrderingList != null) {
			mDeviceOrderingList.clear();
			mDeviceOrderingList = null;
		}

		// Leaving camera mode keeps siteDepth, since opening a device never pushed anything onto
		// the path.
		if(isCameraList) {
			isCameraList = false;
			mCurDeviceInfo = null;

			resetContentList(mCurSiteInfoStack.get(siteDepth - 1).getName());
			new GetDataForListAsyncTask(mCurSiteInfoStack.get(siteDepth - 1), TYPE_SITE).execute();
		} else {
			if(siteDepth <= 0) {
				sitelistCallback.appFinish();
			} else if(siteDepth == 1) {
				siteDepth--;
				resetContentList(getString(R.string.Site_List));
				new GetDataForListAsyncTask(null, TYPE_SITE).execute();
				mCurSiteInfoStack.clear();
			} else {
				// Example with path [A, B, C] and depth 3: depth becomes 2, the title is B, index
				// 2 (C) is removed and B is reloaded. The title is read before the removal, and
				// both steps use the new depth.
				siteDepth--;
				resetContentList(mCurSiteInfoStack.get(siteDepth - 1).getName());
				mCurSiteInfoStack.remove(siteDepth);
				new GetDataForListAsyncTask(mCurSiteInfoStack.get(siteDepth - 1), TYPE_SITE).execute();
			}
		}
	}

	/**
	 * Receives messages through MainHandler. A toast is shown only when the error code's message
	 * resource is not -1. A play message forwards mPlayCameraList to the host, with arg1 as the
	 * play type and obj as the title.
	 */
	private void handleMessage(Message message) {
		if(message.what == MSGTYPE_TOAST) {
			CommonProperties.ErrorCode errorCode = (CommonProperties.ErrorCode)message.obj;
			if (errorCode.getErrorMessage() != -1) {
				DialogUtils.ShowToast(getActivity(), errorCode.getErrorMessage());
			}
		} else if(message.what == MSGTYPE_PLAY) {
			int playType = message.arg1;
			String titleName = (String)message.obj;

			sitelistCallback.selectCb(mPlayCameraList, playType, titleName);
		}
	}

	/**
	 * Prepares an empty level. It sets the page title through the callback, which must therefore
	 * be set before any navigation. It then binds a new adapter over a fresh mContentList, so rows
	 * from the previous level disappear before the background task fills the new one.
	 * mRightButtonOnClickListener is passed to the adapter.
	 */
	private void resetContentList(String titleName) {
		sitelistCallback.setMainPageTitle(titleName);

		mListAdapter = null;
		this.mListView.removeAllViewsInLayout();
		mContentList = new ArrayList<Object>();

		this.mListAdapter = new CustomFrontImageCheckBoxListAdapter(getActivity(),
				R.layout.devicelist_row, mContentList, mRightButtonOnClickListener);
		mListView.setAdapter(this.mListAdapter);
		this.mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		this.mListView.setOnItemClickListener(mOnItemClickListener);
	}


	/**
	 * Turns parsed results into rows; it is called from onPostExecute after a successful load. In
	 * camera mode only the activated cameras of mCameraList are listed. Otherwise site rows come
	 * from AccountInfo's root list when Info is null, or from childrenSiteList, and the devices of
	 * mDeviceOrderingList follow. Sites and devices are flagged true and cameras false.
	 */
	private void setListView(Object Info, boolean isCamera) {
		if(isCamera) {
			if(mCameraList != null && mCameraList.size() > 0) {
				for (CameraInfo cameraInfo : mCameraList) {
					if (cameraInfo.getActivate()) {
						ContentListInfo listInfo = new ContentListInfo();
						listInfo.setCheckBox(false);
						listInfo.setItem1(cameraInfo.getName());
						listInfo.setObject(cameraInfo);
						listInfo.setImage1(R.drawable.icon_cam);
						// A camera row is white only when the hosting activity matches a
						// capability of the camera (live for LiveListActivity, search for
						// SearchListActivity) and its media gateway exists and is alive. Every
						// other case, including an mgIndex of -1, is gray.
						if ((getActivity().getClass() == LiveListActivity.class && cameraInfo.isLiveCap())
								|| (getActivity().getClass() == SearchListActivity.class && cameraInfo.isSearchCap())) {
							if ((cameraInfo.getMgIndex() != -1) && (AccountInfo.getMediagatewayList().get(cameraInfo.getMgIndex())).isAliveMediaGateway() ==  true) {
								listInfo.setIntItem(R.color.white_default);
							} else {
								listInfo.setIntItem(R.color.gray_default);
							}
						} else {
							listInfo.setIntItem(R.color.gray_default);
						}
						listInfo.setFlag(false);
						mContentList.add(listInfo);
						mListAdapter.notifyDataSetChanged();
					}
				}
			}
		} else {
			if(Info == null) {
				// At the root the rows come from the list the background task stored with
				// AccountInfo.setRootSiteList, not from childrenSiteList.
				parentSiteList = AccountInfo.getRootSiteList();
				for (SiteInfo siteInfo : parentSiteList) {
					ContentListInfo listInfo = new ContentListInfo();
					listInfo.setCheckBox(false);
					listInfo.setItem1(siteInfo.getName());
					listInfo.setObject(siteInfo);
					listInfo.setImage1(R.drawable.icon_site);
					listInfo.setIntItem(R.color.white_default);
					listInfo.setFlag(true);
					mContentList.add(listInfo);
					mListAdapter.notifyDataSetChanged();
				}
			} else {
				if(childrenSiteList != null && childrenSiteList.size() > 0) {
					for (SiteInfo siteInfo : childrenSiteList) {
						ContentListInfo listInfo = new ContentListInfo();
						listInfo.setCheckBox(false);
						listInfo.setItem1(siteInfo.getName());
						listInfo.setObject(siteInfo);
						listInfo.setImage1(R.drawable.icon_site);
						listInfo.setIntItem(R.color.white_default);
						listInfo.setFlag(true);
						mContentList.add(listInfo);
						mListAdapter.notifyDataSetChanged();
					}
				}
			}

			if (mDeviceOrderingList != null && mDeviceOrderingList.size() > 0) {
				for (DeviceOrderingInfo deviceInfo : mDeviceOrderingList) {
					ContentListInfo listInfo = new ContentListInfo();
					listInfo.setCheckBox(false);
					listInfo.setItem1(deviceInfo.getName());
					listInfo.setObject(deviceInfo);
					listInfo.setImage1(R.drawable.icon_dvr);
					// A device is gray when no media gateway matched its permitted server guid
					// (mgIndex -1) or when that gateway is not alive.
					if ((deviceInfo.getMgIndex()) != -1 && (AccountInfo.getMediagatewayList().get(deviceInfo.getMgIndex())).isAliveMediaGateway() ==  true) {
						listInfo.setIntItem(R.color.white_default);
					} else {
						listInfo.setIntItem(R.color.gray_default);
					}
					listInfo.setFlag(true);
					mContentList.add(listInfo);
					mListAdapter.notifyDataSetChanged();
				}
			}
		}

		if (mContentList.size() <=0) {
			tvEmptyList.setVisibility(View.VISIBLE);
		} else {
			tvEmptyList.setVisibility(View.GONE);
		}
	}

	/**
	 * Finds the server guid for a site, component or channel guid, with type choosing which guid
	 * is compared. The first permission entry matching uid wins. With no match it returns the
	 * empty string, which the GetDeviceOrdering parse uses to drop devices the user group has no
	 * permission for.
	 */
	private String getPermittedServerGuid(ArrayList<SiteGuidInfo> permissionList, int type, String uid) {
		String serverGuid = "";

		for(int i = 0; i < permissionList.size(); i++) {
			SiteGuidInfo guidInfo = permissionList.get(i);
			if((type == TYPE_SITE && guidInfo.getSiteGuid().equals(uid)) ||
					(type == TYPE_COMPONENT && guidInfo.getComponentGuid().equals(uid)) ||
					(type == TYPE_CHANNEL && guidInfo.getChannelGuid().equals(uid))) {
				serverGuid = guidInfo.getServerGuid();
				break;
			}
		}

		return serverGuid;
	}

	/**
	 * Parses one network reply into the fragment's shared fields, choosing the branch by
	 * message.what, and returns the outcome. An arg1 of 400, 401 or 405 maps the reply's code
	 * through ErrorCode.isErrorCode and stays DEVICE_NG when nothing matches. An arg1 of 200
	 * parses the payload, and 10000 or any other value gives DEVICE_NG. A 200 reply with a null or
	 * empty payload counts as SUCCESS and changes nothing. Any exception while casting or parsing
	 * is logged and becomes DEVICE_NG, which stops the calling task.
	 */
	private CommonProperties.ErrorCode getMapParserForList(Message message, Object objectInfo) {
		CommonProperties.ErrorCode retErrorCode = CommonProperties.ErrorCode.DEVICE_NG;
		HashMap<String, Object> resMap;

		try {
			if(message.arg1 == 400 || message.arg1 == 401 || message.arg1 == 405) {
				resMap = (HashMap<String, Object>) message.obj;

				String errorCode = (String.valueOf(resMap.get("code")));
				// There is no break, so when several codes match, the last one in declaration
				// order is kept.
				for (CommonProperties.ErrorCode err : CommonProperties.ErrorCode.values()) {
					if (err.isErrorCode(errorCode)) {
						retErrorCode = err;
					}
				}
			} else if(message.arg1 == 10000) {
				retErrorCode = CommonProperties.ErrorCode.DEVICE_NG;
			} else if(message.arg1 == 200) {
				if (message.obj != null && !"".equals(message.obj)) {
					if(message.what == CommonProperties.RequestList.GetUserGroupPermissionSite.getWhat() ||
							message.what == CommonProperties.RequestList.GetUserGroupPermissionComponentGuid.getWhat()) {
						// The list is rebuilt for every permission reply, so the caller's size
						// check after each request reflects only that request.
						if (userPermissionList != null) {
							userPermissionList.clear();
							userPermissionList = null;
						}
						userPermissionList = new ArrayList<SiteGuidInfo>();

						resMap = (HashMap<String, Object>) message.obj;
						// Entries are keyed by their index as a string ("0", "1" and so on), so
						// the loop reads keys 0 to size-1. Only entries whose channelType is 8192
						// are kept.
						for(int i = 0; i < resMap.size(); i++) {
							HashMap<String, Object> map = (HashMap<String, Object>)resMap.get("" + i);
							if(Integer.parseInt(String.valueOf(map.get("channelType"))) == 8192) {
								userPermissionList.add(new SiteGuidInfo(
										String.valueOf(map.get("serverGuid")),
										String.valueOf(map.get("siteGuid")),
										String.valueOf(map.get("componentGuid")),
										String.valueOf(map.get("channelGuid")),
										Integer.parseInt(String.valueOf(map.get("channelType")))
								));
							}
						}
					} else if(message.what == CommonProperties.RequestList.GetSiteList.getWhat()) {
						if (fullSiteList != null) {
							fullSiteList.clear();
							fullSiteList = null;
						}
						fullSiteList = new ArrayList<SiteInfo>();

						if (childrenSiteList != null) {
							childrenSiteList.clear();
							childrenSiteList = null;
						}
						childrenSiteList = new ArrayList<SiteInfo>();

						resMap = (HashMap<String, Object>) message.obj;
						// All sites arrive under the SITE key. Each site goes into fullSiteList,
						// and those whose ParentUID equals the requested site's UID also go into
						// childrenSiteList. When objectInfo is null, no children are collected
						// here.
						HashMap<String, Object> map = (HashMap<String, Object>) resMap.get("SITE");
						for (int i = 0; i < map.size(); i++) {
							HashMap<String, Object> subMap = (HashMap<String, Object>) map.get("" + i);

							fullSiteList.add(new SiteInfo(
									String.valueOf(subMap.get("createTime")),
									String.valueOf(subMap.get("UID")),
									String.valueOf(subMap.get("Type")),
									String.valueOf(subMap.get("ParentUID")),
									String.valueOf(subMap.get("systemuid")),
									String.valueOf(subMap.get("Name")),
									String.valueOf(subMap.get("NameExt"))
							));

							if (objectInfo != null && (((SiteInfo) objectInfo).getUID()).equals(String.valueOf(subMap.get("ParentUID")))) {
								childrenSiteList.add(new SiteInfo(
										String.valueOf(subMap.get("createTime")),
										String.valueOf(subMap.get("UID")),
										String.valueOf(subMap.get("Type")),
										String.valueOf(subMap.get("ParentUID")),
										String.valueOf(subMap.get("systemuid")),
										String.valueOf(subMap.get("Name")),
										String.valueOf(subMap.get("NameExt"))
								));
							}
						}

						// Children are ordered by name. At the root the caller replaces this list
						// and sorts it by create time instead.
						Collections.sort(childrenSiteList, new Comparator<SiteInfo>() {
							@Override
							public int compare(SiteInfo lhs, SiteInfo rhs) {
								return lhs.getName().compareTo(rhs.getName());
							}
						});
					} else if(message.what == CommonProperties.RequestList.GetDeviceOrdering.getWhat()) {
						if (mDeviceOrderingList != null) {
							mDeviceOrderingList.clear();
							mDeviceOrderingList = null;
						}
						mDeviceOrderingList = new ArrayList<DeviceOrderingInfo>();

						resMap = (HashMap<String, Object>) message.obj;
						for (int i = 0; i < resMap.size(); i++) {
							HashMap<String, Object> subMap = (HashMap<String, Object>) resMap.get("" + i);
							// A device is kept only when the latest permission list names it as a
							// component. This relies on the GetUserGroupPermissionSite reply for
							// the current site being the one parsed just before.
							String serverUid = getPermittedServerGuid(userPermissionList, TYPE_COMPONENT, String.valueOf(subMap.get("component_id")));
							if(!"".equals(serverUid)) {
								int mgIndex = -1;
								// The loop has no break, so if several gateways share the guid the
								// last index wins; -1 means none matched.
								for(int index=0; index<AccountInfo.getMediagatewayList().size(); index++) {
									MediaGatewayInfo mediagatewayInfo = AccountInfo.getMediagatewayList().get(index);
									if(mediagatewayInfo.getUID().equals(serverUid)) {
										mgIndex = index;
									}
								}

								mDeviceOrderingList.add(new DeviceOrderingInfo(
										String.valueOf(subMap.get("site_id")),
										String.valueOf(subMap.get("component_id")),
										String.valueOf(subMap.get("ordering_num")),
										mgIndex
								));
							}
						}

						// Ordering numbers are strings, compared as numbers by left-padding the
						// shorter one with zeros. Example: "9" against "10" gives distcnt -1, so
						// one zero is added and "09" sorts before "10"; a plain string compare
						// would put "9" last.
						Collections.sort(mDeviceOrderingList, new Comparator<DeviceOrderingInfo>() {
							@Override
							public int compare(DeviceOrderingInfo lhs, DeviceOrderingInfo rhs) {
								String tmp = "";
								int distcnt = (lhs.getOrderingNum()).length() - (rhs.getOrderingNum()).length();

								if (distcnt > 0) {
									for (int i = 0; i < distcnt; i++) {
										tmp = tmp + "0";
									}
									return (lhs.getOrderingNum()).compareTo(tmp + rhs.getOrderingNum());
								} else if (distcnt < 0) {
									for (int i = distcnt; i < 0; i++) {
										tmp = tmp + "0";
									}
									return (tmp + lhs.getOrderingNum()).compareTo(rhs.getOrderingNum());
								} else {
									return (lhs.getOrderingNum()).compareTo(rhs.getOrderingNum());
								}
							}
						});
					} else if(message.what == CommonProperties.RequestList.GetComponents.getWhat()) {
						// Copies names onto the devices already in mDeviceOrderingList by matching
						// each device's component id to an entry's guid. The first match ends the
						// inner search, and a device with no match keeps its name. The
						// GetDeviceOrdering parse must have run first.
						resMap = (HashMap<String, Object>)message.obj;
						for (int i = 0 ; i< mDeviceOrderingList.size();i++) {
							for(int j=0; j<resMap.size();j++) {
								if((mDeviceOrderingList.get(i).getComponentID()).equals((((HashMap<String, Object>) resMap.get(""+j)).get("guid")))) {
									mDeviceOrderingList.get(i).setName(String.valueOf(((HashMap<String, Object>) resMap.get(""+j)).get("name")));
									break;
								}
							}
						}
					} else if(message.what == CommonProperties.RequestList.GetComponentDetail.getWhat()) {
						resMap = (HashMap<String, Object>)message.obj;
						mDeviceAddintionalInfo[0] = String.valueOf(resMap.get("recorderType"));
						mDeviceAddintionalInfo[1] = String.valueOf(resMap.get("name"));
						mDeviceAddintionalInfo[2] = String.valueOf(resMap.get("guid"));

						HashMap<String, Object> timeZone = (HashMap<String, Object>)resMap.get("timeZone");
						if(timeZone != null) {
							String useDst = timeZone.get("useDst").toString();
							String startDst = timeZone.get("startDst").toString();
							String endDst = timeZone.get("endDst").toString();
							String gmt = timeZone.get("gmt").toString();
							mCameraDstInfo = new DstInfo(useDst, startDst, endDst, gmt);
						}
					} else if(message.what == CommonProperties.RequestList.GetDeviceChannels.getWhat()) {
						// Builds the camera list of the device passed as objectInfo. That device
						// is looked up in mDeviceOrderingList by component id, so each camera gets
						// the entry's name and id; with no match, the camera's device name and id
						// are null. Only channels of type 8192 become cameras.
						mCameraList = new ArrayList<CameraInfo>();
						int CameraType = 8192;
						resMap = (HashMap<String, Object>)message.obj;
						for (int i = 0; i < resMap.size(); i++) {
							DeviceOrderingInfo deviceInfo = null;
							for(int j=0; j<mDeviceOrderingList.size(); j++) {
								if((mDeviceOrderingList.get(j).getComponentID()).equals(((DeviceOrderingInfo)objectInfo).getComponentID())) {
									deviceInfo = mDeviceOrderingList.get(j);
									break;
								}
							}

							HashMap<String, Object> map = (HashMap<String, Object>)resMap.get("" + i);
							if(CameraType == Integer.parseInt(String.valueOf(map.get("type")))) {
								if (deviceInfo != null) {
									mCameraList.add(new CameraInfo(
											String.valueOf(map.get("name")),
											String.valueOf(map.get("guid")),
											String.valueOf(map.get("createTime")),
											deviceInfo.getName(),
											deviceInfo.getComponentID()
									));
								} else {
									mCameraList.add(new CameraInfo(
											String.valueOf(map.get("name")),
											String.valueOf(map.get("guid")),
											String.valueOf(map.get("createTime")),
											null,
											null
									));
								}
							}
						}

						if(mCameraList != null && mCameraList.size() > 0) {
							// Cameras are ordered by their createTime strings, compared as text.
							Collections.sort(mCameraList, new Comparator<CameraInfo>() {
								@Override
								public int compare(CameraInfo lhs, CameraInfo rhs) {
									return (lhs.getCreateTime()).compareTo(rhs.getCreateTime());
								}
							});
						}
					} else if(message.what == CommonProperties.RequestList.GetCameraInfo.getWhat()) {
						resMap = (HashMap<String, Object>)message.obj;
						// arg2 carries the camera's index in mCameraList and is set by the caller
						// before parsing. getActivate is read again after the capability is
						// stored, and the remaining details are set only if it returns true.
						mCameraList.get(message.arg2).setCapability(Long.valueOf(String.valueOf(resMap.get("capability"))));
						if(((mCameraList.get(message.arg2)).getActivate())) {
							HashMap<String, Object> subMap = (HashMap<String, Object>)resMap.get("entities");
							int audioCodec = 0;
							// The audio codec comes from entities of type "1", and the last such
							// entity wins. A missing, empty or "null" value gives 0.
							for(int i=0; i< subMap.size();i++) {
								HashMap<String, Object> entitieMap = ((HashMap<String, Object>)subMap.get(""+i));
								if("1".equals(String.valueOf(entitieMap.get("type")))) {
									if (entitieMap.get("audioCodecCap") == null ||
											"".equals(String.valueOf(entitieMap.get("audioCodecCap"))) ||
											"null".equals(String.valueOf(entitieMap.get("audioCodecCap")))) {
										audioCodec = 0;
									} else {
										audioCodec = Integer.parseInt(String.valueOf(entitieMap.get("audioCodecCap")));
									}
								}
							}

							// networkInfo holds addressType, ddnsID, useDdns and the maps
							// addressList and portList; profile holds high, medium and low. A
							// missing map here raises an exception, which the catch turns into
							// DEVICE_NG.
							mCameraList.get(message.arg2).setAdditionalCameraInfo(
									Long.valueOf(String.valueOf(resMap.get("capability"))),
									String.valueOf(resMap.get("name2")),
									String.valueOf(resMap.get("ordering")),
									String.valueOf(resMap.get("disable")),
									String.valueOf(resMap.get("audioOn")),
									String.valueOf(resMap.get("covert")),
									String.valueOf(resMap.get("videoOn")),
									String.valueOf(resMap.get("PTZCap")),
									Integer.parseInt(String.valueOf(((HashMap<String, Object>) resMap.get("networkInfo")).get("addressType"))),
									String.valueOf(((HashMap<String, Object>) resMap.get("networkInfo")).get("ddnsID")),
									Boolean.valueOf(String.valueOf(((HashMap<String, Object>) resMap.get("networkInfo")).get("useDdns"))).booleanValue(),
									String.valueOf(((HashMap<String, Object>) ((HashMap<String, Object>) resMap.get("networkInfo")).get("addressList")).get("http")),
									String.valueOf(((HashMap<String, Object>) ((HashMap<String, Object>) resMap.get("networkInfo")).get("addressList")).get("tcp")),
									String.valueOf(((HashMap<String, Object>) ((HashMap<String, Object>) resMap.get("networkInfo")).get("addressList")).get("wan")),
									String.valueOf(((HashMap<String, Object>) ((HashMap<String, Object>) resMap.get("networkInfo")).get("portList")).get("httpPort")),
									String.valueOf(((HashMap<String, Object>) ((HashMap<String, Object>) resMap.get("networkInfo")).get("portList")).get("tcpPort")),
									String.valueOf(((HashMap<String, Object>) ((HashMap<String, Object>) resMap.get("networkInfo")).get("portList")).get("wanPort")),
									Integer.parseInt(String.valueOf(((HashMap<String, Object>) resMap.get("profile")).get("high"))),
									Integer.parseInt(String.valueOf(((HashMap<String, Object>) resMap.get("profile")).get("medium"))),
									Integer.parseInt(String.valueOf(((HashMap<String, Object>) resMap.get("profile")).get("low"))),
									audioCodec
							);
							// objectInfo here is the device's mgIndex, boxed as an Integer by the
							// caller. The device type, name and guid come from the
							// GetComponentDetail reply parsed earlier, so that request must come
							// before the camera requests.
							mCameraList.get(message.arg2).setMgIndex((Integer)objectInfo);
							mCameraList.get(message.arg2).setDeviceType(Integer.parseInt(mDeviceAddintionalInfo[0]));
							mCameraList.get(message.arg2).setDeviceName(mDeviceAddintionalInfo[1]);
							mCameraList.get(message.arg2).setDeviceUID(mDeviceAddintionalInfo[2]);

							HashMap<String, Object> entities =  (HashMap<String, Object>)resMap.get("entities");
							for(int i = 0; i< entities.size(); i++) {
								String type = (((HashMap<String, Object>) entities.get(""+i)).get("type")).toString();
								if("2".equals(type)) {
									HashMap<String, Object> entity = (HashMap<String, Object>)entities.get(""+i);
									// Each entity of type "2" sets the speed, which defaults to 1
									// when speedCap is missing, empty or "null". With several such
									// entities, the last call stands.
									int speed = 1;
									if(entity.get("speedCap") == null ||
												"".equals(String.valueOf(entity.get("speedCap"))) ||
												"null".equals(String.valueOf(entity.get("speedCap")))) {
										speed = 1;
									} else {
										speed = Integer.parseInt(String.valueOf(entity.get("speedCap")));
									}

									mCameraList.get(message.arg2).setSpeed(speed);
								}
							}

							if(mCameraDstInfo != null) {
								mCameraList.get(message.arg2).setDstInfo(mCameraDstInfo);
							}
						}
					}

					// Any what value with a non-empty payload reports SUCCESS once its branch
					// finishes, including values that have no branch.
					retErrorCode = CommonProperties.ErrorCode.SUCCESS;
				} else {
					retErrorCode = CommonProperties.ErrorCode.SUCCESS;
				}
			} else {
				retErrorCode = CommonProperties.ErrorCode.DEVICE_NG;
			}
		} catch(Exception e) {
			Utils.dLog(TAG, String.valueOf(e.getMessage()));
			retErrorCode = CommonProperties.ErrorCode.DEVICE_NG;
		}

		return retErrorCode;
	}

	/**
	 * Returns parentSite followed by all of its descendants in siteList, depth first and in
	 * siteList's order. Example: when A's children B and C are listed in that order and B has
	 * child D, the result for A is [A, B, D, C]. A site with no children yields a one-element
	 * list.
	 */
	private ArrayList<SiteInfo> getAllChildrenSite(ArrayList<SiteInfo> siteList, SiteInfo parentSite) {
		ArrayList<SiteInfo> retSite = new ArrayList<SiteInfo>();

		retSite.add(parentSite);
		for(SiteInfo siteInfo : siteList) {
			if((parentSite.getUID()).equals(siteInfo.getParentUID())) {
				ArrayList<SiteInfo> retObject = getAllChildrenSite(siteList, siteInfo);
				retSite.addAll(retObject);
			}
		}

		return retSite;
	}


	/**
	 * Unlike getMapParserForList, this writes no fragment fields. Each 200 reply is returned as a
	 * value: a site list, device list, camera list, camera, channel map or device detail array.
	 * Failures come back as an ErrorCode, and callers tell the two apart with instanceof. A 200
	 * reply with no payload, or one whose what value has no branch, returns SUCCESS.
	 */
	private Object getMapParserForPlayer(Message message, Object objectList) {
		Object retObject = CommonProperties.ErrorCode.DEVICE_NG;
		HashMap<String, Object> resMap;

		try {
			if(message.arg1 == 400 || message.arg1 == 401 || message.arg1 == 405) {
				resMap = (HashMap<String, Object>) message.obj;

				String errorCode = (String.valueOf(resMap.get("code")));
				for (CommonProperties.ErrorCode err : CommonProperties.ErrorCode.values()) {
					if (err.isErrorCode(errorCode)) {
						retObject = err;
					}
				}
			} else if(message.arg1 == 10000) {
				retObject = CommonProperties.ErrorCode.DEVICE_NG;
			} else if(message.arg1 == 200) {
				if (message.obj != null && !"".equals(message.obj)) {
					// Returns the selected site and its descendants. The sites are sorted by name
					// first, so siblings appear in name order.
					if(message.what == CommonProperties.RequestList.GetSiteList.getWhat()) {
						ArrayList<SiteInfo> retList = new ArrayList<SiteInfo>();
						resMap = (HashMap<String, Object>)message.obj;
						HashMap<String, Object> map = (HashMap<String, Object>)resMap.get("SITE");
						for (int i = 0; i < map.size(); i++) {
							HashMap<String, Object> subMap = (HashMap<String, Object>)map.get(""+i);
							retList.add(new SiteInfo(
									String.valueOf(subMap.get("createTime")),
									String.valueOf(subMap.get("UID")),
									String.valueOf(subMap.get("Type")),
									String.valueOf(subMap.get("ParentUID")),
									String.valueOf(subMap.get("systemuid")),
									String.valueOf(subMap.get("Name")),
									String.valueOf(subMap.get("NameExt"))
							));
						}

						Collections.sort(retList, new Comparator<SiteInfo>() {
							@Override
							public int compare(SiteInfo lhs, SiteInfo rhs) {
								return (lhs.getName()).compareTo(rhs.getName());
							}
						});

						retObject = getAllChildrenSite(retList, (SiteInfo)objectList);
					} else if(message.what == CommonProperties.RequestList.GetDeviceOrdering.getWhat()) {
						ArrayList<DeviceOrderingInfo> retList = new ArrayList<DeviceOrderingInfo>();
						SiteInfo siteInfo = ((SiteInfo)objectList);
						resMap = (HashMap<String, Object>)message.obj;
						for (int i = 0; i < resMap.size(); i++) {
							HashMap<String, Object> subMap = (HashMap<String, Object>)resMap.get(""+i);
							// Device entries carry mgIndex -1 here; SetForPlayerAsyncTask assigns
							// the gateway later, from the permission map or from the tapped
							// device. Unlike the list parse, no permission filter is applied.
							retList.add(new DeviceOrderingInfo(
									String.valueOf(subMap.get("site_id")),
									String.valueOf(subMap.get("component_id")),
									String.valueOf(subMap.get("ordering_num")),
									-1
							));
						}

						// Uses the same zero-padding numeric order as the list parse: "10" against
						// "9" pads the right side to "09", so "10" sorts after it.
						Collections.sort(retList, new Comparator<DeviceOrderingInfo>() {
							@Override
							public int compare(DeviceOrderingInfo lhs, DeviceOrderingInfo rhs) {
								String tmp = "";
								int distcnt = (lhs.getOrderingNum()).length() - (rhs.getOrderingNum()).length();

								if(distcnt > 0) {
									for(int i=0;i<distcnt;i++) {
										tmp =  tmp + "0";
									}
									return (lhs.getOrderingNum()).compareTo(tmp + rhs.getOrderingNum());
								} else if(distcnt < 0) {
									for(int i=distcnt;i<0;i++) {
										tmp =  tmp + "0";
									}
									return (tmp + lhs.getOrderingNum()).compareTo(rhs.getOrderingNum());
								} else {
									return (lhs.getOrderingNum()).compareTo(rhs.getOrderingNum());
								}
							}
						});

						retObject = retList;
					} else if(message.what == CommonProperties.RequestList.GetComponents.getWhat()) {
						resMap = (HashMap<String, Object>)message.obj;

						// Names the given device list in place and returns that same list.
						for (int i = 0 ; i< ((ArrayList<DeviceOrderingInfo>)objectList).size();i++) {
							for(int j=0; j<resMap.size();j++) {
								if(((ArrayList<DeviceOrderingInfo>)objectList).get(i).getComponentID().equals(((HashMap<String, Object>) resMap.get(""+j)).get("guid"))) {
									(((ArrayList<DeviceOrderingInfo>)objectList).get(i)).setName(String.valueOf(((HashMap<String, Object>) resMap.get(""+j)).get("name")));
									break;
								}
							}
						}

						retObject = ((ArrayList<DeviceOrderingInfo>)objectList);
					} else if(message.what == CommonProperties.RequestList.GetDeviceChannels.getWhat()) {
						int CameraType = 8192;
						ArrayList<CameraInfo> retList = new ArrayList<CameraInfo>();
						resMap = (HashMap<String, Object>)message.obj;
						for (int i = 0; i < resMap.size(); i++) {
							// Every camera gets the name and component id of the device passed in;
							// the null branch applies only when no device was given.
							DeviceOrderingInfo deviceInfo = ((DeviceOrderingInfo)objectList);
							HashMap<String, Object> map = (HashMap<String, Object>)resMap.get("" + i);
							if (CameraType == Integer.parseInt(String.valueOf(map.get("type"))))
								if (deviceInfo != null) {
									retList.add(new CameraInfo(
											String.valueOf(map.get("name")),
											String.valueOf(map.get("guid")),
											String.valueOf(map.get("createTime")),
											deviceInfo.getName(),
											deviceInfo.getComponentID()
									));
								} else {
									retList.add(new CameraInfo(
											String.valueOf(map.get("name")),
											String.valueOf(map.get("guid")),
											String.valueOf(map.get("createTime")),
											null,
											null
									));
								}
						}

						if (retList != null && retList.size() > 0) {
							Collections.sort(retList, new Comparator<CameraInfo>() {
								@Override
								public int compare(CameraInfo lhs, CameraInfo rhs) {
									return (lhs.getCreateTime()).compareTo(rhs.getCreateTime());
								}
							});
						}

						retObject = retList;
					} else if(message.what == CommonProperties.RequestList.GetCameraInfo.getWhat()) {
						resMap = (HashMap<String, Object>)message.obj;
						CameraInfo tempCameraInfo = ((CameraInfo)objectList);
						tempCameraInfo.setCapability(Long.valueOf(String.valueOf(resMap.get("capability"))));
						// Details are filled only when the camera is active after its capability
						// is stored. An inactive camera is still returned, with only its
						// capability set.
						if (tempCameraInfo.getActivate()) {
							HashMap<String, Object> subMap = (HashMap<String, Object>) resMap.get("entities");
							int audioCodec = 0;
							for (int i = 0; i < subMap.size(); i++) {
								HashMap<String, Object> entitieMap = ((HashMap<String, Object>) subMap.get("" + i));
								if ("1".equals(String.valueOf(entitieMap.get("type")))) {
									if (entitieMap.get("audioCodecCap") == null ||
											"".equals(String.valueOf(entitieMap.get("audioCodecCap"))) ||
											"null".equals(String.valueOf(entitieMap.get("audioCodecCap")))) {
										audioCodec = 0;
									} else {
										audioCodec = Integer.parseInt(String.valueOf(entitieMap.get("audioCodecCap")));
									}
								}
							}

							tempCameraInfo.setAdditionalCameraInfo(
									Long.valueOf(String.valueOf(resMap.get("capability"))),
									String.valueOf(resMap.get("name2")),
									String.valueOf(resMap.get("ordering")),
									String.valueOf(resMap.get("disable")),
									String.valueOf(resMap.get("audioOn")),
									String.valueOf(resMap.get("covert")),
									String.valueOf(resMap.get("videoOn")),
									String.valueOf(resMap.get("PTZCap")),
									Integer.parseInt(String.valueOf(((HashMap<String, Object>) resMap.get("networkInfo")).get("addressType"))),
									String.valueOf(((HashMap<String, Object>) resMap.get("networkInfo")).get("ddnsID")),
									Boolean.valueOf(String.valueOf(((HashMap<String, Object>) resMap.get("networkInfo")).get("useDdns"))).booleanValue(),
									String.valueOf(((HashMap<String, Object>) ((HashMap<String, Object>) resMap.get("networkInfo")).get("addressList")).get("http")),
									String.valueOf(((HashMap<String, Object>) ((HashMap<String, Object>) resMap.get("networkInfo")).get("addressList")).get("tcp")),
									String.valueOf(((HashMap<String, Object>) ((HashMap<String, Object>) resMap.get("networkInfo")).get("addressList")).get("wan")),
									String.valueOf(((HashMap<String, Object>) ((HashMap<String, Object>) resMap.get("networkInfo")).get("portList")).get("httpPort")),
									String.valueOf(((HashMap<String, Object>) ((HashMap<String, Object>) resMap.get("networkInfo")).get("portList")).get("tcpPort")),
									String.valueOf(((HashMap<String, Object>) ((HashMap<String, Object>) resMap.get("networkInfo")).get("portList")).get("wanPort")),
									Integer.parseInt(String.valueOf(((HashMap<String, Object>) resMap.get("profile")).get("high"))),
									Integer.parseInt(String.valueOf(((HashMap<String, Object>) resMap.get("profile")).get("medium"))),
									Integer.parseInt(String.valueOf(((HashMap<String, Object>) resMap.get("profile")).get("low"))),
									audioCodec
							);
						}
						retObject = tempCameraInfo;
					} else if(message.what == CommonProperties.RequestList.GetUserGroupPermission.getWhat()) {
						// Maps each channel guid to its permission entry, with no channelType
						// filter; a repeated channel guid keeps the last entry.
						HashMap<String, SiteGuidInfo> channelToMap = new HashMap<String, SiteGuidInfo>();
						resMap = (HashMap<String, Object>)message.obj;
						for(int i = 0; i < resMap.size(); i++) {
							HashMap<String, Object> map = (HashMap<String, Object>)resMap.get("" + i);
							channelToMap.put(String.valueOf(map.get("channelGuid")) ,new SiteGuidInfo(
									String.valueOf(map.get("serverGuid")),
									String.valueOf(map.get("siteGuid")),
									String.valueOf(map.get("componentGuid")),
									String.valueOf(map.get("channelGuid")),
									Integer.parseInt(String.valueOf(map.get("channelType")))
							));
						}

						retObject = channelToMap;
					} else if(message.what == CommonProperties.RequestList.GetComponentDetail.getWhat()) {
						resMap = (HashMap<String, Object>)message.obj;
						// Holds the same three values as mDeviceAddintionalInfo (recorderType,
						// name, guid), returned in a fresh array.
						String[]  deviceAddintionalInfo = new String[3];
						deviceAddintionalInfo[0] = String.valueOf(resMap.get("recorderType"));
						deviceAddintionalInfo[1] = String.valueOf(resMap.get("name"));
						deviceAddintionalInfo[2] = String.valueOf(resMap.get("guid"));

						retObject = deviceAddintionalInfo;
					} else {
						retObject = CommonProperties.ErrorCode.SUCCESS;
					}
				} else {
					retObject = CommonProperties.ErrorCode.SUCCESS;
				}
			} else {
				retObject = CommonProperties.ErrorCode.DEVICE_NG;
			}
		} catch(Exception e) {
			Utils.dLog(TAG, String.valueOf(e.getMessage()));
			retObject = CommonProperties.ErrorCode.DEVICE_NG;
		}

		return retObject;
	}

	// 사용자가 항목을 선택하였을 때.
	View.OnClickListener mRightButtonOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Reads the row object from the clicked view's tag. A site opens as the next level and
			// is pushed onto the path, and a device switches to its camera list. Any other tag is
			// ignored.
			Object tagInfo = v.getTag();

			if(tagInfo instanceof SiteInfo) {
				siteDepth++;
				mCurSiteInfoStack.add((SiteInfo)v.getTag());

				resetContentList(((SiteInfo)v.getTag()).getName());
				new GetDataForListAsyncTask(tagInfo, TYPE_SITE).execute();
			} else if(tagInfo instanceof DeviceOrderingInfo) {
				isCameraList = true;
				mCurDeviceInfo = (DeviceOrderingInfo)tagInfo;

				resetContentList(((DeviceOrderingInfo)v.getTag()).getName());
				new GetDataForListAsyncTask(tagInfo, TYPE_COMPONENT).execute();
			}
		}
	};

	/**
	 * Handles a tap on a row, with behavior set by the hosting activity. Under SearchListActivity,
	 * sites and devices open like the click listener above, and a search-capable camera on a live
	 * gateway goes straight to selectCb with play type -1 and an empty title. Under
	 * LiveListActivity, a site or device starts SetForPlayerAsyncTask to collect all its cameras,
	 * and a live-capable camera is played alone. Any other activity ignores taps.
	 */
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Object tagInfo = ((ContentListInfo)mContentList.get(position)).getObject();

			if(getActivity().getClass() == SearchListActivity.class) {
				if(tagInfo instanceof SiteInfo) {
					siteDepth++;
					mCurSiteInfoStack.add((SiteInfo)tagInfo);

					resetContentList(((SiteInfo)tagInfo).getName());
					new GetDataForListAsyncTask(tagInfo, TYPE_SITE).execute();
				} else if(tagInfo instanceof DeviceOrderingInfo) {
					isCameraList = true;
					mCurDeviceInfo = (DeviceOrderingInfo)tagInfo;

					resetContentList(((DeviceOrderingInfo)tagInfo).getName());
					new GetDataForListAsyncTask(tagInfo, TYPE_COMPONENT).execute();
				} else if(tagInfo instanceof CameraInfo) {
					if(((CameraInfo)tagInfo).isSearchCap()) {
						if ((((CameraInfo) tagInfo).getMgIndex() != -1) && (AccountInfo.getMediagatewayList().get(((CameraInfo) tagInfo).getMgIndex())).isAliveMediaGateway() ==  true) {
							ArrayList<CameraInfo> mCameraInfo = new ArrayList<CameraInfo>();
							mCameraInfo.add((CameraInfo)tagInfo);
							sitelistCallback.selectCb(mCameraInfo, -1, "");
						}
					}
				}
			} else if(getActivity().getClass() == LiveListActivity.class) {
				if(tagInfo instanceof SiteInfo) {
					new SetForPlayerAsyncTask(tagInfo, TYPE_SITE).execute();
				} else if(tagInfo instanceof DeviceOrderingInfo) {
					// A device is collected only when its media gateway is known and alive;
					// otherwise the tap does nothing.
					if ((((DeviceOrderingInfo) tagInfo).getMgIndex() != -1) && (AccountInfo.getMediagatewayList().get(((DeviceOrderingInfo) tagInfo).getMgIndex())).isAliveMediaGateway() ==  true) {
						new SetForPlayerAsyncTask(tagInfo, TYPE_COMPONENT).execute();
					}
				} else if(tagInfo instanceof CameraInfo) {
					if (((CameraInfo) tagInfo).isLiveCap()) {
						if ((((CameraInfo) tagInfo).getMgIndex() != -1) && (AccountInfo.getMediagatewayList().get(((CameraInfo) tagInfo).getMgIndex())).isAliveMediaGateway() ==  true) {
							mPlayCameraList = new ArrayList<CameraInfo>();
							mPlayCameraList.add((CameraInfo) tagInfo);

							// Playback goes through resHandler, as it does for
							// SetForPlayerAsyncTask. selectCb then runs from handleMessage with
							// mPlayCameraList, TYPE_CHANNEL as the play type and the camera's
							// device name as the title.
							Message msg = new Message();
							msg.what = MSGTYPE_PLAY;
							msg.arg1 = TYPE_CHANNEL;
							msg.obj = ((CameraInfo) tagInfo).getDeviceName();
							resHandler.sendMessage(msg);
						}
					}
				}
			}
		}
	};


	/**
	 * Loads one level for the list. TYPE_SITE loads sites and devices, with a null getInfo meaning
	 * the root; TYPE_COMPONENT loads a device's cameras. Requests run one after another in
	 * doInBackground, and the first failing step returns its code. Results go into fragment fields
	 * and become rows only in onPostExecute.
	 */
	class GetDataForListAsyncTask extends AsyncTask<Void, Message, CommonProperties.ErrorCode> {
		ProgressDialog loadingDialog;
		ServerInfo serverInfo = null;
		boolean bAsyncTaskExcute = false;

		Object getInfo;
		int setMode;

		public GetDataForListAsyncTask(Object tagInfo, int setPlayMode) {
			this.getInfo = tagInfo;
			this.setMode = setPlayMode;
		}

		@Override
		protected void onPreExecute() {
			bAsyncTaskExcute = true;

			// The user cannot cancel the spinner, so the cancel listener runs only if the dialog
			// is cancelled from code. The server info is read once here and used for every request
			// of the run.
			loadingDialog = new ProgressDialog(getActivity());
			loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			loadingDialog.setCancelable(false);
			loadingDialog.show();

			loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					GetDataForListAsyncTask.this.cancel(true);
				}
			});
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

			// On failure the error goes to the toast path and the cleared list stays empty. On
			// success rows are built, in camera mode only for TYPE_COMPONENT.
			if (!errorCode.isCodeSuccess()) {
				Message msg = new Message();
				msg.what = MSGTYPE_TOAST;
				msg.obj = errorCode;
				resHandler.sendMessage(msg);
			} else {
				if(setMode != TYPE_COMPONENT) {
					setListView(getInfo, false);
				} else {
					setListView(getInfo, true);
				}
			}
			super.onPostExecute(errorCode);
		}

		@Override
		protected CommonProperties.ErrorCode doInBackground(Void... Params) {
			Message msg = new Message();
			CommonProperties.ErrorCode code;

			if(setMode == TYPE_SITE) {
				msg = NetworkController.sendRequestGet(CommonProperties.RequestList.GetSiteList, serverInfo);
				code = getMapParserForList(msg, getInfo);
				if (!code.isCodeSuccess())
					return code;

				// Root level: starts from AccountInfo.getSiteInfoRoot and keeps a root site only
				// if it or any descendant has at least one permission entry for the user group.
				// The check stops at the first permitted site, so a root whose own entry is
				// permitted costs one request.
				if((getInfo == null) && (fullSiteList != null && fullSiteList.size() > 0)) {
					childrenSiteList = AccountInfo.getSiteInfoRoot(fullSiteList);

					ArrayList<SiteInfo> removeArray = new ArrayList<SiteInfo>();
					for (SiteInfo childSiteInfo : childrenSiteList) {
						ArrayList<SiteInfo> retSite = getAllChildrenSite(fullSiteList, childSiteInfo);
						boolean isRemove = true;
						for (SiteInfo retSiteInfo : retSite) {
							String[] addVal = new String[2];
							addVal[0] = AccountInfo.getLoginInfo().getUserGroupUid();
							addVal[1] = retSiteInfo.getUID();
							msg = NetworkController.sendRequestGet(CommonProperties.RequestList.GetUserGroupPermissionSite, serverInfo, addVal);
							code = getMapParserForList(msg, null);
							if (!code.isCodeSuccess())
								return code;

							// userPermissionList was just rebuilt by getMapParserForList, so its
							// size reflects only this site's permission reply.
							if (userPermissionList.size() > 0) {
								isRemove = false;
								break;
							}
						}

						if (isRemove) {
							removeArray.add(childSiteInfo);
						}
					}

					for (SiteInfo removeSiteInfo : removeArray) {
						childrenSiteList.remove(removeSiteInfo);
					}
					// Root sites are ordered by create time and stored in AccountInfo, where
					// setListView reads them.
					Collections.sort(childrenSiteList, new Comparator<SiteInfo>() {
						@Override
						public int compare(SiteInfo lhs, SiteInfo rhs) {
							return (lhs.getCreateTime()).compareTo(rhs.getCreateTime());
						}
					});
					AccountInfo.setRootSiteList(childrenSiteList);
				} else if((fullSiteList != null && fullSiteList.size() > 0)) {
					ArrayList<SiteInfo> removeArray = new ArrayList<SiteInfo>();
					for(SiteInfo childSiteInfo : childrenSiteList) {
						ArrayList<SiteInfo> retSite = getAllChildrenSite(fullSiteList, childSiteInfo);
						boolean isRemove = true;
						for(SiteInfo retSiteInfo : retSite) {
							String[] addVal = new String[2];
							addVal[0] = AccountInfo.getLoginInfo().getUserGroupUid();
							addVal[1] = retSiteInfo.getUID();
							msg = NetworkController.sendRequestGet(CommonProperties.RequestList.GetUserGroupPermissionSite, serverInfo, addVal);
							code = getMapParserForList(msg, null);
							if (!code.isCodeSuccess())
								return code;

							if(userPermissionList.size() > 0) {
								isRemove = false;
								break;
							}
						}

						if(isRemove) {
							removeArray.add(childSiteInfo);
						}
					}
					for(SiteInfo removeSiteInfo : removeArray) {
						childrenSiteList.remove(removeSiteInfo);
					}

					// The selected site's own permissions are the last permission request, so
					// userPermissionList holds them when the GetDeviceOrdering parse filters
					// devices against it.
					String[] addVal = new String[2];
					addVal[0] = AccountInfo.getLoginInfo().getUserGroupUid();
					addVal[1] = ((SiteInfo)getInfo).getUID();
					msg = NetworkController.sendRequestGet(CommonProperties.RequestList.GetUserGroupPermissionSite, serverInfo, addVal);
					code = getMapParserForList(msg, null);
					if (!code.isCodeSuccess())
						return code;

					msg = NetworkController.sendRequestGet(CommonProperties.RequestList.GetDeviceOrdering, serverInfo, ((SiteInfo)getInfo).getUID());
					code = getMapParserForList(msg, getInfo);
					if (!code.isCodeSuccess())
						return code;

					// GetComponents must follow GetDeviceOrdering because its parse names the
					// devices already in mDeviceOrderingList.
					msg = NetworkController.sendRequestGet(CommonProperties.RequestList.GetComponents, serverInfo);
					code = getMapParserForList(msg, null);
					if (!code.isCodeSuccess())
						return code;
				}
			} else if(setMode == TYPE_COMPONENT) {
				// Camera level: component permissions, then channels, then device detail, then
				// per-camera info. The detail must come before the camera info because each camera
				// copies the device type, name and guid from it.
				String[] addVal = new String[2];
				addVal[0] = AccountInfo.getLoginInfo().getUserGroupUid();
				addVal[1] = ((DeviceOrderingInfo)getInfo).getComponentID();
				msg = NetworkController.sendRequestGet(CommonProperties.RequestList.GetUserGroupPermissionComponentGuid, serverInfo, addVal);
				code = getMapParserForList(msg, null);
				if (!code.isCodeSuccess())
					return code;

				msg = NetworkController.sendRequestGet(CommonProperties.RequestList.GetDeviceChannels, serverInfo, (((DeviceOrderingInfo)getInfo).getComponentID()));
				code = getMapParserForList(msg, getInfo);
				if (!code.isCodeSuccess())
					return code;

				msg = NetworkController.sendRequestGet(CommonProperties.RequestList.GetComponentDetail, serverInfo, ((DeviceOrderingInfo)getInfo).getComponentID());
				code = getMapParserForList(msg, getInfo);
				if (!code.isCodeSuccess())
					return code;

				for(int i = 0; i < mCameraList.size(); i++) {
					CameraInfo cameraInfo = mCameraList.get(i);
					if (cameraInfo.getActivate()) {
						msg = NetworkController.sendRequestGet(CommonProperties.RequestList.GetCameraInfo, serverInfo, cameraInfo.getUID());
						// arg2 tells the parser which mCameraList entry to update, and the
						// device's mgIndex is passed as the parse object.
						msg.arg2 = i;
						code = getMapParserForList(msg, ((DeviceOrderingInfo)getInfo).getMgIndex());
						if (!code.isCodeSuccess())
							return code;
					}
				}
			}

			return isCancelled() ? CommonProperties.ErrorCode.CANCEL : CommonProperties.ErrorCode.SUCCESS;
		}
	}

	/**
	 * Collects every camera under a tapped site or device for live playback and shows progress as
	 * a percentage in the dialog. A site expands to itself and all descendant sites, each site to
	 * its devices, and each device to its channels. The cameras' details are then fetched, and
	 * active ones are added to mPlayCameraList. Intermediate lists are local, so the displayed
	 * level is left untouched.
	 */
	class SetForPlayerAsyncTask extends AsyncTask<Void, String, CommonProperties.ErrorCode> {
		ProgressDialog loadingDialog;
		ServerInfo serverInfo = null;
		/**
		 * Title sent with the play message: the name of the tapped site or device.
		 */
		String selTitleName = "";

		boolean bAsyncTaskExcute = false;

		Object getInfo;
		int setMode;

		public SetForPlayerAsyncTask(Object tagInfo, int setPlayMode) {
			this.getInfo = tagInfo;
			this.setMode = setPlayMode;
		}

		@Override
		protected void onPreExecute() {
			bAsyncTaskExcute = true;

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
			serverInfo = AccountInfo.getServerInfo();
			// A selection without cameras plays nothing, not the cameras of the one before.
			mPlayCameraList = null;

			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(String... values) {
			// values[0] is the percentage string published by doInBackground.
			loadingDialog.setMessage(Html.fromHtml("<big>" + values[0] + " %</big>"));
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(CommonProperties.ErrorCode errorCode) {
			loadingDialog.dismiss();
			bAsyncTaskExcute = false;

			if (!errorCode.isCodeSuccess()) {
				Message msg = new Message();
				msg.what = MSGTYPE_TOAST;
				msg.obj = errorCode;
				resHandler.sendMessage(msg);
			} else if(setMode >= 1) {
				Message msg = new Message();
				msg.what = MSGTYPE_PLAY;
				msg.arg1 = setMode;
				msg.obj = selTitleName;
				resHandler.sendMessage(msg);
			}
			super.onPostExecute(errorCode);
		}

		@Override
		protected CommonProperties.ErrorCode doInBackground(Void... Params) {
			ArrayList<SiteInfo> childrenSiteList = null;
			ArrayList<DeviceOrderingInfo> childrenDeviceList = null;
			ArrayList<CameraInfo> childrenCameraList = null;
			String[] deviceAddintionalInfo = null;
			HashMap<String, SiteGuidInfo> channelToMap = null;

			Message msg = new Message();
			Object retObject = null;

			if(setMode == TYPE_SITE) {
				selTitleName = ((SiteInfo)getInfo).getName();

				childrenSiteList = new ArrayList<SiteInfo>();
				// The selected site alone is the fallback when the site list reply has no payload
				// and so parses to SUCCESS.
				childrenSiteList.add(((SiteInfo)getInfo));

				msg = NetworkController.sendRequestGet(CommonProperties.RequestList.GetSiteList, serverInfo);
				retObject = getMapParserForPlayer(msg, getInfo);
				if (retObject instanceof CommonProperties.ErrorCode) {
					if(!((CommonProperties.ErrorCode)retObject).isCodeSuccess())
						return (CommonProperties.ErrorCode)retObject;
				} else if(retObject instanceof ArrayList) {
					childrenSiteList = (ArrayList<SiteInfo>)retObject;
				}

				if (childrenSiteList != null && childrenSiteList.size() > 0) {
					// Publishing Dialog
					publishProgress("04");

					childrenDeviceList = new ArrayList<DeviceOrderingInfo>();
					for(SiteInfo siteInfo : childrenSiteList) {
						// For each site the device ordering is fetched, then named by a
						// GetComponents request. An empty payload yields a SUCCESS ErrorCode,
						// which adds nothing for that site.
						msg = NetworkController.sendRequestGet(CommonProperties.RequestList.GetDeviceOrdering, serverInfo, siteInfo.getUID());
						retObject = getMapParserForPlayer(msg, siteInfo);
						if (retObject instanceof CommonProperties.ErrorCode) {
							if(!((CommonProperties.ErrorCode)retObject).isCodeSuccess())
								return (CommonProperties.ErrorCode)retObject;
						} else {
							msg = NetworkController.sendRequestGet(CommonProperties.RequestList.GetComponents, serverInfo);
							retObject = getMapParserForPlayer(msg, (ArrayList<DeviceOrderingInfo>)retObject);
							if (retObject instanceof CommonProperties.ErrorCode) {
								if(!((CommonProperties.ErrorCode)retObject).isCodeSuccess())
									return (CommonProperties.ErrorCode)retObject;
							} else {
								childrenDeviceList.addAll((Collection<? extends DeviceOrderingInfo>) retObject);
							}
						}
					}
				}
			}

			// Channels are fetched when the site pass found devices, or directly for a tapped
			// device, which becomes the only entry.
			if((childrenDeviceList != null && childrenDeviceList.size() > 0) || setMode == TYPE_COMPONENT) {
				if(setMode == TYPE_COMPONENT) {
					selTitleName = ((DeviceOrderingInfo)getInfo).getName();

					childrenDeviceList = new ArrayList<DeviceOrderingInfo>();
					childrenDeviceList.add(((DeviceOrderingInfo)getInfo));
				}

				// Publishing Dialog
				publishProgress("08");

				childrenCameraList = new ArrayList<CameraInfo>();
				for(DeviceOrderingInfo deviceInfo : childrenDeviceList) {
					msg = NetworkController.sendRequestGet(CommonProperties.RequestList.GetDeviceChannels, serverInfo, deviceInfo.getComponentID());
					retObject = getMapParserForPlayer(msg, deviceInfo);
					if (retObject instanceof CommonProperties.ErrorCode) {
						if(!((CommonProperties.ErrorCode)retObject).isCodeSuccess())
							return (CommonProperties.ErrorCode)retObject;
					} else {
						childrenCameraList.addAll((Collection<? extends CameraInfo>) retObject);
					}
				}
			}

			// Details are fetched only when there is at least one camera. mPlayCameraList is
			// created here, so it stays null when no camera was found.
			if(childrenCameraList != null && childrenCameraList.size() > 0) {
				mPlayCameraList = new ArrayList<CameraInfo>();

				// Publishing Dialog
				publishProgress("10");

				// Device mode: all cameras share one device, so one detail request and the tapped
				// device's mgIndex serve every camera.
				if(setMode == TYPE_COMPONENT) {
					msg = NetworkController.sendRequestGet(CommonProperties.RequestList.GetComponentDetail, serverInfo, ((DeviceOrderingInfo)getInfo).getComponentID());
					retObject = getMapParserForPlayer(msg, null);
					if (retObject instanceof CommonProperties.ErrorCode) {
						if(!((CommonProperties.ErrorCode)retObject).isCodeSuccess())
							return (CommonProperties.ErrorCode)retObject;
					} else {
						deviceAddintionalInfo = (String[])retObject;
					}

					for (int i = 0; i < childrenCameraList.size(); i++) {
						// Progress runs from 10 toward 100 across the cameras. Example with 4
						// cameras and integer division: 0*90/4+10 = 10, 90/4+10 = 32, 180/4+10 =
						// 55, 270/4+10 = 77.
						publishProgress("" + ((i * 90) / childrenCameraList.size() + 10));

						CameraInfo cameraInfo = childrenCameraList.get(i);
						if (cameraInfo.getActivate()) {
							msg = NetworkController.sendRequestGet(CommonProperties.RequestList.GetCameraInfo, serverInfo, cameraInfo.getUID());
							retObject = getMapParserForPlayer(msg, cameraInfo);
							if (retObject instanceof CommonProperties.ErrorCode) {
								if(!((CommonProperties.ErrorCode)retObject).isCodeSuccess())
									return (CommonProperties.ErrorCode)retObject;
							} else {
								CameraInfo info = (CameraInfo)retObject;
								if (cameraInfo != null && cameraInfo.getActivate()) {
									info.setMgIndex(((DeviceOrderingInfo) getInfo).getMgIndex());
									info.setDeviceType(Integer.parseInt(deviceAddintionalInfo[0]));
									info.setDeviceName(deviceAddintionalInfo[1]);
									info.setDeviceUID(deviceAddintionalInfo[2]);
									mPlayCameraList.add(info);
								}
							}
						}
					}
				} else {
					// Site mode: cameras may belong to different devices and servers. The user
					// group's full permission map is fetched once, and each camera's channel guid
					// looks up its component and server.
					msg = NetworkController.sendRequestGet(CommonProperties.RequestList.GetUserGroupPermission, serverInfo, AccountInfo.getLoginInfo().getUserGroupUid());
					retObject = getMapParserForPlayer(msg, null);
					if (retObject instanceof CommonProperties.ErrorCode) {
						if(!((CommonProperties.ErrorCode)retObject).isCodeSuccess())
							return (CommonProperties.ErrorCode)retObject;
					} else if(retObject instanceof HashMap) {
						channelToMap = (HashMap<String, SiteGuidInfo>)retObject;
					}

					for (int i = 0; i < childrenCameraList.size(); i++) {
						publishProgress("" + ((i*90)/childrenCameraList.size() + 10));

						CameraInfo cameraInfo = childrenCameraList.get(i);
						if (cameraInfo.getActivate()) {
							msg = NetworkController.sendRequestGet(CommonProperties.RequestList.GetCameraInfo, serverInfo, cameraInfo.getUID());
							retObject = getMapParserForPlayer(msg, cameraInfo);
							if (retObject instanceof CommonProperties.ErrorCode) {
								if(!((CommonProperties.ErrorCode)retObject).isCodeSuccess())
									return (CommonProperties.ErrorCode)retObject;
							} else {
								CameraInfo info = (CameraInfo)retObject;
								// A camera is added only when the map is non-empty and contains
								// its channel guid; unlisted cameras are skipped without error.
								if (channelToMap != null && channelToMap.size() > 0) {
									if (info != null && info.getActivate()) {
										SiteGuidInfo siteGuidInfo = channelToMap.get(info.getUID());
										if (siteGuidInfo != null) {
											msg = NetworkController.sendRequestGet(CommonProperties.RequestList.GetComponentDetail, serverInfo, siteGuidInfo.getComponentGuid());
											retObject = getMapParserForPlayer(msg, null);
											if (retObject instanceof CommonProperties.ErrorCode) {
												if(!((CommonProperties.ErrorCode)retObject).isCodeSuccess())
													return (CommonProperties.ErrorCode)retObject;
											} else {
												deviceAddintionalInfo = (String[])retObject;

												// Uses the same last-match-wins gateway search as
												// the device ordering parse; the index is -1 when no
												// gateway has the server guid.
												int mgIndex = -1;
												for(int index=0; index<AccountInfo.getMediagatewayList().size(); index++) {
													MediaGatewayInfo mediagatewayInfo = AccountInfo.getMediagatewayList().get(index);
													if(mediagatewayInfo.getUID().equals(siteGuidInfo.getServerGuid())) {
														mgIndex = index;
													}
												}

												info.setMgIndex(mgIndex);
												info.setDeviceType(Integer.parseInt(deviceAddintionalInfo[0]));
												info.setDeviceName(deviceAddintionalInfo[1]);
												info.setDeviceUID(deviceAddintionalInfo[2]);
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

			return isCancelled() ? CommonProperties.ErrorCode.CANCEL : CommonProperties.ErrorCode.SUCCESS;
		}
	}

	/**
	 * Implemented by the host. selectCb receives the cameras to open with a play type and title,
	 * appFinish is called on back at the root, and setMainPageTitle is called on every level
	 * change.
	 */
	public interface SiteListCallback {
		public void selectCb(ArrayList<CameraInfo> cameraList, int playType, String titleName);
		public void appFinish();
		public void setMainPageTitle(String titleName);
	}

	/**
	 * Set through setCallback. resetContentList, onBackPressed and handleMessage call it without a
	 * null check, so it must be set before the fragment resumes.
	 */
	private SiteListCallback  sitelistCallback;
	public void setCallback(SiteListCallback cb) {
		sitelistCallback = cb;
	}


	/**
	 * Handler owned by the fragment; both tasks and the item listener post to it.
	 */
	private final MainHandler resHandler = new MainHandler(this);
	/**
	 * The class is static and holds a weak reference, so queued messages do not keep the fragment
	 * reachable. A message that arrives after the fragment has been collected is dropped.
	 */
	private static class MainHandler extends Handler
	{
		private final WeakReference<FragSiteList> mFragment;

		public MainHandler(FragSiteList fragment) {
			mFragment = new WeakReference<FragSiteList>(fragment);
		}

		@Override
		public void handleMessage(Message msg)
		{
			FragSiteList manager = mFragment.get();
			if (manager != null) {
				manager.handleMessage(msg);
			}
		}
	}
}
