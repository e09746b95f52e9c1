/*
 * Shows a scrollable panel of text items with optional inline images, and turns clicks on
 * highlighted items into audio playback on a background thread and/or a separate image window.
 * setTextItems supplies the items; until then n_items is 0, so painting and hit-testing loop over
 * nothing. A mouse press clears the previous selection and stops its sound, finds the item under
 * the pointer with findItemAt, then calls loadSound before playSound. loadSound fills the shared
 * outputLine and audioInputStream fields, and the PlaySound thread then reads them. Scrolling and
 * late image loads both lead to a repaint, which draws images first and text on top.
 */
package ntg;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

public class NTGCan extends JPanel implements LineListener, AdjustmentListener {

	/**
	 * Set by the constructor to the newest canvas; PlaySound uses it as the parent of its error
	 * dialog.
	 */
	static NTGCan ntgcan;

	/**
	 * Only the first n_items entries are read; setTextItems sets both together.
	 */
	private TxtItm[] text_items;
	private int n_items;
	private TxtItm pending_item = null;
	/**
	 * Item drawn as selected after the last click; the next press sets it back to normal and
	 * clears it.
	 */
	private TxtItm selected_item = null;
	private SourceDataLine outputLine;
	/**
	 * Written by loadSound and read by the running PlaySound thread, not copied into it.
	 */
	AudioInputStream audioInputStream = null;
	PlaySound playSound = null;
	/**
	 * Thread started by the last click that selected an item; the next press stops it, and so do
	 * stopSound and a STOP line event.
	 */
	PlaySound old_playSound = null;
	boolean stop_sound = false;
	private Frame frame;
	private Dimension size = new Dimension(0, 0);
	private JScrollPane scrollPane;
	private JScrollBar vert;

