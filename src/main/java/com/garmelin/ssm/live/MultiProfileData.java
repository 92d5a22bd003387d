/*
 * Caches, for one server, which stream profile index each camera uses, as rows read through
 * DbManager. The constructor loads the cache, and lookups read only the cache. Each insert or
 * update writes to the database and then reloads the whole list, so the cache matches the stored
 * rows.
 */
package com.garmelin.ssm.live;

import android.content.Context;
import android.database.Cursor;

import com.garmelin.ssm.db.DbManager;
import com.samsung.techwin.ssm.util.Utils;

import java.util.ArrayList;

public class MultiProfileData {
	private static final String TAG = "MultiProfileData";
	private Context context;

	private ArrayList<Data> mMultiProfileList = new ArrayList<Data>();

	private int mServerUid;
	private int mCameraUid, mProfileUid, mFramerate, mProfileIndex;
	private String mProfileResolution;

	public MultiProfileData(Context con, int serverUid) {
		Utils.dLog(TAG,"MultiProfileData()");

		context		= con;

		mServerUid	= serverUid;

		loadMultiProfileData(mServerUid);
	}
	
	public void loadMultiProfileData(int serverUid) {
		Cursor cursor;
		Data data;
		Utils.dLog(TAG,"loadMultiProfileData() serverUid : " + serverUid);

		// Cleared first so that a null cursor leaves an empty cache rather than stale rows.
		mMultiProfileList.clear();
		
		cursor = DbManager.selectMultiProfileList(serverUid);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				Utils.dLog(TAG,"loadMultiProfileData() Profile Count : " + cursor.getCount());
				// The count check guarantees a first row, so the do-while reads each row exactly
				// once.
				cursor.moveToFirst();
				do {
					data = new Data();
					data.mRowId = cursor.getInt(cursor.getColumnIndex("rowid"));
					data.mCameraUid			= cursor.getString(cursor.getColumnIndex("camera_uid"));
					data.mProfileIndex		= cursor.getInt(cursor.getColumnIndex("profile_index"));
					mMultiProfileList.add(data);
					Utils.dLog(TAG,"Add Profile CameraUid : " + data.mCameraUid + " ProfileIndex : " + data.mProfileIndex);

				} while (cursor.moveToNext());
			}
			cursor.close();
		}
	}
	
	/**
	 * Returns the index of the first matching camera, or -1 when the cache has no row for it.
	 */
	public int getMultiProfileIndex(String cameraUid) {
		if (mMultiProfileList != null) {
			int i;
			for (i = 0; i < mMultiProfileList.size(); i++) {
				if (mMultiProfileList.get(i).mCameraUid.equals(cameraUid)) {
					return mMultiProfileList.get(i).mProfileIndex;

				}
			}
		}
		return -1;
	}
	
	public int insertMultiProfileIndex(String cameraUid, int profileIndex) {
		int rowId = (int)DbManager.insertMultiProfileItem(mServerUid, cameraUid, profileIndex);
		loadMultiProfileData(mServerUid);
		return rowId;
	}
	
	/**
	 * Only updates an existing row; when the cache has no row for the camera, it returns false
	 * without writing, so callers must insert instead.
	 */
	public boolean updateMultiProfileIndex(String cameraUid, int profileIndex) {
		boolean ret = false;
		if (mMultiProfileList != null) {
			int i;
			Utils.dLog(TAG,"updateMultiProfileIndex() cameraUid : " + cameraUid + ", profileIndex : " + profileIndex);
			for (i = 0; i < mMultiProfileList.size(); i++) {
				if (mMultiProfileList.get(i).mCameraUid.equals(cameraUid)) {
					ret = DbManager.updateMultiProfileItem(mMultiProfileList.get(i).mRowId, profileIndex);
					loadMultiProfileData(mServerUid);
					return ret;

				}
			}
		}
		return ret;
	}
	
	/**
	 * One cached row: the database rowid, the camera uid and the profile index.
	 */
	class Data {
		private int mRowId;
		private String mCameraUid;
		private int mProfileIndex;
	}
}
