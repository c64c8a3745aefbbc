/**
 * Stand-in for the ad SDK's banner listener (the real SDK can't be had here): the loader reports
 * each banner ad it serves, or its failure, through these calls.
 */
public interface AdListener
{
	void onAdReceived(Object source);

	void onAdFailed();
}
