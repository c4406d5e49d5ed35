/*
 * Base for the swipe-to-refresh lists fed from a content provider and a sync adapter. Creating the
 * fragment requests a sync for the subclass's authority. Each onResume binds the activity, starts
 * watching sync status to drive the refresh spinner, attaches the adapter, restores any saved
 * scroll position and starts the list loader, whose cursor is swapped into the adapter. onPause
 * stops the status listener and captures the scroll position into fields for the next resume. Menu
 * items trigger a refresh, run the subclass's bulk updates on a background task, or open
 * AddFragment.
 */
package sk.lorviria.activity.fragment;

import android.accounts.Account;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.ContentResolver;
import android.content.Loader;
import android.content.SyncStatusObserver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import sk.lorviria.App;
import sk.lorviria.R;
import sk.lorviria.activity.BaseActivity;
import sk.lorviria.sync.GenericAccountService;
import sk.lorviria.sync.SyncUtils;

public abstract class ListItemsFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

    public static final String ARG_LIST_SCROLL_TOP = "list_scroll_top";
    public static final String ARG_LIST_SCROLL_INDEX = "list_scroll_index";
    public static final int LIST_LOADER = 10;
    /**
     * Saved scroll position: the index of the first visible row and its top offset in pixels from
     * the list's padding. Zero for both means there is nothing to restore.
     */
    private int listScrollTop = 0;
    private int listScrollIndex = 0;
    protected CursorAdapter adapter;
    protected BaseActivity activity;
    protected App app;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected ListView listView;
    protected TextView emptyItemsText;
    /**
     * Handle from addStatusChangeListener, held between onResume and onPause so the listener can
     * be removed.
     */
    protected Object syncObserverHandle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // Each new fragment asks for a sync, so opening a list also refreshes its data.
        SyncUtils.triggerRefresh(getSyncAdapterAuthority());        
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
    
        View root = inflater.inflate(R.layout.fragment_list_items, null);

        listView = (ListView) root.findViewById(R.id.list_items);
        emptyItemsText = (TextView) root.findViewById(R.id.empty_items_text);
        
        swipeRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                SyncUtils.triggerRefresh(getSyncAdapterAuthority());
            }
        });        

        return root;
    }

    public abstract String getSyncAdapterAuthority();

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_list_items, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_action_refresh) {
            SyncUtils.triggerRefresh(getSyncAdapterAuthority());
        } else if (id == R.id.menu_action_delete_read) {
            // The bulk update is a provider write, so it runs off the UI thread, with the spinner
            // shown from before the write until after it.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected void onPreExecute() {
                    setRefreshing(true);
                }

                @Override
                protected Void doInBackground(Void... voids) {
                    deleteRead();
                    return null;
                }

                @Override
                protected void onPostExecute(Void v) {
                    setRefreshing(false);
                }

            }.execute();
        } else if (id == R.id.menu_action_mark_all_as_read) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected void onPreExecute() {
                    setRefreshing(true);
                }

                @Override
                protected Void doInBackground(Void... voids) {
                    markAllAsRead();
                    return null;
                }

                @Override
                protected void onPostExecute(Void v) {
                    setRefreshing(false);
                }

            }.execute();
        } else if (id == R.id.menu_action_add) {
            getFragmentManager().beginTransaction()
                .addToBackStack(null)
                .replace(R.id.drawer_frame, new AddFragment())
                .commit();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        activity = (BaseActivity) getActivity();
        activity.setTitle(R.string.posts_fragment_label);
        app = activity.getApp();
        activity.disableHomeAsUp();
        // Called once directly so the spinner matches the current sync state before any status
        // change arrives.
        syncStatusObserver.onStatusChanged(0);
        final int mask = ContentResolver.SYNC_OBSERVER_TYPE_PENDING |
                ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE;
        // Fires on pending and active sync changes of any authority. The observer narrows to this
        // list's authority when it checks.
        syncObserverHandle = ContentResolver.addStatusChangeListener(mask, syncStatusObserver);

        fillData();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            // Restore previous scroll position
            listScrollTop = savedInstanceState.getInt(ARG_LIST_SCROLL_TOP, 0);
            listScrollIndex = savedInstanceState.getInt(ARG_LIST_SCROLL_INDEX, 0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (syncObserverHandle != null) {
            // Removed here to pair with the registration in onResume. Clearing the handle keeps a
            // second pause from removing it twice.
            ContentResolver.removeStatusChangeListener(syncObserverHandle);
            syncObserverHandle = null;
        }
        // Called with a throwaway bundle only to copy the current scroll position into the fields,
        // which fillData applies on the next resume.
        onSaveInstanceState(new Bundle());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (listView != null) {
            listScrollIndex = listView.getFirstVisiblePosition();
            View v = listView.getChildAt(0);
            // The offset is the first visible row's top minus the list's top padding. A row at top
            // -40 with padding 8 gives -48, and setSelectionFromTop(index, -48) later puts that
            // row back partly scrolled off.
            listScrollTop = (v == null) ? 0 : (v.getTop() - listView.getPaddingTop());

            outState.putInt(ARG_LIST_SCROLL_TOP, listScrollTop);
            outState.putInt(ARG_LIST_SCROLL_INDEX, listScrollIndex);
        }
        super.onSaveInstanceState(outState);
    }

    private void fillData() {
        // Created once and kept across resumes, so the loader's cursor stays attached to the same
        // adapter.
        if (adapter == null) {
            adapter = getAdapter();
        }

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // Restores when the index or the offset is nonzero. They are then reset so later resumes
        // don't jump back.
        if (listScrollTop != 0 || listScrollIndex != 0) {
            listView.setSelectionFromTop(listScrollIndex, listScrollTop);
            listScrollIndex = listScrollTop = 0;
        }

        // Starts the loader on the first resume and reconnects to the existing one afterwards. The
        // query comes from the subclass's onCreateLoader.
        getLoaderManager().initLoader(LIST_LOADER, null, this);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        emptyItemsText.setVisibility(View.GONE);
        // The empty text shows for a null cursor or one with no rows, and is hidden otherwise.
        if (data == null || data.getCount() <= 0) {
            emptyItemsText.setVisibility(View.VISIBLE);
        }
        // swapCursor does not close the old cursor. The loader owns and closes the cursors it
        // delivers.
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        emptyItemsText.setVisibility(View.VISIBLE);
        adapter.swapCursor(null);
    }

    

    public void setRefreshing(boolean isRefreshing) {
        // There is no layout before onCreateView, so calls from an early task or sync callback are
        // ignored until then.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(isRefreshing);
        }
    }

    public abstract CursorAdapter getAdapter();
    public abstract void deleteRead();
    public abstract void markAllAsRead();
    public abstract Loader<Cursor> onCreateLoader(int id, Bundle args);
    public abstract void onItemClick(AdapterView<?> adapterView, View view, int position, long id);

    private SyncStatusObserver syncStatusObserver = new SyncStatusObserver() {
        @Override
        public void onStatusChanged(int which) {
            // Status callbacks can arrive off the UI thread, so the spinner update is posted to
            // the activity's UI thread.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // Both checks query this one sync account with the subclass's authority. The
                    // spinner shows while a sync is running or waiting.
                    Account account = GenericAccountService.getAccount("sk.lorviria.trnavak.sync.account");
                    boolean isSyncActive = ContentResolver.isSyncActive(
                            account, getSyncAdapterAuthority()
                    );
                    boolean isSyncPending = ContentResolver.isSyncPending(
                            account, getSyncAdapterAuthority()
                    );
                    setRefreshing(isSyncActive || isSyncPending);
                }
            });
        }
    };
}
