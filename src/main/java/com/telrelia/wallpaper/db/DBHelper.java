/*
 * Opens the SQLite file wallpaper.db at schema version 1 and creates its cache table of picture
 * path, name and time the first time the file is made.
 */
package com.telrelia.wallpaper.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds the cache table: one row per downloaded picture.
 */
public class DBHelper extends SQLiteOpenHelper {

    public DBHelper(Context context) {
        super(context, "wallpaper.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE cache (id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT, name TEXT, time INTEGER)");
    }

    /**
     * Empty at version 1, so raising the version in the constructor would leave the existing table
     * as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
