import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * Starts the MIDlet in MicroEmulator the way the phone does and drives it with keys. The game
 * runs on its own 90 ms loop, so every check waits for a state with a time-out.
 */
public class GameDriver
{
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

	private static final File HOME = new File(System.getProperty("java.io.tmpdir"), "braintrain-test-" + System.nanoTime());
	private static final StringBuffer errors = new StringBuffer();

	static
	{
		System.setProperty("java.awt.headless", "true");
		System.setProperty("user.home", HOME.getPath());
		// Keeps every exception the emulator prints, except the missing sound device.
		PrintStream err = System.err;
		System.setErr(new PrintStream(new OutputStream()
		{
			private StringBuffer line = new StringBuffer();
			public void write(int b)
			{
				err.write(b);
				if (b != '\n')
				{
					line.append((char) b);
					return;
				}
				String text = line.toString();
				line.setLength(0);
				if ((text.indexOf("Exception") >= 0 || text.indexOf("Error") >= 0) && text.indexOf("Midi") < 0
						&& text.indexOf("No line matching") < 0)
					errors.append(text).append('\n');
			}
		}, true));
	}

	private static final Runnable NOTHING = new Runnable()
	{
		public void run()
		{
		}
	};

	BrainTrain midlet;
	MainCanvas game;

	/** Starts the MIDlet; fresh drops every saved store first. */
	static GameDriver start(boolean fresh) throws Exception
	{
		Object before = MIDletBridge.getCurrentMIDlet();
		// The MIDlet of an earlier test ends first, as a phone runs one at a time.
		if (before instanceof BrainTrain)
		{
			// Its canvas keeps asking for paints, so it is taken off the display as well.
			((BrainTrain) before).display.setCurrent(new Form(""));
			MIDletBridge.getMIDletAccess().destroyApp(true);
		}
		Thread.sleep(300);
		if (fresh)
			deleteStores(HOME);
		errors.setLength(0);
		Headless.main(new String[] {"--rms", "file", "--appclassloader", "system", "--device",
				"org/microemu/device/large/device.xml", "BrainTrain"});
		GameDriver d = new GameDriver();
		long end = System.currentTimeMillis() + 10000;
		while (!(MIDletBridge.getCurrentMIDlet() instanceof BrainTrain) || MIDletBridge.getCurrentMIDlet() == before)
		{
			if (System.currentTimeMillis() > end)
				fail("the MIDlet did not start");
			Thread.sleep(20);
		}
		d.midlet = (BrainTrain) MIDletBridge.getCurrentMIDlet();
		d.game = d.midlet.mainCanvas;
		return d;
	}