	NTGCan(JScrollPane sp) {
		ntgcan = this;
		// Gives the text items a reference back to this canvas.
		TxtItm.canvas = this;

		scrollPane = sp;
		vert = scrollPane.getVerticalScrollBar();
		// Each scroll-bar change reaches adjustmentValueChanged, which repaints the visible part.
		vert.addAdjustmentListener(this);

		// Page keys move by the block increment, arrow keys by the unit increment, and all other
		// keys are ignored.
		addKeyListener( new KeyAdapter() {
			public void keyPressed(KeyEvent evt) {
				int key_code = evt.getKeyCode();
				if (key_code == KeyEvent.VK_PAGE_DOWN) {
					vert.setValue(vert.getValue()+vert.getBlockIncrement());
				} else if (key_code == KeyEvent.VK_PAGE_UP) {
					vert.setValue(vert.getValue()-vert.getBlockIncrement());
				} else if (key_code == KeyEvent.VK_DOWN) {
					vert.setValue(vert.getValue()+vert.getUnitIncrement());
				} else if (key_code == KeyEvent.VK_UP) {
					vert.setValue(vert.getValue()-vert.getUnitIncrement());
				}
			}
		});

		addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseMoved( MouseEvent evt ) {
				int it = findItemAt( evt.getX(), evt.getY() );
				if (it >= 0 && text_items[it].highlight) {
					setCursor( Cursor.getPredefinedCursor(Cursor.HAND_CURSOR) );
				} else {
					setCursor( Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR) );
				}
			}
		});

		addMouseListener(new MouseAdapter() {
			public void mousePressed( MouseEvent evt ) {
				// Takes keyboard focus so the key listener receives later key presses.
				requestFocus();
				if (selected_item != null) {
					if (selected_item.audio != null && old_playSound != null) old_playSound.stopPlay();
					// The selected item is redrawn at once through getGraphics rather than waiting for
					// a repaint.
					if (selected_item.state == TxtItm.selected) {
						selected_item.state = TxtItm.normal;
						selected_item.display(getGraphics());
					}
					selected_item = null;
				}
				int it = findItemAt( evt.getX(), evt.getY() );
				// Only items with highlight set respond; a press anywhere else only clears the
				// previous selection.
				if (it >= 0 && text_items[it].highlight) {

					text_items[it].state = TxtItm.selected;
					text_items[it].display(getGraphics());
					if (text_items[it].audio != null) {
						try {
							// If this throws, the item still becomes the selection, so the next click
							// resets it, and nothing plays.
							loadSound(text_items[it].audio);
						} catch (Exception e) {selected_item = text_items[it]; return;}
						playSound();
					}
					if (text_items[it].image_name != null) {
						String title = text_items[it].caption;
						// Without a caption, the window title is the item's last line, cut from
						// text at that line's start and length.
						if (title == null) {
							title = new String(text_items[it].text,
								text_items[it].lines[text_items[it].nlines-1].start,
								text_items[it].lines[text_items[it].nlines-1].len);
						}
						// The window is built once per item and cached, so later clicks only show
						// it again.
						if (text_items[it].image == null) text_items[it].image = new ScIm(text_items[it].image_name, title);
							text_items[it].image.show();
					}
					selected_item = text_items[it];
					// Saved so the next press can stop it; for an item without audio this is still
					// the thread from an earlier playSound.
					old_playSound = playSound;
				}
			}
		});
	}

	public void loadSound(String audio) {

		AudioFormat audioFormat;
		File soundFile = new File(audio);
		// Stays null if loading fails, so playSound then plays nothing.
		outputLine = null;
		if (!soundFile.exists()) {
			JOptionPane.showMessageDialog(this, "Could not find file "+audio, "I/O Error",
				JOptionPane.WARNING_MESSAGE);
			return;
		}

		try {
			audioInputStream = AudioSystem.getAudioInputStream(soundFile);
		} catch (Exception e1) {
			JOptionPane.showMessageDialog(this, "Could not read file "+audio, "I/O Error",
				JOptionPane.WARNING_MESSAGE);
			return;
		}
		audioFormat = audioInputStream.getFormat();

		// Convert u-law / a-law input to signed PCM for playback
		if (audioFormat.getEncoding() == AudioFormat.Encoding.ULAW || audioFormat.getEncoding() == AudioFormat.Encoding.ALAW) {
			AudioFormat tmp = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED,
				audioFormat.getSampleRate(),
				audioFormat.getSampleSizeInBits()*2,
				audioFormat.getChannels(),
				audioFormat.getFrameSize()*2,
				audioFormat.getFrameRate(),
				true);                        // big endian
			audioInputStream = AudioSystem.getAudioInputStream(tmp, audioInputStream);
			audioFormat = tmp;
		}

		DataLine.Info info = new DataLine.Info(SourceDataLine.class, audioFormat);

		try {
			// The line is opened here but only started in PlaySound.run.
			outputLine = (SourceDataLine)AudioSystem.getLine(info);
			outputLine.open(audioFormat);
		} catch (LineUnavailableException ex) {
			JOptionPane.showMessageDialog(this, ex.getMessage(), "I/O Error", JOptionPane.WARNING_MESSAGE);
			return;
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(this, ex.getMessage(), "I/O Error", JOptionPane.WARNING_MESSAGE);
			return;
		}
	}

	public void playSound() {
		// Each call starts a new thread on the current outputLine; if that is null, run returns at
		// once.
		playSound = new PlaySound(outputLine);
		playSound.start();
	}

	public void stopSound() {
		if (old_playSound != null) old_playSound.stopPlay();
	}

	public void update(LineEvent event) {
		if (event.getType() == LineEvent.Type.STOP) old_playSound.stopPlay();
	}

	public void adjustmentValueChanged(AdjustmentEvent evt) {
		System.out.println("vert.value="+evt.getValue());
		repaint();
	}

	/**
	 * A line's y is its baseline, and the hit box runs from y minus ht up to y. For example, a
	 * line at x=10 with width 50, y=100 and ht 12 matches (30,95) but not (30,101). The first
	 * matching item in array order wins.
	 */
	private int findItemAt(int x, int y) {
		for (int i = 0; i < n_items; i++) {
			for (int j = 0; j < text_items[i].nlines; j++) {
				if (x >= text_items[i].lines[j].x &&
					x <= text_items[i].lines[j].x + text_items[i].lines[j].width &&
					y <= text_items[i].lines[j].y &&
					y >= text_items[i].lines[j].y - text_items[i].ht) {
						return i;
				}
			}
		}
		return -1;
	}

	/**
	 * The selection is cleared because the old item may not be in the new array.
	 */
	public void setTextItems(TxtItm[] text_item, int nitems) {
		this.text_items = text_item;
		this.n_items = nitems;
		this.selected_item = null;
	}

	/**
	 * Paints straight away without the usual background clear.
	 */
	public void update(Graphics g) {
		this.paint(g);
	}

	private int paint_count = 1;

	// We use these when preparing an image for display.
	private int img_x;
	private int img_y;
	private int img_w;
	private int img_h;

	private TxtItm cur_img_item;

	/**
	 * Images are drawn first so the text is drawn over them.
	 */
	public void paintComponent(Graphics g) {
		paint_count++;
		this.drawImages(g);
		this.drawTextItems(g);
	}

	public void drawTextItems(Graphics g) {
		for (int i = 0; i < n_items; i++) text_items[i].display(g);
	}

	public void drawImages(Graphics g) {
		for (int i = 0; i < n_items; i++) {
			if (text_items[i].image_name != null && text_items[i].image_w > 0 && text_items[i].image_h > 0) {
				// Records the item whose image is being drawn last.
				cur_img_item = text_items[i];
				inlineImage(g, text_items[i].image_name, text_items[i].image_x, text_items[i].image_y,
					text_items[i].image_w, text_items[i].image_h);
			}
		}
	}

	public void inlineImage(Graphics g, String image_name, int x, int y, int w, int h) {
		// A late-loading image is drawn by the repaint that imageUpdate asks for.
		img_x = x;
		img_y = y;
		img_w = w;
		img_h = h;
		// The Toolkit caches images by file name, so repeated paints reuse one image instead of
		// loading it again.
		Image img = Toolkit.getDefaultToolkit().getImage(image_name);
		// prepareImage is true only when the image is fully loaded; otherwise imageUpdate repaints
		// once ALLBITS arrives.
		if (Toolkit.getDefaultToolkit().prepareImage(img,-1,-1,this))
			g.drawImage(img, img_x, img_y, img_w, img_h, this);
	}

	public synchronized boolean imageUpdate(Image im, int infoFlags, int x, int y, int width, int height) {
		if ((infoFlags & ALLBITS) != 0) {
			// Through the scroll pane, which clears the background that paintComponent leaves.
			scrollPane.repaint();
		}
		return true;
	}

	/**
	 * The stored size is what the get*Size methods return, so the scroll pane scrolls over the
	 * full canvas.
	 */
	public void setSize(int width, int height) {
		size.width = width;
		size.height = height;
		super.setSize(width, height);
	}
	public Dimension getPreferredSize() {return size;}
	public Dimension getMinimumSize() {return size;}
	public Dimension getMaximumSize() {return size;}

	class PlaySound extends Thread {

		volatile boolean stop = false;
		/**
		 * Each read moves at most 128000 bytes from the stream to the line.
		 */
		int buff_size = 128000;
		int nBytesRead = 0;
		byte[] abData = new byte[buff_size];
		SourceDataLine line;

		public PlaySound(SourceDataLine line) {
			super();
			this.line = line;
		}

		public void run() {

			if (line != null) {
				stop = false;
				line.start();

				// Ends at end of stream (-1), after a read error, or once stopPlay sets stop.
				while (nBytesRead != -1 && ! stop) {
					try {
						nBytesRead = audioInputStream.read(abData, 0, abData.length);
					} catch (IOException e) {
						nBytesRead = -1;
						e.printStackTrace();
						JOptionPane.showMessageDialog(ntgcan, e.getMessage(), "I/O Error",
							JOptionPane.WARNING_MESSAGE);
					}
					// A read of 0 bytes writes nothing, and the loop reads again.
					if (nBytesRead >= 0) line.write(abData, 0, nBytesRead);
				}

				// Waits for queued audio to finish playing before the line is closed.
				line.drain();
				line.close();
			}
		}

		public void stopPlay() {
			// The flag is volatile so the playing thread sees it, while stopping and closing the
			// line cuts off sound already queued.
			stop = true;
			if (line != null) {
				line.stop();
				line.close();
			}
		}
	}
}
