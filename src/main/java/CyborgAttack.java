/*
 * Maps the MIDlet lifecycle onto one GameScreen: startApp starts it, pauseApp shuts it down, and
 * destroyApp clears the screen and stops audio before exiting.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class CyborgAttack extends MIDlet {
    Display display = Display.getDisplay(this);

    GameScreen gameManager = new GameScreen(display, this);


    public final void pauseApp() {
        gameManager.shutdown();
    }

    final void quit() {
        // Passing false still exits, since destroyApp ignores the flag.
        destroyApp(false);
    }

    public final void destroyApp(boolean unconditional) {
        display.setCurrent(null);
        gameManager.stopAudio();
        notifyDestroyed();
    }

    public final void startApp() throws MIDletStateChangeException {
        gameManager.start();
    }
}
