/**
 * Stand-in for the ad SDK's full-screen ad listener (the real SDK can't be had here).
 */
public interface AdListener2
{
	void inneractiveOnReceiveAd();

	void inneractiveOnFailedToReceiveAd();

	void inneractiveOnClickAd();

	void inneractiveOnSkipAd();

	void inneractiveOnReceiveDefaultAd();
}
