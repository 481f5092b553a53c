/*
 * Exposes a three-table SQLite database through the Android ContentProvider interface. Every entry
 * point first turns the URI into a code with uriMatcher, and from that code into a table name or a
 * join expression. Unknown URIs are rejected with IllegalArgumentException before any row is read
 * or written. Writes go straight to SQLiteDatabase and then call notifyChange on the URI, while
 * query registers its cursor on the URI it was given so observers refresh. DatabaseHelper is
 * created in onCreate but opens and builds the file only on the first getWritableDatabase or
 * getReadableDatabase call, and a version bump drops and recreates every table.
 */
package com.galmetia.smartclient.model;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import app.log.AppLog;

import java.util.HashMap;

/**
 * Content provider over "patterns.db" under the authority com.galmetia.smartclient.pattern. It
 * serves the Theme, ThemeItem and Badges tables, plus a query-only inner join of Theme and
 * ThemeItem.
 */
public class PatternProvider extends ContentProvider
{
    /**
     * Matches code 100, which only query handles; insert, update and delete fall to their default
     * branch and throw IllegalArgumentException for this URI.
     */
    public static final Uri THEME_JOIN_ITEM_URI =
            Uri.parse("content://com.galmetia.smartclient.pattern/theme_join_item");

    /**
     * Filled once per process in the static block below. A URI whose path is not registered there
     * matches NO_MATCH, which is -1 and lands in every switch's default branch.
     */
    private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static
    {
        // Codes 1 to 3 come from the private constants of the nested contracts, and 100 is written
        // literally in query, so a new code must differ from all four to keep the switches
        // unambiguous.
        uriMatcher.addURI("com.galmetia.smartclient.pattern", "theme", ThemeContract.THEME);
        uriMatcher.addURI("com.galmetia.smartclient.pattern", "theme_item", ThemeItemContract.THEME_ITEM);
        uriMatcher.addURI("com.galmetia.smartclient.pattern", "badges", BadgesContract.BADGES);
        uriMatcher.addURI("com.galmetia.smartclient.pattern", "theme_join_item", 100);
    }

    /**
     * Identity map handed to SQLiteQueryBuilder whenever a caller supplies a projection. The
     * builder rejects with IllegalArgumentException any requested column that is not a key here,
     * so a new column must be added here before clients can select it. One map serves all three
     * tables and the join, so a single key such as GID or Name covers every table that has that
     * column.
     */
    private static HashMap<String, String> projectionMap;

