package LandaRix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.swing.JMenu;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import Appleseed.AppleseedFrame;
import Appleseed.Appleseed_2;

// The tool as the host's start loads it: its menu, About, Help, and the rules of loading and choosing files.
public class ToolMenuTest
{
  /**
   * One host window is shared by every test in this class.
   */
  static AppleseedFrame frame;

  @Rule
  public TemporaryFolder temp = new TemporaryFolder();

  @BeforeClass
  public static void startHost()
  {
    frame = Appleseed_2.start();
  }

  @Test
  public void aboutShowsNameVersionAndBuild() throws Exception
  {
    JMenu toolMenu = (JMenu) frame.getJMenuBar().getMenu(1).getItem(0);
    // The tool's menu holds three items.
    assertEquals(3, toolMenu.getItemCount());
    Gui.click(frame, 1, "About");
    String strAbout = Gui.closeMessage();
    assertTrue(strAbout, strAbout.contains("Bulk Export Tool") && strAbout.contains("Version 1.5, build 02"));
  }

  @Test
  public void helpWritesPageAndTopicToTheLog() throws Exception
  {
    Gui.click(frame, 1, "Help");
    // Help is polled for up to 100 × 50 ms = 5 s, since the click returns before the item runs.
    // Gui.click loads Gui first, so the System.out copy is in place before the message is printed.
    String strLine = "Help page DataLoggerHost" + File.separator + "Data Files" + File.separator + "bulk-export.htm, topic BET";
    for (int i = 0; i < 100 && !Gui.log().contains(strLine); i++)
      Thread.sleep(50);
    assertTrue(Gui.log().contains(strLine));
  }

  @Test
  public void isSupportedFromTheMinimumVersionOn()
  {
    LandaRix_2 tool = new LandaRix_2();
    assertTrue(tool.isSupported("3.5.0"));
    assertTrue(tool.isSupported("3.6.1"));
    // 3.5.0 is the lowest version accepted.
    assertFalse(tool.isSupported("3.4.9"));
  }

  @Test
  public void fileFilterKeepsLoggerExtensions() throws Exception
  {
    File dir = new File(getClass().getResource("/loggers").toURI());
    OFilenameFilter filter = new OFilenameFilter(new String[]{"hobo", "dtf", "hsec"}, "data files");
    assertTrue(filter.accept(dir, "run.hobo"));
    // Extensions match regardless of case.
    assertTrue(filter.accept(dir, "RUN.DTF"));
    assertFalse(filter.accept(dir, "run.csv"));
    // A name with no dot has no extension, even when it equals an entry.
    assertFalse(filter.accept(dir, "hobo"));
    // a three-letter extension matches a filter entry's first three letters
    assertTrue(filter.accept(dir, "run.hob"));
    assertTrue(filter.accept(dir, "run.hse"));
    // a filter entry shorter than three letters does not stop the others from matching
    assertTrue(new OFilenameFilter(new String[]{"gz", "dtf"}).accept(dir, "run.dtf"));
    // as the chooser's filter, folders show and files keep the same rule
    assertTrue(filter.accept(dir));
    assertTrue(filter.accept(new File(dir, "greenhouse.hobo")));
    assertFalse(filter.accept(new File(dir, "notes.csv")));

    // "dir" mode: only folders, and still by extension
    File parent = temp.getRoot();
    temp.newFolder("set.data");
    temp.newFile("file.data");
    OFilenameFilter dirFilter = new OFilenameFilter(new String[]{"dir", "data"});
    assertTrue(dirFilter.accept(parent, "set.data"));
    // In dir mode, a plain file is refused even with a matching extension.
    assertFalse(dirFilter.accept(parent, "file.data"));
  }
}
