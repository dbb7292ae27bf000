// Stand-in for the projection library's ellipsoid table: q is Everest 1830, the ellipsoid of the
// Kandawala and SLD99 datums, as a proj4j ellipsoid.
package org.a.a.a;

import org.locationtech.proj4j.datum.Ellipsoid;

public class a {
	public static final Ellipsoid q = new Ellipsoid("evrst30", 6377276.345, 0.0, 300.8017, "Everest 1830");
}
