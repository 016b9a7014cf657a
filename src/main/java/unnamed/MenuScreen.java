package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Settings menu screen with help and options pages, or the about page.
 */
public final class MenuScreen extends Actor
{
    /** Background tile image shown behind menu content */
    private Image backgroundImage = null;
    /** Cached help text loaded from resource file */
    private String helpText = null;
    /** Logo image drawn at the top of the menu */
    private Image logoImage = null;
    /** Menu item labels */
    private Vector menuItems = null;
    private Font font = null;
    /** 0 = top-level menu, 1 = sub-screen (help/options) */
    private byte screenState = 0;
    private int titleWidth = 0;
    /** Vertical scroll offset for help text */
    private int helpScrollY = 0;
    private byte selectedItem = 0;
    private byte selectedOption = 0;  // 0=music, 1=volume, 2=back
    private boolean soundOn = true;
    private boolean volumeOn = true;
    private Vector aboutLines = null;
    private int aboutPageCount = 0;
    /** Vertical scroll offset for about text */
    private int aboutScrollY = 0;

    /**
     * Builds either the settings menu or the about page, depending on TitleScreen.selected. The
     * fields of the other branch stay null, so render and keyPressed must branch on the same check.
     */
    public MenuScreen()
    {
        // Background tile image
        this.backgroundImage = ResourceLoader.loadImageAt("a.bin", ImageLoader.recordOffsets[0]);

        if (TitleScreen.selected != 3)   // settings menu rather than the about page
        {
            // Build menu: help, (blank), back, music, volume, on, off
            this.menuItems = new Vector();
            // The indices are fixed. drawMenuItems reads by offset: the top menu draws 0..2 (1 is
            // a blank row), the options page draws labels 3..4, and the state column draws 5 or 6.
            this.menuItems.addElement("游 戏 说 明");   // 0
            this.menuItems.addElement("");             // 1
            this.menuItems.addElement("返 回 游 戏");   // 2
            this.menuItems.addElement("音 乐");        // 3
            this.menuItems.addElement("音 量");        // 4
            this.menuItems.addElement("开");           // 5
            this.menuItems.addElement("关");           // 6

            this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
            // Measured with the bold large font. The options page also centers its back label from
            // this width, although it draws that label in the default font.
            this.titleWidth = this.font.stringWidth("游 戏 设 置");
        }
        else
        {
            // "About us" page
            this.aboutLines = new Vector();
            addAboutLine("发行商:Example Publisher");
            addAboutLine("客服:555-0100");
            addAboutLine("客服EMAIL:support@publisher.example");
            addAboutLine("公司网站:www.publisher.example");
            addAboutLine("版本:Version 1.0.0");
            addAboutLine("Copy-right:Example Studio");
            addAboutLine("电话:555-0199");
        }
    }
    
