/**
 * Started by the canvas at game over and after an illegal break: shows the full-screen ad on its
 * own thread, so the game loop goes on meanwhile.
 */
public final class AnimationThread extends Thread
{
	public AnimationThread(SnookerCanvas canvas)
	{
	}

	public void run()
	{
		SnookerMidlet.instance.showInnerActiveFullScreenAd();
	}
}
