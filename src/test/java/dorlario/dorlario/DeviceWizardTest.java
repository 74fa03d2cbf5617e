package dorlario.dorlario;

import static org.junit.Assert.*;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import dorlario.dorlario.chacon.R;
import dorlario.dorlario.data.HubClient;

public class DeviceWizardTest extends HubTest {
    DeviceWizardActivity activity;

    void signIn() throws Exception {
        final HubClient client = HubClient.getInstance(context);
        client.onNetworkChanged(true, null);
        waitFor(() -> client.getState() == 2);
        client.authenticate("admin", "admin", "1234", 1);
        waitFor(() -> client.getState() == 3 && client.getSession().getUserId() != null);
        activity = Robolectric.buildActivity(DeviceWizardActivity.class).setup().get();
    }

    Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    void click(final String text) throws Exception {
        waitFor(() -> { View root = activity.getWindow().getDecorView(); root.measure(1080, 1920); root.layout(0,0,1080,1920); return find(root, text) != null; });
        View v = find(activity.getWindow().getDecorView(), text);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    void clickId(final int id) throws Exception {
        waitFor(() -> current().getView() != null && current().getView().findViewById(id) != null);
        current().getView().findViewById(id).performClick();
        idle();
    }

    @Test
    public void walk() throws Exception {
        signIn();
        click("edisio");
        assertTrue(current() instanceof DeviceTypeFragment);
        click("Plug");
        waitFor(() -> current() instanceof DeviceFormFragment);
        ((EditText) current().getView().findViewById(R.id.name)).setText("Lamp");
        ((EditText) current().getView().findViewById(R.id.location)).setText("Hall");
        clickId(R.id.save);
        JSONObject m = waitForMessage("getNewIdDevice");
        System.out.println("SENT " + m);
        waitFor(() -> current() instanceof MethodSelectionFragment);
        click("automatic");
        waitFor(() -> current() instanceof GuideStepFragment);
        click("Power");
        clickId(R.id.btnNext);
        waitFor(() -> find(activity.getWindow().getDecorView(), "Pairing") != null);
        JSONObject a = waitForMessage("deviceAppairage");
        System.out.println("SENT " + a);
        waitFor(() -> activity.isFinishing());
        System.out.println("RECEIVED " + hub.received().size());
        for (JSONObject r : hub.received()) System.out.println("  " + r.optInt("c") + " " + r.optString("type"));
    }

    @Test
    public void discovery() throws Exception {
        signIn();
        click("edisio");
        clickId(R.id.discovery);
        waitFor(() -> current() instanceof DiscoveryFragment);
        waitForMessage("appairageDecouverte");
        Thread.sleep(1000); idle();
        for (JSONObject r : hub.received()) System.out.println("  D " + r.optInt("c") + " " + r.optString("type"));
        System.out.println("FOUND " + HubClient.getInstance(context).getDiscoveredDevices().size());
        android.support.v7.widget.RecyclerView rv = current().getView().findViewById(R.id.list);
        System.out.println("RV " + rv.getAdapter().getItemCount() + " vis " + rv.getVisibility() + " children " + rv.getChildCount() + " h " + rv.getHeight());
        click("ED-4F21A0");
        waitFor(() -> current() instanceof DeviceFormFragment);
        clickId(R.id.save);
        JSONObject m = waitForMessage("getNewIdDevice");
        System.out.println("SENT " + m);
        assertEquals(800, m.getInt("c"));
        waitFor(() -> current() instanceof MethodSelectionFragment);
    }

    @Test
    public void discoveryNone() throws Exception {
        signIn();
        click("dio 2.0");
        clickId(R.id.discovery);
        waitFor(() -> current() instanceof DiscoveryFragment);
        click("D2-00A1C3");
        activity.onBackPressed(); idle();
        waitFor(() -> current() instanceof DiscoveryFragment);
        clickId(R.id.selectInList);
        waitFor(() -> current() instanceof DeviceTypeFragment);
        System.out.println("BACKSTACK " + activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void nothingFound() throws Exception {
        signIn();
        HubClient client = HubClient.getInstance(context);
        client.requestNewDeviceIdWithData("dio 2.0", "ampoule variateur", "D2-00A1C3", "a", "b");
        client.requestNewDeviceIdWithData("dio 2.0", "emetteur", "D2-00A1D9", "a", "b");
        Thread.sleep(500); idle();
        click("dio 2.0");
        clickId(R.id.discovery);
        for (int i = 0; i < 20; i++) { Thread.sleep(100); idle(); System.out.println("CUR " + current() + " " + activity.getSupportFragmentManager().getBackStackEntryCount()); }
        for (JSONObject r : hub.received()) System.out.println("  D " + r.optInt("c") + " " + r.optString("type"));
        System.out.println("BACKSTACK2 " + activity.getSupportFragmentManager().getBackStackEntryCount() + " " + current());
    }

    @Test
    public void previous() throws Exception {
        signIn();
        click("dio 1.0");
        click("Plug");
        waitFor(() -> current() instanceof DeviceFormFragment);
        clickId(R.id.save);
        waitFor(() -> current() instanceof GuideStepFragment);
        clickId(R.id.btnNext);
        waitFor(() -> ((GuideStepFragment) current()).getArguments().getInt("index") == 1);
        clickId(R.id.btnPrevious);
        waitFor(() -> ((GuideStepFragment) current()).getArguments().getInt("index") == 0);
        clickId(R.id.btnPrevious);
        waitFor(() -> current() instanceof DeviceTypeFragment);
        System.out.println("BACKSTACK3 " + activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void cloud() throws Exception {
        signIn();
        click("nest");
        waitFor(() -> current() instanceof C2cWebFragment);
    }
}
