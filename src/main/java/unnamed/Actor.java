/*
 * Base for game objects, with empty drawing, tick, reset and key hooks for subclasses to override.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Actor
{
	public Actor()
	{
		
	}
	
	public void render(Graphics gfx)
	{
		
	}
	
	public void tick()
	{
		
	}
	
	public void reset()
	{
		
	}
	
	public void keyPressed(int key)
	{
		
	}
	
	public void keyReleased(int key)
	{
		
	}
}
