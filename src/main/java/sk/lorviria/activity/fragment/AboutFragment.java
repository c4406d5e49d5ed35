package sk.lorviria.activity.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import sk.lorviria.App;
import sk.lorviria.R;
import sk.lorviria.activity.BaseActivity;

public class AboutFragment extends Fragment {

    protected BaseActivity activity;
    protected App app;
    View root;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout parameters declared on the layout's root are not
        // resolved against the container. The view is kept for onResume to fill.
        root = inflater.inflate(R.layout.fragment_about, null);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host must be a BaseActivity or this cast throws. Both references are fetched again
        // on every resume.
        activity = (BaseActivity) getActivity();
        activity.setTitle(R.string.about_fragment_label);
        app = activity.getApp();
        app.getAppTracker().trackAppView("/about");

        activity.setHomeAsUp(new BaseActivity.OnHomeClickListener() {
            @Override
            public void onClick() {
                getFragmentManager().popBackStack();
            }
        });

        ((TextView) root.findViewById(R.id.about_app_version)).
                setText(app.getAppVersionString());

        // The year comes from the device clock on each resume. fromHtml turns the &copy; entity
        // into the symbol.
        DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyy");
        ((TextView) root.findViewById(R.id.about_copyright)).
                setText(
                    Html.fromHtml(
                        "&copy; "+dtf.print(DateTime.now())+" "+getResources().getString(R.string.inaq)
                    )
                );

    }

}
