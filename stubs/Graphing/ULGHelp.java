package Graphing;

import java.util.Calendar;
import java.util.TimeZone;

/* Stand-in for the host application's graphing time helpers. */
public class ULGHelp
{
  // The time stamp's instant in ms; with a zone, shifted to that zone's wall-clock time.
  public static double DateTimeToDoubleMillis(Calendar timeStamp, TimeZone zone)
  {
    long lMillis = timeStamp.getTimeInMillis();
    return (zone == null) ? lMillis : lMillis + zone.getOffset(lMillis);
  }
}
