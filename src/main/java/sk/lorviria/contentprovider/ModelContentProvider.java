/*
 * Exposes three SQLite tables (posts, traffic and events) through content URIs, each with a
 * collection path and a numeric item path. query, update and delete accept both forms, where an
 * item URI narrows the work to the row with that _id; insert accepts only the collection form.
 * Insert upserts by each table's unique (model id, app id) pair, so saving a known record again
 * updates it in place. Every write sends change notifications, and query cursors register on the
 * requested URI so observers learn of those changes. The model classes build their URIs from the
 * public CONTENT_URI constants declared here.
 */
package sk.lorviria.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import sk.lorviria.database.DatabaseHelper;
import sk.lorviria.model.Event;
import sk.lorviria.model.Post;
import sk.lorviria.model.Traffic;

public class ModelContentProvider extends ContentProvider {

    /**
     * Authority shared by all three content URIs and by every matcher registration below;
     * resolvers reach the provider only through URIs that carry it.
     */
    public static final String AUTHORITY = "sk.lorviria.trnavak.modelcontentprovider";

    /**
     * Match codes only need to differ from each other and from UriMatcher.NO_MATCH; each table has
     * one collection code and one item code.
     */
    private static final int POSTS = 10;
    private static final String POSTS_PATH = "posts";
    public static final Uri POSTS_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + POSTS_PATH);

    private static final int POST_ID = 20;

    private static final int TRAFFIC = 30;
    private static final String TRAFFIC_PATH = "traffic";
    public static final Uri TRAFFIC_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TRAFFIC_PATH);
    private static final int TRAFFIC_ID = 40;

    private static final int EVENTS = 50;
    private static final String EVENTS_PATH = "events";
    public static final Uri EVENTS_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + EVENTS_PATH);
    private static final int EVENT_ID = 60;

    /**
     * Because the root is NO_MATCH, match() returns -1 for any URI not registered below, and every
     * method then reaches its default branch and throws IllegalArgumentException.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI(AUTHORITY, POSTS_PATH, POSTS);
        // The # wildcard matches only a numeric segment, so posts/14 maps to POST_ID while
        // posts/abc matches nothing; this keeps getLastPathSegment() a number wherever it is
        // spliced into SQL below.
        uriMatcher.addURI(AUTHORITY, POSTS_PATH + "/#", POST_ID);

        uriMatcher.addURI(AUTHORITY, TRAFFIC_PATH, TRAFFIC);
        uriMatcher.addURI(AUTHORITY, TRAFFIC_PATH + "/#", TRAFFIC_ID);

        uriMatcher.addURI(AUTHORITY, EVENTS_PATH, EVENTS);
        uriMatcher.addURI(AUTHORITY, EVENTS_PATH + "/#", EVENT_ID);
    }

    private Context context;

    /**
     * Shared by all four data methods; SQLiteOpenHelper opens the file lazily, so
     * DatabaseHelper.onCreate or onUpgrade run on the first get...Database call, not in this
     * class's onCreate.
     */
    private DatabaseHelper dbHelper;

    @Override
    public boolean onCreate() {
        context = this.getContext();
        dbHelper = new DatabaseHelper(context);
        return false;
    }

    /**
     * Each case sets only the table and, for item URIs, an _id restriction; the caller's
     * projection, selection, arguments and sort order pass through unchanged.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        int uriType = uriMatcher.match(uri);

        switch (uriType) {
            case POSTS:
                queryBuilder.setTables(Post.TABLE_NAME);
                break;

            case POST_ID:
                queryBuilder.setTables(Post.TABLE_NAME);
                // appendWhere adds a fixed clause that the builder ANDs with the caller's
                // selection, so posts/14 can only return the row whose _id is 14.
                queryBuilder.appendWhere(BaseColumns._ID + "=" + uri.getLastPathSegment());
                break;

            case TRAFFIC:
                queryBuilder.setTables(Traffic.TABLE_NAME);
                break;

            case TRAFFIC_ID:
                queryBuilder.setTables(Traffic.TABLE_NAME);
                queryBuilder.appendWhere(BaseColumns._ID + "=" + uri.getLastPathSegment());
                break;

            case EVENTS:
                queryBuilder.setTables(Event.TABLE_NAME);
                break;

            case EVENT_ID:
                queryBuilder.setTables(Event.TABLE_NAME);
                queryBuilder.appendWhere(BaseColumns._ID + "=" + uri.getLastPathSegment());
                break;

            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // groupBy and having are null; when nothing matches, an empty cursor comes back, so an
        // item URI for a missing id is not an error.
        Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);

        // Ties the cursor to the requested URI so its observers are told when the write methods
        // below call notifyChange for that URI.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Accepts only collection URIs; an item URI throws. When the (model id, app id) pair already
     * exists, the row is updated in place, and in both cases the returned URI carries the stored
     * row's _id.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int uriType = uriMatcher.match(uri);
        SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
        long id = 0;

        // Choosing these per table lets the conflict path below work the same way for all three:
        // idColumn is the key that is returned, and the other two form the UNIQUE pair from the
        // model's CREATE_TABLES.
        String table;
        String idColumn;
        String modelIdColumn;
        String appIdColumn;

        switch (uriType) {
            case POSTS:
                table = Post.TABLE_NAME;
                idColumn = BaseColumns._ID;
                modelIdColumn = Post.COLUMN_POST_ID;
                appIdColumn = Post.COLUMN_APP_ID;
                break;
            case TRAFFIC:
                table = Traffic.TABLE_NAME;
                idColumn = BaseColumns._ID;
                modelIdColumn = Traffic.COLUMN_TRAFFIC_ID;
                appIdColumn = Traffic.COLUMN_APP_ID;
                break;
            case EVENTS:
                table = Event.TABLE_NAME;
                idColumn = BaseColumns._ID;
                modelIdColumn = Event.COLUMN_EVENT_ID;
                appIdColumn = Event.COLUMN_APP_ID;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // With CONFLICT_IGNORE, SQLite skips a row that breaks UNIQUE(app_id, model id) and
        // returns -1 instead of throwing; that -1 is what sends control into the update branch.
        id = sqlDB.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_IGNORE);

        if (id < 0) {
            // Finds the existing row by the same pair the UNIQUE constraint uses, so values must
            // carry both keys, for example post_id 5 and app_id 2.
            String selection = modelIdColumn + " = ? AND " + appIdColumn + " = ? ";
            String[] selectionArgs = new String[]{values.getAsString(modelIdColumn), values.getAsString(appIdColumn)};

            // Remove is read and is hidden from values, we want use value from database
            values.remove(Post.COLUMN_IS_READ);
            // Post's constants work for every table because Event and Traffic define the same
            // is_read and is_hidden names, so flags already stored survive a re-insert of fresh
            // data.
            values.remove(Post.COLUMN_IS_HIDDEN);

            sqlDB.update(table,
                    values,
                    selection,
                    selectionArgs);

            // The _id is read back so a conflicting insert returns an item URI just as a fresh one
            // does; for example, an ignored post whose stored _id is 14 yields .../posts/14.
            Cursor c = sqlDB.query(table,
                    new String[]{idColumn},
                    selection,
                    selectionArgs,
                    null,
                    null,
                    null);

            // The cursor has to be moved onto its first row before getLong can read from it.
            c.moveToFirst();

            id = c.getLong(c.getColumnIndex(idColumn));
            c.close();
        }

        // Appending the id to the collection URI gives the item form; for example, .../events with
        // id 3 becomes .../events/3, which the matcher maps to EVENT_ID.
        Uri contentUri = Uri.parse(uri + "/" + id);

        // Only the collection URI is notified, since insert never receives an item URI.
        getContext().getContentResolver().notifyChange(uri, null);

        return contentUri;
    }

    /**
     * Returns the count that SQLite reports. An id that is not present gives 0, and the
     * notifications are still sent.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int uriType = uriMatcher.match(uri);
        SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
        int rowsDeleted = 0;
        // Defaults to the request URI, so a collection delete notifies the same URI twice below;
        // the item cases replace it with their collection URI.
        Uri contentUri = uri;
        switch (uriType) {
            case POSTS:
                rowsDeleted = sqlDB.delete(Post.TABLE_NAME, selection, selectionArgs);
                break;
            case POST_ID:
                String id = uri.getLastPathSegment();
                // With no caller selection, the arguments are dropped and only _id is matched;
                // otherwise the two are joined with "and", so posts/14 with is_read=? becomes
                // _id=14 and is_read=?.
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = sqlDB.delete(Post.TABLE_NAME,
                            BaseColumns._ID + "=" + id,
                            null);
                } else {
                    rowsDeleted = sqlDB.delete(Post.TABLE_NAME,
                            BaseColumns._ID + "=" + id
                                    + " and " + selection,
                            selectionArgs);
                }
                contentUri = POSTS_CONTENT_URI;
                break;
            case TRAFFIC:
                rowsDeleted = sqlDB.delete(Traffic.TABLE_NAME, selection, selectionArgs);
                break;
            case TRAFFIC_ID:
                // Reuses the id local declared in the POST_ID case, because all cases of one
                // switch share a single scope; it is assigned here, not declared again.
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = sqlDB.delete(Traffic.TABLE_NAME,
                            BaseColumns._ID + "=" + id,
                            null);
                } else {
                    rowsDeleted = sqlDB.delete(Traffic.TABLE_NAME,
                            BaseColumns._ID + "=" + id
                                    + " and " + selection,
                            selectionArgs);
                }
                contentUri = TRAFFIC_CONTENT_URI;
                break;
            case EVENTS:
                rowsDeleted = sqlDB.delete(Event.TABLE_NAME, selection, selectionArgs);
                break;
            case EVENT_ID:
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = sqlDB.delete(Event.TABLE_NAME,
                            BaseColumns._ID + "=" + id,
                            null);
                } else {
                    rowsDeleted = sqlDB.delete(Event.TABLE_NAME,
                            BaseColumns._ID + "=" + id
                                    + " and " + selection,
                            selectionArgs);
                }
                contentUri = EVENTS_CONTENT_URI;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // notify about deleted row
        getContext().getContentResolver().notifyChange(contentUri, null);
        // Notifying both the collection and the request URI reaches observers of either, such as a
        // list cursor on .../posts and a detail cursor on .../posts/14.
        getContext().getContentResolver().notifyChange(uri, null);

        return rowsDeleted;
    }

    /**
     * Follows delete's pattern: the same URI cases, the same joining of _id with the caller's
     * selection, and the same pair of notifications. Returns the number of rows changed, which is
     * 0 when nothing matched.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int uriType = uriMatcher.match(uri);
        int rowsUpdated = 0;
        Uri contentUri = uri;
        SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
        switch (uriType) {
            case POSTS:
                rowsUpdated = sqlDB.update(Post.TABLE_NAME,
                        values,
                        selection,
                        selectionArgs);
                break;
            case POST_ID:
                String id = uri.getLastPathSegment();
                // For example, events/3 with an empty selection changes only the row whose _id is
                // 3 and ignores selectionArgs.
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = sqlDB.update(Post.TABLE_NAME,
                            values,
                            BaseColumns._ID + "=" + id,
                            null);
                } else {
                    rowsUpdated = sqlDB.update(Post.TABLE_NAME,
                            values,
                            BaseColumns._ID + "=" + id
                                    + " and "
                                    + selection,
                            selectionArgs);
                }
                contentUri = POSTS_CONTENT_URI;
                break;
            case TRAFFIC:
                rowsUpdated = sqlDB.update(Traffic.TABLE_NAME,
                        values,
                        selection,
                        selectionArgs);
                break;
            case TRAFFIC_ID:
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = sqlDB.update(Traffic.TABLE_NAME,
                            values,
                            BaseColumns._ID + "=" + id,
                            null);
                } else {
                    rowsUpdated = sqlDB.update(Traffic.TABLE_NAME,
                            values,
                            BaseColumns._ID + "=" + id
                                    + " and "
                                    + selection,
                            selectionArgs);
                }
                contentUri = TRAFFIC_CONTENT_URI;
                break;
            case EVENTS:
                rowsUpdated = sqlDB.update(Event.TABLE_NAME,
                        values,
                        selection,
                        selectionArgs);
                break;
            case EVENT_ID:
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = sqlDB.update(Event.TABLE_NAME,
                            values,
                            BaseColumns._ID + "=" + id,
                            null);
                } else {
                    rowsUpdated = sqlDB.update(Event.TABLE_NAME,
                            values,
                            BaseColumns._ID + "=" + id
                                    + " and "
                                    + selection,
                            selectionArgs);
                }
                contentUri = EVENTS_CONTENT_URI;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // notify about entity change
        getContext().getContentResolver().notifyChange(contentUri, null);
        // Sent even when rowsUpdated is 0, so observers may re-query after a write that changed
        // nothing.
        getContext().getContentResolver().notifyChange(uri, null);

        return rowsUpdated;
    }
}
