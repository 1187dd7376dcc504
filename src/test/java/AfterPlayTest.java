/*
 * These JUnit tests drive a started game through the screens that follow play: a cleared level,
 * the bonus level that ends the third, a game over with a new best score, a charm's hint, and a
 * game saved on hide and continued. Each test builds its situation by writing private fields
 * through Emulator, paints frames by hand in place of the stopped game thread, and asserts
 * menuState, inputMode and level values. The best-score test also reopens the MIDlet and compares
 * the reloaded table with the one shipped.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class AfterPlayTest {
    /** Takes the level's last target and plays until the level-complete screen. */
    private void clearLevel(GameCanvas canvas) throws Exception {
        // With targetCount at 1 and tile code 30 under the player, one pick-up is enough to empty
        // the level.
        Emulator.set(canvas, "targetCount", Integer.valueOf(1));
        Emulator.tileAtPlayer(canvas, 30);
        // The loop is bounded at 40 frames so that a pick-up that never happens ends in the failed
        // assertion below and does not hang.
        for (int i = 0; i < 40 && Emulator.num(canvas, "inputMode") == 0; i++) {
            Emulator.frames(canvas, 1);
        }
        assertEquals(11, Emulator.num(canvas, "menuState"));
        // The two extra frames let the screen draw once before the tests press a key on it.
        Emulator.frames(canvas, 2);
    }

    @Test
    public void lastTargetCompletesTheLevelAndTheNextOneStarts() throws Exception {
        GameCanvas canvas = Emulator.newGame(1);
        clearLevel(canvas);
        canvas.keyPressed(-5);
        assertEquals(3, Emulator.num(canvas, "menuState"));
        Emulator.frames(canvas, 5);
        assertEquals(0, Emulator.num(canvas, "inputMode"));
        assertEquals(2, Emulator.num(canvas, "level"));
        assertTrue(Emulator.num(canvas, "targetCount") > 0);
    }

    @Test
    public void lastLevelOffersTheBonusWhoseTimerLeadsToTheNextStage() throws Exception {
        GameCanvas canvas = Emulator.newGame(3);
        clearLevel(canvas);
        canvas.keyPressed(-5);
        // Clearing level 3 leads to state 20 here rather than the state 3 of an ordinary level, as
        // the test name puts it, to the bonus offer.
        assertEquals(20, Emulator.num(canvas, "menuState"));
        Emulator.frames(canvas, 5);
        canvas.keyPressed(-5);
        Emulator.frames(canvas, 5);
        assertEquals(0, Emulator.num(canvas, "inputMode"));
        assertEquals(4, Emulator.num(canvas, "level"));
        // The bonus level ends when its time bar runs out.
        Emulator.set(canvas, "timeBarEnd", Integer.valueOf(Emulator.num(canvas, "timeBarStart") + 1));
        // Putting the bar one step from its start and the tick counter one frame short of
        // timeTickFrames lets a single painted frame spend the whole bar.
        Emulator.set(canvas, "timeTickCounter", Integer.valueOf(Emulator.num(canvas, "timeTickFrames") - 1));
        Emulator.frames(canvas, 1);
        assertEquals(17, Emulator.num(canvas, "menuState"));
        Emulator.frames(canvas, 5);
        canvas.keyPressed(-5);
        Emulator.frames(canvas, 5);
        // After the bonus and a key press, play moves on to stage 2.
        assertEquals(2, Emulator.num(canvas, "currentStage"));
        assertEquals(23, Emulator.num(canvas, "menuState"));
    }

    @Test
    public void gameOverWithABestScoreIsEnteredSavedAndShown() throws Exception {
        GameCanvas canvas = Emulator.newGame(1);
        // The shipped table is cloned before play because the same array is rewritten once a best
        // score is saved.
        short[] shipped = (short[]) ((short[]) Emulator.get(canvas, "bestScoresSeq")).clone();
        Emulator.set(canvas, "extraLives", Integer.valueOf(1));
        // With one extra life and one health point, a single touch from the walker ends the game.
        Emulator.set(canvas, "health", Integer.valueOf(1));
        // Right from the start: a target, then the walker's touch.
        canvas.keyPressed(-4);
        // Holding -4 walks the player right, through a target and then into the walker, for at
        // most 600 frames.
        for (int i = 0; i < 600 && Emulator.num(canvas, "inputMode") == 0; i++) {
            Emulator.frames(canvas, 1);
        }
        canvas.keyReleased(-4);
        assertEquals(13, Emulator.num(canvas, "menuState"));
        int score = Emulator.num(canvas, "score");
        assertTrue(score > 0);
        Emulator.frames(canvas, 2);
        canvas.keyPressed(-5);
        assertEquals(15, Emulator.num(canvas, "menuState"));
        Emulator.frames(canvas, 1);
        // Traced against the assertions below: -2 raises the first letter by one, -4 moves to the
        // next letter, and two more -2 presses raise it by two.
        canvas.keyPressed(-2);
        canvas.keyPressed(-4);
        canvas.keyPressed(-2);
        canvas.keyPressed(-2);
        Emulator.frames(canvas, 1);
        canvas.keyPressed(-5);
        assertEquals(19, Emulator.num(canvas, "menuState"));
        Emulator.frames(canvas, 3);
        assertEquals(5, Emulator.num(canvas, "menuState"));
        // The record store rec_score must hold a record once the entry is saved.
        RecordStore store = RecordStore.openRecordStore("rec_score", false);
        assertTrue(store.getNumRecords() > 0);
        store.closeRecordStore();
        // A new start shows the entry on top (the name as entered, then the score) and the
        // entry that was on top below it.
        Emulator.start();
        short[] best = (short[]) Emulator.get(Emulator.canvas(), "bestScoresSeq");
        // A fresh start reloads the table, so these values come from the saved record; the old top
        // name now starts 21 shorts later, one entry down.
        assertEquals(shipped[26] + 1, best[26]);
        assertEquals(shipped[27] + 2, best[27]);
        assertEquals(shipped[28], best[28]);
        assertEquals(shipped[26], best[26 + 21]);
        int shown = 0;
        // The six shorts 37 to 42 are read as decimal digits, most significant first: the digits
        // 0,0,1,2,3,4 give 1234, which must equal the score.
        for (int i = 37; i <= 42; i++) {
            shown = shown * 10 + best[i];
        }
        assertEquals(score, shown);
        assertEquals(score, Emulator.num(Emulator.canvas(), "bestScore"));
    }

    @Test
    public void charmOpensItsHintAndATapReturnsToPlay() throws Exception {
        GameCanvas canvas = Emulator.newGame(1);
        // Tile code 60 placed under the player is met within two frames and opens state 14 with
        // input taken by the menu.
        Emulator.tileAtPlayer(canvas, 60);
        Emulator.frames(canvas, 2);
        assertEquals(14, Emulator.num(canvas, "menuState"));
        assertEquals(1, Emulator.num(canvas, "inputMode"));
        Emulator.frames(canvas, 6);
        // A tap at (200, 300) closes the hint and hands input back to play.
        canvas.pointerPressed(200, 300);
        canvas.pointerReleased(200, 300);
        assertEquals(0, Emulator.num(canvas, "inputMode"));
        Emulator.frames(canvas, 1);
        // One frame later the charm is no longer flagged as found and play goes on.
        assertFalse(Emulator.flag(canvas, "charmFound"));
        assertEquals(0, Emulator.num(canvas, "inputMode"));
    }

    @Test
    public void laterLevelSavedOnHideIsContinuedOnANewStart() throws Exception {
        GameCanvas canvas = Emulator.newGame(2);
        Emulator.set(canvas, "score", Integer.valueOf(345));
        // hideNotify stores the game at level 2 with score 345 before the MIDlet is started again
        // from the existing records.
        canvas.hideNotify();
        canvas = Emulator.restartToMainMenu();
        assertTrue(Emulator.flag(canvas, "continueAvailable"));
        // On that new start, with a saved game present, the cursor is placed on row 1 and not row
        // 0, so a single key press continues.
        assertEquals(1, Emulator.num(canvas, "menuRow"));
        canvas.keyPressed(-5);
        Emulator.frames(canvas, 5);
        assertEquals(0, Emulator.num(canvas, "inputMode"));
        assertEquals(1, Emulator.num(canvas, "currentStage"));
        assertEquals(2, Emulator.num(canvas, "level"));
        assertEquals(345, Emulator.num(canvas, "score"));
    }
}
