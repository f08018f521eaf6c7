/*
 * Drives the main menu through Phone's keys and checks the static CowFarmCanvas fields it leaves
 * behind. Each test begins with Phone.start, which waits for the menu, so the tests hold in any
 * order.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The main menu's own screens, from a first start. */
public class MainMenuTest {
	/** Job 2: up and down wrap, and "Load game" (entry 0) is skipped without a saved farm. */
	@Test
	public void selectionWrapsAndSkipsLoadGameWithoutASavedFarm() {
		Phone.start();
		// With a saved best score the lowest reachable entry is 0; otherwise it is 1.
		int first = CowFarmCanvas.savedBest > 0 ? 0 : 1;
		// Up wraps, so Quit (6) is reached from any entry within eight presses.
		for (int i = 0; CowFarmCanvas.mainSelection != 6; i++) {
			assertTrue("Quit not reached", i < 8);
			Phone.press(Phone.UP);
		}
		Phone.press(Phone.DOWN);
		assertEquals(first, CowFarmCanvas.mainSelection);
		Phone.press(Phone.UP);
		assertEquals(6, CowFarmCanvas.mainSelection);
	}

	/** Job 9: Top Score shows the stored table, on a first start the default one; a key goes back. */
	@Test
	public void topScoreShowsTheStoredTable() {
		Phone.start();
		Phone.choose(3);
		// The rows fill in after the screen opens, so the test waits for the last row's name
		// before comparing.
		Phone.await("the table", () -> CowFarmCanvas.scoreRows[4][1].length() > 0);
		assertFalse(CowFarmCanvas.nameEntry);
		String[][] expected = {{"500", "MOO"}, {"250", "PIX"}, {"200", "COW"}, {"100", "HAY"}, {"50", "OAT"}};
		for (int row = 0; row < 5; row++)
			assertArrayEquals(expected[row], CowFarmCanvas.scoreRows[row]);
		Phone.press(Phone.FIRE);
		assertEquals(CowFarmCanvas.STATE_MENU, CowFarmCanvas.screen);
	}
}
