/*
 * Walks the menu, pause, help and credits screens through Phone and checks where each one returns
 * and what it leaves in CowFarmCanvas: the sound setting, the screen, the help page, the farmer's
 * position and load, and the day clock while paused. The sound toggle writes config field 2, which
 * storedSound reads. Each test ends at the main menu so the next can start from it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Jobs 11 to 14 and 16: sound, help, credits and pause, from the menu and from play. */
public class ScreensTest {
	static String storedSound() throws Exception {
		return ShortRecordCodec.decodeField2(Phone.firstRecord(CowFarmCanvas.configStore));
	}

	/** A refused action at the tanker with an empty bucket is a game event with a sound. */
	static void refuse() {
		Phone.press(Phone.FIRE);
	}

	/** Job 11: Sound toggles in the menu and the pause screen, is stored, and silences game events. */
	@Test
	public void soundTogglesIsStoredAndSilencesTheGame() throws Exception {
		Phone.start();
		// If sound is off, one toggle first turns it on, so the next toggle always leaves it off.
		if (CowFarmCanvas.soundOn == 0)
			Phone.choose(2);
		Phone.choose(2);
		assertEquals(0, CowFarmCanvas.soundOn);
		assertEquals("0", storedSound());
		Phone.choose(1);
		Phone.await("play", () -> CowFarmCanvas.screen == CowFarmCanvas.STATE_PLAY);
		refuse();
		assertNull("no sound while off", CowFarmCanvas.currentSound);
		Phone.press(Phone.STAR);
		// Pause entry 1 toggles sound.
		Phone.choose(1);
		assertEquals(1, CowFarmCanvas.soundOn);
		assertEquals("1", storedSound());
		// Toggling sound rewrites the config without touching field 0.
		assertEquals("the saved farm is kept", "1", ShortRecordCodec.decodeField0(Phone.firstRecord(CowFarmCanvas.configStore)));
		Phone.choose(0);
		refuse();
		// With sound on, the refusal plays sounds[6].
		assertSame(CowFarmCanvas.sounds[6], CowFarmCanvas.currentSound);
		Phone.quitToMenu();
	}

	/** The pause screen again, with the farmer where he was: column 4, row 0, one unit of food. */
	static void assertBackWithPlayAsItWas(String how) {
		assertEquals(how, CowFarmCanvas.STATE_PAUSE, CowFarmCanvas.screen);
		assertEquals(4, CowFarmCanvas.cursorCol);
		assertEquals(0, CowFarmCanvas.cursorRow);
		assertEquals(1, CowFarmCanvas.carryMode);
		assertEquals(1, CowFarmCanvas.carryCount);
	}

	/** Job 12: the help pages from the pause screen, paged both ways, return with play as it was. */
	@Test
	public void helpPagesReturnToThePauseScreenWithPlayAsItWas() {
		Phone.start();
		Phone.choose(4);
		assertEquals(CowFarmCanvas.STATE_HELP, CowFarmCanvas.screen);
		Phone.press(Phone.LEFT);
		// On the first help page, LEFT then FIRE picks Quit.
		Phone.press(Phone.FIRE);
		assertEquals("Quit on the first page", CowFarmCanvas.STATE_MENU, CowFarmCanvas.screen);

		Phone.newGame();
		Phone.press(Phone.RIGHT, 3);
		// The food is picked up so that its return can be checked after help.
		Phone.press(Phone.FIRE);
		Phone.press(Phone.STAR);
		Phone.choose(2);
		Phone.await("the demo to move", () -> CowFarmCanvas.frameIndex > 1);
		// Five FIREs page forward to menuIndex 5, and LEFT then FIRE steps back to 4.
		Phone.press(Phone.FIRE, 5);
		assertEquals(5, CowFarmCanvas.menuIndex);
		Phone.press(Phone.LEFT);
		Phone.press(Phone.FIRE);
		assertEquals("Back", 4, CowFarmCanvas.menuIndex);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals("the soft key picks Next, then confirms it", 5, CowFarmCanvas.menuIndex);
		Phone.press(Phone.FIRE);
		assertBackWithPlayAsItWas("Quit on the last page");
		Phone.choose(2);
		Phone.press(Phone.FIRE);
		Phone.press(-10);
		// Each way out of help keeps the farmer at column 4 with his food.
		assertBackWithPlayAsItWas("the -10 key leaves a demo page");
		Phone.choose(4);
		Phone.start();
	}

	/** Job 13: the credits, from the menu and from the pause screen; a key goes back. */
	@Test
	public void creditsReturnWhereTheyWereOpened() {
		Phone.start();
		// Main menu entry 5 opens the credits; on the pause screen they are entry 3.
		Phone.choose(5);
		assertEquals(CowFarmCanvas.STATE_CREDITS, CowFarmCanvas.screen);
		Phone.press(Phone.FIRE);
		assertEquals(CowFarmCanvas.STATE_MENU, CowFarmCanvas.screen);
		Phone.newGame();
		Phone.press(Phone.STAR);
		Phone.choose(3);
		assertEquals(CowFarmCanvas.STATE_CREDITS, CowFarmCanvas.screen);
		Phone.press(Phone.FIRE);
		assertEquals(CowFarmCanvas.STATE_PAUSE, CowFarmCanvas.screen);
		Phone.choose(4);
		Phone.start();
	}

	/** Job 14: every pause key opens the pause screen, which stops the day until Resume. */
	@Test
	public void pauseKeysStopTheDayUntilResume() {
		Phone.newGame();
		int[] keys = {42, 35, -6, -7, -8, -10, -11, -50};
		for (int i = 0; i < keys.length; i++) {
			Phone.press(keys[i]);
			assertEquals("key " + keys[i], CowFarmCanvas.STATE_PAUSE, CowFarmCanvas.screen);
			int day = CowFarmCanvas.dayTimer;
			// 300 ms with no change in dayTimer shows that the day is stopped. Resume (entry 0)
			// follows before the next key.
			Phone.sleep(300);
			assertEquals(day, CowFarmCanvas.dayTimer);
			Phone.choose(0);
			assertEquals(CowFarmCanvas.STATE_PLAY, CowFarmCanvas.screen);
		}
		Phone.quitToMenu();
	}

	/** Job 16: the host pauses the MIDlet, the frame loop stops, and it runs on when started again. */
	@Test
	public void theHostPausesAndResumesPlay() throws Exception {
		Phone.newGame();
		// RIGHT moves the farmer from column 1 to 2, and column 2 is checked again after the host
		// resumes.
		Phone.press(Phone.RIGHT);
		Phone.await("the day to run", () -> CowFarmCanvas.dayTimer > 0);
		MIDletBridge.getMIDletAccess(GameMIDlet.instance).pauseApp();
		// The first 300 ms let the loop stop before the day is read; then 600 ms must pass with no
		// tick.
		Phone.sleep(300);
		int day = CowFarmCanvas.dayTimer;
		Phone.sleep(600);
		assertEquals("no ticks while paused", day, CowFarmCanvas.dayTimer);
		MIDletBridge.getMIDletAccess(GameMIDlet.instance).startApp();
		Phone.await("the day to run on", () -> CowFarmCanvas.dayTimer > day);
		assertEquals(CowFarmCanvas.STATE_PLAY, CowFarmCanvas.screen);
		assertEquals(2, CowFarmCanvas.cursorCol);
		Phone.quitToMenu();
	}
}
