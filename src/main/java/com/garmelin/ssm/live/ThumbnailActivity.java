/*
 * Shows a full-screen preview of one favorite, chosen by the "rowId" extra, loading it first from
 * a file under the app's private favorite directory and falling back to the thumbnail stored in
 * the database. Tapping the picture or the close button finishes the activity.
 */
package com.garmelin.ssm.live;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.garmelin.ssm.R;
import com.garmelin.ssm.TheApp;
import com.garmelin.ssm.common.AccountInfo;
import com.garmelin.ssm.common.RootActivity;
import com.garmelin.ssm.db.DbManager;
import com.samsung.techwin.ssm.util.Utils;

import java.io.File;

public class ThumbnailActivity extends RootActivity implements View.OnClickListener {
    private static final String TAG = "ThumbnailActivity";

    private int mRowId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.thumbnail);
		// screen rotation
 		TheApp.setRequestedOrientation(this);

		Utils.dLog(TAG, "############ onCreate()");

		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra gives row 0.
			mRowId = intent.getIntExtra("rowId", 0);
		}

		ImageView previewImage = (ImageView)findViewById(R.id.thumbnail);
		Button closeButton = (Button)findViewById(R.id.close);
		previewImage.setOnClickListener(this);
	    closeButton.setOnClickListener(this);

		int serverRowId = AccountInfo.getServerInfo().getRowId();
		// Files are kept per server: the favorite directory, then the current server's row id,
		// then the favorite's row id as the file name.
		String path = getDir("favorite", Context.MODE_PRIVATE).toString()
				+ File.separator + serverRowId;
		String fileName = String.valueOf(mRowId);
        Bitmap bitmap = BitmapFactory.decodeFile(path
				+ File.separator + fileName);
        // A missing or unreadable file yields null, which sends the lookup to the database copy.
        if (bitmap == null) {
        	bitmap = getThumnailFromDB(mRowId);
        }
        // When neither source has a picture the view keeps whatever the layout gives it.
        if (bitmap != null) {
        	previewImage.setImageBitmap(bitmap);
        }
	}

	/**
	 * Reads the thumbnail blob for one favorite row and scales it to a fixed 800 x 600, whatever
	 * its aspect. Returns null when there is no cursor, no row or no readable picture.
	 */
	private Bitmap getThumnailFromDB(int rowId) {
		Bitmap bitmap = null;
		byte[] array = null;

		Cursor cursor = DbManager.selectFavoriteItem(rowId);
		if (cursor == null) {
			return null;
		}
		if (cursor.getCount() > 0) {
			// Only the first row is read; the item is looked up by its row id.
			if ((cursor != null) && cursor.moveToFirst()) {
				array = cursor.getBlob(cursor
						.getColumnIndex("thumbnail"));
				Bitmap temp = array == null ? null : BitmapFactory.decodeByteArray(array, 0,
						array.length);
				// scale the image; a missing or unreadable picture shows none
				if (temp != null) {
					bitmap = Bitmap.createScaledBitmap(temp, 800, 600,
							true);
				}
			}
		}
		cursor.close();

		return bitmap;
	}

	/**
	 * Both registered views share this listener, so any click just closes the preview.
	 */
	public void onClick(View v) {
		finish();
	}
}
