// Stand-in for the Google Maps v1 add-on (not served): moves and zooms its MapView.
package com.google.android.maps;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void animateTo(GeoPoint point) {
		mapView.setCenter(point);
	}

	/** Picks the highest zoom level at which both spans, in microdegrees, fit in the view. */
	public void zoomToSpan(int latitudeSpanE6, int longitudeSpanE6) {
		int zoom = MapView.MAX_ZOOM;
		while (zoom > 1 && (mapView.spanE6(mapView.viewWidth(), zoom) < longitudeSpanE6
				|| mapView.spanE6(mapView.viewHeight(), zoom) < latitudeSpanE6)) {
			zoom--;
		}
		mapView.setZoom(zoom);
	}
}
