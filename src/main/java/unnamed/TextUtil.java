/*
 * Text and transition helpers for a 128-pixel screen: reading a resource into a StringBuffer one
 * byte at a time, expanding backslash-u escapes, picking one ';'-terminated entry, drawing text
 * wrapped at a fixed character count, and painting striped black wipes. Callers chain them as
 * getSegment(decodeUnicodeEscapes(readResource(path).toString()), index).
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextUtil
{
  public static int charsPerLine = 0;
  public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);


  /**
   * Draws 18 strips that start every 10 pixels and grow to the right with width. At width 10 they
   * join into solid black.
   */
  public static final void drawWipeLeft(Graphics g, int width)
  {
    g.setColor(0);

    for (int i = 0; i < 18; i++) {
      g.fillRect(10 * i, 0, width, 128);
    }
  }
  /**
   * Draws strips that end at each 10-pixel mark and grow to the left, so width 3 fills x 7 to 10,
   * 17 to 20, and so on.
   */
  public static final void drawWipeRight(Graphics g, int width)
  {

    g.setColor(0);


    for (int i = 0; i < 18; i++) 
      g.fillRect(10 * (i + 1) - width, 0, width, 128);  
  }

  public static final StringBuffer readResource(String path)
  {
    StringBuffer buffer = null;
    try
    {
      InputStream source = "c".getClass().getResourceAsStream(path);
      buffer = new StringBuffer();
      int ch;
      // Each byte becomes one char with no charset decoding. If reading fails, whatever was read
      // so far is returned.
      while ((ch = source.read()) != -1)
        buffer.append((char)ch);
      source.close();
      return buffer;
    }
    catch (Exception e)
    {
      System.out.println(e);
    }
    return buffer;
  }

  // draws the text in fixed-width lines and returns the number of lines
  public static final int drawWrappedText(Graphics g, int x, int y, String text)
  {
    charsPerLine = (128 - 2 * x) / font.stringWidth("我");
    int length = text.length();
    int lineCount = length / charsPerLine;
    int remainder = length % charsPerLine;
      
    g.setFont(font);

    int i = 0;
    while (i < lineCount) {
      g.drawSubstring(text, charsPerLine * i, charsPerLine, x, y + 15 * i, 0);
      i++;
    }
    if (remainder > 0) g.drawSubstring(text, charsPerLine * lineCount, remainder, x, y + 15 * lineCount, 0);
    
    return lineCount + (remainder == 0 ? 0 : 1);
  }
  
  // decodes backslash-u escape sequences into characters
  public static final String decodeUnicodeEscapes(String str) {
    if (str == null)
      return "";
    int escapeStart = 0;
    StringBuffer buffer = new StringBuffer();
    for (int i = 0; i < str.length(); i++) {
      int ch = str.charAt(i);
      // The first step skips the backslash and one 'u', then skips any extra 'u', then reads 4 hex
      // digits. With fewer than 4 characters left, the backslash is kept literally.
      if (ch == '\\') {
        escapeStart = i;
        i += 2;
        while ((str.length() > i) && (str.charAt(i) == 'u')) i++;
        // For example, with the backslash of a backslash-u00e9 escape at index 0, i becomes 2,
        // "00e9" parses to 233, and i moves to 5, so the loop resumes at 6. The four characters
        // must be hex digits, or parseInt throws.
        if (str.length() >= i + 4) {
          ch = Integer.parseInt(str.substring(i, i + 4), 16);

          i += 3;
        } else {
          i = escapeStart;
        }
      }
      buffer.append((char)ch);
    }
    return buffer.toString();
  }
  
  // returns the index-th ';'-terminated segment
  public static final String getSegment(String str, int index)
  {
    // Indices count from 0: index 2 on "a;b;c;" skips two ';' and returns "c". The chosen segment
    // must end with ';', or substring receives -1 and throws.
    for (int i = 0; i < index; i++) {
      str = str.substring(str.indexOf(";") + 1);
    }
    return str.substring(0, str.indexOf(";"));
  }
}
