/*
 * Collects username, password, customer id and a stay-connected choice, and hands them to
 * HubClient.authenticate. The result reaches this screen as main states in onState. State 3 leads
 * to initViews, which replaces this screen with MainActivity. State 2 shows a refusal message, but
 * only once the user has pressed the login button at least once; tried records that press.
 */
package dorlario.dorlario;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import dorlario.dorlario.chacon.R;
import dorlario.dorlario.data.BaseActivity;
import dorlario.dorlario.data.HubClient;

/**
 * Sign-in screen: sends the credentials to the hub and opens the main screen once it accepts them.
 */
public class LoginActivity extends BaseActivity {
    private HubClient deviceManager;
    private EditText username;
    private EditText password;
    private EditText customerId;
    private CheckBox stayConnected;
    /**
     * Set by the first login press and never cleared, so a state 2 reported before any attempt
     * shows nothing.
     */
    private boolean tried;

    @Override
    public void initViews() {
        // The hub's answer may arrive twice: the main screen opens once.
        if (isFinishing())
            return;
        startActivity(new Intent(this, MainActivity.class));
        // finish() makes isFinishing() true, which is what turns a repeated state 3 into an early
        // return.
        finish();
    }

    @Override
    public void onState(HubClient sender, int mainState) {
        // A refused login sets state 2; this screen stays and says so.
        if (mainState == 3)
            initViews();
        else if (mainState == 2 && tried)
            showSnackbar(getString(R.string.login_refused), 2);
    }

    @Override
    public void onProgress(HubClient sender, int current) {
    }

    @Override
    public void onConnected(HubClient sender, boolean connected) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceManager = HubClient.getInstance(this);
        setContentView(R.layout.activity_login);
        username = (EditText) findViewById(R.id.username);
        password = (EditText) findViewById(R.id.password);
        customerId = (EditText) findViewById(R.id.customer_id);
        stayConnected = (CheckBox) findViewById(R.id.stay_connected);

        // The customer id stored with a known username fills its field.
        username.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Looks up the stored part for the username on every edit, so each keystroke
                // triggers a lookup.
                String stored = deviceManager.getStoredValuePart(s.toString());
                // An empty result leaves the customer id field as the user typed it.
                if (stored.length() > 0)
                    customerId.setText(stored);
            }
        });

        ((Button) findViewById(R.id.login)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before sending, so a refusal for this very attempt is shown in onState.
                tried = true;
                deviceManager.authenticate(username.getText().toString(), password.getText().toString(),
                        customerId.getText().toString(), stayConnected.isChecked() ? 1 : 0);
            }
        });
    }
}
