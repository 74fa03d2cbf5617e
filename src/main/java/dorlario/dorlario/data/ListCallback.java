/*
 * Callback through which a caller receives a loaded list of strings.
 */
package dorlario.dorlario.data;

import java.util.List;

public interface ListCallback {
  public void onListLoaded( List<String> response );
}
