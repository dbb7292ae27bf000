// Stand-in for the Google Maps v1 add-on (not served): a plain spherical Mercator mapping between
// the view's pixels and points, from the view's centre and zoom level.
package com.google.android.maps;

import android.graphics.Point;

/**
 * Projection in the Maps add-on is an interface; this stub makes it a class that only MapView's
 * package can construct, reading that view's centre and zoom on each call.
 */
public class Projection {
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	public GeoPoint fromPixels(int x, int y) {
		double worldX = centreX() + x - mapView.viewWidth() / 2.0;
		double worldY = centreY() + y - mapView.viewHeight() / 2.0;
		double lon = worldX / worldSize() * 360.0 - 180.0;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY / worldSize()))));
		return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
	}

	public Point toPixels(GeoPoint point, Point out) {
		if (out == null) {
			out = new Point();
		}
		out.x = (int) Math.round(worldX(point) - centreX() + mapView.viewWidth() / 2.0);
		out.y = (int) Math.round(worldY(point) - centreY() + mapView.viewHeight() / 2.0);
		return out;
	}

	private double worldSize() {
		return 256.0 * Math.pow(2, mapView.getZoomLevel());
	}

	private double worldX(GeoPoint p) {
		return (p.getLongitudeE6() / 1E6 + 180.0) / 360.0 * worldSize();
	}

	private double worldY(GeoPoint p) {
		double sinLat = Math.sin(Math.toRadians(p.getLatitudeE6() / 1E6));
		return (0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI)) * worldSize();
	}

	private double centreX() {
		return worldX(mapView.getMapCenter());
	}

	private double centreY() {
		return worldY(mapView.getMapCenter());
	}
}
