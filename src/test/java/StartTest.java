/*
 * Checks the state after launch: 200 ms later the game canvas is displayed, its loop thread is
 * alive, and it sits in state 0 with menu index 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest
{
    @Test
    public void theMidletStartsOnTheMainMenuWithPlaySelected() throws Exception
    {
        GameScreen game = Host.start();
        Thread.sleep(200);
        assertSame(game, Host.midlet.display.getCurrent());
        assertTrue(game.thread.isAlive());
        assertEquals(0, game.gameState);
        assertEquals(0, game.menuIndex);
    }
}
