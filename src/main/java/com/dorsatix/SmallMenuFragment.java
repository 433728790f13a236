/*
 * Builds a menu with two lists, one of overlays and one of background maps, filled from the host
 * activity's TileHolder and separated by a divider that can be dragged to share space between them
 * by layout weight. The host must implement MenuControlsListener and
 * MapActionsDialog.MapActionsListener. onAttach stores both, and onActivityCreated creates the
 * adapters, wires taps, long-presses and the divider, then loads both lists. A tap selects a map
 * through the listener. A Dropbox overlay is downloaded first instead, and this fragment receives
 * the download progress and forwards it to the overlay adapter. The refresh and add-map buttons
 * share one onClick handler.
 */
package com.dorsatix;

import android.app.Activity;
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
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.dorsatix.adapter.SmallMenuArrayAdapter;
import com.dorsatix.dialog.MapActionsDialog;
import com.dorsatix.dropbox.DropboxHandler;
import com.dorsatix.model.MapObject;
import com.dorsatix.tiles.MapSource;
import com.dorsatix.tiles.TileInfo;
import com.dorsatix.ui.WebViewActivity;

public class SmallMenuFragment extends SherlockFragment implements DropboxHandler.OnDropboxProgressChangeListener, View.OnClickListener {

    private static final String TAG = SmallMenuFragment.class.getName();

    private MenuControlsListener mCallback;
    private MapActionsDialog.MapActionsListener mMapActionsListener;

    private ListView mOverlayListView;
    private ListView mBackgroundMapListView;
    private LinearLayout mCenterLayout;
    private LinearLayout mDivider;
    private Button mRefreshButton;
    private Button mAddMapButton;
    private Animation mRefreshAnimation;

    private SmallMenuArrayAdapter mOverlayAdapter;
    private SmallMenuArrayAdapter mBackgroundMapAdapter;
    
