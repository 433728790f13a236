/*
 * Menu fragment that lists overlays and background maps in two drag-sortable lists, filled from
 * the tile holder the hosting activity provides. onAttach casts the activity to both listener
 * interfaces, onCreateView finds the views and sets the drop handlers, and onActivityCreated
 * creates the adapters and fills them; the refresh methods and drop handlers depend on that order.
 * A drop first reorders the tile holder by timestamp and then moves the adapter entry, and
 * dragging the divider resizes the two lists by shifting layout weight. Dropbox transfer progress
 * reaches the overlay adapter through this fragment, which registers itself as the handler's
 * progress listener.
 */
package com.dorsatix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockFragment;
import com.dorsatix.adapter.LargeMenuArrayAdapter;
import com.dorsatix.dialog.MapActionsDialog;
import com.dorsatix.dialog.SettingsDialog;
import com.dorsatix.dropbox.DropboxHandler;
import com.dorsatix.model.MapObject;
import com.dorsatix.tiles.MapSource;
import com.dorsatix.tiles.TileInfo;
import com.dorsatix.ui.WebViewActivity;
import com.mobeta.android.dslv.DragSortListView;

public class LargeMenuFragment extends SherlockFragment implements DropboxHandler.OnDropboxProgressChangeListener,View.OnClickListener,
        LargeMenuArrayAdapter.onMapActionClickListener, SettingsDialog.SettingsListener{

    /**
     * Callback to communicate with the hosting activity
     */
    private MenuControlsListener mCallback;

    /**
     * Divider view between overlays and background maps
     */
    private LinearLayout mDivider;

    /**
     * Refresh animation
     */
    private Animation mRefreshAnimation;

    /**
     * Map actions listener
     */
    private MapActionsDialog.MapActionsListener mMapActionsListener;

    /**
     * This layout contains 2 ListViews for overlays and backgroundMaps
     */
    private LinearLayout mCenterLayout;

    /**
     * Array adapter for overlays
     */
    private LargeMenuArrayAdapter mOverlayAdapter;

    /**
     * Array adapter for background maps
     */
    private LargeMenuArrayAdapter mBackgroundMapAdapter;

    /**
     * Sortable lists of overlays and background maps
     */
    private DragSortListView mOverlayListView;
    private DragSortListView mBackgroundMapListView;

    /**
     * Control buttons at the bottom of the menu
     */
    private Button mRefreshButton;
    private Button mHomeButton;
    private Button mSettingsButton;
    private Button mAddMapButton;

    /**
     * Member used to keep track of last vertical touch event
     */
    private float mTouchActionDownY;

    public static final String MBTILE_FILE_RESULT="bmt_fr";
    public static final int REQUETS_ONLINE_SOURCE = 101;
    public static final int REQUETS_DROPBOX_SOURCE = 102;

    private static final String TAG = LargeMenuFragment.class.getName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The rotation repeats until stopRefreshAnimation clears it from the refresh button; it is
        // loaded here, so it exists before any view does.
        mRefreshAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotation);
        mRefreshAnimation.setRepeatCount(Animation.INFINITE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_large_menu, null);

        mOverlayListView = (DragSortListView) view.findViewById(R.id.large_menu_overlay_list);
        mOverlayListView.setDropListener(new DragSortListView.DropListener() {
			
			@Override
			public void drop(int from, int to) {
				// Dropbox entries cannot be dragged, and a moved item never lands past a run of
				// Dropbox entries. Example: a drop from 1 to 4, where entries 4 and 3 are from
				// Dropbox, gives lastFrom 2; if every entry between the two positions is from
				// Dropbox, lastFrom reaches from and the drop is ignored.
				if (from == to)
		    		return;
		    	TileInfo item = mOverlayAdapter.get(from);
		    	if (item.getType() == MapSource.DROPBOX)
		    		return;
		    	// Move the drop position back over Dropbox items towards the source item
		    	int lastFrom = to;
		    	while (lastFrom > from && mOverlayAdapter.get(lastFrom).getType() == MapSource.DROPBOX) {
		    		lastFrom -= 1;
		    	}
		    	if(lastFrom == from){
		    		return;
		    	}
		    	// Moving up takes the target's timestamp plus one, and moving down takes it
		    	// unchanged. The value is read before remove and insert shift the indices.
		    	// Example: a drop from 5 to 2, where the entry at 2 has timestamp 100, gives 101.
		    	long timestamp = 0;
		    	if (lastFrom < from) {
		    		timestamp = mOverlayAdapter.get(lastFrom).getTimestamp() + 1;
		    	} else {
		    		timestamp = mOverlayAdapter.get(lastFrom).getTimestamp();
		    	}
		    	// The tile holder is reordered first, then the adapter entry is moved locally
		    	// without fetching the list again.
		    	mCallback.getTileHolder().reorderOverlays(item, timestamp);
		    	mOverlayAdapter.remove(from);
		    	mOverlayAdapter.insert(item, lastFrom);
		    	
		    
			}
		});
        mBackgroundMapListView = (DragSortListView) view.findViewById(R.id.large_menu_backgroundMap_list);
        mBackgroundMapListView.setDropListener(new DragSortListView.DropListener() {
			
			@Override
			public void drop(int from, int to) {
				// Same timestamp rule as for overlays, but with no Dropbox entries to skip, so the
				// drop index is used directly.
				if (from == to)
		    		return;
		    	TileInfo item = mBackgroundMapAdapter.get(from);
		    	
		    	// Update timestamp of the source item ..
		    	long timestamp = 0;
		    	if (to < from) {
		    		timestamp = mBackgroundMapAdapter.get(to).getTimestamp() + 1;
		    	} else {
		    		timestamp = mBackgroundMapAdapter.get(to).getTimestamp();
		    	}
		    	
		    	mCallback.getTileHolder().reorderBackgrounds(item, timestamp);

		    	mBackgroundMapAdapter.remove(from);
		    	mBackgroundMapAdapter.insert(item, to);
		    
			}
		});
        mCenterLayout = (LinearLayout) view.findViewById(R.id.large_menu_center);
        mDivider = (LinearLayout) view.findViewById(R.id.large_menu_listDivider);
        mRefreshButton = (Button) view.findViewById(R.id.large_menu_refresh);
        mHomeButton = (Button) view.findViewById(R.id.large_menu_home);
        mSettingsButton = (Button) view.findViewById(R.id.large_menu_settings);
        mAddMapButton = (Button) view.findViewById(R.id.large_menu_addMap);

        // One listener handles all four buttons, and onClick tells them apart by view identity.
        mRefreshButton.setOnClickListener(this);
        mHomeButton.setOnClickListener(this);
        mSettingsButton.setOnClickListener(this);
        mAddMapButton.setOnClickListener(this);
        
        return view;
    }

    /**
     * Replaces the listener that onAttach took from the activity; showMapActionsDialog uses
     * whichever one was set last.
     */
    public void setMapActionsListener(MapActionsDialog.MapActionsListener listener){
        mMapActionsListener = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Log.d(TAG, "aaa large onActivityCreated");

        // The adapters are created here, not in onCreateView, so refreshOverlays and
        // refreshBackgroundMaps must not run before this point; both lists are filled just below.
        mOverlayAdapter = new LargeMenuArrayAdapter(getActivity(), this, MapObject.LAYER_OVERLAY);
        mBackgroundMapAdapter = new LargeMenuArrayAdapter(getActivity(), this, MapObject.LAYER_BACKGROUND);

        mOverlayListView.setAdapter(mOverlayAdapter);
        mBackgroundMapListView.setAdapter(mBackgroundMapAdapter);

        mOverlayListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                onOverlaySelected(position);
            }
        });

        mBackgroundMapListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                onBackgroundMapSelected(position);
            }
        });
        refreshOverlays();
        refreshBackgroundMaps();
        
        // Dragging the divider moves layout weight between the two lists. Returning true consumes
        // every event, so MOVE events keep arriving after DOWN.
        mDivider.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float touchActionMoveY;

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mTouchActionDownY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        touchActionMoveY = event.getRawY();
                        LinearLayout.LayoutParams paramsListView = (LinearLayout.LayoutParams)
                                mOverlayListView.getLayoutParams();
                        LinearLayout.LayoutParams paramsBackgroundListView = (LinearLayout.LayoutParams)
                                mBackgroundMapListView.getLayoutParams();
                        int centerHeight = mCenterLayout.getHeight();
                        int dividerHeight = mDivider.getHeight();
                        float difference = Math.abs(touchActionMoveY - mTouchActionDownY);

                        // Moves under 5 pixels leave the anchor unchanged, so small jitters add up
                        // until they pass the threshold.
                        if(difference < 5){
                            break;
                        }

                        // Pixels become weight as a share of the center height: a 50-pixel drag in
                        // a 1000-pixel layout shifts 0.05 of weight. The clamp assumes the two
                        // weights sum to 1: with a 20-pixel divider, the shrinking list stops at
                        // 0.02 and the other list gets 0.98.
                        float weightDifference = difference / centerHeight;
                        // Dragging up enlarges the overlay list at the background list's expense,
                        // but never shrinks the background list below the divider's share.
                        if (touchActionMoveY < mTouchActionDownY) {
                            float dividerWeight = (float)dividerHeight / centerHeight;
                            if(paramsBackgroundListView.weight - weightDifference < dividerWeight){
                                paramsBackgroundListView.weight = dividerWeight;
                                paramsListView.weight = 1 - dividerWeight;
                            }else {
                                paramsListView.weight += weightDifference;
                                paramsBackgroundListView.weight -= weightDifference;
                            }

                        } else {
                            // Dragging down mirrors the case above and shrinks the overlay list
                            // toward the divider's share.
                            float dividerWeight = (float)dividerHeight / centerHeight;
                            if(paramsListView.weight - weightDifference < dividerWeight){
                                paramsListView.weight = dividerWeight;
                                paramsBackgroundListView.weight = 1 - dividerWeight;
                            }else {
                                paramsListView.weight -= weightDifference;
                                paramsBackgroundListView.weight += weightDifference;
                            }
                        }
                        mOverlayListView.setLayoutParams(paramsListView);
                        mBackgroundMapListView.setLayoutParams(paramsBackgroundListView);
                        // The anchor moves to the current point, so the next MOVE applies only the
                        // new distance and not the whole drag again.
                        mTouchActionDownY = touchActionMoveY;
                        break;
                }
                return true;
            }
        });
    }

    /**
     * The null check covers calls made before onCreateView has created the button.
     */
    public void startRefreshAnimation(){
        if(mRefreshButton != null){
            mRefreshButton.startAnimation(mRefreshAnimation);
        }
    }

    public void stopRefreshAnimation(){
        if(mRefreshButton != null){
            mRefreshButton.clearAnimation();
        }
    }

    public void refreshAll(){
        refreshBackgroundMaps();
        refreshOverlays();
    }

    /**
     * Needs mCallback from onAttach and the adapter from onActivityCreated; the adapter receives
     * the tile holder's current overlay list and its selected overlay.
     */
    public void refreshOverlays(){
        TileHolder tileHolder = mCallback.getTileHolder();
        mOverlayAdapter.refreshData(tileHolder.getOverlayList(), tileHolder.getSelectedOverly());
    }

    public void refreshBackgroundMaps(){
        TileHolder tileHolder = mCallback.getTileHolder();
        mBackgroundMapAdapter.refreshData(tileHolder.getBackgroundMapList(), tileHolder.getSelectedBackground());
    }



    /**
     * Attach the hosting activity to this fragment
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception.
        try {
            mCallback = (MenuControlsListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement MenuControlsListener");
        }
        
        try {
            // The map actions listener is also taken from the activity, so the host must implement
            // both interfaces or attaching fails.
            mMapActionsListener = (MapActionsDialog.MapActionsListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement MapActionsListener");
        }
    }

    /**
     * Registers this fragment as the Dropbox handler's progress listener, so the progress
     * callbacks below reach the overlay adapter, which shows progress on the given entry.
     */
    public void onDownloadStart(TileInfo tileInfo){
        mCallback.getTileHolder().getDropboxHandler().setProgressListener(this);
        mOverlayAdapter.showDownloadProgress(tileInfo);
    }

    public void onUploadStart(TileInfo tileInfo){
        mCallback.getTileHolder().getDropboxHandler().setProgressListener(this);
        mOverlayAdapter.showUploadProgress(tileInfo);
    }

    /**
     * Handle click on overlay
     * @param position of clicked overlay
     */
    private void onOverlaySelected(int position) {
        TileInfo overlay = mOverlayAdapter.get(position);
        if (overlay != null) {
            // A Dropbox overlay is downloaded through the map actions listener instead of being
            // selected; other overlays are selected with an adapter refresh requested.
            if(overlay.getType() == MapSource.DROPBOX){
                //Ignore click on overlay if it`s already downloading
                if(mOverlayAdapter.isDropboxInProgress()) return;
                mMapActionsListener.onDownloadMap(overlay);
            }else {
                mCallback.onOverlaySelected(overlay, true);
            }
        }
    }

    /**
     * Handle click on background
     * @param position of clicked background map
     */
    private void onBackgroundMapSelected(int position) {
        TileInfo backgroundMap = mBackgroundMapAdapter.get(position);
        if (backgroundMap != null) {
            mCallback.onBackgroundSelected(backgroundMap, true);
        }
    }

    /**
     * Show dialog with the actions available for a map
     * @param tileInfo map the actions apply to
     * @param layerType type of the layer the map belongs to
     */
    private void showMapActionsDialog(TileInfo tileInfo, int layerType) {
        // No dialog is shown while no map actions listener is set.
        if (mMapActionsListener != null) {
            Dialog dialog = new MapActionsDialog(getActivity(), tileInfo, mMapActionsListener, layerType);
            dialog.show();
        }
    }

    @Override
    public void onDropboxProgressChanged(int percentage) {
        // The percentage goes only to the overlay adapter; background maps never show transfer
        // progress.
        mOverlayAdapter.setProgress(percentage);
    }

    @Override
    public void onDropboxProgressFinished() {
        // Finished and canceled transfers both just hide the progress.
        mOverlayAdapter.hideProgress();
    }

    @Override
    public void onDropboxProgressCanceled() {
        mOverlayAdapter.hideProgress();
    }

    @Override
    public void onClick(View v) {
        if (v == mAddMapButton){
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            // The extra selects the add-map screen of the web view activity.
            intent.putExtra(WebViewActivity.EXTRA_SCREEN, WebViewActivity.SCREEN_ADD_MAP);
            startActivity(intent);
        } else if (v == mRefreshButton){
            // Only overlays are refreshed from the tile holder here; background maps are left as
            // they are.
            mCallback.getTileHolder().refreshOverlays();
        } else if (v == mHomeButton){

        } else if (v == mSettingsButton){
            // The dialog gets the current Dropbox login state, with this fragment as its listener
            // for linking and unlinking.
            new SettingsDialog(getActivity(), this, mCallback.getTileHolder().getDropboxHandler().isLoggedIn()).show();
        }

    }

    @Override
    public void onMapActionClick(TileInfo tileInfo, int layerType) {
        showMapActionsDialog(tileInfo, layerType);
    }

    @Override
    public void onPurchaseFullVersion() {

    }

    @Override
    public void onLinkDropbox() {
        mCallback.getTileHolder().getDropboxHandler().logIn();
    }

    @Override
    public void onUnlinkDropbox() {
        // The logout is followed by an overlay refresh, so the tile holder rebuilds the list once
        // the account is unlinked.
        mCallback.getTileHolder().getDropboxHandler().logOut();
        mCallback.getTileHolder().refreshOverlays();
    }

    @Override
    public void onStopDownloadiong(TileInfo tileInfo) {
    }


}
