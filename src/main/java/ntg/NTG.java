package ntg;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.lang.reflect.Array;
import java.net.URL;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class NTG extends JPanel implements ChangeListener  
{
  //===  Main data ===

  public String directory;
  public TxtItm[] text_item;
  public int nitems = 0;

  private int selectedIndex = -1;

  private JTabbedPane    tabs;
  private JScrollPane[]  scrollPanes;
  private NTGCan[]        canvases;
  private String[]       tabNames;
  private String[]       fileNames;
  private String[]       tipTexts;

  private Hashtable     actionMap;
  private Hashtable     menuItemMap;
  private JMenuBar      menuBar;

  private NTG            self;
  private JFrame         frame;

  //========== Configuration ===========

 // Parameters for main frame
 final static private int FRAME_WIDTH = 650;
 final static private int FRAME_HEIGHT = 700;
 
 static final int TITLE_WIDTH = 600;
 static final int TITLE_HEIGHT = 600;
 
 // Number of tabs
 final static private int TAB_COUNT = 13;

  //========== Constructors ============

  public NTG (JFrame frm)
  {
    this(null, frm);
  }
  
  public NTG (String dir, JFrame frm)
  {
    self = this;

    frame = frm;
    directory = dir;
    if (directory == null)
      directory = System.getProperty("user.dir");
    
    /// Look And Feel
      try 
      {
          UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
      } 
      catch (Exception exc) 
      {
          System.err.println("Error loading L&F: " + exc);
      }
    
    initTables();
    // Create the actions
    setLayout(new BorderLayout());
    setBorder(new EtchedBorder());
    actionMap = new Hashtable();
    Action[] actions = defaultActions;
    for (int i = 0; i < actions.length; i++) {
        Action a = actions[i];
        actionMap.put(a.getValue(Action.NAME), a);
    }
    menuItemMap = new Hashtable();

    // Create a menubar and add it at the top
    menuBar = createMenubar();
    add(menuBar, BorderLayout.NORTH);


    // Create the JTabbedPane
    tabs = new JTabbedPane();
    tabs.setFont(new Font("SansSerif", Font.PLAIN, 14));
    tabs.addChangeListener(this);
    tabs.setBackground(new Color(50, 192, 192));

    for (int i=0; i<TAB_COUNT; i++) 
    {
      scrollPanes[i] = new JScrollPane();
      scrollPanes[i].setBackground(Color.white);

      JViewport viewport = scrollPanes[i].getViewport();
      viewport.setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
      viewport.setOpaque(false);

      canvases[i] = new NTGCan(scrollPanes[i]);
      viewport.add(canvases[i]);
      tabs.addTab(tabNames[i], null, scrollPanes[i], tipTexts[i]);
    }
    
    // Start a separate thread for loading files
    Thread loader = new FileLoader(fileNames, canvases, TAB_COUNT);
    loader.start();

    add(tabs, BorderLayout.CENTER);
    setVisible(true);
  }
  
  private void initTables() {
    scrollPanes = new JScrollPane[TAB_COUNT];
    canvases = new NTGCan[TAB_COUNT];
    fileNames = new String[TAB_COUNT];
    tabNames = new String[TAB_COUNT];
    tipTexts = new String[TAB_COUNT];

    fileNames[0] = "data"+File.separator+"Intro" + ".ntg";
    tabNames[0] = "Intro";
    for (int i=1; i<TAB_COUNT; i++) {
      fileNames[i] = "data"+File.separator+"lesson" + Integer.toString(i) + ".ntg";
      tabNames[i] = " L" + Integer.toString(i) + " ";
    }
    tipTexts[0] = "A Historical Explanation";
    tipTexts[1] = "The Alphabet";
    tipTexts[2] = "Vowels";
    tipTexts[3] = "Consonants 1";
    tipTexts[4] = "Consonants 2";
    tipTexts[5] = "Consonants 3";
    tipTexts[6] = "The Diphthongs";
    tipTexts[7] = "Groups of Consonants";
    tipTexts[8] = "Exercises";
    tipTexts[9] = "The story of Nicodemus";
    tipTexts[10] = "The story of the Prodigal Son";
    tipTexts[11] = "From the Sermon on the Mount";
    tipTexts[12] = "Exercises";

    // Tooltips from the resource bundle replace the defaults above
    for ( int k = 0; k < TAB_COUNT; k++ )
    {
      try
      {
        String[] tips = tokenize(getResourceString("tooltip"+k));
        tipTexts[k] = tips[0];
        for ( int i = 1; i < tips.length; i++ )
          tipTexts[k] += " "+tips[i];
      }
      catch ( Exception e )
      {
       System.out.println("tooltip"+k+" not found in NTG.properties");
      }
    }
  }

  // =========== THREAD FOR LOADING FILES ===========

  class FileLoader extends Thread
  {
    FileLoader(String[] filename, NTGCan[] canvas, int nfiles) {
      setPriority(Thread.NORM_PRIORITY - 1);
      this.filename = filename;
      this.canvas = canvas;
      this.nfiles = nfiles;
    }

    public void run() {
      for (int i=0; i<nfiles; i++)
      {
        loadFile(i);
      }
      // The frame is changed on the event thread.
      SwingUtilities.invokeLater(new Runnable() {
        public void run() { showMainPanel(); }
      });
    }

    String[] filename;
    NTGCan[] canvas;
    int nfiles;
  }

  // =========== FILE LOADING ==========

  public void loadFile(int index)
  {
    String fname = fileNames[index];
    if (fname == null || fname.length() == 0)
      return;   // no file name

    FileReader in = null;
    try {
      File f=new File(directory,fname);
      in = new FileReader(f);
      readFile(in, index);
      canvases[index].setTextItems(text_item,nitems);
    }
    catch (IOException e) {
      System.out.println("Error reading file " + fname);
    } finally {
      try {
        if (in != null) in.close();
      } catch (IOException e) {}
    }
  }

// ************* FILE LOADING CODE ****************

  // readFile: using the provided FileReader.

  void readFile(FileReader in, int index)
  {
    try {
      int ymax = 0;
      int max_items = 100;
      boolean new_line = true;

      text_item = null;
      nitems = 0;

      TxtItm.setDefault();
      if (text_item == null) text_item = new TxtItm[max_items];

      StreamTokenizer st = new StreamTokenizer(in);
      st.whitespaceChars('<','<');
      st.whitespaceChars('>','>');
      st.wordChars('\u0000','\u003B');
      st.wordChars('\u003D','\u003D');
      st.wordChars('\u003F','\u00FF');
      st.eolIsSignificant(true);


      int token;
      while ((token = st.nextToken()) != StreamTokenizer.TT_EOF)
      {
        if (token == StreamTokenizer.TT_EOL)
        {
          new_line = true;
          continue;
        }

        if (token == StreamTokenizer.TT_WORD)
        {
          if (nitems >= max_items-1)
          {
            max_items += 50;
            text_item = (TxtItm[])arrayGrow(text_item, max_items);
            for (int i=nitems; i<max_items; i++) text_item[i]=null;
          }
          TxtItm.load(st.sval);
          if (TxtItm._string != null && TxtItm._string.length() > 0 || TxtItm._image_name != null)
          {
            text_item[nitems] = new TxtItm(new_line);
            nitems++;
          }
          new_line = false;
        }
      } // while

      ymax = TxtItm.current_y+20;
      canvases[index].setSize(TxtItm.page_width, ymax);
    }
    catch (IOException exc) { }
  } // readFile

// ===========================================================================

  // a simple array grow method

  public static Object arrayGrow(Object a, int new_length)
  {
    Class cl = a.getClass();
    if (cl.isArray() == false) return null;

    Class componentType = a.getClass().getComponentType();
    int old_length = Array.getLength(a);

    Object newArray = Array.newInstance(componentType, new_length);
    System.arraycopy(a, 0, newArray, 0, old_length);

    return newArray;
  }

  //========= Tab change event handler ===========

  public void stateChanged(ChangeEvent e) {
    int index = tabs.getSelectedIndex();
    if (selectedIndex >= 0) {
      canvases[selectedIndex].stopSound();
    }
    canvases[index].requestFocus();
    selectedIndex = index;
  }

    // ---- static fields ----

    /**
     * Resource bundle to look up labels from.
     */
    private static ResourceBundle bundle;

    /**
     * Name for the image icon part of an action.
     */
    public static final String imageSuffix = "Image";

    /**
     * Name for the label part of an action.
     */
    public static final String labelSuffix = "Label";

    /**
     * Name for the action part of an action :-)
     */
    public static final String actionSuffix = "Action";

    /**
     * Name for the tooltip part of an action.
     */
    public static final String tipSuffix = "Tooltip";

    /**
     * Name for the exit action.
     */
    public static final String exitAction = "exit";

    /**
     * Name for the colors action.
     */
    public static final String colorsAction = "colors";

    /**
     * Name for the about action.
     */
    public static final String aboutAction = "about";

    /**
     * Name for the fonts action.
     */
    public static final String fontsAction = "fonts";

    //************************************************************

    static {
	// Locate and load the resource bundle
	try {
	    bundle = ResourceBundle.getBundle("resources.NTG", Locale.getDefault());
	} catch (MissingResourceException mre) {
	    System.err.println("resources/NTG.properties not found");
	    System.exit(1);
	}
    }

    /**
     * Turn a blank separated string into an array
     * of strings for each token.
     */
    protected String[] tokenize(String input) {
	Vector v = new Vector();
	StringTokenizer t = new StringTokenizer(input);
	String cmd[];

	while (t.hasMoreTokens())
	    v.addElement(t.nextToken());
	cmd = new String[v.size()];
	for (int i = 0; i < cmd.length; i++)
	    cmd[i] = (String)v.elementAt(i);

	return cmd;
    }

    /**
     * Create a menubar from the given resource.
     * The resource is a blank separated list
     * of keys to other resources.
     */
    protected JMenuBar createMenubar() {
        JMenuBar mb = new JMenuBar();
	String[] menuKeys = tokenize(getResourceString("menubar"));

	for (int i = 0; i < menuKeys.length; i++) {
	    JMenu m = createMenu(menuKeys[i]);
	    if (m != null) {
		mb.add(m);
	    }
	}
	return mb;
    }

    /**
     * Create a menu for the app.  This pulls the definition of the
     * menu from the associated resource file.
     */
    protected JMenu createMenu(String key) {
	// create the menu.
	String[] itemKeys = tokenize(getResourceString(key));
	JMenu menu = new JMenu(getResourceString(key + labelSuffix));
	for (int i = 0; i < itemKeys.length; i++) {
	    if (itemKeys[i].equals("-")) {
		menu.addSeparator();
	    } else {
		JMenuItem mi = createMenuItem(itemKeys[i]);
		menu.add(mi);
	    }
	}
	return menu;
    }
    
    /**
     * Create a menu item for the app.  This pulls the definition of the
     * item from the associated resource file.  The image is requested and
     * placed in the menu as well.  If there is an action defined for the
     * menu item, the menuitem is disabled if it can't be found in the app.
     */
    protected JMenuItem createMenuItem(String cmd) {
        JMenuItem mi = new JMenuItem(getResourceString(cmd + labelSuffix));

	URL url = getResource(cmd + imageSuffix);
	if (url != null) {
	    mi.setHorizontalTextPosition(SwingConstants.RIGHT);
	    mi.setIcon(new ImageIcon(url));
	}
	String astr = getResourceString(cmd + actionSuffix);
	if (astr == null) {
	    astr = cmd;
	}
        mi.setActionCommand(astr);
	Action a = getAction(astr);
	if (a != null) {
	    mi.addActionListener(a);
            mi.setEnabled(a.isEnabled());
	} else {
            mi.setEnabled(false);
        }
	menuItemMap.put(cmd, mi);
        return mi;
    }

    protected JMenuItem getMenuItem(String cmd) {
        return (JMenuItem) menuItemMap.get(cmd);
    }

    /**
     * Fetch an action by name.
     */
    protected Action getAction(String cmd) {
        return (Action) actionMap.get(cmd);
    }

    protected String getResourceString(String nm) {
	String str;
	try {
	    str = bundle.getString(nm);
	} catch (MissingResourceException mre) {
	    str = null;
	}
	return str;
    }

    protected URL getResource(String key) {
	String name = getResourceString(key);
	if (name != null) {
	    URL url = this.getClass().getResource(name);
	    return url;
	}
	return null;
    }

    protected JMenuBar getMenubar() {
        return menuBar;
    }

    private Action[] defaultActions = {
        new ExitAction(),
        new FontsAction(),
        new ColorsAction(),
        new AboutAction()
    };

    /** Exit the application. */
    class ExitAction extends AbstractAction {
        ExitAction() {
            super(exitAction);
        }
	public void actionPerformed(ActionEvent e) {
	    System.exit(0);
	}
    }

    /** Change the fonts. */
    class FontsAction extends AbstractAction {
        FontsAction() {
            super(fontsAction);
        }
	public void actionPerformed(ActionEvent e) {
      System.out.println("Change Fonts");
	}
    }

    /** Change the colors. */
    class ColorsAction extends AbstractAction {
        ColorsAction() {
            super(colorsAction);
        }
	public void actionPerformed(ActionEvent e) {
      System.out.println("Change Colors");
	}
    }

    /** Show the About dialog. */
    class AboutAction extends AbstractAction {
        AboutAction() {
            super(aboutAction);
        }
	public void actionPerformed(ActionEvent e) {
      new About();
	}
    }


// ==== Main method ===============

  public static void main(String[] args) throws IOException
  {
    JFrame frame = new JFrame("How to Pronounce New Testament Greek");
    frame.getAccessibleContext().setAccessibleDescription("How to Pronounce New Testament Greek in the Historical Pronunciation");
    frame.setSize(TITLE_WIDTH, 620);
    Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
    frame.setLocation(d.width/2 - FRAME_WIDTH/2, d.height/2 - FRAME_HEIGHT/2);
    frame.addWindowListener(
          new WindowAdapter() {
              public void windowClosing(WindowEvent e) { System.exit(0); }
          }
      );
    frame.setVisible(true);
    frame.setResizable(false);

    Title title_canvas = new Title();
    frame.getContentPane().removeAll();
    frame.getContentPane().add(title_canvas,"Center");
    frame.validate();
    frame.repaint();
    new NTG(frame);
  }

  private void showMainPanel()
  {
    frame.setSize(FRAME_WIDTH, FRAME_HEIGHT);
    frame.getContentPane().removeAll();
    frame.getContentPane().add(self,"Center");
    frame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    frame.setResizable(true);
    frame.validate();
    frame.repaint();
    canvases[0].requestFocus();
  }
 
}
