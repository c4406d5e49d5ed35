/*
 * Holds one traffic report row: type, location, direction, delay, note, icon, creation time and
 * the read and hidden flags. The cursor constructor fills the fields from a provider row, save
 * returns them through the inherited save, and getUri addresses the row in the provider's traffic
 * URIs. UNIQUE(app_id, traffic_id) lets the provider update a report that arrives again instead of
 * inserting a duplicate. The creation time is whole seconds, turned into a Joda DateTime on
 * request.
 */
package sk.lorviria.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import org.joda.time.DateTime;

import sk.lorviria.contentprovider.ModelContentProvider;

public class Traffic extends Model {

    /**
     * The provider, DatabaseHelper and the cursor constructor all use these names; is_read and
     * is_hidden must stay equal to Post's names, which the provider uses to strip flags for this
     * table too.
     */
    public static final String TABLE_NAME = "traffic";
    public static final String COLUMN_TRAFFIC_ID = "traffic_id";
    public static final String COLUMN_APP_ID = "app_id";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_LOCATION = "location";
    public static final String COLUMN_DIRECTION = "direction";
    public static final String COLUMN_DELAY = "delay";
    public static final String COLUMN_NOTE = "note";
    public static final String COLUMN_DATE_CREATED = "date_created";
    public static final String COLUMN_ICON = "icon";
    public static final String COLUMN_IS_READ = "is_read";
    public static final String COLUMN_IS_HIDDEN = "is_hidden";

    /**
     * Run by DatabaseHelper on create and upgrade. delay is stored as TEXT, so it is kept as the
     * given string, not as a number. The (app_id, traffic_id) pair is the key the provider's
     * conflict path searches by.
     */
    public static final String[] CREATE_TABLES = new String[]{
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                    + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + COLUMN_APP_ID + " INTEGER,"
                    + COLUMN_TRAFFIC_ID + " INTEGER,"
                    + COLUMN_TYPE + " TEXT,"
                    + COLUMN_LOCATION + " TEXT,"
                    + COLUMN_DIRECTION + " TEXT,"
                    + COLUMN_DELAY + " TEXT,"
                    + COLUMN_NOTE + " TEXT,"
                    + COLUMN_DATE_CREATED + " INTEGER,"
                    + COLUMN_ICON + " TEXT,"
                    + COLUMN_IS_READ + " INTEGER,"
                    + COLUMN_IS_HIDDEN + " INTEGER DEFAULT 0,"
                    + "UNIQUE(" + COLUMN_APP_ID + ", " + COLUMN_TRAFFIC_ID + ")"
                    + ")"
    };

    private long trafficId;

    /**
     * Seconds since the epoch; getDateTimeCreated scales it to milliseconds.
     */
    private long dateCreated;
    private String type;
    private String location;
    private String direction;
    private String note;
    /**
     * Read and written as a String, to match the TEXT column.
     */
    private String delay;
    private String icon;

    private boolean isRead = false;
    private boolean isHidden = false;

    public Traffic() {
    }

    /**
     * Create Traffic object from cursor
     *
     * @param cursor Cursor
     */
    public Traffic(Cursor cursor) {
        // The cursor must sit on a row and include every column read below, because getColumnIndex
        // returns -1 for any column that is absent.
        super(cursor);
        setId(cursor.getLong(cursor.getColumnIndex(BaseColumns._ID)));
        setAppId(cursor.getInt(cursor.getColumnIndex(COLUMN_APP_ID)));
        setTrafficId(cursor.getLong(cursor.getColumnIndex(COLUMN_TRAFFIC_ID)));
        setType(cursor.getString(cursor.getColumnIndex(COLUMN_TYPE)));
        setLocation(cursor.getString(cursor.getColumnIndex(COLUMN_LOCATION)));
        setDirection(cursor.getString(cursor.getColumnIndex(COLUMN_DIRECTION)));
        setDelay(cursor.getString(cursor.getColumnIndex(COLUMN_DELAY)));
        setNote(cursor.getString(cursor.getColumnIndex(COLUMN_NOTE)));
        setIcon(cursor.getString(cursor.getColumnIndex(COLUMN_ICON)));
        // The flags come back from integer columns, so any stored value above 0 is true, matching
        // the 1 that save writes for true.
        setRead(cursor.getInt(cursor.getColumnIndex(COLUMN_IS_READ)) > 0);
        setHidden(cursor.getInt(cursor.getColumnIndex(COLUMN_IS_HIDDEN)) > 0);
        setDateCreated(cursor.getLong(cursor.getColumnIndex(COLUMN_DATE_CREATED)));
    }

    public long getTrafficId() {
        return trafficId;
    }

    public void setTrafficId(long trafficId) {
        this.trafficId = trafficId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public String getDelay() {
        return delay;
    }

    public void setDelay(String delay) {
        this.delay = delay;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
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

    public long getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(long dateCreated) {
        this.dateCreated = dateCreated;
    }

    /**
     * Multiplies seconds by 1000 for DateTime; for example, a creation time of 3,600 gives
     * 3,600,000 ms, one hour after the epoch.
     */
    public DateTime getDateTimeCreated() {
        return new DateTime(getDateCreated() * 1000);
    }

    /**
     * For id 9 this returns .../traffic/9, an item URI the provider matches as TRAFFIC_ID; an id
     * of 0 or below gives the collection URI.
     */
    @Override
    public Uri getUri() {
        return this.getId() > 0 ? Uri.parse(ModelContentProvider.TRAFFIC_CONTENT_URI + "/" + getId()) : ModelContentProvider.TRAFFIC_CONTENT_URI;
    }

    /**
     * Writes all fields, including the traffic_id and app_id pair that the provider's insert needs
     * to find an existing report. When that pair is already stored, the provider removes is_read
     * and is_hidden before updating, so the flags in the database are kept. The result is whatever
     * the inherited two-argument save returns.
     */
    @Override
    public Uri save(Context context) {
        ContentValues values = new ContentValues();
        values.put(Traffic.COLUMN_TRAFFIC_ID, getTrafficId());
        values.put(Traffic.COLUMN_APP_ID, getAppId());
        values.put(Traffic.COLUMN_TYPE, getType());
        values.put(Traffic.COLUMN_LOCATION, getLocation());
        values.put(Traffic.COLUMN_DIRECTION, getDirection());
        values.put(Traffic.COLUMN_DELAY, getDelay());
        values.put(Traffic.COLUMN_NOTE, getNote());
        values.put(Traffic.COLUMN_DATE_CREATED, getDateCreated());
        values.put(Traffic.COLUMN_ICON, getIcon());
        values.put(Traffic.COLUMN_IS_READ, isRead());
        values.put(Traffic.COLUMN_IS_HIDDEN, isHidden());
        return save(context, values);
    }
}
