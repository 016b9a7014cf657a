/*
 * Runs one round of a falling-pair puzzle on a 13 by 8 byte grid whose cells hold 0 for empty, 1
 * to 4 for basic pieces, 5 to 9 for items drawn through items[value - 5], and codes from 100 up
 * that paint draws with overlays. update drives a state machine with four states: 0 plays the
 * title animation, 1 is play, 2 means the target score was reached, and 3 means time ran out or
 * the stack reached the top. During play, updatePhase advances a phase cycle only once both pieces
 * of the falling pair have stopped. Landed pieces go through processMatches to the Board matcher,
 * and the resulting match list is animated group by group in update and drawn in paint.
 * pendingRegions holds rectangles that rebuildBorders turns into nine-slice tiles in borders. The
 * constructor, createObjects and reset must run in that order, because reset and update use
 * objects that createObjects builds.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameBoard {
  public SpriteSheet sprites;
  public AnimTimer[] items;
  private AnimTimer[] pulses;
  public int[][] groupGrid;
  public MovingSprite[] movers;
  private MovingSprite[] nextPair;
  private AnimTimer titleAnim;
  private AnimTimer warningAnim;
  private AnimTimer alertAnim;
  public FallingBoard fallingBoard;
  private BoardLogic scheduler;
  /**
   * Rectangles stored as int[]{row, col, width, height}; rebuildBorders and takeRegionAt read them
   * in that order.
   */
  public Vector pendingRegions;
  /**
   * Match entries stored as int[]{row, col, kind, group}; update and paint treat the group of
   * element 0 as the front group.
   */
  private Vector matches;
  private Vector specialPieces;
  public Vector basicPieces;
  private Board matcher;
  private Vector queue;
  /**
   * Nine-slice tile number for each cell: 0 outside any region, otherwise kind index * 9 plus a
   * position from 1 to 9. paint draws frame (number - 1) of sprite group 1.
   */
  public byte[][] borders;
  public byte[][] grid;
  /**
   * For cell codes 100 and 104, paint draws savedValues as the piece underneath and cellTimers - 1
   * as an overlay frame from group 11.
   */
  public byte[][] savedValues;
  public byte[][] cellTimers;
  /**
   * 0 waits for the pair to land, 1 is set while matches resolve and updatePhase ignores it, and 2
   * settles the board and then spawns the next pair.
   */
  public byte phase;
  private byte baseKind;
  private byte flashCounter;
  /**
   * Counts every update call in any state; play ends at 20000, and getRemainingTime counts down
   * toward that limit.
   */
  private int tick;
  public int score;
  public byte state;
  private int width;
  private int height;
  private boolean flashing;
  /**
   * Horizontal pixel offset that paint adds only to grid cells; toggleShake switches it between -2
   * and 2.
   */
  public int shakeOffset;
  private boolean matchPending;
  public int level;
  public int targetScore;
  public boolean warningShown;
  public boolean alertShown;
  // spawn thresholds for special pieces, indexed by spawnCounter / 5
  private static final byte[][] CHANCES = {{0, 0}, {10, 5}, {50, 25}, {80, 40}, {100, 50}};
  /**
   * Spawns since the last special piece; every randomPiece and randomSimplePiece call adds one.
   */
  private byte spawnCounter;
  /**
   * Splits phase 2 into two updatePhase passes.
   */
  private boolean confirming;

  /**
   * Builds only the sprite sheet and animation timers. The grid arrays, pair sprites and helpers
   * come from createObjects, so paint and update must not run before it. state starts at 1 here,
   * and both reset and restart set it to 0.
   */
  public GameBoard(Image background, int width, int height, int centerX, int centerY) {
    state = 1;
    this.width = width;
    this.height = height;
    this.loadSprites(background);
    this.createItems(this.sprites);
  }

  /**
   * Every board array is allocated as [row][column] with 13 rows and 8 columns, matching the loops
   * in paint. movers must already hold two sprites, since both are set up here, and each of the
   * four randomPiece calls advances spawnCounter. Both pairs start at x 39 (toColumn gives 32 / 8
   * = 4) with y 0 and 8, above the board, which begins at y 10.
   */
  public final void createObjects() {
    grid = new byte[13][8];
    savedValues = new byte[13][8];
    cellTimers = new byte[13][8];
    groupGrid = new int[13][8];
    borders = new byte[13][8];
    basicPieces = new Vector();
    this.specialPieces = new Vector();
    pendingRegions = new Vector();
    this.matches = new Vector();
    this.matcher = new Board();
    this.queue = new Vector();
    this.nextPair = new MovingSprite[2];
    this.movers[0].setup(39, 8, this.randomPiece(), 1, 1);
    this.movers[1].setup(39, 0, this.randomPiece(), 1, 1);
    this.nextPair[0] = new MovingSprite(this);
    this.nextPair[1] = new MovingSprite(this);
    this.nextPair[0].setup(39, 8, this.randomPiece(), 0, 1);
    this.nextPair[1].setup(39, 0, this.randomPiece(), 0, 1);
    this.fallingBoard = new FallingBoard(this);
    this.fallingBoard.configure(
      this.grid, this.groupGrid,
      this.pendingRegions, 8, 0
    );

    this.scheduler = new BoardLogic(this);
  }

  /**
   * Readies a round without clearing the grid (restart does that), and returns state to 0 so the
   * title animation plays first.
   */
  public final void reset() {
    state = 0;
    // randomPiece later turns this into the favoured kind baseKind % 4 + 1; for example, a
    // playerFrame of 6 favours kind 3.
    this.baseKind = (byte) MainMenu.playerFrame;
    scheduler.actionIndex = StageSelectScreen.battleStage;
    scheduler.level = 0;
    this.matchPending = false;
    this.phase = 0;
    this.level = 1;
    this.shakeOffset = 0;
    this.score = 0;
    this.tick = 0;

    // The target grows by 1000 per unit of StateManager.snapLength(); for example, a length of 3
    // gives 5000.
    this.targetScore = 2000 + StateManager.snapLength() * 1000;
  }

  /**
   * Sprite groups are appended in order, so each index is fixed: 0 pieces, 1 border tiles, 2 to 6
   * items, 7 to 10 pulses, 11 the cellTimers overlay, 12 and 13 markers, 14 large tiles, 15
   * results, 16 title, 17 warning and 18 alert. Together these fill the 19 slots of
   * SpriteSheet(19), and createItems and paint rely on these numbers.
   */
  private void loadSprites(Image image) {
    this.sprites = new SpriteSheet(19);
    Image[] pieceFrames = SpriteSheet.splitImage(image, 24, 0, 4, 1, 8, 8);
    this.sprites.addFrames(pieceFrames, 0);
    Image[] borderFrames = SpriteSheet.splitImage(image, 0, 0, 3, 12, 8, 8);
    this.sprites.addFrames(borderFrames, 0);
    Image[] firstItemFrames = SpriteSheet.splitImage(image, 24, 16, 1, 2, 8, 8);
    this.sprites.addFrames(firstItemFrames, 500);
    Image[] secondItemFrames = SpriteSheet.splitImage(image, 32, 16, 1, 2, 8, 8);
    this.sprites.addFrames(secondItemFrames, 500);
    Image[] thirdItemFrames = SpriteSheet.splitImage(image, 40, 16, 1, 2, 8, 8);
    this.sprites.addFrames(thirdItemFrames, 500);
    Image[] fourthItemFrames = SpriteSheet.splitImage(image, 48, 16, 1, 2, 8, 8);
    this.sprites.addFrames(fourthItemFrames, 500);
    Image[] fifthItemFrames = SpriteSheet.splitImage(image, 24, 56, 3, 1, 8, 8);
    this.sprites.addFrames(fifthItemFrames, 500);
    Image[] firstPulseFrames = SpriteSheet.splitImage(image, 56, 0, 3, 1, 8, 8);
    this.sprites.addFrames(firstPulseFrames, 400);
    Image[] secondPulseFrames = SpriteSheet.splitImage(image, 56, 8, 3, 1, 8, 8);
    this.sprites.addFrames(secondPulseFrames, 400);
    Image[] thirdPulseFrames = SpriteSheet.splitImage(image, 56, 16, 3, 1, 8, 8);
    this.sprites.addFrames(thirdPulseFrames, 400);
    Image[] fourthPulseFrames = SpriteSheet.splitImage(image, 56, 24, 3, 1, 8, 8);
    this.sprites.addFrames(fourthPulseFrames, 400);
    Image[] extraFrames = SpriteSheet.splitImage(image, 56, 56, 3, 2, 8, 8);
    this.sprites.addFrames(extraFrames, 0);
    Image[] firstMarkerFrames = SpriteSheet.splitImage(image, 24, 48, 1, 1, 8, 8);
    this.sprites.addFrames(firstMarkerFrames, 0);
    Image[] secondMarkerFrames = SpriteSheet.splitImage(image, 24, 40, 1, 1, 8, 8);
    this.sprites.addFrames(secondMarkerFrames, 0);
    Image[] largeTileFrames = SpriteSheet.splitImage(image, 56, 32, 3, 3, 8, 8);
    this.sprites.addFrames(largeTileFrames, 0);
    // Drops the loader's sqImage reference and asks for garbage collection before the larger
    // images are cut, so that memory can be reclaimed first.
    ImageLoader.getInstance().sqImage = null;
    System.gc();
    Image[] resultFrames = SpriteSheet.splitImage(ImageLoader.getInstance().wlImage, 0, 0, 2, 1, 35, 35);
    this.sprites.addFrames(resultFrames, 0);
    Image[] titleFrames = SpriteSheet.splitImage(ImageLoader.getInstance().rgImage, 0, 0, 3, 1, 50, 50);
    this.sprites.addFrames(titleFrames, 2000);
    Image[] warningFrames = SpriteSheet.splitImage(ImageLoader.getInstance().ssImage, 0, 0, 2, 1, 14, 18);
    this.sprites.addFrames(warningFrames, 500);
    Image[] alertFrames = SpriteSheet.splitImage(ImageLoader.getInstance().ssImage, 28, 0, 2, 1, 14, 18);
    this.sprites.addFrames(alertFrames, 500);
  }

  /**
   * Each AnimTimer plays one sprite group: items[k] uses group k + 2 and pulses[k] uses group k +
   * 7. A grid value v therefore maps to items[v - 5], and a basic kind maps to pulses[kind - 1].
   */
  private void createItems(SpriteSheet sheet) {
    this.items = new AnimTimer[5];
    this.items[0] = new AnimTimer(this.sprites, 2, 0);
    this.items[3] = new AnimTimer(this.sprites, 5, 0);
    this.items[1] = new AnimTimer(this.sprites, 3, 0);
    this.items[2] = new AnimTimer(this.sprites, 4, 0);
    this.items[4] = new AnimTimer(this.sprites, 6, 0);
    this.pulses = new AnimTimer[4];
    this.pulses[0] = new AnimTimer(this.sprites, 7, 0);
    this.pulses[3] = new AnimTimer(this.sprites, 10, 0);
    this.pulses[1] = new AnimTimer(this.sprites, 8, 0);
    this.pulses[2] = new AnimTimer(this.sprites, 9, 0);
    this.titleAnim = new AnimTimer(this.sprites, 16, 2);
    this.warningAnim = new AnimTimer(this.sprites, 17, 0);
    this.alertAnim = new AnimTimer(this.sprites, 18, 0);
  }

  /**
   * Inverts paint's mapping x = col * 8 + 7; for example, x 39 gives column 4. Division truncates
   * toward zero, so pixels 0 to 6 also give column 0: x 3 gives -4 / 8 = 0.
   */
  public final int toColumn(int pixelX) {
    return (byte)((pixelX - 7) / 8);
  }

  /**
   * Inverts y = row * 8 + 10. Because of truncation, only y 2 or less gives a negative row; for
   * example, 2 gives -8 / 8 = -1.
   */
  public final byte toRow(int pixelY) {
    return (byte)((pixelY - 10) / 8);
  }

  /**
   * Returns -1 to the left, to the right or below the grid, -2 above its top within a valid
   * column, and the cell value otherwise.
   */
  public final byte cellAt(int pixelX, int pixelY) {
    int c = this.toColumn(pixelX);
    int r = this.toRow(pixelY);
    if(c >= 0 && c < this.width && r < this.height) {
      if(r < 0) {
        return -2;
      } else {
        return this.grid[r][c];
      }
    } else {
      return -1;
    }
  }

  /**
   * In state 0 only the title animation is drawn, while the warning and alert icons are drawn in
   * every state. Any exception is printed and ends this frame's drawing early instead of
   * propagating.
   */
  public final void paint(Graphics g) {
    try {
      if(this.state != 0) {
        int y = 0;
        int x = 0;
        int col = 0;
        int frontGroup = 0;
        int value = 0;
        int group = 0;

        int row;
        for(row = 0; row < 13; ++row) {
          for(col = 0; col < 8; ++col) {
            if(row >= 0 && col >= 0 && (value = this.grid[row][col]) != 0) {
              x = col * 8 + 7 + this.shakeOffset;
              y = row * 8 + 10;
              // A basic cell inside a region shows its border tile instead of the plain piece.
              if(value < 5 && value > 0) {
                if(this.borders[row][col] > 0) {
                  this.sprites.drawFrame(g, 1, this.borders[row][col] - 1, x, y);
                } else {
                  this.sprites.drawFrame(g, 0, value - 1, x, y);
                }
              } else if(value < 100) {
                this.items[value - 5].draw(g, x, y);
              } else if(value >= 100) {
                // Codes 100 and 104 draw the saved piece with its timer overlay, 101 and 102 draw
                // a marker, and 112 draws a border tile from the scheduler's savedTypes. Other
                // codes draw nothing.
                switch(value) {
                  case 100:
                    this.sprites.drawFrame(g, 0, this.savedValues[row][col] - 1, x, y);
                    this.sprites.drawFrame(g, 11, this.cellTimers[row][col] - 1, x, y);
                    break;
                  case 101:
                    this.sprites.drawFrame(g, 12, 0, x, y);
                    break;
                  case 102:
                    this.sprites.drawFrame(g, 13, 0, x, y);
                    break;
                  case 104:
                    this.sprites.drawFrame(g, 0, this.savedValues[row][col] - 1, x, y);
                    this.sprites.drawFrame(g, 11, this.cellTimers[row][col] - 1, x, y);
                    break;
                  case 112:
                    this.sprites.drawFrame(g, 1, this.scheduler.savedTypes[row][col] - 1, x, y);
                }
              }
            }
          }
        }

        // Drawn after the grid so that both pairs and the falling board appear on top; none of
        // them uses shakeOffset.
        this.nextPair[0].draw(g, 0, 0);
        this.nextPair[1].draw(g, 0, 0);
        this.movers[0].draw(g, 0, 0);
        this.movers[1].draw(g, 0, 0);
        this.fallingBoard.paint(g, 0, 0);
        // Entries of later groups keep their normal look. Basic pieces in the front group play
        // their pulse animation instead, and front-group items are not drawn.
        if(this.matches != null && this.matches.size() != 0) {
          int[] region = (int[])this.matches.elementAt(0);
          frontGroup = region[3];

          for(int i = 0; i < this.matches.size(); ++i) {
            region = (int[])this.matches.elementAt(i);
            row = region[0];
            col = region[1];
            value = (byte)region[2];
            group = region[3];
            x = col * 8 + 7;
            y = row * 8 + 10;
            if(group != frontGroup) {
              if(value < 5) {
                if(this.borders[row][col] != 0) {
                  this.sprites.drawFrame(g, 1, this.borders[row][col] - 1, x, y);
                } else {
                  this.sprites.drawFrame(g, 0, value - 1, x, y);
                }
              } else {
                this.items[value - 5].draw(g, x, y);
              }
            } else if(value < 5) {
              this.pulses[value - 1].draw(g, x, y);
            }
          }
        }

        // Result frame 0 marks state 2, and frame 1 marks state 3.
        if(this.state == 3) {
          this.sprites.drawFrame(g, 15, 1, 20, 40);
        } else if (this.state == 2) {
          this.sprites.drawFrame(g, 15, 0, 20, 40);
        }
      } else {
        this.titleAnim.draw(g, 20, 30);
      }

      if(this.warningShown) {
        this.warningAnim.draw(g, 83, 6);
      }

      if(this.alertShown) {
        this.alertAnim.draw(g, 83, 86);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * tick advances in every state, including 2 and 3, where nothing else in this method runs.
   */
  public final void update() {
    ++this.tick;
    if(this.state == 0) {
      this.titleAnim.update();
      // The title ends once its animation has looped twice and returned to frame 0; after that it
      // stays on frame 2.
      if(this.titleAnim.loops == 2 && this.titleAnim.frame == 0) {
        this.state = 1;
        this.titleAnim.reset();
        this.titleAnim.frame = 2;
      }
    } else if(this.state == 1) {
      this.nextPair[0].update();
      this.nextPair[1].update();
      // Updates first whichever piece leads in the direction of travel: movers[0] when it is level
      // with or below movers[1] and, if sliding, on the side it slides toward. Since overlapsGrid
      // counts the partner as an obstacle, moving the trailing piece first could make it collide
      // with the leader's old position.
      if(this.movers[0].y >= this.movers[1].y && (this.movers[0].speedX >= 0 || this.movers[1].x >= this.movers[0].x) && (this.movers[0].speedX <= 0 || this.movers[1].x <= this.movers[0].x)) {
        this.movers[0].update();
        this.movers[1].update();
      } else {
        this.movers[1].update();
        this.movers[0].update();
      }

      int i;
      for(i = 0; i < this.items.length; ++i) {
        this.items[i].update();
      }

      // updatePhase runs before fallingBoard.update and the match animation, so a pair that lands
      // this tick is matched in the same tick.
      this.updatePhase();
      this.fallingBoard.update();
      // Only the front group is animated. The first basic entry's pulse advances once per tick
      // until its loop count rises above 0; it is then reset, and every basic entry of the group
      // is removed from index 0. Items are removed at once. For example, with groups 1, 1, 2 the
      // first two entries pulse, are removed together, and the third becomes the front group on
      // the next tick.
      if(this.matchPending && this.matches != null && this.matches.size() != 0) {
        boolean flashDone = false;
        boolean flashFired = false;
        int[] region = (int[])this.matches.elementAt(0);
        int g = region[3];

        for(i = 0; i < this.matches.size(); ++i) {
          region = (int[])this.matches.elementAt(i);
          if(region[3] != g) {
            break;
          }

          int kind = region[2];
          if(kind < 5) {
            if(flashDone || this.pulses[kind - 1].loops <= 0 && !flashFired) {
              if(!flashDone) {
                this.pulses[kind - 1].update();
                flashDone = true;
              }
            } else {
              if(!flashFired) {
                this.pulses[kind - 1].reset();
                flashFired = true;
              }

              this.matches.removeElementAt(0);
              --i;
            }
          } else {
            this.matches.removeElementAt(i);
            --i;
          }
        }
      } else if(this.matchPending) {
        this.matchPending = false;
        this.rebuildBorders();
        this.fallingBoard.lockPieces();
      }

      this.scheduler.update();
      // Reaching 20000 ticks loses the round.
      if(this.tick >= 20000) {
        this.setState((byte) 3);
      }

      // The warning and alert icons each show for four animation loops, then hide and reset for
      // their next use.
      if(this.warningShown) {
        this.warningAnim.update();
        if(this.warningAnim.loops == 4) {
          this.warningShown = false;
          this.warningAnim.reset();
        }
      }

      if(this.alertShown) {
        this.alertAnim.update();
        if(this.alertAnim.loops == 4) {
          this.alertShown = false;
          this.alertAnim.reset();
        }
      }
    }
  }

  /**
   * Samples the sprite's area every 7 pixels from its top-left to its bottom-right corner. With an
   * 8-pixel sprite at y 10, the samples are 10 and 17, both in row 0, so the samples never reach
   * the next row. Occupied cells and -1 block the sprite, while -2 (above the board) and empty
   * cells do not. Each piece of the falling pair also counts its partner as an obstacle.
   */
  public final boolean overlapsGrid(MovingSprite sprite) {
    int bottomEdge = sprite.y + sprite.getHeight();
    int rightEdge = sprite.x + sprite.getWidth();

    for(int py = sprite.y; py <= bottomEdge; py += 7) {
      for(int px = sprite.x; px <= rightEdge; px += 7) {
        if(this.cellAt(px, py) > 0 || this.cellAt(px, py) == -1) {
          return true;
        }
      }
    }

    if(sprite == this.movers[0] && sprite.intersects(this.movers[1])) {
      return true;
    } else if(sprite == this.movers[1] && sprite.intersects(this.movers[0])) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Acts only when neither piece is moving. Phase 0 records where each piece landed and passes the
   * pieces to processMatches. Phase 2 takes two calls: the first ticks the scheduler and runs its
   * pending action, and the second spawns the next pair.
   */
  public final void updatePhase() {
    if(!this.movers[0].moving && !this.movers[1].moving) {
      if(this.phase == 0) {
        this.specialPieces.removeAllElements();
        this.basicPieces.removeAllElements();

        for(int k = 0; k < 2; ++k) {
          // A piece that stops with its top at y 10 or higher, where row 0 begins, loses the
          // round. The break skips the other piece, but matching still runs.
          if(this.movers[k].y <= 10) {
            this.setState((byte) 3);
            break;
          }

          // The row comes from the piece's bottom pixel. The column uses x / 8, which equals
          // toColumn for an aligned x = col * 8 + 7; for example, 39 / 8 = 4.
          byte r = this.toRow(this.movers[k].y + 8 - 1);
          byte c = (byte)(this.movers[k].x / 8);
          byte v = this.movers[k].kind;
          if(v < 5) {
            this.basicPieces.addElement(new byte[] {r, c, v});
          } else {
            this.specialPieces.addElement(new byte[] {r, c, v});
          }
        }

        this.processMatches(this.basicPieces, this.specialPieces);
      } else if(this.phase == 2) {
        this.rebuildBorders();
        if(this.confirming) {
          this.confirming = false;
          this.phase = 0;

          // The next pair becomes the falling pair, and the next pair gets fresh pieces.
          for(byte p = 0; p < 2; ++p) {
            this.movers[p].setPosition(this.nextPair[p].x, this.nextPair[p].y);
            this.movers[p].kind = this.nextPair[p].kind;
            this.nextPair[p].kind = this.randomPiece();
            this.movers[p].startMoving();
          }
        } else {
          // If this pass releases groups, the board returns to phase 1 with confirming still set.
          // When phase 2 comes back, the next pair then spawns immediately without another
          // tickTimers.
          this.scheduler.tickTimers();
          this.confirming = true;
          if(this.scheduler.pendingAction != -1) {
            this.scheduler.runPendingAction();
          }

          if(this.scheduler.groupsReleased) {
            this.rebuildBorders();
            this.matchPending = true;
            this.phase = 1;
            this.scheduler.groupsReleased = false;
          }
        }
      }
    }

  }

  /**
   * chance() uses <=, so threshold t covers t + 1 of the 100 rolls, giving 4% for piece 9. A
   * special piece (5 to 8) cannot appear in the first four spawns after a reset, because threshold
   * 0 only admits roll 0, which is already taken. At spawnCounter 20 the threshold is 100, so a
   * special piece is certain and the counter resets. Rows of simple pieces can push the counter
   * further, and the last row is used from there on.
   */
  public final byte randomPiece() {
    ++this.spawnCounter;
    int roll = ResourceLoader.randomInt(0, 99);
    if(this.chance(roll, 3)) {
      return 9;
    } else if(this.chance(roll, CHANCES[Math.min(this.spawnCounter / 5, CHANCES.length - 1)][0])) {
      this.spawnCounter = 0;
      return (byte)(roll % 4 + 5);
    } else if(this.chance(roll, 20)) {
      return (byte)(this.baseKind % 4 + 1);
    } else {
      return (byte)(roll % 4 + 1);
    }
  }

  /**
   * Uses the same rules as the last two branches of randomPiece: rolls 0 to 20 (21 of 100) give
   * the favoured kind, and any other roll gives roll % 4 + 1, so 57 gives 2. It advances
   * spawnCounter but never resets it.
   */
  public final byte randomSimplePiece() {
    ++this.spawnCounter;
    int roll = ResourceLoader.randomInt(0, 99);
    if(this.chance(roll, 20)) {
      return (byte)(this.baseKind % 4 + 1);
    } else {
      return (byte)(roll % 4 + 1);
    }
  }

  /**
   * roll is already between 0 and 99, so % 100 leaves it unchanged, and the threshold is
   * inclusive.
   */
  private boolean chance(int roll, int threshold) {
    return roll % 100 <= threshold;
  }

  /**
   * Recomputes borders from scratch, so cells outside every region return to 0. The kind of a
   * region's top-left cell selects a block of nine tiles: corners are 1, 3, 7 and 9, edges 2, 8, 4
   * and 6, and the interior 5, each plus kind index * 9. For example, a 3 wide, 2 tall region of
   * kind 2 gets 10, 11, 12 on its top row and 16, 17, 18 below. Regions must lie inside the 13 by
   * 8 grid.
   */
  public final void rebuildBorders() {
    this.borders = null;
    this.borders = new byte[13][8];

    for(int i = 0; i < this.pendingRegions.size(); ++i) {
      int[] region = (int[])this.pendingRegions.elementAt(i);
      int c = region[1];
      int r = region[0];
      int w = region[2];
      int h = region[3];
      int v = this.grid[r][c] - 1;
      this.borders[r][c] = (byte)(v * 9 + 1);
      this.borders[r][c + w - 1] = (byte)(v * 9 + 3);
      this.borders[r + h - 1][c] = (byte)(v * 9 + 7);
      this.borders[r + h - 1][c + w - 1] = (byte)(v * 9 + 9);

      int k;
      for(k = 1; k < w - 1; ++k) {
        this.borders[r][c + k] = (byte)(v * 9 + 2);
        this.borders[r + h - 1][c + k] = (byte)(v * 9 + 8);
      }

      for(k = 1; k < h - 1; ++k) {
        this.borders[r + k][c] = (byte)(v * 9 + 4);
        this.borders[r + k][c + w - 1] = (byte)(v * 9 + 6);
      }

      for(k = 1; k < h - 1; ++k) {
        for(int p = 1; p < w - 1; ++p) {
          this.borders[r + k][c + p] = (byte)(v * 9 + 5);
        }
      }
    }

  }

  /**
   * Basic pieces go through the matcher's grouping and computeMoves, whose result replaces
   * matches, and resolveChains results for special pieces are appended. A non-empty list starts
   * the match animation in phase 1, and a score at or above targetScore wins the round. An empty
   * list moves straight to phase 2.
   */
  public final void processMatches(Vector basic, Vector special) {
    if(basic != null && basic.size() != 0) {
      this.matcher.assignGroups(basic, this.grid, this.groupGrid);
      this.matches = null;
      this.matches = this.matcher.computeMoves(this.pendingRegions, this.grid, this.groupGrid);
      this.score += this.matcher.score;
    }

    Vector chained = this.matcher.resolveChains(special, this.pendingRegions, this.grid, this.groupGrid);
    if(chained != null && chained.size() != 0) {
      if(this.matches == null) {
        this.matches = new Vector();
      }

      for(int i = 0; i < chained.size(); ++i) {
        this.matches.addElement(chained.elementAt(i));
      }
    }

    if(this.matches.size() != 0) {
      this.score += this.matcher.score;
      this.matchPending = true;
      this.phase = 1;
      if(this.score >= this.targetScore) {
        this.setState((byte) 2);
        return;
      }
    } else {
      this.phase = 2;
    }

  }

  /**
   * Sets the same flag on all four pair sprites and restarts the count that tickBlink uses.
   */
  public final void setHighlight(boolean enabled) {
    this.flashing = enabled;
    this.flashCounter = 0;
    this.movers[0].special = this.flashing;
    this.movers[1].special = this.flashing;
    this.nextPair[0].special = this.flashing;
    this.nextPair[1].special = this.flashing;
  }

  /**
   * After four ticks only the falling pair loses the flag; the next pair keeps it until
   * setHighlight(false).
   */
  public final void tickBlink() {
    if(this.flashing) {
      ++this.flashCounter;
      if(this.flashCounter == 4) {
        this.movers[0].special = false;
        this.movers[1].special = false;
      }
    }

  }

  /**
   * Switches between -2 and 2, and goes to -2 when starting from 0.
   */
  public final void toggleShake() {
    if(this.shakeOffset >= 0) {
      this.shakeOffset = -2;
    } else {
      this.shakeOffset = 2;
    }

  }

  public final void resetShake() {
    this.shakeOffset = 0;
  }

  /**
   * Collects cells that hold a basic piece (1 to 4) and lie outside every bordered region, as
   * byte[]{row, col}. If count is at least the number found, all of them are returned. Otherwise
   * count distinct cells are drawn at random, and each pick is removed from the candidates so that
   * none repeats.
   */
  public final Vector pickEmptyCells(int count) {
    Vector candidates = new Vector();
    Vector selected = new Vector();

    for(byte r = 0; r < 13; ++r) {
      for(byte c = 0; c < 8; ++c) {
        if(this.grid[r][c] != 0 && this.grid[r][c] < 5 && this.borders[r][c] == 0) {
          candidates.addElement(new byte[] {r, c});
        }
      }
    }

    if(candidates.size() <= count) {
      return candidates;
    } else {
      for(int i = 0; i < count; ++i) {
        int index = ResourceLoader.randomInt(0, candidates.size() - 1);
        selected.addElement(candidates.elementAt(index));
        candidates.removeElementAt(index);
      }

      return selected;
    }
  }

  /**
   * Removes and returns the first pending region that covers the cell, or returns null if none
   * does. For example, {2, 3, 2, 2} covers rows 2 and 3 and columns 3 and 4. The cell keeps its
   * tiles in borders until rebuildBorders runs.
   */
  public final int[] takeRegionAt(int r, int c) {
    for(int i = 0; i < this.pendingRegions.size(); ++i) {
      int[] region = (int[])this.pendingRegions.elementAt(i);
      int startRow = region[0];
      int startCol = region[1];
      int regionWidth = region[2];
      int regionHeight = region[3];
      if(r >= startRow && r < startRow + regionHeight && c >= startCol && c < startCol + regionWidth) {
        this.pendingRegions.removeElement(region);
        return region;
      }
    }

    return null;
  }

  /**
   * Counts down in steps of 20 ticks; for example, tick 1000 gives 950. tick keeps rising past the
   * limit, so the result can become negative.
   */
  public final int getRemainingTime() {
    return (20000 - this.tick) / 20;
  }

  private void setState(byte newState) {
    this.state = newState;
    // Only state 2, reached through targetScore, records the beaten stage.
    if(this.state == 2) {
      StateManager.addClearedStage(StageSelectScreen.battleStage);
    }

  }

  /**
   * Clears the grid and its companion arrays, the matcher, the falling board and the scheduler,
   * deals a new falling pair and returns to state 0, as reset does. borders and pendingRegions are
   * not touched here; clearAll empties the lists.
   */
  public final void restart() {
    this.state = 0;

    for(int j = 0; j < 13; ++j) {
      for(int k = 0; k < 8; ++k) {
        this.grid[j][k] = 0;
        this.savedValues[j][k] = 0;
        this.cellTimers[j][k] = 0;
        this.groupGrid[j][k] = 0;
      }
    }

    this.matcher.reset();
    this.queue.removeAllElements();
    this.matchPending = false;
    this.phase = 0;
    this.movers[0].setup(39, 8, this.randomPiece(), 1, 1);
    this.movers[1].setup(39, 0, this.randomPiece(), 1, 1);
    this.level = 1;
    this.shakeOffset = 0;
    this.score = 0;
    this.tick = 0;
    this.baseKind = (byte)MainMenu.playerFrame;
    this.scheduler.reset();
    this.scheduler.actionIndex = StageSelectScreen.battleStage;
    this.scheduler.level = 0;
    this.fallingBoard.clear();
    this.targetScore = 2000 + StateManager.snapLength() * 1000;
    this.warningShown = false;
    this.alertShown = false;
  }

  /**
   * matches is null-checked because processMatches replaces it with the matcher's result.
   */
  public final void clearAll() {
    this.basicPieces.removeAllElements();
    this.specialPieces.removeAllElements();
    this.pendingRegions.removeAllElements();
    if(this.matches != null) {
      this.matches.removeAllElements();
    }
  }
}
