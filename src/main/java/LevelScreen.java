/*
 * Runs one counting round: a level file is chosen and parsed into walking tiles, the tiles are
 * animated until every one finishes, and then a four-option quiz asks how many tiles of type 0 or
 * 2 took part. paint drives the setup by the shared game.frame counter. Frame 1 loads the file,
 * builds game.tiles and loads images, frame 2 builds the options, and frame 10 switches to screen
 * 5. drawPlaying moves to screen 6 once all tiles report done, and on that screen onKey and
 * checkAnswer score the choice. drawQuiz then advances the level or ends the run, and each screen
 * change resets game.frame so the next phase counts from zero.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LevelScreen {
	/**
	 * Canvas that owns the frame counter, tile array, sounds and screen switching that every
	 * method here reads or changes.
	 */
	public MainCanvas game;
	public Image[] images;
	public int imageCount = 19;
	
	/**
	 * 1-based slot (1 to 4) in options that holds answer; checkAnswer compares chosenOption with
	 * it.
	 */
	private int correctOption;
	/**
	 * Count of type 0 and type 2 tiles, built up by generateChoices.
	 */
	private int answer;
	private int activeSum;
	/**
	 * Set by checkAnswer and read by drawQuiz to pick which star effect to draw.
	 */
	private boolean answeredRight = false;

	/**
	 * Shown in the title and as "level/target"; drawQuiz raises it after every answer, right or
	 * wrong.
	 */
	public int level = 1;

	/**
	 * Counts right answers; it picks the file group in paint and indexes the prize table in
	 * drawQuiz, so it must stay at 10 or below there.
	 */
	public int stage = 0;

	/**
	 * 99 means no option chosen yet; 1 to 4 are chosen options.
	 */
	private short chosenOption = 99;
	private Random random = new Random();

	private int[] options = new int[4];
	
	/**
	 * Frame (0 or 1) of images[18]; type 1 tiles switch it while on animation frames 4 and 5.
	 */
	public byte mode;
	
	private byte fileGroup = 1;
	private int fileNumber = 0;
	
	public int score;

	public LevelScreen(MainCanvas m) {
		game = m;
		fileGroup = 1;
	}

	/**
	 * Only level, stage, score and the choice are cleared; images, options and tiles are rebuilt
	 * by the next frame-1 load.
	 */
	public final void reset() {
		level = 1;
		stage = 0;
		score = 0;
		chosenOption = 99;
		
	}

	/**
	 * Does one step of setup for each value of game.frame, then draws the title card and advances
	 * the frame.
	 */
	public final void paint(Graphics g) {
		if (game.frame == 1) {
			// In mode 1, while stageCounts for the current slot is below 4, the file group follows
			// stage; after that it follows level. For example, stage 5 gives group 3 with a file
			// number from 1 to 12.
			if (game.renderer.mode == 1) {
				if (game.stageCounts[game.renderer.slot] < 4) {
					if (stage < 3) {
						// This gives fileNumber from 8 to 17; the "% 12 + 1" branches give 1 to 12
						// and the "% 10 + 1" branches give 1 to 10.
						fileNumber = Math.abs(random.nextInt()) % 10 + 8;
						fileGroup = 1;
					} else if (stage < 5) {
						fileNumber = Math.abs(random.nextInt()) % 12 + 1;
						fileGroup = 2;
					} else if (stage < 7) {
						fileNumber = Math.abs(random.nextInt()) % 12 + 1;
						fileGroup = 3;
					} else if (stage < 9) {
						fileNumber = Math.abs(random.nextInt()) % 10 + 1;
						fileGroup = 4;
					} else {
						fileNumber = Math.abs(random.nextInt()) % 10 + 1;
						fileGroup = 5;
					}	
				}else if(level<5){
					fileNumber = Math.abs(random.nextInt()) % 12 + 1;
					fileGroup = 2;
				}else if(level<7){
					fileNumber = Math.abs(random.nextInt()) % 12 + 1;
					fileGroup = 3;
				}else if(level<9){
					fileNumber = Math.abs(random.nextInt()) % 10 + 1;
					fileGroup = 4;
				}else{
					fileNumber = Math.abs(random.nextInt()) % 10 + 1;
					fileGroup = 5;
				}
			}else{
				// Stage 0 uses group 1 files 1 to 7, which are apart from the 8 to 17 used for
				// stages 1 and 2.
				if (stage <= 0) {
					fileNumber = Math.abs(random.nextInt()) % 7 + 1;
					fileGroup = 1;
				}else if (stage < 3) {
					fileNumber = Math.abs(random.nextInt()) % 10 + 8;
					fileGroup = 1;
				} else if (stage < 5) {
					fileNumber = Math.abs(random.nextInt()) % 12 + 1;
					fileGroup = 2;
				} else if (stage < 7) {
					fileNumber = Math.abs(random.nextInt()) % 12 + 1;
					fileGroup = 3;
				} else if (stage < 9) {
					fileNumber = Math.abs(random.nextInt()) % 10 + 1;
					fileGroup = 4;
				} else {
					fileNumber = Math.abs(random.nextInt()) % 10 + 1;
					fileGroup = 5;
			}
			}

			
			// The level file name is "/data/1_<fileGroup>_<fileNumber>.txt"; fileGroup rises with
			// stage and fileNumber is random in the range set above.
			String s = game.renderer.readResourceText("/data/"+1 + "_"+fileGroup+"_"+ fileNumber +".txt");

			String tmp = "";
			String[] data = null;

			int readLine = 0;
			int lineCount = 0;

			// 第一行为实体数量，其余每行一个实体
			for (int i = 0; i < s.length(); i++) {
				// Carriage returns are skipped, so files with CRLF line ends parse the same as LF
				// files.
				if (s.charAt(i) != '\r') {
					if (s.charAt(i) != '\n') {
						tmp = new StringBuffer(String.valueOf(tmp)).append(
								s.charAt(i)).toString();
					} else {
						// The first line sizes data. Text after the last newline is never stored,
						// so the file must end with a newline and hold no more entity lines than
						// the count.
						if (readLine == 0) {
							game.tileCount = Integer.parseInt(tmp);
							data = new String[game.tileCount];
							tmp = "";
						} else {
							data[lineCount] = tmp;
							tmp = "";
							lineCount++;
						}
						readLine = 1;
					}
				}
			}

			// The tiles must exist before parseLevel writes id, type, speed and startFrame into
			// them.
			createSprites(game.tileCount);
			parseLevel(data, 4);

			// Each tile starts off-screen at x -30 with step 0, and drawPlaying activates it on
			// the frame that equals its id.
			for (int i = 0; i < game.tileCount; i++) {
				game.tiles[i].x = -30;
				game.tiles[i].y = 222;
				game.tiles[i].step = 0;
				game.tiles[i].active = 0;
				game.tiles[i].visible = false;
			}

			// These reset the quiz state so that the previous round's choice and count do not
			// carry over.
			correctOption = 0;
			answer = 0;
			chosenOption = 99;
			answeredRight = false; 
			mode = 0;
			images = new Image[imageCount];

			for (int i = 0; i < imageCount; i++) {
				if (images[i] == null) {
					images[i] = MenuScreen.loadImage(1, i);
				}
			}
		} else if (game.frame == 2) {
			// Runs on frame 2 because it reads the tile types parsed on frame 1; it runs once per
			// level, and answer was zeroed on frame 1.
			generateChoices();
		} else if (game.frame >= 10) {
			// The title card stays for about ten paints, and game.frame is reset so the playing
			// screen's tile ids count from zero.
			game.frame = 0;
			game.playSound(2,true);
			game.setScreen((byte) 5);
			
		}
		
		game.renderer.drawFrame(g, 3, 0, 3);
		
		game.renderer.drawStageTitle(g, new StringBuffer("第").append(level).append(
		"关").toString(), 100);
		
		game.frame++;

	}

	/**
	 * The anchor argument is not passed on; the image is always placed by its top-left corner.
	 */
	public static void drawImage(Graphics g, Image image, int x, int y, int anchor) {
		g.drawImage(image, x, y, Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * The sheet is cut into totalFrames equal columns. For example, a 120-wide image with 6 frames
	 * shows frame 2 from x 40, 20 pixels wide; transform goes to drawRegion.
	 */
	public static void drawFrame(Graphics g, Image image, int frameNumber, int totalFrames,
			int transform, int x, int y, int anchor) {
		final int clipWidth = image.getWidth() / totalFrames;
		g.drawRegion(image, clipWidth * frameNumber, 0, clipWidth, image
				.getHeight(), transform, x, y, Graphics.LEFT | Graphics.TOP);
	}

	 /**
	  * Each layer moves right 2 pixels per frame by x = (2*frame + offset) mod (240 + w) - w, so
	  * it wraps from x = -w after passing the right edge. For example, w 60 and frame 10 give 20
	  * mod 300 - 60 = -40.
	  */
	 private void drawBackground(Graphics g)
	    {
	        drawImage(g , images[0], 0, 0, 0x14);

	        // Scrolling layers
	        drawImage(g , images[2], (2 * game.frame) % (240 + images[2].getWidth()) - images[2].getWidth(), 10, 0x14);
	        drawImage(g , images[3], (2 * game.frame + 150) % (240 + images[3].getWidth()) - images[3].getWidth(), 45, 0x14);
	        drawImage(g , images[2], (2 * game.frame + 80) % (240 + images[2].getWidth()) - images[2].getWidth(), 25, 0x14);
	        drawImage(g , images[3], (2 * game.frame + 100) % (240 + images[3].getWidth()) - images[3].getWidth(), 15, 0x14);

	        drawImage(g , images[1], 0, 12, 0x14);

	        // Two-frame animation
	        drawFrame(g , images[4], game.frame % 4 / 2, 2, 0, 163, 5, 0x14);
	    }
	public final void drawPlaying(Graphics g) {
		drawBackground(g);

		drawImage(g,game.images[28],38,270,Graphics.LEFT|Graphics.TOP);
		drawImage(g,game.images[28],38,280,Graphics.LEFT|Graphics.TOP);

		drawImage(g,game.images[28],45,270,Graphics.LEFT|Graphics.TOP);
		drawImage(g,game.images[28],45,280,Graphics.LEFT|Graphics.TOP);
		
		// The mode 1 target comes from points, indexed by stageCounts for the slot, so that count
		// must stay from 0 to 5. A two-digit target moves the text left from 56 to 46.
		if (game.renderer.mode == 1) {
			byte[] points = {
					2, 4, 6, 8, 10, 10
				};
			
			if (level < 10){
				if(points[game.stageCounts[game.renderer.slot]]<10)
					game.renderer.drawScoreDigits(g, new StringBuffer().append(level)
							.append("/").append(points[game.stageCounts[game.renderer.slot]]).toString(), 56, 276);
				else
					game.renderer.drawScoreDigits(g, new StringBuffer().append(level)
							.append("/").append(points[game.stageCounts[game.renderer.slot]]).toString(), 46, 276);
			} else{
				game.renderer.drawScoreDigits(g, new StringBuffer().append(level)
						.append("/").append(10).toString(), 40, 276);
			}
		}else{
		if (level < 10)
			game.renderer.drawScoreDigits(g, new StringBuffer().append(level)
					.append("/").append(10).toString(), 46, 276);
		else
			game.renderer.drawScoreDigits(g, new StringBuffer().append(level)
					.append("/").append(10).toString(), 40, 276);
		}

		// activeSum is summed afresh on every frame from the tiles' active values.
		activeSum = 0;

		drawFrame(g, images[18], mode, 2, 0, 160, 221, Graphics.LEFT | Graphics.TOP);
		
		for (int i = 0; i < game.tileCount; i++) {

			// A tile's id is the playing frame on which it starts moving.
			if (game.tiles[i].id == game.frame)
				game.tiles[i].active = 1;

			Unit tile = game.tiles[i];

			if (tile.active == 1) {
				// Type 0 walks in to x 86 at its speed, then hides until startFrame. It then
				// slides 3 pixels per frame to x 141, plays burnSequence and then
				// extinguishSequence, and finishes.
				if (tile.type == 0) {
					// 动画帧序列
					byte[] burnSequence = {0,0,0,0,0,0,0,0,0,0,
										1,1,1,1,1,1,1,1,1,1,
										2,3,2,3,2,3,2,4,4,4,
										4,4,4,4,4,4,4,5,4,5,
										4,4,4,4,4,4,4,4,4,4,
										5,4,5,4,4,4,4,4,4,4,
										4,4,4,6,6,4,4,4,4,4,
										7,7,4,4,4,4,4};
					byte[] extinguishSequence = {6,4,7,4,6,4,7,4,6,4,7,4,6,4,7,4};
					
					if (tile.state == 0) {
						// 进入画面
						tile.visible = true;
						if (tile.x < 86) {
							tile.x += tile.speed;
						} else {
							tile.state = 1;
						}
						tile.imageIndex = 5;
						tile.span = 6;
						tile.frameIndex = 99;
					} else if (tile.state == 1) {
						// 等待延时
						if (tile.owner.game.frame >= tile.startFrame) {
							tile.state = 2;
							tile.y = 67;
						}
						tile.visible = false;
					} else if (tile.state == 2) {
						if (tile.x > 120) {
							tile.visible = true;
						}
						if (tile.x < 141) {
							tile.x += 3;
						} else {
							tile.state = 3;
							tile.x = 141;
							tile.y = 72;
						}
						tile.imageIndex = 5;
						tile.span = 6;
						tile.frameIndex = 99;
					} else if (tile.state == 3) {
						tile.imageIndex = 6;
						tile.span = 8;
						tile.visible = true;
						// One entry is used per frame, so the burn lasts 77 frames; entries 6 and
						// 7 also move the tile up and left by one pixel.
						tile.frameIndex = burnSequence[tile.step];
						
						if (burnSequence[tile.step] == 6||burnSequence[tile.step] == 7)
						{ tile.x-=1; tile.y-=1; }
						
						if (tile.step < burnSequence.length - 1) {
							tile.step++;
						} else {
							tile.state = 4;
							tile.visible = true;
							tile.step = 0;
						}
					} else if (tile.state == 4) {
						tile.imageIndex = 6;
						tile.span = 8;
						tile.visible = true;
						// step is raised before the shift test below, so the shift follows the
						// next entry. On the last entry step stays put, and entry 4 causes no
						// shift.
						tile.frameIndex = extinguishSequence[tile.step];
						
						if (tile.step < extinguishSequence.length - 1) {
							tile.step++;
						} else {
							tile.active = 2; // 完成
						}
						
						if (extinguishSequence[tile.step] == 6||extinguishSequence[tile.step] == 7)
						{ tile.x-=4; }
					}
				} else if (tile.type == 1) {
					
					// Type 1 walks in and hides like type 0, then moves at its own speed to x 161.
					// State 3 is a one-frame setup, and state 4 plays seq2.
					if (tile.state == 0) {
						// 进入画面
						tile.visible = true;
						if (tile.x < 86) {
							tile.x += tile.speed;
						} else {
							tile.state = 1;
						}
						tile.imageIndex = 5;
						tile.span = 6;
						tile.frameIndex = 99;
					} else if (tile.state == 1) {
						// 等待延时
						if (tile.owner.game.frame >= tile.startFrame) {
							tile.state = 2;
							tile.y = 72;
						}
						tile.visible = false;
					} else if (tile.state == 2) {
						if (tile.x > 100) {
							tile.visible = true;
						}
						if (tile.x < 161) {
							tile.x += tile.speed;
						} else {
							tile.state = 3;
							tile.x = 161;
							tile.y = 72;
						}
						tile.imageIndex = 5;
						tile.span = 6;
						tile.frameIndex = 99;
					} else if (tile.state == 3) {
						tile.imageIndex = 6;
						tile.span = 8;
						tile.frameIndex = 0;	
						tile.state = 4;
						tile.step = 0;
					} else if (tile.state == 4) {
						// 动画帧序列
						byte[] seq2 = {0,0,1,1,1,2,2,2,3,3,3,4,5,5,6,6};

						// Each seq2 entry applies the matching offset below. Over the 16 frames,
						// the tile moves 90 right and 86 down, from (161, 72) to (251, 158).
						tile.frameIndex = seq2[tile.step];
						
						if (tile.step < seq2.length - 1) {
							tile.step++;
						} else {
						
							tile.active = 2; // 完成
						}

						if(tile.frameIndex == 0){tile.y = tile.y - 6;tile.x = tile.x + 3;}
					 	else if(tile.frameIndex == 1){tile.y = tile.y - 1;tile.x = tile.x + 3;}
					 	else if(tile.frameIndex == 2){tile.y = tile.y + 26;}
					 	else if(tile.frameIndex == 3){tile.y = tile.y + 26;}
					 	else if(tile.frameIndex == 4){tile.owner.mode = 1 ; tile.x = tile.x + 15; tile.y = tile.y - 15;}
					 	else if(tile.frameIndex == 5){tile.owner.mode = 0 ;tile.x = tile.x + 15; tile.y = tile.y - 10;}
					 	else if(tile.frameIndex == 6){tile.x = tile.x + 15; tile.y = tile.y - 10;}
					
						
										
						tile.imageIndex = 7;
						tile.span = 7;
						tile.visible = true;
						
						
						
					}
				} else if (tile.type == 2) {
					// 类型2: 简单出现/消失
					if (tile.state == 0) {
						tile.visible = true;
						if (tile.x < 86) {
							tile.x += tile.speed;
						} else {
							tile.state = 1;
						}
						tile.imageIndex = 5;
						tile.span = 6;
						tile.frameIndex = 99;
					} else if (tile.state == 1) {
						tile.active = 2; // 完成
					}
				}
			
				
				
			}

			// 渲染活动实体
	        if (tile.active == 1 && tile.visible)
	        {
	            // A span of 1 draws the whole image. A larger span treats the image as a strip of
	            // span frames: frameIndex 99 cycles animTick through them, and any other value
	            // holds that frame.
	            if (tile.span == 1)
	            {
	                drawImage(g , tile.owner.images[tile.imageIndex], tile.x, tile.y, 0x14);
	            }
	            else if (tile.span > 1)
	            {
	                if (tile.frameIndex == 99)
	                {
	                	drawFrame(g , tile.owner.images[tile.imageIndex], tile.animTick % tile.span, tile.span, 0, tile.x, tile.y, 0x14);
	                    tile.animTick++;
	                }
	                else
	                {
	                	drawFrame(g , tile.owner.images[tile.imageIndex], tile.frameIndex, tile.span, 0, tile.x, tile.y, 0x14);
	                }
	            }
	        }

			// active is 0 for waiting, 1 for running and 2 for done, so the sum equals 2 *
			// tileCount only when every tile is done. With no tiles, this test passes on the first
			// paint.
			activeSum += game.tiles[i].active;
		}


		drawImage(g, images[16], 83, 65, Graphics.LEFT | Graphics.TOP);

		drawImage(g, images[17], 91, 208, Graphics.LEFT | Graphics.TOP);

		game.frame++;
		
		// 所有实体都完成后进入答题
		if (activeSum == 2 * game.tileCount) {
			game.playSound(4,false);
			game.setScreen((byte) 6);
			// The reset lets drawQuiz's timing start from zero.
			game.frame = 0;
		
		}
		////////框
		
		drawImage(g, images[8], 0, 0, Graphics.LEFT | Graphics.TOP);
		drawImage(g, images[8], 120, 0, Graphics.LEFT | Graphics.TOP);
		drawImage(g, images[8], 0, 318, Graphics.LEFT | Graphics.TOP);
		drawImage(g, images[8], 120, 318, Graphics.LEFT | Graphics.TOP);
		
		drawImage(g,images[9], 0, 0, Graphics.LEFT | Graphics.TOP);
		drawImage(g,images[9], 0, 9, Graphics.LEFT | Graphics.TOP);
		drawImage(g,images[9], 238, 0, Graphics.LEFT | Graphics.TOP);
		drawImage(g,images[9], 238, 9, Graphics.LEFT | Graphics.TOP);
		
		// Placed by its bottom edge at y 320, so the image sits flush with the bottom of the
		// screen.
		g.drawImage(game.images[52], 0, 320, Graphics.LEFT | Graphics.BOTTOM);
		
	}

	/**
	 * Draws the options panel. Once a choice is made, checkAnswer has reset game.frame, and after
	 * more than 8 further paints the screen moves on.
	 */
	public final void drawQuiz(Graphics g) {
		drawBackground(g);

		// Quiz panel
		g.setColor(0x454B49);
		g.fillRect(17, 141, 194, 136);

		// Top and bottom edges
		drawFrame(g, images[13], 0, 1, 2, 16, 140, Graphics.LEFT
				| Graphics.TOP);
		// Nine 20-pixel strips cover x 25 to 205 along both the top and bottom edges, with the
		// transform choosing their direction.
		for (int i = 0; i < 9; i++) {
			drawImage(g, images[15], 25 + i * 20, 140, Graphics.LEFT | Graphics.TOP);
			drawFrame(g, images[15], 0, 1, 3, 25 + i * 20, 269, Graphics.LEFT
					| Graphics.TOP);
		}
		drawImage(g, images[13], 205, 140, Graphics.LEFT | Graphics.TOP);

		// Left and right edges
		for (int i = 0; i < 6; i++) {
			drawFrame(g, images[15], 0, 1, 6, 16, 149 + i * 20, Graphics.LEFT | Graphics.TOP);
			drawFrame(g, images[15], 0, 1, 5, 205, 149 + i * 20,
					Graphics.LEFT | Graphics.TOP);
		}
		// Bottom corners
		drawFrame(g, images[13], 0, 1, 4, 16, 269, Graphics.LEFT | Graphics.TOP);
		drawFrame(g, images[13], 0, 1, 5, 205, 269, Graphics.LEFT | Graphics.TOP);

		// Answer options
		drawImage(g, images[11], 30, 164, Graphics.LEFT | Graphics.TOP);
		drawDecimal(g, "1." , 30, 200);
		drawDecimal(g, "2." , 130, 200);
		drawDecimal(g, "3." , 30, 240);
		drawDecimal(g, "4." , 130, 240);
		// The options are never negative, which matters because drawDigits turns each character
		// into a digit.
		drawDigits(g, new StringBuffer().append(options[0]).toString(),
				56, 197);
		drawDigits(g, new StringBuffer().append(options[1]).toString(),
				156, 197);
		drawDigits(g, new StringBuffer().append(options[2]).toString(),
				56, 237);
		drawDigits(g, new StringBuffer().append(options[3]).toString(),
				156, 237);
		
		drawImage(g, images[14], 76, 199, Graphics.LEFT | Graphics.TOP);
		drawImage(g, images[14], 176, 199, Graphics.LEFT | Graphics.TOP);
		drawImage(g, images[14], 76, 239, Graphics.LEFT | Graphics.TOP);
		drawImage(g, images[14], 176, 239, Graphics.LEFT | Graphics.TOP);

		game.frame++;

		if(chosenOption != 99){
			
	        short[][] answerPositions = {{56, 187}, {156, 187}, {56, 229}, {156, 229}};

			
			if(answeredRight == true){
				game.renderer.drawStars(g, true, game.frame, answerPositions[chosenOption - 1][0], answerPositions[chosenOption - 1][1]);
			}else{
				game.renderer.drawStars(g, false, game.frame, answerPositions[chosenOption - 1][0], answerPositions[chosenOption - 1][1]);
			}
			
			if (game.frame > 8) {
				if (game.renderer.mode == 1){
					byte[] points = {
							2, 4, 6, 8, 10, 10
					};
					// When level reaches the mode 1 target, the prize for the current stage count
					// goes into stageScores[1] and the run ends on screen 21. Otherwise level
					// rises and play returns to screen 4; outside mode 1, level 10 ends on screen
					// 10.
					if(level == points[game.stageCounts[game.renderer.slot]]){
						game.renderer.challengeGame = 2;
						game.stageScores[1] = new int[] { 25, 1000, 2000, 3000,
						8000, 12000, 20000, 50000, 100000, 300000, 1000000 }[stage];
						game.setScreen((byte) 21);
						game.renderer.clearGameImages();
					}else{
						game.setScreen((byte) 4);
						level++;
					}
				}else{
					if (level == 10) {
						game.setScreen((byte) 10);
					} else {
						game.setScreen((byte) 4);
						level++;
					}
				}
			}
		}
	}
	
	
	/**
	 * Draws from the five-column strip images[12]. A digit character d uses column d - 1, and a
	 * dot uses column 4 drawn 2 pixels left. For example, "2." at x 30 draws column 1 at 30 and
	 * the dot at 30 + w/5 - 2; any other character throws NumberFormatException.
	 */
	private void drawDecimal(Graphics g, String s, int x, int y) {
		int shift = 0;
		
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) == '.') {
				// After a dot, each later digit is drawn shift * 2 = 4 pixels further left.
				shift = 2;
				game.renderer.drawTiles(g, images[12], 4, 5, x
						+ (images[12].getWidth() / 5) * i - 2, y);
				continue;
			}
			int d;
			if (Integer.parseInt(new StringBuffer().append(s.charAt(i))
					.toString()) >= 0) {
				d = Integer.parseInt(new StringBuffer().append(s.charAt(i))
						.toString()) - 1;

				game.renderer.drawTiles(g, images[12], d, 5, x
						+ (images[12].getWidth() / 5) * i - shift * 2, y);
			}

		}
	}
	

	/**
	 * Digit d uses column d of the ten-column strip images[10], and each character sits one column
	 * width to the right of the one before.
	 */
	private void drawDigits(Graphics g, String s, int x, int y) {

		int d;
		for (int i = 0; i < s.length(); i++) {

			if (Integer.parseInt(new StringBuffer().append(s.charAt(i))
					.toString()) >= 0) {
				d = Integer.parseInt(new StringBuffer().append(s.charAt(i))
						.toString());
				game.renderer.drawTiles(g, images[10], d, 10, x
						+ (images[10].getWidth() / 10) * i, y);
			}

		}

	}

	private void generateChoices() {
		for (int i = 0; i < game.tileCount; i++) {
			if(game.tiles[i].type == 0||game.tiles[i].type == 2){
				// The answer is the number of tiles of type 0 or 2; it is only zeroed when a level
				// loads, so this must run once per level.
				answer++;
			}
		}
		
		// Picks 1 to 4.
		correctOption = Math.abs(random.nextInt()) % 4 + 1;

		// Keeping correctOption no larger than answer keeps the first option,
		// answer - correctOption + 1, at one or more when the first roll is kept; the reroll keeps
		// it at zero or more, so with no counted walker the answer 0 is the first option.
		if(correctOption > answer){
			correctOption = Math.abs(random.nextInt()) % Math.min(2, answer + 1) + 1;
		}

		// The options are four consecutive integers with the correct count answer at slot
		// correctOption; for example answer = 3 and correctOption = 2 give options = {2, 3, 4, 5}.
		options[correctOption - 1] = answer;
		// Slot i gets answer + (i - (correctOption - 1)), so the options rise by one from left to
		// right.
		for (int i = 0; i < 4; i++) {
			if (i == (correctOption - 1)) {
				continue;
			} else options[i] = answer - (correctOption - 1 -i);
		}

	}

	/**
	 * A right answer adds 100 * level to score (300 at level 3) and raises stage. Both outcomes
	 * zero game.frame, which starts drawQuiz's result timer.
	 */
	private void checkAnswer() {
		
		if (chosenOption == correctOption) {
			answeredRight = true;
			stage++; 
			score +=  100 * level;
			game.playSound(0,false);
		} else { 
			
			game.playSound(7,false);
			answeredRight = false;
			
		}
		game.frame = 0;

	}

	/**
	 * Each Unit gets this screen as its owner, and drawPlaying uses that owner to reach images,
	 * mode and game.frame.
	 */
	private void createSprites(int num) {
		game.tiles = new Unit[num];
		for (int i = 0; i < num; i++)
			game.tiles[i] = new Unit(this);
	}

	/**
	 * Each line gives id, type, speed and startFrame, and a field is stored only when a comma
	 * follows it. So "12,0,4,40," gives id 12, type 0, speed 4 and startFrame 40. Without the
	 * trailing comma, the last field is kept from the line before, and the leftover text joins the
	 * next line's first field. Type 99 becomes a random type from 0 to 2.
	 */
	private void parseLevel(String[] data, int numFields) {
		int tmp = 0;
		String s = "";
		String[] values = new String[numFields];
		for (int i = 0; i < data.length; i++) {
			for (int j = 0; j < data[i].length(); j++) {

				if (data[i].charAt(j) != ',')
					s = new StringBuffer(String.valueOf(s)).append(
							data[i].charAt(j)).toString();

				else {
					values[tmp] = s;
					s = "";
					tmp++;
				}

			}
			game.tiles[i].id = Integer.parseInt(values[0]);
			game.tiles[i].type = Integer.parseInt(values[1]);
			
			if(game.tiles[i].type == 99){
				game.tiles[i].type = Math.abs(random.nextInt()) % 3;
				
			}
			
			game.tiles[i].speed = Integer.parseInt(values[2]);

			game.tiles[i].startFrame = Integer.parseInt(values[3]);

			tmp = 0;
		}
	}
	
	/**
	 * Only screen 6 reacts to keys. Keys other than 1 to 4 are ignored, so no answer is recorded
	 * for them.
	 */
	public final void onKey(int key) {
		switch (game.screen) {
			case 6:
				// chosenOption 99 means no answer has been chosen yet, so only the first key 1 to 4
				// counts; 1 to 4 later index answerPositions as chosenOption - 1.
				if (chosenOption == 99) {
					// 数字键 1-4 选择答案
					if (key == '1') {
						chosenOption = 1;
						checkAnswer();
					} else if (key == '2') {
						chosenOption = 2;
						checkAnswer();
					} else if (key == '3') {
						chosenOption = 3;
						checkAnswer();
					} else if (key == '4') {
						chosenOption = 4;
						checkAnswer();
					}
				}
				break;
		}
	}


}
