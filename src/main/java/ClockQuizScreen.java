/*
 * Runs a timed quiz about elapsed time on a 12-hour clock. Over the first four calls to paint it
 * picks a mode and random values step by step: mode 0 asks for the start time, mode 1 for the end
 * time, and mode 2 for the duration. On the fifth call it computes the answer, switches the game
 * to screen 5 and builds four options. While that screen shows, paintResult slides the question
 * in, and handleKey accepts keys 1 to 4 to pick an option. The shared game.frame counter drives
 * both the generation steps and the star animation after an answer.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// ============================================================
// 时钟问答界面：负责出题、生成四个选项、绘制题目与选项、计时计分以及按键答题判定。
// ============================================================
public final class ClockQuizScreen {

    /**
     * Start time of the question: hour 0-11, minute a multiple of 5. Modes 1 and 2 generate it;
     * mode 0 reads the answer into this slot.
     */
    private int startHour;
    private int startMinute;
    /**
     * End time of the question. Modes 0 and 2 generate it; mode 1 reads the answer into this slot.
     */
    private int endHour;
    private int endMinute;
    /**
     * Elapsed hours and minutes shown in the duration box. Only modes 0 and 1 generate them; mode
     * 2 draws the box with question marks instead.
     */
    private int hourOffset;
    private int minuteOffset;
    /**
     * Correct time computed on the fifth paint call. It may fall outside 0-11 hours until
     * generateOptions folds the copy placed in the options.
     */
    private int answerHour;
    private int answerMinute;

    /**
     * Question kind, 0 to 2, chosen on generation step 0.
     */
    private int mode;
    /**
     * 0 draws the start slot as a clock face, 1 as digital text. In mode 0 this also sets how the
     * options are drawn.
     */
    private int displayStyleA;
    /**
     * Same as displayStyleA, but for the end slot and for the options in mode 1.
     */
    private int displayStyleB;

    /**
     * Number of the current question; checkAnswer increments it after each answer.
     */
    public int levelNumber = 1;
    /**
     * Lowered difficulty thresholds read this count: below 3 only whole hours, below 5 whole or
     * half hours, then any multiple of 5 minutes.
     */
    public int correctCount = 0;
    /**
     * Always recomputed as answered questions minus correct ones, so it never drifts from the
     * other two counters.
     */
    public int wrongCount = 0;

    /**
     * Counts 0 to 7 while the question slides in from the right; answer keys are ignored until it
     * reaches 7.
     */
    private int slideFrame = 0;
    /**
     * True until the first question's answer is computed; at that point the timer starts and
     * correctCount is zeroed.
     */
    public boolean firstTick = true;
    private byte phase = 0;

    /**
     * Supplies the times and the options, while optionRandom supplies only the mode and the two
     * display styles.
     */
    private Random random = new Random();
    private Random optionRandom = new Random();

    private MainCanvas game;

    /**
     * Milliseconds when the first question finished generating; elapsedSeconds is measured from it
     * in paintResult.
     */
    private long startTime;
    private long elapsedSeconds;
    private int minutesLeft;
    private int secondsLeft;
    /**
     * Allowed seconds for the whole quiz; reset may replace it with a per-stage value.
     */
    private int timeLimit = 120;

    /**
     * Screen images indexed 0 to 19. Each index has a fixed role in the draw helpers, such as
     * index 3 for the large digit strip and index 6 for the small one.
     */
    public Image[] images;
    public short imageCount = 20;

    /**
     * Hours and minutes of the four options, in screen order 1 to 4. correctIndex marks which one
     * holds the answer.
     */
    private int[] optionHour = new int[4];
    private int[] optionMinute = new int[4];
    private int correctIndex = 0;
    /**
     * 99 means no option has been picked for the current question. Any other value blocks further
     * keys and triggers the star animation.
     */
    private int selectedIndex = 99;
    private boolean lastAnswerCorrect = false;

    /**
     * Set by drawTimeLeft once no time remains; paintResult then runs the ending sequence counted
     * by finishFrames.
     */
    private boolean timeUp = false;
    private int finishFrames;

    public ClockQuizScreen(MainCanvas game) {
        this.game = game;
    }

    /**
     * Prepares a new quiz run and must be called before the first paint. The timeLimit table is
     * indexed by game.stageCounts for the current slot, so a stage count of 0 gives 30 seconds and
     * 4 or 5 give 120. A count above 5 throws ArrayIndexOutOfBoundsException. In any renderer mode
     * other than 1 the limit stays 120 seconds.
     */
    public final void reset() {
        finishFrames = 0;
        selectedIndex = 99;
        correctIndex = 0;
        lastAnswerCorrect = false;
        levelNumber = 1;
        if (game.renderer.mode == 1) {
            byte[] limits = new byte[]{30, 40, 80, 100, 120, 120};
            timeLimit = limits[game.stageCounts[game.renderer.slot]];
        } else {
            timeLimit = 120;
        }
        correctCount = 0;
        wrongCount = 0;
        slideFrame = 0;
        firstTick = true;
        timeUp = false;
        phase = 0;
        minutesLeft = 0;
        secondsLeft = 0;
        elapsedSeconds = 0;
    }

    /**
     * Puts the answer at a random index 0-3 and fills the other three slots with near misses. One
     * distractor keeps the minute and shifts the hour by one. Another keeps the hour and shifts
     * the minute by 10 in the same direction. The last shifts both, with signs picked by a roll of
     * 0-7 in pairs. Example: answer 3:05 at index 0 with the first roll below 5 gives 2:05 at
     * index 1 and 3:-5 at index 2, and a roll of 5 gives 2:-5 at index 3, before folding.
     */
    private void generateOptions() {
        correctIndex = Math.abs(random.nextInt()) % 4;
        optionHour[correctIndex] = answerHour;
        optionMinute[correctIndex] = answerMinute;
        int roll;
        // Each branch assigns the three non-correct slots exactly once. When the answer sits at
        // index 3, the both-shifted distractor goes to index 1 instead.
        if (correctIndex == 0) {
            if (Math.abs(random.nextInt()) % 10 < 5) {
                optionHour[1] = answerHour - 1;
                optionMinute[2] = answerMinute - 10;
            } else {
                optionHour[1] = answerHour + 1;
                optionMinute[2] = answerMinute + 10;
            }
            optionMinute[1] = answerMinute;
            optionHour[2] = answerHour;
            roll = Math.abs(random.nextInt()) % 8;
            if (roll < 2) {
                optionHour[3] = answerHour + 1;
                optionMinute[3] = answerMinute - 10;
            } else if (roll < 4) {
                optionHour[3] = answerHour + 1;
                optionMinute[3] = answerMinute + 10;
            } else if (roll < 6) {
                optionHour[3] = answerHour - 1;
                optionMinute[3] = answerMinute - 10;
            } else if (roll < 8) {
                optionHour[3] = answerHour - 1;
                optionMinute[3] = answerMinute + 10;
            }
        } else if (correctIndex == 1) {
            if (Math.abs(random.nextInt()) % 10 < 5) {
                optionHour[0] = answerHour - 1;
                optionMinute[2] = answerMinute - 10;
            } else {
                optionHour[0] = answerHour + 1;
                optionMinute[2] = answerMinute + 10;
            }
            optionMinute[0] = answerMinute;
            optionHour[2] = answerHour;
            roll = Math.abs(random.nextInt()) % 8;
            if (roll < 2) {
                optionHour[3] = answerHour + 1;
                optionMinute[3] = answerMinute - 10;
            } else if (roll < 4) {
                optionHour[3] = answerHour + 1;
                optionMinute[3] = answerMinute + 10;
            } else if (roll < 6) {
                optionHour[3] = answerHour - 1;
                optionMinute[3] = answerMinute - 10;
            } else if (roll < 8) {
                optionHour[3] = answerHour - 1;
                optionMinute[3] = answerMinute + 10;
            }
        } else if (correctIndex == 2) {
            if (Math.abs(random.nextInt()) % 10 < 5) {
                optionHour[1] = answerHour - 1;
                optionMinute[0] = answerMinute - 10;
            } else {
                optionHour[1] = answerHour + 1;
                optionMinute[0] = answerMinute + 10;
            }
            optionMinute[1] = answerMinute;
            optionHour[0] = answerHour;
            roll = Math.abs(random.nextInt()) % 8;
            if (roll < 2) {
                optionHour[3] = answerHour + 1;
                optionMinute[3] = answerMinute - 10;
            } else if (roll < 4) {
                optionHour[3] = answerHour + 1;
                optionMinute[3] = answerMinute + 10;
            } else if (roll < 6) {
                optionHour[3] = answerHour - 1;
                optionMinute[3] = answerMinute - 10;
            } else if (roll < 8) {
                optionHour[3] = answerHour - 1;
                optionMinute[3] = answerMinute + 10;
            }
        } else if (correctIndex == 3) {
            if (Math.abs(random.nextInt()) % 10 < 5) {
                optionHour[0] = answerHour - 1;
                optionMinute[2] = answerMinute - 10;
            } else {
                optionHour[0] = answerHour + 1;
                optionMinute[2] = answerMinute + 10;
            }
            optionMinute[0] = answerMinute;
            optionHour[2] = answerHour;
            roll = Math.abs(random.nextInt()) % 8;
            if (roll < 2) {
                optionHour[1] = answerHour + 1;
                optionMinute[1] = answerMinute - 10;
            } else if (roll < 4) {
                optionHour[1] = answerHour + 1;
                optionMinute[1] = answerMinute + 10;
            } else if (roll < 6) {
                optionHour[1] = answerHour - 1;
                optionMinute[1] = answerMinute - 10;
            } else if (roll < 8) {
                optionHour[1] = answerHour - 1;
                optionMinute[1] = answerMinute + 10;
            }
        }

        // 把选项的小时和分钟折回到 0-11 与 0-55 的范围
        for (int idx = 0; idx < 4; idx++) {
            // Each value is folded once, so it must start within one turn of the valid range.
            // Minutes wrap without carrying into the hour, so 3:-5 becomes 3:55. The correct
            // option is folded too: an answerHour of -1 shows as 11, and 12 shows as 0.
            if (optionHour[idx] < 0) {
                optionHour[idx] = optionHour[idx] + 12;
            } else if (optionHour[idx] > 11) {
                optionHour[idx] = optionHour[idx] - 12;
            }
            if (optionMinute[idx] < 0) {
                optionMinute[idx] = optionMinute[idx] + 60;
            } else if (optionMinute[idx] > 55) {
                optionMinute[idx] = optionMinute[idx] - 60;
            }
        }
    }

    /**
     * Zero-pads each part to two digits and joins them with a colon; (3, 5) gives "03:05". It also
     * formats the remaining minutes and seconds of the timer.
     */
    private static String formatTime(int hour, int minute) {
        String hourText;
        if (hour < 10) {
            hourText = new StringBuffer("0").append(hour).toString();
        } else {
            hourText = new StringBuffer().append(hour).toString();
        }

        String minuteText;
        if (minute < 10) {
            minuteText = new StringBuffer("0").append(minute).toString();
        } else {
            minuteText = new StringBuffer().append(minute).toString();
        }

        return new StringBuffer(String.valueOf(hourText)).append(":").append(minuteText).toString();
    }

    /**
     * Pads a value below 10 with one leading zero, so 7 gives "07" and 12 gives "12".
     */
    private static String twoDigits(int value) {
        String text;
        if (value < 10) {
            text = new StringBuffer("0").append(value).toString();
        } else {
            text = new StringBuffer().append(value).toString();
        }
        return text;
    }

    /**
     * Serves the frames before the question screen. Calls with game.frame 0 to 3 each run one
     * generation step, and the call with game.frame 4 or more finishes the question. Every call
     * still draws the background, the title with the question number, the timer and the score,
     * then advances game.frame.
     */
    public final void paint(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        if (game.frame < 4) {
            // 前四帧逐步生成题目数据
            int step = game.frame;
            // Clears the slide-in and the previous selection on every generation step, so the next
            // question starts unanswered.
            slideFrame = 0;
            selectedIndex = 99;
            if (step == 0) {
                // The mode is picked on step 0, before the branches below, so that same call
                // already generates values for the new mode.
                mode = Math.abs(optionRandom.nextInt()) % 3;
            } else if (step == 1) {
                displayStyleA = Math.abs(optionRandom.nextInt()) % 2;
            } else if (step == 2) {
                displayStyleB = Math.abs(optionRandom.nextInt()) % 2;
            }

            if (mode == 0) {
                if (step == 0) {
                    // Mode 0 generates the end time and the duration, and the answer is the start
                    // time.
                    endHour = Math.abs(random.nextInt()) % 12;
                } else if (step == 1) {
                    if (correctCount < 3) {
                        endMinute = 0;
                    } else if (correctCount < 5) {
                        endMinute = Math.abs(random.nextInt()) % 2 * 30;
                    } else {
                        endMinute = Math.abs(random.nextInt()) % 12 * 5;
                    }
                } else if (step == 2) {
                    // Below 5 correct answers the hour offset is strictly less than endHour, and 0
                    // when endHour is 0, which keeps the modulus away from zero. Later it may
                    // equal endHour.
                    if (correctCount < 5) {
                        if (endHour == 0) {
                            hourOffset = 0;
                        } else if (endHour == 0) {
                            hourOffset = 0;
                        } else {
                            hourOffset = Math.abs(random.nextInt()) % endHour;
                        }
                    } else {
                        hourOffset = Math.abs(random.nextInt()) % (endHour + 1);
                    }
                } else if (step == 3) {
                    // Whenever hourOffset is 0 the minute offset is forced to 30, so a mode-0
                    // duration is never 0:00. When the hours match and endMinute is nonzero, the
                    // minutes stay below endMinute; for example, endMinute 25 gives 0, 5, 10, 15
                    // or 20.
                    if (hourOffset == endHour) {
                        if (endMinute == 0) {
                            if (hourOffset == 0) {
                                minuteOffset = 30;
                            } else {
                                minuteOffset = 0;
                            }
                        } else if (hourOffset == 0) {
                            minuteOffset = 30;
                        } else {
                            minuteOffset = Math.abs(random.nextInt()) % (endMinute / 5) * 5;
                        }
                    } else if (correctCount < 3) {
                        if (hourOffset == 0) {
                            minuteOffset = 30;
                        } else {
                            minuteOffset = 0;
                        }
                    } else if (correctCount < 5) {
                        if (hourOffset == 0) {
                            minuteOffset = 30;
                        } else {
                            minuteOffset = Math.abs(random.nextInt()) % 2 * 30;
                        }
                    } else if (hourOffset == 0) {
                        minuteOffset = 30;
                    } else {
                        minuteOffset = Math.abs(random.nextInt()) % 12 * 5;
                    }
                }
            } else if (mode == 1) {
                if (step == 0) {
                    // Mode 1 generates the start time and the duration, and the answer is the end
                    // time.
                    startHour = Math.abs(random.nextInt()) % 12;
                } else if (step == 1) {
                    if (correctCount < 3) {
                        startMinute = 0;
                    } else if (correctCount < 5) {
                        startMinute = Math.abs(random.nextInt()) % 2 * 30;
                    } else {
                        startMinute = Math.abs(random.nextInt()) % 12 * 5;
                    }
                } else if (step == 2) {
                    // Keeps start hour plus offset at or below 11; for example, startHour 9 allows
                    // an offset of 0, 1 or 2.
                    hourOffset = Math.abs(random.nextInt()) % (12 - startHour);
                } else if (step == 3) {
                    // As in mode 0, a zero hour offset gets 30 minutes so the duration is never
                    // empty. Otherwise the minute offset follows the correctCount difficulty
                    // tiers.
                    if (hourOffset == 12 - startHour) {
                        minuteOffset = Math.abs(random.nextInt()) % (12 - startMinute / 5) * 5;
                    } else if (correctCount < 3) {
                        if (hourOffset == 0) {
                            minuteOffset = 30;
                        } else {
                            minuteOffset = 0;
                        }
                    } else if (correctCount < 5) {
                        if (hourOffset == 0) {
                            minuteOffset = 30;
                        } else {
                            minuteOffset = Math.abs(random.nextInt()) % 2 * 30;
                        }
                    } else if (hourOffset == 0) {
                        minuteOffset = 30;
                    } else {
                        minuteOffset = Math.abs(random.nextInt()) % 12 * 5;
                    }
                }
            } else if (mode == 2) {
                if (step == 0) {
                    // Mode 2 generates the start and end times, and the answer is the duration
                    // between them.
                    startHour = Math.abs(random.nextInt()) % 12;
                } else if (step == 1) {
                    if (correctCount < 3) {
                        startMinute = 0;
                    } else if (correctCount < 5) {
                        startMinute = Math.abs(random.nextInt()) % 2 * 30;
                    } else {
                        startMinute = Math.abs(random.nextInt()) % 12 * 5;
                    }
                } else if (step == 2) {
                    // Picks an end hour from startHour up to 11.
                    endHour = Math.abs(random.nextInt()) % (12 - startHour) + startHour;
                } else if (step == 3) {
                    // In this first case the end minute is drawn from startMinute up to 55;
                    // startMinute 30 gives 30 to 55. When the hours are equal, the end minute is
                    // set 30 or 20 minutes after a start of :00 or :30. Any other start minute
                    // gets 5 to 50 minutes added, modulo 60.
                    if (endHour == 12 - startHour) {
                        endMinute = (Math.abs(random.nextInt()) % (12 - startMinute / 5) + startMinute / 5) * 5;
                    } else if (endHour == startHour) {
                        if (startMinute == 0) {
                            endMinute = 30;
                        } else if (startMinute == 30) {
                            endMinute = 50;
                        } else {
                            endMinute = ((Math.abs(random.nextInt()) % 10 + 1) * 5 + startMinute) % 60;
                        }
                    } else if (correctCount < 3) {
                        endMinute = 0;
                    } else if (correctCount < 5) {
                        endMinute = Math.abs(random.nextInt()) % 2 * 30;
                    } else {
                        endMinute = Math.abs(random.nextInt()) % 12 * 5;
                    }
                }
            }

            // Allocates a fresh array on step 0, so all 20 images are loaded again for each new
            // question.
            if (game.frame == 0) {
                images = new Image[imageCount];

                for (int idx = 0; idx < imageCount; idx++) {
                    if (images[idx] == null) {
                        images[idx] = MenuScreen.loadImage(0, idx);
                    }
                }
            }
        } else if (game.frame >= 4) {
            // Resets the shared counter so the star animation and the next question both start
            // from 0; the final increment of this call leaves it at 1.
            game.frame = 0;
            if (mode == 0) {
                // Subtracts with a borrow. For example, end 3:10 minus 1:20 gives -10 minutes,
                // which becomes 50 with the hour lowered to 2, so the answer is 1:50.
                answerMinute = endMinute - minuteOffset;
                int hour = endHour;
                if (answerMinute < 0) {
                    answerMinute += 60;
                    --hour;
                }
                answerHour = hour - hourOffset;
            } else if (mode == 1) {
                // Adds with a carry past 55. For example, 10:30 plus 1:30 gives 60 minutes, which
                // becomes 0 with the hour raised to 11, so answerHour is 12; generateOptions later
                // shows it as 0.
                answerMinute = startMinute + minuteOffset;
                int hour = startHour;
                if (answerMinute > 55) {
                    answerMinute -= 60;
                    ++hour;
                }
                answerHour = hour + hourOffset;
            } else if (mode == 2) {
                // Duration as end minus start with a borrow. For example, 5:15 minus 2:45 gives
                // -30 minutes, which becomes 30 with the hour lowered to 4, so the answer is 2:30.
                answerMinute = endMinute - startMinute;
                int hour = endHour;
                if (answerMinute < 0) {
                    answerMinute += 60;
                    --hour;
                }
                answerHour = hour - startHour;
            }

            game.playSound(1, true);
            game.setScreen((byte) 5);
            // Only the first question of a run starts the clock, so the time limit covers the
            // whole run rather than each question.
            if (firstTick) {
                startTime = System.currentTimeMillis();
                firstTick = false;
                correctCount = 0;
            }
            // Must follow the answer computation, because it copies answerHour and answerMinute
            // into the options.
            generateOptions();
        }

        // 绘制界面元素
        drawBackground(graphics);
        game.renderer.drawStageTitle(graphics, new StringBuffer("第").append(levelNumber).append("关").toString(), 100);

        // elapsedSeconds is only refreshed by paintResult, so these frames show the time left as
        // of the last question screen.
        drawTimeLeft(graphics, 164, 264);
        drawScore(graphics, 10, 265);
        drawImageAt(graphics, images[7], 0, 245, 20);
        game.frame++;
    }

    /**
     * Draws two full-screen layers anchored top-left (anchor 20 is TOP|LEFT).
     */
    private void drawBackground(Graphics graphics) {
        drawImageAt(graphics, images[4], 0, 0, 20);
        drawImageAt(graphics, images[11], 0, 0, 20);
    }

    private static void drawImageAt(Graphics graphics, Image image, int x, int y, int anchor) {
        graphics.drawImage(image, x, y, anchor);
    }

    /**
     * Types 0, 1 and 2 select the large clock face, the digital panel and the small clock face, in
     * that order.
     */
    private void drawIconType(Graphics graphics, int type, int x, int y) {
        if (type == 0) {
            drawImageAt(graphics, images[1], x, y, 20);
        } else if (type == 1) {
            drawImageAt(graphics, images[2], x, y, 20);
        } else if (type == 2) {
            drawImageAt(graphics, images[0], x, y, 20);
        }
    }

    /**
     * images[3] is a strip of 14 equal cells: digits 0-9, then ':', '?', ',' and '/'. Each
     * character goes one cell width further right. The colon moves 5 px left, and every digit
     * after it moves 10 px left. For example, with 10 px cells "03:05" puts the second 0 at x+20
     * rather than x+30. Any other character throws NumberFormatException from Integer.parseInt.
     */
    private void drawDigits(Graphics graphics, String text, int x, int y) {
        int shift = 0;

        for (int idx = 0; idx < text.length(); idx++) {
            if (text.charAt(idx) == ':') {
                shift = 5;
                game.renderer.drawTiles(graphics, images[3], 10, 14, x + images[3].getWidth() / 14 * idx - 5, y);
            } else if (text.charAt(idx) == '?') {
                game.renderer.drawTiles(graphics, images[3], 11, 14, x + images[3].getWidth() / 14 * idx, y);
            } else if (text.charAt(idx) == ',') {
                game.renderer.drawTiles(graphics, images[3], 12, 14, x + images[3].getWidth() / 14 * idx, y);
            } else if (text.charAt(idx) == '/') {
                game.renderer.drawTiles(graphics, images[3], 13, 14, x + images[3].getWidth() / 14 * idx, y);
            } else {
                int digit;
                if ((digit = Integer.parseInt(new StringBuffer().append(text.charAt(idx)).toString())) >= 0) {
                    game.renderer.drawTiles(graphics, images[3], digit, 14, x + images[3].getWidth() / 14 * idx - (shift << 1), y);
                }
            }
        }
    }

    /**
     * Works like drawDigits on the 12-cell strip images[6]: digits 0-9, then ',' and ':'. Each
     * step is one cell plus 2 px, and digits after a colon move 6 px left. There is no '?' cell,
     * so that character throws here.
     */
    private void drawSmallDigits(Graphics graphics, String text, int x, int y) {
        int shift = 0;

        for (int idx = 0; idx < text.length(); idx++) {
            if (text.charAt(idx) == ':') {
                shift = 3;
                game.renderer.drawTiles(graphics, images[6], 11, 12, x + (images[6].getWidth() / 12 + 2) * idx - 3, y);
            } else if (text.charAt(idx) == ',') {
                game.renderer.drawTiles(graphics, images[6], 10, 12, x + (images[6].getWidth() / 12 + 2) * idx, y);
            } else {
                int digit;
                if ((digit = Integer.parseInt(new StringBuffer().append(text.charAt(idx)).toString())) >= 0) {
                    game.renderer.drawTiles(graphics, images[6], digit, 12, x + (images[6].getWidth() / 12 + 2) * idx - (shift << 1), y);
                }
            }
        }
    }

    /**
     * Maps each fixed label to its tiles in images[5], images[9] or images[16]. Longer labels take
     * several adjacent tiles at fixed spacing, and an unknown label draws nothing.
     */
    private void drawLabel(Graphics graphics, String label, int x, int y) {
        if (label.equals("=")) {
            game.renderer.drawTiles(graphics, images[5], 0, 5, x, y);
        } else if (label.equals("小时")) {
            game.renderer.drawTiles(graphics, images[5], 1, 5, x, y);
            game.renderer.drawTiles(graphics, images[5], 2, 5, x + 30, y);
        } else if (label.equals("分")) {
            game.renderer.drawTiles(graphics, images[5], 3, 5, x, y);
        } else if (label.equals("题")) {
            game.renderer.drawTiles(graphics, images[5], 4, 5, x, y);
        } else if (label.equals("正确")) {
            game.renderer.drawTiles(graphics, images[9], 0, 6, x, y);
        } else if (label.equals("错误")) {
            game.renderer.drawTiles(graphics, images[9], 1, 6, x, y);
        } else if (label.equals("得分")) {
            game.renderer.drawTiles(graphics, images[9], 2, 6, x, y);
        } else if (label.equals("最高纪录")) {
            game.renderer.drawTiles(graphics, images[9], 3, 6, x, y);
            game.renderer.drawTiles(graphics, images[9], 4, 6, x + 36, y);
        } else if (label.equals("从")) {
            game.renderer.drawTiles(graphics, images[16], 0, 5, x, y);
        } else if (label.equals("到")) {
            game.renderer.drawTiles(graphics, images[16], 1, 5, x, y);
        } else if (label.equals("经过了")) {
            game.renderer.drawTiles(graphics, images[16], 2, 5, x, y);
            game.renderer.drawTiles(graphics, images[16], 3, 5, x + 22, y);
            game.renderer.drawTiles(graphics, images[16], 4, 5, x + 44, y);
        } else if (label.equals("?")) {
            drawImageAt(graphics, images[17], x, y, 20);
        }
    }

    /**
     * Draws at fixed coordinates whatever x and y are passed. The unknown variant places its
     * labels further left because one '?' is narrower than two padded digits.
     */
    private void drawTimeBox(Graphics graphics, int hours, int minutes, int x, int y, boolean known) {
        if (known) {
            drawDigits(graphics, twoDigits(hours), 75, 105);
            drawLabel(graphics, "小时", 111, 105);
            drawDigits(graphics, twoDigits(minutes), 171, 105);
            drawLabel(graphics, "分", 207, 105);
        } else {
            drawDigits(graphics, "?", 75, 105);
            drawLabel(graphics, "小时", 105, 105);
            drawDigits(graphics, "?", 169, 105);
            drawLabel(graphics, "分", 201, 105);
        }
    }

    /**
     * The hand sprites cover one quadrant, and the other three come from the MIDP rotation
     * transforms: 0 for none, 5 for 90°, 3 for 180° and 6 for 270°. The position offsets keep the
     * rotated hand on the dial centre. Within a quadrant the minute hand uses frame minute/5 % 3.
     * The hour hand uses hour % 3 times 2, plus 1 from minute 5 onward, so it sits halfway. For
     * example, 4:30 uses minute frame 0 rotated 180° and hour frame 3 rotated 90°.
     */
    private void drawClockFace(Graphics graphics, int style, int hour, int minute, int x, int y) {
        if (style == 0) {
            drawIconType(graphics, 0, x, y);
            if (minute < 15) {
                drawSprite(graphics, images[10], minute / 5, 4, 0, x + 38, y + 7, 20);
            } else if (minute < 30) {
                drawSprite(graphics, images[10], minute / 5 % 3, 4, 5, x + 38, y + 30 + 7, 20);
            } else if (minute < 45) {
                drawSprite(graphics, images[10], minute / 5 % 3, 4, 3, x - 28 + 38, y + 30 + 7, 20);
            } else if (minute < 60) {
                drawSprite(graphics, images[10], minute / 5 % 3, 4, 6, x - 28 + 38, y + 2 + 7, 20);
            }

            if (minute < 5) {
                if (hour < 3) {
                    drawSprite(graphics, images[9], hour << 1, 7, 0, x + 38, y + 10 + 7, 20);
                } else if (hour < 6) {
                    drawSprite(graphics, images[9], hour % 3 << 1, 7, 5, x + 38, y + 30 + 7, 20);
                } else if (hour < 9) {
                    drawSprite(graphics, images[9], hour % 3 << 1, 7, 3, x - 18 + 38, y + 30 + 7, 20);
                } else if (hour < 12) {
                    drawSprite(graphics, images[9], hour % 3 << 1, 7, 6, x - 18 + 38, y + 12 + 7, 20);
                }
            } else if (hour < 3) {
                drawSprite(graphics, images[9], (hour << 1) + 1, 7, 0, x + 38, y + 10 + 7, 20);
            } else if (hour < 6) {
                drawSprite(graphics, images[9], (hour % 3 << 1) + 1, 7, 5, x + 38, y + 30 + 7, 20);
            } else if (hour < 9) {
                drawSprite(graphics, images[9], (hour % 3 << 1) + 1, 7, 3, x - 18 + 38, y + 30 + 7, 20);
            } else if (hour < 12) {
                drawSprite(graphics, images[9], (hour % 3 << 1) + 1, 7, 6, x - 18 + 38, y + 12 + 7, 20);
            }
        } else if (style == 1) {
            drawIconType(graphics, 2, x, y);
            if (minute < 15) {
                drawSprite(graphics, images[15], minute / 5, 3, 0, x + 13, y + 3, 20);
            } else if (minute < 30) {
                drawSprite(graphics, images[15], minute / 5 % 3, 3, 5, x + 13, y + 13, 20);
            } else if (minute < 45) {
                drawSprite(graphics, images[15], minute / 5 % 3, 3, 3, x + 13 - 9, y + 13, 20);
            } else if (minute < 60) {
                drawSprite(graphics, images[15], minute / 5 % 3, 3, 6, x + 13 - 9, y + 4, 20);
            }

            if (minute < 5) {
                if (hour < 3) {
                    drawSprite(graphics, images[14], hour << 1, 6, 0, x + 13, y + 7, 20);
                } else if (hour < 6) {
                    drawSprite(graphics, images[14], hour % 3 << 1, 6, 5, x + 13, y + 13, 20);
                } else if (hour < 9) {
                    drawSprite(graphics, images[14], hour % 3 << 1, 6, 3, x + 13 - 7, y + 13, 20);
                } else if (hour < 12) {
                    drawSprite(graphics, images[14], hour % 3 << 1, 6, 6, x + 13 - 7, y + 6, 20);
                }
            } else if (hour < 3) {
                drawSprite(graphics, images[14], (hour << 1) + 1, 6, 0, x + 13, y + 7, 20);
            } else if (hour < 6) {
                drawSprite(graphics, images[14], (hour % 3 << 1) + 1, 6, 5, x + 13, y + 13, 20);
            } else if (hour < 9) {
                drawSprite(graphics, images[14], (hour % 3 << 1) + 1, 6, 3, x + 13 - 7, y + 13, 20);
            } else if (hour < 12) {
                drawSprite(graphics, images[14], (hour % 3 << 1) + 1, 6, 6, x + 13 - 7, y + 6, 20);
            }
        }
    }

    /**
     * Uses the fixed y values 22, 42 and 37 whatever y is passed. A lone '?' is drawn further into
     * the panel than a full time string.
     */
    private void drawAnswerRow(Graphics graphics, String text, int x, int y, boolean isQuestion) {
        if (isQuestion) {
            drawIconType(graphics, 1, x, 22);
            drawDigits(graphics, text, x + 40, 42);
        } else {
            drawIconType(graphics, 1, x, 22);
            drawDigits(graphics, text, x + 9, 37);
        }
    }

    /**
     * Slot 0 is the start time and slot 1 the end time. Each is drawn as a face for style 0 or as
     * text for style 1. The slot the mode asks about shows an empty face or panel with a '?'.
     * Style 2 ignores the slot and draws the duration box, hidden only in mode 2.
     */
    private void drawQuestion(Graphics graphics, int style, int slot) {
        if (style == 0) {
            if (slot == 0) {
                if (mode == 0) {
                    drawIconType(graphics, 0, 28, 18);
                    drawLabel(graphics, "?", 60, 42);
                } else {
                    drawClockFace(graphics, 0, startHour, startMinute, 28, 18);
                }
                return;
            }

            if (slot == 1) {
                if (mode == 1) {
                    drawIconType(graphics, 0, 145, 18);
                    drawLabel(graphics, "?", 177, 42);
                } else {
                    drawClockFace(graphics, 0, endHour, endMinute, 145, 18);
                }
                return;
            }
        } else if (style == 1) {
            if (slot == 0) {
                if (mode == 0) {
                    drawAnswerRow(graphics, "?", 28, 22, true);
                } else {
                    drawAnswerRow(graphics, formatTime(startHour, startMinute), 28, 22, false);
                }
                return;
            }

            if (slot == 1) {
                if (mode == 1) {
                    drawAnswerRow(graphics, "?", 146, 22, true);
                } else {
                    drawAnswerRow(graphics, formatTime(endHour, endMinute), 146, 22, false);
                }
                return;
            }
        } else if (style == 2) {
            drawLabel(graphics, "经过了", 4, 110);
            if (mode == 2) {
                drawTimeBox(graphics, hourOffset, minuteOffset, 75, 105, false);
            } else {
                drawTimeBox(graphics, hourOffset, minuteOffset, 75, 105, true);
            }
            return;
        }

    }

    /**
     * Cuts frame number frame from a horizontal strip of frameCount equal frames and draws it with
     * the given transform. It always anchors top-left, whatever the anchor argument is.
     */
    private static void drawSprite(Graphics graphics, Image image, int frame, int frameCount, int transform, int x, int y, int anchor) {
        int frameWidth = image.getWidth() / frameCount;
        graphics.drawRegion(image, frameWidth * frame, 0, frameWidth, image.getHeight(), transform, x, y, 20);
    }

    /**
     * Screen 5 painting. While time remains it refreshes elapsed whole seconds and draws the
     * board. After an answer it plays the stars for nine frames, then switches to screen 4. Once
     * time is up it shows the frozen board for nine more calls, then leaves for the result screen.
     */
    public final void paintResult(Graphics graphics) {
        drawBackground(graphics);
        if (!timeUp) {
            elapsedSeconds = (System.currentTimeMillis() - startTime) / 1000;

            drawScore(graphics, 10, 265);
            drawTimeLeft(graphics, 164, 264);
            drawImageAt(graphics, images[7], 0, 245, 20);
            Image backdrop = game.images[52];
            // Anchor 36 is BOTTOM|LEFT, so this image sits on the bottom edge of a 320 px high
            // screen.
            graphics.drawImage(backdrop, 0, 320, 36);
            if (slideFrame < 7) {
                // Shifts everything drawn after this point by 240, 200 … 0 px on slideFrame 0 to
                // 6. After that it draws in place and keys are accepted. The score, timer and
                // backdrop above are drawn before the shift and do not move.
                graphics.translate(240 - slideFrame * 40, 0);
            }

            if (slideFrame < 7) {
                ++slideFrame;
            }

            drawQuestion(graphics, displayStyleA, 0);
            drawQuestion(graphics, displayStyleB, 1);
            drawQuestion(graphics, 2, 2);
            drawImageAt(graphics, images[12], 120, 138, 17);
            drawOptions(graphics);
            drawLabel(graphics, "从", 2, 48);
            drawLabel(graphics, "到", 122, 48);
            if (selectedIndex != 99) {
                // Both coordinate tables list the option positions in key order, and selectedIndex
                // 0-3 picks the stars' x and y.
                game.renderer.drawStars(graphics,
                        lastAnswerCorrect,
                        game.frame,
                        new short[][]{{60, 160}, {157, 160}, {60, 200}, {157, 200}}[selectedIndex][0],
                        new short[][]{{60, 160}, {157, 160}, {60, 200}, {157, 200}}[selectedIndex][1]);
                // checkAnswer reset game.frame to 0, so the screen changes on the ninth frame
                // after the key press.
                ++game.frame;
                if (game.frame > 8) {
                    game.setScreen((byte) 4);
                }
            }
        } else {
            ++finishFrames;
            if (finishFrames < 10) {
                drawScore(graphics, 10, 265);
                drawImageAt(graphics, images[7], 0, 245, 20);
                drawQuestion(graphics, displayStyleA, 0);
                drawQuestion(graphics, displayStyleB, 1);
                drawQuestion(graphics, 2, 2);
                drawImageAt(graphics, images[12], 120, 138, 17);
                drawOptions(graphics);
                drawLabel(graphics, "从", 2, 48);
                drawLabel(graphics, "到", 122, 48);
                game.renderer.drawSelectFrame(graphics);
                return;
            }

            // In challenge mode the score is 200 per correct and minus 100 per wrong answer; for
            // example, 6 correct and 2 wrong give 1000. The run then goes to screen 21; other
            // modes go to screen 10.
            if (game.renderer.mode == 1) {
                game.stopMusic();
                game.renderer.challengeGame = 3;
                game.stageScores[2] = 200 * correctCount - 100 * wrongCount;
                game.setScreen((byte) 21);
            } else {
                game.stopMusic();
                game.setScreen((byte) 10);
            }
        }
    }

    /**
     * Options use the format of the slot being asked for: displayStyleA in mode 0 and
     * displayStyleB in mode 1. Mode 2 always uses small text such as "2,30", with the minute
     * unpadded and no hour padding.
     */
    private void drawOptions(Graphics graphics) {
        game.renderer.drawDigitString(graphics, "1.", 27, 165);
        game.renderer.drawDigitString(graphics, "2.", 127, 165);
        game.renderer.drawDigitString(graphics, "3.", 27, 205);
        game.renderer.drawDigitString(graphics, "4.", 127, 205);
        if (mode == 0) {
            if (displayStyleA == 0) {
                drawClockFace(graphics, 1, optionHour[0], optionMinute[0], 66, 167);
                drawClockFace(graphics, 1, optionHour[1], optionMinute[1], 166, 167);
                drawClockFace(graphics, 1, optionHour[2], optionMinute[2], 66, 207);
                drawClockFace(graphics, 1, optionHour[3], optionMinute[3], 166, 207);
            } else if (displayStyleA == 1) {
                drawSmallDigits(graphics, formatTime(optionHour[0], optionMinute[0]), 56, 167);
                drawSmallDigits(graphics, formatTime(optionHour[1], optionMinute[1]), 156, 167);
                drawSmallDigits(graphics, formatTime(optionHour[2], optionMinute[2]), 56, 207);
                drawSmallDigits(graphics, formatTime(optionHour[3], optionMinute[3]), 156, 207);
            }
        } else if (mode == 1) {
            if (displayStyleB == 0) {
                drawClockFace(graphics, 1, optionHour[0], optionMinute[0], 66, 167);
                drawClockFace(graphics, 1, optionHour[1], optionMinute[1], 166, 167);
                drawClockFace(graphics, 1, optionHour[2], optionMinute[2], 66, 207);
                drawClockFace(graphics, 1, optionHour[3], optionMinute[3], 166, 207);
            } else if (displayStyleB == 1) {
                drawSmallDigits(graphics, formatTime(optionHour[0], optionMinute[0]), 56, 167);
                drawSmallDigits(graphics, formatTime(optionHour[1], optionMinute[1]), 156, 167);
                drawSmallDigits(graphics, formatTime(optionHour[2], optionMinute[2]), 56, 207);
                drawSmallDigits(graphics, formatTime(optionHour[3], optionMinute[3]), 156, 207);
            }
        } else if (mode == 2) {
            drawSmallDigits(graphics, new StringBuffer().append(optionHour[0]).append(",").append(optionMinute[0]).toString(), 56, 167);
            drawSmallDigits(graphics, new StringBuffer().append(optionHour[1]).append(",").append(optionMinute[1]).toString(), 156, 167);
            drawSmallDigits(graphics, new StringBuffer().append(optionHour[2]).append(",").append(optionMinute[2]).toString(), 56, 207);
            drawSmallDigits(graphics, new StringBuffer().append(optionHour[3]).append(",").append(optionMinute[3]).toString(), 156, 207);
        }

    }

    /**
     * Time left is timeLimit minus elapsedSeconds; with 120 and 75 elapsed that gives 0 minutes
     * and 45 seconds, drawn as "00:45". Integer division truncates toward zero, so 130 elapsed
     * gives 0 minutes and -10 seconds, which counts as time up. Once time is up nothing is drawn
     * and paintResult takes the ending branch. The text always goes at 164, 264, whatever x and y
     * are.
     */
    private void drawTimeLeft(Graphics graphics, int x, int y) {
        minutesLeft = (int) (timeLimit - elapsedSeconds) / 60;
        secondsLeft = (int) (timeLimit - minutesLeft * 60 - elapsedSeconds);
        if (minutesLeft <= 0 && secondsLeft <= 0) {
            timeUp = true;
        } else {
            game.renderer.drawDigitString(graphics, formatTime(minutesLeft, secondsLeft), 164, 264);
        }

    }

    /**
     * Runs once per question, because handleKey accepts a key only while selectedIndex is 99.
     */
    private void checkAnswer() {
        if (selectedIndex == correctIndex) {
            lastAnswerCorrect = true;
            ++correctCount;
            game.playSound(0, false);
        } else {
            lastAnswerCorrect = false;
            game.playSound(7, false);
        }

        // Computed before levelNumber advances. For example, on question 3 with 2 correct answers
        // so far, wrongCount becomes 1.
        wrongCount = levelNumber - correctCount;
        game.frame = 0;
        ++levelNumber;
    }

    /**
     * Draws at fixed positions whatever x and y are: a correct icon and count, then a wrong icon
     * and count.
     */
    private void drawScore(Graphics graphics, int x, int y) {
        drawImageAt(graphics, images[19], 10, 265, 20);
        drawDigits(graphics, new StringBuffer().append(correctCount).toString(), 44, 265);
        drawImageAt(graphics, images[18], 83, 265, 20);
        drawDigits(graphics, new StringBuffer().append(wrongCount).toString(), 115, 265);
    }

    /**
     * Keys 1 to 4 select options 0 to 3, but only on screen 5, before time runs out, after the
     * slide-in ends and while no answer is pending. Other keys and screens are ignored.
     */
    public final void handleKey(int keyCode) {
        switch (game.screen) {
            case 5:
                if (!timeUp && slideFrame >= 7 && selectedIndex == 99) {
                    if (keyCode == Canvas.KEY_NUM1) {
                        selectedIndex = 0;
                        checkAnswer();
                    } else if (keyCode == Canvas.KEY_NUM2) {
                        selectedIndex = 1;
                        checkAnswer();
                    } else if (keyCode == Canvas.KEY_NUM3) {
                        selectedIndex = 2;
                        checkAnswer();
                    } else if (keyCode == Canvas.KEY_NUM4) {
                        selectedIndex = 3;
                        checkAnswer();
                    }
                }
        }
    }
}
