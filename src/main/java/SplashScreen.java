import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * A black screen, made current while the game canvas is built and shown until the game canvas
 * takes its place.
 */
public final class SplashScreen extends Canvas {

    public SplashScreen(MIDlet midlet) {
        setFullScreenMode(true);
        Display.getDisplay(midlet).setCurrent(this);
    }

    protected void paint(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, getWidth(), getHeight());
    }
}
