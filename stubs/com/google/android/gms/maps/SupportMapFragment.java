/* Stand-in for Google Play services maps (com.google.android.gms.maps): a fragment that hosts a
 * GoogleMap in an empty FrameLayout. Nothing is drawn. Not the real library. */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

    private GoogleMap mMap;

    public SupportMapFragment() {
    }

    /**
     * Returns an empty FrameLayout standing in for the map view, and creates this fragment's
     * GoogleMap the first time it is called.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mMap == null) {
            mMap = new GoogleMap();
        }
        return new FrameLayout(inflater.getContext());
    }

    /** The fragment's map, or null before onCreateView. */
    public final GoogleMap getMap() {
        return mMap;
    }
}
