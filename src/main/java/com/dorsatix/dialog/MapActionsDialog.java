/*
 * Offers the actions available for one map and forwards the chosen one, with the map's TileInfo,
 * to a MapActionsListener, then closes. init decides visibility in two passes: the layer type
 * first hides the move button matching the current layer, then the tile type hides more, and no
 * later step shows a button again. The listener is called without a null check, so a non-null
 * callback is required.
 */
package com.dorsatix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.dorsatix.R;
import com.dorsatix.model.MapObject;
import com.dorsatix.tiles.MbtileInfo;
import com.dorsatix.tiles.TileInfo;

public class MapActionsDialog extends Dialog implements View.OnClickListener {

	private TileInfo mTileInfo;
	private Context mContext;
	private MapActionsListener mCallback;
	private Button mMapDetailsButton;
	private Button mUploadButton;
	private Button mRemoveDropboxButton;
	private Button mRemoveLocalButton;
	private Button mDownloadButton;
	private Button mCancelButton;
	private Button mMoveToOverlayButton;
	private Button mMoveToBackgroundButton;
	/**
	 * Any value other than LAYER_BACKGROUND is treated as overlay when choosing which move button
	 * to hide.
	 */
	private int mLayerType;

	public interface MapActionsListener {
		public void onDownloadMap(TileInfo tileInfo);
		public void onUploadMap(TileInfo tileInfo);
		public void onRemoveMapLocally(TileInfo tileInfo);
		public void onRemoveMapFromDropbox(TileInfo tileInfo);
		public void onShowMapDetails(TileInfo tileInfo);
		public void onMoveToOverlayList(TileInfo tileInfo);
		public void onMoveToBackgtoundList(TileInfo tileInfo);
	}

	public MapActionsDialog(Context context, TileInfo tileInfo, MapActionsListener callback, int layerType) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		mContext = context;
		mTileInfo = tileInfo;
		mCallback = callback;
		mLayerType = layerType;
		init();
	}

	private void init() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false);
		setContentView(R.layout.dialog_map_actions);
		mMapDetailsButton = (Button) findViewById(R.id.mapActions_mapDetails);
		mUploadButton = (Button) findViewById(R.id.mapActions_upload);
		mRemoveDropboxButton = (Button) findViewById(R.id.mapActions_removeDropbox);
		mRemoveLocalButton = (Button) findViewById(R.id.mapActions_removeLocal);
		mDownloadButton = (Button) findViewById(R.id.mapActions_download);
		mCancelButton = (Button) findViewById(R.id.mapActions_cancel);
		
		mMoveToOverlayButton = (Button) findViewById(R.id.mapActions_moveToOverlay);
		mMoveToBackgroundButton = (Button) findViewById(R.id.mapActions_moveToBackground);
		
		mMapDetailsButton.setOnClickListener(this);
		mUploadButton.setOnClickListener(this);
		mRemoveDropboxButton.setOnClickListener(this);
		mRemoveLocalButton.setOnClickListener(this);
		mDownloadButton.setOnClickListener(this);
		mCancelButton.setOnClickListener(this);
		mMoveToBackgroundButton.setOnClickListener(this);
		mMoveToOverlayButton.setOnClickListener(this);
		
		if (mLayerType == MapObject.LAYER_BACKGROUND) {
			mMoveToBackgroundButton.setVisibility(View.GONE);
		} else {
			mMoveToOverlayButton.setVisibility(View.GONE);
		}
		
		switch (mTileInfo.getType()) {
		case DROPBOX:
			// Dropbox maps keep details, download, remove from Dropbox and cancel; both move
			// buttons and upload are hidden.
			hideButtons(mRemoveLocalButton, mMoveToBackgroundButton, mMoveToOverlayButton, mUploadButton);
			break;

		case GOOGLE:
			// Google maps keep only details and cancel.
			hideButtons(mDownloadButton, mUploadButton, mRemoveDropboxButton, mRemoveLocalButton, mMoveToBackgroundButton, mMoveToOverlayButton);
			break;

		case MBTILES:
			// The cast relies on an MBTILES type always being an MbtileInfo; any other class
			// throws ClassCastException here.
			MbtileInfo mbtile = (MbtileInfo)mTileInfo;
			if (mbtile.hasDropboxCopy()) {
				// With a Dropbox copy, upload is hidden and remove-from-Dropbox stays, otherwise
				// the reverse. Example: a background MBTILES map without a copy shows details,
				// upload, remove locally, move to overlay and cancel.
				hideButton(mUploadButton);
			} else {
				hideButton(mRemoveDropboxButton);
			}
			hideButton(mDownloadButton);
			break;

		case TILE_JSON:
		case URL:
			// TILE_JSON and URL maps keep remove locally, the move button left by the layer pass,
			// and cancel.
			hideButtons(mMapDetailsButton, mRemoveDropboxButton, mUploadButton, mDownloadButton);
			break;

		default:
			// Any other tile type leaves only cancel visible.
			hideButtons(mDownloadButton, mUploadButton, mRemoveDropboxButton, mRemoveLocalButton, mMoveToBackgroundButton, mMoveToOverlayButton, mMapDetailsButton);
			break;
		}
	}

	private void hideButtons(Button... buttons) {
		for (int i = 0; i < buttons.length; i++) {
			// GONE also removes the button's space from the layout, so the remaining buttons close
			// up.
			buttons[i].setVisibility(View.GONE);
		}
	}

	private void hideButton(Button button) {
		button.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Hidden buttons cannot be clicked, so only actions left visible by init reach their
		// callback; each one calls the listener before dismissing.
		if (v == mCancelButton) {
			dismiss();
		} else if (v == mDownloadButton) {
			mCallback.onDownloadMap(mTileInfo);
			dismiss();

		} else if (v == mUploadButton) {
			mCallback.onUploadMap(mTileInfo);
			dismiss();

		} else if (v == mMapDetailsButton) {
			mCallback.onShowMapDetails(mTileInfo);
			dismiss();

		} else if (v == mRemoveDropboxButton) {
			mCallback.onRemoveMapFromDropbox(mTileInfo);
			dismiss();

		} else if (v == mRemoveLocalButton) {
			mCallback.onRemoveMapLocally(mTileInfo);
			dismiss();
			
		} else if (v == mMoveToBackgroundButton) {
			mCallback.onMoveToBackgtoundList(mTileInfo);
			dismiss();
			
		} else if (v == mMoveToOverlayButton) {
			mCallback.onMoveToOverlayList(mTileInfo);
			dismiss();
			
		}
	}
}
