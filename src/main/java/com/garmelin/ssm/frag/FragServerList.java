/*
 * Shows the stored servers in a list and switches among three modes: list mode returns the tapped
 * server's row id to the hosting activity as its result, edit mode opens ServerAddActivity with
 * the tapped server, and delete mode lets the user check rows and remove them. Each onResume
 * reloads rows from DbManager through loadServerList into mServerList and wraps each one in a
 * ContentListInfo in mContentList, so adapter positions and mServerList indices line up. The
 * button, item and back handlers share curMode, and each change of it is followed by setButton to
 * relabel and show or hide the three buttons.
 */
package com.garmelin.ssm.frag;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garmelin.ssm.R;
import com.garmelin.ssm.TheApp;
import com.garmelin.ssm.common.ContentListInfo;
import com.garmelin.ssm.common.CustomFrontImageCheckBoxListAdapter;
import com.garmelin.ssm.common.DialogUtils;
import com.garmelin.ssm.common.OnBackButtonPressed;
import com.garmelin.ssm.db.DbManager;
import com.garmelin.ssm.login.ServerInfo;
import com.garmelin.ssm.server.ServerAddActivity;
import com.garmelin.ssm.util.MyCrypto;
import com.garmelin.ssm.util.Tools;
import com.samsung.techwin.ssm.util.Utils;

import java.util.ArrayList;

