/*
 * Plays GameMIDlet from JUnit. launch hands MicroEmulator's Headless host the MIDlet's name, and
 * the other helpers read and write CowFarmCanvas's static fields directly. press is the one way
 * keys go in. It waits for keyDown to clear, which marks the key as read by the game, so each key
 * is seen before the next is sent. The helpers depend on the menu layouts the tests use: main
 * entry 1 starts a new game, pause entry 4 quits, and the farmer starts by the tanker.
 */
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMIDlet in MicroEmulator's Headless host, once per test JVM and again after a test has
 * ended it, and plays it by keys, as a player would. Waits poll the game's state with a bounded
 * timeout.
 */
class Phone {
	/**
	 * These codes are passed straight to keyPressed.
	 */
	static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, STAR = 42, SOFT_RIGHT = -7;

	/** Starts the game unless it runs, or starts it again once it has ended, and waits for the main menu. */
	static void start() {
		// running is false both before the first launch and after a test has ended the MIDlet, so
		// start relaunches in either case.
		if (!running())
			launch();
		// It also waits for mainSelection to be non-negative, so choose and the tests read a real
		// entry as soon as start returns.
		await("the main menu", () -> CowFarmCanvas.screen == CowFarmCanvas.STATE_MENU && CowFarmCanvas.mainSelection >= 0);
	}

	/** The host starts GameMIDlet; hostOptions go before the MIDlet's name. */
	static void launch(String... hostOptions) {
		// A new start finds these as a new VM would, whatever the last run left in them.
		GameMIDlet.paused = true;
		// If keyDown were left true, the first press would wait out the full minute.
		CowFarmCanvas.keyDown = false;
		// For example, launch("--rms", "file") builds {"--rms", "file", "--appclassloader",
		// "system", "GameMIDlet"}.
		String[] args = new String[hostOptions.length + 3];
		System.arraycopy(hostOptions, 0, args, 0, hostOptions.length);
		args[hostOptions.length] = "--appclassloader";
		args[hostOptions.length + 1] = "system";
		args[hostOptions.length + 2] = "GameMIDlet";
		Headless.main(args);
	}

	static boolean running() {
		// A stale game field alone does not count as running; the MIDlet also needs a live
		// context.
		return GameMIDlet.game != null && MIDletBridge.getMIDletContext(GameMIDlet.instance) != null;
	}

	static void await(String what, BooleanSupplier condition) {
		// The condition is rechecked every 20 ms until a one-minute deadline. A condition that is
		// already true returns without sleeping.
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			sleep(20);
		}
	}

	/**
	 * Presses a key once the previous one is read and, in play, once the farmer's last action is
	 * over; then waits until the game has read it.
	 */
	static void press(int key) {
		await("the previous key to be read", () -> !CowFarmCanvas.keyDown);
		if (CowFarmCanvas.screen == CowFarmCanvas.STATE_PLAY)
			await("the farmer to be free", () -> CowFarmCanvas.actionType == CowFarmCanvas.ACTION_NONE);
		sleep(60);
		// The call is made from the test thread, not through the host's event queue.
		GameMIDlet.game.keyPressed(key);
		await("the key to be read", () -> !CowFarmCanvas.keyDown);
	}

	static void press(int key, int times) {
		for (int i = 0; i < times; i++)
			press(key);
	}

	/** Moves down the main or pause menu to an entry and picks it. */
	static void choose(int entry) {
		// An entry that is already selected takes no DOWN. Eight DOWNs bound the search.
		for (int i = 0; selection() != entry; i++) {
			assertTrue("menu entry " + entry + " not reached", i < 8);
			press(DOWN);
		}
		press(FIRE);
	}

	static int selection() {
		// The pause screen uses pauseSelection; every other screen uses mainSelection, so choose
		// works on both menus.
		return CowFarmCanvas.screen == CowFarmCanvas.STATE_PAUSE ? CowFarmCanvas.pauseSelection : CowFarmCanvas.mainSelection;
	}

	static void newGame() {
		start();
		choose(1);
		await("play", () -> CowFarmCanvas.screen == CowFarmCanvas.STATE_PLAY);
	}

	/** From play, the pause screen's Quit. */
	static void quitToMenu() {
		press(STAR);
		// Pause entry 4 is Quit, which goes back to the main menu that start then waits for.
		choose(4);
		start();
	}

	/** Skips the day's clock to its last ticks and waits for the tanker to leave. */
	static void endDay() {
		CowFarmCanvas.dayTimer = 236;
		await("the end of the day", () -> CowFarmCanvas.screen != CowFarmCanvas.STATE_PLAY);
	}

	/** From the farmer's start at the tanker: milk the first cow and pour it, 10 points. */
	static void milkAndPour() {
		// From the start by the tanker: DOWN and RIGHT reach the cow, FIRE milks, LEFT and UP
		// return to the tanker, and FIRE pours (job04 checks each step).
		press(DOWN);
		press(RIGHT);
		press(FIRE);
		press(LEFT);
		press(UP);
		press(FIRE);
	}

	static byte[] firstRecord(RecordStore store) throws Exception {
		// Each store is read as if it holds a single record. With no comparator the enumeration
		// order is unspecified, and nextRecordId throws InvalidRecordIDException on an empty
		// store.
		return store.getRecord(store.enumerateRecords(null, null, false).nextRecordId());
	}

	static int cows() {
		// A lost cow still in its slot is not counted.
		int n = 0;
		for (int i = 0; i < 5; i++)
			if (CowFarmCanvas.cows[i].active && !CowFarmCanvas.cows[i].lost)
				n++;
		return n;
	}

	static int machines() {
		// Every slot with a machine is counted, whether or not its cow is active.
		int n = 0;
		for (int i = 0; i < 5; i++)
			if (CowFarmCanvas.cows[i].hasMachine)
				n++;
		return n;
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// The interrupt is rethrown unchecked, so callers need no throws clause.
			throw new RuntimeException(e);
		}
	}
}
