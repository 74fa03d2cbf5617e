/*
 * Drives the scenario screen as the admin, either for a new scenario or for an existing scene, and
 * checks the JSON that each save, delete or menu dialog sends. open() waits for scene and user
 * data and then starts ScenarioActivity from the main screen. dialog(), tap() and action() click
 * through the picker dialogs and the action wizard, and result() is then called with the scenario
 * screen and the wizard. Each test reads the data of the sent message, and the save and delete
 * tests also wait for the screen to finish.
 */
package dorlario.dorlario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.function.Predicate;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import dorlario.dorlario.chacon.R;
import dorlario.dorlario.data.Device;
import dorlario.dorlario.data.HubClient;

/** The scenario screen, new from the main menu or opened for a scene, as the admin. */
public class ScenarioTest extends HubTest {

    /**
     * A seq of 0 opens a new scenario from the main menu; any other seq opens that scene through
     * ScenarioActivity.start.
     */
    private ScenarioActivity open(int seq) throws Exception {
        final HubClient client = signIn();
        MainActivity main = open(MainActivity.class, null);
        // Waits until scene 34 and two users are in the client, so the screen opens on loaded
        // data.
        waitFor(() -> client.getScene(34) != null && client.getUsers().size() == 2);
        if (seq == 0)
            shadowOf(main).clickMenuItem(R.id.action_new_scenario);
        else
            ScenarioActivity.start(main, seq);
        // Both branches start the activity from main, so the next intent main started is the one
        // to open.
        return open(ScenarioActivity.class, shadowOf(main).getNextStartedActivity());
    }

    /** The dialog the fragment shows (tagged with the fragment's class name), its view. */
    private static ViewGroup dialog(ScenarioActivity activity, int opener) {
        activity.findViewById(opener).performClick();
        idle();
        return (ViewGroup) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ScenarioFragment")).getView();
    }

    /** Taps the row of the wizard's current list whose item passes. */
    private static void tap(ActionWizardActivity wizard, Predicate<Object> item) {
        ListView list = (ListView) wizard.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView().findViewById(R.id.list);
        Adapter adapter = list.getAdapter();
        // Every matching row is clicked, not only the first, and a predicate that matches none
        // clicks nothing.
        for (int i = 0; i < adapter.getCount(); i++)
            if (item.test(adapter.getItem(i)))
                adapter.getView(i, null, list).findViewById(R.id.name).performClick();
        idle();
    }

    /**
     * Adds one action: the wizard's first list holds devices and is matched by seq, and its second
     * list holds that device's functions and is matched by name.
     */
    private void action(ScenarioActivity activity, int seq, String function) {
        activity.findViewById(R.id.add_action).performClick();
        ActionWizardActivity wizard = started(activity, ActionWizardActivity.class);
        tap(wizard, d -> ((Device) d).getSeq() == seq);
        tap(wizard, f -> ((Device.DeviceFunction) f).name.equals(function));
        result(activity, wizard);
    }

