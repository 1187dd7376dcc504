/*
 * These JUnit tests check the start of a first run: that the canvas belongs to the MIDlet, that
 * the image packs are loaded, how the start-up tables agree, and that the splash gives way to the
 * prologue with its logo images released and a 240-pixel back buffer in use.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartTest {
    @Test
    public void startAppShowsALoadedCanvas() throws Exception {
        Emulator.clearStores();
        BogeeExpedition midlet = Emulator.start();
        GameCanvas canvas = Emulator.canvas();
        assertNotNull(canvas);
        // The canvas keeps the MIDlet it was made with in its game field.
        assertSame(midlet, Emulator.get(canvas, "game"));
        String[] packs = {"glyphImages", "heroImages", "menuImages", "digitImages", "hudImages",
                "healthItemImages", "flyImagesType2", "touchKeyImages", "logoImages"};
        // Every slot of every pack must be filled, so a missing image is named with its pack and
        // index.
        for (int p = 0; p < packs.length; p++) {
            Image[] images = (Image[]) Emulator.get(canvas, packs[p]);
            for (int i = 0; i < images.length; i++) {
                assertNotNull(packs[p] + "[" + i + "]", images[i]);
            }
        }
        assertEquals(9, ((Image[]) Emulator.get(canvas, "glyphImages"))[0].getWidth());
        // The start-up tables: best scores give the name entry its default name.
        short[] best = (short[]) Emulator.get(canvas, "bestScoresSeq");
        short[] entry = (short[]) Emulator.get(canvas, "nameEntrySeq");
        short[] digits = (short[]) Emulator.get(canvas, "digits");
        // The name entry's default name starts with the top best-score name, and its slot 15 holds
        // the table digit at index 4.
        assertEquals(best[26], entry[11]);
        assertEquals(digits[4], entry[15]);
        // With no records, the saved stage is 1.
        assertEquals(1, Emulator.num(canvas, "savedStage"));
    }

    @Test
    public void splashGivesWayToThePrologue() throws Exception {
        Emulator.clearStores();
        Emulator.start();
        GameCanvas canvas = Emulator.canvas();
        Emulator.frames(canvas, 3);
        // After 3 frames the splash is still up; after 20 more the prologue, state 21, has
        // replaced it and logoImages is null.
        assertEquals(0, Emulator.num(canvas, "menuState"));
        Emulator.frames(canvas, 20);
        assertEquals(21, Emulator.num(canvas, "menuState"));
        assertEquals(null, Emulator.get(canvas, "logoImages"));
        assertEquals(240, ((Image) Emulator.get(canvas, "backBuffer")).getWidth());
    }
}
