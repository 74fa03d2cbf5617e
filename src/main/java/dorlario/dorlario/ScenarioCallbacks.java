/*
 * Joins the list callback and marker contracts into one interface.
 */
package dorlario.dorlario;

import dorlario.dorlario.data.ListCallback;
import dorlario.dorlario.data.Marker;

public interface ScenarioCallbacks extends ListCallback, Marker {

}