    private static String text(ScenarioActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void createWithTwoActionsTimerAndBackgroundSendsCreateSceneAndCloses() throws Exception {
        ScenarioActivity activity = open(0);
        ((EditText) activity.findViewById(R.id.name)).setText("Movie night");
        ((GridView) dialog(activity, R.id.background).findViewById(R.id.grid)).performItemClick(null, 5, 5);
        action(activity, 1, "on");
        action(activity, 3, "off");
        // The timer choice of the trigger dialog starts TriggerTimerWizardActivity.
        dialog(activity, R.id.add_trigger).findViewById(R.id.trigger_timer).performClick();
        idle();
        TriggerTimerWizardActivity timer = started(activity, TriggerTimerWizardActivity.class);
        ((ViewGroup) timer.findViewById(R.id.weekDaysPicker)).getChildAt(1).performClick();
        ((Spinner) timer.findViewById(R.id.spinner)).setSelection(5);
        timer.findViewById(R.id.validate).performClick();
        result(activity, timer);
        assertEquals(activity.getString(R.string.trigger_timer_repeat_every_day), text(activity, R.id.triggerInfo));
        activity.findViewById(R.id.save).performClick();
        JSONObject data = waitForMessage("createScene").getJSONObject("data");
        assertEquals("Movie night", data.getString("name"));
        assertEquals("scn5off", data.getString("icon"));
        // One entry per added action, for devices 1 and 3.
        assertEquals(2, data.getJSONArray("devices").length());
        assertEquals("time", data.getString("typeTriggeur"));
        assertEquals(1, data.getJSONArray("activatOnDays").length());
        assertEquals("hours", data.getJSONArray("recurrence").getJSONObject(0).getString("typeRec"));
        waitFor(activity::isFinishing);
    }

    @Test
    public void editNameAndEventTriggerSendsUpdScene() throws Exception {
        ScenarioActivity activity = open(34);
        // Scene 34 starts with this event trigger, which the new one replaces.
        assertEquals("Front door (Open)", text(activity, R.id.triggerInfo));
        ((EditText) activity.findViewById(R.id.name)).setText("Home again");
        dialog(activity, R.id.add_trigger).findViewById(R.id.trigger_event).performClick();
        idle();
        ActionWizardActivity wizard = started(activity, ActionWizardActivity.class);
        tap(wizard, d -> ((Device) d).getSeq() == 18);
        // The function is matched by its raw name fermé, the same value later sent as triggeur.
        tap(wizard, f -> ((Device.DeviceFunction) f).name.equals("fermé"));
        result(activity, wizard);
        assertEquals("Kitchen window (Closed)", text(activity, R.id.triggerInfo));
        activity.findViewById(R.id.save).performClick();
        JSONObject data = waitForMessage("updScene").getJSONObject("data");
        // An edit sends updScene with the scene's seq, whereas a new scenario sends createScene.
        assertEquals(34, data.getInt("seq"));
        assertEquals("Home again", data.getString("name"));
        assertEquals("evenement", data.getString("typeTriggeur"));
        assertEquals(18, data.getInt("triggeurDevice"));
        assertEquals("fermé", data.getString("triggeur"));
        waitFor(activity::isFinishing);
    }

    @Test
    public void temperatureTriggerFromTheWizardsResult() throws Exception {
        ScenarioActivity activity = open(31);
        dialog(activity, R.id.add_trigger).findViewById(R.id.trigger_event).performClick();
        idle();
        ActionWizardActivity wizard = started(activity, ActionWizardActivity.class);
        // Jumps straight to device 16 instead of tapping it, and the temperature pickers read
        // below then become available.
        wizard.showDevice(16);
        idle();
        ((NumberPicker) wizard.findViewById(R.id.temperaturePicker)).setValue(25);
        ((NumberPicker) wizard.findViewById(R.id.temperatureOperatorPicker)).setValue(2);
        wizard.findViewById(R.id.validate).performClick();
        result(activity, wizard);
        assertEquals("Outdoor probe (> 25 °C)", text(activity, R.id.triggerInfo));
        activity.findViewById(R.id.save).performClick();
        JSONObject data = waitForMessage("updScene").getJSONObject("data");
        assertEquals("temperature", data.getString("typeTriggeur"));
        assertEquals("25", data.getString("triggeur"));
        assertEquals("sup", data.getString("triggeurParam"));
    }

    @Test
    public void deleteAfterConfirmationSendsDelSceneAndCloses() throws Exception {
        ScenarioActivity activity = open(32);
        shadowOf(activity).clickMenuItem(R.id.menu_delete_scenario);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(32, waitForMessage("delScene").getJSONObject("data").getInt("seq"));
        waitFor(activity::isFinishing);
    }

    @Test
    public void sceneUsersAndAlertRuleFromTheMenu() throws Exception {
        ScenarioActivity activity = open(31);
        shadowOf(activity).clickMenuItem(R.id.menu_acl);
        idle();
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ScenarioFragment")).getView().findViewById(R.id.ok).performClick();
        JSONObject rights = waitForMessage("changeUserRights").getJSONObject("data");
        assertEquals("scene", rights.getString("type"));
        assertEquals(31, rights.getInt("seq"));
        shadowOf(activity).clickMenuItem(R.id.menu_add_alert);
        idle();
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ScenarioFragment")).getView().findViewById(R.id.ok).performClick();
        JSONObject rule = waitForMessage("setAlerteur").getJSONObject("data");
        assertEquals("scene", rule.getString("type"));
        // The alert rule names the scene in its Init field.
        assertEquals(31, rule.getInt("Init"));
    }
}
