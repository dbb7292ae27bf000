/*
 * Robolectric tests for GoogleMapsActivity and for the list's and converter's routes into it, with
 * Build.VERSION.SDK_INT forced to 26 before each test and set back to 35 after it. A test seeds
 * the store through threeWaypoints when it needs rows, then calls open, which builds the activity
 * through a kept controller and stores it in the map field. mapView, overlay and shows all read
 * that field, so they only work after open, or after map is reassigned from startNext. Overlays
 * are checked through private fields read by reflection and through the MapView's overlay list.
 * Gestures go through touch, which sets a press's length by event timestamps.
 */
package msc.research.ctdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import msc.research.database.WaypointStore;

/** The map runs on devices of API 26 or older, so each test here runs as such a device. */
public class MapTest extends AppTestBase {

    /**
     * The activity under test; open sets it, and tests that reach the map from another screen set
     * it from startNext before any helper reads it.
     */
    private GoogleMapsActivity map;

    @Before
    public void olderDevice() {
        // SDK_INT is a static final field, so it is changed by reflection; the map code branches
        // on it, and only on this older device does the activity stay open.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 26);
    }

    @After
    public void restoreDevice() {
        // Without this, the forced value of 26 would stay in the static field for every later test
        // in the same run. aboveApi26EveryWayToTheMapShowsTheNotice also calls it itself to act as
        // a newer device.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
    }

    /**
     * Seeds one row per provider (GPS, NETWORK and CUSTOM), which get ids 1, 2 and 3 on an empty
     * store. The insert arguments run latitude, longitude, height, accuracy, gridx, gridy, gridh,
     * ctid, time, provider, description, code.
     */
    private void threeWaypoints() {
        WaypointStore store = new WaypointStore(app).open();
        store.insert("6.9271", "79.8612", "10.0", "4.0m", "399158.582", "491947.31", "-91.2", "SLD99+TM", "t1", "GPS", "Camp", "TREE");
        store.insert("7.2906", "80.6337", "500.0", "20.0m", "472385.1", "532180.9", "400.0", "SLD99+TM", "t2", "NETWORK", "Kandy", "");
        store.insert("6.0535", "80.2210", "5.0", "-1", "425000.0", "395000.0", "5.0", "SLD99+TM", "t3", "CUSTOM", "Galle", "");
        store.close();
    }

    /**
     * Kept so a test can drive the same activity through pause and resume after open.
     */
    private ActivityController<GoogleMapsActivity> controller;

    private GoogleMapsActivity open(Intent intent) {
        // setup takes the activity through create, start and resume, so its overlays and location
        // updates are in place when open returns.
        controller = Robolectric.buildActivity(GoogleMapsActivity.class, intent).setup();
        map = controller.get();
        return map;
    }

    private MapView mapView() {
        return (MapView) map.findViewById(R.id.map_view);
    }

    private WaypointOverlay overlay(String name) {
        // Reads a private field of the activity by name, so renaming currentLocationOverlay,
        // gpsOverlay, networkOverlay or customOverlay in the activity breaks these lookups.
        return ReflectionHelpers.getField(map, name);
    }

    private boolean shows(String name) {
        // An overlay object can hold items while not being attached; this is true only when that
        // very instance is in the MapView's overlay list.
        return mapView().getOverlays().contains(overlay(name));
    }


    private boolean clickMenu(int id) {
        // Calls the handler directly with a menu item that carries only the id, so no inflated
        // options menu is needed; the result is the handler's own return value.
        return map.onOptionsItemSelected(new RoboMenuItem(id));
    }

