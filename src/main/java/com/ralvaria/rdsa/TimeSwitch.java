package com.ralvaria.rdsa;

/**
 * This class encapsulates the semantics of daylight-savings time switch days
 * and their times.
 * 
 * 
 */
public class TimeSwitch {

  // The time value when the switch happens
  private final long localdate;

  // The offset to apply from this date/time on
  int offset;

  /**
   * Unused default.
   */
  private TimeSwitch() {
    this.localdate = 0;
    offset = 0;
  }

  TimeSwitch(long switchTime, int offset) {
    localdate = switchTime;
    this.offset = offset;
  }

  /**
   * Return true if the date l is at or after our switch date.
   * 
   * @param l
   *          local time to search for
   * @return true if this date is at or after us.
   */
  boolean isBefore(long l) {
    // True when l is at or after the switch, i.e. the switch lies before l. Both values are local
    // times.
    return (l >= localdate);
  }

  public int getOffset() {
    return offset;
  }

  long getLocal() {
    return localdate;
  }

  /**
   * Example: local 7,200,000 with offset 3,600,000 gives UTC 3,600,000.
   */
  public long getUTC() {
    return localdate - offset;
  }
  
  @Override
  public String toString() {
    // Prints seconds, e.g. localdate 1,000,000 and offset 3,600,000 give "[1000:+3600]".
    return "[" + (localdate / 1000) + (offset >= 0 ? ":+" : ":") + offset / 1000 + "]";
  }

}
