package dorlario.dorlario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import dorlario.dorlario.chacon.R;
import dorlario.dorlario.data.HubClient;

/** Jobs 1 to 3 and 5: sign in, resume, sign out, the main screen filled from the hub. */
public class StartTest extends HubTest {

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The launcher without a session leads to the login screen, which signs in. */
    private LoginActivity openLogin() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        networkUp();
        assertTrue(main.isFinishing());
        Intent login = next(main);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, login).setup().get();
    }

    private void signIn(LoginActivity login, String password) {
        ((EditText) login.findViewById(R.id.username)).setText("admin");
        ((EditText) login.findViewById(R.id.password)).setText(password);
        ((EditText) login.findViewById(R.id.customer_id)).setText("1234");
        login.findViewById(R.id.login).performClick();
    }

    @Test
    public void signInOpensTheMainScreen() throws Exception {
        final LoginActivity login = openLogin();
        signIn(login, "admin");
        waitFor(() -> login.isFinishing());
        Intent main = next(login);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        HubClient client = HubClient.getInstance(context);
        assertEquals("admin", client.getSession().getUsername());
        assertTrue(client.getSession().isAdmin());
        assertEquals("1234", client.getStoredValuePart("admin"));
    }
}
