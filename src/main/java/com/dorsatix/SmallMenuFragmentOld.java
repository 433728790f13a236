/*
 * Shows one list of maps from SmallMenuArrayAdapterOld. A tap selects the map as an overlay and a
 * long-press selects it as the background, both through the host activity's MenuControlsListener,
 * and an add button opens AddMapDialog. The views are looked up through the activity rather than
 * the inflated view, so they can be found only once this fragment's layout is attached; for that
 * reason the wiring happens in onActivityCreated.
 */
package com.dorsatix;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.dorsatix.adapter.SmallMenuArrayAdapterOld;
import com.dorsatix.dialog.AddMapDialog;
import com.dorsatix.tiles.TileInfo;

/**
 * This fragment is the small menu fragment. It shows the available maps.
 */
public class SmallMenuFragmentOld extends SherlockFragment {
    private static final String TAG = SmallMenuFragmentOld.class.getName();

    private MenuControlsListener mCallback;

    private ListView mListView;

    /**
     * Built with mCallback as well as the context, so it must be created after onAttach has stored
     * the host.
     */
    private SmallMenuArrayAdapterOld mAdapter;

    /**
     * Inflate the layout for this fragment.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.small_menu_fragment, null);
    }
    
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ImageButton buttonAdd = (ImageButton) getActivity().findViewById(R.id.small_menu_add_map);
        buttonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddMapDialog();
            }
        });

        mListView = (ListView) getActivity().findViewById(R.id.side_menu_list);
        
        //Create a new adapter
        mAdapter = new SmallMenuArrayAdapterOld(getActivity(), mCallback);
        
        //Set the adapter.
        mListView.setAdapter(mAdapter);

        //Set an click listener to the Item.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    onOverlaySelected(position);
                }
        });
        // Returning true consumes the long-press, so the tap handler does not also select the map
        // as an overlay.
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long id) {
                onBackgroundSelected(position);
                return true;
            }
            
        });
    }
    
    private void showAddMapDialog() {
        AddMapDialog addMapDialog = new AddMapDialog(getActivity());
        addMapDialog.show();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement MenuControlsListener fails here at attach time instead of
        // at the first selection.
        try {
            mCallback = (MenuControlsListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnOverlaySelectedListener");
        }
    }

    /**
     * Handles clicks on maps. The clicked map is selected as overlay.
     */
    private void onOverlaySelected(int position) {
        Log.d(TAG, "onListItemClick: "+position);
        TileInfo tileInfo = mAdapter.getItem(position);
        // A null item makes the tap do nothing.
        if (tileInfo != null) {
            mCallback.onOverlaySelected(tileInfo);
            // Redraws the rows so they reflect the selection just passed to the callback.
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Handles long-clicks on maps. The long-clicked map is selected as background.
     */
    private void onBackgroundSelected(int position) {
        TileInfo tileInfo = mAdapter.getItem(position);
        if (tileInfo != null) {
            mCallback.onBackgroundSelected(tileInfo);
            mAdapter.notifyDataSetChanged();
        }
    }
}
