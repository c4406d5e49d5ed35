/*
 * Base class of the Robolectric tests. Once per JVM it starts an HTTP server that answers each
 * path from the feed map with 200, or 404 when the path is absent, and counts requests per path in
 * hits. Before each test it clears both maps, stops the old Volley queue and sets the cached
 * static singletons to null by reflection, then takes the new App. The helpers start BaseActivity,
 * find the fragment in the drawer frame, advance the main looper in 10 ms steps while real time
 * passes, and run a sync adapter through its binder. After each test the Joda clock goes back to
 * system time.
 */
package sk.lorviria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.ISyncAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import sk.lorviria.activity.BaseActivity;
import sk.lorviria.request.AppRequestQueue;
import sk.lorviria.sync.GenericAccountService;
import sk.lorviria.sync.SyncUtils;
import sk.lorviria.sync.events.SyncEventsService;
import sk.lorviria.sync.posts.SyncPostsService;
import sk.lorviria.sync.traffic.SyncTrafficService;
import sk.lorviria.util.FileCache;

/**
 * Shared setup: each test gets a new Application, so the process-wide singletons that keep the
 * previous one are dropped; a feed server answers at the app's base_url (127.0.0.1:8642).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    static final String BASE = "http://127.0.0.1:8642/";
    /**
     * Both maps are concurrent because the server's handler thread reads and updates them while
     * the test thread writes them.
     */
    static final Map<String, byte[]> feed = new ConcurrentHashMap<>();
    static final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();
    private static HttpServer server;

    protected App app;

    @Before
    public void setUpApp() throws Exception {
        // The server is static and never stopped, so the port is bound once and later tests reuse
        // it.
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8642), 0);
            server.createContext("/", exchange -> {
                String path = exchange.getRequestURI().getPath();
                hits.computeIfAbsent(path, p -> new AtomicInteger()).incrementAndGet();
                byte[] body = feed.get(path);
                // A length of -1 sends a 404 with no body. For a 200 the exact body length is
                // declared, then the body is written.
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                if (body != null) exchange.getResponseBody().write(body);
                exchange.close();
            });
            server.start();
        }
        feed.clear();
        hits.clear();
        // The old queue is stopped before its field is cleared, so its dispatcher threads do not
        // keep serving the previous Application.
        if (getStatic(AppRequestQueue.class, "requestQueue") != null) {
            ((com.android.volley.RequestQueue) getStatic(AppRequestQueue.class, "requestQueue")).stop();
        }
        // Each pair is a class and a private static field name. Clearing the field makes the next
        // getInstance-style call build the object again against the new App.
        for (Object[] f : new Object[][]{{AppRequestQueue.class, "requestQueue"}, {AppRequestQueue.class, "imageLoader"},
                {FileCache.class, "instance"}, {SyncPostsService.class, "syncPostsAdapter"},
                {SyncTrafficService.class, "syncTrafficAdapter"}, {SyncEventsService.class, "syncEventsAdapter"}}) {
            Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        app = (App) RuntimeEnvironment.getApplication();
    }

    @After
    public void resetClock() {
        DateTimeUtils.setCurrentMillisSystem();
    }

    private static Object getStatic(Class<?> c, String name) throws Exception {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    protected static BaseActivity start(int startFragment) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseActivity.class);
        // The extra is added only for values above 0. start(0) leaves it out, and these tests
        // expect the posts list in that case.
        if (startFragment > 0) intent.putExtra(BaseActivity.ARG_START_FRAGMENT, startFragment);
        // setup() drives the activity through create, start and resume, so its fragments exist
        // when idling begins.
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class, intent).setup().get();
        idleFor(100);
        return activity;
    }

    protected static Fragment current(BaseActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.drawer_frame);
    }

    /** Runs the main looper until the condition holds (up to 10 s). */
    protected static void idleUntil(BooleanSupplier condition) {
        // The condition is checked before each 10 ms step. After at most 1000 steps, 10 s in
        // total, an AssertionError is thrown if it still fails.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            idleFor(10);
        }
        if (!condition.getAsBoolean()) throw new AssertionError("condition not reached");
    }

    protected static void idleFor(int millis) {
        // Steps are whole 10 ms units, so idleFor(15) runs two steps. Each step sleeps in real
        // time, so background threads such as Volley and the HTTP server can progress, and then
        // advances the looper clock by the same amount.
        for (int waited = 0; waited < millis; waited += 10) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Starts a sync as Android's sync manager does: through the service's binder, as the system. */
    protected static void runSync(Class<? extends android.app.Service> service, String authority, Bundle extras) throws Exception {
        android.app.Service s = Robolectric.buildService(service).create().get();
        // The calling uid is set to the system's for the startSync call and then reset to the
        // app's own, so later binder calls in the test are not seen as system calls.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        ISyncAdapter.Stub.asInterface(s.onBind(new Intent("android.content.SyncAdapter")))
                .startSync(null, authority, GenericAccountService.getAccount(SyncUtils.ACCOUNT_TYPE), extras);
        ShadowBinder.setCallingUid(Process.myUid());
    }
}
