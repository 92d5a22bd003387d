/*
 * Plain mutable record of one bookmark. DbManager.updateBookmarkComment takes its rowId to change
 * the stored comment.
 */
package com.garmelin.ssm.bookmark;

public class BookmarkData {
	public int rowId;
	public String deviceUid;
	public String deviceName;
	public String cameraUid;
	public String cameraName;
	public byte[] thumbnail;
	public long time;
	public String comment;
	public String dst;
	public int overlap;
}
