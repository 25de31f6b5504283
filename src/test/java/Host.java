/*
 * Starts the CyborgAttack MIDlet once through MicroEmulator's Headless entry point and keeps it
 * and its GameScreen in static fields that every test in the JVM shares. It then brings the game
 * to known states. menu and play stop the background loop first, so the runFrame calls and key
 * events made from the test thread are the only things advancing the game, one frame at a time.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet once per test JVM, the way MicroEmulator starts it, and lets a test stop the
 * game loop, then run the frames and press the keys itself.
 */
final class Host
{
    static CyborgAttack midlet;
    static GameScreen game;

    /**
     * Starts the MIDlet on first use; the game loop runs until stopLoop.
     */
    static GameScreen start()
    {
        if (midlet == null)
        {
            // Because midlet is set only here, the emulator is launched once per JVM, and later
            // calls reuse whatever state the previous test left behind.
            Headless.main(new String[] {"--appclassloader", "system", "CyborgAttack"});
            midlet = (CyborgAttack) MIDletBridge.getCurrentMIDlet();
            game = midlet.gameManager;
        }
        return game;
    }

    static void stopLoop() throws InterruptedException
    {
        game.shutdown();
        // join waits at most five seconds, so this can return while the thread is still alive.
        game.thread.join(5000);
    }

    /**
     * The main menu with Play selected, reached by the right soft key, with the loop stopped.
     */
    static GameScreen menu() throws InterruptedException
    {
        start();
        stopLoop();
        // With the loop already stopped, the single frame run by press handles the soft key;
        // menuIndex is then forced to 0 whatever the screen left it at.
        press(FullCanvas.KEY_SOFTKEY2);
        game.menuIndex = 0;
        return game;
    }

    /**
     * Play from the main menu, through the opening transition, up to the tick at which the
     * crosshair takes keys.
     */
    static GameScreen play() throws InterruptedException
    {
        menu();
        press(code(Canvas.FIRE));
        // Each loop is capped at 200 frames: first while the transition state 8 lasts, then until
        // stageTick reaches 60. If a cap is hit, the method returns without having reached that
        // state.
        for (int i = 0; i < 200 && game.gameState == 8; ++i) game.runFrame();
        for (int i = 0; i < 200 && game.stageTick < 60; ++i) game.runFrame();
        return game;
    }

    static int code(int gameAction)
    {
        // Key codes come from the canvas's own mapping, so the tests never hard-code device key
        // values.
        return game.getKeyCode(gameAction);
    }

    /**
     * Holds key for one frame.
     */
    static void press(int key)
    {
        hold(key, 1);
    }

    static void hold(int key, int frames)
    {
        // The key counts as held during every frame run in between; with frames 0 it is pressed
        // and released with no frame seen.
        game.keyPressed(key);
        run(frames);
        game.keyReleased(key);
    }

    static void run(int frames)
    {
        for (int i = 0; i < frames; ++i)
            game.runFrame();
    }
}
