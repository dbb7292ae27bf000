/*
 * Shows stored waypoints and the device's live position as pin overlays on a Google Maps MapView,
 * with an AppCompatDelegate supplying the toolbar. onCreate takes one of three paths from the
 * launching intent: one stored waypoint by index, one point passed as comma-separated text from
 * the converter, or, with no extras, the cached fix plus live tracking and all stored waypoints.
 * Rows read from WaypointStore go into overlays chosen by their provider column (GPS, NETWORK,
 * anything else as custom), and a fourth overlay holds the current location. The show methods
 * replace the map's overlay list and zoom to fit it, while LocationUpdateListener keeps the
 * current location overlay and lastLocation up to date and the options menu switches overlays and
 * map modes.
 */
package msc.research.ctdroid;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatCallback;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.List;
import java.util.StringTokenizer;

import msc.research.database.WaypointStore;

import org.locationtech.proj4j.units.Units;

public class GoogleMapsActivity extends MapActivity implements AppCompatCallback {
    private LocationManager locationManager;
    private LocationListener locationListener;
    /**
     * Set only by startLocationUpdates and read by onResume and onProviderDisabled; null means
     * tracking was never started.
     */
    private String provider;
    private MapView mapView;
    private MapController mapController;
    /**
     * Scratch values rebuilt by every loader and location callback, so they only hold the last
     * point built.
     */
    private GeoPoint currentPoint;
    private OverlayItem currentItem;
    /**
     * Newest fix from LocationUpdateListener; the Waypoint menu item does nothing while it is
     * null.
     */
    private Location lastLocation;
    /**
     * The map view's own overlay list, so adding to or clearing it changes what is drawn.
     */
    private List<Overlay> overlays;
    private WaypointOverlay gpsOverlay;
    private WaypointOverlay networkOverlay;
    private WaypointOverlay customOverlay;
    private WaypointOverlay currentLocationOverlay;
    /**
     * Static, so shared by all instances; onCreate resets them to false, the load methods set them
     * to true, and nothing else clears them. The showGps/Network/CustomWaypoints methods test
     * these flags, while the menu tests overlay sizes.
     */
    private static boolean hasGpsWaypoints;
    private static boolean hasNetworkWaypoints;
    private static boolean hasCustomWaypoints;
    private WaypointStore waypointStore;
    /**
     * Last cursor opened by loadWaypoint or loadAllWaypoints; loadAllWaypoints and onDestroy close
     * it.
     */
    private Cursor cursor;
    /**
     * Installs the content view and toolbar, since MapActivity is a plain Activity and has no
     * AppCompat support of its own.
     */
    private AppCompatDelegate delegate;
    /**
     * Cleared on newer Android versions so onCreate skips all intent handling and location
     * tracking.
     */
    private boolean supported = true;
    @Override
    public void onCreate(Bundle savedInstanceState) {
		// finish() does not end onCreate, so views, overlays and the store are still set up below;
		// only the supported flag keeps the rest from running.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O){
			Toast toast = Toast.makeText(getApplicationContext(), "Download and use the app 'PLACE' for map view. Due to technical limitations, CTDROID map view is only" +
					" available for older devices having android 7 or less.",   Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
			toast.show();
			supported=false;
			this.finish();
		}
		// Location calls later in this class catch SecurityException, since the permission may
		// still be missing when they run.
		UiHelper.requestLocationPermission(GoogleMapsActivity.this, this);
        super.onCreate(savedInstanceState);
        // The delegate is created after super.onCreate and before any layout call so that the
        // content view and toolbar go through it.
        delegate = AppCompatDelegate.create(this, this);
        delegate.onCreate(savedInstanceState);
        delegate.setContentView(R.layout.mapview);
        Toolbar toolbar = (Toolbar)findViewById(R.id.my_toolbar);
        delegate.setSupportActionBar(toolbar);
        //initialize the map view
        hasNetworkWaypoints = false;
        hasGpsWaypoints = false;
        hasCustomWaypoints = false;
        mapView = (MapView) findViewById(R.id.map_view);
        mapView.setBuiltInZoomControls(true);
        mapView.setSatellite(false);
        mapController = mapView.getController();
        overlays = mapView.getOverlays();
        Drawable drawableRed = getResources().getDrawable(R.drawable.pin1_72_red);
        Drawable drawableGrn = getResources().getDrawable(R.drawable.pin1_72_green);
        Drawable drawableBlu = getResources().getDrawable(R.drawable.pin1_72_blue);
        Drawable drawablePrp = getResources().getDrawable(R.drawable.pin1_72_purple);
        // Red marks the current location, green GPS, blue network and purple custom waypoints.
        currentLocationOverlay = new WaypointOverlay(drawableRed, GoogleMapsActivity.this);
        gpsOverlay = new WaypointOverlay(drawableGrn, GoogleMapsActivity.this);
        networkOverlay = new WaypointOverlay(drawableBlu, GoogleMapsActivity.this);
        customOverlay = new WaypointOverlay(drawablePrp,GoogleMapsActivity.this);
        //initialize the database connection
        this.waypointStore = new WaypointStore(this);
        waypointStore.open();
        // enable location listener
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        locationListener = new LocationUpdateListener();
        if (supported) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // A missing or non-long index reads as -1, and then nothing is loaded or shown.
                if (extras.containsKey("WAYPOINT_INDEX")) {
                    long waypointIndex = extras.getLong("WAYPOINT_INDEX", -1);
                    if (waypointIndex != -1) {
                        loadWaypoint(waypointIndex);
                        showAllOverlays();
                    }
                    // Removed after use so later reads of the intent don't find it.
                    getIntent().removeExtra("WAYPOINT_INDEX");
                } else if (extras.containsKey("WAYPOINT_FROM_CONVERTER")) // Receives data from converter
                {
                    try {
                        String extraData = extras.getString("WAYPOINT_FROM_CONVERTER");
                        // Expects at least five comma-separated numbers in the order latitude,
                        // longitude, grid X, grid Y, height; extra tokens are ignored, and
                        // StringTokenizer skips empty fields, so "1,,2,3,4,5" still counts as
                        // five.
                        StringTokenizer st = new StringTokenizer(extraData, ",");
                        if (st.countTokens() < 5) {
                            getIntent().removeExtra("WAYPOINT_FROM_CONVERTER");
                            showToast("Cannot draw waypoint! Data is not in correct format!");
                            // Leaving here skips the waypointStore.close() at the end of onCreate;
                            // onDestroy closes the store later.
                            return;
                        }
                        final double latitude = Double.parseDouble(st.nextElement().toString());
                        final double longitude = Double.parseDouble(st.nextElement().toString());
                        final double gridX = Double.parseDouble(st.nextElement().toString());
                        final double gridY = Double.parseDouble(st.nextElement().toString());
                        final double gridH = Double.parseDouble(st.nextElement().toString());
                        // Degrees become integer microdegrees, truncated toward zero: 51.5 gives
                        // 51500000 and -0.1234567 gives -123456.
                        currentPoint = new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
                        currentItem = new OverlayItem(currentPoint, "Custom Waypoint", "Lat: " + latitude + "\r\n" + "Lon: " + longitude + "\r\n" + "\nX: " + gridX + "\r\n" + "Y: " + gridY + "\r\n" +
                                "H: " + gridH);
                        getIntent().removeExtra("WAYPOINT_FROM_CONVERTER");
                        customOverlay.refresh();
                        customOverlay.addItem(currentItem);
                        // The converter path never sets hasCustomWaypoints, so it uses
                        // showCustomOverlay, which checks the overlay size instead.
                        showCustomOverlay();
                    } catch (Exception e) {
                        showToast(e.toString());
                    }
                }
            } else {
                // show location if available
                showLastKnownLocation();
                // start location tracking
                startLocationUpdates();
                // zoom into current location if available
                showCurrentLocation();
                // Fills the waypoint overlays without showing them; the menu items put them on the
                // map.
                loadAllWaypoints();
                mapView.getOverlays().add(new ScaleBarOverlay(this));
                mapView.getOverlays().add(new LongPressOverlay(this));
            }
        }
        // Later reads go through loadAllWaypoints, which reopens the store itself.
        waypointStore.close();
    }
    /**
     * Required by MapActivity. While no route is displayed, which is always here,
     * showLastKnownLocation reads the cached fix.
     */
    protected boolean isRouteDisplayed() {
        return false;
    }
    /**
     * Returning null leaves action mode creation to the delegate; the two callbacks below need no
     * handling.
     */
    @Override
    public ActionMode onWindowStartingSupportActionMode(ActionMode.Callback callback) {
        return null;
    }
    @Override
    public void onSupportActionModeStarted(ActionMode mode) {
    }
    @Override
    public void onSupportActionModeFinished(ActionMode mode)
    {

    }
    @Override
    protected void onDestroy() {
        // close database connection, views, and listeners
        waypointStore.close();
        mapView.destroyDrawingCache();
        mapView.removeAllViews();
        // Stays null when no loader ran, as on the converter path.
        if (cursor != null)
            cursor.close();
        overlays.clear();
        currentLocationOverlay.refresh();
        gpsOverlay.refresh();
        networkOverlay.refresh();
        customOverlay.refresh();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            locationManager.removeUpdates(locationListener);
        super.onDestroy();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.listmenu_mapview, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Saves a waypoint from the newest live fix, passing its provider in upper case and
            // its accuracy as text.
            case R.id.waypoint:
                if (lastLocation != null) {
                    GridConverter.createWaypoint(lastLocation.getProvider().toUpperCase(), "" + lastLocation.getAccuracy(), GoogleMapsActivity.this);
                }
                return true;
            case R.id.current_loc:
                // Each display item flips its check mark, but the action below runs the same way
                // whether it was checked or not.
                if (item.isChecked()) {
                    item.setChecked(false);
                } else {
                    item.setChecked(true);
                }
                showCurrentLocation();
                return true;
            case R.id.custom_waypoints:
                if (item.isChecked()) {
                    item.setChecked(false);
                } else {
                    item.setChecked(true);
                }
                // Reloads from the store so the size test sees current rows; the overlay size, not
                // the static flag, decides between plotting and the toast.
                loadAllWaypoints();
                if (customOverlay.size() > 0) {
                    loadAllWaypoints();
                    showCustomWaypoints();
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), "No CUSTOM waypoints in the database to plot!", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                    toast.show();
                }
                return true;
            case R.id.gps_waypoints:
                if (item.isChecked()) {
                    item.setChecked(false);
                } else {
                    item.setChecked(true);
                }
                loadAllWaypoints();
                if (gpsOverlay.size() > 0) {
                    showGpsWaypoints();
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), "No GPS waypoints in the database to plot!", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                    toast.show();
                }
                return true;
            case R.id.network_waypoints:
                if (item.isChecked()) {
                    item.setChecked(false);
                } else {
                    item.setChecked(true);
                }
                loadAllWaypoints();
                if (networkOverlay.size() > 0) {
                    showNetworkWaypoints();
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), "No NETWORK waypoints in the database to plot!", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                    toast.show();
                }
                return true;

            case R.id.all_waypoints:
                if (item.isChecked()) {
                    item.setChecked(false);
                } else {
                    item.setChecked(true);
                }
                loadAllWaypoints();
                showAllOverlays();
                return true;

            case R.id.traffic_view:
                if (item.isChecked()) {
                    item.setChecked(false);
                } else {
                    item.setChecked(true);
                }
                // Always turns traffic on; only the map_view item turns it off again, together
                // with satellite mode.
                mapView.setTraffic(true);
                return true;
            case R.id.satellite_view:
                if (item.isChecked()) {
                    item.setChecked(false);
                } else {
                    item.setChecked(true);
                }
                mapView.setSatellite(true);
                return true;
            case R.id.map_view:
                if (item.isChecked()) {
                    item.setChecked(false);
                } else {
                    item.setChecked(true);
                }
                mapView.setSatellite(false);
                mapView.setTraffic(false);
                return true;
        }
        // Unknown item ids are also reported as handled.
        return true;
    }
    @Override
    protected void onPause() {
        super.onPause();
        // stop location updates
        locationManager.removeUpdates(locationListener);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Live tracking, once startLocationUpdates has chosen a provider, starts again here.
        if (provider != null)
            startLocationUpdates();
    }
    /**
     * Start listening for change in location
     */
    private void startLocationUpdates() {
        try {
            Criteria criteria = new Criteria();
            // An empty Criteria accepts any provider, and enabledOnly=false allows a disabled one
            // to be picked; an enabled GPS then replaces that pick. Each request follows a
            // removeUpdates, so the listener is registered with one provider at a time.
            provider = locationManager.getBestProvider(criteria, false);
            locationManager.removeUpdates(locationListener);
            // Min time 0 and min distance 0 ask for every update the provider delivers.
            locationManager.requestLocationUpdates(provider, 0, 0, locationListener);
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                locationManager.removeUpdates(locationListener);
                provider = LocationManager.GPS_PROVIDER;
                locationManager.requestLocationUpdates(provider, 0, 0, locationListener);
            }
        } catch (SecurityException e) {
            showToast(e.toString());
        } catch (Exception e) {
            showToast(e.toString());
        }
    }
    /**
     * Show a toast with the given message
     *
     * @param message the message to display
     */
    private void showToast(String message) {
        Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
        toast.show();
    }
    /**
     * Load a single stored waypoint into the overlay of its provider
     */
    private void loadWaypoint(long position) {
        cursor = this.waypointStore.findById(position);
        if (cursor.moveToFirst()) {
            String id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
            String latitude = cursor.getString(cursor.getColumnIndexOrThrow("latitude"));
            String longitude = cursor.getString(cursor.getColumnIndexOrThrow("longitude"));
            String easting = cursor.getString(cursor.getColumnIndexOrThrow("gridx"));
            String northing = cursor.getString(cursor.getColumnIndexOrThrow("gridy"));
            String height = cursor.getString(cursor.getColumnIndexOrThrow("gridh"));
            String accuracy = cursor.getString(cursor.getColumnIndexOrThrow("accuracy"));
            String description = cursor.getString(cursor.getColumnIndexOrThrow("description"));
            String time = cursor.getString(cursor.getColumnIndexOrThrow("time"));
            String fix = cursor.getString(cursor.getColumnIndexOrThrow("provider"));
            String ctid = cursor.getString(cursor.getColumnIndexOrThrow("ctid"));
            // Stored coordinates may carry an N or E marker, removed before parsing; parseDouble
            // throws NumberFormatException on any other text left in the string.
            latitude = latitude.replace("N", "");
            longitude = longitude.replace("E", "");
            double lat = Double.parseDouble(latitude);
            double lon = Double.parseDouble(longitude);
            currentPoint = new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
            currentItem = new OverlayItem(currentPoint, "Waypoint taken on " + time, "Provider: " + fix + "\r\n" + "Accuracy: " + accuracy +
                    "\r\n" + "CTID: " + ctid + "\r\n" + "Index: " + id + "\r\n" + "\nX: " + easting + "\r\n" + "Y: " +
                    northing + "\r\n" + "H: " + height + "\r\n" + "\nLat: " + lat + "\r\n" + "Lon: " + lon + "\r\n" +
                    "\nDescription: "+description);
            // The provider column picks the overlay, ignoring case; any value other than GPS or
            // NETWORK goes to the custom overlay.
            if (fix.equalsIgnoreCase("GPS")) {
                gpsOverlay.addItem(currentItem);
                hasGpsWaypoints = true;
            } else if (fix.equalsIgnoreCase("NETWORK")) {
                networkOverlay.addItem(currentItem);
                hasNetworkWaypoints = true;
            } else {
                customOverlay.addItem(currentItem);
                hasCustomWaypoints = true;
            }
        }
    }
    /**
     * Load all stored waypoints into the overlays of their providers
     */
    private void loadAllWaypoints() {
        // Opens and closes its own store connection so menu handlers can call it after onCreate
        // has closed the store.
        waypointStore.open();
        // Only the newest cursor is kept; the previous one is closed before it is replaced.
        if (cursor != null)
            cursor.close();
        cursor = waypointStore.getAll();
        // An empty table still refreshes all three overlays and leaves the flags as they were.
        boolean noData = !cursor.moveToFirst();
        gpsOverlay.refresh();
        networkOverlay.refresh();
        customOverlay.refresh();
        if (!noData) {
            do {
                String id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                String latitude = cursor.getString(cursor.getColumnIndexOrThrow("latitude"));
                String longitude = cursor.getString(cursor.getColumnIndexOrThrow("longitude"));
                String easting = cursor.getString(cursor.getColumnIndexOrThrow("gridx"));
                String northing = cursor.getString(cursor.getColumnIndexOrThrow("gridy"));
                String height = cursor.getString(cursor.getColumnIndexOrThrow("gridh"));
                String accuracy = cursor.getString(cursor.getColumnIndexOrThrow("accuracy"));
                String description = cursor.getString(cursor.getColumnIndexOrThrow("description"));
                // Unlike loadWaypoint, this also reads the code column and shows it in the item
                // text.
                String code = cursor.getString(cursor.getColumnIndexOrThrow("code"));
                String time = cursor.getString(cursor.getColumnIndexOrThrow("time"));
                String fix = cursor.getString(cursor.getColumnIndexOrThrow("provider"));
                String ctid = cursor.getString(cursor.getColumnIndexOrThrow("ctid"));
                latitude = latitude.replace("N", "");
                longitude = longitude.replace("E", "");
                double lat = Double.parseDouble(latitude);
                double lon = Double.parseDouble(longitude);
                currentPoint = new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
                currentItem = new OverlayItem(currentPoint, "Waypoint taken on " + time, "Provider: " + fix + "\r\n" + "Accuracy: " + accuracy +
                        "\r\n" + "CTID: " + ctid + "\r\n" + "Index: " + id + "\r\n" + "\nX: " + easting + "\r\n" + "Y: " + northing + "\r\n" +
                        "H: " + height + "\r\n" + "\nLat: " + lat + "\r\n" + "Lon: " + lon + "\r\n" + "Code: " + code+
                                "\r\n" + "\nDescription: "+description);
                if (fix.equalsIgnoreCase("GPS")) {
                    gpsOverlay.addItem(currentItem);
                    hasGpsWaypoints = true;
                } else if (fix.equalsIgnoreCase("NETWORK")) {
                    networkOverlay.addItem(currentItem);
                    hasNetworkWaypoints = true;
                } else {
                    customOverlay.addItem(currentItem);
                    hasCustomWaypoints = true;
                }
            } while (cursor.moveToNext());
        }
        waypointStore.close();
    }
    /**
     * Displays a toast with the given message
     *
     * @param message the message to display, ignored when empty
     */
    private void showMessage(String message) {
        if (message != "") {
            Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
        }
    }
    /**
     * try to get the last know location
     */
    private void showLastKnownLocation() {
        // With neither GPS nor network enabled, a dialog is shown and no listener is registered,
        // so the current location overlay stays as it was.
        boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (!isGpsEnabled && !isNetworkEnabled) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("No Location Provider!").setMessage("Enable at least one provider! \n(Network or GPS)").show();
            return;
        }
        Location location = null;
        // Local label that shadows the provider field; it only feeds the item text.
        String provider = "";
        try {
            // the last known location is read while no route is displayed
            if (!isRouteDisplayed()) {
                if (isGpsEnabled) {
                    location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    locationManager.removeUpdates(locationListener);
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
                    provider = "GPS";
                }
                // Falls back when GPS is off or had no cached fix; the label and listener switch
                // to NETWORK even when isNetworkEnabled is false, and then location stays null.
                if (location == null) {
                    if (isNetworkEnabled)
                        location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    provider = "NETWORK";
                    locationManager.removeUpdates(locationListener);
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
                }
            }
            if (location != null) {
                int latitude = (int) (location.getLatitude() * 1E6);
                int longitude = (int) (location.getLongitude() * 1E6);
                currentPoint = new GeoPoint(latitude, longitude);
                GridConverter.appContext = GoogleMapsActivity.this;
                // GridConverter takes radians, so degrees are converted first; its projected
                // results come back through its static gridEasting, gridNorthing and gridHeight
                // fields, so they are read right after projectToGrid.
                GridConverter.convertWithSelectedParams(Units.convert(location.getLatitude(), Units.DEGREES, Units.RADIANS),
                        Units.convert(location.getLongitude(), Units.DEGREES, Units.RADIANS),
                        location.getAltitude(), true);

                GridConverter.projectToGrid("TM");
                currentItem = new OverlayItem(currentPoint, "You Were Here (Old Fix!)", "Provider: " + provider + "\r\n" +
                        "Accuracy: " + location.getAccuracy() + "m" + "\r\n" + "X: " + GridConverter.gridEasting + "m" + "\r\n" + "Y: " + GridConverter.gridNorthing +
                        "m" + "\r\n" + "H: " + GridConverter.gridHeight);
                currentLocationOverlay.refresh();
                this.currentLocationOverlay.addItem(currentItem);
            } else {
                Toast toast = Toast.makeText(getApplicationContext(), "Waiting for a location fix...", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                toast.show();
            }
        } catch (SecurityException ex) {
            showToast(ex.toString());
        } catch (Exception ex) {
            showToast(ex.toString());
        }

    }
    /**
     * Show all gps tagged waypoints on map
     */
    private void showGpsWaypoints() {
        // Clears every overlay first, so only the GPS pins and the overlays zoomToFit appends
        // remain; the static flag, not the overlay size, decides whether to plot.
        overlays.clear();
        if (hasGpsWaypoints) {
            overlays.add(gpsOverlay);
            zoomToFit(new WaypointOverlay[]{gpsOverlay});
        } else {
            Toast toast = Toast.makeText(getApplicationContext(), "Sorry! No GPS waypoints available to plot", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
        }
        mapView.invalidate();
    }
    /**
     * Show waypoints tagged by network on map
     */
    private void showNetworkWaypoints() {
        overlays.clear();
        if (hasNetworkWaypoints) {
            overlays.add(networkOverlay);
            zoomToFit(new WaypointOverlay[]{networkOverlay});
        } else {
            Toast toast = Toast.makeText(getApplicationContext(), "Sorry! No NETWORK waypoints available to plot", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
        }
        mapView.invalidate();
    }
    /**
     * Show waypoints entered from grid converter
     */
    private void showCustomWaypoints() {
        overlays.clear();
        if (hasCustomWaypoints) {
            overlays.add(customOverlay);
            zoomToFit(new WaypointOverlay[]{customOverlay});
        } else {
            Toast toast = Toast.makeText(getApplicationContext(), "Sorry! No CUSTOM waypoints available to plot", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
        }
        mapView.invalidate();
    }
    /**
     * Show the current location overlay on map
     */
    private void showCurrentLocation() {
        // Clears the list even with no fix, and then the map shows no overlays and is not moved.
        overlays.clear();
        if (currentLocationOverlay.size() > 0) {
            overlays.add(currentLocationOverlay);
            zoomToFit(new WaypointOverlay[]{currentLocationOverlay});
            mapView.invalidate();
        }
    }
    /**
     * Show the custom waypoint overlay if it holds any items
     */
    private void showCustomOverlay() {
        // Unlike showCustomWaypoints, this checks the overlay size rather than the static flag and
        // shows no toast when it is empty.
        overlays.clear();
        if (customOverlay.size() > 0) {
            overlays.add(customOverlay);
            zoomToFit(new WaypointOverlay[]{customOverlay});
            mapView.invalidate();
        }
    }
    /**
     * Show all waypoint overlays together with the current location
     */
    private void showAllOverlays() {
        // Adds network, GPS, custom and then current location, so the current location overlay
        // comes after the waypoint overlays; zoomToFit covers all four, and empty ones add nothing
        // to the bounds.
        overlays.clear();
        if (hasNetworkWaypoints) {
            overlays.add(networkOverlay);
        }
        if (hasGpsWaypoints) {
            overlays.add(gpsOverlay);
        }
        if (hasCustomWaypoints) {
            overlays.add(customOverlay);
        }
        if (currentLocationOverlay.size() > 0) {
            overlays.add(currentLocationOverlay);
        }
        zoomToFit(new WaypointOverlay[]{networkOverlay, gpsOverlay, currentLocationOverlay, customOverlay});
        mapView.invalidate();
    }
    /**
     * Zoom and center the map so that all items of the given overlays are visible
     *
     * @param waypointItems the overlays whose items should fit on screen
     */
    private void zoomToFit(WaypointOverlay[] waypointItems) {
        // Bounds start at opposite int extremes so the first item sets both min and max.
        int minLatitude = Integer.MAX_VALUE;
        int maxLatitude = Integer.MIN_VALUE;
        int minLongitude = Integer.MAX_VALUE;
        int maxLongitude = Integer.MIN_VALUE;
        // Spans never fall below 5000 microdegrees (0.005 degrees). For example, items at latitude
        // 10000000 and 10002000 give a span of max(2000, 5000) = 5000 and a center of 10001000.
        int latitudeSpan = 5000;
        int longitudeSpan = 5000;
        for (int i = 0; i < waypointItems.length; i++) {
            for (int j = 0; j < waypointItems[i].size(); j++) {
                int latitude = waypointItems[i].getItem(j).getPoint().getLatitudeE6();
                int longitude = waypointItems[i].getItem(j).getPoint().getLongitudeE6();
                maxLatitude = Math.max(latitude, maxLatitude);
                minLatitude = Math.min(latitude, minLatitude);
                maxLongitude = Math.max(longitude, maxLongitude);
                minLongitude = Math.min(longitude, minLongitude);
                latitudeSpan = Math.max(maxLatitude - minLatitude, latitudeSpan);
                longitudeSpan = Math.max(maxLongitude - minLongitude, longitudeSpan);
            }
        }
        // With no items, the bounds stay at the int extremes and the map keeps its view. Real
        // coordinates cannot overflow here: longitudes sum to at most 360000000.
        if (minLatitude <= maxLatitude) {
            mapController.zoomToSpan(latitudeSpan, longitudeSpan);
            GeoPoint point = new GeoPoint((maxLatitude + minLatitude) / 2, (maxLongitude + minLongitude) / 2);
            mapController.animateTo(point);
        }
        // Appended on every call, even when nothing was zoomed, so they follow the overlays the
        // caller just added.
        mapView.getOverlays().add(new ScaleBarOverlay(this));
        mapView.getOverlays().add(new LongPressOverlay(this));
    }
    /**
     * Inner class, so it writes the activity's fields directly; startLocationUpdates,
     * showLastKnownLocation and onProviderEnabled register it, and onPause removes it.
     */
    public class LocationUpdateListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            try {
                // Stored first so the Waypoint menu item has the fix even if the grid conversion
                // below throws.
                lastLocation = location;
                int latitude = (int) (location.getLatitude() * 1E6);
                int longitude = (int) (location.getLongitude() * 1E6);
                GeoPoint point = new GeoPoint(latitude, longitude);
                GridConverter.appContext = GoogleMapsActivity.this;
                GridConverter.convertWithSelectedParams(Units.convert(location.getLatitude(), Units.DEGREES, Units.RADIANS),
                        Units.convert(location.getLongitude(), Units.DEGREES, Units.RADIANS),
                        location.getAltitude(), true);
                GridConverter.projectToGrid("TM");
                currentItem = new OverlayItem(point, "You Are Here", "Provider: " + location.getProvider().toUpperCase() + "\r\n" +
                        "Accuracy: " + location.getAccuracy() + "m" + "\r\n" + "X: " + GridConverter.gridEasting + "m" + "\r\n" + "Y: " + GridConverter.gridNorthing + "m" + "\r\n" +
                        "H: " + GridConverter.gridHeight + "m");
                // update overlay
                overlays.remove(currentLocationOverlay);
                currentLocationOverlay.refresh();
                currentLocationOverlay.addItem(currentItem);
                overlays.add(currentLocationOverlay);
                // Zoom to the current location if no waypoint overlays have been selected
                if (!overlays.contains(gpsOverlay) && !overlays.contains(networkOverlay) && !overlays.contains(customOverlay))
                    mapController.animateTo(point);
                mapView.invalidate();
            } catch (Exception e) {
                // Errors go to a short toast, and the listener stays registered for the next fix.
                showMessage("Error: " + e.getMessage());
            }
        }
        @Override
        public void onProviderDisabled(String provider) {
            showMessage(GoogleMapsActivity.this.provider.toUpperCase() + " Disabled");
        }
        @Override
        public void onProviderEnabled(String provider) {
            try {
                // Moves the listener to whichever provider was just enabled, replacing its earlier
                // registration.
                locationManager.removeUpdates(locationListener);
                locationManager.requestLocationUpdates(provider, 0, 0, locationListener);
                showMessage(provider.toUpperCase() + " Enabled");
            } catch (SecurityException ex) {
                showToast(ex.toString());
            }
        }
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }
}
