/*
 * Binds cursor rows of events to event_item list views. newView inflates a blank row. bindView
 * reads the cursor's current row into an Event and fills in the title, the HTML content, the time
 * until the event and the image. ItemsAdapter.setReadUnread then styles the row as read or unread.
 */
package sk.lorviria.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import sk.lorviria.R;
import sk.lorviria.model.Event;
import sk.lorviria.request.AppRequestQueue;
import sk.lorviria.util.Util;

public class EventsAdapter extends ItemsAdapter {

    public EventsAdapter(Context context, Cursor c) {
        super(context, c);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Passing the parent with false takes layout parameters from the list but leaves attaching
        // the row to the list.
        return LayoutInflater.from(context).inflate(R.layout.event_item, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        if( cursor != null ) {
            // Event(cursor) reads the row the cursor is currently on.
            Event event = new Event(cursor);
            ((TextView) view.findViewById(R.id.event_title)).setText(event.getTitle());
            ((TextView) view.findViewById(R.id.event_content)).setText(Util.fromHtml(event.getContent()));
            ((TextView) view.findViewById(R.id.event_date)).setText(Util.getTimeTo(event.getDateTime()));
            ((NetworkImageView) view.findViewById(R.id.event_image)).setDefaultImageResId(R.drawable.default_item_image);
            ((NetworkImageView) view.findViewById(R.id.event_image)).setImageUrl(event.getImage(), AppRequestQueue.getImageLoader(context));

            setReadUnread(context, view, event.isRead());
        }
    }
}
