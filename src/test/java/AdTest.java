/*
 * Checks the menu's ad banner through reflection on the running canvas: where it sits, the colour
 * of its top-left pixel, and that a press on it swaps the shown image for the one the ad loader
 * holds. A tap beside the banner must leave the image alone, and FIRE on the About page must swap
 * it again while staying on that page.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.ButtonName;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEMutableImage;

public class AdTest {
    /**
     * images[0] is the ad on show, so an identity comparison tells whether a new ad came in.
     */
    static Object ad() {
        return ((Object[]) Phone.of(Phone.get("adBanner"), "images"))[0];
    }

    static int pixel(int x, int y) throws Exception {
        // The pause lets the game loop paint a frame before the display buffer is read; the mask
        // drops the alpha byte so only RGB is compared.
        Thread.sleep(200);
        BufferedImage frame = (BufferedImage) ((J2SEMutableImage) ((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay())
                .getDisplayImage()).getImage();
        return frame.getRGB(x, y) & 0xFFFFFF;
    }

    @Test
    public void theBannerIsPlacedOnTheMenuAndATapOnItBringsTheNextAd() throws Exception {
        Phone.start();
        Phone.toMenu();
        assertTrue(Phone.waitFor(2000, () -> Phone.get("adBanner") != null));
        Object banner = Phone.get("adBanner");
        assertEquals(20, Phone.of(banner, "x"));
        assertEquals(1, Phone.of(banner, "y"));
        assertEquals(0xFFFFFF, pixel(20, 1));
        Object first = ad();
        // A tap beside the banner leaves it; a tap on it brings the next ad.
        Phone.tap(10, 10);
        assertSame(first, ad());
        Phone.tap(120, 20);
        Object second = ad();
        assertNotSame(first, second);
        assertSame(((AdLoader) Phone.get("adLoader")).getContent(), second);
        // On the About page the banner is drawn highlighted and FIRE clicks it.
        MenuTest.right(3);
        Phone.key(ButtonName.SOFT1);
        assertTrue(Phone.waitFor(2000, () -> Phone.num("subState") == 4));
        assertEquals(0xFF0000, pixel(20, 1));
        Phone.key(ButtonName.SELECT);
        assertNotSame(second, ad());
        assertEquals(4, Phone.num("subState"));
    }
}