    static
    {
        projectionMap = new HashMap<>();
        projectionMap.put(ThemeContract.GID, ThemeContract.GID);
        projectionMap.put(ThemeContract.NAME, ThemeContract.NAME);
        projectionMap.put(ThemeContract.TYPE, ThemeContract.TYPE);
        projectionMap.put(ThemeContract.NEW, ThemeContract.NEW);
        projectionMap.put(ThemeContract.TIMESTAMP, ThemeContract.TIMESTAMP);

        // Table-qualified names are needed for the join, where both Theme and ThemeItem have GID
        // and Type and an unqualified name would be ambiguous to SQLite. Name, New and TimeStamp
        // exist only in Theme there, so their plain names suffice.
        projectionMap.put(ThemeContract.TABLE_NAME + "." + ThemeContract.GID, ThemeContract.TABLE_NAME + "." + ThemeContract.GID);
        projectionMap.put(ThemeContract.TABLE_NAME + "." + ThemeContract.TYPE, ThemeContract.TABLE_NAME + "." + ThemeContract.TYPE);

        projectionMap.put(ThemeItemContract.GID, ThemeItemContract.GID);
        projectionMap.put(ThemeItemContract.TID, ThemeItemContract.TID);
        projectionMap.put(ThemeItemContract.TYPE, ThemeItemContract.TYPE);
        projectionMap.put(ThemeItemContract.SUBTYPE, ThemeItemContract.SUBTYPE);
        projectionMap.put(ThemeItemContract.URL, ThemeItemContract.URL);
        projectionMap.put(ThemeItemContract.HASH, ThemeItemContract.HASH);
        projectionMap.put(ThemeItemContract.SIGNATURE, ThemeItemContract.SIGNATURE);
        projectionMap.put(ThemeItemContract.SAVEDPATH, ThemeItemContract.SAVEDPATH);
        projectionMap.put(ThemeItemContract.READY, ThemeItemContract.READY);

        projectionMap.put(ThemeItemContract.TABLE_NAME + "." + ThemeItemContract.GID, ThemeItemContract.TABLE_NAME + "." + ThemeItemContract.GID);
        projectionMap.put(ThemeItemContract.TABLE_NAME + "." + ThemeItemContract.TYPE, ThemeItemContract.TABLE_NAME + "." + ThemeItemContract.TYPE);

        projectionMap.put(BadgesContract.GID, BadgesContract.GID);
        projectionMap.put(BadgesContract.NAME, BadgesContract.NAME);
        projectionMap.put(BadgesContract.DESCRIPTION, BadgesContract.DESCRIPTION);
        projectionMap.put(BadgesContract.EXCLAIM, BadgesContract.EXCLAIM);
        projectionMap.put(BadgesContract.SMALL_URL, BadgesContract.SMALL_URL);
        projectionMap.put(BadgesContract.SMALL_URL_HASH, BadgesContract.SMALL_URL_HASH);
        projectionMap.put(BadgesContract.LARGE_URL, BadgesContract.LARGE_URL);
        projectionMap.put(BadgesContract.LARGE_URL_HASH, BadgesContract.LARGE_URL_HASH);
        projectionMap.put(BadgesContract.URL, BadgesContract.URL);
        projectionMap.put(BadgesContract.UNLOCK_TIME, BadgesContract.UNLOCK_TIME);
        projectionMap.put(BadgesContract.UPDATE_TIME, BadgesContract.UPDATE_TIME);
        projectionMap.put(BadgesContract.NEW, BadgesContract.NEW);
    }

    /**
     * Assigned in onCreate, which the platform runs before query, insert, update or delete.
     */
    private DatabaseHelper dbHelper;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        // The writable database is opened before the URI is checked, so even a call that ends in
        // IllegalArgumentException opens, and on first use creates, the database file.
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String table;
        switch (uriMatcher.match(uri))
        {
            case ThemeContract.THEME:
                table = ThemeContract.TABLE_NAME;
                break;

            case ThemeItemContract.THEME_ITEM:
                table = ThemeItemContract.TABLE_NAME;
                break;

            case BadgesContract.BADGES:
                table = BadgesContract.TABLE_NAME;
                break;

            default:
                // Thrown outside the try below, so an unknown URI reaches the caller instead of
                // being logged and returning 0.
                throw new IllegalArgumentException("Unknown uri: " + uri);
        }

        try
        {
            // A null selection deletes every row of the table and still returns the number of rows
            // removed.
            int affected = db.delete(table, selection, selectionArgs);
            // The notification is sent even when no row matched. A delete that throws skips it, is
            // logged, and falls through to return 0.
            getContext().getContentResolver().notifyChange(uri, null);

            return affected;
        } catch (Exception e)
        {
            AppLog.warn("[PatternProvider] delete fail. " + e);
        }

