/*
 * Checks that a start request reaches the main menu without an exception.
 */
import org.junit.Test;

public class StartTest {
    @Test
    public void theStartRequestBuildsTheGameAndTheSplashGivesWayToTheMainMenu() throws Exception {
        Phone.start();
        Phone.toMenu();
    }
}
