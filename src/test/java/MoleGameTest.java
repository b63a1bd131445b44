/*
 * Drives the mole game from start-up to its play screen, then checks hits, misses and hole changes
 * by reading the game's fields through the driver's reflection helpers. The first test lets the
 * driver play to the result screen. The second watches the two-entry `slot_id` array, where 99
 * marks an empty hole, and presses keys 1 and 2. It also swaps in a fixed random source and checks
 * that a press on an empty or dropped hole never puts a mole into state 3. After each test the
 * driver must report no errors.
 */
import org.junit.After;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The moles, and the rules of a hit. */
public class MoleGameTest
{
	GameDriver d;

	@After
	public void noErrors()
	{
		GameDriver.assertNoErrors();
	}

	@Test
	public void hitsMolesUntilTimeRunsOut() throws Exception
	{
		d = GameDriver.start(true);
		d.toMainMenu(true);
		d.toGameSelect();
		d.startGame(3);
		d.playMoles();
		d.waitScreen(10, 5000);
		MoleGame moles = d.game.moleGame;
		assertTrue(moles.score >= 5);
		// The bonus is ten per hit less five per miss, never below zero: 7 hits and 3 misses give
		// 70 - 15 = 55, while 1 hit and 4 misses give 0.
		assertEquals(Math.max(0, 10 * moles.score - 5 * moles.misses), moles.bonus);
	}

	@Test
	public void anEmptyHoleIsNoHitAndFiveHitsOpenFiveHoles() throws Exception
	{
		d = GameDriver.start(true);
		d.toMainMenu(true);
		d.toGameSelect();
		d.startGame(3);
		final MoleGame moles = d.game.moleGame;
		// The conditions below keep re-reading this array while the game runs, so they see moles
		// arrive and leave.
		final byte[] waiting = (byte[]) GameDriver.get(moles, "slot_id");
		GameDriver.waitFor("a mole in a hole", 20000, new GameDriver.Condition()
		{
			public boolean holds()
			{
				return waiting[0] != 99 || waiting[1] != 99;
			}
		});
		// Hole 0 wins when both holes hold a mole.
		int hole = waiting[0] != 99 ? 0 : 1;
		int mole = waiting[hole];
		final byte[] states = (byte[]) GameDriver.get(moles, "lp_state");
		// The other hole's key is pressed only when that hole is empty, so the check cannot hit a
		// real mole by accident.
		if (waiting[1 - hole] == 99)
		{
			// For hole 0 this presses '2', and for hole 1 it presses '1'.
			d.key('1' + 1 - hole);
			for (int i = 0; i < states.length; i++)
				assertTrue("no mole is hit from an empty hole", states[i] != 3);
		}
		d.key('1' + hole);
		assertEquals(99, waiting[hole]);
		// A hit mole is either still flying off in state 3 or has already been counted.
		assertTrue("the hit mole flies off or has left", states[mole] == 3 || moles.score == 1);
		GameDriver.waitFor("four hits", 60000, new GameDriver.Condition()
		{
			public boolean holds() throws Exception
			{
				int flying = 0;
				for (int i = 0; i < states.length; i++)
					if (states[i] == 3)
						flying++;
				// Moles still flying will score, so keys stop once score plus flying reaches four
				// and the fifth hit is left for below.
				for (int i = 0; i < 2; i++)
					if (waiting[i] != 99 && moles.score + flying < 4)
						d.key('1' + i);
				return moles.score == 4;
			}
		});
		// From here every wave brings a mole to each hole: the fifth hit leaves while the other
		// mole still waits, and the switch to five holes drops it, so its key hits nothing.
		Field dice = MoleGame.class.getDeclaredField("rand");
		dice.setAccessible(true);
		dice.set(moles, new Random()
		{
			public int nextInt()
			{
				return 9;
			}
		});
		GameDriver.waitFor("a mole in each hole", 20000, new GameDriver.Condition()
		{
			public boolean holds()
			{
				return waiting[0] != 99 && waiting[1] != 99;
			}
		});
		d.key('1');
		GameDriver.waitFor("the fifth hit", 5000, new GameDriver.Condition()
		{
			public boolean holds()
			{
				return moles.score == 5;
			}
		});
		d.key('2');
		assertEquals(99, waiting[1]);
		for (int i = 0; i < states.length; i++)
			assertTrue("a dropped mole is no hit", states[i] != 3);
		assertEquals(5, GameDriver.getInt(moles, "stage"));
		GameDriver.waitFor("the five holes", 20000, new GameDriver.Condition()
		{
			public boolean holds() throws Exception
			{
				// Read on every poll: the test waits until the array has five entries, the last
				// with a positive first value.
				short[][] holes = (short[][]) GameDriver.get(moles, "holes");
				return holes.length == 5 && holes[4][0] > 0;
			}
		});
	}
}
