/*
 * A sync adapter that, on each sync run, queues a Volley request for events and applies the reply
 * to the local store. onPerformSync only enqueues the request and returns, so saving and pruning
 * happen later in the response callback. Every received event is saved, then rows older than a
 * cutoff are deleted; the cutoff is one week ago or the oldest received event date, whichever is
 * earlier. Request errors are only logged and nothing is written to syncResult.
 */
package sk.lorviria.sync.events;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;

import org.joda.time.DateTime;

import sk.lorviria.contentprovider.ModelContentProvider;
import sk.lorviria.model.Event;
import sk.lorviria.request.AppRequestQueue;
import sk.lorviria.request.EventsRequest;
import sk.lorviria.util.Log;

public class SyncEventsAdapter extends AbstractThreadedSyncAdapter {

    public static final String AUTHORITY = "sk.lorviria.trnavak.synceventsadapter";

    /**
     * Obtained in each constructor and used later from the response callback to delete old rows.
     */
    ContentResolver contentResolver;

    public SyncEventsAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);

        contentResolver = context.getContentResolver();
    }

    public SyncEventsAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);

        contentResolver = context.getContentResolver();
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        Log.d("SyncEventsAdapter", "onPerformSync");

        // Load the list of events from server and publish entries to local database
        EventsRequest er = new EventsRequest(getContext(),
                new Response.Listener<List<Event>>() {
                    @Override
                    public void onResponse(List<Event> events) {
                        // keep at least the last week and everything received
                        long minDate = DateTime.now().minusWeeks(1).getMillis() / 1000;
                        for (Event event : events) {
                            // Each event is saved before the delete below runs, so received events
                            // are in place when pruning starts.
                            event.save(getContext());
                            // Example: a week ago is 1000000 and an event dated 900000 arrives, so
                            // the cutoff drops to 900000 and that event survives the delete.
                            if (event.getDate() < minDate) {
                                minDate = event.getDate();
                            }
                        }

                        //delete older events
                        contentResolver.delete(
                                ModelContentProvider.EVENTS_CONTENT_URI,
                                "event_date < ?",
                                new String[]{
                                        String.valueOf(minDate)
                                });
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Only logged; no rows are saved or deleted on a failed request.
                        Log.logException(volleyError);
                    }
                });
        // The request runs on the shared app queue, after onPerformSync has already returned.
        AppRequestQueue.getInstance(getContext()).add(er);
    }

}
