/*
 * Holds the signed-in session as process-wide static state: a login-success flag, the server
 * connection info, login and group records, the root site list and the media gateway list. Every
 * member is static, so all callers share one copy without synchronization, and setters replace
 * references that getters hand back as stored. AccountInfoClear drops the login, group and site
 * state but keeps the server info, the flag and the gateway list.
 */
package com.garmelin.ssm.common;

import com.garmelin.ssm.login.ServerInfo;

import java.util.ArrayList;

public class AccountInfo {
	private static final String TAG = AccountInfo.class.getName();
		
	private static boolean	isLoginSuccess	= false;			// 서버 로그인 성공 여부
	
	// 서버 계정 정보
	private static ServerInfo		serverInfo		= null;			// 현재 접속한 사용자 계정의 접속 정보
	private static GroupInfo		groupInfo		= null;			// 그룹 정보
	private static LoginInfo		loginInfo		= null;			// 현재 접속한 사용자 계정 로그인 정보
	
	private static ArrayList<SiteInfo> rootSiteInfo	= null;			// 최상위 사이트 목록(Top Site)
	private static ArrayList<MediaGatewayInfo> mediagatewayList	= null;			// 미디어 장비 목록

	public static boolean isLoginSuccess() {
		return isLoginSuccess;
	}

	public static void setLoginSuccess(boolean isLoginSuccess) {
		AccountInfo.isLoginSuccess = isLoginSuccess;
	}

	public static ServerInfo getServerInfo() {
		return serverInfo;
	}
	
	public static void setServerInfo(ServerInfo info) {
		AccountInfo.serverInfo = info;
	}
	
	public static void AccountInfoClear() {
		loginInfo = null;
		groupInfo = null;
		
		// The root list is emptied in place before it is dropped, so any caller still holding that
		// list sees it become empty.
		if(rootSiteInfo != null) {
			rootSiteInfo.clear();
		}
		
		rootSiteInfo = null;
	}
	
	public static void setLoginInfo(String loginID, String groupUID, int permision, String status) {
		loginInfo = new LoginInfo(loginID, groupUID, permision, status);
	}
	
	public static LoginInfo getLoginInfo() {
		return loginInfo;
	}
	
	public static void setGroupInfo(String authorityLevel, String description, String groupType, String name, String nameExt, String parentUID, int permission, String type, String UID, int CheckAudioPermission) {
		groupInfo = new GroupInfo(authorityLevel, description, groupType, name, nameExt, parentUID, permission, type, UID, CheckAudioPermission);
	}
	
	public static GroupInfo getGroupInfo() {
		return groupInfo;
	}

	/**
	 * Returns the sites whose parent UID matches no UID in the given list, and leaves the stored
	 * root list alone. For A (UID 1, parent 0) and B (UID 2, parent 1), only A is returned. Each
	 * parent UID must be non-null. A site that names itself as parent is never a root, because the
	 * inner loop also compares it with itself.
	 */
	public static ArrayList<SiteInfo> getSiteInfoRoot(ArrayList<SiteInfo> siteInfo) {
		ArrayList<SiteInfo> rootSiteInfo = new ArrayList<SiteInfo>();
		
		for(SiteInfo item1 : siteInfo) {
			boolean isContain = true;
			for(int i = 0; i < siteInfo.size(); i++) {
				if(item1.getParentUID().equals(siteInfo.get(i).getUID())) {
					isContain = false;
					break;
				}
			}
			
			// 최상위 Site에 추가한다.
			if(isContain) {
				rootSiteInfo.add(item1);
			}
		}
		
		return rootSiteInfo;
	}
	
	public static void setRootSiteList(ArrayList<SiteInfo> rootSiteInfo) {
		AccountInfo.rootSiteInfo = rootSiteInfo;
	}
	
	public static ArrayList<SiteInfo> getRootSiteList() {
		return rootSiteInfo;
	}
	
	public static ArrayList<MediaGatewayInfo> getMediagatewayList() {
		return AccountInfo.mediagatewayList;
	}
	
	public static void setMediagatewayInfo(ArrayList<MediaGatewayInfo> mediagatewayList) {
		AccountInfo.mediagatewayList = mediagatewayList;
	}
}
