/*
 * Writes GPX 1.0 XML into a file of the given name inside the folder from
 * StorageFileBase.getFolder. writeGpxFile writes a one-waypoint document and closes it in a single
 * call. Otherwise writeGpxHeader must run first, then appendWaypoint any number of times, then
 * finishGpxFile; all three share the folder and writer fields that the header sets. Opening with
 * FileWriter replaces an existing file's contents.
 */
package msc.research.ctdroid;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

class GpxFileWriter extends StorageFileBase {
	
	private File folder;
	private File file;
	private BufferedWriter writer;
	private FileWriter fileWriter;
	
	GpxFileWriter(String filename) {
		fileName = filename;
	}

	public void writeGpxFile(String name, String longitude, String latitude,
			String elevation, String description, String timeStamp) {
		try {
			folder = super.getFolder();
			if (folder.canWrite()) {
				file = new File(folder, fileName);
				fileWriter = new FileWriter(file);
				writer = new BufferedWriter(fileWriter);
				// Only name and description pass through escapeXml; latitude, longitude, elevation
				// and time go into the markup as given.
				String message = "<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?>\n"
						+ "<gpx version=\"1.0\">"
						+ " <name>CTDroid GPX</name>\n"
						+ " <wpt lat=\""
						+ latitude
						+ "\" lon=\""
						+ longitude
						+ "\" description=\""
						+ escapeXml(description)
						+ "\">\n"
						+ " \t<elv>"
						+ elevation
						+ "</elv>\n"
						+ " \t<time>"
						+ timeStamp
						+ "</time>\n"
						+ " \t<name>"
						+ escapeXml(name)
						+ "</name>\n"
						+ " </wpt></gpx>\n";

				writer.write(message);
				// Closing flushes the buffered text; without it the file can stay empty.
				writer.close();					
			}
		} catch (IOException e) 
		{
			Log.e("test","Could not write file " + e.getMessage());
		}
	}
	
	public void writeGpxHeader() {
		try {
			folder = super.getFolder();
			if (folder.canWrite()) {
				file = new File(folder, fileName);
				fileWriter = new FileWriter(file);
				writer = new BufferedWriter(fileWriter);
				String message = "<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?>\n"
						+ "<gpx version=\"1.0\">";
				// The writer is left open so that appendWaypoint and finishGpxFile can keep adding
				// to it.
				writer.write(message);
			}
		} catch (IOException e) 
		{
			Log.e("test","Could not write file " + e.getMessage());
		}
	}
	
	public void appendWaypoint(String name, String longitude, String latitude,
			String elevation, String description, String timeStamp) {
		try {
			// Before writeGpxHeader has run, folder is null and this call throws a
			// NullPointerException, which the IOException handler does not catch.
			if (folder.canWrite()) {
				String message = 
						  " <wpt lat=\""
						+ latitude
						+ "\" lon=\""
						+ longitude
						+ "\" description=\""
						+ escapeXml(description)
						+ "\">\n"
						+ " \t<elv>"
						+ elevation
						+ "</elv>\n"
						+ " \t<time>"
						+ timeStamp
						+ "</time>\n"
						+ " \t<name>"
						+ escapeXml(name)
						+ "</name>\n"
						+ " </wpt>";

				writer.append(message);		
			}
		} catch (IOException e) 
		{
			Log.e("test","Could not write file " + e.getMessage());
		}
	}
	
	public void finishGpxFile() {
		try {
			if (folder.canWrite()) {
				String message = "</gpx>\n";
				writer.append(message);
				// After this close, further appends fail with an IOException that is only logged.
				writer.close();					
			}
		} catch (IOException e) 
		{
			Log.e("test","Could not write file " + e.getMessage());
		}
	}
	
	public String getFilePath() {
		return super.getFolder().getPath();
	}
	
	// escapes user text so it cannot break out of the XML markup
	private static String escapeXml(String text) {
		// A null value is written as the text "null"; "a<b & c" becomes "a&lt;b &amp; c".
		if (text == null) {
			return "null";
		}
		// "&" is replaced first; otherwise the "&" in "&lt;" would become "&amp;lt;".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
}
