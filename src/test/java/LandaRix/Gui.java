/*
 * Lets a test thread play the user. It copies everything printed to System.out into a buffer,
 * finds components by polling every showing window, and acts on them on the event thread. A menu
 * click uses invokeLater because the item may open a modal dialog, while answering choosers and
 * messages uses invokeAndWait so the answer is in place before the test goes on. Each wait polls
 * up to 200 times at 50 ms, about 10 seconds.
 */
package LandaRix;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.function.Predicate;

import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import Appleseed.AppleseedFrame;

// Test helper: answers the host's and the tool's windows from the test thread, as a user would.
final class Gui
{
  /**
   * Holds all output since this class was loaded, across tests, so callers search it with contains
   * and do not compare it whole.
   */
  private static final ByteArrayOutputStream LOG = new ByteArrayOutputStream();

  // The host's log prints each message; a copy is kept for the tests.
  static
  {
    PrintStream out = System.out;
    // Writes every byte both to the old System.out and to LOG; autoflush is set so println output
    // reaches both at once.
    System.setOut(new PrintStream(new OutputStream()
    {
      public synchronized void write(int b) { out.write(b); LOG.write(b); }
      public synchronized void write(byte[] b, int off, int len) { out.write(b, off, len); LOG.write(b, off, len); }
    }, true));
  }

  static synchronized String log()
  {
    return LOG.toString();
  }

  static void click(AppleseedFrame frame, int iMenu, String strItem) throws Exception
  {
    // Menu 0 is Edit and menu 1 is Tools; under Tools, the tool's own menu is item 0.
    JMenu menu = frame.getJMenuBar().getMenu(iMenu);
    if (iMenu == 1)
      menu = (JMenu) menu.getItem(0);  // the tool's own menu under Tools
    for (int i = 0; i < menu.getItemCount(); i++)
    {
      JMenuItem item = menu.getItem(i);
      if (item.getText().equals(strItem))
      {
        // invokeLater and not invokeAndWait, because a modal dialog opened by the item would block
        // until it closes.
        SwingUtilities.invokeLater(item::doClick);
        return;
      }
    }
    // Fails when no item has exactly this text.
    throw new AssertionError("no menu item " + strItem);
  }

  // Answers the chooser with this title: the files given, or Cancel when there are none.
  static void choose(String strTitle, File... files) throws Exception
  {
    JFileChooser chooser = await(JFileChooser.class, c -> strTitle.equals(c.getDialogTitle()));
    SwingUtilities.invokeAndWait(() ->
    {
      // No files means Cancel; otherwise the selection depends on the chooser's mode, so one file
      // also works with a single-selection chooser.
      if (files.length == 0)
        chooser.cancelSelection();
      else
      {
        if (chooser.isMultiSelectionEnabled())
          chooser.setSelectedFiles(files);
        else
          chooser.setSelectedFile(files[0]);
        chooser.approveSelection();
      }
    });
  }

  // Closes the message that shows and returns its text.
  static String closeMessage() throws Exception
  {
    // Only a pane with a String message counts, so the text can be cast and returned.
    JOptionPane pane = await(JOptionPane.class, p -> p.getMessage() instanceof String);
    // Setting a value on a pane from showMessageDialog closes its dialog.
    SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
    return (String) pane.getMessage();
  }

  static void awaitIdle() throws InterruptedException
  {
    // Returns quietly after about 10 seconds even if the tool is still busy.
    for (int i = 0; i < 200 && !LandaRix_2.idle; i++)
      Thread.sleep(50);
  }

  /**
   * Returns the first match in window order, searched depth-first, and fails after about 10
   * seconds.
   */
  static <T extends Component> T await(Class<T> type, Predicate<T> test) throws InterruptedException
  {
    for (int i = 0; i < 200; i++)
    {
      for (Window window : Window.getWindows())
      {
        // Windows that are not showing are skipped, because disposed dialogs can still be listed
        // by getWindows.
        T found = window.isShowing() ? search(window, type, test) : null;
        if (found != null)
          return found;
      }
      Thread.sleep(50);
    }
    throw new AssertionError("no " + type.getSimpleName() + " showed");
  }

  private static <T extends Component> T search(Component component, Class<T> type, Predicate<T> test)
  {
    // The component must be showing too, so parts that were removed or hidden never match.
    if (type.isInstance(component) && component.isShowing() && test.test(type.cast(component)))
      return type.cast(component);
    if (component instanceof Container)
      for (Component child : ((Container) component).getComponents())
      {
        T found = search(child, type, test);
        if (found != null)
          return found;
      }
    return null;
  }
}
