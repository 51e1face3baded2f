// Stand-in for androidx.tvprovider.media.tv.Channel (androidx.tvprovider, which no registry serves):
// a TvProvider channel row kept as ContentValues of the framework's TvContract.Channels columns.
package androidx.tvprovider.media.tv;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.media.tv.TvContract;

/**
 * Carries only a few of the library Channel's accessors and Builder setters; for example, it has
 * no input id or internal provider data.
 */
public final class Channel {
    private final ContentValues mValues;

    private Channel(ContentValues values) {
        mValues = values;
    }

    public long getId() {
        Long id = mValues.getAsLong(TvContract.Channels._ID);
        return id != null ? id : -1;
    }

    public String getDisplayName() {
        return mValues.getAsString(TvContract.Channels.COLUMN_DISPLAY_NAME);
    }

    public String getDescription() {
        return mValues.getAsString(TvContract.Channels.COLUMN_DESCRIPTION);
    }

    public boolean isBrowsable() {
        Integer browsable = mValues.getAsInteger(TvContract.Channels.COLUMN_BROWSABLE);
        return browsable != null && browsable == 1;
    }

    /** The row's values without its id, for an insert or an update. */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues(mValues);
        values.remove(TvContract.Channels._ID);
        return values;
    }

    /** The channel in the cursor's current row, from whichever columns the cursor holds. */
    public static Channel fromCursor(Cursor cursor) {
        ContentValues values = new ContentValues();
        DatabaseUtils.cursorRowToContentValues(cursor, values);
        return new Channel(values);
    }

    public static final class Builder {
        private final ContentValues mValues = new ContentValues();

        public Builder setType(String type) {
            mValues.put(TvContract.Channels.COLUMN_TYPE, type);
            return this;
        }

        public Builder setDisplayName(String displayName) {
            mValues.put(TvContract.Channels.COLUMN_DISPLAY_NAME, displayName);
            return this;
        }

        public Builder setDescription(String description) {
            mValues.put(TvContract.Channels.COLUMN_DESCRIPTION, description);
            return this;
        }

        public Builder setAppLinkIntent(Intent intent) {
            mValues.put(TvContract.Channels.COLUMN_APP_LINK_INTENT_URI, intent.toUri(Intent.URI_INTENT_SCHEME));
            return this;
        }

        public Channel build() {
            return new Channel(new ContentValues(mValues));
        }
    }
}
