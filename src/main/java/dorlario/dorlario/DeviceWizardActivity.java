package dorlario.dorlario;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import dorlario.dorlario.chacon.R;
import dorlario.dorlario.data.BaseActivity;
import dorlario.dorlario.data.Command;
import dorlario.dorlario.data.Device;
import dorlario.dorlario.data.DiscoveredDevice;
import dorlario.dorlario.data.HubClient;
import dorlario.dorlario.data.PairingInfo;
import dorlario.dorlario.data.PairingList;

/**
 * Wizard that adds a device: brand, then type (or hardware discovery), the device form, the
 * pairing method and the pairing guide steps.
 */
public class DeviceWizardActivity extends BaseActivity implements HubClient.ProgressListener, HubClient.StateListener, DeviceWizard {
    private final String tag = getClass().getSimpleName();
    private HubClient deviceManager;
    private Toolbar toolbar;
    private String brand;
    private String type;
    private Command command;
    private Device device;
    private int pairingTechIndex;
    private int step = -1;
    private boolean added;


    @Override
    public void initViews() {
    }

    /**
     * The name marks the back stack entries that the wizard returns to (the type list, discovery).
     */
    private void show(Fragment fragment, String name) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_container, fragment);
        ft.addToBackStack(name);
        ft.commit();
    }

    private Fragment withBrand(Fragment fragment) {
        Bundle args = new Bundle();
        args.putString("brand", brand);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows the guide step, or ends the wizard after the last one. A step with its function
     * enabled is run by the hub, which answers 85 when it is done.
     */
    private void showStep(int index) {
        PairingList tutorial = deviceManager.getTutorial();
        if (index >= tutorial.size()) {
            finishWizard();
            return;
        }
        step = index;
        PairingInfo info = tutorial.get(index);
        show(GuideStepFragment.newInstance(index, info, info.isFunctionEnabled()), null);
        if (info.isFunctionEnabled()) {
            deviceManager.deviceAppairage(device.getSeq(), command.getPairingTechs().get(pairingTechIndex), index);
        }
    }

    /**
     * The screen closes once the success message is dismissed, see onStatusChanged.
     */
    private void finishWizard() {
        added = true;
        deviceManager.notifyDataState(getString(R.string.device_add_success), 0);
    }


    /*=========================== DeviceWizard implementation =============*/


    @Override
    public void onBrandSelected(String brand) {
        this.brand = brand;
        // A cloud brand is added on the brand's own page.
        if (brand.equalsIgnoreCase("nest")) {
            show(withBrand(new C2cWebFragment()), null);
        } else {
            show(withBrand(new DeviceTypeFragment()), "types");
        }
    }

    @Override
    public void onDiscoverySelected() {
        // The type list's discovery button
        show(withBrand(new DiscoveryFragment()), "discovery");
    }

    @Override
    public void onManualSelection() {
        // Back to the type list under discovery. Popping by name makes a repeated call (the hub's
        // end of discovery can arrive twice) do nothing.
        getSupportFragmentManager().popBackStack("discovery", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void onCommandSelected(Command command) {
        this.command = command;
        type = command.getType();
        show(DeviceFormFragment.newInstance(brand, type, "", "", "", "", 0), null);
    }

    @Override
    public void onHardwareSelected(DiscoveredDevice hardware) {
        // The pairing model is the brand's model of the discovered type.
        command = null;
        for (Command model : deviceManager.getPairingModels()) {
            if (model.getBrand().equalsIgnoreCase(brand) && model.getType().equalsIgnoreCase(hardware.getType())) {
                command = model;
                break;
            }
        }
        type = hardware.getType();
        show(DeviceFormFragment.newInstance(brand, type, hardware.getIdentifier(), "", "", "", 0), null);
    }

    @Override
    public void addDevice(String name, String location) {
        deviceManager.requestNewDeviceId(brand, type, name, location);
    }

    @Override
    public void addDeviceWithSerial(String name, String location, String serial) {
        deviceManager.requestNewDeviceIdWithData(brand, type, serial, name, location);
    }

    @Override
    public void onPairingMethodSelected(int methodIndex) {
        // The chosen pairing technique; the guide follows on the answer 7.
        pairingTechIndex = methodIndex;
        step = -1;
        deviceManager.getTutorial(command, methodIndex);
    }

    @Override
    public void onNextStep(int stepIndex) {
        showStep(stepIndex + 1);
    }

    @Override
    public void onPreviousStep(int stepIndex) {
        // The guide's previous button: the step before, or the type list from the first step.
        if (stepIndex > 0) {
            showStep(stepIndex - 1);
        } else {
            getSupportFragmentManager().popBackStack("types", 0);
        }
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
        // Only the device screen's form (mode 1) edits a device; the wizard's form adds one.
    }

    @Override
    public void onListLoaded(List<String> result) {
        // Only the device screen hands the form a users list (request 512).
    }

    @Override
    public void onStatusChanged(int mainState, int subState) {
        // Close the screen once the device has been added
        if (added && subState == 0) {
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
            case 80:
            case 800: {
                // device created, the user's rights are granted by HubClient. HubClient may report
                // one answer twice: the same device is handled once.
                if (device != null && device.getSeq() == deviceManager.getSelectedDevice().getSeq()) {
                    break;
                }
                device = deviceManager.getSelectedDevice();
                List<String> techs = command != null ? command.getPairingTechs() : new ArrayList<String>();
                if (techs.size() > 1) {
                    show(MethodSelectionFragment.newInstance(new ArrayList<>(techs)), null);
                } else if (techs.size() == 1) {
                    onPairingMethodSelected(0);
                } else {
                    finishWizard();
                }
                break;
            }
            case 7:
                // pairing guide received, once per request
                if (step < 0) {
                    showStep(0);
                }
                break;
            case 85:
                // the automatic step shown is done, the hub answers with the next step
                if (deviceManager.getStep() == step + 1) {
                    onNextStep(step);
                }
                break;
        }
    }

    /*============== Life Cycle callback methods =====================*/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceManager = HubClient.getInstance(this);
        setContentView(R.layout.activity_device_wizard);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_add_device);

        // After a restore the fragment manager brings back the current step.
        if (savedInstanceState != null) {
            return;
        }
        deviceManager.requestDeviceTypes();
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new BrandSelectionFragment()).commit();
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
