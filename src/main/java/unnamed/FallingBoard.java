/*
 * Animates pieces falling down an 8-column, 13-row board of 8-pixel cells and hands the result
 * back to the owning GameBoard. Either lockPieces lifts every unsupported cell or bordered group
 * off the shared grid, or spawnRow adds a row of random pieces at the top. Then update moves every
 * active piece by step pixels once per interval milliseconds, recording each stopped piece in
 * landed. On the first tick where no piece was still active, update either passes the lifted cells
 * to the board's match processing or writes the spawned row in as kind 100 cells. configure must
 * run before these calls, and paint draws the pieces in flight between ticks.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class FallingBoard
{
    /**
     * Pixels each active piece moves per update tick.
     */
    private int step;
    /**
     * Minimum milliseconds between two moving ticks, measured from lastTick.
     */
    private int interval;
    private GameBoard board;
    private SpriteSheet sprites;
    private AnimTimer[] items;
    private long lastTick;
    /**
     * Board cells indexed [row][column], shared with the caller through configure. Zero means
     * empty.
     */
    public byte[][] grid;
    private int[][] groupGrid;
    /**
     * Where pieces have stopped during the current drop. It is rebuilt by lockPieces and spawnRow,
     * and its nonzero entries block later pieces.
     */
    public byte[][] landed;
    /**
     * The per-piece arrays are indexed 0 to count-1, and 104 slots match the 13 by 8 cells.
     */
    public byte[] columns = new byte[104];
    /**
     * Top pixel y of each single piece. Row r starts at r * 8 + 10.
     */
    public int[] yPos = new int[104];
    /**
     * Cell kind for a single piece, or the index into groups and groupBounds for a group piece.
     */
    public byte[] kinds = new byte[104];
    // 1 = single falling piece, 2 = falling bordered group
    private byte[] modes;
    public byte[] savedValues = new byte[104];
    public byte[] cellTimers = new byte[104];
    /**
     * Cleared once a piece stops, and update skips it from then on.
     */
    private boolean[] active = new boolean[104];
    public byte count;
    /**
     * True if any piece was still active at the start of its step in the last tick.
     */
    private boolean moving;
    private Vector basicCells;
    private Vector specialCells;
    /**
     * Receives a row, column, width, height rectangle for each group that comes to rest.
     */
    private Vector settled;
	/**
	 * Regions taken from the board as row, column, width, height, with the row in board units.
	 */
	private Vector groups;
	/**
	 * Same layout as groups, but the first entry is the pixel y of the group's top, which moves
	 * during the fall.
	 */
	private Vector groupBounds;
	/**
	 * Set to 0 by lockPieces and 1 by spawnRow, and chooses how update finishes the drop.
	 */
	private byte phase;
	
    public FallingBoard(GameBoard board)
    {
        modes = new byte[104];
        basicCells = new Vector();
        specialCells = new Vector();
        groups = new Vector();
        groupBounds = new Vector();
        this.board = board;
        sprites = board.sprites;
        items = board.items;
    }
	
    public FallingBoard() 
	{
    }
	
    /**
     * Stores references, not copies, so changes made here go straight into the caller's grid,
     * groupGrid and settled list.
     */
    public final void configure(byte[][] grid, int[][] groupGrid, Vector settled, int step, int interval) {
        this.grid = grid;
        this.groupGrid = groupGrid;
        this.settled = settled;
        this.step = step;
        this.interval = interval;
    }
	
    public final void lockPieces()
    {
        landed = new byte[13][8];
        count = 0;
        groups.removeAllElements();
        groupBounds.removeAllElements();
        // Scanning upward from row 11 means a lifted and cleared cell leaves an empty cell below
        // the one above it, so whole stacks fall together. Row 12 has no row below and is never
        // lifted.
        for (byte row = 11; row >= 0; row -= 1)
        {
            for (byte col = 0; col < 8; col += 1)
            {
                // Kinds 102 and 112 are never lifted.
                if (grid[row][col] != 0 && grid[row][col] != 102 && grid[row][col] != 112 && grid[row + 1][col] == 0)
                {
                    int[] region;
                    int i;
                    int j;
                    // A bordered cell belongs to a region that the board hands over whole, and the
                    // region falls as one piece.
                    if (board.borders[row][col] != 0)
                    {
                        region = board.takeRegionAt(row, col);
                        for (i = region[0]; i < region[0] + region[3]; i += 1)
                        {
                            for (j = region[1]; j < region[1] + region[2]; j += 1)
                            {
                                grid[i][j] = 0;
                                groupGrid[i][j] = 0;
                            }
                        }
                        groups.addElement(region);
                        // Pixel top of the region, for example start row 3 gives 3 * 8 + 10 = 34.
                        groupBounds.addElement(new int[] {region[0] * 8 + 10, region[1], region[2], region[3]});
                        kinds[count] = (byte)(groups.size() - 1);
                        modes[count] = 2;
                    }
                    else
                    {
                        i = row * 8 + 10;
                        columns[count] = col;
                        yPos[count] = i;
                        kinds[count] = grid[row][col];
                        // The saved value and timer travel with the piece and are cleared on the
                        // board.
                        savedValues[count] = board.savedValues[row][col];
                        cellTimers[count] = board.cellTimers[row][col];
                        modes[count] = 1;
                        grid[row][col] = 0;
                        groupGrid[row][col] = 0;
                        board.savedValues[row][col] = 0;
                        board.cellTimers[row][col] = 0;
                    }
                    active[count] = true;
                    count += 1;
                }
            }
        }
        // With nothing to drop, the board moves straight on to phase 2.
        if (count == 0)
        {
            board.phase = 2;
            return;
        }
        phase = 0;
    }
	
    /**
     * Appends eight pieces at row 0's y of 10, one per column, after any pieces already counted.
     */
    public final void spawnRow(int row)
    {
        landed = new byte[13][8];
        for (byte column = 0; column < 8; column += 1)
        {
            columns[count] = column;
            yPos[count] = 10;
            kinds[count] = board.randomSimplePiece();
            modes[count] = 1;
            active[count] = true;
            count += 1;
        }
        phase = 1;
    }
	
    public final void paint(Graphics gfx, int offsetX, int offsetY)
    {
        if (count == 0)
        {
            return;
        }
        for (byte n = 0; n < count; n += 1)
        {
            int x;
            int y;
            byte kind;
            if (modes[n] != 1)
            {
                kind = kinds[n];
                int[] bounds = (int[])groupBounds.elementAt(kind);
                int[] region = (int[])groups.elementAt(kind);
                for (int r = 0; r < region[3]; r += 1)
                {
                    for (int c = 0; c < region[2]; c += 1)
                    {
                        // Columns are 8 pixels wide, after a 7-pixel margin plus the board's shake
                        // offset.
                        x = (bounds[1] + c) * 8 + 7 + board.shakeOffset;
                        y = bounds[0] + r * 8;
                        // Each group cell uses its border code as the frame in sheet 1.
                        byte cell = board.borders[region[0] + r][region[1] + c];
                        sprites.drawFrame(gfx, 1, cell - 1, x, y);
                    }
                }
            }
            else
            {
                x = columns[n] * 8 + 7 + board.shakeOffset;
                y = yPos[n];
                kind = kinds[n];
                // Kinds 1-4 are plain sprites and 5-9 use the animated items. Higher kinds draw
                // the saved value with a sheet 11 timer frame on top.
                if (kind < 5)
                {
                    sprites.drawFrame(gfx, 0, kind - 1, x, y);
                }
                else if (kind <= 9)
                {
                    items[kind - 5].draw(gfx, x, y);
                }
                else
                {
                    sprites.drawFrame(gfx, 0, savedValues[n] - 1, x, y);
                    sprites.drawFrame(gfx, 11, cellTimers[n] - 1, x, y);
                }
            }
        }
    }
	
	public final void update()
    {
        // Returns at once unless at least interval milliseconds have passed since the last moving
        // tick.
        if (count == 0 || System.currentTimeMillis() - lastTick < interval)
        {
            return;
        }
        lastTick = System.currentTimeMillis();
        moving = false;
        outer:
        for (byte n = 0; n < count; n += 1)
        {
            if (!active[n])
            {
                continue;
            }
            moving = true;
            if (modes[n] == 1)
            {
                // Row of the lower edge. (y + 7 - 10) / 8 rounds up, so y = 10 gives row 0 and y =
                // 12 gives row 1.
                byte oldRow = (byte)((yPos[n] + 8 - 1 - 10) / 8);
                yPos[n] += step;
                byte newRow = (byte)((yPos[n] + 8 - 1 - 10) / 8);
                // Stops below row 12, or on a row holding a board cell, a board saved value or a
                // piece already stopped this drop. The kind is then marked at the previous row and
                // the move is undone.
                if (newRow > 12 || grid[newRow][columns[n]] != 0 || board.savedValues[newRow][columns[n]] != 0 || landed[newRow][columns[n]] != 0)
                {
                    landed[oldRow][columns[n]] = kinds[n];
                    yPos[n] -= step;
                    active[n] = false;
                }
            }
            else
            {
                byte g = kinds[n];
                int[] bounds = (int[])groupBounds.elementAt(g);
                // Taken from the top before the move, so it is the row the group rests at if
                // blocked.
                byte startRow = (byte)((bounds[0] + 8 - 1 - 10) / 8);
                bounds[0] += step;
                // Row reached by the bottom edge, for example top 36 and height 2 gives (36 + 16 -
                // 11) / 8 = 5.
                byte endRow = (byte)((bounds[0] + bounds[3] * 8 - 1 - 10) / 8);
                if (endRow > 12)
                {
                    bounds[0] -= step;
                    settleGroup(g, bounds, startRow, n);
                }
                else
                {
                    for (int c = bounds[1]; c < bounds[1] + bounds[2]; c += 1)
                    {
                        // One blocked column stops the whole group, and continue outer moves on to
                        // the next piece.
                        if (grid[endRow][c] != 0 || landed[endRow][c] != 0)
                        {
                            bounds[0] -= step;
                            settleGroup(g, bounds, startRow, n);
                            continue outer;
                        }
                    }

                }
            }
        }
        // In phase 0, lifted cells are split into basic (kind below 5) and special lists for the
        // board to match. In phase 1, the spawned row is written as cells of kind 100.
        if (!moving && count != 0)
        {
            // This runs one tick after the last piece stopped, because a piece that stops in a
            // tick still counts as moving in that tick.
            if (phase == 0)
            {
                basicCells.removeAllElements();
                specialCells.removeAllElements();
                for (byte n = 0; n < count; n += 1)
                {
                    if (modes[n] != 1)
                    {
                        byte g = kinds[n];
                        int[] bounds = (int[])groupBounds.elementAt(g);
                        byte startRow = (byte)((bounds[0] + 8 - 1 - 10) / 8);
                        for (int r = 0; r < bounds[3]; r += 1)
                        {
                            for (int c = 0; c < bounds[2]; c += 1)
                            {
                                // Group cells take the kinds that settleGroup wrote into landed.
                                byte kind = landed[startRow + r][bounds[1] + c];
                                if (kind < 5)
                                {
                                    basicCells.addElement(new byte[] {(byte)(startRow + r), (byte)(bounds[1] + c), kind});
                                }
                                else
                                {
                                    specialCells.addElement(new byte[] {(byte)(startRow + r), (byte)(bounds[1] + c), kind});
                                }
                            }
                        }
                    }
                    else
                    {
                        byte row = (byte)((yPos[n] + 8 - 1 - 10) / 8);
                        if (kinds[n] < 5)
                        {
                            basicCells.addElement(new byte[] {row, columns[n], kinds[n]});
                        }
                        else if (kinds[n] <= 9)
                        {
                            specialCells.addElement(new byte[] {row, columns[n], kinds[n]});
                        }
                        else
                        {
                            // Kinds above 9 go straight back onto the board with their saved value
                            // and timer instead of being matched.
                            grid[row][columns[n]] = kinds[n];
                            board.savedValues[row][columns[n]] = savedValues[n];
                            board.cellTimers[row][columns[n]] = cellTimers[n];
                        }
                    }
                }
                board.processMatches(basicCells, specialCells);
            }
            else
            {
                for (byte n = 0; n < count; n += 1)
                {
                    byte row = (byte)((yPos[n] + 8 - 1 - 10) / 8);
                    // Spawned pieces become kind 100 cells with timer 6, and keep their random
                    // kind in savedValues.
                    grid[row][columns[n]] = 100;
                    board.cellTimers[row][columns[n]] = 6;
                    board.savedValues[row][columns[n]] = kinds[n];
                    board.phase = 2;
                }
            }
            // Empties the piece list, so paint and update do nothing until the next lockPieces or
            // spawnRow.
            count = 0;
        }
    }
	
    /**
     * Marks a stopped group in landed and reports its resting rectangle through settled.
     */
    private void settleGroup(int g, int[] bounds, int startRow, int n) {
        int[] group = (int[])groups.elementAt(g);
        for (int r = 0; r < bounds[3]; r += 1)
        {
            for (int c = 0; c < bounds[2]; c += 1)
            {
                // Border codes 1-9 give kind 1, codes 10-18 give kind 2, and so on.
                landed[startRow + r][bounds[1] + c] = (byte)((board.borders[group[0] + r][group[1] + c] - 1) / 9 + 1);
            }
        }
        // The rectangle uses the resting row, not the row the group was taken from.
        settled.addElement(new int[] {startRow, bounds[1], bounds[2], bounds[3]});
        active[n] = false;
    }
	
	
    /**
     * Drops all pieces without writing them back to the board.
     */
    public final void clear()
    {
        count = 0;
    }
}
