/*
 * Lists traffic reports for the current app id from ModelContentProvider, newest creation first,
 * and leaves out rows flagged is_hidden. The class supplies ListItemsFragment's hooks: the traffic
 * sync authority, a TrafficAdpter, the loader query, and bulk updates of is_read and is_hidden
 * through the content resolver. A report hidden by deleteRead falls out of the list through the
 * loader's is_hidden = 0 filter. Tapping a row builds a Traffic from it and opens
 * TrafficItemFragment on the back stack.
 */
package sk.lorviria.activity.fragment;

import android.content.ContentValues;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CursorAdapter;

import sk.lorviria.R;
import sk.lorviria.adapter.TrafficAdpter;
import sk.lorviria.contentprovider.ModelContentProvider;
import sk.lorviria.model.Model;
import sk.lorviria.model.Traffic;

public class TrafficFragment extends ListItemsFragment {

    @Override
    public String getSyncAdapterAuthority() {
        return "sk.lorviria.trnavak.synctrafficadapter";
    }

    @Override
    public CursorAdapter getAdapter() {
        return new TrafficAdpter(getActivity(), null);
    }

    @Override
    public void deleteRead() {
        // This does nothing while detached. Only reports that are already read (is_read = 1) for
        // this app id are set hidden.
        if( getActivity() != null ) {
            ContentValues cv = new ContentValues();
            cv.put("is_hidden", 1);

            getActivity().getContentResolver().update(ModelContentProvider.TRAFFIC_CONTENT_URI,
                    cv,
                    "app_id = ? and is_read = ?",
                    new String[]{String.valueOf(Model.getAppId()), "1"});
        }

    }

    @Override
    public void markAllAsRead() {
        // Sets is_read on every report of this app id, hidden ones included.
        if( getActivity() != null ) {
            ContentValues cv = new ContentValues();
            cv.put("is_read", 1);

            getActivity().getContentResolver().update(ModelContentProvider.TRAFFIC_CONTENT_URI,
                    cv,
                    "app_id = ?",
                    new String[]{String.valueOf(Model.getAppId())});
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The traffic menu is added after the items from super.
        inflater.inflate(R.menu.menu_traffic, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This relies on the inherited activity and app fields being set once super.onResume() has
        // run.
        activity.setTitle(R.string.traffic_fragment_label);
        activity.disableHomeAsUp();

        app.getAppTracker().trackAppView("/traffic");
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Traffic is ordered by date_created, not date_updated as in the posts list. The null
        // projection returns all columns for Traffic(cursor).
        return new CursorLoader(getActivity(), ModelContentProvider.TRAFFIC_CONTENT_URI,
                null,
                "app_id = ? AND is_hidden = ?",
                new String[]{String.valueOf(Model.getAppId()), "0"},
                "date_created DESC");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition returns the adapter's cursor, already positioned on the tapped row.
        Cursor cursor = (Cursor) parent.getItemAtPosition(position);
        Traffic selected = new Traffic(cursor);

        // The item URI is passed as a string, and the back stack entry lets Back return to this
        // list.
        getFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.drawer_frame, TrafficItemFragment.newInstance(selected.getUri().toString())).commit();
    }
}