    private void touch(int x, int y, long pressMillis) {
        // Both events share one down time, and the up event is stamped pressMillis later, so the
        // press length comes from the timestamps without real waiting; idle then runs whatever the
        // gesture posted. A 300 ms press gives no toast, while a 900 ms one does.
        long down = SystemClock.uptimeMillis();
        mapView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        mapView().dispatchTouchEvent(MotionEvent.obtain(down, down + pressMillis, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    @Test
    public void aboveApi26EveryWayToTheMapShowsTheNotice() {
        // Put the device back to 35 first, so each route below takes the newer-device branch.
        restoreDevice();
        GoogleMapsActivity direct = start(GoogleMapsActivity.class);
        // Started directly, the activity finishes itself at once and leaves the toast checked
        // below.
        assertTrue(direct.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Download and use the app 'PLACE' for map view."));

        GeographicToProjectedActivity converter = start(GeographicToProjectedActivity.class);
        ((EditText) converter.findViewById(R.id.editTextLat)).setText("6.9271");
        ((EditText) converter.findViewById(R.id.editTextLon)).setText("79.8612");
        shadowOf(converter).setCurrentFocus(converter.findViewById(R.id.editTextLat));
        shadowOf(converter).clickMenuItem(R.id.show_on_map);
        assertEquals(app.getString(R.string.use_place), ShadowToast.getTextOfLatestToast());
        // Nothing was queued to start, so on this device the converter's show-on-map item only
        // shows a toast.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void liveMapLoadsWaypointsByProviderAndMarksTheFix() {
        threeWaypoints();
        // A cached GPS location exists before the activity starts; the marker built from it is
        // titled as an old fix until a live fix arrives.
        locationShadow().setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 7.0, 80.0, H));
        open(new Intent(app, GoogleMapsActivity.class));
        assertEquals("You Were Here (Old Fix!)", overlay("currentLocationOverlay").getItem(0).getTitle());
        // Each provider overlay holds only its own row of the three seeded.
        assertEquals(1, overlay("gpsOverlay").size());
        assertEquals(1, overlay("networkOverlay").size());
        assertEquals(1, overlay("customOverlay").size());
        // The snippet spans several lines, and (?s) lets .* run across the line breaks. The
        // replacement therefore leaves only the text after "Description: ", which is the row's
        // description.
        assertEquals("Kandy", overlay("networkOverlay").getItem(0).getSnippet().replaceAll("(?s).*Description: ", ""));
        boolean scaleBar = false, longPress = false;
        for (Overlay overlay : mapView().getOverlays()) {
            scaleBar |= overlay instanceof ScaleBarOverlay;
            longPress |= overlay instanceof LongPressOverlay;
        }
        assertTrue(scaleBar && longPress);

        // With the static appContext cleared, the fix delivered after resume still gets grid
        // coordinates in its snippet, as asserted below.
        GridConverter.appContext = null;
        // tracking goes on after the map was left and shown again
        controller.pause().resume();
        locationShadow().simulateLocation(fix(LocationManager.GPS_PROVIDER, LAT, LON, H));
        idle();
        WaypointOverlay here = overlay("currentLocationOverlay");
        assertTrue(shows("currentLocationOverlay"));
        assertEquals("You Are Here", here.getItem(0).getTitle());
        assertTrue(here.getItem(0).getSnippet(), here.getItem(0).getSnippet().contains("X: 399158.582m\r\nY: 491947.31"));
        // GeoPoint keeps microdegrees, so 6927100 stands for a latitude of 6.9271 degrees.
        assertEquals(6927100, here.getItem(0).getPoint().getLatitudeE6());

        assertTrue(clickMenu(R.id.waypoint));
        // The three seeded rows take ids 1 to 3, so the waypoint saved from the live fix gets id 4
        // and the provider of that fix.
        assertEquals("Waypoint created! ID: 4 ", ShadowToast.getTextOfLatestToast());
        Cursor row = new WaypointStore(app).open().findById(4);
        assertEquals("GPS", row.getString(row.getColumnIndexOrThrow("provider")));
        assertEquals(LAT, Double.parseDouble(row.getString(row.getColumnIndexOrThrow("latitude"))), 1e-9);

        // Centring on the current location keeps its marker attached and detaches the GPS waypoint
        // overlay. The centre longitude is converted back from microdegrees to compare with the
        // fix.
        clickMenu(R.id.current_loc);
        assertTrue(shows("currentLocationOverlay"));
        assertFalse(shows("gpsOverlay"));
        assertEquals(LON, mapView().getMapCenter().getLongitudeE6() / 1E6, 1e-6);
    }

    @Test
    public void oneWaypointFromTheListAndOnePointFromTheConverter() {
        threeWaypoints();
        WaypointOverview list = start(WaypointOverview.class);
        // Row action 5 for waypoint 2 opens the map with only that waypoint, so the NETWORK
        // overlay holds it and the GPS overlay stays empty.
        rowItem(list, 5, 2);
        map = (GoogleMapsActivity) startNext();
        assertEquals(1, overlay("networkOverlay").size());
        assertEquals(0, overlay("gpsOverlay").size());
        assertTrue(shows("networkOverlay"));
        // The map is centred on that waypoint: 7.2906 degrees, given in microdegrees.
        assertEquals(7290600, mapView().getMapCenter().getLatitudeE6());

        GeographicToProjectedActivity converter = start(GeographicToProjectedActivity.class);
        ((EditText) converter.findViewById(R.id.editTextLat)).setText("6.9271");
        ((EditText) converter.findViewById(R.id.editTextLon)).setText("79.8612");
        shadowOf(converter).setCurrentFocus(converter.findViewById(R.id.editTextLat));
        shadowOf(converter).clickMenuItem(R.id.show_on_map);
        // On this device the converter's show-on-map item starts the map with the typed point as a
        // custom waypoint.
        map = (GoogleMapsActivity) startNext();
        WaypointOverlay custom = overlay("customOverlay");
        assertTrue(shows("customOverlay"));
        assertEquals("Custom Waypoint", custom.getItem(0).getTitle());
        assertTrue(custom.getItem(0).getSnippet().startsWith("Lat: 6.9271\r\nLon: 79.8612\r\n\nX: 399158.582"));

        // A three-part comma string in this extra is not drawn; the activity reports it with a
        // toast instead.
        open(new Intent(app, GoogleMapsActivity.class).putExtra("WAYPOINT_FROM_CONVERTER", "6.9,79.8,1"));
        assertEquals("Cannot draw waypoint! Data is not in correct format!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuShowsEachKindOfWaypointAndSetsTheMapFlags() {
        // Opened on an empty store, so the GPS and CUSTOM filters have nothing to plot and only
        // show a toast.
        open(new Intent(app, GoogleMapsActivity.class));
        clickMenu(R.id.gps_waypoints);
        assertEquals("No GPS waypoints in the database to plot!", ShadowToast.getTextOfLatestToast());
        clickMenu(R.id.custom_waypoints);
        assertEquals("No CUSTOM waypoints in the database to plot!", ShadowToast.getTextOfLatestToast());
        locationShadow().simulateLocation(fix(LocationManager.GPS_PROVIDER, LAT, LON, H));
        idle();
        // Saving from the live fix stores one GPS row, id 1, which the GPS filter then shows.
        clickMenu(R.id.waypoint);
        clickMenu(R.id.gps_waypoints);
        assertTrue(shows("gpsOverlay"));
        assertEquals(1, overlay("gpsOverlay").size());

        // Adds three more rows, ids 2 to 4, on top of the one saved from the fix.
        threeWaypoints();
        // Each provider item attaches only its own overlay and detaches the others, while
        // all_waypoints attaches all three.
        clickMenu(R.id.custom_waypoints);
        assertTrue(shows("customOverlay"));
        assertFalse(shows("gpsOverlay"));
        clickMenu(R.id.all_waypoints);
        assertTrue(shows("gpsOverlay") && shows("networkOverlay") && shows("customOverlay"));
        clickMenu(R.id.gps_waypoints);
        assertTrue(shows("gpsOverlay"));
        assertFalse(shows("networkOverlay"));
        clickMenu(R.id.network_waypoints);
        assertTrue(shows("networkOverlay"));
        assertFalse(shows("gpsOverlay"));

        // Traffic and satellite are separate flags that can both be on; map_view turns both off.
        clickMenu(R.id.traffic_view);
        clickMenu(R.id.satellite_view);
        assertTrue(mapView().isTraffic() && mapView().isSatellite());
        clickMenu(R.id.map_view);
        assertFalse(mapView().isTraffic() || mapView().isSatellite());
    }

    @Test
    public void longPressShowsGridAndSheetAndCanSaveAWaypoint() {
        threeWaypoints();
        // Opened with waypoint 1 as its index, the map is centred near it. That is why a press at
        // the view's centre reads back an easting within 5 m of that waypoint's 399158.58.
        open(new Intent(app, GoogleMapsActivity.class).putExtra("WAYPOINT_INDEX", 1L));
        int x = mapView().getWidth() / 2, y = mapView().getHeight() / 2;
        // A 300 ms press is too short to count as a long press and shows nothing.
        touch(x, y, 300);
        assertEquals(null, ShadowToast.getLatestToast());
        touch(x, y, 900);
        GeoPoint pressed = mapView().getProjection().fromPixels(x, y);
        String shown = ShadowToast.getTextOfLatestToast();
        // The toast shows the grid values the long press left in the static GridConverter fields,
        // then the pressed pixel's latitude and longitude in degrees, then the 1:50K sheet line.
        assertTrue(shown, shown.startsWith("x: " + GridConverter.gridEasting + ", y: " + GridConverter.gridNorthing
                + "\nlat: " + pressed.getLatitudeE6() / 1E6 + ", lon: " + pressed.getLongitudeE6() / 1E6));
        assertEquals(399158.58, GridConverter.gridEasting, 5);
        assertTrue(shown, shown.endsWith("\n1:50K Sheet: Colombo - 66"));
        // Without the prompttosave preference, the long press stores nothing, so only the three
        // seeded rows remain.
        assertEquals(3, new WaypointStore(app).open().getAll().getCount());

        // With prompttosave on, the same long press saves a CUSTOM row as id 4, whose gridx is the
        // static easting written as a string.
        prefs.edit().putBoolean("prompttosave", true).commit();
        touch(x, y, 900);
        assertEquals("Waypoint created! ID: 4 ", ShadowToast.getTextOfLatestToast());
        Cursor saved = new WaypointStore(app).open().findById(4);
        assertEquals("CUSTOM", saved.getString(saved.getColumnIndexOrThrow("provider")));
        assertEquals(GridConverter.gridEasting + "", saved.getString(saved.getColumnIndexOrThrow("gridx")));
    }

    @Test
    public void tapOnAMarkerOpensItsDialogWithNavigate() {
        threeWaypoints();
        open(new Intent(app, GoogleMapsActivity.class).putExtra("WAYPOINT_INDEX", 2L));
        WaypointOverlay network = overlay("networkOverlay");
        // Pixel position of the marker's geographic point under the current projection.
        Point marker = mapView().getProjection().toPixels(network.getItem(0).getPoint(), null);
        // A 50 ms press a few pixels above that point counts as a tap on the marker, not as a long
        // press.
        touch(marker.x, marker.y - 5, 50);
        AlertDialog dialog = latestDialog();
        // The dialog title carries the waypoint's time field, and its message repeats the marker's
        // snippet.
        assertEquals("Waypoint taken on t2", String.valueOf(shadowOf(dialog).getTitle()));
        assertEquals(network.getItem(0).getSnippet(), dialogMessage());
        // The positive button starts the navigator for that waypoint, which shows its description.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Activity navigator = startNext();
        assertEquals(WaypointNavigatorActivity.class, navigator.getClass());
        assertEquals("Kandy", text(navigator, R.id.txtDesctiption));
    }

    @Test
    public void scaleBarDrawsARoundLengthForTheZoom() {
        threeWaypoints();
        open(new Intent(app, GoogleMapsActivity.class).putExtra("WAYPOINT_INDEX", 1L));
        // A one-element array, so the anonymous Canvas can store the last label handed to
        // drawText.
        final String[] label = {null};
        // Only drawText is overridden, so the scale bar's other drawing calls still reach the
        // bitmap.
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                label[0] = text;
            }
        };
        ScaleBarOverlay scaleBar = new ScaleBarOverlay(map);
        scaleBar.draw(canvas, mapView(), false);
        // The expected length is half the ground distance across the full display width, measured
        // at mid height.
        int width = app.getResources().getDisplayMetrics().widthPixels;
        int middle = app.getResources().getDisplayMetrics().heightPixels / 2;
        Location left = new Location(""), right = new Location("");
        GeoPoint a = mapView().getProjection().fromPixels(0, middle), b = mapView().getProjection().fromPixels(width, middle);
        left.setLatitude(a.getLatitudeE6() / 1E6);
        left.setLongitude(a.getLongitudeE6() / 1E6);
        right.setLatitude(b.getLatitudeE6() / 1E6);
        right.setLongitude(b.getLongitudeE6() / 1E6);
        double half = left.distanceTo(right) / 2;
        // The label must be one digit from 1 to 9, then zeros, then m or km, such as "500 m" or "2
        // km".
        assertTrue(label[0], label[0].matches("[1-9]0* k?m"));
        double metres = Double.parseDouble(label[0].split(" ")[0]) * (label[0].endsWith("km") ? 1000 : 1);
        // The shown length may not exceed half the width and must be more than half of it. For
        // half = 3400 m, "2 km" or "3 km" pass; "1 km" fails because 3400 ≥ 2000, and "5 km" fails
        // because 5000 > 3400.
        assertTrue(label[0] + " for " + half, metres <= half && half < 2 * metres);

        // Zoomed out to a span of the whole globe, draw hands no label to drawText.
        mapView().getController().zoomToSpan(180000000, 360000000);
        label[0] = null;
        scaleBar.draw(canvas, mapView(), false);
        assertEquals(null, label[0]);
    }
}
