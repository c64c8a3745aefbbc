import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The banner ad shown on the menu pages. images[0] is the ad, images[1] its highlighted copy.
 * state becomes 1 when a press lands on the banner; busy 1 paints the highlighted copy.
 */
public final class AdBanner
{
	int x, y, width, height;
	Image[] images;
	int state, busy;

	public AdBanner(int x, int y, Image image, Object listener)
	{
		this.x = x;
		this.y = y;
		this.images = new Image[] {image, null};
		this.width = image.getWidth();
		this.height = image.getHeight();
	}

	public void moveTo(int x, int y)
	{
		this.x = x;
		this.y = y;
	}

	public void press(int x, int y)
	{
		if (x >= this.x && x < this.x + width && y >= this.y && y < this.y + height)
			state = 1;
	}

	public void paint(Graphics g)
	{
		g.drawImage(busy == 1 && images[1] != null ? images[1] : images[0], x, y, Graphics.TOP | Graphics.LEFT);
	}
}
