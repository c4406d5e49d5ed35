/*
 * After the activity is set up and idled, three syncs run in turn, posts, traffic and events, each
 * bound through its service and started with the calling uid set to the system's. The main looper
 * is then idled in 10 ms slices until the app's request queue has reported three finished requests
 * or 1000 slices have passed. Each bottom navigation tab is selected in turn and its fragment in
 * drawer_frame printed: preference titles and summaries, a web view's last URL, or each list row's
 * texts joined by a bar.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.app.Service;
import android.content.ISyncAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import sk.lorviria.R;
import sk.lorviria.activity.BaseActivity;
import sk.lorviria.request.AppRequestQueue;
import sk.lorviria.sync.GenericAccountService;
import sk.lorviria.sync.SyncUtils;
import sk.lorviria.sync.events.SyncEventsAdapter;
import sk.lorviria.sync.events.SyncEventsService;
import sk.lorviria.sync.posts.SyncPostsAdapter;
import sk.lorviria.sync.posts.SyncPostsService;
import sk.lorviria.sync.traffic.SyncTrafficAdapter;
import sk.lorviria.sync.traffic.SyncTrafficService;

/**
 * Host stand-in: starts the app in Robolectric as Android would. It opens BaseActivity (with
 * -Darg_start_fragment=N when given), runs each sync adapter once through its service as
 * Android's sync manager does, lets the main looper run, and prints what each tab then shows.
 * Run by stubs/start, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseActivity.class);
        String startFragment = System.getProperty("arg_start_fragment");
        if (startFragment != null && !startFragment.isEmpty()) {
            intent.putExtra(BaseActivity.ARG_START_FRAGMENT, Integer.parseInt(startFragment));
        }
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class, intent).setup().get();
        idle(200);
        System.out.println("Started on: " + activity.getTitle());

        final List<Request<?>> finished = new ArrayList<>();
        AppRequestQueue.getInstance(activity).addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                finished.add(request);
            }
        });
        sync(SyncPostsService.class, SyncPostsAdapter.AUTHORITY);
        sync(SyncTrafficService.class, SyncTrafficAdapter.AUTHORITY);
        sync(SyncEventsService.class, SyncEventsAdapter.AUTHORITY);
        for (int i = 0; i < 1000 && finished.size() < 3; i++) {
            idle(10);
        }

        AHBottomNavigation navigation = (AHBottomNavigation) activity.findViewById(R.id.bottom_navigation);
        for (int tab = 0; tab < navigation.getItemsCount(); tab++) {
            navigation.setCurrentItem(tab);
            idle(500);
            System.out.println();
            System.out.println("== " + activity.getTitle());
            print(activity.getFragmentManager().findFragmentById(R.id.drawer_frame));
        }
    }

    private static void sync(Class<? extends Service> service, String authority) throws Exception {
        Service s = Robolectric.buildService(service).create().get();
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(s.onBind(new Intent("android.content.SyncAdapter")));
        // A sync adapter takes startSync only from the system.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        adapter.startSync(null, authority, GenericAccountService.getAccount(SyncUtils.ACCOUNT_TYPE), new Bundle());
        ShadowBinder.setCallingUid(Process.myUid());
    }

    private static void print(Fragment fragment) {
        View root = fragment.getView();
        if (fragment instanceof PreferenceFragment) {
            PreferenceScreen screen = ((PreferenceFragment) fragment).getPreferenceScreen();
            for (int i = 0; i < screen.getPreferenceCount(); i++) {
                Preference p = screen.getPreference(i);
                System.out.println("- " + p.getTitle() + (p.getSummary() == null ? "" : ": " + p.getSummary()));
            }
        } else if (root.findViewById(R.id.webview) != null) {
            System.out.println("web page: " + shadowOf((WebView) root.findViewById(R.id.webview)).getLastLoadedUrl());
        } else {
            ListView list = (ListView) root.findViewById(R.id.list_items);
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                System.out.println("- " + texts(list.getAdapter().getView(i, null, list)));
            }
            TextView empty = (TextView) root.findViewById(R.id.empty_items_text);
            if (empty.getVisibility() == View.VISIBLE) {
                System.out.println(empty.getText());
            }
        }
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString().trim();
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = texts(((ViewGroup) view).getChildAt(i));
                if (!text.isEmpty()) {
                    sb.append(sb.length() > 0 ? " | " : "").append(text);
                }
            }
        }
        return sb.toString();
    }

    private static void idle(int millis) throws InterruptedException {
        for (int waited = 0; waited < millis; waited += 10) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }
}
