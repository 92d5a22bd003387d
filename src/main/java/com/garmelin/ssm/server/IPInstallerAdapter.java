/*
 * Holds scan results for a list, keeping one entry per MAC address and sorting them by IP or by
 * port on request. addItem and clearItem change the backing list and refresh the view. sortIP and
 * sortPort each sort twice, reverse the list for descending, then refresh. getView fills rows from
 * the same list through a reused ViewHolder.
 */
package com.garmelin.ssm.server;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garmelin.ssm.R;
import com.samsung.techwin.ssm.ipinstaller.IPInstallerData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class IPInstallerAdapter extends BaseAdapter {
	private static final String TAG = "IPInstallerAdapter";

	private LayoutInflater mInflater;

	private ArrayList<IPInstallerData> mScanArray;


	private static class ViewHolder
	{
		private TextView ip;
		private TextView port;
	}

	public IPInstallerAdapter(Context context) {
		mScanArray = new ArrayList<IPInstallerData>();
		this.mInflater = LayoutInflater.from(context);
	}

	/**
	 * Orders by port number; for equal ports it returns 1 when the first IP string is greater,
	 * otherwise 0.
	 */
	private final Comparator<IPInstallerData> PortComparator = new Comparator<IPInstallerData>() {
		@Override
		public int compare(IPInstallerData object1, IPInstallerData object2) {
			int compare = 0;
			if( object1.getPort() < object2.getPort() ) {
				compare = -1;
			} else if ( object1.getPort() > object2.getPort() ) {
				compare = 1;
			} else if ( object1.getPort() == object2.getPort() && object1.getIPAddress().compareTo(object2.getIPAddress()) > 0 ) {
				compare = 1;
			}
			
			return compare;
		}
	};

	private final Comparator<IPInstallerData> IPComparator = new Comparator<IPInstallerData>() {
		@Override
		public int compare(IPInstallerData object1, IPInstallerData object2) {
			int compare = object1.getIPAddress().compareTo(object2.getIPAddress());
			if(compare == 0 && object1.getPort() < object2.getPort() ) {
				compare = -1;
			}
			return compare;
		}
	};

	public void sortPort(boolean ascSort) {
		// Collections.sort is stable, so items the second comparator reports as equal keep the
		// order the first sort gave them; the later comparator sets the main key. Descending is
		// the whole ascending list reversed, ties included.
		Collections.sort(mScanArray, IPComparator);
		Collections.sort(mScanArray, PortComparator);

		if( !ascSort ) {
			Collections.reverse(mScanArray);
		}

		notifyDataSetChanged();
	}

	public void sortIP(boolean ascSort) {
		Collections.sort(mScanArray, PortComparator);
		Collections.sort(mScanArray, IPComparator);

		if( !ascSort ) {
			Collections.reverse(mScanArray);
		}

		notifyDataSetChanged();
	}

	public void addItem(IPInstallerData item) {
		// Null responses are ignored; the duplicate check that follows walks the whole list for
		// each new item.
		if (item == null) {
			return;
		}

		// skip devices already listed (same MAC address)
		for (IPInstallerData scanItem : mScanArray) {
			if (item.getMacAddress().equals(scanItem.getMacAddress()))
				return;
		}

		mScanArray.add(item);

		Log.i(TAG,"[addItem] IP : " + item.getIPAddress() + ", MAC:" + item.getMacAddress());
		notifyDataSetChanged();
	}

	public void clearItem() {
		// After clearing, getCount returns 0 and the list shows no rows.
		mScanArray.clear();;
		notifyDataSetChanged();
	}


	@Override
	public int getCount() {
		return mScanArray.size();
	}

	@Override
	public Object getItem(int index) {
		return mScanArray.get(index);
	}

	@Override
	public long getItemId(int index) {
		// Ids are positions, so they change after every sort or clear.
		return index;
	}

	@Override
	public View getView(int index, View view, ViewGroup parent) {
		ViewHolder holder;

		// Rows are inflated once and then reused; the holder saves the findViewById lookups, and
		// both texts are overwritten on every bind.
		if(view == null) {
			view = mInflater.inflate(R.layout.ip_installer_row, null);
			holder = new ViewHolder();
			holder.ip	= (TextView)view.findViewById(R.id.ip_installer_ip);
			holder.port	= (TextView)view.findViewById(R.id.ip_installer_port);

			view.setTag(holder);
		} else {
			holder = (ViewHolder)view.getTag();
		}

		IPInstallerData	data = mScanArray.get(index);

		String ip = data.getIPAddress();
		int port = data.getPort();

		holder.ip.setText(ip);
		holder.port.setText(String.valueOf(port));
		return view;
	}
}
