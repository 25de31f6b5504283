/*
 * Selects menu index 3 and presses fire. It then polls every 20 ms, up to 100 times (about two
 * seconds), until MIDletBridge reports a different current MIDlet. Finally it checks that the game
 * set its stopped flag.
 */
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest
{
    @Test
    public void fireOnExitEndsTheMidletAndStopsItsLoop() throws Exception
    {
        GameScreen game = Host.start();
        game.menuIndex = 3;
        game.keyPressed(Host.code(Canvas.FIRE));
        for (int i = 0; i < 100 && Host.midlet == MIDletBridge.getCurrentMIDlet(); ++i)
            Thread.sleep(20);
        assertNotSame(Host.midlet, MIDletBridge.getCurrentMIDlet());
        assertTrue(game.stopped);
    }
}
