/*
 * Runs a two-step picker that hands a device choice back to the activity that started it. onCreate
 * shows a device list limited by the EXTRA_RESTRICTED_DEVICE_IDS extra. showDevice records the
 * chosen id and swaps in either a temperature picker or a function picker. finishWithFunction or
 * finishWithTemperature then returns that id plus the choice with RESULT_OK and closes the screen.
 * selectedDeviceId is the state these steps share, so showDevice has to run before either finish
 * method for the id to mean anything. Main hub states go to HubClient.Navigator.
 */
package dorlario.dorlario;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import dorlario.dorlario.chacon.R;
import dorlario.dorlario.data.BaseActivity;
import dorlario.dorlario.data.Device;
import dorlario.dorlario.data.HubClient;

public class ActionWizardActivity extends BaseActivity implements HubClient.ProgressListener, HubClient.StateListener {
    private final String tag = getClass().getSimpleName();
    private HubClient deviceManager;
    private Toolbar toolbar;
    /**
     * Stays 0 until showDevice sets it; both finish methods put it in the result.
     */
    private int selectedDeviceId;
    private String selectedFunctionName;


    @Override
    public void initViews() {
    }


    public void finishWithFunction(String function) {
        selectedFunctionName = function;
        Intent intent = new Intent();
        intent.putExtra("EXTRA_SELECTED_DEVICE_ID", selectedDeviceId);
        intent.putExtra("EXTRA_SELECTED_DEVICE_FUNCTION_NAME", selectedFunctionName);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    public void finishWithTemperature(int temperature, int operator) {
        Intent intent = new Intent();
        intent.putExtra("EXTRA_SELECTED_DEVICE_ID", selectedDeviceId);
        // The temperature is sent as a String while the operator stays an int extra, so the
        // receiver must read each one with the matching getter.
        intent.putExtra("EXTRA_SELECTED_TEMPERATURE", String.valueOf(temperature));
        intent.putExtra("EXTRA_SELECTED_TEMPERATURE_OPERATOR", operator);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    public void showDevice(int deviceId) {
        selectedDeviceId = deviceId;
        Device device = deviceManager.getDevice(deviceId);
        android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        android.support.v4.app.Fragment fragment;
        // Type names are matched ignoring case; only these two types get the temperature picker,
        // and every other type gets the function picker.
        if (device.getType().equalsIgnoreCase("capteur temp\u00e9rature") || device.getType().equalsIgnoreCase("thermostat")) {
            fragment = TemperatureSelectionFragment.newInstance(deviceId);
        } else {
            fragment = DeviceFunctionSelectionFragment.newInstance(deviceId);
        }
        ft.replace(R.id.fragment_container, fragment);
        // Kept on the back stack so Back returns to the device list instead of closing the wizard.
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void onState(HubClient sender, int mainState) {
        HubClient.Navigator.navigate(this, mainState);
    }

    @Override
    public void onStatusChanged(int mainState, int subState) {
    }

    @Override
    public void onProgress(HubClient sender, int current) {
    }

    @Override
    public void onConnected(HubClient sender, boolean connected) {

    }

    /*==================================== Life Cycle callback methods =====================*/


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceManager = HubClient.getInstance(this);
        setContentView(R.layout.activity_actions_wizard);

        // Toolbar setup and the first fragment only happen when the inflated layout has a fragment
        // container.
        if (findViewById(R.id.fragment_container) != null) {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_clear);
            getSupportActionBar().setTitle(R.string.action_add);
            // After a restore, returning here stops a second first fragment being added over the
            // restored one. setResult is skipped on this path.
            if (savedInstanceState != null) {
                return;
            }
            DeviceSelectionFragment firstFragment = DeviceSelectionFragment.newInstance(getIntent().getIntegerArrayListExtra("EXTRA_RESTRICTED_DEVICE_IDS"));
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, firstFragment).commit();

        }

        // A bare RESULT_OK with no data; either finish method later replaces it with a result that
        // carries the selection.
        setResult(Activity.RESULT_OK);
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
