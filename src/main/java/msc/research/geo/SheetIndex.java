/*
 * Builds a fixed table of rectangular map sheets and finds which one contains a given coordinate.
 * The constructor picks an offset from the reference name and then fills the list once. findSheet
 * adds that offset to the raw x and y and scans the list in insertion order. Rows are stored by
 * descending y, and each row by ascending x, with every top-left y above its bottom-right y. A
 * point outside every rectangle simply yields null.
 */
package msc.research.geo;

import java.util.ArrayList;
import java.util.List;

public class SheetIndex {
	/**
	 * Shift added to both coordinates before comparison: 0 when the reference name matches
	 * case-insensitively, and -300000 for any other name.
	 */
	private int offset;
	/**
	 * Filled only by loadSheets during construction; because findSheet returns the first match,
	 * list order would decide the winner if two rectangles overlapped.
	 */
	private List<MapSheet> sheets;
	
	public SheetIndex(String ref) {
		// A null ref throws NullPointerException here, before the list is created.
		this.offset = ref.equalsIgnoreCase("KANDAWALA+TM") ? 0 : -300000;
		
		sheets = new ArrayList<MapSheet>();
		
		// Must run after the list is assigned, because loadSheets appends through getSheets.
		loadSheets();
	}
	
	/**
	 * Each regular sheet spans 40000 in x and 25000 in y; for example, Manipay covers x 80000 to
	 * 120000 and y 500000 to 525000. Sheet numbers run 1 to 92 in list order.
	 */
	private void loadSheets(){
		// row 1
		MapSheet sht = new MapSheet("Manipay",1,80000,525000,120000,500000);
		getSheets().add(sht);
		sht = new MapSheet("Point Pedro",2,120000,525000,160000,500000);
		getSheets().add(sht);
		
		// row 2
		sht = new MapSheet("Jaffna",3,80000,500000,120000,475000);
		getSheets().add(sht);
		sht = new MapSheet("Chavakachcheri",4,120000,500000,160000,475000);
		getSheets().add(sht);
		sht = new MapSheet("Mullitan",5,160000,500000,200000,475000);
		getSheets().add(sht);
		
		// row 3
		sht = new MapSheet("Kachchativu",6,48000,485000,80000,460000);
		// Kachchativu is narrower (x 48000 to 80000) and its y range of 460000 to 485000 is off
		// the 25000 grid, so it lies west of rows 2 and 3 and overlaps neither.
		getSheets().add(sht);
		sht = new MapSheet("Karativu",7,80000,475000,120000,450000);
		getSheets().add(sht);
		sht = new MapSheet("Kilinochchi",8,120000,475000,160000,450000);
		getSheets().add(sht);
		sht = new MapSheet("Iranamadu",9,160000,475000,200000,450000);
		getSheets().add(sht);
		sht = new MapSheet("Mullaitivu",10,200000,475000,240000,450000);
		getSheets().add(sht);
		
		// row 4
		sht = new MapSheet("Talaimannar",11,80000,450000,120000,425000);
		getSheets().add(sht);
		sht = new MapSheet("Tunukkai",12,120000,450000,160000,425000);
		getSheets().add(sht);
		sht = new MapSheet("Mankulam",13,160000,450000,200000,425000);
		getSheets().add(sht);
		sht = new MapSheet("Alampil",14,200000,450000,240000,425000);
		getSheets().add(sht);
		
		// row 5
		sht = new MapSheet("Mannar",15,80000,425000,120000,400000);
		getSheets().add(sht);
		sht = new MapSheet("Palampiddi",16,120000,425000,160000,400000);
		getSheets().add(sht);
		sht = new MapSheet("Padawiya",17,160000,425000,200000,400000);
		getSheets().add(sht);
		sht = new MapSheet("Kokkilai",18,200000,425000,240000,400000);
		getSheets().add(sht);
		
		// row 6
		sht = new MapSheet("Silavatturai",19,80000,400000,120000,375000);
		getSheets().add(sht);
		sht = new MapSheet("Madhu",20,120000,400000,160000,375000);
		getSheets().add(sht);
		sht = new MapSheet("Vavunia",21,160000,400000,200000,375000);
		getSheets().add(sht);
		sht = new MapSheet("Pankulam",22,200000,400000,240000,375000);
		getSheets().add(sht);
		sht = new MapSheet("Nilaveli",23,240000,400000,280000,375000);
		getSheets().add(sht);
		
		// row 7
		sht = new MapSheet("Wilpattu",24,80000,375000,120000,350000);
		getSheets().add(sht);
		sht = new MapSheet("Tantirimale",25,120000,375000,160000,350000);
		getSheets().add(sht);
		sht = new MapSheet("Medawachchiya",26,160000,375000,200000,350000);
		getSheets().add(sht);
		sht = new MapSheet("Horowupotana",27,200000,375000,240000,350000);
		getSheets().add(sht);
		sht = new MapSheet("Trincomalee",28,240000,375000,280000,350000);
		getSheets().add(sht);
		
		// row 8
		sht = new MapSheet("Kalpitiya",29,80000,350000,120000,325000);
		getSheets().add(sht);
		sht = new MapSheet("KalaOya",30,120000,350000,160000,325000);
		getSheets().add(sht);
		sht = new MapSheet("Anuradhapura",31,160000,350000,200000,325000);
		getSheets().add(sht);
		sht = new MapSheet("Kaudulla",32,200000,350000,240000,325000);
		getSheets().add(sht);
		sht = new MapSheet("Kathiraveli",33,240000,350000,280000,325000);
		getSheets().add(sht);
		
		// row 9
		sht = new MapSheet("Puttalam",34,80000,325000,120000,300000);
		getSheets().add(sht);
		sht = new MapSheet("Galgamuwa",35,120000,325000,160000,300000);
		getSheets().add(sht);
		sht = new MapSheet("Kekirawa",36,160000,325000,200000,300000);
		getSheets().add(sht);
		sht = new MapSheet("Polonnaruwa",37,200000,325000,240000,300000);
		getSheets().add(sht);
		sht = new MapSheet("Vakaneri",38,240000,325000,280000,300000);
		getSheets().add(sht);
		sht = new MapSheet("Kalkudah",39,280000,325000,320000,300000);
		getSheets().add(sht);
		
		// row 10
		sht = new MapSheet("Battuluoya",40,80000,300000,120000,275000);
		getSheets().add(sht);
		sht = new MapSheet("Nikaweratiya",41,120000,300000,160000,275000);
		getSheets().add(sht);
		sht = new MapSheet("Dambulla",42,160000,300000,200000,275000);
		getSheets().add(sht);
		sht = new MapSheet("Elahera",43,200000,300000,240000,275000);
		getSheets().add(sht);
		sht = new MapSheet("Rukam",44,240000,300000,280000,275000);
		getSheets().add(sht);
		sht = new MapSheet("Batticaloa",45,280000,300000,320000,275000);
		getSheets().add(sht);
		
		// row 11
		sht = new MapSheet("Chilaw",46,80000,275000,120000,250000);
		getSheets().add(sht);
		sht = new MapSheet("Kurunegala",47,120000,275000,160000,250000);
		getSheets().add(sht);
		sht = new MapSheet("Matale",48,160000,275000,200000,250000);
		getSheets().add(sht);
		sht = new MapSheet("Pallegama",49,200000,275000,240000,250000);
		getSheets().add(sht);
		sht = new MapSheet("Maha Oya",50,240000,275000,280000,250000);
		getSheets().add(sht);
		sht = new MapSheet("Paddirippu",51,280000,275000,320000,250000);
		getSheets().add(sht);
		
		// row 12
		sht = new MapSheet("Kochchikade",52,80000,250000,120000,225000);
		getSheets().add(sht);
		sht = new MapSheet("Kegalle",53,120000,250000,160000,225000);
		getSheets().add(sht);
		sht = new MapSheet("Kandy",54,160000,250000,200000,225000);
		getSheets().add(sht);
		sht = new MapSheet("Mahiyangana",55,200000,250000,240000,225000);
		getSheets().add(sht);
		sht = new MapSheet("Padiyatalawa",56,240000,250000,280000,225000);
		getSheets().add(sht);
		sht = new MapSheet("Amparai",57,280000,250000,320000,225000);
		getSheets().add(sht);
		// Rows 12 to 14 reach x 360000, the widest extent in the table; rows 15 to 18 stop at
		// 320000 or less.
		sht = new MapSheet("Kalmunai",58,320000,250000,360000,225000);
		getSheets().add(sht);
		
		// row 13
		sht = new MapSheet("Negombo",59,80000,225000,120000,200000);
		getSheets().add(sht);
		sht = new MapSheet("Attanagalla",60,120000,225000,160000,200000);
		getSheets().add(sht);
		sht = new MapSheet("Gampola",61,160000,225000,200000,200000);
		getSheets().add(sht);
		sht = new MapSheet("Hanguranketa",62,200000,225000,240000,200000);
		getSheets().add(sht);
		sht = new MapSheet("Bibile",63,240000,225000,280000,200000);
		getSheets().add(sht);
		sht = new MapSheet("Tirukkovil",64,280000,225000,320000,200000);
		getSheets().add(sht);
		sht = new MapSheet("Thampaddai",65,320000,225000,360000,200000);
		getSheets().add(sht);
		
		// row 14
		sht = new MapSheet("Colombo",66,80000,200000,120000,175000);
		getSheets().add(sht);
		sht = new MapSheet("Avissawella",67,120000,200000,160000,175000);
		getSheets().add(sht);
		sht = new MapSheet("Nuwara Eliya",68,160000,200000,200000,175000);
		getSheets().add(sht);
		sht = new MapSheet("Badulla",69,200000,200000,240000,175000);
		getSheets().add(sht);
		sht = new MapSheet("Moneragala",70,240000,200000,280000,175000);
		getSheets().add(sht);
		sht = new MapSheet("Pottuvil",71,280000,200000,320000,175000);
		getSheets().add(sht);
		sht = new MapSheet("Konari",72,320000,200000,360000,175000);
		getSheets().add(sht);
		
		// row 15
		sht = new MapSheet("Kalutara",73,80000,175000,120000,150000);
		getSheets().add(sht);
		sht = new MapSheet("Ratnapura",74,120000,175000,160000,150000);
		getSheets().add(sht);
		sht = new MapSheet("Balangoda",75,160000,175000,200000,150000);
		getSheets().add(sht);
		sht = new MapSheet("Haputale",76,200000,175000,240000,150000);
		getSheets().add(sht);
		sht = new MapSheet("Buttala",77,240000,175000,280000,150000);
		getSheets().add(sht);
		sht = new MapSheet("Panama",78,280000,175000,320000,150000);
		getSheets().add(sht);
		
		// row 16
		sht = new MapSheet("Alutgama",79,80000,150000,120000,125000);
		getSheets().add(sht);
		sht = new MapSheet("Matugama",80,120000,150000,160000,125000);
		getSheets().add(sht);
		sht = new MapSheet("Rakwana",81,160000,150000,200000,125000);
		getSheets().add(sht);
		sht = new MapSheet("Timbolketiya",82,200000,150000,240000,125000);
		getSheets().add(sht);
		sht = new MapSheet("Kataragama",83,240000,150000,280000,125000);
		getSheets().add(sht);
		sht = new MapSheet("Yala",84,280000,150000,320000,125000);
		getSheets().add(sht);
		
		// row 17
		sht = new MapSheet("Balapitiya",85,80000,125000,120000,100000);
		getSheets().add(sht);
		sht = new MapSheet("Ambalangoda",86,120000,125000,160000,100000);
		getSheets().add(sht);
		sht = new MapSheet("Morawaka",87,160000,125000,200000,100000);
		getSheets().add(sht);
		sht = new MapSheet("Hambantota",88,200000,125000,240000,100000);
		getSheets().add(sht);
		sht = new MapSheet("Tissamaharama",89,240000,125000,280000,100000);
		getSheets().add(sht);
		
		// row 18
		sht = new MapSheet("Galle",90,120000,100000,160000,75000);
		// Row 18 starts at x 120000, so points with x from 80000 to 120000 and y from 75000 to
		// 100000 fall in no sheet.
		getSheets().add(sht);
		sht = new MapSheet("Matara",91,160000,100000,200000,75000);
		getSheets().add(sht);
		sht = new MapSheet("Tangalla",92,200000,100000,240000,75000);
		getSheets().add(sht);

	}
	/**
	 * Returns the live list itself rather than a copy, so a caller adding or removing sheets
	 * changes what later findSheet calls can match.
	 */
	public List<MapSheet> getSheets() {
		return sheets;
	}
	
	/**
	 * Callers pass raw coordinates because the offset is applied here. For example, with a
	 * non-matching reference, x 470000 and y 560000 become 170000 and 260000. That point lies in
	 * row 11 (y between 250000 and 275000) and x between 160000 and 200000, so the method returns
	 * Matale, number 48.
	 */
	public MapSheet findSheet(double x,double y){
		double xAll = x + offset;
		double yAll = y + offset;

		for (MapSheet sheet : sheets) {
			// The bounds are strict, so a point on a shared edge matches neither side. For
			// example, shifted x 160000 fails Kurunegala's test (160000 > 160000 is false) and
			// Matale's test (160000 < 160000 is false), so it gets null.
			if(sheet.getTopLeft().getX() < xAll && sheet.getBottomRight().getX() > xAll){
				// The y tests run opposite to the x tests because top-left y is the larger value:
				// the point must lie below the top edge and above the bottom edge.
				if(sheet.getTopLeft().getY() > yAll && sheet.getBottomRight().getY() < yAll)
					return sheet;
			}
		}
		
		// Reached when no rectangle strictly contains the shifted point; GridFormatter turns this
		// null into an empty string.
		return null;
	}
}
