package ntg;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JScrollPane;

/**
 * Window showing one image, built only once the image is fully loaded.
 */
class ScIm extends JFrame {
	
	private JScrollPane scrollPane;
	private ImCan imCanvas;
	private Image image;

	ScIm(String image_file, String caption) {

		super(caption);
		image = Toolkit.getDefaultToolkit().getImage(image_file);
		// Builds now if already loaded; otherwise imageUpdate builds it when ALLBITS arrives.
		if (Toolkit.getDefaultToolkit().prepareImage(image,-1,-1,this))
			buildImage(image.getWidth(this), image.getHeight(this));

		this.addWindowListener( new WindowAdapter() {
			public void windowClosing (WindowEvent e) { dispose(); }
		});
	}

	public synchronized boolean imageUpdate(Image image, int infoFlags, int x, int y, int width, int height) {

		if ((infoFlags & ALLBITS) != 0) buildImage(width, height);
		return true;
	}

	public void buildImage(int width, int height) {

		built = true;
		imCanvas = new ImCan( image );
		scrollPane = new JScrollPane(imCanvas);
		setContentPane(imCanvas);
		this.pack();
		this.setResizable(false);
		this.setVisible(true);
		// Called after pack, so the window takes the image's size, with its borders, rather than
		// the packed size.
		Insets in = this.getInsets();
		this.setSize(width + in.left + in.right, height + in.top + in.bottom);
	}

	public void paint(Graphics g) {
		// imCanvas is null until buildImage runs. g starts at the outer corner, so the image is
		// moved inside the borders.
		g.translate(getInsets().left, getInsets().top);
		if (built) imCanvas.paint(g);
	}

	private boolean built = false;
}
