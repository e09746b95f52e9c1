/*
 * Writes an Intro lesson into a temporary data folder, starts NTG on that folder inside a visible
 * JFrame, then waits for the loader threads and the event queue before checking the resulting
 * TxtItm array. The tests check text layout, colours and fonts, pictures read back from the
 * screen, the cursor and mouse presses, a missing lesson file, and scrolling and tab switching.
 * open must run first in each test, because it sets the shared frame and ntg fields that the
 * helpers read. close then disposes every frame after the test.
 */
package ntg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.ImageObserver;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Lessons as NTG loads them into its tabs, from a folder of the test's own. */
public class LessonTest {

  /**
   * Each test gets a fresh root folder, and NTG is pointed at it, so data/Intro.ntg is the only
   * lesson file that exists.
   */
  @Rule public TemporaryFolder dir = new TemporaryFolder();
  private JFrame frame;
  private NTG ntg;

  @After
  public void close() {
    // Disposes every frame, including any picture windows opened by presses, so no window is left
    // over for the next test.
    for (Frame f : Frame.getFrames()) f.dispose();
  }

  /** Starts NTG with the given Intro lesson, the other lessons missing; returns the Intro's items. */
  private TxtItm[] open(String intro) throws Exception {
    // newFolder fails if "data" already exists, so open can be called only once per test.
    File data = dir.newFolder("data");
    Files.write(new File(data, "Intro.ntg").toPath(), intro.getBytes("UTF-8"));
    frame = new JFrame();
    frame.setVisible(true);
    ntg = new NTG(dir.getRoot().getPath(), frame);
    // Joins each NTG.FileLoader for up to 20 s, so that every lesson has been read or has failed
    // before the items are checked.
    for (Thread loader : Thread.getAllStackTraces().keySet())
      if (loader instanceof NTG.FileLoader) loader.join(20000);
    // An empty task run with invokeAndWait returns only after the events queued before it have
    // run, so any UI updates posted by the loaders are done.
    SwingUtilities.invokeAndWait(new Runnable() { public void run() {} });
    return ntg.text_item;
  }

  private JTabbedPane tabs() {
    // Relies on NTG using a BorderLayout with the tab pane in its CENTER slot.
    return (JTabbedPane) ((BorderLayout) ntg.getLayout()).getLayoutComponent(BorderLayout.CENTER);
  }

  private NTGCan canvas(int tab) {
    // Each tab is a JScrollPane whose viewport view is that lesson's NTGCan.
    return (NTGCan) ((JScrollPane) tabs().getComponentAt(tab)).getViewport().getView();
  }

  private void mouse(final NTGCan can, int id, TxtItm item) throws Exception {
    // The event goes one pixel right of and one pixel above the (x, y) of the item's last line, a
    // point the tests treat as lying on that item.
    TxtLin line = item.lines[item.nlines - 1];
    final MouseEvent e = new MouseEvent(can, id, 0, 0, line.x + 1, line.y - 1, 1, false, MouseEvent.BUTTON1);
    // The event is dispatched on the event thread, and the call waits for it, so its effects can
    // be checked as soon as it returns.
    SwingUtilities.invokeAndWait(new Runnable() { public void run() { can.dispatchEvent(e); } });
  }

