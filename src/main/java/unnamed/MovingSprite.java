/*
 * An 8x8 piece on a GameBoard that slides by speedX every tick and drops by speedY every interval
 * ticks, undoing any step that makes board.overlapsGrid report a hit. When the vertical step hits,
 * the piece snaps to a row and stops moving until startMoving or setup. draw picks either a sprite
 * sheet frame or one of the board's item animations from kind, shifted by the board's shake
 * offset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MovingSprite
{
  public int x;
  public int y;
  private int prevX;
  private int prevY;
  public byte kind;
  public int speedY;
  private int interval;
  public int speedX;
  private GameBoard board;
  private SpriteSheet sheet;
  private AnimTimer[] items;
  public boolean moving;
  public boolean special;
  private int timer;
  
  /**
   * Keeps the board's sprite sheet and items array as they are at construction, and draw uses
   * those references.
   */
  public MovingSprite(GameBoard board)
  {
    this.board = board;
    sheet = board.sprites;
    items = board.items;
  }
  
  public final void setup(int startX, int startY, byte newKind, int newSpeedY, int newInterval)
  {
    x = startX;
    y = startY;
    kind = newKind;
    speedY = newSpeedY;
    interval = newInterval;
    moving = true;
  }
  
  /**
   * Kinds 1 to 4 draw sheet row 0, columns 0 to 3, and kinds 5 and up draw items from index 0, so
   * kind 7 draws items[2]. A stopped piece is still drawn while the board is in phase 0.
   */
  public final void draw(Graphics g, int dx, int dy)
  {
    if ((moving) || (board.phase == 0)) {
      if (special) {
        sheet.drawFrame(g, 13, 0, x + board.shakeOffset, y);
      }
      else if (kind < 5) {
        sheet.drawFrame(g, 0, kind - 1, x + board.shakeOffset, y);
      } 
      else {
        items[(kind - 5)].draw(g, x + board.shakeOffset, y);
      }
    }
  }
  
  public final void update() {
    timer+=1;
    
    if (moving) {
      
      prevX = x;
      prevY = y;
      
      x += speedX;
      
      // The side step is tested alone first, so a blocked side step still lets the vertical step
      // happen on the same tick.
      if (board.overlapsGrid(this)) x = prevX;
      
      if (timer >= interval) {  // vertical step every interval ticks
        timer = 0;
        y += speedY;
      }  
      
      // The snap rounds prevY - 10 up to a multiple of 8 and adds 10. For example, prevY 27 gives
      // (27 + 7 - 10) / 8 * 8 + 10 = 34, and prevY 18 stays 18.
      if (board.overlapsGrid(this)) {
        // snap to the 8-pixel row grid (offset 10) and stop
        y = ((prevY + 8 - 1 - 10) / 8 * 8 + 10);
        
        moving = false;
      }
    }
   }
  
  /**
   * Moves only when the destination is clear of the grid, and otherwise leaves the position as it
   * was.
   */
  public final void tryMoveTo(int destX, int destY)
  {
    int oldX = x;
    int oldY = y;
    
    x = destX;
    y = destY;
    
    if (board.overlapsGrid(this)) {
      x = oldX;
      y = oldY;
    }
  }
  
  public final int getWidth() { 
    return 8;
  }
  
  public final int getHeight() { 
    return 8;
  }
  
  public final void startMoving() {
    moving = true;
  }
  
  public final void setPosition(int newX, int newY) {
    x = newX;
    y = newY;
  }
  
  /**
   * The inequalities are strict, so boxes that only share an edge do not intersect.
   */
  public final boolean intersectsRect(int x, int y, int width, int height)
  {
    return (this.y + getHeight() > y) && (this.y < y + height) && 
      (this.x + getWidth() > x) && (this.x < x + width);
  }
  
  public final boolean intersects(MovingSprite other)
  {
    return intersectsRect(other.x, other.y, other.getWidth(), other.getHeight());
  }
}
