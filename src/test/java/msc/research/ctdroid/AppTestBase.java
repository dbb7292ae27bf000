/*
 * Gives the app's tests one Robolectric set-up and a set of helpers. Before each test it grants
 * the location and storage permissions, mounts external storage, enables both location providers,
 * stores "SLD99+TM" as the "param" preference and loads GridConverter's SLD99 parameters. Each
 * test therefore starts from that grid unless it rewrites the preference itself. The helpers build
 * Location objects, start activities through the full lifecycle, follow intents the app sent, read
 * TextViews, drain the main looper and reach the latest alert dialog.
 */
package msc.research.ctdroid;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

/** Shared set-up of the app's tests: permissions granted, both providers on, storage mounted. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /** WGS84 reference point in Colombo, see shared/JOBS.md. */
    static final double LAT = 6.9271, LON = 79.8612, H = 10;

    Application app;
    SharedPreferences prefs;

    @Before
    public void setUpApp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        providers(true, true);
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // commit writes synchronously, so the value is in place before the parameters are loaded
        // and before any activity reads it.
        prefs.edit().putString("param", "SLD99+TM").commit();
        // Loads the SLD99 parameters directly, so GridConverter's static state matches the stored
        // preference even in tests that never start an activity.
        GridConverter.loadSld99Params();
    }

    ShadowLocationManager locationShadow() {
        return shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    }

    /**
     * Tests call this again to switch a provider off before a screen opens.
     */
    void providers(boolean gps, boolean network) {
        locationShadow().setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        locationShadow().setProviderEnabled(LocationManager.NETWORK_PROVIDER, network);
    }

    /**
     * Every built Location has a 4 m accuracy and the current time; the GPS screen shows that
     * accuracy as "4.0m".
     */
    static Location fix(String provider, double lat, double lon, double height) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAltitude(height);
        location.setAccuracy(4f);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /**
     * setup() runs create, start, postCreate, resume and visible, so the returned activity is
     * fully shown.
     */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** Starts the activity that the app sent with startActivity, as the system would. */
    Activity startNext() {
        // Takes the next intent off the shadow's queue, so a second call sees the following one; a
        // null result makes next.getComponent() throw.
        Intent next = shadowOf(app).getNextStartedActivity();
        try {
            return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        } catch (ClassNotFoundException e) {
            // Turns the checked exception into a test failure.
            throw new AssertionError(e);
        }
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void idle() {
        // Runs every task queued on the main looper, so posted work finishes before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks an item of the waypoint list's row menu for the row with this id. */
    static void rowItem(WaypointOverview list, int itemId, long rowId) {
        // Only the row id is real; the target view is null and the position 0.
        final AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, 0, rowId);
        // The anonymous subclass overrides getMenuInfo to hand over the info built above.
        list.onContextItemSelected(new RoboMenuItem(itemId) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        });
    }

    static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String dialogMessage() {
        // String.valueOf turns a null message into the text "null" instead of throwing.
        return String.valueOf(shadowOf(latestDialog()).getMessage());
    }
}
