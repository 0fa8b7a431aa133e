package Appleseed;

import OTools.OToolInterface;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/*
 * Stand-in for the host application's start class: it opens the host's window and loads the
 * Tools-menu plug-in the way the host does. Its package node also holds the host's preferences.
 */
public class Appleseed_2
{
  public static final String HOST_VERSION = "3.6.0";
  public static final String TOOL_CLASS   = "LandaRix.LandaRix_2";

  public static void main(String[] args) throws Exception
  {
    SwingUtilities.invokeAndWait(() -> start().setVisible(true));
  }

  public static AppleseedFrame start()
  {
    AppleseedFrame frame = new AppleseedFrame();
    frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    frame.setSize(640, 400);
    JMenuBar jMenuBar = new JMenuBar();
    JMenu jMenuEdit = new JMenu("Edit");
    JMenu jMenuTools = new JMenu("Tools");
    jMenuBar.add(jMenuEdit);
    jMenuBar.add(jMenuTools);
    frame.setJMenuBar(jMenuBar);

    OToolInterface tool;
    try
    {
      tool = (OToolInterface) Class.forName(TOOL_CLASS).getDeclaredConstructor().newInstance();
    }
    catch (ReflectiveOperationException e)
    {
      throw new IllegalStateException("Tool " + TOOL_CLASS + " could not be created", e);
    }
    boolean bLoaded = tool.isSupported(HOST_VERSION);
    if (bLoaded)
    {
      tool.setParentFrame(frame);
      if (tool.hasToolTrayPresence())
      {
        JLabel jLabelToolTray = new JLabel(tool.getToolsIcon());
        tool.setToolTrayLabel(jLabelToolTray);
        frame.add(jLabelToolTray, BorderLayout.SOUTH);
      }
      jMenuTools.add((JMenu) tool.getToolsMenu());
      JMenuItem jMenuItemPrefs = new JMenuItem("Preferences...");
      jMenuItemPrefs.addActionListener(e -> new PreferencesDialog(frame, tool).setVisible(true));
      jMenuEdit.add(jMenuItemPrefs);
    }
    else
    {
      frame.m_OSystem.writeLoggingMessage("Tool " + TOOL_CLASS + " does not support version " + HOST_VERSION);
    }

    frame.addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent e)
      {
        if (!bLoaded || Boolean.TRUE.equals(tool.exitTool()))
          frame.dispose();
      }
    });
    return frame;
  }
}
