/*
 * Keeps site logins in one table of a version-1 SQLite database named credentials.db, behind a
 * single process-wide instance built on the application context. Writes go through insert, update,
 * delete and deleteAll, each on the writable database. Every read goes through the private query,
 * which turns rows into a SparseArray keyed by row id whose value lists site, user and password in
 * that order.
 */
package app.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.SparseArray;

import java.util.ArrayList;

/**
 * Site logins kept in the app's SQLite database. Each login is returned keyed by its id, as a list
 * of site (an origin such as "http://host:80"), user name and password.
 */
public class CredentialStore extends SQLiteOpenHelper {
	/**
	 * Built lazily by the synchronized getInstance, so racing threads still get one helper over
	 * the file.
	 */
	private static CredentialStore instance;

	private CredentialStore(Context context) {
		super(context, "credentials.db", null, 1);
	}

	public static synchronized CredentialStore getInstance(Context context) {
		// The application context is kept instead of the caller's, so the singleton does not hold
		// on to an activity.
		if (instance == null)
			instance = new CredentialStore(context.getApplicationContext());
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file does not exist yet; the AUTOINCREMENT id is the key
		// that update, delete and the result arrays use.
		db.execSQL("CREATE TABLE logins (id INTEGER PRIMARY KEY AUTOINCREMENT, site TEXT, user TEXT, password TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private ContentValues values(String site, String user, String password) {
		ContentValues values = new ContentValues();
		values.put("site", site);
		values.put("user", user);
		values.put("password", password);
		return values;
	}

	public boolean insert(String site, String user, String password) {
		// SQLiteDatabase.insert gives -1 on failure, so false means no row was stored.
		return getWritableDatabase().insert("logins", null, values(site, user, password)) != -1;
	}

	public boolean update(int id, String site, String user, String password) {
		// True only when a row with that id existed; an unknown id changes nothing and gives
		// false.
		return getWritableDatabase().update("logins", values(site, user, password), "id = ?",
				new String[] { String.valueOf(id) }) > 0;
	}

	public boolean delete(int id) {
		return getWritableDatabase().delete("logins", "id = ?", new String[] { String.valueOf(id) }) > 0;
	}

	public void deleteAll() {
		getWritableDatabase().delete("logins", null, null);
	}

	public SparseArray<ArrayList<String>> getAll() {
		return query(null, null);
	}

	public SparseArray<ArrayList<String>> findBySite(String site) {
		// Exact, case-sensitive match on the stored text, so the site must be passed in the same
		// form in which it was saved.
		return query("site = ?", new String[] { site });
	}

	private SparseArray<ArrayList<String>> query(String selection, String[] args) {
		SparseArray<ArrayList<String>> result = new SparseArray<ArrayList<String>>();
		// Ordered by id, so the SparseArray is filled in ascending key order; this column order
		// fixes indexes 1 to 3 read below.
		Cursor cursor = getReadableDatabase().query("logins", new String[] { "id", "site", "user", "password" },
				selection, args, null, null, "id");
		try {
			while (cursor.moveToNext()) {
				ArrayList<String> login = new ArrayList<String>();
				login.add(cursor.getString(1));
				login.add(cursor.getString(2));
				login.add(cursor.getString(3));
				result.put(cursor.getInt(0), login);
			}
		} finally {
			// Closed in finally, so a failing read does not leak the cursor.
			cursor.close();
		}
		return result;
	}
}
