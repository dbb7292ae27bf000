/*
 * Provides insert, update, delete and query operations on the waypoint table, storing every field
 * as text. open must run before any other call: it creates the helper and the writable database
 * that the other methods share, and close releases it through the helper. insert and update build
 * the same ContentValues from their twelve string arguments, and every query returns a Cursor over
 * the columns array.
 */
package msc.research.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class WaypointStore { 
	
	private Context context;
	/**
	 * Null until open is called; every data method reads it without a check.
	 */
	private SQLiteDatabase database;
	private DatabaseHelper helper;
	
	public WaypointStore(Context context) {
		this.context = context;
	}
	
	/**
	 * Maps the twelve arguments one to one onto columns; a null code is stored as NULL, while a
	 * null in any other field breaks the not null schema and makes insert or update fail.
	 */
	private ContentValues toContentValues(String latitude,
										  String longitude,
										  String height,
										  String accuracy,
										  String gridx,
										  String gridy,
										  String gridh,
										  String ctid,
										  String time,
										  String provider,
										  String description,
										  String code) {
		ContentValues newValue = new ContentValues();
		
		newValue.put(ColumnNames.latitude, latitude);
		newValue.put(ColumnNames.longitude, longitude);
		newValue.put(ColumnNames.height, height);
		newValue.put(ColumnNames.accuracy, accuracy);
		
		newValue.put(ColumnNames.gridx, gridx);
		newValue.put(ColumnNames.gridy, gridy);
		newValue.put(ColumnNames.gridh, gridh);
		newValue.put(ColumnNames.ctid, ctid);
		
		newValue.put(ColumnNames.time, time);
		newValue.put(ColumnNames.provider, provider);
		newValue.put(ColumnNames.description, description);
		newValue.put(ColumnNames.code, code);
		return newValue;
	}
	
	/**
	 * The long id is concatenated into the where clause, e.g. id 7 gives "_id=7"; returns the
	 * number of rows removed, 0 if none matched.
	 */
	public int delete(long id) {
		return database.delete(TABLE_NAME, ColumnNames.id + "=" + id, null);
	}

	public long insert(String latitude,
			  String longitude,
			  String height,
			  String accuracy,
			  String gridx,
			  String gridy,
			  String gridh,
			  String ctid,
			  String time,
			  String provider,
			  String description,
			  String code) {
		ContentValues cv = toContentValues(latitude,
										  longitude,
										  height,
										  accuracy,
										  
										  gridx,								
										  gridy,								
										  gridh,								
										  ctid,								
										  
										  time,
										  provider,
										  description,
										  code);
		// Returns the new row id, or -1 if SQLite rejects the row.
		return database.insert(TABLE_NAME, null, cv);
	} 
	
	public WaypointStore open() {
		helper = new DatabaseHelper(context);
		database = helper.getWritableDatabase();
		return this;
	} 
	
	public boolean update(long id,
					  String latitude,
					  String longitude,
					  String height,
					  String accuracy,
					  String gridx,
					  String gridy,
					  String gridh,
					  String ctid,
					  String time,
					  String provider,
					  String description,
					  String code) {		
		ContentValues cv = toContentValues(latitude,
										  longitude,
										  height,
										  accuracy,
										  
										  gridx,								
										  gridy,								
										  gridh,								
										  ctid,	
										  
										  time,
										  provider,
										  description,
										  code);
		// True when at least one row matched; since _id is the primary key, at most one can.
		int rowAffected = database.update(TABLE_NAME, cv, ColumnNames.id + "=" + id, null);
		return rowAffected > 0;		 
	}
	
	public Cursor findById(long id) {
		// The cursor is moved to its first row so a match is ready to read; when nothing matches
		// it stays empty, and the caller must check getCount or the moveToFirst result.
		Cursor cs = database.query(true, TABLE_NAME, columns, ColumnNames.id + "=" + id, null, null, null, null, null);
		if (cs != null) {
			cs.moveToFirst();
		}
		return cs;
	}

	public void close() {
		// The shared database is closed with the helper, so open must be called again before
		// further use.
		helper.close();
	}
	
	public int deleteAll() {
		// The where clause "1" matches every row, so the returned count is the number of waypoints
		// removed.
		int rowsAffected = database.delete(TABLE_NAME, "1", null);
		// reset the autoincrement counter of the table
		database.delete("sqlite_sequence", "name='waypoint'", null);
		return rowsAffected;		
	}

	public Cursor getAll() {
		// No ordering is requested, so row order is whatever SQLite returns.
		return database.query(TABLE_NAME, columns, null, null, null, null, null);
	}
	
	public Cursor getAllNewestFirst() {
		// Descending _id puts the most recently inserted rows first, because autoincrement ids
		// only grow.
		return database.query(TABLE_NAME, columns, null, null, null, null, ColumnNames.id + " DESC");
	}
	
	/* TABLE DEFINITION */ 
	static final String TABLE_NAME = "waypoint"; 
	
	/* COLUMN DEFINITION */ 
	private static class ColumnNames {
		public static final String id = "_id";
		public static final String latitude = "latitude";
		public static final String longitude = "longitude";
		public static final String height = "height";
		public static final String accuracy = "accuracy";
		
		public static final String gridx = "gridx";
		public static final String gridy = "gridy";
		public static final String gridh = "gridh";
		public static final String ctid = "ctid";
		
		public static final String time = "time"; 
		public static final String provider = "provider"; 
		public static final String description = "description";
		public static final String code = "code";
	}
	/**
	 * Its order fixes each field's index in returned cursors: 0 is _id, 1 latitude, and so on up
	 * to 12 for code.
	 */
	private String[] columns = {
			ColumnNames.id,
			ColumnNames.latitude,
			ColumnNames.longitude,
			ColumnNames.height,
			ColumnNames.accuracy,
			
			ColumnNames.gridx,
			ColumnNames.gridy,
			ColumnNames.gridh,
			ColumnNames.ctid,
			
			ColumnNames.time,
			ColumnNames.provider,
			ColumnNames.description,
			ColumnNames.code
	}; 
}
