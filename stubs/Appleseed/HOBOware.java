package Appleseed;

import java.util.prefs.Preferences;

/* Stand-in for the host application's class that holds the user's preferences. */
public class HOBOware
{
  public static Preferences m_UserPrefs = Preferences.userNodeForPackage(Appleseed_2.class);

  // This stand-in is the full edition of the host, never the Lite one.
  public static boolean isLiteVersion()
  {
    return false;
  }

  public static Preferences getGeneralPrefsNode()
  {
    return m_UserPrefs.node(PreferencesDialog.GENERAL);
  }
}
