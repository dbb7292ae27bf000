/*
 * Converts coordinates between WGS84 geographic values and a local grid, keeping every input and
 * result in static fields shared by all callers. A convert method loads a parameter set
 * (Kandawala, SLD99 or custom values read from preferences) into parameters and runs one of four
 * datum shifts in transformCoordinates. projectToGrid then reads the local-datum radians left
 * behind and writes rounded easting and northing. The reverse path runs unprojectFromGrid on the
 * grid fields, and its local-datum radians feed a convert call with toGrid false. createWaypoint
 * saves the current field values through WaypointStore, optionally after a dialog.
 */
package msc.research.ctdroid;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import msc.research.database.WaypointStore;
import msc.research.geodesy.DatumTransform;
import msc.research.geodesy.Ellipsoid;
import msc.research.geodesy.GeodeticPoint;

import org.locationtech.proj4j.ProjCoordinate;
import org.locationtech.proj4j.proj.TransverseMercatorProjection;
import org.locationtech.proj4j.units.Units;

public final class GridConverter {
	
	/**
	 * Must be set before convertWithSelectedParams or any CUSTOM conversion runs, since both read
	 * SharedPreferences through it.
	 */
	public static Context appContext;
	/**
	 * The custom parameter store kept by applyCustomPreferences, reread by transformCoordinates,
	 * projectToGrid and unprojectFromGrid while customParamsActive is true.
	 */
	private static SharedPreferences customPrefs;
	/**
	 * Each value is a decimal string parsed with Double.parseDouble at every use, so a missing key
	 * makes parseDouble(null) throw a NullPointerException. Only the Kandawala set has da and df,
	 * and only the SLD99 set has rx, ry, rz and scale. Methods 1 and 2 therefore need the
	 * Kandawala set loaded, and methods 3 and 4 need the SLD99 set.
	 */
	public static Hashtable<String, String> parameters = new Hashtable<String, String>();
	/**
	 * True from applyCustomPreferences until the next load of a built-in set. Because
	 * readCustomParams itself calls one of those loads, the first reread turns it back to false,
	 * while parameters keep the custom values.
	 */
	private static boolean customParamsActive;
	
	/**
	 * The Raw and Deg fields and elevation hold the WGS84 side of a conversion, whichever
	 * direction ran. The Rad fields and the plain longitude, latitude and height hold the
	 * local-datum side, which projectToGrid reads and unprojectFromGrid writes.
	 */
	public static double longitudeRaw, latitudeRaw;						//in RAD
	public static double longitudeDeg, latitudeDeg;						//in DEG
	public static double longitudeRad, latitudeRad;						//in RAD
	public static double longitude, latitude;								//in DEG
	public static double elevation;
	public static double height;
	/**
	 * In metres. projectToGrid writes them rounded to three decimals and unprojectFromGrid reads
	 * them, so a caller going from grid to geographic sets them first.
	 */
	public static double gridEasting,gridNorthing,gridHeight;
	
	/**
	 * Clearing first drops any SLD99-only keys. Resetting customParamsActive keeps the next
	 * transform from replacing these values with stored custom ones.
	 */
	public static void loadKandawalaParams() {		
		parameters.clear();
		
		parameters.put("Grid", "KANDAWALA+TM");
		parameters.put("Datum", "Kandawala");
		parameters.put("Projection", "TM");
		parameters.put("da", "-860.655");
		parameters.put("df", "-2.8361368E-5");
		parameters.put("dx", "97.0");
		parameters.put("dy", "-787.0");
		parameters.put("dz", "-86.0");	
		parameters.put("central_meridian", "80.77171111");
		parameters.put("latitude_of_origin", "7.000480278");
		parameters.put("scale_factor", "0.9999238418");
		parameters.put("false_easting", "200000.0");
		parameters.put("false_northing", "200000.0");
		
		customParamsActive = false;
	}
	
