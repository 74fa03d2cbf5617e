/*
 * Declares no methods, so implementing it only tags a class by type.
 */
package dorlario.dorlario.data;

public interface Marker {
}
