/*
 * Tests Board without the emulator, on one 13x8 colour grid and one group-id grid that every call
 * in a test shares. drop adds a single cell through assignGroups, and special wraps one cell as
 * {row, col, value} for resolveChains. computeMoves updates a Vector of rectangles, each {top row,
 * left col, width, height}, and returns the cells that waiting specials clear; resolveChains
 * returns the cells it clears and adds to score. Since the grids persist, the order of the drops
 * in a test decides when groups join.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

/** Grouping, rectangle growth, scoring and the chains that special pieces set off. */
public class BoardTest {

    /**
     * JUnit makes a new test instance for each test, so the board and both grids start empty every
     * time.
     */
    private final Board board = new Board();
    private final byte[][] colours = new byte[13][8];
    private final int[][] groups = new int[13][8];

    /**
     * Wraps one cell as {row, col, colour} bytes, the form assignGroups takes, and writes it into
     * the shared grids.
     */
    private void drop(int row, int col, int colour) {
        Vector cells = new Vector();
        cells.addElement(new byte[] {(byte) row, (byte) col, (byte) colour});
        board.assignGroups(cells, colours, groups);
    }

    /**
     * Only builds the cell; the caller passes it to resolveChains, which places it and sets off
     * its chain.
     */
    private Vector special(int row, int col, int value) {
        Vector cells = new Vector();
        cells.addElement(new byte[] {(byte) row, (byte) col, (byte) value});
        return cells;
    }

    @Test
    public void sameColouredNeighboursShareAGroupAndJoinedGroupsMerge() {
        drop(12, 0, 1);
        drop(12, 1, 1);
        drop(11, 1, 1);
        // (12,2) has colour 2 and touches the colour-1 cells, so its group must stay apart.
        drop(12, 2, 2);
        assertEquals(groups[12][0], groups[12][1]);
        assertEquals(groups[12][1], groups[11][1]);
        assertNotEquals(groups[12][1], groups[12][2]);
        drop(12, 5, 3);
        drop(12, 7, 3);
        // (12,5) and (12,7) start as two groups, and (12,6) between them must merge them into one.
        drop(12, 6, 3);
        assertEquals(groups[12][5], groups[12][7]);
        assertEquals(groups[12][5], groups[12][6]);
        drop(12, 4, 2);
        drop(10, 4, 2);
        // (10,4) lands apart from (12,4), and (11,4) links them, so all three end in one group.
        drop(11, 4, 2);
        assertEquals(groups[12][4], groups[11][4]);
        assertEquals(groups[12][4], groups[10][4]);
    }

    @Test
    public void aNewSquareIsFoundThenGrowsUpAndSideways() {
        Vector squares = new Vector();
        drop(12, 0, 1);
        drop(12, 1, 1);
        drop(11, 0, 1);
        drop(11, 1, 1);
        // A 2x2 of one colour is recorded as {11, 0, 2, 2}, i.e. top at row 11 and left at column
        // 0, 2 wide and 2 high, and clears nothing.
        assertEquals(0, board.computeMoves(squares, colours, groups).size());
        assertArrayEquals(new int[] {11, 0, 2, 2}, (int[]) squares.elementAt(0));
        drop(10, 0, 1);
        drop(10, 1, 1);
        board.computeMoves(squares, colours, groups);
        // Adding row 10 raises the top to 10 and the height to 3 in the same entry.
        assertArrayEquals(new int[] {10, 0, 2, 3}, (int[]) squares.elementAt(0));
        drop(12, 2, 1);
        drop(11, 2, 1);
        drop(10, 2, 1);
        board.computeMoves(squares, colours, groups);
        assertArrayEquals(new int[] {10, 0, 3, 3}, (int[]) squares.elementAt(0));
        // Adding column 2 widens the entry to 3 and keeps it the only one, so growth replaces an
        // entry instead of adding one.
        assertEquals(1, squares.size());
    }

    @Test
    public void aSquareGrowsSeveralRowsUpIntoARectangleCoveringOnlyItsNewTopRow() {
        for (int r = 12; r >= 8; r--) {
            drop(r, 0, 1);
            drop(r, 1, 1);
        }
        drop(8, 2, 1);
        drop(7, 2, 1);
        drop(7, 1, 1);
        Vector squares = new Vector();
        // {7, 1, 2, 2} covers rows 7 and 8, columns 1 and 2, and cannot grow; {11, 0, 2, 2} must
        // grow up through rows 8 to 12.
        squares.addElement(new int[] {7, 1, 2, 2});
        squares.addElement(new int[] {11, 0, 2, 2});
        assertEquals(0, board.computeMoves(squares, colours, groups).size());
        assertEquals(2, squares.size());
        assertArrayEquals(new int[] {7, 1, 2, 2}, (int[]) squares.elementAt(0));
        assertArrayEquals(new int[] {8, 0, 2, 5}, (int[]) squares.elementAt(1));
    }

