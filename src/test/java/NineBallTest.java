/*
 * Sets up 9-ball tables with most balls taken off, then lets the game loop judge a shot: which
 * ball must be hit first, a win on the nine, and what comes back after a foul. Fields are arranged
 * while the loop is frozen and judged once it runs again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NineBallTest {
    /** A 9-ball table with only the given balls left on it. */
    static void nineBall(int... left) throws Exception {
        Phone.start();
        Phone.toMenu();
        Phone.play(1);
        Phone.freeze();
        Phone.remove(1, 2, 3, 4, 5, 6, 7, 8, 9);
        // Balls keep their rack positions and only get their values back; left[0] becomes the
        // target, so the numbers must come lowest first, and at least one.
        for (int i : left) Phone.balls()[i].value = i;
        Phone.set("currentBall", left[0]);
    }

    @Test
    public void hittingTheLowestBallFirstIsLegalAndAnotherFirstIsAFoul() throws Exception {
        nineBall(1, 2, 9);
        Phone.place(9, 200, 40);
        Phone.place(1, 120, 200);
        Phone.place(2, 180, 200);
        // The cue ball aims from below at ball 1, 50 pixels above it on the same x.
        Phone.aim(120, 250, 270);
        Phone.strike(30, 50);
        Phone.settle();
        assertEquals(1, Phone.num("firstHitBall"));
        assertEquals(0, Phone.num("subState"));
        assertEquals("the computer's turn", 3, Phone.num("aimMode"));

        Phone.freeze();
        Phone.place(1, 120, 200);
        Phone.place(2, 180, 200);
        Phone.aim(180, 250, 270);
        Phone.strike(30, 50);
        Phone.settle();
        // Ball 2 hit first while ball 1 is down on the table is a foul: subState 6 shows the
        // message before play goes on at subState 5.
        assertEquals(6, Phone.num("subState"));
        assertEquals("Wrong ball hitted", 2, Phone.num("ballEvent"));
        assertTrue(Phone.waitFor(3000, () -> Phone.num("subState") == 5));
    }

    @Test
    public void theNinePottedOnALegalShotWins() throws Exception {
        nineBall(9);
        Phone.pot(9);
        assertEquals(2, Phone.num("subState"));
    }

    /** The balls have stopped after a shot that hit ball 3 first, with 1 the lowest on the table. */
    static void foulPotting(int shooter, int... potted) throws Exception {
        nineBall(1, 3, 5, 9);
        Phone.set("breakDone", true);
        Phone.set("subState", 0);
        Phone.set("aimMode", shooter);
        Phone.set("firstHitBall", 3);
        Phone.set("centerX", 147);
        Phone.set("centerY", 200);
        // Each potted ball gets leftover speed 7 so the checks can see it zeroed on respot;
        // lastBall ends as the last one listed.
        for (int i : potted) {
            Phone.remove(i);
            Phone.balls()[i].speed = 7;
            Phone.set("lastBall", i);
        }
        Phone.thaw();
        assertTrue(Phone.waitFor(2000, () -> Phone.num("subState") == 6));
    }

    @Test
    public void aNinePottedOnAFoulComesBackStillWithTheCueBall() throws Exception {
        // The computer's foul: the 9, the cue ball, then ball 5 dropped.
        foulPotting(1, 9, 0, 5);
        Ball nine = Phone.balls()[9];
        assertEquals(9, nine.value);
        assertEquals(0, nine.speed);
        assertFalse(nine.moving);
        assertEquals(0, Phone.balls()[0].value);
        // The player's foul.
        foulPotting(0, 9);
        assertEquals(9, Phone.balls()[9].value);
        assertEquals(0, Phone.balls()[9].speed);
    }
}
