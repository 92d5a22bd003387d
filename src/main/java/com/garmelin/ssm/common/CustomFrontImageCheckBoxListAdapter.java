/*
 * Binds a list of ContentListInfo items to rows that each show two images, a text, a right-side
 * button and a check box. The checked flag is kept on each item rather than in the adapter.
 * setAllChecked, setChecked and setCheckedList change the items and then call
 * notifyDataSetChanged, so that getView redraws each box from getChecked. Two adapter-wide
 * switches, check box visibility and right button visibility, are read in getView for every row.
 * Each list element must be a ContentListInfo, because every method casts elements to it and
 * throws ClassCastException otherwise.
 */
package com.garmelin.ssm.common;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmelin.ssm.R;

import java.util.ArrayList;

public class CustomFrontImageCheckBoxListAdapter extends ArrayAdapter<Object> {

	private final String TAG = "CustomAdapter";
	
	private Context mContext;

	private View.OnClickListener mOnClickListener;

	private int layoutResource = 0;
	
	private LayoutInflater mInflater;

	/**
	 * Refers to the same list object handed to the constructor and the superclass, so edits to its
	 * items show up in both and are read back by index.
	 */
	private ArrayList<Object> mList;

	/**
	 * Both switches start false; once set, getView applies them to every row, not to single items.
	 */
	private boolean isVisibleRightButton = false;
	private boolean isVisibleCheckBox = false;

	public CustomFrontImageCheckBoxListAdapter(Context context,
			int layoutResource, ArrayList<Object> objects,View.OnClickListener Listener) {
		super(context, layoutResource, objects);
		mContext = context;
		this.layoutResource = layoutResource;
		mList = objects;
		this.mOnClickListener = Listener;
	}

	/**
	 * Walks the whole list. On an empty list it only triggers a redraw.
	 */
	public void setAllChecked(boolean ischeked) {
		int tempSize = mList.size();
		for (int i = 0; i < tempSize; i++) {
			ContentListInfo contentInfo = (ContentListInfo) (mList.get(i));
			contentInfo.setCheckBox(ischeked);
		}
		notifyDataSetChanged();
	}

	/**
	 * Toggles rather than sets the flag, so two calls on the same position restore the first
	 * state. A position outside the list throws IndexOutOfBoundsException.
	 */
	public void setChecked(int position) {		
		ContentListInfo contentInfo = (ContentListInfo) (mList.get(position));
		contentInfo.setCheckBox(!contentInfo.isCheckBox());
		notifyDataSetChanged();
	}

	public boolean getChecked(int position) {
		ContentListInfo contentInfo = (ContentListInfo) (mList.get(position));
		return contentInfo.isCheckBox();

	}

	/**
	 * Collects positions in ascending order. For example, with items 0 and 2 checked out of three,
	 * it returns [0, 2]. If nothing is checked, it returns an empty list.
	 */
	public ArrayList<Integer> getCheckedList() {
		ArrayList<Integer> checkedList = new ArrayList<Integer>();
		int tempSize = mList.size();
		for (int i = 0; i < tempSize; i++) {
			ContentListInfo contentInfo = (ContentListInfo) (mList.get(i));
			if (contentInfo.isCheckBox()) {
				checkedList.add(i);
			}
		}
		return checkedList;
	}
	
	/**
	 * Only sets flags to true and never clears the items that are missing from the list. Repeated
	 * positions are harmless, but every entry must be a valid index.
	 */
	public void setCheckedList(ArrayList<Integer> checkedList) {
		for (int i = 0; i < checkedList.size(); i++) {
			((ContentListInfo) (mList.get(checkedList.get(i)))).setCheckBox(true);
		}
		notifyDataSetChanged();
	}
	

	/**
	 * An empty list never enters the loop and so returns true.
	 */
	public boolean isAllCheckedTrue() {
		boolean isAllCheckTrue = true;
		for (int i = 0; i < mList.size(); i++) {
			ContentListInfo contentInfo = (ContentListInfo) (mList.get(i)); 
			if (!contentInfo.isCheckBox()) {
				isAllCheckTrue = false;
				// 첫번째로 체크되지 않은 게 발생한 시점에 loop을 빠져나가야 함
			}
			if (!isAllCheckTrue)
				break;
		}
		return isAllCheckTrue;
	}

