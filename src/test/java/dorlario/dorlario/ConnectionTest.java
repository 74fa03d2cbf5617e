/*
 * Drives HubClient and the open activity through network loss, repeated connection failure and
 * data-state notifications, and checks the snackbar each case leaves. Each test relies on HubTest
 * for a hub server, a fresh client and main-looper pumping. The three private helpers at the end
 * read BaseActivity's private snackbar field by reflection, so a test can compare its text and
 * background colour with an expected message and colour resource.
 */
package dorlario.dorlario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.shadows.ShadowConnectivityManager;

import dorlario.dorlario.chacon.R;
import dorlario.dorlario.data.BaseActivity;
import dorlario.dorlario.data.HubClient;

/** The connection follows the network, and every state and error reaches the user as a snackbar. */
public class ConnectionTest extends HubTest {

    @Test
    public void connectivityBroadcastDisconnectsAndReconnects() throws Exception {
        // Signing in first brings the client to state 3, so the later drop to 0 can only come from
        // the broadcast.
        HubClient client = signIn();
        MainActivity activity = open(MainActivity.class, null);
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        // The active network is kept before it is cleared, so the same NetworkInfo can be put back
        // afterwards.
        NetworkInfo up = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // A null active network plus the connectivity broadcast is what the client sees as the
        // network going away; idle() then delivers the broadcast on the main looper.
        network.setActiveNetworkInfo(null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(0, client.getState());
        // A request made while at state 0 ends in the msg1000 snackbar in red.
        client.requestDataUniverses();
        assertSnackbar(activity, activity.getString(R.string.msg1000), R.color.red_500);
        network.setActiveNetworkInfo(up);
        // networkUp sends the broadcast sticky. The client must then reconnect, send
        // authenticatebytoken and return to state 3 without a new password sign-in.
        networkUp();
        waitForMessage("authenticatebytoken");
        waitFor(() -> client.getState() == 3);
    }

    @Test
    public void fiveSocketFailuresMakeTheServiceUnavailable() throws Exception {
        // A port on 127.0.0.1 that closes every connection at once, counting them.
        final ServerSocket failing = new ServerSocket(0);
        // Atomic because the accept thread increments it while the test thread reads it.
        final AtomicInteger attempts = new AtomicInteger();
        // The loop only ends when accept throws, which happens once the test closes the server
        // socket.
        new Thread(() -> {
            try {
                while (true) {
                    Socket socket = failing.accept();
                    attempts.incrementAndGet();
                    socket.close();
                }
            } catch (Exception closed) { }
        }).start();
        // Overrides the hub URL HubTest stored, before the client is first created in this test.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("hub_url", "ws://127.0.0.1:" + failing.getLocalPort()).commit();
        HubClient client = HubClient.getInstance(context);
        LoginActivity activity = open(LoginActivity.class, null);
        // A one-element array, so the anonymous listener can record the thread that called it.
        final Thread[] notifiedOn = new Thread[1];
        client.addStateListener(new HubClient.StateListener() {
            public void onState(HubClient c, int state) { if (state == 4) notifiedOn[0] = Thread.currentThread(); }
            public void onDeviceState(HubClient c, int id, int status) { }
            public void onDataState(HubClient c, String msg, int status) { }
            public void onConnected(HubClient c, boolean enabled) { }
        });
        // Starts connecting as if the network came up; the server thread closes each connection as
        // soon as it accepts it.
        client.onNetworkChanged(true, null);
        waitFor(() -> client.getState() == 4);
        // The listeners hear it on the main thread, as every other state.
        assertSame(Looper.getMainLooper().getThread(), notifiedOn[0]);
        // Closing the socket ends the accept thread. The count of five means the client made
        // exactly five attempts before it reached state 4.
        failing.close();
        assertEquals(5, attempts.get());
        client.requestDataUniverses();
        // This message is compared as a literal string, not a string resource.
        assertSnackbar(activity, "Service unavailable. Check your network and/or restart the app.", R.color.red_500);
    }

    @Test
    public void snackbarColourFollowsSeverity() throws Exception {
        HubClient client = HubClient.getInstance(context);
        LoginActivity activity = open(LoginActivity.class, null);
        // Indexed by severity: 0 light green, 1 orange, 2 red, 3 light blue.
        int[] colours = {R.color.light_green_500, R.color.orange_500, R.color.red_500, R.color.light_blue_500};
        for (int severity = 0; severity < 4; severity++) {
            // No sign-in is needed; the notification reaches the open activity's snackbar
            // directly.
            client.notifyDataState("severity " + severity, severity);
            assertSnackbar(activity, "severity " + severity, colours[severity]);
        }
    }

    @Test
    public void errorCodeWithoutItsMessageShowsUnknownErrorInRed() throws Exception {
        HubClient client = signIn();
        MainActivity activity = open(MainActivity.class, null);
        // Seq 99 is expected to get a reply whose error code has no message of its own, so the
        // snackbar falls back to unknownError.
        client.trigAction(99, "on", "1");
        // The reply comes from the hub asynchronously, so the text is polled before the colour is
        // checked.
        waitFor(() -> text(activity).equals(activity.getString(R.string.unknownError)));
        assertSnackbar(activity, activity.getString(R.string.unknownError), R.color.red_500);
    }

    /**
     * Returns null while the activity has not yet created a snackbar.
     */
    private static View snackbar(BaseActivity activity) throws Exception {
        Field field = BaseActivity.class.getDeclaredField("snackbar");
        field.setAccessible(true);
        Snackbar snackbar = (Snackbar) field.get(activity);
        return snackbar == null ? null : snackbar.getView();
    }

    private static String text(BaseActivity activity) throws Exception {
        View view = snackbar(activity);
        // Returns an empty string rather than null, so waitFor can poll before any snackbar
        // exists.
        return view == null ? "" : ((TextView) view.findViewById(R.id.snackbar_text)).getText().toString();
    }

    private static void assertSnackbar(BaseActivity activity, String text, int colour) throws Exception {
        assertEquals(text, text(activity));
        // Compares resolved colour ints. This needs the background to be a ColorDrawable; any
        // other drawable fails the cast.
        assertEquals(activity.getResources().getColor(colour), ((ColorDrawable) snackbar(activity).getBackground()).getColor());
    }
}
