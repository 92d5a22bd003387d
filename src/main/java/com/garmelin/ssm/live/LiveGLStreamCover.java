/*
 * Grid overlay laid over the live video area, with one cell per camera tile and mFactor columns.
 * initialize must come first to supply the camera list and grid size. setStreamCover then builds
 * the StreamCoverAdapter once the cover has a nonzero size, and later calls only forward the size
 * and start index. getSelectCameraIndex maps touch coordinates to a tile, and setLocation shifts
 * the whole grid sideways while dragging.
 */
package com.garmelin.ssm.live;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.garmelin.ssm.common.CameraInfo;
import com.samsung.techwin.ssm.util.Utils;

import java.util.ArrayList;

public class LiveGLStreamCover extends GridView {
	private static final String TAG = "LiveGLStreamCover";
	
	private Context context;

	private StreamCoverAdapter mStreamCoverAdapter = null;

	private ArrayList<CameraInfo> mCameraList;
	private ArrayList<Float> mNetworkIconTimeArray;
	private String mDebug, mFPS;
	private int mCameraCount, mFactor, mStartIndex, mServerRowId;
	private int CoverHeight = 0, CoverWidth = 0;
	private int mLeftMargin = 0;
	private boolean mLongPress = false;

	public LiveGLStreamCover(Context context, AttributeSet attrs) {
		super(context, attrs);
		Utils.dLog(TAG,"############ LiveGLStreamCover()");
		this.context = context;
	}

	public void initialize(ArrayList<CameraInfo> CameraList, int CameraCount, int Factor) {
		Utils.dLog(TAG,"############ initialize()");
		mCameraList = CameraList;
		mCameraCount = CameraCount;
		// Stored as the highest valid camera index; for example, 8 cameras give 7, which
		// getSelectCameraIndex compares against.
		mCameraCount--;
		mFactor = Factor;
			
		setNumColumns(mFactor);
	}
	
	public void setStreamCover(int Height, int Width, int StartIndex, int ServerRowId, ArrayList<Float> NetworkIconTimeArray) {
		Utils.dLog(TAG,"############ setStreamCover() width : " + Width + ", height : " + Height + ", index : " + StartIndex);

		CoverHeight = Height;
		CoverWidth = Width;
		mStartIndex = StartIndex;
		mServerRowId = ServerRowId;	
		mNetworkIconTimeArray = NetworkIconTimeArray;
		
		if ((CoverHeight != 0) && (CoverWidth != 0)) {
			// The adapter is built once, with the list, count and icon times current at that
			// moment; later calls pass only the new size and start index.
			if (mStreamCoverAdapter == null) {
				mStreamCoverAdapter = new StreamCoverAdapter(context, mCameraList, mCameraCount, mFactor, mServerRowId, mNetworkIconTimeArray);
				setAdapter(mStreamCoverAdapter);
			}
			mStreamCoverAdapter.setStreamCoverInfo(Height, Width, StartIndex);
		}
	}

	/**
	 * Like setChangeChannel and setFavoriteList, this needs setStreamCover to have built the
	 * adapter first.
	 */
	public void setStreamCoverStartIndex(int StartIndex) {
		mStartIndex = StartIndex;
		mStreamCoverAdapter.setStreamCoverStratIndex(mStartIndex);
	}

	public void setStreamCoverEnable(boolean Enable) {
		Utils.dLog(TAG,"setStreamCoverEnable() Enable : " + Enable);
		if (mStreamCoverAdapter != null)
			mStreamCoverAdapter.setEnable(Enable);
	}
	
	public void setNetworkIconTime(ArrayList<Float> NetworkIconTimeArray) {
		Utils.dLog(TAG,"setNetworkIconTime() ");
		if (mStreamCoverAdapter != null) {
			mNetworkIconTimeArray = NetworkIconTimeArray;
			mStreamCoverAdapter.setNetworkIconTime(mNetworkIconTimeArray);
		}
	}


	public int setLocation(int Move) {
		Utils.dLog(TAG,"setLocation() Touch move : " + Move);
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)getLayoutParams();
		mLeftMargin = param.leftMargin;
		// A Move of -1 resets both margins. Any other value shifts the left margin by Move and the
		// right margin by its negative, which keeps the width; for example, margin 20 and Move 30
		// give 50 and -50.
		if (Move == -1) {
			param.leftMargin = 0;
			param.rightMargin = 0;
		} else {
			param.leftMargin = mLeftMargin + Move;
			param.rightMargin = -(mLeftMargin + Move);
		}
		setLayoutParams(param);
		return param.leftMargin;	
	}

	public int getSelectCameraIndex(int touchX, int touchY) {
		int Index, i;
		Index = mStartIndex;

		// Each column boundary the touch passes adds 1, and each row boundary adds mFactor. For
		// example, with factor 2, an 800x600 cover and start 4, touch (500,400) passes both
		// boundaries and gives 7.
		for (i = 1; i < mFactor; i++) {
			if (touchX > (CoverWidth / mFactor) * i)
				Index++;

			if (touchY > (CoverHeight / mFactor) * i)
				Index += mFactor;
		}
		setChangeChannel(true);
		// An index past the last camera becomes -1, and because Java's % keeps the sign, -1 is
		// returned. Otherwise, for example, 7 % 4 gives tile 3 on the page.
		if (Index > mCameraCount) {
			Index = -1;
			setChangeChannel(false);
		}
		setStreamCoverEnable(true);
		Utils.dLog(TAG,"getSelectCameraIndex() Index : " + Index);
		return (Index % (mFactor * mFactor));
	}
	
	public void setChangeChannel(boolean Enable) {
		setLocation(-1);
		mStreamCoverAdapter.setStandAlong(Enable);
	}
	
	public void setFavoriteList(int ServerRowId) {
		mStreamCoverAdapter.setFavoriteList(ServerRowId);
	}
	
	public int[] getOnboardviewRect() {
		int[] rect = {0, 0, CoverWidth, CoverHeight};
		return rect;
	}
}
