/*
 * Follows the launcher flow: MainActivity with no session finishes and starts LoginActivity, where
 * the typed credentials either sign in and open the main screen or are refused.
 * signInFromLauncher() chains openLogin() and typeAndSend() and then opens the main screen from
 * the intent the login screen started. Later tests build on it to check resuming by token, signing
 * out, the menu's screens and the pager's pages. Session state is read from the HubClient instance
 * and from the default shared preferences.
 */
package dorlario.dorlario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

import dorlario.dorlario.chacon.R;
import dorlario.dorlario.data.HubClient;

/** Sign in, resume, sign out and the main screen's pages, from the launcher activity. */
public class StartTest extends HubTest {

    /**
     * Returns the intent this activity last started, or null when it started none; the asserts
     * rely on both outcomes.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The launcher without a session leads to the login screen. */
    private LoginActivity openLogin() throws Exception {
        MainActivity main = open(MainActivity.class, null);
        networkUp();
        // With no session the main screen closes itself, and the intent it started must target
        // LoginActivity.
        assertTrue(main.isFinishing());
        Intent login = next(main);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        return open(LoginActivity.class, login);
    }

    private void typeAndSend(LoginActivity login, String password) {
        ((EditText) login.findViewById(R.id.username)).setText("admin");
        ((EditText) login.findViewById(R.id.password)).setText(password);
        ((EditText) login.findViewById(R.id.customer_id)).setText("1234");
        login.findViewById(R.id.login).performClick();
    }

    private MainActivity signInFromLauncher() throws Exception {
        final LoginActivity login = openLogin();
        // Password admin is the accepted one, while the refused test sends wrong.
        typeAndSend(login, "admin");
        waitFor(() -> login.isFinishing());
        MainActivity main = open(MainActivity.class, next(login));
        // The main screen opened after sign-in starts nothing further, such as a second trip to
        // the login screen.
        assertNull(next(main));
        return main;
    }

    @Test
    public void signInStoresTheSessionAndOpensTheMainScreen() throws Exception {
        MainActivity main = signInFromLauncher();
        HubClient client = HubClient.getInstance(context);
        assertEquals("admin", client.getSession().getUsername());
        assertTrue(client.getSession().isAdmin());
        // State 3 is what the client reports after this sign-in and again after a token resume.
        assertEquals(3, client.getState());
        assertFalse(main.isFinishing());
        // The stored customer id fills the field on the next sign-in.
        LoginActivity again = open(LoginActivity.class, null);
        ((EditText) again.findViewById(R.id.username)).setText("admin");
        assertEquals("1234", ((EditText) again.findViewById(R.id.customer_id)).getText().toString());
    }

    @Test
    public void refusedSignInKeepsTheLoginScreenAndSaysSo() throws Exception {
        final LoginActivity login = openLogin();
        typeAndSend(login, "wrong");
        waitFor(() -> login.findViewById(R.id.snackbar_text) != null);
        assertEquals(login.getString(R.string.login_refused),
                ((TextView) login.findViewById(R.id.snackbar_text)).getText().toString());
        assertFalse(login.isFinishing());
        assertNull(next(login));
        assertNull(HubClient.getInstance(context).getSession());
    }

    @Test
    public void storedSessionResumesWithoutTheLoginScreen() throws Exception {
        MainActivity first = signInFromLauncher();
        first.finish();
        // Disconnects and resets the client; the next main screen is then expected to send
        // authenticatebytoken and load devices without finishing.
        HubClient.getInstance(context).disconnect();
        resetClient();
        MainActivity main = open(MainActivity.class, null);
        networkUp();
        waitForMessage("authenticatebytoken");
        waitFor(() -> HubClient.getInstance(context).getDevices().size() > 0);
        assertFalse(main.isFinishing());
        assertNull(next(main));
        assertEquals(3, HubClient.getInstance(context).getState());
    }

    @Test
    public void signOutDropsTheSessionAndShowsTheLoginScreen() throws Exception {
        MainActivity main = signInFromLauncher();
        shadowOf(main).clickMenuItem(R.id.action_logout);
        idle();
        HubClient client = HubClient.getInstance(context);
        assertNull(client.getSession());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).contains("token"));
        assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
    }

    @Test
    public void theMenuOpensTheOtherScreens() throws Exception {
        MainActivity main = signInFromLauncher();
        int[] items = { R.id.action_alerts, R.id.action_users, R.id.action_add_device, R.id.action_new_scenario };
        Class<?>[] screens = { AlertsActivity.class, UsersActivity.class, DeviceWizardActivity.class, ScenarioActivity.class };
        // items and screens are paired by index, so each menu item must start the class at the
        // same position.
        for (int i = 0; i < items.length; i++) {
            shadowOf(main).clickMenuItem(items[i]);
            Intent started = next(main);
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // No started intent carries a scenario id, the new-scenario one included.
            assertFalse(started.hasExtra(ScenarioFragment.ARG_SCENARIO_ID));
        }
    }

    @Test
    public void everyPageOfTheMainScreenIsFilledFromTheHub() throws Exception {
        final MainActivity main = signInFromLauncher();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        // Six pages, indexed 0 to 5, and each must reach at least one row.
        assertEquals(6, pager.getAdapter().getCount());
        for (int page = 0; page < 6; page++) {
            pager.setCurrentItem(page);
            // The lambda needs an effectively final copy of the loop index.
            final int shown = page;
            waitFor(() -> rows(main, shown) > 0);
        }
    }

    /** The number of rows of the page's list, or 0 while the page has none. */
    private static int rows(MainActivity main, int page) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments())
            if (fragment.getView() != null && fragment.getTag() != null && fragment.getTag().endsWith(":" + page)) {
                RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.list);
                return list.getAdapter().getItemCount();
            }
        // While no fragment for the page has a view, this gives 0, so the wait keeps going.
        return 0;
    }
}
