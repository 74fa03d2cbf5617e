/*
 * Opens the user screen from the main screen's menu once the client holds two users, then checks
 * its list, the add dialog and deletion. open() keeps the activity in a field so tests can reach
 * its menu and fragments, and row() finds a row by the name it shows. The add and delete tests
 * read the creatUser and delUser messages and wait for the list to grow or shrink.
 */
package dorlario.dorlario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import dorlario.dorlario.chacon.R;
import dorlario.dorlario.data.HubClient;

/** The user screen opened from the main screen's menu, as the admin. */
public class UsersTest extends HubTest {

    /**
     * Set by open() and replaced after recreate(), because recreation builds a new activity
     * instance.
     */
    private UsersActivity activity;

    private RecyclerView open() throws Exception {
        final HubClient client = signIn();
        MainActivity main = open(MainActivity.class, null);
        // Both users must be in the client before the screen opens, so the list starts with two
        // rows.
        waitFor(() -> client.getUsers().size() == 2);
        shadowOf(main).clickMenuItem(R.id.action_users);
        activity = open(UsersActivity.class, shadowOf(main).getNextStartedActivity());
        return (RecyclerView) activity.findViewById(R.id.list);
    }

    /**
     * Walks the adapter positions and compares each row's shown name, returning null when no row
     * matches.
     */
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (((TextView) row.findViewById(R.id.name)).getText().toString().equals(name))
                return row;
        }
        return null;
    }

    @Test
    public void listsUsersWithDeleteOnlyOnOthers() throws Exception {
        RecyclerView list = open();
        assertEquals(2, list.getAdapter().getItemCount());
        // The signed-in admin's own row hides its delete button, while the guest row shows it.
        assertEquals(View.GONE, row(list, "admin").findViewById(R.id.delete).getVisibility());
        assertEquals(View.VISIBLE, row(list, "guest").findViewById(R.id.delete).getVisibility());
    }

    @Test
    public void aRotationOrAMenuShownAgainAddsNothingTwice() throws Exception {
        open();
        // recreate() rebuilds the activity as a rotation would, and exactly one UserListFragment
        // must remain rather than one added per creation.
        activity = controller(activity).recreate().get();
        int lists = 0;
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof UserListFragment)
                lists++;
        assertEquals(1, lists);
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // Preparing the menu twice must still leave one item, so the item is not added on every
        // call.
        activity.onPrepareOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        assertEquals(1, menu.size());
    }

    @Test
    public void saveStaysDisabledUntilNameAndPasswordAreFilled() throws Exception {
        RecyclerView list = open();
        shadowOf(activity).clickMenuItem(R.id.menu_add_user);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        View save = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        EditText name = (EditText) dialog.findViewById(R.id.username);
        EditText password = (EditText) dialog.findViewById(R.id.password);
        assertFalse(save.isEnabled());
        // Each empty required field carries an error while save stays disabled; save enables with
        // only name and password filled, and the email is typed just before saving.
        assertNotNull(name.getError());
        name.setText("carol");
        assertFalse(save.isEnabled());
        assertNotNull(password.getError());
        password.setText("pw");
        assertTrue(save.isEnabled());
        ((EditText) dialog.findViewById(R.id.email)).setText("carol@home.example");
        save.performClick();
        JSONObject data = waitForMessage("creatUser").getJSONObject("data");
        assertEquals("carol", data.getString("username"));
        assertEquals("pw", data.getString("password"));
        // The list then grows to three rows.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
    }

    @Test
    public void userIsDeletedAfterConfirmation() throws Exception {
        RecyclerView list = open();
        row(list, "guest").findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The confirmed delete sends the guest's username, and the guest's row then leaves the
        // list.
        assertEquals("guest", waitForMessage("delUser").getJSONObject("data").getString("username"));
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertNull(row(list, "guest"));
    }
}
