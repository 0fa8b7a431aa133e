/*
 * Adds a bulk export tool to the host frame's Tools menu and runs it when the user picks
 * Configure. loadTool asks for data files, keeps those with an accepted extension, reads the
 * export settings from the package Preferences nodes, and asks for an output folder until an
 * existing directory is chosen. It then stores the file list, folder, extension and flags in
 * instance fields and starts a thread that runs exportInBackground. That method reads each file,
 * builds its output name, and passes the enabled channels to ExportHelper, while it drives a
 * ProgressMonitor and writes a per-run log file in the output folder. The static idle flag blocks
 * a second run until toolDone clears it, and setParentFrame must run before any method that uses
 * m_aFrame.
 */
package LandaRix;

import Appleseed.AppleseedFrame;
import Appleseed.Appleseed_2;
import Appleseed.HOBOware;
import Appleseed.ODialog;
import Appleseed.OSwingUtilities;
import Appleseed.OWinFoldersJna;
import Appleseed.PreferencesDialog;
import Appleseed.export.ExportHelper;
import Appleseed.view.Brand;

import AppleseedLite.AppleseedLite_2;

import OLServices.ODataSet;
import OLServices.OIO;
import OLServices.OnsetSystem;
import OLServices.channel.OChannel;
import OLServices.logger.OLogger;

