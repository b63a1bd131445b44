/*
 * Plays challenge stages in the emulator through GameDriver. A slot seeded with a stage number and
 * four level results is walked to the stage card. From there the four games are either played in
 * turn or a stage result is written straight into the game. Each check reads the per-game scores
 * and the stage counter from the canvas, and record 2 of the "people0" store, which holds the
 * stage as decimal text.
 */
import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A whole challenge stage, and the stage thresholds. */
public class ChallengeTest
{
	static final int L = GameDriver.LEFT_SOFT, R = GameDriver.RIGHT_SOFT;

	GameDriver d;

	@After
	public void noErrors()
	{
		GameDriver.assertNoErrors();
	}

	/**
	 * All four seeded levels are nonzero, so the slot reaches the stage card on screen 20 rather
	 * than screen 24.
	 */
	void toStageCard(int stage) throws Exception
	{
		d = GameDriver.start(true);
		GameDriver.seedSlot(0, "Chal", stage, "1,1,1,1,");
		d.toMainMenu(true);
		d.toSlotDetail("Chal");
		d.key(L, 14);
		d.key(GameDriver.DOWN);
		d.key(L, 20);
	}

	@Test
	public void playsTheFourGamesOfAStageToItsSavedResult() throws Exception
	{
		toStageCard(0);
		d.key(L, 21);
		d.key(L, 4);
		for (int level = 1; level <= 2; level++)
		{
			d.playSequenceLevel(-1);
			d.waitScreen(level < 2 ? 4 : 21, 10000);
		}
		assertEquals(2000, d.game.stageScores[0]);
		d.key(L, 4);
		for (int level = 1; level <= 2; level++)
		{
			d.answerCount(true);
			d.waitScreen(level < 2 ? 4 : 21, 10000);
		}
		assertEquals(2000, d.game.stageScores[1]);
		d.key(L, 4);
		d.playClock("r");
		d.waitScreen(21, 10000);
		assertEquals(200 * d.game.clockQuiz.correctCount, d.game.stageScores[2]);
		d.key(L, 4);
		d.playMoles();
		d.waitScreen(22, 5000);
		MoleGame moles = d.game.moleGame;
		assertEquals(100 * moles.score - 50 * moles.misses, d.game.stageScores[3]);
		int total = d.game.stageScores[0] + d.game.stageScores[1] + d.game.stageScores[2] + d.game.stageScores[3];
		d.key(L, 23);
		// Stage 0 passes at 5800. The two perfect games give 4000, so the clock and mole scores
		// together must reach 1800.
		int stage = total >= 5800 ? 1 : 0;
		assertEquals(stage, d.game.stageCounts[0]);
		assertEquals(String.valueOf(stage), GameDriver.record("people0", 2));
		d.key(L, 14);
	}

	/** Ends a stage with these four game results, as the summary's confirm does. */
	void stageResult(final int stage, final int total) throws Exception
	{
		// Runs on the event thread and returns only after the first paint of screen 23, so the
		// result has been applied before the asserts read it.
		d.showScreen(new Runnable()
		{
			public void run()
			{
				d.game.stageCounts[0] = stage;
				d.game.stageScores[0] = total;
				d.game.stageScores[1] = 0;
				d.game.stageScores[2] = 0;
				d.game.stageScores[3] = 0;
				d.game.setScreen((byte) 23);
			}
		});
	}

	@Test
	public void aStageIsPassedAtItsThresholdAndTheLastOneEndsTheChallenge() throws Exception
	{
		toStageCard(1);
		// Stage 1 needs 18000. One point short keeps the counter at 1; the threshold raises it to
		// 2 and saves it.
		stageResult(1, 17999);
		assertEquals(1, d.game.stageCounts[0]);
		assertFalse(d.game.stagePassed);
		stageResult(1, 18000);
		assertEquals(2, d.game.stageCounts[0]);
		assertTrue(d.game.stagePassed);
		assertEquals("2", GameDriver.record("people0", 2));
		d.key(L, 14);
		stageResult(4, 120000);
		assertEquals(5, d.game.stageCounts[0]);
		d.key(L, 30);
		d.key(R, 14);
		stageResult(5, 200000);
		assertTrue(d.game.finalStage);
		assertEquals(5, d.game.stageCounts[0]);
		d.key(L, 14);
	}
}
