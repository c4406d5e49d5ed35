/*
 * Hosts the main screen: a toolbar and a bottom navigation bar whose tabs each swap a fragment
 * into the drawer_frame container. onCreate registers sync accounts and builds the tabs from the
 * lazily created NavigationMenuItem array. On a fresh start it selects the tab whose id matches
 * the ARG_START_FRAGMENT extra, defaulting to posts. Fragments call setHomeAsUp to show an up
 * arrow, hide the bar and receive home presses, and call disableHomeAsUp to undo this.
 * getWebClient supplies a WebViewClient that opens links containing "web=1" outside the WebView.
 */
package sk.lorviria.activity;

import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;

import sk.lorviria.App;
import sk.lorviria.R;
import sk.lorviria.activity.fragment.EventsFragment;
import sk.lorviria.activity.fragment.PostsFragment;
import sk.lorviria.activity.fragment.PreferencesFragment;
import sk.lorviria.activity.fragment.PublicTransportFragment;
import sk.lorviria.activity.fragment.TrafficFragment;
import sk.lorviria.navigation.NavigationMenuItem;

public class BaseActivity extends AppCompatActivity {

    /**
     * Intent extra holding one of the DRAWER_MENU_ITEM_* ids; when it is absent, posts is used.
     */
    public static final String ARG_START_FRAGMENT = "arg_start_fragment";

    /**
     * These are item ids matched against NavigationMenuItem.getId, not tab positions: preferences
     * has id 9 but sits at index 4 in the menu array.
     */
    public static final int DRAWER_MENU_ITEM_POSTS = 1;
    public static final int DRAWER_MENU_ITEM_TRAFFIC = 2;
    public static final int DRAWER_MENU_ITEM_EVENTS = 3;
    public static final int DRAWER_MENU_ITEM_PUBLIC_TRANSPORT = 4;
    public static final int DRAWER_MENU_ITEM_PREFERENCES = 9;

    /**
     * Called on a toolbar home press while setHomeAsUp is in effect.
     */
    public interface OnHomeClickListener {
        public void onClick();
    };