	/**
	 * Stops at the first checked item. An empty list also returns true, so on an empty list this
	 * method and isAllCheckedTrue both report true.
	 */
	public boolean isAllCheckedFalse() {
		boolean isAllCheckFalse = true;
		for (int i = 0; i < mList.size(); i++) {
			ContentListInfo contentInfo = (ContentListInfo) (mList.get(i)); 
			if (contentInfo.isCheckBox()) {
				isAllCheckFalse = false;
				break;
			}
		}
		return isAllCheckFalse;
	}

	public void setVisibleCheckBox(boolean isVisible) {
		isVisibleCheckBox = isVisible;
		notifyDataSetChanged();
	}

	public void setVisibleRightButton(boolean isVisible) {
		isVisibleRightButton = isVisible;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ContentListInfo contentList = (ContentListInfo) mList.get(position);

		// 화면에 보여지는 뷰와 객체의 모양을 변화시켜주기 위함
		final ViewHolder holder;

		/*
		 * ArrayList<Object> 실제 데이터 객체
		 * => contentList,position
		 */		
		if (v == null) {
			holder = new ViewHolder();			
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = mInflater.inflate(layoutResource, null);

			holder.cBox = (CheckBox) v.findViewById(R.id.deleteCheck);
			holder.ivrow_item1 = (ImageView) v.findViewById(R.id.img1);
			holder.ivrow_item2 = (ImageView) v.findViewById(R.id.img2);
			holder.tvrow_item1 = (TextView) v.findViewById(R.id.text);
			holder.btnrow_item1 = (Button) v.findViewById(R.id.btn);
			// Stores the holder on the row so that a recycled convertView skips the findViewById
			// lookups in the else branch.
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}		

		if (contentList != null) {
			// An image id of 0 means no image. A recycled row may come hidden from an earlier
			// item, so an image makes its view visible again.
			if (contentList.getImage1() != 0) {
				holder.ivrow_item1.setImageResource(contentList.getImage1());
				holder.ivrow_item1.setVisibility(View.VISIBLE);
			} else
				holder.ivrow_item1.setVisibility(View.INVISIBLE); // the other
																	// imageView
			if (contentList.getImage2() != 0) {
				holder.ivrow_item2.setImageResource(contentList.getImage2());
				holder.ivrow_item2.setVisibility(View.VISIBLE);
			} else
				holder.ivrow_item2.setVisibility(View.GONE); // the other
																// imageView
			holder.tvrow_item1.setText(contentList.getItem1());
			// getIntItem is used as a color resource id, and 0 falls back to white. Because the
			// color is set on every call, a recycled row never keeps the previous item's color.
			if(contentList.getIntItem() != 0) {
				holder.tvrow_item1.setTextColor(mContext.getResources().getColor(contentList.getIntItem()));
			} else {
				holder.tvrow_item1.setTextColor(Color.WHITE);
			}

			// The button appears when a listener exists and either this item's flag or the
			// adapter-wide switch is on. Every row shares the same listener, so the item's object
			// is put in the button's tag for the listener to read back from the clicked view.
			if (mOnClickListener != null
					&& (contentList.isFlag() == true || isVisibleRightButton)) {

				holder.btnrow_item1.setVisibility(View.VISIBLE);
				holder.btnrow_item1.setOnClickListener(mOnClickListener);
				holder.btnrow_item1.setTag(contentList.getObject());
			} else {
				holder.btnrow_item1.setClickable(false);
				holder.btnrow_item1.setFocusable(false);
				// INVISIBLE hides the button but keeps its space in the row layout.
				holder.btnrow_item1.setVisibility(View.INVISIBLE);
			}

			// When the boxes are shown, their state always comes from the item, so a recycled row
			// cannot carry over the previous item's tick.
			if (isVisibleCheckBox) {
				holder.cBox.setVisibility(View.VISIBLE);
				holder.cBox.setChecked(getChecked(position));
			} else {
				holder.cBox.setVisibility(View.GONE);
			}
			// The box does not take touches or focus itself. Its state changes only through this
			// adapter's check methods.
			holder.cBox.setClickable(false);
			holder.cBox.setFocusable(false);
		}

		return v;
	}

	/**
	 * Caches the child views of one inflated row, and is attached to that row as its tag.
	 */
	private static class ViewHolder {
		public CheckBox cBox;
		public ImageView ivrow_item1;
		public ImageView ivrow_item2;
		public TextView tvrow_item1;
		public Button btnrow_item1;
		
	}

}
