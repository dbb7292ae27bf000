package msc.research.ctdroid;

import org.locationtech.proj4j.units.Units;

// ///////////////////////////////////////////////////////////
// Planar Pair Class
//
public class PlanePoint {
	private double easting;
	private double northing;

	public PlanePoint(double x, double y) {
		easting = x;
		northing = y;
	}

	public double getX() {
		return easting;
	}

	public double getY() {
		return northing;
	}

	// a method for obtaining the distance between points
	public double distanceTo(double targetE, double targetN) {
		double alpha = 0;
		double beta = 0;
		double range = 0;

		alpha = Math.abs(easting - targetE);
		beta = Math.abs(northing - targetN);

		range = Math.sqrt(alpha * alpha + beta * beta);

		return range;
	}

	// /////////////////////////////////////////////////////////////////
	// a method to calculate the bearing between two points
	// (returns -1 when both points coincide)
	public double bearingTo(double targetE, double targetN) {
		double out = -1;

		if (easting != targetE || northing != targetN) {

			// The differences run from the target to this point, measured clockwise from grid
			// north.
			double arc = Math.atan2(easting - targetE, northing - targetN);

			// atan2 returns -π..π. Adding 2π maps it to 0..2π, e.g. -π/2 becomes 3π/2.
			if (arc < 0)
				arc = arc + 2 * Math.PI;

			out = Units.convert(arc, Units.RADIANS, Units.DEGREES);
		}
		return out;
	}
}
