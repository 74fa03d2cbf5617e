/*
 * Holds an account's id, username, email and admin flag read from JSON. Missing keys give empty
 * strings and false, and only malformed JSON throws.
 */
package dorlario.dorlario.data;

import org.json.JSONException;
import org.json.JSONObject;

public class User {

  private final String className = getClass().getSimpleName();

  public String userId;
  public String username;
  public String email;
  public boolean admin;

  public User( String jsonString ) throws JSONException {
    JSONObject account = new JSONObject( jsonString );

    userId = account.optString("_id");
    username = account.optString("username");
    email = account.optString("email");
    admin = account.optBoolean("admin");
  }

}
