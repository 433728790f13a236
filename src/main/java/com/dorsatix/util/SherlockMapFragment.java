package com.dorsatix.util;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * The support map fragment that MainMapFragment extends, hosted by an ActionBarSherlock activity.
 */
public class SherlockMapFragment extends SupportMapFragment {
}
