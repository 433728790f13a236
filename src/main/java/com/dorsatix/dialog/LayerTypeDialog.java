/*
 * Asks the user to mark a map as overlay or background and reports the choice, together with the
 * source string given at construction, to a LayerTypeListener before closing. Cancel closes
 * without a callback, and a null listener is allowed.
 */
package com.dorsatix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.dorsatix.R;
import com.dorsatix.model.MapObject;

public class LayerTypeDialog extends Dialog implements View.OnClickListener {

	private Context mContext;
	/**
	 * Handed back unchanged with the chosen layer; the dialog itself never reads it.
	 */
	private String mSource;
	private Button mOverlayButton;
	private Button mBackgroundButton;
	private Button mCancelButton;
	private LayerTypeListener mCallback;

	public interface LayerTypeListener {

		/**
		 * indicates the selected layerType
		 * @param layerType <ul><li>0 - overlay</li><li>1 - background</li></ul>
		 */
		public void onLayerTypeSelected(int layerType, String source);
		
	}

	public LayerTypeDialog(Context context, LayerTypeListener callback, String source) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		mContext = context;
		mSource = source;
		mCallback = callback;
		init();
	}
	
	private void init() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Back presses and outside touches do not close the dialog, so one of its three buttons
		// has to.
		setCancelable(false);
		setContentView(R.layout.dialog_layer_type);
		mOverlayButton = (Button) findViewById(R.id.layerType_overlay);
		mBackgroundButton = (Button) findViewById(R.id.layerType_background);
		mCancelButton = (Button) findViewById(R.id.layerType_cancel);

		mOverlayButton.setOnClickListener(this);
		mBackgroundButton.setOnClickListener(this);
		mCancelButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Views are matched by reference to the buttons found in init; the callback runs before
		// dismiss on either layer choice.
		if (v == mCancelButton) {
			dismiss();
		} else if (v == mOverlayButton) {
			if (mCallback != null) {
				mCallback.onLayerTypeSelected(MapObject.LAYER_OVERLAY, mSource);
			}
			dismiss();
		} else if (v == mBackgroundButton) {
			if (mCallback != null) {
				mCallback.onLayerTypeSelected(MapObject.LAYER_BACKGROUND, mSource);
			}
			dismiss();
		}
	}
}
