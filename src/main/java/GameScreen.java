/*
 * Runs a scrolling action game on a full-screen canvas. A thread started by start() calls
 * runFrame, repaints and sleeps, in a loop. runFrame draws the screen chosen by gameState into an
 * off-screen image, and paint copies that image to the display. The key callbacks only record the
 * latest action in keyAction and keyHeld, which the per-state handlers read and clear on the game
 * thread. During play, a per-level script spawns sprites into fixed slots on set frame counts, and
 * parallel arrays indexed by slot hold each sprite's position, state and animation. Animations are
 * offsets into frameTable that the drawSprite family plays one entry per frame, and the frame-set
 * methods rewrite parts of that table at stage boundaries.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends FullCanvas implements Runnable
{
    Display display;
    int width, height;
    Font smallFont, largeFont;
    /**
     * Mutable image the size of the canvas. Every draw goes to it through bufferGraphics, and
     * paint copies the whole image in one call.
     */
    Image buffer;
    Graphics bufferGraphics;
    /**
     * Shared generator, used only by showCongratulations to place image 1 at random spots.
     */
    static Random random = new Random();
    /**
     * Ends the run loop when set and makes playSound return at once. stopAudio and shutdown set
     * it; start and the constructor clear it.
     */
    boolean stopped;
    Thread thread;
    int centerX, centerY;
    /**
     * Three clips loaded by loadSound from the resources m0, m1 and m2; a clip that fails to load
     * stays null. playSound plays index 0 when an enemy is destroyed, 1 for a bomb and 2 for a
     * pickup.
     */
    Sound sounds[];
    Image background, scrollImageA, scrollImageB, lifeIcons[], bombIcon;
    /**
     * clipLeft to clipBottom is the play area, computed once in the constructor and set as the
     * buffer's clip by restart. score is the running total, which addScore also renders into
     * scoreText.
     */
    int clipLeft, clipRight, clipTop, clipBottom, score;
    String scoreText = "00000";
    /**
     * Last action code from the key callbacks: a Canvas game action, one of the four diagonal
     * codes, or the right soft key. Handlers set it to 0 to consume a press, while movement codes
     * stay set so a held key keeps moving the player each frame.
     */
    int keyAction = 0;
    /**
     * Owning MIDlet; choosing Exit on the main menu calls its quit().
     */
    static CyborgAttack midlet;
    /**
     * True while an action key is down. Menus and handleInput only act on keyAction while this is
     * set, so a released key stops acting even though keyAction keeps its value.
     */
    boolean keyHeld = false;
    /**
     * spriteCount sizes every per-slot array: 15 slots, where 0 to 11 attack and can be bombed, 12
     * and 13 give bombs and lives, and 14 is moved by the keys. scoreX right-aligns the score
     * inside clipRight. level picks the stage script and images, 1 to 3.
     */
    int spriteCount, scoreX, level;
    String playLabel = "Play", optionsLabel = "Options", infoLabel = "Info", exitLabel = "Exit", gameOverText = "Game Over", congratsText = "Congratulations",
    completeText = "You have completed the game", levelPrefix = "Level ",
    scorePrefix = "", keysTitle = "Keys", upHelp = "'2' - Up", leftHelp = "'4' - Left", rightHelp = "'6' - Right", downHelp = "'8' - Down", fireHelp = "'5' - Fire";
    /**
     * gameState values handled by runFrame: 0 main menu, 1 blackout before a level, 2 play, 4 game
     * over, 5 options, 6 keys help, 7 end screen, 8 opening transition. frameDelay is the sleep in
     * milliseconds after each frame. difficultyIndex 0, 1 and 2 select Low, Medium and High;
     * soundIndex 0 is on and 1 is off.
     */
    int menuIndex = 0, optionIndex = 1, blinkTimer = 0, gameState, completionTimer, transitionTimer, frameDelay = 20, difficultyIndex = 1, soundIndex = 0;
    /**
     * difficultyText and soundText refer to whichever fixed text matches the current setting, and
     * the options screen swaps them.
     */
    String difficultyLowText = "Difficulty: Low", difficultyMediumText = "Difficulty: Medium", difficultyHighText = "Difficulty: High",
    difficultyText = difficultyMediumText, soundOnText = "Sound: Yes", soundOffText = "Sound: No", soundText = soundOnText, mainMenuText = "Main Menu";
    /**
     * scrollStep is the player's move in pixels per frame. areaWidth and areaHeight start at 176
     * and 208 for the clip rectangle; setupLevel then sets them to the upper layer width and the
     * screen height, and areaWidth is the wrap length of both scroll offsets. row1Y to row5Y are
     * spawn heights, quarterX to threeQuartersX are screen-width fractions for trigger points, and
     * hitFlash is 1 for the frame after a life is lost.
     */
    int scrollStep = 4, initialLives, initialBombs, scrollOffsetA,
    scrollOffsetB, scrollSpeed, frameCount = 0, areaHeight = 208,
    areaWidth = 176, row1Y, row2Y, row3Y, row4Y, row5Y, quarterX, thirdX,
    halfX, twoThirdsX, threeQuartersX, groundY, hitFlash;
    /**
     * Drawing interface for the buffer that supports flipped images; each mirrored draw fetches it
     * again.
     */
    DirectGraphics directGraphics;
    /**
     * Image-index runs that useFrameSetA, B and C copy into frameTable: the 25-entry arrays go to
     * 150-174, the 30-entry arrays to 40-69 and 185-214, and the 10-entry arrays to 225, 255 and
     * 265. For slots 0 to 11, restartFrames, hitFrames and fallFrames hold the offsets of the
     * moving, first attack and second attack runs, and altFrameOffsets holds the overlay drawn
     * with the second. Slot 0, for example, moves at 125, attacks at 135 for 4 frames (entry 139
     * is -1), then at 140 for 8 frames. frameIndex is each slot's current base offset, and
     * bombActive is 1 while slot 14 plays its bomb run.
     */
    int playerFrames[] =
    {
        19, 19, 20, 20, 21, 21, 20, 20, -1, -1, 22, 22, 22, 22, -1, 22, 22, 22, 22, 22, 22, 22, 22, -1, -1
    }
    , blastFramesA[] =
    {
        12, 12, 23, 23, 12, 12, 23, 23, -1, -1
    }, enemyFramesA[] =
    {
        40, 40, 40, 41, 41, 41, 42, 42, 42, 41, 41, 41, -1, -1, -1, 43, 43, 43, 43, -1, 43, 43, 43, 43, 43, 43, 43, 43, -1, -1
    }, blastFramesB[] =
    {
        12, 12, 44, 44, 12, 12, 44, 44, -1, -1
    }, enemyFramesB[] =
    {
        7, 7, 7, 8, 8, 8, 7, 7, 7, 9, 9, 9, -1, -1, -1, 10, 10, 10, 10, -1, 10, 10, 10, 10, 10, 10, 10, 10, -1, -1
    }, blastFramesC[] =
    {
        12, 12, 11, 11, 12, 12, 11, 11, -1, -1
    }, playerFramesB[] =
    {
        60, 60, 61, 61, 62, 62, 61, 61, -1, -1, 63, 63, 63, 63, -1, 63, 63, 63, 63, 63, 63, 63, 63, -1, -1
    }, blastFramesD[] =
    {
        12, 12, 64, 64, 12, 12, 64, 64, -1, -1
    }, enemyFramesC[] =
    {
        45, 45, 45, 46, 46, 46, 47, 47, 47, 46, 46, 46, -1, -1, -1, 48, 48, 48, 48, -1, 48, 48, 48, 48, 48, 48, 48, 48, -1, -1
    }, blastFramesE[] =
    {
        12, 12, 49, 49, 12, 12, 49, 49, -1, -1
    }, enemyFramesD[] =
    {
        50, 50, 50, 51, 51, 51, 50, 50, 50, 52, 52, 52, -1, -1, -1, 53, 53, 53, 53, -1, 53, 53, 53, 53, 53, 53, 53, 53, -1, -1
    }, blastFramesF[] =
    {
        12, 12, 54, 54, 12, 12, 54, 54, -1, -1
    },
    enemyFramesE[] =
    {
        65, 65, 65, 66, 66, 66, 67, 67, 67, 66, 66, 66, -1, -1, -1, 68, 68, 68, 68, -1, 68, 68, 68, 68, 68, 68, 68, 68, -1, -1
    }, blastFramesG[] =
    {
        12, 12, 69, 69, 12, 12, 69, 69, -1, -1
    }, enemyFramesF[] =
    {
        55, 55, 55, 56, 56, 56, 55, 55, 55, 57, 57, 57, -1, -1, -1, 58, 58, 58, 58, -1, 58, 58, 58, 58, 58, 58, 58, 58, -1, -1
    }, blastFramesH[] =
    {
        12, 12, 59, 59, 12, 12, 59, 59, -1, -1
    }, frameTable[] =
    {
        // animation sequences of image indices, each ending with -1
        0, -1, -1, -1, -1,
        12, 1, 12, 1, -1,
        2, 2, 2, 3, 3, 3, 4, 4, 4, 3, 3, 3, -1, -1, -1,
        5, 5, 5, 5, -1, 5, 5, 5, 5, 5, 5, 5, 5, -1, -1,
        7, 7, 7, 8, 8, 8, 7, 7, 7, 9, 9, 9, -1, -1, -1,
        10, 10, 10, 10, -1, 10, 10, 10, 10, 10, 10, 10, 10, -1, -1,
        28, 28, 29, 29, 30, 30, 31, 31, 32, 32, 33, 33, -1, -1, -1,
        36, 36, 36, 37, 37, 37, 38, 38, 38, 39, 39, 39, -1, -1, -1,
        16, 16, 16, 17, 17, 17, -1, -1, -1, -1,
        15, 15, 15, 15, -1, 15, 15, 15, 15, 15, 15, 15, 15, -1, -1,
        24, 24, 25, 25, 24, 24, 25, 25, -1, -1,
        26, 26, 14, 14, -1, 26, 26, 14, 14, 26, 26, 14, 14, -1, -1,
        19, 19, 20, 20, 21, 21, 20, 20, -1, -1,
        22, 22, 22, 22, -1, 22, 22, 22, 22, 22, 22, 22, 22, -1, -1,
        35, -1, -1, -1, -1,
        34, -1, -1, -1, -1,
        40, 40, 40, 41, 41, 41, 42, 42, 42, 41, 41, 41, -1, -1, -1,
        43, 43, 43, 43, -1, 43, 43, 43, 43, 43, 43, 43, 43, -1, -1,
        12, 12, 6, 6, 12, 12, 6, 6, -1, -1,
        12, 12, 11, 11, 12, 12, 11, 11, -1, -1,
        12, 12, 18, 18, 12, 12, 18, 18, -1, -1,
        12, 12, 27, 27, 12, 12, 27, 27, -1, -1,
        12, 12, 23, 23, 12, 12, 23, 23, -1, -1,
        12, 12, 44, 44, 12, 12, 44, 44, -1, -1
    }, restartFrames[] =
    {
        125, 125, 100, 100, 10, 10, 185, 185, 150, 150, 40, 40
    }, hitFrames[] =
    {
        135, 135, 110, 110, 25, 25, 200, 200, 160, 160, 55, 55
    }, fallFrames[] =
    {
        140, 140, 115, 115, 30, 30, 205, 205, 165, 165, 60, 60
    }, altFrameOffsets[] =
    {
        245, 245, 235, 235, 215, 215, 265, 265, 255, 255, 225, 225
    }, bombActive = 0, frameIndex[] =
    {
        125, 125, 100, 100, 10, 10, 185, 185,
        150, 150, 40, 40, 175, 180, 0
    };
    /**
     * Images /s0 to /s69, indexed by the values in frameTable; an image that fails to load stays
     * null.
     */
    Image spriteImages[];
    /**
     * spriteState values: 0 inactive, 1 moving, 2 destroyed run, 3 first attack run, 4 second
     * attack run. frameStep is the position within the current run. spriteWidth and spriteHeight
     * come from the first image of the run, and only spawnSprite and setupLevel set them. triggerX
     * is where a moving slot starts its attack.
     */
    int spriteX[], spriteY[], spriteWidth[], spriteHeight[], spriteState[],
    frameStep[], triggerX[], spriteSpeed[], attackDone[];
    /**
     * Set by the options screen; playSound does nothing while it is false.
     */
    boolean soundEnabled = true;
    /**
     * soundPriority is the priority of the clip playSound last started. The four key codes are
     * stored in keyAction for the diagonal number keys; they share that field with the Canvas
     * game-action codes, so each must differ from those. frameWidthN and halfWidthN hold the full
     * and half width of the image at frameTable offset N. spawnTypeA to N are slot numbers 0 to 13
     * for spawnSprite. stageTick counts play frames since the level began.
     */
    int soundPriority = 0, lives, bombs, keyUpLeft = 66601, keyDownLeft = 66603,
    keyUpRight = 66602, keyDownRight = 66604, frameWidth10, frameWidth185,
    frameWidth100, frameWidth150, frameWidth125, frameWidth40, frameWidth175,
    frameWidth180, halfWidth10, halfWidth185, halfWidth100, halfWidth150,
    halfWidth125, halfWidth40, spawnTypeA = 0, spawnTypeB = 1,
    spawnTypeC = 2, spawnTypeD = 3, spawnTypeE = 4, spawnTypeF = 5,
    spawnTypeG = 6, spawnTypeH = 7, spawnTypeI = 8, spawnTypeJ = 9,
    spawnTypeK = 10, spawnTypeL = 11, spawnTypeM = 12, spawnTypeN = 13,
    stageTick;
    /**
     * Eight of the nine pieces of a 3 by 3 cut of the menu background, made by prepareTransition.
     * The centre piece is left out, so the game shows through while drawTransition moves the rest
     * outward.
     */
    Image tileNW, tileN, tileNE, tileW, tileE, tileSW, tileS, tileSE;
    /**
     * Pixel distance in drawTransition and a frame count in drawGameOverFrame; each resets it to 0
     * when it finishes.
     */
    int transitionOffset;

    /**
     * Builds everything that does not depend on the level: buffer, sounds, HUD and menu images,
     * fonts, the play-area clip, and sprite images with the slot arrays. Failed image loads are
     * swallowed and leave their fields null. The game thread is started later, by start().
     */
    public GameScreen(Display d, CyborgAttack m)
    {
        midlet = m;
        display = d;
        width = getWidth();
        height = getHeight();
        buffer = Image.createImage(width, height);
        bufferGraphics = buffer.getGraphics();
        centerX = width >> 1;
        centerY = height >> 1;
        sounds = new Sound[3];
        loadSound("m0", 0);
        loadSound("m1", 1);
        loadSound("m2", 2);
        // Medium difficulty values, matching difficultyIndex 1. The options screen changes them,
        // and restart copies them into lives and bombs.
        initialLives = 10;
        initialBombs = 8;
        // Six icons, /e0 to /e5; drawHud uses one icon for each pair of lives.
        lifeIcons = new Image[6];

        for (int i = 0; i < 6; ++i)
        {
            try
            {
                lifeIcons[i] = Image.createImage("/e" + i);
            }
            catch (Exception e) {}
        }

        try
        {
            bombIcon = Image.createImage("/bu");
        }
        catch (Exception e) {}

        try
        {
            background = Image.createImage("/b0");
        }
        catch (Exception e) {}

        try
        {
            scrollImageA = Image.createImage("/l1a");
        }
        catch (Exception e) {}

        try
        {
            scrollImageB = Image.createImage("/l1b");
        }
        catch (Exception e) {}

        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        // Centres the 176 by 208 area on the screen and clamps it to the screen edges. On a 240 by
        // 320 screen this gives clipLeft 120 - 88 = 32, clipRight 208, clipTop 160 - 104 = 56 and
        // clipBottom 264. On a 176 by 208 screen the area is the whole screen.
        clipLeft = centerX - (areaWidth >> 1);
        if (clipLeft < 0) clipLeft = 0;
        clipRight = clipLeft + areaWidth;
        if (clipRight > width) clipRight = width;
        clipTop = centerY - (areaHeight >> 1);
        if (clipTop < 0) clipTop = 0;
        clipBottom = clipTop + areaHeight;
        if (clipBottom > height) clipBottom = height;
        spriteCount = 15; // change according to number of sprite definitions
        // Must run before setupLevel or any sprite draw, since those index spriteImages and the
        // per-slot arrays.
        loadSpriteImages(spriteCount, 70); // change for number of frames
        // Leaves room for five digits plus a 4-pixel margin inside the play area's right edge.
        scoreX = clipRight - smallFont.stringWidth("00000") - 4;
        stopped = false;
    }

    /**
     * Loads a WAV resource into a Sound. The file is opened twice: first to read its length from
     * the RIFF header, then to read it in full into a buffer of exactly that length. Any failure
     * is swallowed and leaves that clip unset.
     */
    final void loadSound(String fileName, int index)
    {
        try
        {
            DataInputStream dis = new DataInputStream(CyborgAttack.class.getResourceAsStream("/" + fileName));
            // Skips the 4-byte RIFF tag.
            dis.readInt();
            // The next four bytes are the RIFF chunk size, little-endian, which counts the bytes
            // after the first 8, so adding 8 gives the whole file length. For example, bytes 0x24,
            // 0x10, 0, 0 give 0x1024 = 4132, so 4140 bytes are read.
            int data0 = dis.read();
            int data1 = dis.read();
            int data2 = dis.read();
            int data3 = dis.read();
            int length = (data3 << 24) + (data2 << 16) + (data1 << 8) + (data0 << 0) + 8;
            dis.close();
            // Opened again because the first stream has already consumed the header bytes.
            dis = new DataInputStream(CyborgAttack.class.getResourceAsStream("/" + fileName));
            byte buffer[] = new byte[length];
            // Throws if the file is shorter than the header claims, and the catch then leaves the
            // clip unset.
            dis.readFully(buffer, 0, length);
            dis.close();
            sounds[index] = new Sound(buffer, Sound.FORMAT_WAV);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Starts a new game. It blanks the buffer, limits drawing to the play area, resets score,
     * lives and bombs from the difficulty setting, then prepares the current level. level is
     * already 1 here, because the main menu sets it every frame.
     */
    final void restart()
    {
        bufferGraphics.setColor(0);
        bufferGraphics.fillRect(0, 0, width, height);
        // The menus set the clip to the whole screen, so play must set it again.
        bufferGraphics.setClip(clipLeft, clipTop, clipRight - clipLeft, clipBottom - clipTop);
        score = 0;
        scoreText = "00000";
        lives = initialLives;
        bombs = initialBombs;
        setupLevel();
    }

    /**
     * run calls serviceRepaints after repaint, so this copy finishes before the next frame draws
     * into the buffer.
     */
    protected final void paint(Graphics g)
    {
        if (buffer != null) g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Stops every loaded clip and sets stopped. run then ends after its current frame, and
     * playSound stays silent until start clears the flag.
     */
    final void stopAudio()
    {
        for (int i = 0; i < 3; i++)
            if (sounds[i] != null) sounds[i].stop();
        stopped = true;
    }

    /**
     * Shows this canvas and starts the game thread if it isn't running. stopped is cleared, and a
     * Thread that has ended is replaced by a new one, so a resume runs the loop again.
     */
    final void start()
    {
        try
        {
            display.setCurrent(this);
            stopped = false;
            if (thread == null || !thread.isAlive()) thread = new Thread(this);
            // The line above has already replaced a dead thread, so this only skips a thread that
            // is still running.
            if (!thread.isAlive()) thread.start();
        }
        catch (Exception e) {}
    }

    /**
     * Called once per frame by run. It draws one frame of the screen that gameState selects into
     * the buffer, after handling the soft key.
     */
    final void runFrame()
    {
        // The right soft key, stored by keyPressed, returns to the main menu from any state.
        if (keyAction == FullCanvas.KEY_SOFTKEY2)
        {
            keyAction = 0;
            gameState = 0;
        }
        if (gameState == 0)
        {
            updateMainMenu();
        }
        else if (gameState == 5)
        {
            updateOptionsMenu();
        }
        else if (gameState == 6)
        {
            updateKeysScreen();
        }
        else if (gameState == 1)
        {
            waitBlackout();
        }
        else if (gameState == 2)
        {
            // hitFlash is set when a life is lost. The next frame shows only a red screen in place
            // of the game, and play resumes the frame after. stageTick does not advance during the
            // red frame.
            if (hitFlash != 1)
            {
                playLevel();
            }
            else
            {
                hitFlash = 0;
                bufferGraphics.setColor(0xff0000);
                bufferGraphics.fillRect(0, 0, width, height);
                // Losing the last life ends the game here, after the red frame has been shown.
                if (lives <= 0) gameState = 4;
                return;
            }
        }
        else if (gameState == 4)
            showGameOver();
        else if (gameState == 7)
            showCongratulations();
        else if (gameState == 8)
            drawTransition();
    }

    /**
     * Shows 11 black frames between levels: transitionTimer goes from 0 to 10 before the increment
     * matches. It then sets up the level that the stage script chose when it incremented level.
     */
    final void waitBlackout()
    {
        bufferGraphics.setColor(0);
        bufferGraphics.fillRect(0, 0, width, height);
        if (transitionTimer++ == 10)
        {
            // setupLevel resets stageTick and every slot, so the new stage script starts from tick
            // 0 with an empty field.
            setupLevel();
            transitionTimer = 0;
            gameState = 2;
        }
    }

    /**
     * runFrame's entry for state 4; all the work is in drawGameOverFrame.
     */
    final void showGameOver()
    {
        drawGameOverFrame();
    }

    /**
     * End screen after level 3, with image 1 drawn at a random spot each frame. It returns to the
     * main menu once completionTimer reaches 300.
     */
    final void showCongratulations()
    {
        bufferGraphics.setColor(0x00007f7f);
        bufferGraphics.fillRect(0, 0, width, height);
        // Math.abs of the remainder lies in 0 to width - 1 and 0 to height - 1, so the image's
        // top-left corner is on screen.
        bufferGraphics.drawImage(spriteImages[1], Math.abs(random.nextInt() % width), Math.abs(random.nextInt() % height), Graphics.TOP | Graphics.LEFT);
        bufferGraphics.setFont(largeFont);
        bufferGraphics.setColor(0);
        // Each text is drawn twice, first black one pixel down and right, then in colour, which
        // gives a drop shadow.
        bufferGraphics.drawString(congratsText, centerX + 1, centerY - (largeFont.getHeight() >> 1) + 1, Graphics.TOP | Graphics.HCENTER);
        bufferGraphics.setColor(0x00ff7f00);
        bufferGraphics.drawString(congratsText, centerX, centerY - (largeFont.getHeight() >> 1), Graphics.TOP | Graphics.HCENTER);
        bufferGraphics.setFont(smallFont);
        bufferGraphics.setColor(0);
        // The second line's top sits half a large-font height below the centre, just under the
        // centred title.
        bufferGraphics.drawString(completeText, centerX + 1, centerY + (largeFont.getHeight() >> 1) + 1, Graphics.TOP | Graphics.HCENTER);
        bufferGraphics.setColor(0x00ffffff);
        bufferGraphics.drawString(completeText, centerX, centerY + (largeFont.getHeight() >> 1), Graphics.TOP | Graphics.HCENTER);

        // Lasts 301 frames (timer 0 to 300 before the increment), at least about six seconds with
        // the 20 ms sleep.
        if (completionTimer++ == 300)
        {
            completionTimer = 0;
            keyAction = 0;
            gameState = 0;

            try
            {
                background = Image.createImage("/b0");
            }
            catch (Exception e) {}
        }
    }

    /**
     * Draws the menu with only the selected entry shown, between arrows, then moves the selection
     * or acts on it. LEFT and RIGHT wrap around the four entries. FIRE starts the game, opens
     * options or the keys screen, or quits.
     */
    final void updateMainMenu()
    {
        // Set on every menu frame, so Play starts at level 1 after a game over or the end screen.
        level = 1;
        // Full-screen clip, because the play-area clip from restart may still be set.
        bufferGraphics.setClip(0, 0, width, height);
        bufferGraphics.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);

        if (menuIndex == 0)
            drawOutlinedText("<< " + playLabel + " >>", smallFont, 0, 0x00ffff00, centerX, height - smallFont.getHeight() - 20, Graphics.TOP | Graphics.HCENTER);
        else if (menuIndex == 1)
            drawOutlinedText("<< " + optionsLabel + " >>", smallFont, 0, 0x00ffff00, centerX, height - smallFont.getHeight() - 20, Graphics.TOP | Graphics.HCENTER);
        else if (menuIndex == 2)
            drawOutlinedText("<< " + infoLabel + " >>", smallFont, 0, 0x00ffff00, centerX, height - smallFont.getHeight() - 20, Graphics.TOP | Graphics.HCENTER);
        else if (menuIndex == 3)
            drawOutlinedText("<< " + exitLabel + " >>", smallFont, 0, 0x00ffff00, centerX, height - smallFont.getHeight() - 20, Graphics.TOP | Graphics.HCENTER);

        if (keyHeld)
        {
            if (keyAction == Canvas.LEFT)
            {
                // Cleared so that one press moves one step; keyRepeated sets it again while the
                // key is held.
                keyAction = 0;
                // Adding 4 before the modulo keeps the result non-negative: from 0 it gives 3, not
                // -1.
                menuIndex = (menuIndex - 1 + 4) % 4;
            }
            else if (keyAction == Canvas.RIGHT)
            {
                keyAction = 0;
                menuIndex = (menuIndex + 1) % 4;
            }
            else
            {
                if (keyAction == Canvas.FIRE && menuIndex == 0)
                {
                    keyAction = 0;
                    // Switches to state 8. prepareTransition also restarts the game, so the level
                    // is ready underneath while the transition plays.
                    prepareTransition();
                }
                else if (keyAction == Canvas.FIRE && menuIndex == 1)
                {
                    keyAction = 0;
                    gameState = 5;
                }
                else if (keyAction == Canvas.FIRE && menuIndex == 2)
                {
                    keyAction = 0;
                    gameState = 6;
                }
                else if (keyAction == Canvas.FIRE && menuIndex == 3)
                {
                    midlet.quit();
                }
            }
        }
    }

    /**
     * Options screen with three rows: difficulty, sound, and back to the menu. The selected row
     * blinks, UP and DOWN move between rows without wrapping, and FIRE cycles or applies the
     * selected row.
     */
    final void updateOptionsMenu()
    {
        bufferGraphics.setClip(0, 0, width, height);
        // A block four font-lines tall is centred and then moved 40 pixels down. The rows start at
        // menuY + 2 and step by font height + 2.
        int menuHeight = (smallFont.getHeight() + 2) * 4, menuY = centerY - (menuHeight >> 1) + 40;
        bufferGraphics.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
        bufferGraphics.setColor(0x00ffffff);

        // blinkTimer advances only inside the selected row's branch, so once per frame. Old values
        // 0 to 5 hide the row and 6 to 9 show it; 9 becomes 10 and is reset below, so the row is
        // hidden 6 frames and shown 4 in every 10.
        if (optionIndex == 1)
        {
            if (blinkTimer++ > 5)
                drawOutlinedText(difficultyText, smallFont, 0, 0x00ffffff, centerX, menuY + 2, Graphics.TOP | Graphics.HCENTER);
        }
        else
        {
            drawOutlinedText(difficultyText, smallFont, 0, 0x00ffffff, centerX, menuY + 2, Graphics.TOP | Graphics.HCENTER);
        }

        if (optionIndex == 2)
        {
            if (blinkTimer++ > 5)
                drawOutlinedText(soundText, smallFont, 0, 0x00ffffff, centerX, menuY + (smallFont.getHeight() + 2), Graphics.TOP | Graphics.HCENTER);
        }
        else
        {
            drawOutlinedText(soundText, smallFont, 0, 0x00ffffff, centerX, menuY + (smallFont.getHeight() + 2), Graphics.TOP | Graphics.HCENTER);
        }

        if (optionIndex == 3)
        {
            if (blinkTimer++ > 5)
                drawOutlinedText(mainMenuText, smallFont, 0, 0x0000ffff, centerX, menuY + (smallFont.getHeight() + 2) * 2, Graphics.TOP | Graphics.HCENTER);
        }
        else
        {
            drawOutlinedText(mainMenuText, smallFont, 0, 0x0000ffff, centerX, menuY + (smallFont.getHeight() + 2) * 2, Graphics.TOP | Graphics.HCENTER);
        }

        if (blinkTimer >= 10)
        {
            blinkTimer = 0;
        }

        if (keyHeld)
        {
            // At row 1, an UP falls through to the else branch, which ignores it, and keyAction
            // stays UP until another key replaces it.
            if (keyAction == Canvas.UP && optionIndex > 1)
            {
                keyAction = 0;
                --optionIndex;
            }
            else if (keyAction == Canvas.DOWN && optionIndex < 3)
            {
                keyAction = 0;
                ++optionIndex;
            }
            else
            {
                if (keyAction == Canvas.FIRE && optionIndex == 1)
                {
                    // From Medium the cycle runs High, Low, Medium. The chosen lives and bombs
                    // only take effect at the next restart, not in a game already under way.
                    difficultyIndex = (difficultyIndex + 1) % 3;
                    if (difficultyIndex == 0)
                    {
                        difficultyText = difficultyLowText;
                        initialLives = 12;
                        initialBombs = 10;
                    }
                    else if (difficultyIndex == 1)
                    {
                        difficultyText = difficultyMediumText;
                        initialLives = 10;
                        initialBombs = 8;
                    }
                    else
                    {
                        difficultyText = difficultyHighText;
                        initialLives = 8;
                        initialBombs = 6;
                    }
                    keyAction = 0;
                }
                else if (keyAction == Canvas.FIRE && optionIndex == 2)
                {
                    // Only the flag changes; a clip that is already playing is not stopped here.
                    soundIndex = (soundIndex + 1) % 2;
                    if (soundIndex == 0)
                    {
                        soundText = soundOnText;
                        soundEnabled = true;
                    }
                    else
                    {
                        soundText = soundOffText;
                        soundEnabled = false;
                    }
                    keyAction = 0;
                }
                else if (keyAction == Canvas.FIRE && optionIndex == 3)
                {
                    keyAction = 0;
                    gameState = 0;
                }
            }
        }
    }

    /**
     * Key help screen: a title, a teal panel of five key lines and a footer line. FIRE, or the
     * right soft key through runFrame, returns to the main menu.
     */
    final void updateKeysScreen()
    {
        bufferGraphics.setClip(0, 0, width, height);
        // The panel is as wide as the Right line plus two characters, five rows of font height + 2
        // tall, and centred 20 pixels below the middle.
        int keysWidth = smallFont.stringWidth("xx" + rightHelp),
            keysHeight = (smallFont.getHeight() + 2) * 5,
            keysX = centerX - (keysWidth >> 1),
            keysY = centerY - (keysHeight >> 1) + 20;
        bufferGraphics.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
        drawOutlinedText(keysTitle, smallFont, 0, 0x00ffcf00, centerX, keysY - smallFont.getHeight() - 4, Graphics.TOP | Graphics.HCENTER);
        bufferGraphics.setColor(0);
        bufferGraphics.drawRect(keysX, keysY, keysWidth, keysHeight);
        bufferGraphics.setColor(0x00007f7f);
        bufferGraphics.fillRect(keysX + 1, keysY + 1, keysWidth - 1, keysHeight - 1);
        bufferGraphics.setColor(0x00ffffff);
        bufferGraphics.drawString(upHelp, centerX, keysY + 3, Graphics.TOP | Graphics.HCENTER);
        bufferGraphics.drawString(leftHelp, centerX, keysY + smallFont.getHeight() + 3, Graphics.TOP | Graphics.HCENTER);
        bufferGraphics.drawString(rightHelp, centerX, keysY + (smallFont.getHeight() + 3) * 2, Graphics.TOP | Graphics.HCENTER);
        bufferGraphics.drawString(downHelp, centerX, keysY + (smallFont.getHeight() + 3) * 3, Graphics.TOP | Graphics.HCENTER);
        bufferGraphics.drawString(fireHelp, centerX, keysY + (smallFont.getHeight() + 3) * 4, Graphics.TOP | Graphics.HCENTER);
        drawOutlinedText("\u00a9 www.gamestudio.example", smallFont, 0, 0x00ffff00, centerX, keysY + (smallFont.getHeight() + 2) * 5 + 3, Graphics.TOP | Graphics.HCENTER);

        if (keyHeld && keyAction == Canvas.FIRE)
        {
            keyAction = 0;
            gameState = 0;
        }
    }

    /**
     * Applies one frame of the held key to the player in slot 14: either one step of scrollStep
     * pixels in the key's direction, or a bomb on FIRE. Only the latest key acts, since keyAction
     * holds a single code.
     */
    final void handleInput()
    {
        // While no bomb is running, slot 14 is held in the idle run at offset 0. This also puts
        // back the base offset after drawSprite ends the bomb run.
        if (bombActive == 0)
        {
            frameStep[14] = 0;
            frameIndex[14] = 0;
        }

        if (keyHeld)
        {
            if (keyAction == Canvas.LEFT)
            {
                // The bound is tested before the 4-pixel step, so from x = 2 a step gives -2, and
                // any further LEFT steps are refused.
                if (spriteX[14] > 0)
                {
                    spriteX[14] -= scrollStep;
                    return;
                }
            }
            else if (keyAction == Canvas.RIGHT)
            {
                if (spriteX[14] < clipRight - spriteWidth[14])
                {
                    spriteX[14] += scrollStep;
                    return;
                }
            }
            else if (keyAction == Canvas.UP)
            {
                if (spriteY[14] > 0)
                {
                    spriteY[14] -= scrollStep;
                    return;
                }
            }
            else if (keyAction == Canvas.DOWN)
            {
                if (spriteY[14] < clipBottom - spriteHeight[14])
                {
                    spriteY[14] += scrollStep;
                    return;
                }
            }
            else if (keyAction == keyUpLeft)
            {
                // Diagonals test and move each axis separately, so against one edge the player
                // still slides along the other axis.
                if (spriteX[14] > 0) spriteX[14] -= scrollStep;
                if (spriteY[14] > 0)
                {
                    spriteY[14] -= scrollStep;
                    return;
                }
            }
            else if (keyAction == keyUpRight)
            {
                if (spriteX[14] < clipRight - spriteWidth[14]) spriteX[14] += scrollStep;
                if (spriteY[14] > 0)
                {
                    spriteY[14] -= scrollStep;
                    return;
                }
            }
            else if (keyAction == keyDownLeft)
            {
                if (spriteX[14] > 0) spriteX[14] -= scrollStep;
                if (spriteY[14] < clipBottom - spriteHeight[14])
                {
                    spriteY[14] += scrollStep;
                    return;
                }
            }
            else if (keyAction == keyDownRight)
            {
                if (spriteX[14] < clipRight - spriteWidth[14]) spriteX[14] += scrollStep;
                if (spriteY[14] < clipBottom - spriteHeight[14])
                {
                    spriteY[14] += scrollStep;
                    return;
                }
            }
            else if (keyAction == Canvas.FIRE && bombs > 0)
            {
                // Clearing keyAction means one press drops one bomb, and keyRepeated keeps keyHeld
                // false for FIRE, so holding the key does not repeat. With no bombs left, FIRE
                // does nothing and stays in keyAction.
                keyAction = 0;
                bombActive = 1;
                bombs--;
                frameStep[14] = 0;
                // Offset 5 is the 4-entry bomb run (images 12, 1, 12, 1). bombActive therefore
                // lasts four frames, the first being this one, before drawSprite ends the run in
                // playLevel.
                frameIndex[14] = 5;
                // Bomb clip at priority 2, below the priority 3 used for hits and pickups.
                playSound(1, 2);
            }
        }
    }

    /**
     * One play frame in a fixed order: input, stage script, background, bomb hits, pickups, slots
     * 0 to 11, player, score, HUD, then the level banner. Later draws cover earlier ones, so the
     * player is drawn over every other sprite, and the HUD over the player.
     */
    final void playLevel()
    {
        // stageTick is read before the stage method increments it. No input is taken during the
        // first 60 frames of a level, or while slot 14 is in state 2.
        if (stageTick >= 60 && spriteState[14] != 2) handleInput();
        switch (level)
        {
            case 1:
                runStageOne();
                break;
            case 2:
                runStageTwo();
                break;
            case 3:
                runStageThree();
                break;
        }
        scrollBackground();

        // Hits are tested only while a bomb is running, and before the sprites below move, so they
        // use last frame's positions for slots 0 to 13.
        if (bombActive == 1) handleCollisions();

        // Slots 12 and 13 only drift right at their own speed and are dropped past clipRight; they
        // have no attack states.
        for (int i = 12; i < 14; ++i)
        {
            if (spriteState[i] == 1)
            {
                spriteX[i] += spriteSpeed[i];
                if (spriteX[i] > clipRight) spriteState[i] = 0;
                drawSprite(i, spriteX[i], spriteY[i]);
            }
        }

        // The sign of the speed picks the handler: positive means right-moving with normal images;
        // zero or negative uses the flipped left-moving handler. A slot that was never spawned has
        // speed 0 and state 0, so the left handler does nothing for it.
        for (int i = 0; i < 12; ++i)
        {
            if (spriteSpeed[i] > 0)
            {
                updateSprite(i);
            }
            else
            {
                updateSpriteLeft(i);
            }
        }

        // The player is only drawn from tick 60 on, after the banner below has gone.
        if (stageTick >= 60)
        {
            if (spriteState[14] == 1)
            {
                // When the bomb sequence ends, slot 14 goes back to idle, and handleInput then
                // resets it to offset 0.
                if (drawSprite(14, spriteX[14], spriteY[14]))
                    bombActive = 0;
            }
            else if (spriteState[14] == 2)
            {
                // In state 2, slot 14 plays its run once and then ends the game.
                if (drawSprite(14, spriteX[14], spriteY[14]))
                    gameState = 4;
            }
        }

        drawScore();
        drawHud();

        // stageTick has already been incremented this frame, so the banner shows for ticks 1 to
        // 49, with a one-pixel black shadow.
        if (stageTick < 50)
        {
            bufferGraphics.setFont(largeFont);
            String levelText = levelPrefix + level;
            bufferGraphics.setColor(0);
            bufferGraphics.drawString(levelText, centerX + 1, centerY - (largeFont.getHeight() >> 1) + 1, Graphics.TOP | Graphics.HCENTER);
            bufferGraphics.setColor(0x007fffff);
            bufferGraphics.drawString(levelText, centerX, centerY - (largeFont.getHeight() >> 1), Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * Advances one right-moving slot by one frame and draws it. A moving slot attacks on the first
     * frame after it passes triggerX. The two attack runs then play while it drifts with the lower
     * layer; when the second run ends the player loses a life and the slot moves on. Going past
     * clipRight makes the slot inactive.
     */
    final void updateSprite(int i)
    {
        if (spriteState[i] == 1)  // moving at its own speed until it passes its trigger point
        {
            spriteX[i] += spriteSpeed[i];

            if (spriteX[i] > clipRight)
            {
                spriteState[i] = 0;
            }
            else if (spriteX[i] > triggerX[i])
            {
                // True only on the first frame past the trigger. With triggerX 60 and speed 3, x
                // going from 58 to 61 passes (61 <= 63), while the next position, 64, would not.
                if (spriteX[i] <= triggerX[i] + spriteSpeed[i])
                {
                    frameStep[i] = 0;
                    frameIndex[i] = hitFrames[i];
                    spriteState[i] = 3;
                }
            }

            drawSprite(i, spriteX[i], spriteY[i]);
            return;
        }

        if (spriteState[i] == 3) // first attack animation, scrolls with the background
        {
            // Adds scrollSpeed (1), the same shift per frame as the lower scroll layer, so the
            // attacker keeps pace with it.
            spriteX[i] += scrollSpeed;

            // The draw below still runs after this check, so if the run ends on this same frame,
            // the state set there replaces the 0.
            if (spriteX[i] > clipRight)
                spriteState[i] = 0;

            if (drawSprite(i, spriteX[i], spriteY[i]))
            {
                frameStep[i] = 0;
                frameIndex[i] = fallFrames[i];
                spriteState[i] = 4;
            }
        }
        else if (spriteState[i] == 4) // second attack animation; the player loses a life when it ends
        {
            spriteX[i] += scrollSpeed;

            if (spriteX[i] > clipRight)
                spriteState[i] = 0;

            if (drawSpriteWithAlt(i, spriteX[i], spriteY[i]))
            {
                frameStep[i] = 0;
                // Back to the moving run. hitFlash makes runFrame show the red frame next, and end
                // the game there if lives have reached 0.
                frameIndex[i] = restartFrames[i];
                spriteState[i] = 1;
                hitFlash = 1;
                --lives;
            }
        }
        else if (spriteState[i] == 2) // destroyed, scrolls with the background until the animation ends
        {
            spriteX[i] += scrollSpeed;

            if (spriteX[i] > clipRight)
                spriteState[i] = 0;

            // The destroyed run set by handleCollisions plays once, then the slot is freed.
            if (drawSprite(i, spriteX[i], spriteY[i]))
            {
                spriteState[i] = 0;
            }
        }
    }

    /**
     * Flipped counterpart of updateSprite for speed <= 0. The slot moves left, is dropped past
     * -spriteWidth, attacks on the first frame after crossing triggerX from the right, and is
     * drawn mirrored. attackDone limits it to one attack per spawn.
     */
    final void updateSpriteLeft(int i)
    {
        if (spriteState[i] == 1)  // moving at its own speed until it passes its trigger point
        {
            spriteX[i] += spriteSpeed[i];

            if (spriteX[i] < -spriteWidth[i])
            {
                spriteState[i] = 0;
            }
            else if (spriteX[i] < triggerX[i])
            {
                // Here speed is negative: with triggerX 80 and speed -3, x going from 82 to 79
                // passes, because 79 >= 77.
                if (spriteX[i] >= triggerX[i] + spriteSpeed[i])
                {
                    if (attackDone[i] == 0)
                    {
                        frameStep[i] = 0;
                        frameIndex[i] = hitFrames[i];
                        spriteState[i] = 3;
                    }
                }
            }

            drawSpriteMirrored(i, spriteX[i], spriteY[i]);
            return;
        }

        if (spriteState[i] == 3) // first attack animation, scrolls with the background
        {
            // scrollSpeed is positive, so while attacking, a left-moving slot drifts right with
            // the lower layer.
            spriteX[i] += scrollSpeed;

            if (spriteX[i] < -spriteWidth[i])
                spriteState[i] = 0;

            if (drawSpriteMirrored(i, spriteX[i], spriteY[i]))
            {
                frameStep[i] = 0;
                frameIndex[i] = fallFrames[i];
                spriteState[i] = 4;
            }
        }
        else if (spriteState[i] == 4) // second attack animation; the player loses a life when it ends
        {
            spriteX[i] += scrollSpeed;

            if (spriteX[i] < -spriteWidth[i])
                spriteState[i] = 0;

            if (drawSpriteMirroredWithAlt(i, spriteX[i], spriteY[i]))
            {
                frameStep[i] = 0;
                frameIndex[i] = restartFrames[i];
                spriteState[i] = 1;
                attackDone[i] = 1;  // keeps it from triggering again
                hitFlash = 1;
                --lives;
            }
        }
        else if (spriteState[i] == 2) // destroyed, scrolls with the background until the animation ends
        {
            spriteX[i] += scrollSpeed;

            if (spriteX[i] < -spriteWidth[i])
                spriteState[i] = 0;

            if (drawSpriteMirrored(i, spriteX[i], spriteY[i]))
            {
                spriteState[i] = 0;
            }
        }
    }

    /**
     * Draws the score near the top of the play area, black one pixel down and right, then red on
     * top.
     */
    final void drawScore()
    {
        bufferGraphics.setFont(smallFont);
        bufferGraphics.setColor(0);
        bufferGraphics.drawString(scorePrefix + scoreText, scoreX + 1, clipTop + 4, Graphics.TOP | Graphics.LEFT);
        bufferGraphics.setColor(0x00ff0000);
        bufferGraphics.drawString(scorePrefix + scoreText, scoreX, clipTop + 3, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws s eight times in outlineColor, at every one-pixel offset around (x, y), then once in
     * fillColor at (x, y), giving a one-pixel outline. It leaves the buffer's font and colour
     * changed, and align applies to every copy.
     */
    final void drawOutlinedText(String s, Font f, int outlineColor, int fillColor, int x, int y, int align)
    {
        bufferGraphics.setFont(f);
        bufferGraphics.setColor(outlineColor);
        bufferGraphics.drawString(s, x - 1, y - 1, align);
        bufferGraphics.drawString(s, x - 1, y, align);
        bufferGraphics.drawString(s, x - 1, y + 1, align);
        bufferGraphics.drawString(s, x, y - 1, align);
        bufferGraphics.drawString(s, x, y + 1, align);
        bufferGraphics.drawString(s, x + 1, y - 1, align);
        bufferGraphics.drawString(s, x + 1, y, align);
        bufferGraphics.drawString(s, x + 1, y + 1, align);
        bufferGraphics.setColor(fillColor);
        bufferGraphics.drawString(s, x, y, align);
    }

    /**
     * Draws both scroll layers, each as two copies areaWidth apart. The upper layer moves right
     * one pixel every second frame and the lower layer one pixel every frame; each offset counts
     * down and wraps to areaWidth - 1. With areaWidth 176, offset 0 becomes 175, so the copies are
     * drawn at -175 and 1.
     */
    final void scrollBackground()
    {
        // Set to 1 every frame. The slot handlers use it as the ground drift, and the stage
        // scripts as the base for spawn speeds.
        scrollSpeed = 1;
        ++frameCount;
        // The parity of frameCount halves the upper layer's speed.
        if (frameCount % 2 == 0) scrollOffsetA -= scrollSpeed;

        if (scrollOffsetA < 0) scrollOffsetA = areaWidth - scrollSpeed;
        bufferGraphics.drawImage(scrollImageA, -scrollOffsetA, 0, Graphics.TOP | Graphics.LEFT);
        bufferGraphics.drawImage(scrollImageA, -scrollOffsetA + areaWidth, 0, Graphics.TOP | Graphics.LEFT);
        scrollOffsetB -= scrollSpeed;
        if (scrollOffsetB < 0) scrollOffsetB = areaWidth - scrollSpeed;
        bufferGraphics.drawImage(scrollImageB, -scrollOffsetB, groundY, Graphics.TOP | Graphics.LEFT);
        bufferGraphics.drawImage(scrollImageB, -scrollOffsetB + areaWidth, groundY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Prepares the current level: layer images and ground line, frame set C, cached spawn widths,
     * and every slot cleared with the player centred in its idle run. restart calls it for a new
     * game, and waitBlackout between levels.
     */
    final void setupLevel()
    {
        hitFlash = 0;
        scrollSpeed = 1;
        scrollOffsetA = scrollOffsetB = 0;
        // Read before the images below are reloaded, so this is the width of the image held in
        // scrollImageA at this moment.
        areaWidth = scrollImageA.getWidth();
        areaHeight = height;
        stageTick = 0;
        quarterX = width >> 2;
        thirdX = width / 3;
        halfX = width >> 1;
        twoThirdsX = width - width / 3;
        threeQuartersX = width - (width >> 2);

        if (level == 1)
        {
            try
            {
                scrollImageA = Image.createImage("/l1a");
            }
            catch (Exception e) {}

            try
            {
                scrollImageB = Image.createImage("/l1b");
            }
            catch (Exception e) {}

            // Level 1 puts the lower layer right under the upper one. Levels 2 and 3 align it with
            // the bottom of the screen: with a 208-pixel screen and a 60-pixel lower image, that
            // is y = 148.
            groundY = scrollImageA.getHeight();
        }
        else if (level == 2)
        {
            try
            {
                scrollImageA = Image.createImage("/l2a");
            }
            catch (Exception e) {}

            try
            {
                scrollImageB = Image.createImage("/l2b");
            }
            catch (Exception e) {}

            groundY = height - scrollImageB.getHeight();
        }
        else
        {
            try
            {
                scrollImageA = Image.createImage("/l3a");
            }
            catch (Exception e) {}

            try
            {
                // Level 3 reuses the level 1 lower layer.
                scrollImageB = Image.createImage("/l1b");
            }
            catch (Exception e) {}

            groundY = height - scrollImageB.getHeight();
        }

        // Resets the changeable frameTable ranges to set C and recomputes the rows. It needs
        // groundY and the new layers, so it follows them. It must come before the widths below,
        // which read entries it rewrites (40, 150 and 185).
        useFrameSetC();

        // Widths of each spawn type's first image, used for off-screen start positions and centred
        // trigger points. They are computed once per level, so they keep set C's values after sets
        // B and A are swapped in.
        frameWidth10 = spriteImages[frameTable[10]].getWidth();
        frameWidth185 = spriteImages[frameTable[185]].getWidth();
        frameWidth100 = spriteImages[frameTable[100]].getWidth();
        frameWidth150 = spriteImages[frameTable[150]].getWidth();
        frameWidth125 = spriteImages[frameTable[125]].getWidth();
        frameWidth40 = spriteImages[frameTable[40]].getWidth();
        frameWidth175 = spriteImages[frameTable[175]].getWidth();
        frameWidth180 = spriteImages[frameTable[180]].getWidth();
        halfWidth10 = frameWidth10 >> 1;
        halfWidth185 = frameWidth185 >> 1;
        halfWidth100 = frameWidth100 >> 1;
        halfWidth150 = frameWidth150 >> 1;
        halfWidth125 = frameWidth125 >> 1;
        halfWidth40 = frameWidth40 >> 1;

        // Clears every slot, including the player; slot 14 is set up again below.
        for (int i = 0; i < spriteCount; ++i)
            spriteState[i] = 0;

        frameIndex[14] = 0;
        frameStep[14] = 0;
        spriteWidth[14] = spriteImages[frameTable[frameIndex[14]]].getWidth();
        spriteHeight[14] = spriteImages[frameTable[frameIndex[14]]].getHeight();
        // Centres the player on the screen, using the size of its idle image.
        spriteX[14] = centerX - (spriteWidth[14] >> 1);
        spriteY[14] = centerY - (spriteHeight[14] >> 1);
        spriteState[14] = 1;
        keyAction = 0;
        bombActive = 0;
    }

    /**
     * Draws the current image of a slot's run, which starts at frameIndex[index], and advances the
     * run one entry. When the entry after the one drawn is -1, the step resets to 0 and true is
     * returned, so the caller learns the run has ended; the same run restarts if called again. The
     * base must not point at -1. Offset 25 draws image 5 four times and returns true on the fourth
     * call, since entry 29 is -1.
     */
    final boolean drawSprite(int index, int x, int y)
    {
        int frame = frameIndex[index] + frameStep[index];
        bufferGraphics.drawImage(spriteImages[frameTable[frame]], x, y, Graphics.TOP | Graphics.LEFT);
        ++frameStep[index];

        if (frameTable[frame + 1] == -1)
        {
            frameStep[index] = 0;
            return true;
        }

        return false;
    }

    /**
     * Like drawSprite, but also draws, at the same position and step, the overlay run at
     * altFrameOffsets[index]. Only the main run decides the end, so the overlay must be at least
     * as long: slot 0's run at 140 and its overlay at 245 both have 8 entries.
     */
    final boolean drawSpriteWithAlt(int index, int x, int y)
    {
        int frame = frameIndex[index] + frameStep[index];
        bufferGraphics.drawImage(spriteImages[frameTable[frame]], x, y, Graphics.TOP | Graphics.LEFT);
        int altFrame = altFrameOffsets[index] + frameStep[index];
        bufferGraphics.drawImage(spriteImages[frameTable[altFrame]], x, y, Graphics.TOP | Graphics.LEFT);
        ++frameStep[index];

        if (frameTable[frame + 1] == -1)
        {
            frameStep[index] = 0;
            return true;
        }

        return false;
    }

    /**
     * Mirrored counterpart of drawSprite for sprites moving left. FLIP_HORIZONTAL makes the same
     * images face the other way. Sequence and end handling are the same as in drawSprite.
     */
    final boolean drawSpriteMirrored(int index, int x, int y)
    {
        int frame = frameIndex[index] + frameStep[index];
        directGraphics = DirectUtils.getDirectGraphics(bufferGraphics);
        directGraphics.drawImage(spriteImages[frameTable[frame]], x, y, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
        ++frameStep[index];

        if (frameTable[frame + 1] == -1)
        {
            frameStep[index] = 0;
            return true;
        }

        return false;
    }

    /**
     * Flipped version of drawSpriteWithAlt, used for left-moving slots in their second attack.
     * Both images are flipped, and only the main run decides the end.
     */
    final boolean drawSpriteMirroredWithAlt(int index, int x, int y)
    {
        int frame = frameIndex[index] + frameStep[index];
        directGraphics = DirectUtils.getDirectGraphics(bufferGraphics);
        directGraphics.drawImage(spriteImages[frameTable[frame]], x, y, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
        int altFrame = altFrameOffsets[index] + frameStep[index];
        directGraphics.drawImage(spriteImages[frameTable[altFrame]], x, y, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
        ++frameStep[index];

        if (frameTable[frame + 1] == -1)
        {
            frameStep[index] = 0;
            return true;
        }

        return false;
    }

    /**
     * Puts a slot into the moving state with the given run offset, position, trigger point and
     * speed; the sign of the speed later picks the right- or left-moving handler. Whatever was in
     * the slot is replaced, in any state. The size comes from the run's first image, and
     * attackDone is cleared so a left-mover can attack again.
     */
    final void spawnSprite(int index, int frame, int x, int y, int trigger, int speed)
    {
        frameIndex[index] = frame;
        spriteWidth[index] = spriteImages[frameTable[frameIndex[index]]].getWidth();
        spriteHeight[index] = spriteImages[frameTable[frameIndex[index]]].getHeight();
        spriteX[index] = x;
        spriteY[index] = y;
        triggerX[index] = trigger;
        spriteSpeed[index] = speed;
        attackDone[index] = 0;
        frameStep[index] = 0;
        spriteState[index] = 1;
    }

    /**
     * Loads /s0 to /s(frameCount - 1) and allocates zeroed per-slot arrays, so every slot starts
     * inactive with speed 0.
     */
    final void loadSpriteImages(int spriteCount, int frameCount)
    {
        spriteImages = new Image[frameCount];

        for (int i = 0; i < frameCount; ++i)
        {
            try
            {
                spriteImages[i] = Image.createImage("/s" + i);
            }
            catch (Exception e) {}
        }

        spriteX = new int[spriteCount];
        spriteY = new int[spriteCount];
        spriteWidth = new int[spriteCount];
        spriteHeight = new int[spriteCount];
        spriteState = new int[spriteCount];
        frameStep = new int[spriteCount];
        triggerX = new int[spriteCount];
        spriteSpeed = new int[spriteCount];
        attackDone = new int[spriteCount];
    }

    /**
     * Plays clip index once, subject to the sound switch and the priority rule below. Nothing
     * happens when stopped, when sound is off, or when the clip failed to load.
     */
    final void playSound(int index, int priority)
    {
        if (stopped || !soundEnabled || sounds[index] == null) return;

        try
        {
            // A clip that isn't playing stops the others and starts, whatever its priority. A clip
            // that is already playing is restarted only if its priority beats the last one
            // started. Any exception resets the stored priority to 0.
            if (sounds[index].getState() != Sound.SOUND_PLAYING)
            {
                for (int i = 0; i < 3; ++i)
                    sounds[i].stop();

                // A loop count of 1 plays the clip once.
                sounds[index].play(1);
                soundPriority = priority;
            }
            else if (priority > soundPriority)
            {
                for (int i = 0; i < 3; ++i)
                    sounds[i].stop();

                sounds[index].play(1);
                soundPriority = priority;
            }
        }
        catch (Exception e)
        {
            soundPriority = 0;
        }
    }

    /**
     * Runs only while a bomb is running. Each active slot from 0 to 11 that contains the player
     * switches to its destroyed run and scores 100; since collides skips state 2, each slot scores
     * only once. Pickups in slots 12 and 13 vanish at once and give 15 bombs, or 4 lives capped at
     * 12.
     */
    final void handleCollisions()
    {
        for (int i = 0; i < 12; ++i)
        {
            if (collides(14, i))
            {
                frameStep[i] = 0;
                // Slots 10 and 11 use the destroyed run at 85 (images 36 to 39); the others use
                // the run at 70 (images 28 to 33).
                if (i == 10 || i == 11)
                    frameIndex[i] = 85;
                else
                    frameIndex[i] = 70;
                playSound(0, 3);
                spriteState[i] = 2;
                addScore(100);
            }
        }

        if (collides(14, 12))
        {
            frameStep[12] = 0;
            spriteState[12] = 0;
            bombs += 15;
            playSound(2, 3);
        }

        if (collides(14, 13))
        {
            frameStep[13] = 0;
            spriteState[13] = 0;
            lives += 4;
            if (lives > 12) lives = 12;
            playSound(2, 3);
        }
    }

    /**
     * True when s1 is moving, s2 is active and not destroyed, and s1 lies inside s2. Horizontally
     * s2.x <= s1.x <= s2.x + s2.width - s1.width, so s1 fits fully within s2's width. Vertically
     * s2.y <= s1.y <= s2.y + s2.height - s1.height / 2, so s1's top is inside s2 and at least half
     * its height overlaps. If s1 is wider than s2, no x qualifies. Example: with s2 at x 50 and
     * width 40, a 20-wide s1 needs x from 50 to 70.
     */
    final boolean collides(int s1, int s2)
    {
        if (spriteState[s1] != 1 || spriteState[s2] == 2 ||
                spriteState[s2] == 0) return false;
        int s1Left = spriteX[s1], s1Right = spriteX[s2] + spriteWidth[s2] -
                spriteWidth[s1], s1Top = spriteY[s1], s1Bottom = spriteY[s2] +
                spriteHeight[s2] - (spriteHeight[s1] >> 1);

        if (s1Right < spriteX[s1]) return false;
        if (spriteX[s2] > s1Left) return false;
        if (s1Bottom < spriteY[s1]) return false;
        if (spriteY[s2] > s1Top) return false;

        return true;
    }

    /**
     * Adds points and pads scoreText with zeros to five digits: 350 gives "00350" and 12000 stays
     * "12000". From 100000 on, the text simply grows longer.
     */
    final void addScore(int points)
    {
        score += points;

        if (score < 10)
        {
            scoreText = "0000" + score;
        }
        else if (score >= 10 && score < 100)
        {
            scoreText = "000" + score;
        }
        else if (score >= 100 && score < 1000)
        {
            scoreText = "00" + score;
        }
        else if (score >= 1000 && score < 10000)
        {
            scoreText = "0" + score;
        }
        else
        {
            scoreText = "" + score;
        }
    }

    /**
     * Draws the bomb icon and count in the top-left corner with a shadowed number. It then draws
     * one life icon per life, stacked upward 5 pixels apart at clipRight - 6; with 12 lives the
     * top icon is at height - 63.
     */
    final void drawHud()
    {
        bufferGraphics.drawImage(bombIcon, 2, 2, Graphics.TOP | Graphics.LEFT);
        bufferGraphics.setFont(smallFont);
        bufferGraphics.setColor(0);
        bufferGraphics.drawString("" + bombs, 30, 6, Graphics.TOP | Graphics.LEFT);
        bufferGraphics.setColor(0x00ffffff);
        bufferGraphics.drawString("" + bombs, 29, 5, Graphics.TOP | Graphics.LEFT);
        // lifeIcons[i / 2] gives each pair of lives the same icon. With six images, lives must
        // stay at 12 or less, which is why every gain of lives is capped at 12.
        for (int i = 0; i < lives; ++i)
            bufferGraphics.drawImage(lifeIcons[i / 2], clipRight - 6, height - 8 - (i * 5), Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Same effect as stopAudio: stops the loaded clips and sets stopped so the run loop ends.
     */
    final void shutdown()
    {
        for (int i = 0; i < 3; ++i)
            if (sounds[i] != null) sounds[i].stop();
        stopped = true;
    }

    /**
     * Game loop on the thread from start(): one runFrame, a repaint that serviceRepaints waits
     * for, then a frameDelay sleep, repeated until stopped is set. Each frame therefore takes the
     * drawing time plus 20 ms.
     */
    public final void run()
	{
		while (!stopped)
		{
			Runtime r = Runtime.getRuntime();
			// Asks for a garbage collection when fewer than 5000 bytes are free, before the frame
			// allocates its strings and images.
			if (r.freeMemory() < 5000) r.gc();
			runFrame();
			repaint();
			serviceRepaints();

			try
			{
				Thread.sleep(frameDelay);
			}
			catch (InterruptedException ie) {}
		}
	}

	/**
	 * Any release of these keys clears keyHeld, which stops movement and menu actions. Releasing a
	 * diagonal key ('1', '3', '7', '9') leaves keyAction on that diagonal with keyHeld false.
	 */
	public final void keyReleased(int keyCode)
	{
		// A released key that maps to a game action clears keyHeld here, and the number-key checks
		// below still run.
		switch (getGameAction(keyCode))
		{
		case Canvas.RIGHT:
			keyHeld = false;
			break;
		case Canvas.LEFT:
			keyHeld = false;
			break;
		case Canvas.UP:
			keyHeld = false;
			break;
		case Canvas.DOWN:
			keyHeld = false;
			break;
		case Canvas.FIRE:
			keyHeld = false;
			break;
		}

		if (keyCode == Canvas.KEY_NUM4)
		{
			keyHeld = false;
			return;
		}

		if (keyCode == Canvas.KEY_NUM6)
		{
			keyHeld = false;
			return;
		}

		if (keyCode == Canvas.KEY_NUM2)
		{
			keyHeld = false;
			return;
		}

		if (keyCode == Canvas.KEY_NUM8)
		{
			keyHeld = false;
			return;
		}

		if (keyCode == Canvas.KEY_NUM5)
		{
			keyHeld = false;
			return;
		}

		if (keyCode == Canvas.KEY_NUM1)
		{
			keyAction = keyUpLeft;
			keyHeld = false;
		}
		else if (keyCode == Canvas.KEY_NUM3)
		{
			keyAction = keyUpRight;
			keyHeld = false;
		}
		else if (keyCode == Canvas.KEY_NUM7)
		{
			keyAction = keyDownLeft;
			keyHeld = false;
		}
		else if (keyCode == Canvas.KEY_NUM9)
		{
			keyAction = keyDownRight;
			keyHeld = false;
		}
	}

	/**
	 * Auto-repeat while a key is held. It sets the same codes as keyPressed, except that FIRE and
	 * key 5 set keyHeld false, so holding them repeats neither bombs nor menu choices. The soft
	 * key is not repeated.
	 */
	public final void keyRepeated(int keyCode)
	{
		switch (getGameAction(keyCode))
		{
		case Canvas.RIGHT:
			keyAction = Canvas.RIGHT;
			keyHeld = true;
			break;
		case Canvas.LEFT:
			keyAction = Canvas.LEFT;
			keyHeld = true;
			break;
		case Canvas.UP:
			keyAction = Canvas.UP;
			keyHeld = true;
			break;
		case Canvas.DOWN:
			keyAction = Canvas.DOWN;
			keyHeld = true;
			break;
		case Canvas.FIRE:
			keyAction = Canvas.FIRE;
			keyHeld = false;
			break;
		}

		// The number-key checks follow the switch, so when a number key also maps to a game
		// action, these checks set the final values.
		if (keyCode == Canvas.KEY_NUM4)
		{
			keyAction = Canvas.LEFT;
			keyHeld = true;
			return;
		}

		if (keyCode == Canvas.KEY_NUM6)
		{
			keyAction = Canvas.RIGHT;
			keyHeld = true;
			return;
		}

		if (keyCode == Canvas.KEY_NUM2)
		{
			keyAction = Canvas.UP;
			keyHeld = true;
			return;
		}

		if (keyCode == Canvas.KEY_NUM8)
		{
			keyAction = Canvas.DOWN;
			keyHeld = true;
			return;
		}

		if (keyCode == Canvas.KEY_NUM1)
		{
			keyAction = keyUpLeft;
			keyHeld = true;
			return;
		}

		if (keyCode == Canvas.KEY_NUM3)
		{
			keyAction = keyUpRight;
			keyHeld = true;
			return;
		}

		if (keyCode == Canvas.KEY_NUM7)
		{
			keyAction = keyDownLeft;
			keyHeld = true;
			return;
		}

		if (keyCode == Canvas.KEY_NUM9)
		{
			keyAction = keyDownRight;
			keyHeld = true;
			return;
		}

		if (keyCode == Canvas.KEY_NUM5)
		{
			keyHeld = false;
			return;
		}
	}

	/**
	 * Records a new press. Each direction key, its number key, and the diagonal keys 1, 3, 7 and 9
	 * set keyAction and keyHeld, and key 5 counts as FIRE. Because the number checks follow the
	 * game-action switch, they decide the result when both match.
	 */
	public final void keyPressed(int key)
	{
		switch (getGameAction(key))
		{
		case Canvas.RIGHT:
			keyAction = Canvas.RIGHT;
			keyHeld = true;
			break;
		case Canvas.LEFT:
			keyAction = Canvas.LEFT;
			keyHeld = true;
			break;
		case Canvas.UP:
			keyAction = Canvas.UP;
			keyHeld = true;
			break;
		case Canvas.DOWN:
			keyAction = Canvas.DOWN;
			keyHeld = true;
			break;
		case Canvas.FIRE:
			keyAction = Canvas.FIRE;
			keyHeld = true;
			break;
		}

		if (key == Canvas.KEY_NUM4)
		{
			keyAction = Canvas.LEFT;
			keyHeld = true;
			return;
		}

		if (key == Canvas.KEY_NUM6)
		{
			keyAction = Canvas.RIGHT;
			keyHeld = true;
			return;
		}

		if (key == Canvas.KEY_NUM2)
		{
			keyAction = Canvas.UP;
			keyHeld = true;
			return;
		}

		if (key == Canvas.KEY_NUM8)
		{
			keyAction = Canvas.DOWN;
			keyHeld = true;
			return;
		}

		if (key == Canvas.KEY_NUM1)
		{
			keyAction = keyUpLeft;
			keyHeld = true;
			return;
		}

		if (key == Canvas.KEY_NUM3)
		{
			keyAction = keyUpRight;
			keyHeld = true;
			return;
		}

		if (key == Canvas.KEY_NUM7)
		{
			keyAction = keyDownLeft;
			keyHeld = true;
			return;
		}

		if (key == Canvas.KEY_NUM9)
		{
			keyAction = keyDownRight;
			keyHeld = true;
			return;
		}

		// Key 5 maps to FIRE here, while keyRepeated clears keyHeld for it instead.
		if (key == Canvas.KEY_NUM5)
		{
			keyAction = Canvas.FIRE;
			keyHeld = true;
			return;
		}

		// runFrame turns the right soft key into a return to the main menu.
		if (key == FullCanvas.KEY_SOFTKEY2)
		{
			keyAction = FullCanvas.KEY_SOFTKEY2;
			keyHeld = true;
		}
	}

	/**
	 * Copies set A into frameTable: the runs for slots 8 and 9 (from 150), 6 and 7 (from 185) and
	 * 10 and 11 (from 40), and their overlays at 255, 265 and 225. It then recomputes the spawn
	 * rows. drawSprite reads the table on every call, so sprites already on screen change images
	 * in the middle of a run.
	 */
	final void useFrameSetA()
	{
		for (int i = 0; i < 25; ++i)
			frameTable[150 + i] = playerFrames[i];

		for (int i = 0; i < 30; ++i)
		{
			frameTable[185 + i] = enemyFramesE[i];
			frameTable[40 + i] = enemyFramesF[i];
		}

		for (int i = 0; i < 10; ++i)
		{
			frameTable[255 + i] = blastFramesA[i];
			frameTable[265 + i] = blastFramesG[i];
			frameTable[225 + i] = blastFramesH[i];
		}

		// row1Y and row2Y split the upper layer's height into thirds, so a 120-pixel layer gives
		// 40 and 80. row3Y is the ground line, and row4Y is a third of the way down the lower
		// layer plus 6. row5Y puts an image of the offset-40 run on the bottom edge.
		row1Y = scrollImageA.getHeight() / 3;
		row2Y = row1Y * 2;
		row3Y = groundY;
		row4Y = groundY + scrollImageB.getHeight() / 3 + 6;
		row5Y = height - spriteImages[frameTable[40]].getHeight();
	}

	/**
	 * Copies set B into the same ranges as useFrameSetA and recomputes the rows; the stage scripts
	 * call it at tick 2000.
	 */
	final void useFrameSetB()
	{
		for (int i = 0; i < 25; ++i)
			frameTable[150 + i] = playerFramesB[i];

		for (int i = 0; i < 30; ++i)
		{
			frameTable[185 + i] = enemyFramesC[i];
			frameTable[40 + i] = enemyFramesD[i];
		}

		for (int i = 0; i < 10; ++i)
		{
			frameTable[255 + i] = blastFramesD[i];
			frameTable[265 + i] = blastFramesE[i];
			frameTable[225 + i] = blastFramesF[i];
		}

		row1Y = scrollImageA.getHeight() / 3;
		row2Y = row1Y * 2;
		row3Y = groundY;
		row4Y = groundY + scrollImageB.getHeight() / 3 + 6;
		row5Y = height - spriteImages[frameTable[40]].getHeight();
	}

	/**
	 * Copies set C into the same ranges and recomputes the rows; setupLevel calls it so that each
	 * level starts from this set. Its runs equal frameTable's initial contents at those offsets.
	 */
	final void useFrameSetC()
	{
		for (int i = 0; i < 25; ++i)
			frameTable[150 + i] = playerFrames[i];

		for (int i = 0; i < 30; ++i)
		{
			frameTable[185 + i] = enemyFramesA[i];
			frameTable[40 + i] = enemyFramesB[i];
		}

		for (int i = 0; i < 10; ++i)
		{
			frameTable[255 + i] = blastFramesA[i];
			frameTable[265 + i] = blastFramesB[i];
			frameTable[225 + i] = blastFramesC[i];
		}

		row1Y = scrollImageA.getHeight() / 3;
		row2Y = row1Y * 2;
		row3Y = groundY;
		row4Y = groundY + scrollImageB.getHeight() / 3 + 6;
		row5Y = height - spriteImages[frameTable[40]].getHeight();
	}

	/**
	 * Level 1 script, one call per play frame. stageTick is incremented, and each spawn fires on
	 * the exact tick it names, reusing the given slot. Tick 2000 swaps in set B and tick 4000 set
	 * A. At tick 6000 the level ends with 2 extra lives, capped at 12, and the blackout to level
	 * 2.
	 */
	final void runStageOne()
	{
		++stageTick;

		if (stageTick < 2000)
		{
			// The spawnSprite arguments are slot, run offset, start x, y, trigger x and speed.
			// This sprite starts just off the left edge and moves right at 2 pixels per frame. Its
			// trigger, thirdX - halfWidth40, centres it on the one-third line when it attacks.
			if (stageTick == 100)
				spawnSprite(spawnTypeK, 40, -frameWidth40, row5Y, thirdX - halfWidth40, scrollSpeed + 1);

			// Right-to-left example: from clipRight 176 at speed -3, with frameWidth10 at 20, the
			// trigger is 88 - 10 = 78. x = 176 - 3k first drops below 78 at k = 33 (x = 77), so
			// the attack starts on that frame.
			if (stageTick == 200)
				spawnSprite(spawnTypeE, 10, clipRight, row3Y, halfX - halfWidth10, -scrollSpeed - 2);

			if (stageTick == 280)
				spawnSprite(spawnTypeC, 100, -frameWidth100, row2Y, twoThirdsX - halfWidth100, scrollSpeed + 2);

			if (stageTick == 330)
				spawnSprite(spawnTypeK, 40, clipRight, row5Y, thirdX - halfWidth40, -scrollSpeed - 1);

			if (stageTick == 400)
				spawnSprite(spawnTypeA, 125, -frameWidth125, row1Y, halfX - halfWidth125, scrollSpeed + 2);

			// Slot 12 drifts at the scroll speed; its trigger of 0 is unused, because pickups
			// never reach the attack handlers.
			if (stageTick == 420)
				spawnSprite(spawnTypeM, 175, -frameWidth175, row4Y, 0, scrollSpeed);

			if (stageTick == 510)
				spawnSprite(spawnTypeL, 40, -frameWidth40, row5Y, halfX - halfWidth40, scrollSpeed + 1);

			if (stageTick == 600)
				spawnSprite(spawnTypeE, 10, -frameWidth10, row3Y, twoThirdsX - halfWidth10, scrollSpeed + 2);

			if (stageTick == 700)
				spawnSprite(spawnTypeI, 150, -frameWidth150, row4Y, thirdX - halfWidth150, scrollSpeed + 2);

			if (stageTick == 780)
				spawnSprite(spawnTypeA, 125, -frameWidth125, row1Y, halfX - halfWidth125, scrollSpeed + 3);

			if (stageTick == 850)
				spawnSprite(spawnTypeJ, 150, -frameWidth150, row4Y, thirdX - halfWidth150, scrollSpeed + 2);

			if (stageTick == 950)
				spawnSprite(spawnTypeK, 40, -frameWidth40, row5Y, halfX - halfWidth40, scrollSpeed + 1);

			if (stageTick == 1000)
				spawnSprite(spawnTypeE, 10, clipRight, row3Y, thirdX - halfWidth10, -scrollSpeed - 2);

			if (stageTick == 1110)
				spawnSprite(spawnTypeF, 10, clipRight, row3Y, quarterX - halfWidth10, -scrollSpeed - 2);

			if (stageTick == 1180)
				spawnSprite(spawnTypeC, 100, -frameWidth100, row2Y, quarterX - halfWidth100, scrollSpeed + 2);

			if (stageTick == 1210)
				spawnSprite(spawnTypeG, 185, -frameWidth185, row3Y, thirdX - halfWidth185, scrollSpeed + 2);

			if (stageTick == 1230)
				spawnSprite(spawnTypeK, 40, clipRight, row5Y, twoThirdsX - halfWidth40, -scrollSpeed - 1);

			if (stageTick == 1300)
				spawnSprite(spawnTypeA, 125, -frameWidth125, row1Y, thirdX - halfWidth185, scrollSpeed + 2);

			if (stageTick == 1340)
				spawnSprite(spawnTypeM, 175, -frameWidth175, row4Y, 0, scrollSpeed);

			if (stageTick == 1430)
				spawnSprite(spawnTypeL, 40, -frameWidth40, row5Y, quarterX - halfWidth40, scrollSpeed + 1);

			if (stageTick == 1500)
				spawnSprite(spawnTypeE, 10, -frameWidth10, row3Y, threeQuartersX - halfWidth10, scrollSpeed + 2);

			if (stageTick == 1600)
				spawnSprite(spawnTypeI, 150, clipRight, row4Y, thirdX - halfWidth150, -scrollSpeed - 2);

			if (stageTick == 1700)
				spawnSprite(spawnTypeA, 125, -frameWidth125, row1Y, threeQuartersX - halfWidth125, scrollSpeed + 3);

			if (stageTick == 1800)
				spawnSprite(spawnTypeJ, 150, -frameWidth150, row4Y, twoThirdsX - halfWidth150, scrollSpeed + 2);

			if (stageTick == 1880)
				spawnSprite(spawnTypeB, 125, -frameWidth125, row1Y, thirdX - halfWidth125, scrollSpeed + 3);

			if (stageTick == 1950)
				spawnSprite(spawnTypeE, 10, clipRight, row3Y, halfX - halfWidth10, -scrollSpeed - 2);
		}
		else if (stageTick == 2000)
		{
			// Swaps in set B on exactly this tick; no spawn is scheduled for it.
			useFrameSetB();
		}
		else if (stageTick < 4000)
		{
			if (stageTick == 2010)
				spawnSprite(spawnTypeK, 40, -frameWidth40, row5Y, thirdX - halfWidth40, scrollSpeed + 1);

			if (stageTick == 2080)
				spawnSprite(spawnTypeE, 10, clipRight, row3Y, halfX - halfWidth10, -scrollSpeed - 2);

			if (stageTick == 2100)
				spawnSprite(spawnTypeA, 125, clipRight, row1Y, halfX - halfWidth10, -scrollSpeed - 2);

			if (stageTick == 2180)
				spawnSprite(spawnTypeC, 100, -frameWidth100, row2Y, halfX - halfWidth100, scrollSpeed + 2);

			if (stageTick == 2230)
				spawnSprite(spawnTypeG, 185, -frameWidth185, row3Y, threeQuartersX - halfWidth10, scrollSpeed + 1);

			if (stageTick == 2330)
				spawnSprite(spawnTypeK, 40, clipRight, row5Y, thirdX - halfWidth40, -scrollSpeed - 1);

			if (stageTick == 2350)
				spawnSprite(spawnTypeM, 175, -frameWidth175, row4Y, 0, scrollSpeed);

			if (stageTick == 2400)
				spawnSprite(spawnTypeA, 125, -frameWidth125, row1Y, thirdX - halfWidth125, scrollSpeed + 3);

			if (stageTick == 2510)
				spawnSprite(spawnTypeL, 40, -frameWidth40, row5Y, twoThirdsX - halfWidth40, scrollSpeed + 1);

			if (stageTick == 2600)
				spawnSprite(spawnTypeE, 10, -frameWidth10, row3Y, twoThirdsX - halfWidth10, scrollSpeed + 2);

			if (stageTick == 2700)
				spawnSprite(spawnTypeI, 150, clipRight, row4Y, thirdX - halfWidth150, -scrollSpeed - 2);

			if (stageTick == 2780)
				spawnSprite(spawnTypeA, 125, -frameWidth125, row1Y, halfX - halfWidth125, scrollSpeed + 3);

			if (stageTick == 2820)
				spawnSprite(spawnTypeJ, 150, -frameWidth150, row4Y, thirdX - halfWidth150, scrollSpeed + 2);

			// Slot 13, the second pickup at offset 180, is spawned once in each level, at tick
			// 2860.
			if (stageTick == 2860)
				spawnSprite(spawnTypeN, 180, -frameWidth180, row4Y, 0, scrollSpeed);

			if (stageTick == 2900)
				spawnSprite(spawnTypeK, 40, -frameWidth40, row5Y, halfX - halfWidth40, scrollSpeed + 1);

			if (stageTick == 3010)
				spawnSprite(spawnTypeE, 10, clipRight, row3Y, twoThirdsX - halfWidth10, -scrollSpeed - 2);

			if (stageTick == 3100)
				spawnSprite(spawnTypeC, 100, -frameWidth100, row2Y, quarterX - halfWidth100, scrollSpeed + 2);

			if (stageTick == 3120)
				spawnSprite(spawnTypeG, 185, -frameWidth185, row3Y, thirdX - halfWidth185, scrollSpeed + 2);

			if (stageTick == 3230)
				spawnSprite(spawnTypeK, 40, clipRight, row5Y, twoThirdsX - halfWidth40, -scrollSpeed - 1);

			if (stageTick == 3300)
				spawnSprite(spawnTypeA, 125, -frameWidth125, row1Y, thirdX - halfWidth185, scrollSpeed + 2);

			if (stageTick == 3340)
				spawnSprite(spawnTypeM, 175, -frameWidth175, row4Y, 0, scrollSpeed);

			if (stageTick == 3430)
				spawnSprite(spawnTypeL, 40, -frameWidth40, row5Y, quarterX - halfWidth40, scrollSpeed + 1);

			if (stageTick == 3500)
				spawnSprite(spawnTypeE, 10, -frameWidth10, row3Y, threeQuartersX - halfWidth10, scrollSpeed + 2);

			if (stageTick == 3600)
				spawnSprite(spawnTypeI, 150, -frameWidth150, row4Y, halfX - halfWidth150, scrollSpeed + 2);

			if (stageTick == 3720)
				spawnSprite(spawnTypeA, 125, -frameWidth125, row1Y, threeQuartersX - halfWidth125, scrollSpeed + 3);

			if (stageTick == 3800)
				spawnSprite(spawnTypeJ, 150, clipRight, row4Y, twoThirdsX - halfWidth150, -scrollSpeed - 2);

			if (stageTick == 3870)
				spawnSprite(spawnTypeD, 100, -frameWidth100, row2Y, thirdX - halfWidth100, scrollSpeed + 3);

			if (stageTick == 3950)
				spawnSprite(spawnTypeE, 10, clipRight, row3Y, halfX - halfWidth10, -scrollSpeed - 2);
		}
		else if (stageTick == 4000)
		{
			useFrameSetA();
		}
		else if (stageTick < 6000)
		{
			if (stageTick == 4010)
				spawnSprite(spawnTypeC, 100, -frameWidth100, row2Y, thirdX - halfWidth40, scrollSpeed + 3);

			if (stageTick == 4080)
				spawnSprite(spawnTypeE, 10, clipRight, row3Y, halfX - halfWidth10, -scrollSpeed - 2);

			if (stageTick == 4100)
				spawnSprite(spawnTypeA, 125, clipRight, row1Y, halfX - halfWidth10, -scrollSpeed - 2);

			if (stageTick == 4180)
				spawnSprite(spawnTypeC, 100, -frameWidth100, row2Y, halfX - halfWidth100, scrollSpeed + 2);

			if (stageTick == 4230)
				spawnSprite(spawnTypeG, 185, -frameWidth185, row3Y, threeQuartersX - halfWidth10, scrollSpeed + 2);

			if (stageTick == 4270)
				spawnSprite(spawnTypeM, 175, -frameWidth175, row4Y, 0, scrollSpeed);

			if (stageTick == 4330)
				spawnSprite(spawnTypeK, 40, clipRight, row5Y, thirdX - halfWidth40, -scrollSpeed - 1);

			if (stageTick == 4400)
				spawnSprite(spawnTypeA, 125, -frameWidth125, row1Y, thirdX - halfWidth125, scrollSpeed + 3);

			if (stageTick == 4510)
				spawnSprite(spawnTypeL, 40, -frameWidth40, row5Y, twoThirdsX - halfWidth40, scrollSpeed + 1);

			if (stageTick == 4600)
				spawnSprite(spawnTypeE, 10, -frameWidth10, row3Y, twoThirdsX - halfWidth10, scrollSpeed + 2);

			if (stageTick == 4700)
				spawnSprite(spawnTypeI, 150, -frameWidth150, row4Y, thirdX - halfWidth150, scrollSpeed + 2);

			if (stageTick == 4780)
				spawnSprite(spawnTypeA, 125, clipRight, row1Y, halfX - halfWidth125, -scrollSpeed - 3);

			if (stageTick == 4820)
				spawnSprite(spawnTypeJ, 150, -frameWidth150, row4Y, thirdX - halfWidth150, scrollSpeed + 2);

			if (stageTick == 4900)
				spawnSprite(spawnTypeE, 10, clipRight, row3Y, twoThirdsX - halfWidth10, -scrollSpeed - 2);

			if (stageTick == 5010)
				spawnSprite(spawnTypeK, 40, -frameWidth40, row5Y, halfX - halfWidth40, scrollSpeed + 1);

			if (stageTick == 5100)
				spawnSprite(spawnTypeC, 100, -frameWidth100, row2Y, quarterX - halfWidth100, scrollSpeed + 2);

			if (stageTick == 5120)
				spawnSprite(spawnTypeG, 185, -frameWidth185, row3Y, thirdX - halfWidth185, scrollSpeed + 2);

			if (stageTick == 5230)
				spawnSprite(spawnTypeK, 40, clipRight, row5Y, twoThirdsX - halfWidth40, -scrollSpeed - 1);

			if (stageTick == 5300)
				spawnSprite(spawnTypeA, 125, -frameWidth125, row1Y, quarterX - halfWidth185, scrollSpeed + 3);

			if (stageTick == 5340)
				spawnSprite(spawnTypeM, 175, -frameWidth175, row4Y, 0, scrollSpeed);

			if (stageTick == 5430)
				spawnSprite(spawnTypeL, 40, clipRight, row5Y, halfX - halfWidth40, -scrollSpeed - 1);

			if (stageTick == 5500)
				spawnSprite(spawnTypeE, 10, -frameWidth10, row3Y, threeQuartersX - halfWidth10, scrollSpeed + 2);

			if (stageTick == 5600)
				spawnSprite(spawnTypeI, 150, -frameWidth150, row4Y, halfX - halfWidth150, scrollSpeed + 2);

			if (stageTick == 5720)
				spawnSprite(spawnTypeA, 125, clipRight, row1Y, threeQuartersX - halfWidth125, -scrollSpeed - 3);

			if (stageTick == 5800)
				spawnSprite(spawnTypeJ, 150, -frameWidth150, row4Y, twoThirdsX - halfWidth150, scrollSpeed + 2);

			if (stageTick == 5870)
				spawnSprite(spawnTypeD, 100, -frameWidth100, row2Y, thirdX - halfWidth100, scrollSpeed + 3);

			if (stageTick == 5950)
				spawnSprite(spawnTypeE, 10, clipRight, row3Y, halfX - halfWidth10, -scrollSpeed - 2);
		}
		else
		{
			// Reached at tick 6000. Setting gameState to 1 stops the play frames until
			// waitBlackout sets up level 2 and resets stageTick.
			lives += 2;
			if (lives > 12) lives = 12;
			++level;
			gameState = 1;
		}
	}

	/**
	 * Level 2 script with the same structure as runStageOne (set B at 2000, set A at 4000, end at
	 * 6000) but its own schedule and speeds. Finishing it gives 3 extra lives, capped at 12, and
	 * moves on to level 3.
	 */
	final void runStageTwo()
	{
		++stageTick;

		if (stageTick < 2000)
		{
			if (stageTick == 100)
				spawnSprite(spawnTypeK, 40, -frameWidth40, row5Y, thirdX - halfWidth40, scrollSpeed + 2);

			if (stageTick == 200)
				spawnSprite(spawnTypeC, 100, -frameWidth100, row2Y, quarterX - halfWidth100, scrollSpeed + 2);

			if (stageTick == 270)
				spawnSprite(spawnTypeE, 10, clipRight, row3Y, halfX - halfWidth10, -scrollSpeed - 2);

			if (stageTick == 330)
				spawnSprite(spawnTypeK, 40, clipRight, row5Y, thirdX - halfWidth40, -scrollSpeed - 2);

			if (stageTick == 400)
				spawnSprite(spawnTypeA, 125, -frameWidth125, row1Y, halfX - halfWidth125, scrollSpeed + 2);

			if (stageTick == 430)
				spawnSprite(spawnTypeM, 175, -frameWidth175, row4Y, 0, scrollSpeed);

			if (stageTick == 510)
				spawnSprite(spawnTypeL, 40, -frameWidth40, row5Y, halfX - halfWidth40, scrollSpeed + 1);

			if (stageTick == 600)
				spawnSprite(spawnTypeE, 10, -frameWidth10, row3Y, quarterX - halfWidth10, scrollSpeed + 2);

			if (stageTick == 700)
				spawnSprite(spawnTypeI, 150, clipRight, row4Y, thirdX - halfWidth150, -scrollSpeed - 2);

			if (stageTick == 780)
				spawnSprite(spawnTypeA, 125, -frameWidth125, row1Y, quarterX - halfWidth125, scrollSpeed + 3);

			if (stageTick == 850)
				spawnSprite(spawnTypeJ, 150, -frameWidth150, row4Y, twoThirdsX - halfWidth150, scrollSpeed + 2);

			if (stageTick == 950)
				spawnSprite(spawnTypeK, 40, -frameWidth40, row5Y, halfX - halfWidth40, scrollSpeed + 2);

			if (stageTick == 1000)
				spawnSprite(spawnTypeE, 10, clipRight, row3Y, thirdX - halfWidth10, -scrollSpeed - 1);

			if (stageTick == 1110)
				spawnSprite(spawnTypeF, 10, clipRight, row3Y, quarterX - halfWidth10, -scrollSpeed - 1);

			if (stageTick == 1180)
				spawnSprite(spawnTypeC, 100, -frameWidth100, row2Y, thirdX - halfWidth100, scrollSpeed + 3);

			if (stageTick == 1210)
				spawnSprite(spawnTypeK, 40, clipRight, row5Y, twoThirdsX - halfWidth40, -scrollSpeed - 1);

			if (stageTick == 1240)
				spawnSprite(spawnTypeG, 185, -frameWidth185, row3Y, thirdX - halfWidth185, scrollSpeed + 2);

			if (stageTick == 1300)
				spawnSprite(spawnTypeA, 125, -frameWidth125, row1Y, halfX - halfWidth185, scrollSpeed + 3);

			if (stageTick == 1350)
				spawnSprite(spawnTypeM, 175, -frameWidth175, row4Y, 0, scrollSpeed);

			if (stageTick == 1420)
				spawnSprite(spawnTypeL, 40, -frameWidth40, row5Y, thirdX - halfWidth40, scrollSpeed + 2);

			if (stageTick == 1500)
				spawnSprite(spawnTypeE, 10, -frameWidth10, row3Y, quarterX - halfWidth10, scrollSpeed + 2);

			if (stageTick == 1590)
				spawnSprite(spawnTypeI, 150, clipRight, row4Y, thirdX - halfWidth150, -scrollSpeed - 2);

			if (stageTick == 1690)
				spawnSprite(spawnTypeJ, 150, clipRight, row4Y, twoThirdsX - halfWidth150, -scrollSpeed - 2);

			if (stageTick == 1700)
				spawnSprite(spawnTypeA, 125, -frameWidth125, row1Y, threeQuartersX - halfWidth125, scrollSpeed + 3);

			if (stageTick == 1880)
				spawnSprite(spawnTypeB, 125, -frameWidth125, row1Y, thirdX - halfWidth125, scrollSpeed + 3);

			if (stageTick == 1950)
				spawnSprite(spawnTypeE, 10, clipRight, row3Y, thirdX - halfWidth10, -scrollSpeed - 2);
		}
		else if (stageTick == 2000)
		{
			useFrameSetB();
		}
		else if (stageTick < 4000)
		{
			if (stageTick == 2030)
				spawnSprite(spawnTypeE, 10, clipRight, row3Y, thirdX - halfWidth10, -scrollSpeed - 2);

			if (stageTick == 2080)
				spawnSprite(spawnTypeK, 40, -frameWidth40, row5Y, thirdX - halfWidth40, scrollSpeed + 2);

			if (stageTick == 2100)
				spawnSprite(spawnTypeA, 125, clipRight, row1Y, twoThirdsX - halfWidth10, -scrollSpeed - 2);

			if (stageTick == 2180)
				spawnSprite(spawnTypeC, 100, -frameWidth100, row2Y, quarterX - halfWidth100, scrollSpeed + 2);

			if (stageTick == 2230)
				spawnSprite(spawnTypeG, 185, -frameWidth185, row3Y, threeQuartersX - halfWidth10, scrollSpeed + 1);

			if (stageTick == 2330)
				spawnSprite(spawnTypeK, 40, clipRight, row5Y, thirdX - halfWidth40, -scrollSpeed - 2);

			if (stageTick == 2350)
				spawnSprite(spawnTypeM, 175, -frameWidth175, row4Y, 0, scrollSpeed);

			if (stageTick == 2400)
				spawnSprite(spawnTypeA, 125, -frameWidth125, row1Y, quarterX - halfWidth125, scrollSpeed + 3);

			if (stageTick == 2510)
				spawnSprite(spawnTypeL, 40, -frameWidth40, row5Y, twoThirdsX - halfWidth40, scrollSpeed + 3);

			if (stageTick == 2600)
				spawnSprite(spawnTypeE, 10, clipRight, row3Y, twoThirdsX - halfWidth10, -scrollSpeed - 2);

			if (stageTick == 2700)
				spawnSprite(spawnTypeI, 150, clipRight, row4Y, halfX - halfWidth150, -scrollSpeed - 2);

			if (stageTick == 2780)
				spawnSprite(spawnTypeA, 125, -frameWidth125, row1Y, thirdX - halfWidth125, scrollSpeed + 3);

			if (stageTick == 2820)
				spawnSprite(spawnTypeJ, 150, -frameWidth150, row4Y, thirdX - halfWidth150, scrollSpeed + 1);

			if (stageTick == 2860)
				spawnSprite(spawnTypeN, 180, -frameWidth180, row4Y, 0, scrollSpeed);

			if (stageTick == 2900)
				spawnSprite(spawnTypeK, 40, -frameWidth40, row5Y, quarterX - halfWidth40, scrollSpeed + 2);

			if (stageTick == 3010)
				spawnSprite(spawnTypeE, 10, clipRight, row3Y, threeQuartersX - halfWidth10, -scrollSpeed - 2);

			// Slot 2 enters from the right here at speed -2, so updateSpriteLeft handles it and
			// draws it flipped.
			if (stageTick == 3100)
				spawnSprite(spawnTypeC, 100, clipRight, row2Y, quarterX - halfWidth100, -scrollSpeed - 1);

			if (stageTick == 3120)
				spawnSprite(spawnTypeG, 185, -frameWidth185, row3Y, thirdX - halfWidth185, scrollSpeed + 2);

			if (stageTick == 3230)
				spawnSprite(spawnTypeK, 40, clipRight, row5Y, twoThirdsX - halfWidth40, -scrollSpeed - 2);

			if (stageTick == 3300)
				spawnSprite(spawnTypeA, 125, -frameWidth125, row1Y, twoThirdsX - halfWidth185, scrollSpeed + 3);

			if (stageTick == 3340)
				spawnSprite(spawnTypeM, 175, -frameWidth175, row4Y, 0, scrollSpeed);

			if (stageTick == 3430)
				spawnSprite(spawnTypeL, 40, -frameWidth40, row5Y, quarterX - halfWidth40, scrollSpeed + 1);

			if (stageTick == 3500)
				spawnSprite(spawnTypeI, 150, -frameWidth150, row4Y, halfX - halfWidth150, scrollSpeed + 2);

			if (stageTick == 3600)
				spawnSprite(spawnTypeE, 10, -frameWidth10, row3Y, threeQuartersX - halfWidth10, scrollSpeed + 2);

			if (stageTick == 3720)
				spawnSprite(spawnTypeA, 125, -frameWidth125, row1Y, threeQuartersX - halfWidth125, scrollSpeed + 3);

			if (stageTick == 3800)
				spawnSprite(spawnTypeJ, 150, clipRight, row4Y, twoThirdsX - halfWidth150, -scrollSpeed - 2);

			if (stageTick == 3870)
				spawnSprite(spawnTypeD, 100, -frameWidth100, row2Y, thirdX - halfWidth100, scrollSpeed + 3);

			if (stageTick == 3950)
				spawnSprite(spawnTypeE, 10, clipRight, row3Y, halfX - halfWidth10, -scrollSpeed - 2);
		}
		else if (stageTick == 4000)
		{
			useFrameSetA();
		}
		else if (stageTick < 6000)
		{
			if (stageTick == 4010)
				spawnSprite(spawnTypeC, 100, -frameWidth100, row2Y, thirdX - halfWidth40, scrollSpeed + 3);

			if (stageTick == 4080)
				spawnSprite(spawnTypeE, 10, -frameWidth10, row3Y, halfX - halfWidth10, scrollSpeed + 2);

			if (stageTick == 4100)
				spawnSprite(spawnTypeA, 125, clipRight, row1Y, halfX - halfWidth10, -scrollSpeed - 2);

			if (stageTick == 4180)
				spawnSprite(spawnTypeC, 100, -frameWidth100, row2Y, halfX - halfWidth100, scrollSpeed + 2);

			if (stageTick == 4230)
				spawnSprite(spawnTypeG, 185, -frameWidth185, row3Y, threeQuartersX - halfWidth10, scrollSpeed + 2);

			if (stageTick == 4270)
				spawnSprite(spawnTypeM, 175, -frameWidth175, row4Y, 0, scrollSpeed);

			if (stageTick == 4330)
				spawnSprite(spawnTypeK, 40, clipRight, row5Y, thirdX - halfWidth40, -scrollSpeed - 3);

			if (stageTick == 4400)
				spawnSprite(spawnTypeA, 125, -frameWidth125, row1Y, thirdX - halfWidth125, scrollSpeed + 3);

			if (stageTick == 4510)
				spawnSprite(spawnTypeL, 40, -frameWidth40, row5Y, quarterX - halfWidth40, scrollSpeed + 1);

			if (stageTick == 4600)
				spawnSprite(spawnTypeE, 10, -frameWidth10, row3Y, twoThirdsX - halfWidth10, scrollSpeed + 2);

			if (stageTick == 4700)
				spawnSprite(spawnTypeI, 150, -frameWidth150, row4Y, thirdX - halfWidth150, scrollSpeed + 2);

			if (stageTick == 4780)
				spawnSprite(spawnTypeA, 125, clipRight, row1Y, halfX - halfWidth125, -scrollSpeed - 3);

			if (stageTick == 4820)
				spawnSprite(spawnTypeJ, 150, -frameWidth150, row4Y, thirdX - halfWidth150, scrollSpeed + 2);

			if (stageTick == 4900)
				spawnSprite(spawnTypeE, 10, clipRight, row3Y, twoThirdsX - halfWidth10, -scrollSpeed - 2);

			if (stageTick == 5010)
				spawnSprite(spawnTypeK, 40, -frameWidth40, row5Y, halfX - halfWidth40, scrollSpeed + 1);

			if (stageTick == 5100)
				spawnSprite(spawnTypeC, 100, -frameWidth100, row2Y, quarterX - halfWidth100, scrollSpeed + 3);

			if (stageTick == 5120)
				spawnSprite(spawnTypeG, 185, -frameWidth185, row3Y, thirdX - halfWidth185, scrollSpeed + 2);

			if (stageTick == 5230)
				spawnSprite(spawnTypeK, 40, clipRight, row5Y, twoThirdsX - halfWidth40, -scrollSpeed - 1);

			if (stageTick == 5300)
				spawnSprite(spawnTypeA, 125, -frameWidth125, row1Y, quarterX - halfWidth185, scrollSpeed + 3);

			if (stageTick == 5340)
				spawnSprite(spawnTypeM, 175, -frameWidth175, row4Y, 0, scrollSpeed);

			if (stageTick == 5430)
				spawnSprite(spawnTypeL, 40, clipRight, row5Y, halfX - halfWidth40, -scrollSpeed - 1);

			if (stageTick == 5500)
				spawnSprite(spawnTypeE, 10, -frameWidth10, row3Y, halfX - halfWidth10, scrollSpeed + 2);

			if (stageTick == 5550)
				spawnSprite(spawnTypeF, 10, -frameWidth10, row3Y, quarterX - halfWidth10, scrollSpeed + 2);

			if (stageTick == 5600)
				spawnSprite(spawnTypeI, 150, -frameWidth150, row4Y, halfX - halfWidth150, scrollSpeed + 2);

			if (stageTick == 5720)
				spawnSprite(spawnTypeA, 125, clipRight, row1Y, threeQuartersX - halfWidth125, -scrollSpeed - 3);

			if (stageTick == 5800)
				spawnSprite(spawnTypeJ, 150, -frameWidth150, row4Y, twoThirdsX - halfWidth150, scrollSpeed + 2);

			if (stageTick == 5870)
				spawnSprite(spawnTypeD, 100, -frameWidth100, row2Y, thirdX - halfWidth100, scrollSpeed + 3);

			if (stageTick == 5950)
				spawnSprite(spawnTypeE, 10, clipRight, row3Y, halfX - halfWidth10, -scrollSpeed - 2);
		}
		else
		{
			// Same ending as runStageOne, but with 3 lives instead of 2.
			lives += 3;
			if (lives > 12) lives = 12;
			++level;
			gameState = 1;
		}
	}

	/**
	 * Level 3 script with the same structure as the other two. At tick 6000 it shows the end
	 * screen (state 7) instead of moving to another level.
	 */
	final void runStageThree()
	{
		++stageTick;

		if (stageTick < 2000)
		{
			if (stageTick == 100)
				spawnSprite(spawnTypeK, 40, clipRight, row5Y, thirdX - halfWidth40, -scrollSpeed - 3);

			if (stageTick == 200)
				spawnSprite(spawnTypeE, 10, clipRight, row3Y, halfX - halfWidth10, -scrollSpeed - 2);

			// Slot 6 enters from the right here, so its attack and destroyed runs are drawn
			// flipped.
			if (stageTick == 250)
				spawnSprite(spawnTypeG, 185, clipRight, row3Y, threeQuartersX - halfWidth10, -scrollSpeed - 2);

			if (stageTick == 280)
				spawnSprite(spawnTypeC, 100, -frameWidth100, row2Y, twoThirdsX - halfWidth100, scrollSpeed + 2);

			if (stageTick == 330)
				spawnSprite(spawnTypeK, 40, clipRight, row5Y, thirdX - halfWidth40, -scrollSpeed - 2);

			if (stageTick == 400)
				spawnSprite(spawnTypeA, 125, -frameWidth125, row1Y, halfX - halfWidth125, scrollSpeed + 2);

			if (stageTick == 420)
				spawnSprite(spawnTypeM, 175, -frameWidth175, row4Y, 0, scrollSpeed);

			if (stageTick == 510)
				spawnSprite(spawnTypeL, 40, -frameWidth40, row5Y, halfX - halfWidth40, scrollSpeed + 1);

			if (stageTick == 600)
				spawnSprite(spawnTypeE, 10, -frameWidth10, row3Y, twoThirdsX - halfWidth10, scrollSpeed + 2);

			if (stageTick == 700)
				spawnSprite(spawnTypeI, 150, -frameWidth150, row4Y, thirdX - halfWidth150, scrollSpeed + 2);

			if (stageTick == 780)
				spawnSprite(spawnTypeA, 125, -frameWidth125, row1Y, threeQuartersX - halfWidth125, scrollSpeed + 3);

			if (stageTick == 860)
				spawnSprite(spawnTypeB, 125, -frameWidth125, row1Y, quarterX - halfWidth125, scrollSpeed + 3);

			if (stageTick == 900)
				spawnSprite(spawnTypeJ, 150, -frameWidth150, row4Y, thirdX - halfWidth150, scrollSpeed + 2);

			if (stageTick == 940)
				spawnSprite(spawnTypeK, 40, -frameWidth40, row5Y, halfX - halfWidth40, scrollSpeed + 2);

			if (stageTick == 1000)
				spawnSprite(spawnTypeE, 10, clipRight, row3Y, thirdX - halfWidth10, -scrollSpeed - 2);

			if (stageTick == 1110)
				spawnSprite(spawnTypeF, 10, clipRight, row3Y, quarterX - halfWidth10, -scrollSpeed - 2);

			if (stageTick == 1180)
				spawnSprite(spawnTypeC, 100, -frameWidth100, row2Y, quarterX - halfWidth100, scrollSpeed + 2);

			if (stageTick == 1210)
				spawnSprite(spawnTypeG, 185, -frameWidth185, row3Y, thirdX - halfWidth185, scrollSpeed + 2);

			if (stageTick == 1230)
				spawnSprite(spawnTypeK, 40, clipRight, row5Y, twoThirdsX - halfWidth40, -scrollSpeed - 1);

			if (stageTick == 1300)
				spawnSprite(spawnTypeA, 125, -frameWidth125, row1Y, threeQuartersX - halfWidth185, scrollSpeed + 2);

			if (stageTick == 1340)
				spawnSprite(spawnTypeM, 175, -frameWidth175, row4Y, 0, scrollSpeed);

			if (stageTick == 1390)
				spawnSprite(spawnTypeB, 125, -frameWidth125, row1Y, quarterX - halfWidth185, scrollSpeed + 2);

			if (stageTick == 1430)
				spawnSprite(spawnTypeL, 40, -frameWidth40, row5Y, quarterX - halfWidth40, scrollSpeed + 1);

			if (stageTick == 1500)
				spawnSprite(spawnTypeE, 10, -frameWidth10, row3Y, threeQuartersX - halfWidth10, scrollSpeed + 2);

			if (stageTick == 1600)
				spawnSprite(spawnTypeI, 150, clipRight, row4Y, thirdX - halfWidth150, -scrollSpeed - 2);

			if (stageTick == 1700)
				spawnSprite(spawnTypeA, 125, -frameWidth125, row1Y, threeQuartersX - halfWidth125, scrollSpeed + 3);

			if (stageTick == 1800)
				spawnSprite(spawnTypeJ, 150, clipRight, row4Y, twoThirdsX - halfWidth150, -scrollSpeed - 2);

			if (stageTick == 1880)
				spawnSprite(spawnTypeB, 125, -frameWidth125, row1Y, thirdX - halfWidth125, scrollSpeed + 3);

			if (stageTick == 1950)
				spawnSprite(spawnTypeD, 100, clipRight, row3Y, halfX - halfWidth100, -scrollSpeed - 2);
		}
		else if (stageTick == 2000)
		{
			useFrameSetB();
		}
		else if (stageTick < 4000)
		{
			if (stageTick == 2060)
				spawnSprite(spawnTypeL, 40, -frameWidth40, row5Y, thirdX - halfWidth40, scrollSpeed + 2);

			if (stageTick == 2080)
				spawnSprite(spawnTypeE, 10, clipRight, row3Y, halfX - halfWidth10, -scrollSpeed - 3);

			if (stageTick == 2090)
				spawnSprite(spawnTypeC, 100, -frameWidth100, row2Y, halfX - halfWidth100, scrollSpeed + 2);

			if (stageTick == 2100)
				spawnSprite(spawnTypeA, 125, clipRight, row1Y, halfX - halfWidth10, -scrollSpeed - 2);

			if (stageTick == 2170)
				spawnSprite(spawnTypeD, 100, -frameWidth100, row2Y, halfX - halfWidth100, scrollSpeed + 2);

			if (stageTick == 2230)
				spawnSprite(spawnTypeG, 185, -frameWidth185, row3Y, threeQuartersX - halfWidth10, scrollSpeed + 2);

			if (stageTick == 2330)
				spawnSprite(spawnTypeK, 40, clipRight, row5Y, thirdX - halfWidth40, -scrollSpeed - 2);

			if (stageTick == 2350)
				spawnSprite(spawnTypeM, 175, -frameWidth175, row4Y, 0, scrollSpeed);

			if (stageTick == 2400)
				spawnSprite(spawnTypeA, 125, -frameWidth125, row1Y, thirdX - halfWidth125, scrollSpeed + 3);

			if (stageTick == 2510)
				spawnSprite(spawnTypeL, 40, -frameWidth40, row5Y, twoThirdsX - halfWidth40, scrollSpeed + 2);

			if (stageTick == 2600)
				spawnSprite(spawnTypeE, 10, -frameWidth10, row3Y, twoThirdsX - halfWidth10, scrollSpeed + 2);

			if (stageTick == 2700)
				spawnSprite(spawnTypeI, 150, clipRight, row4Y, thirdX - halfWidth150, -scrollSpeed - 2);

			if (stageTick == 2780)
				spawnSprite(spawnTypeA, 125, -frameWidth125, row1Y, halfX - halfWidth125, scrollSpeed + 3);

			if (stageTick == 2820)
				spawnSprite(spawnTypeJ, 150, -frameWidth150, row4Y, thirdX - halfWidth150, scrollSpeed + 2);

			if (stageTick == 2860)
				spawnSprite(spawnTypeN, 180, -frameWidth180, row4Y, 0, scrollSpeed);

			if (stageTick == 2900)
				spawnSprite(spawnTypeK, 40, -frameWidth40, row5Y, halfX - halfWidth40, scrollSpeed + 1);

			if (stageTick == 3010)
				spawnSprite(spawnTypeE, 10, clipRight, row3Y, twoThirdsX - halfWidth10, -scrollSpeed - 2);

			if (stageTick == 3100)
				spawnSprite(spawnTypeC, 100, -frameWidth100, row2Y, quarterX - halfWidth100, scrollSpeed + 2);

			if (stageTick == 3120)
				spawnSprite(spawnTypeG, 185, -frameWidth185, row3Y, twoThirdsX - halfWidth185, scrollSpeed + 2);

			// Slot 7 (spawnTypeH) is spawned only in this level.
			if (stageTick == 3190)
				spawnSprite(spawnTypeH, 185, -frameWidth185, row3Y, thirdX - halfWidth185, scrollSpeed + 2);

			if (stageTick == 3230)
				spawnSprite(spawnTypeK, 40, clipRight, row5Y, twoThirdsX - halfWidth40, -scrollSpeed - 2);

			if (stageTick == 3300)
				spawnSprite(spawnTypeA, 125, -frameWidth125, row1Y, halfX - halfWidth185, scrollSpeed + 3);

			if (stageTick == 3340)
				spawnSprite(spawnTypeM, 175, -frameWidth175, row4Y, 0, scrollSpeed);

			if (stageTick == 3430)
				spawnSprite(spawnTypeL, 40, -frameWidth40, row5Y, quarterX - halfWidth40, scrollSpeed + 2);

			if (stageTick == 3500)
				spawnSprite(spawnTypeE, 10, -frameWidth10, row3Y, threeQuartersX - halfWidth10, scrollSpeed + 3);

			if (stageTick == 3600)
				spawnSprite(spawnTypeI, 150, -frameWidth150, row4Y, halfX - halfWidth150, scrollSpeed + 2);

			if (stageTick == 3720)
				spawnSprite(spawnTypeA, 125, -frameWidth125, row1Y, threeQuartersX - halfWidth125, scrollSpeed + 3);

			if (stageTick == 3800)
				spawnSprite(spawnTypeJ, 150, clipRight, row4Y, twoThirdsX - halfWidth150, -scrollSpeed - 2);

			if (stageTick == 3870)
				spawnSprite(spawnTypeD, 100, -frameWidth100, row2Y, thirdX - halfWidth100, scrollSpeed + 3);

			if (stageTick == 3950)
				spawnSprite(spawnTypeE, 10, clipRight, row3Y, halfX - halfWidth10, -scrollSpeed - 2);
		}
		else if (stageTick == 4000)
		{
			useFrameSetA();
		}
		else if (stageTick < 6000)
		{
			if (stageTick == 4010)
				spawnSprite(spawnTypeC, 100, -frameWidth100, row2Y, thirdX - halfWidth40, scrollSpeed + 3);

			if (stageTick == 4080)
				spawnSprite(spawnTypeE, 10, clipRight, row3Y, halfX - halfWidth10, -scrollSpeed - 2);

			if (stageTick == 4100)
				spawnSprite(spawnTypeA, 125, clipRight, row1Y, halfX - halfWidth10, -scrollSpeed - 2);

			if (stageTick == 4180)
				spawnSprite(spawnTypeC, 100, -frameWidth100, row2Y, halfX - halfWidth100, scrollSpeed + 2);

			if (stageTick == 4190)
				spawnSprite(spawnTypeG, 185, -frameWidth185, row3Y, threeQuartersX - halfWidth10, scrollSpeed + 2);

			if (stageTick == 4250)
				spawnSprite(spawnTypeH, 185, -frameWidth185, row3Y, quarterX - halfWidth10, scrollSpeed + 2);

			if (stageTick == 4270)
				spawnSprite(spawnTypeM, 175, -frameWidth175, row4Y, 0, scrollSpeed);

			if (stageTick == 4330)
				spawnSprite(spawnTypeK, 40, clipRight, row5Y, thirdX - halfWidth40, -scrollSpeed - 2);

			if (stageTick == 4400)
				spawnSprite(spawnTypeA, 125, -frameWidth125, row1Y, halfX - halfWidth125, scrollSpeed + 3);

			if (stageTick == 4480)
				spawnSprite(spawnTypeB, 125, -frameWidth125, row1Y, quarterX - halfWidth125, scrollSpeed + 2);

			if (stageTick == 4510)
				spawnSprite(spawnTypeL, 40, -frameWidth40, row5Y, twoThirdsX - halfWidth40, scrollSpeed + 1);

			if (stageTick == 4600)
				spawnSprite(spawnTypeE, 10, -frameWidth10, row3Y, twoThirdsX - halfWidth10, scrollSpeed + 2);

			if (stageTick == 4700)
				spawnSprite(spawnTypeI, 150, -frameWidth150, row4Y, thirdX - halfWidth150, scrollSpeed + 2);

			if (stageTick == 4780)
				spawnSprite(spawnTypeA, 125, clipRight, row1Y, halfX - halfWidth125, -scrollSpeed - 3);

			if (stageTick == 4820)
				spawnSprite(spawnTypeJ, 150, -frameWidth150, row4Y, thirdX - halfWidth150, scrollSpeed + 3);

			if (stageTick == 4900)
				spawnSprite(spawnTypeE, 10, clipRight, row3Y, twoThirdsX - halfWidth10, -scrollSpeed - 2);

			if (stageTick == 5010)
				spawnSprite(spawnTypeK, 40, -frameWidth40, row5Y, halfX - halfWidth40, scrollSpeed + 2);

			if (stageTick == 5100)
				spawnSprite(spawnTypeC, 100, -frameWidth100, row2Y, quarterX - halfWidth100, scrollSpeed + 3);

			if (stageTick == 5120)
				spawnSprite(spawnTypeG, 185, -frameWidth185, row3Y, thirdX - halfWidth185, scrollSpeed + 2);

			if (stageTick == 5230)
				spawnSprite(spawnTypeK, 40, clipRight, row5Y, threeQuartersX - halfWidth40, -scrollSpeed - 2);

			if (stageTick == 5300)
				spawnSprite(spawnTypeA, 125, -frameWidth125, row1Y, quarterX - halfWidth185, scrollSpeed + 3);

			if (stageTick == 5340)
				spawnSprite(spawnTypeM, 175, -frameWidth175, row4Y, 0, scrollSpeed);

			if (stageTick == 5430)
				spawnSprite(spawnTypeL, 40, clipRight, row5Y, halfX - halfWidth40, -scrollSpeed - 2);

			if (stageTick == 5500)
				spawnSprite(spawnTypeE, 10, -frameWidth10, row3Y, threeQuartersX - halfWidth10, scrollSpeed + 2);

			if (stageTick == 5600)
				spawnSprite(spawnTypeI, 150, -frameWidth150, row4Y, halfX - halfWidth150, scrollSpeed + 3);

			if (stageTick == 5720)
				spawnSprite(spawnTypeA, 125, clipRight, row1Y, threeQuartersX - halfWidth125, -scrollSpeed - 3);

			if (stageTick == 5800)
				spawnSprite(spawnTypeJ, 150, -frameWidth150, row4Y, twoThirdsX - halfWidth150, scrollSpeed + 2);

			if (stageTick == 5870)
				spawnSprite(spawnTypeD, 100, -frameWidth100, row2Y, thirdX - halfWidth100, scrollSpeed + 3);

			if (stageTick == 5910)
				spawnSprite(spawnTypeK, 40, clipRight, row5Y, twoThirdsX - halfWidth40, -scrollSpeed - 3);
		}
		else
		{
			// level stays at 3; the main menu sets it back to 1 after the end screen.
			gameState = 7;
		}
	}

	/**
	 * Returns a new mutable image, width by height, holding the region of source at (x, y); it
	 * does this by drawing source shifted by -x, -y into the new image. The parameters hide the
	 * canvas's own width and height fields.
	 */
	final Image cropImage(Image source, int x, int y, int width, int height)
	{
		Image image = Image.createImage(width, height);
		image.getGraphics().drawImage(source, -x, -y, Graphics.TOP | Graphics.LEFT);
		return image;
	}

	/**
	 * Starts a new game behind an opening effect. It cuts the menu background into a 3 by 3 grid,
	 * keeps the eight outer pieces, and calls restart so the level is ready underneath when state
	 * 8 draws. On a 176 by 208 screen each piece is 58 by 69.
	 */
	final void prepareTransition()
	{
		gameState = 8;
		transitionOffset = 0;
		int w = width / 3, h = height / 3;
		tileNW = cropImage(background, 0, 0, w, h);
		tileN = cropImage(background, w, 0, w, h);
		tileNE = cropImage(background, 2 * w, 0, w, h);
		tileW = cropImage(background, 0, h, w, h);
		tileE = cropImage(background, 2 * w, h, w, h);
		tileSW = cropImage(background, 0, 2 * h, w, h);
		tileS = cropImage(background, w, 2 * h, w, h);
		tileSE = cropImage(background, 2 * w, 2 * h, w, h);
		scrollSpeed = 1;
		scrollOffsetA = 0;
		scrollOffsetB = 0;
		restart();
	}

	/**
	 * Draws the level's background, HUD and score, then the eight pieces moved outward by
	 * transitionOffset, which grows 2 pixels per frame. Corners move diagonally, the top and
	 * bottom pieces vertically, and the sides horizontally. Play starts once the offset passes
	 * centerX: with centerX 88, that is after 45 frames (offset 90).
	 */
	final void drawTransition()
	{
		scrollBackground();
		drawHud();
		drawScore();
		int w = width / 3, h = height / 3;
		transitionOffset += 2;
		bufferGraphics.drawImage(tileNW, -transitionOffset, -transitionOffset, Graphics.TOP | Graphics.LEFT);
		bufferGraphics.drawImage(tileN, w, -transitionOffset, Graphics.TOP | Graphics.LEFT);
		bufferGraphics.drawImage(tileNE, 2 * w + transitionOffset, -transitionOffset, Graphics.TOP | Graphics.LEFT);
		bufferGraphics.drawImage(tileW, -transitionOffset, h, Graphics.TOP | Graphics.LEFT);
		bufferGraphics.drawImage(tileE, 2 * w + transitionOffset, h, Graphics.TOP | Graphics.LEFT);
		bufferGraphics.drawImage(tileSW, -transitionOffset, 2 * h + transitionOffset, Graphics.TOP | Graphics.LEFT);
		bufferGraphics.drawImage(tileS, w, 2 * h + transitionOffset, Graphics.TOP | Graphics.LEFT);
		bufferGraphics.drawImage(tileSE, 2 * w + transitionOffset, 2 * h + transitionOffset, Graphics.TOP | Graphics.LEFT);

		if (transitionOffset > centerX)
		{
			transitionOffset = 0;
			gameState = 2;
		}
	}

	/**
	 * Game-over screen over the scrolling background, HUD and score; no sprites are redrawn.
	 * transitionOffset counts frames here, so the screen lasts centerX + 1 frames (89 on a
	 * 176-wide screen). The menu image is then reloaded and state 0 returns to the menu.
	 */
	final void drawGameOverFrame()
	{
		scrollBackground();
		drawHud();
		drawScore();
		drawOutlinedText(gameOverText, largeFont, 0, 0x00ffffff, centerX, centerY - (largeFont.getHeight() >> 1), Graphics.TOP | Graphics.HCENTER);
		++transitionOffset;

		if (transitionOffset > centerX)
		{
			transitionOffset = 0;

			try
			{
				background = Image.createImage("/b0");
			}
			catch (Exception e) {}

			gameState = 0;
		}
	}
}
