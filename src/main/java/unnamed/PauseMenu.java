/*
 * Draws the pause overlay and runs its choices. On each render a black, white-outlined panel
 * centered on x 64 grows by 4 px until it reaches 105 px or more. The five labels are then drawn
 * at 20 px spacing, with the selected one drawn a second time in red, offset by 1 px. Up and down
 * keys move the selection without wrapping. The select keys resume, open help, go to the title or
 * stage-select state, or end the MIDlet. lastScreen records which state was paused, and the title
 * and stage-select choices check it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class PauseMenu extends Actor
{
    /**
     * A byte is large enough: the height goes 0, 4, …, 104, then a 27th render sets it to 108 and
     * growth stops.
     */
    private byte slideHeight;
    private int centerX;
    private int centerY;
    private byte selectedIndex;
    private Vector menuItems;
    private int titleWidth;
    /**
     * Static, so the paused state is still known after this menu has been replaced by the help
     * state and built again.
     */
    public static byte lastScreen = -1;

    public PauseMenu()
    {
        this.slideHeight = 0;
        this.selectedIndex = 0;
        this.menuItems = null;
        this.titleWidth = 0;
        // Returning from STATE_MENU (help, opened from this menu) keeps the screen that was paused
        // earlier.
        if (StateManager.lastStateId != StateManager.STATE_MENU)
        {
            PauseMenu.lastScreen = StateManager.lastStateId;
        }
        this.centerX = 64;
        this.centerY = 64;
        this.menuItems = new Vector();
        this.menuItems.addElement("返回游戏");
        this.menuItems.addElement("游戏帮助");
        this.menuItems.addElement("回主菜单");
        this.menuItems.addElement("回主画面");
        this.menuItems.addElement("离开游戏");
        // This string is not one of the items. It is measured only to size the panel and to place
        // the labels.
        this.titleWidth = Font.getDefaultFont().stringWidth("重新游戏");
    }

    public final void render(final Graphics graphics)
    {
        if (this.slideHeight < 105)
        {
            this.slideHeight += 4;
        }
        graphics.setColor(0);
        // The panel spans 64 - w/2 - 10 to 64 + w/2 + 10 for a measured width w, so it is centered
        // on x 64.
        graphics.fillRect(64 - this.titleWidth / 2 - 10, 4, this.titleWidth + 20, this.slideHeight);
        graphics.setColor(16777215);
        graphics.drawRect(64 - this.titleWidth / 2 - 10, 4, this.titleWidth + 20, this.slideHeight);
        // Labels appear only after the panel has finished growing.
        if (this.slideHeight >= 105)
        {
            for (int i = 0; i < 5; ++i)
            {
                if (this.selectedIndex == i)
                {
                    graphics.setColor(16777215);
                    // Item i sits at y 9 + 20i, so the last item (i = 4) is at 89. The red copy is
                    // drawn over the white one 1 px right and 1 px down.
                    graphics.drawString((String)this.menuItems.elementAt(i), this.centerX - this.titleWidth / 2, this.centerY - 55 + 20 * i, 0);
                    graphics.setColor(16711680);
                    graphics.drawString((String)this.menuItems.elementAt(i), this.centerX - this.titleWidth / 2 + 1, this.centerY - 54 + 20 * i, 0);
                }
                else
                {
                    graphics.setColor(16777215);
                    graphics.drawString((String)this.menuItems.elementAt(i), this.centerX - this.titleWidth / 2, this.centerY - 55 + 20 * i, 0);
                }
            }
        }
    }

    public final void keyPressed(final int key)
    {
        switch (key)
        {
            case -7:
            {
                StateManager.resumeState(true);
                break;
            }
            case -6:
            case -5:
            {
                switch (this.selectedIndex)
                {
                    case 0:
                    {
                        StateManager.resumeState(true);
                        break;
                    }
                    case 1:
                    {
                        // Help runs as STATE_MENU. The constructor check keeps lastScreen
                        // unchanged when this menu is built again after help.
                        StateManager.switchState(StateManager.STATE_MENU);
                        break;
                    }
                    case 2:
                    {
                        // If the paused screen is already the title, it is simply resumed. Otherwise
                        // it is reset before the reference is dropped and the state is switched.
                        if (PauseMenu.lastScreen == StateManager.STATE_TITLE)
                        {
                            StateManager.resumeState(true);
                            break;
                        }
                        // The paused screen is reset and its reference dropped before the new
                        // state starts, so it is not resumed later.
                        StateManager.previousScreen.reset();
                        StateManager.previousScreen = null;
                        StateManager.switchState(StateManager.STATE_TITLE);
                        break;
                    }
                    case 3:
                    {
                        if (PauseMenu.lastScreen == StateManager.STATE_STAGE_SELECT)
                        {
                            StateManager.resumeState(true);
                            break;
                        }
                        StateManager.previousScreen.reset();
                        StateManager.previousScreen = null;
                        StateManager.switchState(StateManager.STATE_STAGE_SELECT);
                        break;
                    }
                    case 4:
                    {
                        // Ends the MIDlet straight away.
                        StateManager.midlet.notifyDestroyed();
                        break;
                    }
                }
                break;
            }
            case -2:
            {
                // The selection stops at the last item (4) and at the first (0); it does not wrap.
                if (this.selectedIndex < 4)
                {
                    ++this.selectedIndex;
                }
                break;
            }
            case -1:
            {
                if (this.selectedIndex > 0)
                {
                    --this.selectedIndex;
                }
                break;
            }
        }
    }
}
