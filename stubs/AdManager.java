import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the ad SDK's interstitial service (the real SDK can't be had here): no full-screen
 * ad is served, and the listener is told so.
 */
public class AdManager
{
	public static void displayInterstitialAd(MIDlet midlet, AdListener2 listener)
	{
		listener.inneractiveOnFailedToReceiveAd();
	}
}
