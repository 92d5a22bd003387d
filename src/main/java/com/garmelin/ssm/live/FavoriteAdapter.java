/*
 * Backs a list view of saved favorites by binding each FavoriteData entry's thumbnail bytes and
 * comment into a recycled row. The adapter and its caller share the same ArrayList, and per-row
 * delete selections live in each entry's delCheckBox flag, so the check helpers read and write
 * that list directly. The mode set through the mode setters decides, on the next redraw, whether
 * rows show delete checkboxes (delete mode) or sort handles with tinted text (edit mode). Tapping
 * a thumbnail opens ThumbnailActivity for that entry's rowId.
 */
package com.garmelin.ssm.live;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmelin.ssm.R;

import java.util.ArrayList;

public class FavoriteAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<FavoriteData> mFavoriteList;
	/**
	 * Only MODE_DELETE and MODE_EDIT change how rows draw; MODE_NONE, and any other value given to
	 * setListMode, draws plain rows.
	 */
	private int curMode = MODE_NONE;
	public static final int MODE_NONE = 111;
	public static final int MODE_DELETE = 222;
	public static final int MODE_EDIT = 333;

	public FavoriteAdapter(Context con, ArrayList<FavoriteData> list) {
		mContext = con;
		mInflater = LayoutInflater.from(con);
		mFavoriteList = list;
		// Clears every entry's selection flag in the caller's list, so old selections never carry
		// over into a new adapter.
		setAllChecked(false);
	}
	
	public void setEditMode(){
		curMode = MODE_EDIT;
		this.notifyDataSetChanged();
	}
	
	public void setDeleteMode(){
		curMode = MODE_DELETE;
		this.notifyDataSetChanged();
	}
	
	/**
	 * Each mode change calls notifyDataSetChanged so that visible rows rebind with the new
	 * checkbox and handle visibility.
	 */
	public void setListMode(int mode){
		curMode = mode;
		this.notifyDataSetChanged();
	}
	
	public int getListMode() {
	    return curMode;
	}
	
	public boolean isEditMode(){
		if(curMode == MODE_EDIT){
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isDeleteMode(){
		if(curMode == MODE_DELETE){
			return true;
		} else {
			return false;
		}
	}
	
	public void setAllChecked (boolean ischeked){
		int tempSize = mFavoriteList.size();
		for(int i=0; i<tempSize; i++){
			mFavoriteList.get(i).delCheckBox = ischeked;
		}
	}
	
	/**
	 * Toggles rather than sets the flag, so the caller calls it once per tap; the drawn checkbox
	 * reflects the change only after the next redraw.
	 */
	public void setChecked (int position){
		mFavoriteList.get(position).delCheckBox = !mFavoriteList.get(position).delCheckBox;
	}
	
	public boolean  getChecked (int position){
		return mFavoriteList.get(position).delCheckBox;
	}
	
	/**
	 * Returns positions, not rowIds, in ascending order; for example, flags false, true, true give
	 * [1, 2].
	 */
	public ArrayList<Integer> getCheckedList() {
		ArrayList<Integer> checkedList = new ArrayList<Integer>();
		for(int i = 0 ; i < mFavoriteList.size() ; i++) {
			if(mFavoriteList.get(i).delCheckBox == true){
				checkedList.add(i);
			}
		}
		return checkedList;
	}
	
	/**
	 * An empty list reports true here, and isAllCheckedFalse also reports true for it.
	 */
	public boolean isAllCheckedTrue(){
		boolean isAllCheckTrue = true;
		for(int i = 0 ; i < mFavoriteList.size() ; i++) {
			if(mFavoriteList.get(i).delCheckBox != true){
				isAllCheckTrue = false;
				break;
			}
		}
		return isAllCheckTrue;
	}
	
	public boolean isAllCheckedFalse(){
		boolean isAllCheckFalse = true;
		for(int i = 0 ; i < mFavoriteList.size() ; i++) {
			if(mFavoriteList.get(i).delCheckBox == true){
				isAllCheckFalse = false;
				break;
			}
		}
		return isAllCheckFalse;
	}
	

	@Override
	public int getCount() {
		return mFavoriteList.size();
	}

	@Override
	public Object getItem(int position) {
		return mFavoriteList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Only a fresh row is inflated and given the thumbnail listener; a recycled row reuses its
		// ViewHolder tag, which is why every field below is reset on each bind.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.favorite_row, null);

			holder = new ViewHolder();

			holder.ThumnailImage = (ImageView) convertView.findViewById(R.id.ThumnailImage);
			holder.CommentText = (TextView) convertView.findViewById(R.id.CommentText);
			holder.SortImage = (ImageView) convertView.findViewById(R.id.SortImage);
			holder.DeleteCheck = (CheckBox) convertView.findViewById(R.id.DeleteCheck);
			holder.ThumnailImage.setOnClickListener(mOnClickListener);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FavoriteData data = mFavoriteList.get(position);
		// The thumbnail bytes are decoded again on each bind, and the rowId is stored as the
		// image's tag for mOnClickListener to read.
		Bitmap thumbnail = BitmapFactory.decodeByteArray(data.thumbnail, 0,data.thumbnail.length);
		holder.ThumnailImage.setImageBitmap(thumbnail);
		holder.ThumnailImage.setTag(data.rowId);
		holder.CommentText.setText(data.comment);
		
		if(curMode == MODE_DELETE){
			holder.DeleteCheck.setVisibility(View.VISIBLE);
			holder.DeleteCheck.setChecked(mFavoriteList.get(position).delCheckBox);
			// The checkbox only displays state: making it non-focusable and non-clickable lets
			// taps reach the list row, where the caller toggles the flag through setChecked.
			holder.DeleteCheck.setFocusable(false);
			holder.DeleteCheck.setClickable(false);
		} else {
			holder.DeleteCheck.setVisibility(View.GONE);
		}
		
		if(curMode == MODE_EDIT) {
			holder.SortImage.setVisibility(View.VISIBLE);
			holder.CommentText.setTextColor(Color.rgb(73, 175, 255));
		} else {
			holder.SortImage.setVisibility(View.GONE);
			holder.CommentText.setTextColor(Color.WHITE);
		}

		return convertView;
	}
	
	final View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the Integer set in getView, so this listener expects to be attached only
			// to thumbnails bound there.
			int rowId = (Integer)v.getTag();
			Intent intent = new Intent(mContext, ThumbnailActivity.class);
			intent.putExtra("rowId", rowId);
			mContext.startActivity(intent);
		}
	};

	private static class ViewHolder {
		private ImageView ThumnailImage;
		private TextView CommentText;
		private ImageView SortImage;
		private CheckBox DeleteCheck;
	}

}
