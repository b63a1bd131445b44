/*
 * Drives the menus through GameDriver from a start of the MIDlet in MicroEmulator. Each key press
 * is followed by a wait for the screen number it should reach, so a wrong turn fails as a
 * time-out. Saved slots are seeded into, or read back from, the "peopleN" record stores, and
 * private fields are read by reflection. The stats chart is checked pixel by pixel in a painted
 * snapshot. The @After check fails any test during which the emulator printed an exception.
 */
import javax.microedition.lcdui.Form;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The menus, from the start of the MIDlet. */
public class MenuTest
{
	static final int L = GameDriver.LEFT_SOFT, R = GameDriver.RIGHT_SOFT;

	GameDriver d;

	@After
	public void noErrors()
	{
		GameDriver.assertNoErrors();
	}

	@Test
	public void startShowsTheSplashScreensThenTheSoundQuestion() throws Exception
	{
		d = GameDriver.start(true);
		d.waitScreen(31, 5000);
		d.waitScreen(9, 5000);
		// Screen 1 dropped the splash images on its way to the question.
		assertNull(d.game.images[13]);
		assertNull(d.game.images[14]);
	}

	@Test
	public void soundIsSwitchedAtTheStartInTheMainMenuAndInThePauseMenu() throws Exception
	{
		d = GameDriver.start(true);
		d.toMainMenu(false);
		assertFalse(d.game.soundEnabled);
		assertNull("no player is built with sound off", d.game.music);
		d.key(GameDriver.DOWN);
		// DOWN then the left soft key lead through screen 27 back to the main menu, with sound
		// switched on and the menu music started.
		d.key(L, 27);
		d.key(L, 2);
		assertTrue(d.game.soundEnabled);
		assertEquals("/sound/3.mid", GameDriver.soundPath(d.game.music));
		d.toGameSelect();
		d.startGame(0);
		d.key(L, 25);
		d.key(GameDriver.DOWN);
		d.key(GameDriver.DOWN);
		d.key(L, 9);
		// The third pause entry leads to screen 9; the right soft key there switches sound off and
		// returns to the pause menu.
		d.key(R, 25);
		assertFalse(d.game.soundEnabled);
	}

	@Test
	public void titleLeadsToTheMainMenuWhoseCursorWraps() throws Exception
	{
		d = GameDriver.start(true);
		d.waitScreen(9, 10000);
		d.key(L, 26);
		d.key(GameDriver.UP, 2);
		assertEquals(0, d.game.renderer.cursor);
		// The main menu cursor runs from 0 to 3 and wraps at both ends.
		d.key(GameDriver.UP);
		assertEquals(3, d.game.renderer.cursor);
		d.key(GameDriver.DOWN);
		assertEquals(0, d.game.renderer.cursor);
	}

	@Test
	public void helpHasFourPages() throws Exception
	{
		d = GameDriver.start(true);
		d.toMainMenu(true);
		d.key(GameDriver.DOWN);
		d.key(GameDriver.DOWN);
		d.key(L, 29);
		// Four presses from page 0 stop on page 3, so the help pages do not wrap the way the main
		// menu cursor does.
		for (int i = 0; i < 4; i++)
			d.key(GameDriver.DOWN);
		assertEquals(3, GameDriver.getInt(d.game.renderer, "helpPage"));
		d.key(GameDriver.UP);
		assertEquals(2, GameDriver.getInt(d.game.renderer, "helpPage"));
		d.key(R, 2);
	}

	@Test
	public void aboutHasTwoPages() throws Exception
	{
		d = GameDriver.start(true);
		d.toMainMenu(true);
		d.key(GameDriver.UP);
		d.key(L, 28);
		d.key(GameDriver.DOWN);
		d.key(GameDriver.DOWN);
		assertEquals(1, GameDriver.getInt(d.game.renderer, "aboutPage"));
		d.key(GameDriver.UP);
		assertEquals(0, GameDriver.getInt(d.game.renderer, "aboutPage"));
		d.key(R, 2);
	}

	@Test
	public void quitAsksFirstThenEndsTheMidlet() throws Exception
	{
		d = GameDriver.start(true);
		d.toMainMenu(true);
		// The right soft key asks first on screen 19; the right soft key again backs out to the
		// main menu.
		d.key(R, 19);
		d.key(R, 2);
		d.key(R, 19);
		// No key-release follows: the MIDlet is gone.
		GameDriver.display().keyPressed(L);
		GameDriver.waitFor("the MIDlet to end", 5000, new GameDriver.Condition()
		{
			public boolean holds()
			{
				return MIDletBridge.getCurrentMIDlet() != d.midlet;
			}
		});
	}

