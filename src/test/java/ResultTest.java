/*
 * Checks what the result screen stores for each category: the best score, the new-record flag, the
 * rank in `slotLevels` and the record-store text read back through the driver. One test plays the
 * sequence game to its end, then starts a second driver to see the stored best reloaded. The other
 * sets scores directly and shows the result screen through `result`, stepping across the edges of
 * each rank table.
 */
import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The result screen, and the rank bands it stores. */
public class ResultTest
{
	GameDriver d;

	@After
	public void noErrors()
	{
		GameDriver.assertNoErrors();
	}

	@Test
	public void aNewBestIsSavedAndReadBackAndTheResultLandsInTheSlot() throws Exception
	{
		d = GameDriver.start(true);
		d.toMainMenu(true);
		d.toGameSelect();
		d.startGame(0);
		d.key(GameDriver.RIGHT_SOFT, 4);
		for (int level = 1; level <= 10; level++)
		{
			// Levels 9 and 10 fail on their first note, so only levels 1 to 8 score.
			d.playSequenceLevel(level > 8 ? 0 : -1);
			d.waitScreen(level < 10 ? 4 : 10, 10000);
		}
		assertTrue(d.game.renderer.newRecord);
		// 100 times each solved level gives 100 × (1 + … + 8) = 3600.
		assertEquals("3600", GameDriver.record("hiscore", 1));
		// The first field is 8, matching the eight solved levels.
		assertEquals("8,0,0,0,", GameDriver.record("people0", 3));
		d.key(GameDriver.RIGHT_SOFT, 17);

		// The new driver is started with false, unlike the first, and must still read back the
		// stored best.
		d = GameDriver.start(false);
		d.waitScreen(9, 10000);
		assertEquals(3600, d.game.scores[0]);
	}

	/** Shows the result screen of a category on the event thread, as a game ending does. */
	void result(final int category, final int value) throws Exception
	{
		// Every category's score field gets the same value, so whichever `category` is shown reads
		// it; the clock's wrong count is zeroed so that only right answers count.
		d.showScreen(new Runnable()
		{
			public void run()
			{
				d.game.renderer.category = category;
				d.game.sequenceGame.score = value;
				d.game.clockQuiz.correctCount = value;
				d.game.clockQuiz.wrongCount = 0;
				d.game.moleGame.score = value;
				d.game.setScreen((byte) 10);
			}
		});
	}

	@Test
	public void rankBandsAndALowerScore() throws Exception
	{
		d = GameDriver.start(true);
		d.toMainMenu(true);
		d.toGameSelect();
		// Right clock answers and mole hits, each with the rank it stores.
		int[][] clock = {{0, 0}, {1, 1}, {4, 1}, {5, 2}, {7, 2}, {8, 3}, {10, 3}, {11, 4}, {12, 4}, {13, 5}, {14, 6},
				{15, 7}, {16, 8}, {17, 9}, {18, 10}};
		for (int i = 0; i < clock.length; i++)
		{
			result(2, clock[i][0]);
			// Rank edges show here: 4 right answers still rank 1, while 5 rank 2.
			assertEquals("right answers " + clock[i][0], clock[i][1], d.game.slotLevels[0][2]);
		}
		int[][] moles = {{0, 0}, {1, 1}, {59, 1}, {60, 2}, {69, 2}, {70, 3}, {80, 4}, {90, 5}, {95, 6}, {100, 7},
				{105, 8}, {110, 9}, {114, 9}, {115, 10}};
		for (int i = 0; i < moles.length; i++)
		{
			result(3, moles[i][0]);
			assertEquals("hits " + moles[i][0], moles[i][1], d.game.slotLevels[0][3]);
		}
		// After the loops, the last ranks stored were 10 for the clock and 10 for the moles;
		// categories 0 and 1 are untouched.
		assertEquals("0,0,10,10,", GameDriver.record("people0", 3));

		result(0, 300);
		assertTrue(d.game.renderer.newRecord);
		// A lower score clears the flag and keeps 300 both in memory and in the store.
		result(0, 200);
		assertFalse(d.game.renderer.newRecord);
		assertEquals(300, d.game.scores[0]);
		assertEquals("300", GameDriver.record("hiscore", 1));
	}
}
