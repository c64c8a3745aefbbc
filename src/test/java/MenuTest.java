/*
 * Drives the main menu with keys and screen taps, and reads screenState, subState and the settings
 * back to see where each input lands. Each test starts a fresh MIDlet on a new record store, and
 * the option test restarts on that same store to show the settings are kept. The helpers wait on
 * canvas fields because scrolls and page changes happen on the game loop, not at once.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.device.impl.ButtonName;

public class MenuTest {
    /** Scrolls the main menu right n pages, waiting for each scroll to end. */
    static void right(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            Phone.key(ButtonName.RIGHT);
            // arrowSelection back at 0 marks the end of a scroll; the wait's result is not
            // checked, so a slow scroll only shows up in the assertion that follows.
            Phone.waitFor(2000, () -> Phone.num("arrowSelection") == 0);
        }
    }

    static void backToMenu() throws Exception {
        Phone.key(ButtonName.SOFT2);
        // screenState 0 with subState 1 is the main menu, the state Phone.toMenu also waits for.
        assertTrue(Phone.waitFor(2000, () -> Phone.num("screenState") == 0 && Phone.num("subState") == 1));
    }

    @Test
    public void theMainMenuReachesEachPageByKeysAndByTouchAndComesBack() throws Exception {
        Phone.start();
        Phone.toMenu();
        // Play, Options, Help and About, one page further right each.
        Phone.key(ButtonName.SELECT);
        assertTrue(Phone.waitFor(2000, () -> Phone.num("screenState") == 1));
        backToMenu();
        // Each pass scrolls page steps from the start, so backToMenu must leave the menu on its
        // first page; page 1 opens subState 2 (Options), page 3 subState 4 (About).
        for (int page = 1; page <= 3; page++) {
            right(page);
            Phone.key(ButtonName.SELECT);
            // The lambda cannot capture page, which the loop changes, so it gets this copy.
            final int sub = page + 1;
            assertTrue("page " + page, Phone.waitFor(2000, () -> Phone.num("subState") == sub));
            backToMenu();
        }
        // Help scrolls with Up and Down.
        right(2);
        Phone.key(ButtonName.SOFT1);
        assertTrue(Phone.waitFor(2000, () -> Phone.num("subState") == 3));
        Phone.key(ButtonName.DOWN);
        Phone.key(ButtonName.DOWN);
        Phone.key(ButtonName.UP);
        // From the top of the page, DOWN, DOWN, UP takes the cursor 0, 1, 2, 1.
        assertEquals(1, Phone.num("menuCursor"));
        backToMenu();
        // By touch: the right arrow, then a tap on the page opens Options; the back area leaves.
        Phone.tap(220, 208);
        Phone.waitFor(2000, () -> Phone.num("arrowSelection") == 0);
        Phone.tap(120, 208);
        assertTrue(Phone.waitFor(2000, () -> Phone.num("subState") == 2));
        // On the 240 x 320 screen this is the bottom-right corner.
        Phone.tap(230, 310);
        assertTrue(Phone.waitFor(2000, () -> Phone.num("subState") == 1));
    }

    @Test
    public void anOptionToggledOnTheOptionsPageComesBackAfterARestart() throws Exception {
        SnookerMidlet midlet = Phone.start();
        Phone.toMenu();
        // A new record store starts with both settings at 1.
        assertEquals(1, midlet.setting[0]);
        assertEquals(1, midlet.setting[1]);
        right(1);
        Phone.key(ButtonName.SELECT);
        assertTrue(Phone.waitFor(2000, () -> Phone.num("subState") == 2));
        assertEquals("entering Options toggles nothing", 1, midlet.setting[0]);
        Phone.key(ButtonName.SELECT);
        assertEquals(0, midlet.setting[0]);
        assertEquals(2, Phone.num("subState"));
        assertEquals(0, Phone.num("screenState"));
        // GUIDE LINE by touch: the right arrow moves to it, a tap on the row toggles it.
        Phone.tap(230, 214);
        Phone.waitFor(2000, () -> Phone.num("arrowSelection") == 0);
        Phone.tap(120, 214);
        assertEquals(0, midlet.setting[1]);
        backToMenu();

        // restart keeps Phone.home, so the new MIDlet reads the same store and must load both
        // zeros.
        midlet = Phone.restart();
        assertEquals(0, midlet.setting[0]);
        assertEquals(0, midlet.setting[1]);
    }

    @Test
    public void backOnTheMainMenuEndsTheMidlet() throws Exception {
        SnookerMidlet midlet = Phone.start();
        Phone.toMenu();
        Phone.key(ButtonName.KEY_POUND);
        assertTrue(Phone.waitFor(3000, () -> MIDletBridge.getMIDletContext(midlet) == null));
    }

    @Test
    public void aHighScoreNameEnteredOrCancelledReturnsToTheGame() throws Exception {
        SnookerMidlet midlet = Phone.start();
        Phone.toMenu();
        Display display = Display.getDisplay(midlet);
        // OK must store the typed name in names[0]; the second, lower score must still open a box
        // so that Cancel can be checked as well.
        midlet.verifyScore(40);
        TextBox box = midlet.textbox;
        assertTrue(Phone.waitFor(2000, () -> display.getCurrent() == box));
        box.setString("Ann");
        midlet.commandAction(midlet.ok, box);
        assertTrue(Phone.waitFor(2000, () -> display.getCurrent() == Phone.canvas()));
        assertEquals("Ann", midlet.names[0]);
        midlet.verifyScore(30);
        TextBox next = midlet.textbox;
        assertTrue(Phone.waitFor(2000, () -> display.getCurrent() == next));
        midlet.commandAction(midlet.cancel, next);
        assertTrue(Phone.waitFor(2000, () -> display.getCurrent() == Phone.canvas()));
    }
}
