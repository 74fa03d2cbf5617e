/*
 * Walks DeviceWizardActivity by finding views through their visible text, as a user reads the
 * screen, and checks which fragment is in the container and what the hub receives. open() signs in
 * and starts the wizard, and every other helper needs it first. shown() lays the decor view out at
 * 1080 by 1920, so visibility and text lookups match the current fragment. click() waits for a
 * text, then clicks the nearest ancestor that has a click listener; clickId() waits for an id
 * inside the current fragment instead.
 */
package dorlario.dorlario;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;

import dorlario.dorlario.chacon.R;
import dorlario.dorlario.data.HubClient;

/** The add-device wizard, from the brand to the end of the pairing guide. */
public class DeviceWizardTest extends HubTest {
    DeviceWizardActivity activity;

    void open() throws Exception {
        signIn();
        activity = open(DeviceWizardActivity.class, null);
    }

    Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    View find(View v, String text) {
        // A depth-first search in which only shown views count, so text left in a hidden
        // fragment's view is skipped.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    /** The shown view with that text, once the screen is laid out. */
    View shown(String text) {
        // Measures and lays out at a fixed size, so views added since the last pass have their
        // layout.
        View root = activity.getWindow().getDecorView(); root.measure(1080, 1920); root.layout(0,0,1080,1920);
        return find(root, text);
    }

    void click(final String text) throws Exception {
        waitFor(() -> shown(text) != null);
        // Searches again without a new layout, because shown() in the waitFor just laid the screen
        // out.
        View v = find(activity.getWindow().getDecorView(), text);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    void clickId(final int id) throws Exception {
        // The container's fragment may still be changing, so both its view and the id are waited
        // for.
        waitFor(() -> current().getView() != null && current().getView().findViewById(id) != null);
        current().getView().findViewById(id).performClick();
        idle();
    }

    @Test
    public void wholeWalkCreatesTheDeviceAndRunsTheGuideToTheEnd() throws Exception {
        open();
        click("edisio");
        assertTrue(current() instanceof DeviceTypeFragment);
        click("Plug");
        waitFor(() -> current() instanceof DeviceFormFragment);
        ((EditText) current().getView().findViewById(R.id.name)).setText("Lamp");
        ((EditText) current().getView().findViewById(R.id.location)).setText("Hall");
        clickId(R.id.save);
        JSONObject created = waitForMessage("getNewIdDevice");
        // c is 80 on this manual path and 800 on the discovery path.
        assertEquals(80, created.getInt("c"));
        assertEquals("Lamp", created.getJSONObject("data").getString("name"));
        waitFor(() -> current() instanceof MethodSelectionFragment);
        click("automatic");
        waitFor(() -> current() instanceof GuideStepFragment);
        click("Power");
        clickId(R.id.btnNext);
        JSONObject step = waitForMessage("deviceAppairage");
        // The pairing step carries the seq of the device just created, which the client now holds
        // as the selected device.
        assertEquals(HubClient.getInstance(context).getSelectedDevice().getSeq(), step.getJSONObject("data").getInt("seq"));
        waitFor(() -> {
            // Each poll advances the main looper five seconds, so the delayed steps run through to
            // the end.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            return activity.isFinishing();
        });
    }

    @Test
    public void discoveredHardwareGivesItsSerialToTheDevice() throws Exception {
        open();
        click("edisio");
        clickId(R.id.discovery);
        waitFor(() -> current() instanceof DiscoveryFragment);
        waitFor(() -> shown("ED-4F21A0") != null);
        // Back on the screen, the search starts again on an empty list.
        controller(activity).pause().resume();
        // Checked at once after resume, before any search result can come back.
        assertNull(shown("ED-4F21A0"));
        click("ED-4F21A0");
        waitFor(() -> current() instanceof DeviceFormFragment);
        clickId(R.id.save);
        JSONObject created = waitForMessage("getNewIdDevice");
        assertEquals(800, created.getInt("c"));
        // The discovered serial is sent in the data field of the new device.
        assertEquals("ED-4F21A0", created.getJSONObject("data").getString("data"));
    }

    @Test
    public void discoveryFindingNothingGoesBackToTheTypeList() throws Exception {
        open();
        HubClient client = HubClient.getInstance(context);
        // Both dio 2.0 transmitters of the sample hub are already added.
        client.requestNewDeviceIdWithData("dio 2.0", "ampoule variateur", "D2-00A1C3", "a", "b");
        client.requestNewDeviceIdWithData("dio 2.0", "emetteur", "D2-00A1D9", "a", "b");
        click("dio 2.0");
        clickId(R.id.discovery);
        // The discovery request still goes to the hub; when it finds nothing new, the wizard
        // returns to the type list.
        waitForMessage("appairageDecouverte");
        waitFor(() -> current() instanceof DeviceTypeFragment);
    }

    @Test
    public void cloudBrandShowsItsPage() throws Exception {
        open();
        click("nest");
        // The nest brand opens C2cWebFragment instead of the type list.
        waitFor(() -> current() instanceof C2cWebFragment);
    }
}
