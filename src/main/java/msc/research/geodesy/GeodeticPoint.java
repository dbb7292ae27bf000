/*
 * Holds a fixed longitude, latitude and height, and shifts a point to another datum with
 * closed-form first-order corrections.
 */
package msc.research.geodesy;

public class GeodeticPoint {
	private double longitude;
	private double latitude;
	private double height;
	
	public GeodeticPoint(double longitude, double latitude, double height){
		this.longitude = longitude;
		this.latitude = latitude;
		this.height = height;
	}
	
	public double getLatitude() {
		return this.latitude;
	}
	
	/**
	 * Reads only p, never this instance's fields, and returns a new point while leaving p
	 * unchanged. rn and rm are the prime-vertical and meridian radii of curvature at p's latitude,
	 * and fp = 1/(1 − f), so f = 0 gives fp = 1. The three corrections, in radians for longitude
	 * and latitude, are added to p's values.
	 */
	public GeodeticPoint convertDatum(GeodeticPoint p,
			double a, 
			double f, 
			double ee,
			double s,
			double de,
			double dn,
			double du,			
			double dt) {
		double sinbeta_0 = Math.sin(p.latitude);
		double cosbeta_0 = Math.cos(p.latitude);
		
		double sinlambda_0 = Math.sin(p.longitude);
		double coslambda_0 = Math.cos(p.longitude);
		
		double sinbeta_0_2 = sinbeta_0 * sinbeta_0;
		double fp = 1 / (1 - f);
		
		double rn = a / Math.sqrt(1 - ee*sinbeta_0_2);
		double rm = a * (1 - ee) / Math.pow((1 - ee*sinbeta_0_2), 1.5);
		
		double dlambda_s = (-dn*sinlambda_0 + du*coslambda_0) / ((rn+p.height)*cosbeta_0);
		double dbeta_s = (-dn*sinbeta_0*coslambda_0 - du*sinbeta_0*sinlambda_0 + dt*cosbeta_0 + rn*ee*sinbeta_0*cosbeta_0/a*s + (rm*fp+rn/fp)*de*sinbeta_0*cosbeta_0) / (rm+p.height);
		double dh_s = (dn*cosbeta_0*coslambda_0 + du*cosbeta_0*sinlambda_0 + dt*sinbeta_0 - a/rn*s + de*rn*sinbeta_0_2/fp);
		
		return new GeodeticPoint(p.longitude + dlambda_s, p.latitude + dbeta_s, p.height + dh_s);
	}
	
	public double getHeight() {
		return height;
	}
	
	public double getLongitude() {
		return longitude;
	}
}
