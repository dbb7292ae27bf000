/*
 * Writes placemarks as KML to a file named by the constructor, inside the folder that
 * StorageFileBase.getFolder() returns. writeSinglePlacemark writes a whole one-point document and
 * closes it in one call. Longer documents use three calls in order: writeHeader opens the file and
 * keeps the writer in a field, each appendPlacemark adds one point, and writeFooter closes the
 * document and the stream. Write failures are logged, not thrown.
 */
package msc.research.ctdroid;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

class KmlWriter extends StorageFileBase {

	private File file;
	private File dir;
	private FileWriter fileWriter;
	private BufferedWriter writer;

	KmlWriter(String filename) {
		super();
		// fileName is inherited, and both opening methods join it to the folder from getFolder().
		fileName = filename;
	}

	// Create a KML file; write a header and create a single point
	public void writeSinglePlacemark(String name, String longitude,
			String latitude, String altitude, String description) {
		try {
			dir = super.getFolder();

			if (dir.canWrite()) {
				file = new File(dir, fileName);
				// A new FileWriter truncates the file, so earlier content under the same name is
				// replaced.
				fileWriter = new FileWriter(file);
				writer = new BufferedWriter(fileWriter);
				writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
						+ "<kml xmlns=\"http://www.opengis.net/kml/2.2\">\n"
						+ " <Document>\n" + "  <Placemark>\n" + "   <name>"
						+ name + "</name>\n" + "   <description>" + description
						+ "</description>\n" + "   <Point>\n"
						+ "    <coordinates>" + longitude + "," + latitude
						+ "," + altitude + "</coordinates>\n"
						+ "   </Point>\n" + "  </Placemark>\n"
						+ " </Document>\n" + "</kml>\n");
				writer.close();
			}
		} catch (IOException e) {
			Log.e("test", "Could not write file " + e.getMessage());
		}
	}

	// Create a KML file and write a header
	public void writeHeader() {
		try {
			dir = super.getFolder();

			if (dir.canWrite()) {
				file = new File(dir, fileName);
				fileWriter = new FileWriter(file);
				// The writer stays open in a field so that appendPlacemark and writeFooter can
				// write to it. writeHeader must therefore run before them, and only writeFooter
				// closes it.
				writer = new BufferedWriter(fileWriter);
				writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
						+ "<kml xmlns=\"http://www.opengis.net/kml/2.2\">\n"
						+ " <Document>\n");
			}
		} catch (IOException e) {
			Log.e("test", "Could not write file " + e.getMessage());
		}
	}

	// Append a point to a KML file
	public void appendPlacemark(String name, String longitude, String latitude,
			String altitude, String description) {
		try {
			if (dir.canWrite()) {
				// KML expects the order longitude, latitude, altitude. For example, "-6.26",
				// "53.35" and "0" become 53.35's point as -6.26,53.35,0.
				writer.append("  <Placemark>\n" + "   <name>" + name
						+ "</name>\n" + "   <description>" + description
						+ "</description>\n" + "   <Point>\n"
						+ "    <coordinates>" + longitude + "," + latitude + ","
						+ altitude + "</coordinates>\n" + "   </Point>\n"
						+ "  </Placemark>\n");
			}
		} catch (IOException e) {
			Log.e("test", "Could not write file " + e.getMessage());
		}
	}

	// Write the footer of a KML file
	public void writeFooter() {
		try {

			if (dir.canWrite()) {

				writer.append(" </Document>\n" + "</kml>\n");
				// Closing flushes the buffered text. Until writeFooter runs, appended placemarks
				// may not reach the file.
				writer.close();
			}
		} catch (IOException e) {
			Log.e("test", "Could not write file " + e.getMessage());
		}
	}

	// Get the path of current KML file
	public String getFilePath() {
		// This returns the folder's path, without the file name.
		return super.getFolder().getPath();
	}
}
