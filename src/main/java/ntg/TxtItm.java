/*
 * Parses a line of key=value markup into shared static style and cursor state, then builds a text
 * item from that state and wraps its text into positioned lines for drawing. A caller runs load on
 * one item's markup and then constructs the item. The constructor copies the pending attributes,
 * and layoutLines wraps the text starting from the shared cursor and leaves the cursor at the end
 * of the last line, so items built one after another flow on from each other. setDefault rewinds
 * the cursor and styles for a fresh page, and display later draws each line in the item's font and
 * state colour.
 */
package ntg;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.StringTokenizer;

class TxtItm implements Serializable
{
	/**
	 * Source of the font metrics used for line height and word widths.
	 */
	static NTGCan canvas;

	/**
	 * Values of state: display uses foreground for normal and select_col for selected, and sets no
	 * colour for highlighted.
	 */
	final static int normal = 0;
	final static int selected = 1;
	final static int highlighted = 2;
	/**
	 * Shared layout cursor, the x and text baseline y where the next item begins; setDefault makes
	 * both -1 so the next layout restarts at the top-left margin.
	 */
	static int current_x = 0;
	static int current_y = 0;
	static int xoff = 0;
	static int yoff = 0;
	static int left_off = 0;
	static int right_off = 0;
	static int top_off = 0;
	static int bottom_off = 0;
	static int page_width = 600;
	static int page_height = 800;
	static boolean flow = false;
	static boolean newline = false;
	static String align = "left";
	static int lmarg = 0;
	static int rmarg = 0;
	static int tmarg = 0;
	static int bmarg = 0;
	static String fnt_name = "Serif";
	static int fnt_style = Font.PLAIN;
	static int fnt_size = 16;
	/**
	 * Parallel arrays of registered fonts and their aliases, filled by addFont; only the first
	 * nfonts entries are used.
	 */
	static Font[] fonts = null;
	static String[] font_alias = null;
	static int nfonts = 0;
	/**
	 * Underscore-prefixed fields hold attributes for the next item, set by load and copied by the
	 * constructor; _background is not copied to an item.
	 */
	static Font _font = new Font(fnt_name, fnt_style, fnt_size);
	static Color _foreground = Color.black;
	static Color _background = Color.gray;
	static Color _select_col = Color.red;
	static String _audio = null;
	static String _image_name = null;
	static String _caption = null;
	static int _image_x;
	static int _image_y;
	static int _image_w;
	static int _image_h;
	static boolean _highlight = false;
	static String _string = null;

	String id;
	/**
	 * Line height in pixels of font, used as the step between wrapped lines.
	 */
	int ht;
	/**
	 * Initialised before the constructor body runs, so the item takes whatever _font is current
	 * when it is built.
	 */
	Font font = _font;
	Color foreground;
	Color select_col;
	boolean highlight;
	int state;
	String audio;
	String image_name;
	String caption;
	Frame image;
	int image_x;
	int image_y;
	int image_w;
	int image_h;
	/**
	 * After layout only the first text_len chars are meaningful; the array can be longer once
	 * control characters have been dropped.
	 */
	char[] text;
	int text_len;
	/**
	 * Wrapped lines in order; only the first nlines entries are filled, and the array may have
	 * spare slots.
	 */
	TxtLin[] lines;
	int nlines;

	public TxtItm()
	{
		this(false);
	}

	public TxtItm(boolean new_line)
	{
		int i;
		FontMetrics fm;

		// canvas must be assigned before any item is built; ht is the line height of the
		// item's font.
		fm = canvas.getFontMetrics(font);
		ht = fm.getHeight();

		foreground = _foreground;
		select_col = _select_col;
		highlight = _highlight;
		state = normal;
		audio = _audio;
		image_name = _image_name;
		caption = _caption;
		image = null;
		image_x = _image_x;
		image_y = _image_y;
		image_w = _image_w;
		image_h = _image_h;

		// Because load ends a TEXT value at the first '>', markup cannot carry '>' inside text, so
		// '~' is turned into it here.
		if (_string != null)
		{
			text = _string.toCharArray();
			text_len = _string.length();
			for (i = 0; i < text_len; i++)
				// treatment: if "not" sign or "~" found replace with "<" or ">"
				if (text[i] == '\u00AC')
					text[i] = '<';
				else if (text[i] == '~')
					text[i] = '>';
		}
		else
			text_len = 0;

		nlines = 0;
		if (text_len > 0)
			layoutLines(new_line);

	}

