/*
 * Shows and edits one device known to the hub. onCreate reads EXTRA_DEVICE_ID, loads the device
 * from HubClient, works out whether alerts can watch it, copies its authorized user keys and
 * places a DeviceFormFragment filled with its details. Menu items open a delete confirmation, an
 * authorized-users dialog aimed at the form, or an alert rule dialog. The wizard callbacks send
 * name, location or rights changes back to the hub. The hub reports back through onProgress, which
 * sets pendingResult, and onStatusChanged closes the screen once a delete has been reported.
 */
package dorlario.dorlario;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import dorlario.dorlario.chacon.R;
import dorlario.dorlario.data.BaseActivity;
import dorlario.dorlario.data.Command;
import dorlario.dorlario.data.Device;
import dorlario.dorlario.data.HubClient;

public class DeviceActivity extends BaseActivity implements HubClient.ProgressListener, HubClient.StateListener, WizardCallbacks {
    private final String tag = getClass().getSimpleName();
    private int deviceId;
    private HubClient deviceManager;
    private Device device;
    private DeviceFormFragment fragment;
    private List<String> keys;
    /**
     * Worked out once in onCreate and read only when the add-alert item is chosen.
     */
    private boolean observable;
    /**
     * 0 until onProgress sees 81 (then 1) or 82 (then 2); onStatusChanged acts only on 2.
     */
    private int pendingResult;
    private Toolbar toolbar;

    /**
     * Start a new activity with the given device id as a parameter.
     */
    public static void start(Context context, int deviceId) {
        Intent intent = new Intent(context, DeviceActivity.class);
        intent.putExtra("EXTRA_DEVICE_ID", deviceId);
        context.startActivity(intent);
    }

    @Override
    public void initViews() {

    }


    /*=========================== WizardCallbacks implementation =============*/


    @Override
    public void onCodeSaved(String deviceType, String brand) {
        //Do Nothing
    }

    @Override
    public void onCommandConfigured(String config, String on, String off) {
        //do nothing
    }

    @Override
    public void onDeviceConfigured(String deviceName, String deviceLocation) {
        // The in-memory device is changed first, so the object sent to the hub carries the new
        // name and location.
        device.setName(deviceName);
        device.setLocation(deviceLocation);
        deviceManager.updateDevice(device);
    }

    @Override
    public void onListLoaded(List<String> result) {
        // Cleared and refilled in place, so the field keeps pointing at the same ArrayList that
        // showAcl casts and hands to the dialog.
        keys.clear();
        keys.addAll(result);
        deviceManager.changeDeviceRights(device, keys, false);
    }

    @Override
    public void onStatusChanged(int mainState, int subState) {
        // Close the screen once the device has been deleted
        if (pendingResult == 2 && subState == 0) {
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
            case 81:
                // device updated
                pendingResult = 1;
                // An update leaves the screen open; only the delete case leads to finish() in
                // onStatusChanged.
                deviceManager.notifyDataState(getString(R.string.device_update_success), 0);
                break;
            case 82:
                // device deleted
                pendingResult = 2;
                // Last case, so it needs no break; any other progress code is ignored.
                deviceManager.notifyDataState(getString(R.string.device_delete_success), 0);
        }
    }

    public void confirmDelete(final int deviceId) {
        android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogBase));
        dialogBuilder.setTitle(R.string.dialog_delete_device_confirmation);
        dialogBuilder.setPositiveButton(R.string.dialog_button_continue, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The screen is not closed here; it closes only after onProgress reports 82 and a
                // status with subState 0 arrives.
                deviceManager.deleteDevice(deviceId);
                dialog.dismiss();
            }
        });
        dialogBuilder.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialogBuilder.create().show();

    }

    public void addAlert(int deviceId) {
        AlertRuleDialogFragment dialog = AlertRuleDialogFragment.newInstance(deviceId, 0);
        dialog.show(getSupportFragmentManager(), tag);
    }

    public void showAcl(int deviceId) {
        // The cast holds because onCreate always creates keys as an ArrayList. The form fragment
        // is made the dialog's target with request code 512, so the dialog's answer is addressed
        // to it.
        AuthorizedUsersDialogFragment dialog = AuthorizedUsersDialogFragment.newInstance((ArrayList<String>) keys);
        dialog.setTargetFragment(fragment, 512);
        dialog.show(getSupportFragmentManager(), tag);
    }

    /*============== Life Cycle callback methods =====================*/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceManager = HubClient.getInstance(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            deviceId = bundle.getInt("EXTRA_DEVICE_ID");
            device = deviceManager.getDevice(deviceId);
            for (Device.DeviceFunction function : device.getFunctions().values()) {
                // A function whose name holds "on" or "off" makes the device observable when the
                // alert rule dialog can offer it, so a thermostat's "setoffmode" alone does not.
                observable |= (function.name.toLowerCase().contains("on") || function.name.toLowerCase().contains("off")) && Device.DeviceIcons.isKnownFunction(function.name);
            }
        }
        // The keys are copied into a list this activity owns, so onListLoaded can rewrite it
        // without touching the device's map.
        keys = new ArrayList<>();
        keys.addAll(device.getAuthorizedUsers().keySet());
        setContentView(R.layout.activity_device);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        String commandName = "";
        // The first pairing model whose type equals the device type, ignoring case, names the
        // command; with no match the form gets an empty name.
        for (Command command : deviceManager.getPairingModels()) {
            if (command.getType().toLowerCase().equals(device.getType().toLowerCase())) {
                commandName = command.getName();
                break;
            }
        }
        fragment = DeviceFormFragment.newInstance(device.getBrand(), commandName, "", device.getName(), device.getLocation(), device.getCreatedAt(), 1);
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.device, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_delete_device:
                // Menu actions pass the device's seq as its id rather than the deviceId extra.
                confirmDelete(device.getSeq());
                return true;
            case R.id.menu_acl:
                showAcl(device.getSeq());
                return true;
            case R.id.menu_add_alert:
                // Devices with no on/off function the dialog can offer get a level-1 notice instead
                // of the alert dialog. The item is reported as handled either way.
                if (observable) {
                    addAlert(device.getSeq());
                    return true;
                } else {
                    deviceManager.notifyDataState(getString(R.string.device_not_observable), 1);
                    return true;
                }
            default:
                return super.onOptionsItemSelected(item);
        }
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
