/*
 * Shows settings actions for linking or unlinking a Dropbox account and purchasing the full
 * version, reports the choice to an optional SettingsListener, then closes. The login flag given
 * at construction sets both the Dropbox button's label and which callback it fires, so the dialog
 * must be recreated to reflect a changed login state.
 */
package com.dorsatix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.dorsatix.R;

public class SettingsDialog extends Dialog implements View.OnClickListener {

	private boolean mDropboxLoggedIn;
	private Button mDropboxButton;
	private Button mCancelButton;
	private SettingsListener mCallback;
	private Button mFullVersionButton;

	public interface SettingsListener {
		public void onLinkDropbox();
		public void onUnlinkDropbox();
		public void onPurchaseFullVersion();
	}
	
	public SettingsDialog(Context context, SettingsListener callback, boolean dropboxLoggedIn) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		mCallback = callback;
		mDropboxLoggedIn = dropboxLoggedIn;
		init();
	}
	
	private void init() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Back presses do not close the dialog; each of the three buttons dismisses it.
		setCancelable(false);
		setContentView(R.layout.dialog_settings);
		
		mDropboxButton = (Button) findViewById(R.id.settings_dropbox);
		mFullVersionButton = (Button) findViewById(R.id.settings_fullVersion);
		mCancelButton = (Button) findViewById(R.id.settings_cancel);
		
		if (mDropboxLoggedIn) {
			// The label is a literal string rather than a string resource.
			mDropboxButton.setText("Unlink Droppbox account");
		} else {
			mDropboxButton.setText("Link Droppbox account");
		}
		
		mDropboxButton.setOnClickListener(this);
		mFullVersionButton.setOnClickListener(this);
		mCancelButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if (v == mCancelButton) {
			dismiss();
		} else if (v == mFullVersionButton) {
			if (mCallback != null) {
				mCallback.onPurchaseFullVersion();
			}
			dismiss();
		} else if (v == mDropboxButton) {
			if (mCallback != null) {
				// Uses the flag from construction, not a fresh check, so the callback always
				// matches the label the user saw.
				if (mDropboxLoggedIn) {
					mCallback.onUnlinkDropbox();
				} else {
					mCallback.onLinkDropbox();
				}
			}
			dismiss();
		}
	}
}
