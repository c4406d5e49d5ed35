/*
 * Shows the add page in a web view. onCreateView inflates the layout and keeps the WebView.
 * onResume, which runs after it, sets the title, logs the /add screen view, makes the up arrow pop
 * the back stack and loads the add URL.
 */
package sk.lorviria.activity.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import sk.lorviria.App;
import sk.lorviria.R;
import sk.lorviria.activity.BaseActivity;
import sk.lorviria.util.UrlProvider;

/**
 * The add page in a web view, pushed onto the back stack by a list's "add" item.
 */
public class AddFragment extends Fragment {
    private BaseActivity activity;

    private WebView webview;
    private App app;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The same plain web view layout as the public transport page.
        View root = inflater.inflate(R.layout.fragment_public_transport, null);

        webview = (WebView) root.findViewById(R.id.webview);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host is cast to BaseActivity, so this fragment works only inside that activity.
        activity = (BaseActivity) getActivity();
        activity.setTitle(R.string.add_fragment_label);
        app = activity.getApp();
        app.getAppTracker().trackAppView("/add");

        activity.setHomeAsUp(new BaseActivity.OnHomeClickListener() {
            @Override
            public void onClick() {
                getFragmentManager().popBackStack();
            }
        });

        // The client is set before loadUrl, so the first load already goes through the activity's
        // client.
        webview.setWebViewClient(activity.getWebClient());
        webview.loadUrl(new UrlProvider(activity).getAddUrl());
    }
}
