/*
 * Runs the map screen. It ties together a map fragment, a small menu panel, a large menu (a
 * sliding drawer on phones, a side fragment on tablets), a map details panel and a coordinate
 * footer, all around a shared TileHolder that lists and selects tile sources. Menu fragments and
 * dialogs call back here to select overlays or backgrounds. A selection is stored in shared
 * preferences, passed to the map fragment and followed by refreshing both menu lists. mMenuMode
 * records which menu is visible and must change together with every show or hide call.
 * mMyLocationState cycles the camera through free, centered and compass-rotated modes, fed by
 * fused location updates and the rotation vector sensor.
 */
package com.dorsatix.map.ui;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.dorsatix.CartaBossyApp;
import com.dorsatix.LargeMenuFragment;
import com.dorsatix.MapDetailsFragment;
import com.dorsatix.MenuControlsListener;
import com.dorsatix.R;
import com.dorsatix.SmallMenuFragment;
import com.dorsatix.TileHolder;
import com.dorsatix.dialog.LayerTypeDialog;
import com.dorsatix.dialog.MapActionsDialog;
import com.dorsatix.model.MapObject;
import com.dorsatix.tiles.MapSource;
import com.dorsatix.tiles.TileInfo;
import com.dorsatix.util.Analytics;
import com.dorsatix.util.MTConstants;
import com.dorsatix.util.Notifier;
import com.dorsatix.util.ScreenUtils;
import com.dorsatix.view.FontTextView;
import com.dorsatix.view.OpacitySeekBar;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.text.DecimalFormat;

/**
 * Listener for its own buttons, the opacity bar, the sliding drawer, the menu fragments, both
 * dialogs, fused location and the rotation sensor, so almost every user or system event arrives
 * through one of these overrides.
 */
