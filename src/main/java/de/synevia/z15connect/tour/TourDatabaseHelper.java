/*
 * Keeps recorded tours in SQLite: a tracks table holds one summary row per tour, and a locations
 * table holds the sampled points, linked to their track by track_id. A shared instance opens one
 * writable connection in its constructor and turns on foreign keys; every query, insert, update
 * and delete then runs on that connection until closeDatabaseConnection is called. New databases
 * get their schema from a string-array resource, and older ones are upgraded by adding columns
 * with a -9999 default. Rows are read back by column position through the INDEX constants.
 * Deleting a track notifies TourManager.
 */
package de.synevia.z15connect.tour;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.util.Log;

import de.synevia.z15connect.R;

import java.util.ArrayList;

public class TourDatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Created by the first getInstance call; the Context given on that first call is the one kept
	 * for the life of the process.
	 */
	private static TourDatabaseHelper mInstance = null;
	public static final String TABLE_TRACKS = "tracks";
	public static final String TABLE_LOCATIONS = "locations";
	/**
	 * Projection used when reading whole track rows. The position of each name here must equal its
	 * INDEX_TRACKS_COLUMN_* constant, because readers call cursor.getX(index) rather than looking
	 * columns up by name. For example, "ceg" sits at position 5 to match INDEX_TRACKS_COLUMN_CEG.
	 */
	public static final String[] TRACKS_ALL_COLUMNS = {
		"track_id", 
		"starttime",
		"name", 
		"dist",
		"time",
		"ceg",
		"maxspeed",
		"calories",
		"percRek2",
		"percRek1",
		"percLevel0",
		"percLevel1",
		"percLevel2",
		"percLevel3",
		"percLevel4",
		"percLevel5",
		"percBOOST",
		"percTOUR",
		"percECO",
		"endtime",
		"hrMax",
		"hrAvg",
		"mmiFullChargeCap",
		"hrZone0Perc",
		"hrZone1Perc",
		"hrZone2Perc",
		"hrZone3Perc",
		"hrZone4Perc"};
	/**
	 * Projection for location rows. As with the tracks array, the order must stay in step with the
	 * INDEX_LOCATIONS_COLUMN_* constants that getTrackPoints reads by position.
	 */
	public static final String[] LOCATIONS_ALL_COLUMNS = {
		"track_id",
		"id",
		"longitude",
		"latitude",
		"tStamp",
		"speed",
		"accuracy",
		"altitude",
		"mmisoc",
		"mmiSupportLevel",
		"mmiSupport",
		"mmispeed",
		"phoneTimeStamp",
		"mmiDriveMode",
		"currentHR",
		"mmiHRSetPoint",
		"mmiHRMode"
	};
	public static final String NAME_TRACK_ID = "track_id";
	public static final String NAME_TRACKS_START_TIME = "starttime";
	public static final String NAME_TRACKS_NAME = "name";
	public static final String NAME_TRACKS_DISTANCE = "dist";
	public static final String NAME_TRACKS_TIME = "time";
	public static final String NAME_TRACKS_CEG = "ceg";
	public static final String NAME_TRACKS_MAXSPEED = "maxspeed";
	public static final String NAME_TRACKS_CALORIES = "calories";
	public static final String NAME_TRACKS_PERC_REK2 = "percRek2";
	public static final String NAME_TRACKS_PERC_REK1 = "percRek1";
	public static final String NAME_TRACKS_PERC_LEVEL_0 = "percLevel0";
	public static final String NAME_TRACKS_PERC_LEVEL_1 = "percLevel1";
	public static final String NAME_TRACKS_PERC_LEVEL_2 = "percLevel2";
	public static final String NAME_TRACKS_PERC_LEVEL_3 = "percLevel3";
	public static final String NAME_TRACKS_PERC_LEVEL_4 = "percLevel4";
	public static final String NAME_TRACKS_PERC_LEVEL_5 = "percLevel5";
	public static final String NAME_TRACKS_PERC_BOOST = "percBOOST";
	public static final String NAME_TRACKS_PERC_TOUR = "percTOUR";
	public static final String NAME_TRACKS_PERC_ECO = "percECO";
	public static final String NAME_TRACKS_ENDTIME = "endtime";
	public static final String NAME_TRACKS_HR_MAX = "hrMax";
	public static final String NAME_TRACKS_HR_AVG = "hrAvg";
	public static final String NAME_TRACKS_MMI_FULL_CAPA = "mmiFullChargeCap";
	public static final String NAME_TRACKS_HRZONE_0_PERC = "hrZone0Perc";
	public static final String NAME_TRACKS_HRZONE_1_PERC = "hrZone1Perc";
	public static final String NAME_TRACKS_HRZONE_2_PERC = "hrZone2Perc";
	public static final String NAME_TRACKS_HRZONE_3_PERC = "hrZone3Perc";
	public static final String NAME_TRACKS_HRZONE_4_PERC = "hrZone4Perc";
	public static final String NAME_LOCATIONS_TRACKID = "track_id";
	public static final String NAME_LOCATIONS_ID = "id";
	public static final String NAME_LOCATIONS_LONGITUDE = "longitude";
	public static final String NAME_LOCATIONS_LATITUDE = "latitude";
	public static final String NAME_LOCATIONS_TSTAMP = "tStamp";
	public static final String NAME_LOCATIONS_SPEED = "speed";
	public static final String NAME_LOCATIONS_ACCURACY = "accuracy";
	public static final String NAME_LOCATIONS_ALTITUDE = "altitude";
	public static final String NAME_LOCATIONS_MMI_SOC = "mmisoc";
	public static final String NAME_LOCATIONS_MMI_SUPPORT_LEVEL = "mmiSupportLevel";
	public static final String NAME_LOCATIONS_MMI_SUPPORT = "mmiSupport";
	public static final String NAME_LOCATIONS_MMI_SPEED = "mmispeed";
	public static final String NAME_LOCATIONS_PHONE_TS = "phoneTimeStamp";
	public static final String NAME_LOCATIONS_MMI_DRIVE_MODE = "mmiDriveMode";
	public static final String NAME_LOCATIONS_CURRENT_HR = "currentHR";
	public static final String NAME_LOCATIONS_MMI_HR_SETPOINT = "mmiHRSetPoint";
	public static final String NAME_LOCATIONS_MMI_HR_MODE = "mmiHRMode";
	/**
	 * Positions inside TRACKS_ALL_COLUMNS, valid only for cursors queried with that exact
	 * projection.
	 */
	public static final int INDEX_TRACKS_COLUMN_ID = 0;
	public static final int INDEX_TRACKS_COLUMN_START_TIME = 1;
	public static final int INDEX_TRACKS_COLUMN_NAME = 2;
	public static final int INDEX_TRACKS_COLUMN_DISTANCE = 3;
	public static final int INDEX_TRACKS_COLUMN_TIME = 4;
	public static final int INDEX_TRACKS_COLUMN_CEG = 5;
	public static final int INDEX_TRACKS_COLUMN_MAXSPEED = 6;
	public static final int INDEX_TRACKS_COLUMN_CALORIES = 7;
	public static final int INDEX_TRACKS_COLUMN_PERC_REK2 = 8;
	public static final int INDEX_TRACKS_COLUMN_PERC_REK1 = 9;
	public static final int INDEX_TRACKS_COLUMN_PERC_LEVEL_0 = 10;
	public static final int INDEX_TRACKS_COLUMN_PERC_LEVEL_1 = 11;
	public static final int INDEX_TRACKS_COLUMN_PERC_LEVEL_2 = 12;
	public static final int INDEX_TRACKS_COLUMN_PERC_LEVEL_3 = 13;
	public static final int INDEX_TRACKS_COLUMN_PERC_LEVEL_4  = 14;
	public static final int INDEX_TRACKS_COLUMN_PERC_LEVEL_5  = 15;
	public static final int INDEX_TRACKS_COLUMN_PERC_BOOST  = 16;
	public static final int INDEX_TRACKS_COLUMN_PERC_TOUR  = 17;
	public static final int INDEX_TRACKS_COLUMN_PERC_ECO  = 18;
	public static final int INDEX_TRACKS_COLUMN_ENDTIME  = 19;
	public static final int INDEX_TRACKS_COLUMN_HRMAX  = 20;
	public static final int INDEX_TRACKS_COLUMN_HRAVG = 21;
	public static final int INDEX_TRACKS_COLUMN_MMI_FULL_CAPA = 22;
	public static final int INDEX_TRACKS_COLUMN_HRZONE_0 = 23;
	public static final int INDEX_TRACKS_COLUMN_HRZONE_1 = 24;
	public static final int INDEX_TRACKS_COLUMN_HRZONE_2 = 25;
	public static final int INDEX_TRACKS_COLUMN_HRZONE_3 = 26;
	public static final int INDEX_TRACKS_COLUMN_HRZONE_4 = 27;
	/**
	 * Positions inside LOCATIONS_ALL_COLUMNS, valid only for cursors queried with that exact
	 * projection.
	 */
	public static final int INDEX_LOCATIONS_COLUMN_TRACKID = 0;
	public static final int INDEX_LOCATIONS_COLUMN_ID = 1;
	public static final int INDEX_LOCATIONS_COLUMN_LONGITUDE = 2;
	public static final int INDEX_LOCATIONS_COLUMN_LATITUDE = 3;
	public static final int INDEX_LOCATIONS_COLUMN_TSTAMP = 4;
	public static final int INDEX_LOCATIONS_COLUMN_SPEED = 5;
	public static final int INDEX_LOCATIONS_COLUMN_ACCURACY = 6;
	public static final int INDEX_LOCATIONS_COLUMN_ALTITUDE = 7;
	public static final int INDEX_LOCATIONS_COLUMN_MMI_SOC = 8;
	public static final int INDEX_LOCATIONS_COLUMN_MMI_SUP_LVL = 9;
	public static final int INDEX_LOCATIONS_COLUMN_MMI_SUPPORT = 10;
	public static final int INDEX_LOCATIONS_COLUMN_MMI_SPEED = 11;
	public static final int INDEX_LOCATIONS_COLUMN_PHONE_TS = 12;
	public static final int INDEX_LOCATIONS_COLUMN_MMI_DRIVEMODE = 13;
	public static final int INDEX_LOCATIONS_COLUMN_CURRENT_HR = 14;
	public static final int INDEX_LOCATIONS_COLUMN_MMI_HR_SETPOINT = 15;
	public static final int INDEX_LOCATIONS_COLUMN_MMI_HR_MODE = 16;

	/**
	 * The one connection shared by all data methods; it is null after closeDatabaseConnection or
	 * finalize.
	 */
	private SQLiteDatabase mDBConnection;
	/**
	 * Needed in onCreate to load the schema statements, and used to reach TourManager after
	 * deletes.
	 */
	private Context mContext;

	/**
	 * A later call with a different Context still returns the instance built from the first one.
	 * The check-then-create step has no locking.
	 */
	public static TourDatabaseHelper getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new TourDatabaseHelper(context);
		}
		return mInstance;
	}

	/**
	 * The database name and version come from string resources, and the version is parsed with
	 * Integer.parseInt, so a non-numeric value throws NumberFormatException here.
	 */
	public TourDatabaseHelper(Context context) {
		super(context, context.getResources().getString(R.string.tourdb_name), null,
				Integer.parseInt(context.getResources().getString(R.string.tourdb_version)));
		// This must be assigned before getWritableDatabase. That call can run onCreate on a fresh
		// install, and onCreate reads resources through mContext.
		mContext = context;
		mDBConnection = getWritableDatabase();
		mDBConnection.execSQL("PRAGMA foreign_keys = ON");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// we get the SQL statements to create the tables from resources
		String[] dbCreationStatements = mContext.getResources().getStringArray(R.array.gpstracks_db_structure);
		// The statements run in resource order, so a table that is referenced by another must be
		// created earlier in the array.
		for(String command : dbCreationStatements){
			db.execSQL(command);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only three upgrade paths do anything: 1→2 adds the support-level columns, 2→3 adds the
		// heart-rate columns, and 1→3 adds both groups in that order. Any other pair of versions
		// leaves the schema unchanged. For example, going from 1 to 3 adds 11 track columns, then
		// 9 more track columns and 9 location columns.
		switch(oldVersion){
			case 1:
				switch(newVersion){
					case 3:
						addSupportLevelStatsColumns(db);
						addTrackingWithHRColumns(db);
						break;
					case 2:
						addSupportLevelStatsColumns(db);
						break;
				}
				break;
			case 2:
				switch(newVersion){
					case 3:
						addTrackingWithHRColumns(db);
						break;
				}
		}
	}

	/**
	 * Existing rows read -9999 in each new column until updateTrackParameters writes real values,
	 * so loaded tours from before the upgrade show -9999 percentages.
	 */
	private void addSupportLevelStatsColumns(SQLiteDatabase db){
		db.execSQL("ALTER TABLE "+TABLE_TRACKS + " ADD COLUMN " + NAME_TRACKS_PERC_REK2 + " INTEGER DEFAULT -9999");
		db.execSQL("ALTER TABLE "+TABLE_TRACKS + " ADD COLUMN " + NAME_TRACKS_PERC_REK1 + " INTEGER DEFAULT -9999");
		db.execSQL("ALTER TABLE "+TABLE_TRACKS + " ADD COLUMN " + NAME_TRACKS_PERC_LEVEL_0 + " INTEGER DEFAULT -9999");
		db.execSQL("ALTER TABLE "+TABLE_TRACKS + " ADD COLUMN " + NAME_TRACKS_PERC_LEVEL_1 + " INTEGER DEFAULT -9999");
		db.execSQL("ALTER TABLE "+TABLE_TRACKS + " ADD COLUMN " + NAME_TRACKS_PERC_LEVEL_2 + " INTEGER DEFAULT -9999");
		db.execSQL("ALTER TABLE "+TABLE_TRACKS + " ADD COLUMN " + NAME_TRACKS_PERC_LEVEL_3 + " INTEGER DEFAULT -9999");
		db.execSQL("ALTER TABLE "+TABLE_TRACKS + " ADD COLUMN " + NAME_TRACKS_PERC_LEVEL_4 + " INTEGER DEFAULT -9999");
		db.execSQL("ALTER TABLE "+TABLE_TRACKS + " ADD COLUMN " + NAME_TRACKS_PERC_LEVEL_5 + " INTEGER DEFAULT-9999");
		db.execSQL("ALTER TABLE "+TABLE_TRACKS + " ADD COLUMN " + NAME_TRACKS_PERC_BOOST + " INTEGER DEFAULT -9999");
		db.execSQL("ALTER TABLE "+TABLE_TRACKS + " ADD COLUMN " + NAME_TRACKS_PERC_TOUR + " INTEGER DEFAULT -9999");
		db.execSQL("ALTER TABLE "+TABLE_TRACKS + " ADD COLUMN " + NAME_TRACKS_PERC_ECO + " INTEGER DEFAULT -9999");
	}

	/**
	 * This adds the end time, heart-rate and capacity fields to tracks, and the per-point device
	 * and heart-rate fields to locations. All of them default to -9999 for rows that already
	 * exist.
	 */
	private void addTrackingWithHRColumns(SQLiteDatabase db){
		db.execSQL("ALTER TABLE "+TABLE_TRACKS + " ADD COLUMN " + NAME_TRACKS_ENDTIME + " LONG DEFAULT -9999");
		db.execSQL("ALTER TABLE "+TABLE_TRACKS + " ADD COLUMN " + NAME_TRACKS_HR_MAX + " INTEGER DEFAULT -9999");
		db.execSQL("ALTER TABLE "+TABLE_TRACKS + " ADD COLUMN " + NAME_TRACKS_HR_AVG + " DOUBLE DEFAULT -9999");
		db.execSQL("ALTER TABLE "+TABLE_TRACKS + " ADD COLUMN " + NAME_TRACKS_MMI_FULL_CAPA + " INTEGER DEFAULT -9999");
		db.execSQL("ALTER TABLE "+TABLE_TRACKS + " ADD COLUMN " + NAME_TRACKS_HRZONE_0_PERC + " INTEGER DEFAULT -9999");
		db.execSQL("ALTER TABLE "+TABLE_TRACKS + " ADD COLUMN " + NAME_TRACKS_HRZONE_1_PERC + " INTEGER DEFAULT -9999");
		db.execSQL("ALTER TABLE "+TABLE_TRACKS + " ADD COLUMN " + NAME_TRACKS_HRZONE_2_PERC + " INTEGER DEFAULT -9999");
		db.execSQL("ALTER TABLE "+TABLE_TRACKS + " ADD COLUMN " + NAME_TRACKS_HRZONE_3_PERC + " INTEGER DEFAULT -9999");
		db.execSQL("ALTER TABLE "+TABLE_TRACKS + " ADD COLUMN " + NAME_TRACKS_HRZONE_4_PERC + " INTEGER DEFAULT -9999");
		// Location table
		db.execSQL("ALTER TABLE "+TABLE_LOCATIONS + " ADD COLUMN " + NAME_LOCATIONS_MMI_SOC + " INTEGER DEFAULT -9999");
		db.execSQL("ALTER TABLE "+TABLE_LOCATIONS + " ADD COLUMN " + NAME_LOCATIONS_MMI_SUPPORT_LEVEL + " INTEGER DEFAULT -9999");
		db.execSQL("ALTER TABLE "+TABLE_LOCATIONS + " ADD COLUMN " + NAME_LOCATIONS_MMI_SUPPORT + " INTEGER DEFAULT -9999");
		db.execSQL("ALTER TABLE "+TABLE_LOCATIONS + " ADD COLUMN " + NAME_LOCATIONS_MMI_SPEED + " INTEGER DEFAULT -9999");
		db.execSQL("ALTER TABLE "+TABLE_LOCATIONS + " ADD COLUMN " + NAME_LOCATIONS_PHONE_TS + " LONG DEFAULT -9999");
		db.execSQL("ALTER TABLE "+TABLE_LOCATIONS + " ADD COLUMN " + NAME_LOCATIONS_MMI_DRIVE_MODE + " INTEGER DEFAULT -9999");
		db.execSQL("ALTER TABLE "+TABLE_LOCATIONS + " ADD COLUMN " + NAME_LOCATIONS_CURRENT_HR + " INTEGER DEFAULT -9999");
		db.execSQL("ALTER TABLE "+TABLE_LOCATIONS + " ADD COLUMN " + NAME_LOCATIONS_MMI_HR_SETPOINT + " INTEGER DEFAULT -9999");
		db.execSQL("ALTER TABLE "+TABLE_LOCATIONS + " ADD COLUMN " + NAME_LOCATIONS_MMI_HR_MODE + " INTEGER DEFAULT -9999");
	}

	/**
	 * After this call, every data method on this instance hits a null connection. The singleton is
	 * not reset, so getInstance keeps returning this closed helper.
	 */
	public void closeDatabaseConnection() {
		mDBConnection.close();
		mDBConnection = null;
	}

	/**
	 * Names are returned newest start time first, and the array is sized from the row count. On an
	 * empty table, moveToFirst fails and isAfterLast is true, so an empty array comes back.
	 */
	public String[] getTrackNames() {
		String[] allColumns = { NAME_TRACKS_NAME };
		Cursor cursor = mDBConnection.query(TABLE_TRACKS, allColumns, null, null, null, null, NAME_TRACKS_START_TIME + " desc");
		String[] trackNames = new String[cursor.getCount()];
		int i = 0;
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			trackNames[i++] = cursor.getString(0);
			cursor.moveToNext();
		}
		cursor.close();
		return trackNames;
	}

	/**
	 * This uses the same start-time-descending order as the other per-column getters, so its
	 * results line up with theirs by index.
	 */
	public long[] getTrackDistances() {
		String[] allColumns = { NAME_TRACKS_DISTANCE };
		Cursor cursor = mDBConnection.query(TABLE_TRACKS, allColumns, null, null, null, null, NAME_TRACKS_START_TIME + " desc");
		long[] trackDistances = new long[cursor.getCount()];
		int i = 0;
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			trackDistances[i++] = cursor.getLong(0);
			cursor.moveToNext();
		}
		cursor.close();
		return trackDistances;
	}

	/**
	 * This runs one query for the ids, then one more query per track. The list keeps the
	 * newest-first order of getTrackIds.
	 */
	public ArrayList<Tour> getAllToursFromDBWithoutLocations() {
		// return array
		ArrayList<Tour> tours = new ArrayList<Tour>();
		// get all trackIDs
		int[] trackIds = getTrackIds();
		// get all tour headers
		for (int trackId : trackIds) {
			// An id taken from the table normally matches a row, but if a row vanishes between the
			// queries this adds a null entry.
			tours.add(getTourWithoutLocationsFromDB(trackId));
		}
		return tours;
	}

	/**
	 * Track ids come newest start time first. An empty table yields a zero-length array.
	 */
	public int[] getTrackIds() {
		String[] allColumns = { NAME_TRACK_ID };
		Cursor cursor = mDBConnection.query(TABLE_TRACKS, allColumns, null, null, null, null, NAME_TRACKS_START_TIME + " desc");
		int[] trackIds = new int[cursor.getCount()];
		int i = 0;
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			trackIds[i++] = cursor.getInt(0);
			cursor.moveToNext();
		}
		cursor.close();
		return trackIds;
	}

	/**
	 * These start times come from the same column that orders the result, so the array is in
	 * descending order.
	 */
	public long[] getTrackStartTimes() {
		String[] allColumns = { NAME_TRACKS_START_TIME };
		Cursor cursor = mDBConnection.query(TABLE_TRACKS, allColumns, null, null, null, null, NAME_TRACKS_START_TIME + " desc");
		long[] trackStartTimes = new long[cursor.getCount()];
		int i = 0;
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			trackStartTimes[i++] = cursor.getLong(0);
			cursor.moveToNext();
		}
		cursor.close();
		return trackStartTimes;
	}

	/**
	 * These are the stored tour durations, in the same newest-first order as the other column
	 * getters.
	 */
	public long[] getTrackTimes() {
		String[] allColumns = { NAME_TRACKS_TIME };
		Cursor cursor = mDBConnection.query(TABLE_TRACKS, allColumns, null, null, null, null, NAME_TRACKS_START_TIME + " desc");
		long[] trackTimes = new long[cursor.getCount()];
		int i = 0;
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			trackTimes[i++] = cursor.getLong(0);
			cursor.moveToNext();
		}
		cursor.close();
		return trackTimes;
	}

	/**
	 * Each value is read with getLong and widened into the double array.
	 */
	public double[] getTrackCalories() {
		String[] allColumns = { NAME_TRACKS_CALORIES };
		Cursor cursor = mDBConnection.query(TABLE_TRACKS, allColumns, null, null, null, null, NAME_TRACKS_START_TIME + " desc");
		double[] trackCalories = new double[cursor.getCount()];
		int i = 0;
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			trackCalories[i++] = cursor.getLong(0);
			cursor.moveToNext();
		}
		cursor.close();
		return trackCalories;
	}

	/**
	 * Only the name and start time are set; every other column takes its schema default. The new
	 * row id is returned, or -1 if SQLite rejects the insert.
	 */
	public long insertNewTrack(String newTrackName, long startTime) {
		ContentValues newTrackValues = new ContentValues();
		newTrackValues.put(NAME_TRACKS_NAME, newTrackName);
		newTrackValues.put(NAME_TRACKS_START_TIME, startTime);
		return mDBConnection.insert(TABLE_TRACKS, null, newTrackValues);
	}

	/**
	 * The location fields are copied out of the point's Location, and the device and heart-rate
	 * fields out of the point itself. tourId should be the row id that insertNewTrack returned.
	 * The result is the new location row id, or -1 on failure.
	 */
	public long insertNewTourTrackPoint(long tourId, TourTrackPoint newPoint) {
		ContentValues newLocationsValues = new ContentValues(7);
		newLocationsValues.put(NAME_LOCATIONS_TRACKID, tourId);
		newLocationsValues.put(NAME_LOCATIONS_ACCURACY, newPoint.getLocation().getAccuracy());
		newLocationsValues.put(NAME_LOCATIONS_ALTITUDE, newPoint.getLocation().getAltitude());
		newLocationsValues.put(NAME_LOCATIONS_LATITUDE, newPoint.getLocation().getLatitude());
		newLocationsValues.put(NAME_LOCATIONS_LONGITUDE, newPoint.getLocation().getLongitude());
		newLocationsValues.put(NAME_LOCATIONS_SPEED, newPoint.getLocation().getSpeed());
		newLocationsValues.put(NAME_LOCATIONS_TSTAMP, newPoint.getLocation().getTime());
		newLocationsValues.put(NAME_LOCATIONS_MMI_SOC, newPoint.getMmiSoc());
		newLocationsValues.put(NAME_LOCATIONS_MMI_SUPPORT_LEVEL, newPoint.getMmiSupportLevel());
		newLocationsValues.put(NAME_LOCATIONS_MMI_SUPPORT, newPoint.getMmiSupport());
		newLocationsValues.put(NAME_LOCATIONS_MMI_SPEED, newPoint.getMmiSpeed());
		newLocationsValues.put(NAME_LOCATIONS_PHONE_TS, newPoint.getPhoneTimeStamp());
		// The drive mode comes widened to long from the track point.
		newLocationsValues.put(NAME_LOCATIONS_MMI_DRIVE_MODE, newPoint.getMmiDriveMode());
		// The heart-rate values are stored per point; getTrackPoints reads them back with getInt.
		newLocationsValues.put(NAME_LOCATIONS_CURRENT_HR, newPoint.getCurrentHR());
		newLocationsValues.put(NAME_LOCATIONS_MMI_HR_SETPOINT, newPoint.getMmiHRSetPoint());
		newLocationsValues.put(NAME_LOCATIONS_MMI_HR_MODE, newPoint.getMmiHRMode());

		return mDBConnection.insert(TABLE_LOCATIONS, null, newLocationsValues);
	}

	/**
	 * Rows are logged in table order at error level, with the id used as the log tag and the name
	 * as the message.
	 */
	public void printTableTracksToLog() {
		Cursor cursor = mDBConnection.query(TABLE_TRACKS, TRACKS_ALL_COLUMNS, null, null, null, null, null);
		Log.e("---", "------------------------------");
		Log.e("ID ", "            NAME              ");
		Log.e("---", "------------------------------");
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Log.e("" + cursor.getString(INDEX_TRACKS_COLUMN_ID), "" + cursor.getString(INDEX_TRACKS_COLUMN_NAME));
			cursor.moveToNext();
		}
		cursor.close();
	}

	/**
	 * Tracks are deleted one name at a time; each name goes through its own lookup and its own
	 * TourManager notifications.
	 */
	public void delTracks(ArrayList<String> strArray) {
		for (String str : strArray)
			delTrack(str);
	}

	/**
	 * If the name is unknown, getIDbyName gives -1, and the deletes and notifications still run
	 * with that id.
	 */
	public void delTrack(String trackName) {
		long id = getIDbyName(trackName);
		delAllEntriesByTrackID(id);
	}

	/**
	 * Location rows are deleted before the track row, so no points are left pointing at a track
	 * that is gone. TourManager is told about the last tour only when this id equals its last tour
	 * id, and didDeleteTour is called every time, even if no row matched.
	 */
	public void delAllEntriesByTrackID(long trackID) {
		String[] whereArgs = { "" + trackID };
		mDBConnection.delete(TABLE_LOCATIONS, NAME_TRACK_ID + "= ?", whereArgs);
		mDBConnection.delete(TABLE_TRACKS, NAME_TRACK_ID + "= ?", whereArgs);
		if (TourManager.getInstance(mContext).getLastTourId() == trackID) {
			TourManager.getInstance(mContext).didDeleteLastTour();
		}
		TourManager.getInstance(mContext).didDeleteTour();
	}

	/**
	 * The result is true when one or more tracks already carry this exact name; the comparison is
	 * done by SQLite's equality on the name column.
	 */
	public boolean isTrackNameAlreadyExisting(String _name) {
		String[] whereArgs = { _name };
		Cursor cursor = mDBConnection.query(TABLE_TRACKS, TRACKS_ALL_COLUMNS, NAME_TRACKS_NAME + "= ?", whereArgs, null, null, null);
		if (cursor.getCount() >= 1) {
			cursor.close();
			return true;
		}
		cursor.close();
		return false;
	}

	/**
	 * This updates only the name of the row with this id, and does not check whether the name is
	 * already used. An unknown id changes nothing, and no error is raised.
	 */
	public void updateTrackName(long _id, String newName) {
		ContentValues newTrackValues = new ContentValues();
		newTrackValues.put(NAME_TRACKS_NAME, newName);
		String[] whereArgs = { _id + "" };
		mDBConnection.update(TABLE_TRACKS, newTrackValues, NAME_TRACK_ID + " = ?", whereArgs);
	}

	/**
	 * All summary statistics are copied from the tour into its track row, matched by getTourId.
	 */
	public void updateTrackParameters(Tour _tour) {
		ContentValues newTrackValues = new ContentValues();
		newTrackValues.put(NAME_TRACKS_DISTANCE, _tour.getTourDist());
		newTrackValues.put(NAME_TRACKS_TIME, _tour.getTourTime());
		newTrackValues.put(NAME_TRACKS_CEG, _tour.getAscAltMeters());
		newTrackValues.put(NAME_TRACKS_MAXSPEED, _tour.getMaxSpeed());
		newTrackValues.put(NAME_TRACKS_CALORIES, _tour.getSpentCalories());
		newTrackValues.put(NAME_TRACKS_PERC_REK2, _tour.getRek2Percentage());
		newTrackValues.put(NAME_TRACKS_PERC_REK1, _tour.getRek1Percentage());
		newTrackValues.put(NAME_TRACKS_PERC_LEVEL_0, _tour.getSupLevel0Percentage());
		newTrackValues.put(NAME_TRACKS_PERC_LEVEL_1, _tour.getSupLevel1Percentage());
		newTrackValues.put(NAME_TRACKS_PERC_LEVEL_2, _tour.getSupLevel2Percentage());
		newTrackValues.put(NAME_TRACKS_PERC_LEVEL_3, _tour.getSupLevel3Percentage());
		newTrackValues.put(NAME_TRACKS_PERC_LEVEL_4, _tour.getSupLevel4Percentage());
		newTrackValues.put(NAME_TRACKS_PERC_LEVEL_5, _tour.getSupLevel5Percentage());
		newTrackValues.put(NAME_TRACKS_PERC_BOOST, _tour.getDriveModeBOOSTPercentage());
		newTrackValues.put(NAME_TRACKS_PERC_TOUR, _tour.getDriveModeTOURPercentage());
		newTrackValues.put(NAME_TRACKS_PERC_ECO, _tour.getDriveModeECOPercentage());
		// The end time is the wall clock at the moment of this update, not a value taken from the
		// tour.
		newTrackValues.put(NAME_TRACKS_ENDTIME, System.currentTimeMillis());
		newTrackValues.put(NAME_TRACKS_HR_MAX, _tour.getHRMax());
		newTrackValues.put(NAME_TRACKS_HR_AVG, _tour.getHRAvg());
		newTrackValues.put(NAME_TRACKS_MMI_FULL_CAPA, _tour.getMmiFullChargeCapa());
		newTrackValues.put(NAME_TRACKS_HRZONE_0_PERC, _tour.getHrZone0Percentage());
		newTrackValues.put(NAME_TRACKS_HRZONE_1_PERC, _tour.getHrZone1Percentage());
		newTrackValues.put(NAME_TRACKS_HRZONE_2_PERC, _tour.getHrZone2Percentage());
		newTrackValues.put(NAME_TRACKS_HRZONE_3_PERC, _tour.getHrZone3Percentage());
		newTrackValues.put(NAME_TRACKS_HRZONE_4_PERC, _tour.getHrZone4Percentage());

		String[] whereArgs = { _tour.getTourId() + "" };
		mDBConnection.update(TABLE_TRACKS, newTrackValues, NAME_TRACK_ID + " = ?", whereArgs);
	}

	/**
	 * If several tracks share the name, the id comes from whichever row the query returns first.
	 * No match returns -1, which getTrackPoints treats as "no track".
	 */
	public long getIDbyName(String trackName) {
		String[] whereArgs = { trackName };
		Cursor cursor = mDBConnection.query(TABLE_TRACKS, TRACKS_ALL_COLUMNS, NAME_TRACKS_NAME + "= ?", whereArgs, null, null, null);
		cursor.moveToFirst();
		if (cursor.getCount() >= 1) {
			long id = cursor.getLong(INDEX_TRACKS_COLUMN_ID);
			cursor.close();
			return id;
		} else {
			cursor.close();
			return -1;
		}
	}

	/**
	 * The points are loaded first, then the header row. An id of -1 gives an empty point list, and
	 * the missing header makes the result null.
	 */
	public Tour getCompleteTourFromDB(long trackID) {
		return getCompleteTourFromDB(getTrackPoints(trackID), trackID);
	}

	/**
	 * If no row has this id, moveToFirst fails and the first getLong throws
	 * CursorIndexOutOfBoundsException, which the catch turns into a null result. Numeric columns
	 * read as double are truncated to int, so 12.9 becomes 12.
	 */
	public Tour getTourWithoutLocationsFromDB(long trackID) {
		Tour tour = new Tour();
		String[] whereArgs = { "" + trackID };
		Cursor cursor = mDBConnection.query(TABLE_TRACKS, TRACKS_ALL_COLUMNS, NAME_TRACK_ID + "= ?", whereArgs, null, null, null);
		try {
			cursor.moveToFirst();
			tour.setTourId(trackID);
			// Start time, duration and end time are read as longs. Every other numeric field goes
			// through getDouble or getInt, at the position given by its INDEX constant.
			tour.setTourStartTime(cursor.getLong(INDEX_TRACKS_COLUMN_START_TIME));
			tour.setTourTime(cursor.getLong(INDEX_TRACKS_COLUMN_TIME));
			tour.setMaxSpeed(cursor.getDouble(INDEX_TRACKS_COLUMN_MAXSPEED));
			tour.setAscAltMeters((int) cursor.getDouble(INDEX_TRACKS_COLUMN_CEG));
			tour.setTourDist(cursor.getDouble(INDEX_TRACKS_COLUMN_DISTANCE));
			tour.setSpentCalories((int) cursor.getDouble(INDEX_TRACKS_COLUMN_CALORIES));
			tour.setRek2Percentage((int) cursor.getDouble(INDEX_TRACKS_COLUMN_PERC_REK2));
			tour.setRek1Percentage((int) cursor.getDouble(INDEX_TRACKS_COLUMN_PERC_REK1));
			tour.setSupLevel0Percentage((int) cursor.getDouble(INDEX_TRACKS_COLUMN_PERC_LEVEL_0));
			tour.setSupLevel1Percentage((int) cursor.getDouble(INDEX_TRACKS_COLUMN_PERC_LEVEL_1));
			tour.setSupLevel2Percentage((int) cursor.getDouble(INDEX_TRACKS_COLUMN_PERC_LEVEL_2));
			tour.setSupLevel3Percentage((int) cursor.getDouble(INDEX_TRACKS_COLUMN_PERC_LEVEL_3));
			tour.setSupLevel4Percentage((int) cursor.getDouble(INDEX_TRACKS_COLUMN_PERC_LEVEL_4));
			tour.setSupLevel5Percentage((int) cursor.getDouble(INDEX_TRACKS_COLUMN_PERC_LEVEL_5));
			tour.setDriveModeBOOSTPercentage((int) cursor.getDouble(INDEX_TRACKS_COLUMN_PERC_BOOST));
			tour.setDriveModeTOURPercentage((int) cursor.getDouble(INDEX_TRACKS_COLUMN_PERC_TOUR));
			tour.setDriveModeECOPercentage((int) cursor.getDouble(INDEX_TRACKS_COLUMN_PERC_ECO));
			tour.setTourEndTime(cursor.getLong(INDEX_TRACKS_COLUMN_ENDTIME));
			tour.setHRAvg(cursor.getDouble(INDEX_TRACKS_COLUMN_HRAVG));
			tour.setHRMax(cursor.getInt(INDEX_TRACKS_COLUMN_HRMAX));
			tour.setMmiFullChargeCapa(cursor.getInt(INDEX_TRACKS_COLUMN_MMI_FULL_CAPA));
			tour.setHrZone0Percentage(cursor.getInt(INDEX_TRACKS_COLUMN_HRZONE_0));
			tour.setHrZone1Percentage(cursor.getInt(INDEX_TRACKS_COLUMN_HRZONE_1));
			tour.setHrZone2Percentage(cursor.getInt(INDEX_TRACKS_COLUMN_HRZONE_2));
			tour.setHrZone3Percentage(cursor.getInt(INDEX_TRACKS_COLUMN_HRZONE_3));
			tour.setHrZone4Percentage(cursor.getInt(INDEX_TRACKS_COLUMN_HRZONE_4));
			// The cursor is closed before the tour state and average speed are set, because those
			// steps need only the tour object.
			cursor.close();
			// tour state: finished
			tour.setTourState(3);
			// The average speed is distance divided by whole seconds. The time is in milliseconds
			// and is integer-divided by 1000 first. For example, 18000 over 3600500 ms gives 18000
			// / 3600 = 5.0. Under one second the average stays 0.
			if (tour.getTourTime() >= 1000)
				tour.setAvgSpeed(tour.getTourDist() / (tour.getTourTime() / 1000));
		} catch (CursorIndexOutOfBoundsException e) {
			// The cursor is closed here as well, so it is not left open when the row is missing.
			cursor.close();
			tour = null;
		}
		return tour;
	}

	/**
	 * The header is read exactly as in getTourWithoutLocationsFromDB, but the caller's point list
	 * is attached first. A missing row still returns null, and the loaded points are then dropped.
	 */
	public Tour getCompleteTourFromDB(ArrayList<TourTrackPoint> trackPoints, long trackID) {
		Tour tour = new Tour();
		tour.setTrackpoints(trackPoints);
		String[] whereArgs = { "" + trackID };
		Cursor cursor = mDBConnection.query(TABLE_TRACKS, TRACKS_ALL_COLUMNS, NAME_TRACK_ID + "= ?", whereArgs, null, null, null);
		try {
			cursor.moveToFirst();
			tour.setTourId(trackID);
			tour.setTourStartTime(cursor.getLong(INDEX_TRACKS_COLUMN_START_TIME));
			tour.setTourTime(cursor.getLong(INDEX_TRACKS_COLUMN_TIME));
			tour.setMaxSpeed(cursor.getDouble(INDEX_TRACKS_COLUMN_MAXSPEED));
			tour.setAscAltMeters((int) cursor.getDouble(INDEX_TRACKS_COLUMN_CEG));
			tour.setTourDist(cursor.getDouble(INDEX_TRACKS_COLUMN_DISTANCE));
			tour.setSpentCalories((int) cursor.getDouble(INDEX_TRACKS_COLUMN_CALORIES));
			tour.setRek2Percentage((int) cursor.getDouble(INDEX_TRACKS_COLUMN_PERC_REK2));
			tour.setRek1Percentage((int) cursor.getDouble(INDEX_TRACKS_COLUMN_PERC_REK1));
			tour.setSupLevel0Percentage((int) cursor.getDouble(INDEX_TRACKS_COLUMN_PERC_LEVEL_0));
			tour.setSupLevel1Percentage((int) cursor.getDouble(INDEX_TRACKS_COLUMN_PERC_LEVEL_1));
			tour.setSupLevel2Percentage((int) cursor.getDouble(INDEX_TRACKS_COLUMN_PERC_LEVEL_2));
			tour.setSupLevel3Percentage((int) cursor.getDouble(INDEX_TRACKS_COLUMN_PERC_LEVEL_3));
			tour.setSupLevel4Percentage((int) cursor.getDouble(INDEX_TRACKS_COLUMN_PERC_LEVEL_4));
			tour.setSupLevel5Percentage((int) cursor.getDouble(INDEX_TRACKS_COLUMN_PERC_LEVEL_5));
			tour.setDriveModeBOOSTPercentage((int) cursor.getDouble(INDEX_TRACKS_COLUMN_PERC_BOOST));
			tour.setDriveModeTOURPercentage((int) cursor.getDouble(INDEX_TRACKS_COLUMN_PERC_TOUR));
			tour.setDriveModeECOPercentage((int) cursor.getDouble(INDEX_TRACKS_COLUMN_PERC_ECO));
			tour.setTourEndTime(cursor.getLong(INDEX_TRACKS_COLUMN_ENDTIME));
			tour.setHRAvg(cursor.getDouble(INDEX_TRACKS_COLUMN_HRAVG));
			tour.setHRMax(cursor.getInt(INDEX_TRACKS_COLUMN_HRMAX));
			tour.setMmiFullChargeCapa(cursor.getInt(INDEX_TRACKS_COLUMN_MMI_FULL_CAPA));
			tour.setHrZone0Percentage(cursor.getInt(INDEX_TRACKS_COLUMN_HRZONE_0));
			tour.setHrZone1Percentage(cursor.getInt(INDEX_TRACKS_COLUMN_HRZONE_1));
			tour.setHrZone2Percentage(cursor.getInt(INDEX_TRACKS_COLUMN_HRZONE_2));
			tour.setHrZone3Percentage(cursor.getInt(INDEX_TRACKS_COLUMN_HRZONE_3));
			tour.setHrZone4Percentage(cursor.getInt(INDEX_TRACKS_COLUMN_HRZONE_4));
			cursor.close();
			// tour state: finished
			tour.setTourState(3);
			// This uses the same whole-second division as the header-only loader; a duration under
			// 1000 ms leaves the average speed unset.
			if (tour.getTourTime() >= 1000)
				tour.setAvgSpeed(tour.getTourDist() / (tour.getTourTime() / 1000));

		} catch (CursorIndexOutOfBoundsException e) {
			cursor.close();
			tour = null;
		}
		return tour;
	}

	/**
	 * Returning early for -1 lets callers pass getIDbyName's not-found result straight in. Points
	 * come back in the order SQLite returns the rows, since the query has no ORDER BY.
	 */
	public ArrayList<TourTrackPoint> getTrackPoints(long trackID) {
		ArrayList<TourTrackPoint> trackPoints = new ArrayList<TourTrackPoint>();
		if (trackID == -1) {
			return trackPoints;
		} else {
			String[] whereArgs = { "" + trackID };
			Cursor cursor = mDBConnection.query(TABLE_LOCATIONS, LOCATIONS_ALL_COLUMNS, NAME_TRACK_ID + "= ?", whereArgs, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				TourTrackPoint trackPoint = new TourTrackPoint();
				// a location object to cache everything that comes from db:
				Location loc = new Location("TrackProvider");
				loc.setLatitude(cursor.getDouble(INDEX_LOCATIONS_COLUMN_LATITUDE));
				loc.setLongitude(cursor.getDouble(INDEX_LOCATIONS_COLUMN_LONGITUDE));
				loc.setAltitude(cursor.getDouble(INDEX_LOCATIONS_COLUMN_ALTITUDE));
				loc.setSpeed(cursor.getFloat(INDEX_LOCATIONS_COLUMN_SPEED));
				loc.setTime(cursor.getLong(INDEX_LOCATIONS_COLUMN_TSTAMP));
				trackPoint.setLocation(loc);
				// additional params from mmi
				trackPoint.setMmiSoc(cursor.getInt(INDEX_LOCATIONS_COLUMN_MMI_SOC));
				trackPoint.setMmiSupportLevel(cursor.getInt(INDEX_LOCATIONS_COLUMN_MMI_SUP_LVL));
				trackPoint.setMmiSupport(cursor.getInt(INDEX_LOCATIONS_COLUMN_MMI_SUPPORT));
				trackPoint.setMmiSpeed(cursor.getInt(INDEX_LOCATIONS_COLUMN_MMI_SPEED));
				// The phone time stamp is read as a long, and the remaining device fields are read
				// as ints, matching how insertNewTourTrackPoint stored them.
				trackPoint.setPhoneTimeStamp(cursor.getLong(INDEX_LOCATIONS_COLUMN_PHONE_TS));
				trackPoint.setMmiDriveMode(cursor.getInt(INDEX_LOCATIONS_COLUMN_MMI_DRIVEMODE));
				trackPoint.setCurrentHR(cursor.getInt(INDEX_LOCATIONS_COLUMN_CURRENT_HR));
				trackPoint.setMmiHRSetPoint(cursor.getInt(INDEX_LOCATIONS_COLUMN_MMI_HR_SETPOINT));
				trackPoint.setMmiHRMode(cursor.getInt(INDEX_LOCATIONS_COLUMN_MMI_HR_MODE));
				trackPoints.add(trackPoint);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return trackPoints;
	}

	/**
	 * The shared connection is closed when this object is garbage collected.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		mDBConnection.close();
		mDBConnection = null;
	}

}
