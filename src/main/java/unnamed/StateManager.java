/*
 * Keeps a static state machine for the screens, plus small record-store persistence. switchState
 * records the outgoing id through commitState, then builds or reuses the screen for the new id.
 * Pause and menu screens keep the interrupted screen in previousScreen, which resumeState
 * restores. Cleared stages are kept as a digit string in the "snap" store and the player id in
 * "player", each written as one UTF record and read back from record 1.
 */
package unnamed;

import AlnoZa.TESquare;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * game state manager, responsible for flow controller
 */

public final class StateManager {

    private static Actor currentScreen = null;
    public static Actor previousScreen = null;
    
    //hosting midlet
    public static TESquare midlet = null;
    public static boolean saving = false;

    /**
     * -1 means no player; readPlayer fills it from the store, setPlayer sets it in memory only,
     * and deleteSnapshot resets it.
     */
    public static int playerId = -1;
    
    /**
     * Starts at -1, which matches no state constant, so the first switch, even to
     * STATE_STAGE_SELECT (0), is not ignored.
     */
    private static byte stateId = -1;
    
    public static byte lastStateId = -1;
    public static boolean roundWon;
	public static boolean ready;

    /**
     * change the game state
     * @param newState new state
     */
    public static final void switchState(byte newState) {

        if (newState != stateId) {
            // Must run before stateId changes so lastStateId holds the outgoing state;
            // STAGE_SELECT relies on this to detect leaving the game.
            commitState();
            stateId = newState;

            switch (newState) {
                case STATE_MENU:
                    // Only the first interrupted screen is kept, so a menu opened from a pause or
                    // menu screen still returns to the original screen.
                    if (previousScreen == null) {
                        previousScreen = currentScreen;
                    }

                    currentScreen = new MenuScreen();
                    break;

                case STATE_PAUSE:
                    //If it is not the same screen continuously
                    if (stateId != lastStateId) {
                        previousScreen = currentScreen;
                        currentScreen = new PauseMenu();
                        System.gc();
                    }
                    break;

                // TITLE, INTRO, GAME and STAGE_SELECT reset the current screen, so one must
                // exist; the MIDlet enters SPLASH first.
                case STATE_TITLE:
                    currentScreen.reset();
                    currentScreen = new TitleScreen();
                    break;

                case STATE_INTRO:
                    currentScreen.reset();
                    currentScreen = new IntroScreen();
                    break;

                case STATE_GAME:
                    // enter runs before the outgoing screen's reset, and the shared game instance
                    // becomes current, so its board and sprite sheet are reused.
                    MainMenu.getInstance().enter();
                    currentScreen.reset();


                    currentScreen = MainMenu.getInstance();
                    break;

                case STATE_STAGE_SELECT:
                    currentScreen.reset();
                    // Leaving the game reloads the saved cleared stages and player id before stage
                    // select.
                    if (lastStateId == STATE_GAME) {
                         readSnapshot();
                         readPlayer();
                        }

                    currentScreen = new StageSelectScreen();
                    System.gc();
                    break;
                    
                case STATE_SPLASH:
                    currentScreen = new SplashScreen();
                    break;
            }
        }else{
            // Same-state switches are ignored, except that repeating STATE_MENU builds a fresh
            // menu without touching lastStateId.
            if (newState == StateManager.STATE_MENU) {
                if (previousScreen == null) {
                    previousScreen = currentScreen;
                }
                currentScreen = new MenuScreen();
                } 
        }
    }

    /**
     * get current state
     * @return state object
     */
    public static final Actor getState(){
    
        return currentScreen;
    }
    
    /**
     * Only ids 0 to 9, each stored as one digit in the snap string; clearing 3 after "12" stores
     * "123", and clearing 2 again keeps "12".
     */
    public static final void addClearedStage(int id){
    
        if (id < 0 || id > 9) {
            return;
        }
        
       
        System.out.println("addplayer: " + id);
        // Only a digit not yet in the string is appended, and the whole string is rewritten. The
        // in-memory clearedStages keeps its old value until readSnapshot, which runs when stage
        // select is entered from the game.
        if (ImageLoader.getInstance().clearedStages != null && ImageLoader.getInstance().clearedStages.indexOf(id+"") == -1) {
            writeRecord("snap", ImageLoader.getInstance().clearedStages + id + "");

        } else if (ImageLoader.getInstance().clearedStages == null) {
            writeRecord("snap", id + "");
            }
        
   
    }
    public static final void deleteSnapshot(){
        
        RecordStore rs = null;
        playerId = -1;
        try {
            // Opened without create only to test that the store exists. It must be closed before
            // deleteRecordStore, and a missing store ends in the swallowed exception. The "player"
            // record is left in place.
            rs = RecordStore.openRecordStore("snap",false);
            rs.closeRecordStore();
            RecordStore.deleteRecordStore("snap");
        } catch (Exception e) {
        }
    }
   

