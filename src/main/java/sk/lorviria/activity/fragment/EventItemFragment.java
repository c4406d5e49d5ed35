/*
 * Shows one event read from the content provider at the URI given to newInstance. The base class
 * starts the item loader on resume. onLoadFinished then builds the Event from the first row, marks
 * it read, refreshes the share intent and calls render, which fills the views and wires the
 * full-view and add-to-calendar buttons. Every action reads the held event, so each one does
 * nothing until a row has loaded.
 */
package sk.lorviria.activity.fragment;

import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import sk.lorviria.R;
import sk.lorviria.model.Event;
import sk.lorviria.request.AppRequestQueue;
import sk.lorviria.util.Util;

public class EventItemFragment extends ItemFragment {
    Event event;
    View root;

    public static EventItemFragment newInstance(String itemUri) {
        EventItemFragment instance = new EventItemFragment();
        // The URI travels in the fragment arguments, which the base onCreate reads back into
        // itemUri.
        completizeNewInstance(instance, itemUri);
        return instance;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after the base resume, which has already set the activity field and started the
        // loader.
        activity.setTitle(R.string.events_fragment_label);
    }


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_event_item, null);
        return root;
    }

    @Override
    public void navigateUp() {
        // Used only when the back stack is empty, as when this fragment was not pushed from the
        // list. A new list replaces it without a back stack entry.
        getFragmentManager().beginTransaction()
                .replace(R.id.drawer_frame, new EventsFragment())
                .commit();
    }

    @Override
    public Intent getShareIntent() {
        // Stays null until an event has loaded, and in that case the share provider is given null.
        Intent shareIntent = null;
        if (event != null) {
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, event.getUrl());
        }
        return shareIntent;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Only the first row of the cursor is read. An empty cursor (the event was removed) keeps
        // the event loaded earlier.
        if (data != null && data.moveToFirst()) {
            event = new Event(data);

            // The read flag is written back only when it changes, so reloading an already read
            // event saves nothing.
            if (!event.isRead()) {
                event.setRead(true);
                event.save(getActivity());
            }

            setShareIntent();
            app.getAppTracker().trackAppView("/event/" + event.getEventId());
        }

        // Render runs even for a null or empty cursor, so the views show whatever event is already
        // held.
        render();
    }

    @Override
    public void render() {
        if (event != null) {
            ((TextView) root.findViewById(R.id.event_title)).
                    setText(event.getTitle());
            ((TextView) root.findViewById(R.id.event_date)).
                    setText(String.format(getResources().getString(R.string.event_date),
                            Util.getFormattedDate(event.getDateTime())));

            ((NetworkImageView) root.findViewById(R.id.event_image)).
                    setImageUrl(event.getImage(), AppRequestQueue.getImageLoader(activity));

            ((TextView) root.findViewById(R.id.event_content)).
                    setText(Util.fromHtml(event.getContent()));

            root.findViewById(R.id.event_url).setVisibility(View.VISIBLE);
            root.findViewById(R.id.event_url).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    app.getAppTracker().trackEvent("Clicks", "Button", "PostFullView");
                    goToFullView();
                }
            });

            // Listeners are set again on each render, and each one replaces the previous listener.
            root.findViewById(R.id.add_to_calendar_btn).setVisibility(View.VISIBLE);
            root.findViewById(R.id.add_to_calendar_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    app.getAppTracker().trackEvent("Clicks", "Button", "AddToCalendar");
                    addToCalendar();
                }
            });
        }
    }

    private void addToCalendar() {
        if (event != null) {
            // The entry starts at the event time and ends at the following midnight in that
            // DateTime's zone. An event at 18:30 gets an end of 00:00 on the next day, so the
            // entry always runs until its day is over.
            Intent addToCalendarIntent =
                    new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI)
                            .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME,
                                    event.getDateTime().getMillis()
                            )
                            .putExtra(CalendarContract.EXTRA_EVENT_END_TIME,
                                    event.getDateTime().withTimeAtStartOfDay().plusDays(1).getMillis()
                            )
                            .putExtra(CalendarContract.Events.TITLE, event.getTitle())
                            .putExtra(CalendarContract.Events.DESCRIPTION, event.getUrl());

            // Opens a calendar app's insert screen prefilled with these extras.
            startActivity(addToCalendarIntent);
        }
    }

    @Override
    public boolean isShareEnabled() {
        // Always true, so the base menu keeps both the share and the full-view items.
        return true;
    }

    @Override
    public void goToFullView() {
        if (event != null) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(event.getUrl()));
            startActivity(i);
        }
    }
}
