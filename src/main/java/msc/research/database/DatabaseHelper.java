/*
 * Creates and migrates the SQLite database holding the waypoint table that WaypointStore reads and
 * writes, declared at schema version 3.
 */
package msc.research.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

class DatabaseHelper extends SQLiteOpenHelper {
	
	private static final String DATABASE_NAME = "applicationdata";
	private static final int DATABASE_VERSION = 3;
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every column is text and only code may be null; autoincrement makes SQLite record the
		// last used _id in sqlite_sequence.
		String sql = "create table waypoint (" +
					"_id integer primary key autoincrement, " +
					"latitude text not null, " +
					"longitude text not null, " +
					"height text not null, " +
					"accuracy text not null, " +
					
					"gridx text not null, " +
					"gridy text not null, " +
					"gridh text not null, " +
					"ctid text not null, " +
					
					"time text not null, " +
					"provider text not null, " +
					"description text not null, " +
					"code text" +
					");";					
		db.execSQL(sql);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(DatabaseHelper.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion);
		// An upgrade to version 3 only adds the nullable code column and keeps existing rows; any
		// other target drops the table with its data and recreates it.
		if (newVersion == 3)
		{
			db.execSQL("ALTER TABLE waypoint ADD COLUMN code text");
		}
		else
		{
			db.execSQL("DROP TABLE IF EXISTS waypoint");
			onCreate(db);
		}
		
	}	
}
