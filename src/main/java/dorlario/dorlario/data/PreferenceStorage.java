/*
 * Implements KeyValueStore on the app's default SharedPreferences. It reaches them through the
 * application context of the context it is given.
 */
package dorlario.dorlario.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceStorage implements KeyValueStore {


  private Context context;
  private SharedPreferences preferences;

  public PreferenceStorage( Context context ) {
    this.context = context;
    this.preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
  }

  @Override
  public String get( String key ) {
    // An absent key reads as an empty string, so get cannot tell a missing key from an empty
    // value; contains can.
    return preferences.getString(key, "");
  }

  @Override
  public void put( String key, String value ) {
    // commit writes synchronously before it returns, so a following get sees the value, but it
    // blocks the calling thread.
    preferences.edit().putString( key, value ).commit();
  }

  @Override
  public void remove( String key ) {
    preferences.edit().remove(key ).commit();
  }

  @Override
  public boolean contains( String key ) {
    return preferences.contains(key);
  }

}
