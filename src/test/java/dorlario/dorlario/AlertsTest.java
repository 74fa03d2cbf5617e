/*
 * Robolectric tests of the alert screen, signed in through HubTest. open() starts MainActivity,
 * waits until HubClient holds 3 old alerts, 2 new alerts and 3 alerteurs, clicks the alerts menu
 * item and starts the intent that click produced. Each test then picks a pager page, acts on
 * RecyclerView rows, checks the JSON message sent with waitForMessage, and waits for the list to
 * shrink.
 */
package dorlario.dorlario;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import dorlario.dorlario.chacon.R;
import dorlario.dorlario.data.HubClient;

/** The alert screen opened from the main screen's menu, as the admin. */
public class AlertsTest extends HubTest {

    private AlertsActivity open() throws Exception {
        final HubClient client = signIn();
        MainActivity main = open(MainActivity.class, null);
        // Clicking the menu only after this data has arrived means the alert pages open with rows
        // already loaded.
        waitFor(() -> client.getOldAlerts().size() == 3 && client.getNewAlerts().size() == 2 && client.getAlerteurs().size() == 3);
        shadowOf(main).clickMenuItem(R.id.action_alerts);
        // getNextStartedActivity returns the intent the menu click launched, which open then
        // starts.
        return open(AlertsActivity.class, shadowOf(main).getNextStartedActivity());
    }

    /**
     * Switches pages without animation and runs idle. It then finds the resumed fragment for the
     * position: page 2 is the WatcherListFragment, and other pages are the AlertListFragment whose
     * title argument equals the position.
     */
    private static RecyclerView page(AlertsActivity activity, int position) {
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(position, false);
        idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f.isResumed() && (position == 2 ? f instanceof WatcherListFragment
                    : f instanceof AlertListFragment && f.getArguments().getInt("title") == position))
                return (RecyclerView) f.getView().findViewById(R.id.list);
        // Reached when no resumed fragment matches, which fails the test.
        throw new AssertionError("no page " + position);
    }

    private static String title(RecyclerView list, int position) {
        // Requires the row to be laid out, because findViewHolderForAdapterPosition gives null for
        // a row without a holder.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void threeTabsAndPendingMeansUnackedHighOldAlertsPlusNewOnes() throws Exception {
        AlertsActivity activity = open();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        assertEquals(activity.getString(R.string.alerts_active), tabs.getTabAt(2).getText().toString());
        RecyclerView pending = page(activity, 0);
        // Three pending rows, with the order checked at rows 0 and 2 by title.
        assertEquals(3, pending.getAdapter().getItemCount());
        assertEquals("Upstairs thermostat offline", title(pending, 0));
        assertEquals("Front door opened", title(pending, 2));
        assertEquals(3, page(activity, 1).getAdapter().getItemCount());
    }

    @Test
    public void ackButtonAcknowledgesAndTheAlertLeavesPending() throws Exception {
        RecyclerView pending = page(open(), 0);
        // Row 2 is the front-door alert, so acknowledging it must send acqAlerte with IDAlerte a1.
        pending.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.ack).performClick();
        assertEquals("a1", waitForMessage("acqAlerte").getJSONObject("data").getString("IDAlerte"));
        waitFor(() -> pending.getAdapter().getItemCount() == 2);
    }

    @Test
    public void swipeAcknowledges() throws Exception {
        RecyclerView pending = page(open(), 0);
        // Reaches the helper's private callback by reflection to swipe without touch events. This
        // assumes the ItemTouchHelper is the list's first item decoration.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(pending.getItemDecorationAt(0)))
                .onSwiped(pending.findViewHolderForAdapterPosition(0), ItemTouchHelper.RIGHT);
        // The rows left are laid out at once, before the hub answers.
        pending.measure(View.MeasureSpec.makeMeasureSpec(pending.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(pending.getHeight(), View.MeasureSpec.EXACTLY));
        pending.layout(pending.getLeft(), pending.getTop(), pending.getRight(), pending.getBottom());
        // The front-door alert, row 2 before the swipe, is now row 1.
        assertEquals("Kitchen window opened", title(pending, 0));
        assertEquals("Front door opened", title(pending, 1));
        // The swiped row 0 is alert a5.
        assertEquals("a5", waitForMessage("acqAlerte").getJSONObject("data").getString("IDAlerte"));
        waitFor(() -> pending.getAdapter().getItemCount() == 2);
    }

    @Test
    public void watcherIsDeletedAfterConfirmation() throws Exception {
        RecyclerView watchers = page(open(), 2);
        assertEquals(3, watchers.getAdapter().getItemCount());
        // A row that showed a device watcher keeps none of its summary for the scene watcher.
        WatcherListFragment.WatcherAdapter adapter = (WatcherListFragment.WatcherAdapter) watchers.getAdapter();
        // One holder created by hand is bound twice, first to a device watcher (row 0) and then to
        // the scene watcher (row 2), so the second bind sees the views the first one filled.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(watchers, 0);
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 2);
        assertEquals("Evening", ((TextView) row.itemView.findViewById(R.id.title)).getText().toString());
        assertEquals("", ((TextView) row.itemView.findViewById(R.id.summary)).getText().toString());
        watchers.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("w1", waitForMessage("delAlerteur").getJSONObject("data").getString("id"));
        // Three watchers before the deletion, two once the list reflects w1's removal.
        waitFor(() -> watchers.getAdapter().getItemCount() == 2);
    }
}
