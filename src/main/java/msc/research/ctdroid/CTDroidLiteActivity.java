/*
 * Shows the device's position from the GPS or network provider, converts it with GridConverter and
 * lets the user save it as a waypoint. onCreate binds the views, opens the waypoint store, shows
 * any last known location, then picks a provider from the "provider" preference and starts
 * updates. Each fix goes to LocationHandler.onLocationChanged, which updates the accuracy views,
 * stores or averages the position in static radian fields and calls updateCoordinates. That method
 * fills the WGS84, Kandawala and grid views from GridConverter's static results, which
 * createWaypoint later reads back. onPause removes updates and onResume requests activeProvider
 * again.
 */
package msc.research.ctdroid;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

import msc.research.database.WaypointStore;
import msc.research.geo.GridFormatter;
import msc.research.geo.MapSheet;
import msc.research.geo.SheetIndex;

import org.locationtech.proj4j.units.Units;

/*
 * This activity is for the application CT-Droid Lite
 */
public class CTDroidLiteActivity extends AppCompatActivity {
	
	//Parameters and variables for processing Coordinates
	private static float accuracyFactor = 2.5f;
	/**
	 * Latest position in radians, or the running mean while averaging is on; static, so every
	 * instance and the listener share one value.
	 */
	public static double latitude;
	public static double longitude;
	public static double altitude;
	private static boolean gpsEnabled;
	private static boolean networkEnabled;
	private static LocationManager locationManager;
	private static LocationListener locationListener;
	/**
	 * True while fixes are averaged instead of replacing the stored position; toggled from the
	 * options menu.
	 */
	private static boolean averaging;
	/**
	 * Number of fixes in the current average; the averaging toggle sets it to 1 so the stored
	 * position counts as the first sample.
	 */
	private static int sampleCount;
	// The provider that the last start method requested, so that onResume can request it again.
	private String activeProvider;
	
	//Widgets for display
	private TextView gpsStatusView;
	private TextView accuracyHView;
	private TextView accuracyVView;
	private TextView satellitesView;
	
	private TextView latWgs84View;
	private TextView lonWgs84View;
	private TextView heightWgs84View;
	private TextView latKandawalaView;
	private TextView lonKandawalaView;
	private TextView heightKandawalaView;
	private TextView xTmView;
	private TextView yTmView;
	private TextView heightTmView;
	private TextView countView;
	
	private TextView xLabelView;
	private TextView yLabelView;
	
	//Declare variable for waypoint
	private String latitudeText;
	private String longitudeText;
	private String altitudeText;
	private String horizontalAccuracyText;
	private String xText;
	private String yText;
	private String elevationText;
	private String mgrsText;
	private Date timestamp;
	private CharSequence formattedTime;
	private String timeText;
	private String gpsStatusText;
	private String waypointDescription;
	
	//Helper classes
	UiHelper uiHelper;
	SharedPreferences preferences;
	private WaypointStore waypointDb;
	
	//Waypoint creation function (Based on the Autowaypoint preference setting)
	
