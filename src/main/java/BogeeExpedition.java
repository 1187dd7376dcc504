import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that the host starts: it creates the one GameCanvas and makes it current.
 */
public class BogeeExpedition extends MIDlet {
    /**
     * The display of the running MIDlet; GameCanvas vibrates through it.
     */
    public static Display display;

    private GameCanvas canvas;

    protected void startApp() {
        display = Display.getDisplay(this);
        // startApp runs again when the MIDlet resumes, so the canvas is made only once and a
        // resume shows the game as it stood.
        if (canvas == null) {
            canvas = new GameCanvas(this);
        }
        display.setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    /**
     * The way out that the exit screen calls.
     */
    public void exit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
