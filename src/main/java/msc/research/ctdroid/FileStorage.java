/*
 * Reads a text file line by line from an app folder under the shared external storage Documents
 * directory, creating the folder and an empty file when they are absent. readLines is the only
 * public entry point. It checks the storage state, resolves the folder through getAppDirectory,
 * and returns whatever lines it managed to read.
 */
package msc.research.ctdroid;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class FileStorage{

    /* Checks if external storage is available for read and write */
    private static boolean isExternalStorageWritable() {
        // Only the fully mounted state counts as writable, so a read-only mount returns false
        // here.
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /* Checks if external storage is available to at least read */
    private static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        // A read-only mount still passes, which makes this check looser than the writable one.
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    /* Get the directory for the app under Public Documents. Create it, if it does not exist. */
    private static File getAppDirectory(String directory_name) {
        // Builds <external storage>/Documents/<directory_name>, creating each level with mkdir. If
        // Documents neither exists nor can be created, the error is logged and the Documents path
        // itself is returned, so the caller then works directly inside Documents.
        File documentsFolder = new File(Environment.getExternalStorageDirectory() + "/Documents");
        if (documentsFolder.exists() || documentsFolder.mkdir()) {
            documentsFolder = new File(documentsFolder.getAbsolutePath(), directory_name);
            if (!documentsFolder.exists()) {
                documentsFolder.mkdir();
            }
        } else { Log.e("CTDroid", "Directory not created"); }
        return documentsFolder;
    }


    /**
     * Returns the lines in file order without their line terminators. The list is never null: it
     * is empty when storage is unavailable, when the file was just created, or when reading fails
     * before the first line. Example: a file holding "a\nb\n" yields ["a", "b"].
     */
    public static List<String> readLines(String filename, Context context) {
        List<String> list_lines = new ArrayList<>();
        try {
            // Both checks are needed because a missing file is created below, and that needs write
            // access.
            if (isExternalStorageReadable() && isExternalStorageWritable()) {
                String pathToFile = getAppDirectory("CTDroid").getPath() + "/" + filename;
                File file = new File(pathToFile);
                if (!file.exists()) {
                    // Creating an empty file means a first call returns an empty list instead of
                    // reaching the not-found handler.
                    file.createNewFile();
                }
                FileInputStream inputStream = new FileInputStream(file);
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String text;
                while ((text = bufferedReader.readLine()) != null) {
                    list_lines.add(text);
                }
                inputStream.close();
            }
        } catch (FileNotFoundException e) {
            // Failures are only logged; any lines read before the failure are still returned.
            Log.e("CTDroid", "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e("CTDroid", "Can not read file: " + e.toString());
        } catch (Exception e) {
            Log.e("CTDroid", e.toString());
        }
        return list_lines;
    }
}
