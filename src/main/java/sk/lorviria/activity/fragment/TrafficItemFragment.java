/*
 * Shows the detail of one traffic report, identified by the content URI string given to
 * newInstance. onLoadFinished keeps the loaded row as the traffic field. The first time an unread
 * report arrives, it marks it read and saves it, logs a view, and then calls render. render fills
 * the layout held in root, so onCreateView must have run before any load result arrives. Sharing
 * is turned off for this item type, and navigateUp swaps in a fresh TrafficFragment list.
 */
package sk.lorviria.activity.fragment;

import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import sk.lorviria.R;
import sk.lorviria.model.Traffic;
import sk.lorviria.request.AppRequestQueue;
import sk.lorviria.util.Util;

public class TrafficItemFragment extends ItemFragment {

    View root;
    Traffic traffic;

    public static TrafficItemFragment newInstance(String itemUri) {
        TrafficItemFragment instance = new TrafficItemFragment();
        // completizeNewInstance receives the new instance together with the URI string.
        completizeNewInstance(instance, itemUri);

        return instance;
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.setTitle(R.string.traffic_fragment_label);
    }

    @Override
    public boolean isShareEnabled() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_traffic_item, null);

        return root;
    }

    @Override
    public void navigateUp() {
        // The fresh list replaces the detail without a back stack entry, so this move cannot be
        // undone with Back.
        getFragmentManager().beginTransaction().replace(R.id.drawer_frame, new TrafficFragment()).commit();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The URI names one item, so only the first row is read. An empty cursor (the item was
        // removed) keeps the item loaded earlier.
        if( data != null && data.moveToFirst() ) {
            traffic = new Traffic(data);

            // Saving only when unread means that later loads of an already-read report do no
            // write.
            if( !traffic.isRead() ) {
                traffic.setRead(true);
                traffic.save(getActivity());
            }

            // The view is logged on every non-empty load; a report with traffic id 42 is logged as
            // "/traffic/42".
            app.getAppTracker().trackAppView("/traffic/" + traffic.getTrafficId());
        }

        // render also runs after an empty load and then shows the report kept from before, if any.
        render();
    }

    @Override
    public void render() {
        // traffic stays null until the first non-empty load, and until then the layout is left
        // untouched.
        if( traffic != null ) {
            ((TextView) root.findViewById(R.id.traffic_type)).setText(traffic.getType());
            ((TextView) root.findViewById(R.id.traffic_location)).setText("Lokalita: " + traffic.getLocation());

            TextView trafficDirection = (TextView) root.findViewById(R.id.traffic_direction);
            // TextUtils.isEmpty treats null and "" alike, so a missing direction hides its row.
            // VISIBLE is set again in the other branch so that a later load with a value shows it.
            if( TextUtils.isEmpty(traffic.getDirection())) {
                trafficDirection.setVisibility(View.GONE);
            }
            else {
                trafficDirection.setVisibility(View.VISIBLE);
                trafficDirection.setText("Smer: " + traffic.getDirection());
            }

            TextView trafficDelay = (TextView) root.findViewById(R.id.traffic_delay);
            // The delay row is shown or hidden in the same way as direction.
            if( TextUtils.isEmpty(traffic.getDelay())) {
                trafficDelay.setVisibility(View.GONE);
            }
            else {
                trafficDelay.setVisibility(View.VISIBLE);
                trafficDelay.setText("Zdržanie: " + traffic.getDelay());
            }

            TextView trafficNote = (TextView) root.findViewById(R.id.traffic_note);
            // The note row follows the same rule.
            if( TextUtils.isEmpty(traffic.getNote())) {
                trafficNote.setVisibility(View.GONE);
            }
            else {
                trafficNote.setVisibility(View.VISIBLE);
                trafficNote.setText("Poznámka: " + traffic.getNote());
            }

            ((TextView) root.findViewById(R.id.traffic_date_created)).setText(Util.getFormattedDate(traffic.getDateTimeCreated()));
            ((NetworkImageView) root.findViewById(R.id.traffic_icon)).setImageUrl(traffic.getIcon(), AppRequestQueue.getImageLoader(activity));
        }
    }
}
