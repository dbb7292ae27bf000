package msc.research.geodesy;

public class DatumTransform {
	public double x;
	public double y;
	public double z;
	
	/**
	 * Applies a small-angle rotation (Rx, Ry, Rz in radians), then scale 1+dS·1e-6 (dS in ppm: dS=2
	 * gives 1.000002), then the shift.
	 */
	public void transform(double ix, double iy, double iz,
			double DX, double DY, double DZ,
			double Rx, double Ry, double Rz,
			double dS) {
		
		double m = dS * 0.000001 + 1;
		double mx =  m * (ix - (Rz * iy) + (Ry * iz));
		double my = m * ((Rz * ix) + iy - (Rx * iz));
		double mz = m * (-(Ry * ix) + (Rx * iy) + iz);
		
		mx += DX;
		my += DY;
		mz += DZ;
		
		x = mx;
		y = my;
		z = mz;
	} 
}