        return 0;
    }

    @Override
    public String getType(Uri uri)
    {
        // No MIME type is reported, either for a collection or for a single row.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String table;
        switch (uriMatcher.match(uri))
        {
            case ThemeContract.THEME:
                table = ThemeContract.TABLE_NAME;
                break;

            case ThemeItemContract.THEME_ITEM:
                table = ThemeItemContract.TABLE_NAME;
                break;

            case BadgesContract.BADGES:
                table = BadgesContract.TABLE_NAME;
                break;

            default:
                throw new IllegalArgumentException("Unknown uri: " + uri);
        }

        // CONFLICT_REPLACE only has an effect where a uniqueness constraint exists. A Theme row
        // with an existing GID replaces the old row, while ThemeItem and Badges declare no key, so
        // every insert there adds a row. The result is the new row id, or -1 on failure.
        long id = db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);

        if (id > 0)
        {
            Uri existUri = ContentUris.withAppendedId(uri, id);
            // Observers receive the row URI, which reaches those registered on the table URI only
            // if they asked for descendants. Cursors from query register that way through
            // setNotificationUri.
            getContext().getContentResolver().notifyChange(existUri, null);

            return existUri;
        }

        // android.database.SQLException is unchecked, so it propagates to the ContentResolver
        // caller.
        throw new SQLException("Fail to insert " + uri);
    }

    @Override
    public boolean onCreate()
    {
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        // With a null projection the builder selects every column and never consults the map, so
        // only explicit projections are checked against projectionMap.
        if (projection != null)
        {
            qb.setProjectionMap(projectionMap);
        }

        String orderBy;

        switch (uriMatcher.match(uri))
        {
            case ThemeContract.THEME:
                qb.setTables(ThemeContract.TABLE_NAME);
                // All three DEFAULT_SORT_ORDER constants are null, so an empty or null sortOrder
                // becomes a null ORDER BY and rows come back unsorted.
                orderBy = TextUtils.isEmpty(sortOrder) ? ThemeContract.DEFAULT_SORT_ORDER : sortOrder;
                break;

            case ThemeItemContract.THEME_ITEM:
                qb.setTables(ThemeItemContract.TABLE_NAME);
                orderBy = TextUtils.isEmpty(sortOrder) ? ThemeItemContract.DEFAULT_SORT_ORDER : sortOrder;
                break;

            case BadgesContract.BADGES:
                qb.setTables(BadgesContract.TABLE_NAME);
                orderBy = TextUtils.isEmpty(sortOrder) ? BadgesContract.DEFAULT_SORT_ORDER : sortOrder;
                break;

            case 100:
                // Produces "Theme inner join ThemeItem on Theme.GID = ThemeItem.TID". The result
                // has one row per item, carrying its theme's columns, and themes with no items do
                // not appear.
                qb.setTables(ThemeContract.TABLE_NAME + " inner join " + ThemeItemContract.TABLE_NAME + " on " + ThemeContract.TABLE_NAME + "." + ThemeContract.GID + " = " + ThemeItemContract.TABLE_NAME + "." + ThemeItemContract.TID);
                // The join has no default order, so sortOrder is passed through unchanged,
                // including null.
                orderBy = sortOrder;
                break;

            default:
                throw new IllegalArgumentException("Unknown uri: " + uri);
        }

        // Unlike in the write methods, the database is opened only after the URI has been
        // validated.
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // No GROUP BY or HAVING is applied, and selectionArgs bind in order to the ? placeholders
        // in selection.
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);
        // The cursor is keyed to the URI it was queried with. The write methods notify table URIs,
        // which are not beneath the join URI, so a join cursor is not refreshed by them.
        c.setNotificationUri(getContext().getContentResolver(), uri);

        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String table;

        switch (uriMatcher.match(uri))
        {
            case ThemeContract.THEME:
                table = ThemeContract.TABLE_NAME;
                break;

            case ThemeItemContract.THEME_ITEM:
                table = ThemeItemContract.TABLE_NAME;
                break;

            case BadgesContract.BADGES:
                table = BadgesContract.TABLE_NAME;
                break;

            default:
                throw new IllegalArgumentException("Unknown uri: " + uri);
        }

        // There is no try here, so SQLite errors propagate to the caller. A null selection updates
        // every row, and notifyChange fires even when no row changed.
        int affected = db.update(table, values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);

        return affected;
    }

    /**
     * Column names for the Theme table. THEME is private, so only PatternProvider's matcher and
     * switches use it.
     */
    public static class ThemeContract implements BaseColumns
    {
        private static final int THEME = 1;
        public static final String TABLE_NAME = "Theme";

        public static final String GID = "GID";
        public static final String NAME = "Name";
        public static final String TYPE = "Type";
        public static final String NEW = "New";
        public static final String TIMESTAMP = "TimeStamp";

        /**
         * Null, so query applies no ORDER BY when the caller gives none.
         */
        public static final String DEFAULT_SORT_ORDER = null;

        /**
         * Matches the registered "theme" path exactly. It is the collection URI that query,
         * insert, update and delete accept for this table.
         */
        public static final Uri CONTENT_URI =
                Uri.parse("content://com.galmetia.smartclient.pattern/theme");
    }

    public static class ThemeItemContract implements BaseColumns
    {
        private static final int THEME_ITEM = 2;
        public static final String TABLE_NAME = "ThemeItem";

        public static final String GID = "GID";
        /**
         * Holds the GID of the owning Theme row; the join query pairs rows on this column.
         */
        public static final String TID = "TID";
        public static final String TYPE = "Type";
        public static final String SUBTYPE = "SubType";
        public static final String URL = "Url";
        public static final String HASH = "Hash";
        public static final String SIGNATURE = "Signature";
        public static final String SAVEDPATH = "SavedPath";
        public static final String READY = "Ready";

        public static final String DEFAULT_SORT_ORDER = null;

        public static final Uri CONTENT_URI =
                Uri.parse("content://com.galmetia.smartclient.pattern/theme_item");
    }

    /**
     * Columns of the Badges table, which is served on its own and is not part of the join.
     */
    public static class BadgesContract implements BaseColumns
    {
        private static final int BADGES = 3;
        public static final String TABLE_NAME = "Badges";

        public static final String GID = "GID";
        public static final String NAME = "Name";
        public static final String DESCRIPTION = "Description";
        public static final String EXCLAIM = "Exclaim";
        public static final String SMALL_URL = "SmallUrl";
        public static final String SMALL_URL_HASH = "SmallUrlHash";
        public static final String LARGE_URL = "LargeUrl";
        public static final String LARGE_URL_HASH = "LargeUrlHash";
        public static final String URL = "Url";
        public static final String UNLOCK_TIME = "UnlockTime";
        public static final String UPDATE_TIME = "UpdateTime";
        public static final String NEW = "New";

        public static final String DEFAULT_SORT_ORDER = null;

        public static final Uri CONTENT_URI =
                Uri.parse("content://com.galmetia.smartclient.pattern/badges");
    }

    /**
     * Owns "patterns.db" at schema version 1. Raising that number makes the next open call
     * onUpgrade, which discards all stored rows.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper
    {
        public DatabaseHelper(Context context)
        {
            super(context, "patterns.db", null, 1);
        }

        /**
         * Each statement uses IF NOT EXISTS, so an existing table and its rows are left untouched.
         * Under SQLite's affinity rules NVARCHAR2 gets TEXT affinity because it contains CHAR.
         * GUID matches none of the rules and gets NUMERIC affinity.
         */
        private void createTables(SQLiteDatabase database)
        {
            String sql;

            /* Theme */
            sql = "CREATE TABLE IF NOT EXISTS [" + ThemeContract.TABLE_NAME + "] ("
                    + "  [" + ThemeContract.GID + "] GUID PRIMARY KEY ON CONFLICT REPLACE,"
                    + "  [" + ThemeContract.NAME + "] NVARCHAR2,"
                    + "  [" + ThemeContract.TYPE + "] INTEGER NOT NULL,"
                    + "  [" + ThemeContract.NEW + "] INTEGER NOT NULL,"
                    + "  [" + ThemeContract.TIMESTAMP + "] NVARCHAR2"
                    + ");";
            // GID is the primary key with ON CONFLICT REPLACE, so a second row with the same GID
            // replaces the first. Type and New are NOT NULL, so inserts must supply them.
            database.execSQL(sql);

            /* ThemeItem */
            sql = "CREATE TABLE IF NOT EXISTS [" + ThemeItemContract.TABLE_NAME + "] ("
                    + "  [" + ThemeItemContract.GID + "] GUID,"
                    + "  [" + ThemeItemContract.TID + "] GUID,"
                    + "  [" + ThemeItemContract.TYPE + "] INTEGER NOT NULL,"
                    + "  [" + ThemeItemContract.SUBTYPE + "] INTEGER NOT NULL,"
                    + "  [" + ThemeItemContract.URL + "] NVARCHAR2,"
                    + "  [" + ThemeItemContract.HASH + "] NVARCHAR2,"
                    + "  [" + ThemeItemContract.SIGNATURE + "] NVARCHAR2,"
                    + "  [" + ThemeItemContract.SAVEDPATH + "] NVARCHAR2,"
                    + "  [" + ThemeItemContract.READY + "] INTEGER NOT NULL"
                    + ");";
            // ThemeItem has no key, so identical rows can accumulate, and Type, SubType and Ready
            // must be supplied. TID is not declared a foreign key, so deleting a Theme leaves its
            // items in place.
            database.execSQL(sql);

            /* Badges */
            sql = "CREATE TABLE IF NOT EXISTS [" + BadgesContract.TABLE_NAME + "] ("
                    + "  [" + BadgesContract.GID + "] GUID,"
                    + "  [" + BadgesContract.NAME + "] NVARCHAR2,"
                    + "  [" + BadgesContract.DESCRIPTION + "] NVARCHAR2,"
                    + "  [" + BadgesContract.EXCLAIM + "] NVARCHAR2,"
                    + "  [" + BadgesContract.SMALL_URL + "] NVARCHAR2,"
                    + "  [" + BadgesContract.SMALL_URL_HASH + "] NVARCHAR2,"
                    + "  [" + BadgesContract.LARGE_URL + "] NVARCHAR2,"
                    + "  [" + BadgesContract.LARGE_URL_HASH + "] NVARCHAR2,"
                    + "  [" + BadgesContract.URL + "] NVARCHAR2,"
                    + "  [" + BadgesContract.UNLOCK_TIME + "] NVARCHAR2,"
                    + "  [" + BadgesContract.UPDATE_TIME + "] NVARCHAR2,"
                    + "  [" + BadgesContract.NEW + "] INTEGER"
                    + ");";
            // Badges declares no key and no NOT NULL column, so each insert adds a row and any
            // column may be omitted.
            database.execSQL(sql);
        }

        /**
         * Each drop has its own try, so a failure on one table is logged and the remaining tables
         * are still dropped.
         */
        private void dropTables(SQLiteDatabase database)
        {
            try
            {
                database.execSQL("DROP TABLE IF EXISTS [" + ThemeContract.TABLE_NAME + "];");
            } catch (Exception e)
            {
                AppLog.warn("dropTables fail. " + e);
            }

            try
            {
                database.execSQL("DROP TABLE IF EXISTS [" + ThemeItemContract.TABLE_NAME + "];");
            } catch (Exception e)
            {
                AppLog.warn("dropTables fail. " + e);
            }

            try
            {
                database.execSQL("DROP TABLE IF EXISTS [" + BadgesContract.TABLE_NAME + "];");
            } catch (Exception e)
            {
                AppLog.warn("dropTables fail. " + e);
            }
        }

        /**
         * Runs when the file has no schema version yet. If createTables throws, the error is only
         * logged, and because setTransactionSuccessful was skipped, endTransaction leaves the
         * creation uncommitted.
         */
        @Override
        public void onCreate(SQLiteDatabase database)
        {
            try
            {
                database.beginTransaction();

                createTables(database);

                database.setTransactionSuccessful();
            } catch (SQLException se)
            {
                AppLog.error("Failed to create tables\n" + se.toString());
            } finally
            {
                database.endTransaction();
            }
        }

        /**
         * Any version change drops all three tables and recreates them empty, so stored themes,
         * items and badges are lost; oldVersion and newVersion are not consulted. Both steps share
         * one transaction, so if createTables throws SQLException nothing is committed.
         */
        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
        {
            try
            {
                database.beginTransaction();

                dropTables(database);
                createTables(database);

                database.setTransactionSuccessful();
            } catch (SQLException se)
            {
                AppLog.error("Failed to upgrade database\n" + se.toString());
            } finally
            {
                database.endTransaction();
            }
        }
    }
}