	@Test
	public void aNameIsSavedShownAndKeptAcrossARestart() throws Exception
	{
		d = GameDriver.start(true);
		d.toMainMenu(true);
		d.key(L, 15);
		d.key(GameDriver.DOWN);
		// Back saves nothing.
		d.key(L, 12);
		d.enterName("Bob", false);
		d.waitScreen(15);
		// As in toSlotDetail, this first key after the form only clears the pause overlay.
		d.key(L);
		assertEquals("", GameDriver.savedName(1));
		// An empty name leaves the slot empty.
		d.key(L, 12);
		d.enterName("", true);
		d.waitScreen(15);
		d.key(L);
		assertEquals("", d.game.names[1]);
		d.key(L, 12);
		d.enterName("Ann", true);
		d.waitScreen(15);
		assertEquals("Ann", GameDriver.savedName(1));

		// Restarting without fresh keeps the record stores, so the name has to come back from the
		// people1 store.
		d = GameDriver.start(false);
		d.toMainMenu(true);
		d.key(L, 15);
		assertEquals("Ann", d.game.names[1]);
		assertEquals("", d.game.names[0]);
	}

	@Test
	public void slotDetailDeletesAllThreeRecords() throws Exception
	{
		d = GameDriver.start(true);
		GameDriver.seedSlot(0, "Cat", 2, "3,5,0,10,");
		d.toMainMenu(true);
		d.key(L, 15);
		d.key(L, 16);
		d.key(GameDriver.RIGHT);
		d.key(L, 18);
		d.key(R, 16);
		d.key(GameDriver.RIGHT);
		d.key(L, 18);
		d.key(L, 15);
		// Deleting empties the name and resets the stage to "0" and every level to 0, each level
		// written with its trailing comma.
		assertEquals("", GameDriver.savedName(0));
		assertEquals("0", GameDriver.record("people0", 2));
		assertEquals("0,0,0,0,", GameDriver.record("people0", 3));
		assertEquals("", d.game.names[0]);
	}

	@Test
	public void slotValuesCountOnlyUpToTheirCommaAndAreSavedWithIt() throws Exception
	{
		d = GameDriver.start(true);
		GameDriver.seedSlot(0, "Eve", 0, "3,5,0,10,");
		d.toMainMenu(true);
		d.key(L, 15);
		assertEquals("[3, 5, 0, 10]", java.util.Arrays.toString(d.game.slotLevels[0]));
		// Without a trailing comma the last value is not taken, so the fourth level keeps the 10
		// read before: [4, 6, 1, 10].
		GameDriver.seedSlot(0, "Eve", 0, "4,6,1,9");
		d.key(R, 2);
		d.key(L, 15);
		assertEquals("[4, 6, 1, 10]", java.util.Arrays.toString(d.game.slotLevels[0]));
		// saveStats writes every level followed by a comma, which closes the one that was missing.
		d.serially(new Runnable()
		{
			public void run()
			{
				d.game.renderer.saveStats(0);
			}
		});
		assertEquals("4,6,1,10,", GameDriver.record("people0", 3));
	}

	@Test
	public void theChallengeIsLockedUntilTheSlotHasAllFourResults() throws Exception
	{
		d = GameDriver.start(true);
		// Slot 1 has no results yet and reaches screen 24 from its detail; slot 2, with all four,
		// reaches screen 20.
		GameDriver.seedSlot(1, "New", 0, "0,0,0,0,");
		GameDriver.seedSlot(2, "Done", 0, "2,1,3,4,");
		d.toMainMenu(true);
		d.key(L, 15);
		d.key(GameDriver.DOWN);
		d.key(L, 16);
		d.key(L, 14);
		d.key(GameDriver.DOWN);
		d.key(L, 24);
		d.key(R, 14);
		d.key(R, 16);
		d.key(R, 15);
		d.key(GameDriver.DOWN);
		d.key(L, 16);
		d.key(L, 14);
		d.key(GameDriver.UP);
		d.key(L, 20);
	}

	@Test
	public void statsShowTheFourLevelsAsOneShape() throws Exception
	{
		d = GameDriver.start(true);
		GameDriver.seedSlot(0, "Dee", 0, "5,2,8,10,");
		d.toMainMenu(true);
		d.toSlotDetail("Dee");
		d.key(L, 14);
		d.key(L, 17);
		int[] rgb = d.snapshot();
		// The chart images[92] is 150x150 at (45, 66): its centre is (120, 141) and each level
		// reaches a tenth of 75 px further. Up is the clock game, left the moles, right the
		// counting game and down the sequence game.
		assertEquals(60, reach(rgb, 0, -1));
		assertEquals(75, reach(rgb, -1, 0));
		assertEquals(15, reach(rgb, 1, 0));
		assertEquals(37, reach(rgb, 0, 1));
		d.key(L, 3);
	}

