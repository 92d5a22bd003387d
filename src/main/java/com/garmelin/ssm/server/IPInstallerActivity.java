/*
 * Shows devices found by an IPInstaller network search in a list and returns the one the user taps
 * to the caller. onCreate wires the header and rescan clicks to this activity, sets an
 * IPInstallerAdapter on the list and starts a search. Each response goes to the adapter, which
 * drops nulls and repeated MAC addresses. Tapping a column header sorts by that column and flips
 * its direction for the next tap. Tapping a row ends the activity with that row's IP and port as
 * the result.
 */
package com.garmelin.ssm.server;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garmelin.ssm.R;
import com.garmelin.ssm.TheApp;
import com.samsung.techwin.ssm.ipinstaller.IPInstaller;
import com.samsung.techwin.ssm.ipinstaller.IPInstallerData;
import com.samsung.techwin.ssm.ipinstaller.OnIPInstallerResponse;
import com.samsung.techwin.ssm.util.Utils;

public class IPInstallerActivity extends Activity implements OnIPInstallerResponse, View.OnClickListener, AdapterView.OnItemClickListener{
	private static final String TAG = "IPInstallerActivity()";

	private IPInstaller mIpInstaller;

	private IPInstallerAdapter	mAdapter;

	private ListView			mListView;

	/**
	 * Direction the next tap on each header will use; true means ascending. Tapping one header
	 * resets the other column's flag, so switching columns always starts ascending.
	 */
	private boolean				mAscSortPort	= true;
	private boolean				mAscSortIP		= true;

	private ImageView			mIpSortImageView;
	private ImageView			mPortSortImageView;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ip_installer_list);
		TheApp.setRequestedOrientation(this);
		
		Utils.dLog(TAG, "############ onCreate()");

		TextView textView = (TextView)findViewById(R.id.left_text);
		textView.setText(R.string.Auto_Add);


		final RelativeLayout	ipRelativeLayout		= (RelativeLayout)	findViewById(R.id.ip_installer_ip_relativeLayout);
		final RelativeLayout	portRelativeLayout		= (RelativeLayout)	findViewById(R.id.ip_installer_port_relativeLayout);

		mIpSortImageView		= (ImageView)findViewById(R.id.ip_installer_ip_sort);
		mPortSortImageView	= (ImageView)findViewById(R.id.ip_installer_port_sort);

		final ImageButton reScanButton = (ImageButton) findViewById(R.id.IPInstaller_ReScan);
		
		// Both arrows start hidden; one appears only after a header is tapped.
		showSortImage(View.GONE);

		portRelativeLayout.setOnClickListener(this);
		ipRelativeLayout.setOnClickListener(this);
		reScanButton.setOnClickListener(this);

		mAdapter = new IPInstallerAdapter(this);
		mListView = (ListView)findViewById(R.id.IPInstallerListView);
		mListView.setOnItemClickListener(this);
		mListView.setAdapter(mAdapter);

		mIpInstaller = new IPInstaller();
		mIpInstaller.setOnIPInstallerResponse(this);
		mIpInstaller.search();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if( mIpInstaller != null ) {
			mIpInstaller.close();
			mIpInstaller = null;
		}
	}


	@Override
	public void onIPInstallerResponse(final IPInstallerData data) {
		mAdapter.addItem(data);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.IPInstaller_ReScan:
				// Rescan hides the arrows because the refilled list is no longer sorted, but the
				// direction flags are kept as they were.
				showSortImage(View.GONE);

				mAdapter.clearItem();
				mIpInstaller.search();
				break;
			case R.id.ip_installer_ip_relativeLayout:
				mAscSortPort = true;

				// Both arrows are hidden first so only the tapped column shows one. Example: the
				// first tap on the IP header sorts ascending with an up arrow and sets mAscSortIP
				// to false, so the second tap sorts descending with a down arrow and sets it back
				// to true.
				showSortImage(View.GONE);
				showSortImage(mIpSortImageView, mAscSortIP);

				mAdapter.sortIP(mAscSortIP);
				mAscSortIP = mAscSortIP ? false : true;
				break;
			case R.id.ip_installer_port_relativeLayout:
				mAscSortIP = true;

				showSortImage(View.GONE);
				showSortImage(mPortSortImageView, mAscSortPort);

				mAdapter.sortPort(mAscSortPort);
				mAscSortPort = mAscSortPort ? false : true;
				break;
		}
	}

	
	/**
	 * The arrow points up for ascending and down for descending, matching the flag value the sort
	 * is about to use.
	 */
	private void showSortImage(ImageView view, boolean arcSort) {
		view.setVisibility(View.VISIBLE);
		if(arcSort) {
			view.setBackgroundResource(R.drawable.arrow_up);
		} else {
			view.setBackgroundResource(R.drawable.arrow_down);
		}
	}

	private void showSortImage(int visible) {
		mPortSortImageView.setVisibility(visible);
		mIpSortImageView.setVisibility(visible);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
		// position indexes the adapter's current, possibly re-sorted order, so the returned item
		// is the row that was tapped. The caller reads the result from the "ip" and "port" extras.
		IPInstallerData data = (IPInstallerData)mAdapter.getItem(position);
		Intent intent = new Intent();
		intent.putExtra("ip", data.getIPAddress());
		intent.putExtra("port", data.getPort());
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
}
