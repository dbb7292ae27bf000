/*
 * Checks WaypointStore ids and return values, the GPX, text and KML file writers, and PlanePoint's
 * distance and bearing, each inside AppTestBase's app. The writers are called in the order their
 * files need: header first, then appends, then the closing part. The results are read back with an
 * XML parser or as raw text.
 */
package msc.research.ctdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.Cursor;
import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import msc.research.database.WaypointStore;

/** The rules under the waypoint jobs: the store, the file writers and the plane geometry. */
public class WaypointRulesTest extends AppTestBase {

    /**
     * Inserts a fixed GPS row that differs only by description and returns the store's id for it.
     */
    private static long insert(WaypointStore store, String description) {
        return store.insert("6.9", "79.8", "1", "5m", "1", "2", "3", "SLD99+TM", "t", "GPS", description, "");
    }

    private static String description(Cursor row) {
        return row.getString(row.getColumnIndexOrThrow("description"));
    }

    @Test
    public void storeInsertsUpdatesDeletesAndRestartsIds() {
        // Ids start at 1 on an empty store.
        WaypointStore store = new WaypointStore(app).open();
        assertEquals(1, insert(store, "first"));
        assertEquals(2, insert(store, "second"));
        // getAllNewestFirst puts the higher id first, and getAll puts the lower one first.
        Cursor newest = store.getAllNewestFirst();
        newest.moveToFirst();
        assertEquals("second", description(newest));
        Cursor oldest = store.getAll();
        oldest.moveToFirst();
        assertEquals("first", description(oldest));

        // update reports true for an existing id and false for an id that is not stored, and the
        // missing id gains no row.
        assertEquals(true, store.update(1, "7", "80", "1", "5m", "1", "2", "3", "SLD99+TM", "t", "GPS", "edited", "C"));
        assertEquals("edited", description(store.findById(1)));
        assertFalse(store.update(9, "7", "80", "1", "5m", "1", "2", "3", "SLD99+TM", "t", "GPS", "none", "C"));
        assertEquals(0, store.findById(9).getCount());
        // A null latitude makes the insert fail, which the store reports as -1.
        assertEquals(-1, store.insert(null, "80", "1", "5m", "1", "2", "3", "g", "t", "GPS", "d", ""));

        // delete returns the number of rows removed, so a second delete of the same id gives 0.
        assertEquals(1, store.delete(1));
        assertEquals(0, store.delete(1));
        // While row 2 remains, the next id is 3, not the freed 1; once deleteAll empties the
        // table, ids begin at 1 again.
        assertEquals(3, insert(store, "third"));
        assertEquals(2, store.deleteAll());
        assertEquals(1, insert(store, "again"));
        store.close();
    }

    @Test
    public void gpxWriterEscapesTextAndAppendsInOrder() throws Exception {
        GpxFileWriter writer = new GpxFileWriter("Test.gpx");
        writer.writeGpxHeader();
        // The ampersand, angle brackets and quotes come back unchanged from the parser, so the
        // writer escaped them in both text and attributes.
        writer.appendWaypoint("A & <B>", "79.8", "6.9", "10", "say \"hi\" 'x'", "t1");
        // A null description is written as the text "null".
        writer.appendWaypoint("second", "80.1", "7.1", "20", null, "t2");
        writer.finishGpxFile();
        File file = new File(Environment.getExternalStorageDirectory(), "Documents/CTDROID/Test.gpx");
        // getFilePath gives the directory, Documents/CTDROID under external storage, not the file
        // itself.
        assertEquals(writer.getFilePath(), file.getParent());
        Document gpx = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
        Element first = (Element) gpx.getElementsByTagName("wpt").item(0);
        assertEquals("6.9", first.getAttribute("lat"));
        assertEquals("say \"hi\" 'x'", first.getAttribute("description"));
        assertEquals("A & <B>", first.getElementsByTagName("name").item(0).getTextContent());
        Element second = (Element) gpx.getElementsByTagName("wpt").item(1);
        assertEquals("null", second.getAttribute("description"));
        assertEquals("t2", second.getElementsByTagName("time").item(0).getTextContent());
    }

    @Test
    public void textAndKmlWritersStartOverAndAppendInOrder() throws Exception {
        TextFileWriter text = new TextFileWriter("Test.csv");
        text.write("old\n");
        text.close();
        // A write after close starts the file over, so "old" is gone, and each append adds after
        // the previous text.
        text.write("head\n");
        text.append("one\n");
        text.append("two\n");
        text.close();
        File csv = new File(text.getFilePath(), text.getFileName());
        assertEquals("head\none\ntwo\n", new String(Files.readAllBytes(csv.toPath()), StandardCharsets.UTF_8));

        KmlWriter kml = new KmlWriter("Test.kml");
        kml.writeHeader();
        kml.appendPlacemark("a", "79.8", "6.9", "1", "first");
        kml.appendPlacemark("b", "80.1", "7.1", "2", "second");
        kml.writeFooter();
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(kml.getFilePath(), "Test.kml"));
        // KML coordinates are written as longitude, latitude, height.
        assertEquals("80.1,7.1,2", doc.getElementsByTagName("coordinates").item(1).getTextContent());
        assertEquals("second", doc.getElementsByTagName("description").item(1).getTextContent());
    }

    @Test
    public void planePointDistanceAndBearingQuadrants() {
        PlanePoint origin = new PlanePoint(1000, 1000);
        // 3 east and 4 north give a distance of 5.
        assertEquals(5, origin.distanceTo(1003, 1004), 1e-9);
        // the bearing runs from the given point to this one, clockwise from grid north
        assertEquals(180, origin.bearingTo(1000, 1100), 1e-9);
        assertEquals(0, origin.bearingTo(1000, 900), 1e-9);
        assertEquals(270, origin.bearingTo(1100, 1000), 1e-9);
        assertEquals(90, origin.bearingTo(900, 1000), 1e-9);
        // From (1100, 1100), north-east of the origin, the bearing is 225, which points
        // south-west.
        assertEquals(225, origin.bearingTo(1100, 1100), 1e-9);
        // The same point has no bearing and returns -1, with a distance of 0.
        assertEquals(-1, origin.bearingTo(1000, 1000), 0);
        assertEquals(0, origin.distanceTo(1000, 1000), 0);
    }
}
