/*
 * Schedules timed board events and later undoes them on the shared grid. update counts ticks and,
 * once stageDelays[level] is reached with nothing pending, sets pendingAction to 100 plus
 * actionIndex; runPendingAction then applies one of nine effects and clears it. Most effects save
 * each affected cell's value in savedValues, write a marker code (101, 102, 104 or 112) into the
 * grid and start a countdown in cellTimers. tickTimers counts those timers down, and resolveCell
 * undoes each marker as its timer reaches zero. The restored values are gathered as {row, col,
 * value} triples and passed in one batch to game.processMatches.
 */
package unnamed;

import java.util.Vector;

/**
 * Timed board events on the 13x8 grid. The constructor aliases GameBoard's arrays (savedValues,
 * cellTimers, grid), so writes here change the game's state directly.
 */
public final class BoardLogic
{
    private GameBoard game;
    private FallingBoard fallingBoard;
    /**
     * -1 means no event is waiting; 100 to 108 select an effect in runPendingAction.
     */
    public byte pendingAction;
    private byte[][] savedValues;
    public byte[][] savedTypes;
    private byte[][] cellTimers;
    private byte[][] cellTypes;
    /**
     * Number of rows moved by raiseFloor and moved back by resolveCell. Only the constructor
     * assigns it, so it is always 1.
     */
    private int rowShift;
    /**
     * -1 while the controls are not reversed; otherwise the number of update ticks since
     * reverseControls ran.
     */
    private int reverseTimer;
    private int highlightTimer;
    /**
     * -1 while no shake runs; otherwise the number of update ticks since startShake.
     */
    private int shakeTimer;
    /**
     * Reusable scratch list of byte triples {row, col, value}. It is emptied before each batch is
     * built.
     */
    private Vector pendingUpdates;
    public int actionIndex;
    /**
     * Indexes both stageDelays and stepSizes, so it must stay within 0..2.
     */
    public byte level;
    public boolean groupsReleased;
    public Vector matchGroups;
    private int tickCount;
    /**
     * Ticks that update waits between scheduled events, for each level.
     */
    private static final int[] stageDelays = {800, 800, 800};
    /**
     * Number of cells that shuffleTiles picks at each level: 8, 16 or 24.
     */
    private static final int[] stepSizes = {8, 16, 24};

    public BoardLogic(final GameBoard gameBoard)
    {
        this.rowShift = 1;
        this.game = gameBoard;
        this.fallingBoard = this.game.fallingBoard;
        this.savedValues = this.game.savedValues;
        this.cellTimers = this.game.cellTimers;
        this.cellTypes = this.game.grid;
        this.reverseTimer = -1;
        this.shakeTimer = -1;
        this.pendingUpdates = new Vector();
        this.groupsReleased = false;
        this.matchGroups = new Vector();
        this.pendingAction = -1;
    }

    /**
     * Any other code, including -1, applies nothing, but it still clears pendingAction and sets
     * warningShown.
     */
    public final void runPendingAction()
    {
        switch (this.pendingAction)
        {
            case 100:
                this.dropRow();
                break;
            case 101:
                this.raiseFloor();
                break;
            case 102:
                this.spawnBlocks();
                break;
            case 103:
                this.shuffleTiles();
                break;
            case 104:
                this.freezeTiles();
                break;
            case 105:
                this.startShake();
                break;
            case 106:
                this.startHighlight();
                break;
            case 107:
                this.reverseControls();
                break;
            case 108:
                this.fillRow();
                break;
        }
        this.pendingAction = -1;
        this.game.warningShown = true;
    }

    private void dropRow()
    {
        this.game.phase = 1;
        this.fallingBoard.spawnRow(1);
    }

