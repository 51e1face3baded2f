package com.zendavel.media.media;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.zendavel.sqldatabase.SQLiteOpenHelperManager;

/**
 * Per-media player settings, one value per media location and field (14 is the audio track, 15 the
 * subtitle track).
 */
public class MediaDatabase extends SQLiteOpenHelperManager {
    private static final String DATABASE_NAME = "vlc_media.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_MEDIA = "media_setting";
    private static final String COLUMN_LOCATION = "location";
    private static final String COLUMN_FIELD = "field";
    private static final String COLUMN_VALUE = "value";

    private static MediaDatabase sInstance = null;

    private MediaDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized MediaDatabase getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MediaDatabase(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_MEDIA + " (" + COLUMN_LOCATION + " TEXT NOT NULL, "
                + COLUMN_FIELD + " INTEGER NOT NULL, " + COLUMN_VALUE + " INTEGER, "
                + "PRIMARY KEY (" + COLUMN_LOCATION + ", " + COLUMN_FIELD + "))");
    }

    public void updateMedia(Uri location, int field, long value) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_LOCATION, location.toString());
        values.put(COLUMN_FIELD, field);
        values.put(COLUMN_VALUE, value);
        getWritableDatabase().insertWithOnConflict(TABLE_MEDIA, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
