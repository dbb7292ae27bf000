/*
 * Converts between geodetic longitude, latitude and height and earth-centred cartesian coordinates
 * on an ellipsoid given by its two semi-axes. Each conversion writes its results into the public
 * fields (x, y, z or longitude, latitude, height) instead of returning them, so a caller reads
 * them right after the call and the next call overwrites them. Angles are in radians and lengths
 * in the units of the axes.
 */
package msc.research.geodesy;

public class Ellipsoid {	
	private double semiMajorAxis;
	private double semiMinorAxis;
	
	private double semiMajorAxisSquared;
	private double semiMinorAxisSquared;
	
	private double eccentricitySquared;
	private double secondEccentricitySquared;
	
	public double x;
	public double y;
	public double z;
	
	public double longitude;
	public double latitude;
	public double height;
	
	public Ellipsoid(double a, double b) {		
		semiMajorAxis = a;
		semiMinorAxis = b;
		
		semiMajorAxisSquared = a*a;
		semiMinorAxisSquared = b*b;
		
		// e² = (a² − b²)/a²; when a equals b, a sphere, both eccentricities are 0.
		eccentricitySquared = (semiMajorAxisSquared - semiMinorAxisSquared) / semiMajorAxisSquared;
		secondEccentricitySquared = (semiMajorAxisSquared - semiMinorAxisSquared) / semiMinorAxisSquared;
	}
	
	// Iterative conversion of cartesian coordinates to longitude, latitude and height
	private void computeGeodetic(double gx, double gy, double gz) {
		double lon;
		double lat;
		double h;
		
		double rxy = Math.sqrt(gx*gx + gy*gy);
		double rg = Math.sqrt(gx*gx + gy*gy + gz*gz);
		
		
		// Within 1e-12 semi-major axes of the z axis longitude is undefined and set to 0; if the
		// point is also at the centre, the result is fixed at the pole with height −b.
		if ((rxy / semiMajorAxis) < 1e-12) {
			lon = 0;
			if ((rg / semiMajorAxis) < 1e-12) {
				latitude = Math.PI / 2;
				longitude = lon;
				height = -semiMinorAxis;
				return;
			}
		} 
		else {
			lon = Math.atan2(gy, gx);
		}
		
		// ct and st are the sine and cosine of the geocentric latitude; cp and sp start as a first
		// estimate of the cosine and sine of the geodetic latitude.
		double ct = gz / rg;
		double st = rxy / rg;
		
		double s1 = 1.0 / Math.sqrt(1 - eccentricitySquared * (2 - eccentricitySquared) * st * st);
		double cp = (1 - eccentricitySquared) * st * s1;
		double sp = s1 * ct;
		
		double sthd;
		double cthd;
		// Each pass derives the prime-vertical radius n and height h from the current estimate,
		// then refines the latitude sine and cosine; it stops once the squared sine of the change
		// drops to 1e-24 or after 30 passes.
		for (int it = 0;;) {
			it += 1;
			double n = semiMajorAxis / Math.sqrt(1.0 - eccentricitySquared * sp * sp);
			h = rxy * cp + gz * sp - (1.0 - eccentricitySquared * sp * sp) * n;
			double sdelta = eccentricitySquared * n / (n + h);
			s1 = 1.0 / Math.sqrt(1.0 - sdelta * (2.0 - sdelta) * st * st);
			cthd = (1.0 - sdelta) * st * s1;
			sthd = ct * s1;
			double dsthdo = cp * sthd - cthd * sp;
			double dlat_sq = dsthdo * dsthdo;
			cp = cthd;  
			sp = sthd; 
			
			if (!((dlat_sq > 1.0E-24) && (it < 30))) {
				break;
			}
				
		}
		
		// Taking the absolute cosine keeps the result in [−π/2, π/2], with its sign from the sine.
		lat = Math.atan(sthd / Math.abs(cthd));
		
		longitude = lon;
		latitude = lat;
		height = h;
	}

	
	public void toCartesian(double longitude, double latitude, double height) {
		// latitudes slightly beyond the poles are clamped to the pole
		if (latitude < -Math.PI/2 && latitude > -1.5723671231216914) {
			latitude = -Math.PI/2;
		}
		else if (latitude > Math.PI/2 && latitude < 1.5723671231216914) {
			latitude = Math.PI/2;
		}
		else if (latitude < -Math.PI/2 || latitude > Math.PI/2) {
			throw new IllegalStateException("Latitude is out of range: " + latitude);
		}
		
		// Only values above π are shifted, e.g. 3π/2 becomes −π/2; values below −π are left
		// unchanged.
		if (longitude > Math.PI) {
			longitude -= 2 * Math.PI;
		}
		
		double slat = Math.sin(latitude);
		double clat = Math.cos(latitude);
		// N is the prime-vertical radius; at latitude 0, longitude 0 and height 0, N = a and the
		// result is x = a, y = z = 0.
		double denom = Math.sqrt(1 - (eccentricitySquared * (slat * slat)));
		double N = semiMajorAxis / denom;
		
		double tempXY = ((N + height) * clat);
		double tempX = tempXY * Math.cos(longitude);
		double tempY = tempXY * Math.sin(longitude);
		double tempZ = ((N * (1 - eccentricitySquared) + height) * slat);
		
		x = tempX;
		y = tempY;
		z = tempZ;			
	}
	
	public void fromCartesian(double x, double y, double z) {
		computeGeodetic(x, y, z);
	}
}
