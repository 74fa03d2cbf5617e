/*
 * One data point: a timestamp paired with a float measurement.
 */
package dorlario.dorlario.data;

public class Sample {

  public long timestamp;
  public float value;

  public Sample(long timestamp, float v) {
    this.timestamp = timestamp;
    this.value = v;
  }

}
