/*
 * Plays the farm through Phone from the main menu, checking CowFarmCanvas's fields and the config
 * and score records after each step. Every test but job08 starts with newGame and ends with
 * quitToMenu or start, so the next test finds the menu. job08 starts on the win screen that job07
 * leaves, which is why the methods run in name order; job08 fails if run alone. Some tests set
 * money or dayTimer directly to reach a day's end or a win without playing it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 3 to 8 and 10, played by keys from the main menu. The final tally (job 8) goes on from the
 * win (job 7), where the player is.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
	/** A new game: one cow, two lives, no money, and the farm saved, so Load game is offered. */
	@Test
	public void job03NewGame() throws Exception {
		Phone.newGame();
		assertEquals(2, CowFarmCanvas.livesLeft);
		assertEquals(0, CowFarmCanvas.money);
		assertEquals(1, Phone.cows());
		assertEquals(0, Phone.machines());
		byte[] config = Phone.firstRecord(CowFarmCanvas.configStore);
		// Field 0 follows the cow count: it reads "2" after job06 buys a second cow.
		assertEquals("1", ShortRecordCodec.decodeField0(config));
		assertEquals("0", ShortRecordCodec.decodeField1(config));
		Phone.quitToMenu();
		// Once a farm is saved, Load game is reachable, so the menu comes back on entry 0.
		assertEquals("Load game", 0, CowFarmCanvas.mainSelection);
	}

	@Test
	public void job04FarmWork() {
		Phone.newGame();
		// Slot 4 is the first cow; farms fill from the last slot.
		ActorState cow = CowFarmCanvas.cows[4];
		// The farmer starts in column 1, so three RIGHTs reach column 4 on row 0, where FIRE takes
		// food.
		Phone.press(Phone.RIGHT, 3);
		Phone.press(Phone.FIRE);
		assertEquals("food picked up", 1, CowFarmCanvas.carryMode);
		assertEquals(1, CowFarmCanvas.carryCount);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		assertEquals("manger filled", 2, cow.food);
		assertEquals(0, CowFarmCanvas.carryCount);
		Phone.press(Phone.FIRE);
		// A refusal shows only as a cooldown; carryMode and carryCount are left unchanged.
		assertTrue("an empty bucket is refused at the manger", CowFarmCanvas.cooldown > 0);
		Phone.press(Phone.UP);
		Phone.press(Phone.LEFT, 3);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.RIGHT);
		assertEquals("the farmer stands by the cow", 2, CowFarmCanvas.cursorCol);
		Phone.press(Phone.FIRE);
		assertEquals("milk in the bucket", 2, CowFarmCanvas.carryMode);
		assertEquals(1, CowFarmCanvas.carryCount);
		Phone.press(Phone.LEFT);
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		assertEquals("poured into the tanker", 10, CowFarmCanvas.earnedPoints);
		assertEquals(0, CowFarmCanvas.carryCount);
		Phone.quitToMenu();
	}

	/** The one cow, fed and never milked, gets too fat: the game is over, and the tally scores 0. */
	@Test
	public void job05CowsOverTime() {
		Phone.newGame();
		// No keys are pressed, and only time passes. Losing the one cow leaves none, so gameOver
		// is 2 even though a life remains (2 lives become 1).
		Phone.await("the game over screen", () -> CowFarmCanvas.screen == CowFarmCanvas.STATE_LOSE);
		assertEquals("no cows left", 2, CowFarmCanvas.gameOver);
		assertEquals(1, CowFarmCanvas.livesLeft);
		Phone.press(Phone.FIRE);
		Phone.await("the table", () -> CowFarmCanvas.screen == CowFarmCanvas.STATE_TOP_SCORES);
		assertEquals(0, CowFarmCanvas.finalScore);
		// A score of 0 places in no row.
		assertEquals(-1, CowFarmCanvas.rankSlot);
		Phone.press(Phone.FIRE);
		Phone.start();
	}

	@Test
	public void job06EndOfDay() throws Exception {
		Phone.newGame();
		Phone.milkAndPour();
		// Money is set after the pour, so the day's 10 points make 290 + 10 = 300. Buying the cow
		// (choice 1) costs 100, leaving 200.
		CowFarmCanvas.money = 290;
		Phone.endDay();
		Phone.await("the buy screen", () -> CowFarmCanvas.screen == CowFarmCanvas.STATE_BUY);
		assertEquals("the day's points moved into money", 300, CowFarmCanvas.money);
		assertEquals("a cow offered first", 1, CowFarmCanvas.buyChoice);
		Phone.press(Phone.FIRE);
		assertEquals(CowFarmCanvas.STATE_PLAY, CowFarmCanvas.screen);
		assertEquals(200, CowFarmCanvas.money);
		assertEquals(2, Phone.cows());
		// The day's points are cleared once they are moved into money.
		assertEquals(0, CowFarmCanvas.earnedPoints);
		assertEquals("2", ShortRecordCodec.decodeField0(Phone.firstRecord(CowFarmCanvas.configStore)));
		Phone.quitToMenu();
	}

	@Test
	public void job07Win() {
		Phone.newGame();
		Phone.milkAndPour();
		// 9995 plus the pour's 10 gives 10005, which leads to the win screen rather than the buy
		// screen.
		CowFarmCanvas.money = 9995;
		Phone.endDay();
		Phone.await("the win screen", () -> CowFarmCanvas.screen == CowFarmCanvas.STATE_WIN);
		assertEquals(10005, CowFarmCanvas.money);
	}

	/** From the win: the tally counts up, a key jumps to the total, and the name goes in the table. */
	@Test
	public void job08FinalTallyAndHighScore() throws Exception {
		Phone.await("the win screen", () -> CowFarmCanvas.screen == CowFarmCanvas.STATE_WIN);
		// The old top row is copied before the table changes, so the test can check that it moves
		// down.
		String[] oldTop = CowFarmCanvas.scoreNames[0].clone();
		Phone.press(Phone.FIRE);
		// The count is running; the next FIRE jumps it to the total.
		Phone.await("the count", () -> CowFarmCanvas.tallyPhase == 2 && CowFarmCanvas.finalScore > 0);
		Phone.press(Phone.FIRE);
		Phone.await("name entry", () -> CowFarmCanvas.screen == CowFarmCanvas.STATE_TOP_SCORES);
		// 10005 money plus 100 for the one cow gives 10105.
		assertEquals("money and one cow", 10105, CowFarmCanvas.finalScore);
		assertTrue(CowFarmCanvas.nameEntry);
		assertEquals(0, CowFarmCanvas.rankSlot);
		// UP steps the first letter once. The saved name BAA shows the other two letters left as
		// they were.
		Phone.press(Phone.UP);
		// Fire moves on through the letters to OK, where it saves.
		Phone.press(Phone.FIRE, 4);
		assertFalse(CowFarmCanvas.nameEntry);
		byte[] table = Phone.firstRecord(CowFarmCanvas.scoreStore);
		assertEquals("10105", FixedWidthCodec.decodeField0(table));
		assertEquals("BAA", FixedWidthCodec.decodeField1(table));
		// The old top row now sits in fields 2 and 3, one place down.
		assertEquals(oldTop[0], FixedWidthCodec.decodeField2(table));
		assertEquals(oldTop[1], FixedWidthCodec.decodeField3(table));
		Phone.press(Phone.FIRE);
		Phone.start();
	}

	/** A day bought a machine; Load game brings back that farm, and the machine milks by itself. */
	@Test
	public void job10LoadGame() {
		Phone.newGame();
		// No points are earned this day, so money stays at 300. DOWN moves the choice from the cow
		// (1) to the machine (2).
		CowFarmCanvas.money = 300;
		Phone.endDay();
		Phone.await("the buy screen", () -> CowFarmCanvas.screen == CowFarmCanvas.STATE_BUY);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.quitToMenu();
		// Entry 0 rebuilds the saved farm: one cow and the machine just bought.
		Phone.choose(0);
		assertEquals(CowFarmCanvas.STATE_PLAY, CowFarmCanvas.screen);
		assertEquals(1, Phone.cows());
		assertEquals(1, Phone.machines());
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		assertEquals("machine switched on", 1, CowFarmCanvas.cows[4].machineOn);
		// A running machine milks every fourth tick for 10 points, as RulesTest shows.
		Phone.await("the machine's milk", () -> CowFarmCanvas.earnedPoints >= 10);
		Phone.press(Phone.FIRE);
		assertEquals("and off again before it milks the cow away", 0, CowFarmCanvas.cows[4].machineOn);
		Phone.quitToMenu();
	}
}
