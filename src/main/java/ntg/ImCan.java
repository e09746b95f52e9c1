/*
 * Panel that paints one image at its top-left corner.
 */
package ntg;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

/**
 * ImCan.
 *
 * A panel that displays an image.
 */
class ImCan extends JPanel {

  public ImCan(Image im) {
    image = im;
  }
  
  /**
   * Calls paint directly instead of clearing the background first.
   */
  public void update(Graphics g) {
    paint(g);
  }

  public void paint(Graphics g) {
    g.drawImage(image, 0, 0, this);
  }
  
  private Image image;
  Dimension mySize = new Dimension(0,0);
}
