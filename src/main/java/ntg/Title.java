/*
 * Draws the banner image at the top left, scaled to NTG.TITLE_WIDTH by NTG.TITLE_HEIGHT. The
 * constructor draws it at once if it is already loaded; otherwise imageUpdate draws it when all
 * its bits arrive. paint redraws it on every repaint, and drawImage skips drawing while the panel
 * has no graphics.
 */
package ntg;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;

import javax.swing.JPanel;

class Title extends JPanel {
    private Image banner_im = Toolkit.getDefaultToolkit().
                              getImage("images/banner.jpg");

	Title() {
		if (Toolkit.getDefaultToolkit().prepareImage(banner_im,-1,-1,this)) {
			this.drawImage(banner_im, 0, 0, NTG.TITLE_WIDTH, NTG.TITLE_HEIGHT);
		}
	}

	public void paint(Graphics g) {
		g.drawImage(banner_im, 0, 0, NTG.TITLE_WIDTH, NTG.TITLE_HEIGHT, this);
	}

	public synchronized boolean imageUpdate(Image im, int infoFlags, int x, int y, int width, int height) {
        if ((infoFlags & ALLBITS) != 0) {
			drawImage(im, 0, 0, NTG.TITLE_WIDTH, NTG.TITLE_HEIGHT);
		}
		return true;
	}

	public void drawImage(Image im, int x, int y, int w, int h) {
		// Null until the panel is displayable; paint draws the banner once it is shown.
		Graphics g = this.getGraphics();
		if (g == null) return;
		g.drawImage(im, x, y, w, h, this);
		g.dispose();
	}
}
