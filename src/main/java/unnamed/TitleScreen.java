/*
 * Runs the title menu. The constructor loads the logo, five 56 by 13 labels cropped from one strip
 * in a.bin, and three cursor frames a5 to a7. render shows a loading bar until ImageLoader.loaded,
 * then slides the labels in and animates the cursor. Choosing new game or continue fades the
 * selected label and plays a wipe up to revealStep 14; new game then scrolls help text from
 * /back.txt, while continue goes straight to stage select. The animation fields are static, so a
 * later title screen starts with them already settled.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * startup screen, showing menu selection
 */
public final class TitleScreen extends Actor {
    
    public static Image logo = null;

    private int offsetX = 0;
 
    private int menuVisible = 0;

    private static int slideX = 5;
    private static int menuY = -10;
    private static int frameIndex = 0;
    
    public static int selected = 0;
   
    /**
     * Drops by 20 per frame once start is pressed; from 255 it goes negative on the 13th frame
     * (255 - 13*20 = -5), after which the wipe advances.
     */
    private static int fade = 0xff;

    private boolean startPressed = false;
    private  boolean bouncing = false;
   /**
    * Wobble offset of the selected label, swinging between 0 and 10 while bouncing flips direction
    * at the ends.
    */
   private static  int shake = 0;

    //text
    private int revealStep = -1;
    private boolean textDone = false;
    private int textScroll = 0;
    private String helpText = null;
    private boolean pendingExit = false;

    private  ImageLoader data = null;
  
    // menu images
    private Image[] items;
    private boolean loaded = false;
   
    public TitleScreen() {
        logo = ResourceLoader.loadPng("a");
        items = new Image[5+3];

        Image tempItems = ResourceLoader.loadImageAt("a.bin",ImageLoader.recordOffsets[1] );
        for (int i=0;i<5;i++) {
            items[i] = SpriteSheet.cropImage(tempItems, 0, 13 * i, 56, 13);
        }

        for (int i=5;i<5+3;i++) {
            items[i] = ResourceLoader.loadPng("a" + i);
        }

        // With offsetX at 64, the settled labels sit at x = 36 and the logo at x = 14.
        offsetX = 64;
        
       ImageLoader.getInstance();

    }
    
    /**
     * render
     * @param g g
     */
    public final void render(Graphics g) {
        
        g.setColor(0x000000);
        g.fillRect(0, 0, 128, 128);

        g.drawImage(logo, offsetX - 50, 5, 0);
        
        if (!ImageLoader.loaded) {
            g.setColor(0x0000ff);           
            g.drawRect(20, 78,120,10);
            
            g.setColor(0xff0000);

            g.fillRect(14, 79, ImageLoader.loadedCount * 2, 9);

        }else{
            if (data==null) {
                data=ImageLoader.getInstance();
            }
            
            drawMenu(g);
            drawCursor(g);
        }

        if (revealStep >= 0) {
            TextUtil.drawWipeLeft(g, revealStep);

            if (selected == 0) {
                if (revealStep == 14) {
                    g.setColor(0xFFFFFF);
                    g.drawString("按任意键", 35 , 1 , 0);
                    // The text starts at the bottom edge and climbs one pixel per frame. The first
                    // key press sets textDone and pins it at y = -82; a later key sets
                    // pendingExit, and the next frame goes to stage select.
                    if (!textDone && textScroll < 220) {
                        g.setClip(0, 15, 128, 118);
                        TextUtil.drawWrappedText(g, 2, 128 - textScroll, helpText);
                        textScroll += 1;
                        if (textScroll >= 220) {
                            textDone = true;
                        }
                    } else {
                        g.setClip(0, 15, 128, 118);
                        TextUtil.drawWrappedText(g, 2, -82, helpText);
                        if (!textDone && textScroll < 200) {
                            ++textScroll;
                        } else if (pendingExit) {
                            reset();
                            StateManager.switchState(StateManager.STATE_STAGE_SELECT);
                        }
                    }
                }
                
            } else if (selected == 1) {
                // Continue skips the help text: after the wipe it reads the saved player id and
                // opens stage select.
                if (revealStep <14) {
                    revealStep+=1;
                }else{
                    reset();
                    StateManager.readPlayer();
                    StateManager.switchState(StateManager.STATE_STAGE_SELECT);
                }
            }
        }
         
        if (!loaded && ImageLoader.loaded) {
            loaded = true;
        }
      
   
    }
    
