/*
 * Plays snooker frames through the emulator and checks scoring, fouls and respotting. Reds are
 * balls 1 to 15 and the colours follow, ball 17 holding value 3, ball 19 value 5 and ball 21 value
 * 7. Checks either pot a ball with Phone.pot, or freeze the loop, write the end of a shot into the
 * canvas's fields with judge, and let the loop judge it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.device.impl.ButtonName;

public class SnookerTest {
    static void snooker() throws Exception {
        Phone.start();
        Phone.toMenu();
        Phone.play(2);
        Phone.freeze();
    }

    @Test
    public void aRedThenAChosenColourScoreAndTheColourComesBack() throws Exception {
        snooker();
        Phone.pot(1);
        // A red scores 1 and brings aimMode 4, where LEFT and RIGHT pick the colour and FIRE
        // confirms it.
        assertEquals(1, Phone.num("homeScore"));
        assertEquals("choosing a colour", 4, Phone.num("aimMode"));
        Phone.key(ButtonName.RIGHT);
        assertEquals(3, Phone.num("currentBall"));
        Phone.key(ButtonName.SELECT);
        assertEquals(2, Phone.num("aimMode"));
        Phone.freeze();
        Phone.pot(17);
        // The colour adds its value 3 to the red's 1 and is put back on the table.
        assertEquals(4, Phone.num("homeScore"));
        assertEquals(3, Phone.balls()[17].value);
        assertEquals("on a red again", 1, Phone.num("currentBall"));
        assertEquals(2, Phone.num("aimMode"));
    }

    @Test
    public void aMissCreditsTheComputerAndTheComputerPlays() throws Exception {
        snooker();
        // At angle 0 the cue ball meets no ball, and the miss gives the computer 4 points.
        Phone.aim(100, 200, 0);
        Phone.strike(20, 40);
        Phone.settle();
        assertEquals(4, Phone.num("awayScore"));
        assertEquals("No one ball hitted", 1, Phone.num("ballEvent"));
        assertTrue(Phone.waitFor(5000, () -> Phone.num("aimMode") == 1));
    }

    @Test
    public void theLastBlackEndsTheFrameWithTheHigherScoreWinning() throws Exception {
        snooker();
        // Only the black is left; with the computer off, potting it makes 10 + 7 = 17 against 12
        // and ends the frame at subState 2.
        for (int i = 1; i <= 20; i++) Phone.remove(i);
        Phone.set("aiEnabled", false);
        Phone.set("currentBall", 7);
        Phone.set("homeScore", 10);
        Phone.set("awayScore", 12);
        Phone.pot(21);
        assertEquals(17, Phone.num("homeScore"));
        assertEquals(2, Phone.num("subState"));
    }

    /** The balls have stopped after a shot that hit firstHit first and potted the given values. */
    static void judge(int shooter, int firstHit, int... potted) throws Exception {
        Phone.set("subState", 0);
        Phone.set("aimMode", shooter);
        Phone.set("firstHitBall", firstHit);
        // The potted values go straight into the canvas's own array, and pottedCount says how many
        // of them count.
        int[] list = (int[]) Phone.get("pottedBalls");
        for (int i = 0; i < potted.length; i++) list[i] = potted[i];
        Phone.set("pottedCount", potted.length);
        Phone.thaw();
        // The loop runs until the turn or subState changes, then is frozen again so the caller can
        // check and rearrange.
        assertTrue(Phone.waitFor(2000, () -> Phone.num("aimMode") != shooter || Phone.num("subState") != 0));
        Phone.freeze();
    }

    @Test
    public void aFoulRespotsOnlyColoursAndAtRest() throws Exception {
        snooker();
        // On the reds, green hit first, a red and the blue potted: the reds stay down.
        Phone.remove(1, 15, 19);
        // Green hit first while on the reds is a foul: the red stays down and the blue comes back.
        judge(0, 3, 1, 5);
        assertEquals(6, Phone.num("awayScore"));
        assertTrue(Phone.balls()[1].value < 0);
        assertEquals(5, Phone.balls()[19].value);
        assertTrue("red 15 is left alone", Phone.balls()[15].value < 0);
        // On the colours, the yellow hit first and the green potted: the green comes back at rest.
        for (int i = 1; i <= 15; i++) Phone.remove(i);
        Phone.set("aiEnabled", false);
        Phone.set("currentBall", 2);
        Phone.remove(17);
        // The leftover speed shows whether the green comes back at rest.
        Phone.balls()[17].speed = 7;
        judge(0, 2, 3);
        assertEquals(3, Phone.balls()[17].value);
        assertEquals(0, Phone.balls()[17].speed);
    }

    @Test
    public void theColourAfterTheLastRedComesBackAndTheFrameGoesOn() throws Exception {
        snooker();
        for (int i = 2; i <= 15; i++) Phone.remove(i);
        Phone.pot(1);
        assertEquals(4, Phone.num("aimMode"));
        Phone.key(ButtonName.LEFT);
        assertEquals(7, Phone.num("currentBall"));
        Phone.key(ButtonName.SELECT);
        Phone.freeze();
        Phone.pot(21);
        assertEquals(8, Phone.num("homeScore"));
        assertEquals(7, Phone.balls()[21].value);
        assertEquals(0, Phone.num("subState"));
        assertEquals("the yellow next", 2, Phone.num("currentBall"));
        // The computer potting the last red plays on with a colour of its choice.
        Phone.freeze();
        Phone.remove(2);
        Phone.set("aiEnabled", true);
        Phone.set("ballGroup", 1);
        judge(1, 1, 1);
        assertEquals(3, Phone.num("aimMode"));
        assertTrue((Boolean) Phone.get("aiEnabled"));
        // ballGroup 2 or more means the computer has picked a colour.
        assertTrue(Phone.num("ballGroup") >= 2);
    }

    @Test
    public void theComputersCombinationOnTheRedsNeedsAClearLineFromTheCueBall() throws Exception {
        snooker();
        for (int i = 1; i <= 21; i++) Phone.remove(i);
        // With only the cue ball left, reds of value 1 form the combination and balls 16 to 18,
        // given value 2, block it.
        EightBallTest.combinations(1, 2, 8, 10, 9, 16, 17, 18);
    }
}
