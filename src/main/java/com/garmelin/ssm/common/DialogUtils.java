/*
 * Static helpers that build and immediately show Toasts and AlertDialogs. The Context passed in
 * must be able to host a dialog. ShowToast does nothing for a null context, but the dialog helpers
 * do not check for null. Every DialogOK variant is made non-cancelable, so the back key cannot
 * close it and the user has to press OK. The DialogYesNo variants and DialogMsg keep the builder's
 * default cancelable setting.
 */
package com.garmelin.ssm.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.garmelin.ssm.R;

public class DialogUtils {
	
	private final static String TAG = "DialogUtils";
	
	/**
	 * Shows a long-duration toast from a string resource. A null context means nothing is shown
	 * and no exception is thrown.
	 */
	public static void ShowToast( Context context, int resId )
	{	
		if( context != null )
		{
			Toast mToast = Toast.makeText( context, resId, Toast.LENGTH_LONG );
			mToast.show();
		}
	}
	public static void ShowToast( Context context, String msg )
	{	
		if( context != null )
		{
			Toast mToast = Toast.makeText( context, msg, Toast.LENGTH_LONG );
			mToast.show();
		}		
	}
	
	/**
	 * Has no buttons and keeps the default cancelable setting, so closing it is left to the back
	 * key.
	 */
	public static void DialogMsg(Context mContext, String msg) {
		AlertDialog.Builder adbuilder = new AlertDialog.Builder(mContext);
		adbuilder.setMessage(msg);
		adbuilder.show();
	}	
	