	/**
	 * How far from the chart's centre the shape's point lies in one direction: the first pixel
	 * past the shape's colour, since a filled triangle leaves out its far vertex.
	 */
	static int reach(int[] rgb, int dx, int dy)
	{
		// Starts one pixel out so the centre pixel is never read; rgb is row-major, 240 pixels to
		// a row.
		int n = 1;
		while ((rgb[(141 + n * dy) * 240 + 120 + n * dx] & 0xffffff) == 0xfdff2b)
			n++;
		return n;
	}

	@Test
	public void gameSelectWrapsAndStartsTheChosenGame() throws Exception
	{
		d = GameDriver.start(true);
		d.toMainMenu(true);
		d.toGameSelect();
		d.key(GameDriver.LEFT);
		assertEquals(3, d.game.renderer.optionCursor);
		d.key(GameDriver.RIGHT);
		assertEquals(0, d.game.renderer.optionCursor);
		d.key(R, 14);
		d.key(L, 17);
		d.key(L, 3);
		// RIGHT moves the cursor to 1, and the left soft key starts that game, the counting game.
		d.key(GameDriver.RIGHT);
		d.key(L, 4);
		assertEquals(1, d.game.renderer.category);
	}

	@Test
	public void pauseMenuResumesLeavesSwitchesSoundHelpsAndQuits() throws Exception
	{
		d = GameDriver.start(true);
		d.toMainMenu(true);
		d.toGameSelect();
		d.startGame(0);
		d.key(L, 25);
		// Two UPs select the entry that opens screen 29, and the right soft key returns from it to
		// the pause menu.
		d.key(GameDriver.UP);
		d.key(GameDriver.UP);
		d.key(L, 29);
		d.key(R, 25);
		d.key(GameDriver.DOWN);
		d.key(GameDriver.DOWN);
		d.key(L, 9);
		// The left soft key on the pause menu resumes the game at screen 4, which goes on to
		// screen 5.
		d.key(L, 25);
		d.key(L, 4);
		d.waitScreen(5, 10000);
		d.key(L, 25);
		// DOWN then the left soft key leave to game select. Later, UP then the left soft key quit
		// to the main menu and drop the sequence game's player.
		d.key(GameDriver.DOWN);
		d.key(L, 3);
		d.startGame(0);
		d.key(L, 25);
		d.key(GameDriver.UP);
		d.key(L, 2);
		assertNull(d.game.sequenceGame.music);
	}

	@Test
	public void hidingPausesAndTheFirstKeyOnlyClearsTheOverlay() throws Exception
	{
		d = GameDriver.start(true);
		d.toMainMenu(true);
		SoundPlayer menuMusic = d.game.music;
		// The canvas was hidden while the menu showed, so the first DOWN only clears the overlay.
		// The cursor stays 0, paused is cleared, and a new player starts the menu music again.
		hideAndShow();
		d.key(GameDriver.DOWN);
		assertEquals("the key only cleared the overlay", 0, d.game.renderer.cursor);
		assertFalse((Boolean) GameDriver.get(d.game, "paused"));
		assertNotSame("the menu music restarted", menuMusic, d.game.music);
		assertEquals("/sound/3.mid", GameDriver.soundPath(d.game.music));
		d.toGameSelect();
		d.startGame(0);
		// Hidden during play, the game comes back on the pause menu, where the first DOWN again
		// only clears the overlay.
		hideAndShow();
		d.waitScreen(25);
		d.key(GameDriver.DOWN);
		assertEquals(0, d.game.renderer.subCursor);
	}

	void hideAndShow() throws Exception
	{
		// Showing another displayable hides the canvas. The wait is on the canvas's own paused
		// flag; then the canvas is shown again and given 200 ms to paint.
		d.midlet.display.setCurrent(new Form("call"));
		GameDriver.waitFor("the hide", 5000, new GameDriver.Condition()
		{
			public boolean holds() throws Exception
			{
				return ((Boolean) GameDriver.get(d.game, "paused")).booleanValue();
			}
		});
		d.midlet.display.setCurrent(d.game);
		GameDriver.waitFor("the canvas", 5000, new GameDriver.Condition()
		{
			public boolean holds()
			{
				return GameDriver.display().getCurrent() == d.game;
			}
		});
		Thread.sleep(200);
	}

	@Test
	public void musicReachesSoundPlayerWithItsResourcePath() throws Exception
	{
		d = GameDriver.start(true);
		d.toMainMenu(true);
		assertSound("/sound/3.mid", d.game.music);
		d.toGameSelect();
		d.startGame(0);
		assertSound("/sound/game2_0.mid", d.game.sequenceGame.music);
		d.key(L, 25);
		d.key(GameDriver.DOWN);
		d.key(L, 3);
		d.startGame(1);
		assertSound("/sound/2.mid", d.game.music);
	}

	void assertSound(String path, SoundPlayer player) throws Exception
	{
		assertEquals(path, GameDriver.soundPath(player));
		// The path must also name a resource on the classpath, not only be the string the player
		// holds.
		assertNotNull(path, getClass().getResourceAsStream(path));
	}
}
