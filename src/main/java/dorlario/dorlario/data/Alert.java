/*
 * Represents one alert read from JSON, with its acknowledgement data. A severity is derived from
 * the type letter, and alerts sort by creation date.
 */
package dorlario.dorlario.data;

import org.json.JSONException;
import org.json.JSONObject;

public class Alert implements Comparable {

  private final String className = getClass().getSimpleName();

  private String alertId;
  private String label;
  private String type;
  private String dateCreated;
  private String userAck;
  private String dateAck;

  public Alert( String jsonString ) throws JSONException {
    JSONObject alertObject = new JSONObject( jsonString );

    alertId = alertObject.optString ("IDAlerte" );
    label = alertObject.optString("Label");
    type = alertObject.optString("Type");
    dateCreated = alertObject.optString("DateCreate");
    userAck = alertObject.optString("UserAck");
    dateAck = alertObject.optString("DateAck");
  }

  /**
   * dateAck comes from optString, so an absent DateAck key gives an empty string and false.
   */
  public boolean hasAck() {
    return dateAck != null && dateAck.length() > 0;
  }

  /**
   * H gives 2, M gives 1, and any other type gives 0, including the empty type from a missing key.
   * This is the same 0 to 2 range that BaseActivity.showSnackbar colours.
   */
  public int getSeverity() {
    if (type.equals("H")) {
      return 2;
    }
    if (type.equals("M")) {
      return 1;
    }
    return 0;
  }

  public String getAlertId() {

    return alertId;
  }

  /**
   * Compares the other alert's date with this one's, reversing the order, so a sort puts the
   * newest first. This holds only when the date strings sort in time order.
   */
  @Override
  public int compareTo( Object obj ) {
    return ((Alert) obj).getDateCreated().compareTo(getDateCreated());
  }

  public String getLabel() {
    return label;
  }

  public String getDateCreated() {
    return dateCreated;
  }

  public String getDateAck() {
    return dateAck;
  }

  public String getUserAck() {
    return userAck;
  }

}
