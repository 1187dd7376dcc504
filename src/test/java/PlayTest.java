/*
 * These JUnit tests cover play itself: reaching play from the menu, walking, jumping, climbing a
 * ladder, picking up a target and a coin, throwing the coin to stun a walker, a shooter turning at
 * the ends of the map, a walker's touch, and pausing. The @Before method starts a new game at
 * level 1 of stage 1; each test then holds keys, paints frames by hand and reads or rewrites
 * private fields. Key code -4 walks right, -1 jumps or climbs, -5 throws, -6 pauses, as the tests
 * use them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class PlayTest {
    private GameCanvas canvas;

    @Before
    public void newGame() throws Exception {
        canvas = Emulator.newGame(1);
    }

    /** A new game goes through the loading and the stage's story screen to play. */
    @Test
    public void newGameReachesPlayWithActiveEnemies() throws Exception {
        canvas = Emulator.toMainMenu();
        canvas.keyPressed(Canvas.KEY_NUM5);
        // NUM5 on row 0 opens the loading state 3, which reaches the story screen, state 22, after
        // four frames.
        assertEquals(3, Emulator.num(canvas, "menuState"));
        Emulator.frames(canvas, 4);
        assertEquals(22, Emulator.num(canvas, "menuState"));
        Emulator.frames(canvas, 1);
        canvas.keyPressed(Canvas.KEY_NUM5);
        Emulator.frames(canvas, 1);
        assertEquals(0, Emulator.num(canvas, "inputMode"));
        assertTrue(Emulator.num(canvas, "targetCount") > 0);
        // The first actor is active and its x changes within six frames, so enemies move from the
        // start.
        assertTrue(((boolean[]) Emulator.get(canvas, "actorActive"))[0]);
        assertTrue(((boolean[]) Emulator.get(canvas, "platformVisible"))[0]);
        int x = ((int[]) Emulator.get(canvas, "actorX"))[0];
        Emulator.frames(canvas, 6);
        assertTrue(x != ((int[]) Emulator.get(canvas, "actorX"))[0]);
    }

    @Test
    public void walkingRightMovesThePlayer() throws Exception {
        int x = Emulator.num(canvas, "playerX");
        canvas.keyPressed(-4);
        Emulator.frames(canvas, 40);
        canvas.keyReleased(-4);
        // On screen, or by scrolling the map the other way.
        int moved = Emulator.num(canvas, "playerX") - x - Emulator.num(canvas, "scrollX");
        assertTrue(moved > 100);
    }

    /** Holds a key until the player stands in the column (or the frames run out). */
    private void walkTo(int key, int col) throws Exception {
        canvas.keyPressed(key);
        // Bounded at 400 frames so that a column that is never reached fails the caller's
        // assertion and does not hang; three frames after the release let the player settle.
        for (int i = 0; i < 400 && Emulator.num(canvas, "playerCol") != col; i++) {
            Emulator.frames(canvas, 1);
        }
        canvas.keyReleased(key);
        Emulator.frames(canvas, 3);
    }

    @Test
    public void jumpRisesAndLands() throws Exception {
        // The feet's map y: the view may scroll with the jump instead of the player moving.
        int y = Emulator.num(canvas, "playerFeetMapY");
        canvas.keyPressed(-1);
        int top = y;
        // The lowest feet y seen in 30 frames is the top of the jump; it must be more than 30
        // pixels above the start, and the player must have landed back on the same y.
        for (int i = 0; i < 30; i++) {
            Emulator.frames(canvas, 1);
            top = Math.min(top, Emulator.num(canvas, "playerFeetMapY"));
        }
        assertTrue(top < y - 30);
        assertEquals(y, Emulator.num(canvas, "playerFeetMapY"));
    }

    @Test
    public void ladderClimbsToTheLedge() throws Exception {
        walkTo(-4, 44);
        assertEquals(44, Emulator.num(canvas, "playerCol"));
        // Column 44 holds a ladder; holding -1 for 40 frames climbs it and the player ends in row
        // 9.
        canvas.keyPressed(-1);
        Emulator.frames(canvas, 40);
        canvas.keyReleased(-1);
        Emulator.frames(canvas, 10);
        assertEquals(9, Emulator.num(canvas, "playerRow"));
    }

    @Test
    public void targetPickUpCountsAndScores() throws Exception {
        int targets = Emulator.num(canvas, "targetCount");
        walkTo(-4, 11);
        assertEquals(targets - 1, Emulator.num(canvas, "targetCount"));
        // The target at column 11 lowers targetCount by one and leaves targetScore at 11.
        assertEquals(11, Emulator.num(canvas, "targetScore"));
    }

    @Test
    public void coinIsThrown() throws Exception {
        walkTo(-4, 19);
        // Walking to column 19 collects coins, leaving two; after five frames -5 throws one.
        assertEquals(2, Emulator.num(canvas, "coins"));
        Emulator.frames(canvas, 5);
        canvas.keyPressed(-5);
        Emulator.frames(canvas, 2);
        assertTrue(Emulator.flag(canvas, "projectileActive"));
    }

    /** A left-walking walker caught in a thrown coin is stunned for a while, then walks on. */
    @Test
    public void coinStunsALeftWalkerForAWhile() throws Exception {
        ((boolean[]) Emulator.get(canvas, "walkerFacingRight"))[0] = false;
        // The coin lies in the walker's way, as a throw leaves it.
        Emulator.set(canvas, "projectileActive", Boolean.TRUE);
        // The coin is put 5 pixels right and 10 down from the walker, where a left-walking walker
        // meets it in the next frame.
        Emulator.set(canvas, "projectileX", Integer.valueOf(((int[]) Emulator.get(canvas, "actorX"))[0] + 5));
        Emulator.set(canvas, "projectileY", Integer.valueOf(((int[]) Emulator.get(canvas, "actorY"))[0] + 10));
        Emulator.frames(canvas, 1);
        int[] state = (int[]) Emulator.get(canvas, "walkerState");
        assertEquals(1, state[0]);
        // walkerState 1 is the stun; after 20 more frames it must be back to 0.
        Emulator.frames(canvas, 20);
        assertEquals("walks again", 0, state[0]);
    }

    /** A shooter that reaches either end of the map turns there and walks on. */
    @Test
    public void shooterTurnsAtBothEndsOfTheMap() throws Exception {
        // Stage 2, level 1 is used because it has a shooter as its first enemy.
        canvas = Emulator.newGame(2, 1);
        int[] x = (int[]) Emulator.get(canvas, "enemyWorldX");
        int[] col = (int[]) Emulator.get(canvas, "enemyCol");
        boolean[] right = (boolean[]) Emulator.get(canvas, "shooterFacingRight");
        int last = Emulator.num(canvas, "cols") - 1;
        // At x 4 in column 0, facing left, the shooter has nowhere to go and must turn right
        // within three frames.
        x[0] = 4;
        col[0] = 0;
        right[0] = false;
        Emulator.frames(canvas, 3);
        assertTrue(right[0]);
        // Column times 16 plus 12 puts it near the right edge of the last column: with 40 columns
        // that is 39 * 16 + 12 = 636.
        x[0] = (last << 4) + 12;
        col[0] = last;
        Emulator.frames(canvas, 3);
        assertFalse(right[0]);
    }

    @Test
    public void walkerTouchHurts() throws Exception {
        int health = Emulator.num(canvas, "health");
        canvas.keyPressed(-4);
        // Walks right for at most 600 frames, stopping at the first change of health, which must
        // be a loss of exactly one.
        for (int i = 0; i < 600 && Emulator.num(canvas, "health") == health; i++) {
            Emulator.frames(canvas, 1);
        }
        assertEquals(health - 1, Emulator.num(canvas, "health"));
    }

    @Test
    public void pauseAndContinueResumeInPlace() throws Exception {
        walkTo(-4, 8);
        int x = Emulator.num(canvas, "playerX");
        canvas.keyPressed(-6);
        Emulator.frames(canvas, 1);
        // Pausing shows the menu, state 2, with input taken by the menu.
        assertEquals(2, Emulator.num(canvas, "menuState"));
        assertEquals(1, Emulator.num(canvas, "inputMode"));
        Emulator.frames(canvas, 1);
        canvas.keyPressed(Canvas.KEY_NUM5);
        Emulator.frames(canvas, 2);
        assertEquals(0, Emulator.num(canvas, "inputMode"));
        // NUM5 continues the game with the player where it was paused.
        assertEquals(x, Emulator.num(canvas, "playerX"));
        canvas.keyPressed(-6);
        Emulator.frames(canvas, 1);
        // A second pause must work as well, so leaving the pause puts every value it depends on
        // back.
        assertEquals("pausing works again", 1, Emulator.num(canvas, "inputMode"));
    }
}
