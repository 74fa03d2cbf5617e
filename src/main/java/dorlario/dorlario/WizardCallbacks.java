/*
 * Callbacks a wizard host gets when a device or command is configured or a code is saved, added to
 * those of ListCallback and Marker.
 */
package dorlario.dorlario;

import dorlario.dorlario.data.ListCallback;
import dorlario.dorlario.data.Marker;

public interface WizardCallbacks extends ListCallback, Marker {
    void onDeviceConfigured(String brand, String type);
    void onCommandConfigured(String brand, String type, String command);
    void onCodeSaved(String brand, String code);
}
