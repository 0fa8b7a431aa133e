package Appleseed;

import java.awt.GridBagConstraints;
import java.awt.Insets;

/* Stand-in for the host application's dialog helpers: the layout constraints that tools use. */
public class ODialog
{
  public static GridBagConstraints makeGridBagConstraints(int gridx, int gridy, int gridwidth, int gridheight,
                                                          double weightx, double weighty, int anchor, int fill,
                                                          Insets insets, int ipadx, int ipady)
  {
    return new GridBagConstraints(gridx, gridy, gridwidth, gridheight, weightx, weighty, anchor, fill, insets, ipadx, ipady);
  }
}
