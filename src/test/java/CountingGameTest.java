import org.junit.After;
import org.junit.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The counting game, and its answer. */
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
			assertEquals(level, d.game.countingGame.level);
			d.answerCount(level == 1 || level == 10);
			d.waitScreen(level < 10 ? 4 : 10, 10000);
		}
		assertEquals(2, d.game.countingGame.stage);
		assertEquals(100 * (1 + 10), d.game.countingGame.score);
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
				// The text is the file without its byte-order mark: a count line, then one line
				// for each walker, and nothing after the last newline.
				String[] lines = d.game.renderer.readResourceText(name).split("\n");
				assertEquals(name, Integer.parseInt(lines[0]), lines.length - 1);
				boolean counted = false;
				for (int i = 1; i < lines.length; i++)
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
		LevelScreen screen = d.game.countingGame;
		int walkers = 0;
		for (int i = 0; i < d.game.tileCount; i++)
			if (d.game.tiles[i].type == 0 || d.game.tiles[i].type == 2)
				walkers++;
		int[] options = (int[]) GameDriver.get(screen, "options");
		int answer = GameDriver.getInt(screen, "correctOption");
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

	@Test
	public void withNoCountedWalkerTheAnswerZeroIsTheFirstOption() throws Exception
	{
		d = GameDriver.start(true);
		d.toMainMenu(true);
		d.toGameSelect();
		d.startGame(1);
		d.waitScreen(6, 30000);
		final LevelScreen screen = d.game.countingGame;
		final Method choose = LevelScreen.class.getDeclaredMethod("generateChoices");
		choose.setAccessible(true);
		final Field count = LevelScreen.class.getDeclaredField("answer");
		count.setAccessible(true);
		// The lowest first option, and the rolls whose answer slot does not hold 0.
		final int[] seen = {99, 0};
		// Every walker of the level turns out to be of type 1, and the options are rolled again
		// as a level load does.
		d.serially(new Runnable()
		{
			public void run()
			{
				try
				{
					for (int i = 0; i < d.game.tileCount; i++)
						d.game.tiles[i].type = 1;
					for (int roll = 0; roll < 20; roll++)
					{
						count.setInt(screen, 0);
						choose.invoke(screen);
						int[] options = (int[]) GameDriver.get(screen, "options");
						if (options[GameDriver.getInt(screen, "correctOption") - 1] != 0)
							seen[1]++;
						seen[0] = Math.min(seen[0], options[0]);
					}
				} catch (Exception e)
				{
					throw new RuntimeException(e);
				}
			}
		});
		assertEquals(0, seen[1]);
		assertEquals(0, seen[0]);
		// The options are drawn, and the first one is the right answer.
		Thread.sleep(300);
		d.key('1');
		assertEquals(1, screen.stage);
	}
}
