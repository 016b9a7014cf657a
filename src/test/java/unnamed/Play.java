package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * What a player does and sees, for tests that run inside the emulator through Emulated: the
 * current screen, key presses on the game's canvas, the saved records and the round's board.
 */
final class Play {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    private Play() {
    }

    static GameCanvas canvas() {
        return (GameCanvas) Display.getDisplay(StateManager.midlet).getCurrent();
    }

    /** Waits up to a minute for a screen of the given class, and returns it. */
    static Actor waitFor(Class screen) throws InterruptedException {
        for (int i = 0; i < 1200 && !screen.isInstance(StateManager.getState()); i++) {
            Thread.sleep(50);
        }
        assertScreen(screen);
        return StateManager.getState();
    }

    static void assertScreen(Class screen) {
        if (!screen.isInstance(StateManager.getState())) {
            throw new AssertionError("expected " + screen.getName() + " but was " + StateManager.getState());
        }
    }

    /** Waits up to a minute for a field of the object to hold the value. */
    static void waitField(Object owner, String name, Object value) throws Exception {
        for (int i = 0; i < 1200 && !value.equals(field(owner, name)); i++) {
            Thread.sleep(50);
        }
        if (!value.equals(field(owner, name))) {
            throw new AssertionError(name + " is " + field(owner, name) + ", not " + value);
        }
    }

    /** Presses and releases a key, then waits until the game loop has run two more frames. */
    static void press(int key) throws InterruptedException {
        GameCanvas canvas = canvas();
        canvas.keyPressed(key);
        canvas.keyReleased(key);
        for (int i = 0; i < 2; i++) {
            int frame = GameCanvas.frameCount;
            for (int wait = 0; wait < 1000 && frame == GameCanvas.frameCount; wait++) {
                Thread.sleep(5);
            }
        }
    }

    /** Plays from launch to the title menu, once the images are loaded. */
    static TitleScreen title() throws Exception {
        TitleScreen title = (TitleScreen) waitFor(TitleScreen.class);
        waitField(title, "loaded", Boolean.TRUE);
        return title;
    }

    /** Picks a title menu entry. */
    static void choose(int entry) throws Exception {
        title();
        for (int i = 0; i < entry; i++) {
            press(DOWN);
        }
        press(FIRE);
    }

    /** Waits until stage select takes keys. */
    static StageSelectScreen stageSelect() throws Exception {
        StageSelectScreen select = (StageSelectScreen) waitFor(StageSelectScreen.class);
        waitField(select, "ready", Boolean.TRUE);
        return select;
    }

    /** A new game from the title, through the story, to stage select. */
    static StageSelectScreen newGame() throws Exception {
        choose(0);
        TitleScreen title = (TitleScreen) StateManager.getState();
        for (int i = 0; i < 1200 && field(title, "helpText") == null; i++) {
            Thread.sleep(50);
        }
        press(FIRE);
        press(FIRE);
        return stageSelect();
    }

    /** From a fresh stage select: character 0 against opponent 1, until the round is played. */
    static GameBoard round() throws Exception {
        press(FIRE);
        press(RIGHT);
        press(FIRE);
        return playing();
    }

    /** The round's board, built while the title loads and idle until a round starts. */
    static GameBoard board() throws Exception {
        for (int i = 0; i < 1200 && !ImageLoader.loaded; i++) {
            Thread.sleep(50);
        }
        return (GameBoard) field(MainMenu.getInstance(), "board");
    }

    /** Waits for the round's board to leave its title animation. */
    static GameBoard playing() throws Exception {
        waitFor(MainMenu.class);
        GameBoard board = board();
        waitField(board, "state", new Byte((byte) 1));
        return board;
    }

    /**
     * Lays a 2x2 square of colour 1 in rows 11 and 12, columns 5 and 6, and drops a pair of colour
     * 1 over the chain piece 5 beside it, so that landing clears the square.
     */
    static void landChain(GameBoard board) throws Exception {
        for (int r = 11; r < 13; r++) {
            for (int c = 5; c < 7; c++) {
                board.grid[r][c] = 1;
                board.groupGrid[r][c] = 100;
            }
        }
        board.pendingRegions.addElement(new int[] {11, 5, 2, 2});
        board.movers[0].kind = 5;
        board.movers[1].kind = 1;
        board.movers[0].setPosition(39, 8);
        board.movers[1].setPosition(39, 0);
        canvas().keyPressed(DOWN);
        for (int i = 0; i < 200 && board.movers[0].moving; i++) {
            Thread.sleep(50);
        }
        canvas().keyReleased(DOWN);
    }

    /** Runs the falling cells until all have landed. */
    static void fall(FallingBoard falling) {
        for (int i = 0; i < 200 && falling.count != 0; i++) {
            falling.update();
        }
        if (falling.count != 0) {
            throw new AssertionError(falling.count + " cells still falling");
        }
    }

    static String record(String name) throws Exception {
        try {
            RecordStore rs = RecordStore.openRecordStore(name, false);
            byte[] data = rs.getRecord(1);
            rs.closeRecordStore();
            return new DataInputStream(new ByteArrayInputStream(data)).readUTF();
        } catch (RecordStoreNotFoundException e) {
            return null;
        }
    }

    static void save(String name, String value) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new DataOutputStream(bytes).writeUTF(value);
        RecordStore rs = RecordStore.openRecordStore(name, true);
        rs.addRecord(bytes.toByteArray(), 0, bytes.size());
        rs.closeRecordStore();
    }

    static Object field(Object owner, String name) throws Exception {
        return declared(owner, name).get(owner);
    }

    static void setField(Object owner, String name, Object value) throws Exception {
        declared(owner, name).set(owner, value);
    }

    private static Field declared(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
