/*
 * Adapts a list of ServerInfo to rows that change with one of three modes: a plain list, edit with
 * a button on each row, and delete with a checkbox on each row. Callers switch the mode with
 * changeMode or replace the data with setServerList, and each call refreshes the list. In edit
 * mode the button opens ServerAddActivity for that row's server and drops the adapter back to list
 * mode.
 */
package com.garmelin.ssm.server;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garmelin.ssm.R;
import com.garmelin.ssm.login.ServerInfo;
import com.samsung.techwin.ssm.util.Utils;

import java.util.ArrayList;

public class ServerListAdapter extends BaseAdapter
{
	private static final String TAG = "ServerListAdapter";
	public static final int ServerListMode		= 1;
	public static final int ServerEditMode		= 2;
	public static final int ServerDeleteMode	= 3;
	
	private LayoutInflater mInflater;
	/**
	 * Holds one of the three mode constants; it starts as ServerListMode.
	 */
	private int MODE;
	private Context context;
	private ArrayList<ServerInfo> mServerList;
	
	private class ViewHolder
	{
		ImageView	siteImage;
		TextView	nameText;
		Button		editButton;
		CheckBox	deleteCheck;
	}
	
	public ServerListAdapter(Context context, ArrayList<ServerInfo> list)
	{
		super();
		this.context = context;
		this.mInflater = LayoutInflater.from(this.context);
		this.mServerList = list;
		this.MODE = ServerListMode;
	}
	
	public void changeMode(int Mode)
	{
		MODE = Mode;
		// Afterwards the adapter holds its own shallow copy, and the list it held before, possibly
		// the one given to the constructor, is left empty.
		ArrayList<ServerInfo> temp = (ArrayList<ServerInfo>) mServerList.clone();
		mServerList.clear();
		mServerList = (ArrayList<ServerInfo>) temp.clone();
		notifyDataSetChanged();
	}
	
	public void setServerList(ArrayList<ServerInfo> list)
	{
		// The adapter keeps a shallow copy, so later changes to the caller's list are not shown
		// until this is called again. New data always returns the adapter to list mode.
		mServerList = (ArrayList<ServerInfo>) list.clone();
		MODE = ServerListMode;
		notifyDataSetChanged();
	}
	
	public int getMode()
	{
		return MODE;
	}
	
	@Override
	public int getCount() {
		return mServerList.size();
	}

	@Override
	public Object getItem(int position) {
		return mServerList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	View.OnClickListener mEditButtonOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// getView sets the button's tag to that row's ServerInfo, which is how the click knows
			// which server to edit.
			ServerInfo data = (ServerInfo) v.getTag();

			if(data != null) {
				Intent intent = new Intent(context, ServerAddActivity.class);
				intent.putExtra("Data", data);
				((Activity)context).startActivityForResult(intent, 2);
				changeMode(ServerListMode);
			}
		}
	};
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		Utils.dLog(TAG, "getView() Mode : "+MODE);
		
		if(convertView == null) {
			convertView = mInflater.inflate(R.layout.devicelist_row, null);
			holder = new ViewHolder();
			holder.siteImage = (ImageView) convertView.findViewById(R.id.img1);
			holder.nameText	= (TextView) convertView.findViewById(R.id.text);
			holder.editButton = (Button) convertView.findViewById(R.id.btn);
			holder.deleteCheck = (CheckBox) convertView.findViewById(R.id.deleteCheck);
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The tag is reset on each bind because a reused row may now show a different server.
		holder.editButton.setTag(mServerList.get(position));
		
		holder.siteImage.setBackgroundResource(R.drawable.icon_site);
		holder.nameText.setText(mServerList.get(position).getName());

		// Each mode branch sets both controls' visibility because a reused row keeps whatever the
		// previous mode left. A mode other than the three constants leaves them unchanged.
		if(MODE == ServerListMode) {
			holder.editButton.setVisibility(View.GONE);
			holder.deleteCheck.setVisibility(View.GONE);
		} 
		
		if(MODE == ServerEditMode) {
			holder.editButton.setVisibility(View.VISIBLE);
			holder.editButton.setOnClickListener(mEditButtonOnClick);
			holder.deleteCheck.setVisibility(View.GONE);
		} 
		
		if(MODE == ServerDeleteMode) {
			holder.editButton.setVisibility(View.GONE);
			holder.deleteCheck.setVisibility(View.VISIBLE);
			// The checkbox mirrors the ListView's checked state, which requires parent to be a
			// ListView. It is neither focusable nor clickable, so taps reach the list row, which
			// holds the real selection.
			holder.deleteCheck.setChecked(((ListView) parent).isItemChecked(position));
			holder.deleteCheck.setFocusable(false);
			holder.deleteCheck.setClickable(false);
		}
		return convertView;
	}
	
	
}
