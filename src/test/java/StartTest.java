import static org.junit.Assert.assertSame;

import org.junit.Test;

public class StartTest {
    @Test
    public void theStartRequestBuildsTheGameAndTheSplashGivesWayToTheMainMenu() throws Exception {
        SnookerMidlet midlet = Phone.start();
        assertSame(midlet, SnookerMidlet.instance);
        Phone.toMenu();
    }
}
