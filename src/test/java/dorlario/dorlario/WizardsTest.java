/*
 * Drives the scenario screen of scenes 31 and 34 through its trigger and action wizards under
 * Robolectric. Each test opens ScenarioActivity with open(seq) and starts a wizard, either through
 * trigger or through the add_action button. It then works the wizard's views and hands the result
 * back with result(activity, wizard). Last, it checks the scenario screen's text, or the scene
 * data in the updScene message awaited after a save. Robolectric shadows supply the wizards'
 * result intents. When two wizards are started from the same screen,
 * getNextStartedActivityForResult is called between them.
 */
package dorlario.dorlario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dpro.widgets.WeekdaysPicker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import dorlario.dorlario.chacon.R;
import dorlario.dorlario.data.Device;
import dorlario.dorlario.data.HubClient;

/** The scenario screen's two wizards, TriggerTimerWizardActivity and ActionWizardActivity, as it starts them. */
public class WizardsTest extends HubTest {

    /**
     * Signs in and opens MainActivity, then waits until the client holds scene seq and device 18,
     * so ScenarioActivity starts with its scene already loaded; the scene id travels in the
     * ARG_SCENARIO_ID extra.
     */
    private ScenarioActivity open(int seq) throws Exception {
        networkUp();
        final HubClient client = signIn();
        open(MainActivity.class, null);
        waitFor(() -> client.getScene(seq) != null && client.getDevice(18) != null);
        Intent intent = new Intent(context, ScenarioActivity.class).putExtra(ScenarioFragment.ARG_SCENARIO_ID, seq);
        return open(ScenarioActivity.class, intent);
    }

    /** The trigger picker's choice (timer or event) opens its wizard. */
    private <T extends Activity> T trigger(ScenarioActivity activity, int choice, Class<T> type) {
        activity.findViewById(R.id.add_trigger).performClick();
        // idle() runs pending main-thread work, so the picker dialog exists before it is looked up
        // by the tag "ScenarioFragment"; the second idle() does the same for the wizard that the
        // click starts.
        idle();
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ScenarioFragment")).getView().findViewById(choice).performClick();
        idle();
        return started(activity, type);
    }

    /**
     * The view must be a TextView, or the cast throws ClassCastException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Row i of the table holds what spinner position i must give: the delay and unit in the
     * wizard's result extras, and the label shown first in the spinner and then in the scene's
     * triggerInfo. Position 4, for instance, must give 1 and "hours" with the every-hour label. A
     * fresh wizard is opened for each row from the same scenario screen.
     */
    @Test
    public void repeatPositionsGiveTheirDelayUnitAndLabel() throws Exception {
        ScenarioActivity activity = open(31);
        // Columns are the expected EXTRA_REPEAT_DELAY, EXTRA_REPEAT_UNIT and label resource; the
        // row index doubles as the spinner position, so rows must follow the spinner's order.
        Object[][] table = {
                {0, "minutes", R.string.trigger_timer_repeat_no},
                {1, "minutes", R.string.trigger_timer_repeat_every_minute},
                {5, "minutes", R.string.trigger_timer_repeat_every_5_minutes},
                {15, "minutes", R.string.trigger_timer_repeat_every_15_minutes},
                {1, "hours", R.string.trigger_timer_repeat_every_hour},
                {24, "hours", R.string.trigger_timer_repeat_every_day},
        };
        for (int position = 0; position < table.length; position++) {
            TriggerTimerWizardActivity wizard = trigger(activity, R.id.trigger_timer, TriggerTimerWizardActivity.class);
            Spinner spinner = (Spinner) wizard.findViewById(R.id.spinner);
            spinner.setSelection(position);
            String label = activity.getString((Integer) table[position][2]);
            assertEquals(label, spinner.getSelectedItem().toString());
            wizard.findViewById(R.id.validate).performClick();
            // getIntExtra answers -1 when the extra is missing, which no row expects; the boxed
            // Integer from the table is compared with the boxed int.
            assertEquals(table[position][0], shadowOf(wizard).getResultIntent().getIntExtra("EXTRA_REPEAT_DELAY", -1));
            assertEquals(table[position][1], shadowOf(wizard).getResultIntent().getStringExtra("EXTRA_REPEAT_UNIT"));
            // Once the result reaches the scenario screen, its triggerInfo must show the same
            // label the spinner showed.
            result(activity, wizard);
            assertEquals(label, text(activity, R.id.triggerInfo));
        }
    }

