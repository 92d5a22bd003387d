/*
 * Binds a list of ContentListInfo entries, held as Object and cast on each access, to bookmark
 * rows showing a thumbnail and four text fields. A mode value decides each row's colours and
 * whether its delete checkbox or edit button shows. The checked state is stored on the
 * ContentListInfo items themselves, so the toggle, bulk-set and query methods all read and write
 * those same objects. Each row's edit button carries that item's bookmark object. Its dialog
 * writes the new comment to DbManager and then into every list entry that wraps the same object.
 */
package com.garmelin.ssm.bookmark;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmelin.ssm.R;
import com.garmelin.ssm.common.ContentListInfo;
import com.garmelin.ssm.db.DbManager;

import java.util.ArrayList;

public class BookmarkAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	/**
	 * Public and non-final mode values 1, 2 and 3. getView handles only these three.
	 */
	public static int modeNormal = 1;
	public static int modeEdit = 2;
	public static int modeDel = 3;
	private int mMode;

	private ArrayList<Object> mList;

	private boolean mDeleteMode;

	private Context context;

	public BookmarkAdapter(Context c, ArrayList<Object> bookmarkList) {
		context = c;
		mInflater = LayoutInflater.from(c);

		mList = bookmarkList;

		mMode = modeNormal;
	}

	/**
	 * rowId here is a list position, not BookmarkData.rowId.
	 */
	public void setComment(int rowId, String comment) {
		ContentListInfo tmpComment = (ContentListInfo) mList.get(rowId);
		tmpComment.setItem4(comment);
		notifyDataSetChanged();
	}

	public void setBookmarkMode(int mode) {
		mMode = mode;
		notifyDataSetChanged();
	}

	public int getBookmarkMode() {
		return mMode;
	}

	/**
	 * Unlike setChecked, this does not call notifyDataSetChanged, so the caller must refresh
	 * visible checkboxes itself.
	 */
	public void setAllChecked(boolean ischeked) {
		int tempSize = mList.size();
		for (int i = 0; i < tempSize; i++) {
			ContentListInfo tmpCheck = (ContentListInfo)mList.get(i);
			tmpCheck.setCheckBox(ischeked);
		}
	}

	public void setChecked(int idx) {
		ContentListInfo tmpCheck = (ContentListInfo) mList.get(idx);
		boolean temp = tmpCheck.isCheckBox();
		tmpCheck.setCheckBox(!temp);
		notifyDataSetChanged();
	}

	public boolean getChecked(int idx) {
		ContentListInfo tmpCheck = (ContentListInfo)mList.get(idx);
		return tmpCheck.isCheckBox();
	}

	/**
	 * Returns positions in ascending order, or an empty list when nothing is checked.
	 */
	public ArrayList<Integer> getCheckedList() {
		ArrayList<Integer> checkedList = new ArrayList<Integer>();
		for (int i = 0; i < mList.size(); i++) {
			ContentListInfo tmpCheck = (ContentListInfo)mList.get(i);
			if(tmpCheck.isCheckBox()) {
				checkedList.add(i);
			}
		}
		return checkedList;
	}

	/**
	 * Returns true for an empty list.
	 */
	public boolean isAllCheckedFalse() {
		boolean isAllCheckFalse = true;
		for (int i = 0; i < mList.size(); i++) {
			ContentListInfo tmpCheck = (ContentListInfo)mList.get(i);
			if(tmpCheck.isCheckBox()) {
				isAllCheckFalse = false;
				break;
			}
		}
		return isAllCheckFalse;
	}

	public int getCount() {
		return mList.size();
	}

	/**
	 * Returns the object wrapped by the ContentListInfo, not the ContentListInfo itself. The edit
	 * dialog expects that object to be a BookmarkData.
	 */
	public Object getItem(int position) {
		ContentListInfo listInfo = (ContentListInfo) mList
				.get(position);
		return listInfo.getObject();
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final ContentListInfo listInfo = (ContentListInfo) mList
				.get(position);

		ViewHolder holder;
		// Child views are looked up and the click listener is attached only when a row is first
		// inflated. Recycled rows reuse the holder from the view's tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.bookmark_row, null);

			holder = new ViewHolder();
			holder.ThumnailImage = (ImageView) convertView
					.findViewById(R.id.ThumnailImage);
			holder.NameText = (TextView) convertView
					.findViewById(R.id.NameText);
			holder.ChannelText = (TextView) convertView
					.findViewById(R.id.ChannelText);
			holder.TimeText = (TextView) convertView.findViewById(R.id.TimeText);
			holder.CommentText = (TextView) convertView
					.findViewById(R.id.CommentText);
			holder.DeleteCheck = (CheckBox) convertView
					.findViewById(R.id.DeleteCheck);

			holder.EditButton = (Button) convertView
					.findViewById(R.id.EditButton);
			holder.EditButton.setOnClickListener(onItemClick);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.ThumnailImage.setImageBitmap(listInfo.getBitmap());
		holder.NameText.setText(listInfo.getItem1());
		holder.ChannelText.setText(listInfo.getItem2());
		holder.TimeText.setText(listInfo.getItem3());
		holder.CommentText.setText(listInfo.getItem4());
		// The tag is reset on every bind, so a recycled edit button always points at the bookmark
		// it now shows.
		holder.EditButton.setTag(listInfo.getObject());

		if (mMode == modeNormal) {
			int gray = Color.rgb(190, 190, 190);
			holder.CommentText.setTextColor(Color.WHITE);
			holder.NameText.setTextColor(gray);
			holder.ChannelText.setTextColor(gray);
			holder.TimeText.setTextColor(gray);

			holder.DeleteCheck.setVisibility(View.GONE);
			holder.EditButton.setVisibility(View.GONE);
		} else if (mMode == modeDel) {

			holder.DeleteCheck.setVisibility(View.VISIBLE);
			holder.DeleteCheck.setChecked(listInfo.isCheckBox());
			// The checkbox takes neither focus nor clicks, so taps reach the list row. Its state
			// comes only from listInfo and changes through setChecked.
			holder.DeleteCheck.setFocusable(false);
			holder.DeleteCheck.setClickable(false);
			holder.EditButton.setVisibility(View.GONE);

		} else if (mMode == modeEdit) {
			int blue = Color.rgb(73, 175, 255);
			holder.CommentText.setTextColor(blue);
			holder.NameText.setTextColor(blue);
			holder.ChannelText.setTextColor(blue);
			holder.TimeText.setTextColor(blue);

			holder.DeleteCheck.setVisibility(View.GONE);
			holder.EditButton.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	View.OnClickListener onItemClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			AlertDialog.Builder build = new AlertDialog.Builder(context);

			// A ClassCastException follows if the row's object is not a BookmarkData.
			final BookmarkData mBookmarkData = (BookmarkData) v.getTag();

			LayoutInflater inflater = LayoutInflater.from(context);
			final View textEntryView = inflater.inflate(
					R.layout.bookmark_add, null);
			final EditText e = (EditText) textEntryView
					.findViewById(R.id.Memo_EditText);
			// The field opens empty and is not filled with the current comment.
			e.setText("");

			final int rowId = mBookmarkData.rowId;
			build.setView(textEntryView);
			build.setTitle(R.string.Edit_Bookmark);

			build.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Writes the comment to the database first, then changes the in-memory object
					// and the row text that getItem4 shows.
					DbManager.updateBookmarkComment(rowId, e.getText()
							.toString());
					mBookmarkData.comment = e.getText().toString();
					// Matches by reference, so each entry wrapping this same object is updated.
					// setComment refreshes the list once per match.
					for (int i = 0; i < mList.size(); i++)
						if (((ContentListInfo) mList.get(i)).getObject() == mBookmarkData)
							setComment(i, mBookmarkData.comment);
					notifyDataSetChanged();
				}
			});
			build.setNegativeButton(R.string.Cancel, null);
			AlertDialog alert = build.show();

			// The dialog window is read after show(), and the keyboard is asked to stay visible
			// for the memo field.
			alert.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		}
	};

	/**
	 * Caches the row's child views so getView avoids repeated findViewById calls.
	 */
	static private class ViewHolder {
		private ImageView ThumnailImage;
		private TextView NameText;
		private TextView ChannelText;
		private TextView TimeText;
		private TextView CommentText;
		private CheckBox DeleteCheck;
		private Button EditButton;
	}

}
