/*
 * Tests BoardLogic's attacks on the round's board inside the emulator. Each test lays cells in
 * board.grid, sets pendingAction to an attack code and runs it, then drives tickTimers or update
 * until the effect is undone. The checks compare the shown cells with the values the attack kept
 * in savedValues, so the order is: lay cells, attack, tick, check.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The opponents' nine attacks, codes 100 to 108, and the timers that undo them. */
@RunWith(Emulated.class)
public class BoardLogicTest {

    /**
     * Runs one attack at once and requires runPendingAction to consume it, leaving pendingAction
     * at -1 so that a later attack is not run twice.
     */
    private static void attack(BoardLogic logic, int code) {
        logic.pendingAction = (byte) code;
        logic.runPendingAction();
        assertEquals(-1, logic.pendingAction);
    }

    /**
     * Each tickTimers call counts down the attack timers once, so tick(logic, 6) is six steps of
     * every running timer.
     */
    private static void tick(BoardLogic logic, int times) {
        for (int i = 0; i < times; i++) {
            logic.tickTimers();
        }
    }

    @Test
    public void theStageAttackComesOnItsTimerAndFrozenCellsThawAfterSixTicks() throws Exception {
        GameBoard board = Play.board();
        BoardLogic logic = new BoardLogic(board);
        // With actionIndex 4 the test expects the timed attack to be 104 and to come on the 800th
        // update, not the 799th.
        logic.actionIndex = 4;
        for (int i = 0; i < 799; i++) {
            logic.update();
        }
        assertEquals(-1, logic.pendingAction);
        logic.update();
        assertEquals(104, logic.pendingAction);
        assertTrue(board.alertShown);
        // The cells are laid after the alert but before the attack runs, so the attack finds them
        // in place.
        board.grid[12][0] = 1;
        board.grid[12][3] = 2;
        logic.runPendingAction();
        assertTrue(board.warningShown);
        assertEquals(104, board.grid[12][0]);
        assertEquals(2, board.savedValues[12][3]);
        // Five ticks leave (12,3) still frozen at 104, and the sixth thaws both cells back to
        // their old values 1 and 2.
        tick(logic, 5);
        assertEquals(104, board.grid[12][3]);
        tick(logic, 1);
        assertEquals(1, board.grid[12][0]);
        assertEquals(2, board.grid[12][3]);
    }

    @Test
    public void aRaisedFloorSinksBackWhenItsTimerRunsOut() throws Exception {
        GameBoard board = Play.board();
        BoardLogic logic = new BoardLogic(board);
        // With 2 in the bottom cell of column 3, code 101 is expected to lift that 2 into row 11
        // and leave 101 in row 12; five ticks put it back and empty row 11.
        board.grid[12][3] = 2;
        attack(logic, 101);
        assertEquals(2, board.grid[11][3]);
        assertEquals(101, board.grid[12][3]);
        tick(logic, 5);
        assertEquals(2, board.grid[12][3]);
        assertEquals(0, board.grid[11][3]);
    }

    @Test
    public void blocksCoverCellsAndGiveThemBack() throws Exception {
        GameBoard board = Play.board();
        BoardLogic logic = new BoardLogic(board);
        for (int r = 5; r < 13; r++) {
            for (int c = 0; c < 8; c++) {
                // Colours 1 to 4 from (r + c) % 4 + 1 fill rows 5 to 12, e.g. (5,0) gets 2 and
                // (5,3) gets 1, so every covered cell's colour can be checked later.
                board.grid[r][c] = (byte) ((r + c) % 4 + 1);
            }
        }
        attack(logic, 102);
        int covered = 0;
        for (int r = 5; r < 13; r++) {
            for (int c = 0; c < 8; c++) {
                covered += board.grid[r][c] == 102 ? 1 : 0;
            }
        }
        assertEquals(4, covered);
        tick(logic, 5);
        for (int r = 5; r < 13; r++) {
            for (int c = 0; c < 8; c++) {
                // After five ticks every cell must hold its first colour again, and groupsReleased
                // must be set.
                assertEquals((r + c) % 4 + 1, board.grid[r][c]);
            }
        }
        assertTrue(logic.groupsReleased);
    }

    @Test
    public void aShuffleKeepsTheColoursItMoves() throws Exception {
        GameBoard board = Play.board();
        BoardLogic logic = new BoardLogic(board);
        int[] count = new int[5];
        for (int c = 0; c < 8; c++) {
            board.grid[12][c] = (byte) (c % 4 + 1);
        }
        attack(logic, 103);
        for (int c = 0; c < 8; c++) {
            count[board.grid[12][c]]++;
        }
        // The bottom row held 1,2,3,4,1,2,3,4; count is indexed by colour, so index 0 stays 0 and
        // each of colours 1 to 4 must still appear twice.
        assertArrayEquals(new int[] {0, 2, 2, 2, 2}, count);
    }

    @Test
    public void rowsDropInOrAreLaidAcross() throws Exception {
        GameBoard board = Play.board();
        BoardLogic logic = new BoardLogic(board);
        // The first 100 puts the board in phase 1 with eight falling cells, one for each column.
        attack(logic, 100);
        assertEquals(1, board.phase);
        assertEquals(8, board.fallingBoard.count);
        attack(logic, 100);
        attack(logic, 100);
        for (int i = 0; i < 5; i++) {
            board.randomPiece();
        }
        board.fallingBoard.clear();
        // Once the falling set is cleared, 108 is expected to lay a row that, after landing, reads
        // 1,2,3,4,1,2,3,4 across row 12.
        attack(logic, 108);
        Play.fall(board.fallingBoard);
        for (int c = 0; c < 8; c++) {
            assertEquals(c % 4 + 1, board.grid[12][c]);
        }
    }

    @Test
    public void shakingHighlightAndReversedControlsEndOnTheirTimers() throws Exception {
        GameBoard board = Play.board();
        BoardLogic logic = new BoardLogic(board);
        // Codes 105 to 107 run together: level becomes -1 at once, movers[0].special lasts four
        // ticks and clears on the fifth.
        attack(logic, 105);
        attack(logic, 106);
        attack(logic, 107);
        assertEquals(-1, board.level);
        tick(logic, 4);
        assertTrue(board.movers[0].special);
        tick(logic, 1);
        assertFalse(board.movers[0].special);
        // shakeOffset is still nonzero after 99 updates and 0 on the 100th, while level stays -1
        // until 200 updates have passed.
        for (int i = 0; i < 99; i++) {
            logic.update();
        }
        assertTrue(board.shakeOffset != 0);
        logic.update();
        assertEquals(0, board.shakeOffset);
        assertEquals(-1, board.level);
        for (int i = 0; i < 100; i++) {
            logic.update();
        }
        assertEquals(1, board.level);
    }
}
