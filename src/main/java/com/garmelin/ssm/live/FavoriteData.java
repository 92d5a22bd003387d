/*
 * Holds one saved favorite row plus its delete selection flag.
 */
package com.garmelin.ssm.live;

public class FavoriteData {
	public int rowId;
	public int sequence;
	public byte[] thumbnail;
	public String comment;
	public String[] cameraUid;
	public boolean delCheckBox = false;
	
	public FavoriteData() {
	}
	
	
}
