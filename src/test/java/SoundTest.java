/*
 * Checks that the sound setting decides whether strike and pot sounds play. With the default
 * setting of 1, a scripted pot makes the hit player report events and leaves a pocket player.
 * After the menu sets it to 0, no event is reported and no pocket player exists.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;
import org.microemu.device.impl.ButtonName;

public class SoundTest {
    /** Pots ball 1 in 8-ball and tells how often the hit player reported playing. */
    static int strikeAndPot(SnookerMidlet midlet) throws Exception {
        Vector<String> heard = new Vector<>();
        // Every event is collected, so any count above zero shows that the hit player ran.
        midlet.hitPlayer.addPlayerListener((player, event, data) -> heard.add(event));
        Phone.play(0);
        Phone.freeze();
        Phone.pot(1);
        // Waits for the game thread to act on the pot before the ball and the count are read.
        Thread.sleep(300);
        assertTrue(Phone.balls()[1].value < 0);
        return heard.size();
    }

    @Test
    public void withSoundOnAStrikeAndAPotStartTheirPlayersAndWithSoundOffNeither() throws Exception {
        SnookerMidlet midlet = Phone.start();
        Phone.toMenu();
        assertEquals(1, midlet.setting[0]);
        assertTrue(strikeAndPot(midlet) > 0);
        assertNotNull("the pocket player", midlet.pocketPlayer);

        midlet = Phone.start();
        Phone.toMenu();
        MenuTest.right(1);
        Phone.key(ButtonName.SELECT);
        Phone.key(ButtonName.SELECT);
        assertEquals(0, midlet.setting[0]);
        Phone.key(ButtonName.SOFT2);
        Phone.toMenu();
        assertEquals(0, strikeAndPot(midlet));
        assertNull(midlet.pocketPlayer);
    }
}
