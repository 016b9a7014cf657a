/*
 * Runs the in-game screen as one shared instance. The constructor splits the loaded images into a
 * SpriteSheet and builds an 8 by 13 GameBoard. enter picks the two portraits and resets or
 * restarts the board. tick applies the input flags set by the key handlers, then updates the
 * board. StateManager calls enter before making this the current screen, and calls reset when
 * leaving it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * in-game screen
 */
public final class MainMenu extends Actor {
    
    private Image background;
    private SpriteSheet tiles;
    private GameBoard board;
    private MovingSprite pair[];
    /**
     * Set by keyPressed and keyReleased, and consumed once per tick by applyInput and resetBoost.
     */
    private boolean moveLeft, moveRight, speedUp, rotateRequested, releaseBoost;
    private ImageLoader data=ImageLoader.getInstance();

    public static int playerFrame ,opponentFrame;
    
    //set once the board has been reset the first time
    private byte phase;
    
    
    //singleton
    private static MainMenu instance;
    private MainMenu(){
        loadImages();
        board = new GameBoard(data.sqImage, 8, 13, 128, 128);

    }
    public static final MainMenu getInstance(){
    
        if (instance == null) {
            instance = new MainMenu();
        }
        
        
        return instance;
    }
    
    public final void restart() {

        initPair();
    }

    /**
     * board.movers is assigned before createObjects, so createObjects runs with the new pair in
     * place.
     */
    private void initPair() {
        pair = new MovingSprite[2];
        pair[0] = new MovingSprite(board);
        pair[1] = new MovingSprite(board);
        board.movers = pair;
        board.createObjects();
    }

    public final void enter(){
         //portraits
        
        playerFrame=portraitFrame(StageSelectScreen.chosenPlayer);
        // Both indices pass through portraitFrame before use as frame indices of row 0.
        opponentFrame=portraitFrame(StageSelectScreen.battleStage);
        
        try {

            // Loaded only when null, and reset clears it, so each entry after a reset reloads it;
            // a failed load is ignored and leaves it null.
            if (background==null){
                background= ResourceLoader.loadPng("gb");
               }
        } catch (Exception e) {}
      //init
        if (phase == 0) {
            phase = (byte) 1;
                board.reset();
            }else{
            board.restart();

            }
    }
 
    public final void render(Graphics g) {
        g.drawImage(background, 0, 0, 0);
        
        tiles.drawFrame(g, 0, playerFrame, 83, 6);
        tiles.drawFrame(g, 0, opponentFrame, 83, 86);

        //Time 
        drawNumber(g, board.getRemainingTime(), 89, 48, 2);
       //points
        drawNumber(g, board.score, 89, 60, 0);
        //Target score
        drawNumber(g, board.targetScore, 89, 72, 1);
        
        board.paint(g);
    }
    public final void tick() {
        // Input is applied before the board update and the boost is cleared after it, so a
        // released fast-drop key still gives one last tick at speed 8.
        applyInput();
        board.update();
        resetBoost();
    }
    
    public final void keyPressed(int key) {

       // While board.state is 3 or 2, any key leaves the game, storing chosenPlayer as playerId
       // first.
       if (board.state == 3) {
            // State 3 stores roundWon false and leaves for stage select; state 2 stores true and
            // leaves for the intro.
            StateManager.setPlayer(StageSelectScreen.chosenPlayer, false);
           StateManager.switchState(StateManager.STATE_STAGE_SELECT);
                return;
        
        }else  if (board.state == 2) {
            StateManager.setPlayer(StageSelectScreen.chosenPlayer, true);

            StateManager.switchState(StateManager.STATE_INTRO);
            
                return;
        
        }
        // Codes -3 and -4 move sideways, -2 starts the fast drop, -5 requests a rotation and -6
        // opens the pause menu; other keys do nothing.
        switch (key) {
                case -3:
                    moveLeft=true;
                    return;

                case -4:
                    moveRight=true;
                    return;

                case -2:
                    speedUp=true;
                    return;
                    
                case -5:
                    rotateRequested=true;
                    return;
                case -6:
                StateManager.switchState(StateManager.STATE_PAUSE);
                return;
            }
    }
    
