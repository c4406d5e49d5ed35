/*
 * Lists upcoming, not hidden events of the current app from the content provider, and opens one in
 * EventItemFragment on click. The base list fragment owns the adapter, loader and sync plumbing.
 * This class supplies the sync authority, the adapter, the query and the two bulk updates that its
 * menu runs in the background.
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

import java.util.Date;

import sk.lorviria.R;
import sk.lorviria.adapter.EventsAdapter;
import sk.lorviria.contentprovider.ModelContentProvider;
import sk.lorviria.model.Event;
import sk.lorviria.model.Model;

public class EventsFragment extends ListItemsFragment {

    @Override
    public String getSyncAdapterAuthority() {
        return "sk.lorviria.trnavak.synceventsadapter";
    }

    @Override
    public CursorAdapter getAdapter() {
        // Starts without a cursor. The base class swaps in the loader's cursor when loading
        // finishes.
        return new EventsAdapter(getActivity(), null);
    }

    @Override
    public void deleteRead() {
        // Runs on a background task from the base menu handler, and the fragment may have been
        // detached by then, hence the check.
        if (getActivity() != null) {

            ContentValues cv = new ContentValues();
            // Read events are hidden rather than deleted, and the list query excludes hidden rows.
            cv.put("is_hidden", 1);

            getActivity().getContentResolver().update(
                ModelContentProvider.EVENTS_CONTENT_URI,
                cv,
                "app_id = ? and is_read = ?",
                new String[]{String.valueOf(Model.getAppId()), "1"}
            );
        }
    }

    @Override
    public void markAllAsRead() {
        if (getActivity() != null) {

            ContentValues cv = new ContentValues();
            cv.put("is_read", 1);

            // Marks every event of the app as read, including past and hidden ones, not just the
            // rows shown in the list.
            getActivity().getContentResolver().update(
                ModelContentProvider.EVENTS_CONTENT_URI,
                cv,
                "app_id = ?",
                new String[]{String.valueOf(Model.getAppId())}
            );
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_events, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.setTitle(R.string.events_fragment_label);
        activity.disableHomeAsUp();
        app.getAppTracker().trackAppView("/events");
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // event_date is compared against the current time in whole seconds. At 1,000,999 ms the
        // bound is 1000, so an event stored at 1000 is already excluded and one at 1001 is still
        // listed, with the nearest event first.
        return new CursorLoader(getActivity(),
                ModelContentProvider.EVENTS_CONTENT_URI, null,
                "app_id = ? AND " +
                "event_date > ? AND " +
                "is_hidden = ?",
                new String[] {
                    String.valueOf(Model.getAppId()),
                    // only upcoming events (event_date is stored in seconds)
                    String.valueOf(
                        new Date().getTime() / 1000
                    ),
                    String.valueOf(0)
                },
                "event_date ASC"
        );
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The adapter's cursor comes back moved to the clicked row, so Event reads that row.
        Cursor cursor = (Cursor) adapterView.getItemAtPosition(position);
        Event selected = new Event(cursor);

        // Pushed on the back stack so that the item's home button pops back to this list instead
        // of building a new one.
        getFragmentManager().beginTransaction()
                .addToBackStack(null)
                .replace(R.id.drawer_frame, EventItemFragment.newInstance(
                    selected.getUri().toString())
                )
                .commit();
    }
}
