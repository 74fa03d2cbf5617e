/*
 * A list of PairingInfo entries with one title for the whole group, fixed at construction.
 */
package dorlario.dorlario.data;

import java.util.ArrayList;

public class PairingList extends ArrayList<PairingInfo> {

  private String title;

  public PairingList( String title ) {
    this.title = title;
  }

  public String getTitle() {
    return title;
  }

}
