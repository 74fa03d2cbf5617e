/*
 * Parses one JSON object string into a pairing model. Brand is read from the key marque and the
 * other fields from keys of their own names, each through optString, so a missing key gives an
 * empty string. A string that is not a JSON object makes the constructor throw JSONException.
 */
package dorlario.dorlario.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A pairing model of the listDevicesType answer. pairingTechs is never null and is empty when the
 * array is missing.
 */
public class Command {

  private final String className = getClass().getSimpleName();

  private String brand;
  private String type;
  private String name;
  private String title;
  private String label;
  private List<String> pairingTechs;

  public Command( String jsonString ) throws JSONException {
    JSONObject commandObject = new JSONObject( jsonString );

    brand = commandObject.optString("marque");
    type = commandObject.optString("type");
    name = commandObject.optString("name");
    title = commandObject.optString("title");
    label = commandObject.optString("label");
    pairingTechs = new ArrayList<>();
    JSONArray jPairingTechs = commandObject.optJSONArray("pairingTechs");
    if (jPairingTechs != null)
    for (int i = 0; i < jPairingTechs.length(); i++) {
      pairingTechs.add( jPairingTechs.getString(i) );
    }
  }

  public String getBrand() {
    return brand;
  }

  public String getType() {
    return type;
  }

  public String getName() {
    return name;
  }

  public String getTitle() {
    return title;
  }

  public String getLabel() {
    return label;
  }

  /**
   * Returns the list itself, so a caller that modifies it modifies this model;
   * DeviceWizardActivity copies it before handing it on.
   */
  public List<String> getPairingTechs() {
    return pairingTechs;
  }

}
