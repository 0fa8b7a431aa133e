package OTools;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/*
 * Stand-in for the host application's Tools-menu plug-in interface: what the host's start
 * (Appleseed_2) and its preferences dialog call on a tool.
 */
public interface OToolInterface
{
  boolean isSupported(String strAppVersion);
  void setParentFrame(JFrame jFrm);
  boolean hasToolTrayPresence();
  Icon getToolsIcon();
  void setToolTrayLabel(JLabel jLabel);
  Object getToolsMenu();
  Object exitTool();
  String getPreferencesTitle();
  JPanel getPreferencesPanel(JDialog dlgPrefs);
  void storePreferences();
  void clearPreferences();
  void showPreferencesHelp();
}