	/**
	 * Rewinds to a fresh page: the -1 cursor makes the next layoutLines restart at the margins,
	 * and page width and background differ from the field initialisers (500 against 600, white
	 * against gray).
	 */
	public static void setDefault()
	{
		current_x = -1;
		current_y = -1;
		xoff = 0;
		yoff = 0;
		left_off = 0;
		right_off = 0;
		top_off = 0;
		bottom_off = 0;
		page_width = 500;
		page_height = 800;
		flow = false;
		newline = false;
		align = "left";
		lmarg = 0;
		rmarg = 0;
		tmarg = 0;
		bmarg = 0;
		fnt_name = "Serif";
		fnt_style = Font.PLAIN;
		fnt_size = 16;
		_font = new Font(fnt_name, fnt_style, fnt_size);
		_foreground = Color.black;
		_background = Color.white;
		_select_col = Color.red;
		_audio = null;
		_image_name = null;
		_caption = null;
		_image_y = -1;
		_image_x = -1;
		_image_h = 0;
		_image_w = 0;
		_highlight = false;
		_string = null;
	}

	/**
	 * Reads settings separated by commas or spaces; delimiters come back as tokens, so each key
	 * reads and discards '=' before its value, and a space after '=' would be taken as the value.
	 * Unknown tokens, separators included, match no branch and are skipped. Example: "FN=Serif
	 * FZ=18 TX=Hello world>" sets the font to Serif at 18 and the pending text to "Hello world". A
	 * missing value throws NoSuchElementException and a bad number throws NumberFormatException,
	 * leaving the settings already read in place.
	 */
	public static void load(String buff)
	{
		String token;
		String style;
		String alias;
		String name;
		int size;

		StringTokenizer st = new StringTokenizer(buff, "=, ", true);
		// Per-item attributes are cleared on every call, while font, flow, align, margins, page
		// size and offsets carry over from earlier calls.
		_audio = null;
		_highlight = false;
		_image_name = null;
		_caption = null;

		_image_x = -1;
		_image_y = -1;
		_image_w = 0;
		_image_h = 0;
		_string = null;
		newline = false;

		buff += ">";

		while (st.hasMoreTokens())
		{
			token = st.nextToken();
			if (token.equals("NULL"))
				;

			// Font descriptors
			// ----------------

			// Font aliases
			else if (token.equals("FA") || token.equals("FONT_ALIAS"))
			{
				token = st.nextToken(); // get delimiter "="
				StringTokenizer st1;
				// The value is split as alias.name.style.size, e.g. "h1.Serif.bold.24". With fewer
				// than four parts the alias is only looked up; parts after the fourth are ignored. A
				// missing or non-numeric size throws NumberFormatException.
				st1 = new StringTokenizer(st.nextToken(), ".,", false);
				alias = null;
				name = null;
				style = null;
				size = -1;

				while (st1.hasMoreTokens())
				{
					if (alias == null)
					{
						alias = st1.nextToken();
						continue;
					}
					if (name == null)
					{
						name = st1.nextToken();
						continue;
					}
					if (style == null)
					{
						style = st1.nextToken();
						continue;
					}
					if (size < 0)
					{
						size = Integer.parseInt(st1.nextToken());
						continue;
					}
					break;
				}
				if (alias == null)
					continue;
				// Looking up an unknown alias leaves _font as it was, since getFont falls back to
				// it.
				if ((name == null) || (style == null) || (size < 0))
					_font = getFont(alias);
				else
					_font = addFont(alias, name, style, size);
				continue;
			}
			else if (token.equals("FONT"))
			{
				token = st.nextToken(); // get delimiter "="
				StringTokenizer st1;
				st1 = new StringTokenizer(st.nextToken(), ".,", false);
				// The value is name.style.size, e.g. "Serif.bold.24"; a style other than plain,
				// bold or italic keeps the previous fnt_style, and fewer than three parts throws
				// NoSuchElementException.
				fnt_name = st1.nextToken();
				String style1 = st1.nextToken();

				if (style1.equals("plain"))
					fnt_style = Font.PLAIN;
				else if (style1.equals("bold"))
					fnt_style = Font.BOLD;
				else if (style1.equals("italic"))
					fnt_style = Font.ITALIC;

				fnt_size = Integer.parseInt(st1.nextToken());

				_font = new Font(fnt_name, fnt_style, fnt_size);
				continue;
			}
			else if (token.equals("FN") || token.equals("FONT_NAME"))
			{
				token = st.nextToken();
				fnt_name = st.nextToken();
				_font = new Font(fnt_name, fnt_style, fnt_size);
				continue;
			}
			else if (token.equals("FS") || token.equals("FONT_STYLE"))
			{
				token = st.nextToken();
				String style1 = st.nextToken();

				if (style1.equals("plain"))
					fnt_style = Font.PLAIN;
				else if (style1.equals("bold"))
					fnt_style = Font.BOLD;
				else if (style1.equals("italic"))
					fnt_style = Font.ITALIC;

				_font = new Font(fnt_name, fnt_style, fnt_size);
				continue;
			}
			else if (token.equals("FZ") || token.equals("FONT_SIZE"))
			{
				token = st.nextToken();
				fnt_size = Integer.parseInt(st.nextToken());
				_font = new Font(fnt_name, fnt_style, fnt_size);
				continue;
			}

			// Flow
			else if (token.equals("FL") || token.equals("FLOW"))
			{
				token = st.nextToken(); // get delimiter "="
				token = st.nextToken(); // yes or no
				// Only the exact value "yes" turns flow on; anything else turns it off.
				if (token.equals("yes"))
					flow = true;
				else
					flow = false;
				continue;
			}

			// Align
			else if (token.equals("AL") || token.equals("ALIGN"))
			{
				token = st.nextToken(); // get delimiter "="
				align = st.nextToken();
				continue;
			}

			// Newline
			else if (token.equals("NL") || token.equals("NEWLINE"))
			{
				token = st.nextToken(); // get delimiter "="
				token = st.nextToken(); // yes or no
				// The reverse of FLOW: only "no" clears newline, and any other value sets it.
				if (token.equals("no"))
					newline = false;
				else
					newline = true;
				continue;
			}

			// Margins
			// -------

			// Left margin
			else if (token.equals("LM") || token.equals("LMARG"))
			{
				token = st.nextToken(); // get delimiter "="
				lmarg = Integer.parseInt(st.nextToken());
				continue;
			}

			// Top margin
			else if (token.equals("TM") || token.equals("TMARG"))
			{
				token = st.nextToken(); // get delimiter "="
				tmarg = Integer.parseInt(st.nextToken());
				continue;
			}

			// Page width
			else if (token.equals("PW") || token.equals("PAGE_WID"))
			{
				token = st.nextToken(); // get delimiter "="
				page_width = Integer.parseInt(st.nextToken());
				continue;
			}

			// Page height
			else if (token.equals("PH") || token.equals("PAGE_HT"))
			{
				token = st.nextToken(); // get delimiter "="
				page_height = Integer.parseInt(st.nextToken());
				continue;
			}

			// Position offsets.
			// ----------------

			// Horizontal offset
			else if (token.equals("HO") || token.equals("HOFF"))
			{
				token = st.nextToken(); // get delimiter "="
				xoff = Integer.parseInt(st.nextToken());
				continue;
			}

			// Left offset
			else if (token.equals("LO") || token.equals("LEFT_OFFSET"))
			{
				token = st.nextToken(); // get delimiter "="
				left_off = Integer.parseInt(st.nextToken());
				continue;
			}

			// Vertical offset
			else if (token.equals("VO") || token.equals("VOFF"))
			{
				token = st.nextToken(); // get delimiter "="
				yoff = Integer.parseInt(st.nextToken());
				continue;
			}

			// Top offset
			else if (token.equals("TO") || token.equals("TOP_OFFSET"))
			{
				token = st.nextToken(); // get delimiter "="
				top_off = Integer.parseInt(st.nextToken());
				continue;
			}

			// Item specific.
			// ----------------

			// Audio
			else if (token.equals("AU") || token.equals("AUDIO"))
			{
				token = st.nextToken(); // get delimiter "="
				_audio = st.nextToken();
				continue;
			}

			// Image
			else if (token.equals("IM") || token.equals("IMAGE"))
			{
				token = st.nextToken(); // get delimiter "="
				// For example, "IM=cat.gif" gives images/cat.gif joined with the platform
				// separator.
				_image_name =
						"images" + File.separator + st.nextToken();
				continue;
			}

			// Caption
			else if (token.equals("CAP") || token.equals("CAPTION"))
			{
				token = st.nextToken(); // get delimiter "="
				_caption = st.nextToken();
				continue;
			}

			// Image offsets, width and height
			else if (token.equals("IM_HO"))
			{
				token = st.nextToken(); // get delimiter "="
				_image_x = Integer.parseInt(st.nextToken());
				continue;
			}
			else if (token.equals("IM_VO"))
			{
				token = st.nextToken(); // get delimiter "="
				_image_y = Integer.parseInt(st.nextToken());
				continue;
			}
			else if (token.equals("IM_W"))
			{
				token = st.nextToken(); // get delimiter "="
				_image_w = Integer.parseInt(st.nextToken());
				continue;
			}
			else if (token.equals("IM_H"))
			{
				token = st.nextToken(); // get delimiter "="
				_image_h = Integer.parseInt(st.nextToken());
				continue;
			}

			// Foreground colour
			else if (token.equals("FG") || token.equals("FG_COL"))
			{
				token = st.nextToken(); // get delimiter "="
				_foreground = parseColor(st.nextToken());
				continue;
			}

			// Background colour
			else if (token.equals("BG") || token.equals("BG_COL"))
			{
				token = st.nextToken(); // get delimiter "="
				_background = parseColor(st.nextToken());
				continue;
			}

			// Select colour
			else if (token.equals("SL") || token.equals("SELECT"))
			{
				token = st.nextToken(); // get delimiter "="
				_select_col = parseColor(st.nextToken());
				// Any select colour also makes the next item highlighted.
				_highlight = true;
				continue;
			}

			// Text item
			else if (token.equals("TX") || token.equals("TEXT"))
			{
				token = st.nextToken(); 		// get delimiter "="
				// nextToken(">") switches the tokenizer's delimiters to '>' for the rest of the
				// buffer, so the text may hold commas and spaces; the closing '>' then comes back
				// as a token and is ignored.
				_string = st.nextToken(">");	// syntax should guarantee that
				// there is always a right angle bracket following
				continue;
			}
		}
	}

