/*
 * Drives the main menu from the test thread with the loop stopped: stepping through the entries
 * with wrap-around, the options screen (state 5) that cycles difficulty and toggles sound, and the
 * info screen (state 6).
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MenuTest
{
    @Test
    public void leftAndRightStepThroughTheEntriesAndWrap() throws Exception
    {
        GameScreen game = Host.menu();
        // Starting from 0, four right presses give 1, 2, 3 and then wrap to 0.
        int[] right = {1, 2, 3, 0};
        for (int i = 0; i < right.length; ++i)
        {
            Host.press(Host.code(Canvas.RIGHT));
            assertEquals(right[i], game.menuIndex);
        }
        // From index 0, KEY_NUM4 moves back to 3, so digit keys work alongside game actions.
        Host.press(Canvas.KEY_NUM4);
        assertEquals(3, game.menuIndex);
    }

    @Test
    public void optionsSetDifficultyAndSoundForTheNextGame() throws Exception
    {
        GameScreen game = Host.menu();
        int fire = Host.code(Canvas.FIRE);
        game.menuIndex = 1;
        Host.press(fire);
        assertEquals(5, game.gameState);

        // Each fire press advances the difficulty. Starting from the state menu leaves, the cycle
        // runs High, Low, Medium, High, with lives and bombs of 8/6, 12/10, 10/8 and 8/6.
        String[] texts = {"Difficulty: High", "Difficulty: Low", "Difficulty: Medium", "Difficulty: High"};
        int[] lives = {8, 12, 10, 8}, bombs = {6, 10, 8, 6};
        for (int i = 0; i < texts.length; ++i)
        {
            Host.press(fire);
            assertEquals(texts[i], game.difficultyText);
            assertEquals(lives[i], game.initialLives);
            assertEquals(bombs[i], game.initialBombs);
        }

        Host.press(Host.code(Canvas.DOWN));
        Host.press(fire);
        assertEquals("Sound: No", game.soundText);
        assertFalse(game.soundEnabled);
        Host.press(fire);
        assertEquals("Sound: Yes", game.soundText);
        assertTrue(game.soundEnabled);

        // The third option's fire returns to the menu (state 0). Starting a game then gives 8
        // lives and 6 bombs, showing that the last High setting carried over.
        Host.press(Host.code(Canvas.DOWN));
        Host.press(fire);
        assertEquals(0, game.gameState);
        game.menuIndex = 0;
        Host.press(fire);
        assertEquals(8, game.lives);
        assertEquals(6, game.bombs);
    }

    @Test
    public void infoShowsTheKeysAndFireGoesBack() throws Exception
    {
        GameScreen game = Host.menu();
        game.menuIndex = 2;
        // KEY_NUM5 both opens and closes the info screen, acting as the select key.
        Host.press(Canvas.KEY_NUM5);
        assertEquals(6, game.gameState);
        Host.press(Canvas.KEY_NUM5);
        assertEquals(0, game.gameState);
    }
}
