/*
 * Calls CowFarmCanvas's rule methods straight from the test thread, on farms built by farm(), with
 * no keys involved. The @Before reset is needed because lives, gameOver, the day clock and points
 * stay in statics between tests. Each test sets any other state it reads, apart from the score
 * table, which it takes as earlier tests left it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules under the farm's jobs: the cows' ticks and losses, the buy screen's choices and the
 * rank of a final score. They run while the game waits at the main menu, where its loop leaves
 * the farm alone.
 */
public class RulesTest {
	@Before
	public void atTheMainMenu() {
		Phone.start();
		CowFarmCanvas.livesLeft = 2;
		CowFarmCanvas.gameOver = 0;
		CowFarmCanvas.dayTimer = 0;
		CowFarmCanvas.earnedPoints = 0;
	}

	/** Fills the farm's five slots from the last: that many cows, and that many machines. */
	static void farm(int cows, int machines) {
		for (int i = 0; i < 5; i++)
			CowFarmCanvas.cows[i] = new ActorState(i >= 5 - cows, i >= 5 - machines, (byte) 3, (byte) 1);
	}

	static void ticks(int n) {
		// Each call is one tick of the cows' rules, run here without the game loop.
		for (int i = 0; i < n; i++)
			CowFarmCanvas.updateCows();
	}

	@Test
	public void unfedCowsStarveFedCowsFattenAndMilkingHoldsTheWeight() {
		farm(3, 0);
		ActorState unfed = CowFarmCanvas.cows[4], fed = CowFarmCanvas.cows[3], milked = CowFarmCanvas.cows[2];
		unfed.food = 0;
		unfed.weight = 1;
		fed.weight = 5;
		milked.weight = 5;
		milked.justMilked = 1;
		// The first fifteen ticks bring no loss. The sixteenth decides all three cows: unfed
		// weight 1 drops to 0, fed weight 5 rises to 6, and milked stays at 5 with justMilked
		// cleared.
		ticks(15);
		assertFalse(unfed.lost || fed.lost);
		ticks(1);
		assertTrue("starved", unfed.lost);
		assertEquals(0, unfed.weight);
		assertTrue("too fat", fed.lost);
		assertEquals(6, fed.weight);
		assertFalse(milked.lost);
		assertEquals(5, milked.weight);
		assertEquals(0, milked.justMilked);
		assertEquals("each loss took a life", 0, CowFarmCanvas.livesLeft);
		// Two losses spend both lives, yet the game goes on with one cow left.
		assertEquals(0, CowFarmCanvas.gameOver);
	}

	@Test
	public void aRunningMachineMilksEveryFourTicksForTenPoints() {
		farm(2, 2);
		ActorState running = CowFarmCanvas.cows[4], off = CowFarmCanvas.cows[3];
		// Both cows have machines, but only slot 4's is switched on.
		running.machineOn = 1;
		ticks(3);
		assertEquals(0, CowFarmCanvas.earnedPoints);
		// The fourth tick milks: 10 points, and weight 3 drops to 2.
		ticks(1);
		assertEquals(10, CowFarmCanvas.earnedPoints);
		assertEquals(2, running.weight);
		assertEquals(3, off.weight);
		// Ticks 8 and 12 milk again: weight 2, then 1, then 0 and lost, with 30 points in all.
		ticks(8);
		assertTrue("milked down to nothing", running.lost);
		assertEquals(30, CowFarmCanvas.earnedPoints);
	}

	@Test
	public void lossesUseUpTheLivesThenTheLastLifeOrCowEndsTheGame() {
		farm(3, 0);
		CowFarmCanvas.livesLeft = 1;
		// The outcomes 0 and 6 are the starved and too-fat weights seen in the tick test. This
		// loss spends the last life without ending the game.
		CowFarmCanvas.handleCowOutcome((byte) 0, CowFarmCanvas.cows[4], 1);
		assertEquals(0, CowFarmCanvas.livesLeft);
		assertEquals(0, CowFarmCanvas.gameOver);
		CowFarmCanvas.handleCowOutcome((byte) 6, CowFarmCanvas.cows[3], 2);
		assertEquals("no lives left", 1, CowFarmCanvas.gameOver);
		// The last of the three cows is lost, so 2 replaces the earlier 1.
		CowFarmCanvas.handleCowOutcome((byte) 0, CowFarmCanvas.cows[2], 3);
		assertEquals("no cows left", 2, CowFarmCanvas.gameOver);
		assertEquals(8, CowFarmCanvas.gameOverTimer);
	}

