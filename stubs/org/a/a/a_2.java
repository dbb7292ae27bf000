// Stand-in for the projection library's own unchecked exception (the library is not served under
// these names); the Transverse Mercator stand-in throws it when proj4j cannot project a point.
package org.a.a;

public class a_2 extends RuntimeException {
	public a_2(String message) {
		super(message);
	}
}
