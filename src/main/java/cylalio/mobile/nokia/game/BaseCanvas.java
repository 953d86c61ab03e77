/*
 * Runs a full-screen game canvas whose loop has its own thread: showNotify starts the thread when
 * no loop is active, and run calls init on the very first start and resume on later ones. It then
 * repeats update and sleeps for frameDelay milliseconds until looping is cleared. requestExit
 * either ends a running loop, which then shuts down the shared context and destroys the MIDlet, or
 * does both at once. The MIDlet, context and loop flags are static, so all instances share them.
 */
package cylalio.mobile.nokia.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

public abstract class BaseCanvas extends GameCanvas implements Runnable 
{

	private static MIDlet midlet;
	private static volatile boolean exitRequested;
	private static volatile boolean running;
	private static volatile boolean looping;
	private static boolean started;
	public int leftSoftKey=-6;
	public int rightSoftKey=-7;
	
	private static cylalio.mobile.AppContext appContext;
	private static int frameDelay;
	
	private long lastFrameTime;
	
	public static boolean vibrationOn=true;

	static
	{
		frameDelay=100;
		running=false;
		started=false;
		exitRequested=false;
	}
	public BaseCanvas (MIDlet midlet)
	{
		super(false);
		this.lastFrameTime=0;
		this.setFullScreenMode(true);
		BaseCanvas.midlet = midlet;
	}
	
	private void notifyExit()
	{
		// Any exception from shutdown is ignored, so notifyDestroyed is still reached.
		try
		{
			if(appContext!=null)
			{
				appContext.shutdown(true);
			}
		}
		catch(Exception er){}
		midlet.notifyDestroyed();
		
	}
	public final void requestExit()
	{
		exitRequested=true;
		
		// a running loop performs the exit once it stops
		if(running)
		{
			looping=false;
		}
		else
		{
			notifyExit();
		}
	}
	
	public final void quit()
	{
		requestExit();
	}
	
	public void flushGraphics() 
	{
        repaint();
        serviceRepaints();
    }	

	public abstract void update();

	public static cylalio.mobile.AppContext openRecordStore()
	{
		// The context is created on the first call; if creation throws, null is returned and the
		// next call tries again.
		if(appContext==null)
		{
			try
			{
				appContext = cylalio.mobile.AppContext.getInstance(midlet);
			}
			catch(Exception er)
			{}
		}
		return appContext;
	}
	public abstract void resume();
	
	public void hideNotify()
	{
		
	}
	
	public abstract void init(); 
	
	public void paint(Graphics graphics)
	{
		draw(graphics);
	}
	
	public abstract void draw(Graphics graphics);
	
	public void run()
	{
		running=true;
		if(!started)
		{
			init();
			started=true;
		}
		else
		{
			resume();
		}
		while(looping)
		{
			update();
			long currentFrameTime = System.currentTimeMillis();
			if(this.lastFrameTime == currentFrameTime)
			{
				this.lastFrameTime = currentFrameTime - 1;
			}
			this.lastFrameTime = currentFrameTime;
			try
			{
				// A delay of 1 or less runs frames back to back without sleeping.
				if(frameDelay > 1)
				{
					Thread.sleep(frameDelay);
				}
			}
			catch(Exception e)
			{}
		}
		running=false;
		if(exitRequested)
		{
			notifyExit();
		}
	}
	public static void setFrameDelay(int frameDelay)
	{
		BaseCanvas.frameDelay = frameDelay;
	}
	public void showNotify()
	{
		// If the loop is still running, only resume is called, so a second thread is never
		// started.
		if(!looping)
		{
			looping=true;
			(new Thread(this)).start();
		}
		else
		{
			resume();
		}
	}

}
