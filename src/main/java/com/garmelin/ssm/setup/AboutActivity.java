package com.garmelin.ssm.setup;

import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.TextView;

import com.garmelin.ssm.R;
import com.garmelin.ssm.TheApp;
import com.garmelin.ssm.common.RootActivity;
import com.samsung.techwin.ssm.util.Utils;

public class AboutActivity extends RootActivity {

	private static final String TAG = "AboutActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		TheApp.setRequestedOrientation(this);

		Utils.dLog(TAG, "############ onCreate()");
		
		TextView tvTitle = (TextView)findViewById(R.id.left_text);
		tvTitle.setText(R.string.About);
	
		TextView tvVer = (TextView)findViewById(R.id.tvVersion);
		TextView tvDate = (TextView)findViewById(R.id.tvCreateDate);
		TextView tvCopy = (TextView)findViewById(R.id.tvCopyright);
		
		// Each row is a label resource, then " : ", then its value, so each label and value pair
		// shares one TextView.
		String strData = getString(R.string.Version);
		strData = strData + " : " + getString(R.string.Version_num);
		tvVer.setText(strData);
		
		strData = getString(R.string.Created_Date);
		strData = strData + " : " + TheApp.getBuildDate(this);
		tvDate.setText(strData);
		
		strData = getString(R.string.Copyright);
		strData = strData + " : " + getString(R.string.Techwin);
		tvCopy.setText(strData);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch event that reaches the activity ends it, including the first ACTION_DOWN;
		// returning true marks the event as consumed.
		finish();
		
		return true;
	}
}
