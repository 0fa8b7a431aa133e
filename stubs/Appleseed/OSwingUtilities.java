package Appleseed;

import OLServices.OnsetSystem;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

/* Stand-in for the host application's Swing helpers. */
public class OSwingUtilities
{
  // Writes the exception's stack trace to the host's log.
  public static void printStackTrace(Exception e, OnsetSystem system)
  {
    StringWriter trace = new StringWriter();
    e.printStackTrace(new PrintWriter(trace));
    system.writeLoggingMessage(Level.SEVERE, trace.toString());
  }

  public static Border createTitledBorder(String strTitle)
  {
    return BorderFactory.createTitledBorder(strTitle);
  }
}