    public final void render(Graphics g)
    {
        // Tile the background image (3 columns x 2 rows)
        for (int col = 0; col <= 2; ++col)
        {
            for (int row = 0; row < 2; ++row)
            {
                // Tiles are placed at x 0, 60, 120 and y 0, 64. They cover the 128x128 area only
                // if the tile is at least 60x64.
                g.drawImage(this.backgroundImage, 60 * col, 64 * row, 0);
            }
        }

        // Inner border
        g.setColor(0);
        // Two 118x118 rectangles offset by one pixel give a dark and a light edge.
        g.drawRect(6, 6, 118, 118);
        g.setColor(16444387);    // light border
        g.drawRect(5, 5, 118, 118);

        // Draw logo
        if (TitleScreen.logo == null)
        {
            // Loaded only when TitleScreen has no logo, and kept until reset.
            if (this.logoImage == null)
            {
                this.logoImage = ResourceLoader.loadPng("a");
            }
            g.drawImage(this.logoImage, 14, 6, 0);
        }
        else
        {
            g.drawImage(TitleScreen.logo, 14, 6, 0);
        }

        // About page
        if (TitleScreen.selected == 3)
        {
            g.setColor(0);
            g.drawString("返回", 1, 113, 0);   // "Back"
            g.setClip(10, 35, 110, 83);
            for (int i = 0; i < this.aboutLines.size(); ++i)
            {
                g.drawString((String) this.aboutLines.elementAt(i), 10,
                    40 + 15 * i - this.aboutScrollY, 0);
            }
        }
        else
        {
            if (this.screenState == 0)
            {
                // Top-level menu
                g.setFont(this.font);
                // Three entries at y 40, 65 and 90, all starting at the x that centers the title
                // width. A width of 80 gives x = 24.
                drawMenuItems(g, 3, 0, (128 - this.titleWidth) / 2, 40, 25);
            }
            else if (this.screenState == 1)
            {
                if (this.selectedItem == 0)
                {
                    // Help page with scrollable text
                    g.setClip(10, 34, 110, 85);
                    if (this.helpText == null)
                    {
                        // Read and decoded once, then cached until reset clears it.
                        this.helpText = TextUtil.decodeUnicodeEscapes(TextUtil.readResource("/help.txt").toString());
                    }
                    g.setColor(0);
                    TextUtil.drawWrappedText(g, 10, 34 - this.helpScrollY, this.helpText);
                }
                else if (this.selectedItem == 1)
                {
                    // Options page
                    // Left column: music and volume labels
                    g.setFont(Font.getDefaultFont());
                    drawMenuItems(g, 2, 3, 20, 50, 25);
                    // Right column: on/off state
                    if (this.soundOn)
                    {
                        drawMenuItems(g, 1, 6, 78, 50, 25);
                    }
                    else
                    {
                        drawMenuItems(g, 1, 5, 78, 50, 25);
                    }

                    // Back button (shadow + primary)
                    g.setColor(16776960);   // yellow shadow
                    // The x is half of (128 - titleWidth / 2). A width of 80 gives (128 - 40) / 2
                    // = 44. The shadow is at (44, 100) and the primary at (45, 101).
                    g.drawString("返  回", (128 - this.titleWidth / 2) / 2, 100, 0);
                    if (this.selectedOption == 2)
                    {
                        g.setColor(16711680);   // red highlight
                    }
                    else
                    {
                        g.setColor(0);
                    }
                    g.drawString("返  回", (128 - this.titleWidth / 2) / 2 + 1, 101, 0);
                }
            }
        }
    }

    /**
     * Draws count labels starting at menuItems[offset], each as a yellow shadow plus a copy one
     * pixel down and right. The highlight compares the local index i, not i + offset, with
     * selectedItem on the top menu or selectedOption elsewhere.
     */
    private void drawMenuItems(Graphics g, int count, int offset, int startX, int startY, int spacing)
    {
        for (int i = 0; i < count; ++i)
        {
            // Shadow (yellow)
            g.setColor(16776960);
            g.drawString((String) this.menuItems.elementAt(i + offset),
                startX, startY + spacing * i, 0);
            // Primary (red if selected, black otherwise)
            if (this.screenState == 0)
            {
                if (this.selectedItem == i)
                {
                    g.setColor(16711680);
                }
                else
                {
                    g.setColor(0);
                }
            }
            else if (this.selectedOption == i)
            {
                g.setColor(16711680);
            }
            else
            {
                g.setColor(0);
            }
            g.drawString((String) this.menuItems.elementAt(i + offset),
                startX + 1, startY + 1 + spacing * i, 0);
        }
    }
    
    /**
     * backgroundImage, menuItems, aboutLines and font are built only in the constructor. Rendering
     * after reset would need them rebuilt; only helpText and logoImage reload lazily.
     */
    public final void reset()
    {
        this.helpText = null;
        this.backgroundImage = null;
        this.logoImage = null;
        this.menuItems = null;
        this.aboutLines = null;
        this.font = null;
        System.gc();
    }
    
