// Stand-in for the Google Maps v1 add-on (not served): a view that keeps a centre, a zoom level,
// the map-mode flags and its overlays. It draws the overlays (no map tiles) and hands each touch
// to them; a short press that no overlay takes becomes a tap at that point.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	static final int MAX_ZOOM = 21;

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final Projection projection = new Projection(this);
	private GeoPoint center = new GeoPoint(0, 0);
	private int zoomLevel = 1;
	private boolean satellite;
	private boolean traffic;
	private boolean builtInZoomControls;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public MapController getController() {
		return controller;
	}

	public Projection getProjection() {
		return projection;
	}

	public int getZoomLevel() {
		return zoomLevel;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public void setSatellite(boolean on) {
		satellite = on;
	}

	public boolean isSatellite() {
		return satellite;
	}

	public void setTraffic(boolean on) {
		traffic = on;
	}

	public boolean isTraffic() {
		return traffic;
	}

	public void setBuiltInZoomControls(boolean on) {
		builtInZoomControls = on;
	}

	void setCenter(GeoPoint point) {
		center = point;
		invalidate();
	}

	void setZoom(int zoom) {
		zoomLevel = zoom;
		invalidate();
	}

	/** Microdegrees of longitude that the given number of pixels spans at a zoom level. */
	int spanE6(int pixels, int zoom) {
		return (int) Math.min(Integer.MAX_VALUE, pixels * 360E6 / (256.0 * Math.pow(2, zoom)));
	}

	/** The laid-out width, or the screen's before layout. */
	int viewWidth() {
		return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
	}

	int viewHeight() {
		return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			overlay.draw(canvas, this, true);
			overlay.draw(canvas, this, false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		List<Overlay> current = new ArrayList<Overlay>(overlays);
		for (int i = current.size() - 1; i >= 0; i--) {
			if (current.get(i).onTouchEvent(e, this)) {
				return true;
			}
		}
		if (e.getAction() == MotionEvent.ACTION_UP
				&& e.getEventTime() - e.getDownTime() < ViewConfiguration.getLongPressTimeout()) {
			GeoPoint point = projection.fromPixels((int) e.getX(), (int) e.getY());
			for (int i = current.size() - 1; i >= 0; i--) {
				if (current.get(i).onTap(point, this)) {
					return true;
				}
			}
		}
		return true;
	}
}