    /**
     * At level 1, 16 cells are picked and given a random order. Target cell i gets the type of
     * cell order[i]. The list is filled completely before processMatches runs, so every value
     * comes from the grid as it was before the shuffle.
     */
    private void shuffleTiles()
    {
        this.pendingUpdates.removeAllElements();
        final Vector cells = this.game.pickEmptyCells(BoardLogic.stepSizes[this.level]);
        final byte[] order = this.randomPermutation(cells.size());
        for (int i = 0; i < order.length; ++i)
        {
            final byte[] source = (byte[]) cells.elementAt(order[i]);
            final byte[] target = (byte[]) cells.elementAt(i);
            this.pendingUpdates.addElement(new byte[]
            {
                target[0], target[1], this.cellTypes[source[0]][source[1]]
            });
        }
        if (this.pendingUpdates.size() != 0)
        {
            this.game.processMatches(this.pendingUpdates, null);
        }
    }

    private void spawnBlocks()
    {
        // With inclusive bounds, as randomPermutation's use of count - 1 implies, the 2x2 block
        // covers rows 5..12 and columns 0..7, so it stays on the 13x8 grid.
        final int startRow = ResourceLoader.randomInt(5, 11);
        final int startCol = ResourceLoader.randomInt(0, 6);
        // A new array on each call, so borders saved by an earlier call are dropped.
        this.savedTypes = new byte[13][8];
        for (int i = startRow; i < startRow + 2; ++i)
        {
            for (int j = startCol; j < startCol + 2; ++j)
            {
                // The region layout follows from the loops below: [0] is the top row, [1] the left
                // column, [2] the width and [3] the height.
                final int[] region = this.game.takeRegionAt(i, j);
                if (region != null && region.length != 0)
                {
                    // The region is kept here until the first 102 cell resolves. It is then handed
                    // to game.pendingRegions.
                    this.matchGroups.addElement(region);
                    for (int k = region[0]; k < region[0] + region[3]; ++k)
                    {
                        for (int l = region[1]; l < region[1] + region[2]; ++l)
                        {
                            this.savedValues[k][l] = this.cellTypes[k][l];
                            this.savedTypes[k][l] = this.game.borders[k][l];
                            this.cellTimers[k][l] = 5;
                            this.cellTypes[k][l] = 112;
                            this.game.groupGrid[k][l] = 0;
                            this.game.borders[k][l] = 0;
                        }
                    }
                }
                else if (this.cellTypes[i][j] < 100)
                {
                    this.savedValues[i][j] = this.cellTypes[i][j];
                    this.cellTimers[i][j] = 5;
                }
                // All four block cells become 102, even a cell that the region loop just set to
                // 112.
                this.cellTypes[i][j] = 102;
                this.game.groupGrid[i][j] = 0;
            }
        }
    }

    private void raiseFloor()
    {
        // Rows are copied upward from the top down, so each source row is read before it is
        // overwritten. The top rowShift rows are lost.
        for (int i = this.rowShift; i < 13; ++i)
        {
            for (int j = 0; j < 8; ++j)
            {
                this.cellTypes[i - this.rowShift][j] = this.cellTypes[i][j];
                this.game.groupGrid[i - this.rowShift][j] = this.game.groupGrid[i][j];
                this.game.borders[i - this.rowShift][j] = this.game.borders[i][j];
            }
        }
        // The loop runs backward so that removeElementAt does not skip the next region. A region
        // pushed above row 0 is dropped.
        for (int k = this.game.pendingRegions.size() - 1; k >= 0; --k)
        {
            final int[] region = (int[])this.game.pendingRegions.elementAt(k);
            region[0] -= this.rowShift;
            System.out.println(region[0]);
            if (region[0] >= 0)
            {
                this.game.pendingRegions.setElementAt(region, k);
            }
            else
            {
                this.game.pendingRegions.removeElementAt(k);
            }
        }
        for (int l = 13 - this.rowShift; l < 13; ++l)
        {
            for (int j = 0; j < 8; ++j)
            {
                this.cellTypes[l][j] = 101;
                this.game.groupGrid[l][j] = 0;
                this.game.borders[l][j] = 0;
            }
        }
        // Only one cell of the new bottom row gets a timer. Its 101 case therefore runs once, on
        // the fifth tickTimers call, and lowers the whole board again.
        this.cellTimers[13 - this.rowShift][0] = 5;
    }

