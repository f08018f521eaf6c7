/*
 * Ends the MIDlet two ways: Quit from the main menu, and a key on an error screen after a launch
 * made to fail. assertClosed treats getNumRecords throwing RecordStoreNotOpenException as proof
 * that a store is closed. user.home and the image are restored in finally blocks, and the MIDlet
 * is left ended, so the next Phone.start launches afresh.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotOpenException;

import org.junit.Test;

/** Jobs 15 and 17: ways out of the game. The next test starts it again. */
public class QuitTest {
	static void assertClosed(RecordStore store) throws Exception {
		try {
			store.getNumRecords();
			// fail throws an AssertionError, which the catch below does not take, so an open store
			// fails the test.
			fail(store.getName() + " is still open");
		} catch (RecordStoreNotOpenException expected) {
		}
	}

	/** An error screen ends the MIDlet without reading the key off, so no wait for that. */
	static void pressAndAwaitTheEnd() {
		Phone.sleep(60);
		GameMIDlet.game.keyPressed(Phone.FIRE);
		Phone.await("the MIDlet to end", () -> !Phone.running());
	}

	/** Job 15: Quit in the main menu closes both stores and ends the MIDlet. */
	@Test
	public void quitClosesTheStoresAndEndsTheMidlet() throws Exception {
		Phone.start();
		Phone.choose(6);
		Phone.await("the MIDlet to end", () -> !Phone.running());
		assertClosed(CowFarmCanvas.scoreStore);
		assertClosed(CowFarmCanvas.configStore);
	}

	/**
	 * Job 17: the host's file record stores in a folder that cannot be made give "Register error.";
	 * an image taken out of the build gives "Lack of memory."; a key then ends the MIDlet.
	 */
	@Test
	public void errorScreensEndTheMidletOnAKey() throws Exception {
		File notAFolder = File.createTempFile("home", ".file");
		String home = System.getProperty("user.home");
		// With user.home pointing at a plain file, the host cannot make its record store folder
		// under it.
		System.setProperty("user.home", notAFolder.getPath());
		try {
			Phone.launch("--rms", "file");
			Phone.await("the register error", () -> CowFarmCanvas.screen == CowFarmCanvas.STATE_ERROR_REGISTER);
		} finally {
			System.setProperty("user.home", home);
			notAFolder.delete();
		}
		// The score store never opened in this run.
		assertNull(CowFarmCanvas.scoreStore);
		pressAndAwaitTheEnd();

		// The image is found on the test classpath as a file and renamed so the game cannot load
		// it. The .away name must be free for the rename.
		File tile = new File(getClass().getResource("/t.png").toURI());
		File away = new File(tile.getPath() + ".away");
		assertFalse(away.exists());
		tile.renameTo(away);
		try {
			Phone.launch();
			// Phone.running() is checked too, so the state seen belongs to the new run.
			Phone.await("the memory error", () -> Phone.running() && CowFarmCanvas.screen == CowFarmCanvas.STATE_ERROR_MEMORY);
		} finally {
			away.renameTo(tile);
		}
		pressAndAwaitTheEnd();
		// The stores opened in this run before the image failed, and ending the MIDlet closed
		// them.
		assertClosed(CowFarmCanvas.scoreStore);
		assertClosed(CowFarmCanvas.configStore);
	}
}