	/**
	 * The OK listener is empty, and the dialog closes itself when its button is pressed.
	 */
	public static void DialogOK(Context mContext, int msg) {
		new AlertDialog.Builder(mContext)
        .setMessage(msg)
        .setCancelable(false)
        .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        })
        .show();
   }
	

	public static void DialogOK(Context mContext, int msg, DialogInterface.OnClickListener OnClickListener_OK) {
		new AlertDialog.Builder(mContext)
                        .setMessage(msg)
                        .setCancelable(false)
                        .setPositiveButton(R.string.OK, OnClickListener_OK )
                        .show();
	}

	/**
	 * When useIcon is false, nothing is shown and OnClickListener_OK is never called.
	 */
	public static void DialogOK(Context mContext, int icon,int msg, DialogInterface.OnClickListener OnClickListener_OK,boolean useIcon) {
		if(useIcon)
			new AlertDialog.Builder(mContext)
						.setIcon(icon)
						.setMessage(msg)
						.setCancelable(false)
						.setPositiveButton(R.string.OK, OnClickListener_OK )
						.show();
	}
	
	/**
	 * The dialog is non-cancelable, so the back key does not reach the cancel listener. It runs
	 * only if something calls cancel on the dialog.
	 */
	public static void DialogOK(Context mContext, int msg, DialogInterface.OnClickListener OnClickListener_OK, DialogInterface.OnCancelListener OnCancelListener_Cancel) {
		new AlertDialog.Builder(mContext)
                        .setMessage(msg)
                        .setCancelable(false)
                        .setPositiveButton(R.string.OK, OnClickListener_OK )
                        .setOnCancelListener(OnCancelListener_Cancel)
                        .show();
	}		
	
	
	/**
	 * Both the title and the message are resource ids. The overload below takes the message as a
	 * String instead.
	 */
	public static void DialogOK(Context mContext, int title, int msg) {
		new AlertDialog.Builder( mContext )
                        .setTitle( title )
                        .setMessage( msg )
                        .setCancelable(false)
                        .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        	public void onClick(DialogInterface dialog, int which) {
                        	}
                        })
        .show();
    }

	 public static void DialogOK(Context mContext, int title, String msg) {
	    new AlertDialog.Builder(mContext)
	 			    	   .setTitle(title)
					   .setMessage(msg)
					   .setCancelable(false)
					   .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
						   public void onClick(DialogInterface dialog, int which) {
						   }
					   })
	    .show();
	}

	public static void DialogOK(Context mContext, int title, int msg, DialogInterface.OnClickListener OnClickListender_OK) {
		new AlertDialog.Builder(mContext)
			.setTitle(title)
			.setMessage(msg)
			.setCancelable(false)
			.setPositiveButton(R.string.OK, OnClickListender_OK )
			.show();
	}

	 public static void DialogOK(Context mContext, int title, String msg, DialogInterface.OnClickListener OnClickListender_OK) {
		new AlertDialog.Builder(mContext)
			       .setTitle(title)
			       .setMessage(msg)
			       .setCancelable(false)
			       .setPositiveButton(R.string.OK, OnClickListender_OK )
			       .show();
	}

	 	/**
	 	 * Same as the title and message OK variant, plus a cancel listener that, as above, the
	 	 * back key cannot trigger.
	 	 */
	 	public static void DialogOK(Context mContext, int title, int msg, DialogInterface.OnClickListener OnClickListender_OK, DialogInterface.OnCancelListener OnCancelListener_Cancel) {
						new AlertDialog.Builder(mContext)
										.setTitle(title)
										 .setMessage(msg)
										 .setCancelable(false)
										 .setPositiveButton(R.string.OK, OnClickListender_OK )
										 .setOnCancelListener(OnCancelListener_Cancel)
						                 .show();
	}

	 	public static void DialogOK(Context mContext, int title, String msg, DialogInterface.OnClickListener OnClickListender_OK, DialogInterface.OnCancelListener OnCancelListener_Cancel) {
					new AlertDialog.Builder(mContext)
									     .setTitle(title)
									     .setMessage(msg)
									     .setCancelable(false)
									     .setPositiveButton(R.string.OK, OnClickListender_OK )
									     .setOnCancelListener(OnCancelListener_Cancel)
					                     .show();
	}

	 	/**
	 	 * Same as the resource message version, but takes the message text directly.
	 	 */
	 	public static void DialogOK(Context mContext, String msg) {
		    new AlertDialog.Builder(mContext)
		 					     .setMessage(msg)
							    .setCancelable(false)
							    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
								    public void onClick(DialogInterface dialog, int which) {
								    }
						    	    })
		    .show();
		}

 	/**
 	 * Because the dialog is left cancelable, the back key closes it without calling either the Yes
 	 * or the No listener.
 	 */
 	public static void DialogYesNo(Context mContext, int msg, DialogInterface.OnClickListener OnClickListender_Yes, DialogInterface.OnClickListener OnClickListender_No ) {
		new AlertDialog.Builder(mContext)
		                         .setMessage(msg)
				                 .setPositiveButton(R.string.Yes, OnClickListender_Yes )
				                 .setNegativeButton(R.string.No, OnClickListender_No )
				                 .show();
	}

	 public static void DialogYesNo(Context mContext, int title, int msg, DialogInterface.OnClickListener OnClickListender_Yes, DialogInterface.OnClickListener OnClickListender_No ) {
            
       new AlertDialog.Builder(mContext)
                                            .setTitle(title)
		   							   .setMessage(msg)
			   						   .setPositiveButton(R.string.Yes, OnClickListender_Yes )
				   					   .setNegativeButton(R.string.No, OnClickListender_No )
				   					   .show();
	}

	 public static void DialogYesNo(Context mContext, int title, String msg, DialogInterface.OnClickListener OnClickListender_Yes, DialogInterface.OnClickListener OnClickListender_No ) {
		new AlertDialog.Builder(mContext)
			.setTitle(title)
			.setMessage(msg)
			.setPositiveButton(R.string.Yes, OnClickListender_Yes )
			.setNegativeButton(R.string.No, OnClickListender_No )
			.show();
	}
	 /**
	  * Like the title variant, with an icon set above the title.
	  */
	 public static void DialogYesNo(Context mContext, int icon,int title, int msg, DialogInterface.OnClickListener OnClickListender_Yes, DialogInterface.OnClickListener OnClickListender_No ) {
			new AlertDialog.Builder(mContext)
				.setIcon(icon)
				.setTitle(title)
				.setMessage(msg)
				.setPositiveButton(R.string.Yes, OnClickListender_Yes )
				.setNegativeButton(R.string.No, OnClickListender_No )
				.show();
		}
}
