/*
 * Puts a tall canvas in an always-scrolling ScPane inside a small frame, scrolls it down 50
 * pixels, and checks that ScPane reports the new vertical value on System.out.
 */
package ntg;

import static org.junit.Assert.assertTrue;

import java.awt.Canvas;
import java.awt.Frame;
import java.awt.ScrollPane;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ScPaneTest {

  @Test
  public void printsItsVerticalValueWhenScrolled() throws Exception {
    ScPane pane = new ScPane(ScrollPane.SCROLLBARS_ALWAYS);
    Canvas tall = new Canvas();
    // At 1000 pixels, the canvas is far taller than the 200-pixel frame, so a position of 50 lies
    // inside the scroll range.
    tall.setSize(100, 1000);
    pane.add(tall);
    Frame frame = new Frame();
    frame.add(pane);
    frame.setSize(200, 200);
    frame.setVisible(true);

    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true));
    try {
      // Only this scroll runs while output is captured, so any message seen must come from it.
      pane.setScrollPosition(0, 50);
    } finally {
      System.setOut(out);
      frame.dispose();
    }
    assertTrue(printed.toString(), printed.toString().contains("vert.value=50"));
  }
}
