/*
 * Checks pausing: the pause key and the phone's own pause both stop a shot mid-roll, and resuming
 * must carry on the same game with the same Ball array and one game loop. Ball positions are
 * snapshotted to show nothing moves while paused and that motion starts again after.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.impl.ButtonName;

public class PauseTest {
    static int[] where() {
        Ball[] balls = Phone.balls();
        // Two ints per ball, x at 2i and y at 2i + 1, so two snapshots compare with Arrays.equals.
        int[] xy = new int[balls.length * 2];
        for (int i = 0; i < balls.length; i++) {
            xy[2 * i] = balls[i].x;
            xy[2 * i + 1] = balls[i].y;
        }
        return xy;
    }

    /** An 8-ball game with the player's shot rolling. */
    static void rolling() throws Exception {
        Phone.start();
        Phone.toMenu();
        Phone.play(0);
        Phone.aim(147, 248, 270);
        // A strong shot keeps the balls rolling long enough for the pause to be seen; aimMode 0
        // means they are moving.
        Phone.strike(150, 180);
        assertTrue(Phone.waitFor(3000, () -> Phone.num("aimMode") == 0));
    }

    @Test
    public void pauseAndResumeKeepTheBallsWhereTheyWere() throws Exception {
        rolling();
        Phone.key(ButtonName.KEY_POUND);
        // screenState 3 is the pause screen, 2 the table.
        assertEquals(3, Phone.num("screenState"));
        int[] paused = where();
        Thread.sleep(500);
        assertTrue(java.util.Arrays.equals(paused, where()));
        Phone.key(ButtonName.SOFT1);
        assertEquals(2, Phone.num("screenState"));
        assertTrue("the shot rolls on", Phone.waitFor(2000, () -> !java.util.Arrays.equals(paused, where())));
    }

    @Test
    public void leavingToTheMenuAndChoosingResumeComesBackToTheSameGame() throws Exception {
        rolling();
        Ball[] balls = Phone.balls();
        Phone.key(ButtonName.SOFT2);
        Phone.key(ButtonName.SOFT2);
        Phone.toMenu();
        // optionCount 5 means the menu now lists Resume ahead of its other pages.
        assertEquals("Resume comes first", 5, Phone.num("optionCount"));
        Phone.key(ButtonName.SELECT);
        assertTrue(Phone.waitFor(2000, () -> Phone.num("screenState") == 3));
        assertEquals(0, Phone.num("subState"));
        Phone.key(ButtonName.SOFT1);
        assertEquals(2, Phone.num("screenState"));
        assertSame(balls, Phone.balls());
        // The resumed shot runs until the balls stop and aimMode leaves 0.
        assertTrue(Phone.waitFor(20000, () -> Phone.num("aimMode") != 0));
    }

    static int loops() {
        int n = 0;
        // A thread counts once for each SnookerCanvas.run frame on its stack.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
            for (StackTraceElement e : stack)
                if (e.getClassName().equals("SnookerCanvas") && e.getMethodName().equals("run")) n++;
        return n;
    }

    @Test
    public void theMidletHiddenPausedAndStartedAgainCarriesOnTheSameCanvas() throws Exception {
        SnookerMidlet midlet = Phone.start();
        Phone.toMenu();
        Phone.play(1);
        SnookerCanvas canvas = Phone.canvas();
        Thread loop = (Thread) Phone.get("thread");
        // Something else takes the screen while the phone pauses the MIDlet.
        Display.getDisplay(midlet).setCurrent(new Form("call"));
        assertTrue(Phone.waitFor(2000, () -> Phone.num("screenState") == 3));
        MIDletAccess phone = MIDletBridge.getMIDletAccess(midlet);
        phone.pauseApp();
        phone.startApp();
        assertSame(canvas, Phone.canvas());
        assertTrue(Phone.waitFor(2000, () -> Display.getDisplay(midlet).getCurrent() == canvas));
        // After startApp the old loop thread must end and exactly one loop run, not a second
        // beside it.
        assertTrue(Phone.waitFor(2000, () -> !loop.isAlive()));
        assertEquals(1, loops());
        Phone.key(ButtonName.SOFT1);
        assertEquals(2, Phone.num("screenState"));
    }
}