    /**
     * Raw screen Y of the last divider touch used as the drag anchor. It is reset after each
     * applied move, so each step measures only the distance since the previous one.
     */
    private float mTouchActionDownY;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded once here and set to repeat forever, so the refresh button keeps spinning until
        // stopRefreshAnimation clears it.
        mRefreshAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotation);
        mRefreshAnimation.setRepeatCount(Animation.INFINITE);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_small_menu, null);
        mOverlayListView = (ListView) view.findViewById(R.id.small_menu_overlay_list);
        mBackgroundMapListView = (ListView) view.findViewById(R.id.small_menu_backgroundMap_list);
        mCenterLayout = (LinearLayout) view.findViewById(R.id.small_menu_center);
        mDivider = (LinearLayout) view.findViewById(R.id.small_menu_listDivider);
        mRefreshButton = (Button) view.findViewById(R.id.small_menu_refresh);
        mAddMapButton = (Button) view.findViewById(R.id.small_menu_addMap);
        
        mRefreshButton.setOnClickListener(this);
        mAddMapButton.setOnClickListener(this);
        
        return view;
    }
    
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        Log.d(TAG, "aaa small onActivityCreated");

        //Create the adapters
        mOverlayAdapter = new SmallMenuArrayAdapter(getActivity());
        mBackgroundMapAdapter = new SmallMenuArrayAdapter(getActivity());
        
        //Set the adapter.
        mOverlayListView.setAdapter(mOverlayAdapter);
        mBackgroundMapListView.setAdapter(mBackgroundMapAdapter);

        //Set an click listener to the Item.
        mOverlayListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    onOverlaySelected(position);
                }
        }); 
        mOverlayListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                // Opens the actions dialog for this row's map, tagged as an overlay. Returning
                // true consumes the long-press so it does not also fire the tap handler.
                showMapActions(mOverlayAdapter.get(pos), MapObject.LAYER_OVERLAY);
                return true;
            }
        }); 
        mBackgroundMapListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onBackgroundMapSelected(position);
            }
        });
        mBackgroundMapListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                showMapActions(mBackgroundMapAdapter.get(pos), MapObject.LAYER_BACKGROUND);
                return true;
            }
        }); 
        
        // Both loads read mCallback, which onAttach sets before this method runs, and the adapters
        // created just above.
        refreshOverlays();
        refreshBackgroundMaps();
        
        //Dragging the divider resizes the overlay and background map lists.
        mDivider.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction())
                {
                case MotionEvent.ACTION_DOWN:
                    // Stores the starting point; the touch has to move from here before anything
                    // is resized.
                    mTouchActionDownY = event.getRawY();
                    break;
                    
                    
                case MotionEvent.ACTION_MOVE:
                    float touchY = event.getRawY();

                    LinearLayout.LayoutParams paramsOverlay = (LinearLayout.LayoutParams) mOverlayListView.getLayoutParams();
                    LinearLayout.LayoutParams paramsBg = (LinearLayout.LayoutParams) mBackgroundMapListView.getLayoutParams();
                    int centerHeight = mCenterLayout.getHeight();
                    int dividerHeight = mDivider.getHeight();
                    float delta = Math.abs(touchY - mTouchActionDownY);
                    // Moves under 5 pixels return without moving the anchor, so a slow drag adds
                    // up until it crosses the threshold.
                    if (delta < 5.0f) {
                        //Ignore movements below the threshold.
                        break;
                    }

                    // Converts the pixel distance to a share of the center layout's height; for
                    // example, a 50 px drag in a 1000 px center gives 0.05 of weight.
                    float deltaWeight = delta / centerHeight;
                    // Weight is moved from one list to the other, so the two keep summing to 1 if
                    // they start at 1. The shrinking list is clamped at the divider's own share of
                    // the height. With a 20 px divider in 1000 px the floor is 0.02, so a
                    // background at 0.04 shrunk by 0.05 becomes 0.02 and the overlays become 0.98.
                    if (touchY < mTouchActionDownY) {
                        //Going up, we take it away from the background, down to the divider's share.
                        float dividerWeight = dividerHeight / (float) centerHeight;
                        if (paramsBg.weight - deltaWeight < dividerWeight) {
                            paramsBg.weight = dividerWeight;
                            paramsOverlay.weight = 1f - dividerWeight;
                        } else {
                            paramsOverlay.weight += deltaWeight;
                            paramsBg.weight -= deltaWeight;
                        }
                    } else {
                        float dividerWeight = dividerHeight / (float) centerHeight;
                        if (paramsOverlay.weight - deltaWeight < dividerWeight) {
                            //Reached minimum value for overlays, stop moving here.
                            paramsOverlay.weight = dividerWeight;
                            paramsBg.weight = 1f - dividerWeight;
                        } else {
                            paramsOverlay.weight -= deltaWeight;
                            paramsBg.weight += deltaWeight;
                        }
                    }
                    // Setting the params back makes the layout pick up the changed weights.
                    mOverlayListView.setLayoutParams(paramsOverlay);
                    mBackgroundMapListView.setLayoutParams(paramsBg);
                    
                    mTouchActionDownY = touchY;
                    
                    break;

                default:
                    break;
                }
                // Consuming every event, ACTION_DOWN included, keeps the later move events coming
                // to this listener.
                return true;
            }
        });
    }
    
    public void startRefreshAnimation() {
        // The button exists only after onCreateView, so calls made before then do nothing.
        if (mRefreshButton != null) {
            mRefreshButton.startAnimation(mRefreshAnimation);
        }
    }
    
    public void stopRefreshAnimation() {
        if (mRefreshButton != null) {
            mRefreshButton.clearAnimation();
        }
    }
    
    public void refreshAll() {
        refreshBackgroundMaps();
        refreshOverlays();
    }
    
    public void refreshOverlays() {
        // Passes the current overlay list and its selected entry to the adapter. This needs
        // mCallback from onAttach and mOverlayAdapter from onActivityCreated.
        TileHolder tileHolder = mCallback.getTileHolder();
        mOverlayAdapter.refreshData(tileHolder.getOverlayList(), tileHolder.getSelectedOverly());
    }
    
    public void refreshBackgroundMaps() {
        TileHolder tileHolder = mCallback.getTileHolder();
        mBackgroundMapAdapter.refreshData(tileHolder.getBackgroundMapList(), tileHolder.getSelectedBackground());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Casts the host to each listener interface and rethrows a failed cast with a message
        // naming the missing one, so a wrong host fails at attach time rather than on first use.
        try {
            mCallback = (MenuControlsListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement MenuControlsListener");
        }

        try {
            mMapActionsListener = (MapActionsDialog.MapActionsListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement MapActionsListener");
        }
    }
    
    private void onOverlaySelected(int position) {
        TileInfo tileInfo = mOverlayAdapter.get(position);
        if (tileInfo != null) {
            // A Dropbox overlay is not selected directly. Its row shows progress, this fragment
            // registers for the handler's progress callbacks, and the download starts.
            if (tileInfo.getType() == MapSource.DROPBOX) {
                mOverlayAdapter.showProgress(position);
                mCallback.getTileHolder().getDropboxHandler().setProgressListener(this);
                mCallback.getTileHolder().downloadFileFromDropbox(tileInfo);
            } else {
                mCallback.onOverlaySelected(tileInfo);
            }
        }
    }

    private void onBackgroundMapSelected(int position) {
        TileInfo tileInfo = mBackgroundMapAdapter.get(position);
        if (tileInfo != null) {
            mCallback.onBackgroundSelected(tileInfo);
        }
    }
    
    /**
     * tileType carries the layer constant, so the dialog knows which list the map came from.
     */
    private void showMapActions(TileInfo tileInfo, int tileType) {
        MapActionsDialog mapActionsDialog = new MapActionsDialog(getActivity(), tileInfo, mMapActionsListener, tileType);
        mapActionsDialog.show();
    }

    //OnDropboxProgressChangeListener start
    @Override
    public void onDropboxProgressChanged(int progress) {
        // Forwarded to the overlay adapter, which was given the row position by showProgress when
        // the download started.
        mOverlayAdapter.setProgress(progress);
    }

    @Override
    public void onDropboxProgressFinished() {
        // Finishing and canceling both end the row's progress display the same way.
        mOverlayAdapter.hideProgress();
    }

    @Override
    public void onDropboxProgressCanceled() {
        mOverlayAdapter.hideProgress();
    }
    //OnDropboxProgressChangeListener end

    @Override
    public void onClick(View v) {
        // The buttons are told apart by identity against the fields set in onCreateView.
        if (v == mAddMapButton) {
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra(WebViewActivity.EXTRA_SCREEN, WebViewActivity.SCREEN_ADD_MAP);
            startActivity(intent);
        } else if (v == mRefreshButton) {
            // Asks the TileHolder to refresh its overlays; this handler does not touch the
            // adapters itself.
            mCallback.getTileHolder().refreshOverlays();
        }
    }
}
