/*
 * Checks the main screen's hub and log pages after the admin signs in, along with the Wi-Fi wizard
 * that a hub row starts. page() signs in, opens MainActivity, switches the pager and returns the
 * list of the matching fragment. It keeps the activity in main so that wizard() can read the
 * intent the row click started. The wizard tests either send the typed network in a configWifi
 * message or end at once for WPS. The log test sets the default zone and both formatter zones
 * around its checks.
 */
package dorlario.dorlario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import dorlario.dorlario.chacon.R;
import dorlario.dorlario.utils.DateUtils;

/** The hub list, the hub Wi-Fi wizard opened from a hub row, and the activity log. */
public class HubsTest extends HubTest {
    /**
     * Set by page() and read by wizard() to get the intent started from the main screen.
     */
    private MainActivity main;

    /** The main screen of the signed-in admin, on the given page (4 hubs, 5 log). */
    private RecyclerView page(int position) throws Exception {
        signIn();
        main = open(MainActivity.class, null);
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(position, false);
        idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof HubListFragment && position == 4 || f instanceof LogFragment && position == 5)
                return (RecyclerView) f.getView().findViewById(R.id.list);
        throw new AssertionError("no page " + position);
    }

    @Test
    public void hubListShowsEachHubsColourAndRefreshes() throws Exception {
        RecyclerView list = page(4);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        for (int i = 0; i < 2; i++) {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            String ref = ((TextView) row.itemView.findViewById(R.id.reference)).getText().toString();
            // HUB-0001 is expected in green and the other hub in red; a row with any other
            // reference would also expect red.
            int colour = ContextCompat.getColor(context, ref.equals("HUB-0001") ? R.color.light_green_500 : R.color.red_500);
            // Tinted in its shape, not painted over its whole square.
            assertEquals(new PorterDuffColorFilter(colour, PorterDuff.Mode.SRC_ATOP),
                    ((ImageView) row.itemView.findViewById(R.id.state)).getColorFilter());
        }
        // Two or more gethubstate messages show that the hub state was requested again after the
        // first load.
        waitFor(() -> count("gethubstate") >= 2);
    }

    /** Opens the wizard the way a hub row does. */
    private HubWizardActivity wizard() throws Exception {
        RecyclerView list = page(4);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        String ref = ((TextView) row.itemView.findViewById(R.id.reference)).getText().toString();
        // The click on the root view should start the wizard; getNextStartedActivity returns that
        // intent, which open() then uses.
        row.itemView.findViewById(R.id.root).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        HubWizardActivity activity = open(HubWizardActivity.class, intent);
        // The toolbar title must match the reference of the clicked row, so the reference has to
        // travel in the intent.
        assertEquals(ref, ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        return activity;
    }

    @Test
    public void manualStepSendsSsidAndKeyAndClosesOnSuccess() throws Exception {
        HubWizardActivity activity = wizard();
        // method1 picks the manual step, whose ssid and key fields are filled below.
        activity.findViewById(R.id.method1).performClick();
        idle();
        ((EditText) activity.findViewById(R.id.ssid)).setText("home");
        ((EditText) activity.findViewById(R.id.key)).setText("secret");
        activity.findViewById(R.id.save).performClick();
        JSONObject data = waitForMessage("configWifi").getJSONObject("data");
        assertEquals("home", data.getString("ssid"));
        // The key goes out under mdp inside the message's data object.
        assertEquals("secret", data.getString("mdp"));
        waitFor(() -> {
            TextView text = (TextView) activity.findViewById(R.id.snackbar_text);
            return text != null && text.getText().toString().equals(activity.getString(R.string.hub_wifi_success));
        });
        // Runs the main looper five seconds ahead so that a finish delayed after the success
        // snackbar can happen.
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wpsStepEndsTheWizard() throws Exception {
        HubWizardActivity activity = wizard();
        activity.findViewById(R.id.method0).performClick();
        idle();
        // With method0, save finishes the activity at once and no configWifi message is sent.
        activity.findViewById(R.id.save).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(0, count("configWifi"));
    }

    @Test
    public void logShowsWhoDidWhatWithLabelPerType() throws Exception {
        // In a zone with summer time, a winter date shows at UTC+1.
        TimeZone zone = TimeZone.getDefault(), paris = TimeZone.getTimeZone("Europe/Paris");
        TimeZone.setDefault(paris);
        // The formatters keep their own zone, so setting only the default would leave them on the
        // old one.
        DateUtils.isoFormat.setTimeZone(paris);
        DateUtils.displayFormat.setTimeZone(paris);
        try {
            checkLog();
        } finally {
            TimeZone.setDefault(zone);
            DateUtils.isoFormat.setTimeZone(zone);
            DateUtils.displayFormat.setTimeZone(zone);
        }
    }

    private void checkLog() throws Exception {
        RecyclerView list = page(5);
        // The sample's entry without an action is left out.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Newest first: an unknown type shows its raw name, a known one its label.
        TextView unknown = (TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.actionType);
        TextView known = (TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.actionType);
        assertEquals("resetHub", unknown.getText().toString());
        assertEquals(context.getString(R.string.log_trigAction), known.getText().toString());
        // Row 1 also shows who acted and, on the next line, the time in day/month/year hour:minute
        // form as seen in Paris.
        assertEquals("admin", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.username)).getText().toString());
        assertEquals("15/12/2026 19:02", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.date)).getText().toString());
    }
}