    private void freezeTiles()
    {
        // Each picked cell is frozen as 104 for 6 ticks. Its old value is saved here and sent back
        // through processMatches when the timer expires.
        final Vector cells = this.game.pickEmptyCells(8);
        for (int i = 0; i < cells.size(); ++i)
        {
            final byte[] cell = (byte[]) cells.elementAt(i);
            this.game.cellTimers[cell[0]][cell[1]] = 6;
            this.game.savedValues[cell[0]][cell[1]] = this.cellTypes[cell[0]][cell[1]];
            this.cellTypes[cell[0]][cell[1]] = 104;
            this.game.groupGrid[cell[0]][cell[1]] = 0;
        }
    }

    private void reverseControls()
    {
        // Repeat calls while the controls are reversed are ignored. update restores level 1 after
        // 200 ticks.
        if (this.reverseTimer == -1)
        {
            this.reverseTimer = 0;
            this.game.level = -1;
        }
    }

    private void startHighlight()
    {
        this.highlightTimer = 5;
    }

    /**
     * A second call is ignored while a shake runs. This call toggles once, then update toggles on
     * ticks 1 to 99 and calls resetShake on tick 100.
     */
    private void startShake()
    {
        if (this.shakeTimer == -1)
        {
            this.shakeTimer = 0;
            this.game.toggleShake();
        }
    }

    private void fillRow()
    {
        this.pendingUpdates.removeAllElements();
        // A random row from 0 to 12. Its columns get 1, 2, 3, 4, 1, 2, 3, 4 from col % 4 + 1.
        final byte row = (byte)ResourceLoader.randomInt(0, 12);
        for (byte col = 0; col < 8; ++col)
        {
            // The returned region is ignored here.
            this.game.takeRegionAt(row, col);
            this.pendingUpdates.addElement(new byte[]
            {
                row, col, (byte)(col % 4 + 1)
            });
        }
        if (this.pendingUpdates.size() != 0)
        {
            this.game.processMatches(this.pendingUpdates, null);
        }
        this.game.phase = 1;
        this.fallingBoard.lockPieces();
    }

    public final void tickTimers()
    {
        this.pendingUpdates.removeAllElements();
        // Each nonzero timer is decremented once per call, and the cell resolves on the call that
        // brings it to zero. A timer of 5 therefore fires on the fifth call.
        for (int i = 0; i < 13; ++i)
        {
            for (int j = 0; j < 8; ++j)
            {
                if (this.cellTimers[i][j] != 0)
                {
                    --this.cellTimers[i][j];
                    if (this.cellTimers[i][j] == 0)
                    {
                        this.resolveCell(i, j);
                    }
                }
            }
        }
        // Restorations from the whole scan go to processMatches as one batch, after every timer
        // has been handled.
        if (this.pendingUpdates.size() != 0)
        {
            this.game.processMatches(this.pendingUpdates, null);
            this.pendingUpdates.removeAllElements();
        }
        // A highlight started at 5 stays on for 4 ticks and turns off on the 5th.
        if (this.highlightTimer != 0)
        {
            --this.highlightTimer;
            if (this.highlightTimer != 0)
            {
                this.game.setHighlight(true);
            }
            else
            {
                this.game.setHighlight(false);
            }
        }
    }

