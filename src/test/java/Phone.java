import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

/**
 * Starts GameMIDlet once per test JVM in MicroEmulator's Headless host and plays it by keys, as a
 * player would. Waits poll the game's state with a bounded timeout.
 */
class Phone {
	static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

	static void start() {
		if (GameMIDlet.game == null)
			Headless.main(new String[] {"--appclassloader", "system", "GameMIDlet"});
		await("the main menu", () -> CowFarmCanvas.screen == CowFarmCanvas.STATE_MENU && CowFarmCanvas.mainSelection >= 0);
	}

	static void await(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			sleep(20);
		}
	}

	/** Presses a key once the previous one is handled, and waits until the game has read it. */
	static void press(int key) {
		await("the previous key to be read", () -> !CowFarmCanvas.keyDown);
		sleep(60);
		GameMIDlet.game.keyPressed(key);
		await("the key to be read", () -> !CowFarmCanvas.keyDown);
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
