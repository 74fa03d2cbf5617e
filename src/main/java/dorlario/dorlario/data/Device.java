/*
 * Models a home-automation device read from JSON. It holds identity and placement fields,
 * capability flags, a data map, a map of callable functions keyed by name and a map of allowed
 * users keyed by username. DeviceIcons holds static helpers that classify function labels and pick
 * a drawable for a device type. Action reads a DeviceFunction's label through getFunctions when
 * logging a device action, and devices sort by name.
 */
package dorlario.dorlario.data;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dorlario.dorlario.chacon.R;

public class Device implements Comparable, Authorization {

  private final String className = getClass().getSimpleName();

  public static class DeviceIcons {

    /**
     * This is a substring test on the whole list, so a fragment such as "off" or "channel"
     * matches, and so does an empty name. Labels ending in " on" or " off" also count.
     */
    public static boolean isKnownFunction(String name) {
      name = name.toLowerCase();
      return "on, off, sonne, absence, mouvement, ouvert, fermé, eco, confort, vacances, température, pushed, channel 1, channel 2, channel 3, channel 4, channel 5".contains(name) || isOnOffLabel(name);
    }

    /**
     * Case-insensitive, and a space must come before on/off, so a bare "on" fails here but passes
     * isKnownFunction.
     */
    public static boolean isOnOffLabel( String label ) {
      label = label.toLowerCase();
      return label.endsWith(" on") || label.endsWith(" off");
    }

    /**
     * Case-insensitive exact match on type names. prise and douille share the power icon, and both
     * bulb types share the lightbulb icon. Any unmatched type gets the sensor icon.
     */
    public static int getIconResource( String deviceType ) {
      deviceType = deviceType.toLowerCase();
      if (deviceType.equals("prise")) {
        return R.drawable.ic_power;
      }
      if (deviceType.equals("ampoule") || deviceType.equals("ampoule variateur")) {
        return R.drawable.ic_lightbulb_outline;
      }
      if (deviceType.equals("douille")) {
        return R.drawable.ic_power;
      }
      if (deviceType.equals("capteur température")) {
        return R.drawable.ic_thermostat;
      }
      if (deviceType.equals("recepteur")) {
        return R.drawable.ic_module;
      }
      if (deviceType.equals("carillon")) {
        return R.drawable.ic_notifications_active;
      }
      if (deviceType.equals("volet")) {
        return R.drawable.ic_line_weight;
      }
      return R.drawable.ic_sensor;
    }

  }
  /**
   * An inner, non-static class, so each instance belongs to an enclosing Device. It is ordered by
   * name only.
   */
  public class DeviceFunction implements Comparable {

    public String name;
    public String label;
    public int value;

    public DeviceFunction(String fctName, String fctLabel, int fctValue) {
      this.name = fctName;
      this.label = fctLabel;
      this.value = fctValue;
    }

    @Override
    public int compareTo(Object obj) {
      DeviceFunction df = (DeviceFunction) obj;
      return name.compareTo( df.name );
    }

    @Override
    public String toString() {
      return "[function: " + name + ", " + label + ", " + value + "]";
    }

  }


  public int seq;
  public int universe;
  public String type;
  public String name;
  public String protocol;
  public String brand;
  public String location;
  public String createdAt;

  public boolean monitor;
  public boolean sensor;
  public boolean actuator;
  public boolean scene;

  public Map<String, String> data;
  public Map<String, DeviceFunction> functions;
  public Map<String, AuthorizedUser> authorizedUsers;

  /**
   * Leaves every map null, so isAuthorized, hasFunction, hasData and getDataValue throw until the
   * maps are assigned.
   */
  public Device() {
  }

