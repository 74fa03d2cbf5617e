/*
 * Plain holder of a key, a label and an icon string, filled directly through its public fields.
 */
package dorlario.dorlario.data;

public class Option {
  public String key;
  public String label;
  public String icon;

}
