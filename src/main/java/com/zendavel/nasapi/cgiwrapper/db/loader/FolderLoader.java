package com.zendavel.nasapi.cgiwrapper.db.loader;

import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.zendavel.nasapi.cgiwrapper.db.NasApiDbHelper;

/**
 * Loader bound to the folder list authority; its database operations currently return null or 0.
 */
public class FolderLoader extends AbstractLoader
{
    /**
     * Provider authority
     */
    public static final String AUTHORITY = "com.zendavel.providers.folderlist";

    /**
     * URI for item
     */
    public static final android.net.Uri CONTENT_URI = android.net.Uri.parse("content://" + AUTHORITY+ "/item");

    /**
     * URI for list
     */
    public static final android.net.Uri CONTENT_LIST_URI = android.net.Uri.parse("content://" + AUTHORITY+ "/list");

    /**
     * Path matcher
     */
    private static final int Item = 1;

    /**
     * Path matcher
     */
    private static final int List = 2;

    /**
     * Path matcher
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /*
      Creates and initializes the URI matcher statically.
     */
    static {
        // Paths must match exactly; any other URI yields UriMatcher.NO_MATCH.
        uriMatcher.addURI(AUTHORITY, "item", Item);
        uriMatcher.addURI(AUTHORITY, "list/#", List );
    }

    /**
     * dbHelper
     */
    private NasApiDbHelper dbHelper = null;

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
    public FolderLoader(final Context context, final Uri uri, final LoaderAction loaderAction)
    {
        super(context, uri, loaderAction);
    }

    /**
     * Delegates to CursorLoader unchanged, so loaderAction does not affect the loading behavior
     * here.
     */
    @Override
    public Cursor loadInBackground()
    {
        return super.loadInBackground();
    }

    @Override
    protected Cursor query()
    {
        return null;
    }

    @Override
    protected Uri insert()
    {
        return null;
    }

    @Override
    protected int delete()
    {
        return 0;
    }

    @Override
    protected int update()
    {
        return 0;
    }
}
