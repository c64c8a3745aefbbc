import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.device.impl.ButtonName;

public class EightBallTest {
    static void eightBall() throws Exception {
        Phone.start();
        Phone.toMenu();
        Phone.play(0);
    }

    @Test
    public void theBreakMovesTheBallsAndEndsInTheNextTurn() throws Exception {
        eightBall();
        // The player has the break: the cue ball in hand behind the line, placed with FIRE.
        Phone.freeze();
        Phone.set("aimMode", 2);
        Phone.set("subState", 7);
        Phone.thaw();
        Phone.key(ButtonName.LEFT);
        Phone.key(ButtonName.SELECT);
        assertTrue(Phone.waitFor(2000, () -> Phone.num("subState") == 0 && Phone.num("aimMode") == 2));
        int angle = Phone.num("aimAngle");
        Phone.key(ButtonName.RIGHT);
        assertNotEquals(angle, Phone.num("aimAngle"));
        Phone.set("aimAngle", Phone.call("angleBetween", Phone.balls()[0].x, Phone.balls()[0].y, 147, 109));
        int rackX = Phone.balls()[2].x, rackY = Phone.balls()[2].y;
        Phone.strike(150, 180);
        Phone.settle();
        assertTrue(Phone.balls()[2].x != rackX || Phone.balls()[2].y != rackY);
    }

    /** Clears the middle of the table and gives the player group 1 (balls 1 to 7). */
    static void groupOne() throws Exception {
        eightBall();
        Phone.freeze();
        Phone.remove(1, 8, 9, 10, 11);
        Phone.set("currentBall", 1);
        Phone.set("ballGroup", 2);
    }

    @Test
    public void pottingOnesOwnBallKeepsTheTurn() throws Exception {
        groupOne();
        Phone.balls()[1].value = 1;
        Phone.pot(1);
        assertTrue(Phone.balls()[1].value < -1);
        assertEquals(0, Phone.num("subState"));
        assertEquals(2, Phone.num("aimMode"));
    }

    @Test
    public void aPottedCueBallGivesTheComputerTheBallInHandAndItShoots() throws Exception {
        groupOne();
        Phone.aim(110, 159, 180);
        Phone.strike(50, 70);
        Phone.settle();
        assertEquals(6, Phone.num("subState"));
        assertEquals("Cue ball potted", 0, Phone.num("ballEvent"));
        assertTrue(Phone.waitFor(3000, () -> Phone.num("subState") == 5));
        assertTrue(Phone.balls()[0].value >= 0);
        assertTrue(Phone.waitFor(5000, () -> Phone.num("aimMode") == 1));
    }

    static void potTheBlack() throws Exception {
        Phone.pot(15);
        assertTrue(Phone.balls()[15].value < -1);
    }

    @Test
    public void theBlackPottedEarlyLoses() throws Exception {
        groupOne();
        Phone.set("lastBall", 0);
        potTheBlack();
        assertEquals(3, Phone.num("subState"));
        // The end screen gives way to the main menu after about 5 s.
        Phone.toMenu();
    }

    @Test
    public void theBlackPottedAfterAClearedGroupWins() throws Exception {
        groupOne();
        Phone.remove(2, 3, 4, 5, 6, 7);
        Phone.set("currentBall", 3);
        potTheBlack();
        assertEquals(2, Phone.num("subState"));
    }

    @Test
    public void aGroupClearedByTheComputerMakesTheBlackThePlayersTarget() throws Exception {
        groupOne();
        Phone.remove(2, 3, 4, 5, 6, 7);
        // The computer's shot has stopped: it hit its own ball first and potted the player's last.
        Phone.set("breakDone", true);
        Phone.set("aimMode", 1);
        Phone.set("subState", 0);
        Phone.set("firstHitBall", 2);
        Phone.set("lastBall", 1);
        Phone.thaw();
        assertTrue(Phone.waitFor(2000, () -> Phone.num("subState") == 6));
        assertEquals(3, Phone.num("currentBall"));
    }