import OTools.OToolInterface;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.FileDialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ProgressMonitor;
import javax.swing.UIManager;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class LandaRix_2 implements OToolInterface
{
  /**
   * ResourceBundle.getBundle throws MissingResourceException when the bundle is absent, so a
   * missing bundle or key makes class initialization fail, because the static fields below read
   * from it.
   */
  private static ResourceBundle exportBundle = ResourceBundle.getBundle("LandaRix/exports");

  public static String TOOL_VERSION = "1.5";
  public static String BUILD_NUMBER = "_02";
  /**
   * isSupported compares host version strings against this value part by part.
   */
  public static String MIN_HOBOWARE_VERSION = "3.5.0";
  public static String UPDATES_URL = Brand.COMPANY_URL_TEXT;
  /**
   * getUpdateQueryName hands this key to the host's update check.
   */
  public static String TOOL_UPDATE_QUERY = "bulkexport";
  public static String TOOL_NAME = exportBundle.getString("tool.name");
  public static String PREFERENCES_TITLE = exportBundle.getString("tool.pref.name");
  public static String PARENT_FOLDER = "Plugins";
  public static String TOOL_FOLDER   = "LandaRix";
  public static String HELP_FOLDER   = "WebHelp";

  public static final boolean BETA = true;
  public static ImageIcon loggerTabIcon;  

  /**
   * getToolsMenu adds the Configure, Help and About items each time it runs.
   */
  JMenu jMenuMain = new JMenu();
  JMenuItem jMenuItemHelp = null;
  JMenuItem jMenuItemAbout = null;
  JMenuItem jMenuItemConfigure = null;

  /**
   * loadTool sets this and strTargetPath, and the background export reads them, so a run must not
   * begin while another is exporting; the idle flag enforces that.
   */
  int iFileCount           = 0;
  String strTargetPath     = null;
  public final int iSemiColon           = 59;
  public final int iComma               = 44;
  public final String strTextExt        = "txt";
  public final String strCsvExt         = "csv";
  public final String strXlsExt         = "xls";
  /**
   * loadTool chooses "xls" when export_file_type is 1, otherwise "csv" for a comma separator and
   * "txt" for any other separator; the value names the log entry and is used in the name collision
   * check.
   */
  public String strFileExt              = null;
  public final String strLogExt         = "log";

  /**
   * A character code, cast to char in exportInBackground; 44 gives ',' and 59 gives ';'.
   */
  int iEXPORT_SEPARATOR;
  /**
   * Absolute paths of selected files whose extension was rejected; loadTool rebuilds it on each
   * run and the export writes each one to the log.
   */
  ArrayList<String> strRejectList       = null;
  boolean bEXPORT_SPLIT_DATE_TIME   = false;
  boolean bEXPORT_WITH_YAML         = false;

  /**
   * After the filter in loadTool this holds only accepted files, and its length equals iFileCount.
   */
  File[] fileNameList               = null;
  String strTimePattern             = null; 
  String strDatePattern             = null;    
  /**
   * Created in loadTool with range 0 to iFileCount + 2; from then on only the background thread
   * updates it.
   */
  ProgressMonitor pm                = null;
  /**
   * Static, so all instances share it. It is false from a Configure click until toolDone runs,
   * which happens on loadTool's early returns and at the end of exportInBackground.
   */
  public static boolean idle        = true;

  /**
   * Set by setParentFrame; the static help methods and the preferences panel also read it.
   */
  static AppleseedFrame m_aFrame    = null;  
  static JLabel m_jLabelToolTray    = null;
  static int m_iSuperDlgStartIndex  = 0;

  /**
   * getPreferencesPanel replaces this with a new panel, and storePreferences reads the checkbox of
   * the latest one.
   */
  JPreferencesPanel jPanelPreferences   = new JPreferencesPanel();  // this contains the YAML

  /**
   * Name of the child Preferences node that holds the YAML flag, under the same package node that
   * loadTool reads.
   */
  public static String BET          = "Bulk Export";
  /**
   * Field initializers run in textual order, so this null overwrites the value that the panel
   * created above wrote. The field therefore stays null until getPreferencesPanel builds a new
   * panel, and storePreferences and clearPreferences need that call first.
   */
  Preferences  m_BETNode               = null;   // for preferences 

  /**
   * Default separator when none is stored; loadTool also compares the stored value to it to pick
   * the csv extension.
   */
  public static final int COMMA_SEPARATOR       = 0x2C;    // 44
  public static final int i_EXPORT_SEPARATOR   = 0x2C;    // 44
  /**
   * Default for the YAML flag when the BET node has no stored value.
   */
  public static final boolean b_EXPORT_WITH_YAML = false;
  public static String GENERAL                          = "General";
  public static final String EXPORT_SEPARATOR           = "export_separator";
  public static final String EXPORT_WITH_YAML           = "export_with_yaml";

  public String getToolName ()
  {
    // Returns the fully qualified name "LandaRix.LandaRix_2"; setParentFrame passes the same
    // string to the frame.
    return LandaRix_2.class.getName();
  }
  // end getToolName
// ======================================================================

  public String getUpdateQueryName()
  {
    return TOOL_UPDATE_QUERY;
  }
  // end getUpdateQueryName
// ======================================================================

  public Object getToolsMenu ()
  {    
    jMenuMain.setVisible(true);
    jMenuMain.setText(exportBundle.getString("bulk.logger.file.export"));

    // getResource resolves the path relative to this class's package, so the images must sit in an
    // Images folder beside the class.
    URL imageURL = LandaRix_2.class.getResource("Images/" + "BET-large.png");
    final ImageIcon imgIconLg = new ImageIcon(Toolkit.getDefaultToolkit().getImage(imageURL));

    imageURL = LandaRix_2.class.getResource("Images/" + "BET-small.png");    
    // Final because the Configure and About listeners below capture it.
    final ImageIcon imgIcon = new ImageIcon(Toolkit.getDefaultToolkit().getImage(imageURL));

    jMenuMain.setIcon(imgIconLg);

    jMenuItemConfigure = new JMenuItem(exportBundle.getString("export.configuration"));
    jMenuItemConfigure.addActionListener(new ActionListener() 
    {  // Configure button clicked
      public void actionPerformed(ActionEvent e) 
      {
        // Clicks that arrive while a run is still going are ignored.
        if (idle)
        {
          // Cleared before loadTool starts, so another click during its dialogs is ignored too.
          idle = false;
          loadTool(new Object[]{imgIcon});
        }
      }
    });

    jMenuItemAbout = new JMenuItem(exportBundle.getString("about"));
    jMenuItemAbout.addActionListener(new ActionListener() 
    {  // About clicked
      public void actionPerformed(ActionEvent e) 
      {
        // These fill placeholders {0} to {3} of the html.about pattern; the build number "_02"
        // shows as "02".
        String[] strMessages = new String[]
        { 
          TOOL_NAME,
          TOOL_VERSION,
          BUILD_NUMBER.replace("_", ""),
          UPDATES_URL,
        };

        JOptionPane.showMessageDialog(m_aFrame, 
                                      MessageFormat.format(exportBundle.getString("html.about"), strMessages),
                                      exportBundle.getString("about"), 
                                      JOptionPane.INFORMATION_MESSAGE, imgIcon);
      }
    });

    jMenuItemHelp = new JMenuItem(exportBundle.getString("help"));
    jMenuItemHelp.addActionListener(new ActionListener() 
    {  // Help clicked
      public void actionPerformed(ActionEvent e) 
      {
        // The page path and the "BET" key below select the help topic.
        AppleseedFrame.showWebHelp(getHelpWebPage(), getCshIdentifier());
      }
    });

    jMenuMain.add(jMenuItemConfigure);
    jMenuMain.add(jMenuItemHelp);
    jMenuMain.add(jMenuItemAbout);

    jMenuMain.addMenuListener(new MenuListener()
    {
      public void menuSelected(MenuEvent e){}
      public void menuDeselected(MenuEvent e){}
      public void menuCanceled(MenuEvent e){}
    });

    return jMenuMain;
  }
  /* -------------------------------------------------------------------- */
  /* method:     getHelpWebPage                                           */
  /* description: Get the Web Help Filename                               */
  /* -------------------------------------------------------------------- */
  public String getHelpWebPage() 
  {
    String strFileSep = System.getProperty("file.separator");
    // With "/" as separator this gives PRODUCT_NAME_FOLDER/Data Files/bulk-export.htm, a path
    // relative to the product folder.
    return (Brand.PRODUCT_NAME_FOLDER + strFileSep + "Data Files" + strFileSep + "bulk-export.htm");
  }
  /* -------------------------------------------------------------------- */
  /* method:      getCshIdentifier                                        */
  /* description: Returns the guy for help from CSH Table                 */
  /* -------------------------------------------------------------------- */
  public String getCshIdentifier()
  {
    return ("BET");
  }
  /* -------------------------------------------------------------------- */
  /* method:      getPreferencesHelpWebPage                               */
  /* description: Bring up the help file for the preferences page         */
  /* -------------------------------------------------------------------- */
  public static String getPreferencesHelpWebPage()
  {
    String strFileSep = System.getProperty("file.separator");
    // Same layout as getHelpWebPage, with the CSH folder and the preferences page.
    return (Brand.PRODUCT_NAME_FOLDER + strFileSep + "CSH" + strFileSep + "csh-preferences.htm");
  }
  /* -------------------------------------------------------------------- */
  /* method:      getPreferencesCshIdentifier                             */
  /* description: Returns the key word for help CSH Table from Preferences*/
  /* -------------------------------------------------------------------- */
  public static String getPreferencesCshIdentifier()
  {
    return ("Preferences");
  }  
  /* -------------------------------------------------------------------- */
  /* method:      hasToolTrayPresence                                     */
  /* description: Does the tool display in the tool tray ?                */
  /* -------------------------------------------------------------------- */
  public boolean hasToolTrayPresence()
  {
    return true;
  }
  /* -------------------------------------------------------------------- */
  /* method:      setToolTrayLabel                                        */
  /* description: Tool Tray Label Handle storing                          */
  /* -------------------------------------------------------------------- */
  public void setToolTrayLabel( JLabel jLabel )
  {
    m_jLabelToolTray = jLabel;
  }

  public void setParentFrame(JFrame jFrm)
  {
    // The cast throws ClassCastException when the host passes a JFrame that is not an
    // AppleseedFrame.
    m_aFrame = (AppleseedFrame) jFrm;

    // The frame returns the index for this tool's class name, and it is stored statically.
    m_iSuperDlgStartIndex  = m_aFrame.getSuperDlgStartIndex(LandaRix_2.class.getName());    
  }
  // end setParentFrame
// ======================================================================

  public Object loadTool(Object[] objArg)
  {
    m_aFrame.m_OSystem.writeLoggingMessage("In LandaRix.loadTool - Open configure window");

    File fSourceFolder = null;

    // Per-run state is reset here, because the same instance serves every Configure click.
    iFileCount          = 0;
    strRejectList       = new ArrayList();
    String strSourcePath = OWinFoldersJna.getUserDocumentsFolder() + BulkExportUtilities.fileSeparator + Brand.PRODUCT_NAME_FOLDER;
    // This default only sets the starting folder of the output chooser; the user's choice replaces
    // it.
    strTargetPath       = strSourcePath + BulkExportUtilities.fileSeparator + "Exports";

    m_aFrame.m_OSystem.writeLoggingMessage("LandaRix.loadTool - Version = " + TOOL_VERSION + ", Build = " + BUILD_NUMBER);
    m_aFrame.m_OSystem.writeLoggingMessage("LandaRix.loadTool - Source file path = " + strSourcePath);
    m_aFrame.m_OSystem.writeLoggingMessage("LandaRix.loadTool - Destination file path = " + strTargetPath);

    // Extensions are compared without the dot and case-sensitively by the loop below, so
    // "RUN.HOBO" is rejected.
    String fileTypes[] = {"hobo", "dtf", "hsec","dsec", "hob"};
    JFileChooser chooser = new JFileChooser();
    chooser.setFileFilter(new OFilenameFilter(fileTypes, MessageFormat.format(exportBundle.getString("hoboware.data.files"), Brand.PRODUCT_NAME)));
    chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

    Preferences generalPrefs = HOBOware.m_UserPrefs.node(PreferencesDialog.GENERAL);
    // The file chooser opens in the data folder stored under data_directory in the General node,
    // or in PreferencesDialog.strDATA_DIRECTORY when none is stored.
    String defaultDir       = generalPrefs.get("data_directory", PreferencesDialog.strDATA_DIRECTORY);
    
    chooser.setCurrentDirectory(new File(defaultDir));

    chooser.setMultiSelectionEnabled(true);
    chooser.setDialogTitle(exportBundle.getString("select.export.files"));
    chooser.setApproveButtonText(exportBundle.getString("continue.button"));

    if (chooser.showOpenDialog(m_aFrame) == JFileChooser.APPROVE_OPTION)
    {
      fSourceFolder = chooser.getCurrentDirectory();
      fileNameList = chooser.getSelectedFiles();

      ArrayList finalFileList = new ArrayList();
      for (int i = 0; i < fileNameList.length; i++)
      {
        String file = fileNameList[i].getName();
        boolean fileOK = false;
        for (int j = 0; j < fileTypes.length; j++)
        {
          String ext = "." + fileTypes[j];
          // The extension must end the name. For "run.hobo", lastIndexOf(".hobo") is 3 and 8 - 5 =
          // 3, so it is accepted; for "run.hobo.bak" it is 3, below 12 - 5 = 7, so it is rejected.
          if (file.lastIndexOf(ext) != -1 && file.lastIndexOf(ext) >= (file.length() - ext.length()))
          {
            fileOK = true;
            break;
          }
        }
        if (fileOK)
        {
          finalFileList.add(fileNameList[i]);
        }
        else
        {
          m_aFrame.m_OSystem.writeLoggingMessage("LandaRix.loadTool - Removed file from list: " + file);
          // The rejected path goes into the export log.
          strRejectList.add(fileNameList[i].getAbsolutePath());
        }
      }
      fileNameList = new File[finalFileList.size()];
      for (int i = 0; i < finalFileList.size(); i++)
      {
        try
        {
          fileNameList[i] = (File) finalFileList.get(i);
        }
        catch (ClassCastException e)
        {
          m_aFrame.m_OSystem.writeLoggingMessage("LandaRix.loadTool - ClassCastException");
          e.printStackTrace();
        }
      }
      // This can be 0 when every selection was rejected; the run still goes on and only logs the
      // rejections.
      iFileCount = fileNameList.length;

      for (int iLoop = 0; iLoop < iFileCount; iLoop++)
      {
        m_aFrame.m_OSystem.writeLoggingMessage("LandaRix.loadTool - file " + iLoop + " " + fileNameList[iLoop].getName());
      }

      Preferences userPrefs;
      // The Lite build keeps its settings under a different package node; JPreferencesPanel makes
      // the same choice, so both read and write one tree.
      if (HOBOware.isLiteVersion())
      {
        userPrefs = Preferences.userNodeForPackage(AppleseedLite_2.class);
      }
      else
      {
        userPrefs = Preferences.userNodeForPackage(Appleseed_2.class);
      }
      Preferences generalNode = userPrefs.node(GENERAL);  // get the general node
   
      // The stored separator is an int character code; 44 is used when none is stored.
      iEXPORT_SEPARATOR = generalNode.getInt(EXPORT_SEPARATOR, COMMA_SEPARATOR);
      int exportFileType = generalNode.getInt("export_file_type", 0);
      // For example, type 0 with separator 59 gives "txt", and type 0 with the default 44 gives
      // "csv".
      if (exportFileType == 1)
         strFileExt = strXlsExt;
      else if (iEXPORT_SEPARATOR == COMMA_SEPARATOR)
        strFileExt = strCsvExt;
      else
        strFileExt = strTextExt;
      // The header names the date and time formats that the export writes, from the same General keys.
      strDatePattern = generalNode.get("date_pattern", "MM/dd/yy");
      strTimePattern = generalNode.get("time_pattern", "HH:mm:ss");

      Preferences betNode = userPrefs.node(BET);  // get the BET node
      // This flag is written by storePreferences through the BET child node.
      bEXPORT_WITH_YAML = betNode.getBoolean(EXPORT_WITH_YAML, b_EXPORT_WITH_YAML);

      // get the storage folder for storing files
      boolean bFolderOK = false;
      // Repeats until an existing directory is chosen; a cancel or an exception leaves the method
      // instead.
      do
      {
        if (OnsetSystem.isMacintosh())
        {
          FileDialog dialog = new FileDialog(m_aFrame, exportBundle.getString("choose.export.folder"), FileDialog.LOAD);
          dialog.setDirectory(strTargetPath);
          dialog.setTitle(exportBundle.getString("choose.export.folder"));
          // The property makes the native dialog pick folders; it is set back to false afterwards
          // so later FileDialogs pick files again.
          System.setProperty("apple.awt.fileDialogForDirectories", "true");
          dialog.setVisible(true);  // Put up the dialog and wait for user selection
          System.setProperty("apple.awt.fileDialogForDirectories", "false");
          if (dialog.getFile() == null)  // Null if user hit Cancel
          {
            m_aFrame.m_OSystem.writeLoggingMessage("User hit Cancel");
            strTargetPath = null;
          }
          else
          {
            // In folder mode the chosen folder comes back as its parent directory plus its name,
            // and joining them gives its full path.
            strTargetPath = dialog.getDirectory() + dialog.getFile();
          }
        }
        else
        {
          JFileChooser storageLoc = new JFileChooser();
          storageLoc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
          // The first pass starts in the default Exports folder; after an invalid choice the next
          // pass starts at that path.
          storageLoc.setCurrentDirectory(new File(strTargetPath));
          storageLoc.setDialogTitle(exportBundle.getString("choose.export.folder"));
          storageLoc.setApproveButtonText(exportBundle.getString("export.button"));

          if (storageLoc.showOpenDialog(m_aFrame) == JFileChooser.APPROVE_OPTION)
          {
            strTargetPath = storageLoc.getSelectedFile().toString(); // get the output folder
          }
          else
          {
            m_aFrame.m_OSystem.writeLoggingMessage("User hit Cancel");
            strTargetPath = null;
          }
        }

        // A cancel ends the run and clears idle through toolDone.
        if (strTargetPath == null)
        {
          toolDone();
          return null;
        }

        String strMessage = "User chose invalid destination folder";
        try
        {
          File f = new File(strTargetPath);
          // A missing path or a plain file shows a message and the loop asks again.
          if (!f.exists() || !f.isDirectory())
          {
            JOptionPane.showMessageDialog(null, exportBundle.getString("invalid.export.folder"),
                                          exportBundle.getString("please.rerun.tool"), JOptionPane.INFORMATION_MESSAGE);
            m_aFrame.m_OSystem.writeLoggingMessage(strMessage);
          }
          else
          {
            bFolderOK = true;
          }
        }
        catch (Exception ex)
        {
          m_aFrame.m_OSystem.writeLoggingMessage(strMessage + ", error message = " + ex.getMessage());
          toolDone();
          return null;
        }
      } while (!bFolderOK);

      // log the folder paths for troubleshooting
      m_aFrame.m_OSystem.writeLoggingMessage("LandaRix.loadTool - storage folder = " + strTargetPath); // log to log file

      // The longest selected file name is the basis of the first progress note.
      String message = exportBundle.getString("exporting.files");
      String strNote = "";
      for (int nLoop = 0; nLoop < iFileCount; nLoop++) // we show the name of the longest file in the list
      {
        if (fileNameList[nLoop].getName().length() > strNote.length()) // replace existing longer file
        {
          strNote = fileNameList[nLoop].getName();
        }
      }
      strNote = strNote + "WWWWWWWWWW"; // let's pad the message by 10 wide and hope it covers

      String title = exportBundle.getString("bulk.export.progress");
      // This UIManager key sets the title of every ProgressMonitor made from now on, not just this
      // one.
      UIManager.put("ProgressMonitor.progressText", title);
      // Progress starts at 1 and grows by one per exported file, so three files give 1 to 4 and
      // the final value iFileCount + 1 stays below the maximum of 5; the monitor does not close
      // itself and exportInBackground closes it.
      pm = new ProgressMonitor(m_aFrame, message, strNote, 0, iFileCount + 2);  
      
      // set up a quick thread to do the work
      Thread t = new Thread(
          new Runnable()
          {
            public void run()
            {
              exportInBackground(strRejectList);
            }
          }
      );
      // loadTool returns at once while the file reads and exports run on this thread.
      t.start(); // process in background
      
      // Returns 0 once an export has started; the cancel paths return null.
      return new Integer(0);
    }
    else
    {
      m_aFrame.m_OSystem.writeLoggingMessage("LandaRix.loadTool - file chooser aborted");
      
      toolDone();
      return null;
    }
  }
  // end loadTool
// ======================================================================================================

  public void exportInBackground(ArrayList<String> strRejectList)
  {
    // Writes one log line per rejected file, then reads, names and exports each accepted file in
    // order, updating the progress monitor and stopping early if it is cancelled. It ends by
    // closing the monitor, showing a result dialog, closing the log and calling toolDone.
    String[] strLoggerSNs       = null;
    String[] strSensorSNs       = null;
    String[] strLabels          = null;
    int iProgress               = 1;
    boolean bCancelled          = false;

    m_aFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR)); // put up wait cursor - will cascade to dialog

    // A 50 ms popup delay lets even a short run show the dialog.
    pm.setMillisToDecideToPopup(50);
    pm.setMillisToPopup(50);

    // The monitor decides whether to pop up only on setProgress calls made after
    // millisToDecideToPopup has passed, so the pause comes before the first update.
    try {Thread.sleep(100);}
    catch(Exception e){}

    pm.setProgress(iProgress++);

    File folder = new File(strTargetPath + BulkExportUtilities.fileSeparator);
    Calendar myCal = Calendar.getInstance();
    // The month is 0-based, so 1 is added. HOUR_OF_DAY is the 24-hour field, so runs 12 hours apart
    // get different log names.
    String strDate = (myCal.get(Calendar.MONTH) + 1) + "_" + myCal.get(Calendar.DATE) + "_" + myCal.get(Calendar.YEAR) + "_" +
    myCal.get(Calendar.HOUR_OF_DAY) + "_" + myCal.get(Calendar.MINUTE) + "_" + myCal.get(Calendar.SECOND);
    // Two runs in the same second get the same name, and FileOutputStream then overwrites the
    // earlier log.
    File logFile = new File(folder + File.separator + "Export_" + strDate + "." + strLogExt);
    FileOutputStream fos = null;
    try
    {
      // When the log cannot be created, the failure goes only to the host log and fos stays null.
      fos = new FileOutputStream(logFile);
    }
    catch (Exception ex)
    {
      m_aFrame.m_OSystem.writeLoggingMessage("LandaRix.exportInBackground - log file creation failed, error = " + ex.getMessage());
    }

    try
    {
      // log the files that were filtered out
      for (String strFileName: strRejectList)
      {
        // Argument {0} is the rejected path and {1} is the line break.
        String strLogMessage = MessageFormat.format(exportBundle.getString("0.removed.from.list.not.exported.1"), strFileName, "\r\n");
        BulkExportUtilities.writeToLog(fos, strLogMessage);
      }
    }
    catch (Exception e) {}

    OIO myOIO = new OIO(m_aFrame.getOnsetSystem());
    // Casting the stored character code gives the delimiter, for example 44 gives ','.
    char cDataDelimit       = (char) iEXPORT_SEPARATOR;
    char cDateTimeDelimit   = cDataDelimit;

    int iFirstDataColumn    = (bEXPORT_SPLIT_DATE_TIME) ? 3 : 2;

    OLogger myOlogger;
    int max = 0;
    // max is the longest full path length plus 15; for a longest path of 40, max is 55.
    for (int iLoop = 0; iLoop < iFileCount; iLoop++)
    {
      int size = fileNameList[iLoop].getAbsolutePath().length();
      if (size > max)
        max = size;
    }
    max = max + 15;
    System.out.println("max = " + max);
    String s = exportBundle.getString("file.x.of.xx");
    // The note gets max + 15 wide characters, 70 for the example above, so the note label has room
    // for the per-file notes below.
    for (int i = 0; i < (max + 15); i++)
    {
      s = s + "W";
    }
    pm.setNote(s);

    for (int iLoop = 0; iLoop < iFileCount; iLoop++)
    {
      String strLogMessage = exportBundle.getString("exporting");
      String strFileToRead = fileNameList[iLoop].getAbsolutePath();
      m_aFrame.m_OSystem.writeLoggingMessage("LandaRix.exportInBackground - File to be read = " + strFileToRead);
      
      strLogMessage += strFileToRead;

      // Cancel is checked before each file; break skips every file that remains.
      if (pm.isCanceled())
      {
        bCancelled = true;
        m_aFrame.m_OSystem.writeLoggingMessage("User canceled bulk export");
        break;
      }

      System.out.println("Iteration " + iLoop + " of " + iFileCount);
      // The arguments are the 1-based file index, the file count and the file name.
      String note = MessageFormat.format(exportBundle.getString("file.0.of.1.2"), new Integer(iLoop + 1), new Integer(iFileCount),
                                         fileNameList[iLoop].getName());
                                         
      // Per-file notes are padded with spaces up to max characters.
      for (int i = note.length(); i < max; i++)
      {
        note = note + " ";
      }

      pm.setNote(note);

      try
      {
        myOlogger = myOIO.read(strFileToRead, false);
      }
      catch(Exception ex)
      {
        // A file that cannot be read is logged and skipped, and iProgress is not advanced for it.
        myOlogger = null;
        m_aFrame.m_OSystem.writeLoggingMessage("LandaRix.exportInBackground - Exception on read - " + ex.getMessage());
        strLogMessage = MessageFormat.format(exportBundle.getString("0.failed.error.1.2"), strLogMessage, ex.getMessage(), "\r\n");
        BulkExportUtilities.writeToLog(fos, strLogMessage);
        continue;
      }

      if (myOlogger != null)
      {
        m_aFrame.m_OSystem.writeLoggingMessage("LandaRix.exportInBackground - file read successfully");
        ODataSet dataSetToSave              = myOlogger.getDataSet();
        String[] strTextFileHeader          = null;

        String strRootFileName = "";
        String strTextFileName = "";
        String strTextFilePath = "";
        String strTextFileExportPath = "";
        try
        {
          strRootFileName = fileNameList[iLoop].getName();
          int iPos = strRootFileName.lastIndexOf('.');
          // Requiring iPos > 0 leaves names whose only dot is the first character unchanged.
          if (iPos > 0)   // strip the extension
          {
            strRootFileName = strTextFileName = strRootFileName.substring(0, iPos);
          }

          // find a name that does not collide with an existing file in the target folder
          for (int jLoop = 0; jLoop < 100; jLoop++)
          {
            strTextFilePath = strTargetPath + BulkExportUtilities.fileSeparator + strTextFileName + "." + strFileExt;

            File f = new File(strTextFilePath);
            if (!f.exists())
            {
              strTextFileExportPath = strTargetPath + BulkExportUtilities.fileSeparator + strTextFileName;
              break;
            }

            // The suffix set here is the one checked on the next pass.
            strTextFileName = strRootFileName + "_" + jLoop;
          }
        }
        catch(Exception ex)
        {
          m_aFrame.m_OSystem.writeLoggingMessage("LandaRix.exportInBackground - Exception on creating output file - " + ex.getMessage());
          strLogMessage += exportBundle.getString("creation.failed.error") + ex.getMessage() + "\r\n";
          BulkExportUtilities.writeToLog(fos, strLogMessage);
          continue;
        }

        // Pattern arguments: {0} is the message built so far, {1} the output name, {2} the
        // extension and {3} the line break.
        strLogMessage = MessageFormat.format(exportBundle.getString("0.to.1.2.3"), strLogMessage, strTextFileName, strFileExt, "\r\n");
        BulkExportUtilities.writeToLog(fos, strLogMessage);

        // create list of enabled channels only
        List<OChannel> objChannelList = new ArrayList();
        for(int jLoop = 0; jLoop < dataSetToSave.getChannels().size(); jLoop++)
        {
          OChannel myChan = (OChannel) dataSetToSave.getChannels().get(jLoop);
          if(myChan.isEnabled() == true)
          {
            objChannelList.add(myChan);
          }
        }

        // need to trim channels from the dataSet if only want to export enabled channels
        for(int jLoop = dataSetToSave.getChannels().size()-1; jLoop >= 0; jLoop--)
        {
          OChannel myChan = (OChannel) dataSetToSave.getChannels().get(jLoop);
          if(myChan.isEnabled() == false)
          {
            dataSetToSave.getChannels().remove(myChan);
          }
        }

        // now need to convert to correct units if needed 
       
        boolean bUSUnits  = HOBOware.getGeneralPrefsNode().getBoolean("us_units", true);
        if(bUSUnits == true)
        {
          m_aFrame.m_OSystem.writeLoggingMessage("BET: Converting units on the dataset");
          ArrayList channels  = dataSetToSave.getChannels();
          for(int  i = 0; i < channels.size(); i++)
          {
           OChannel myChan  = (OChannel) channels.get(i);
           myChan  = myChan.convertToUnits(myChan.getPrefUSUnitIndex());
           channels.set(i, myChan);
          }
        }
        
        if(bEXPORT_WITH_YAML)
        {
          // strTextFileHeader is built only when YAML export is on, after the unit conversion, so it
          // names the units that the file holds; ExportHelper writes it on top.
          strTextFileHeader = BulkExportUtilities.createFileHeader(myOlogger, dataSetToSave, cDataDelimit, strTimePattern, strDatePattern, cDateTimeDelimit);
        }

        ExportHelper helper = new ExportHelper();
        // strTextFileHeader is null when YAML export is off.
        helper.exportDataSet(dataSetToSave, m_aFrame, HOBOware.getGeneralPrefsNode(), strTextFileExportPath, objChannelList, strTextFileHeader);
        
        // A cancel during this export is recorded here and stops the loop at the next file's
        // check.
        if(pm.isCanceled())
        {
          bCancelled = true;
        }

        // Progress advances only after a file has been exported.
        pm.setProgress(iProgress++);
      }
    }
    // Also catches a cancel made after the last file.
    if(pm.isCanceled())
    {
      bCancelled = true;
    }
    // The final value stays below the maximum of iFileCount + 2, so close is called explicitly.
    pm.setProgress(iFileCount + 1);
    pm.close();
    m_aFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));


    // A cancelled run also writes the message to the log before the dialog shows.
    if (bCancelled)
    {
      String strLogMessage = exportBundle.getString("export.cancelled");
      BulkExportUtilities.writeToLog(fos, strLogMessage);
      JOptionPane.showMessageDialog(null, strLogMessage + exportBundle.getString("check.log"), exportBundle.getString("bulk.logger.file.export"), JOptionPane.INFORMATION_MESSAGE);
    }
    else
    {
      JOptionPane.showMessageDialog(null, exportBundle.getString("export.complete"), exportBundle.getString("bulk.logger.file.export"), JOptionPane.INFORMATION_MESSAGE);
    }

    // The log is closed only after the result dialog is dismissed, because showMessageDialog
    // blocks until then.
    if (fos != null)
    {
      try
      {
        fos.close();
      }
      catch(Exception e){}
    }
    m_aFrame.m_OSystem.writeLoggingMessage("Exiting LandaRix.exportInBackground");

    // Clears idle so Configure can start another run.
    toolDone();
  }
  // end exportInBackground
