/*
 * Checks the geodesy classes directly, without views, on the Colombo point in radians. Sheet
 * lookup and grid labels are checked against known sheet numbers, GridConverter's datum steps are
 * run forward and back to the starting point, and Ellipsoid and DatumTransform are checked on
 * inputs that can be worked out by hand. GridConverter keeps its results in static fields, so each
 * step reads what the previous one wrote.
 */
package msc.research.ctdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import msc.research.geo.GridFormatter;
import msc.research.geo.MapSheet;
import msc.research.geo.SheetIndex;
import msc.research.geodesy.DatumTransform;
import msc.research.geodesy.Ellipsoid;
import msc.research.geodesy.GeodeticPoint;

/** The rules under the coordinate jobs: sheets, grid labels, datum methods, ellipsoid, transform. */
public class GeodesyRulesTest {
    private static final double LAT = Math.toRadians(6.9271), LON = Math.toRadians(79.8612);

    @Test
    public void sheetIndexFindsSheetsWithStrictEdgesAndTheDatumOffset() {
        // The same sheet is found for this point's figures in both datums, so the SLD99 index
        // offsets its coordinates into the sheet frame.
        MapSheet colombo = new SheetIndex("KANDAWALA+TM").findSheet(99160.4, 191945.1);
        assertEquals("Colombo", colombo.getName());
        assertEquals(66, colombo.getNumber());
        assertEquals(66, new SheetIndex("SLD99+TM").findSheet(399158.6, 491947.3).getNumber());
        // The grid name is matched without regard to case.
        assertEquals(67, new SheetIndex("kandawala+tm").findSheet(120000.5, 190000).getNumber());
        // A point exactly on a sheet edge belongs to no sheet, while 120000.5 lands in sheet 67.
        assertNull(new SheetIndex("KANDAWALA+TM").findSheet(120000, 190000));
        assertNull(new SheetIndex("KANDAWALA+TM").findSheet(100000, 175000));
        assertNull(new SheetIndex("KANDAWALA+TM").findSheet(10000, 10000));
        // Kandawala figures read as SLD99 fall outside every SLD99 sheet.
        assertNull(new SheetIndex("SLD99+TM").findSheet(99160.4, 191945.1));
    }

    @Test
    public void gridFormatterPrintsSheetAndLastFiveDigits() {
        // The label is the sheet number, then easting and northing cut to their last five whole
        // digits: 99160.4 gives 99160 and 191945.1 gives 91945.
        assertEquals("66 - 99160 91945", new GridFormatter("KANDAWALA+TM").format(99160.4, 191945.1));
        assertEquals("47 - 50000 60000", new GridFormatter("SLD99+TM").format(450000, 560000));
        // With no sheet for the point the label is empty.
        assertEquals("", new GridFormatter("SLD99+TM").format(99160.4, 191945.1));
    }

    @Test
    public void datumMethodsGoThereAndBack() {
        GridConverter.convertWithParam(LAT, LON, 10, true, "KANDAWALA+TM");
        assertEquals("KANDAWALA+TM", GridConverter.getGridName());
        // Saves the local-datum coordinates the forward step left in the static fields, for the
        // return trip.
        double kandawalaLat = GridConverter.latitudeRad, kandawalaLon = GridConverter.longitudeRad;
        GridConverter.projectToGrid("TM");
        assertEquals(99160.40, GridConverter.gridEasting, 0.01);
        assertEquals(191945.10, GridConverter.gridNorthing, 0.01);
        // false runs the datum step the other way, back to the starting degrees.
        GridConverter.convertWithParam(kandawalaLat, kandawalaLon, GridConverter.height, false, "KANDAWALA+TM");
        assertEquals(Math.toDegrees(LAT), GridConverter.latitudeDeg, 1e-6);
        assertEquals(Math.toDegrees(LON), GridConverter.longitudeDeg, 1e-6);

        GridConverter.convertWithParam(LAT, LON, 10, true, "SLD99+TM");
        double sldLat = GridConverter.latitudeRad, sldLon = GridConverter.longitudeRad;
        GridConverter.projectToGrid("TM");
        assertEquals(399158.58, GridConverter.gridEasting, 0.01);
        assertEquals(491947.31, GridConverter.gridNorthing, 0.01);
        assertEquals(108.26, GridConverter.gridHeight, 0.01);
        GridConverter.convertWithParam(sldLat, sldLon, GridConverter.height, false, "SLD99+TM");
        assertEquals(Math.toDegrees(LAT), GridConverter.latitudeDeg, 1e-6);
        assertEquals(Math.toDegrees(LON), GridConverter.longitudeDeg, 1e-6);
        // The return trip turns the 10 m input height back into elevation.
        assertEquals(10, GridConverter.elevation, 0.01);

        // Unprojecting the SLD99 reference figures gives back the saved local coordinates to 1e-9
        // radians.
        GridConverter.gridEasting = 399158.58;
        GridConverter.gridNorthing = 491947.31;
        GridConverter.unprojectFromGrid("TM");
        assertEquals(sldLat, GridConverter.latitudeRad, 1e-9);
        assertEquals(sldLon, GridConverter.longitudeRad, 1e-9);

        // A "UTM" projection leaves gridEasting exactly as it was.
        double easting = GridConverter.gridEasting;
        GridConverter.projectToGrid("UTM");
        assertEquals(easting, GridConverter.gridEasting, 0);
    }

    @Test
    public void ellipsoidConvertsToCartesianAndBack() {
        Ellipsoid wgs84 = new Ellipsoid(6378137.0, 6356752.3142);
        wgs84.toCartesian(0, 0, 0);
        // On the equator at longitude 0, x equals the semi-major axis.
        assertEquals(6378137.0, wgs84.x, 1e-6);
        wgs84.toCartesian(LON, LAT, 25);
        Ellipsoid back = new Ellipsoid(6378137.0, 6356752.3142);
        back.fromCartesian(wgs84.x, wgs84.y, wgs84.z);
        assertEquals(LAT, back.latitude, 1e-11);
        assertEquals(LON, back.longitude, 1e-11);
        assertEquals(25, back.height, 1e-4);
        // 2 radians is above pi/2, so toCartesian must throw IllegalStateException.
        try {
            wgs84.toCartesian(0, 2, 0);
            throw new AssertionError("latitude out of range accepted");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void datumTransformRotatesScalesAndShifts() {
        DatumTransform transform = new DatumTransform();
        // With no rotation or scale the result is the input plus the shift 1, 2, 3.
        transform.transform(1000, 2000, 3000, 1, 2, 3, 0, 0, 0, 0);
        assertEquals(1001, transform.x, 1e-9);
        assertEquals(2002, transform.y, 1e-9);
        assertEquals(3003, transform.z, 1e-9);
        // A z rotation term of 1e-6 turns x 1000000 into y 1, and a scale of 2 parts per million
        // adds 2 to x and 0.000002 to y.
        transform.transform(1000000, 0, 0, 0, 0, 0, 0, 0, 1e-6, 2);
        assertEquals(1000002, transform.x, 1e-6);
        assertEquals(1.000002, transform.y, 1e-9);
        assertEquals(0, transform.z, 1e-9);
        // With every remaining shift, rotation and scale term zero, the point comes back exactly
        // unchanged.
        GeodeticPoint moved = new GeodeticPoint(LON, LAT, 0).convertDatum(new GeodeticPoint(LON, LAT, 0),
                6378137.0, 0.0033528106718309896, 0.006694380004260827, 0, 0, 0, 0, 0);
        assertEquals(LAT, moved.getLatitude(), 0);
        assertEquals(LON, moved.getLongitude(), 0);
    }
}
