import javax.microedition.lcdui.Image;

/**
 * Stand-in for the ad SDK's banner loader (the real SDK can't be had here): each load or refresh
 * serves a new blank banner-sized image ad at once and reports it to the listener. No network.
 */
public class AdLoader
{
	public boolean loaded;
	private AdListener listener;
	private Image content;

	public AdLoader(AdListener listener)
	{
		this.listener = listener;
	}

	public void load()
	{
		content = Image.createImage(200, 32);
		loaded = true;
		listener.onAdReceived(this);
	}

	public void refresh()
	{
		load();
	}

	public String getType()
	{
		return "image";
	}

	public Object getContent()
	{
		return content;
	}
}
