/*
 * Holds one post row, with separate publish and update times. The cursor constructor fills the
 * fields from a provider row, save writes them back through the inherited save, and getUri
 * addresses the post's row in the provider. UNIQUE(app_id, post_id) lets a post fetched again be
 * saved over its stored row, keeping the is_read and is_hidden values already in the database.
 * Both times are whole seconds, converted to Joda DateTime on request.
 */
package sk.lorviria.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import org.joda.time.DateTime;

import sk.lorviria.contentprovider.ModelContentProvider;

public class Post extends Model {
    /**
     * Not read anywhere in the code shown.
     */
    public static final int DEFAULT_SYNC_INTERVAL = 60;
    /**
     * These names are shared with the provider and DatabaseHelper; is_read and is_hidden are also
     * the constants the provider uses when it strips flags for all three tables.
     */
    public static final String TABLE_NAME = "posts";
    public static final String COLUMN_POST_ID = "post_id";
    public static final String COLUMN_APP_ID = "app_id";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_DATE_PUBLISH = "date_publish";
    public static final String COLUMN_DATE_UPDATED = "date_updated";
    public static final String COLUMN_IMAGE = "image";
    public static final String COLUMN_URL = "url";
    public static final String COLUMN_IS_READ = "is_read";
    public static final String COLUMN_IS_HIDDEN = "is_hidden";

    /**
     * Run by DatabaseHelper on both create and upgrade, so IF NOT EXISTS keeps an existing posts
     * table as it is. The UNIQUE pair is what makes the provider's CONFLICT_IGNORE insert return
     * -1 for a repeated post.
     */
    public static final String[] CREATE_TABLES = new String[]{
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                    + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + COLUMN_APP_ID + " INTEGER,"
                    + COLUMN_POST_ID + " INTEGER,"
                    + COLUMN_TITLE + " TEXT,"
                    + COLUMN_CONTENT + " TEXT,"
                    + COLUMN_DATE_PUBLISH + " INTEGER,"
                    + COLUMN_DATE_UPDATED + " INTEGER,"
                    + COLUMN_IMAGE + " TEXT,"
                    + COLUMN_URL + " TEXT,"
                    + COLUMN_IS_READ + " INTEGER,"
                    + COLUMN_IS_HIDDEN + " INTEGER DEFAULT 0,"
                    + "UNIQUE(" + COLUMN_APP_ID + ", " + COLUMN_POST_ID + ")"
                    + ")"
    };

    private long postId;

    private String title;
    private String content;
    private String image;
    private String url;

    private boolean isRead = false;
    private boolean isHidden = false;

    /**
     * Both times are seconds since the epoch; each has its own DateTime getter below that scales
     * it to milliseconds.
     */
    private long dateUpdated;
    private long datePublish;

    public Post() {
    }

    /**
     * Create Post object from cursor
     *
     * @param cursor Cursor
     */
    public Post(Cursor cursor) {
        // The cursor must be positioned on a row and hold every column read here, because
        // getColumnIndex returns -1 for any column left out of the projection.
        super(cursor);
        setId(cursor.getLong(cursor.getColumnIndex(BaseColumns._ID)));
        setAppId(cursor.getInt(cursor.getColumnIndex(COLUMN_APP_ID)));
        setPostId(cursor.getLong(cursor.getColumnIndex(COLUMN_POST_ID)));
        setTitle(cursor.getString(cursor.getColumnIndex(COLUMN_TITLE)));
        setContent(cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT)));
        setImage(cursor.getString(cursor.getColumnIndex(COLUMN_IMAGE)));
        setUrl(cursor.getString(cursor.getColumnIndex(COLUMN_URL)));
        // A stored integer above 0 becomes true, which matches the 1 that save stores for true.
        setRead(cursor.getInt(cursor.getColumnIndex(COLUMN_IS_READ)) > 0);
        setHidden(cursor.getInt(cursor.getColumnIndex(COLUMN_IS_HIDDEN)) > 0);
        setDateUpdated(cursor.getLong(cursor.getColumnIndex(COLUMN_DATE_UPDATED)));
        setDatePublish(cursor.getLong(cursor.getColumnIndex(COLUMN_DATE_PUBLISH)));
    }


    public long getPostId() {
        return postId;
    }

    public void setPostId(long postId) {
        this.postId = postId;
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

    public long getDateUpdated() {
        return dateUpdated;
    }

    public void setDateUpdated(long dateUpdated) {
        this.dateUpdated = dateUpdated;
    }

    public long getDatePublish() {
        return datePublish;
    }

    public void setDatePublish(long datePublish) {
        this.datePublish = datePublish;
    }

    /**
     * Scales seconds to the milliseconds DateTime expects; for example, 60 becomes 60,000 ms, one
     * minute after the epoch.
     */
    public DateTime getDateTimeUpdated() {
        return new DateTime(getDateUpdated() * 1000);
    }

    /**
     * Converted the same way, so a publish time of 0 gives the epoch itself.
     */
    public DateTime getDateTimePublish() {
        return new DateTime(getDatePublish() * 1000);
    }

    /**
     * Returns .../posts/14 for id 14, and the bare collection URI whenever the id is 0 or below.
     */
    @Override
    public Uri getUri() {
        return this.getId() > 0 ? Uri.parse(ModelContentProvider.POSTS_CONTENT_URI + "/" + getId()) : ModelContentProvider.POSTS_CONTENT_URI;
    }

    /**
     * Puts post_id and app_id along with the content, since the provider's insert needs that pair
     * to find the stored row on a conflict. is_read and is_hidden are sent as well, but the
     * provider drops them when the row already exists, so only a first insert stores them. The
     * result is whatever the inherited two-argument save returns.
     */
    @Override
    public Uri save(Context context) {
        ContentValues values = new ContentValues();
        values.put(Post.COLUMN_POST_ID, getPostId());
        values.put(Post.COLUMN_APP_ID, getAppId());
        values.put(Post.COLUMN_TITLE, getTitle());
        values.put(Post.COLUMN_CONTENT, getContent());
        values.put(Post.COLUMN_IMAGE, getImage());
        values.put(Post.COLUMN_URL, getUrl());
        values.put(Post.COLUMN_DATE_PUBLISH, getDatePublish());
        values.put(Post.COLUMN_DATE_UPDATED, getDateUpdated());
        values.put(Post.COLUMN_IS_READ, isRead());
        values.put(Post.COLUMN_IS_HIDDEN, isHidden());
        return save(context, values);
    }
}
