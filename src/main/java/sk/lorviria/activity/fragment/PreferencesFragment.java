package sk.lorviria.activity.fragment;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import sk.lorviria.App;
import sk.lorviria.R;
import sk.lorviria.activity.BaseActivity;

/**
 * The app's settings. A changed sync interval or auto-sync switch takes effect at the next start
 * of BaseActivity, which sets the sync periods from them.
 */
public class PreferencesFragment extends PreferenceFragment {

    protected BaseActivity activity;
    protected App app;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        // About is pushed onto the back stack, so its up arrow returns here.
        findPreference(getString(R.string.preference_about_key)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                getFragmentManager().beginTransaction()
                        .addToBackStack(null)
                        .replace(R.id.drawer_frame, new AboutFragment())
                        .commit();
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        activity = (BaseActivity) getActivity();
        activity.setTitle(R.string.preferences_fragment_label);
        app = activity.getApp();
        activity.disableHomeAsUp();

        app.getAppTracker().trackAppView("/preferences");
    }
}
