package sk.lorviria.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Base of the stored models. _id is the local row id, 0 while the object is not stored; the app id
 * is one for the whole process.
 */
public abstract class Model {

    private static int appId;

    private long id;

    public Model() {
    }

    /**
     * Subclasses read their own columns, _id included.
     */
    public Model(Cursor cursor) {
    }

    public static void setAppId(int appId) {
        Model.appId = appId;
    }

    public static int getAppId() {
        return appId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public abstract Uri getUri();

    public abstract Uri save(Context context);

    /**
     * A stored row is updated at its row URI; a new object is inserted into the collection URI,
     * where the provider updates an existing (app_id, model id) row instead.
     */
    protected Uri save(Context context, ContentValues values) {
        Uri uri = getUri();

        if (getId() > 0) {
            context.getContentResolver().update(uri, values, null, null);
        } else {
            uri = context.getContentResolver().insert(uri, values);
        }

        return uri;
    }
}
