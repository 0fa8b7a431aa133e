package Appleseed;

import java.io.File;

/* Stand-in for the host application's lookup of the user's folders. */
public class OWinFoldersJna
{
  public static String getUserDocumentsFolder()
  {
    return System.getProperty("user.home") + File.separator + "Documents";
  }
}
