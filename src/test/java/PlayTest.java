/*
 * Exercises play from the test thread: the transition (state 8) into level play (state 2),
 * crosshair movement and clamping (sprite slot 14), bombs, pickups, enemy attacks, game over
 * (state 4), level completion (states 1 and 7), the soft key, pause and resume, score text and
 * animation sequences. Most tests start from Host.play with the loop stopped. They then plant
 * sprites with spawnSprite or set fields directly and advance one runFrame at a time, so each case
 * is reached in a few frames.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PlayTest
{
    @Test
    public void playRunsTheTransitionThenLevelOne() throws Exception
    {
        GameScreen game = Host.menu();
        // score is set non-zero first, so the final check proves that starting play resets the
        // score text to "00000".
        game.score = 300;
        Host.press(Host.code(Canvas.FIRE));
        assertEquals(8, game.gameState);
        // Counting the frame run by press, state 8 holds for 45 frames and level play begins on
        // the 46th.
        Host.run(44);
        assertEquals(8, game.gameState);
        Host.run(1);
        assertEquals(2, game.gameState);
        assertEquals(1, game.level);
        assertEquals(10, game.lives);
        assertEquals(8, game.bombs);
        assertEquals("00000", game.scoreText);
    }

    @Test
    public void keysMoveTheCrosshairByScrollStepPerFrame() throws Exception
    {
        GameScreen game = Host.play();
        // Each held frame moves the crosshair 4 pixels. Two frames right add 8 to x, NUM2 for one
        // frame takes 4 off y, and NUM1 moves up-left by 4 on both axes, ending at x + 4, y - 8.
        int x = game.spriteX[14], y = game.spriteY[14];
        Host.hold(Host.code(Canvas.RIGHT), 2);
        assertEquals(x + 8, game.spriteX[14]);
        Host.hold(Canvas.KEY_NUM2, 1);
        assertEquals(y - 4, game.spriteY[14]);
        Host.hold(Canvas.KEY_NUM1, 1);
        assertEquals(x + 4, game.spriteX[14]);
        assertEquals(y - 8, game.spriteY[14]);
    }

    @Test
    public void theCrosshairStopsAtThePlayAreaEdges() throws Exception
    {
        GameScreen game = Host.play();
        // At x 0, a left press keeps x at 0. At the bottom limit (clipBottom minus the sprite
        // height), NUM9 still adds 4 to x while y stays, so each axis is clamped on its own.
        game.spriteX[14] = 0;
        Host.press(Host.code(Canvas.LEFT));
        assertEquals(0, game.spriteX[14]);
        int bottom = game.clipBottom - game.spriteHeight[14];
        game.spriteY[14] = bottom;
        Host.press(Canvas.KEY_NUM9);
        assertEquals(4, game.spriteX[14]);
        assertEquals(bottom, game.spriteY[14]);
    }

    /**
     * Spawns slot at the crosshair's top left, offset by dx, with a trigger point it never reaches.
     */
    static void spawnAtCrosshair(GameScreen game, int slot, int frame, int dx)
    {
        // The -8 on both axes places the sprite's top left 8 pixels up and left of the
        // crosshair's.
        game.spawnSprite(slot, frame, game.spriteX[14] - 8 + dx, game.spriteY[14] - 8, 1000, 1);
    }

    @Test
    public void aBombDestroysOnlyAnEnemyAroundTheCrosshair() throws Exception
    {
        GameScreen game = Host.play();
        // Slot 0 sits on the crosshair and slot 1 sits 12 pixels to the right. One bomb (8 down to
        // 7) puts slot 0 in state 2 and scores 100, while slot 1 stays in state 1, out of the
        // blast.
        spawnAtCrosshair(game, 0, game.restartFrames[0], 0);
        spawnAtCrosshair(game, 1, game.restartFrames[1], 12);
        Host.press(Canvas.KEY_NUM5);
        assertEquals(7, game.bombs);
        assertEquals(2, game.spriteState[0]);
        assertEquals(1, game.spriteState[1]);
        assertEquals("00100", game.scoreText);

        // With bombs at 0, a fire press leaves the count at 0 and bombActive at 0.
        game.bombs = 0;
        Host.run(4);
        Host.press(Host.code(Canvas.FIRE));
        assertEquals(0, game.bombs);
        assertEquals(0, game.bombActive);
    }

    @Test
    public void pickupsGiveFifteenBombsAndFourLivesUpToTwelve() throws Exception
    {
        GameScreen game = Host.play();
        game.lives = 10;
        // Both pickups sit on the crosshair. The fire press spends one of 8 bombs and the pickup
        // adds 15, giving 22. Lives go from 10 up to 12 rather than 14, and both slots drop to
        // state 0.
        spawnAtCrosshair(game, 12, 175, 0);
        spawnAtCrosshair(game, 13, 180, 0);
        Host.press(Host.code(Canvas.FIRE));
        assertEquals(8 - 1 + 15, game.bombs);
        assertEquals(12, game.lives);
        assertEquals(0, game.spriteState[12]);
        assertEquals(0, game.spriteState[13]);
    }

    /**
     * Runs frames until an attack ends in a lost life; true if it did within limit frames.
     */
    static boolean runUntilHit(GameScreen game, int limit)
    {
        for (int i = 0; i < limit; ++i)
        {
            game.runFrame();
            // A hitFlash of 1 marks the frame a life is lost; returning at once leaves the caller
            // on that frame's state.
            if (game.hitFlash == 1) return true;
        }
        return false;
    }

    @Test
    public void anEnemyPastItsTriggerAttacksAndCostsALife() throws Exception
    {
        GameScreen game = Host.play();
        // With trigger value 50, one frame is enough to put slot 0 in state 3, and the hit must
        // land within 20 frames.
        game.spawnSprite(0, game.restartFrames[0], 49, 10, 50, 2);
        game.runFrame();
        assertEquals(3, game.spriteState[0]);
        assertTrue(runUntilHit(game, 20));
        assertEquals(9, game.lives);
        // The frame after the hit clears hitFlash without advancing stageTick, and play stays in
        // state 2.
        int tick = game.stageTick;
        game.runFrame();
        assertEquals(0, game.hitFlash);
        assertEquals(tick, game.stageTick);
        assertEquals(2, game.gameState);
    }

    @Test
    public void losingTheLastLifeEndsInGameOverThenTheMenu() throws Exception
    {
        GameScreen game = Host.play();
        game.lives = 1;
        // Two enemies attack at 1 life. By the time hitFlash first reads 1, lives is -1, so both
        // hits counted, and attackDone marks slot 2.
        game.spawnSprite(2, game.restartFrames[2], 52, 10, 50, -2);
        game.spawnSprite(3, game.restartFrames[3], 52, 30, 50, -2);
        assertTrue(runUntilHit(game, 20));
        assertEquals(1, game.attackDone[2]);
        assertEquals(-1, game.lives);
        // Game over starts on the next frame. State 4 lasts through 88 more frames and gives way
        // to the menu on the 89th.
        game.runFrame();
        assertEquals(4, game.gameState);
        Host.run(88);
        assertEquals(4, game.gameState);
        Host.run(1);
        assertEquals(0, game.gameState);
    }

    @Test
    public void levelsFollowEachOtherAndTheCompletionScreenReturnsEachTime() throws Exception
    {
        GameScreen game = Host.play();
        game.lives = 11;
        for (int level = 1; level < 3; ++level)
        {
            // Setting stageTick to 5999 makes the next frame complete the level. That frame enters
            // state 1 and adds a life (11 to 12, then 12 stays 12). After 11 more frames the next
            // level starts with stageTick 0.
            game.stageTick = 5999;
            game.runFrame();
            assertEquals(1, game.gameState);
            assertEquals(12, game.lives);
            Host.run(11);
            assertEquals(2, game.gameState);
            assertEquals(level + 1, game.level);
            assertEquals(0, game.stageTick);
        }
        // At level 3, completion leads to state 7 instead, and 301 frames later to the menu. The
        // two rounds show this screen works again after being shown once.
        for (int round = 0; round < 2; ++round)
        {
            game.level = 3;
            game.gameState = 2;
            game.stageTick = 5999;
            game.runFrame();
            assertEquals(7, game.gameState);
            Host.run(301);
            assertEquals(0, game.gameState);
        }
    }

    @Test
    public void theRightSoftKeyGoesBackToTheMainMenu() throws Exception
    {
        GameScreen game = Host.play();
        Host.press(FullCanvas.KEY_SOFTKEY2);
        assertEquals(0, game.gameState);
    }

    @Test
    public void framesRunAgainAfterAPauseAndAResume() throws Exception
    {
        GameScreen game = Host.play();
        // With the loop stopped by play, pause and resume must start frames on a thread of their
        // own. The poll waits up to about two seconds for stageTick to move, then stops that loop
        // so later tests drive frames alone.
        Host.midlet.pauseApp();
        Host.midlet.startApp();
        int tick = game.stageTick;
        for (int i = 0; i < 100 && game.stageTick == tick; ++i)
            Thread.sleep(20);
        Host.stopLoop();
        assertTrue(game.stageTick > tick);
    }

    @Test
    public void scoresArePaddedToFiveDigits() throws Exception
    {
        GameScreen game = Host.menu();
        // addScore accumulates 7, 37, 937, 9937 and 99937, each padded with zeros to five digits.
        game.score = 0;
        int[] points = {7, 30, 900, 9000, 90000};
        String[] texts = {"00007", "00037", "00937", "09937", "99937"};
        for (int i = 0; i < points.length; ++i)
        {
            game.addScore(points[i]);
            assertEquals(texts[i], game.scoreText);
        }
    }

    @Test
    public void aSequenceEndsOnTheEntryBeforeItsMinusOne() throws Exception
    {
        GameScreen game = Host.menu();
        // From frameIndex 5 at step 0, drawSprite returns false three times and true on the fourth
        // call, which also resets frameStep to 0.
        game.frameIndex[0] = 5;
        game.frameStep[0] = 0;
        for (int i = 0; i < 3; ++i)
            assertFalse(game.drawSprite(0, 0, 0));
        assertTrue(game.drawSprite(0, 0, 0));
        assertEquals(0, game.frameStep[0]);
    }
}
