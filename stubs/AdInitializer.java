import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the ad SDK's initialiser (the real SDK can't be had here): it keeps the settings it
 * is given and talks to no network.
 */
public class AdInitializer
{
	private Hashtable settings;

	public AdInitializer(MIDlet midlet, Hashtable settings)
	{
		this.settings = settings;
	}
}
