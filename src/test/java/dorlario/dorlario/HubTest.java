package dorlario.dorlario;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import dorlario.dorlario.data.HubClient;
import hub.GatewayStandIn;

/**
 * Base of the tests that run the app against the hub stand-in: a fresh stand-in and a fresh HubClient
 * pointed at it for every test; the test does the host's part (connectivity broadcast, main looper).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HubTest {
    protected GatewayStandIn hub;
    protected Context context;
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();
    private final Set<ActivityController<? extends Activity>> paused = new HashSet<>();

    @Before
    public void startHub() throws Exception {
        hub = new GatewayStandIn(new File("stubs/hub/sample-hub.json"));
        hub.start();
        context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("hub_url", hub.getUrl()).commit();
        resetClient();
    }

    @After
    public void stopHub() throws Exception {
        // The screens close as the system closes them, which also stops their timers.
        for (ActivityController<? extends Activity> controller : opened)
            if (!controller.get().isDestroyed())
                close(controller);
        HubClient.getInstance(context).disconnect();
        hub.stop();
        resetClient();
    }

    private void close(ActivityController<? extends Activity> controller) {
        if (!paused.remove(controller))
            controller.pause();
        controller.stop().destroy();
    }

    /**
     * Opens an activity as the system does: the ones that finished are closed, the others are
     * paused under the new one (so only the screen in front listens to the hub).
     */
    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        for (ActivityController<? extends Activity> controller : opened)
            if (controller.get().isDestroyed())
                continue;
            else if (controller.get().isFinishing())
                close(controller);
            else if (paused.add(controller))
                controller.pause();
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** The controller that opened activity, to drive its life cycle as the system does. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> ActivityController<T> controller(T activity) {
        for (ActivityController<? extends Activity> controller : opened)
            if (controller.get() == activity)
                return (ActivityController<T>) controller;
        throw new AssertionError("not opened here");
    }

    /** Drops the HubClient singleton, as a new start of the app process does. */
    protected static void resetClient() throws Exception {
        Field instance = HubClient.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The system's connectivity broadcast: the network is up. */
    protected void networkUp() {
        context.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    /** Signs the sample hub's admin in through HubClient, as LoginActivity does, without a screen. */
    protected HubClient signIn() throws Exception {
        final HubClient client = HubClient.getInstance(context);
        client.onNetworkChanged(true, null);
        waitFor(() -> client.getState() == 2);
        client.authenticate("admin", "admin", "1234", 1);
        waitFor(() -> client.getState() == 3 && client.getSession().isAdmin());
        return client;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (20 s at most). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.call())
                break;
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        Thread.sleep(100);
        idle();
    }

    /** How many messages named name the stand-in has received. */
    protected int count(String name) {
        int n = 0;
        for (JSONObject message : hub.received())
            if (name.equals(message.optString("type")))
                n++;
        return n;
    }

    /** The activity that activity started for a result, started as the system does. */
    protected <T extends Activity> T started(Activity activity, Class<T> type) {
        return open(type, shadowOf(activity).peekNextStartedActivityForResult().intent);
    }

    /** Hands the finished activity's result back to the activity that asked for it. */
    protected void result(Activity activity, Activity done) {
        assertTrue(done.isFinishing());
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        for (ActivityController<? extends Activity> controller : opened)
            if (controller.get() == done)
                close(controller);
            else if (controller.get() == activity && paused.remove(controller))
                controller.resume();
        idle();
    }

    /** Waits until the stand-in has received a message named name, and returns the last one. */
    protected JSONObject waitForMessage(final String name) throws Exception {
        final JSONObject[] found = new JSONObject[1];
        waitFor(() -> {
            for (JSONObject message : hub.received())
                if (name.equals(message.optString("type")))
                    found[0] = message;
            return found[0] != null;
        });
        return found[0];
    }
}
