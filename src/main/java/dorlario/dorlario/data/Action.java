/*
 * Holds one entry of the action log. It is built from a JSON string or from a Device function or
 * Scene about to be run, and the numeric priority is stored as a letter code.
 */
package dorlario.dorlario.data;

import org.json.JSONException;
import org.json.JSONObject;

public class Action {

  private final String className = getClass().getSimpleName();

  public String entryId;
  public int init;
  public String entryType;
  public String label;
  public String content;
  public String level;
  public String param;
  public String detail;

  /**
   * Every field is read with optString or optInt, so missing keys give empty strings and 0. Only
   * malformed JSON throws. detail is never filled from JSON.
   */
  public Action( String jsonString ) throws JSONException {
    JSONObject actionEntry = new JSONObject( jsonString );

    entryId = actionEntry.optString("_id");
    init = actionEntry.optInt("Init");
    entryType = actionEntry.optString("Type");
    label = actionEntry.optString("Label");
    content = actionEntry.optString("Content");
    level = actionEntry.optString("Niveau");
    param = actionEntry.optString("Param");
  }

  public Action( Device device, String functionName, int priorityLevel, String detail ) {
    init = device.getSeq();
    entryType = "device";
    label = device.getName();
    // Throws NullPointerException if functionName is not a key in the device's functions map.
    content = device.getFunctions().get( functionName).label;
    level = levelCode(priorityLevel);
    param = functionName;
    this.detail = detail;
  }

  public Action( Scene scene, int priorityLevel, String detail ) {
    // content and param stay null for scene actions; only init, type, label, level and detail are
    // set.
    init = scene.getSeq();
    entryType = "scene";
    label = scene.getName();
    level = levelCode(priorityLevel);
    this.detail = detail;
  }

  /**
   * Maps 0 to L, 1 to M and 2 to H. Any other value, such as 5 or -1, falls back to L.
   */
  private String levelCode( int level ) {
    switch (level) {
      case 0:
        return "L";
      case 1:
        return "M";
      case 2:
        return "H";
    }
    return "L";
  }


}