	private void createWaypoint(){
		
		// The code below runs straight after this call and does not check whether storage
		// permission was granted.
		UiHelper.requestStoragePermission(this, this);
		
		// These values come from GridConverter's static fields, which the last updateCoordinates
		// call left behind, so the waypoint holds the last converted fix rather than a new
		// reading.
		latitudeText = "" + GridConverter.longitudeDeg;
		longitudeText = "" + GridConverter.latitudeDeg;
		horizontalAccuracyText = accuracyHView.getText().toString();
		xText = "" + GridConverter.gridEasting;
		yText = "" + GridConverter.gridNorthing;
		elevationText = "" + GridConverter.gridHeight;
		altitudeText = "" + GridConverter.elevation;
		mgrsText = GridConverter.getGridName();
		timestamp = new Date();
		// Pattern gives an abbreviated weekday, day/month/year and 12-hour time with seconds and
		// an AM/PM marker.
		formattedTime = android.text.format.DateFormat.format("E, dd/MM/yyyy h:mm:ss aa", timestamp.getTime());
		timeText = formattedTime.toString();
		gpsStatusText = gpsStatusView.getText().toString(); //Provider name shown in the status view
		
		waypointDescription = timeText; //The default description is the time of the waypoint.
		// A missing "xyformat" preference reads as "" and so keeps the plain time description.
		if(preferences.getString("xyformat","")
				.equals("SL-Military-GRS")){ 
			// In this mode updateCoordinates writes the grid string into xTmView and the sheet
			// name and number into yTmView, so the description copies what is on screen.
			waypointDescription += " MGRS: " + xTmView.getText()+
					" Sheet: "+yTmView.getText();
		} //The case is true only if MGRS (SL_Military_GRS) is selected from the settings
		
		if(latitudeText!= ""&&longitudeText!=""&&altitudeText!="")
		{
			// The preference defaults to true, so the dialog only appears after the user has
			// switched automatic waypoints off.
			if(!preferences.getBoolean("autowaypoint", true)){ 
				//If autowaypoint is not true, a dialog box will appear to enter the values,
				//otherwise auto calculated values are taken and the waypoint is created.
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setTitle("Creating Waypoint..."); 
				final LinearLayout layout = new LinearLayout(getApplicationContext());//create the layout for 
																					  //user input
				layout.setOrientation(LinearLayout.VERTICAL);
				
				alert.setMessage("x: " + xText + "\n" + "y: " + yText + "\n");
				
				final TextView descriptionLabel = new TextView(getApplicationContext());
				final TextView codeLabel = new TextView(getApplicationContext());
				descriptionLabel.setText("Description:");
				codeLabel.setText("Code:");
				final EditText descriptionInput = new EditText(getApplicationContext()); 
				final Spinner codeSpinner = new Spinner(getApplicationContext());
				// When the code list is empty the spinner gets no adapter and is not added to the
				// layout; its selected item is then null and the saved code is "".
				List<String> codelist = FileStorage.readLines("code.txt", 
						getApplicationContext()); //Codes read from the code file feed the spinner
				if(!codelist.isEmpty()){
					ArrayAdapter<String> codeAdapter = new ArrayAdapter<String>(
							getApplicationContext(),
							android.R.layout.simple_spinner_item, codelist);
					codeAdapter.setDropDownViewResource(android.R.layout.
							simple_spinner_dropdown_item);
					codeSpinner.setAdapter(codeAdapter);
				};
				descriptionInput.setText(waypointDescription);
				layout.addView(descriptionLabel);
				layout.addView(descriptionInput);
				if(!codelist.isEmpty()){
					layout.addView(codeLabel);
					layout.addView(codeSpinner);
				};
				
				alert.setView(layout);
				
				//For the user to to select SAVE
				alert.setPositiveButton("Save", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						
						// Read when Save is pressed, so any edits the user made to the prefilled
						// description are kept.
						Editable value = descriptionInput.getText();
						
						String codeText;
						codeText = "";
						if(codeSpinner.getSelectedItem()!= null){
							codeText = codeSpinner.getSelectedItem().toString();
						} 
						
						String descriptionText = value.toString();
						
						// An empty description falls back to the waypoint time.
						if(descriptionText.equalsIgnoreCase("")||descriptionText==null){
							descriptionText = timeText;
						}; //The description text will remain the same as the timeText if the field
						   //was left empty!
						
						if(codeText==null){
							codeText = "";
						};
						
						// The id returned by the store is shown to the user; the argument order
						// must match WaypointStore.insert.
						long id = waypointDb.insert(latitudeText, longitudeText, altitudeText,
								horizontalAccuracyText, xText, yText, elevationText, 
								mgrsText, timeText, gpsStatusText, descriptionText, codeText);
						uiHelper.showLongToast("Waypoint created! ID: "+id+" ");
					}
				});
				
				//Actions when the user select the Cancel option
				alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});
				AlertDialog alertDialog = alert.create();
				alertDialog.show();
			} else{
				//If autowaypoint was set to be true, waypoint creation will begin straight away
				//without bothering the user for more input
				long id = waypointDb.insert(latitudeText, longitudeText, altitudeText, 
						horizontalAccuracyText, xText, yText, elevationText, 
						mgrsText, timeText, gpsStatusText, waypointDescription, "");
				uiHelper.showLongToast("Waypoint created! ID: "+id+" ");
			};
			
		}else {
			uiHelper.showLongToast("Incomplete location data! Cannot create waypoint");
		}
		
	}
	
	/**
	 * Formats degrees with decimal minutes, minutes rounded to five places. Example: 6.9271 gives
	 * floor 6, then 0.9271 × 60 = 55.626, so the result is "6° 55.626".
	 */
	public String formatDecimal(double latlon)
	{
		String result = "";
		result = (int)(Math.floor(latlon))+"° ";
		double value = (latlon - (Math.floor(latlon)))*60;
		double preRounding = value*100000;
		preRounding = Math.round(preRounding);
		value = (preRounding/100000);
		result = result + value;
		return result;
	}

	/**
	 * Formats degrees, whole minutes and seconds rounded to five places. Example: 6.9271 gives 6
	 * degrees, 55.626 minutes, so 55 minutes, then 0.626 × 60 = 37.56 seconds, so "6° 55'
	 * 37.56\"".
	 */
	public String formatDms(double latlon)
	{
		String result = "";
		result = (int)(Math.floor(latlon))+"° ";
		double value = ((latlon - (Math.floor(latlon)))*60);
		int value_min = (int)(Math.floor(value));
		double value_sec_part = (value - (Math.floor(value)))*60;
		value_sec_part = value_sec_part*100000;
		value_sec_part = Math.round(value_sec_part);
		value_sec_part = value_sec_part/100000;
		result = result + value_min +"' "+value_sec_part+"\"";
		return result;
	}
	
	//Setting the status of the gpsStatusView
	private void setGpsStatus(String status, int color) {
		
		gpsStatusView.setText(status);
		gpsStatusView.setTextColor(color);
		
	}

	/* Starts GPS updates and shows a notice that the screen will be updated.
	 * Called from the options menu and after the location permission is granted.
	 * Use startGps() to start without the notice.
	 */
	public void startGpsWithNotice() {

		// Removing first keeps the one shared listener registered with a single provider. Updates
		// come at most every 1000 ms with no minimum distance.
		locationManager.removeUpdates(locationListener);
		locationManager.requestLocationUpdates(
				LocationManager.GPS_PROVIDER, 1000, 0, locationListener );
		// Recorded so onResume can request the same provider again after a pause.
		activeProvider = LocationManager.GPS_PROVIDER;
		
		uiHelper.showShortToast("Screen will be upgraded upon receiving new data!");
	}

	/**
	 * Same registration as startGpsWithNotice but without the toast; used from onCreate and its
	 * dialogs.
	 */
	public void startGps() {

		locationManager.removeUpdates(locationListener);
		locationManager.requestLocationUpdates(
				LocationManager.GPS_PROVIDER, 1000, 0, locationListener );
		activeProvider = LocationManager.GPS_PROVIDER;
		
	}
	
	/* Starts network location updates and shows a notice that the screen will be updated.
	 * Called from the options menu and after the location permission is granted.
	 * Use startNetwork() to start without the notice.
	 */
	public void startNetworkWithNotice() {

		// Same pattern as the GPS start: drop the old registration, then request network updates
		// every 1000 ms with no minimum distance.
		locationManager.removeUpdates(locationListener);
		locationManager.requestLocationUpdates(
				LocationManager.NETWORK_PROVIDER, 1000, 0, locationListener );
		activeProvider = LocationManager.NETWORK_PROVIDER;
		
		uiHelper.showShortToast("Screen will be upgraded upon receiving new data!");
	}
	
	/**
	 * Same registration as startNetworkWithNotice but without the toast.
	 */
	public void startNetwork() {
		
		locationManager.removeUpdates(locationListener);
		locationManager.requestLocationUpdates(
				LocationManager.NETWORK_PROVIDER, 1000, 0, locationListener );
		activeProvider = LocationManager.NETWORK_PROVIDER;
		
	}
	
	Criteria criteria = new Criteria();
	
	//Location listener class which carries out the actions after receiving coordinates
	public class LocationHandler implements LocationListener {

		/**
		 * The two provider flags are read once in onCreate; if both were off then, every fix is
		 * ignored, since onProviderEnabled only shows a toast and does not update them.
		 */
		@Override
		public void onLocationChanged(Location location) {

			if (!gpsEnabled && !networkEnabled) {
				
				return;
			}
			else {
				
				// The provider name shown here is what createWaypoint later stores as the status
				// text.
				setGpsStatus(location.getProvider().toUpperCase(), Color.GREEN);
				
				// An accuracy of zero or less is shown as unknown with no satellites.
				if (location.getAccuracy() <= 0){
					
					accuracyHView.setText("Unknown");
					accuracyVView.setText("Unknown");
					satellitesView.setText("0");
					}
				else {
					
					//Updates the Coordinate parameter values as they are received
					double hAccuracy = UiHelper.roundToTenth(location.getAccuracy());
					// Vertical accuracy is derived as horizontal accuracy times accuracyFactor
					// (2.5); for a 4.0 m horizontal value that is 10.0 m before roundToTenth,
					// shown as "10.0m +".
					double vAccuracy = UiHelper.roundToTenth(hAccuracy*accuracyFactor);
					Bundle extras = location.getExtras();
					// Reads the "satellites" extra; null extras give 0, and Bundle.getInt also
					// gives 0 when the key is absent.
					int satellites = extras != null ? extras.getInt("satellites") : 0;
					String hAccuracyText = (String.valueOf(hAccuracy)+"m");
					String vAccuracyText = (String.valueOf(vAccuracy)+"m +");
					accuracyHView.setText(hAccuracyText);
					accuracyVView.setText(vAccuracyText);
					satellitesView.setText(""+satellites);
				}
				
				//Averaging out Values if set
				if (!averaging){
				// Stored in radians because updateCoordinates passes these fields straight to
				// GridConverter and converts back to degrees for display.
				latitude = Units.convert(location.getLatitude(), Units.DEGREES,
						Units.RADIANS);
				longitude = Units.convert(location.getLongitude(), Units.DEGREES,
						Units.RADIANS);
				altitude = location.getAltitude();
				}
				else {
					// A latitude of exactly 0 is taken as no stored position yet, so the count
					// restarts and this fix becomes the only sample.
					if(latitude==0){sampleCount=0;};
					sampleCount+=1;
					countView.setText("Count: "+sampleCount);
					// The stored mean is turned back into a sum of the earlier samples before the
					// new fix is added and divided. Example: count becomes 2 with stored 0.12 and
					// a new 0.14, giving (0.12 + 0.14) / 2 = 0.13; a third fix of 0.16 gives (0.13
					// × 2 + 0.16) / 3 = 0.14.
					if(sampleCount>1){
						latitude *= (sampleCount-1);
						longitude *= (sampleCount-1);
						altitude *= (sampleCount-1);
					};
					latitude += Units.convert(location.getLatitude(), Units.DEGREES,
							Units.RADIANS);
					latitude /= sampleCount;
					
					longitude += Units.convert(location.getLongitude(), Units.DEGREES,
							Units.RADIANS);
					longitude /= sampleCount;
					
					altitude += location.getAltitude();
					altitude /= sampleCount;
					
				}
				
				//Converts the Coordinates and updates the text views after every update
				updateCoordinates();
			}
		}

		@Override
		public void onProviderDisabled(String provider) {

			uiHelper.showLongToast(provider.toUpperCase() +" Disabled");

		}

		@Override
		public void onProviderEnabled(String provider) {

			uiHelper.showLongToast(provider.toUpperCase() +" Enabled");

		}

		@Override
		public void onStatusChanged(String provider, int status,
				Bundle extras) {

			switch (status) {
			default:

				break;
			}

		}

	}
		
	//Update Coordinate text views and other widgets with updated values from the function
	public void updateCoordinates() {
		
		try{
			if(((latitude+longitude)>-270)){
				//Conversion errors are caught and printed below
				GridConverter.appContext = this;
				GridConverter.convertWithSelectedParams(latitude, longitude, altitude, true);
					
					double latitudeWgs84 = Units.convert(latitude,Units.RADIANS,Units.DEGREES);
					double longitudeWgs84 = Units.convert(longitude, Units.RADIANS,
							Units.DEGREES);
					double latitudeKandawala = GridConverter.latitude; 
					double longitudeKandawala = GridConverter.longitude;
					double heightKandawala = GridConverter.height;
					heightWgs84View.setText(altitude+"m");
					heightKandawalaView.setText(heightKandawala+"m");
					// The "latlonformat" preference picks degrees with decimal minutes,
					// degrees-minutes-seconds, or plain decimal degrees with an N or E suffix.
					if (preferences.getString("latlonformat", "").equals("DM.m")){
						latWgs84View.setText("N "+formatDecimal(latitudeWgs84));
						lonWgs84View.setText("E "+formatDecimal(longitudeWgs84));
						latKandawalaView.setText("N "+formatDecimal(latitudeKandawala));
						lonKandawalaView.setText("E "+formatDecimal(longitudeKandawala));
					}
					else if(preferences.getString("latlonformat", "").equals("DMS")){
						latWgs84View.setText("N "+formatDms(latitudeWgs84));
						lonWgs84View.setText("E "+formatDms(longitudeWgs84));
						latKandawalaView.setText("N "+formatDms(latitudeKandawala));
						lonKandawalaView.setText("E "+formatDms(longitudeKandawala));
					}
					else {
						latWgs84View.setText((latitudeWgs84+"N"));
						lonWgs84View.setText((longitudeWgs84+"E"));
						latKandawalaView.setText((latitudeKandawala+"N"));
						lonKandawalaView.setText((longitudeKandawala+"E"));
					}
					
				// Must run after the conversion above; the gridEasting, gridNorthing and
				// gridHeight fields read below, and later by createWaypoint, are only read after
				// this call.
				GridConverter.projectToGrid("TM");
					
				if (preferences.getString("xyformat", "")
						.equals("SL-Military-GRS")){
					
			        GridFormatter gf = new GridFormatter(preferences.getString("param", ""));
			        String value = gf.format(GridConverter.gridEasting, 
			        		GridConverter.gridNorthing);
			        SheetIndex sheetIndex = new SheetIndex(preferences.getString("param", ""));
			        MapSheet sh = sheetIndex.findSheet(GridConverter.gridEasting,
			        		GridConverter.gridNorthing);
			        
			        // With no sheet found the method shows a toast and returns, so the grid views
			        // keep whatever text they showed before.
			        if (sh == null) {
			        	uiHelper.showLongToast("Error: 1:50000 data not available!");
			        	return;
			        }
			        
			        xLabelView.setText("MGRS:");
					yLabelView.setText("Sheet:");
					xTmView.setText(value);
					yTmView.setText(sh.getName()+" - "+sh.getNumber());
					heightTmView.setText(GridConverter.gridHeight+"m");
				} else {
					xLabelView.setText("Grid X:");
					yLabelView.setText("Grid Y:");
					xTmView.setText(GridConverter.gridEasting+"m");
					yTmView.setText(GridConverter.gridNorthing+"m");
					heightTmView.setText(GridConverter.gridHeight+"m");
				}
			
			}}catch(Exception e){
				// Any exception thrown during conversion or formatting is only printed, so some
				// views may already show the new fix while others still show the old one.
				e.printStackTrace();
			};
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
		super.onActivityResult(requestCode, resultCode, data);
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		try{
			// Location permission is requested first; onRequestPermissionsResult starts updates
			// when it is granted.
			UiHelper.requestLocationPermission(this, this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		uiHelper = new UiHelper(this);
		
		//Uses the Toolbar as the action bar
		Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
	    setSupportActionBar(toolbar);
		
	    //Gets preferences for use in the main activity
	    preferences = PreferenceManager.getDefaultSharedPreferences(this);
	    
	    //Variable assignments for interactions with the Textviews
		averaging = false;
	    gpsStatusView = (TextView) findViewById(R.id.textViewGPSStatusOut);
		accuracyHView = (TextView) findViewById(R.id.textViewGPSAccuracyHOut);
		accuracyVView = (TextView) findViewById(R.id.textViewGPSAccuracyVOut);
		satellitesView = (TextView) findViewById(R.id.textViewVisibleSatellitesOut);
		
		latWgs84View = (TextView) findViewById(R.id.textViewLatOutWgs84);
		lonWgs84View = (TextView) findViewById(R.id.textViewLonOutWgs84);
		heightWgs84View = (TextView) findViewById(R.id.textViewHOutWgs84);
		latKandawalaView = (TextView) findViewById(R.id.textViewLatOutKandawala);
		lonKandawalaView = (TextView) findViewById(R.id.textViewLonOutKandawala);
		heightKandawalaView = (TextView) findViewById(R.id.textViewHOutKandawala);
		xTmView = (TextView) findViewById(R.id.textViewXOutTM);
		yTmView = (TextView) findViewById(R.id.textViewYOutTM);
		heightTmView = (TextView) findViewById(R.id.textViewHOutTM);
		countView = (TextView) findViewById(R.id.textViewCount);
		
	    xLabelView = (TextView) findViewById(R.id.textViewX);
	    yLabelView = (TextView) findViewById(R.id.textViewY);
	    
	    //Open connections to the data store
		waypointDb = new WaypointStore(this);
		waypointDb.open();
		
		//Instantiate a location manager and a location listener
		locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		// A single handler instance is registered and removed by all the start methods and
		// lifecycle callbacks.
		locationListener = new LocationHandler();
		
		//Check if location providers are enabled
		gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			
		//Remove updates incase any are available		
		locationManager.removeUpdates(locationListener);
	
		// With no provider, no updates are started and activeProvider stays null, so onResume also
		// requests nothing.
		if (!gpsEnabled && !networkEnabled){
			new AlertDialog.Builder(this)
			.setTitle("No Location Provider!")
			.setMessage("Enable at least one provider! \n(Network or GPS)")
			.show();
			return;
		};
		
		// A cached fix is shown straight away, trying GPS first and falling back to network when
		// GPS has none.
		try {	
			//Try a last known location to display firstly before starting updates.
			Location location=null;
			
			//Giving preference to GPS if enabled
			if (gpsEnabled) {
				location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				}
			if (location == null) {
				if (networkEnabled){
					location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					}
				}
			
			if (location != null) {
				
				setGpsStatus(location.getProvider().toUpperCase(), Color.GREEN);
				if (!location.hasAccuracy())
					{
						accuracyHView.setText("Unknown"); 
						accuracyVView.setText("Unknown");
						satellitesView.setText("Unknown");
					} else {
						String hAccuracy;
						String vAccuracy;
						hAccuracy = String.valueOf(UiHelper.roundToTenth(location.getAccuracy()));
						// The "(Old!)" suffix and the yellow accuracy text mark a cached fix
						// rather than a live one.
						hAccuracy += "m (Old!)";
						vAccuracy = String.valueOf(UiHelper.roundToTenth(
						location.getAccuracy()*accuracyFactor));
						vAccuracy += "m + (Old!)";
						satellitesView.setText("0");
						accuracyHView.setText(hAccuracy);
						accuracyVView.setText(vAccuracy);
					}
				
				latitude = Units.convert(location.getLatitude(), Units.DEGREES,
						Units.RADIANS);
				longitude = Units.convert(location.getLongitude(), Units.DEGREES, 
						Units.RADIANS);	
				altitude = location.getAltitude();
				// Runs the same conversion path a live fix would, so the coordinate views are
				// filled before any update arrives.
				updateCoordinates();
				accuracyHView.setTextColor(Color.YELLOW);
				accuracyVView.setTextColor(Color.YELLOW);
				}
		}catch (Exception e) {
				
	    }
		
		//Check if GPS enabled if set first to GPS in Preferences
		if(preferences.getString("provider", "")
				.equalsIgnoreCase("GPS"))
		{
			// The "GPS" preference with GPS off asks the user. Yes uses network if it is on,
			// otherwise still GPS; No starts GPS anyway and shows the disabled-GPS dialog. The
			// return skips the wait toast below.
			if(!gpsEnabled){
				new AlertDialog.Builder(this)
				.setTitle("GPS not enabled!")
				.setMessage("GPS not enabled! Continue with network location?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (networkEnabled){
							startNetwork();
						} else {
							startGps();
						};
						uiHelper.showLongToast("Please wait a moment for a location fix");
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						startGps();
						uiHelper.showGpsDisabledDialog();
					}
				})
				.show();
				return;
				}
			startGps();
			uiHelper.showLongToast("Please wait a moment for a location fix");
		}
		else if(preferences.getString("provider", "").equalsIgnoreCase("NETWORK")){
			// Mirrors the GPS branch: Yes uses GPS when enabled, otherwise network with a warning;
			// No starts network and asks the user to enable it.
			if(!networkEnabled){
				new AlertDialog.Builder(this)
				.setTitle("Network location not enabled!")
				.setMessage("Network location not enabled! Continue with GPS location?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (gpsEnabled){
							startGps();
							uiHelper.showLongToast("Please wait a moment for a location fix");
						} else {
							uiHelper.showShortToast
							("GPS location not available! Please turn on the Network Location");
							startNetwork();
						}
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						startNetwork();
						uiHelper.showShortToast
						("Please enable Network location in your device!");
					}
				})
				.show();
				return;
			} else{ 
				startNetwork();
				uiHelper.showLongToast("Please wait a moment for a location fix");
			}
		}
		else {
			// Without a provider preference, GPS is used when enabled, otherwise network; at least
			// one is on here, since the case with both off has already returned.
			if(gpsEnabled){
				startGps();
			} else {
				if(networkEnabled){
					startNetwork();
				}};
			uiHelper.showLongToast("Please wait a moment for a location fix");
		};
		
		}catch (SecurityException e){
			
		};
		
	};
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}
	
	@Override
	protected void onDestroy() {
		
		// Closes the waypoint store and removes updates from the shared listener.
		super.onDestroy();
		
		if (waypointDb != null) {
			waypointDb.close();
		}
		
		locationManager.removeUpdates(locationListener);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Each item runs one action and the method returns true for every item, including unknown
		// ones.
		switch (item.getItemId()) {
		
			case R.id.view_waypoints:
				openWaypoints();
				break;
			
			case R.id.create_waypoint:
				createWaypoint();
				break;

			case R.id.gps:
				startGpsWithNotice();
				break;
				
			case R.id.network:
				startNetworkWithNotice();
				break;
			
			case R.id.map_view:
				openMap();
				break;
				
			case R.id.active_para:
				int i = 0;
				// Builds one "key : value" line per entry of GridConverter's parameter map, in the
				// map's iteration order, into an array sized to the map.
				Set<Entry<String, String>> set = GridConverter.parameters.entrySet();
		        Iterator<Entry<String, String>> iterator = set.iterator();
		  //Traversing the parameter set to display the active parameters
		        CharSequence[] values = new CharSequence[GridConverter.parameters.size()];
		        
		        while(iterator.hasNext()) {
		        		
		             Entry<String, String> mentry = iterator.next();
		             // The same line is also printed to standard output.
		             System.out.println(mentry.getKey() + " : " + mentry.getValue());
		            		String stringtoadd = mentry.getKey() + " : " + mentry.getValue();
		            		values[i] = stringtoadd;
		            		i++;
		        		}
		        // Items are listed with no click listener, so the dialog only displays them.
		        new AlertDialog.Builder(this)
				.setTitle("Parameters")
				.setItems(values, null)
				.show();
				break;
				
			case R.id.avgToggle:
				
				// Switching on sets the count to 1 so the position already stored becomes the
				// first sample; yellow grid text marks averaged values.
				if (!averaging){
					averaging = true;
					uiHelper.showLongToast("Coordinates values are averaging out.");
					sampleCount=1;
					xTmView.setTextColor(Color.YELLOW);
					yTmView.setTextColor(Color.YELLOW);
					heightTmView.setTextColor(Color.YELLOW);
					countView.setText("Count: "+sampleCount);
					}
				else {
					// Switching off does not reset the stored position; the next fix simply
					// replaces it, and green text marks live values again.
					averaging = false;
					uiHelper.showLongToast("Point values are NOT averaging out.");
					xTmView.setTextColor(Color.GREEN);
					yTmView.setTextColor(Color.GREEN);
					heightTmView.setTextColor(Color.GREEN);
					countView.setText("");
					}
			
			break; 
		
			default:
				// Do nothing
				break;
				
		}
		
		return true;
	}
		
	@Override
	protected void onPause() {
		super.onPause();
		// Location updates stop while the activity is paused, and onResume starts them again.
		locationManager.removeUpdates(locationListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// activeProvider is null when no start method has run, for example when no provider was
		// enabled, so nothing is requested.
		if (activeProvider != null) {
			locationManager.requestLocationUpdates(activeProvider, 1000, 0, locationListener);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// UiHelper turns the result into a status string. A location grant starts GPS, or network
		// if GPS is off; storage or other grants need no action; any other string is shown and the
		// activity closes.
		String result = UiHelper.permissionResultMessage(requestCode, permissions, grantResults);
		if(result == "LOCATION_OK") {
			if(gpsEnabled){
				startGpsWithNotice();
			} else if(networkEnabled){
				startNetworkWithNotice();
			}
		}
		else if(result == "STORAGE_OK") {
			//Storage Dialog returned OK
		}
		else if (result == "OK") {
			//Other Permission dialogs returned OK
		}
		else {
			uiHelper.showShortToast(result);
			finish();
		}
	}
	
	private void openWaypoints() {
		
		// Opens the waypoint list screen; the store stays open here until onDestroy.
		Intent openWaypointsIntent = new Intent(this, WaypointOverview.class);
		startActivity(openWaypointsIntent);
		
	}
	
	private void openMap() {
		
		// Opens the map screen; location updates stop in onPause while that screen is in front.
		Intent openMapIntent = new Intent(this, GoogleMapsActivity.class);
		startActivity(openMapIntent);
		
	}
}
