/*
 * Checks how StateManager keeps cleared stages in the "snap" record and the player number in the
 * "player" record. The tests read each value back through StateManager and, for the snapshot,
 * straight from Play.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The "snap" and "player" record stores. */
@RunWith(Emulated.class)
public class StateManagerTest {

    @Test
    public void addClearedStageAppendsTheStageAndIgnoresOthers() throws Exception {
        Play.title();
        StateManager.addClearedStage(3);
        assertEquals("3", Play.record("snap"));
        assertEquals("3", StateManager.readSnapshot());
        StateManager.addClearedStage(5);
        assertEquals("35", Play.record("snap"));
        // Stages 3 and 5 each add one character, giving "35", but stage 10 adds nothing, so
        // snapLength stays 2.
        StateManager.addClearedStage(10);
        assertEquals("35", StateManager.readSnapshot());
        assertEquals(2, StateManager.snapLength());
        // A stage that is already recorded is not added again.
        StateManager.addClearedStage(3);
        assertEquals("35", Play.record("snap"));
    }

    @Test
    public void deleteSnapshotErasesTheSaveAndForgetsThePlayer() throws Exception {
        Play.title();
        Play.save("snap", "12");
        StateManager.playerId = 4;
        // Deleting also resets the in-memory playerId to -1.
        StateManager.deleteSnapshot();
        assertNull(Play.record("snap"));
        assertEquals(-1, StateManager.playerId);
        assertNull(StateManager.readSnapshot());
        assertEquals(0, StateManager.snapLength());
    }

    @Test
    public void readPlayerKeepsThePlayerWhenNothingIsSaved() throws Exception {
        StateManager.playerId = 2;
        // With nothing saved, readPlayer keeps the current value, 2.
        StateManager.readPlayer();
        assertEquals(2, StateManager.playerId);
        StateManager.savePlayer(5);
        StateManager.readPlayer();
        assertEquals(5, StateManager.playerId);
    }
}
