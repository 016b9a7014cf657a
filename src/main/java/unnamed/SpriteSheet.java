/*
 * Stores animations as rows of frame images, each row with a total delay and with a size taken
 * from its first image, and draws one frame chosen by row and column. cropImage and splitImage cut
 * the frames out of a larger image in row-major order, ready for addFrames.
 */
package unnamed;

import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet
{
  private int frameCount;
  private Image[][] frames;
  private int[] delays;
  private int[] frameWidths;
  private int[] frameHeights;
  
  public SpriteSheet(int capacity)
  {
    delays = new int[capacity];
    frameWidths = new int[capacity];
    frameHeights = new int[capacity];
    frames = new Image[capacity][];
  }
  /**
   * Appends one row. Once the starting capacity is used up, all four arrays grow by one slot
   * together, so their lengths stay equal. images must be nonempty because its first image gives
   * the size.
   */
  public final void addFrames(Image[] images, int delay) {
    int i = this.frameCount++;
    if (i >= this.frames.length) {
      delays = ResourceLoader.growIntArray(delays, 1);
      frameWidths = ResourceLoader.growIntArray(frameWidths, 1);
      frameHeights = ResourceLoader.growIntArray(frameHeights, 1);
      frames = ResourceLoader.growImageRows(frames, 1);
    }
    delays[i] = delay;
    frameWidths[i] = images[0].getWidth();
    frameHeights[i] = images[0].getHeight();
    frames[i] = images;
  }
  
  public final int getFrameCount(int index) {
    return frames[index].length;
  }
  
  public final int getDelay(int index) {
    return delays[index];
  }
  
  /**
   * This uses integer division, so a delay of 100 over 3 frames gives 33.
   */
  public final int getFrameInterval(int index) {
    return delays[index] / frames[index].length;
  }
  
  /**
   * status picks the row and direction picks the frame within it. A null frame is skipped.
   */
  public final void drawFrame(Graphics g, int status, int direction, int x, int y)
  {
    if (frames[status][direction] != null) {
      g.drawImage(frames[status][direction], x, y, Graphics.TOP | Graphics.LEFT);
    }
  }
  
  /**
   * Draws the source shifted by (-x, -y) onto a new width-by-height image, so only that region
   * lands inside it.
   */
  public static final Image cropImage(Image img, int x, int y, int width, int height)
  {
    Image cropped = DirectUtils.createImage(width, height, 0);
    cropped.getGraphics().drawImage(img, -x, -y, Graphics.TOP | Graphics.LEFT);
    return cropped;
  }
  
  /**
   * For example, colNum 3 and rowNum 2 with 16x16 cells give six images, and the fifth is cut at
   * (x + 16, y + 16).
   */
  public static final Image[] splitImage(Image img, int x, int y, int colNum, int rowNum, int width, int height)
  {
    Image[] images = new Image[colNum * rowNum];
    int n = 0;
    for (int i = 0; i < rowNum; i++) {
      for (int j = 0; j < colNum; j++)  
      {
        images[(n++)] = cropImage(img, x + j * width, y + i * height, width, height);

      }
    }

    return images;
  }
}
