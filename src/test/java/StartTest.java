/*
 * Passes once Phone.start has launched the game, or found it running, and has seen the main menu
 * state.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 1: the host starts GameMIDlet, the splash screens run and the main menu opens. */
public class StartTest {
	@Test
	public void splashScreensLeadToTheMainMenu() {
		Phone.start();
		assertEquals(CowFarmCanvas.STATE_MENU, CowFarmCanvas.screen);
	}
}
