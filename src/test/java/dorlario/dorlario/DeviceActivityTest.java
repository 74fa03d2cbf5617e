/*
 * Opens DeviceActivity as a tap on a main-screen row would, then checks what its save, delete,
 * share and add-alert actions send to the hub and show. The private open(seq) signs in only when
 * the client is not already at state 3. It then waits until the main screen has loaded that device
 * and both users, and replays the intent that DeviceActivity.start recorded on the main activity.
 * snackbar(activity, message) polls until the shown snackbar text equals a string resource.
 */
package dorlario.dorlario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import dorlario.dorlario.chacon.R;
import dorlario.dorlario.data.HubClient;

/** The device screen as a device row opens it for the admin. */
public class DeviceActivityTest extends HubTest {

    private DeviceActivity open(int seq) throws Exception {
        final HubClient client = HubClient.getInstance(context);
        // Skips a second sign-in when one test opens two device screens, as the add-alert test
        // does.
        if (client.getState() != 3)
            signIn();
        MainActivity main = open(MainActivity.class, null);
        // Both of the sample hub's users must be loaded too; the share test reads them from the
        // dialog.
        waitFor(() -> client.getDevice(seq) != null && client.getUsers().size() == 2);
        DeviceActivity.start(main, seq);
        // Under Robolectric the start only records an intent on the main activity. Opening that
        // intent through HubTest also pauses the main screen.
        return open(DeviceActivity.class, shadowOf(main).getNextStartedActivity());
    }

    private static void snackbar(DeviceActivity activity, int message) throws Exception {
        waitFor(() -> {
            TextView text = (TextView) activity.findViewById(R.id.snackbar_text);
            // The text view is looked up in the activity by id, and is null until a snackbar is
            // shown.
            return text != null && text.getText().toString().equals(activity.getString(message));
        });
    }

    @Test
    public void typeComesFromTheModelsTheMainScreenAskedFor() throws Exception {
        signIn();
        open(MainActivity.class, null);
        // The pairing models are requested by the main screen; the device screen's type label
        // depends on them having arrived.
        waitFor(() -> !HubClient.getInstance(context).getPairingModels().isEmpty());
        DeviceActivity activity = open(1);
        idle();
        assertEquals("ED-PLUG", ((TextView) activity.findViewById(R.id.type)).getText().toString());
    }

    @Test
    public void renameSendsUpdateDeviceWithSuccessSnackbar() throws Exception {
        DeviceActivity activity = open(1);
        assertEquals("Living room plug", ((EditText) activity.findViewById(R.id.name)).getText().toString());
        ((EditText) activity.findViewById(R.id.name)).setText("Sofa plug");
        ((EditText) activity.findViewById(R.id.location)).setText("Lounge");
        // Save sends updateDevice with the seq and both edited fields, then shows the success
        // snackbar.
        activity.findViewById(R.id.save).performClick();
        JSONObject data = waitForMessage("updateDevice").getJSONObject("data");
        assertEquals(1, data.getInt("seq"));
        assertEquals("Sofa plug", data.getString("name"));
        assertEquals("Lounge", data.getString("location"));
        snackbar(activity, R.string.device_update_success);
    }

    @Test
    public void deleteAfterConfirmationClosesTheScreen() throws Exception {
        DeviceActivity activity = open(2);
        shadowOf(activity).clickMenuItem(R.id.menu_delete_device);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(2, waitForMessage("delDevice").getJSONObject("data").getInt("seq"));
        snackbar(activity, R.string.device_delete_success);
        // The screen closes after a delay, so the main looper is advanced five seconds before
        // isFinishing is checked.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareSendsTheCheckedUsers() throws Exception {
        DeviceActivity activity = open(2);
        shadowOf(activity).clickMenuItem(R.id.menu_acl);
        idle();
        AuthorizedUsersDialogFragment dialog = null;
        // Scans every fragment for the share dialog. If the menu did not open one, dialog stays
        // null and the click below throws.
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof AuthorizedUsersDialogFragment)
                dialog = (AuthorizedUsersDialogFragment) f;
        // Pressing OK without touching any check box sends the rights as first shown.
        dialog.getDialog().findViewById(R.id.ok).performClick();
        JSONObject data = waitForMessage("changeUserRights").getJSONObject("data");
        assertEquals(2, data.getInt("seq"));
        JSONArray users = data.getJSONArray("users");
        // For device 2, only admin is sent with right 1; every other user in the list is sent with
        // 0.
        for (int i = 0; i < users.length(); i++)
            assertEquals(users.getJSONObject(i).getString("username").equals("admin") ? 1 : 0, users.getJSONObject(i).getInt("right"));
    }

    @Test
    public void alertRuleDialogOrNotObservableNotice() throws Exception {
        DeviceActivity activity = open(1);
        shadowOf(activity).clickMenuItem(R.id.menu_add_alert);
        idle();
        // For device 1 the add-alert dialog is added under the tag DeviceActivity.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("DeviceActivity"));
        // Device 15 is listed on the monitors page; for it no dialog is added and the
        // not-observable notice is shown instead.
        activity = open(15);
        shadowOf(activity).clickMenuItem(R.id.menu_add_alert);
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("DeviceActivity"));
        snackbar(activity, R.string.device_not_observable);
    }

    @Test
    public void thermostatAddAlertShowsTheNotice() throws Exception {
        // Device 7, the thermostat, gets the same notice rather than a dialog.
        DeviceActivity activity = open(7);
        shadowOf(activity).clickMenuItem(R.id.menu_add_alert);
        idle();
        snackbar(activity, R.string.device_not_observable);
    }
}
