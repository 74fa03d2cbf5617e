/*
 * Checks objects that HubClient builds from the hub's answers, each test reading them back through
 * the client's getters or the Scene constructor after the request and, where needed, a wait for
 * the answer.
 */
package dorlario.dorlario.data;

import static org.junit.Assert.assertEquals;

import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

import dorlario.dorlario.HubTest;

/** The data classes as HubClient builds them: the stored session, pairing models (4) and discovered hardware (444). */
public class DataTest extends HubTest {

    @Test
    public void sessionIsStoredAndLoadedOnTheNextStart() throws Exception {
        // Disconnecting and resetting the client makes getInstance build a new one, whose session
        // must come from what the sign-in stored.
        signIn().disconnect();
        resetClient();
        Session session = HubClient.getInstance(context).getSession();
        // The main user and watching follow admin.
        assertEquals("admin 1234 true true true", session.getUsername() + " " + session.getCustomerId() + " "
                + session.isAdmin() + " " + session.isMainUser + " " + session.isWatchingEnabled());
    }

    @Test
    public void aTimeTriggerWithoutRecurrenceKeepsZeroMinutes() throws Exception {
        // The scene JSON has no recurrence fields, so the trigger must default to 0 "minutes" and
        // keep triggeur unchanged as its start.
        Trigger trigger = new Scene("{\"seq\":35,\"name\":\"Night\",\"typeTriggeur\":\"time\",\"triggeur\":1796108400000,"
                + "\"triggeurEnd\":1798700400000,\"activatOnDays\":[1]}").getTrigger();
        assertEquals("0 minutes 1796108400000", trigger.recurrence + " " + trigger.recurrenceUnit + " " + trigger.start);
    }

    @Test
    public void pairingModelsComeFromTheListDevicesTypeAnswer() throws Exception {
        final HubClient client = signIn();
        client.requestDeviceTypes();
        // Waits for all 10 models; the first must be the edisio plug, with both pairing techniques
        // in order.
        waitFor(() -> client.getPairingModels().size() == 10);
        Command plug = client.getPairingModels().get(0);
        assertEquals("edisio prise ED-PLUG Plug edisio plug [automatic, manual]", plug.getBrand() + " " + plug.getType()
                + " " + plug.getName() + " " + plug.getTitle() + " " + plug.getLabel() + " " + plug.getPairingTechs());
    }

    @Test
    public void discoveredDevicesComeFromThe444Answers() throws Exception {
        final HubClient client = signIn();
        client.discoverDevices("edisio");
        waitFor(() -> client.getDiscoveredDevices().size() == 2);
        // A TreeMap orders the devices by id, so the expected string does not depend on the order
        // in which the answers arrive.
        Map<String, String> found = new TreeMap<>();
        for (DiscoveredDevice device : client.getDiscoveredDevices())
            found.put(device.id, device.getType());
        assertEquals("{ED-4F21A0=emetteur, ED-4F21B7=prise}", found.toString());
    }
}
