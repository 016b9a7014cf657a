/*
 * Shows two logo images on a white 128 by 128 screen, timed by counting render calls, then hands
 * over to the title screen; key presses are ignored.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * start screen that shows the brand logo
 */
public final class SplashScreen extends Actor {
    
    private Image[] logoImages = null;
    private boolean done = false;
    private byte frameTick = 0;
    
    public SplashScreen(){
        logoImages = new Image[3];
        try {
            // Only logo0 and logo1 are loaded; a failed load is swallowed and leaves that slot
            // null.
            for (int i=0;i<2;i++) {
                logoImages[i] = Image.createImage("/logo" + i + ".png");
                            }
        	}catch (Exception e) {}

     }

    /**
     * render splash frames
     * @param g painter
     */
    public final void render(Graphics g) {
        if (!done) {

            // At frameTick 1 to 19 the first logo shows and at 20 to 39 the second. At 40 the
            // title state is requested, and that switch calls reset here.
            frameTick += 1;

            g.setColor(0xffffff);
            g.fillRect(0, 0, 128, 128);

            if (frameTick < 20) {
                g.drawImage(logoImages[0], 0, 0, 0);

            }else if (frameTick < 40) {
                g.drawImage(logoImages[1], 0, 0, 0);

            }else {
                StateManager.switchState(StateManager.STATE_TITLE);
            }

        }else{
            StateManager.switchState(StateManager.STATE_TITLE);
        }
    }

    /**
     * clear textures
     */
    public final void reset() {
        for (int i=0;i<3;i++) {
            logoImages[i] = null;
        }
        System.gc();
    }
    
    public final void keyPressed(int key) {
    
    }
}
