package OLServices;

import java.util.logging.Level;

/* Stand-in for the host application's system services: its log, which prints each message. */
public class OnsetSystem
{
  public void writeLoggingMessage(String strMessage)
  {
    writeLoggingMessage(Level.INFO, strMessage);
  }

  public void writeLoggingMessage(Level level, String strMessage)
  {
    System.out.println(level + ": " + strMessage);
  }

  public static boolean isMacintosh()
  {
    return System.getProperty("os.name").toLowerCase().startsWith("mac");
  }
}
