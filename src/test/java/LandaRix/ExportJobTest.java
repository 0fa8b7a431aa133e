/*
 * Drives the host from Appleseed_2.start() the way a user would, through Gui: it clicks the tool's
 * menu items, answers the file choosers and message boxes, and then checks the Export_*.log and
 * the CSV files written into a temporary folder. An export always goes in the same order: pick the
 * files, pick the folder, close the completion message, wait for the tool to go idle, then read
 * the log. Before each test the tool's own preferences node is removed and the host's General node
 * is cleared, so choices stored by an earlier test or run cannot change the output.
 */
package LandaRix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import Appleseed.AppleseedFrame;
import Appleseed.Appleseed_2;

// The bulk export and the preferences jobs, run from the host's menus as a user would.
public class ExportJobTest
{
  /**
   * Gui.choose matches a chooser by exact title, so these must equal the titles the tool gives its
   * two choosers.
   */
  static final String SELECT = "Select the files to export";
  static final String FOLDER = "Choose the export folder";

  /**
   * Each test gets a new folder, deleted after it, so earlier exports never change the output file
   * names.
   */
  @Rule
  public TemporaryFolder temp = new TemporaryFolder();

  /**
   * The host's General node, which the export reads; the YAML test writes us_units into it
   * directly.
   */
  Preferences general;
  /**
   * A new host window for each test; start() builds it without showing it, and menu items still
   * work through doClick.
   */
  AppleseedFrame frame;

  // A fresh profile: no Bulk Export node yet, the host's General defaults.
  @Before
  public void startHost() throws Exception
  {
    // Appleseed_2's package node is the root for both the host's keys and the tool's node.
    Preferences root = Preferences.userNodeForPackage(Appleseed_2.class);
    // The node is removed only when it is present, so a fresh profile is the same as a first run.
    if (root.nodeExists(LandaRix_2.BET))
      root.node(LandaRix_2.BET).removeNode();
    general = root.node(LandaRix_2.GENERAL);
    // With no keys stored, the host's defaults apply, such as us_units being true.
    general.clear();
    frame = Appleseed_2.start();
  }

  /**
   * Resolves a sample logger file from the /loggers test resources; going through a URI to a File
   * works only while the resources are plain files and not entries inside a jar.
   */
  static File logger(String strName) throws Exception
  {
    return new File(ExportJobTest.class.getResource("/loggers/" + strName).toURI());
  }

  List<String> export(File target, File... files) throws Exception
  {
    // Gui.click uses invokeLater, so the chooser the tool opens does not block this thread.
    Gui.click(frame, 1, "Export Files...");
    Gui.choose(SELECT, files);
    Gui.choose(FOLDER, target);
    // closeMessage fails the test if no message shows within about 10 seconds.
    assertTrue(Gui.closeMessage().startsWith("Export complete"));
    // awaitIdle returns after about 10 seconds even if the tool never goes idle, so it cannot fail
    // the test by itself.
    Gui.awaitIdle();
    // Only files named Export_*.log count, which keeps the exported CSV files out of the search.
    File[] logs = target.listFiles((dir, name) -> name.startsWith("Export_") && name.endsWith(".log"));
    return Files.readAllLines(logs[0].toPath());
  }

  /**
   * The title rows hold a degree sign, so the files are read as UTF-8 to compare them.
   */
  static List<String> lines(File file) throws Exception
  {
    return Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
  }

  @Test
  public void exportsEachGoodFileAndLogsTheOthers() throws Exception
  {
    File target = temp.newFolder("exports");
    // Because pressure.csv already exists, the export must choose another name: pressure_0.csv, as
    // the fourth log line expects.
    new File(target, "pressure.csv").createNewFile();
    List<String> log = export(target, logger("greenhouse.hobo"), logger("notes.csv"), logger("broken.hsec"), logger("pressure.dtf"));

    // A .csv is not a logger extension, so it is dropped and logged before any export, even though
    // it was chosen second.
    assertEquals(logger("notes.csv") + " removed from list, not exported", log.get(0));
    assertEquals("Exporting " + logger("greenhouse.hobo") + " to greenhouse.csv", log.get(1));
    // A file that fails to parse is logged with the error's message and does not stop the files
    // after it.
    assertEquals("Exporting " + logger("broken.hsec") + " failed, error: For input string: \"two\"", log.get(2));
    assertEquals("Exporting " + logger("pressure.dtf") + " to pressure_0.csv", log.get(3));

    // us_units is true by default: the degrees C channel comes out in degrees F; the disabled one is left out
    List<String> rows = lines(new File(target, "greenhouse.csv"));
    assertEquals("#,Date Time,Temperature (\u00b0F),Door ()", rows.get(0));
    // 20.0 °C read from the file gives 20 × 9 / 5 + 32 = 68.0 °F; the Door cell stays empty
    // because that channel has no sample at this time.
    assertEquals("1,06/01/26 08:00:00,68.0,", rows.get(1));
    // Row 2 has only a Door sample, so the temperature cell is empty and the state value is
    // printed as 1.00.
    assertEquals("2,06/01/26 08:00:30,,1.00", rows.get(2));
    assertEquals("5,06/01/26 08:02:00,86.0,", rows.get(5));
    // Index 2 is the second data row, because index 0 is the title row.
    assertEquals("2,06/02/26 09:05:00,101.1", lines(new File(target, "pressure_0.csv")).get(2));
  }