    /**
     * Key codes are negative. -1 and -2 move up and down, -5 and -6 confirm, and -7 backs out. The
     * about page and the settings pages are handled separately.
     */
    public final void keyPressed(final int key)
    {
        if (TitleScreen.selected != 3)
        {
            if (this.screenState == 0)
            {
                switch (key)
                {
                    case -7:
                    {
                        StateManager.resumeState(false);
                        break;
                    }
                    case -6:
                    case -5:
                    {
                        // Open the selected entry or leave the menu
                        switch (this.selectedItem)
                        {
                            case 0:
                            case 1:
                            {
                                this.screenState = 1;
                                break;
                            }
                            case 2:
                            {
                                StateManager.resumeState(false);
                                break;
                            }
                        }
                        break;
                    }
                    // Only entries 0 and 2 are reached here, so both up and down flip between them
                    // and skip the blank row.
                    case -2:
                    {
                        // Move selection between the two entries
                        if (this.selectedItem == 2)
                        {
                            this.selectedItem = 0;
                        }
                        else
                        {
                            this.selectedItem = 2;
                        }
                        break;
                    }
                    case -1:
                    {
                        if (this.selectedItem == 0)
                        {
                            this.selectedItem = 2;
                        }
                        else
                        {
                            this.selectedItem = 0;
                        }
                        break;
                    }
                }
            }
            else if (this.selectedItem == 0)
            {
                // Scrollable help: up/down scroll, any other key closes
                switch (key)
                {
                    case -1:
                    {
                        // Scrolls in 20 px steps and clamps at 0.
                        this.helpScrollY -= 20;
                        if (this.helpScrollY < 0)
                        {
                            this.helpScrollY = 0;
                            return;
                        }
                        break;
                    }
                    case -2:
                    {
                        // Scrolling down is allowed while below 250, so the limit is 260 (240 +
                        // 20).
                        if (this.helpScrollY < 250)
                        {
                            this.helpScrollY += 20;
                            return;
                        }
                        break;
                    }
                    // Any other key, fire included, returns to the top menu. helpScrollY is kept,
                    // so help reopens at the same position.
                    default:
                    {
                        this.screenState = 0;
                        break;
                    }
                }
            }
            else
            {
                // Options page: move selection, toggle volume or return
                switch (key)
                {
                    // The selection clamps to 0..2 and does not wrap.
                    case -1:
                    {
                        if (this.selectedOption > 0)
                        {
                            --this.selectedOption;
                        }
                        break;
                    }
                    case -2:
                    {
                        if (this.selectedOption < 2)
                        {
                            ++this.selectedOption;
                        }
                        break;
                    }
                    case -4:
                    {
                        if (this.selectedOption == 1)
                        {
                            this.volumeOn = true;
                        }
                        break;
                    }
                    case -3:
                    {
                        if (this.selectedOption == 1)
                        {
                            this.volumeOn = false;
                        }
                        break;
                    }
                    case -6:
                    case -5:
                    {
                        if (this.selectedOption == 2)
                        {
                            this.screenState = 0;
                        }
                        break;
                    }
                    case -7:
                    {
                        this.screenState = 0;
                        break;
                    }
                }
            }
        }
        else
        {
            // About page: scroll or leave
            switch (key)
            {
                // Leaving the about page passes true to resumeState, while the settings menu
                // passes false.
                case -7:
                case -6:
                case -5:
                {
                    StateManager.resumeState(true);
                    break;
                }
                case -1:
                {
                    // Steps are 10 from 0, so the offset never goes below 0.
                    if (this.aboutScrollY > 0)
                    {
                        this.aboutScrollY -= 10;
                    }
                    break;
                }
                case -2:
                {
                    // With aboutPageCount at 0, scrolling continues while the offset is at most
                    // 80, so it stops at 90.
                    if (this.aboutScrollY <= 10 * (this.aboutPageCount + 8))
                    {
                        this.aboutScrollY += 10;
                    }
                    break;
                }
            }
        }
    }
    
    /**
     * Greedy wrap. A segment grows one character at a time until its width reaches 108 px, then it
     * is cut before that character, which starts the next piece. The final character flushes the
     * remainder without measuring it. Empty text adds no line.
     */
    private void addAboutLine(final String text)
    {
        int start = 0;
        for (int i = 0; i < text.length(); ++i)
        {
            if (i == text.length() - 1)
            {
                // Last character: add remaining substring
                final String segment = text.substring(start, i + 1);
                this.aboutLines.addElement(segment);
            }
            else
            {
                // Check if substring (start..i+1) is too wide to display
                final int width = Font.getDefaultFont().substringWidth(
                        text, start, i + 1 - start);
                if (width >= 108)   // about line max width
                {
                    this.aboutLines.addElement(text.substring(start, i));
                    start = i;
                }
            }
        }
    }
}
