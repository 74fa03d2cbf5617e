/*
 * Describes what starts a scene. The chosen constructor records the form in kind: event,
 * temperature or time.
 */
package dorlario.dorlario.data;

import java.util.ArrayList;
import java.util.List;

public class Trigger {

  // 0: time trigger, 1: event trigger, 3: temperature trigger
  public int kind;
  public int deviceId;
  public String eventName;
  public String triggerName;
  public int operator;
  public long start;
  public long end;
  public ArrayList<Integer> days;
  public int recurrence;
  public String recurrenceUnit;

  /**
   * Event trigger.
   */
  public Trigger( int deviceId, String eventName) {
    this.kind = 1;
    this.deviceId = deviceId;
    this.eventName = eventName;
    this.days = new ArrayList<>();
  }

  /**
   * Temperature form: days stays null here, unlike the other two constructors, so code that reads
   * days must check kind first.
   */
  public Trigger(int deviceId, String triggerName, int operator) {
    this.kind = 3;
    this.deviceId = deviceId;
    this.triggerName = triggerName;
    this.operator = operator;
  }

  /**
   * Copies days into a new list, so later changes to the caller's list do not affect the trigger.
   * A null list throws.
   */
  public Trigger(long start, long end, List<Integer> days, int recurrenceValue, String recurrenceUnit) {
    this.kind = 0;
    this.start = start;
    this.end = end;
    this.days = new ArrayList<>();
    this.days.addAll( days);
    this.recurrence = recurrenceValue;
    this.recurrenceUnit = recurrenceUnit;
  }

}
