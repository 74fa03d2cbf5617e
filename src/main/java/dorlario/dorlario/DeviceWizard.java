/*
 * Host-activity callbacks the device-adding fragments call to move through pairing: picking a
 * method, brand, command or discovered hardware, stepping forward or back, switching to manual
 * selection, and adding the device with or without a serial.
 */
package dorlario.dorlario;

import dorlario.dorlario.data.Command;
import dorlario.dorlario.data.DiscoveredDevice;

public interface DeviceWizard extends WizardCallbacks {
    void onPairingMethodSelected(int methodIndex);
    void onBrandSelected(String brand);
    void onCommandSelected(Command command);
    void onHardwareSelected(DiscoveredDevice device);
    void onNextStep(int stepIndex);
    void onDiscoverySelected();
    void onPreviousStep(int stepIndex);
    void onManualSelection();
    void addDevice(String name, String location);
    void addDeviceWithSerial(String name, String location, String serial);
}
