import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.DisplayComponent;

/**
 * MicroEmulator's headless context for the tests: starts the MIDlet as the host does and reads
 * or sets the canvas's private fields.
 */
public class Emulator {
    /**
     * Guards init: the emulator context and the record-store manager are set up once per JVM, and
     * every test shares them.
     */
    private static boolean started;

    /** Set when the MIDlet took its way out. */
    static boolean exited;

    static synchronized void init() {
        if (started) {
            return;
        }
        started = true;
        EmulatorContext context = new EmulatorContext() {
            DisplayComponent displayComponent = new NoUiDisplayComponent();
            InputMethod inputMethod = new J2SEInputMethod();
            DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return displayComponent;
            }

            public InputMethod getDeviceInputMethod() {
                return inputMethod;
            }

            public DeviceDisplay getDeviceDisplay() {
                return deviceDisplay;
            }

            public FontManager getDeviceFontManager() {
                return fontManager;
            }

            public InputStream getResourceAsStream(String name) {
                return Emulator.class.getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                return false;
            }
        };
        Common common = new Common(context);
        List<String> params = new ArrayList<String>();
        params.add("--rms");
        params.add("memory");
        // "--rms memory" keeps record stores in memory, so nothing reaches the disk and
        // clearStores can empty them between tests.
        common.initParams(params, new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
        MIDletBridge.getRecordStoreManager().init(MIDletBridge.getMicroEmulator());
    }

    /** A new MIDlet, started; its game thread is stopped so that the test paints the frames. */
    static BogeeExpedition start() throws Exception {
        init();
        // Display and RecordStore calls go through this thread's MIDlet context, so each start
        // installs a new one.
        MIDletBridge.setThreadMIDletContext(new MIDletContext());
        exited = false;
        // The override records the exit for the tests and still ends the MIDlet.
        BogeeExpedition midlet = new BogeeExpedition() {
            public void exit() {
                exited = true;
                super.exit();
            }
        };
        midlet.startApp();
        // setCurrent is carried out on the emulator's event thread.
        for (int i = 0; i < 200 && canvas() == null; i++) {
            Thread.sleep(10);
        }
        GameCanvas canvas = canvas();
        set(canvas, "isRunning", Boolean.FALSE);
        ((Thread) get(canvas, "gameThread")).join();
        return midlet;
    }

    /** Forgets every saved record, as a first run has none. */
    static void clearStores() {
        init();
        MIDletBridge.setThreadMIDletContext(new MIDletContext());
        String[] names = RecordStore.listRecordStores();
        // listRecordStores returns null when no store exists.
        for (int i = 0; names != null && i < names.length; i++) {
            try {
                RecordStore.deleteRecordStore(names[i]);
            } catch (Exception e) {
                // Rethrown unchecked so callers need not declare RecordStoreException.
                throw new RuntimeException(e);
            }
        }
    }

    /** A first start played to the main menu: splash, prologue, sound off. */
    static GameCanvas toMainMenu() throws Exception {
        clearStores();
        return restartToMainMenu();
    }

    /** A start with the records as they stand, played to the main menu. */
    static GameCanvas restartToMainMenu() throws Exception {
        start();
        GameCanvas canvas = canvas();
        // 17 frames carry the splash to the prologue; one key press each, after a frame, passes
        // the prologue and the sound question.
        frames(canvas, 17);
        canvas.keyPressed(-7);
        frames(canvas, 1);
        canvas.keyPressed(-6);
        frames(canvas, 1);
        return canvas;
    }

    /** New game from the main menu, at the given level of stage 1, played past its story. */
    static GameCanvas newGame(int level) throws Exception {
        return newGame(1, level);
    }

    /** New game from the main menu, at the given stage and level, played past its story. */
    static GameCanvas newGame(int stage, int level) throws Exception {
        GameCanvas canvas = toMainMenu();
        canvas.keyPressed(-5);
        set(canvas, "currentStage", Integer.valueOf(stage));
        set(canvas, "level", Integer.valueOf(level));
        frames(canvas, 4);
        // Not every start shows a story screen; when one waits for input, a key passes it.
        if (num(canvas, "inputMode") == 1) {
            frames(canvas, 1);
            canvas.keyPressed(-5);
        }
        frames(canvas, 1);
        return canvas;
    }

    /** Puts a tile where the player's body stands, as a pick-up there would be met. */
    static void tileAtPlayer(GameCanvas canvas, int code) throws Exception {
        byte[][] map = (byte[][]) get(canvas, "tileMap");
        // playerRow - 1 is the row the body stands in, one above playerRow.
        map[num(canvas, "playerRow") - 1][num(canvas, "playerCol")] = (byte) code;
    }

    static GameCanvas canvas() {
        return (GameCanvas) BogeeExpedition.display.getCurrent();
    }

    /** Paints n frames, as run() asks for one each frameDelay. */
    static void frames(GameCanvas canvas, int n) {
        // 240x320 is the screen size the canvas draws for; the off-screen image takes every frame.
        Graphics g = Image.createImage(240, 320).getGraphics();
        for (int i = 0; i < n; i++) {
            canvas.paint(g);
        }
    }

    static Object get(Object target, String name) throws Exception {
        // Fields are looked up on GameCanvas only, so the target must be a GameCanvas; a renamed
        // field fails with NoSuchFieldException.
        Field field = GameCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    static int num(Object target, String name) throws Exception {
        // Number covers int, short and byte fields alike.
        return ((Number) get(target, name)).intValue();
    }

    static boolean flag(Object target, String name) throws Exception {
        return ((Boolean) get(target, name)).booleanValue();
    }

    static void set(Object target, String name, Object value) throws Exception {
        Field field = GameCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