  @Test
  public void layoutWrapsCentresAndFollowsNewLinesOffsetsAndPictures() throws Exception {
    // PW sets a 200-pixel page, so the long second item has to wrap over several lines.
    TxtItm[] it = open("<PW=200,AL=center,NL=yes,TX=Title>\n"
        + "<AL=left,NL=yes,TX=one two three four five six seven eight nine ten eleven twelve thirteen>\n"
        + "<HO=15,TX=next>\n"
        + "<HO=0,TX=unpronounceable>\n"
        + "<IM=vowels.gif,IM_HO=0,IM_VO=5,IM_W=50,IM_H=40,NL=yes,TX=below>\n"
        + "<VO=7,NL=yes,TX=lower>\n");
    TxtItm title = it[0], para = it[1], next = it[2], wrapped = it[3], below = it[4], lower = it[5];
    // A centred line starts at half the spare width: a title 60 wide would sit at x = (200 − 60) /
    // 2 = 70.
    assertEquals((200 - title.lines[0].width) / 2, title.lines[0].x);

    // every line, the last too, fits the page; no word is lost
    StringBuilder words = new StringBuilder();
    for (int i = 0; i < para.nlines; i++) {
      TxtLin line = para.lines[i];
      assertEquals(0, line.x);
      assertTrue(line.width < 200);
      // Each wrapped line sits one item height below the previous one, starting one height below
      // the title's line.
      assertEquals(title.lines[0].y + (i + 1) * para.ht, line.y);
      words.append(new String(para.text, line.start, line.len)).append(' ');
    }
    assertEquals("one two three four five six seven eight nine ten eleven twelve thirteen ", words.toString());

    // without NL the item goes on from the end of the last line, shifted by HO
    TxtLin last = para.lines[para.nlines - 1];
    // For example, if the last line runs from x 0 for 120 pixels, HO=15 puts "next" at x 135 on
    // the same y.
    assertEquals(last.x + last.width + 15, next.lines[0].x);
    assertEquals(last.y, next.lines[0].y);
    // a word that does not fit there starts the next line whole
    assertEquals(0, wrapped.lines[0].len);
    assertEquals("unpronounceable", new String(wrapped.text, wrapped.lines[1].start, wrapped.lines[1].len));
    // a picture in the page is placed below the cursor and pushes the text below it
    assertEquals(wrapped.lines[1].y + 5, below.image_y);
    assertEquals(below.image_y + 40 + below.ht, below.lines[0].y);
    assertEquals(0, below.lines[0].x);
    assertEquals(below.lines[0].y + 7 + lower.ht, lower.lines[0].y);
  }

  @Test
  public void coloursFontAliasesAndAngleSigns() throws Exception {
    // In TX, ¬ and ~ stand for < and >, which would otherwise end the tag. SL sets both the select
    // colour and the highlight flag.
    TxtItm[] it = open("<FG=green,SL=blue,TX=¬a~>\n<FG=(10:20:30),TX=b>\n<FG=nosuch,TX=c>\n"
        + "<FA=h5.Serif.bold.24.x,TX=d>\n");
    assertEquals(Color.green, it[0].foreground);
    assertEquals(Color.blue, it[0].select_col);
    assertTrue(it[0].highlight);
    assertEquals("<a>", new String(it[0].text, 0, it[0].text_len));
    assertEquals(new Color(10, 20, 30), it[1].foreground);
    // Without SL an item is not highlighted.
    assertEquals(false, it[1].highlight);
    // An unknown colour name leaves the foreground black.
    assertEquals(Color.black, it[2].foreground);
    // parts after alias.name.style.size are left over
    assertEquals(new Font("Serif", Font.BOLD, 24), it[3].font);
  }

  /** Whether the screen shows the item's picture (one colour) in its place, waiting a while for it. */
  private boolean showsItsPicture(NTGCan can, TxtItm item) throws Exception {
    // The picture is a single colour, so its pixel at (0, 0) is the colour to expect. The sampled
    // point is (25, 20) inside the item's 50×40 box, checked every 20 ms for up to 100 tries.
    int colour = ImageIO.read(new File(item.image_name)).getRGB(0, 0), seen = 0;
    Point at = can.getLocationOnScreen();
    Robot robot = new Robot();
    for (int i = 0; i < 100 && seen != colour; i++, Thread.sleep(20))
      seen = robot.getPixelColor(at.x + item.image_x + 25, at.y + item.image_y + 20).getRGB();
    return seen == colour;
  }

  @Test
  public void aPictureThatLoadsLateIsDrawnInItsOwnPlace() throws Exception {
    TxtItm[] it = open("<IM=scroll.gif,IM_HO=0,IM_VO=0,IM_W=50,IM_H=40,NL=yes,TX=a>\n"
        + "<IM=vowels.gif,IM_HO=0,IM_VO=0,IM_W=50,IM_H=40,NL=yes,TX=b>\n");
    final NTGCan can = canvas(0);
    final Image scroll = Toolkit.getDefaultToolkit().getImage("images/scroll.gif");
    // Building an ImageIcon waits for the image to finish loading, so scroll.gif is complete
    // before the canvas is told about it.
    new ImageIcon(scroll);
    assertTrue(showsItsPicture(can, it[1]));
    SwingUtilities.invokeAndWait(new Runnable() { public void run() {
      // A late ALLBITS notice for one picture must not move or overwrite either picture, which is
      // why both are checked afterwards.
      can.imageUpdate(scroll, ImageObserver.ALLBITS, 0, 0, 120, 80);
    } });
    assertTrue(showsItsPicture(can, it[0]));
    assertTrue(showsItsPicture(can, it[1]));
  }

