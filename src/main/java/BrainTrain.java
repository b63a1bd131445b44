/*
 * Entry point of the game: the constructor takes the display, builds the one MainCanvas, shows it
 * and starts a thread on its run loop, which repaints it from then on. startApp and pauseApp do
 * nothing; destroyApp and any command end the MIDlet through notifyDestroyed.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class BrainTrain extends MIDlet implements CommandListener
{
    public Display display;
    MainCanvas mainCanvas;
    private boolean firstRun=true;

    public BrainTrain()
    {
        try
        {
            display = Display.getDisplay(this);
            mainCanvas=new MainCanvas(this);
            // firstRun is still true here, so the constructor takes the first branch and starts
            // the repaint thread.
            if(firstRun)
            {
                firstRun=false;
                display.setCurrent(mainCanvas);
                new Thread(mainCanvas).start();
            }else{
                display.setCurrent(mainCanvas);
            }
        }catch(Exception e){
            // Without its canvas the MIDlet cannot run: the phone is told it failed to start.
            throw new RuntimeException(e.toString());
        }
    }

	protected void startApp()
    {

    }

	protected void pauseApp()
    {

    }

    protected void destroyApp(boolean unconditional)
    {
        notifyDestroyed();
    }

    public void commandAction(Command command,Displayable displayable)
    {
        notifyDestroyed();
    }
}
