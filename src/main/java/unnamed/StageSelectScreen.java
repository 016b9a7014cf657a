/*
 * Runs the character and opponent selection on a 4x2 grid of stages plus a separate stage 8 cell,
 * then a battle intro and an introduction scroll, and ends by switching to STATE_GAME. render
 * drives every frame: drawContent paints the grid and names and, once an opponent is chosen, plays
 * the bars, title, player text and battle text timed by introTimer, after which render scrolls the
 * introduction. keyPressed only moves the cursor and sets flags such as playerChosen, battleStage,
 * introShown and textDone, which those timers act on. The digits in the loader's clearedStages
 * string decide which cells can be picked.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StageSelectScreen extends Actor
{
  /**
   * selectedCol runs 0 to 3 and selectedRow 0 to 1, giving stage col + 4 * row in 0 to 7. The pair
   * (4, 1) stands for stage 8.
   */
  private int selectedCol = 0;
  private int selectedRow = 0;
  private int slideX = 0;
  private int titleSlide = 0;
  private boolean playerChosen = false;
  private boolean showCurrentStage = false;
  private boolean battleStarted = false;
  public static int chosenPlayer;
  /**
   * Indexed by stage number 0 to 8. The same number picks the segment in p.txt, c.txt and
   * introduce.txt.
   */
  public static String[] stageNames = { "格里特", "刚萨里斯", "朱利亚", "玛雅", "砍比旺", "阿密加瓜", "夏拉拉", "梅卡滋", "路西法"};
  public static int battleStage = -1;
  private int barHeight = 0;
  private byte titleFrames = 0;
  private int introTimer = 0;
  private byte textTimer = 10;
  private int titleTarget;
  private String introText = null;
  private String battleText = null;
  private boolean introShown = false;
  private boolean textDone = false;
  /**
   * drawContent clears this on any frame that finds one of stages 0 to 7 uncleared, and nothing in
   * this class sets it back to true.
   */
  private boolean allStagesOpen = true;
  private boolean finalStageOpen = false;
  private Image background = null;
  private ImageLoader imageLoader = null;
  private byte enterTimer = 0;
  private boolean ready = false;
  
  public StageSelectScreen() {
    imageLoader = ImageLoader.getInstance();
    introShown = false;
    textDone = false;
    introTimer = 0;
    battleStage = -1;
    playerChosen = false;
    titleTarget = 64;
    background = ResourceLoader.loadPng("b9");
    
    // A playerId other than -1 means a character was already chosen and saved. It is restored here
    // with its p.txt text.
    if (StateManager.playerId != -1) {
      chosenPlayer = StateManager.playerId;
      StateManager.readSnapshot();
      playerChosen = true;
      introText = TextUtil.getSegment(TextUtil.decodeUnicodeEscapes(TextUtil.readResource("/p.txt").toString()), chosenPlayer);
    }
  }
  
  public final void render(Graphics g) {
    if (!introShown) {
      drawContent(g);
      // slideX stops at 99 so that the left name at -91 + slideX halts at x 8. Once the player is
      // chosen it stops at 58, so the opponent name at 128 - slideX halts at x 70.
      if (!playerChosen) {
        if (slideX < 99)
          slideX += 20; 
        else slideX = 99;
      }
      else if (slideX < 58)
        slideX += 20; 
      else slideX = 58;
      
      // textTimer counts 10 down to 0, and the black strips narrow each frame to reveal the
      // screen. It ends at -1, which stops this branch.
      if (textTimer >= 0) {
        TextUtil.drawWipeRight(g, textTimer);
        textTimer--;
      }
    }
    else {
      // Wipe to black, scroll the intro up from y 128 for 100 frames, wipe again, then switch to
      // STATE_GAME.
      if ((!textDone) && (textTimer <= 10)) {
        // When a key started the introduction, textTimer is still -1 from the opening wipe, so
        // this wipe grows from there up to 11.
        TextUtil.drawWipeLeft(g, textTimer);
        textTimer++;
      } else {
        g.setColor(0);
        g.fillRect(0, 0, 128, 128);
        
        // The text rises one pixel per frame, from y 127 at introTimer 1 to y 28 at 100. A key
        // press can end it early by setting textDone.
        if ((!textDone) && (introTimer < 100)) {
          introTimer += 1;
          g.setColor(16777215);
          TextUtil.drawWrappedText(g, 5, 128 - introTimer, introText);
          if (introTimer >= 100) {
            textDone = true;
            textTimer = 0;
          }
        }
        else if (textTimer < 10) {
          // The text stays at its last scroll position while the strips widen from 1 to 10 and
          // cover it.
          textTimer++;
          g.setColor(16777215);
          TextUtil.drawWrappedText(g, 5, 128 - introTimer, introText);
          TextUtil.drawWipeLeft(g, textTimer);
        } else {
          StateManager.switchState(StateManager.STATE_GAME);
        }
      }
    }
    // enterTimer counts to 15 and the next frame sets ready, so key presses are ignored for the
    // first 16 frames.
    if (!ready) {
      if (enterTimer < 15) {
        enterTimer++;
      } else {
        ready = true;
      }
    }
  }
  
  /**
   * The branches are tested in order: the left soft key pauses, the stage-8-only mode handles
   * fire, a running battle sequence skips to the introduction, a running introduction is ended,
   * and cursor moves happen only while no opponent is chosen. Key -7 never skips text.
   */
  public final void keyPressed(int action) {
    if (!ready)
      return;
    if (action == -6) {
      StateManager.switchState(StateManager.STATE_PAUSE);
    }
    else if ((allStagesOpen) && (!finalStageOpen)) {
      if (action == -5) {
        battleStarted = true;
        battleStage = selectedCol + selectedRow * 4;
        battleText = TextUtil.getSegment(TextUtil.decodeUnicodeEscapes(TextUtil.readResource("/c.txt").toString()), battleStage);
      }
    }
    else if ((!introShown) && (action != -7) && (introTimer > 10)) {
      introShown = true;
      introTimer = 0;
      introText = null;
      battleText = null;
      introText = TextUtil.getSegment(TextUtil.decodeUnicodeEscapes(TextUtil.readResource("/introduce.txt").toString()), chosenPlayer);
    }
    else if ((introShown) && (!textDone)) {
      if (action != -7) {
        textDone = true;
        textTimer = 0;
      }
    }
    else if (battleStage == -1) {
      // Any key that reaches this branch after the player is chosen makes drawContent show the
      // name of the stage under the cursor.
      if (playerChosen) {
        showCurrentStage = true;
      }
      switch (action)
      {
      case -3:
        moveHorizontal(action);
        break;
      case -4:
        moveHorizontal(action);
        break;
      case -1:
        moveVertical();
        break;
      case -2:
        moveVertical();
        break;
      case -5:
        // The first fire picks and saves the player's character. Later fires pick an opponent.
        if (!playerChosen) {
          playerChosen = true;
          chosenPlayer = selectedCol + selectedRow * 4;
          StateManager.savePlayer(chosenPlayer);
          introText = TextUtil.getSegment(TextUtil.decodeUnicodeEscapes(TextUtil.readResource("/p.txt").toString()), chosenPlayer);
        }
        else if ((imageLoader.clearedStages != null) && (!finalStageOpen)) {
          // only stages not yet cleared can be fought
          if (imageLoader.clearedStages.indexOf(String.valueOf(selectedCol + selectedRow * 4)) == -1)
          {
            battleStarted = true;
            battleStage = selectedCol + selectedRow * 4;
            battleText = TextUtil.getSegment(TextUtil.decodeUnicodeEscapes(TextUtil.readResource("/c.txt").toString()), battleStage);
          }
        } else {
          // Taken when there is no cleared-stage record, or when the final stage is open, so any
          // cell under the cursor can be chosen.
          battleStarted = true;
          battleStage = selectedCol + selectedRow * 4;
          battleText = TextUtil.getSegment(TextUtil.decodeUnicodeEscapes(TextUtil.readResource("/c.txt").toString()), battleStage);
        }
        break;
      }
    }
  }
  
  /**
   * With the final stage open, column 3 cycles (0,3), (1,3), (1,4), (0,3), which makes the stage 8
   * cell reachable, and other columns toggle the row. Up and down both call this, so the direction
   * does not matter.
   */
  private void moveVertical()
  {
    slideX = 0;
    
    if (finalStageOpen) {
      if ((selectedRow == 1) && (selectedCol == 3))
        selectedCol = 4;
      else if ((selectedRow == 1) && (selectedCol == 4)) {
        selectedRow = 0;
        selectedCol = 3;
      }
      else if ((selectedRow == 0) && (selectedCol == 3))
        selectedRow = 1;
      else if (selectedRow == 0) {
        selectedRow = 1;
      }
      else
        selectedRow = 0; 
    }
    else
    {
      // When only stage 8 remains, the cursor stays on (4, 1).
      if (allStagesOpen) return;
      if (selectedRow == 0) {
        selectedRow = 1;
      } else
        selectedRow = 0;
    }
  }
  
  /**
   * Columns wrap from 0 to 3, so right from 3 gives 0. From the stage 8 cell (column 4), right
   * gives 0 and left gives 3. Nothing moves in the stage-8-only mode.
   */
  private void moveHorizontal(int action)
  {
    slideX = 0;
    if ((finalStageOpen) || (!allStagesOpen)) {
      if (action == -4) {
        if (selectedCol < 3) {
          selectedCol += 1;
        } else
          selectedCol = 0;
      }
      else if (selectedCol > 0) {
        selectedCol -= 1;
      } else
        selectedCol = 3;
    }
  }
  
  /**
   * Draws three nested outlines, inset 1, 2 and 3 pixels inside a 32-pixel cell. The outer two
   * take one colour for the first 10 of every 30 values of GameCanvas.frameCount, a colour that
   * depends on playerChosen, and another colour for the rest.
   */
  private void drawSelectionBox(Graphics g, int x, int y)
  {
    g.setColor(15983799);
    
    if (GameCanvas.frameCount / 10 == 0) {
      if (playerChosen) {
        g.setColor(364533);
      } else
        g.setColor(16581189);
    }
    else {
      g.setColor(16643288);
    }
    g.drawRect(x + 1, y + 1, 29, 29);
    g.drawRect(x + 3, y + 3, 25, 25);
    
    g.setColor(16777215);
    g.drawRect(x + 2, y + 2, 27, 27);
  }
  
  public final void drawContent(Graphics g) {
    g.setColor(0);
    g.fillRect(0, 0, 128, 160);
    g.drawImage(background, 1, 64, 0);       

    int i;
      // Cleared stages are blacked out: stage i covers x 32 * (i % 4) and y 64 + 32 * (i / 4), so
      // stage 6 covers (64, 96). indexOf finds the digit anywhere in the string.
      if (imageLoader.clearedStages != null) {
        for (i = 0; i < 8; i++) {
          if (imageLoader.clearedStages.indexOf(String.valueOf(i)) != -1) {
            if (i < 4) {
              g.setColor(0);
              g.fillRect(32 * (i % 4), 64 + 32 * (i / 4), 32, 32);
            }
            else {
              g.setColor(0);
              g.fillRect(32 * (i % 4), 64 + 32 * (i / 4), 32, 32);
            }
          }
          else {
            allStagesOpen = false;
          }
        }
      } else {
        allStagesOpen = false;
      }
      
      // When 0 to 7 are all cleared, a cleared 8 opens finalStageOpen and normal navigation. An
      // uncleared 8 instead pins the cursor to (4, 1) and draws a different sprite there.
      if (allStagesOpen) {
        if (imageLoader.clearedStages.indexOf("8") != -1) {
          finalStageOpen = true;
          g.drawImage(imageLoader.sprites[4], 32 + 16, 80, 0);
        } else {
          selectedCol = 4;
          selectedRow = 1;
          g.drawImage(imageLoader.sprites[9], 32 + 16, 80, 0);
        }
      }
      
      // The cursor's name slides in from the left until the player is chosen. After that the
      // player's name sits at x 8, the cursor's name slides in from the right, and after fire
      // battleStage's name sits at x 70.
      if ((finalStageOpen) || (!allStagesOpen)) {
        if (!playerChosen) {
          g.setColor(16711680);
          g.drawString(stageNames[(selectedCol + 4 * selectedRow)], -91 + slideX, 10, 0);
        }
        else {
          if (chosenPlayer == 8) {
            g.setColor(16711680);
            g.drawString(stageNames[8], 8, 10, 0);
          }
          else {
            g.setColor(16711680);
            g.drawString(stageNames[chosenPlayer], 8, 10, 0);
          }
          if ((showCurrentStage) && (!battleStarted)) {
            g.setColor(16711680);
            g.drawString(stageNames[(selectedCol + 4 * selectedRow)], 128 - slideX, 10, 0);
          }
          if (battleStarted) {
            g.setColor(16711680);
            g.drawString(stageNames[battleStage], 70, 10, 0);
          }
        }
        // The (4, 1) cell is boxed at (50, 80), between the two rows, not at 32 * 4 + 2.
        if ((selectedCol == 4) && (selectedRow == 1)) {
          drawSelectionBox(g, 32 + 18, 80);
        } else
          drawSelectionBox(g, 32 * selectedCol + 2, 32 * selectedRow + 64);
      }
      else {
        // In the stage-8-only mode the cursor is always (4, 1), so the opponent name shown is
        // always stage 8's.
        if ((selectedCol == 4) && (selectedRow == 1)) {
          if (!playerChosen) {
            g.setColor(16711680);
            g.drawString(stageNames[8], -91 + slideX, 10, 0);
          }
          else {
            if (chosenPlayer == 8) {
              g.setColor(16711680);
              g.drawString(stageNames[8], 8, 10, 0);
            }
            else {
              g.setColor(16711680);
              g.drawString(stageNames[chosenPlayer], 8, 10, 0);
            }
            if ((showCurrentStage) && (!battleStarted)) {
              g.setColor(16711680);
              g.drawString(stageNames[8], 128 - slideX, 10, 0);
            }
            g.setColor(16711680);
            g.drawString(stageNames[8], 70, 10, 0);
          }
          
          drawSelectionBox(g, 32 + 18, 80);
        }
      }
      // The top bar is barHeight tall and the bottom bar three times that. At the final 24 they
      // cover y 0 to 24 and y 56 to 128.
      g.setColor(0);
      g.fillRect(0, 0, 128, barHeight);
      g.fillRect(0, 128 - barHeight * 3, 128, barHeight * 3);
      
      // The battle sequence runs 8 frames of bars growing by 3, then 20 frames that slide the two
      // title characters toward titleTarget 64, ending at x 35 and x 64, then the player and
      // battle texts.
      if (battleStarted) {
        if (barHeight < 24) {
          barHeight += 3;
        } else if (titleFrames < 20) {
          titleFrames++;
          g.setColor(16711680);
          g.drawString("对", -29 + titleSlide, 40, 0);
          g.drawString("战", 128 - titleSlide, 40, 0);
          // Steps of 7 reach 63, overshoot to 70 for one frame, then clamp to 64.
          if (titleSlide < titleTarget) {
            titleSlide += 7;
          } else {
            titleSlide = titleTarget;
          }
        } else {
          g.setColor(16711680);
          g.drawString("对", -29 + titleTarget, 40, 0);
          g.drawString("战", 128 - titleTarget, 40, 0);
          g.setColor(16777215);
          // Below introTimer 74 the player text rises from y 128, and at 74 it reaches y 54 and
          // holds there. From 100 the battle text replaces it in the box from y 54 to 118, and at
          // 150 the introduction takes over.
          if ((introTimer >= 74) || (introShown)) {
            TextUtil.drawWrappedText(g, 5, 54, introText);
            if ((introTimer >= 100) || (introShown)) {
              if ((introTimer >= 150) || (introShown)) {
                introTimer = 0;
                introShown = true;
                // The value 20 is above render's limit of 10, so render skips the first wipe and
                // starts the scroll at once.
                textTimer = 20;
                introText = null;
                battleText = null;
                introText = TextUtil.getSegment(TextUtil.decodeUnicodeEscapes(TextUtil.readResource("/introduce.txt").toString()), chosenPlayer);
              }
              else {
                introTimer += 1;
                g.setColor(0);
                g.fillRect(0, 54, 128, 64);
                g.setColor(16777215);
                TextUtil.drawWrappedText(g, 5, 54, battleText);
              }
            } else {
              introTimer += 1;
            }
          } else {
            introTimer += 1;
            TextUtil.drawWrappedText(g, 5, 128 - introTimer, introText);
          }
        }
      }
  }
  
  /**
   * Must not be followed by a render that reaches drawContent, because drawContent reads
   * imageLoader.
   */
  public final void reset() {
    background = null;
    introText = null;
    battleText = null;
    imageLoader = null;
    System.gc();
  }
}