public class MainMapActivity extends SherlockFragmentActivity implements
		MenuControlsListener, TileHolder.OnOverlayListChangedListener, View.OnClickListener,
		OpacitySeekBar.OpacitySeekBabListener, LocationListener, GooglePlayServicesClient.ConnectionCallbacks,
		GoogleApiClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener, SlidingMenu.OnOpenListener, SlidingMenu.OnCloseListener,
		SensorEventListener, LayerTypeDialog.LayerTypeListener, MapActionsDialog.MapActionsListener {

	private static final String TAG = MainMapActivity.class.getName();

	/**
	 * Intent extra holding a map URL; onCreate reads it once and removes it from the intent, so
	 * later reads of the same intent object do not show the layer type dialog again.
	 */
	public static final String EXTRA_NEW_MAP_URL = "new_map_url";
	/**
	 * Values for mMenuMode: NONE means no menu is shown, SMALL means the small panel is visible,
	 * and LARGE means the large menu is visible (on phones, the drawer is open).
	 */
	private static final int MENU_MODE_NONE = -1;
	private static final int MENU_MODE_SMALL = 0;
	private static final int MENU_MODE_LARGE = 1;
	/**
	 * Values for mMyLocationState, cycled by switchMyLocationState: DEFAULT leaves the camera
	 * free, CENTER means the camera was centered on the last location, and ROTATION turns the
	 * camera bearing with the rotation sensor.
	 */
	private static final int MY_LOCATION_DEFAULT = 0;
	private static final int MY_LOCATION_CENTER = 1;
	private static final int MY_LOCATION_ROTATION = 2;

	/**
	 * High-accuracy updates every 300 ms, requested in onConnected; each update only refreshes
	 * mDeclination.
	 */
	private static final LocationRequest REQUEST = LocationRequest.create()
			.setInterval(300)
			.setFastestInterval(300)
			.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

	// Views
	private TextView mMapTitle;
	private Button mMapActionsButton;
	private Button mInfoButton;
	private Button mDrawerButton;
	private ImageView mMyLocationButton;
	private OpacitySeekBar mOpacitySeekBar;
	private View mOpacityCollapseButton;
	private FontTextView mOpacityCollapseIcon;
	private TextView mLatitudeView;
	private TextView mLongitudeView;

	// Fragments
	private MapDetailsFragment mMapDetailsFragment;
	private MainMapFragment mMainMapFragment;
	private LargeMenuFragment mLargeMenuFragment;
	private SmallMenuFragment mSmallMenuFragment;

	private SlidingMenu mSlidingMenu;

	// Map Overlays Holder
	private TileHolder mTileHolder;

	// State
	private int mMenuMode;
	/**
	 * Starts as MY_LOCATION_DEFAULT; the camera listener falls back to DEFAULT once the user pans
	 * away from a centered position.
	 */
	private int mMyLocationState;
	boolean isShown = false;

	// Camera centering
	private double mLastCenteredLatitude = 0;
	/**
	 * With the latitude above, this holds the point where switchMyLocationState last centered the
	 * camera; the camera listener compares new targets against it to detect panning.
	 */
	private double mLastCenteredLongitude = 0;
	private Sensor mRotationVectorSensor;
	private SensorManager mSensorManager;
	/**
	 * Sixteen entries so it holds the 4x4 form of the rotation matrix; both
	 * getRotationMatrixFromVector and getOrientation accept that size.
	 */
	private float[] mRotationMatrix = new float[16];
	/**
	 * Magnetic declination in degrees, added to the sensor azimuth to get a true-north bearing; it
	 * stays 0 until the first location update arrives.
	 */
	private float mDeclination;

	// Location
	private GoogleApiClient mLocationClient;

	// Notifications
	private Notifier mNotifier;

	/**
	 * Builds the holder and views, places the menu and details fragments hidden, then handles an
	 * incoming map URL. It ends by choosing the start menu mode: large on tablets in landscape,
	 * small everywhere else.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_map);

		// Initial state and sensor manager
		mMenuMode = MENU_MODE_NONE;
		mMyLocationState = MY_LOCATION_DEFAULT;
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

		// Create tile holder and notifier
		mTileHolder = new TileHolder(this, this);
		// One notifier is shared with the tile holder, so messages from holder operations appear
		// in this activity.
		mNotifier = new Notifier(this, getLayoutInflater());
		mTileHolder.setNotifier(mNotifier);

		// Find views
		mMapTitle = (TextView) findViewById(R.id.map_title);
		mMapActionsButton = (Button) findViewById(R.id.map_menu_mapActions);
		mInfoButton = (Button) findViewById(R.id.map_menuInfo);
		mDrawerButton = (Button) findViewById(R.id.map_menuDrawer);
		mMyLocationButton = (ImageView) findViewById(R.id.map_myLocation);
		mOpacitySeekBar = (OpacitySeekBar) findViewById(R.id.map_opacitySeekbar);
		mOpacityCollapseButton = findViewById(R.id.map_opacityCollapse_button);
		mOpacityCollapseIcon = (FontTextView) findViewById(R.id.map_opacityCollapse_icon);

		// Set listeners
		mMapActionsButton.setOnClickListener(this);
		mInfoButton.setOnClickListener(this);
		mDrawerButton.setOnClickListener(this);
		mOpacitySeekBar.setOpacitySeekBabListener(this);
		mOpacityCollapseButton.setOnClickListener(this);
		mOpacityCollapseIcon.setOnClickListener(this);
		mMyLocationButton.setOnClickListener(this);

		// Views
		mLatitudeView = (TextView) findViewById(R.id.map_footer_latitude);
		mLongitudeView = (TextView) findViewById(R.id.map_footer_longitude);

		// Set sliding menu on phones
		mMenuMode = MENU_MODE_NONE;

		// Both menu fragments are always created, because callbacks below refresh both of them;
		// only the container of the large one depends on the device type.
		mLargeMenuFragment = new LargeMenuFragment();
		mSmallMenuFragment = new SmallMenuFragment();

		// On phones the large menu lives in a sliding drawer attached to the whole window, and
		// onOpen and onClose keep mMenuMode in step with the drawer.
		if (isPhone()) {
			mSlidingMenu = new SlidingMenu(this);
			mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
			mSlidingMenu.setShadowDrawable(R.drawable.shadow);
			mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
			mSlidingMenu.setBackgroundResource(android.R.color.transparent);

			// In landscape the drawer uses a fixed width instead of only the behind offset.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				mSlidingMenu.setBehindWidthRes(R.dimen.slidingmenuWidth);
			}

			mSlidingMenu.setFadeDegree(0.35f);
			mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
			mSlidingMenu.setOnCloseListener(this);
			mSlidingMenu.setOnOpenListener(this);
			mSlidingMenu.setMenu(R.layout.menu_frame);
			mSlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);

			// The drawer frame inflated by setMenu hosts the large menu on phones.
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.menu_frame, mLargeMenuFragment)
					.commit();
		}

		mMapDetailsFragment = new MapDetailsFragment();

		// The map fragment comes from the layout, unlike the menu and details fragments created
		// above.
		mMainMapFragment = (MainMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map_fragment);

		// Set small menu and maps details containers
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();

		// The small menu and details panel are added hidden in one transaction; showSmallMenu or
		// showMapDetails reveal them later.
		fragmentTransaction.replace(R.id.map_small_menu, mSmallMenuFragment);
		fragmentTransaction.hide(mSmallMenuFragment);

		fragmentTransaction.replace(R.id.map_mapDetailsContainer,
				mMapDetailsFragment);
		fragmentTransaction.hide(mMapDetailsFragment);

		fragmentTransaction.commit();

		// Set large menu
		if (!isPhone()) {
			// Tablets add the large menu to its own container, hidden until showLargeMenu.
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.map_large_menu, mLargeMenuFragment)
					.hide(mLargeMenuFragment).commit();
		}

		// Start dropbox session
		mTileHolder.getDropboxHandler().StartSession();
		// Dropbox progress is reported only to the large menu; onDownloadMap and onUploadMap also
		// notify only that fragment.
		mTileHolder.getDropboxHandler().setProgressListener(mLargeMenuFragment);

		// Set auto update camera view when map moves
		if (mMainMapFragment.getMap() != null) {
			// Only set when the map is available at this point; otherwise the footer and the
			// auto-exit from centered mode are not wired.
			mMainMapFragment.getMap().setOnCameraChangeListener(
					new GoogleMap.OnCameraChangeListener() {

						@Override
						public void onCameraChange(CameraPosition position) {
							// Up to five decimals, so a latitude of 45.123456 shows as "45.12346".
							DecimalFormat df = new DecimalFormat("#.#####");
							mLatitudeView.setText("Latitude: "
									+ df.format(position.target.latitude));
							mLongitudeView.setText("Longitude: "
									+ df.format(position.target.longitude));

							if (mMyLocationState == MY_LOCATION_CENTER) {
								double longitudeDistances = Math
										.abs(mLastCenteredLongitude
												- position.target.longitude);
								double latitudeDistances = Math
										.abs(mLastCenteredLatitude
												- position.target.latitude);

								// Leaves centered mode once the target moves more than 0.0001
								// degrees on either axis; for example, centered at 45.0000 and
								// moved to 45.0002 gives 0.0002, which resets the button and state
								// to DEFAULT.
								if (longitudeDistances > 0.0001
										|| latitudeDistances > 0.0001) {
									mMyLocationButton
											.setImageResource(R.drawable.ic_my_location_default);
									mMyLocationState = MY_LOCATION_DEFAULT;
								}
							}
						}
					});
		}

		// Handle opening from intent
		if (getIntent().hasExtra(EXTRA_NEW_MAP_URL)) {
			String url = getIntent().getStringExtra(EXTRA_NEW_MAP_URL);
			Log.d(TAG, "url from intent: " + url);

			getIntent().removeExtra(EXTRA_NEW_MAP_URL);

			// Accepts a string starting with "http" that either ends in "json" or contains a
			// "{z}/{x}/{y}" template; onLayerTypeSelected repeats this split to choose the source
			// type.
			if (url.startsWith("http")
					&& (url.endsWith("json") || url.contains("{z}/{x}/{y}"))) {
				new LayerTypeDialog(this, this, url).show();
			} else {
				Toast.makeText(this, "Invalid Format", Toast.LENGTH_LONG)
						.show();
			}

		}

		// Set menu mode
		if (!isPhone()
				&& getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// The mode is assigned after showLargeMenu or showSmallMenu; those helpers never set
			// it themselves.
			showLargeMenu();
			mMenuMode = MENU_MODE_LARGE;
		} else {
			showSmallMenu();
			mMenuMode = MENU_MODE_SMALL;
		}
	}

	/**
	 * Shows the small panel and gives the map left and top padding; hideSmallMenu keeps only the
	 * top padding.
	 */
	private void showSmallMenu() {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.show(mSmallMenuFragment);
		transaction.commit();
		
		mMainMapFragment.setMapPadding(
			getResources().getDimensionPixelSize(R.dimen.map_padding_left),
			getResources().getDimensionPixelSize(R.dimen.map_padding_top),
			0, 0);
	}

	/**
	 * On phones this toggles the drawer, so it opens the drawer only when called while it is
	 * closed; onOpen then sets the mode.
	 */
	private void showLargeMenu() {
		if (isPhone()) {
			mSlidingMenu.toggle();
		} else {
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			transaction.show(mLargeMenuFragment);
			transaction.commit();
		}
	}

	/**
	 * Only the top padding remains, so the map's left edge is no longer reserved for the panel.
	 */
	private void hideSmallMenu() {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.hide(mSmallMenuFragment);
		transaction.commit();

		mMainMapFragment.setMapPadding(0,
			getResources().getDimensionPixelSize(R.dimen.map_padding_top), 0, 0);
	}

	/**
	 * On phones this is also a toggle, so callers only use it while mMenuMode is LARGE, meaning
	 * the drawer is open.
	 */
	private void hideLargeMenu() {
		if (isPhone()) {
			mSlidingMenu.toggle();
		} else {
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			transaction.hide(mLargeMenuFragment);
			transaction.commit();
		}
	}

	/**
	 * Reconnects location, since onPause disconnected it. It also re-registers the rotation sensor
	 * if the rotation mode survived the pause, and applies pending overlay or background
	 * selections the holder kept while the activity was not running.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		setLocationEnabled(true);

		// Activate dropbox handler
		mTileHolder.getDropboxHandler().onActivityResume();

		// setup sensor for rotation
		if (mMyLocationState == MY_LOCATION_ROTATION) {
			registerRotationVectorSensor();
		}

		// in case refresh done while activity is stopped
		if (mTileHolder.shouldUseAwaitingOverlay()) {
			if (mTileHolder.isOverlaySelected()) {
				// fitMapToBounds is false here, while onRefreshEnd passes isNewMap, so only a
				// refresh reported as bringing a new map fits the camera to it.
				onOverlaySelected(mTileHolder.getSelectedOverly(), false, false);
				mTileHolder.awaitingOverlaySelected();
			}
		}

		if (mTileHolder.shouldUseAwaitingBackground()) {
			if (mTileHolder.isBackgroundSelected()) {
				onBackgroundSelected(mTileHolder.getSelectedBackground());
				mTileHolder.awaitingBackgroundSelected();
			}
		}

	}

	/**
	 * Mirror of onResume: stops location and all sensor listening whenever the activity leaves the
	 * foreground.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		setLocationEnabled(false);
		unregisterRotationVectorSensor();
	}

	private void setTitle(String title) {
		mMapTitle.setText(title);
	}

	/**
	 * Steps the menu on each drawer button press: NONE, then SMALL, then LARGE, then back to NONE
	 * on phones and in landscape. On tablets in portrait the large menu is skipped, so it goes
	 * NONE, SMALL, NONE.
	 */
	private void changeMenuMode() {
		if (mMenuMode == MENU_MODE_NONE) {
			showSmallMenu();
			mMenuMode = MENU_MODE_SMALL;
		} else if (mMenuMode == MENU_MODE_SMALL) {
			if (isPhone()
					|| getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				hideSmallMenu();
				showLargeMenu();
				mMenuMode = MENU_MODE_LARGE;
			} else {
				hideSmallMenu();
				mMenuMode = MENU_MODE_NONE;
			}

		} else if (mMenuMode == MENU_MODE_LARGE) {
			hideLargeMenu();
			mMenuMode = MENU_MODE_NONE;
		}
	}

	/**
	 * Updates the details panel only while it is visible; a hidden panel gets its content in
	 * showMapDetails instead.
	 */
	private void refreshMapDetail(TileInfo info) {
		if (mMapDetailsFragment != null && mMapDetailsFragment.isVisible()) {
			mMapDetailsFragment.setMapDetail(info.getMapDetail());
		}
	}

	/**
	 * Pops the back stack entry that showMapDetails added, then hides the panel with the same
	 * slide animations.
	 */
	private void hideMapDetails() {
		if (mMapDetailsFragment.isVisible()) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			fragmentManager.popBackStack();

			// Hide the map details
			FragmentTransaction transaction = fragmentManager
					.beginTransaction();
			transaction.setCustomAnimations(R.anim.slide_in_left,
					R.anim.slide_out_right, R.anim.slide_in_left,
					R.anim.slide_out_right);
			transaction.hide(mMapDetailsFragment);
			transaction.commit();
		}
	}

	/**
	 * Toggles the details panel. A null overlay means the selected overlay, and nothing happens if
	 * none is selected. On phones any open menu is closed first, so the panel is not covered.
	 */
	private void showMapDetails(TileInfo overlay) {
		if (mMapDetailsFragment.isVisible()) {
			hideMapDetails();
		} else {

			FragmentManager fragmentManager = getSupportFragmentManager();

			if (overlay == null) {
				if (mTileHolder.isOverlaySelected()) {
					overlay = mTileHolder.getSelectedOverly();
				} else {
					return;
				}
			}

			if (mMenuMode == MENU_MODE_SMALL && isPhone()) {
				hideSmallMenu();
				mMenuMode = MENU_MODE_NONE;
			}

			if (mMenuMode == MENU_MODE_LARGE && isPhone()) {
				hideLargeMenu();
				mMenuMode = MENU_MODE_NONE;
			}

			mMapDetailsFragment.setMapDetail(overlay.getMapDetail());
			// Show the map details
			FragmentTransaction transaction = fragmentManager
					.beginTransaction();
			transaction.setCustomAnimations(R.anim.slide_in_left,
					R.anim.slide_out_right, R.anim.slide_in_left,
					R.anim.slide_out_right);
			transaction.show(mMapDetailsFragment);
			// The back stack entry lets the back key close the panel; hideMapDetails pops it when
			// closing by hand.
			transaction.addToBackStack(null);
			transaction.commit();
		}
	}

	/**
	 * Clears the overlay by storing -1 as the last overlay id, hiding the opacity controls and
	 * passing null to the map fragment.
	 */
	@Override
	public void onOverlayUnselected() {
		SharedPreferences preferences = getSharedPreferences(
				MTConstants.PREFS_NAME, MODE_PRIVATE);

		// Update shared preferences
		preferences.edit().putLong(MTConstants.PREFS_LAST_OVERLAY_ID, -1L).commit();

		setTitle("");
		mTileHolder.setSelectedOverlay(null);
		mMainMapFragment.onTileSourceSelected(null, MapObject.LAYER_OVERLAY, false);
		mOpacityCollapseButton.setVisibility(View.INVISIBLE);
		showOpacityBar(false);

	}

	/**
	 * Same as for overlays, but it stores -2 as the last background id.
	 */
	@Override
	public void onBackgroundUnselected() {
		SharedPreferences preferences = getSharedPreferences(
				MTConstants.PREFS_NAME, MODE_PRIVATE);

		// Update shared preferences
		preferences.edit()
				.putLong(MTConstants.PREFS_LAST_BACKGROUND_ID, -2L).commit();

		mTileHolder.setSelectedBackground(null);
		mMainMapFragment.onTileSourceSelected(null, MapObject.LAYER_BACKGROUND, false);
	}

	/**
	 * Ignores overlays of the GOOGLE or DROPBOX source type entirely. Any other overlay is stored
	 * in preferences, shown in the title, set on the holder and drawn by the map fragment. Then
	 * both menu lists are refreshed, and on phones an open drawer is closed.
	 */
	public void onOverlaySelected(TileInfo overlay, boolean hideMenu,
			boolean fitMapToBounds) {
		// Update title and remove menu if running on phone
		if (overlay.getType() == MapSource.GOOGLE
				|| overlay.getType() == MapSource.DROPBOX) {
			return;
		}
		refreshMapDetail(overlay);
		SharedPreferences preferences = getSharedPreferences(
				MTConstants.PREFS_NAME, MODE_PRIVATE);

		// Update shared preferences
		preferences.edit()
				.putLong(MTConstants.PREFS_LAST_OVERLAY_ID, overlay.getId())
				.commit();

		// Update activity
		setTitle(overlay.getTitle());
		mTileHolder.setSelectedOverlay(overlay);
		mMainMapFragment.onTileSourceSelected(overlay, MapObject.LAYER_OVERLAY, fitMapToBounds);
		if (mMenuMode == MENU_MODE_LARGE && isPhone()) {
			hideLargeMenu();
			mMenuMode = MENU_MODE_NONE;
		}

		// Refresh lists
		if (mLargeMenuFragment != null) {
			mLargeMenuFragment.refreshOverlays();
		}

		if (mSmallMenuFragment != null) {
			mSmallMenuFragment.refreshOverlays();
		}

		// Only MBTILES overlays offer the opacity control; for other types both the toggle and the
		// bar are hidden.
		if (overlay.getType() == MapSource.MBTILES) {
			mOpacityCollapseButton.setVisibility(View.VISIBLE);
		} else {
			mOpacityCollapseButton.setVisibility(View.INVISIBLE);
			showOpacityBar(false);
		}

	}

	/**
	 * Selections from the menus fit the map to the overlay bounds by default.
	 */
	@Override
	public void onOverlaySelected(TileInfo overlay, boolean hideMenu) {
		onOverlaySelected(overlay, hideMenu, true);
	}

	@Override
	public void onOverlaySelected(TileInfo overlay) {
		onOverlaySelected(overlay, false);
	}

	@Override
	public void onBackgroundSelected(TileInfo background) {
		onBackgroundSelected(background, false);
	}

	/**
	 * Unlike overlays, backgrounds are not filtered by source type; the holder is updated before
	 * preferences and the map fragment.
	 */
	@Override
	public void onBackgroundSelected(TileInfo background, boolean hideMenu) {
		mTileHolder.setSelectedBackground(background);
		SharedPreferences preferences = getSharedPreferences(
				MTConstants.PREFS_NAME, MODE_PRIVATE);

		preferences.edit()
				.putLong(MTConstants.PREFS_LAST_BACKGROUND_ID, background.getId())
				.commit();

		mMainMapFragment.onTileSourceSelected(background, MapObject.LAYER_BACKGROUND, false);

		// Refresh lists
		if (mLargeMenuFragment != null) {
			mLargeMenuFragment.refreshBackgroundMaps();
		}

		if (mSmallMenuFragment != null) {
			mSmallMenuFragment.refreshBackgroundMaps();
		}

		if (mMenuMode == MENU_MODE_LARGE && isPhone()) {
			hideLargeMenu();
			mMenuMode = MENU_MODE_NONE;
		}

	}

	@Override
	public TileHolder getTileHolder() {
		return mTileHolder;
	}

	/**
	 * Any change to the holder's lists rebuilds both menus completely.
	 */
	@Override
	public void onOverlayListChanged() {
		if (mLargeMenuFragment != null) {
			mLargeMenuFragment.refreshAll();
		}

		if (mSmallMenuFragment != null) {
			mSmallMenuFragment.refreshAll();
		}
	}

	/**
	 * Only the small menu is refreshed, since the change came from the large menu.
	 */
	@Override
	public void notifyDataChangedFromLargeMenu() {
		if (mSmallMenuFragment != null) {
			mSmallMenuFragment.refreshAll();
		}
	}

	@Override
	public void onRefreshStart() {
		if (mLargeMenuFragment != null) {
			mLargeMenuFragment.startRefreshAnimation();
		}

		if (mSmallMenuFragment != null) {
			mSmallMenuFragment.startRefreshAnimation();
		}
	}

	/**
	 * Stops both refresh animations, then applies any pending selections, such as a map saved by
	 * onLayerTypeSelected, now that the refreshed lists contain it.
	 */
	@Override
	public void onRefreshEnd(boolean isNewMap) {
		if (mLargeMenuFragment != null) {
			mLargeMenuFragment.stopRefreshAnimation();
		}

		if (mSmallMenuFragment != null) {
			mSmallMenuFragment.stopRefreshAnimation();
		}

		// if map was awating to be displayed, display it
		if (mTileHolder.shouldUseAwaitingOverlay()) {
			if (mTileHolder.isOverlaySelected()) {
				onOverlaySelected(mTileHolder.getSelectedOverly(), false,
						isNewMap);
				mTileHolder.awaitingOverlaySelected();
			}
		}

		if (mTileHolder.shouldUseAwaitingBackground()) {
			if (mTileHolder.isBackgroundSelected()) {
				onBackgroundSelected(mTileHolder.getSelectedBackground());
				mTileHolder.awaitingBackgroundSelected();
			}
		}
	}

	/**
	 * The arrow icon points down while the bar is open and up while it is closed.
	 */
	private void showOpacityBar(boolean show) {
		if (show) {
			mOpacitySeekBar.setVisibility(View.VISIBLE);
			mOpacityCollapseIcon.setText(getString(R.string.icon_arrowDown));
		} else {
			mOpacitySeekBar.setVisibility(View.GONE);
			mOpacityCollapseIcon.setText(getString(R.string.icon_arrowUp));
		}
	}

	// -------Events Handlers---------
	@Override
	public void onClick(View v) {
		// On phones, pressing the drawer button closes the details panel before the menu changes,
		// so the two never overlap.
		if (v == mDrawerButton) {
			if (isPhone()) {
				hideMapDetails();
			} else {
				// On tablets the drawer button shows the large menu fragment only on the step
				// from SMALL to LARGE and hides it on every other step, so after a press isShown is
				// true exactly when the mode becomes LARGE. changeMenuMode below updates the mode.
				if (mMenuMode == MENU_MODE_SMALL && getResources().getConfiguration().orientation
						== Configuration.ORIENTATION_LANDSCAPE) {
					isShown = true;
					getSupportFragmentManager().beginTransaction()
							.show(mLargeMenuFragment).commit();
				} else {
					isShown = false;
					getSupportFragmentManager().beginTransaction()
							.hide(mLargeMenuFragment).commit();
				}
			}
			// Runs after the tablet branch, so that branch reads the mode as it was before this
			// press.
			changeMenuMode();
		} else if (v == mOpacityCollapseButton || v == mOpacityCollapseIcon) {
			// The collapse button and its icon both toggle the bar, based on its current
			// visibility.
			if (mOpacitySeekBar.getVisibility() == View.VISIBLE) {
				showOpacityBar(false);
			} else {
				showOpacityBar(true);
			}
		} else if (v == mMyLocationButton) {
			switchMyLocationState();
		} else if (v == mMapActionsButton) {
			// On phones the details panel is closed before the actions dialog opens.
			if (isPhone()) {
				hideMapDetails();
			}

			// The actions dialog works only on the selected overlay; with none selected the press
			// does nothing.
			if (mTileHolder.isOverlaySelected()) {
				Dialog dialog = new MapActionsDialog(this,
						mTileHolder.getSelectedOverly(), this, MapObject.LAYER_OVERLAY);
				dialog.show();
			}
		} else if (v == mInfoButton) {
			showMapDetails(null);
		}
	}

	/**
	 * Uses the first rotation vector sensor; if the device has none, rotation mode changes the
	 * icon but the camera never turns.
	 */
	private void registerRotationVectorSensor() {
		if (mSensorManager.getSensorList(Sensor.TYPE_ROTATION_VECTOR).size() != 0) {
			mRotationVectorSensor = mSensorManager.getSensorList(
					Sensor.TYPE_ROTATION_VECTOR).get(0);

			mSensorManager.registerListener(this, mRotationVectorSensor,
					SensorManager.SENSOR_DELAY_UI);
		}

	}

	/**
	 * Removes this listener from every sensor, so onPause can call it even when rotation mode
	 * never registered.
	 */
	private void unregisterRotationVectorSensor() {
		mSensorManager.unregisterListener(this);
	}

	/**
	 * DEFAULT becomes CENTER only if the client is connected and has a last location; otherwise
	 * the state stays DEFAULT. CENTER becomes ROTATION and starts the sensor, and ROTATION returns
	 * to DEFAULT and stops it.
	 */
	private void switchMyLocationState() {
		switch (mMyLocationState) {
		case MY_LOCATION_DEFAULT:
			if (mLocationClient != null && mLocationClient.isConnected()) {
				Location location = LocationServices.FusedLocationApi
						.getLastLocation(mLocationClient);
				if (location != null) {
					mMainMapFragment.setCamera(location.getLatitude(),
							location.getLongitude(), true);
					mMyLocationButton
							.setImageResource(R.drawable.ic_my_location_center);
					mMyLocationState = MY_LOCATION_CENTER;

					// Stored so the camera listener can tell the user's panning from this
					// centering move.
					mLastCenteredLatitude = location.getLatitude();
					mLastCenteredLongitude = location.getLongitude();

				}
			} else {
				Log.d(TAG, "Location client not connected");
			}
			break;
		case MY_LOCATION_CENTER:
			mMyLocationButton
					.setImageResource(R.drawable.ic_my_location_rotation);
			mMyLocationState = MY_LOCATION_ROTATION;
			registerRotationVectorSensor();
			break;
		case MY_LOCATION_ROTATION:
			mMyLocationButton
					.setImageResource(R.drawable.ic_my_location_default);
			mMyLocationState = MY_LOCATION_DEFAULT;
			unregisterRotationVectorSensor();
			break;
		}
	}

	@Override
	public void onProgressChanged(OpacitySeekBar seekBar, int progress,
			boolean fromUser) {
	}

	@Override
	public void onStartTracking(OpacitySeekBar seekBar) {
	}

	/**
	 * Opacity reaches the map only when the user releases the bar; progress changes in between are
	 * ignored.
	 */
	@Override
	public void onStopTrancking(OpacitySeekBar seekBar, int opacity) {
		mMainMapFragment.setAlpha(opacity);
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
	}

	/**
	 * Updates start only after connect succeeds; setLocationEnabled(false) ends them through
	 * disconnect.
	 */
	@Override
	public void onConnected(Bundle arg0) {
		LocationServices.FusedLocationApi.requestLocationUpdates(
				mLocationClient, REQUEST, this);
	}

	@Override
	public void onDisconnected() {
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	/**
	 * The location is used only to compute declination; updateCamera reads its own position
	 * through getLastLocation.
	 */
	@Override
	public void onLocationChanged(Location location) {
		// Create a GeomagneticField object for the current location.
		GeomagneticField field = new GeomagneticField((float) location.getLatitude(), (float) location.getLongitude(), (float) location.getAltitude(), System.currentTimeMillis());
		
		// Get the declination from the GeomagneticField object.
		mDeclination = field.getDeclination();
	}

	/**
	 * The client is built once, on the first resume, and then reused; each resume connects it and
	 * each pause disconnects it.
	 */
	private void setLocationEnabled(boolean enabled) {
		if (enabled) {
			if (mLocationClient == null) {
				mLocationClient = new GoogleApiClient.Builder(this)
						.addApi(LocationServices.API)
						.addConnectionCallbacks(this)
						.build();
			}
			mLocationClient.connect();
		} else {
			if (mLocationClient != null) {
				mLocationClient.disconnect();
			}
		}
	}

	/**
	 * Called when the drawer closes. The small panel was already hidden in onOpen, so no menu
	 * remains visible.
	 */
	@Override
	public void onClose() {
		mMenuMode = MENU_MODE_NONE;
	}

	/**
	 * The drawer replaces the small panel while open, so the panel is hidden and its left padding
	 * dropped.
	 */
	@Override
	public void onOpen() {
		if (mMenuMode == MENU_MODE_SMALL) {
			hideSmallMenu();
		}
		mMenuMode = MENU_MODE_LARGE;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * getOrientation gives the azimuth in radians, which becomes degrees plus declination; for
	 * example, 1.5708 rad gives 90°, and with a declination of 3° the bearing is 93°.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
			
			// Calculate the rotation matrix
			SensorManager.getRotationMatrixFromVector(mRotationMatrix, event.values);
			
			/* 
			 * 1. Get the device's sensor coordinate system in terms of Earth's 
			 * coordinate system and calculate the orientation matrix which will 
			 * be populated with the calculated values.
			 * 
			 * 2. Extract the direction in which the device's Y axis is pointing 
			 * and convert it to degrees.
			 */
			float[] orientation = new float[3];
			SensorManager.getOrientation(mRotationMatrix, orientation);
			float bearing = (float) (Math.toDegrees(orientation[0])
					+ mDeclination);

			updateCamera(bearing);
		}
	}

	/**
	 * Needs a connected client and a known last location; without either, the sensor event is
	 * dropped and the camera stays where it is.
	 */
	private void updateCamera(float bearing) {
		// Get the last location.
		if (mLocationClient.isConnected()) {
			Location location = LocationServices.FusedLocationApi
					.getLastLocation(mLocationClient);

			// No location fix available yet
			if (location != null) {
				// Configure the camera object.
				mMainMapFragment.moveCameraWithBearing(location.getLatitude(),
						location.getLongitude(), bearing);
			}

		}
	}

	/* 
	 * Dialogs Listeners
	 */
	@Override
	public void onLayerTypeSelected(int layerType, String url) {
		// A string ending in "json" is checked first and becomes a TILE_JSON source; otherwise a
		// "{z}/{x}/{y}" template becomes a URL source. The saved map's id is set as awaiting in
		// the holder, and onRefreshEnd or onResume select it once the holder reports it.
		MapObject map = null;
		if (url.startsWith("http") && url.endsWith("json")) {
			map = new MapObject(MapSource.TILE_JSON, url, layerType,
					System.currentTimeMillis());
		} else if (url.startsWith("http") && url.contains("{z}/{x}/{y}")) {
			map = new MapObject(MapSource.URL, url, layerType,
					System.currentTimeMillis());
		}

		if (map != null) {
			long newId = CartaBossyApp.getInstance().getDataManager().saveMap(map);
			if(layerType == MapObject.LAYER_OVERLAY){
				mTileHolder.setNewAwaitingOverlayId(newId);
			} else if(layerType == MapObject.LAYER_BACKGROUND) {
				mTileHolder.setNewAwaitingBackgroundId(newId);
			}
		}
	}

	/**
	 * Each map action callback logs an analytics event, then hands the work to the tile holder,
	 * which reports list changes back through onOverlayListChanged.
	 */
	@Override
	public void onRemoveMapLocally(TileInfo tile) {
		Analytics.sendEvent(this, "Map Action", "remove_map_locally");
		mTileHolder.removeLocalTileInfo(tile);
	}

	@Override
	public void onRemoveMapFromDropbox(TileInfo tile) {
		Analytics.sendEvent(this, "Map Action", "remove_map_from_dropbox");
		mTileHolder.removeFromDropbox(tile);
	}

	/**
	 * The large menu is told a download started so it can show progress, which the Dropbox
	 * progress listener then updates.
	 */
	@Override
	public void onDownloadMap(TileInfo tile) {
		Analytics.sendEvent(this, "Map Action", "downlad_map");
		mTileHolder.downloadFileFromDropbox(tile);

		mLargeMenuFragment.onDownloadStart(tile);
	}

	@Override
	public void onUploadMap(TileInfo tile) {
		Analytics.sendEvent(this, "Map Action", "upload_map");
		mTileHolder.uploadToDropbox(tile);

		mLargeMenuFragment.onUploadStart(tile);
	}

	@Override
	public void onShowMapDetails(TileInfo tile) {
		Analytics.sendEvent(this, "Map Action", "map_details");
		showMapDetails(tile);
	}

	@Override
	public void onMoveToBackgtoundList(TileInfo tile) {
		Analytics.sendEvent(this, "Map Action", "move_to_background");
		mTileHolder.moveToBackgroundMaps(tile);
	}

	@Override
	public void onMoveToOverlayList(TileInfo tile) {
		Analytics.sendEvent(this, "Map Action", "move_to_foreground");
		mTileHolder.moveToOverlays(tile);
	}

	/**
	 * Analytics tracking is paired with onStop, so each visible period of the activity is counted
	 * once.
	 */
	@Override
	public void onStart() {
		super.onStart();
		// Google Analytics
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Google Analytics
		EasyTracker.getInstance(this).activityStop(this);
	}

	/**
	 * The screen type string comes from resources, so the answer can differ by device
	 * configuration; it is read again on every call.
	 */
	public boolean isPhone() {
		String screenType = getString(R.string.screen_type);
		return ScreenUtils.PHONE.equals(screenType);
	}

	/**
	 * putFragment throws IllegalStateException for a fragment not currently in this manager; the
	 * exception is swallowed so saving the rest of the state goes on.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		try {
			getSupportFragmentManager().putFragment(outState, "largeMenuFragment",
					mLargeMenuFragment);
			getSupportFragmentManager().putFragment(outState, "smallMenuFragment",
					mSmallMenuFragment);
		} catch (IllegalStateException e) {
		}

	}

}
