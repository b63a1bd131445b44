/*
 * Runs one whack-a-mole round. While a loading screen counts frames, paint resets every round
 * field and loads the images, then hands the owner canvas over to screen 5. On that screen draw
 * runs once per frame and handleKey receives the number keys. draw first slides the holes in, then
 * launches waves of moles into a ring of ten records: each mole flies to a hole, waits there, and
 * either times out as a miss or is hit by its key and flies off for a point. Scores of 5 and 50
 * grow the board from 2 to 5 to 9 holes with faster waves, and a countdown from start_time ends
 * the round.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MoleGame {

    /**
     * Owner canvas whose frame counter, screen, renderer, images and sound this class uses; this
     * class also rewinds game.frame to restart its own timing.
     */
    private MainCanvas game;

    /**
     * Hole count of the current board: 2, 5 or 9. It picks the hole layouts and row order, and it
     * is the modulus when a single mole gets a random hole.
     */
    private byte stage;
    /**
     * Frames between waves: 30 on the first board, then 20 and 15 after each board change.
     */
    private byte wavePeriod;

    /**
     * Thirteen images loaded in paint; index 0 is drawn as the full background, 11 as the loading
     * picture and 12 beside the score, and the rest are strips cut into cells by drawFrame.
     */
    public Image[] images;
    public byte imageCount = 13;

    /**
     * Per hole flag that drawSlotState sets to 1 when the hole's pop-in animation ends; draw waits
     * until every hole of the board has reached 1.
     */
    private byte[] done = new byte[9];
    /**
     * False while the holes slide in, and true once they are all in place and waves may be
     * launched.
     */
    private boolean finished;
    public int score;
    /**
     * Count of moles whose wait ran out; bonus is recomputed as 10 * score - 5 * misses after each
     * hit and each miss.
     */
    public int misses;
    public int bonus;
    /**
     * Screen position of each hole's drawing, which starts at y -40 above the screen and is moved
     * down during the slide-in.
     */
    private short[][] stage_bg_pos = new short[9][2];
    /**
     * Per hole drawing state read by drawSlotState: 1 moving in, 2 idle, 3 occupied, 4 just hit, 5
     * popping in, 6 playing the miss animation.
     */
    private byte[] stage_bg_frame = new byte[9];
    /**
     * For each hole, the index of the mole record waiting in it, or 99 when the hole is empty.
     */
    private byte[] slot_id = new byte[9];
    /**
     * Number of flight steps a mole takes to reach its hole, and also the divisor that turns the
     * flight distance into a speed per step.
     */
    private short speed;
    private int frame;
    /**
     * State of the animation drawn by drawIntro: 0 opening, 1 the short run after each wave
     * launch, 2 resting.
     */
    private byte stage_state;
    /**
     * Cell counter within the current stage_state animation; it is reset to 0 whenever that
     * machine reaches state 2.
     */
    private short sub_frame;
    /**
     * Random roll from 0 to 9 that decides how many moles a wave launches.
     */
    private byte num;
    private boolean intro_done;
    /**
     * Set when a phase begins, so the next draw plays that phase's sound once and then clears it.
     */
    private boolean sound_pending = false;
    /**
     * Pixel positions the moles fly to and wait at. draw rebuilds this array for the current board
     * at every wave.
     */
    private short[][] holes;
    private Random rand;
    /**
     * Per hole cell counter for the pop-in (state 5) and miss (state 6) animations.
     */
    private byte[] frame_hole = new byte[9];
    /**
     * Moment the play screen was entered; the countdown is measured from it, so loading time is
     * not counted.
     */
    private long start_time;
    private long elapsed;
    private int minute;
    private int second;
    /**
     * Round length in seconds; paint takes it from a table in mode 1.
     */
    private int total_time = 120;
    /**
     * Set once the countdown reaches zero. It stops the game logic in draw and the hits in
     * handleKey.
     */
    private boolean timed_out = false;
    /**
     * Frames drawn since time ran out; the result screen follows on the twentieth.
     */
    private int finishFrames;
    // positions and speeds are fixed point values shifted by 10 bits
    private int[][] lp_dest_pos = new int[10][2];
    /**
     * lp_dest_pos holds each record's current position rather than a target, and lp_speed is the
     * fixed point distance that updateSlot subtracts from it on each flight step.
     */
    private int[][] lp_speed = new int[10][2];
    /**
     * Hole index of each of the ten mole records.
     */
    private byte[] lp_hole = new byte[10];
    /**
     * Record state: 0 idle, 1 flying to its hole, 2 waiting in it, 3 hit and flying off.
     */
    private byte[] lp_state = new byte[10];
    /**
     * Flight steps taken so far while in state 1.
     */
    private short[] lp_step = new short[10];
    /**
     * Ticks left to wait in state 2. The value is set to newlp_frame on a miss and on every frame
     * of the fly-off.
     */
    private short[] lp_timer = new short[10];
    /**
     * Pixels added downwards on each fly-off frame; it grows by one each frame, so the path curves
     * back down.
     */
    private short[] lp_fall = new short[10];
    /**
     * Next record a launch will use; it wraps from 9 back to 0, so launches cycle through the ten
     * records in order.
     */
    private short newlp_hole_id;
    /**
     * Ticks a mole waits in its hole: 20, then 15 and 10 on the later boards.
     */
    private byte newlp_frame;

    /**
     * Only stores the owner and a random source; all round state is set by paint when game.frame
     * is 0.
     */
    public MoleGame(MainCanvas game) {
        this.rand = new Random();
        this.game = game;
    }

    /**
     * Drives the loading screen. On game.frame 0 it resets the round and loads the images. On
     * reaching frame 4 it switches the owner to screen 5 and starts the clock. Because game.frame
     * is set to 0 there and then incremented at the end, the first draw call sees game.frame 1,
     * which the slide-in code relies on to place the holes' x positions.
     */
    public final void paint(Graphics g) {
        if (game.frame == 0) {
        	if (game.renderer.mode == 1) {
        		// Mode 1 indexes this table by the slot's stage count, so that count must lie
        		// between 0 and 5; a count of 2, for example, gives an 80 second round.
        		total_time = new byte[]{30, 40, 80, 100, 120, 120}[game.stageCounts[game.renderer.slot]];
        	} else {
        		total_time = 120;
        	}
			finishFrames = 0;
            bonus = 0;
            timed_out = false;
            // Every round starts on the two hole board with the slowest waves and the longest
            // waits.
            stage = 2;
            misses = 0;
            score = 0;
            wavePeriod = 30;
            newlp_frame = 20;
            frame = 0;
            finished = false;
            speed = 5;
            newlp_hole_id = 0;
            stage_state = 0;
            // Makes the first draw play the slide-in sound.
            sound_pending = true;
            intro_done = false;
            sub_frame = 0;
            num = 0;
            for (int i_ = 0; i_ < 9; i_++) {
                done[i_] = 0;
                // All nine holes start empty, so no key can hit anything before a mole arrives.
                slot_id[i_] = 99;
                stage_bg_pos[i_][0] = 0;
                // Holes start 40 pixels above the top of the screen and slide down from there.
                stage_bg_pos[i_][1] = -40;
                frame_hole[i_] = 0;
            }
            for (int i_ = 0; i_ < 10; i_++) {
                lp_fall[i_] = 0;
                lp_dest_pos[i_][0] = -50;
                lp_dest_pos[i_][1] = 0;
                lp_step[i_] = 0;
                lp_state[i_] = 0;
                // Every record starts idle with a full wait timer; a launch does not set the timer
                // itself.
                lp_timer[i_] = newlp_frame;
            }
            // A new array on each round start, so every image is loaded again whenever a round
            // begins.
            images = new Image[imageCount];
            for (int i = 0; i < imageCount; ++i) {
	            if (images[i] == null) {
	                images[i] = MenuScreen.loadImage(3, i);
	            }
            }
        } else if (game.frame != 1) {
            // Frames 1 to 3 only show the loading picture, and play begins at frame 4.
            if (game.frame >= 4) {
                game.frame = 0;
                game.setScreen((byte) 5);
                start_time = System.currentTimeMillis();
            }
        }
        drawBackground(g);

        // Anchor 17 is TOP | HCENTER, so the picture is centred horizontally on x 120.
        drawSprite(g, images[11], 120, 100, 17);
        game.frame++;
    }

    private static void drawSprite(Graphics g, Image img, int x, int y, int anchor) {
        g.drawImage(img, x, y, anchor);
    }

    /**
     * Per frame body of the play screen. While time remains it draws the top animation, then
     * either advances the hole slide-in or, once finished, launches waves and updates and draws
     * the moles row by row. After that it draws the score and the countdown. Once time is up it
     * holds a frozen picture for 19 frames before leaving the screen.
     */
    public final void draw(Graphics g) {
        drawBackground(g);
        if (!timed_out) {
            drawIntro(g);
            if (finished) {
                // Each board has its own sound, played once as soon as its holes are all in place.
                if (sound_pending) {
                    if (stage == 2) {
                        game.playSound(13, true);
                    } else if (stage == 5) {
                        game.playSound(14, true);
                    } else if (stage == 9) {
                        game.playSound(15, true);
                    }
                    sound_pending = false;
                }
                Graphics g2 = g;
                // A wave is launched once every wavePeriod frames, when the remainder is 10.
                // wavePeriod must stay above 10, or the remainder never reaches 10 and nothing is
                // launched.
                // game.frame is zeroed when the holes finish appearing, so the first wave comes 10
                // frames later.
                if (game.frame % wavePeriod == 10) {
                    // roll how many moles are launched this time
                    num = (byte) (Math.abs(rand.nextInt()) % 10);
                    // The board's layout is rebuilt at every wave, which also replaces the -50
                    // positions written into the old array on a board change.
                    if (stage == 2) {
                        holes = new short[][]{{35, 143}, {151, 143}};
                    } else if (stage == 5) {
                        holes = new short[][]{{38, 105}, {93, 105}, {150, 105}, {35, 143}, {93, 143}};
                    } else if (stage == 9) {
                        holes = new short[][]{{38, 105}, {93, 105}, {150, 105}, {35, 143}, {93, 143}, {152, 143}, {32, 181}, {93, 181}, {155, 181}};
                    }
                    // Each launched mole takes the next record in the ring and starts at fixed
                    // point (64512, 13312), which is pixel (63, 13). Its speed per step is (start
                    // - hole) / speed. For hole 0 of the two hole board at (35, 143): x speed
                    // (64512 - 35840) / 5 = 5734 and y speed (13312 - 146432) / 5 = -26624, so
                    // after five steps it sits at pixel (35, 143).
                    if (stage == 2) {
                        // Two hole board: rolls 0 to 7 (eight in ten) launch one mole at a random
                        // hole, and rolls 8 and 9 launch one mole at each hole.
                        if (num < 8) {
                            lp_hole[newlp_hole_id] = (byte) (Math.abs(rand.nextInt()) % stage);
                            // Restarts the top animation in its short after-wave form.
                            stage_state = 1;
                            lp_state[newlp_hole_id] = 1;
                            lp_dest_pos[newlp_hole_id][0] = 64512;
                            lp_dest_pos[newlp_hole_id][1] = 13312;
                            if ((lp_dest_pos[newlp_hole_id][0] - (holes[lp_hole[newlp_hole_id]][0] << 10)) > 0) {
                                lp_speed[newlp_hole_id][0] = ((lp_dest_pos[newlp_hole_id][0] - (holes[lp_hole[newlp_hole_id]][0] << 10)) / speed);
                            } else {
                                lp_speed[newlp_hole_id][0] = ((lp_dest_pos[newlp_hole_id][0] - (holes[lp_hole[newlp_hole_id]][0] << 10)) / speed);
                            }
                            lp_speed[newlp_hole_id][1] = ((lp_dest_pos[newlp_hole_id][1] - (holes[lp_hole[newlp_hole_id]][1] << 10)) / speed);
                            lp_step[newlp_hole_id] = 0;
                            // Advance the ring, wrapping from 9 back to 0; the next launch reuses
                            // that record whatever state it is in.
                            newlp_hole_id++;
                            if (newlp_hole_id > 9) {
                                newlp_hole_id = 0;
                            }
                        } else if (num < 10) {
                            for (int i = 0; i < 2; i++) {
                                lp_hole[newlp_hole_id] = (byte) i;
                                stage_state = 1;
                                lp_state[newlp_hole_id] = 1;
                                lp_dest_pos[newlp_hole_id][0] = 64512;
                                lp_dest_pos[newlp_hole_id][1] = 13312;
                                if ((lp_dest_pos[newlp_hole_id][0] - (holes[lp_hole[newlp_hole_id]][0] << 10)) > 0) {
                                    lp_speed[newlp_hole_id][0] = ((lp_dest_pos[newlp_hole_id][0] - (holes[lp_hole[newlp_hole_id]][0] << 10)) / speed);
                                } else {
                                    lp_speed[newlp_hole_id][0] = ((lp_dest_pos[newlp_hole_id][0] - (holes[lp_hole[newlp_hole_id]][0] << 10)) / speed);
                                }
                                lp_speed[newlp_hole_id][1] = ((lp_dest_pos[newlp_hole_id][1] - (holes[lp_hole[newlp_hole_id]][1] << 10)) / speed);
                                lp_step[newlp_hole_id] = 0;
                                newlp_hole_id++;
                                if (newlp_hole_id > 9) {
                                    newlp_hole_id = 0;
                                }
                            }
                        }
                    } else if (stage == 5) {
                        // Five hole board: rolls 0 to 4 launch one mole, 5 to 8 launch two at one
                        // of the ten hole pairs, and 9 launches three at one of the ten triples.
                        if (num < 5) {
                            lp_hole[newlp_hole_id] = (byte) (Math.abs(rand.nextInt()) % stage);
                            stage_state = 1;
                            lp_state[newlp_hole_id] = 1;
                            lp_dest_pos[newlp_hole_id][0] = 64512;
                            lp_dest_pos[newlp_hole_id][1] = 13312;
                            if ((lp_dest_pos[newlp_hole_id][0] - (holes[lp_hole[newlp_hole_id]][0] << 10)) > 0) {
                                lp_speed[newlp_hole_id][0] = ((lp_dest_pos[newlp_hole_id][0] - (holes[lp_hole[newlp_hole_id]][0] << 10)) / speed);
                            } else {
                                lp_speed[newlp_hole_id][0] = ((lp_dest_pos[newlp_hole_id][0] - (holes[lp_hole[newlp_hole_id]][0] << 10)) / speed);
                            }
                            lp_speed[newlp_hole_id][1] = ((lp_dest_pos[newlp_hole_id][1] - (holes[lp_hole[newlp_hole_id]][1] << 10)) / speed);
                            lp_step[newlp_hole_id] = 0;
                            newlp_hole_id++;
                            if (newlp_hole_id > 9) {
                                newlp_hole_id = 0;
                            }
                        } else if (num < 9) {
                            byte[][] data = new byte[][]{{0, 1}, {0, 2}, {0, 3}, {0, 4}, {1, 2}, {1, 3}, {1, 4}, {2, 3}, {2, 4}, {3, 4}};
                            int idx = Math.abs(rand.nextInt()) % data.length;
                            for (int i = 0; i < 2; i++) {
                                lp_hole[newlp_hole_id] = data[idx][i];
                                stage_state = 1;
                                lp_state[newlp_hole_id] = 1;
                                lp_dest_pos[newlp_hole_id][0] = 64512;
                                lp_dest_pos[newlp_hole_id][1] = 13312;
                                if ((lp_dest_pos[newlp_hole_id][0] - (holes[lp_hole[newlp_hole_id]][0] << 10)) > 0) {
                                    lp_speed[newlp_hole_id][0] = ((lp_dest_pos[newlp_hole_id][0] - (holes[lp_hole[newlp_hole_id]][0] << 10)) / speed);
                                } else {
                                    lp_speed[newlp_hole_id][0] = ((lp_dest_pos[newlp_hole_id][0] - (holes[lp_hole[newlp_hole_id]][0] << 10)) / speed);
                                }
                                lp_speed[newlp_hole_id][1] = ((lp_dest_pos[newlp_hole_id][1] - (holes[lp_hole[newlp_hole_id]][1] << 10)) / speed);
                                lp_step[newlp_hole_id] = 0;
                                newlp_hole_id++;
                                if (newlp_hole_id > 9) {
                                    newlp_hole_id = 0;
                                }
                            }
                        } else if (num < 10) {
                            byte[][] arr_ = new byte[][]{{0, 1, 2}, {0, 1, 3}, {0, 1, 4}, {0, 2, 3}, {0, 2, 4}, {0, 3, 4}, {1, 2, 3}, {1, 2, 4}, {1, 3, 4}, {2, 3, 4}};
                            int idx = Math.abs(rand.nextInt()) % arr_.length;
                            for (int i = 0; i < 3; i++) {
                                lp_hole[newlp_hole_id] = arr_[idx][i];
                                stage_state = 1;
                                lp_state[newlp_hole_id] = 1;
                                lp_dest_pos[newlp_hole_id][0] = 64512;
                                lp_dest_pos[newlp_hole_id][1] = 13312;
                                if ((lp_dest_pos[newlp_hole_id][0] - (holes[lp_hole[newlp_hole_id]][0] << 10)) > 0) {
                                    lp_speed[newlp_hole_id][0] = ((lp_dest_pos[newlp_hole_id][0] - (holes[lp_hole[newlp_hole_id]][0] << 10)) / speed);
                                } else {
                                    lp_speed[newlp_hole_id][0] = ((lp_dest_pos[newlp_hole_id][0] - (holes[lp_hole[newlp_hole_id]][0] << 10)) / speed);
                                }
                                lp_speed[newlp_hole_id][1] = ((lp_dest_pos[newlp_hole_id][1] - (holes[lp_hole[newlp_hole_id]][1] << 10)) / speed);
                                lp_step[newlp_hole_id] = 0;
                                newlp_hole_id++;
                                if (newlp_hole_id > 9) {
                                    newlp_hole_id = 0;
                                }
                            }
                        }
                    } else if (stage == 9) {
                        // Nine hole board: roll 0 or 1 launches one mole at any hole, 2 to 4 a
                        // pair and 5 or 6 a triple, both taken from holes 0 to 4 only. Rolls 7, 8
                        // and 9 launch four, five and six moles, each set picked at random from
                        // its table.
                        if (num < 2) {
                            lp_hole[newlp_hole_id] = (byte) (Math.abs(rand.nextInt()) % stage);
                            stage_state = 1;
                            lp_state[newlp_hole_id] = 1;
                            lp_dest_pos[newlp_hole_id][0] = 64512;
                            lp_dest_pos[newlp_hole_id][1] = 13312;
                            if ((lp_dest_pos[newlp_hole_id][0] - (holes[lp_hole[newlp_hole_id]][0] << 10)) > 0) {
                                lp_speed[newlp_hole_id][0] = ((lp_dest_pos[newlp_hole_id][0] - (holes[lp_hole[newlp_hole_id]][0] << 10)) / speed);
                            } else {
                                lp_speed[newlp_hole_id][0] = ((lp_dest_pos[newlp_hole_id][0] - (holes[lp_hole[newlp_hole_id]][0] << 10)) / speed);
                            }
                            lp_speed[newlp_hole_id][1] = ((lp_dest_pos[newlp_hole_id][1] - (holes[lp_hole[newlp_hole_id]][1] << 10)) / speed);
                            lp_step[newlp_hole_id] = 0;
                            newlp_hole_id++;
                            if (newlp_hole_id > 9) {
                                newlp_hole_id = 0;
                            }
                        } else if (num < 5) {
                            byte[][] data = new byte[][]{{0, 1}, {0, 2}, {0, 3}, {0, 4}, {1, 2}, {1, 3}, {1, 4}, {2, 3}, {2, 4}, {3, 4}};
                            int idx = Math.abs(rand.nextInt()) % data.length;
                            for (int i = 0; i < 2; i++) {
                                lp_hole[newlp_hole_id] = data[idx][i];
                                stage_state = 1;
                                lp_state[newlp_hole_id] = 1;
                                lp_dest_pos[newlp_hole_id][0] = 64512;
                                lp_dest_pos[newlp_hole_id][1] = 13312;
                                if ((lp_dest_pos[newlp_hole_id][0] - (holes[lp_hole[newlp_hole_id]][0] << 10)) > 0) {
                                    lp_speed[newlp_hole_id][0] = ((lp_dest_pos[newlp_hole_id][0] - (holes[lp_hole[newlp_hole_id]][0] << 10)) / speed);
                                } else {
                                    lp_speed[newlp_hole_id][0] = ((lp_dest_pos[newlp_hole_id][0] - (holes[lp_hole[newlp_hole_id]][0] << 10)) / speed);
                                }
                                lp_speed[newlp_hole_id][1] = ((lp_dest_pos[newlp_hole_id][1] - (holes[lp_hole[newlp_hole_id]][1] << 10)) / speed);
                                lp_step[newlp_hole_id] = 0;
                                newlp_hole_id++;
                                if (newlp_hole_id > 9) {
                                    newlp_hole_id = 0;
                                }
                            }
                        } else if (num < 7) {
                            byte[][] arr_ = new byte[][]{{0, 1, 2}, {0, 1, 3}, {0, 1, 4}, {0, 2, 3}, {0, 2, 4}, {0, 3, 4}, {1, 2, 3}, {1, 2, 4}, {1, 3, 4}, {2, 3, 4}};
                            int idx = Math.abs(rand.nextInt()) % arr_.length;
                            for (int i = 0; i < 3; i++) {
                                lp_hole[newlp_hole_id] = arr_[idx][i];
                                stage_state = 1;
                                lp_state[newlp_hole_id] = 1;
                                lp_dest_pos[newlp_hole_id][0] = 64512;
                                lp_dest_pos[newlp_hole_id][1] = 13312;
                                if ((lp_dest_pos[newlp_hole_id][0] - (holes[lp_hole[newlp_hole_id]][0] << 10)) > 0) {
                                    lp_speed[newlp_hole_id][0] = ((lp_dest_pos[newlp_hole_id][0] - (holes[lp_hole[newlp_hole_id]][0] << 10)) / speed);
                                } else {
                                    lp_speed[newlp_hole_id][0] = ((lp_dest_pos[newlp_hole_id][0] - (holes[lp_hole[newlp_hole_id]][0] << 10)) / speed);
                                }
                                lp_speed[newlp_hole_id][1] = ((lp_dest_pos[newlp_hole_id][1] - (holes[lp_hole[newlp_hole_id]][1] << 10)) / speed);
                                lp_step[newlp_hole_id] = 0;
                                newlp_hole_id++;
                                if (newlp_hole_id > 9) {
                                    newlp_hole_id = 0;
                                }
                            }
                        } else if (num < 8) {
                            // Each of the 21 sets of four begins with three consecutive holes, so
                            // a four-mole wave always covers a run of three.
                            byte[][] arr_ = new byte[][]{{0, 1, 2, 3}, {0, 1, 2, 4}, {0, 1, 2, 5}, {0, 1, 2, 6}, {0, 1, 2, 7}, {0, 1, 2, 8}, {1, 2, 3, 4}, {1, 2, 3, 5}, {1, 2, 3, 6}, {1, 2, 3, 7}, {1, 2, 3, 8}, {2, 3, 4, 5}, {2, 3, 4, 6}, {2, 3, 4, 7}, {2, 3, 4, 8}, {3, 4, 5, 6}, {3, 4, 5, 7}, {3, 4, 5, 8}, {4, 5, 6, 7}, {4, 5, 6, 8}, {5, 6, 7, 8}};
                            int idx = Math.abs(rand.nextInt()) % arr_.length;
                            for (int i = 0; i < 4; i++) {
                                lp_hole[newlp_hole_id] = arr_[idx][i];
                                stage_state = 1;
                                lp_state[newlp_hole_id] = 1;
                                lp_dest_pos[newlp_hole_id][0] = 64512;
                                lp_dest_pos[newlp_hole_id][1] = 13312;
                                if ((lp_dest_pos[newlp_hole_id][0] - (holes[lp_hole[newlp_hole_id]][0] << 10)) > 0) {
                                    lp_speed[newlp_hole_id][0] = ((lp_dest_pos[newlp_hole_id][0] - (holes[lp_hole[newlp_hole_id]][0] << 10)) / speed);
                                } else {
                                    lp_speed[newlp_hole_id][0] = ((lp_dest_pos[newlp_hole_id][0] - (holes[lp_hole[newlp_hole_id]][0] << 10)) / speed);
                                }
                                lp_speed[newlp_hole_id][1] = ((lp_dest_pos[newlp_hole_id][1] - (holes[lp_hole[newlp_hole_id]][1] << 10)) / speed);
                                lp_step[newlp_hole_id] = 0;
                                newlp_hole_id++;
                                if (newlp_hole_id > 9) {
                                    newlp_hole_id = 0;
                                }
                            }
                        } else if (num < 9) {
                            // Each of the 15 sets of five begins with four consecutive holes.
                            byte[][] arr_ = new byte[][]{{0, 1, 2, 3, 4}, {0, 1, 2, 3, 5}, {0, 1, 2, 3, 6}, {0, 1, 2, 3, 7}, {0, 1, 2, 3, 8}, {1, 2, 3, 4, 5}, {1, 2, 3, 4, 6}, {1, 2, 3, 4, 7}, {1, 2, 3, 4, 8}, {2, 3, 4, 5, 6}, {2, 3, 4, 5, 7}, {2, 3, 4, 5, 8}, {3, 4, 5, 6, 7}, {3, 4, 5, 6, 8}, {4, 5, 6, 7, 8}};
                            int idx = Math.abs(rand.nextInt()) % arr_.length;
                            for (int i = 0; i < 5; i++) {
                                lp_hole[newlp_hole_id] = arr_[idx][i];
                                stage_state = 1;
                                lp_state[newlp_hole_id] = 1;
                                lp_dest_pos[newlp_hole_id][0] = 64512;
                                lp_dest_pos[newlp_hole_id][1] = 13312;
                                if ((lp_dest_pos[newlp_hole_id][0] - (holes[lp_hole[newlp_hole_id]][0] << 10)) > 0) {
                                    lp_speed[newlp_hole_id][0] = ((lp_dest_pos[newlp_hole_id][0] - (holes[lp_hole[newlp_hole_id]][0] << 10)) / speed);
                                } else {
                                    lp_speed[newlp_hole_id][0] = ((lp_dest_pos[newlp_hole_id][0] - (holes[lp_hole[newlp_hole_id]][0] << 10)) / speed);
                                }
                                lp_speed[newlp_hole_id][1] = ((lp_dest_pos[newlp_hole_id][1] - (holes[lp_hole[newlp_hole_id]][1] << 10)) / speed);
                                lp_step[newlp_hole_id] = 0;
                                newlp_hole_id++;
                                if (newlp_hole_id > 9) {
                                    newlp_hole_id = 0;
                                }
                            }
                        } else if (num < 10) {
                            // Each of the 10 sets of six begins with five consecutive holes.
                            byte[][] arr_ = new byte[][]{{0, 1, 2, 3, 4, 5}, {0, 1, 2, 3, 4, 6}, {0, 1, 2, 3, 4, 7}, {0, 1, 2, 3, 4, 8}, {1, 2, 3, 4, 5, 6}, {1, 2, 3, 4, 5, 7}, {1, 2, 3, 4, 5, 8}, {2, 3, 4, 5, 6, 7}, {2, 3, 4, 5, 6, 8}, {3, 4, 5, 6, 7, 8}};
                            int idx = Math.abs(rand.nextInt()) % arr_.length;
                            for (int i = 0; i < 6; i++) {
                                lp_hole[newlp_hole_id] = arr_[idx][i];
                                stage_state = 1;
                                lp_state[newlp_hole_id] = 1;
                                lp_dest_pos[newlp_hole_id][0] = 64512;
                                lp_dest_pos[newlp_hole_id][1] = 13312;
                                if ((lp_dest_pos[newlp_hole_id][0] - (holes[lp_hole[newlp_hole_id]][0] << 10)) > 0) {
                                    lp_speed[newlp_hole_id][0] = ((lp_dest_pos[newlp_hole_id][0] - (holes[lp_hole[newlp_hole_id]][0] << 10)) / speed);
                                } else {
                                    lp_speed[newlp_hole_id][0] = ((lp_dest_pos[newlp_hole_id][0] - (holes[lp_hole[newlp_hole_id]][0] << 10)) / speed);
                                }
                                lp_speed[newlp_hole_id][1] = ((lp_dest_pos[newlp_hole_id][1] - (holes[lp_hole[newlp_hole_id]][1] << 10)) / speed);
                                lp_step[newlp_hole_id] = 0;
                                newlp_hole_id++;
                                if (newlp_hole_id > 9) {
                                    newlp_hole_id = 0;
                                }
                            }
                        }
                    }
                }
                // On the two hole board every record is updated first, and then both holes are
                // drawn over them.
                if (stage == 2) {
                    for (int i = 0; i < 10; i++) {
                        updateSlot(g2, i);
                    }
                    for (int i = 0; i < stage; i++) {
                        drawSlot(g2, i);
                    }
                } else if (stage == 5) {
                    // Larger boards are drawn one row at a time, top row first. A row's moles are
                    // updated and drawn, then that row's holes, so each row's holes cover its own
                    // moles and lower rows overdraw upper ones. The rows are holes 0 to 2, then 3
                    // to 4 here, or 3 to 5 and 6 to 8 on the nine hole board.
                    for (int i = 0; i < 10; i++) {
                        if (lp_hole[i] < 3) {
                            updateSlot(g2, i);
                        }
                    }
                    for (int i = 0; i < 3; i++) {
                        drawSlot(g2, i);
                    }
                    for (int i = 0; i < 10; i++) {
                        if (lp_hole[i] > 2 && lp_hole[i] < 5) {
                            updateSlot(g2, i);
                        }
                    }
                    for (int i = 3; i < 5; i++) {
                        drawSlot(g2, i);
                    }
                } else if (stage == 9) {
                    for (int i = 0; i < 10; i++) {
                        if (lp_hole[i] < 3) {
                            updateSlot(g2, i);
                        }
                    }
                    for (int i = 0; i < 3; i++) {
                        drawSlot(g2, i);
                    }
                    for (int i = 0; i < 10; i++) {
                        if (lp_hole[i] > 2 && lp_hole[i] < 6) {
                            updateSlot(g2, i);
                        }
                    }
                    for (int i = 3; i < 6; i++) {
                        drawSlot(g2, i);
                    }
                    for (int i = 0; i < 10; i++) {
                        if (lp_hole[i] > 5 && lp_hole[i] < 9) {
                            updateSlot(g2, i);
                        }
                    }
                    for (int i = 6; i < 9; i++) {
                        drawSlot(g2, i);
                    }
                }
            } else {
                // Slide-in phase. It plays sound 12 once and moves each hole down until it lands;
                // the pop-in animation in drawSlotState then marks the hole done.
                if (sound_pending) {
                    game.playSound(12, false);
                    sound_pending = false;
                }
                Graphics g2 = g;
                if (stage == 2) {
                    short[][] arr_ = new short[][]{{42, 166}, {158, 166}};
                    stage_bg_pos[0][0] = arr_[0][0];
                    stage_bg_pos[1][0] = arr_[1][0];
                    // Hole 0 starts after frame 2 and moves 20 pixels a frame: -40, -20, ..., 160.
                    // Since 160 is not below 146 it then snaps to 166 and starts its pop-in. Hole
                    // 1 starts after frame 6 and moves 30 pixels a frame.
                    if (game.frame > 2) {
                        if (stage_bg_pos[0][1] < (arr_[0][1] - 20)) {
                            stage_bg_pos[0][1] += 20;
                            stage_bg_frame[0] = 1;
                        } else {
                            stage_bg_pos[0][1] = arr_[0][1];
                            stage_bg_frame[0] = 5;
                        }
                    }
                    if (game.frame > 6) {
                        if (stage_bg_pos[1][1] < (arr_[1][1] - 30)) {
                            stage_bg_pos[1][1] += 30;
                            stage_bg_frame[1] = 1;
                        } else {
                            stage_bg_pos[1][1] = arr_[1][1];
                            stage_bg_frame[1] = 5;
                        }
                    }
                    for (int i = 0; i < 2; i++) {
                        drawSlot(g2, i);
                    }
                    // Play starts only when both holes have popped in. game.frame is rewound so
                    // wave timing counts from here, and frame_hole is cleared for the miss
                    // animation, which counts from 0.
                    if (done[0] == 1 && done[1] == 1) {
                        finished = true;
                        sound_pending = true;
                    } else {
                        finished = false;
                    }
                    if (finished) {
                        frame_hole[0] = 0;
                        frame_hole[1] = 0;
                        game.frame = 0;
                    }
                } else if (stage == 5) {
                    short[][] arr_ = new short[][]{{45, 128}, {100, 128}, {157, 128}, {42, 166}, {100, 166}};
                    // x positions are set on the first frame only. draw reaches this branch with
                    // game.frame 1 both after paint and after a board change, because both set the
                    // frame to 0 before an increment.
                    if (game.frame == 1) {
                        for (int i = 0; i < 5; i++) {
                            stage_bg_pos[i][0] = arr_[i][0];
                        }
                    }
                    for (int i = 0; i < 5; i++) {
                        // Holes start three frames apart: hole i moves once game.frame is above 2
                        // + 3i, so hole 4 starts after frame 14 here and hole 8 after frame 26 on
                        // the nine hole board.
                        if (game.frame > (2 + i * 3)) {
                            if (stage_bg_pos[i][1] < (arr_[i][1] - 20)) {
                                stage_bg_pos[i][1] += 20;
                                stage_bg_frame[i] = 1;
                            } else {
                                stage_bg_pos[i][1] = arr_[i][1];
                                stage_bg_frame[i] = 5;
                            }
                        }
                        drawSlot(g2, i);
                    }
                    if (done[0] == 1 && done[1] == 1 && done[2] == 1 && done[3] == 1 && done[4] == 1) {
                        finished = true;
                        sound_pending = true;
                    } else {
                        finished = false;
                    }
                    if (finished) {
                        game.frame = 0;
                        for (int i_ = 0; i_ < 5; i_++) {
                            frame_hole[i_] = 0;
                        }
                    }
                } else if (stage == 9) {
                    short[][] arr_ = new short[][]{{45, 128}, {100, 128}, {157, 128}, {42, 166}, {100, 166}, {161, 166}, {39, 207}, {100, 207}, {164, 207}};
                    if (game.frame == 1) {
                        for (int i = 0; i < 9; i++) {
                            stage_bg_pos[i][0] = arr_[i][0];
                        }
                    }
                    for (int i = 0; i < 9; i++) {
                        if (game.frame > (2 + i * 3)) {
                            if (stage_bg_pos[i][1] < (arr_[i][1] - 20)) {
                                stage_bg_pos[i][1] += 20;
                                stage_bg_frame[i] = 1;
                            } else {
                                stage_bg_pos[i][1] = arr_[i][1];
                                stage_bg_frame[i] = 5;
                            }
                        }
                        drawSlot(g2, i);
                    }
                    if (done[0] == 1 && done[1] == 1 && done[2] == 1 && done[3] == 1 && done[4] == 1 && done[5] == 1 && done[6] == 1 && done[7] == 1 && done[8] == 1) {
                        finished = true;
                        sound_pending = true;
                    } else {
                        finished = false;
                    }
                    if (finished) {
                        game.frame = 0;
                        for (int i_ = 0; i_ < 9; i_++) {
                            frame_hole[i_] = 0;
                        }
                    }
                }
            }
        }
        // Bottom strip: the score digits and, while time remains, the countdown.
        drawSprite(g, images[12], 11, 262, 20);
        game.renderer.drawScoreDigits(g, new StringBuffer().append(score).toString(), 54, 270);
        // Whole seconds since play began. With 120 seconds and 45 elapsed: minute = 75 / 60 = 1
        // and second = 120 - 60 - 45 = 15, shown as 01:15. At 121 elapsed, minute truncates to 0
        // and second is -1, so the check below still ends the round.
        elapsed = (System.currentTimeMillis() - start_time) / 1000L;
        int y = 270;
        int x = 149;
        minute = (int) (total_time - elapsed) / 60;
        second = (int) (total_time - minute * 60 - elapsed);
        if (minute <= 0 && second <= 0) {
            timed_out = true;
        } else {
            drawSprite(g, game.images[28], 142, 268, 20);
            drawSprite(g, game.images[28], 142, y + 4, 20);
            game.renderer.drawDigitString(g, formatTime(minute, second), x, y);
        }
        // After time is up the scene is frozen for 19 frames showing 00:00. The top animation and
        // the hole states are still drawn, but no mole is updated any more.
        if (timed_out) {
            finishFrames++;
            if (finishFrames < 20) {
                drawSprite(g, game.images[28], 142, 268, 20);
                drawSprite(g, game.images[28], 142, y + 4, 20);
                game.renderer.drawDigitString(g, formatTime(0, 0), x, y);
                drawIntro(g);
                for (int i = 0; i < stage; i++) {
                    drawSlotState(g, i);
                }
                game.renderer.drawSelectFrame(g);
            } else {
                // A negative bonus is raised to zero before the screen is left.
                if (bonus < 0) {
                    bonus = 0;
                }
                if (game.renderer.mode == 1) {
                    // Mode 1 scores 100 per hit minus 50 per miss (12 hits and 3 misses give
                    // 1050), stops the music and clears the game images before going to screen 22.
                    // Other modes go to screen 10.
                    game.stageScores[3] = (100 * score) - (50 * misses);
                    if (game.music != null) {
	                    game.music.stop();
	                }
                    game.renderer.clearGameImages();
                    game.setScreen((byte) 22);
                } else {
                	game.setScreen((byte) 10);
                }
            }
        }
        // Anchor 36 is BOTTOM | LEFT, so this image of the owner sits on the bottom edge at y 320.
        g.drawImage(game.images[52], 0, 320, 36);
        // game.frame stops advancing once time is up, which also freezes the wave timing.
        if (!timed_out) {
            game.frame++;
        }
    }

    /**
     * Draws the animation at the top of the play area as a state machine in stage_state. State 0
     * slides a strip down over five frames and then plays a 21 step cell sequence. State 1 plays
     * three cells after each wave launch, and state 2 rests on fixed cells. images[8] is drawn
     * behind it in states 1 and 2 and once the opening slide is over.
     */
    private void drawIntro(Graphics g) {
        if (stage_state != 0) {
            drawSprite(g, images[8], 120, 72, 17);
        }
        if (stage_state == 0) {
            if (!intro_done) {
                // The slide follows game.frame with y = -80 + 20 * frame: -60 on the first play
                // frame, up to 20 at frame 5.
                if (game.frame < 5) {
                    drawFrame(g, images[10], 0, 8, 0, 120, (-80 + game.frame * 20), 17);
                    return;
                } else {
                    intro_done = true;
                    drawFrame(g, images[10], 0, 8, 0, 120, (-80 + game.frame * 20), 17);
                    return;
                }
            } else {
                drawSprite(g, images[8], 120, 72, 17);
                // After the last of the 21 entries the animation rests in state 2 with sub_frame
                // back at 0.
                byte[] frames = {1, 2, 3, 4, 3, 5, 3, 6, 7, 6, 7, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6};
                drawFrame(g, images[10], frames[sub_frame], 8, 0, 120, 22, 17);
                if (sub_frame < frames.length - 1) {
                    sub_frame++;
                } else {
                    stage_state = 2;
                    sub_frame = 0;
                }
                return;
            }
        } else if (stage_state == 1) {
            // sub_frame counts up to 2, so the frames show cells 1, then 2, then cell 0 once the
            // state has become 2.
            if (sub_frame < 2) {
                sub_frame++;
            } else {
                stage_state = 2;
                
                sub_frame = 0;
            }
            drawFrame(g, images[2], sub_frame, 3, 0, 120, 22, 17);
            return;
        } else if (stage_state == 2) {
            drawFrame(g, images[2], 0, 3, 0, 120, 22, 17);
            drawFrame(g, images[3], 0, 2, 0, 70, 33, 20);
            return;
        }
    }

    // draws one frame of a horizontal strip of equally wide frames
    private static void drawFrame(Graphics g, Image img, int frame, int total, int startY, int x, int y, int anchor) {
        // Each cell is width / total pixels wide, rounded down; for a 90 pixel strip of 3 cells,
        // cell 2 starts at x 60 and is 30 pixels wide.
        int fw = img.getWidth() / total;
        int fh = img.getHeight();
        g.drawRegion(img, fw * frame, 0, fw, fh, 0, x, y, anchor);
    }

    /**
     * Advances one mole record by one frame and draws it. State 1 moves it by lp_speed for speed
     * steps and then places it in its hole. State 2 counts lp_timer down and, at zero, frees the
     * hole and counts a miss. State 3, entered from handleKey, flies it off to the right and
     * scores when it leaves the screen, which is also where the board grows. Idle records draw
     * nothing.
     */
    private void updateSlot(Graphics g, int index) {
        if (lp_state[index] == 1) {
            // flying towards its hole
            if (lp_step[index] < speed) {
                lp_dest_pos[index][0] -= lp_speed[index][0];
                lp_dest_pos[index][1] -= lp_speed[index][1];
                lp_step[index] = (short) ((int) lp_step[index] + 1);
            } else {
                // On arrival the record takes over its hole in slot_id, which is what allows
                // handleKey to hit it.
                lp_step[index] = 0;
                slot_id[lp_hole[index]] = (byte) index;
                lp_state[index] = 2;
                stage_bg_frame[lp_hole[index]] = 3;
            }
            // Position is shifted back from fixed point to pixels, with a second strip drawn 4
            // right and 5 down.
            drawFrame(g, images[3], 0, 2, 0, lp_dest_pos[index][0] >> 10, lp_dest_pos[index][1] >> 10, 20);
            drawFrame(g, images[6], 0, 3, 0, (lp_dest_pos[index][0] >> 10) + 4, (lp_dest_pos[index][1] >> 10) + 5, 20);
            return;
        } else if (lp_state[index] == 2) {
            // waiting in the hole until the timer runs out
            byte cur_p_frame = 0;
            byte cur_b_frame = 0;
            // Above 5 ticks the mole swaps cells every 4 ticks, from (timer % 8) / 4. In its last
            // 5 ticks it swaps every tick, so it flickers faster just before it leaves. Both
            // branches keep the hole drawn as occupied.
            if (lp_timer[index] > 5) {
                stage_bg_frame[lp_hole[index]] = 3;
                cur_p_frame = (byte) ((lp_timer[index] % 8) / 4);
                cur_b_frame = (byte) ((short) lp_timer[index] % 3);
                lp_timer[index] = (short) (lp_timer[index] - 1);
            } else if (lp_timer[index] > 0) {
                stage_bg_frame[lp_hole[index]] = 3;
                 cur_p_frame = (byte) (lp_timer[index] % 2);
                 cur_b_frame = (byte) ((short) lp_timer[index] % 3);
                 lp_timer[index] = (short) (lp_timer[index] - 1);
            } else if (lp_timer[index] <= 0) {
                lp_state[index] = 4;
                lp_dest_pos[index][0] = -50;
                lp_dest_pos[index][1] = 0;
                lp_step[index] = 0;
                lp_state[index] = 0;
                slot_id[lp_hole[index]] = 99;
                lp_timer[index] = newlp_frame;
                stage_bg_frame[lp_hole[index]] = 6;
                misses = misses + 1;
                bonus = ((10 * score) - (misses * 5));
            }
            drawFrame(g, images[3], cur_p_frame, 2, 0, holes[lp_hole[index]][0], holes[lp_hole[index]][1], 20);
            drawFrame(g, images[6], cur_b_frame, 3, 0, holes[lp_hole[index]][0] + 4, holes[lp_hole[index]][1] + 5, 20);
            return;
        } else if (lp_state[index] == 3) {
            // hit: flies off to the right
            lp_timer[index] = newlp_frame;
            // Once x reaches 250 pixels (256000) the mole is parked at 255 and counted. The score
            // rises here, when the mole leaves, not when the key is pressed.
            if (lp_dest_pos[index][0] < 256000) {
                lp_dest_pos[index][0] += 30720;
                lp_dest_pos[index][1] -= 10240;
                lp_dest_pos[index][1] += (int) lp_fall[index] << 10;
                lp_fall[index] = (short) (lp_fall[index] + 1);
            } else {
                lp_dest_pos[index][0] = 261120;
                lp_state[index] = 0;
                lp_fall[index] = 0;
                score++;
				// Score 5 moves to the five hole board and 50 to the nine hole board. Waves come
				// faster and moles wait less. game.frame is rewound and finished cleared so draw
				// slides the new holes in, and every record is parked idle at x -50 pixels, which
				// drops any mole still on screen.
				if (score == 5) {
					stage = 5;
					finished = false;
					sound_pending = true;
					game.frame = 0;
					wavePeriod = 20;
					newlp_frame = 15;
					// Only the holes of the new stage are reset, so they slide in again from y
					// -40, and empty: no key can hit a dropped mole.
					for (int i = 0; i < stage; i++) {
						stage_bg_pos[i][0] = 0;
						stage_bg_pos[i][1] = -40;
						done[i] = 0;
						slot_id[i] = 99;
					}
					for (int i = 0; i < 10; i++) {
						lp_dest_pos[i][0] = -51200;
						lp_dest_pos[i][1] = -51200;
						lp_step[i] = 0;
						lp_state[i] = 0;
						lp_timer[i] = newlp_frame;
					}
					// The old layout is moved off screen; the next wave builds a new array for the
					// new board.
					for (int i = 0; i < holes.length; i++) {
						holes[i][0] = -50;
						holes[i][1] = 0;
					}
				} else if (score == 50) {
					stage = 9;
					sound_pending = true;
					finished = false;
					game.frame = 0;
					wavePeriod = 15;
					newlp_frame = 10;
					for (int i = 0; i < stage; i++) {
						stage_bg_pos[i][0] = 0;
						stage_bg_pos[i][1] = -40;
						done[i] = 0;
						slot_id[i] = 99;
					}
					for (int i_ = 0; i_ < 10; i_++) {
						lp_dest_pos[i_][0] = -51200;
						lp_dest_pos[i_][1] = 0;
						lp_step[i_] = 0;
						lp_state[i_] = 0;
						lp_timer[i_] = newlp_frame;
					}
					for (int i = 0; i < holes.length; i++) {
						holes[i][0] = -50;
						holes[i][1] = 0;
					}
				}
				// Bonus follows every hit, so 5 hits and 2 misses give 40.
				bonus = ((10 * score) - (misses * 5));
            }
            drawFrame(g, images[3], 0, 2, 0, lp_dest_pos[index][0] >> 10, lp_dest_pos[index][1] >> 10, 20);
            drawFrame(g, images[6], 0, 3, 0, (lp_dest_pos[index][0] >> 10) + 4, (lp_dest_pos[index][1] >> 10) + 5, 20);
            return;
        } else {
            return;
        }
    }

    /**
     * Pads minutes and seconds to two digits each: (1, 5) gives 01:05, while values of 100 or more
     * keep all their digits.
     */
    private static String formatTime(int m, int s) {
        String str_m;
        String str_s;
        if (m < 10) {
            str_m = new StringBuffer().append("0").append(m).toString();
        } else {
            str_m = new StringBuffer().append(m).toString();
        }
        if (s < 10) {
            str_s = new StringBuffer().append("0").append(s).toString();
        } else {
            str_s = new StringBuffer().append(s).toString();
        }
        return new StringBuffer().append(str_m).append(":").append(str_s).toString();
    }

    /**
     * Draws a hole's back image, except while the hole is moving in, and then its current state on
     * top.
     */
    private void drawSlot(Graphics g, int index) {
        if (stage_bg_frame[index] != 1) {
            drawSprite(g, images[9], stage_bg_pos[index][0] + 8, stage_bg_pos[index][1] + 27, 20);
        }
        drawSlotState(g, index);
    }

    /**
     * Draws one hole according to stage_bg_frame and advances its one-shot animations. State 4
     * shows the pressed cell for a single frame and returns to 2. State 5 steps frame_hole through
     * 14 entries and then marks the hole done. State 6 plays the four miss cells and returns to 2.
     * The images[5] cell drawn on a hole is the hole's own index.
     */
    private void drawSlotState(Graphics g, int index) {
        if (stage_bg_frame[index] == 1) {
            drawSlotImage(g, images[4], 9, stage_bg_pos[index][0], stage_bg_pos[index][1], false, 0);
            return;
        } else if (stage_bg_frame[index] == 2) {
            drawSlotImage(g, images[1], 3, stage_bg_pos[index][0], stage_bg_pos[index][1], false, 0);
            drawSlotImage(g, images[5], 9, stage_bg_pos[index][0] + 13, stage_bg_pos[index][1] + 7, false, index);
            return;
        } else if (stage_bg_frame[index] == 3) {
            drawSlotImage(g, images[1], 3, stage_bg_pos[index][0], stage_bg_pos[index][1], false, 1);
            drawSlotImage(g, images[5], 9, stage_bg_pos[index][0] + 13, stage_bg_pos[index][1] + 7, false, index);
            return;
        } else if (stage_bg_frame[index] == 4) {
            drawSlotImage(g, images[1], 3, stage_bg_pos[index][0], stage_bg_pos[index][1], false, 2);
            drawSlotImage(g, images[5], 9, stage_bg_pos[index][0] + 13 + 1, stage_bg_pos[index][1] + 7 - 1, false, index);
            stage_bg_frame[index] = 2;
        } else if (stage_bg_frame[index] == 5) {
            // Cells 1 to 8 with pauses between them; the images[5] overlay appears once the cell
            // passes 6, which is the last four of the 14 frames.
            byte[] a_arr = new byte[]{1, 2, 3, 4, 5, 5, 5, 5, 6, 6, 7, 7, 8, 8};
            drawSlotImage(g, images[4], 9, stage_bg_pos[index][0], stage_bg_pos[index][1] - 5, false, a_arr[frame_hole[index]]);
            if (a_arr[frame_hole[index]] > 6) {
                drawSlotImage(g, images[5], 9, stage_bg_pos[index][0] + 13, stage_bg_pos[index][1] + 7, false, index);
            }
            if (frame_hole[index] < a_arr.length - 1) {
                frame_hole[index] = (byte) (frame_hole[index] + 1);
            } else {
                stage_bg_frame[index] = 2;
                done[index] = 1;
            }
            return;
        } else if (stage_bg_frame[index] == 6) {
            drawSlotImage(g, images[7], 4, stage_bg_pos[index][0] - 14, stage_bg_pos[index][1] - 13, false, frame_hole[index]);
            // frame_hole 0 to 3 shows each miss cell once, and is then reset so the next miss
            // starts again from cell 0.
            if (frame_hole[index] < 3) {
                frame_hole[index] = (byte) (frame_hole[index] + 1);
            } else {
                stage_bg_frame[index] = 2;
                frame_hole[index] = 0;
            }
            return;
        } else {
            return;
        }
    }

    /**
     * Passes straight to drawFrame with anchor 20, which is TOP | LEFT.
     */
    private void drawSlotImage(Graphics g, Image img, int count, int x, int y, boolean back, int frame) {
        drawFrame(g, img, frame, count, 0, x, y, 20);
    }

    private void drawBackground(Graphics g) {
        drawSprite(g, images[0], 0, 0, 20);
    }

    // number keys 1 to 9 hit the matching hole
    public final void handleKey(int key) {
        // Hits are taken only on the play screen (5) and only before time runs out.
        switch (game.screen) {
            case 5:
                if (!timed_out) {
                    // slot_id 99 means no mole is waiting, so a press on an empty hole does
                    // nothing.
                    if (key == Canvas.KEY_NUM1) {
                        // A hit hands the waiting record to state 3 in updateSlot and frees the
                        // hole at once, so a second press does nothing; the hole shows its pressed
                        // cell for one frame. On the two hole board only keys 1 and 2 can ever
                        // find a mole.
                        if (slot_id[0] != 99) {
                            lp_state[slot_id[0]] = 3;
                            slot_id[0] = 99;
                            stage_bg_frame[0] = 4;
                        }
                    } else if (key == Canvas.KEY_NUM2) {
                        if (slot_id[1] != 99) {
                            lp_state[slot_id[1]] = 3;
                            slot_id[1] = 99;
                            stage_bg_frame[1] = 4;
                        }
                    } else if (key == Canvas.KEY_NUM3) {
                        if (slot_id[2] != 99) {
                            lp_state[slot_id[2]] = 3;
                            slot_id[2] = 99;
                            stage_bg_frame[2] = 4;
                        }
                    } else if (key == Canvas.KEY_NUM4) {
                        if (slot_id[3] != 99) {
                            lp_state[slot_id[3]] = 3;
                            slot_id[3] = 99;
                            stage_bg_frame[3] = 4;
                        }
                    } else if (key == Canvas.KEY_NUM5) {
                        if (slot_id[4] != 99) {
                            lp_state[slot_id[4]] = 3;
                            slot_id[4] = 99;
                            stage_bg_frame[4] = 4;
                        }
                    } else if (key == Canvas.KEY_NUM6) {
                        if (slot_id[5] != 99) {
                            lp_state[slot_id[5]] = 3;
                            slot_id[5] = 99;
                            stage_bg_frame[5] = 4;
                        }
                    } else if (key == Canvas.KEY_NUM7) {
                        if (slot_id[6] != 99) {
                            lp_state[slot_id[6]] = 3;
                            slot_id[6] = 99;
                            stage_bg_frame[6] = 4;
                        }
                    } else if (key == Canvas.KEY_NUM8) {
                        if (slot_id[7] != 99) {
                            lp_state[slot_id[7]] = 3;
                            slot_id[7] = 99;
                            stage_bg_frame[7] = 4;
                        }
                    } else if (key == Canvas.KEY_NUM9) {
                        if (slot_id[8] != 99) {
                            lp_state[slot_id[8]] = 3;
                            slot_id[8] = 99;
                            stage_bg_frame[8] = 4;
                        }
                    }
                }
                break;
            default:
                break;
        }
    }
}
