package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * sprite sheet based animation timer
 */
public final class AnimTimer {
	
    private SpriteSheet tileset;
    private long lastTime;
    public int loops;

    private int animId;
    public int frame;
    
    /**
     * @param tileset sprite sheet holding the animations
     * @param animId animation index
     * @param frame start frame
     */
    public AnimTimer(SpriteSheet tileset,int animId,int frame) {
        this.tileset = tileset;

        // setAnimation with force resets frame and loops to 0, so the start frame must be assigned
        // after it.
        setAnimation(animId, true);
        this.frame = frame;
    }

    /**
     * set animation index
     * @param newId animation index to be set
     * @param force restart even when newId is already running
     */
    public final void setAnimation(int newId,boolean force) {

        // Without force, picking the animation already running keeps its frame and loop count.
        if (animId != newId || force) {
            animId = newId;
            frame = 0;
            loops = 0;
        }
    }

    /**
     * reset to initial
     */
    public final void reset() {
        frame = 0;
        loops = 0;
        // With lastTime at 0 the elapsed time equals the clock, so the next update advances at
        // once.
        lastTime = 0L;
    }

    /**
     * draw animation at specified position
     * @param graphics painter 
     * @param x x
     * @param y y
     */
    public final void draw(Graphics graphics, int x, int y) {
        tileset.drawFrame(graphics, animId, frame, x, y);
    }

    /**
     * update animation
     */
    public final void update() {
    
        // Single-frame or zero-delay animations never advance.
        if (tileset.getFrameCount(animId) > 1 && tileset.getDelay(animId) > 0) {
            long time = System.currentTimeMillis() - lastTime;
            if (time > tileset.getFrameInterval(animId)) {
                               
                frame++;
                // Timestamp is taken after the step, so one update advances at most one frame,
                // even after a long stall.
                lastTime = System.currentTimeMillis();
                if (frame >= tileset.getFrameCount(animId)) {
                    frame = 0;
                    loops++;
                }
            }
        }
    }
    
    
}
