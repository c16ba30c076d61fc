package com.garbelio.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.garbelio.android.util.UnityMessage;

/**
 * Shows a native alert and reports its lifecycle to Unity through UnityMessage events.
 */
public class SimpleAlert {
	
	/** The activity that will own the Alert dialog. */
	private Activity activity;

	private String title;
	
	/** The body text in the Alert. */
	private String message;
	
	/** The name displayed on the positive dialog button */
	private String positive;
	
	/** The name displayed on the negative dialog button */
	private String negative;
	
	public SimpleAlert(Activity activity, String title, String message, String positive, String negative) {
		this.activity = activity;
		this.title = title;
		this.message = message;
		this.positive = positive;
		this.negative = negative;
	}
	
	/**
	 * Creates and displays the dialog on the UI thread.
	 */
	public void show() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
					
					alertDialog.setTitle(title);
					alertDialog.setMessage(message);
					
					// A null label leaves that button out. A click sends alert_hide with "ok" or
					// "cancel".
					if(positive != null) {
						alertDialog.setPositiveButton(positive, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								UnityMessage.sendMessage("alert_hide", "ok");
							}
						});
					}
					
					if(negative != null) {
						alertDialog.setNegativeButton(negative, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								UnityMessage.sendMessage("alert_hide", "cancel");
							}
						});
					}
					
					// alert_show is sent only after show() returns, and any exception is printed
					// with no event sent. No cancel listener is set, so closing the dialog without
					// a button sends no alert_hide.
					alertDialog.show();
					UnityMessage.sendMessage("alert_show");
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
	}
}
