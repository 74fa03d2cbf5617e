package dorlario.dorlario;

import dorlario.dorlario.data.Command;
import dorlario.dorlario.data.DiscoveredDevice;

/**
 * Contract for the host of the device wizard steps. Each step reports its choice through these
 * calls.
 */
public interface DeviceWizard extends WizardCallbacks {
    void onDeviceIdSelected(int id);
    void onBrandSelected(String brand);
    void onCommandSelected(Command command);
    void onHardwareSelected(DiscoveredDevice device);
    void goToStep(int stepIndex);
    void onWizardFinished();
    void onDeviceTypeSelected(int resourceId);
    void onManualSelection();
    void addDevice(String name, String location);
    void addDeviceWithSerial(String name, String location, String serial);
}