    public final void keyReleased(int key) {
     switch (key) {
                case -2:
                    // Clearing speedUp is deferred to resetBoost at the end of the next tick.
                    releaseBoost=true;
                    return;

            }
    }

    private void loadImages() {
        tiles =new SpriteSheet(2);
        // bgImage is cut into a 5 by 2 grid of 32 by 32 frames, and gnImage into 10 by 3 frames of
        // 5 by 7. render uses index 0 for portraits and index 1 for digits. Each source image is
        // nulled after splitting to free memory.
        tiles.addFrames(data.sprites = SpriteSheet.splitImage(data.bgImage,0, 0, 5, 2, 32, 32), 0);
        data.bgImage=null;
        System.gc();
        tiles.addFrames(SpriteSheet.splitImage(data.gnImage,0, 0, 10, 3, 5, 7), 0);
        data.gnImage=null;
        System.gc();
    }
    
    private void applyInput() {

        // Every tick starts from a plain fall of 1 with no sideways speed; at most one action then
        // applies, checked in the order fast drop, left, right, rotate.
        pair[0].speedY = 1;
        pair[1].speedY = 1 ;
       
        pair[0].speedX = 0;
        pair[1].speedX = 0 ;
        if (speedUp) {
            pair[0].speedY = 8;
            pair[1].speedY = 8 ;
            // Returning here leaves any pending move or rotate flag set, so it takes effect on the
            // first tick after the fast drop ends.
            return;
        }
        
        if (moveLeft) {
            // Sideways speed scales with the board level: at level 2 the pair moves 16 for that
            // single tick, since the flag is cleared.
            pair[0].speedX = -8*board.level;
            pair[1].speedX = -8*board.level;
            moveLeft = false;
            return;
        }
        
        if (moveRight) {
            pair[0].speedX = 8*board.level;
            pair[1].speedX = 8*board.level;
            moveRight = false;
            return;
        }
        
        if (rotateRequested) {
            rotatePair();
            rotateRequested = false;
        }
    }
    private void resetBoost() {
        if (releaseBoost) {
            speedUp = false;
            releaseBoost = false;
        }
    }


    //rotates the second piece a quarter turn around the first one
    private void rotatePair() {
       int x1 = pair[0].x;
        int y1 = pair[0].y;
        int x2 = pair[1].x;
        int y2 = pair[1].y;

        // New position is (x1 + (y1 - y2), y1 + (x2 - x1)); with the first piece at (10,10),
        // (20,10) goes to (10,20). tryMoveTo decides whether it moves.
        pair[1].tryMoveTo(x1 + y1 - y2  , x2 + y1 - x1 );
        board.tickBlink();
    }
    /**
     * digitRow picks digit row 0 to 2, and each digit is 5 pixels wide. Negative values draw as 0.
     * For digitRow=0, 105 draws frames 0, 9, 4.
     */
    private void drawNumber(Graphics g,int score, int startX, int startY,int digitRow) {
        
        if(score<0){
            score=0;
        }
        int drawX = startX;
            // Each decimal digit is parsed back to an int to pick its frame; with digitRow 2, the
            // digit 3 uses frame 22 and 0 uses frame 29.
            String s = Integer.toString(score);
          
            for (int i = 0; i < s.length(); i++) {
                String c = s.substring(i, i + 1);
                int num = Integer.parseInt(c);
            //0 is stored after 9 in each digit row
            if (num==0) {
                tiles.drawFrame(g, 1,9+10*digitRow, drawX, startY);
                drawX += 5;
                }else{
                tiles.drawFrame(g, 1, (num-1)+10*digitRow, drawX, startY);
                drawX += 5;            
                }
           }
    }

    private int portraitFrame(int original){
    int result=0;
    
    // Keeps 0 to 3, maps 4 to 5 and 5 to 8 up by one (6 becomes 7), and keeps everything else, so
    // no input yields frame 4.
    if (original>4 && original<9) {
        result = original + 1;
    }else if(original==4){
        result=5;
    }else{
        result=original;
    }
    
    
    return  result;
    }
    public final void reset() {
       
       // Frees the background and board contents when the game is left; the instance itself stays
       // for the next enter.
       background = null;
        board.clearAll();
        
        System.gc();
    }

    
}
