/*
 * Plays the clock game from game select and reads ClockQuizScreen's private fields by reflection.
 * It checks each question's answer, counted as minutes from 00:00, and its four options. One test
 * answers in a right, right, wrong cycle until time runs out. The other answers right until every
 * question mode, a borrow and a carry have all come up.
 */
import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The clock questions, and how each kind of question is answered. */
public class ClockQuizTest
{
	GameDriver d;

	@After
	public void noErrors()
	{
		GameDriver.assertNoErrors();
	}

	@Test
	public void answersQuestionsUntilTimeRunsOut() throws Exception
	{
		d = GameDriver.start(true);
		d.toMainMenu(true);
		d.toGameSelect();
		d.startGame(2);
		d.playClock("rrw");
		d.waitScreen(10, 15000);
		ClockQuizScreen quiz = d.game.clockQuiz;
		assertTrue(quiz.correctCount > 10);
		// levelNumber is one past the questions answered, so the wrong answers are whatever is
		// left after the right ones.
		assertEquals(quiz.levelNumber - 1 - quiz.correctCount, quiz.wrongCount);
	}

	@Test
	public void eachQuestionKindGivesItsAnswerWithBorrowAndCarry() throws Exception
	{
		d = GameDriver.start(true);
		d.toMainMenu(true);
		d.toGameSelect();
		d.startGame(2);
		ClockQuizScreen quiz = d.game.clockQuiz;
		// Slots 0 to 2 mark the three modes, slot 3 a borrowed hour and slot 4 a carried one.
		boolean[] seen = new boolean[5];
		while (!(seen[0] && seen[1] && seen[2] && seen[3] && seen[4]))
		{
			d.waitScreen(5, 20000);
			int mode = GameDriver.getInt(quiz, "mode");
			int startHour = GameDriver.getInt(quiz, "startHour"), startMinute = GameDriver.getInt(quiz, "startMinute");
			int endHour = GameDriver.getInt(quiz, "endHour"), endMinute = GameDriver.getInt(quiz, "endMinute");
			int hours = GameDriver.getInt(quiz, "hourOffset"), minutes = GameDriver.getInt(quiz, "minuteOffset");
			int hour = GameDriver.getInt(quiz, "answerHour"), minute = GameDriver.getInt(quiz, "answerMinute");
			// Minutes taken away borrow an hour, minutes added carry one.
			if (mode == 0)
			{
				// Mode 0 takes the offset off the end time: 3:10 less 1:25 is 1:45, borrowing an
				// hour because 10 is below 25.
				assertEquals(endHour * 60 + endMinute - hours * 60 - minutes, hour * 60 + minute);
				seen[3] |= endMinute < minutes;
			} else if (mode == 1)
			{
				assertEquals(startHour * 60 + startMinute + hours * 60 + minutes, hour * 60 + minute);
				seen[4] |= startMinute + minutes > 55;
			} else
			{
				// Mode 2 asks for the time between the start and the end.
				assertEquals(endHour * 60 + endMinute - startHour * 60 - startMinute, hour * 60 + minute);
				seen[3] |= endMinute < startMinute;
			}
			seen[mode] = true;
			assertTrue(minute >= 0 && minute <= 55);
			int[] optionHours = (int[]) GameDriver.get(quiz, "optionHour");
			int[] optionMinutes = (int[]) GameDriver.get(quiz, "optionMinute");
			int answer = GameDriver.getInt(quiz, "correctIndex");
			// The options wrap into 0 to 11 hours, the right one too: 12:15 shows as 00:15.
			assertEquals((hour + 12) % 12, optionHours[answer]);
			assertEquals(minute, optionMinutes[answer]);
			for (int i = 0; i < 4; i++)
				assertTrue("option " + optionHours[i] + ":" + optionMinutes[i], optionHours[i] >= 0 && optionHours[i] <= 11
						&& optionMinutes[i] >= 0 && optionMinutes[i] <= 55);
			d.playClockQuestion(true);
			d.waitScreen(4, 5000);
		}
	}
}
