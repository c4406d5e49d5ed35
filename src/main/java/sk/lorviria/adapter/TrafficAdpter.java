/*
 * Binds cursor rows of traffic reports to traffic_item list views. newView inflates a row.
 * bindView turns the current cursor row into a Traffic and shows the type, the location, the time
 * since creation and an icon with a placeholder. ItemsAdapter.setReadUnread then styles the row by
 * its read flag.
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
import sk.lorviria.model.Traffic;
import sk.lorviria.request.AppRequestQueue;
import sk.lorviria.util.Util;

public class TrafficAdpter extends ItemsAdapter {

    public TrafficAdpter(Context context, Cursor c) {
        super(context, c);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The row is inflated against the list parent without attaching, and the list adds it
        // later.
        return LayoutInflater.from(context).inflate(R.layout.traffic_item, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        if( cursor != null ) {
            // Traffic(cursor) reads whichever row the cursor is on when bindView is called.
            Traffic traffic = new Traffic(cursor);
            ((TextView) view.findViewById(R.id.traffic_type)).setText(traffic.getType());
            ((TextView) view.findViewById(R.id.traffic_location)).setText(traffic.getLocation());
            ((TextView) view.findViewById(R.id.traffic_date_created)).setText(Util.getTimePassedSince(traffic.getDateTimeCreated()));
            ((NetworkImageView) view.findViewById(R.id.traffic_icon)).setDefaultImageResId(R.drawable.default_item_image);
            ((NetworkImageView) view.findViewById(R.id.traffic_icon)).setImageUrl(traffic.getIcon(), AppRequestQueue.getImageLoader(context));

            setReadUnread(context, view, traffic.isRead());
        }
    }
}
