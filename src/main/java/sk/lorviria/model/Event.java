/*
 * Holds one event row. The cursor constructor maps a row onto the fields, save packs them into
 * ContentValues for the inherited save, and getUri points into the provider's events URIs. The
 * schema's UNIQUE(app_id, event_id) lets the provider's insert update a re-saved event instead of
 * adding a duplicate. The date is kept as whole seconds and turned into a Joda DateTime on demand.
 */
package sk.lorviria.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import org.joda.time.DateTime;

import sk.lorviria.contentprovider.ModelContentProvider;

public class Event extends Model {

    /**
     * The provider, DatabaseHelper and the cursor constructor all use these names, so renaming one
     * changes the schema and every reader at once.
     */
    public static final String TABLE_NAME = "events";
    public static final String COLUMN_EVENT_ID = "event_id";
    public static final String COLUMN_APP_ID = "app_id";
    public static final String COLUMN_TITLE = "event_title";
    public static final String COLUMN_CONTENT = "event_content";
    public static final String COLUMN_DATE = "event_date";
    public static final String COLUMN_IMAGE = "event_image";
    public static final String COLUMN_URL = "event_url";
    public static final String COLUMN_IS_READ = "is_read";
    public static final String COLUMN_IS_HIDDEN = "is_hidden";

    /**
     * A single statement that DatabaseHelper runs on both create and upgrade. _id is the row key
     * used in item URIs and getUri, while the (app_id, event_id) pair identifies the same event
     * across saves.
     */
    public static final String[] CREATE_TABLES = new String[]{
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                    + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + COLUMN_APP_ID + " INTEGER,"
                    + COLUMN_EVENT_ID + " INTEGER,"
                    + COLUMN_TITLE + " TEXT,"
                    + COLUMN_CONTENT + " TEXT,"
                    + COLUMN_DATE + " INTEGER,"
                    + COLUMN_IMAGE + " TEXT,"
                    + COLUMN_URL + " TEXT,"
                    + COLUMN_IS_READ + " INTEGER,"
                    + COLUMN_IS_HIDDEN + " INTEGER DEFAULT 0,"
                    + "UNIQUE(" + COLUMN_APP_ID + ", " + COLUMN_EVENT_ID + ")"
                    + ")"
    };

    private long eventId;

    private String title;
    private String content;
    private String image;
    private String url;

    private boolean isRead = false;
    private boolean isHidden = false;

    /**
     * getDateTime reads this value as seconds since the epoch.
     */
    private long date;

    public Event() {
    }

    /**
     * Create Event object from cursor
     *
     * @param cursor Cursor
     */
    public Event(Cursor cursor) {
        // The cursor must already sit on a row and contain every column read below, including
        // is_hidden; getColumnIndex yields -1 for any column that is absent.
        super(cursor);
        setId(cursor.getLong(cursor.getColumnIndex(BaseColumns._ID)));
        setAppId(cursor.getInt(cursor.getColumnIndex(COLUMN_APP_ID)));
        setEventId(cursor.getLong(cursor.getColumnIndex(COLUMN_EVENT_ID)));
        setTitle(cursor.getString(cursor.getColumnIndex(COLUMN_TITLE)));
        setContent(cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT)));
        setImage(cursor.getString(cursor.getColumnIndex(COLUMN_IMAGE)));
        setUrl(cursor.getString(cursor.getColumnIndex(COLUMN_URL)));
        // The flags are stored as integers, so any stored value above 0 reads as true.
        setRead(cursor.getInt(cursor.getColumnIndex(COLUMN_IS_READ)) > 0);
        setHidden(cursor.getInt(cursor.getColumnIndex(COLUMN_IS_HIDDEN)) > 0);
        setDate(cursor.getLong(cursor.getColumnIndex(COLUMN_DATE)));
    }

    public long getEventId() {
        return eventId;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean isRead) {
        this.isRead = isRead;
    }

    public boolean isHidden() {
        return isHidden;
    }

    public void setHidden(boolean hidden) {
        isHidden = hidden;
    }

    public long getDate() {
        return date;
    }

    /**
     * Multiplies by 1000 because DateTime takes milliseconds; for example, date 1,500 gives
     * 1,500,000 ms after the epoch in the default time zone.
     */
    public DateTime getDateTime() {
        return new DateTime(getDate() * 1000);
    }

    public void setDate(long date) {
        this.date = date;
    }

    /**
     * An id above 0 gives the item URI, so id 3 yields .../events/3; any other id, such as 0,
     * gives the collection URI.
     */
    @Override
    public Uri getUri() {
        return this.getId() > 0 ? Uri.parse(ModelContentProvider.EVENTS_CONTENT_URI + "/" + getId()) : ModelContentProvider.EVENTS_CONTENT_URI;
    }

    /**
     * Every field goes into values, including the event_id and app_id that the provider's insert
     * uses to find an existing row. The booleans are put as Boolean and stored by SQLite as 1 or
     * 0, which the cursor constructor reads back with its > 0 test. The result is whatever the
     * inherited two-argument save returns.
     */
    @Override
    public Uri save(Context context) {
        ContentValues values = new ContentValues();
        values.put(Event.COLUMN_EVENT_ID, getEventId());
        values.put(Event.COLUMN_APP_ID, getAppId());
        values.put(Event.COLUMN_TITLE, getTitle());
        values.put(Event.COLUMN_CONTENT, getContent());
        values.put(Event.COLUMN_IMAGE, getImage());
        values.put(Event.COLUMN_URL, getUrl());
        values.put(Event.COLUMN_DATE, getDate());
        values.put(Event.COLUMN_IS_READ, isRead());
        values.put(Event.COLUMN_IS_HIDDEN, isHidden());
        return save(context, values);
    }
}
