/*
 * Robolectric tests of the main map screen: the seeded Google backgrounds, the camera saved to and
 * restored from preferences, the drawer button's menu cycles in phone and tablet layouts, the
 * my-location button's three modes driven by a shadowed location provider and rotation sensor, the
 * refresh button's animation, and the return of the last chosen overlay and background on the next
 * start. Helpers reach the GoogleMap through the map fragment, read texts and fragment visibility,
 * and click or select before running queued work with TestSupport.idle so each assertion sees the
 * finished result.
 */
package com.dorsatix;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsatix.map.ui.MainMapActivity;
import com.dorsatix.map.ui.MainMapFragment;
import com.dorsatix.model.MapObject;
import com.dorsatix.tiles.MapSource;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainMapScreenTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
    }

    private static GoogleMap map(MainMapActivity a) {
        // The map comes from the fragment in the map_fragment container, so the activity must
        // already be set up.
        return ((MainMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map_fragment)).getMap();
    }

    private static String text(MainMapActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(MainMapActivity a, int id) {
        a.findViewById(id).performClick();
        // Idles after the click so posted work and fragment transactions have run before the
        // caller asserts.
        TestSupport.idle();
    }

    private static boolean hidden(MainMapActivity a, int container) {
        // A menu counts as hidden when the fragment in that container is hidden.
        return a.getSupportFragmentManager().findFragmentById(container).isHidden();
    }

    private static boolean largeMenuShown(MainMapActivity a) {
        View list = a.findViewById(R.id.large_menu_overlay_list);
        // isShown also checks every parent's visibility, and a list that is absent counts as not
        // shown.
        return list != null && list.isShown();
    }

    private static int icon(MainMapActivity a) {
        // Returns the drawable resource id the shadow recorded, which tells which of the three
        // location icons is set.
        return shadowOf(((ImageView) a.findViewById(R.id.map_myLocation)).getDrawable()).getCreatedFromResId();
    }

    private static void select(MainMapActivity a, int listId, int position) {
        ListView list = (ListView) a.findViewById(listId);
        // Builds a real row view for the click so listeners that read the clicked view receive
        // one.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        TestSupport.idle();
    }

    /** Job 3: seeded Google backgrounds, Normal after the first refresh, camera from/to preferences, footer on camera moves. */
    @Test
    public void opensWithDefaultGoogleBackground() {
        ActivityController<MainMapActivity> controller = TestSupport.startMap(null);
        MainMapActivity activity = controller.get();
        TileHolder holder = activity.getTileHolder();
        // Four Google backgrounds are seeded; Normal is selected and the map type matches it.
        assertEquals(4, holder.getBackgroundMapList().size());
        assertEquals("Normal", holder.getSelectedBackground().getTitle());
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map(activity).getMapType());
        assertEquals("Latitude: 47", text(activity, R.id.map_footer_latitude));
        map(activity).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(12.3456789, -3.5), 7));
        // The footer rounds to five decimals, so 12.3456789 shows as 12.34568, and -3.5 shows
        // without trailing zeros.
        assertEquals("Latitude: 12.34568", text(activity, R.id.map_footer_latitude));
        assertEquals("Longitude: -3.5", text(activity, R.id.map_footer_longitude));
        // Pausing writes the camera to preferences as floats, so the stored latitude is the float
        // 12.345678, not the full double.
        controller.pause();
        SharedPreferences prefs = activity.getSharedPreferences("com.dorsatix.prefs", Context.MODE_PRIVATE);
        assertEquals(12.345678f, prefs.getFloat("latitude", 0), 1e-6f);
        assertEquals(-3.5f, prefs.getFloat("longitude", 0), 1e-6f);
        assertEquals(7f, prefs.getFloat("zoomLevel2", 0), 0f);
        // commit writes synchronously, so the next activity reads these values when it starts.
        prefs.edit().putFloat("latitude", 30f).putFloat("longitude", 40f).putFloat("zoomLevel2", 9f).commit();
        // A fresh activity places its camera from the stored latitude, longitude and zoom.
        CameraPosition camera = map(TestSupport.startMap(null).get()).getCameraPosition();
        assertEquals(30, camera.target.latitude, 1e-6);
        assertEquals(40, camera.target.longitude, 1e-6);
        assertEquals(9f, camera.zoom, 0f);
    }

    /** Job 4: phone drawer cycles SMALL -> LARGE (sliding menu) -> NONE -> SMALL. */
    @Test
    public void phoneMenuModes() {
        MainMapActivity activity = TestSupport.startMap(null).get();
        // The sliding menu is a private field read by reflection; showing it is the LARGE mode on
        // phones.
        SlidingMenu sliding = ReflectionHelpers.getField(activity, "mSlidingMenu");
        assertFalse(hidden(activity, R.id.map_small_menu));
        assertFalse(sliding.isMenuShowing());
        // First click: SMALL to LARGE, hiding the small menu and opening the sliding menu.
        click(activity, R.id.map_menuDrawer);
        assertTrue(hidden(activity, R.id.map_small_menu));
        assertTrue(sliding.isMenuShowing());
        // Second click: LARGE to NONE; the third click returns to SMALL.
        click(activity, R.id.map_menuDrawer);
        assertTrue(hidden(activity, R.id.map_small_menu));
        assertFalse(sliding.isMenuShowing());
        click(activity, R.id.map_menuDrawer);
        assertFalse(hidden(activity, R.id.map_small_menu));
        assertFalse(sliding.isMenuShowing());
    }

    /** Job 4: tablet portrait drawer toggles the small menu and never shows the large one. */
    @Test
    @Config(qualifiers = "sw600dp-port")
    public void tabletPortraitTogglesSmallMenu() {
        // The sw600dp-port qualifier loads the tablet portrait layout, where the drawer only
        // toggles the small menu.
        MainMapActivity activity = TestSupport.startMap(null).get();
        assertFalse(hidden(activity, R.id.map_small_menu));
        click(activity, R.id.map_menuDrawer);
        assertTrue(hidden(activity, R.id.map_small_menu));
        assertFalse(largeMenuShown(activity));
        click(activity, R.id.map_menuDrawer);
        assertFalse(hidden(activity, R.id.map_small_menu));
    }

    /** Job 4: tablet landscape opens with the large menu; the drawer cycles NONE -> SMALL -> LARGE, one menu at a time. */
    @Test
    @Config(qualifiers = "sw600dp-land")
    public void tabletLandscapeOpensLargeMenu() {
        // In tablet landscape the large menu is open at start, so clicks go to NONE, then SMALL,
        // then LARGE.
        MainMapActivity activity = TestSupport.startMap(null).get();
        assertTrue(largeMenuShown(activity));
        assertTrue(hidden(activity, R.id.map_small_menu));
        click(activity, R.id.map_menuDrawer);
        assertFalse(largeMenuShown(activity));
        click(activity, R.id.map_menuDrawer);
        assertFalse(hidden(activity, R.id.map_small_menu));
        click(activity, R.id.map_menuDrawer);
        assertTrue(hidden(activity, R.id.map_small_menu));
        assertTrue(largeMenuShown(activity));
        // Two more clicks go from LARGE to NONE and on to SMALL, showing that the cycle repeats.
        click(activity, R.id.map_menuDrawer);
        click(activity, R.id.map_menuDrawer);
        assertFalse(hidden(activity, R.id.map_small_menu));
        assertFalse(largeMenuShown(activity));
    }

    /** Job 8: my location DEFAULT -> CENTER -> ROTATION (bearing = azimuth + declination) -> DEFAULT; a pan leaves CENTER. */
    @Test
    public void myLocationButtonCycles() {
        // The activity is built but not set up yet, so the last known GPS fix and a
        // rotation-vector sensor exist before its lifecycle starts.
        ActivityController<MainMapActivity> controller = Robolectric.buildActivity(MainMapActivity.class);
        MainMapActivity activity = controller.get();
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(46.5, 6.6));
        SensorManager sm = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        shadowOf(sm).addSensor(sensor);
        controller.setup();
        TestSupport.idle();
        // First click enters CENTER and moves the camera to the last known fix, 46.5, 6.6.
        click(activity, R.id.map_myLocation);
        assertEquals(R.drawable.ic_my_location_center, icon(activity));
        assertEquals(46.5, map(activity).getCameraPosition().target.latitude, 1e-9);
        assertEquals(6.6, map(activity).getCameraPosition().target.longitude, 1e-9);
        click(activity, R.id.map_myLocation);
        assertEquals(R.drawable.ic_my_location_rotation, icon(activity));
        // ROTATION mode registers the activity as a listener of the rotation-vector sensor.
        assertTrue(shadowOf(sm).hasListener(activity, sensor));
        // A new fix moves the camera to it while in ROTATION mode.
        shadowOf(lm).simulateLocation(location(64.1, -21.9));
        TestSupport.idle();
        // A rotation vector's z value is the sine of half the turn about the vertical axis, so
        // sin(-15°) encodes a 30° turn, read as azimuth 30.
        float sin = (float) Math.sin(Math.toRadians(-15));
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(new float[] { 0, 0, sin }).setTimestamp(1).build());
        // The expected bearing adds the magnetic declination at the new fix, at altitude 0 and the
        // current time, to that azimuth.
        float declination = new GeomagneticField(64.1f, -21.9f, 0f, System.currentTimeMillis()).getDeclination();
        CameraPosition camera = map(activity).getCameraPosition();
        assertEquals(30 + declination, camera.bearing, 0.01f);
        assertEquals(64.1, camera.target.latitude, 1e-9);
        // Third click returns to DEFAULT, and no sensor listener remains registered.
        click(activity, R.id.map_myLocation);
        assertEquals(R.drawable.ic_my_location_default, icon(activity));
        assertFalse(shadowOf(sm).hasListener(activity));
        // Fourth click enters CENTER again, this time at the latest fix, 64.1, -21.9.
        click(activity, R.id.map_myLocation);
        // A pan of 0.00005° latitude, about 5.6 m, keeps CENTER, while 0.0002°, about 22 m, drops
        // to DEFAULT, so the allowed drift lies between them.
        map(activity).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(64.10005, -21.9), 5));
        assertEquals(R.drawable.ic_my_location_center, icon(activity));
        map(activity).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(64.1002, -21.9), 5));
        assertEquals(R.drawable.ic_my_location_default, icon(activity));
    }

    private static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Stamped with the current time, like a fresh fix.
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** Job 14: the refresh button reloads the lists and animates until the refresh ends. */
    @Test
    public void refreshAnimatesUntilDone() {
        MainMapActivity activity = TestSupport.startMap(null).get();
        ListView overlays = (ListView) activity.findViewById(R.id.small_menu_overlay_list);
        // Before the new map is saved, the overlay list holds one row.
        assertEquals(1, overlays.getAdapter().getCount());
        CartaBossyApp.getInstance().getDataManager().saveMap(
                new MapObject(MapSource.URL, "http://127.0.0.1:9/{z}/{x}/{y}.png", 0, 5));
        activity.findViewById(R.id.small_menu_refresh).performClick();
        // The animation is set while the refresh runs and is removed once the queued work
        // finishes.
        assertNotNull(activity.findViewById(R.id.small_menu_refresh).getAnimation());
        TestSupport.idle();
        assertNull(activity.findViewById(R.id.small_menu_refresh).getAnimation());
        assertEquals(2, overlays.getAdapter().getCount());
    }

    /** Job 18: the last used MBTiles overlay and background come back at the next start. */
    @Test
    public void lastSelectionsComeBack() throws Exception {
        ActivityController<MainMapActivity> controller = TestSupport.startMap(null);
        MainMapActivity activity = controller.get();
        File file = TestSupport.mbtiles(new File(activity.getFilesDir(), "city.mbtiles"),
                new String[][] { { "name", "City" } }, new int[][] { { 1, 0, 0, 0xff00ff00 } });
        long id = CartaBossyApp.getInstance().getDataManager().saveMap(
                new MapObject(MapSource.MBTILES, file.getAbsolutePath(), 0, System.currentTimeMillis()));
        // The refresh loads the newly saved map into the lists.
        click(activity, R.id.small_menu_refresh);
        select(activity, R.id.small_menu_overlay_list, 0);
        // Background row 1 is Satellite.
        select(activity, R.id.small_menu_backgroundMap_list, 1);
        assertEquals("City", text(activity, R.id.map_title));
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map(activity).getMapType());
        // Pausing and stopping let the activity store its last overlay and background before a new
        // one starts.
        controller.pause().stop();
        MainMapActivity next = TestSupport.startMap(null).get();
        assertEquals("City", text(next, R.id.map_title));
        assertEquals(id, next.getTileHolder().getSelectedOverly().getId());
        assertEquals("Satellite", next.getTileHolder().getSelectedBackground().getTitle());
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map(next).getMapType());
        // Only the restored MBTiles map is a tile overlay; the Satellite background is applied as
        // a map type.
        assertEquals(1, map(next).getTileOverlays().size());
    }
}