	/**
	 * Registers a font by growing both arrays by one slot and appending; unknown style names give
	 * PLAIN. A repeated alias adds a new entry, but getFont returns the first match, so lookups
	 * still find the older font.
	 */
	public static Font addFont(String alias, String name, String style, int size)
	{
		int fnt_style;
		nfonts++;
		if (nfonts == 1)
		{
			fonts = new Font[nfonts];
			font_alias = new String[nfonts];
		}
		else
		{
			fonts = (Font[])arrayGrow(fonts, nfonts);
			font_alias = (String[])arrayGrow(font_alias, nfonts);
		}

		if (style.equals("plain"))
			fnt_style = Font.PLAIN;
		else if (style.equals("bold"))
			fnt_style = Font.BOLD;
		else if (style.equals("italic"))
			fnt_style = Font.ITALIC;
		else
			fnt_style = Font.PLAIN;

		fonts[nfonts - 1] = new Font(name, fnt_style, size);
		font_alias[nfonts - 1] = alias;

		return fonts[nfonts - 1];
	}

	/**
	 * Linear search of the registered aliases; falls back to the current _font when none matches
	 * or none are registered.
	 */
	public static Font getFont(String alias)
	{
		int i;

		for (i = 0; i < nfonts; i++)
		{
			if (font_alias[i].equals(alias))
				return fonts[i];
		}

		return _font;
	}

