/*
 * Shows the dialog_add_map layout full screen on a translucent theme with no title bar; back
 * presses do not close it, so the cancel button is the dismissal wired up here.
 */
package com.dorsatix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import com.dorsatix.R;

public class AddMapDialog extends Dialog {

	private Context mContext;
	
	public AddMapDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		mContext = context;
		init();
	}
	 
	private void init() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false);
		setContentView(R.layout.dialog_add_map);
		
		ImageButton cancelButton = (ImageButton)findViewById(R.id.dialog_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
