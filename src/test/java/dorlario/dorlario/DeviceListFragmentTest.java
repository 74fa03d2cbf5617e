/*
 * Checks the main screen's four ViewPager pages against the sample hub's data: which seqs each
 * page lists, in what order, and what each row control sends to the hub. By the test names, page 0
 * is the home grid, 1 devices, 2 monitors and 3 scenes. The helpers find a page's RecyclerView by
 * the fragment's title argument and read the adapter's items as seqs. They can also bind a fresh
 * row for any seq, so controls of rows that are not laid out can still be pressed. Sent messages
 * are checked through the hub's received list, either the last one of a type or all trigAction
 * data sorted.
 */
package dorlario.dorlario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.larswerkman.holocolorpicker.ColorPicker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

import dorlario.dorlario.chacon.R;
import dorlario.dorlario.data.Device;
import dorlario.dorlario.data.HubClient;
import dorlario.dorlario.data.Scene;

/** The main screen's pages and rows, as the admin signed in against the stand-in. */
public class DeviceListFragmentTest extends HubTest {

    /**
     * Signs the admin in, then shows the home page.
     */
    private MainActivity signedIn() throws Exception {
        signIn();
        return open(0);
    }

    /** The main screen turned to the page of the given mode, once that page has its rows. */
    private MainActivity open(int mode) throws Exception {
        MainActivity activity = open(MainActivity.class, null);
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(mode);
        // Waiting for at least one row means the hub's data has reached the page's adapter.
        waitFor(() -> list(activity, mode).getAdapter().getItemCount() > 0);
        return activity;
    }

