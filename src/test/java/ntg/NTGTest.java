/*
 * Starts the program through NTG.main and finds its window by title, then waits up to 5 s for the
 * NTG panel to replace the banner. It then checks the panel's 13 tabs against titles and the
 * resources.NTG bundle's tooltips, and checks that four menu items are enabled and wired to their
 * actions.
 */
package ntg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.Toolkit;
import java.util.Arrays;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;

import org.junit.Test;

public class NTGTest {

  @Test
  public void startReplacesTheBannerWithTabsAndMenus() throws Exception {
    // the banner already loaded, as on a second start in the same JVM
    new ImageIcon(Toolkit.getDefaultToolkit().getImage("images/banner.jpg"));
    NTG.main(new String[0]);
    JFrame frame = null;
    for (Frame f : Frame.getFrames())
      if (f.getTitle().equals("How to Pronounce New Testament Greek")) frame = (JFrame) f;
    // main returns before the swap is done, so this polls for the NTG panel.
    for (int i = 0; i < 200 && !(frame.getContentPane().getComponent(0) instanceof NTG); i++) Thread.sleep(25);
    // the main panel takes the banner's place
    assertEquals(1, frame.getContentPane().getComponentCount());
    NTG ntg = (NTG) frame.getContentPane().getComponent(0);

    // The tab pane is the panel's second child.
    JTabbedPane tabs = (JTabbedPane) ntg.getComponent(1);
    ResourceBundle bundle = ResourceBundle.getBundle("resources.NTG");
    assertEquals(13, tabs.getTabCount());
    for (int i = 0; i < 13; i++) {
      // Titles are trimmed before comparing. Tab 0 is "Intro" and tabs 1 to 12 are "L1" to "L12".
      assertEquals(i == 0 ? "Intro" : "L" + i, tabs.getTitleAt(i).trim());
      assertEquals(bundle.getString("tooltip" + i), tabs.getToolTipTextAt(i));
    }
    for (String name : new String[] {"exit", "fonts", "colors", "about"}) {
      JMenuItem item = ntg.getMenuItem(name);
      assertTrue(name, item.isEnabled());
      // The item's listener must be the very action NTG returns under the same name.
      assertTrue(name, Arrays.asList(item.getActionListeners()).contains(ntg.getAction(name)));
    }
    frame.dispose();
  }
}
