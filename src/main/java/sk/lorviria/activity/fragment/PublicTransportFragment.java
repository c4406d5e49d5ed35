/*
 * Shows a public-transport page in a WebView and offers a refresh menu action. onCreateView only
 * inflates the layout and keeps the WebView. The host activity, the UrlProvider and the App are
 * fetched in onResume, which also installs the activity's WebViewClient and loads the page, so
 * every resume reloads it. Refresh therefore works only after a resume, which is why
 * onOptionsItemSelected checks both urlProvider and webview for null.
 */
package sk.lorviria.activity.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import sk.lorviria.App;
import sk.lorviria.R;
import sk.lorviria.activity.BaseActivity;
import sk.lorviria.util.UrlProvider;

public class PublicTransportFragment extends Fragment {
    private BaseActivity activity;

    private WebView webview;
    private UrlProvider urlProvider;
    private App app;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_public_transport, null);

        webview = (WebView) root.findViewById(R.id.webview);

        return root;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_public_transport, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Before the first onResume, urlProvider is null and refresh is ignored.
        if (item.getItemId() == R.id.menu_action_refresh && urlProvider != null && webview != null) {
            webview.loadUrl(urlProvider.getPublicTransportUrl());
        }
        // The result comes from super even after a reload, so this method does not report the item
        // as handled itself.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host must be a BaseActivity, or this cast throws ClassCastException.
        activity = (BaseActivity) getActivity();
        activity.setTitle(R.string.public_transport_fragment_label);
        urlProvider = new UrlProvider(activity);
        app = activity.getApp();
        activity.disableHomeAsUp();

        app.getAppTracker().trackAppView("/public_transport");

        // The client is set before loadUrl so that the first load already goes through the
        // activity's WebViewClient.
        webview.setWebViewClient(activity.getWebClient());
        webview.loadUrl(urlProvider.getPublicTransportUrl());
    }
}