    /**
     * Several page fragments exist at once. The title argument picks the page, and fragments whose
     * view is not created yet are skipped; if none is left, the test fails.
     */
    private static RecyclerView list(MainActivity activity, int mode) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof DeviceListFragment && f.getArguments().getInt("title") == mode && f.getView() != null)
                return (RecyclerView) f.getView().findViewById(R.id.list);
        throw new AssertionError("no page " + mode);
    }

    /** The seqs of a page's rows, in their order. */
    private static List<Integer> seqs(RecyclerView list) {
        List<Integer> seqs = new ArrayList<>();
        for (Object item : ((DeviceListFragment.ItemAdapter) list.getAdapter()).items)
            seqs.add(item instanceof Device ? ((Device) item).seq : ((Scene) item).seq);
        return seqs;
    }

    /** A row bound to the device or scene seq of the page, as the adapter binds it. */
    private static View row(MainActivity activity, int mode, int seq) {
        RecyclerView list = list(activity, mode);
        DeviceListFragment.ItemAdapter adapter = (DeviceListFragment.ItemAdapter) list.getAdapter();
        // The seq must be on the page, since indexOf returns -1 otherwise.
        int position = seqs(list).indexOf(seq);
        // Creating and binding a holder directly gives a working row even for positions the
        // RecyclerView has not laid out.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(list, adapter.getItemViewType(position));
        adapter.onBindViewHolder(row, position);
        return row.itemView;
    }

    @Test
    public void homeGridKeepsTwelveAuthorizedDevicesMostUsedFirst() throws Exception {
        // The first 12 actuators in hub order, sorted by the admin's countAction; no room left for scenes.
        assertEquals(Arrays.asList(7, 1, 3, 2, 11, 5, 9, 4, 8, 12, 6, 10), seqs(list(signedIn(), 0)));
    }

    @Test
    public void homeGridOfAUserHasOnlyHisDevicesAndUsedScenes() throws Exception {
        HubClient client = HubClient.getInstance(context);
        // Signs in as guest by hand, because signIn() only handles the admin.
        client.onNetworkChanged(true, null);
        waitFor(() -> client.getState() == 2);
        client.authenticate("guest", "guest", "1234", 1);
        waitFor(() -> client.getState() == 3);
        // The hub's own button (19) is listed for everyone.
        MainActivity activity = open(0);
        assertEquals(Arrays.asList(7, 1, 3, 19, 31), seqs(list(activity, 0)));
        // Signed out, the grid keeps that button, and a tap on it opens nothing.
        client.logout();
        // After logout the page is refreshed with notifyProgress(0) before its rows are read.
        client.notifyProgress(0);
        assertEquals(Arrays.asList(19), seqs(list(activity, 0)));
        // No assertion follows: these taps pass as long as they throw nothing.
        row(activity, 0, 19).findViewById(R.id.name).performClick();
        row(activity, 0, 19).findViewById(R.id.icon).performClick();
    }

    @Test
    public void devicesPageListsActuatorsThenScenesMostUsedFirst() throws Exception {
        signIn();
        // The devices page adds 13 and 14, which the home grid's limit of twelve leaves out, and
        // then lists the four scenes in the same order as the scenes page.
        assertEquals(Arrays.asList(7, 1, 3, 2, 11, 5, 9, 13, 4, 8, 12, 6, 10, 14, 31, 32, 34, 33), seqs(list(open(1), 1)));
    }

    @Test
    public void monitorsPageListsMonitorsWithTheirLastDay() throws Exception {
        HubClient client = signIn();
        assertEquals(Arrays.asList(17, 15, 16, 18), seqs(list(open(2), 2)));
        // Monitor data arrives after the rows, so it is waited for separately.
        waitFor(() -> client.getMonitorData(15) != null);
        // The sample of 25 hours ago is left out of the chart.
        assertEquals(5, client.getMonitorData(15).size());
    }

    @Test
    public void scenesPageListsScenesMostUsedFirst() throws Exception {
        signIn();
        assertEquals(Arrays.asList(31, 32, 34, 33), seqs(list(open(3), 3)));
    }

    @Test
    public void switchSendsTrigActionAndRowsReload() throws Exception {
        RecyclerView list = list(signedIn(), 0);
        // Counts dataUnivers requests before the press, so the reload can be told apart from the
        // first load.
        final int reloads = count("dataUnivers");
        // Position 1 of the home grid is device 1, from the order 7, 1, 3, ...
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(1);
        press((Switch) row.itemView.findViewById(R.id.switchState));
        JSONObject data = waitForMessage("trigAction").getJSONObject("data");
        assertEquals(1, data.getInt("seq"));
        // The press turns device 1 off, sending param off with value "0".
        assertEquals("off", data.getString("param"));
        assertEquals("0", data.getString("valeur"));
        waitFor(() -> count("dataUnivers") > reloads);
    }

    @Test
    public void eachRowControlSendsItsTrigAction() throws Exception {
        signIn();
        MainActivity activity = open(1);
        // Each row is a separate holder, bound fresh by row().
        View thermostat = row(activity, 1, 7), dimmer = row(activity, 1, 3), colour = row(activity, 1, 5);
        View shutter = row(activity, 1, 9), gate = row(activity, 1, 11), chime = row(activity, 1, 12);
        View boiler = row(activity, 1, 13);
        press((Switch) thermostat.findViewById(R.id.switchState));
        SeekBar bar = (SeekBar) dimmer.findViewById(R.id.dimmingBar);
        bar.setProgress(80);
        // Only the stop-tracking callback sends; exactly one message with int "80" is expected for
        // seq 3.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        ColorPicker picker = (ColorPicker) colour.findViewById(R.id.colorPicker);
        // The colour is sent as decimal r,g,b: rgb(10, 20, 30) becomes "10,20,30".
        picker.getOnColorSelectedListener().onColorSelected(Color.rgb(10, 20, 30));
        for (int id : new int[] {R.id.upButton, R.id.downButton, R.id.stopButton})
            shutter.findViewById(id).performClick();
        gate.findViewById(R.id.pushButton).performClick();
        chime.findViewById(R.id.pushButton).performClick();
        // Thermostat switch: setoffmode with a numeric 7. Shutter up, down and stop send on/1,
        // off/0 and stop/2; the gate sends on/1 and the chime sonne/1.
        List<String> expected = new ArrayList<>(Arrays.asList("{\"seq\":7,\"param\":\"setoffmode\",\"valeur\":7}",
                "{\"seq\":3,\"int\":\"80\"}", "{\"seq\":5,\"color\":\"10,20,30\"}",
                "{\"seq\":9,\"param\":\"on\",\"valeur\":\"1\"}", "{\"seq\":9,\"param\":\"off\",\"valeur\":\"0\"}",
                "{\"seq\":9,\"param\":\"stop\",\"valeur\":\"2\"}", "{\"seq\":11,\"param\":\"on\",\"valeur\":\"1\"}",
                "{\"seq\":12,\"param\":\"sonne\",\"valeur\":\"1\"}"));
        List<String> modes = Arrays.asList("confort", "eco", "vacances", "off");
        // The mode is read from each button's text, and its value is 10 plus its index in modes;
        // eco, for example, gives "11".
        for (int id : new int[] {R.id.boiler0, R.id.boiler1, R.id.boiler2, R.id.boiler3}) {
            TextView button = (TextView) boiler.findViewById(id);
            button.performClick();
            String mode = button.getText().toString();
            expected.add("{\"seq\":13,\"param\":\"" + mode + "\",\"valeur\":\"" + (10 + modes.indexOf(mode)) + "\"}");
        }
        // Both lists are sorted, so the order in which the messages arrive does not matter.
        Collections.sort(expected);
        // Waits until every expected message has arrived before comparing.
        waitFor(() -> trigActions().size() >= expected.size());
        assertEquals(expected, trigActions());
    }

    @Test
    public void aRecycledRowShowsOnlyItsOwnWidget() throws Exception {
        signIn();
        RecyclerView list = list(open(1), 1);
        DeviceListFragment.ItemAdapter adapter = (DeviceListFragment.ItemAdapter) list.getAdapter();
        int thermostat = seqs(list).indexOf(7), dimmer = seqs(list).indexOf(3);
        // One holder is bound to the thermostat, then rebound to the dimmer. Each bind must hide
        // the other kind's widget, which is what recycling relies on.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(list, adapter.getItemViewType(thermostat));
        adapter.onBindViewHolder(row, thermostat);
        assertEquals(View.GONE, row.itemView.findViewById(R.id.dimmingWidget).getVisibility());
        adapter.onBindViewHolder(row, dimmer);
        assertEquals(View.GONE, row.itemView.findViewById(R.id.nestBar).getVisibility());
    }

    @Test
    public void thermostatTargetIsSentOnceTwoSecondsAfterTheLastTap() throws Exception {
        signIn();
        View thermostat = row(open(1), 1, 7);
        // Three taps in quick succession are expected to produce one message only.
        thermostat.findViewById(R.id.nestTargetUp).performClick();
        thermostat.findViewById(R.id.nestTargetUp).performClick();
        thermostat.findViewById(R.id.nestTargetDown).performClick();
        // The time is taken after the last tap; the message must come at least 2000 ms later.
        long tapped = System.currentTimeMillis();
        JSONObject data = waitForMessage("trigAction").getJSONObject("data");
        assertTrue(System.currentTimeMillis() - tapped >= 2000);
        assertEquals("20.5", data.getString("temp"));
        assertEquals(5, data.getInt("valeur"));
        // Exactly one trigAction was received, so the earlier taps were never sent on their own.
        assertEquals(1, count("trigAction"));
    }

    @Test
    public void playButtonActivatesSceneWithSuccessSnackbar() throws Exception {
        signIn();
        MainActivity activity = open(1);
        // The play button of scene 31's row on the devices page.
        row(activity, 1, 31).findViewById(R.id.play).performClick();
        assertEquals(31, waitForMessage("actionScene").getJSONObject("data").getInt("seq"));
        waitFor(() -> {
            TextView text = (TextView) activity.findViewById(R.id.snackbar_text);
            return text != null && text.getText().toString().equals(activity.getString(R.string.success_scenario));
        });
    }

    /**
     * Marks the switch as pressed for the length of the click, as a real touch would.
     */
    private static void press(Switch control) {
        control.setPressed(true);
        control.performClick();
        control.setPressed(false);
    }

    /** The data of the trigAction messages received, without the language, sorted. */
    private List<String> trigActions() {
        List<String> sent = new ArrayList<>();
        for (JSONObject message : hub.received())
            if ("trigAction".equals(message.optString("type"))) {
                JSONObject data = message.optJSONObject("data");
                // lang is removed so that only the action's own fields are compared.
                data.remove("lang");
                sent.add(data.toString());
            }
        Collections.sort(sent);
        return sent;
    }
}
