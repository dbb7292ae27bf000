/*
 * Holds one sheet's name, number and corners; SheetIndex builds each with top-left x below and
 * top-left y above the bottom-right values, which findSheet's comparisons rely on.
 */
package msc.research.geo;

import msc.research.ctdroid.PlanePoint;

public class MapSheet {
	private String name;
	private int number;
	private PlanePoint topLeft;
	private PlanePoint bottomRight;

	MapSheet(String name, int number, double xTL, double yTL, double xBR, double yBR){

		this.name = name;
		this.number = number;

		topLeft = new PlanePoint(xTL,yTL);
		bottomRight = new PlanePoint(xBR,yBR);
	}

	public PlanePoint getTopLeft() {
		return topLeft;
	}
	public PlanePoint getBottomRight() {
		return bottomRight;
	}

	public String getName() {
		return name;
	}

	public int getNumber() {
		return number;
	}
}
