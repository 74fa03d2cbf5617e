package dorlario.dorlario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.Switch;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import dorlario.dorlario.chacon.R;
import dorlario.dorlario.data.Device;
import dorlario.dorlario.data.HubClient;
import dorlario.dorlario.data.Scene;

/** Jobs 5, 9 and 10: the main screen's rows, as the admin signed in against the stand-in. */
public class DeviceListFragmentTest extends HubTest {

    private MainActivity signedIn() throws Exception {
        final HubClient client = HubClient.getInstance(context);
        networkUp();
        client.onNetworkChanged(true, null);
        waitFor(() -> client.getState() == 2);
        client.authenticate("admin", "admin", "1234", 1);
        waitFor(() -> client.getState() == 3 && client.getSession().isAdmin());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> list(activity, 0).getAdapter().getItemCount() > 0);
        return activity;
    }

    private static RecyclerView list(MainActivity activity, int mode) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof DeviceListFragment && f.getArguments().getInt("title") == mode)
                return (RecyclerView) f.getView().findViewById(R.id.list);
        throw new AssertionError("no page " + mode);
    }

    @Test
    public void homeGridKeepsTwelveAuthorizedDevicesMostUsedFirst() throws Exception {
        DeviceListFragment.ItemAdapter adapter = (DeviceListFragment.ItemAdapter) list(signedIn(), 0).getAdapter();
        assertEquals(12, adapter.getItemCount());
        assertEquals(7, ((Device) adapter.items.get(0)).seq);
        assertEquals(1, ((Device) adapter.items.get(1)).seq);
    }

    @Test
    public void switchSendsTrigActionAndRowsReload() throws Exception {
        RecyclerView list = list(signedIn(), 0);
        final int reloads = count("dataUnivers");
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(1);
        Switch on = (Switch) row.itemView.findViewById(R.id.switchState);
        on.setPressed(true);
        on.performClick();
        on.setPressed(false);
        JSONObject data = waitForMessage("trigAction").getJSONObject("data");
        assertEquals(1, data.getInt("seq"));
        assertEquals("off", data.getString("param"));
        assertEquals("0", data.getString("valeur"));
        waitFor(() -> count("dataUnivers") > reloads);
    }

    private int count(String name) {
        int n = 0;
        for (JSONObject message : hub.received())
            if (name.equals(message.optString("type")))
                n++;
        return n;
    }

    @Test
    public void playButtonActivatesSceneWithSuccessSnackbar() throws Exception {
        MainActivity activity = signedIn();
        RecyclerView list = list(activity, 1);
        DeviceListFragment.ItemAdapter adapter = (DeviceListFragment.ItemAdapter) list.getAdapter();
        int position = 0;
        while (!(adapter.items.get(position) instanceof Scene))
            position++;
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(list, 2);
        adapter.onBindViewHolder(row, position);
        row.itemView.findViewById(R.id.play).performClick();
        assertEquals(31, waitForMessage("actionScene").getJSONObject("data").getInt("seq"));
        waitFor(() -> {
            TextView text = (TextView) activity.findViewById(R.id.snackbar_text);
            return text != null && text.getText().toString().equals(activity.getString(R.string.success_scenario));
        });
    }
}
