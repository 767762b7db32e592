/*
 * Provides the shared harness for the Robolectric tests. A static SchoolServer built from
 * stubs/server/school.json is recreated before each test, the JVM's http proxy properties send
 * plain-http requests to it, and CacheManager is reset and seeded with the school before the test
 * body runs. After each test, every Volley request is cancelled and the queue is stopped. The
 * static helpers drive screens by pumping the main looper in waitUntil, which every waiting helper
 * builds on; offline swaps the proxy port only while its callable runs.
 */
package br.com.quanedor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import br.com.quanedor.activity.LoginActivity;

import br.com.quanedor.managers.CacheManager;
import br.com.quanedor.managers.VolleyManager;
import br.com.quanedor.services.intents.ConversationIntentService;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import br.com.quanedor.stubs.server.SchoolServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * Starts the school's server stand-in once, points the JVM's http proxy at it, and sets the school the app
 * talks to, as a teacher does before signing in.
 */
public abstract class AppTestSupport {

    /**
     * School written into the cache before every test, and the default when -Dschool is absent.
     */
    public static final String SCHOOL = "escolateste";
    /**
     * Static so one server outlives test instances; null means none is running, which both
     * ensureServer and startServer check.
     */
    protected static SchoolServer server;

    /** Starts the stand-in once and sends the JVM's plain-http requests to it. */
    public static void ensureServer() throws Exception {
        if (server == null) {
            server = new SchoolServer(new File("stubs/server/school.json"));
            // The port that start returns is the one the proxy properties then point at.
            int port = server.start(0);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(port));
            System.setProperty("br.com.quanedor.PLAIN_HTTP_SCHOOL", System.getProperty("school", SCHOOL));
        }
    }

    /** Each test starts from the stand-in's data file. */
    @Before
    public void startServer() throws Exception {
        // Stopping and clearing the server first makes ensureServer build a new one from the data
        // file and point the proxy at that server's port.
        if (server != null) {
            server.stop();
            server = null;
        }
        ensureServer();
        // CacheManager keeps the first context it is given; each test has a new application.
        Field instance = CacheManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // Clearing the static field through reflection makes the next getInstance build an
        // instance around the current test's application.
        instance.set(null, null);
        // Seeds the cached school as if it had been typed at an earlier sign-in; a test that needs
        // a fresh install removes this entry itself.
        CacheManager.getInstance(RuntimeEnvironment.getApplication())
                .saveDataInCache("br.com.quanedor.SHARED_DOMAIN_URL", "SHARED_KEY_DOMAIN_URL", SCHOOL);
    }

    /** Requests still under way belong to this test's app; their answers must not reach the next one. */
    @After
    public void stopRequests() {
        // A null manager means no queue was created during the test, so there is nothing to
        // cancel.
        if (VolleyManager.getInstance() != null) {
            // The filter accepts every request, so all pending and in-flight requests are
            // cancelled and their listeners are not called; stop then halts the queue's
            // dispatchers.
            VolleyManager.getInstance().getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
            VolleyManager.getInstance().getRequestQueue().stop();
        }
    }

    /** Signs in from the login screen as a teacher does; returns the main screen it starts. */
    public static Intent signIn(String login, String password) throws Exception {
        // A new login screen is built on every call, so signIn can run more than once in a test.
        final LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.login_school)).setText(SCHOOL);
        ((EditText) screen.findViewById(R.id.login_user)).setText(login);
        ((EditText) screen.findViewById(R.id.login_password)).setText(password);
        screen.findViewById(R.id.login_button).performClick();
        // Returns after success, when the screen finishes, or after a message alert appears. On a
        // refusal no activity was started, and getNextStartedActivity returns null.
        waitUntil(() -> screen.isFinishing() || messageShown());
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Whether an alert with a message shows; the waiting dialog is an alert too, and does not count. */
    public static boolean messageShown() {
        // ProgressDialog extends AlertDialog, so the latest alert can be the waiting dialog;
        // excluding it makes callers wait past the spinner for the real message.
        return ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog);
    }

    /** The message of the newest alert dialog (not a waiting one), once one shows. */
    public static String latestDialogMessage() throws Exception {
        // Fails the test through waitUntil if no message alert shows within thirty seconds.
        waitUntil(AppTestSupport::messageShown);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Reads the dialog's standard android.R.id.message view.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The next service the app has started of this type (the others started before it are passed over). */
    public static Intent startedService(Class<?> type) {
        Intent started;
        // getNextStartedService removes each intent it returns, so services of other types are
        // used up and lost to later calls. A null return ends the search once the queue is empty.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (type.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        return null;
    }

    /** Runs the conversation syncs the screens have started, as the host runs started services; says whether any ran. */
    public static boolean runConversationSync() {
        boolean ran = false;
        Intent started;
        while ((started = startedService(ConversationIntentService.class)) != null) {
            // Each started intent gets its own service instance; startCommand passes flags 0 and
            // start id 1 to onStartCommand, as the system would for a single start.
            Robolectric.buildService(ConversationIntentService.class, started).create().startCommand(0, 1);
            ran = true;
        }
        return ran;
    }

    /** The next activity the screen starts, once it does. */
    public static Intent nextStarted(final Activity from) throws Exception {
        // peek leaves the intent queued, so the get that follows can remove and return it.
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /** Lays a list out on a screen-sized area, so its rows exist as they would on a device. */
    public static void layout(View view) {
        // Uses a fixed 480 by 800 pixel area with EXACTLY specs, then places the view at the
        // origin. Only after this layout does a RecyclerView create the child rows that getChildAt
        // returns.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    /** Does the steps while the network is down (the JVM's http proxy points at a closed port); returns what they give. */
    public static <T> T offline(Callable<T> steps) throws Exception {
        String port = System.getProperty("http.proxyPort");
        // Only the port changes; the host stays at the loopback address, so requests fail to
        // connect instead of reaching any network.
        System.setProperty("http.proxyPort", "9");
        try {
            return steps.call();
        } finally {
            // Restored in finally, so a step that throws still leaves later steps online.
            System.setProperty("http.proxyPort", port);
        }
    }

    /** Lets Volley's answers and the screens' timers run for a while. */
    public static void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // Polls the clock through waitUntil, so the main looper keeps running meanwhile. A wait
        // longer than 30000 ms hits waitUntil's timeout and fails the test.
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    /** Runs the main looper, where Volley delivers its answers, until the condition holds. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // The thirty-second limit counts from the call. The condition is checked before each pass,
        // so a condition that already holds returns without idling.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            // idle runs every task now due on the main looper, which is where Volley delivers its
            // answers; the short sleep lets background threads progress between passes.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
