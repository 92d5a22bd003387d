/*
 * Supplies the cells of a live-view camera grid, drawing one cover per camera from a private copy
 * of the camera list taken at construction. Each cell's size comes from the cover dimensions set
 * by setStreamCoverInfo, divided by the grid factor unless the view is stand-alone. Each cell
 * shows the camera name, and a favorite icon when the camera's UID is among those loaded by
 * setFavoriteList from the database. getView reads the camera at mStartIndex plus the cell
 * position, so callers page through cameras by changing the start index. Every setter that alters
 * what is drawn calls notifyDataSetChanged so the grid redraws.
 */
package com.garmelin.ssm.live;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garmelin.ssm.R;
import com.garmelin.ssm.common.CameraInfo;
import com.garmelin.ssm.db.DbManager;
import com.garmelin.ssm.util.Tools;
import com.samsung.techwin.ssm.util.Utils;

import java.util.ArrayList;

public class StreamCoverAdapter extends BaseAdapter {
	private static final String TAG = "StreamCoverAdapter";

    private LayoutInflater mInflater;

    private boolean isStandAlong = false;
    private boolean isEnable = true;
    private int mDeviceCount = 0;
	/**
	 * Shallow copy of the constructor's camera list, so adding or removing entries in the caller's
	 * list later does not change the grid's count or contents.
	 */
	private ArrayList<CameraInfo> mGridArray = new ArrayList<CameraInfo>();
	private Context mContext;
	/**
	 * Full cover size in pixels; both stay 0 until setStreamCoverInfo is called, so cells are laid
	 * out with zero size before then.
	 */
	private int CoverHeight = 0;
	private int CoverWidth = 0;
	private ArrayList<Float> mNetworkIconTimeArray = new ArrayList<Float>();
	private ArrayList<Float> mGridNetworkIconArray = new ArrayList<Float>();
	private float mVideoVlossTimeout = 60f;
	private ArrayList<CameraInfo> mCameraList;
	private int mCameraCount;
	private int mFactor;
	/**
	 * Offset added to each cell position to pick the camera, so cell 0 shows camera mStartIndex.
	 */
	private int mStartIndex;
	private ArrayList<String> favoriteUidArray = new ArrayList<String>();

    public StreamCoverAdapter(Context context, ArrayList<CameraInfo> cameraList, int cameraCount, int factor, int serverIndex, ArrayList<Float> NetworkIconTimeArray) {
    	Utils.dLog(TAG, "############ Make StreamCoverAdapter");
        this.mContext = context;
        this.mCameraList = cameraList;
        this.mCameraCount = cameraCount;
        this.mFactor = factor;
        // A factor of 1 means one camera fills the cover, so it is treated as stand-alone:
        // full-size cells and no name text.
        if(mFactor==1) isStandAlong = true;

        this.mNetworkIconTimeArray = NetworkIconTimeArray;

        mInflater = LayoutInflater.from(context);
        setFavoriteList(serverIndex);
        mGridArray = (ArrayList<CameraInfo>)cameraList.clone();
    }

    public void setEnable(boolean enable) {
        this.isEnable = enable;

        notifyDataSetChanged();
    }

    public void setStandAlong(boolean standAlong) {
        this.isStandAlong = standAlong;
    }

    public void setStreamCoverInfo(int H, int W, int index) {
    	CoverHeight = H;
    	CoverWidth = W;
    	mStartIndex = index;

    	notifyDataSetChanged();
    }

    public void setStreamCoverStratIndex(int index) {
    	mStartIndex = index;
    	notifyDataSetChanged();
    }

    public void setNetworkIconTime(ArrayList<Float> NetworkIconTimeArray) {
    	if (mNetworkIconTimeArray != null) {
    		// Clears the list object currently held; after construction that is the caller's own
    		// list, so the caller sees it emptied. The clone below keeps later changes to the
    		// argument from reaching the adapter.
    		mNetworkIconTimeArray.clear();
    	}

    	mNetworkIconTimeArray = (ArrayList<Float>)NetworkIconTimeArray.clone();
    	notifyDataSetChanged();
    }

	public void setFavoriteList(int id) {
		Utils.dLog(TAG, "setFavoriteList()");
		Cursor cursor = DbManager.selectFavoriteList(id);
		// A null cursor leaves the previously loaded favorites in place.
		if(cursor == null)
			return;

		// Favorites are rebuilt from scratch; each row's camera_uid blob holds an array of UIDs,
		// and a UID found in several rows is kept once.
		favoriteUidArray.clear();
		int count = 0;
		if (cursor.getCount() > 0) {
			if ((cursor != null) && cursor.moveToFirst()) {
				do {
					FavoriteData info = new FavoriteData();
					byte[] buffer  = cursor.getBlob(cursor.getColumnIndex("camera_uid"));
					info.cameraUid = (String[])Tools.byteArrayToObject(buffer);
					count = info.cameraUid.length;
					for (int i = 0; i < count; i++) {
						if (!favoriteUidArray.contains(info.cameraUid[i])) {
							favoriteUidArray.add(info.cameraUid[i]);
						}
					}
				} while (cursor.moveToNext());
			}
		}
		cursor.close();
		notifyDataSetChanged();
	}

