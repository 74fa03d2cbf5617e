/*
 * Opens each listed screen in turn for the signed-in admin and checks that its views appear and
 * that every visible plain button has text. The screens table gives each activity, an optional
 * extra and the ids of the views it must show. The test waits on shows() until every id is shown
 * and every list has rows, and checkButtons() then walks the whole window's view tree.
 */
package dorlario.dorlario;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;

import java.io.Serializable;
import java.util.ArrayList;

import org.junit.Test;

import dorlario.dorlario.chacon.R;
import dorlario.dorlario.data.HubClient;

/** Every activity of the manifest opens for the signed-in admin and shows its views. */
public class ScreensTest extends HubTest {

    /** Every id shown, and lists with rows. */
    private static boolean shows(Activity activity, int[] ids) {
        for (int id : ids) {
            View view = activity.findViewById(id);
            // A view that is missing or hidden, or whose parent is hidden, means the screen is not
            // ready yet.
            if (view == null || !view.isShown())
                return false;
            // A list with no child views counts as not shown, so the wait continues until rows are
            // laid out.
            if ((view instanceof RecyclerView || view instanceof AdapterView) && ((ViewGroup) view).getChildCount() == 0)
                return false;
        }
        return true;
    }

    /** Every shown button has a word on it. */
    private static void checkButtons(View view) {
        // CompoundButtons such as check boxes and switches are left out, and hidden buttons are
        // skipped as well.
        if (view instanceof Button && !(view instanceof CompoundButton) && view.isShown())
            assertFalse(view.toString(), ((Button) view).getText().toString().trim().isEmpty());
        // Recurses into every child, so buttons at any depth are reached.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                checkButtons(((ViewGroup) view).getChildAt(i));
    }

    @Test
    public void everyActivityOpensAndShowsItsViews() throws Exception {
        networkUp();
        final HubClient client = signIn();
        // activity, extra key, extra value, the views it shows
        Object[][] screens = {
                {MainActivity.class, null, null, new int[]{R.id.toolbar, R.id.tab_layout, R.id.viewpager, R.id.list}},
                {LoginActivity.class, null, null, new int[]{R.id.username, R.id.password, R.id.customer_id, R.id.stay_connected, R.id.login}},
                {DeviceActivity.class, "EXTRA_DEVICE_ID", 1, new int[]{R.id.toolbar, R.id.brand, R.id.type, R.id.name, R.id.location, R.id.creationDate, R.id.save}},
                {ScenarioActivity.class, ScenarioFragment.ARG_SCENARIO_ID, 31, new int[]{R.id.toolbar, R.id.background, R.id.name, R.id.pager, R.id.indicator, R.id.triggerInfo, R.id.add_trigger, R.id.add_action, R.id.list, R.id.save}},
                {ActionWizardActivity.class, "EXTRA_RESTRICTED_DEVICE_IDS", new ArrayList<Integer>(), new int[]{R.id.toolbar, R.id.list}},
                {TriggerTimerWizardActivity.class, null, null, new int[]{R.id.toolbar, R.id.dateStart, R.id.timeStart, R.id.dateEnd, R.id.timeEnd, R.id.weekDaysPicker, R.id.spinner, R.id.validate}},
                {DeviceWizardActivity.class, null, null, new int[]{R.id.toolbar, R.id.list}},
                {HubWizardActivity.class, "EXTRA_HUB_REF", "HUB-0001", new int[]{R.id.toolbar, R.id.method0, R.id.method1}},
                {AlertsActivity.class, null, null, new int[]{R.id.toolbar, R.id.tab_layout, R.id.viewpager, R.id.list}},
                {UsersActivity.class, null, null, new int[]{R.id.toolbar, R.id.content_frame, R.id.list}},
        };
        for (Object[] screen : screens) {
            Intent intent = new Intent(context, (Class<?>) screen[0]);
            // A null value means the screen opens without an extra, and its key is never read.
            if (screen[2] != null)
                intent.putExtra((String) screen[1], (Serializable) screen[2]);
            Activity activity = open(((Class<?>) screen[0]).asSubclass(Activity.class), intent);
            if (activity instanceof MainActivity)
                waitFor(() -> client.getScene(31) != null && client.getDevice(1) != null && client.getUsers().size() == 2);
            try {
                waitFor(() -> shows(activity, (int[]) screen[3]));
            } catch (AssertionError e) {
                // Replaces the error with one that names the activity, so a failure shows which
                // screen it was.
                throw new AssertionError(activity.getClass().getSimpleName() + " does not show its views");
            }
            checkButtons(activity.getWindow().getDecorView());
        }
    }
}
