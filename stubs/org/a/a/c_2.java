// Stand-in for the projection library's point: a geographic point holds a = latitude and
// b = longitude in radians, a grid point a = easting and b = northing in metres; c is the height.
package org.a.a;

public class c_2 {
	public double a;
	public double b;
	public double c;

	public c_2(double a, double b, double c) {
		this.a = a;
		this.b = b;
		this.c = c;
	}
}
