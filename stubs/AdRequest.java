import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the ad SDK's start and end ads (the real SDK can't be had here). No ad is shown:
 * at "start" it hands over to the game, building and starting it on the MIDlet's first request and
 * resuming it on a later one; at "end" it ends the MIDlet.
 */
public class AdRequest
{
	private static MIDlet started;

	public AdRequest(MIDlet midlet, Hashtable settings)
	{
		if ("end".equals(settings.get("showAt")))
		{
			midlet.notifyDestroyed();
			return;
		}
		GameListener game = (GameListener) midlet;
		if (started != midlet)
		{
			started = midlet;
			game.constructorMainApp();
			game.startMainApp();
		}
		else
			game.resumeMainApp();
	}
}
