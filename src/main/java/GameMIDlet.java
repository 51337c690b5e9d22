import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Entry point MIDlet of the game.
 */
public class GameMIDlet extends MIDlet
{
    /** The required Mobile Java Display API, used to display the application UI. */
    private static Display display;
    
    /** The mobile Java canvas that will be used to render the game to screen. */
    private GameCanvas game;
    
    /** Creates a new instance of the MIDlet.*/
    public GameMIDlet()
    {
        // Get an instance of the display for this J2ME handset.
        if (null == display)
        {
            display = Display.getDisplay(this);
        }
    }
    
    /**
     * Called whenever MIDlet is run.
     */
    public final void startApp()
    {
        if (game == null)
        {
            game = new GameCanvas(this, display);
            display.setCurrent(game);
        }
        else
        {
            game.showNotify();
        }
    }
    
    /**
     * Called whenever the MIDlet is paused / suspended.
     */
    public final void pauseApp()
    {
        if (game != null)
        {
            game.hideNotify();
        }
    }
    
    /**
     * Called before the MIDlet is terminated.
     * 
     * @param unconditional True if the MIDlet must be cleanup and released immediately.
     */
    public final void destroyApp(boolean unconditional)
    {
        if (game != null)
        {
            game.looping = false;
        }
        notifyDestroyed();
    }
}