public class FragServerList extends Fragment implements
		OnBackButtonPressed {
	
	/**
	 * Root view from onCreateView; setInit looks up every child view from it, so it must be
	 * inflated first.
	 */
	private View vServerList;
	private static final int TYPE_SERVER_ADD = 1;
	private static final int TYPE_SERVER_EDIT = 2;
	private static final String TAG = "FragServerList";

	private LinearLayout serverListMenuLayout;
	private LinearLayout serverListConfirmLayout;

	private TextView titleText;

	private ListView mListView = null;
	private Button leftButton, middleButton, rightButton;
	private CustomFrontImageCheckBoxListAdapter mListAdapter = null;
	private ArrayList<Object> mContentList = null;
	private ArrayList<ServerInfo> mServerList = null;
	private TextView tvEmptyList;

	/**
	 * Values held by curMode and passed to setButton.
	 */
	public final static int ServerListMode = 1;
	public final static int ServerEditMode = 2;
	public final static int ServerDeleteMode = 3;

	/**
	 * Reset to ServerListMode in onResume, so coming back from ServerAddActivity drops any edit or
	 * delete state.
	 */
	private int curMode = ServerListMode;
	private boolean mbEditMode = false;

	// server list button actions
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final int id = v.getId();

			// In edit mode setButton hides the left button, so only the list-mode add and
			// delete-mode confirm paths are reachable.
			if(id == R.id.btnLeft ) {
				if( curMode == ServerListMode ){
					addServer();
				}

				// A separate if rather than else-if, but addServer leaves curMode unchanged, so at
				// most one branch runs per click.
				if( curMode == ServerDeleteMode ) {
					deleteServer();
				}
			}
			else if(id == R.id.btnMiddle) {
				// The middle button toggles list and edit mode; edit mode shows each row's right
				// button, which routes to listItemSelect.
				if( curMode == ServerListMode ){
					curMode = ServerEditMode;
					FragServerList.this.mListAdapter.setVisibleRightButton(true);
					setButton(curMode);
				}

				else if( curMode == ServerEditMode ){
					
					setButton(ServerListMode);
					curMode = ServerListMode;
					FragServerList.this.mListAdapter.setVisibleRightButton(false);
				}

			}
			else if(id == R.id.btnRight ) {
				// The right button enters delete mode, and in delete mode acts as Cancel.
				if( curMode == ServerListMode ){
					curMode = ServerDeleteMode;
					FragServerList.this.mListAdapter.setVisibleCheckBox(true);
					setButton(curMode);
				}

				else if( curMode == ServerDeleteMode ){
					// Checks are cleared before the checkboxes are hidden so that the next delete
					// mode starts with nothing checked.
					FragServerList.this.mListAdapter.setAllChecked(false);
					FragServerList.this.mListAdapter.setVisibleCheckBox(false);
					FragServerList.this.mListAdapter.setVisibleRightButton(false);
					curMode = ServerListMode;
					setButton(curMode);
				}

			}

		}
	};


	// select or edit server, or toggle its check in delete mode
	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, final int n, long lid) {
			
			// check delete list in delete mode
			if( curMode == ServerDeleteMode ) {
				// Updates row n through the adapter, then enables OK only while at least one row
				// is checked; the return keeps a tap in delete mode from selecting the server.
				FragServerList.this.mListAdapter.setChecked(n);
				
				if(FragServerList.this.mListAdapter.isAllCheckedFalse()) {
					FragServerList.this.leftButton.setEnabled(false);
				} else {
					FragServerList.this.leftButton.setEnabled(true);
				}
				return;
			}
			// n is an adapter position and also a valid mServerList index because setListView adds
			// one row per server in list order.
			listItemSelect(mServerList.get(n));
		}
	};
	
	/**
	 * Handed to the adapter for each row's right button; the clicked view's tag is cast to
	 * ServerInfo and handled like a row tap, so in edit mode it opens the editor.
	 */
	View.OnClickListener mRightButtonOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			listItemSelect((ServerInfo)view.getTag());
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		vServerList = inflater.inflate(R.layout.serverlist, container, false);
		setInit();
		return vServerList;
	}

	/**
	 * Wires all three bottom buttons to the one shared listener; the list is filled later in
	 * onResume, so the empty-list text starts hidden.
	 */
	public void setInit() {
		titleText = ((TextView) vServerList.findViewById(R.id.left_text));

		leftButton = ((Button) vServerList.findViewById(R.id.btnLeft));
		middleButton = ((Button) vServerList.findViewById(R.id.btnMiddle));
		rightButton = ((Button) vServerList.findViewById(R.id.btnRight));
		leftButton.setOnClickListener(mOnClickListener);
		middleButton.setOnClickListener(mOnClickListener);
		rightButton.setOnClickListener(mOnClickListener);

		leftButton.setText(R.string.Add);
		middleButton.setText(R.string.Edit);
		rightButton.setText(R.string.Delete);


		tvEmptyList= (TextView)vServerList.findViewById(R.id.txEmptyList);
		tvEmptyList.setText(R.string.EmptyDataList);
		tvEmptyList.setVisibility(View.GONE);

		
		mListView = (ListView) vServerList.findViewById(R.id.ServerList);
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// The list is rebuilt on every resume so servers added, edited or deleted elsewhere show
		// up.
		curMode = ServerListMode;
		resetContentList(R.string.Server_List);
		setButton(curMode);

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// In edit or delete mode Back clears checks and returns to list mode; in list mode it
		// closes the activity without setting a result here.
		if( curMode != ServerListMode ) {
			this.mListAdapter.setAllChecked(false);
			this.mListAdapter.setVisibleCheckBox(false);
			this.mListAdapter.setVisibleRightButton(false);
			curMode = ServerListMode;
			setButton(curMode);
		}else{
			getActivity().finish();
		}
	}

	private void resetContentList(int resId) {
		this.titleText.setText(resId);

		// A new adapter over a new empty mContentList replaces the old one, discarding its check
		// state before setListView refills it.
		this.mListAdapter=null;
		this.mListView.removeAllViewsInLayout();
		mContentList = new ArrayList<Object>();
		mListAdapter= new CustomFrontImageCheckBoxListAdapter(getActivity(), R.layout.devicelist_row, mContentList, this.mRightButtonOnClickListener);
		this.mListView.setAdapter(mListAdapter);
		this.mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		this.mListView.setOnItemClickListener(mOnItemClickListener);
		setListView();
	}


	private void setListView()
	{
		// loadServerList returns an empty list rather than null when there is no cursor or no
		// rows, which leads to the empty-list text below.
		mServerList = loadServerList(DbManager.getServerList());
		if(mServerList != null && mServerList.size() > 0) {
			for(ServerInfo info : mServerList) {
				ContentListInfo item = new ContentListInfo();
				item.setCheckBox(false);
				item.setItem1(info.getName());
				// Each row keeps its ServerInfo as its object and gets the same icon and color,
				// unchecked.
				item.setObject(info);
				item.setImage1(R.drawable.icon_site);
				item.setIntItem(R.color.white_default);
				item.setFlag(false);
				mContentList.add(item);
				mListAdapter.notifyDataSetChanged();
			}
		}
		
		if(mContentList.size() <=0){
			tvEmptyList.setVisibility(View.VISIBLE);
		}else{
			tvEmptyList.setVisibility(View.GONE);
		}
	}


	/**
	 * Sets only visibility, labels and enabled state; it never changes curMode. Delete mode starts
	 * with OK disabled, but with exactly one server that row is pre-checked and OK enabled, so one
	 * stored server can be deleted with a single confirm.
	 */
	public void setButton(int listMode) {
		if(listMode == ServerListMode) {
			this.leftButton.setEnabled(true);
			this.leftButton.setVisibility(View.VISIBLE);
			this.middleButton.setVisibility(View.VISIBLE);
			this.rightButton.setVisibility(View.VISIBLE);
			
			this.leftButton.setText(R.string.Add);
			this.middleButton.setText(R.string.Edit);
			this.rightButton.setText(R.string.Delete);
		}
		else if(listMode == ServerEditMode) {
			this.leftButton.setVisibility(View.GONE);
			this.middleButton.setVisibility(View.VISIBLE);
			this.rightButton.setVisibility(View.GONE);
			
			this.middleButton.setText(R.string.OK);
		}
		else if(listMode == ServerDeleteMode) {
			
			this.leftButton.setVisibility(View.VISIBLE);
			this.middleButton.setVisibility(View.GONE);
			this.rightButton.setVisibility(View.VISIBLE);
			this.leftButton.setText(R.string.OK);
			this.rightButton.setText(R.string.Cancel);
			this.leftButton.setEnabled(false);
			
			if( this.mServerList.size() == 0 ) {
				this.leftButton.setEnabled(false);
			} else if( this.mServerList.size() == 1 ){
				mListAdapter.setChecked(0);
				this.leftButton.setEnabled(true);
			}
		}
	}

	private void listItemSelect(ServerInfo info) {
		// List mode hands the server's rowId back as the "rowId" extra with RESULT_OK and closes;
		// edit mode opens ServerAddActivity with the ServerInfo under "Data".
		if(curMode == ServerListMode)
		{
			Intent intent = new Intent();
			intent.putExtra("rowId", info.getRowId());
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
		}else if(curMode == ServerEditMode){
			Intent in = new Intent(getActivity(), ServerAddActivity.class);
			in.putExtra("Data", info);
			startActivity(in);
		}
	}

	private void addServer()
	{
		Utils.dLog(TAG, "addServer()");

		// Opened without a "Data" extra, unlike the edit path in listItemSelect.
		Intent in = new Intent(getActivity(), ServerAddActivity.class);
		startActivity(in);

	}

	private void deleteServer()
	{
		Utils.dLog(TAG, "deleteServer()");
		// Deletion runs only from the Yes button; No is given a null listener and leaves the
		// checks in place.
		DialogInterface.OnClickListener mOnClickListener_Yes = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				// Must run before resetContentList, because it reads checked positions from the
				// current adapter and mServerList, both of which the reset replaces with a fresh
				// load from the database.
				showProgress();

				setButton(ServerListMode);
				curMode = ServerListMode;
				resetContentList(R.string.Server_List);

				mListAdapter.setVisibleCheckBox(false);
			}

		};
		
		DialogUtils.DialogYesNo(getActivity(), R.string.Check_Bookmark, mOnClickListener_Yes, null);
	}
	
	/**
	 * Shows a non-cancelable spinner, deletes the checked servers on the calling thread, then
	 * dismisses it.
	 */
	private void showProgress() {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage(this.getText(R.string.Deleting));
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setCancelable(false);
		
		dialog.show();

		// delete logic
		ArrayList<Integer> checkList = this.mListAdapter.getCheckedList();
		
		for(int i : checkList) {
			int rowId = mServerList.get(i).getRowId();
			DbManager.deleteServerData(mServerList.get(i).getName());
			DbManager.deleteBookmarkItemByServer(rowId);
			Tools.deleteThumbnailDirectory(getActivity(), rowId);
		}		
		
		dialog.dismiss();
	}
	
	/**
	 * Reads each row by column name, decrypts id and password with MyCrypto.decrypt and
	 * TheApp.randomSeed, and maps save_id and auto_login to true only for the value 1. It closes
	 * any non-null cursor, even an empty one, so the caller must not reuse it.
	 */
	public static ArrayList<ServerInfo> loadServerList(Cursor oCursor) {
		ArrayList<ServerInfo> list = new ArrayList<ServerInfo>();

		if(oCursor != null && oCursor.getCount() > 0) {
			// getCount() > 0 guarantees a first row, so the do-while body runs at least once
			// before moveToNext ends the loop.
			oCursor.moveToFirst();
			do {
				int idx = oCursor.getColumnIndex("rowid");
				final int rid = oCursor.getInt(idx);

				idx = oCursor.getColumnIndex("name");
				final String sname = oCursor.getString(idx);

				idx = oCursor.getColumnIndex("address_type");
				final int iaddr_type = oCursor.getInt(idx);

				idx = oCursor.getColumnIndex("host");
				final String shost = oCursor.getString(idx);

				idx = oCursor.getColumnIndex("port");
				final int iport = oCursor.getInt(idx);

				idx = oCursor.getColumnIndex("ddns_id");
				final String sddns_id = oCursor.getString(idx);

				idx = oCursor.getColumnIndex("id");
				final String sid = MyCrypto.decrypt(TheApp.randomSeed, oCursor.getString(idx));

				idx = oCursor.getColumnIndex("password");
				final String spwd = MyCrypto.decrypt(TheApp.randomSeed, oCursor.getString(idx));

				idx = oCursor.getColumnIndex("save_id");
				final boolean bSaveId = oCursor.getInt(idx) == 1 ? true : false;

				idx = oCursor.getColumnIndex("auto_login");
				final boolean bAutoLogin = oCursor.getInt(idx) == 1 ? true : false;

				// save to ServerInfo
				ServerInfo info = new ServerInfo(
						rid,
						sname,
						iaddr_type,
						shost,
						iport,
						sddns_id,
						sid,
						spwd,
						bSaveId,
						bAutoLogin
				);

				list.add(info);

			} while(oCursor.moveToNext());
		}

		if(oCursor != null) {
			oCursor.close();
		}

		return list;
	}
	
}