// ======================================================================================================

  /* -------------------------------------------------------------------- */
  /* method:      toolDone                                                */
  /* description: Update tool tray status                                 */
  /* -------------------------------------------------------------------- */
  public void toolDone()
  {
   // Resets the shared flag that the Configure listener tests before it calls loadTool.
   idle = true;
  }

  /* -------------------------------------------------------------------- */
  /* method:      getToolVersion                                          */
  /* description: Returns a tools version string                           */
  /* -------------------------------------------------------------------- */
  public String getToolVersion()
  {
    return TOOL_VERSION;
  }
  /* -------------------------------------------------------------------- */
  /* method:      getToolsIcon                                            */
  /* description: Returns an Image Icon so that it can be set as the Tool */
  /* -------------------------------------------------------------------- */
  public Icon getToolsIcon()
  {
    URL imageURL = LandaRix_2.class.getResource("Images/" + "BET-small.png");
    return new ImageIcon(Toolkit.getDefaultToolkit().getImage(imageURL));
  }
    /* -------------------------------------------------------------------- */
  /* method:      getToolsIconLg                                          */
  /* description: Returns an Image Icon so that it can be set as the Tool */
  /* -------------------------------------------------------------------- */
  public Icon getToolsIconLg()
  {
    URL imageURL = LandaRix_2.class.getResource("Images/" + "BET-large.png");
    return new ImageIcon(Toolkit.getDefaultToolkit().getImage(imageURL));
  }

  /* -------------------------------------------------------------------- */
  /* method:      isSupported                                             */
  /* description: This function lets our tool upgrade tool decide on if   */
  /*              this tool is supported with this version HOBOware       */
  /* -------------------------------------------------------------------- */
  public boolean isSupported(String strAppVersion)
  {
    // Version strings are compared part by part as numbers, so "3.10.0" and "4.0" are both newer
    // than "3.5.0"; a missing part counts as 0. A non-numeric part throws NumberFormatException.
    String[] strMinParts = MIN_HOBOWARE_VERSION.split( "\\." );
    // With "3.4.9" the second part gives 4 < 5 and the method returns false; "3.5" matches "3.5.0"
    // because the missing part counts as 0, and it returns true. A null argument throws
    // NullPointerException.
    String[] strAppParts = strAppVersion.split( "\\." );
    for( int i = 0; i < Math.max( strMinParts.length, strAppParts.length ); i++ )
    {
      int iMinHOBOwareVersion = i < strMinParts.length ? Integer.parseInt( strMinParts[i] ) : 0;
      int iAppVersion         = i < strAppParts.length ? Integer.parseInt( strAppParts[i] ) : 0;
      if( iAppVersion != iMinHOBOwareVersion )
        return( iAppVersion > iMinHOBOwareVersion );
    }
    return(true);
  }
  /* -------------------------------------------------------------------- */
  /* method:     getPreferencesPanel                                      */
  /* description: Initialize preferences panel                            */
