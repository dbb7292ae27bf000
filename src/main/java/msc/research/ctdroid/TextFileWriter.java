/*
 * Writes a text file in the storage folder through one BufferedWriter kept open across calls.
 * write opens the file and replaces any contents, append adds text, and close flushes it to disk.
 * write must come first, since append and close use the directory and writer it sets.
 */
package msc.research.ctdroid;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

class TextFileWriter extends StorageFileBase {
	
	private File directory;
	private File file;
	private BufferedWriter writer;
	private FileWriter fileWriter;
	
	TextFileWriter(String filename) {
		fileName = filename;
	}

	public String getFileName() {
		return fileName;
	}
	
	public void write(String message) {
		try {
			directory = super.getFolder();
			if (directory.canWrite()){
				file = new File(directory,fileName);
				fileWriter = new FileWriter(file);
				writer = new BufferedWriter(fileWriter);
				writer.write(message);	
			}
		} catch (IOException e) 
		{
			Log.e("test","Could not write file " + e.getMessage());
		}
	}
	
	public void close() {
		try {
			if (directory.canWrite()) {
				// Until close runs, appended text may sit only in the buffer.
				writer.close();
			}
		} catch (IOException e) 
		{
			Log.e("test","Could not write file " + e.getMessage());
		}		
	}
	
	public void append(String line) {
		try {
			if (directory.canWrite()) {
				writer.append(line);
			}
		} catch (IOException e) 
		{
			Log.e("test","Could not write file " + e.getMessage());
		}	
	}
	
	public String getFilePath() {
		return super.getFolder().getPath();
	}	
}