	/**
	 * Copies array into a new array of the same component type with length new_length, which must
	 * not be less than the old length or System.arraycopy throws; returns null for a non-array.
	 */
	public static Object arrayGrow(Object array, int new_length)
	{
		int old_length;
		Class componentType;
		Object newArray;
		Class cl;

		cl = array.getClass();
		if (!cl.isArray()) return null;

		componentType = array.getClass().getComponentType();
		old_length = Array.getLength(array);
		newArray = Array.newInstance(componentType, new_length);
		System.arraycopy(array, 0, newArray, 0, old_length);

		return newArray;
	}

	/**
	 * Wraps text into lines from the shared cursor and leaves the cursor after the last line, so
	 * the next item continues there. The first line gets only the space right of its start, later
	 * lines the full width. Example: page_width 500, lmarg 20 and rmarg 0 give width 480; a first
	 * line starting at x 120 gets 360 pixels.
	 */
	private void layoutLines(boolean new_line)
	{
		int i;
		int nlin;
		int start, wid;
		int len;
		int k;
		int width, width1, width2;

		FontMetrics fm = canvas.getFontMetrics(font);
		boolean delim = false;

		// Starts with five slots; the array grows by ten when it fills.
		nlines = 5;
		lines = new TxtLin[nlines];

		width = page_width - lmarg - rmarg;
		width2 = width1 = width;
		lines[0] = new TxtLin();
		lines[0].start = 0;
		lines[0].len = 0;

		// A negative cursor means nothing has been laid out yet on this page, so the first
		// baseline sits one ascent below the top margin.
		if (current_x < 0)
		{
			current_x = lmarg + left_off;
			current_y = tmarg + fm.getAscent();
			lines[0].x = current_x;
			lines[0].y = current_y;
		}

		// An image with positive size is placed relative to the cursor and pushes the text down
		// below it, plus yoff.
		if ((image_name != null) && ((image_w > 0) && (image_h > 0)))
		{
			image_y += current_y;
			current_y = image_y + image_h + yoff;
		}

		if (newline)
		{
			current_x = lmarg + left_off;
			current_y += yoff + ht;
		}
		else
		{
			if (left_off > 0)
				current_x = lmarg + left_off;
			else
				current_x += xoff;
			current_y += yoff;   // yoff should be reset back to 0
		}
		lines[0].x = current_x;
		lines[0].y = current_y;
		width1 = width - lines[0].x;
		width2 = width;
		lines[0].width = 0;

		nlin = 1;
		start = 0;
		len = 0;
		wid = 0;

		width = width1;

		// Drops control characters after the first char without putting a space in their place, so
		// a tab or newline between two words joins them; text_len shrinks but the new array keeps
		// the old length.
		if (text_len > 1)
		{
			char[] str = new char[text_len];
			str[0] = text[0];
			k = 1;
			for (i = 1; i < text_len; i++)
			{
				if (text[i] >= 32)
					str[k++] = text[i];
			}
			text_len = k;
			text = str;
		}

		for (i = 0; i <= text_len; i++)
		{
			// Only the first space of a run, and the end of the text, is a break point. The text
			// from the line start to that point is measured against the space left.
			if (i == text_len || text[i] == 32)
			{
				if (!delim)
				{
					if (i > start)
						wid = fm.charsWidth(text, start, i - start);
					else
						wid = 0;
					// A line exactly as wide as the space left still breaks, since the test is
					// strict.
					if (wid < width)
					{
						lines[nlin - 1].len = i - start;
						lines[nlin - 1].width = wid;
					}
					else
					{
						// The new line starts after the last word that fitted, skipping one space. With
						// no word fitted, it starts with that word.
						start = lines[nlin - 1].start + lines[nlin - 1].len;
						if (text[start] == 32) start++;
						// Centring is applied only when a line is closed, using the width in force
						// for that line: x = lmarg + left_off + (width - line width) / 2, e.g. 480
						// and 200 give an indent of 140.
						if (align.equals("center"))
							lines[nlin - 1].x = lmarg + left_off + (width - lines[nlin - 1].width) / 2;

						// add a new line
						if (nlin >= nlines - 1)
						{
							// Grows before lines[nlin] is written; with five slots this happens
							// when nlin reaches 4, giving 15.
							nlines += 10;
							lines = (TxtLin[])arrayGrow(lines, nlines);
						}

						lines[nlin] = new TxtLin();
						lines[nlin].start = start;
						lines[nlin].x = lmarg + left_off;
						lines[nlin].y = lines[nlin - 1].y + ht;

						nlin++;
						// Every line after the first gets the full width.
						width = width2;
						len = 0;
					}
				}
				delim = true;
			}
			else
				delim = false;
			len++;
		}

		nlines = nlin;
		// The last line takes all remaining text whether or not it fits, so its length and width
		// are recomputed here rather than taken from the loop.
		lines[nlin - 1].len = text_len - lines[nlin - 1].start;
		lines[nlin - 1].width = fm.charsWidth(text, lines[nlin - 1].start, lines[nlin - 1].len);
		if (align.equals("center"))
			lines[nlin - 1].x = lmarg + left_off + (width - lines[nlin - 1].width) / 2;

		// The cursor ends at the right end of the last line, on its baseline, for the next item.
		current_x = lines[nlin - 1].x + lines[nlin - 1].width;
		current_y = lines[nlin - 1].y;
	}

