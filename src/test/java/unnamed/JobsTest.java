/*
 * Plays the game end to end through Play: it waits for screens, presses keys on the canvas that
 * the running game loop handles, and reads private fields by reflection. Each test starts in a
 * fresh emulator, so the records written with Play.save before a title entry is chosen are what
 * the game reads. The tests follow the game's order of launch, title, menu entry, stage select and
 * round.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;

/** One test for each job in the game's list, played through the canvas as a player does. */
@RunWith(Emulated.class)
public class JobsTest {

    @Test
    public void launchShowsTheLogosThenTheTitleMenu() throws Exception {
        // The splash screen must have both logo images before the title comes up.
        Image[] logos = (Image[]) Play.field(Play.waitFor(SplashScreen.class), "logoImages");
        assertNotNull(logos[0]);
        assertNotNull(logos[1]);
        Play.title();
        // Once the title is loaded, six images are counted, and DOWN moves the selection to entry
        // 1.
        assertEquals(6, ImageLoader.loadedCount);
        Play.press(Play.DOWN);
        assertEquals(1, TitleScreen.selected);
    }

    @Test
    public void newGameErasesTheSaveAndTellsTheStory() throws Exception {
        // New Game must erase the saved "snap" record.
        Play.save("snap", "3");
        Play.choose(0);
        Play.press(Play.DOWN);
        // While the story text is shown, DOWN does not move the selection.
        assertEquals(0, TitleScreen.selected);
        TitleScreen title = (TitleScreen) StateManager.getState();
        Play.waitField(title, "helpText", "Nine rivals wait on the board. Drop the pairs, build squares of one colour"
            + " and clear them before the clock runs out.\n");
        assertNull(Play.record("snap"));
        Play.press(Play.FIRE);
        Play.press(Play.FIRE);
        StageSelectScreen select = Play.stageSelect();
        // Two FIREs pass the story, and stage select opens with no character chosen.
        assertEquals(Boolean.FALSE, Play.field(select, "playerChosen"));
    }

    @Test
    public void continueRestoresTheSavedCharacter() throws Exception {
        Play.save("player", "3");
        Play.choose(1);
        StageSelectScreen select = Play.stageSelect();
        assertEquals(3, StageSelectScreen.chosenPlayer);
        // The intro names Fighter 4 for the saved index 3, one more than the index.
        assertEquals("Fighter 4 is ready.", Play.field(select, "introText"));
    }

    @Test
    public void settingsShowTheHelpAndGoBack() throws Exception {
        TitleScreen title = Play.title();
        Play.choose(2);
        MenuScreen menu = (MenuScreen) Play.waitFor(MenuScreen.class);
        Play.press(Play.FIRE);
        Play.press(Play.DOWN);
        // One DOWN in the help scrolls it by 20.
        assertEquals(20, Play.field(menu, "helpScrollY"));
        assertTrue(((String) Play.field(menu, "helpText")).startsWith("Left and right move the pair"));
        Play.press(Play.FIRE);
        Play.press(Play.DOWN);
        // FIRE, DOWN and FIRE go back to the same title instance.
        Play.press(Play.FIRE);
        assertSame(title, StateManager.getState());
    }

    @Test
    public void aboutScrollsAndGoesBack() throws Exception {
        TitleScreen title = Play.title();
        Play.choose(3);
        MenuScreen about = (MenuScreen) Play.waitFor(MenuScreen.class);
        Play.press(Play.DOWN);
        Play.press(Play.DOWN);
        Play.press(Play.UP);
        // Two steps down and one up, one step net, leave the scroll at 10.
        assertEquals(10, Play.field(about, "aboutScrollY"));
        Play.press(Play.FIRE);
        assertSame(title, StateManager.getState());
    }

