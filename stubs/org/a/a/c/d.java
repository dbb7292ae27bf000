// Stand-in for the projection library's angle units: a is degrees, b is radians, and a(value,
// from, to) converts between them through proj4j.
package org.a.a.c;

import org.locationtech.proj4j.units.Unit;
import org.locationtech.proj4j.units.Units;

public class d {
	public static final Unit a = Units.DEGREES;
	public static final Unit b = Units.RADIANS;

	public static double a(double value, Unit from, Unit to) {
		return Units.convert(value, from, to);
	}
}
