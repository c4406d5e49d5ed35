/*
 * Builds endpoint URLs by appending a path string resource to the base URL resource. Each URL is
 * then tagged with query parameters describing the running app, taken from the application object.
 */
package sk.lorviria.util;

import android.content.Context;
import android.net.Uri;

import sk.lorviria.App;
import sk.lorviria.R;

public class UrlProvider {

    private Context context;

    public UrlProvider(Context context) {
        this.context = context;
    }

    public String getBaseUrl() {
        return context.getString(R.string.base_url);
    }

    public String getAddUrl() {
        return addMetaParametersToUrl(getBaseUrl() + context.getResources().getString(R.string.add_url));
    }

    public String getPostsUrl() {
        return addMetaParametersToUrl(getBaseUrl() + context.getResources().getString(R.string.posts_url));
    }

    public String getTrafficUrl() {
        return addMetaParametersToUrl(getBaseUrl() + context.getResources().getString(R.string.traffic_url));
    }

    public String getEventsUrl() {
        return addMetaParametersToUrl(getBaseUrl() + context.getResources().getString(R.string.events_url));
    }

    public String getPublicTransportUrl() {
        return addMetaParametersToUrl(getBaseUrl() + context.getResources().getString(R.string.public_transport_url));
    }

    /**
     * Adds v (version string), c (version number), d ("1" in debug builds, otherwise "0") and a
     * (package name), so a base plus path "x" becomes "...x?v=...&c=...&d=0&a=..."; the
     * application context must be an App or the cast throws.
     */
    private String addMetaParametersToUrl(String url)
    {
        App app = ((App)context.getApplicationContext());

        Uri uri = Uri.parse(url)
                .buildUpon()
                .appendQueryParameter("v", app.getAppVersionString())
                .appendQueryParameter("c", app.getAppVersion() + "")
                .appendQueryParameter("d", app.isDebug() ? "1" : "0")
                .appendQueryParameter("a", app.getPackageName())
                .build();

        return uri.toString();
    }
}
