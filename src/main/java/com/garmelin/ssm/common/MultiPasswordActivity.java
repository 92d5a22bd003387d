/*
 * Collects a number of extra passwords, one per spinner entry, and returns them to the caller as a
 * string array. The MultiPasswordIndex extra gives the count, and each spinner position maps to
 * the same index in mPassword. Typing stores the text into the selected slot, selecting an item
 * loads that slot back into the single edit field, and the keyboard action steps to the next item.
 * The button stores the current text and finishes with RESULT_OK and the array under
 * MultiPassword, while back finishes with RESULT_CANCELED.
 */
package com.garmelin.ssm.common;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.garmelin.ssm.R;

import java.util.ArrayList;

public class MultiPasswordActivity extends RootActivity {
	private static final String TAG = "MultiPasswordActivity";
	public static final int INTENT_MULTIPASSWORD = 99;
	
	private RelativeLayout mLayout;
	
	private Button mButton;
	private TextView mText;
	private EditText mEdit;
	
	private TextView mNoticeText;
	
	private Spinner mSpinner;
	private ArrayAdapter<String> mSpinnerAdapter;
	private ArrayList<String> mSpinner_List;
	private String[] mPassword; // 2nd Password ~
	private int mMultiPasswordIndex;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if(intent != null)
		{
			// Defaults to one extra password when the extra is absent.
			mMultiPasswordIndex = intent.getIntExtra("MultiPasswordIndex", 1);
		}
		setContentView(R.layout.multipassworld);
		setInit();
	}

	private void setInit()
	{
		mLayout = (RelativeLayout)findViewById(R.id.Multi_Password_RelativeLayout);
		mText = (TextView)findViewById(R.id.left_text);
		mText.setText(R.string.Enter_Pass);
		mNoticeText = (TextView)findViewById(R.id.Multi_Password_TextView);
		mNoticeText.setText(R.string.MULTI_PW_LOGIN_NOTICE);
		mSpinner = (Spinner)findViewById(R.id.Multi_Password_Spinner);
		mSpinner_List = new ArrayList<String>();
		String endString;
		String[] order = {"nd Password", "rd Password", "th Password"};
		String mString;
		// Builds labels numbered from 2: i=0 gives "2nd Password", i=1 gives "3rd Password" and
		// i=2 gives "4th Password". Any i above 2 reuses the "th" suffix, so i=3 gives "5th
		// Password".
		for(int i = 0; i < mMultiPasswordIndex; i++)
		{
			if(i > 2)
			{
				endString = order[2];
			}else
			{
				endString = order[i];
			}
			mString = String.valueOf(i+2)+endString;
			mSpinner_List.add(mString);
		}
		// One slot per spinner entry; any slot never typed into stays null in the returned array.
		mPassword = new String[mMultiPasswordIndex];
		for(String mTemp : mPassword)
		{
		}
		mSpinnerAdapter = new ArrayAdapter<String>(this, R.layout.spinner_layout, mSpinner_List);
		mSpinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
		mSpinner.setAdapter(mSpinnerAdapter);
		mSpinner.setOnItemSelectedListener(mSpinnerOnItemSelectListner);
		mEdit = (EditText)findViewById(R.id.Multi_Password_EditText);
		mEdit.setOnEditorActionListener(mPasswordEditorAction);
		mEdit.addTextChangedListener(mEditPassword);
		mButton = (Button)findViewById(R.id.Multi_Password_Button);
		mButton.setOnClickListener(mInputMultiPasswordOnClick);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	TextWatcher mEditPassword = new TextWatcher()
	{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
			
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			Log.d(TAG, "[MultiPasswordActivity] onTextChanged() ");
			
			int mSpinner_Index = mSpinner.getSelectedItemPosition();
			// Runs on every text change, so the selected slot holds the edit field's current text.
			mPassword[mSpinner_Index] = mEdit.getText().toString();
			Log.d(TAG, "[MultiPasswordActivity] onTextChanged() Save Password in "+mSpinner_Index+" th");
		}
		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	
	AdapterView.OnItemSelectedListener mSpinnerOnItemSelectListner = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			
			// Loads the stored text for the newly selected slot, so each password is edited in its
			// own slot.
			mEdit.setText(mPassword[position]);
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};
	
	TextView.OnEditorActionListener mPasswordEditorAction = new TextView.OnEditorActionListener() { 
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			
			int mSpinnerIndex = mSpinner.getSelectedItemPosition();
			// Advances cyclically: with three entries, position 2 wraps to 0. Returning false
			// leaves the editor's default action handling in place.
			mSpinnerIndex++;
			if(mSpinnerIndex >= mMultiPasswordIndex)
				mSpinnerIndex = 0;
			mSpinner.setSelection(mSpinnerIndex, true);
			
			return false;
		}
	};
	
	View.OnClickListener mInputMultiPasswordOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			int mSpinner_Index = mSpinner.getSelectedItemPosition();
			// Stores the on-screen text into the selected slot before the whole array is placed in
			// the result intent.
			mPassword[mSpinner_Index] = mEdit.getText().toString();
			Intent intent = new Intent();
			intent.putExtra("MultiPassword", mPassword);
			setResult(RESULT_OK, intent);
			MultiPasswordActivity.this.finish();
		}
	};
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		setResult(RESULT_CANCELED);
		MultiPasswordActivity.this.finish();
	}
}