  @Test
  public void aMissingLessonIsReportedAndTheOthersStillLoad() throws Exception {
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // Captures System.out for the load, and the finally block puts the real stream back even if
    // open throws.
    System.setOut(new PrintStream(printed, true));
    try {
      open("<TX=x>");
    } finally {
      System.setOut(out);
    }
    // The test root holds no lesson1.ntg, so the loader is expected to print this message.
    assertTrue(printed.toString().contains("Error reading file data" + File.separator + "lesson1.ntg"));
    // the loader goes on, and the main panel still shows the lessons it could read
    assertEquals(frame.getContentPane(), ntg.getParent());
    // The one <TX=x> tag gives exactly one item.
    assertEquals(1, ntg.nitems);
  }

  @Test
  public void pressingAnItemSelectsItPlaysItsClipAndOpensItsPicture() throws Exception {
    TxtItm[] it = open("<NL=yes,SL=red,AU=audio/tone1.au,TX=sound>\n"
        + "<NL=yes,SL=green,IM=vowels.gif,CAP=Chart,TX=picture>\n"
        + "<NL=yes,SL=red,IM=vowels.gif,TX=no caption>\n"
        + "<NL=yes,TX=plain>\n");
    NTGCan can = canvas(0);
    // Only a selectable item (one with SL) gets the hand cursor, and a plain item gets the default
    // cursor.
    mouse(can, MouseEvent.MOUSE_MOVED, it[0]);
    assertEquals(Cursor.HAND_CURSOR, can.getCursor().getType());
    mouse(can, MouseEvent.MOUSE_MOVED, it[3]);
    assertEquals(Cursor.DEFAULT_CURSOR, can.getCursor().getType());

    File played = new File("target/played.raw");
    played.delete();
    mouse(can, MouseEvent.MOUSE_PRESSED, it[0]);
    assertEquals(TxtItm.selected, it[0].state);
    // Waits up to 5 s for the clip's output to reach 8000 bytes.
    for (int i = 0; i < 200 && played.length() < 8000; i++) Thread.sleep(25);
    assertEquals(8000, played.length());

    mouse(can, MouseEvent.MOUSE_PRESSED, it[1]);
    // Pressing a second item puts the first back to normal, so only one item is selected at a
    // time.
    assertEquals(TxtItm.normal, it[0].state);
    assertEquals(TxtItm.selected, it[1].state);
    // CAP gives the picture window its title.
    assertEquals("Chart", it[1].image.getTitle());
    assertTrue(it[1].image.isShowing());

    mouse(can, MouseEvent.MOUSE_PRESSED, it[2]);
    // Without CAP, the window is titled with the item's own text.
    assertEquals("no caption", it[2].image.getTitle());
  }

  @Test
  public void switchingTabsStopsTheSoundAndKeysScroll() throws Exception {
    StringBuilder lesson = new StringBuilder("<NL=yes,SL=red,AU=audio/tone2.au,TX=long>\n");
    // Sixty more lines make the canvas taller than its viewport, so the scroll bar has room to
    // move.
    for (int i = 0; i < 60; i++) lesson.append("<NL=yes,TX=line>\n");
    TxtItm[] it = open(lesson.toString());
    final NTGCan can = canvas(0);
    mouse(can, MouseEvent.MOUSE_PRESSED, it[0]);
    SwingUtilities.invokeAndWait(new Runnable() { public void run() { tabs().setSelectedIndex(1); } });
    // Leaving the tab sets the stop flag on the sound that was playing.
    assertTrue(can.old_playSound.stop);

    JScrollBar vert = ((JScrollPane) tabs().getComponentAt(0)).getVerticalScrollBar();
    int block = vert.getBlockIncrement(), unit = vert.getUnitIncrement();
    int[] keys = {KeyEvent.VK_PAGE_DOWN, KeyEvent.VK_DOWN, KeyEvent.VK_UP, KeyEvent.VK_PAGE_UP};
    // Traced from 0: page down gives block, down adds unit, up takes it back off, and page up
    // returns to 0.
    int[] values = {block, block + unit, block, 0};
    for (int k = 0; k < keys.length; k++) {
      // handed to the canvas's own listener: dispatched, a key would go to the focus owner
      can.getKeyListeners()[0].keyPressed(new KeyEvent(can, KeyEvent.KEY_PRESSED, 0, 0, keys[k], KeyEvent.CHAR_UNDEFINED));
      assertEquals(values[k], vert.getValue());
    }
  }
}