  @Test
  public void askAgainForAFolderThenCancelEndsTheTool() throws Exception
  {
    Gui.click(frame, 1, "Export Files...");
    Gui.choose(SELECT, logger("greenhouse.hobo"));
    // A folder that does not exist makes the tool show an error and then ask for a folder again.
    Gui.choose(FOLDER, new File(temp.getRoot(), "missing"));
    assertTrue(Gui.closeMessage().startsWith("The chosen destination is not a folder"));
    // Choosing with no files cancels the second folder chooser, which ends the export without
    // writing anything.
    Gui.choose(FOLDER);
    Gui.awaitIdle();

    // the tool is idle again: the menu item opens the chooser once more
    Gui.click(frame, 1, "Export Files...");
    Gui.choose(SELECT);
    Gui.awaitIdle();
    // Only the temporary root is searched, and the missing folder was never created, so a count of
    // zero means no log was written.
    assertEquals(0, temp.getRoot().listFiles((dir, name) -> name.endsWith(".log")).length);
  }

  /**
   * Opens the Preferences dialog from the Edit menu and clicks the named button. A null bTick
   * skips the check of the box. Any other value asserts that the box currently shows the opposite
   * of bTick, and the box is clicked only when bTick is true. Defaults leaves the dialog open, so
   * callers that use it press OK afterwards.
   */
  void setYamlInPreferences(Boolean bTick, String strButton) throws Exception
  {
    Gui.click(frame, 0, "Preferences...");
    JCheckBox box = Gui.await(JCheckBox.class, b -> b.getText().equals("Export YAML headers"));
    if (bTick != null)
      assertEquals(!bTick, box.isSelected());
    if (Boolean.TRUE.equals(bTick))
      SwingUtilities.invokeAndWait(box::doClick);
    JButton button = Gui.await(JButton.class, b -> b.getText().equals(strButton));
    SwingUtilities.invokeAndWait(button::doClick);
  }

  @Test
  public void yamlChoiceWritesTheHeaderOnTop() throws Exception
  {
    File target = temp.newFolder("exports");
    // Defaults before the tool's node exists clears that node alone, not the host's own keys
    Preferences root = Preferences.userNodeForPackage(Appleseed_2.class);
    // A key of the host's own, stored on the root node, to check that Defaults leaves it in place.
    root.put("host_key", "kept");
    setYamlInPreferences(null, "Defaults");
    SwingUtilities.invokeAndWait(Gui.await(JButton.class, b -> b.getText().equals("OK"))::doClick);
    assertEquals("kept", root.get("host_key", null));
    // The box must start unticked here; ticking it and pressing OK stores the YAML choice.
    setYamlInPreferences(true, "OK");
    export(target, logger("greenhouse.hobo"));

    List<String> rows = lines(new File(target, "greenhouse.csv"));
    // With YAML on, the header lines come before the table, starting with the Data Format block.
    assertEquals("Data Format: ", rows.get(0));
    assertEquals("  dateFormat: MM/dd/yy", rows.get(4));
    assertEquals("  timeFormat: HH:mm:ss", rows.get(5));
    // The logger entry carries the anchor &1, which each series in the header refers back to.
    assertEquals("  - &1", rows.get(10));
    assertTrue(rows.contains("    unitName: \"\u00b0F\""));
    assertTrue(rows.contains("  - name: \"Door\""));
    assertTrue(rows.contains("      - \"Open\""));
    assertTrue(rows.contains("  - name: \"Host Connected\""));
    assertTrue(rows.contains("    type: internalEvent"));
    // The dashed line ends the header, so the table rows are found relative to it instead of at
    // fixed indexes.
    int iSeparator = rows.indexOf("------------");
    assertEquals("#,Date Time,Temperature (\u00b0F),Door ()", rows.get(iSeparator + 1));
    assertEquals("1,06/01/26 08:00:00,68.0,", rows.get(iSeparator + 2));

    // the stored choice shows again; Defaults clears it, and with us_units off the values stay as read
    setYamlInPreferences(false, "Defaults");
    // Defaults rebuilds the page, so the box is looked up again instead of reusing the earlier
    // one.
    JCheckBox box = Gui.await(JCheckBox.class, b -> b.getText().equals("Export YAML headers"));
    assertFalse(box.isSelected());
    JButton ok = Gui.await(JButton.class, b -> b.getText().equals("OK"));
    SwingUtilities.invokeAndWait(ok::doClick);
    // Written after OK so that the export reads it; with us_units off, temperatures stay in °C.
    general.putBoolean("us_units", false);
    export(target, logger("greenhouse.hobo"));
    // greenhouse.csv is left over from the first export, so this one goes to greenhouse_0.csv.
    rows = lines(new File(target, "greenhouse_0.csv"));
    assertEquals("#,Date Time,Temperature (\u00b0C),Door ()", rows.get(0));
    // 20.0 is the raw °C value, the same reading that came out as 68.0 °F above.
    assertEquals("1,06/01/26 08:00:00,20.0,", rows.get(1));
  }
}