    @Test
    public void aRectangleThatCannotGrowDropsTheEarlierOnesInsideIt() {
        for (int r = 10; r < 13; r++) {
            for (int c = 0; c < 4; c++) {
                drop(r, c, 1);
            }
        }
        Vector squares = new Vector();
        squares.addElement(new int[] {10, 0, 2, 2});
        squares.addElement(new int[] {11, 2, 2, 2});
        // The 4x3 entry spans the whole filled block, and both smaller entries lie inside it, so
        // only the 4x3 is kept.
        squares.addElement(new int[] {10, 0, 4, 3});
        assertEquals(0, board.computeMoves(squares, colours, groups).size());
        assertEquals(1, squares.size());
        assertArrayEquals(new int[] {10, 0, 4, 3}, (int[]) squares.elementAt(0));
    }

    @Test
    public void clearedSquaresAndRectanglesScoreByShape() {
        Vector squares = new Vector();
        drop(12, 0, 1);
        drop(12, 1, 1);
        drop(11, 0, 1);
        drop(11, 1, 1);
        board.computeMoves(squares, colours, groups);
        // A special 5 beside the 2x2 clears it for 60 points and empties the list.
        board.resolveChains(special(12, 2, 5), squares, colours, groups);
        assertEquals(60, board.score);
        assertEquals(0, squares.size());
        for (int c = 4; c < 7; c++) {
            drop(12, c, 2);
            drop(11, c, 2);
        }
        board.computeMoves(squares, colours, groups);
        assertArrayEquals(new int[] {11, 4, 3, 2}, (int[]) squares.elementAt(0));
        // The 3x2 of colour 2 is cleared by a special 6 and raises the score by 18, from 60 to 78.
        board.resolveChains(special(12, 7, 6), squares, colours, groups);
        assertEquals(78, board.score);
    }

    @Test
    public void aChainPieceClearsTheTouchingGroupOfItsColourByDepth() {
        drop(12, 0, 2);
        drop(12, 1, 2);
        drop(12, 2, 2);
        drop(12, 4, 2);
        drop(11, 0, 3);
        // The 6 lands on (12,1); the test expects three cleared entries, the first {12,1,2,2} and
        // the second with 3 in its last field.
        Vector cleared = board.resolveChains(special(11, 1, 6), new Vector(), colours, groups);
        assertEquals(3, cleared.size());
        assertArrayEquals(new int[] {12, 1, 2, 2}, (int[]) cleared.elementAt(0));
        assertEquals(3, ((int[]) cleared.elementAt(1))[3]);
        assertEquals(0, colours[12][2]);
        // (12,4) is cut off from the other colour-2 cells by the empty (12,3), so it stays, as
        // does the colour-3 cell (11,0).
        assertEquals(2, colours[12][4]);
        assertEquals(3, colours[11][0]);
        assertEquals(0, colours[11][1]);
    }

    @Test
    public void aNineClearsEveryCellOfTheColourBelowIt() {
        drop(12, 0, 4);
        drop(12, 6, 4);
        drop(12, 3, 1);
        drop(10, 0, 1);
        // The 9 at (11,0) sits on colour 4, so (12,6) is cleared too, far away; colour-1 cells
        // stay.
        Vector cleared = board.resolveChains(special(11, 0, 9), new Vector(), colours, groups);
        assertEquals(2, cleared.size());
        assertEquals(0, colours[12][6]);
        assertEquals(1, colours[12][3]);
        assertEquals(1, colours[10][0]);
        drop(12, 5, 2);
        drop(12, 7, 3);
        Vector nines = special(11, 5, 9);
        nines.addElement(new byte[] {11, 7, 9});
        // Two 9s over colours 2 and 3 each clear their own colour, two entries in all.
        assertEquals(2, board.resolveChains(nines, new Vector(), colours, groups).size());
        assertEquals(0, colours[12][7]);
    }

    @Test
    public void aSpecialWithNothingToChainWaitsAndFiresWhenItsColourArrives() {
        // With no neighbour, the 7 stays on the board with group -1, so grouping skips it.
        assertEquals(0, board.resolveChains(special(12, 0, 7), new Vector(), colours, groups).size());
        assertEquals(7, colours[12][0]);
        assertEquals(-1, groups[12][0]);
        drop(12, 1, 3);
        // Once colour 3 is dropped beside it, computeMoves fires the 7 and clears both cells.
        Vector cleared = board.computeMoves(new Vector(), colours, groups);
        assertEquals(1, cleared.size());
        assertEquals(0, colours[12][1]);
        assertEquals(0, colours[12][0]);
    }
}
