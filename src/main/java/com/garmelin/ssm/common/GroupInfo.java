/*
 * Holds one group's fields, with no setters, together with a permission bit mask. The PERMIT_
 * constants are single-bit flags tested against Permission with bitwise AND. For example, with
 * Permission 0x00008001, getPermission(PERMIT_LIVE) and getLiveAudioPermission are true, while
 * getSearchAudioPermission is false.
 */
package com.garmelin.ssm.common;

public class GroupInfo {
	public static int PERMIT_LIVECOVERT		= 0x00100000;
	public static int PERMIT_SEARCHCOVERT		= 0x00200000;
	public static int PERMIT_EVENT			= 0x00800000;
	public static int PERMIT_LIVEPTZ			= 0x00000002;
	public static int PERMIT_LIVEALARMOUT		= 0x00000004;
	public static int PERMIT_MOBILE			= 0x40000000;
	public static int PERMIT_LIVE				= 0x00000001;
	public static int PERMIT_LIVEAUDIO		= 0x00008000;
	public static int PERMIT_SEARCH			= 0x00000100;
	public static int PERMIT_SEARCHAUDIO		= 0x00080000;
	/**
	 * This is the int sign bit, so the constant is negative. The test (Permission & perm) != 0
	 * still detects it correctly.
	 */
	public static int PERMIT_TWOMEN_RULE		= 0x80000000;
	
	private String AuthorityLevel;
	private String Description;
	private String GroupType;
	private String Name;
	private String NameExt;
	private String ParentUID;
	private int Permission;
	private String Type;
	private String UID;
	private int CheckAudioPermission;
	
	public GroupInfo(String AuthorityLevel, String Description,
			String GroupType, String Name, String NameExt, String ParentUID,
			int Permission, String Type, String UID,int checkAudio) {
		this.AuthorityLevel = AuthorityLevel;
		this.Description = Description;
		this.GroupType = GroupType;
		this.Name = Name;
		this.NameExt = NameExt;
		this.ParentUID = ParentUID;
		this.Permission = Permission;
		this.Type = Type;
		this.UID = UID;
		this.CheckAudioPermission = checkAudio;
	}
	
	public String getAuthorityLevel() {
		return AuthorityLevel;
	}
	public String getDescription() {
		return Description;
	}
	public String getGroupType() {
		return GroupType;
	}
	public String getName() {
		return Name;
	}
	public String getNameExt() {
		return NameExt;
	}
	public String getParentUID() {
		return ParentUID;
	}
	public int getPermission() {
		return Permission;
	}
	/**
	 * Given several flags ORed together, it returns true if any one of them is set, not all of
	 * them. For example, PERMIT_LIVE | PERMIT_SEARCH against Permission 0x00000001 gives true.
	 */
	public boolean getPermission(int perm) {
		return (Permission & perm) != 0;
	}
	public String getType() {
		return Type;
	}
	public String getUID() {
		return UID;
	}
	/**
	 * Any nonzero value counts as true. This value is stored separately from the Permission bits.
	 */
	public boolean getCheckAudioPermission()
	{
		return CheckAudioPermission == 0 ? false : true;
	}
	public boolean getLiveAudioPermission() {
		return (Permission & PERMIT_LIVEAUDIO) != 0;
	}
	public boolean getSearchAudioPermission() {
		return (Permission & PERMIT_SEARCHAUDIO) != 0;
	}
}