    @Test
    public void aBallRacingIntoTheTopCornerMouthIsBouncedOrPotted() throws Exception {
        groupOne();
        Ball ball = Phone.balls()[1];
        Phone.place(1, 80, 26);
        ball.value = 1;
        ball.heading = 180;
        ball.speed = 14;
        ball.moving = true;
        Phone.set("aimMode", 0);
        Phone.set("subState", 0);
        Phone.thaw();
        assertTrue(Phone.waitFor(15000, () -> !ball.moving));
        assertTrue("x " + ball.x, ball.value < 0 || ball.x >= 74);
    }

    @Test
    public void theBallInHandAfterAFoulIsRefusedOnAnotherBallAndPlacedBesideIt() throws Exception {
        groupOne();
        Ball two = Phone.balls()[2];
        Phone.set("subState", 4);
        Phone.set("centerX", two.x);
        Phone.set("centerY", two.y);
        Phone.thaw();
        Phone.waitFor(1000, () -> Phone.balls()[0].y == two.y);
        Phone.key(ButtonName.SELECT);
        assertEquals(4, Phone.num("subState"));
        for (int i = 0; i < 6; i++) Phone.key(ButtonName.DOWN);
        assertTrue(Phone.balls()[0].y > two.y + 10);
        Phone.key(ButtonName.SELECT);
        assertTrue(Phone.waitFor(2000, () -> Phone.num("subState") == 0 && Phone.num("aimMode") == 2));
    }

    static void put(int index, int x, int y, int value) {
        Phone.place(index, x, y);
        Phone.balls()[index].value = value;
    }

    /** The computer plans its shot for ball value group; gives aimPocket. */
    static int plan(int group) {
        Phone.set("ballGroup", group);
        Phone.call("computeShot");
        return Phone.num("aimPocket");
    }

    /**
     * On a table holding only the cue ball: the computer's ball o drives c into the top left
     * pocket (-2 marks a combination), while x keeps c from a direct pot. Balls of value other
     * play no part in the group's search.
     */
    static void combinations(int group, int other, int first, int o, int c, int x, int b, int y) {
        // With the guide line off no trace replaces the planned pocket.
        SnookerMidlet.instance.setting[1] = 0;
        Phone.set("subState", 0);
        Phone.set("aimMode", 3);
        Phone.place(0, 200, 230);
        put(o, 130, 210, group);
        put(c, 115, 140, group);
        put(x, 159, 190, other);
        assertEquals(-2, plan(group));
        assertEquals(o, Phone.num("aimTarget"));
        // b is clear of the cue ball's line to o's center, but stands on its line to the contact
        // point on o.
        put(b, 140, 226, other);
        assertNotEquals(-2, plan(group));
        Phone.remove(b);
        // first is tried before o: its own combination onto c is blocked by x, and y keeps it
        // from a direct pot.
        put(first, 185, 200, group);
        put(y, 130, 109, other);
        assertEquals(-2, plan(group));
        assertEquals(o, Phone.num("aimTarget"));
    }

    @Test
    public void theComputersCombinationNeedsAClearLineFromTheCueBall() throws Exception {
        eightBall();
        Phone.freeze();
        for (int i = 1; i <= 15; i++) Phone.remove(i);
        combinations(2, 1, 8, 10, 9, 1, 2, 3);
    }

    @Test
    public void theGuideLineSwitchedDuringTheComputersTurnIsDrawnAgain() throws Exception {
        eightBall();
        Phone.freeze();
        Phone.set("subState", 0);
        Phone.set("aimMode", 3);
        Ball cue = Phone.balls()[0], one = Phone.balls()[1];
        Phone.set("aimAngle", Phone.call("angleBetween", cue.x, cue.y, one.x, one.y));
        // Off, on (the line stops at the first ball it meets), off, and on again.
        for (int i = 0; i < 4; i++) Phone.key(ButtonName.KEY_STAR);
        assertEquals(1, SnookerMidlet.instance.setting[1]);
        assertEquals(Phone.num("aimX"), Phone.num("cueX"));
        assertEquals(Phone.num("aimY"), Phone.num("cueY"));
    }
}
