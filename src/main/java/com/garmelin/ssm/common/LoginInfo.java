/*
 * Immutable holder for a login result: the user UID, the UID of the user's group, a lock time and
 * a session identifier, all set once in the constructor.
 */
package com.garmelin.ssm.common;

public class LoginInfo {
	private String uid;
	private String userGroupUid;
	private int lockTime;
	private String sessionId;

	public LoginInfo(String uid, String userGroupUid, int lockTime,
			String sessionId) {
		super();
		this.uid = uid;
		this.userGroupUid = userGroupUid;
		this.lockTime = lockTime;
		this.sessionId = sessionId;
	}

	public String getUid() {
		return uid;
	}

	public String getUserGroupUid() {
		return userGroupUid;
	}

	public int getLockTime() {
		return lockTime;
	}

	public String getSessionId() {
		return sessionId;
	}
}