/* -------------------------------------------------------------------- */
  public JPanel getPreferencesPanel(JDialog dlgPrefs)
  {
    // Each call makes a new panel; its constructor sets m_BETNode, and initComponents loads the
    // stored flag into the checkbox.
    jPanelPreferences = new JPreferencesPanel();
    jPanelPreferences.initComponents(dlgPrefs);
    return jPanelPreferences;
  }
    /* -------------------------------------------------------------------- */
  /* method:     getPreferencesTitle                                      */
  /* description: Get the preferences title of the tool                   */
  /* -------------------------------------------------------------------- */
  public String getPreferencesTitle()
  {
    return PREFERENCES_TITLE;
  }
  /* -------------------------------------------------------------------- */
  /* method:     showPreferencesHelp                                      */
  /* description: Brings up the html for preferences help                 */
  /* -------------------------------------------------------------------- */
  public void showPreferencesHelp()
  {
    AppleseedFrame.showWebHelp(getPreferencesHelpWebPage(), getPreferencesCshIdentifier());
  }
  /* -------------------------------------------------------------------- */
  /* method:    storePreferences                                          */
  /* description: Get preferences and store them                          */
  /* -------------------------------------------------------------------- */
  public void storePreferences()
  {
    // Reads the panel from the latest getPreferencesPanel call and needs m_BETNode, which that
    // call sets.
    boolean bUseYAML = jPanelPreferences.jcbUseYAML.isSelected();
    // This writes to the BET child node, which loadTool reads.
    m_BETNode.putBoolean( EXPORT_WITH_YAML, bUseYAML );
  }  
  /* -------------------------------------------------------------------- */
  /* method:    clearPreferences                                      */
  /* description: Clears all the preferences for this tool                 */
  /* -------------------------------------------------------------------- */
  public void clearPreferences()
  {
   try {
          // clear removes only this node's keys; the flag is then written back as false, so a
          // stored value remains after a reset.
          m_BETNode.clear();
          m_BETNode.putBoolean( EXPORT_WITH_YAML, false );          
        }
   catch (BackingStoreException e)
   {
     OSwingUtilities.printStackTrace(e, m_aFrame.m_OSystem);
   }
   catch(java.lang.IllegalStateException e)
   {
     OSwingUtilities.printStackTrace(e, m_aFrame.m_OSystem);
   }
  }  
  public boolean isToolRunning()
  {
    // Returns true whether or not an export is running; the idle flag holds that state.
    return true;
  }
  /* -------------------------------------------------------------------- */
  /* method:    exitTool                                           */
  /* description: The Exit from Active State                             */
  /* -------------------------------------------------------------------- */
  public Object exitTool() 
  {
    // Always returns Boolean.TRUE.
    return Boolean.TRUE;
  }
  /* -------------------------------------------------------------------- */
  /* method:      getParentFrame                                          */
  /* description: Returns the parent frame                                */
  /* -------------------------------------------------------------------- */
  public static AppleseedFrame getParentFrame()
  {
    return m_aFrame;
  }
  /* -------------------------------------------------------------------- */
  /* method:     showWebHelp                                              */
  /* description: Launches a web browser showing the requested page       */
  /* -------------------------------------------------------------------- */
  public static void showWebHelp(String subj) {  // Bring up the help
    // A null subject opens the tool's bet.htm page.
    String fileName = null;
    String root  = "bet.htm";
    if (subj == null) {
      fileName = root;
    } else {
      fileName = subj;
    }
 
    String strFileSep = System.getProperty("file.separator");
    // Help is looked up under the Plugins/LandaRix folder of the application.
    String strPluginDir = m_aFrame.getAppFolderPath(PARENT_FOLDER + strFileSep + TOOL_FOLDER +
                                                    strFileSep);
    // French help is used only when the system property is exactly "false" and the default
    // locale's language, upper-cased, contains "FR"; language "fr" becomes "FR" and selects fr_FR,
    // and every other case keeps en_US.
    boolean frenchHelp          = System.getProperty("hoboware.use.english.help","").equals("false");
    String strLocaleFolder      = "en_US"; 
    if(frenchHelp)
    {
     //get the locale string 
      Locale myLocale = Locale.getDefault();
      if (myLocale.getLanguage().toUpperCase().contains("FR"))
        strLocaleFolder = "fr_FR";
    }
    m_aFrame.m_OSystem.writeLoggingMessage(Level.FINER, "LandaRix.loadTool - Locale string set to:" + strLocaleFolder);
    // For example, this gives <plugin folder>en_US/WebHelp/, and the file name is appended below.
    String strHelpLoc = strPluginDir + strLocaleFolder + strFileSep + HELP_FOLDER + strFileSep;  
    
    String file1 = strHelpLoc + fileName;
    String file2  =   "./WebHelp/" + fileName;
    String fullPath = null;

    if (strHelpLoc != null) {
      fullPath = new File(file1).getAbsolutePath();
    } else {
      fullPath = new File(file2).getAbsolutePath();
    }
    m_aFrame.getOnsetSystem().writeLoggingMessage("BET Help Path: " + fullPath);
    // The absolute path is handed to the platform launcher below.
    launchHelpBrowser(m_aFrame, fullPath);
  }
  /* ----------------------------------------------------------------- */
  /* method:      launchHelpBrowser                                    */
  /* description: Lanches browser and hopefully our help               */
  /* ----------------------------------------------------------------- */
  public static void launchHelpBrowser(AppleseedFrame aFrame, String strURL) {
    try {
      // On a Mac, http URLs are passed unchanged, and a local path must exist or the user sees an
      // error dialog and nothing launches.
      if (OnsetSystem.isMacintosh()) {
        String arg1 = null;
        if (strURL.indexOf("http:") != -1) {
          arg1 = strURL;
        } else {
          if (new File(strURL).exists()) {
            arg1 = strURL;
          } else {
            String message = exportBundle.getString("could.not.find.file") + strURL;
            JOptionPane.showMessageDialog(aFrame, message, TOOL_NAME + exportBundle.getString("help.error"), JOptionPane.ERROR_MESSAGE);
            return;
          }
        }
        // the path is passed as a positional parameter so the shell does not interpret it
        String[] args = new String[5];
        args[0] = "bash";
        args[1] = "-c";
        // Under bash -c the next argument becomes $0 and the one after it $1, so "$1" here is
        // arg1, the page path.
        args[2] = "unset CFProcessPath; open \"$1\"";
        args[3] = "bash";
        args[4] = arg1;
        // The process is started without waiting for it or reading its output.
        Runtime.getRuntime().exec(args);
      } else {
        // Every non-Mac system takes this branch, which asks rundll32 to open the path with its
        // default handler.
        final String WIN_PATH = "rundll32";
        final String WIN_FLAG = "url.dll,FileProtocolHandler";
        final String[] args = {WIN_PATH, WIN_FLAG, strURL};
        // launch the browser
        Runtime.getRuntime().exec(args);
      }
    } catch (IOException e) {
      aFrame.m_OSystem.writeLoggingMessage("IOException thrown when trying to launch browser on page: " + strURL);
      OSwingUtilities.printStackTrace(e, aFrame.m_OSystem);
    }
  }  
  /* -------------------------------------------------------------------- */
  /* class:       JPreferencesPanel                                       */
  /* description: The JPanel showing the BET YAML header check box        */
  /* -------------------------------------------------------------------- */
  public class JPreferencesPanel extends JPanel
  {
    /**
     * A non-static inner class, so each panel belongs to a LandaRix_2 instance, and its
     * constructor writes that instance's m_BETNode.
     */
    JPanel jPanelYAML                 = new JPanel();
    JLabel jLabelYAMLHdr              = new JLabel();
    JCheckBox jcbUseYAML              = new JCheckBox();
    PreferencesDialog m_dlgParent     = null;

    /**
     * Insets used only in the layout without a PreferencesDialog parent.
     */
    final int LEFT = 14;
    final int RIGHT = 14;
    final int TOP = 14;
    final int BOTTOM = 14;
    final int PAD = 3;

    public static final boolean bUSE_YAML = false;

    protected boolean m_bUSE_YAML;

    /**
     * Passed to the parent dialog's createShowHidePanel together with the YAML panel.
     */
    ArrayList m_YAMLPaneList          = new ArrayList();

    /**
     * Create the Preferences Panel
     */
    public JPreferencesPanel()
    {
      // Both this constructor and loadTool pick the package node by the same Lite test.
      super();

      // The same package node as loadTool reads, the Lite one in the Lite build.
      Preferences rootPrefs  = Preferences.userNodeForPackage(HOBOware.isLiteVersion() ? AppleseedLite_2.class : Appleseed_2.class);
      // node(BET) creates the BET child when it does not exist yet, so storePreferences and
      // clearPreferences act on the node that loadTool reads.
      m_BETNode  = rootPrefs.node(BET);
      try
      {
        if(rootPrefs.nodeExists(BET))
        {
            m_BETNode = rootPrefs.node(BET);
        }
        else
        {
            m_aFrame.m_OSystem.writeLoggingMessage("BET node didn't exist in rootPrefs - leaving reference at rootPrefs ");
        }
      }
      catch(Exception e)
      {
      }
    }
    
    public void initComponents(JDialog dlgPrefs)
    {
        // Any other JDialog leaves m_dlgParent null, and the titled-border layout below is used.
        if (dlgPrefs instanceof PreferencesDialog)
        {
          m_dlgParent = (PreferencesDialog) dlgPrefs;
        }
        // Small trick like make prefs default -> checkbox currently not selected
        if(m_BETNode == null)
        {
          m_aFrame.m_OSystem.writeLoggingMessage("m_BETNode is null - setting YAML pref to false ");
          m_bUSE_YAML = bUSE_YAML;
        }
        else
         m_bUSE_YAML  = m_BETNode.getBoolean(EXPORT_WITH_YAML, bUSE_YAML);
        
        // YAML panel
        jLabelYAMLHdr.setText("YAML");
        jLabelYAMLHdr.setBackground(null);
        jLabelYAMLHdr.setVisible(true);

        jcbUseYAML.setText(exportBundle.getString("export.yaml.headers"));
        jcbUseYAML.setSelected(m_bUSE_YAML);
        jcbUseYAML.setBackground(null);
        jcbUseYAML.setVisible(true);

        jPanelYAML.setLayout(new GridBagLayout());
        jPanelYAML.setBackground(Color.white);

        // The YAML panel holds a single row with the checkbox, stretched across its width.
        int y = 0;
        jPanelYAML.add(jcbUseYAML,
                 ODialog.makeGridBagConstraints(0, y, 0, 1, 1.0, 0.0, GridBagConstraints.WEST,
                                                GridBagConstraints.HORIZONTAL, new Insets(0, PAD, 0, PAD), 0, 0));

        setVisible(true);

        // put together the main panel
        setLayout( new GridBagLayout() );
        setBackground(Color.white);
        y = 0;

        // Inside a PreferencesDialog, the YAML panel goes into the dialog's show/hide section at
        // row 0, with vertical weight 1.0.
        if(m_dlgParent != null)
        {
          add(m_dlgParent.createShowHidePanel("YAML", jPanelYAML, m_YAMLPaneList),
              ODialog.makeGridBagConstraints(0, y++, 0, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(PAD, PAD, PAD, PAD), 0, 0));
        }
        else
        {
          jPanelYAML.setBorder(OSwingUtilities.createTitledBorder("YAML"));
          // ++y places the titled panel at row 1, and the spacer at row 2 takes all extra height,
          // which keeps the panel at the top.
          add(jPanelYAML, ODialog.makeGridBagConstraints(0, ++y, 0, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, LEFT, BOTTOM,  RIGHT), 0, 0));

          JPanel jPanelSpacer = new JPanel();
          jPanelSpacer.setBackground(null);

          add(jPanelSpacer, ODialog.makeGridBagConstraints(0, ++y, 0, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        }
    }
  }
}
