package Appleseed;

import Appleseed.view.Brand;

import OLServices.OnsetSystem;

import java.io.File;
import java.util.ArrayList;

import javax.swing.JFrame;

/* Stand-in for the host application's main window. */
public class AppleseedFrame extends JFrame
{
  private static final OnsetSystem s_OSystem = new OnsetSystem();

  public OnsetSystem m_OSystem = s_OSystem;
  private final ArrayList<String> m_toolNames = new ArrayList<String>();

  public AppleseedFrame()
  {
    super(Brand.PRODUCT_NAME);
  }

  public OnsetSystem getOnsetSystem()
  {
    return m_OSystem;
  }

  // Each tool gets its own page index in the host's preferences, in the order the tools ask.
  public int getSuperDlgStartIndex(String strToolName)
  {
    if (!m_toolNames.contains(strToolName))
      m_toolNames.add(strToolName);
    return m_toolNames.indexOf(strToolName);
  }

  public String getAppFolderPath(String strSubFolder)
  {
    return System.getProperty("user.dir") + File.separator + strSubFolder;
  }

  // The host's help system is not rebuilt: the page and topic asked for go to the host's log.
  public static void showWebHelp(String strPage, String strCshId)
  {
    s_OSystem.writeLoggingMessage("Help page " + strPage + ", topic " + strCshId);
  }
}
