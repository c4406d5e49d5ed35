/*
 * A Volley GET request for the traffic URL that parses the reply's "reports" array into Traffic
 * objects and hands the list to the caller's listener. The app id from App is stored on Model
 * first and copied into Traffic's static app id; each report's type, location, direction, delay,
 * note, icon, id and creation date are copied across. Network failures reach the error listener
 * unchanged.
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
import sk.lorviria.model.Model;
import sk.lorviria.model.Traffic;
import sk.lorviria.util.UrlProvider;

public class TrafficRequest extends JsonObjectRequest {

    public TrafficRequest(final Context context,
                         final Response.Listener<List<Traffic>> responseListener,
                         Response.ErrorListener errorListener) {

        super(Method.GET, new UrlProvider(context).getTrafficUrl(), null,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        List<Traffic> result = new ArrayList<>();

                        try {
                            Model.setAppId(App.getAppId(context));
                            // Traffic items sit under "reports", unlike the "posts" key of the
                            // other requests.
                            JSONArray data = jsonObject.getJSONArray("reports");
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject item = data.getJSONObject(i);

                                Traffic traffic = new Traffic();
                                traffic.setTrafficId(item.getLong("traffic_id") );
                                // Static setter, applied to the Traffic class rather than this
                                // report, once per item.
                                Traffic.setAppId(Model.getAppId());
                                traffic.setType(item.getString("traffic_type"));
                                traffic.setLocation(item.getString("traffic_location"));
                                traffic.setDirection(item.getString("traffic_direction"));
                                // The delay is kept as the server's text, not converted to a
                                // number.
                                traffic.setDelay(item.getString("traffic_delay"));
                                traffic.setNote(item.getString("traffic_note"));
                                traffic.setDateCreated(item.getLong("traffic_date_created"));
                                traffic.setIcon(item.getString("traffic_icon"));

                                result.add(traffic);
                            }
                        } catch (JSONException e) {
                            // A missing field ends parsing at that report; earlier reports are
                            // kept.
                            e.printStackTrace();
                        }

                        // Reached after a parse failure as well, so the listener may see a partial
                        // or empty list rather than an error.
                        responseListener.onResponse(result);
                    }
                },
                errorListener);
    }

}
