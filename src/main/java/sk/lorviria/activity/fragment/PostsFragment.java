/*
 * Lists posts for the current app id from ModelContentProvider, newest update first, and leaves
 * out rows flagged is_hidden. The class supplies the hooks that ListItemsFragment calls: a sync
 * authority, an adapter, a loader query and two bulk actions. markAllAsRead and deleteRead write
 * the is_read and is_hidden columns through the content resolver. The loader's is_hidden = 0
 * filter is what removes hidden rows from the list. Tapping a row turns the cursor row into a Post
 * and opens it in PostItemFragment.
 */
package sk.lorviria.activity.fragment;

import android.content.ContentValues;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CursorAdapter;

import sk.lorviria.R;
import sk.lorviria.adapter.PostsAdapter;
import sk.lorviria.contentprovider.ModelContentProvider;
import sk.lorviria.model.Model;
import sk.lorviria.model.Post;

public class PostsFragment extends ListItemsFragment {

    @Override
    public String getSyncAdapterAuthority() {
        return "sk.lorviria.trnavak.syncpostsadapter";
    }

    @Override
    public CursorAdapter getAdapter() {
        return new PostsAdapter(getActivity(), null);
    }

    @Override
    public void deleteRead() {
        // Without an attached activity there is no content resolver, so the call does nothing.
        // Only rows already read and belonging to this app id are hidden, and unread rows stay
        // listed.
        if( getActivity() != null ) {
            ContentValues cv = new ContentValues();
            cv.put("is_hidden", 1);

            getActivity().getContentResolver().update(ModelContentProvider.POSTS_CONTENT_URI,
                    cv,
                    "app_id = ? and is_read = ?",
                    new String[]{String.valueOf(Model.getAppId()), "1"});
        }
    }

    @Override
    public void markAllAsRead() {
        // Marks every row of this app id as read, whether hidden or not. The update is skipped
        // while detached.
        if( getActivity() != null ) {
            ContentValues cv = new ContentValues();
            cv.put("is_read", 1);

            getActivity().getContentResolver().update(ModelContentProvider.POSTS_CONTENT_URI,
                    cv,
                    "app_id = ?",
                    new String[]{String.valueOf(Model.getAppId())});
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The posts menu is inflated after super, so its items are added to whatever the base
        // class put in the menu.
        inflater.inflate(R.menu.menu_posts, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // The inherited activity and app fields are used directly, so they must be non-null by the
        // time super.onResume() returns.
        super.onResume();
        activity.setTitle(R.string.posts_fragment_label);
        activity.disableHomeAsUp();

        app.getAppTracker().trackAppView("/posts");
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // A null projection returns all columns, which Post(cursor) needs. "0" matches rows not
        // hidden by deleteRead, and the rows are ordered by date_updated, newest first.
        return new CursorLoader(getActivity(), ModelContentProvider.POSTS_CONTENT_URI,
                null,
                "app_id = ? AND is_hidden = ? ",
                new String[]{String.valueOf(Model.getAppId()), "0"},
                "date_updated DESC");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's item at the position is its cursor, already moved to that row.
        Cursor cursor = (Cursor) parent.getItemAtPosition(position);
        Post selected = new Post(cursor);

        // The transaction is added to the back stack, so Back returns from the post to this list.
        getFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.drawer_frame, PostItemFragment.newInstance(selected.getUri().toString())).commit();
    }
}
