/*
 * Resolves the app's storage folder, CTDROID inside Documents under external storage, creating
 * each level when absent; subclasses set fileName and create their files there.
 */
package msc.research.ctdroid;

import android.os.Environment;
import android.util.Log;

import java.io.File;

public class StorageFileBase {
	
	protected String fileName;
	private File folder;
	private String folderName = "/Documents";
	private String appFolderName = "CTDROID";
	
	public String getFileName() {
		return fileName;
	}
		
	public File getFolder() {
		folder = new File(Environment.getExternalStorageDirectory() + folderName);
		boolean success = true;
		if (!folder.exists()) {
			success = folder.mkdir();
		}
		// If Documents cannot be created, the Documents folder itself is returned.
		if (success) {
			folder = new File(folder.getAbsolutePath(), appFolderName);
			if (!folder.exists()) {		
				folder.mkdir();
			}  
		} else {
			Log.e(appFolderName,"Directory not created");
		}
		if (folder == null) {
			return Environment.getExternalStorageDirectory();
		}
		
		return folder;			
	}
}
