package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * Full-screen canvas that runs the game loop on its own thread and passes ticks, painting and
 * translated keys to StateManager's current state. The thread starts from the constructor.
 */
public final class GameCanvas
  extends FullCanvas
  implements Runnable
{
  public static int frameCount = 0;
  public static boolean running = true;
  public GameCanvas()
  {
    startThread();
  }
  public final void tick()
  {
    if (StateManager.getState() != null)
      StateManager.getState().tick();
  }
  
  public final void paint(Graphics g)
  {
    if (StateManager.getState() != null) {
      try {
        // Exceptions from render are swallowed, so a failing frame is skipped instead of
        // propagating out of paint.
        StateManager.getState().render(g);
      } catch (Exception e) {
      }
    }
  }
  public final void startThread()
  {
    new Thread(this).start();
  }
  
  public final void run()
  {
    try {
      while (running) {
        // While saving is set, nothing is ticked or repainted, and the loop re-checks at once
        // without sleeping.
        if (StateManager.saving)
          continue;
        long startTime = System.currentTimeMillis();
        tick();
        repaint();
        // serviceRepaints waits until paint has run, so the frame time measured below includes
        // drawing.
        serviceRepaints();

        frameCount+=1;
        // frameCount cycles 0..29, so frameCount / 10 gives a phase of 0, 1 or 2.
        if(frameCount == 30) frameCount=0;

        // keep each frame at least 50 ms long
        long elapsed = System.currentTimeMillis() - startTime;
        if (elapsed < 50L) Thread.sleep(50L - elapsed);

      }
    }
    catch (Exception e)
    {

      e.printStackTrace();
    }
  }
  
  public final void keyPressed(int keyCode)
  {
    // The game actions UP, DOWN, LEFT, RIGHT and FIRE are mapped to -1..-5. Any other key passes
    // through unchanged.
    int gameAction = getGameAction(keyCode);
    
    // map game actions and soft keys to the internal key codes
    if (gameAction == UP) {
      keyCode = -1;
    } else if (gameAction == DOWN) {
      keyCode = -2;
    } else if (gameAction == LEFT) {
      keyCode = -3;
    } else if (gameAction == RIGHT) {
      keyCode = -4;
    } else if (gameAction == FIRE) {
      keyCode = -5;
    } else if (isLeftSoftKey(keyCode)) {
      keyCode = -6;
    } else if (isRightSoftKey(keyCode)) {
      keyCode = -7;
    }
    // Presses go to the current screen's keyPressed and releases to its keyReleased.
    if (StateManager.getState() != null) StateManager.getState().keyPressed(keyCode);
  }
  
  public final void keyReleased(int keyCode)
  {
    int gameAction = getGameAction(keyCode);
    
    if (gameAction == UP) {
      keyCode = -1;
    } else if (gameAction == DOWN) {
      keyCode = -2;
    } else if (gameAction == LEFT) {
      keyCode = -3;
    } else if (gameAction == RIGHT) {
      keyCode = -4;
    } else if (gameAction == FIRE) {
      keyCode = -5;
    } else if (isLeftSoftKey(keyCode)) {
      keyCode = -6;
    } else if (isRightSoftKey(keyCode)) {
      keyCode = -7;
    }
    if (StateManager.getState() != null) StateManager.getState().keyReleased(keyCode);
  }


  /**
   * -21 is in both soft-key lists. This check runs first, so -21 always becomes -6.
   */
  private boolean isLeftSoftKey(int keyCode) { return ((keyCode == 49) || (keyCode == -6) || (keyCode == 6) || (keyCode == -21) || (keyCode == 21) || (keyCode == -20));
  }
  
  private boolean isRightSoftKey(int keyCode) { return ((keyCode == 51) || (keyCode == -7) || (keyCode == 7) || (keyCode == -22) || (keyCode == 22) || (keyCode == -21));
  }  
  public final void showNotify()
  {
    // The first showNotify only marks the app ready. Later ones switch to STATE_PAUSE, as
    // hideNotify does.
    if (!StateManager.ready) {
      StateManager.ready = true;
    } else {
      StateManager.switchState(StateManager.STATE_PAUSE);
    }
  }
  
  public final void hideNotify()
  {
    StateManager.switchState(StateManager.STATE_PAUSE);
  }
}
