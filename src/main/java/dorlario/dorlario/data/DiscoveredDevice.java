package dorlario.dorlario.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hardware found by the hub during discovery. id is the identifier, the key of HubClient's map.
 */
public class DiscoveredDevice {

  private final String className = getClass().getSimpleName();

  public String id;
  private String type;

  public DiscoveredDevice( String jsonString ) throws JSONException {
    JSONObject deviceObject = new JSONObject( jsonString );

    type = deviceObject.optString("type");
    id = deviceObject.optString("identifier");
  }

  public DiscoveredDevice( String type, String identifier ) {
    this.type = type;
    this.id = identifier;
  }

  public String getType() {
    return type;
  }

  public String getIdentifier() {
    return id;
  }

}
