package Appleseed;

import OLServices.logger.OLogger;

/* Stand-in for the host application's logger display helpers. */
public class LoggerUtilities
{
  public static String displayFirmwareAndHardwareVersion(OLogger logger)
  {
    return "Firmware " + logger.getFirmwareVersionNumber();
  }
}