    private App app;
    private Toolbar toolbar;
    /**
     * Built once by getMenuItems; its order is the tab order, and a tab position indexes straight
     * into it.
     */
    private NavigationMenuItem[] menuItems;
    private AHBottomNavigation bottomNavigation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);

        app = (App)getApplication();
        // Runs on every creation of this activity, including recreations after a configuration
        // change.
        App.createSyncAccounts(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Re-applies the current title through the override below, so the action bar gets the same
        // text.
        setTitle(getTitle());
        initNavigation(toolbar);

        Intent intent = getIntent();
        // A start tab is chosen only when there is no saved state; after recreation the
        // FragmentManager restores the fragment that was showing.
        if (intent != null && savedInstanceState == null) {
            int startFragment = intent.getIntExtra(ARG_START_FRAGMENT, DRAWER_MENU_ITEM_POSTS);
            selectNavigationItem(startFragment);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so the error dialog comes back as long as Play services stays
        // unavailable.
        app.checkGooglePlayService(this);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public App getApp() {
        return app;
    }

    @Override
    public void setTitle(CharSequence string) {
        // A null title is ignored and the current title is kept.
        if (string != null) {
            super.setTitle(string);
            getSupportActionBar().setTitle(string);
        }
    }

    @Override
    public void setTitle(int resource) {
        // Resource ids of 0 or less are ignored, so passing 0 leaves the current title unchanged.
        if (resource > 0) {
            super.setTitle(resource);
            getSupportActionBar().setTitle(resource);
        }
    }

    public void initNavigation(Toolbar toolbar) {
        bottomNavigation = (AHBottomNavigation)findViewById(R.id.bottom_navigation);

        for (NavigationMenuItem menuItem : getMenuItems()) {
            AHBottomNavigationItem bottomNavigationItem = new AHBottomNavigationItem(menuItem.getLabel(), menuItem.getIconResource());
            bottomNavigation.addItem(bottomNavigationItem);
        }

        bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {
                // Tabs were added in array order, so the position is also the array index;
                // returning true accepts the selection.
                BaseActivity.this.getMenuItems()[position].onClick();
                return true;
            }
        });

        // The colour resources are read as strings and parsed, so Color.parseColor throws
        // IllegalArgumentException if a value is not a form it accepts, such as "#RRGGBB".
        bottomNavigation.setDefaultBackgroundColor(Color.parseColor(getResources().getString(R.color.light_window_background)));
        bottomNavigation.setAccentColor(Color.parseColor(getResources().getString(R.color.primary)));
    }

    public NavigationMenuItem[] getMenuItems() {
        if (menuItems == null) {
            menuItems = new NavigationMenuItem[] {
                    new NavigationMenuItem(DRAWER_MENU_ITEM_POSTS, getResources().getString(R.string.posts_fragment_label), R.drawable.ic_action_action_view_list) {
                        @Override
                        public void onClick() {
                            // Every tab first pops the whole back stack (null name, inclusive),
                            // dropping any pushed detail fragments, then replaces the container
                            // with a new instance without adding it to the back stack, so Back
                            // from a top-level tab leaves the activity. The other tabs below do
                            // the same with their own fragment.
                            BaseActivity.this.getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            BaseActivity.this.getFragmentManager().beginTransaction()
                                    .replace(R.id.drawer_frame, new PostsFragment())
                                    .commit();
                        }
                    },
                    new NavigationMenuItem(DRAWER_MENU_ITEM_TRAFFIC, getResources().getString(R.string.traffic_fragment_label), R.drawable.ic_action_alert_warning) {
                        @Override
                        public void onClick() {
                            BaseActivity.this.getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            BaseActivity.this.getFragmentManager().beginTransaction()
                                    .replace(R.id.drawer_frame, new TrafficFragment())
                                    .commit();
                        }
                    },
                    new NavigationMenuItem(DRAWER_MENU_ITEM_EVENTS, getResources().getString(R.string.events_fragment_label), R.drawable.ic_action_action_event) {
                        @Override
                        public void onClick() {
                            BaseActivity.this.getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            BaseActivity.this.getFragmentManager().beginTransaction()
                                    .replace(R.id.drawer_frame, new EventsFragment())
                                    .commit();
                        }
                    },
                    new NavigationMenuItem(DRAWER_MENU_ITEM_PUBLIC_TRANSPORT, getResources().getString(R.string.public_transport_fragment_label), R.drawable.ic_action_maps_directions_bus) {
                        @Override
                        public void onClick() {
                            BaseActivity.this.getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            BaseActivity.this.getFragmentManager().beginTransaction()
                                    .replace(R.id.drawer_frame, new PublicTransportFragment())
                                    .commit();
                        }
                    },
                    new NavigationMenuItem(DRAWER_MENU_ITEM_PREFERENCES, getResources().getString(R.string.preferences_fragment_label), R.drawable.ic_action_action_settings) {
                        @Override
                        public void onClick() {
                            BaseActivity.this.getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            BaseActivity.this.getFragmentManager().beginTransaction()
                                    .replace(R.id.drawer_frame, new PreferencesFragment())
                                    .commit();
                        }
                    }
            };
        }

        return menuItems;
    }

    /**
     * Linear search by id: if ids repeat, the last match wins, and an unknown id such as 7 leaves
     * found at -1 and changes nothing. For example, id 9 matches index 4. Nothing happens while
     * initNavigation has not yet set bottomNavigation.
     */
    protected void selectNavigationItem(int item) {
        if (bottomNavigation != null) {
            NavigationMenuItem[] menuItems = getMenuItems();

            int found = -1;

            for (int i = 0; i < menuItems.length; i++) {
                if (menuItems[i].getId() == item) {
                    found = i;
                }
            }

            if (found >= 0) {
                bottomNavigation.setCurrentItem(found);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Pops one fragment pushed by a screen; with an empty stack the default handling runs and
        // finishes the activity.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    private OnHomeClickListener homeClickListener;

    /**
     * Resets through disableHomeAsUp first, so a second call simply replaces the listener.
     * bottomNavigation must already be set by initNavigation, or this throws NullPointerException.
     */
    public void setHomeAsUp(OnHomeClickListener onHomeClickListener) {
        disableHomeAsUp();

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.homeClickListener = onHomeClickListener;

        bottomNavigation.hideBottomNavigation();
    }

    public void disableHomeAsUp() {
        this.homeClickListener = null;
        // The home button stays enabled while the arrow is hidden; with the listener cleared, home
        // presses are still consumed but do nothing.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        bottomNavigation.restoreBottomNavigation();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {
            // Home is always reported as handled, even with no listener, so it never reaches the
            // superclass.
            case android.R.id.home:
                if (this.homeClickListener != null) {
                    this.homeClickListener.onClick();
                }

                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    /**
     * Inner class, so it can call this activity's startActivity.
     */
    private class WebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean handled;

            // Links marked with web=1 are opened in an external browser
            if (url.contains("web=1")) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                handled = true;
            } else {
                handled = false;
            }

            return handled;
        }

    }

    /**
     * Returns a new client on every call; nothing is cached.
     */
    public WebViewClient getWebClient() {
        return new WebClient();
    }
}
