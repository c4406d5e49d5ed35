/*
 * Opens the app's SQLite file and builds the post, traffic and event tables from each model's
 * CREATE_TABLES statements; it also upgrades older files in place, and ModelContentProvider
 * obtains its databases from it.
 */
package sk.lorviria.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import sk.lorviria.model.Event;
import sk.lorviria.model.Post;
import sk.lorviria.model.Traffic;

public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "inaq.db";
    public static final int DATABASE_VERSION = 3;

    protected Context context;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String sql : Post.CREATE_TABLES) {
            db.execSQL(sql);
        }

        for (String sql : Traffic.CREATE_TABLES) {
            db.execSQL(sql);
        }

        for (String sql : Event.CREATE_TABLES) {
            db.execSQL(sql);
        }
    }

    /**
     * Runs onCreate first, whose IF NOT EXISTS statements add any missing table and leave existing
     * ones untouched; files older than version 2 then gain an is_hidden column, default 0, in each
     * table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
        if (oldVersion < 2) {
            db.execSQL("alter table " + Post.TABLE_NAME + " add column " + Post.COLUMN_IS_HIDDEN + " integer default 0");
            db.execSQL("alter table " + Event.TABLE_NAME + " add column " + Event.COLUMN_IS_HIDDEN + " integer default 0");
            db.execSQL("alter table " + Traffic.TABLE_NAME + " add column " + Traffic.COLUMN_IS_HIDDEN + " integer default 0");
        }
    }
}
