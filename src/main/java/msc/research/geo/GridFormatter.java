/*
 * Turns a plane coordinate into text giving the containing sheet's number and the shifted, rounded
 * x and y modulo 100000, or an empty string outside every sheet.
 */
package msc.research.geo;

public class GridFormatter {

	private int offset=0;

	private SheetIndex index;
	
	public GridFormatter(String ref) {
		super();
		
		this.offset = ref.equalsIgnoreCase("KANDAWALA+TM") ? 0 : -300000;
		index = new SheetIndex(ref);
	}
	
	public String format(double x,double y){		
		
		MapSheet sht = index.findSheet(x,y);

		if(sht != null){
			double xAll = x + offset;
			double yAll = y + offset;
			int sht_number = sht.getNumber();
			
			// For example, x 450123.6 with offset -300000 becomes 150124 and prints as 50124.
			int x_tens = (int) Math.round(xAll) % 100000;
			int y_tens = (int) Math.round(yAll) % 100000;
			
			return "" + sht_number + " - " + x_tens + " " + y_tens;
		}
		else
			return "";
	}

}