	/**
	 * This set has no da or df, only the seven values dx through scale that methods 3 and 4 read;
	 * clearing and the flag reset work as in loadKandawalaParams.
	 */
	public static void loadSld99Params() {				
		parameters.clear();
		
		parameters.put("Grid", "SLD99+TM");
		parameters.put("Datum", "SLD99");
		parameters.put("Projection", "TM");	
		parameters.put("dx", "0.293");
		parameters.put("dy", "-766.95");
		parameters.put("dz", "-87.713");
		parameters.put("rx", "-9.487997664795144E-7");
		parameters.put("ry", "-8.217921568117655E-6");
		parameters.put("rz", "-1.6837656715139278E-5");
		parameters.put("scale", "0.039338");
		parameters.put("central_meridian", "80.77171308");
		parameters.put("latitude_of_origin", "7.000471528");
		parameters.put("scale_factor", "0.9999238418");
		parameters.put("false_easting", "500000.0");
		parameters.put("false_northing", "500000.0");
		
		customParamsActive = false;
	}
	
	/**
	 * Picks the parameter set from the "param" preference, compared ignoring case, and toGrid
	 * picks the direction; inputs are radians. For example, "sld99+tm" with toGrid true loads the
	 * SLD99 set and runs method 3, while an empty or unknown value falls through to the Kandawala
	 * set.
	 */
	public static void convertWithSelectedParams (double longitude, double latitude, double height, boolean toGrid) {
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
			if (prefs.getString("param", "").equalsIgnoreCase("KANDAWALA+TM")) {
				loadKandawalaParams();
				if (toGrid) {
					transformCoordinates(1, longitude, latitude, height);			//geo >grid
				} else {
					transformCoordinates(2, longitude, latitude, height);			//grid > geo;
				}
				
			} else if (prefs.getString("param", "").equalsIgnoreCase("SLD99+TM")) {
				loadSld99Params();
				if (toGrid) {
					transformCoordinates(3, longitude, latitude, height);			//geo >grid
				} else {
					transformCoordinates(4, longitude, latitude, height);			//grid > geo;
				}
			} else if	(prefs.getString("param", "").equalsIgnoreCase("CUSTOM")) {
				// This local store shadows the static field. applyCustomPreferences copies it
				// there and builds parameters from it before the datum branch below is chosen.
				SharedPreferences customPrefs = appContext.getSharedPreferences("MyCustomParams", Context.MODE_PRIVATE);
				applyCustomPreferences(customPrefs);
				if (toGrid) {
					// Only the datum value "Kandawala", in any case, or no datum entry takes the
					// da/df path, as in readCustomParams; every other value goes to the
					// seven-parameter path.
					if (customPrefs.getString("datum", "Kandawala").equalsIgnoreCase("Kandawala")) {
						transformCoordinates(1, longitude, latitude, height);			//geo >grid
					} else {
						transformCoordinates(3, longitude, latitude, height);			//geo >grid
					}
				} else {
					if (customPrefs.getString("datum", "Kandawala").equalsIgnoreCase("Kandawala")) {
						transformCoordinates(2, longitude, latitude, height);			//grid > geo;
					} else {
						transformCoordinates(4, longitude, latitude, height);			//grid > geo;
					}					
				}
			} else {
				loadKandawalaParams();
				if (toGrid) {
					transformCoordinates(1, longitude, latitude, height);			//geo >grid
				} else {
					transformCoordinates(2, longitude, latitude, height);			//grid > geo;
				}		
			}
 		} catch (Exception e) {
 			// Any exception is only printed, so the static outputs keep whatever they held before.
 			e.printStackTrace();
 		}
	
	}
	
	/*
	 * Perform geographical to geographical conversion
	 * input and output are radians
	 */	
	public static void convertWithParam (double longitude, double latitude, double height, boolean toGrid, String datumParam) {
		try {
			// Same dispatch as convertWithSelectedParams, but driven by datumParam instead of the
			// stored preference; a null datumParam throws before any branch and is caught below.
			if (datumParam.equalsIgnoreCase("KANDAWALA+TM")) {
				loadKandawalaParams();
				if (toGrid) {
					transformCoordinates(1, longitude, latitude, height);			//geo >grid
				} else {
					transformCoordinates(2, longitude, latitude, height);			//grid > geo;
				}
				
			} else if (datumParam.equalsIgnoreCase("SLD99+TM")) {
				loadSld99Params();
				if (toGrid) {
					transformCoordinates(3, longitude, latitude, height);			//geo >grid
				} else {
					transformCoordinates(4, longitude, latitude, height);			//grid > geo;
				}
			} else if	(datumParam.equalsIgnoreCase("CUSTOM")) {
				SharedPreferences customPrefs = appContext.getSharedPreferences("MyCustomParams", Context.MODE_PRIVATE);
				applyCustomPreferences(customPrefs);
				if (toGrid) {
					if (customPrefs.getString("datum", "Kandawala").equalsIgnoreCase("Kandawala")) {
						transformCoordinates(1, longitude, latitude, height);			//geo >grid
					} else {
						transformCoordinates(3, longitude, latitude, height);			//geo >grid
					}
				} else {
					if (customPrefs.getString("datum", "Kandawala").equalsIgnoreCase("Kandawala")) {
						transformCoordinates(2, longitude, latitude, height);			//grid > geo;
					} else {
						transformCoordinates(4, longitude, latitude, height);			//grid > geo;
					}					
				}
			} else {
				loadKandawalaParams();
				if (toGrid) {
					transformCoordinates(1, longitude, latitude, height);			//geo >grid
				} else {
					transformCoordinates(2, longitude, latitude, height);			//grid > geo;
				}		
			}
 		} catch (Exception e) {
 			e.printStackTrace();
 		}
	
	}
	
	/**
	 * Runs one of four shifts: 1 is WGS84 to the Kandawala set, 2 its inverse, 3 is WGS84 to the
	 * SLD99 set, 4 its inverse; any other number changes nothing beyond the custom reread. Each
	 * case stores its inputs first and its results last, so a failure midway leaves the inputs
	 * updated and the old results in place.
	 */
	private static void transformCoordinates(int transformationMethod, double longitude, double latitude, double height) {
		try  {
			// Rebuilds parameters from the stored custom values, so values saved since the last
			// load take effect.
			if (customParamsActive) {
				readCustomParams(getPreferences());
			}
			switch (transformationMethod) {
			case 1:
			{
				GridConverter.latitudeRaw = latitude;
				GridConverter.longitudeRaw = longitude;
				GridConverter.latitudeDeg = Units.convert(latitude, Units.RADIANS, Units.DEGREES);
				GridConverter.longitudeDeg = Units.convert(longitude, Units.RADIANS, Units.DEGREES);
				GridConverter.elevation = height;

				// The point is built latitude first. convertDatum receives the source ellipsoid's
				// constants with the five shift values, and the returned point supplies the
				// local-datum outputs.
				GeodeticPoint gpgc = new GeodeticPoint(GridConverter.latitudeRaw, GridConverter.longitudeRaw, GridConverter.elevation);

				//Call conversion routine		
				GeodeticPoint gpgInKandawala = gpgc.convertDatum(gpgc,
						6378137.0,		//a WGS84
						0.0033528106718309896,		//flat
						0.006694380004260827,  		//e2
						Double.parseDouble(parameters.get("da")),	//da	
						Double.parseDouble(parameters.get("df")),	//df
						Double.parseDouble(parameters.get("dx")),			//dx				
						Double.parseDouble(parameters.get("dy")),			//dy   
						Double.parseDouble(parameters.get("dz"))			//dz						
						);

				//Save outputs	
				GridConverter.longitudeRad = gpgInKandawala.getLongitude();
				GridConverter.latitudeRad = gpgInKandawala.getLatitude();
				GridConverter.longitude = Units.convert(GridConverter.longitudeRad, Units.RADIANS, Units.DEGREES);
				GridConverter.latitude = Units.convert(GridConverter.latitudeRad, Units.RADIANS, Units.DEGREES);
				GridConverter.height = gpgInKandawala.getHeight();
				break;
			}
			case 2:
			{
				GridConverter.latitudeRad = latitude;
				GridConverter.longitudeRad = longitude;
				GridConverter.latitude = Units.convert(latitude, Units.RADIANS, Units.DEGREES);
				GridConverter.longitude = Units.convert(longitude, Units.RADIANS, Units.DEGREES);
				GridConverter.height = height;

				// The inverse passes the local ellipsoid's constants and negates each of the five
				// shifts, so with the Kandawala set dx 97.0 becomes -97.0 and da -860.655 becomes
				// 860.655.
				GeodeticPoint gpgc = new GeodeticPoint(GridConverter.latitudeRad, GridConverter.longitudeRad, GridConverter.height);

				//Call conversion routine		
				GeodeticPoint gpgInWGS84 = gpgc.convertDatum(gpgc,
						6377276.345,		//a Kandawala
						0.0033244492966628845,		//flat
						0.006637846630199687,  		//e2
						-Double.parseDouble(parameters.get("da")),	//da	
						-Double.parseDouble(parameters.get("df")),	//df
						-Double.parseDouble(parameters.get("dx")),			//dx
						-Double.parseDouble(parameters.get("dy")),			//dy   
						-Double.parseDouble(parameters.get("dz"))			//dz
						);

				//Save outputs
				GridConverter.longitudeRaw = gpgInWGS84.getLongitude();
				GridConverter.latitudeRaw = gpgInWGS84.getLatitude();
				GridConverter.longitudeDeg = Units.convert(GridConverter.longitudeRaw, Units.RADIANS, Units.DEGREES);
				GridConverter.latitudeDeg = Units.convert(GridConverter.latitudeRaw, Units.RADIANS, Units.DEGREES);
				GridConverter.elevation = gpgInWGS84.getHeight();			
				break;
			}
			case 3:
			{
				GridConverter.latitudeRaw = latitude;
				GridConverter.longitudeRaw = longitude;
				GridConverter.latitudeDeg = Units.convert(latitude, Units.RADIANS, Units.DEGREES);
				GridConverter.longitudeDeg = Units.convert(longitude, Units.RADIANS, Units.DEGREES);
				GridConverter.elevation = height;

				// Ellipsoid takes the semi-major and semi-minor axes. toCartesian leaves x, y and
				// z on the object for the seven-parameter transform, which leaves its own result
				// on datumTransform for fromCartesian below.
				Ellipsoid wgs84 = new Ellipsoid(6378137.0, 6356752.3142);
				wgs84.toCartesian(GridConverter.latitudeRaw, GridConverter.longitudeRaw, GridConverter.elevation);
				DatumTransform datumTransform = new DatumTransform();
				datumTransform.transform(wgs84.x,wgs84.y,wgs84.z,Double.parseDouble(parameters.get("dx")), Double.parseDouble(parameters.get("dy")), Double.parseDouble(parameters.get("dz")), 
						Double.parseDouble(parameters.get("rx")), Double.parseDouble(parameters.get("ry")), Double.parseDouble(parameters.get("rz")), Double.parseDouble(parameters.get("scale"))); 

				// fromCartesian fills latitude, longitude and height on sld99; these are copied
				// out as the local-datum results.
				Ellipsoid sld99 = new Ellipsoid(6377276.345, 6356075.413);
				sld99.fromCartesian(datumTransform.x, datumTransform.y, datumTransform.z);				

				GridConverter.longitudeRad = sld99.longitude;
				GridConverter.latitudeRad = sld99.latitude;
				GridConverter.latitude = Units.convert(sld99.latitude, Units.RADIANS, Units.DEGREES);
				GridConverter.longitude = Units.convert(sld99.longitude, Units.RADIANS, Units.DEGREES);
				GridConverter.height = sld99.height;	
				break;
			}
			case 4:
			{
				GridConverter.latitudeRad = latitude;
				GridConverter.longitudeRad = longitude;
				GridConverter.latitude = Units.convert(latitude, Units.RADIANS, Units.DEGREES);
				GridConverter.longitude = Units.convert(longitude, Units.RADIANS, Units.DEGREES);
				GridConverter.height = height;

				Ellipsoid sld99 = new Ellipsoid(6377276.345, 6356075.413);
				sld99.toCartesian(GridConverter.latitudeRad, GridConverter.longitudeRad, GridConverter.height);
				DatumTransform datumTransform = new DatumTransform();
				// All seven values are negated for the inverse, so scale 0.039338 becomes
				// -0.039338 and dx 0.293 becomes -0.293.
				datumTransform.transform(sld99.x,sld99.y,sld99.z,-Double.parseDouble(parameters.get("dx")), -Double.parseDouble(parameters.get("dy")), -Double.parseDouble(parameters.get("dz")), 
						-Double.parseDouble(parameters.get("rx")), -Double.parseDouble(parameters.get("ry")), -Double.parseDouble(parameters.get("rz")), -Double.parseDouble(parameters.get("scale"))); 

				Ellipsoid wgs84 = new Ellipsoid(6378137.0, 6356752.3142);
				wgs84.fromCartesian(datumTransform.x, datumTransform.y, datumTransform.z);				

				GridConverter.longitudeRaw = wgs84.longitude;
				GridConverter.latitudeRaw = wgs84.latitude;
				GridConverter.longitudeDeg = Units.convert(wgs84.longitude, Units.RADIANS, Units.DEGREES);
				GridConverter.latitudeDeg = Units.convert(wgs84.latitude, Units.RADIANS, Units.DEGREES);
				GridConverter.elevation = wgs84.height;	
				break;
			}
			
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Storing the preferences lets later rereads find them through getPreferences. The flag is set
	 * last because readCustomParams calls a load method that clears it.
	 */
	public static void applyCustomPreferences(SharedPreferences customPrefs) {
		setPreferences(customPrefs);
    	readCustomParams(customPrefs);
    	customParamsActive = true;
	}
	
	/*
	 * Perform geographical to grid conversion, 
	 * based on current transverse mercator parameters
	 * input is radians
	 * output is metres
	 */
	public static void projectToGrid(String projectionType) {
		try {
			// Reads the local-datum radians and height left by a toGrid conversion, with longitude
			// as x and latitude as y.
			ProjCoordinate p = new ProjCoordinate(GridConverter.longitudeRad, GridConverter.latitudeRad, GridConverter.height);
		    ProjCoordinate gridp_dest = new ProjCoordinate(0.0, 0.0, 0.0);
		    
		    ProjCoordinate gridp;
		    
		    if (customParamsActive) {
				readCustomParams(getPreferences());
		    }
		    
			// Only the exact, case-sensitive string "TM" is handled; any other type leaves the
			// grid fields unchanged.
			if (projectionType.equals("TM")) {
		    	// Both parameter sets use proj4j's Everest ellipsoid here. Degree parameters
		    	// become radians; for example, central meridian 80.77171111 becomes about 1.40973
		    	// rad.
		    	TransverseMercatorProjection tm = new TransverseMercatorProjection(
						org.locationtech.proj4j.datum.Ellipsoid.EVEREST, Units.convert(Double.parseDouble(parameters.get("central_meridian")),Units.DEGREES,Units.RADIANS), Units.convert(Double.parseDouble(parameters.get("latitude_of_origin")),Units.DEGREES,Units.RADIANS), Double.parseDouble(parameters.get("scale_factor")), Double.parseDouble(parameters.get("false_easting")), Double.parseDouble(parameters.get("false_northing")));
		    	gridp = tm.projectRadians(p,gridp_dest);
		    	GridConverter.gridEasting = gridp.x;
		    	GridConverter.gridNorthing = gridp.y;
		    	// Height passes through unprojected, then all three values are rounded.
		    	GridConverter.gridHeight = GridConverter.height;
		    	roundGridValues();
		    }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * Perform grid to geographical conversion, 
	 * based on current transverse mercator parameters
	 * output is radians
	 * input is metres
	 */
	public static void unprojectFromGrid(String projectionType) {
		// There is no try block here, so a bad or missing parameter throws to the caller, unlike
		// in projectToGrid.
		ProjCoordinate gridp = new ProjCoordinate(GridConverter.gridEasting, GridConverter.gridNorthing, GridConverter.gridHeight);
	    ProjCoordinate p_dest = new ProjCoordinate(0.0, 0.0, 0.0);
	 
	    ProjCoordinate p;
	    
	    if (customParamsActive) {
			readCustomParams(getPreferences());
	    }
	    
		if (projectionType.equals("TM")) {
	    	TransverseMercatorProjection tm = new TransverseMercatorProjection(
					org.locationtech.proj4j.datum.Ellipsoid.EVEREST,
					Units.convert(Double.parseDouble(parameters.get("central_meridian")),Units.DEGREES,Units.RADIANS),
					Units.convert(Double.parseDouble(parameters.get("latitude_of_origin")),Units.DEGREES,Units.RADIANS),
					Double.parseDouble(parameters.get("scale_factor")), Double.parseDouble(parameters.get("false_easting")), Double.parseDouble(parameters.get("false_northing")));
	    	// Results go to the local-datum fields, with x as longitude and y as latitude. Passing
	    	// longitudeRad and latitudeRad to a convert call with toGrid false then yields WGS84.
	    	p = tm.inverseProjectRadians(gridp,p_dest);
	    	GridConverter.latitudeRad = p.y;
	    	GridConverter.longitudeRad = p.x;
	    	GridConverter.latitude = Units.convert(GridConverter.latitudeRad, Units.RADIANS, Units.DEGREES);
	    	GridConverter.longitude = Units.convert(GridConverter.longitudeRad, Units.RADIANS, Units.DEGREES);
	    	GridConverter.height = gridHeight;
	    }
	}

	/**
	 * Returns an empty string rather than null for a missing key.
	 */
	public static String getParam(String key) {
		if (parameters.get(key) != null) {		
			return parameters.get(key);
		}
		return "";
	}
	
	public static void setPreferences(SharedPreferences prefs) {
		customPrefs = prefs;
	}
	
	public static SharedPreferences getPreferences() {
		return customPrefs;
	}
	
	/**
	 * Starts from the built-in set named by the "datum" preference, so the shift values always
	 * come from Kandawala or SLD99. It then overwrites the grid name, projection and projection
	 * fields from preferences. Missing projection entries default to the Kandawala values even on
	 * the SLD99 path: with datum "SLD99" and no false_easting entry, false_easting becomes
	 * 200000.0 rather than 500000.0.
	 */
	private static void readCustomParams(SharedPreferences prefs) {
		parameters.clear();
		
		if (prefs.getString("datum", "Kandawala").equalsIgnoreCase("Kandawala")) {
			loadKandawalaParams();
		} else {
			loadSld99Params();
		}
		parameters.put("Grid", prefs.getString("Grid","Custom Grid"));
		parameters.put("Projection", prefs.getString("Projection","TM"));
		parameters.put("central_meridian", prefs.getString("central_meridian","80.77171111"));
		parameters.put("latitude_of_origin", prefs.getString("latitude_of_origin","7.000480278"));
		parameters.put("scale_factor", prefs.getString("scale_factor","0.9999238418"));
		parameters.put("false_easting", prefs.getString("false_easting","200000.0"));
		parameters.put("false_northing", prefs.getString("false_northing","200000.0"));
	}
	
	/**
	 * Null when no set has been loaded, since Hashtable.get returns null for a missing key.
	 */
	public static String getGridName() {
		return parameters.get("Grid");
	}
	
	/*
	 * Round grid values to 3 decimal places							
	 */	
	private static void roundGridValues(){
		// Math.round returns a long, so the cast to double makes the division fractional:
		// 1234.56789 gives 1234567.89, which rounds to 1234568 and ends as 1234.568.
		gridEasting = (double) Math.round(gridEasting * 1000) / 1000; 	
		gridNorthing = (double) Math.round(gridNorthing * 1000) / 1000;
		gridHeight= (double) Math.round(gridHeight * 1000) / 1000;
	}
	
	/**
	 * Saves the current static results, so the waypoint reflects whichever conversion and
	 * projection ran last; the grid values come from projectToGrid and the grid name from the
	 * loaded set.
	 */
	public static void createWaypoint(final String provider, final String accuracy, final Context context) {
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// After a conversion to the grid, longitudeDeg holds the latitude and latitudeDeg the
		// longitude, as in CTDroidLiteActivity.createWaypoint.
		final String latitude = GridConverter.longitudeDeg + "";
		final String longitude = GridConverter.latitudeDeg + "";
		final String elevation = GridConverter.elevation + "";
		
		final String northing = GridConverter.gridNorthing + "";
		final String easting = GridConverter.gridEasting + "";
		final String gridElevation = GridConverter.gridHeight + "";
		
		final String grid = GridConverter.getGridName(); 
		
		Date currentTime = new Date();
		// Formatted local time, stored as the timestamp and also used as the default description.
		String time = DateFormat.format("E, dd/MM/yyyy h:mm:ss aa", currentTime.getTime()).toString();
		final String timeStamp = time;
		
		String message = "";
		
		// The store is opened before either branch, so both the immediate insert and the later
		// Save handler can use it.
		final WaypointStore store = new WaypointStore(context);
		store.open();
		if (latitude != "" && longitude != "" && elevation != "") {
			// With "autowaypoint" unset or true, the waypoint is saved at once; only an explicit
			// false shows the dialog.
			if (!prefs.getBoolean("autowaypoint", true)) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(context);
				
				dialog.setTitle("Creating Waypoint...");
				
				LinearLayout layout = new LinearLayout(context);
		        layout.setOrientation(LinearLayout.VERTICAL);
				
				dialog.setMessage("x: "+easting+"m\ny: "+northing+"m\n");
				
				final TextView descriptionLabel = new TextView(context);
				descriptionLabel.setText("Description:");
				final TextView codeLabel = new TextView(context);
				codeLabel.setText("Code:");
				final EditText description = new EditText(context);
				final Spinner codeSpinner = new Spinner(context);	
				
				// The code spinner and its label are added only when code.txt yields lines;
				// otherwise nothing is selected and codeValue stays empty.
				List<String> codeList = FileStorage.readLines("code.txt", context);
				if (!codeList.isEmpty()) {
					ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, codeList);
					dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					codeSpinner.setAdapter(dataAdapter);
				}
				
				description.setText(time);
				
				layout.addView(descriptionLabel);
				layout.addView(description);
				
				if (!codeList.isEmpty()) {
					layout.addView(codeLabel);
					layout.addView(codeSpinner);
				}
				
				dialog.setView(layout);
				
				dialog.setPositiveButton("Save", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						
						Editable dValue = description.getText();
						String codeValue = "";
						if (codeSpinner.getSelectedItem() != null) {
							codeValue = codeSpinner.getSelectedItem().toString(); 				
						}
						String descriptionValue = dValue.toString();
						
						// An emptied description falls back to the timestamp.
						if (descriptionValue.equalsIgnoreCase("") || descriptionValue == null) {
							descriptionValue = timeStamp;
						}
						if (codeValue == null) {
							codeValue = ""; 				
						}
							
						// The waypoint is inserted only on Save; Cancel discards everything.
						long wpId = store.insert(latitude, longitude, elevation, accuracy, easting, northing, gridElevation, grid, timeStamp, provider, descriptionValue, codeValue);
						
						showToast("Waypoint created! ID: " + wpId + " ", context);	
					}

				});
				
				dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				
				dialog.create().show();	
			} else {				
				// Automatic mode stores the timestamp as the description and an empty code.
				long wpId = store.insert(latitude, longitude, elevation, accuracy, easting, northing, gridElevation, grid, timeStamp, provider, timeStamp, ""); //current time as the default description
				message = "Waypoint created! ID: " + wpId + " ";			
			}
		} else {
			
			message = "Incomplete location data! Cannot create waypoint";
		}
		// The dialog path leaves message as the empty literal, so no toast appears here; Save
		// shows its own.
		showToast(message, context);
	}
	
	private static void showToast(String message, Context context) {
		if (message != "") {
			Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
			// Centres the toast, halving its default offsets.
			toast.setGravity(Gravity.CENTER , toast.getXOffset() / 2, toast.getYOffset() / 2);
			toast.show();
		}
	}

}
