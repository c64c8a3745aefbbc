import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TouchTest {
    static void game(int mode) throws Exception {
        Phone.start();
        Phone.toMenu();
        Phone.play(mode);
        Phone.freeze();
    }

    @Test
    public void aDragTurnsTheCueAndATapOnThePowerBarStrikes() throws Exception {
        game(0);
        Phone.aim(147, 248, 270);
        Phone.thaw();
        Phone.waitFor(2000, () -> Phone.num("panelSlide") == 0);
        // The shot points from the finger through the cue ball.
        Phone.input().pointerPressed(107, 288);
        assertTrue(Phone.waitFor(1000, () -> Phone.num("aimAngle") == 315));
        Phone.input().pointerDragged(187, 288);
        Phone.input().pointerReleased(187, 288);
        assertTrue(Phone.waitFor(1000, () -> Phone.num("aimAngle") == 225));
        int angle = 225;
        Phone.tap(28, 120);
        assertTrue(Phone.waitFor(3000, () -> Phone.balls()[0].moving));
        assertEquals(angle, Phone.balls()[0].heading);
        // The bottom-right corner pauses, the left soft key resumes.
        Phone.tap(235, 315);
        assertTrue(Phone.waitFor(2000, () -> Phone.num("screenState") == 3));
        Phone.tap(20, 310);
        assertTrue(Phone.waitFor(2000, () -> Phone.num("screenState") == 2));
    }

    /** Ball in hand after the computer's foul: a tap moves the cue ball, a second tap on it confirms. */
    static void placeByTouch(int aimMode) throws Exception {
        Ball two = Phone.balls()[2];
        Phone.set("subState", 4);
        Phone.set("aimMode", aimMode);
        Phone.thaw();
        // Onto another ball the place is refused.
        Phone.tap(two.x, two.y);
        Phone.tap(two.x, two.y);
        Phone.waitFor(500, () -> Phone.num("subState") != 4);
        assertEquals(4, Phone.num("subState"));
        assertEquals(two.x, Phone.balls()[0].x);
        Phone.tap(200, 40);
        Phone.waitFor(500, () -> Phone.balls()[0].x == 200);
        assertEquals(40, Phone.balls()[0].y);
        Phone.tap(201, 41);
        assertTrue(Phone.waitFor(2000, () -> Phone.num("subState") == 0 && Phone.num("aimMode") == 2));
    }

    @Test
    public void theCueBallInHandIsPlacedByTouchInPoolAndInSnooker() throws Exception {
        game(1);
        // 9-ball: the computer potted a ball and the cue ball, and plays on when the player is done.
        placeByTouch(3);
        game(2);
        // Snooker: resolveTurnAlternate hands the ball in hand over with aimMode 2.
        placeByTouch(2);
    }

    @Test
    public void inSnookerTheCueBallIsPlacedInTheD() throws Exception {
        game(2);
        Phone.set("aimMode", 2);
        Phone.set("subState", 7);
        Phone.thaw();
        Phone.tap(230, 300);
        Phone.waitFor(500, () -> Phone.balls()[0].x != 147);
        Ball cue = Phone.balls()[0];
        int dx = cue.x - 150, dy = cue.y - 248;
        assertTrue(dx > 0 && dy >= 0 && dx * dx + dy * dy <= 46 * 46);
        Phone.tap(cue.x, cue.y);
        assertTrue(Phone.waitFor(2000, () -> Phone.num("subState") == 0 && Phone.num("aimMode") == 2));
        assertNotEquals(147, cue.x);
    }
}
