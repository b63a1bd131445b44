import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 13, the counting game, and its answer. */
public class CountingGameTest
{
	GameDriver d;

	@After
	public void noErrors()
	{
		GameDriver.assertNoErrors();
	}

	@Test
	public void playsTenLevelsToTheResult() throws Exception
	{
		d = GameDriver.start(true);
		d.toMainMenu(true);
		d.toGameSelect();
		d.startGame(1);
		for (int level = 1; level <= 10; level++)
		{
			assertEquals(level, d.game.levelScreen.level);
			d.answerCount(level == 1 || level == 10);
			d.waitScreen(level < 10 ? 4 : 10, 10000);
		}
		assertEquals(2, d.game.levelScreen.stage);
		assertEquals(100 * (1 + 10), d.game.levelScreen.score);
	}

	@Test
	public void everyLevelFileTheGameCanPickHoldsACountedWalker() throws Exception
	{
		d = GameDriver.start(true);
		d.waitScreen(9, 10000);
		int[] files = {0, 17, 12, 12, 10, 10};
		for (int p = 1; p <= 5; p++)
			for (int t = 1; t <= files[p]; t++)
			{
				String name = "/data/1_" + p + "_" + t + ".txt";
				String[] lines = d.game.renderer.readResourceText(name).split("\n");
				assertEquals(name, Integer.parseInt(lines[0]), lines.length - 2);
				boolean counted = false;
				for (int i = 1; i < lines.length - 1; i++)
				{
					String[] fields = lines[i].split(",");
					assertEquals(name, 4, fields.length);
					assertTrue(name + " sets off on a frame it reaches", Integer.parseInt(fields[0]) >= 1);
					counted |= fields[1].equals("0") || fields[1].equals("2");
				}
				assertTrue(name, counted);
			}
	}

	@Test
	public void theAnswerCountsTheWalkersOfTypesZeroAndTwo() throws Exception
	{
		d = GameDriver.start(true);
		d.toMainMenu(true);
		d.toGameSelect();
		d.startGame(1);
		d.waitScreen(6, 30000);
		LevelScreen screen = d.game.levelScreen;
		int walkers = 0;
		for (int i = 0; i < d.game.tileIndex; i++)
			if (d.game.tiles[i].type == 0 || d.game.tiles[i].type == 2)
				walkers++;
		int[] options = (int[]) GameDriver.get(screen, "vc");
		int answer = GameDriver.getInt(screen, "cv");
		assertEquals(walkers, options[answer - 1]);
		// The four options are consecutive and none is negative.
		for (int i = 0; i < 4; i++)
			assertEquals(walkers - (answer - 1 - i), options[i]);
		assertEquals(true, options[0] >= 0);
		d.key('0' + answer % 4 + 1);
		assertEquals(0, screen.stage);
		assertEquals("/sound/7.mid", GameDriver.soundPath(d.game.music));
		d.waitScreen(4, 10000);
		d.answerCount(true);
		d.waitScreen(4, 10000);
		assertEquals(1, screen.stage);
		assertEquals(200, screen.score);
	}
}
