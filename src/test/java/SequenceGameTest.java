/*
 * Exercises `LevelScene` as the sequence game: a full run from the demo round to the result
 * screen, a reflective load of every level file with checks on its note data, and per-key scoring.
 * `playSequenceLevel` takes the index of the note to answer wrongly, or -1 to answer all notes
 * right, as the scores below bear out.
 */
import org.junit.After;
import org.junit.Test;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The sequence game, and its rules. */
public class SequenceGameTest
{
	GameDriver d;

	@After
	public void noErrors()
	{
		GameDriver.assertNoErrors();
	}

	@Test
	public void playsTheDemoAndTenLevelsToTheResult() throws Exception
	{
		d = GameDriver.start(true);
		d.toMainMenu(true);
		d.toGameSelect();
		d.startGame(0);
		// The demo round plays the tune twice and hands over to level 1 by itself.
		assertEquals(0, d.game.sequenceGame.level);
		d.waitScreen(4, 20000);
		for (int level = 1; level <= 10; level++)
		{
			assertEquals(level, d.game.sequenceGame.level);
			// Levels 3, 6 and 9 fail on their first note, which leaves the seven solved levels
			// checked below.
			d.playSequenceLevel(level % 3 == 0 ? 0 : -1);
			d.waitScreen(level < 10 ? 4 : 10, 10000);
		}
		assertEquals(7, d.game.sequenceGame.solvedCount);
	}

	@Test
	public void everyLevelFileTheGameCanPickLoadsWithItsTune() throws Exception
	{
		d = GameDriver.start(true);
		d.waitScreen(9, 10000);
		Method load = LevelScene.class.getDeclaredMethod("loadLevel", int.class);
		load.setAccessible(true);
		// Level files 0 to 66 each need at least three notes.
		for (int n = 0; n <= 66; n++)
		{
			load.invoke(d.game.sequenceGame, n);
			short[][] sequence = (short[][]) GameDriver.get(d.game.sequenceGame, "sequence");
			assertTrue("game2_" + n, sequence.length >= 3);
			for (int i = 0; i < sequence.length; i++)
			{
				// Each note's tile number must lie from 1 to 7.
				assertTrue("game2_" + n, sequence[i][1] >= 1 && sequence[i][1] <= 7);
				// Each note's first value must be greater than the one before it.
				assertTrue("game2_" + n + " rises", i == 0 || sequence[i][0] > sequence[i - 1][0]);
			}
			// Each level also needs a tune under the same number.
			assertNotNull(getClass().getResourceAsStream("/sound/game2_" + n + ".mid"));
		}
	}

	@Test
	public void aWrongKeyEndsTheLevelAndARightOneScoresHundredTimesTheLevel() throws Exception
	{
		d = GameDriver.start(true);
		d.toMainMenu(true);
		d.toGameSelect();
		d.startGame(0);
		d.key(GameDriver.RIGHT_SOFT, 4);
		// The first note is answered right and the second wrong.
		d.playSequenceLevel(1);
		LevelScene scene = d.game.sequenceGame;
		assertEquals(0, GameDriver.getInt(scene, "answerState"));
		short[][] sequence = (short[][]) GameDriver.get(scene, "sequence");
		// The pressed tile flashes, not the expected one, and the wrong-key sound plays.
		assertEquals(2, ((byte[]) GameDriver.get(scene, "tileState"))[sequence[1][1] % 7]);
		assertEquals("/sound/9.mid", GameDriver.soundPath(d.game.music));
		d.waitScreen(4, 10000);
		// The right first note earns nothing once the level fails.
		assertEquals(0, scene.score);
		assertEquals(0, scene.solvedCount);
		d.playSequenceLevel(-1);
		d.waitScreen(4, 10000);
		// The game still moves on to level 2, so solving it adds 100 × 2 = 200.
		assertEquals(200, scene.score);
		assertEquals(1, scene.solvedCount);
	}
}
