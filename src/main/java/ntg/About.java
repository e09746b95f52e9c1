/*
 * Builds a fixed credits text and shows it in a modal information dialog as soon as an About is
 * constructed; the frame only serves as the dialog's parent.
 */
package ntg;

import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Shows the program credits in a message dialog.
 */
class About extends JFrame {
  About() {
    setFont(new Font("SansSerif", Font.PLAIN, 14));
    String message  = "NTG 2.0      ( Requires Java2 / JRE 1.4 )\n";
    message += "Content:    A. Author\n";
    message += "Voice:        B. Speaker\n";
    message += "Software: C. Developer, Example Software Ltd\n";
    message += "Copyright(c) 2001-2004 A. Author & Example Software Ltd\n";

    // Blocks until the user closes the dialog; the icon file name is resolved against the working
    // directory.
    JOptionPane.showMessageDialog(this, message,
				  "About NTG", JOptionPane.INFORMATION_MESSAGE, new ImageIcon("hs_logo.gif"));
  }
}
