package dorlario.dorlario;

/**
 * The interface implemented by the hosting activity connecting all fragments in the Wizard.
 */
public interface HubWizard {
    void onMethodSelected(int method);

    void onWpsRequested(boolean triggered);

    /**
     * mode is the value HubManualFragment was created with.
     */
    void onManualSave(String ssid, String key, int mode);
}