    /**
     * draw menus
     * @param g g
     */
    private void drawMenu(Graphics g) {
        for (int i=0;i<5;i++) {

            // slideX grows by 5 for every label still sliding, so all labels slide together; label
            // i settles once 128 + 17i - slideX <= 36, e.g. label 0 at slideX 92 and label 4 at
            // 160.
            if (128 + 17 * i - slideX > offsetX - 28) {
                slideX += 5;
                g.drawImage(items[i], 128 + 17 * i - slideX, 40 + 17 * i, 0);
            }else{
                
                menuVisible = 1;

                if (selected == i) {
                    // After start, the selected label is no longer drawn while the fade and wipe
                    // run.
                    if (startPressed) {
                        fade -= 20;

                        if (fade < 0 && revealStep < 14) {
                            revealStep+=1;
                            if (revealStep == 14) {
                                
                                helpText = TextUtil.decodeUnicodeEscapes(TextUtil.readResource("/back.txt").toString());
                                
                                
                            }
                        }
                    }else{
                        
                        if (!bouncing && shake < 10) {
                            shake++;
                        }else{
                            bouncing = true;
                        }
                        
                        if (bouncing && shake > 0) {
                            shake--;
                }else{
                            bouncing = false;
                        }

                        // Drawn 4 pixels left plus the wobble, so anywhere from x = 32 to 42.
                        g.drawImage(items[i], offsetX - 28 - 4 + shake, 40 + 17 * i, 0);
                    }
                }else{
                    g.drawImage(items[i], offsetX - 28, 40 + 17 * i, 0);
                }
            }
        }
    }
    
    /**
     * draw cursor
     * @param g g
     */
    private void drawCursor(Graphics g) {
        if (menuVisible == 1) {
            // frameIndex cycles 0 to 8, and frameIndex / 3 shows each of the three cursor images
            // for three frames.
            if (frameIndex == 8) {
                frameIndex = 0;
}else{
                frameIndex += 1;
            }

            // menuY climbs -10, 0, 10, 20, 30, 40 and then stays at 42, two pixels below the top
            // of each label row.
            if (menuY < 32) {
                menuY += 10;
            }else{
                menuY = 42;
            }

            g.drawImage(items[5 + frameIndex / 3], 20, menuY + 17 * selected, 0);
        }
    }
    


    /**
     * handle inputs
     * @param key key
     */
    public final void keyPressed(int key) {
        // Keys are ignored until ImageLoader reports loaded.
        if (ImageLoader.loaded) {
            if (textDone) {
                pendingExit = true;
            }
            
            // From wipe step 10 on, keys only finish the text and never move the selection.
            if (revealStep >= 10) {
                if (!textDone) {
                    textDone = true;
                }
                return;
            }
            // Once new game or continue is chosen, the selection stays until the wipe ends.
            if (startPressed) {
                return;
            }
            
            // -1 moves up and -2 moves down within items 0 to 4; -5 and -6 confirm.
            if (key == -1 && selected > 0) {

                selected--;

            }else if (key == -2 && selected < 4) {
                    selected++;

            } else if (key == -5 ||key == -6) {
                switch (selected) {
                        case 0://new game
                            startPressed = true;
                            shake = 5;
                            
                            // New game wipes the saved cleared stages and the in-memory copy; the
                            // player record stays.
                            StateManager.deleteSnapshot();
                            
                            ImageLoader.getInstance().clearedStages=null;

                            
                            break;

                        case 1://continue
                            startPressed = true;
                            shake = 5;
                            break;
                    case 2:
                    case 3:
                    StateManager.switchState(StateManager.STATE_MENU);


                        break;

                        case 4://quit
                        // Relies on StateManager.midlet, which the MIDlet sets at start.
                        StateManager.midlet.notifyDestroyed();
                            break;
                    }

            }

        }
    }

            
    public final void reset() {
      
        logo = null;
        
        for (int i=0;i<8;i++) {
            items[i] = null;
        }

        helpText = null;
        data = null;
        
        System.gc();
        }
   
    
}