    @Test
    public void quitEndsTheMidlet() throws Exception {
        Play.choose(4);
        // Quitting ends the game, so the emulator's current MIDlet is no longer this one.
        assertNotSame(StateManager.midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void stageSelectSavesTheCharacterThenStartsTheRound() throws Exception {
        StageSelectScreen select = Play.newGame();
        Play.press(Play.FIRE);
        // The first FIRE saves character 0 to "player" as the text "0".
        assertEquals("0", Play.record("player"));
        assertEquals("Fighter 1 is ready.", Play.field(select, "introText"));
        Play.press(Play.RIGHT);
        Play.press(Play.FIRE);
        // RIGHT then FIRE picks opponent 1, named Rival 2, and the intro runs before MainMenu.
        assertEquals(1, StageSelectScreen.battleStage);
        assertEquals("Rival 2 steps up.", Play.field(select, "battleText"));
        Play.waitField(select, "introText", "Fighter 1 enters the board.");
        Play.waitFor(MainMenu.class);
    }

    @Test
    public void aRoundMovesTurnsClearsAndAttacks() throws Exception {
        Play.newGame();
        GameBoard board = Play.round();
        int clock = board.getRemainingTime();
        Play.press(Play.LEFT);
        // LEFT moves the lead piece 8 pixels.
        assertEquals(31, board.movers[0].x);
        Play.press(Play.FIRE);
        // FIRE turns the pair so that both pieces sit level.
        assertEquals(board.movers[0].y, board.movers[1].y);
        Play.landChain(board);
        // The chain clears the 2x2 square for 70 points.
        Play.waitField(board, "score", new Integer(70));
        Object scheduler = Play.field(board, "scheduler");
        // Setting the scheduler's tickCount to 799 brings on the timed attack, which must show the
        // alert and warning and put 101 at (12,0).
        Play.setField(scheduler, "tickCount", new Integer(799));
        Play.waitField(board, "alertShown", Boolean.TRUE);
        Play.waitField(board, "warningShown", Boolean.TRUE);
        assertEquals(101, board.grid[12][0]);
        assertTrue(board.getRemainingTime() < clock);
    }

    @Test
    public void winningRecordsTheStageAndRaisesTheTarget() throws Exception {
        Play.newGame();
        GameBoard board = Play.round();
        // One point short of the target, so the chain clear wins the round and state becomes 2.
        board.score = board.targetScore - 1;
        Play.landChain(board);
        Play.waitField(board, "state", new Byte((byte) 2));
        // Winning saves the cleared stage, 1, in "snap".
        assertEquals("1", Play.record("snap"));
        Play.press(Play.FIRE);
        IntroScreen hint = (IntroScreen) Play.waitFor(IntroScreen.class);
        assertTrue(((String) Play.field(hint, "hintText")).startsWith("Hint 1: "));
        // The hint fades in; once colorR reaches 0 it is drawn into a 128x128 image.
        Play.waitField(hint, "colorR", new Integer(0));
        Image shot = Image.createImage(128, 128);
        hint.render(shot.getGraphics());
        int[] nameRows = new int[128 * 15];
        shot.getRGB(nameRows, 0, 128, 0, 50, 128, 15);
        int lit = 0;
        for (int i = 0; i < nameRows.length; i++) {
            lit |= nameRows[i] & 0xFFFFFF;
        }
        // Some pixel in rows 50 to 64 must have a non-black colour, showing that the name rows
        // were drawn.
        assertTrue(lit != 0);
        Play.press(Play.FIRE);
        Play.press(Play.FIRE);
        StageSelectScreen select = Play.stageSelect();
        Play.press(Play.RIGHT);
        Play.press(Play.FIRE);
        // Picking the cleared stage again is refused and leaves battleStage at -1.
        assertEquals(-1, StageSelectScreen.battleStage);
        Play.press(Play.RIGHT);
        Play.press(Play.FIRE);
        assertEquals(2, StageSelectScreen.battleStage);
        // The next stage, 2, raises the target to 3000.
        assertEquals(3000, Play.playing().targetScore);
    }

    @Test
    public void losingGoesBackToStageSelectWithTheCharacter() throws Exception {
        Play.newGame();
        GameBoard board = Play.round();
        for (int r = 1; r < 13; r++) {
            // Colours 2 and 1 alternate up column 4 from row 1 to row 12, so nothing matches and
            // the stack ends the round with state 3.
            board.grid[r][4] = (byte) (r % 2 + 1);
        }
        Play.waitField(board, "state", new Byte((byte) 3));
        Play.press(Play.FIRE);
        StageSelectScreen select = Play.stageSelect();
        // After a loss the character stays chosen, still 0.
        assertEquals(Boolean.TRUE, Play.field(select, "playerChosen"));
        assertEquals(0, StageSelectScreen.chosenPlayer);
    }

    @Test
    public void theFinalStageOpensOnceTheOthersAreCleared() throws Exception {
        Play.save("player", "0");
        Play.save("snap", "01234567");
        Play.choose(1);
        StageSelectScreen select = Play.stageSelect();
        // With stages 0 to 7 in "snap", stage select opens on column 4 and picks stage 8.
        assertEquals(4, Play.field(select, "selectedCol"));
        Play.press(Play.FIRE);
        assertEquals(8, StageSelectScreen.battleStage);
        GameBoard board = Play.playing();
        board.score = board.targetScore - 1;
        Play.landChain(board);
        Play.waitField(board, "state", new Byte((byte) 2));
        // Winning stage 8 appends 8 to the record.
        assertEquals("012345678", Play.record("snap"));
        Play.press(Play.FIRE);
        Play.waitFor(IntroScreen.class);
        Play.press(Play.FIRE);
        Play.press(Play.FIRE);
        select = Play.stageSelect();
        Play.press(Play.RIGHT);
        // After that, RIGHT moves to column 1.
        assertEquals(1, Play.field(select, "selectedCol"));
    }

    @Test
    public void pauseResumesOrLeavesForTheTitle() throws Exception {
        StageSelectScreen select = Play.newGame();
        Play.press(Play.LEFT_SOFT);
        // LEFT_SOFT opens the pause menu, and FIRE on its first entry returns to the same stage
        // select.
        Play.assertScreen(PauseMenu.class);
        Play.press(Play.FIRE);
        assertSame(select, StateManager.getState());
        Play.press(Play.LEFT_SOFT);
        Play.press(Play.DOWN);
        Play.press(Play.FIRE);
        // The second entry opens a MenuScreen, and RIGHT_SOFT leaves it.
        Play.assertScreen(MenuScreen.class);
        Play.press(Play.RIGHT_SOFT);
        assertSame(select, StateManager.getState());
        Play.press(Play.LEFT_SOFT);
        for (int i = 0; i < 3; i++) {
            Play.press(Play.DOWN);
        }
        Play.press(Play.FIRE);
        // The fourth entry also returns to stage select.
        assertSame(select, StateManager.getState());
        ((AlnoZa.TESquare) StateManager.midlet).pauseApp();
        // pauseApp from outside must open the pause menu too, and its third entry leads to the
        // title.
        Play.assertScreen(PauseMenu.class);
        Play.press(Play.DOWN);
        Play.press(Play.DOWN);
        Play.press(Play.FIRE);
        Play.waitFor(TitleScreen.class);
    }
}
