/*
 * Tests MovingSprite moving against the board's grid. The fourth argument of setup is the step
 * added to y on each update (1 takes y from 10 to 11, and 8 takes it from 90 to 98). update
 * applies speedX and the drop together, undoing a side step into a filled cell while keeping the
 * drop. tryMoveTo takes both coordinates or neither.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

/** A piece's steps and turns against the board's grid, whose cell (row, col) starts at (7 + 8 col, 10 + 8 row). */
@RunWith(Emulated.class)
public class MovingSpriteTest {

    @Test
    public void aBlockedSideStepIsUndoneWhileTheDropGoesOn() throws Exception {
        GameBoard board = Play.board();
        board.grid[0][3] = 2;
        MovingSprite piece = new MovingSprite(board);
        // x 39 is column 4; speedX -8 would reach column 3, where (0,3) is filled.
        piece.setup(39, 10, (byte) 1, 1, 1);
        piece.speedX = -8;
        piece.update();
        // The side step is undone while the drop goes on, from y 10 to 11.
        assertEquals(39, piece.x);
        assertEquals(11, piece.y);
        piece.speedX = 8;
        piece.update();
        assertEquals(47, piece.x);
        assertEquals(12, piece.y);
        assertTrue(piece.moving);
    }

    @Test
    public void landingSnapsToTheRowAboveAndStops() throws Exception {
        GameBoard board = Play.board();
        board.grid[12][4] = 2;
        MovingSprite piece = new MovingSprite(board);
        // Cell (12,4) starts at y 106; a drop of 8 from 90 reaches 98, the top of row 11.
        piece.setup(39, 90, (byte) 1, 8, 1);
        piece.update();
        assertEquals(98, piece.y);
        assertTrue(piece.moving);
        piece.update();
        assertEquals(98, piece.y);
        // Another step would overlap row 12, so y stays 98 and the piece stops.
        assertFalse(piece.moving);
    }

    @Test
    public void aTurnIntoAWallOrCellIsRefusedWhole() throws Exception {
        GameBoard board = Play.board();
        board.grid[5][5] = 3;
        MovingSprite piece = new MovingSprite(board);
        piece.setup(63, 50, (byte) 1, 1, 1);
        // x 71 is column 8, past the eight columns, so the move is refused whole.
        piece.tryMoveTo(71, 42);
        assertEquals(63, piece.x);
        assertEquals(50, piece.y);
        piece.tryMoveTo(55, 42);
        assertEquals(55, piece.x);
        assertEquals(42, piece.y);
        // (47, 50) is column 5, row 5, the filled cell, so the piece stays at (55, 42).
        piece.tryMoveTo(47, 50);
        assertEquals(55, piece.x);
        assertEquals(42, piece.y);
    }
}
