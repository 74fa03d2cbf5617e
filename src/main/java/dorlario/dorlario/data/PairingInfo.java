/*
 * Holds pairing instructions read from JSON: a title, two texts, a list of illustration strings
 * and a flag that says whether the pairing function is enabled. Missing keys give empty strings,
 * an empty list and false.
 */
package dorlario.dorlario.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PairingInfo {

  private final String className = getClass().getSimpleName();

  private boolean functionEnabled;
  private String title;
  private String text;
  private String baseText;
  private List<String> illustrations;

  public PairingInfo( String jsonString ) throws JSONException {
    JSONObject pairingObject = new JSONObject( jsonString );

    title = pairingObject.optString("titreAppairage");
    text = pairingObject.optString("texteAppairage");
    baseText = pairingObject.optString("texteBaseAppairage");
    illustrations = new ArrayList<>();
    // A missing illustration array leaves an empty list rather than null, so getIllustrations can
    // be iterated without a null check.
    JSONArray jIllustrations = pairingObject.optJSONArray("illustrAppairage");
    if (jIllustrations != null)
    for (int i = 0; i < jIllustrations.length(); i++) {
      illustrations.add( jIllustrations.getString(i) );
    }
    // Only the integer 1 enables the function. An absent key or any other value gives false.
    functionEnabled = pairingObject.optInt("fonctionAppairage") == 1;
  }

  public boolean isFunctionEnabled() {
    return functionEnabled;
  }

  public List<String> getIllustrations() {
    return illustrations;
  }

  public String getTitle() {
    return title;
  }

  public String getText() {
    return text;
  }

  public String getBaseText() {
    return baseText;
  }

  @Override
  public String toString() {
    // illustrations are left out of this summary string.
    return className + "[" + functionEnabled + "/" + title + ", " + text + ", " + baseText + "]";
  }

}
