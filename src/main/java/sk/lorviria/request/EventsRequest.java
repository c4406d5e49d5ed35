/*
 * A Volley GET request for the events URL that turns the JSON reply into a list of Event objects
 * for the caller's listener. Each element of the "posts" array is mapped field by field, after the
 * app id from App is stored on Model and then copied into Event's static app id. Network errors go
 * straight to the supplied error listener.
 */
package sk.lorviria.request;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sk.lorviria.App;
import sk.lorviria.model.Event;
import sk.lorviria.model.Model;
import sk.lorviria.util.UrlProvider;

public class EventsRequest extends JsonObjectRequest {

    public EventsRequest(final Context context,
                         final Response.Listener<List<Event>> responseListener,
                         Response.ErrorListener errorListener) {

        // The URL is built once, when the request is constructed, and no request body is sent.
        super(Method.GET, new UrlProvider(context).getEventsUrl(), null,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        List<Event> result = new ArrayList<>();

                        try {
                            // Set before the loop because each item copies the id back out of
                            // Model.
                            Model.setAppId(App.getAppId(context));
                            JSONArray data = jsonObject.getJSONArray("posts");
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject item = data.getJSONObject(i);

                                Event event = new Event();
                                event.setEventId(item.getLong("post_id"));
                                // Static setter, so this sets the app id for the Event class, not
                                // for this one event, and repeats for every item.
                                Event.setAppId(Model.getAppId());
                                event.setTitle(item.getString("post_title"));
                                event.setContent(item.getString("post_content"));
                                event.setUrl(item.getString("post_url"));
                                event.setImage(item.getString("post_image"));
                                event.setDate(item.getLong("post_event_date"));

                                result.add(event);
                            }
                        } catch (JSONException e) {
                            // A missing or mistyped field stops parsing at that item; events
                            // parsed before it are kept.
                            e.printStackTrace();
                        }

                        // Runs even after a parse failure, so the listener can receive a partial
                        // or empty list instead of an error.
                        responseListener.onResponse(result);
                    }
                },
                errorListener);
    }

}
