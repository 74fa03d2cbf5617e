/*
 * Holds a gateway's reference, MAC address, state string and last-connection string, all read from
 * JSON.
 */
package dorlario.dorlario.data;

import org.json.JSONException;
import org.json.JSONObject;

public class Gateway {

  private final String className = getClass().getSimpleName();

  private String ref;
  private String mac;
  private String state;
  private String lastConnection;

  public Gateway( String jsonString ) throws JSONException {
    JSONObject gatewayObject = new JSONObject( jsonString );

    ref = gatewayObject.optString("ref");
    mac = gatewayObject.optString("mac");
    state = gatewayObject.optString("etat");
    lastConnection = gatewayObject.optString("lastCo");
  }

  public String getRef() {
    return ref;
  }

  public String getMac() {
    return mac;
  }

  public String getState() {
    return state;
  }

  /**
   * Case-insensitive, so Connected also counts. A missing etat key gives an empty string and
   * false.
   */
  public boolean isConnected() {
    return state.equalsIgnoreCase("connected");
  }

}
