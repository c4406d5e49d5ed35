package sk.lorviria.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.CursorAdapter;

import sk.lorviria.R;

/**
 * Base of the list adapters. Rows are swapped in by the list's loader, so the adapter itself does
 * not observe its cursor.
 */
public abstract class ItemsAdapter extends CursorAdapter {

    public ItemsAdapter(Context context, Cursor c) {
        super(context, c, 0);
    }

    /**
     * Unread rows get a tinted background, read rows a plain one.
     */
    protected void setReadUnread(Context context, View view, boolean isRead) {
        if (isRead) {
            view.setBackgroundColor(context.getResources().getColor(R.color.read_item_background));
        } else {
            view.setBackgroundColor(context.getResources().getColor(R.color.unread_item_background));
        }
    }
}
