package dorlario.dorlario.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON message: "c" holds the message id and "type" holds the message type passed in.
 */
public class Message extends JSONObject {

  private final String className = getClass().getSimpleName();

  public Message(int messageId, String type) throws JSONException {
    super();
    put( "c", messageId );
    put( "type", type);
  }

  public Message(String jsonString ) throws JSONException {
    super( jsonString);
  }

  /**
   * returns the "data" object; an array stored under "data" is wrapped as {"detail": [...]}
   */
  public JSONObject getDataObject() throws JSONException {
    JSONObject data = optJSONObject("data");
    JSONArray dataArray = optJSONArray("data");

    // Rewrites this message in place, so later calls find the object form directly. Returns null
    // when "data" is absent or is neither an object nor an array.
    if (data == null && dataArray != null) {
      remove( "data" );
      data = new JSONObject();
      data.put( "detail", dataArray);
      putOpt( "data", data );
    }
    return data;
  }

  public void setData( JSONObject dataObject ) throws JSONException {
    put( "data", dataObject );
  }

}
