package dorlario.dorlario;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import dorlario.dorlario.chacon.R;
import dorlario.dorlario.data.BaseActivity;
import dorlario.dorlario.data.Gateway;
import dorlario.dorlario.data.HubClient;

/**
 * Wizard that gives a hub its Wi-Fi settings: the pairing method, then the WPS step or the manual
 * SSID and key.
 */
public class HubWizardActivity extends BaseActivity implements HubClient.ProgressListener, HubClient.StateListener, HubWizard {
    private final String tag = getClass().getSimpleName();
    private HubClient deviceManager;
    private Toolbar toolbar;
    private boolean configured;

    /**
     * Start a new activity with the given hub's reference as a parameter.
     */
    public static void start(Context context, Gateway gateway) {
        Intent intent = new Intent(context, HubWizardActivity.class);
        intent.putExtra("EXTRA_HUB_REF", gateway.getRef());
        context.startActivity(intent);
    }

    @Override
    public void initViews() {
    }

    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .addToBackStack(null)
                .commit();
    }


    /*=========================== HubWizard implementation =============*/


    @Override
    public void onMethodSelected(int method) {
        switch (method) {
            case 0:
                show(new HubWpsFragment());
                break;
            case 1:
                show(HubManualFragment.newInstance(1));
                break;
        }
    }

    @Override
    public void onWpsRequested(boolean triggered) {
        // WPS pairing happens between the hub and the router, so the wizard ends here.
        finish();
    }

    @Override
    public void onManualSave(String ssid, String key, int mode) {
        // The hub answers with code 801, see onProgress.
        deviceManager.sendWifiConfig(ssid, key);
    }

    @Override
    public void onStatusChanged(int mainState, int subState) {
        // Close the screen once the success message is dismissed
        if (configured && subState == 0) {
            finish();
        }
    }

    @Override
    public void onConnected(HubClient sender, boolean connected) {
    }

    @Override
    public void onState(HubClient sender, int mainState) {
        HubClient.Navigator.navigate(this, mainState);
    }

    @Override
    public void onProgress(HubClient sender, int current) {
        switch (current) {
            case 801:
                // Wi-Fi settings accepted
                configured = true;
                deviceManager.notifyDataState(getString(R.string.hub_wifi_success), 0);
                break;
        }
    }

    /*============== Life Cycle callback methods =====================*/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceManager = HubClient.getInstance(this);
        setContentView(R.layout.activity_hub_wizard);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        toolbar.setTitle(getIntent().getStringExtra("EXTRA_HUB_REF"));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // After a restore the fragment manager brings back the current step.
        if (savedInstanceState != null) {
            return;
        }
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new HubPairingMethodFragment()).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
