/*
 * These JUnit tests check the menus of a first start: the sound choice, music that starts and
 * stops with the options and the pause, the main-menu rows and the screens they open, the option
 * toggles as they are painted, the chained help pages, the exit, and taps standing in for keys.
 * The @Before method clears the records, starts the MIDlet and plays through the splash, the
 * prologue and the sound question to the main menu, state 2. Each test then sets menuRow or
 * menuState directly, sends key codes or pointer events, paints frames by hand and asserts fields.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;

public class MenuTest {
    private GameCanvas canvas;

    /** A first start, played through the splash, the prologue and the sound question. */
    @Before
    public void toMainMenu() throws Exception {
        Emulator.clearStores();
        Emulator.start();
        canvas = Emulator.canvas();
        Emulator.frames(canvas, 17);
        // After 17 painted frames the splash has given way to state 21, the prologue.
        assertEquals(21, Emulator.num(canvas, "menuState"));
        Emulator.frames(canvas, 10);
        // -5 leaves the prologue for the sound question, state 1, and -7 answers it;
        // soundChoiceSetsBothMusicFlags checks that this answer turns both music flags on.
        canvas.keyPressed(-5);
        assertEquals(1, Emulator.num(canvas, "menuState"));
        Emulator.frames(canvas, 1);
        canvas.keyPressed(-7);
        Emulator.frames(canvas, 1);
        assertEquals(2, Emulator.num(canvas, "menuState"));
    }

    @Test
    public void soundChoiceSetsBothMusicFlags() throws Exception {
        assertTrue(Emulator.flag(canvas, "menuMusicOn"));
        assertTrue(Emulator.flag(canvas, "gameMusicOn"));
        assertFalse(Emulator.flag(canvas, "menuPending"));
    }

    /** The menu tune plays with sound on and stops when it is turned off; the game tune plays in play. */
    @Test
    public void musicFollowsTheSoundOptionsAndThePause() throws Exception {
        Player menuTune = (Player) Emulator.get(canvas, "player");
        // A started Player that is then stopped returns to PREFETCHED, so the two states tell
        // whether the tune is playing.
        assertEquals(Player.STARTED, menuTune.getState());
        Emulator.set(canvas, "menuRow", Integer.valueOf(2));
        canvas.keyPressed(Canvas.KEY_NUM5);
        // Row 2 opens the options screen; -5 there, with the option cursor on its first row, turns
        // the menu music off.
        canvas.keyPressed(-5);
        assertEquals(Player.PREFETCHED, menuTune.getState());
        canvas.keyPressed(Canvas.KEY_POUND);
        Emulator.set(canvas, "menuRow", Integer.valueOf(0));
        canvas.keyPressed(Canvas.KEY_NUM5);
        // Row 0 starts a new game; five frames load it and the second NUM5 passes the story
        // screen.
        Emulator.frames(canvas, 5);
        canvas.keyPressed(Canvas.KEY_NUM5);
        Emulator.frames(canvas, 1);
        assertEquals(0, Emulator.num(canvas, "inputMode"));
        Player gameTune = (Player) Emulator.get(canvas, "player");
        // Play makes its own Player, and the game tune plays although the menu music was turned
        // off, as gameMusicOn is a separate flag.
        assertTrue(gameTune != menuTune);
        assertEquals(Player.STARTED, gameTune.getState());
        // -6 pauses play, which stops the game tune.
        canvas.keyPressed(-6);
        Emulator.frames(canvas, 1);
        assertEquals(Player.PREFETCHED, gameTune.getState());
    }

    @Test
    public void rowsMoveClampAndOpenTheirScreens() throws Exception {
        // NUM2 at row 0 moves up and is clamped at the top row.
        canvas.keyPressed(Canvas.KEY_NUM2);
        assertEquals(0, Emulator.num(canvas, "menuRow"));
        // Indexed by row: rows 0 and 1 start or continue a game and open no screen of their own,
        // so their slots hold -1 and are never read.
        int[] screens = {-1, -1, 4, 5, 6, 9, 10};
        for (int row = 2; row <= 6; row++) {
            Emulator.set(canvas, "menuRow", Integer.valueOf(row));
            Emulator.frames(canvas, 1);
            // The cursor stands beside the row that the script drew for it.
            assertEquals(60 + 18 * row, Emulator.num(canvas, "menuCursorY"));
            canvas.keyPressed(Canvas.KEY_NUM5);
            assertEquals(screens[row], Emulator.num(canvas, "menuState"));
            Emulator.frames(canvas, 1);
            // Back: the right soft key, or the left one on the first help page.
            canvas.keyPressed(row == 4 ? Canvas.KEY_STAR : Canvas.KEY_POUND);
            assertEquals(2, Emulator.num(canvas, "menuState"));
            assertEquals(0, Emulator.num(canvas, "menuRow"));
        }
        // Nine presses from row 0 would pass row 8, but the cursor stops on the last row, 6.
        for (int i = 0; i < 9; i++) {
            canvas.keyPressed(Canvas.KEY_NUM8);
        }
        assertEquals(6, Emulator.num(canvas, "menuRow"));
    }

    @Test
    public void optionTogglesAndItsIconFollows() throws Exception {
        Emulator.set(canvas, "menuRow", Integer.valueOf(2));
        canvas.keyPressed(Canvas.KEY_NUM5);
        // Two NUM8 presses move the option cursor down two rows, to the vibration row, whose icon
        // y it then shares.
        canvas.keyPressed(Canvas.KEY_NUM8);
        canvas.keyPressed(Canvas.KEY_NUM8);
        Image screen = Image.createImage(240, 320);
        canvas.paint(screen.getGraphics());
        assertTrue(Emulator.flag(canvas, "vibrationOn"));
        assertTrue(iconIsOn(screen, "vibrationIconX", "vibrationIconY"));
        assertEquals(Emulator.num(canvas, "vibrationIconY"), Emulator.num(canvas, "optionCursorY"));
        // -5 toggles vibration off, while the menu music icon stays on.
        canvas.keyPressed(-5);
        canvas.paint(screen.getGraphics());
        assertFalse(Emulator.flag(canvas, "vibrationOn"));
        assertFalse(iconIsOn(screen, "vibrationIconX", "vibrationIconY"));
        assertTrue(iconIsOn(screen, "menuMusicIconX", "menuMusicIconY"));
    }

    /** The on icon is taller than the off icon: its lower half is drawn only when on. */
    private boolean iconIsOn(Image screen, String x, String y) throws Exception {
        int[] pixel = new int[1];
        // The pixel 6 across and 9 down from the icon's corner falls in the lower half that only
        // the on icon covers, and any colour other than black means on.
        screen.getRGB(pixel, 0, 1, Emulator.num(canvas, x) + 6, Emulator.num(canvas, y) + 9, 1, 1);
        return (pixel[0] & 0xffffff) != 0;
    }

    @Test
    public void helpPagesChainForwardAndBack() throws Exception {
        Emulator.set(canvas, "menuRow", Integer.valueOf(4));
        canvas.keyPressed(Canvas.KEY_NUM5);
        // From help page 6, -7 goes forward to pages 7 and 8, then from the last page back to the
        // main menu.
        int[] forward = {7, 8, 2};
        for (int i = 0; i < forward.length; i++) {
            Emulator.frames(canvas, 1);
            canvas.keyPressed(-7);
            assertEquals(forward[i], Emulator.num(canvas, "menuState"));
        }
        // Starting again on the last page, -6 steps back through 7 and 6, and from the first page
        // it returns to the menu.
        Emulator.set(canvas, "menuState", Integer.valueOf(8));
        int[] back = {7, 6, 2};
        for (int i = 0; i < back.length; i++) {
            Emulator.frames(canvas, 1);
            canvas.keyPressed(-6);
            assertEquals(back[i], Emulator.num(canvas, "menuState"));
        }
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        canvas.keyPressed(-7);
        // -7 on the main menu opens the exit screen, state 16; ten frames later the game loop has
        // stopped and the MIDlet's exit has run.
        assertEquals(16, Emulator.num(canvas, "menuState"));
        Emulator.frames(canvas, 10);
        assertFalse(Emulator.flag(canvas, "isRunning"));
        assertTrue(Emulator.exited);
    }

    @Test
    public void tapOnTheRightSoftKeyActsLikeTheKey() throws Exception {
        Emulator.set(canvas, "menuRow", Integer.valueOf(5));
        canvas.keyPressed(Canvas.KEY_NUM5);
        assertEquals(9, Emulator.num(canvas, "menuState"));
        Emulator.frames(canvas, 1);
        // A tap at (200, 300) does what the back key does on screen 9, returning to the menu with
        // row 0.
        canvas.pointerPressed(200, 300);
        canvas.pointerReleased(200, 300);
        assertEquals(2, Emulator.num(canvas, "menuState"));
        // The on-screen down key moves the cursor as the key does.
        Emulator.frames(canvas, 1);
        canvas.pointerPressed(120, 285);
        canvas.pointerReleased(120, 285);
        assertEquals(1, Emulator.num(canvas, "menuRow"));
    }
}
