// Stand-in for the projection library's Transverse Mercator, handing the work on to proj4j.
// Angles are in radians, grid values in metres; see org.a.a.c_2 for the axis order.
package org.a.a.b;

import org.a.a.a_2;
import org.a.a.c_2;
import org.locationtech.proj4j.ProjCoordinate;
import org.locationtech.proj4j.ProjectionException;
import org.locationtech.proj4j.datum.Ellipsoid;
import org.locationtech.proj4j.proj.TransverseMercatorProjection;

public class c {
	private final TransverseMercatorProjection projection;

	public c(Ellipsoid ellipsoid, double centralMeridian, double latitudeOfOrigin, double scaleFactor,
			double falseEasting, double falseNorthing) {
		projection = new TransverseMercatorProjection(ellipsoid, centralMeridian, latitudeOfOrigin,
				scaleFactor, falseEasting, falseNorthing);
	}

	/** Geographic point to grid point. */
	public c_2 a(c_2 geographic, c_2 dest) {
		try {
			ProjCoordinate grid = projection.projectRadians(
					new ProjCoordinate(geographic.b, geographic.a), new ProjCoordinate());
			dest.a = grid.x;
			dest.b = grid.y;
			dest.c = geographic.c;
			return dest;
		} catch (ProjectionException e) {
			throw new a_2(e.getMessage());
		}
	}

	/** Grid point to geographic point. */
	public c_2 b(c_2 grid, c_2 dest) {
		try {
			ProjCoordinate geographic = projection.inverseProjectRadians(
					new ProjCoordinate(grid.a, grid.b), new ProjCoordinate());
			dest.a = geographic.y;
			dest.b = geographic.x;
			dest.c = grid.c;
			return dest;
		} catch (ProjectionException e) {
			throw new a_2(e.getMessage());
		}
	}
}