    /**
     * Sets the start and end dates and times through the picker dialogs, ticks two weekdays and
     * saves, then compares the scene sent in updScene at minute precision.
     */
    @Test
    public void timerDatesTimesAndWeekdaysReachTheScene() throws Exception {
        ScenarioActivity activity = open(31);
        TriggerTimerWizardActivity wizard = trigger(activity, R.id.trigger_timer, TriggerTimerWizardActivity.class);
        // Each row is a view id followed by the values to set: year, 0-based month and day for a
        // date (2027, 0, 10 is 10 January 2027), or hour and minute for a time.
        int[][] picks = {{R.id.dateStart, 2027, 0, 10}, {R.id.timeStart, 7, 30}, {R.id.dateEnd, 2027, 1, 20}, {R.id.timeEnd, 22, 15}};
        for (int[] pick : picks) {
            wizard.findViewById(pick[0]).performClick();
            idle();
            DialogInterface dialog = (DialogInterface) ShadowDialog.getLatestDialog();
            // The dialog's class decides which update applies, so a date id must open a
            // DatePickerDialog and a time id a TimePickerDialog, or the cast fails.
            if (dialog instanceof DatePickerDialog)
                ((DatePickerDialog) dialog).updateDate(pick[1], pick[2], pick[3]);
            else
                ((TimePickerDialog) dialog).updateTime(pick[1], pick[2]);
            ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
        // The start time is shown zero-padded, so 7:30 appears as "07:30".
        assertEquals("07:30", text(wizard, R.id.timeStart));
        WeekdaysPicker days = (WeekdaysPicker) wizard.findViewById(R.id.weekDaysPicker);
        // Children 0 and 4 of the picker are toggled. The days they stand for are read back from
        // the picker rather than assumed, and only their count, 2, is asserted before comparing
        // them with what was sent.
        days.getChildAt(0).performClick();
        days.getChildAt(4).performClick();
        List<Integer> selected = days.getSelectedDays();
        wizard.findViewById(R.id.validate).performClick();
        result(activity, wizard);
        activity.findViewById(R.id.save).performClick();
        JSONObject data = waitForMessage("updScene").getJSONObject("data");
        assertEquals("time", data.getString("typeTriggeur"));
        // Both sides are whole minutes: the local calendar time in milliseconds divided by 60000,
        // and triggeur divided by 60, so triggeur is in seconds; integer division drops any
        // leftover seconds.
        assertEquals(new GregorianCalendar(2027, 0, 10, 7, 30).getTimeInMillis() / 60000, data.getLong("triggeur") / 60);
        assertEquals(new GregorianCalendar(2027, 1, 20, 22, 15).getTimeInMillis() / 60000, data.getLong("triggeurEnd") / 60);
        assertEquals(2, selected.size());
        // JSONArray.toString prints [a,b] without spaces while List.toString prints [a, b], so the
        // commas are widened to compare both values and order.
        assertEquals(selected.toString(), data.getJSONArray("activatOnDays").toString().replace(",", ", "));
    }

    /**
     * The action wizard is recreated right after it starts and must keep its title. The timer
     * wizard is recreated with its time dialog open, and that dialog's OK must still fill the
     * recreated wizard's timeStart.
     */
    @Test
    public void wizardsComeBackWholeAfterARotation() throws Exception {
        ScenarioActivity activity = open(31);
        activity.findViewById(R.id.add_action).performClick();
        ActionWizardActivity actions = controller(started(activity, ActionWizardActivity.class)).recreate().get();
        assertEquals(actions.getString(R.string.action_add), actions.getSupportActionBar().getTitle().toString());
        // Takes the action wizard's start off Robolectric's queue of started activities, so it is
        // not the one read when the timer wizard starts.
        shadowOf(activity).getNextStartedActivityForResult();
        TriggerTimerWizardActivity timer = trigger(activity, R.id.trigger_timer, TriggerTimerWizardActivity.class);
        timer.findViewById(R.id.timeStart).performClick();
        idle();
        timer = controller(timer).recreate().get();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(7, 30);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("07:30", text(timer, R.id.timeStart));
    }

    /** The seqs the wizard's device list offers, in its order. */
    private static List<Integer> offered(ActionWizardActivity wizard) {
        // Each adapter item is cast to Device; an item of another class would throw
        // ClassCastException.
        Adapter adapter = ((ListView) wizard.findViewById(R.id.list)).getAdapter();
        List<Integer> seqs = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
            seqs.add(((Device) adapter.getItem(i)).getSeq());
        return seqs;
    }

    /**
     * Compares the device lists offered for an event trigger and for an action. It then picks the
     * seventh action device, 9, and its second function, labelled "Up", and checks the action that
     * is saved.
     */
    @Test
    public void actionWizardOffersUnusedDevicesThenTheirKnownFunctions() throws Exception {
        // Scene 34: action on device 2, event trigger on device 17; 7 and 8 are nest thermostats.
        ScenarioActivity activity = open(34);
        // The event choice of the trigger picker starts ActionWizardActivity as well.
        ActionWizardActivity wizard = trigger(activity, R.id.trigger_event, ActionWizardActivity.class);
        // By name; sensors 15, 16 and 18 only as triggers (known functions), not as actions (no scene flag).
        assertEquals(Arrays.asList(14, 10, 6, 3, 12, 11, 9, 18, 5, 1, 15, 13, 16, 4), offered(wizard));
        shadowOf(activity).getNextStartedActivityForResult();
        activity.findViewById(R.id.add_action).performClick();
        wizard = started(activity, ActionWizardActivity.class);
        // The action list is the trigger list without 18, 15 and 16, in the same order.
        assertEquals(Arrays.asList(14, 10, 6, 3, 12, 11, 9, 5, 1, 13, 4), offered(wizard));
        ListView list = (ListView) wizard.findViewById(R.id.list);
        // Row 6 of the list above is device 9. A row view is built from the adapter and its name
        // is clicked, which replaces the list's items with that device's functions.
        list.getAdapter().getView(6, null, list).findViewById(R.id.name).performClick();
        idle();
        // After idle(), the list is looked up again before its functions are read.
        list = (ListView) wizard.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount()); // "stop" is no known function
        View up = list.getAdapter().getView(1, null, list);
        assertEquals("Up", ((TextView) up.findViewById(R.id.name)).getText().toString());
        up.findViewById(R.id.name).performClick();
        result(activity, wizard);
        activity.findViewById(R.id.save).performClick();
        // Index 1 is the new action, placed after the scene's action on device 2; the "Up" row is
        // saved as the function name "on".
        JSONObject action = waitForMessage("updScene").getJSONObject("data").getJSONArray("devices").getJSONObject(1);
        assertEquals(9, action.getInt("seq"));
        assertEquals("on", action.getString("nameaction"));
    }
}