	@Test
	public void theBuyScreenOffersOnlyWhatIsEnabledAndAffordable() {
		farm(5, 0);
		CowFarmCanvas.money = 150;
		// Five cows leave no room for another, and 150 does not buy a machine, so only Exit (0) is
		// offered and no move leaves it.
		CowFarmCanvas.pickMode();
		assertEquals("no room for a cow, no money for a machine", 0, CowFarmCanvas.buyChoice);
		CowFarmCanvas.moveMenu(1);
		assertEquals(0, CowFarmCanvas.buyChoice);
		CowFarmCanvas.moveMenu(0);
		assertEquals(0, CowFarmCanvas.buyChoice);

		farm(1, 0);
		CowFarmCanvas.money = 300;
		CowFarmCanvas.pickMode();
		assertEquals(1, CowFarmCanvas.buyChoice);
		// As the asserts show, 0 goes to Exit, 2 and 3 cycle the enabled purchases, and 1 leaves
		// Exit for a purchase (2 here).
		CowFarmCanvas.moveMenu(3);
		assertEquals(2, CowFarmCanvas.buyChoice);
		CowFarmCanvas.moveMenu(3);
		assertEquals("down and up cycle the purchases only", 1, CowFarmCanvas.buyChoice);
		CowFarmCanvas.moveMenu(2);
		assertEquals(2, CowFarmCanvas.buyChoice);
		CowFarmCanvas.moveMenu(0);
		assertEquals("right goes to Exit", 0, CowFarmCanvas.buyChoice);
		CowFarmCanvas.moveMenu(1);
		assertEquals(2, CowFarmCanvas.buyChoice);

		farm(1, 5);
		// Money is still 300, but with five machines only the cow is left to offer.
		CowFarmCanvas.pickMode();
		CowFarmCanvas.moveMenu(3);
		assertEquals("five machines: none more", 1, CowFarmCanvas.buyChoice);
	}

	@Test
	public void aFinalScoreMustBeatARowToPlace() {
		// The table is whatever earlier tests left, so the expected values are taken from it.
		int top = Integer.parseInt(CowFarmCanvas.scoreNames[0][0]);
		int bottom = Integer.parseInt(CowFarmCanvas.scoreNames[4][0]);
		CowFarmCanvas.finalScore = top + 1;
		GameMIDlet.game.findScoreRank();
		assertTrue(CowFarmCanvas.nameEntry);
		// rankSlot counts up from the bottom: beating all five rows gives 4, and beating only the
		// bottom row gives 0.
		assertEquals("beats all five rows", 4, CowFarmCanvas.rankSlot);
		CowFarmCanvas.finalScore = bottom + 1;
		GameMIDlet.game.findScoreRank();
		assertEquals(0, CowFarmCanvas.rankSlot);
		CowFarmCanvas.finalScore = bottom;
		GameMIDlet.game.findScoreRank();
		assertFalse("a tie does not place", CowFarmCanvas.nameEntry);
		assertEquals(-1, CowFarmCanvas.rankSlot);
	}

	@Test
	public void nameLettersWrapBothWaysAndTheCursorStopsAtItsEnds() {
		CowFarmCanvas.resetNameEntry();
		// Stepping with 2 visits every index in order and wraps back to 0 after LETTERS.length
		// steps.
		for (int i = 0; i < CowFarmCanvas.LETTERS.length; i++) {
			assertEquals(i, CowFarmCanvas.nameLetters[0]);
			CowFarmCanvas.changeLetter(2);
		}
		assertEquals("up wraps to the first letter", 0, CowFarmCanvas.nameLetters[0]);
		CowFarmCanvas.changeLetter(3);
		assertEquals("down wraps to the last letter", " ", CowFarmCanvas.LETTERS[CowFarmCanvas.nameLetters[0]]);
		CowFarmCanvas.moveLetterCursor(1);
		// Moving the cursor back at 0 leaves it there, and forward moves stop at 3, the OK slot
		// after the three letters.
		assertEquals(0, CowFarmCanvas.letterCursor);
		for (int i = 0; i < 5; i++)
			CowFarmCanvas.moveLetterCursor(0);
		assertEquals("OK", 3, CowFarmCanvas.letterCursor);
	}
}
