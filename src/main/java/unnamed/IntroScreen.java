/*
 * Plays a transition screen. White horizontal stripes sweep in at increasing speed and thicken
 * until they fill the screen. When the last round was won, the screen then fades to black and a
 * hint from one of two resource files is typed out under the stage name. One key press completes
 * the typing, and the next moves to stage select.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class IntroScreen extends Actor {
  private int colorR;
  private int colorG;
  private int colorB;
  private int charsRemaining;
  private int totalChars;
  private int barWidth;
  private int barStep;
  private int stripeHeight;
  private int holdFrames;
  private int messageIndex;
  private boolean hasHint;
  private String hintText;
  private byte typeDelay;

  public IntroScreen() {
    this.barWidth = this.barStep = 0;
    this.stripeHeight = 1;
    this.holdFrames = 0;
    this.colorR = this.colorG = this.colorB = 255;
    this.hintText = null;
    this.charsRemaining = 0;
    this.totalChars = 0;
    this.typeDelay = 5;
    this.messageIndex = StateManager.playerId;
    this.hasHint = StateManager.roundWon;
    if(this.hasHint) {
      // nextInt() % 2 gives -1, 0 or 1; folding -1 into 1 gives each file even odds.
      int roll = new Random().nextInt() % 2;
      if(roll < 0) {
        roll = 1;
      }

      this.hintText = TextUtil.getSegment(TextUtil.decodeUnicodeEscapes(TextUtil.readResource("/pw" + roll + ".txt").toString()), this.messageIndex);
      this.totalChars = this.charsRemaining = this.hintText.length();
    }

  }

  public final void render(Graphics g) {
    //clear screen
    g.setColor(0x000000);
    g.fillRect(0, 0, 128, 128);
    //draw intro bars

    if(this.barWidth < 128) {
      // The width grows through 1, 3, 6, 10 and so on. It is clamped on the frame after it passes
      // 128, and the later steps wait for it to equal exactly 128.
      ++this.barStep;
      this.barWidth += this.barStep;
    } else {
      this.barWidth = 128;
    }

    g.setColor(this.colorR, this.colorG, this.colorB);

    for(int i = 0; i < 21; ++i) {
      g.fillRect(0, i * 10, this.barWidth, this.stripeHeight);
    }

    if(this.barWidth == 128) {
      // After three held frames the stripes thicken to 10, closing the 10-pixel gaps. With a hint,
      // the colour then drops by 40 per frame from 255 down to 15 and finally snaps to 0.
      if(this.holdFrames < 3) {
        ++this.holdFrames;
      } else if(this.stripeHeight < 10) {
        ++this.stripeHeight;
      } else if(this.hasHint && this.colorR - 40 > 0) {
        this.colorR -= 40;
        this.colorG -= 40;
        this.colorB -= 40;
      } else {
        this.colorR = this.colorG = this.colorB = 0;
      }
    }

    if(this.colorR == 0 && this.hasHint) {
      g.setColor(0xFFFFFF);
      g.drawString(StageSelectScreen.stageNames[this.messageIndex], 0, 50, 0);
      if(this.charsRemaining > 0) {
        // typeDelay starts at 5, so the first character appears at once and another follows every
        // fourth frame.
        if(this.typeDelay <= 3 && this.typeDelay > 0) {
          --this.typeDelay;
        } else {
          this.typeDelay = 3;
          --this.charsRemaining;
        }
      }

      g.setColor(16711680);
      TextUtil.drawWrappedText(g, 5, 70, this.hintText.substring(0, this.totalChars - this.charsRemaining));
    }

  }

  public final void keyPressed(int key) {
    if(this.charsRemaining != 0) {
      this.charsRemaining = 0;
      this.colorR = this.colorG = this.colorB = 0;
      // The next render clamps 176 back to 128, and because charsRemaining is 0 the full hint
      // shows.
      this.barWidth = 176;
    } else {
      this.reset();
      StateManager.switchState(StateManager.STATE_STAGE_SELECT);
    }

  }

  public final void reset() {
    this.hintText = null;
    System.gc();
  }
}
