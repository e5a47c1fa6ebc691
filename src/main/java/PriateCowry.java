import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class PriateCowry extends MIDlet  {
    private Display display;
    private static PriateCowry instance;
    
    public PriateCowry() {
        instance = this;
        display = Display.getDisplay(this);
    }
    
    /**
     * Invoked when the MIDlet has started, and again when it resumes from a pause, when the splash
     * or the game already shows and goes on as it was.
     */
    public void startApp() {
        if (display.getCurrent() != null)
            return;
        // create, initialize and show our custom canvas now
       SplashCanvas splashScreen= new SplashCanvas(this, display);
        display.setCurrent(splashScreen);
		new Thread(splashScreen).start();
		System.gc();
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    /**
     * Must run after the constructor; instance is set to null afterwards, so a second call finds
     * no instance.
     */
    public static void quit() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }
}