	/**
	 * Maps one of thirteen AWT colour names, or an "(r:g:b)" triple such as "(255:128:0)", to a
	 * Color; colons separate components because load already splits values at commas and spaces.
	 * An unknown name gives black, and components outside 0 to 255 make the Color constructor
	 * throw IllegalArgumentException.
	 */
	private static Color parseColor(String name)
	{
		Color color = Color.black;
		String[] color_names = {"black", "white", "gray", "lightGray",
								 "darkGray", "red", "green", "blue", "yellow",
								 "cyan", "magenta", "orange", "pink"};
		Color[] colors = {Color.black, Color.white, Color.gray, Color.lightGray,
							   Color.darkGray, Color.red, Color.green, Color.blue, Color.yellow,
							   Color.cyan, Color.magenta, Color.orange, Color.pink};

		if (name.charAt(0) != '(')
		{
			for (int i = 0; i < colors.length; i++)
			{
				if (name.equals(color_names[i]))
					return colors[i];
			}
		}
		else
		{
			StringTokenizer st1 = new StringTokenizer(name.substring(1), ":)", false);
			int red = Integer.parseInt(st1.nextToken());
			int green = Integer.parseInt(st1.nextToken());
			int blue = Integer.parseInt(st1.nextToken());
			color = new Color(red, green, blue);
		}

		return color;
	}

	private void replaceControlChars()
	{
		for (int i = 0; i < text_len; i++)
		{
			if (text[i] < 32) 	/* Control characters */
				text[i] = 32;
		}
	}

	private void replaceNotSigns()
	{
		for (int i = 0; i < text_len; i++)
		{
			if (text[i] == '\u00AC')
				text[i] = '<';
		}
	}

	/**
	 * The colour set here only lasts when state is highlighted; for normal or selected, display
	 * replaces it with foreground or select_col.
	 */
	public void displaySelectedText(Graphics g)
	{
		g.setColor(select_col);
		display(g);
	}

	public void display(Graphics g)
	{
		int i;

		if (nlines > 0)
		{
			g.setFont(font);
			if (state == selected)
				g.setColor(select_col);
			else if (state == normal)
				g.setColor(foreground);

			for (i = 0; i < nlines; i++)
			{
				// Zero-length lines, such as a first line where no word fitted, are skipped.
				if (lines[i].len > 0)
					g.drawChars(text, lines[i].start, lines[i].len, lines[i].x, lines[i].y);
			}
		}
	}
}
