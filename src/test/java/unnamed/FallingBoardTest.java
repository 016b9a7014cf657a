/*
 * Tests FallingBoard inside the emulator. lockPieces lifts what has nothing below it into the
 * falling set, whose size is count, and empties those grid cells. Play.fall then calls update
 * until count is 0. That lands the cells back in grid and leaves the board in phase 2. A region in
 * pendingRegions, once rebuildBorders has run, falls as one item and keeps its shape.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Lifting what has nothing below it, dropping it, and landing it back on the board. */
@RunWith(Emulated.class)
public class FallingBoardTest {

    @Test
    public void looseCellsFallAndStackOnTheFloor() throws Exception {
        GameBoard board = Play.board();
        // With nothing loose on the board, lockPieces goes straight to phase 2.
        board.fallingBoard.lockPieces();
        assertEquals(2, board.phase);
        board.grid[5][2] = 3;
        board.grid[3][2] = 4;
        board.phase = 1;
        board.fallingBoard.lockPieces();
        // Both cells in column 2 are lifted, and each counts as one falling item.
        assertEquals(2, board.fallingBoard.count);
        assertEquals(0, board.grid[5][2]);
        Play.fall(board.fallingBoard);
        assertEquals(3, board.grid[12][2]);
        // They land in their order: the 3 on the floor and the 4 stacked on it.
        assertEquals(4, board.grid[11][2]);
        assertEquals(2, board.phase);
    }

    @Test
    public void aBorderedRegionFallsWhole() throws Exception {
        GameBoard board = Play.board();
        for (int r = 3; r < 5; r++) {
            for (int c = 5; c < 7; c++) {
                board.grid[r][c] = 2;
                board.groupGrid[r][c] = 100;
            }
        }
        board.pendingRegions.addElement(new int[] {3, 5, 2, 2});
        board.rebuildBorders();
        board.fallingBoard.lockPieces();
        // The bordered 2x2 counts as a single falling item.
        assertEquals(1, board.fallingBoard.count);
        assertEquals(0, board.grid[3][5]);
        Play.fall(board.fallingBoard);
        assertEquals(2, board.grid[11][5]);
        assertEquals(2, board.grid[12][6]);
        // Landing moves the region's entry down to its new top row, 11.
        assertArrayEquals(new int[] {11, 5, 2, 2}, (int[]) board.pendingRegions.elementAt(0));
    }

    @Test
    public void aSpawnedRowLandsAsCoveredCells() throws Exception {
        GameBoard board = Play.board();
        board.fallingBoard.spawnRow(1);
        assertEquals(8, board.fallingBoard.count);
        Play.fall(board.fallingBoard);
        for (int c = 0; c < 8; c++) {
            assertEquals(100, board.grid[12][c]);
            // Every landed cell shows 100, with a timer of 6 and a saved colour from 1 to 4.
            assertEquals(6, board.cellTimers[12][c]);
            assertTrue(board.savedValues[12][c] >= 1 && board.savedValues[12][c] <= 4);
        }
        assertEquals(2, board.phase);
    }
}