    /**
     * Chooses the undo step from the cell's marker code. Codes with no case leave the cell as it
     * is.
     */
    private void resolveCell(final int row, final int col)
    {
        switch (this.cellTypes[row][col])
        {
            case 100:
                this.pendingUpdates.addElement(new byte[]
                {
                    (byte)row, (byte)col, this.savedValues[row][col]
                });
                this.savedValues[row][col] = 0;
                break;
            case 101:
                // Rows are copied downward starting from the bottom, so no source row is
                // overwritten before it is read. This reverses the upward shift done by
                // raiseFloor.
                for (int i = 13 - this.rowShift - 1; i >= 0; --i)
                {
                    for (int j = 0; j < 8; ++j)
                    {
                        this.cellTypes[i + this.rowShift][j] = this.cellTypes[i][j];
                        this.game.groupGrid[i + this.rowShift][j] = this.game.groupGrid[i][j];
                        this.game.borders[i + this.rowShift][j] = this.game.borders[i][j];
                    }
                }
                for (int k = this.game.pendingRegions.size() - 1; k >= 0; --k)
                {
                    final int[] region = (int[])this.game.pendingRegions.elementAt(k);
                    region[0] += this.rowShift;
                    if (region[0] >= 0)
                    {
                        this.game.pendingRegions.setElementAt(region, k);
                    }
                    else
                    {
                        this.game.pendingRegions.removeElementAt(k);
                    }
                }
                // The rows vacated at the top are cleared to 0.
                for (int l = 0; l < this.rowShift; ++l)
                {
                    for (int j = 0; j < 8; ++j)
                    {
                        this.cellTypes[l][j] = 0;
                        this.game.groupGrid[l][j] = 0;
                        this.game.borders[l][j] = 0;
                    }
                }
                break;
            case 102:
                // Only a positive saved value is restored. The cell itself is set to 0 either way.
                if (this.savedValues[row][col] > 0)
                {
                    this.pendingUpdates.addElement(new byte[]
                    {
                        (byte)row, (byte)col, this.savedValues[row][col]
                    });
                }
                this.savedValues[row][col] = 0;
                this.cellTypes[row][col] = 0;
                // The first 102 cell to resolve moves all held regions to game.pendingRegions.
                // groupsReleased then stays true until reset.
                if (!this.groupsReleased)
                {
                    for (int i = 0; i < this.matchGroups.size(); ++i)
                    {
                        this.game.pendingRegions.addElement(this.matchGroups.elementAt(i));
                    }
                    this.matchGroups.removeAllElements();
                    this.groupsReleased = true;
                    break;
                }
                break;
            case 104:
                this.pendingUpdates.addElement(new byte[]
                {
                    (byte)row, (byte)col, this.savedValues[row][col]
                });
                this.savedValues[row][col] = 0;
                break;
            case 112:
                // Cells of a removed region are restored only when their saved value is positive;
                // then the marker is cleared.
                if (this.savedValues[row][col] > 0)
                {
                    this.pendingUpdates.addElement(new byte[]
                    {
                        (byte)row, (byte)col, this.savedValues[row][col]
                    });
                }
                this.savedValues[row][col] = 0;
                this.cellTypes[row][col] = 0;
                break;
        }
    }

    public final void update()
    {
        // tickCount keeps rising while an event is pending and is set back to 0 only when the next
        // event is scheduled.
        ++this.tickCount;
        if (this.reverseTimer != -1)
        {
            ++this.reverseTimer;
            if (this.reverseTimer >= 200)
            {
                this.reverseTimer = -1;
                this.game.level = 1;
            }
        }
        if (this.shakeTimer != -1)
        {
            ++this.shakeTimer;
            if (this.shakeTimer < 100)
            {
                this.game.toggleShake();
            }
            else
            {
                this.shakeTimer = -1;
                this.game.resetShake();
            }
        }
        // At level 0, 800 ticks pass before the event is chosen. An actionIndex of 0 to 8 maps to
        // codes 100 to 108.
        if (this.pendingAction == -1 && this.tickCount >= BoardLogic.stageDelays[this.level])
        {
            this.pendingAction = (byte)(100 + this.actionIndex);
            this.game.alertShown = true;
            this.tickCount = 0;
        }
    }

    /**
     * Rejection sampling: a number already used is redrawn. The result holds each index from 0 to
     * count-1 exactly once, and count 0 gives an empty array. Values are stored as bytes, so
     * indices above 127 would not fit.
     */
    private byte[] randomPermutation(final int count)
    {
        final byte[] order = new byte[count];
        final boolean[] used = new boolean[count];
        for (int i = 0; i < count; ++i)
        {
            int pick;
            do
            {
                pick = ResourceLoader.randomInt(0, count - 1);
            }
            while (used[pick]);
            used[pick] = true;
            order[i] = (byte)pick;
        }
        return order;
    }

    /**
     * Leaves matchGroups, highlightTimer and the grid arrays untouched.
     */
    public final void reset()
    {
        this.pendingAction = -1;
        this.groupsReleased = false;
        this.tickCount = 0;
        this.reverseTimer = -1;
        this.shakeTimer = -1;
    }
}
