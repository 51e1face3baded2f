package com.zendavel.nasapi.cgiwrapper.db.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import androidx.loader.content.CursorLoader;

/**
 * Abstract loader for loading data from SQLite database by using <code>CursorLoader</code>.
 *
 */
public abstract class AbstractLoader extends CursorLoader
{
    /**
     * A set of action for accessing SQLite database
     */
    public enum LoaderAction {
        QUERY,
        INSERT,
        DELETE,
        UPDATE;
    }

    /**
     * Database URI
     */
    protected android.net.Uri uri;

    /**
     * A loader action constant.
     */
    protected LoaderAction loaderAction;

    /**
     * Default constructor.
     *
     * @param context
     *         Application context
     * @param uri
     *         Database URI
     * @param loaderAction
     *         A query action;
     */
    public AbstractLoader(final Context context, final android.net.Uri uri, final LoaderAction loaderAction)
    {
        super(context, uri, null, null, null, null);
        this.uri = uri;
        this.loaderAction = loaderAction;
    }

    /**
     * Query database
     *
     * @return The query result
     */
    protected abstract Cursor query();

    /**
     * Insert a row or multiple rows into database
     *
     * @return The URI of inserted row.
     */
    protected abstract Uri insert();

    /**
     * Delete a row or multiple rows from database
     *
     * @return The number of deleted row.
     */
    protected abstract int delete();

    /**
     * Update a row or multiple rows to database
     *
     * @return The number of updated row.
     */
    protected abstract int update();

}