	public int getCount() {
		return mGridArray.size();
	}

    public Object getItem(int position) {
        return mGridArray.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Indexes by the raw position, without the mStartIndex offset that getView adds.
     */
    public String getUid(int position) {
    	return mGridArray.get(position).getUID();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
    	Utils.dLog(TAG, "############ getView() Make Stream Cover : " + position + ", Camera Count : " + mCameraCount);
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.streamcover_row, null);
            holder = new ViewHolder();

            holder.relativelayout = (RelativeLayout) convertView.findViewById(R.id.Cover_RelativeLayout);
            holder.text_linearlayout = (LinearLayout) convertView.findViewById(R.id.Cover_Text_LinearLayout);
            holder.nameText = (TextView) convertView.findViewById(R.id.Cover_Text);
            holder.fpsText = (TextView) convertView.findViewById(R.id.Cover_fps);
            holder.debugText = (TextView) convertView.findViewById(R.id.Cover_Debug_Text);
            holder.image_relativelayout = (RelativeLayout) convertView.findViewById(R.id.Cover_Image_RelativeLayout);
            holder.favoriteImage = (ImageView) convertView.findViewById(R.id.Cover_Favorite_Image);
            holder.networkImage = (ImageView) convertView.findViewById(R.id.Cover_Network_Image);
            holder.bookmarkImage = (ImageView) convertView.findViewById(R.id.Cover_Bookmark_Image);
            convertView.setTag(holder);

        } else {
        	holder = (ViewHolder) convertView.getTag();
        }

        // Multi-camera grid: each cell gets the cover size divided by the factor, for example a
        // 1200 x 900 cover with factor 2 gives 600 x 450 cells, with integer division dropping any
        // remainder.
        if (mFactor != 1 && isStandAlong != true) {
            AbsListView.LayoutParams param = new AbsListView.LayoutParams(
            		CoverWidth/mFactor, CoverHeight/mFactor);
            holder.relativelayout.setLayoutParams(param);
        }
        else {
            AbsListView.LayoutParams param = new AbsListView.LayoutParams(
            		CoverWidth, CoverHeight);
            holder.relativelayout.setLayoutParams(param);
        }

    	if (isEnable) {
	        // Cells whose offset index passes mCameraCount are shown blank with the image area
	        // hidden.
	        if (mStartIndex + position > mCameraCount) {
	        	holder.nameText.setText("");
	        	holder.image_relativelayout.setVisibility(View.GONE);
	        }
	        else {
	        	holder.text_linearlayout.setVisibility(View.VISIBLE);
	        	if (mFactor != 1 && isStandAlong != true) {
			        holder.nameText.setText(mGridArray.get(mStartIndex + position).getName());
	        		holder.nameText.setTextColor(Color.WHITE);
	        	}
	        	else {
			        holder.nameText.setText("");
	        	}

	        	// Recycled rows may carry state from another camera, so the image area, bookmark
	        	// and favorite icon are reset before the favorite test turns the icon back on.
	        	holder.image_relativelayout.setVisibility(View.GONE);
	        	holder.bookmarkImage.setImageDrawable(null);

	        	holder.favoriteImage.setVisibility(View.GONE);
	        	for (int i = 0; i < favoriteUidArray.size(); i++ ) {
	            	if (favoriteUidArray.get(i).equals(mGridArray.get(mStartIndex + position).getUID())) {
	            		holder.favoriteImage.setVisibility(View.VISIBLE);
	            		holder.favoriteImage.setBackgroundResource(R.drawable.live_favorite_icon);
	            	}
		        }
	        }
    	}
    	else {
    		// INVISIBLE rather than GONE keeps the text area's space, so cells keep their layout
    		// while disabled.
    		holder.text_linearlayout.setVisibility(View.INVISIBLE);
    	}

        return convertView;
    }

    /**
     * Caches the child views of one inflated row in its tag, so recycled rows skip the
     * findViewById lookups.
     */
    private class ViewHolder {
    	RelativeLayout relativelayout;
        LinearLayout text_linearlayout;
        TextView nameText;
        TextView fpsText;
        TextView debugText;
        RelativeLayout image_relativelayout;
        ImageView favoriteImage;
        ImageView networkImage;
        ImageView bookmarkImage;
        boolean enable = false;
    }
}
