package Appleseed;

import Appleseed.view.Brand;

import OTools.OToolInterface;

import java.awt.BorderLayout;
import java.io.File;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/* Stand-in for the host application's preferences dialog: one tool's page, with OK, Defaults and Help. */
public class PreferencesDialog extends JDialog
{
  public static final String GENERAL           = "General";
  public static final String strDATA_DIRECTORY = OWinFoldersJna.getUserDocumentsFolder() + File.separator + Brand.PRODUCT_NAME_FOLDER;

  private final OToolInterface m_tool;
  private JPanel m_jPanelPage = null;

  public PreferencesDialog(AppleseedFrame frame, OToolInterface tool)
  {
    super(frame, "Preferences", true);
    m_tool = tool;

    JButton jButtonOK = new JButton("OK");
    jButtonOK.addActionListener(e -> { m_tool.storePreferences(); dispose(); });
    JButton jButtonDefaults = new JButton("Defaults");
    jButtonDefaults.addActionListener(e -> { m_tool.clearPreferences(); showPage(); });
    JButton jButtonHelp = new JButton("Help");
    jButtonHelp.addActionListener(e -> m_tool.showPreferencesHelp());

    JPanel jPanelButtons = new JPanel();
    jPanelButtons.add(jButtonOK);
    jPanelButtons.add(jButtonDefaults);
    jPanelButtons.add(jButtonHelp);
    add(jPanelButtons, BorderLayout.SOUTH);
    showPage();
    setLocationRelativeTo(frame);
  }

  // Shows the tool's page, read anew from its preferences, under the tool's title.
  private void showPage()
  {
    if (m_jPanelPage != null)
      remove(m_jPanelPage);
    m_jPanelPage = m_tool.getPreferencesPanel(this);
    m_jPanelPage.setBorder(BorderFactory.createTitledBorder(m_tool.getPreferencesTitle()));
    add(m_jPanelPage, BorderLayout.CENTER);
    pack();
  }

  // Wraps a panel under a title button that shows and hides it; the section joins the given list.
  public JPanel createShowHidePanel(String strTitle, JPanel jPanel, ArrayList paneList)
  {
    JPanel jPanelSection = new JPanel(new BorderLayout());
    JToggleButton jButtonTitle = new JToggleButton(strTitle, true);
    jButtonTitle.addActionListener(e -> { jPanel.setVisible(jButtonTitle.isSelected()); jPanelSection.revalidate(); });
    jPanelSection.add(jButtonTitle, BorderLayout.NORTH);
    jPanelSection.add(jPanel, BorderLayout.CENTER);
    paneList.add(jPanelSection);
    return jPanelSection;
  }
}
