/*
 * Runs the game's display. A background thread repaints at the pace of Screen.frameDelay. Each
 * paint lazily builds the object for the current Screen.state, draws it into an off-screen buffer,
 * then copies that buffer to the display with the touch overlay on top. When Screen.state changes,
 * the next paint first drops the object tied to the previous screen id. Key events are translated
 * with getGameAction and Screen.mapKey and dispatched by Screen.state to the matching object,
 * while pointer events go to the touch overlay; screens switch by writing Screen.state, which the
 * canvas picks up on its next paint.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main canvas. It owns the back buffer and the frame loop, and routes painting and keys to
 * whichever screen Screen.state selects.
 */
public final class GameCanvas extends Canvas implements Runnable
{
    /**
     * Draws over each finished frame and receives every pointer event.
     */
    private GamepadOverlay touchHandler;
    private TitleScreen titleScreen;
    private CommandRouter soundPrompt;
    private HelpScreen helpScreen;
    private OptionsPanel settingsScreen;
    private GameOverScreen gameOverScreen;
    private Image backBuffer;
    private Graphics backGraphics;
    private MainMenu mainMenu;
    private BattleScreen stageScreen;
    private CityWarScreen gameScreen;
    /**
     * The screen id painted last frame. A difference from Screen.state means the screen changed
     * since then.
     */
    private int screenState=Screen.state;
    /**
     * Read only when a BattleScreen is built, so a new value takes effect the next time id 27 is
     * entered after the old battle screen was dropped.
     */
    static int stage;
    private StoryScreen storyScreen;
    private Thread frameLoop;
    public GameCanvas()
    {
        touchHandler = new GamepadOverlay();
        this.setFullScreenMode(true);
        // The buffer size is fixed here, so Screen.screenWidth and Screen.screenHeight must be set
        // before the canvas is created.
        backBuffer = Image.createImage(Screen.screenWidth,Screen.screenHeight);
        backGraphics = backBuffer.getGraphics();
    }
    protected final void paint(Graphics g)
    {
        // Clip and font are reset every frame because screen painters draw on this shared Graphics
        // and can change them, as ShopPanel does with its clip.
        backGraphics.setClip(0,0,Screen.screenWidth,Screen.screenHeight);
        backGraphics.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
        if(screenState!=Screen.state)
        {
            // prevState holds the new screen id, while screenState still holds the old one, which
            // the switch below uses to choose what to drop.
            byte prevState = Screen.state;
            // Only the outgoing screen's object is dropped, and those with a release method free
            // their images first; ids without a case drop nothing, and the main menu is handled
            // only inside case 23 of the drawing switch.
            switch(this.screenState)
            {
                case 1:
                    if(titleScreen!=null)
                    {
                        titleScreen.releaseImages();
                        titleScreen = null;
                    }
                break;
                case 23:
                    if(gameScreen!=null)
                    {
                        gameScreen.releaseImages();
                        gameScreen = null;
                    }
                break;
                case 27:
                    if(stageScreen!=null)
                    {
                        stageScreen.reset();
                        stageScreen = null;
                    }
                break;
                case 9:
                    if(gameOverScreen!=null)
                    {
                        gameOverScreen = null;
                    }
                break;
                case 22:
                    if(storyScreen!=null)
                    {
                        storyScreen = null;
                    }
                break;
                case 0:
                    if(soundPrompt!=null)
                    {
                        soundPrompt = null;
                    }
                    break;
                case 5:
                    if(settingsScreen!=null)
                    {
                        settingsScreen = null;
                    }
                break;
                case 6:
                case 7:
                    if(helpScreen !=null)
                    {
                        helpScreen.release();
                        helpScreen = null;
                    }
                    break;
            }
            screenState = prevState;
        }
        // Each object is created on the first paint after its id becomes current, so a newly
        // entered screen starts with a fresh object.
        switch (screenState)
        {
            case 5:
                if(settingsScreen==null)settingsScreen=new OptionsPanel();
                settingsScreen.paint(backGraphics);
            break;
            case 1:
                if(titleScreen==null)titleScreen=new TitleScreen();
                    titleScreen.paint(backGraphics);
                break;
            case 0:
                // The sound prompt object only receives keys; its text is drawn here directly.
                if(soundPrompt==null)soundPrompt=new CommandRouter();
                backGraphics.setColor(0);
                backGraphics.fillRect(0,0,Screen.screenWidth,Screen.screenHeight);
                backGraphics.setColor(16777215);
                backGraphics.drawString("是否开启音乐",Screen.screenWidth>>1,Screen.screenHeight>>1, 33);
                backGraphics.drawString("是",2,Screen.screenHeight-4,36);
                backGraphics.drawString("否",Screen.screenWidth-2,Screen.screenHeight-4,40);
                break;
            case 9:
                // As with the prompt, the game-over text is drawn here and the object exists only
                // so keyPressed will act on it.
                if(gameOverScreen==null)gameOverScreen=new GameOverScreen();
                backGraphics.setColor(0);
                backGraphics.fillRect(0,0,Screen.screenWidth,Screen.screenHeight);
                backGraphics.setColor(16777215);
                backGraphics.drawString("阵亡",Screen.screenWidth/2,50,33);
                backGraphics.drawString("游戏结束",Screen.screenWidth/2,Screen.screenHeight/2,17);
                backGraphics.drawString("按任意键返回",Screen.screenWidth/2,Screen.screenHeight-5,33);
                break;
            case 23:
                if(gameScreen==null)gameScreen=new CityWarScreen();
                // While the city screen is not hidden the overlay menu is freed; while hidden, the
                // menu is drawn over it and, once its slide reports done, hidden is cleared so the
                // menu is released on the following frame.
                if(!gameScreen.hidden)
                {
                    if(mainMenu!=null)
                    {
                        mainMenu.release();
                        mainMenu=null;
                    }
                }
                gameScreen.paint(backGraphics);
                if(gameScreen!=null && gameScreen.hidden)
                {
                    if(mainMenu==null)mainMenu=new MainMenu();
                    mainMenu.paint(backGraphics);
                    if(mainMenu.slideDone)gameScreen.hidden=false;
                }
                break;
            case 6:
                // Ids 6 and 7 share one helpScreen field, built with true for 6 and false for 7;
                // moving between them drops it through the shared release case.
                if(helpScreen ==null)helpScreen =new HelpScreen(true,0);
                helpScreen.paint(backGraphics);
                break;
            case 7:
                if(helpScreen ==null)helpScreen =new HelpScreen(false,0);
                helpScreen.paint(backGraphics);
                break;
            case 27:
                if(stageScreen==null)stageScreen =new BattleScreen(stage);
                stageScreen.paint(backGraphics);
                break;
            case 22:
                if(storyScreen==null)storyScreen=new StoryScreen();
                storyScreen.render(backGraphics);
                break;
        }
        backGraphics.setClip(0,0,Screen.screenWidth,Screen.screenHeight);
        backGraphics.setColor(16777215);
        // The buffer is copied at (200,20) with anchor 20, the top-left anchor, and the overlay is
        // then drawn straight onto the display graphics so it sits above the frame.
        g.drawImage(backBuffer,200,20,20);
        touchHandler.paint(g);
    }
    public final void keyPressed(int keyCode)
    {
        Screen.lastKey=keyCode;
        int gameAreaKey = this.getGameAction(keyCode);
        // Keys are routed by Screen.state, not by screenState. A screen whose object is not
        // built yet (not painted since the switch) gets no keys.
        switch(Screen.state)
        {
            case 1:
                if(titleScreen!=null)
                {
                    titleScreen.keyPressed(Screen.mapKey(gameAreaKey));
                }
                break;
            case 0:
                if(soundPrompt!=null)
                {
                    soundPrompt.keyPressed(Screen.mapKey(gameAreaKey));
                }
                break;
            case 5:
                if(settingsScreen!=null)
                {
                    settingsScreen.keyPressed(Screen.mapKey(gameAreaKey));
                }
                break;
            case 6:
            case 7:
                if(helpScreen !=null)
                {
                    helpScreen.onKey(Screen.mapKey(gameAreaKey));
                }
            break;
            case 27:
                if(stageScreen!=null)
                {
                    stageScreen.keyPressed(Screen.mapKey(gameAreaKey));
                }
                break;
            case 9:
                if(gameOverScreen!=null)
                {
                    Screen.mapKey(gameAreaKey);
                    // Any key on the game-over screen sets the title id 1; the title object is
                    // built on the next paint.
                    Screen.state = 1;
                }
                break;
            case 22:
                if(storyScreen!=null)
                {
                    Screen.mapKey(gameAreaKey);
                    storyScreen.dismiss();
                } break;
            case 23:
            // Id 2 shares the city screen's routing, and the overlay menu receives the same key
            // after the city screen, when both exist.
            case 2:
                if(gameScreen!=null)
                {
                    gameScreen.onKeyPressed(Screen.mapKey(gameAreaKey));
                    if(mainMenu!=null)
                    {
                        mainMenu.onKeyPressed(Screen.mapKey(gameAreaKey));
                    }
                }
                break;
        }
    }
    public final void keyReleased(int keyCode)
    {
        System.out.println(keyCode);
        Screen.lastKey = keyCode;
        int gameAreaKey = this.getGameAction(keyCode);
        switch(Screen.state)
        {
            case 1:
                if(titleScreen!=null)
                {
                    titleScreen.keyReleased(Screen.mapKey(gameAreaKey));
                }
            break;
            case 0:
                if(soundPrompt!=null)
                {
                    soundPrompt.keyPressed(Screen.mapKey(gameAreaKey));
                }
                break;
            case 5:
                if(settingsScreen!=null)
                {
                    settingsScreen.keyReleased(Screen.mapKey(gameAreaKey));
                }
                break;
            case 6:
            case 7:
                if(helpScreen !=null)
                {
                    helpScreen.onKeyRelease(Screen.mapKey(gameAreaKey));
                }
                break;
            case 27:
                if(stageScreen!=null)
                {
                    stageScreen.keyReleased(Screen.mapKey(gameAreaKey));
                }
                break;
            case 9:
            // The game-over and story screens act on presses only.
            case 22: break;
            case 23:
            case 2:
                if(gameScreen!=null)
                {
                    gameScreen.onKeyReleased(Screen.mapKey(gameAreaKey));
                }
                // The menu's held-key handler gets releases even when the city screen object is
                // absent.
                if(mainMenu!=null)
                {
                    mainMenu.onKeyHeld(Screen.mapKey(gameAreaKey));
                    return;
                }
                break;
        }
    }
    public final void hideNotify()
    {
    }
    public final void showNotify()
    {
        // One frame loop for the canvas's life: showing it again keeps the running one.
        if(frameLoop==null)
        {
            frameLoop=new Thread(this);
            frameLoop.start();
        }
    }
    /**
     * Frame loop. It repaints, waits for the paint, then sleeps for the rest of Screen.frameDelay. A frame that
     * takes longer than the delay is followed immediately by the next.
     */
    public final void run()
    {
        while(true)
        {
            long frameStart = System.currentTimeMillis();
            repaint();
            serviceRepaints();
            long frameEnd = System.currentTimeMillis();
            if(frameEnd-frameStart<Screen.frameDelay)
            {
                try
                {
                    // Example: with a delay of 80 ms and a paint that took 30 ms, the thread
                    // sleeps 50 ms; an interrupt only prints its trace and the loop continues.
                    Thread.sleep(Screen.frameDelay-(frameEnd-frameStart));
                }
                catch(InterruptedException err)
                {
                    err.printStackTrace();
                }
            }
        }
    }
    /**
     * Touch input bypasses the Screen.state routing and goes to the overlay together with this
     * canvas.
     */
    protected final void pointerPressed(final int x,final int y)
    {
        touchHandler.pressAt(this,x,y);
    }
    protected final void pointerReleased(final int x,final int y)
    {
        touchHandler.releaseAt(this,x,y);
    }
}