  /**
   * Missing scalar keys default to 0, an empty string or false. Only malformed JSON or a
   * non-object entry inside the arrays throws.
   */
  public Device(String jsonString) throws JSONException {
    JSONObject deviceObject = new JSONObject( jsonString );

    seq = deviceObject.optInt("seq");
    universe = deviceObject.optInt("univers");
    type = deviceObject.optString("type");
    name = deviceObject.optString("name");
    protocol = deviceObject.optString("protocole");
    brand = deviceObject.optString("marque");
    location = deviceObject.optString("emplacement");
    createdAt = deviceObject.optString("created_at");

    monitor = deviceObject.optBoolean("moniteur", false);
    sensor = deviceObject.optBoolean("capteur", false);
    actuator = deviceObject.optBoolean("actionneur", false);
    // scene is true only when the value is exactly the integer 1.
    scene = deviceObject.optInt("scene") == 1;

    data = new HashMap<>();
    JSONObject dataObject;
    // data may arrive as an array of objects, whose keys are merged into one map with later
    // duplicates overwriting earlier ones, or as a single object. If it is neither, the map stays
    // empty.
    JSONArray jDataArray = deviceObject.optJSONArray("data");
    if (jDataArray != null)
    for (int i = 0; i < jDataArray.length(); ++i) {
      dataObject = jDataArray.getJSONObject(i);
      for( Iterator<String> iter = dataObject.keys(); iter.hasNext(); ) {
        String dataKey = iter.next();
        data.put( dataKey, dataObject.getString(dataKey) );
      }
    } else {
      JSONObject jData = deviceObject.optJSONObject("data");
      if (jData != null) {
        for( Iterator<String> iter = jData.keys(); iter.hasNext(); ) {
          String dataKey = iter.next();
          data.put(dataKey, jData.getString(dataKey));
        }
      }
    }

    JSONObject functionObject;
    functions = new HashMap<>();
    // A missing valeur gives -1, not 0. Two functions with the same name keep only the last one.
    JSONArray jFunctions = deviceObject.optJSONArray("fonctions");
    if (jFunctions != null)
    for (int i = 0; i < jFunctions.length(); ++i) {
      functionObject = jFunctions.getJSONObject(i);
      DeviceFunction fct = new DeviceFunction( functionObject.optString("name"),
          functionObject.optString("label"), functionObject.optInt("valeur", -1));

      functions.put( functionObject.optString("name"), fct );
    }

    authorizedUsers = new HashMap<>();
    JSONObject authorized;
    // Entries are keyed by username, so duplicates collapse to the last one and users with no
    // username share the empty key.
    JSONArray jAuthorizedArray = deviceObject.optJSONArray("authorizedUser");
    if (jAuthorizedArray != null)
    for (int i = 0; i < jAuthorizedArray.length(); ++i) {
      authorized = jAuthorizedArray.getJSONObject(i);
      AuthorizedUser authUser = new AuthorizedUser( authorized.optString("seq"),
          authorized.optString("username"),
          authorized.optInt("countAction"),
          authorized.optInt("classement") );

      authorizedUsers.put( authorized.optString("username"), authUser );
    }

  }

  public int getSeq() {
    return seq;
  }

  public boolean isAuthorized( String userName ) {
    // The length check means an entry stored under the empty username never authorizes anyone. A
    // null name returns false, because keys built with optString are never null.
    return authorizedUsers.containsKey( userName ) && userName.length() > 0;
  }

  public String getName() {
    return name;
  }

  public boolean hasFunction( String fctName ) {
    return functions.containsKey( fctName );
  }

  public String getBrand() {
    return brand;
  }

  public boolean hasData( String key ) {
    return data.containsKey( key );
  }

  /**
   * sort on the device name
   * @param obj
   */
  @Override
  public int compareTo( Object obj ) {
    // Case-sensitive order, so uppercase names sort before lowercase ones.
    return getName().compareTo( (( Device) obj).getName() );
  }

  public String getType() {
    return type;
  }

  /**
   * Returns null for an absent key; hasData tells that apart from a stored value.
   */
  public String getDataValue( String key ) {
    return data.get(key);
  }

  public String getLocation() {
    return location;
  }

  public void setName( String name ) { this.name = name; }

  public String getCreatedAt() {
    return createdAt;
  }

  public void setBrand( String brand ) { this.brand = brand; }

  public void setType( String type ) { this.type = type; }

  public boolean isMonitor() {
    return monitor;
  }

  public void setLocation( String location ) { this.location = location; }

  public boolean isSensor() {
    return sensor;
  }

  public boolean isActuator() {
    return actuator;
  }

  public boolean isScene() {
    return scene;
  }

  public Map<String, AuthorizedUser> getAuthorizedUsers() {
    return authorizedUsers;
  }

  public Map<String, DeviceFunction> getFunctions() {
    return functions;
  }
}
