/*
 * Base for screens that show a single provider row. The row URI arrives in the arguments through
 * completizeNewInstance, and onCreate reads it. Each onResume binds the host activity, sets up the
 * home button and starts a cursor loader on that URI. Subclasses turn the cursor into a model in
 * onLoadFinished and draw it in render. The options menu adds share and full-view actions, and
 * setShareIntent pushes the subclass's intent into the share provider whenever either side becomes
 * ready.
 */
package sk.lorviria.activity.fragment;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import sk.lorviria.App;
import sk.lorviria.R;
import sk.lorviria.activity.BaseActivity;

public abstract class ItemFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    public static final String ARG_ITEM_URI = "item_uri";
    private static final int ITEM_LOADER = 20;
    protected BaseActivity activity;
    protected App app;

    protected ShareActionProvider shareActionProvider;
    protected String itemUri;

    protected static void completizeNewInstance(Fragment instance, String itemUri) {
        Bundle args = new Bundle();
        args.putString(ARG_ITEM_URI, itemUri);
        instance.setArguments(args);
    }

    public abstract void navigateUp();

    public void goToFullView() {}

    public Intent getShareIntent() { return null; }

    /**
     * The provider exists only after the menu is created, so this is called both from
     * onCreateOptionsMenu and after each load. Whichever of the two comes second installs the
     * intent.
     */
    protected void setShareIntent() {
        if (shareActionProvider != null) {
            shareActionProvider.setShareIntent(getShareIntent());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        // Arguments take precedence over saved state. Both carry the URI under the same key, so
        // either source yields it.
        if (arguments != null) {
            savedInstanceState = arguments;
        }
        if (savedInstanceState != null) {
            itemUri = savedInstanceState.getString(ARG_ITEM_URI);
        }

        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        activity = (BaseActivity) getActivity();

        activity.setHomeAsUp(new BaseActivity.OnHomeClickListener() {
            @Override
            public void onClick() {
                // A pushed item pops back to the screen under it. An item shown with an empty back
                // stack asks the subclass where to go.
                int backstackCount = getFragmentManager().getBackStackEntryCount();
                if (backstackCount > 0) {
                    getFragmentManager().popBackStack();
                } else {
                    navigateUp();
                }
            }
        });

        app = activity.getApp();
        // initLoader reuses the existing loader on later resumes, which can hand back its last
        // cursor instead of querying again.
        getLoaderManager().initLoader(ITEM_LOADER, null, this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (itemUri != null) {
            outState.putString(ARG_ITEM_URI, itemUri);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public abstract void onLoadFinished(Loader<Cursor> loader, Cursor data);

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_item, menu);
        MenuItem menuItem = menu.findItem(R.id.menu_action_share);
        shareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(menuItem);

        // When sharing is off, both the share and the full-view items are dropped, and the
        // provider fetched above goes unused.
        if (!isShareEnabled()) {
            menu.removeItem(menuItem.getItemId());
            menu.removeItem(R.id.menu_action_full_view);
        } else {
            setShareIntent();
        }
    }

    public abstract boolean isShareEnabled();

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_action_full_view) {
            goToFullView();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(getActivity(),
                Uri.parse(itemUri), null, null, null, null
        );
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Subclasses draw from their held model, which the reset does not clear.
        render();
    }

    public abstract void render();
}