	private static void deleteStores(File dir)
	{
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++)
		{
			if (files[i].isDirectory())
				deleteStores(files[i]);
			else if (files[i].getName().endsWith(".rs"))
				files[i].delete();
		}
	}

	static void assertNoErrors()
	{
		assertEquals("exceptions printed by the emulator", "", errors.toString());
	}

	static DisplayAccess display()
	{
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	void key(int code) throws Exception
	{
		DisplayAccess display = display();
		display.keyPressed(code);
		display.keyReleased(code);
		// The key events are queued on the event thread: what runs after them there sees them done.
		serially(NOTHING);
		Thread.sleep(100);
	}

	/** Presses a key and waits for the screen it leads to. */
	void key(int code, int screen) throws Exception
	{
		key(code);
		waitScreen(screen);
	}

	interface Condition
	{
		boolean holds() throws Exception;
	}

	static void waitFor(String what, long millis, Condition c) throws Exception
	{
		long end = System.currentTimeMillis() + millis;
		while (!c.holds())
		{
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			Thread.sleep(20);
		}
	}

	void waitScreen(final int screen) throws Exception
	{
		waitScreen(screen, 5000);
	}

	void waitScreen(final int screen, long millis) throws Exception
	{
		waitFor("screen " + screen + " (now " + game.screen + ")", millis, new Condition()
		{
			public boolean holds()
			{
				return game.screen == screen;
			}
		});
		// One paint on the new screen runs its setup before the next key.
		Thread.sleep(250);
	}

	/** From the start of the MIDlet to the main menu, with sound on or off. */
	void toMainMenu(boolean sound) throws Exception
	{
		waitScreen(9, 10000);
		key(sound ? LEFT_SOFT : RIGHT_SOFT, 26);
		key(FIRE, 2);
	}

	/** Main menu to the detail of slot 0, naming it first when it is empty. */
	void toSlotDetail(String name) throws Exception
	{
		key(LEFT_SOFT, 15);
		if (game.names[0].equals(""))
		{
			key(LEFT_SOFT, 12);
			enterName(name, true);
			waitScreen(15);
			// Showing the form hid the canvas, so the first key only clears the pause overlay.
			key(LEFT_SOFT);
		}
		key(LEFT_SOFT, 16);
	}

	void enterName(String name, boolean ok) throws Exception
	{
		waitFor("the name form", 5000, new Condition()
		{
			public boolean holds()
			{
				return display().getCurrent() instanceof Form;
			}
		});
		// A paint queued before the form showed may build a second one, so the command goes to
		// the form shown now, again if another replaced it.
		long end = System.currentTimeMillis() + 8000;
		while (display().getCurrent() != game)
		{
			if (System.currentTimeMillis() > end)
				fail("the name form did not return to the canvas");
			Object current = display().getCurrent();
			if (current instanceof Form)
			{
				final Form form = (Form) current;
				((TextField) form.get(0)).setString(name);
				final Command c = (Command) get(get(form, "listener"), ok ? "okCommand" : "backCommand");
				// A phone hands commands over on its event thread, between paints.
				serially(new Runnable()
				{
					public void run()
					{
						display().commandAction(c, form);
					}
				});
			}
			Thread.sleep(400);
		}
	}

	/** Main menu to game select in training mode, slot 0. */
	void toGameSelect() throws Exception
	{
		toSlotDetail("Tester");
		key(LEFT_SOFT, 14);
		key(LEFT_SOFT, 17);
		key(LEFT_SOFT, 3);
	}

	/** Game select to the game at the cursor position, waiting for its play screen. */
	void startGame(int category) throws Exception
	{
		while (game.renderer.optionCursor != category)
			key(RIGHT);
		key(LEFT_SOFT, 4);
		waitScreen(5, 10000);
	}

	/**
	 * Sequence game: waits for the playback of the level to end, then keys in its tiles; the key
	 * at wrongAt (or none, for -1) is the wrong tile, which ends the level.
	 */
	void playSequenceLevel(int wrongAt) throws Exception
	{
		final LevelScene scene = game.sequenceGame;
		waitFor("the sequence input", 20000, new Condition()
		{
			public boolean holds() throws Exception
			{
				return game.screen == 5 && ((Boolean) get(scene, "awaitingInput")).booleanValue();
			}
		});
		short[][] sequence = (short[][]) get(scene, "sequence");
		for (int i = 0; i < sequence.length; i++)
		{
			key('0' + (i == wrongAt ? sequence[i][1] % 7 + 1 : sequence[i][1]));
			if (i == wrongAt)
				break;
		}
	}

	/** Counting game: waits for the question, then keys in the right or a wrong option. */
	void answerCount(boolean right) throws Exception
	{
		waitScreen(6, 30000);
		int answer = getInt(game.countingGame, "correctOption");
		key('0' + (right ? answer : answer % 4 + 1));
	}

	/** Clock game: answers each question, right or wrong as the pattern says, until time is up. */
	void playClock(String pattern) throws Exception
	{
		for (int n = 0; playClockQuestion(pattern.charAt(n % pattern.length()) == 'r'); n++)
			;
	}

	/** Clock game: answers the next question; false once time is up. */
	boolean playClockQuestion(boolean right) throws Exception
	{
		final ClockQuizScreen quiz = game.clockQuiz;
		waitFor("a clock question", 130000, new Condition()
		{
			public boolean holds() throws Exception
			{
				return game.screen != 4 && game.screen != 5 || game.screen == 5
						&& getInt(quiz, "slideFrame") >= 7 && getInt(quiz, "selectedIndex") == 99;
			}
		});
		if (game.screen != 5 || ((Boolean) get(quiz, "timeUp")).booleanValue())
			return false;
		int answer = getInt(quiz, "correctIndex");
		key('1' + (right ? answer : (answer + 1) % 4));
		return true;
	}

	/** Mole game: hits every mole waiting in a hole until time is up. */
	void playMoles() throws Exception
	{
		while (game.screen == 4 || game.screen == 5)
		{
			byte[] waiting = (byte[]) get(game.moleGame, "slot_id");
			for (int hole = 0; hole < 9; hole++)
				if (waiting[hole] != 99)
					key('1' + hole);
			Thread.sleep(50);
		}
	}

	static Object get(Object o, String name) throws Exception
	{
		for (Class c = o.getClass(); c != null; c = c.getSuperclass())
		{
			try
			{
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e)
			{
			}
		}
		throw new NoSuchFieldException(name);
	}

	static int getInt(Object o, String name) throws Exception
	{
		return ((Number) get(o, name)).intValue();
	}

	static String record(String store, int id) throws Exception
	{
		RecordStore rs = RecordStore.openRecordStore(store, false);
		try
		{
			return new String(rs.getRecord(id));
		} finally
		{
			rs.closeRecordStore();
		}
	}

	/** Writes a saved slot in the game's own record format, as an earlier session leaves it. */
	static void seedSlot(int slot, String name, int stage, String levels) throws Exception
	{
		RecordStore rs = RecordStore.openRecordStore("people" + slot, true);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeUTF(name);
		out.close();
		rs.setRecord(1, bytes.toByteArray(), 0, bytes.size());
		rs.setRecord(2, String.valueOf(stage).getBytes(), 0, String.valueOf(stage).length());
		rs.setRecord(3, levels.getBytes(), 0, levels.length());
		rs.closeRecordStore();
	}

	static String savedName(int slot) throws Exception
	{
		RecordStore rs = RecordStore.openRecordStore("people" + slot, false);
		try
		{
			return new DataInputStream(new ByteArrayInputStream(rs.getRecord(1))).readUTF();
		} finally
		{
			rs.closeRecordStore();
		}
	}

	/** Runs r on the event thread, between the game's paints and keys, and waits for it. */
	void serially(final Runnable r) throws Exception
	{
		final boolean[] done = new boolean[1];
		midlet.display.callSerially(new Runnable()
		{
			public void run()
			{
				r.run();
				done[0] = true;
			}
		});
		waitFor("the event thread", 5000, new Condition()
		{
			public boolean holds()
			{
				return done[0];
			}
		});
	}

	/** Runs r, which changes the screen, on the event thread and waits for the screen's first paint. */
	void showScreen(Runnable r) throws Exception
	{
		serially(r);
		waitFor("the first paint", 5000, new Condition()
		{
			public boolean holds()
			{
				return !game.screenChanged;
			}
		});
		// The paint that cleared the flag finishes before anything else runs on the event thread.
		serially(NOTHING);
	}

	/** The current screen as the canvas paints it, as 240x320 RGB pixels. */
	int[] snapshot() throws Exception
	{
		final Image image = Image.createImage(240, 320);
		serially(new Runnable()
		{
			public void run()
			{
				game.paint(image.getGraphics());
			}
		});
		int[] rgb = new int[240 * 320];
		image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
		return rgb;
	}

	static String soundPath(SoundPlayer player) throws Exception
	{
		return (String) get(player, "resourcePath");
	}
}
