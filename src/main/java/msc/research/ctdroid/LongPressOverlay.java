/*
 * Handles touches held longer than 800 ms on the map. The touched pixel becomes a latitude and
 * longitude, which GridConverter receives in radians and projects to the "TM" grid. The results
 * are then read back from GridConverter's static gridEasting and gridNorthing fields. Depending on
 * preferences, a toast shows the grid and map coordinates, plus the 1:50K sheet when SheetIndex
 * finds one, and a waypoint may be stored.
 */
package msc.research.ctdroid;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import msc.research.database.WaypointStore;
import msc.research.geo.MapSheet;
import msc.research.geo.SheetIndex;

import org.locationtech.proj4j.units.Units;

///////////////////////////////////////////////////////////////
//Custom overlay to deal with long presses on the map canvas.
///////////////////////////////////////////////////////////////
class LongPressOverlay extends Overlay {

	private Context context;
	private SharedPreferences prefs;
	WaypointStore store;

	public LongPressOverlay(Context con) {
		context = con;

		prefs = PreferenceManager.getDefaultSharedPreferences(context);

		store = new WaypointStore(context);
		// The waypoint store is opened once, when the overlay is built.
		store.open();
	}

	private void saveCurrentPoint() {
		// No coordinates are passed here, only a provider, an accuracy and the context.
		GridConverter.createWaypoint("CUSTOM", "-1", context);

	}

	// Override onTouch so that long presses display coordinates using the selected
	// projection and ellipsoid for the country

	public boolean onTouchEvent(MotionEvent e, MapView mapView) {

		// The press length is known only when the finger lifts, since the event then carries both
		// its down time and its own time.
		if (e.getAction() == MotionEvent.ACTION_UP) {
			long duration;

			duration = e.getEventTime() - e.getDownTime();

			// A press that goes down at 1000 ms and lifts at 1900 ms lasts 900, so it is handled.
			// A press of exactly 800 ms is ignored.
			if (duration > 800) {
				GeoPoint g = mapView.getProjection().fromPixels(
						(int) e.getX(), (int) e.getY());

				// GridConverter keeps its context in a static field, which is set before its
				// static methods are called.
				GridConverter.appContext = context;

				// GeoPoint stores microdegrees, so 51500000 divided by 1E6 gives 51.5.
				double dlat = g.getLatitudeE6() / 1E6;
				double dlon = g.getLongitudeE6() / 1E6;

				// dlat and dlon are turned into radians for the conversion. The toasts
				// show the unchanged map values instead.
				dlat = Units.convert(dlat, Units.DEGREES, Units.RADIANS);
				dlon = Units.convert(dlon, Units.DEGREES, Units.RADIANS);

				GridConverter.convertWithSelectedParams(dlat, dlon, 0, true);
				GridConverter.projectToGrid("TM");

				// The default is true, so the toast appears unless the preference is turned off.
				if (prefs.getBoolean("xyonlongpress", true) == true) {
					String sheets = prefs.getString("param", "");
					SheetIndex sheetFinder = new SheetIndex(sheets);

					MapSheet sheet = sheetFinder.findSheet(
							GridConverter.gridEasting,
							GridConverter.gridNorthing);

					// With no matching sheet the toast drops the sheet line.
					if (sheet != null) {

						Toast.makeText(context, "x: "
								+ GridConverter.gridEasting + ", y: "
								+ GridConverter.gridNorthing + "\nlat: "
								+ g.getLatitudeE6() / 1E6 + ", lon: "
								+ g.getLongitudeE6() / 1E6
								+ "\n1:50K Sheet: " + sheet.getName() + " - "
								+ sheet.getNumber(), Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(context, "x: "
								+ GridConverter.gridEasting + ", y: "
								+ GridConverter.gridNorthing + "\nlat: "
								+ g.getLatitudeE6() / 1E6 + ", lon: "
								+ g.getLongitudeE6() / 1E6, Toast.LENGTH_LONG).show();
					}

				}

				// The default is false, so nothing is saved unless the user enables it.
				if (prefs.getBoolean("prompttosave", false) == true) {

					// Stores a waypoint with provider CUSTOM and accuracy "-1".
					saveCurrentPoint();

				}
			}

		}
		// Returning false leaves the event unconsumed, so the map and other overlays still receive
		// it.
		return false;
	}

}
