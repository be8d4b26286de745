/*
 * Keeps unlocked levels in SQLite through SQLiteOpenHelper, which opens levels.db only on first
 * use. The first open runs onCreate, which builds the table and seeds level 1. After that,
 * getLevelStatus reads the rows and unlockLevel adds one.
 */
package com.mi.btspairgame.pair;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mi.btspairgame.play.Constants;

import java.io.IOException;

/**
 * The unlocked levels, one row per level in column "lev". A new database holds level 1.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "levels.db";

    public DatabaseHelper(Context context) {
        // When Constants.VERSION rises, the helper calls onUpgrade, which is empty, so the
        // existing table and its rows stay as they are.
        super(context, DB_NAME, null, Constants.VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Because lev is the primary key, a second row for the same level is a conflict, and
        // unlockLevel's CONFLICT_IGNORE turns that into a no-op.
        db.execSQL("CREATE TABLE levels (lev INTEGER PRIMARY KEY)");
        db.execSQL("INSERT INTO levels (lev) VALUES (1)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Makes sure the database exists, creating it on first use. */
    public void createDataBase() throws IOException {
        // The helper caches the opened database until close(), so later calls reuse it.
        getWritableDatabase();
    }

    public Cursor getLevelStatus() {
        // The caller owns the returned cursor and must close it, as
        // GameActivityTest.recordedLevels does.
        return getReadableDatabase().rawQuery("SELECT lev FROM levels", null);
    }

    /** Records a level as unlocked; recording it again changes nothing. */
    public void unlockLevel(int level) {
        ContentValues values = new ContentValues();
        values.put("lev", level);
        getWritableDatabase().insertWithOnConflict("levels", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }
}