    public static final void savePlayer(int id){
        
        writeRecord("player", id + "");
    }

    /**
     * Write data
     * @param recordName Record name
     * @param value Data that needs to be written
     */
    private static void writeRecord(String recordName, String value) {
        RecordStore rs = null;
        //delete
		try {
		    // Deleting and recreating the store makes the new value the only record, with id 1,
		    // which is what readSnapshot and readPlayer fetch.
		    rs = RecordStore.openRecordStore(recordName, false);
		    rs.closeRecordStore();
		    RecordStore.deleteRecordStore(recordName);
		} catch (Exception e) {}
        try {

            rs = RecordStore.openRecordStore(recordName, true);
			
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            dos.writeUTF(value);

            byte[] b = baos.toByteArray();
            rs.addRecord(b, 0, b.length);

            dos.close();
            baos.close();
            rs.closeRecordStore();
        } catch (Exception e) {
            try {
                rs.closeRecordStore();
            } catch (Exception ex) {}
        }
    }

    /**
     * Read game snapshot
     */
    public static final String readSnapshot() {
        String str =null;
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("snap", false);
            ByteArrayInputStream bais = new ByteArrayInputStream(rs.getRecord(1));
            DataInputStream dis = new DataInputStream(bais);

            str=dis.readUTF();

            dis.close();
            bais.close();
            rs.closeRecordStore();
            rs = null;
        } catch (Exception e) {
            try {
                rs.closeRecordStore();
            } catch (Exception ex) {}
        }
        // On any failure, such as no "snap" store, str stays null and clearedStages becomes null,
        // which snapLength reports as 0.
        ImageLoader.getInstance().clearedStages = str;
        return  str;
    }

    public static final void readPlayer(){
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("player", false);
            ByteArrayInputStream bais = new ByteArrayInputStream(rs.getRecord(1));
            DataInputStream dis = new DataInputStream(bais);

            // Parsed as a decimal int; on failure playerId keeps its previous value.
            playerId = Integer.valueOf(dis.readUTF()).intValue();

            dis.close();
            bais.close();
            rs.closeRecordStore();
            rs = null;
        } catch (Exception e) {
            try {
                rs.closeRecordStore();
            } catch (Exception ex) {}
        }
        
    }  

    /**
     * true returns to the state before the pause; false picks it from PauseMenu.lastScreen
     * (STATE_GAME or STATE_TITLE, else unchanged). lastStateId becomes STATE_PAUSE in both cases.
     */
    public static final void resumeState(boolean flag) {
        // The pause or menu screen releases its resources before the stored screen comes back.
        currentScreen.reset();
        if (flag) {
            stateId = lastStateId;
            lastStateId = STATE_PAUSE;
        }else {

            if (PauseMenu.lastScreen == STATE_GAME) {
                stateId = STATE_GAME;
            }else if (PauseMenu.lastScreen == STATE_TITLE) {
                stateId = STATE_TITLE;
            }
            lastStateId = STATE_PAUSE;

        }
       // Falls back to a new title screen when nothing was interrupted; previousScreen is then
       // cleared so the next pause or menu captures afresh.
       currentScreen =previousScreen;
       if(currentScreen == null){
         currentScreen =new TitleScreen();
        }

        previousScreen = null;

    }

    /**
     * save current state
     */
    public static final void commitState() {
        lastStateId = stateId;
    }
    
    public static final int snapLength(){
    
        if (ImageLoader.getInstance().clearedStages == null) {
            return 0;
        }else {
            return ImageLoader.getInstance().clearedStages.length();
        }
        
    }
    
    //for continue
    public static final void setPlayer(int id,boolean won){
    
        // Memory only; savePlayer is what writes the "player" record.
        playerId=id;
        roundWon=won;
        
    
    }
   
    /**
     * These ids are compared against PauseMenu.lastScreen and lastStateId, and all differ from the
     * -1 start value.
     */
    public static final byte STATE_MENU = 5;
    public static final byte STATE_PAUSE = 3;
    public static final byte STATE_TITLE = 1;
    public static final byte STATE_INTRO = 4;
    public static final byte STATE_GAME = 2;
    public static final byte STATE_STAGE_SELECT = 0;
    public static final byte STATE_SPLASH = 6;
    
}
