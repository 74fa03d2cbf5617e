/*
 * Models a scene read from JSON. It holds its identity and icon, device actions keyed by their
 * seq, an optional Trigger and the users allowed to run it. The JSON constructor turns the flat
 * typeTriggeur fields into a temperature, event or time Trigger. Action takes a scene's seq and
 * name when logging a run.
 */
package dorlario.dorlario.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Scene implements Authorization {

  private final String className = getClass().getSimpleName();

  /**
   * One device step of a scene. The five-argument constructor leaves param null and paramValue 0.
   * The JSON constructor fills all seven fields, using empty or 0 defaults.
   */
  public static class SceneAction {

    public int seq;
    public String deviceType;
    public String deviceName;
    public String actionName;
    public int actionValue;
    public String param;
    public int paramValue;

    public SceneAction(int seq, String deviceType, String deviceName, String actionName, int actionValue) {
      this.seq = seq;
      this.deviceType = deviceType;
      this.deviceName = deviceName;
      this.actionName = actionName;
      this.actionValue = actionValue;
    }

    public SceneAction(JSONObject actionObject) {
      seq = actionObject.optInt("seq");
      deviceType = actionObject.optString("typedevice");
      deviceName = actionObject.optString("namedevice");
      actionName = actionObject.optString("nameaction");
      actionValue = actionObject.optInt("valeuraction");
      param = actionObject.optString ("param");
      paramValue = actionObject.optInt("paramvalue");
    }
  }

  public int seq;
  public String icon;
  public int universe;
  public String name;
  public String createdAt;
  public Trigger trigger;
  public Map<Integer, SceneAction> actions;
  public Map<String, AuthorizedUser> authorizedUsers;

  /**
   * create an empty Scene
   */
  public Scene() {
    // name, createdAt and trigger stay null here, so hasTrigger is false until a trigger is set.
    this.seq = 0;
    this.icon = "scn0off";
    this.actions = new HashMap<>();
    this.authorizedUsers = new HashMap<>();
  }

  public Scene(String jsonString) throws JSONException {
    JSONObject sceneObject = new JSONObject( jsonString );

    seq = sceneObject.optInt("seq");
    universe = sceneObject.optInt("univers");
    name = sceneObject.optString("name");
    icon = sceneObject.optString("icon");
    createdAt = sceneObject.optString("created_at");

    actions = new HashMap<>();
    JSONArray jActions = sceneObject.optJSONArray("devices");
    if (jActions != null)
    for (int i = 0; i < jActions.length(); i++) {
      JSONObject actionObject = jActions.getJSONObject(i);
      SceneAction action = new SceneAction(actionObject);
      // Keyed by seq, so entries with the same seq keep only the last one, and entries without seq
      // all land on key 0.
      actions.put( action.seq, action);
    }

    Trigger trigger = null;
    // Only the values temperature, evenement and time build a trigger. Any other value, or no key
    // at all, leaves the trigger null.
    if (sceneObject.has("typeTriggeur")) {
      if (sceneObject.getString( "typeTriggeur").equals( "temperature")) {
        String triggerParam = sceneObject.optString("triggeurParam");
        // Compared case-insensitively: egal gives 1, sup gives 2, and anything else keeps 0. For
        // example, triggeurParam SUP yields 2.
        int operator = 0;
        if (triggerParam.equalsIgnoreCase( "egal" )) {
          operator = 1;
        } else
        if (triggerParam.equalsIgnoreCase( "sup" )) {
          operator = 2;
        }
        // The triggeur string is stored as triggerName, and the Trigger constructor sets kind 3.
        trigger = new Trigger( sceneObject.optInt("triggeurDevice"),
            sceneObject.optString("triggeur"), operator);
      } else
      if (sceneObject.getString( "typeTriggeur").equals( "evenement")) {
        // The same triggeur key becomes eventName here, and kind is 1.
        trigger = new Trigger( sceneObject.optInt("triggeurDevice"), sceneObject.optString("triggeur"));
      } else
      if (sceneObject.getString( "typeTriggeur").equals( "time")) {
        ArrayList<Integer> days = new ArrayList<>();

        JSONArray jDays = sceneObject.optJSONArray("activatOnDays");
        if (jDays != null)
        for (int i = 0; i < jDays.length(); ++i) {
          // Each day entry is converted through toString, so numbers and numeric strings both
          // work. A non-numeric entry throws NumberFormatException.
          days.add(Integer.valueOf(jDays.get(i).toString()));
        }

        // A missing or empty recurrence array, or an empty first entry, keeps 0 minutes.
        int timeRec = 0;
        String typeRec = "minutes";
        JSONArray jRecurrence = sceneObject.optJSONArray("recurrence");
        if (jRecurrence != null && jRecurrence.length() > 0) {
          // Only the first recurrence entry is read. If it lacks typeRec, the unit becomes an
          // empty string rather than minutes.
          JSONObject jRec = jRecurrence.getJSONObject(0);
          if (jRec.length() > 0) {
            timeRec = jRec.optInt("timeRec");
            typeRec = jRec.optString("typeRec");
          }
        }

        // For time triggers, triggeur is read as a long start and triggeurEnd as the end. Missing
        // values give 0.
        trigger = new Trigger( sceneObject.optLong("triggeur"), sceneObject.optLong("triggeurEnd"),
            days, timeRec, typeRec );
      }
    }
    setTrigger( trigger);

    authorizedUsers = new HashMap<>();
    JSONArray jAuthorizedArray = sceneObject.optJSONArray("authorizedUser");
    if (jAuthorizedArray != null)
    for (int i = 0; i < jAuthorizedArray.length(); ++i) {
      JSONObject authorized = jAuthorizedArray.getJSONObject(i);
      AuthorizedUser authUser = new AuthorizedUser( authorized.optString("seq"),
          authorized.optString("username"),
          authorized.optInt("countAction"),
          authorized.optInt("classement"));
      // Keyed by username, so duplicate usernames keep the last entry.
      authorizedUsers.put( authUser.username, authUser);
    }

  }


  public int getSeq() {
    return seq;
  }

  public void setTrigger( Trigger trigger ) {
    this.trigger = trigger;
  }

  /**
   * Unlike Device.isAuthorized, there is no empty-name check, so an entry stored without a
   * username authorizes an empty name.
   */
  public boolean isAuthorized(String userName) { return authorizedUsers.containsKey( userName );}

  public String getIcon() {
    return icon;
  }

  public void setName( String name ) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public void setIcon( String icon ) {
    this.icon = icon;
  }

  public String getCreatedAt() {
    return createdAt;
  }

  public Trigger getTrigger() {
    return trigger;
  }

  public boolean hasTrigger() {
    return trigger != null;
  }

  public Map<String, AuthorizedUser> getAuthorizedUsers() {
    return authorizedUsers;
  }

  public Map<Integer, SceneAction> getActions() {
    return actions;
  }
}
