/*
 * Static helpers: a bounded random integer, growing arrays by copying, and two ways to build an
 * Image. One reads a whole PNG resource by name, and the other reads a length-prefixed block at a
 * byte offset inside a packed resource. Both print a message and return null when reading the
 * resource fails.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Image;

public final class ResourceLoader
{
  private static final Random random = new Random();
  
  /**
   * Both ends are included: randomInt(1, 6) computes abs(n) % 6 + 1, which gives 1 to 6.
   */
  public static final int randomInt(int min, int max)
  {
    return Math.abs(random.nextInt()) % (max - min + 1) + min;
  }
  
  /**
   * Returns a new, longer array and leaves the argument as it was, so callers must store the
   * result. The same holds for growImageRows.
   */
  public static final int[] growIntArray(int[] array, int extra)
  {
    int[] grown = new int[array.length + extra];
    System.arraycopy(array, 0, grown, 0, array.length);
    return grown;
  }
  
 public static final Image[][] growImageRows(Image[][] rows, int extra)
  {
    Image[][] grown = new Image[rows.length + extra][];
    System.arraycopy(rows, 0, grown, 0, rows.length);
    return grown;
  }
  

  /**
   * pos counts bytes from the start of the resource. For example, length bytes 00 00 01 00 make a
   * 256-byte buffer.
   */
  public static final Image loadImageAt(String resourceName, int pos)
  {
    byte[] imageData;
    try {
      InputStream source = "a".getClass().getResourceAsStream("/" + resourceName);

      source.skip(pos);
      
      // 4-byte big-endian length followed by the image bytes
      imageData = new byte[(
                               (source.read() & 0xFF) << 24 | 

                               (source.read() & 0xFF) << 16 | 

                               (source.read() & 0xFF) << 8 | 

                               source.read() & 0xFF)];
      

      // readFully either fills the whole buffer or throws, so a resource that ends early leads to
      // the catch and a null result.
      new DataInputStream(source).readFully(imageData);
      source.close();
      System.gc();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      System.gc();
      return null;
    }
    return Image.createImage(imageData, 0, imageData.length);
  }
  
  public static final Image loadPng(String name)
  {
    try {
      return Image.createImage("/" + name + ".png");
    } catch (Exception e) {
      System.out.println("loading image error! " + name + ".png");
    }return null;
  }
}
