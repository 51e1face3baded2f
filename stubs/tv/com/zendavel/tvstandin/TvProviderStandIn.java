// Stand-in for Android TV's TvProvider, the system's provider of home-screen channels and their preview
// programs (Robolectric has none). AppDriver registers it for TvContract's authority, as the system holds it;
// the app's manifest does not. Channels, programs and channel logos are kept in memory.
package com.zendavel.tvstandin;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.tv.TvContract;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TvProviderStandIn extends ContentProvider {

    /** Each channel's logo as stored, by channel id. */
    public final Map<Long, ByteArrayOutputStream> logos = new HashMap<>();
    private final List<ContentValues> mChannels = new ArrayList<>();
    private final List<ContentValues> mPrograms = new ArrayList<>();
    private long mNextChannelId = 1;
    private long mNextProgramId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    private List<ContentValues> table(Uri uri) {
        return uri.getPathSegments().get(0).equals("channel") ? mChannels : mPrograms;
    }

    /** The rows the uri names: a table, a row by id, or a channel's programs. */
    private List<ContentValues> rows(Uri uri) {
        List<ContentValues> rows = new ArrayList<>();
        String channel = uri.getQueryParameter("channel");
        for (ContentValues row : table(uri)) {
            if (uri.getPathSegments().size() > 1 && row.getAsLong("_id") != Long.parseLong(uri.getPathSegments().get(1))) continue;
            if (channel != null && !channel.equals(row.getAsString(TvContract.PreviewPrograms.COLUMN_CHANNEL_ID))) continue;
            rows.add(row);
        }
        return rows;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<ContentValues> rows = rows(uri);
        Set<String> columns = new LinkedHashSet<>();
        if (projection != null) {
            for (String column : projection) columns.add(column);
        } else {
            for (ContentValues row : rows) columns.addAll(row.keySet());
        }
        MatrixCursor cursor = new MatrixCursor(columns.toArray(new String[0]));
        for (ContentValues row : rows) {
            List<Object> values = new ArrayList<>();
            for (String column : columns) values.add(row.get(column));
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        long id = table(uri) == mChannels ? mNextChannelId++ : mNextProgramId++;
        row.put("_id", id);
        table(uri).add(row);
        if (table(uri) == mChannels) {
            // Robolectric's resolver hands out no provider file descriptors: the logo is written to a stream kept here
            ByteArrayOutputStream logo = new ByteArrayOutputStream();
            logos.put(id, logo);
            shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(TvContract.buildChannelLogoUri(id), () -> logo);
        }
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<ContentValues> rows = rows(uri);
        for (ContentValues row : rows) row.putAll(values);
        return rows.size();
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        List<ContentValues> rows = rows(uri);
        table(uri).removeAll(rows);
        return rows.size();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
