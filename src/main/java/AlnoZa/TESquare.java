/*
 * Drives the MIDlet lifecycle. The first startApp builds the GameCanvas, enters the splash state,
 * shows the canvas and stores itself in StateManager.midlet. Later starts call showNotify,
 * pauseApp calls hideNotify, and destroyApp stops the loop by clearing GameCanvas.running.
 */
package AlnoZa;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.GameCanvas;
import unnamed.StateManager;

/**
 * MIDlet entry point
 */
public class TESquare extends MIDlet {
	
    private GameCanvas gameView = null;
	
    public final void startApp()
      	throws MIDletStateChangeException {
        // A non-null canvas means this start is a resume after pauseApp.
        if (gameView == null) {
            gameView = new GameCanvas();   
				StateManager.switchState(StateManager.STATE_SPLASH);
			Display.getDisplay(this).setCurrent(gameView);
			
			StateManager.midlet = this;
            
        } else {
            gameView.showNotify();
        }
    }

    public final void pauseApp() {
        if (gameView != null) {
            gameView.hideNotify();
            
            }
    }

    public final void destroyApp(boolean flag) throws MIDletStateChangeException {
        GameCanvas.running = false;
    }
}
