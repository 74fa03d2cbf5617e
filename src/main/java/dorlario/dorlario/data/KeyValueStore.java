/*
 * A minimal string key-value contract, which PreferenceStorage implements on top of shared
 * preferences.
 */
package dorlario.dorlario.data;

public interface KeyValueStore {

  public String get( String key );

  public void put( String key, String value );

  public void remove( String key );

  public boolean contains( String key );

}
