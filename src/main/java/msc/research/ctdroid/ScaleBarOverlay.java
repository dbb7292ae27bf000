package msc.research.ctdroid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.Location;
import android.text.TextPaint;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

//////////////////////////////////////////////////////////
//Overlay to display a scale bar for a map view
///////////////////////////////////////////////////////////
class ScaleBarOverlay extends Overlay {

	private float padding = 4;
	private Paint textPaint;
	private Paint boxPaint;
	private Paint linePaint;
	private float tickHeight = 12;
	private float labelOffset = 6;
	private Context context;
	private Location startLocation;
	private Location endLocation;
	private static float barFraction = 0.5f;
	private float boxPadding = 2;
	private String unit;
	private int screenWidth, screenHeight;
	private float tickLength, baseline, gap;
	private float textSize = 14;
	private int barTop;
	private float barLeft;
	private float topMargin = 10;

	private float density;

	public ScaleBarOverlay(Context con) {
		context = con;
		textPaint = new TextPaint();
		textPaint.setARGB(180, 0, 0, 0);
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setStrokeWidth(2);

		boxPaint = new Paint();
		boxPaint.setARGB(80, 255, 255, 255);
		boxPaint.setAntiAlias(true);
		linePaint = new Paint();
		linePaint.setARGB(180, 0, 0, 0);
		linePaint.setAntiAlias(true);
		linePaint.setStrokeWidth(0);
		startLocation = new Location("none");
		endLocation = new Location("none");

		this.density = context.getApplicationContext().getResources()
				.getDisplayMetrics().density;

		// Screen size is read once, so the bar is sized for the screen rather than the map view.
		screenWidth = context.getApplicationContext().getResources()
				.getDisplayMetrics().widthPixels;

		screenHeight = context.getApplicationContext().getResources()
				.getDisplayMetrics().heightPixels;

		// Sizes are given in dp and scaled to pixels once here. With density 1.5, topMargin 10
		// gives barTop 15.
		barTop = (int) (topMargin * density);
		barLeft = padding * density;
		tickLength = tickHeight * density;
		baseline = labelOffset * density;
		gap = boxPadding * density;

	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);

		int zoom = mapView.getZoomLevel();

		// At zoom level 1 or below, nothing is drawn.
		if (zoom > 1) {

			// Get the points at the left and right screen edges, halfway down
			GeoPoint g1 = mapView.getProjection().fromPixels(0,
					screenHeight / 2);
			GeoPoint g2 = mapView.getProjection().fromPixels(screenWidth,
					screenHeight / 2);

			startLocation.setLatitude(g1.getLatitudeE6() / 1E6);
			startLocation.setLongitude(g1.getLongitudeE6() / 1E6);
			endLocation.setLatitude(g2.getLatitudeE6() / 1E6);
			endLocation.setLongitude(g2.getLongitudeE6() / 1E6);

			// Ground distance in metres across the full screen width at mid height.
			float maxBarWidth = startLocation.distanceTo(endLocation);

			float barWidth = barFraction * maxBarWidth;
			float scaleLength;

			// Create a scale bar with a "nice" round number length

			if (barWidth > 1000) {
				scaleLength = barWidth / 1000;
				unit = "km";
			} else {
				scaleLength = barWidth;
				unit = "m";
			}

			// Determine the length of scale to display based on the map width
			int roundedScaleLength = 1;
			// Finds the largest power of ten not above scaleLength, e.g. 370 gives 1000, then 100
			// after the division. The loop always runs once, so a scaleLength below 1 gives 1.
			do {
				roundedScaleLength *= 10;
			} while (roundedScaleLength <= scaleLength);
			roundedScaleLength = roundedScaleLength / 10;
			// Truncates to a multiple of that power: 370 gives 300, and a scaleLength below 1
			// gives 0. Worked example: with 480 px spanning 2400 m, a 1 km label gives a bar of
			// 480 * 1000 / 2400 = 200 px.
			float scaleValue = (int) (scaleLength / roundedScaleLength)
					* roundedScaleLength;
			// Bar length in pixels, converted back from the display unit to metres
			float proportion = screenWidth * scaleValue / maxBarWidth
					* barWidth / scaleLength;

			String scaleText = String.format("%.0f %s", scaleValue, unit);

			// Scale the text size by the screen density
			textPaint.setTextSize(textSize * density);

			float textWidth = textPaint.measureText(scaleText);

			// Fill a white box as the background
			float centreX = (textWidth / 2) + proportion + barLeft * 2;

			// The box reaches past the bar end by half the label width, so the label centred on
			// that end stays inside it.
			canvas.drawRect(0, barTop, centreX, barTop + baseline
					+ textPaint.getFontSpacing() + gap, boxPaint);

			// Draw a scale bar
			canvas.drawLine(barLeft, barTop + baseline, barLeft + proportion,
				barTop + baseline, linePaint);

			// Draw wide tics at each end
			canvas.drawLine(barLeft, barTop + baseline - tickLength / 2, barLeft, barTop
					+ baseline + tickLength / 2, linePaint);

			canvas.drawLine(barLeft + proportion, barTop + baseline - tickLength
					/ 2, barLeft + proportion, barTop + baseline + tickLength
					/ 2, linePaint);

			// Draw narrow tics for half way and quarter way
			canvas.drawLine(barLeft + proportion / 2, barTop + baseline - tickLength
					/ 3, barLeft + proportion / 2, barTop + baseline + tickLength
					/ 3, linePaint);

			// Quarter ticks are shorter than the half tick (tickLength/4 against tickLength/3 on
			// each side).
			canvas.drawLine(barLeft + proportion / 4, barTop + baseline - tickLength
					/ 4, barLeft + proportion / 4, barTop + baseline + tickLength
					/ 4, linePaint);

			canvas.drawLine(barLeft + 3 * proportion / 4, barTop + baseline
					- tickLength / 4, barLeft + 3 * proportion / 4, barTop
					+ baseline + tickLength / 4, linePaint);

			// Write the scale label below the bar, centred on its right end

			canvas.drawText(scaleText, barLeft + proportion, barTop + baseline
					+ textPaint.getFontSpacing(), textPaint);
		}

	}

}
