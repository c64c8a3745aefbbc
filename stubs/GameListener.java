/**
 * Stand-in for the ad SDK's game hand-over (the real SDK can't be had here): AdRequest calls these
 * once the start ad is done, to build, start or resume the game.
 */
public interface GameListener
{
	void constructorMainApp();

	void startMainApp();

	void resumeMainApp();
}
