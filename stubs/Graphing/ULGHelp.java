package Graphing;

import java.util.Calendar;
import java.util.TimeZone;

/* Stand-in for the host application's graphing time helpers. */
public class ULGHelp
{
  // The time stamp's instant in ms; the plug-in passes no zone.
  public static double DateTimeToDoubleMillis(Calendar timeStamp, TimeZone zone)
  {
    return timeStamp.getTimeInMillis();
  }
}
