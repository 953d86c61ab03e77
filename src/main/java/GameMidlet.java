/*
 * Starts the game by building a GameScreen2 canvas in the constructor and making it the current
 * display; startApp and pauseApp do nothing, and destroyApp forwards to the canvas's requestExit.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameMidlet extends MIDlet
{

    GameScreen2 canvas;
    public GameMidlet()
    {
        canvas = new GameScreen2(this );
        Display.getDisplay(this).setCurrent( canvas );
    }

    protected void startApp() throws MIDletStateChangeException
    {

    }

    protected void pauseApp()
    {
    }

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException
    {
        canvas.requestExit();
    }

}
