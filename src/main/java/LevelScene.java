/*
 * Runs one round of a tile memory game: tiles light up in a timed order loaded from a level file,
 * and the player repeats that order with keys 1 to 7. paint drives the intro screen over
 * game.frame; it loads images at frame 0 and, at frame 1, picks and parses a level file, creates
 * its music and clears round state before switching to screen 5 at frame 10. paintGame then calls
 * startTimer and updateSchedule to replay the sequence. Once playback ends, onKey feeds each key
 * to checkAnswer. answerState, awaitingInput and roundOver carry the round from playback to input
 * to result, and the next screen follows 12 paints later.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LevelScene {

	/**
	 * Keys 1 to 7 map to tiles 0 to 6 by subtracting 1, so level files must name tiles 1 to 7.
	 */
	private static final int TILE_COUNT = 7;
	
	private static final int FACE_SAD = 0;
	private static final int FACE_LAUGH = 1;
	private static final int FACE_COUNT = 2;
	
	/**
	 * Indexes into images. paint loads slot i from MenuScreen.loadImage(IMAGE_GROUP, i), so these
	 * numbers are also the loader's image numbers.
	 */
	private static final int IMG_BACKGROUND = 0;
	private static final int IMG_TILES = 1;
	private static final int IMG_TARGET1 = 2;
	private static final int IMG_TARGET2 = 3;
	private static final int IMG_HAT_1 = 4;
	private static final int IMG_HAT_2 = 5;
	private static final int IMG_DRESS_1 = 6;
	private static final int IMG_DRESS_2 = 7;
	private static final int IMG_ARM_1 = 8;
	private static final int IMG_ARM_2 = 9;
	private static final int IMG_WAIST = 10;
	private static final int IMG_FACE_POINT = 11;
	private static final int IMG_FACE_ARROW = 12;
	private static final int IMG_CHOICE_BOX = 13;
	private static final int IMG_CHOICE_BOX_SEL = 14;
	private static final int IMG_GOLD = 15;
	private static final int IMG_PASS = 16;
	private static final int IMG_LETTUCE = 17;
	private static final int IMG_TILE_STAR = 18;
	
	/**
	 * FRAME_INDEX_WIN is the answerState for a completed sequence. FRAME_INDEX_OVER is used both
	 * as the "no tile lit" value of active and as the answerState while the next key is awaited.
	 */
	private static final int FRAME_INDEX_WIN = 1;
	protected static final int FRAME_INDEX_OVER = 99;
	
	SoundPlayer music;
	
	private MainCanvas game;

	/**
	 * The scene's own paint counter, separate from game.frame. It is set back to 0 to hold off the
	 * timer for 10 paints.
	 */
	private int frame;
	/**
	 * tileState 0 is idle, 1 is lit and 2 is the wrong-answer shake. tileFrames counts the paints
	 * spent in the current state.
	 */
	private int tileFrames[] = new int[ TILE_COUNT ];
	private byte tileState[] = new byte[ TILE_COUNT ];
	
	private byte active;	// index of the tile lit last, 99 when none is lit
	private byte playbackCount;
	/**
	 * sequence rows hold {delay in ms from playback start, tile 1..7}. scheduleIndex is the next
	 * row to light.
	 */
	private int scheduleIndex;
	private int previousIndex;
	private long playbackStart;
	private long countTime;
	private short sequence[][];
	/**
	 * answer[n] holds the nth key pressed, and answerCount is how many have been taken.
	 */
	private short answer[];
	private short answerCount;
	private byte answerState = 10;
	
	public int score;
	private int wordCount = 0;
	private boolean roundOver = false;
	private short limittime = 120;
	private byte player_pose;	// 3 after a wrong answer
	public Image images[];
	public short imageCount = 19;
	public int level;
	private boolean awaitingInput = false;
	private int waitFrames;
	private int wrongPoseFrame;
	private Random rand = new Random();
	private byte face1;
	private byte face2;
	public short solvedCount = 0;
	private short levelFile;
	/**
	 * The file number chosen for each level 1..10, kept so that one branch of paint can avoid
	 * repeats.
	 */
	private byte usedFiles[] = new byte[10];
	/**
	 * When true, the next startTimer call restarts the music and the playback clock.
	 */
	private boolean restartPlayback = true;
	private static final int IMAGE_GROUP = 2; // image set passed to the loader
	
	public LevelScene( MainCanvas game ) {
		this.game = game;
		images = new Image[ imageCount ];
	}

	/**
	 * game.frame sequences the intro: frame 0 loads images, frame 1 loads the level, and from
	 * frame 10 on the game screen takes over.
	 */
	public final void paint( Graphics g ) {
		// Only empty slots are loaded, so images loaded in an earlier round are kept.
		if ( game.frame == 0 ) {
			for ( int i = 0; i < imageCount; i++ ) {
				if ( images[ i ] == null ) {
					images[ i ] = MenuScreen.loadImage( IMAGE_GROUP, i );					
				}
			}
		}
		else if ( game.frame == 1 ) {
			
			// Level 0 always uses file 0 with its matching music.
			if(level == 0)
			{
				
				if ( music != null ) {
					music.stop();
					music = null;
				}
				
				if ( game.music != null ) {
					game.music.stop();
					game.music = null;
				}
				
				music = new SoundPlayer( "/" + game.soundDir + "/game2_" + level + ".mid", "audio/midi" );
				
				loadLevel( level );
			}else{
				int game_index = 0;  
				boolean unused = false;
				// In mode 1 with a stage count under 4, the file range widens as solvedCount
				// grows, and a file already in usedFiles is redrawn.
				if(game.renderer.mode == 1)
				{
					if(game.stageCounts[game.renderer.slot] < 4)
					{
						// reroll while the value matches an entry of usedFiles, the files of the
						// levels before
						while(unused == false)
						{
							// For example, with solvedCount 4 the range is 23 + (0..21) = 23..44.
							// Beyond 8 solved, it is 59..66.
							if(solvedCount < 3)
							{
								game_index = Math.abs(rand.nextInt()) % 17;
								game_index += 6;
							}
							else if(solvedCount < 6)
							{
								game_index = Math.abs(rand.nextInt()) % 22;
								game_index += 23;
							}
							else if(solvedCount < 9)
							{
								game_index = Math.abs(rand.nextInt()) % 14;
								game_index += 45;
							}
							else
							{
								game_index = Math.abs(rand.nextInt()) % 8;
								game_index += 59;
							}
							
							// unused ends true only if the last comparison was a mismatch; any
							// match breaks out with false and forces another draw.
							for(int i = 0; i < 10;i++)
							{
								if(game_index == usedFiles[i])
								{
									unused = false;
									break;
								}
								else
								{
									unused = true;
								}
							}
						}
						// usedFiles has 10 slots indexed by level - 1, so level must stay within
						// 1..10. reset() fills the slots with 99 to mean unused.
						usedFiles[level - 1] = (byte)game_index;
					}
					else
					{
							
						// With higher stage counts, the range depends on the level instead, with
						// no repeat check. For example, level 6 gives 45..50.
						if(level < 5)
						{
							game_index = Math.abs(rand.nextInt()) % 22;
							game_index += 23;
							usedFiles[level - 1] = (byte)game_index;
							unused = true;
						}
						else if(level < 7)
						{
							game_index = Math.abs(rand.nextInt()) % 6;
							game_index += 45;
							usedFiles[level - 1] = (byte)game_index;
							unused = true;
						}
						else if(level  < 9)
						{
							game_index = Math.abs(rand.nextInt()) % 8;
							game_index += 51;
							usedFiles[level - 1] = (byte)game_index;
							unused = true;
						}
						else
						{
							game_index = Math.abs(rand.nextInt()) % 8;
							game_index += 58;
							usedFiles[level - 1] = (byte)game_index;
							unused = true;
						}
					}
				}
				else
				{
					// Outside mode 1, the first two solves draw from 1..5. After that the ranges
					// follow solvedCount. Each while loop here runs exactly once.
					if(solvedCount >= 2)
					{
						if(solvedCount < 4)
						{
							while(unused == false)
							{
								game_index = Math.abs(rand.nextInt()) % 17;
								game_index += 6;
								usedFiles[level - 1] = (byte)game_index;
								unused = true;
							}
						}
						else if(solvedCount < 8)
						{
							
							while(unused == false)
							{
								game_index = Math.abs(rand.nextInt()) % 22;
								game_index += 23;
								usedFiles[level - 1] = (byte)game_index;
								unused = true;
							}
						}
						else if(solvedCount < 9)
						{
							while(unused == false)
							{
								game_index = Math.abs(rand.nextInt()) % 14;
								game_index += 45;
								usedFiles[level - 1] = (byte)game_index;
								unused = true;
							}
						}
						else
						{
							while(unused == false)
							{
								game_index = Math.abs(rand.nextInt()) % 8;
								game_index += 58;
								usedFiles[level - 1] = (byte)game_index;
								unused = true;
							}
						}
					}
					else
					{
						game_index = Math.abs(rand.nextInt()) % 5;
						game_index += 1;
						usedFiles[level - 1] = (byte)game_index;
					}	
						
				}
				// Both the level text and the music are loaded by this file number, not by the
				// level shown.
				levelFile = (short)game_index;
				
				if ( game.music != null ) {
					game.music.stop();
					game.music = null;
				}
				
				if ( music != null ) {
					music.stop();
					music = null;
				}
				
				music = new SoundPlayer( "/" + game.soundDir + "/game2_" + levelFile + ".mid", "audio/midi" );
				
				loadLevel( levelFile );
			}
			// These resets give the round a clean start. answerCount, answerState and roundOver
			// must be cleared, or keys from the previous round would be judged against the new
			// sequence.
			frame = 0;
			scheduleIndex = 0;
			restartPlayback = true;
			previousIndex = 0;
			awaitingInput = false;
			answerCount = 0;
			playbackCount = 0;
			// FRAME_INDEX_OVER (99) here means no tile is lit. answerState 10 is the only start
			// value that checkAnswer accepts besides 99.
			active = FRAME_INDEX_OVER;
			answerState = 10;
			roundOver = false;
			for ( int i = 0; i < TILE_COUNT; i++ ) {
				tileFrames[ i ] = 0;
				tileState[ i ] = 0;
			}
			player_pose = 0;
			waitFrames = 0;
			
		}
		else if(game.frame == 2)
		{
			
		}
		else if(game.frame >= 10)
		{
			game.frame = 0;
			game.setScreen( (byte) 5 );
		}
		drawBackground( g );

		if(level == 0)
		{
			// (game.frame % 4 - 2) bobs the sprite through offsets -2, -1, 0 and 1.
			g.drawImage(images[IMG_LETTUCE],
					120, 100 + (game.frame % 4 - 2),
					Graphics.HCENTER | Graphics.TOP);
		}
		else
		{
			if(game.frame < 10)
			{
				// Shown only during the 10 intro paints, with the level number inserted.
				game.renderer.drawStageTitle(g, "\u7b2c" + level + "\u5173",100);
			}
		}
		game.frame++;
	}
	
	private void drawBackground( Graphics g ) {
		drawSprite( g, images[ IMG_BACKGROUND ], 0, 0, Graphics.TOP | Graphics.LEFT );
	}
	
	private static void drawSprite( Graphics g, Image image, int x, int y, int anchor ) {
		g.drawImage( image, x, y, Graphics.TOP | Graphics.LEFT );
	}
	
	// player animation
	private void drawPlayer(Graphics g) {
		// pos maps each animation step to sheet column 0, 1, 2 or 1, a back-and-forth swing.
		byte[] pos = new byte[]{ 0, 1, 2, 1 };
		switch(player_pose)
		{
		case 1:
			// % binds tighter than >>, so this is (frame % 16) >> 2, giving 0..3. Each step is
			// held for 4 paints. The arms move 2 px per column.
			if(pos[frame % 16 >> 2] == 0)
			{
				drawSprite( g, images[ IMG_ARM_1 ], 90, 235, Graphics.TOP | Graphics.LEFT );
				drawSprite( g, images[ IMG_ARM_2 ], 149, 235, Graphics.TOP | Graphics.LEFT  );
			}
			else if( pos[frame % 16 >> 2] == 2 )
			{
				drawSprite( g, images[ IMG_ARM_1 ], 94, 235, Graphics.TOP | Graphics.LEFT  );
				drawSprite( g, images[ IMG_ARM_2 ], 153, 235, Graphics.TOP | Graphics.LEFT  );
			}
			else
			{
				drawSprite( g, images[ IMG_ARM_1 ], 92, 235, Graphics.TOP | Graphics.LEFT  );
				drawSprite( g, images[ IMG_ARM_2 ], 151, 235, Graphics.TOP | Graphics.LEFT  );
			}
			drawFrame( g, images[ IMG_HAT_1 ], pos[frame % 16 >> 2],3, 0, 79, 182 ,Graphics.TOP | Graphics.LEFT);
			drawFrame( g,images[ IMG_HAT_2 ], pos[frame % 16 >> 2],3, 0, 140, 191 ,Graphics.TOP | Graphics.LEFT);
			break;
		case 2:
			// Pose 2 steps every paint through pos and draws the faces, which bob over a 6-paint
			// cycle.
			if(pos[frame % 4] == 0)
			{
				drawSprite( g, images[ IMG_ARM_1 ], 91, 235, Graphics.TOP | Graphics.LEFT );
				drawSprite( g, images[ IMG_ARM_2 ], 150, 235, Graphics.TOP | Graphics.LEFT  );
			}
			else if( pos[frame % 4] == 2 )
			{
				drawSprite( g, images[ IMG_ARM_1 ], 93, 235, Graphics.TOP | Graphics.LEFT  );
				drawSprite( g, images[ IMG_ARM_2 ], 152, 235, Graphics.TOP | Graphics.LEFT  );
			}
			else
			{
				drawSprite( g, images[ IMG_ARM_1 ], 92, 235, Graphics.TOP | Graphics.LEFT  );
				drawSprite( g, images[ IMG_ARM_2 ], 151, 235, Graphics.TOP | Graphics.LEFT  );
			}
			
			// face1 is re-rolled on step 0 and face2 on step 2 of a 6-paint cycle. Each is FACE_SAD
			// or FACE_LAUGH, and the other steps reuse them at new offsets.
			if(frame % 6 == 0 )
			{
				face1 = (byte) (Math.abs(rand.nextInt()) % FACE_COUNT);
				drawFace( g, face1,110, 165 );
				drawFace( g, face2, 139, 145 );
			}
			else if( frame % 6 == 1 )
			{
				drawFace( g, face1, 108, 160);
			}
			else if( frame % 6 == 2 )
			{
				
				face2 = (byte) (Math.abs(rand.nextInt()) % FACE_COUNT);
				drawFace( g, face1, 112, 155);
				drawFace( g, face2, 141, 165 );
			}
			else if( frame % 6 == 3 )
			{
				drawFace( g, face1, 108, 150);
				drawFace( g, face2, 139, 160 );
			}
			else if( frame % 6 == 4 )
			{
				drawFace( g, face1, 112, 145);
				drawFace( g, face2, 143, 155 );
			}
			else if( frame % 6 == 5 )
			{
				drawFace( g, face2, 139, 150 );
			}
			drawFrame( g, images[ IMG_DRESS_1 ], pos[frame % 4],3, 0, 79, 182, Graphics.TOP | Graphics.LEFT );
			drawFrame( g,images[ IMG_DRESS_2 ], pos[frame % 4],3, 0, 138, 191, Graphics.TOP | Graphics.LEFT );
			break;	
		case 3:
			// pos2 holds column 0 for one step, 1 for three and 2 for four. Each step lasts 2
			// paints through (wrongPoseFrame % 16) / 2.
			byte[] pos2 = new byte[]{ 0, 1, 1, 1, 2, 2, 2, 2 };
			// The arms take the wide position while (wrongPoseFrame % 9) / 3 is 1 (counts 3 to 5)
			// or while the waist is on column 2.
			if(  (wrongPoseFrame % 9) / 3 == 1 || pos2[ (wrongPoseFrame % 16) / 2] == 2 )
			{
				drawSprite( g, images[ IMG_ARM_1 ], 94, 235, Graphics.TOP | Graphics.LEFT  );
				drawSprite( g, images[ IMG_ARM_2 ], 149, 235, Graphics.TOP | Graphics.LEFT  );
			}
			else
			{
				drawSprite( g, images[ IMG_ARM_1 ], 92, 235, Graphics.TOP | Graphics.LEFT  );
				drawSprite( g, images[ IMG_ARM_2 ], 151, 235, Graphics.TOP | Graphics.LEFT  );
			}
			
			drawFrame( g, images[ IMG_WAIST ], pos2[ (wrongPoseFrame % 16) / 2], 3, 0, 79, 179, Graphics.TOP | Graphics.LEFT );
			
			// wrongPoseFrame stops at 16, so the wrong-answer waist animation plays once and then
			// rests on frame 0.
			if( wrongPoseFrame < 16 )
			{
				wrongPoseFrame++;
			}
			break;
		// Pose 0 is the idle pose, with a fixed middle hat column.
		default:
			drawSprite( g, images[ IMG_ARM_1 ], 92, 235, Graphics.TOP | Graphics.LEFT  );
			drawSprite( g, images[ IMG_ARM_2 ], 151, 235, Graphics.TOP | Graphics.LEFT  );
			drawFrame( g,images[ IMG_HAT_1 ], 1,3, 0, 79, 182, Graphics.TOP | Graphics.LEFT );
			drawFrame( g,images[ IMG_HAT_2 ], 1,3, 0, 140, 191, Graphics.TOP | Graphics.LEFT );
			break;
		}
		
	}
	
	
	/**
	 * A type that matches neither face constant draws nothing.
	 */
	private void drawFace( Graphics g, byte type, int x, int y ) {
		if ( type == FACE_SAD ) {
			drawSprite( g, images[ IMG_FACE_POINT ], x, y, Graphics.TOP | Graphics.LEFT );
		}
		else if ( type == FACE_LAUGH ) {
			drawSprite( g, images[ IMG_FACE_ARROW ], x, y, Graphics.TOP | Graphics.LEFT );
		}
	}
	
	// draw the targets
	private void drawTargets(Graphics g) {
		
		// t gives the positions for the first target sprite and t2 those for the second, both with
		// 8 entries.
		short[][] t = { {57,15} , {109,34}, {125,47}, {160,78},
		{179, 56}, {204, 10}, {166, 169}, {3, 106} };
		
		short[][] t2 = { { 57,25 } , { 129, 34 }, { 145, 47}, { 160, 98},
				{159,56}, {184,20}, {178,155}, { 24, 78} };
		
		// A fresh random index on each paint picks which target flickers. (frame % 4) >> 1
		// alternates columns 0 and 1 every 2 paints.
		int index = Math.abs(rand.nextInt()) % t.length;
		for(int i=0; i<t.length; i++)
		{
			if( i == index )
			{
				drawFrame(g,images[IMG_TARGET1], frame % 4 >> 1, 2, 0, t[i][0], t[i][1], Graphics.TOP | Graphics.LEFT);
			}
			else
			{
				drawFrame(g,images[IMG_TARGET1], 0, 2, 0, t[i][0], t[i][1], Graphics.TOP | Graphics.LEFT);
			}
			// The second target flickers at the mirrored slot; for example, index 2 lights slot 8
			// - 2 - 1 = 5.
			if( i == t.length - index - 1 )
			{
				drawFrame(g, images[ IMG_TARGET2 ], frame % 4 >> 1 , 2, 0, t2[i][0], t2[i][1], Graphics.TOP | Graphics.LEFT);
			}
			else
			{
				drawFrame(g,images[IMG_TARGET2], 0, 2, 0, t2[i][0], t2[i][1], Graphics.TOP | Graphics.LEFT);
			}

		}
	}

	/**
	 * Restarts the run at the level-0 file and marks every usedFiles slot with 99, a value outside
	 * every file range drawn in paint.
	 */
	public final void reset() {
		level = 0;
		solvedCount = 0;
		score = 0;
		for ( int i = 0; i < 10; i++ ) {
			usedFiles[i] = 99;
		}
	}
	
	/**
	 * Treats the image as count equal-width columns and draws column state. For example, a 90 px
	 * sheet with count 3 draws x 30..59 for state 1.
	 */
	private static void drawFrame(Graphics g, Image image, int state, int count, int index, int x, int y, int anchor) {
		int width = image.getWidth() / count;
		g.drawRegion( image,
				width * state, 0,
				width, image.getHeight(),
				0, x, y, Graphics.TOP | Graphics.LEFT);
	}
	
	private void drawTiles(Graphics g) {
		
		// The on-screen position of each of the 7 tiles, indexed by tile number minus 1.
		short[][] t = {
				{5,14},
				{68,-5},
				{150,3},
				{30,66},
				{99,54},
				{167,67},
				{31,122} };
		
		for ( int i = 0; i < TILE_COUNT; i++ ) {
			
			// A lit tile lasts 4 paints. tileFrames 0..3 shifted right by 1 gives columns 1, 1, 2
			// and 2. active names it until it goes out.
			if ( tileState[ i ] == 1 ) {
				active = (byte) i;
				int frame = tileFrames[ i ] >> 1;
				drawFrame( g, images[ IMG_TILES ], frame + 1, 3, 0, t[ i ][ 0 ], t[ i ][ 1 ], Graphics.TOP | Graphics.LEFT );
				tileFrames[i]++;
				if ( tileFrames[ i ] > 3 ) {
					active = FRAME_INDEX_OVER;
					tileFrames[i] = 0;
					tileState[i] = 0;
				}
			}
			else if ( tileState[ i ] == 2 ) {
				if(tileFrames[i] % 7 == 0)
				{
					drawFrame( g, images[ IMG_TILES ], 0, 3, 0, t[ i ][ 0 ], t[ i ][ 1 ], Graphics.TOP | Graphics.LEFT );
				}
				else if(tileFrames[i] % 7 == 1)
				{
					drawFrame( g, images[ IMG_TILE_STAR ], 0, 3, 0, t[ i ][ 0 ] + 2 + 12, t[ i ][ 1 ] + 2 + 18, Graphics.TOP | Graphics.LEFT );
					drawFrame( g, images[ IMG_TILES ], 0, 3, 0, t[ i ][ 0 ] + 2, t[ i ][ 1 ] + 2, Graphics.TOP | Graphics.LEFT );
				}
				else if(tileFrames[i] % 7 == 2)
				{
					drawFrame( g, images[ IMG_TILE_STAR ], 1, 3, 0, t[ i ][ 0 ] + 12, t[ i ][ 1 ] + 18, Graphics.TOP | Graphics.LEFT );
					drawFrame( g, images[ IMG_TILES ], 0, 3, 0, t[ i ][ 0 ], t[ i ][ 1 ], Graphics.TOP | Graphics.LEFT );
				}
				else if(tileFrames[i] % 7 == 3)
				{
					drawFrame( g, images[ IMG_TILE_STAR ], 2, 3, 0, t[ i ][ 0 ] + 12 + 2, t[ i ][ 1 ] + 18 + 2, Graphics.TOP | Graphics.LEFT );
					drawFrame( g, images[ IMG_TILES ], 0, 3, 0, t[ i ][ 0 ] + 2, t[ i ][ 1 ] + 2, Graphics.TOP | Graphics.LEFT );
				}
				else if(tileFrames[i] % 7 < 7 && tileFrames[i] % 7 > 3)
				{
					drawFrame( g, images[ IMG_TILES ], 0, 3, 0, t[ i ][ 0 ], t[ i ][ 1 ], Graphics.TOP | Graphics.LEFT );
				}
				tileFrames[i]++;
				if ( tileFrames[ i ] > 15) {
					tileFrames[i] = 0;
					tileState[i] = 0;
				}
			}
			else {				
				drawFrame( g, images[ IMG_TILES ], 0, 3, 0, t[ i ][ 0 ], t[ i ][ 1 ], Graphics.TOP | Graphics.LEFT );
			}
		}
	}

	
	/**
	 * Draws one game paint. Level 0 is a demo that plays the sequence twice and then moves on.
	 * Other levels replay, take input and advance after the result.
	 */
	public final void paintGame( Graphics g )
	{
		drawBackground( g );
		if(level == 0)
		{
			// Timing starts only 10 paints after frame was last zeroed.
			if ( frame >= 10 ) {
				startTimer();
				
				if ( !awaitingInput ) {
					updateSchedule( sequence );
				}
			}
			drawPlayer( g );
			drawTiles( g );
			drawTargets( g );		
			// During the first playback no box is highlighted (99). During the second, the lit
			// tile's box is highlighted.
			if(playbackCount < 2)
				drawChoices( g, 99, 27 , 192 );
			else if(playbackCount == 2)
			{
				if(!awaitingInput)
					drawChoices( g, active, 27, 192);
				else
				{
					drawChoices( g, active, 27, 192);
					// After the demo's second playback ends, 12 more paints run before screen 4
					// and level 1.
					waitFrames++;
					if(waitFrames >= 12)
					{
						game.setScreen( (byte) 4 );
						level++;
						waitFrames = 0;
					}
				}
			}
			drawSprite(g, images[IMG_PASS], 153, 280, Graphics.TOP | Graphics.LEFT);
			frame++;
			return;
		}
		// Draws the level counter, "level/limit". In mode 1 the limit is limit[stageCounts[slot]];
		// otherwise it is 10.
		drawSprite( g, game.images[28], 38, 270, Graphics.TOP | Graphics.LEFT);
		drawSprite( g, game.images[28], 38, 280, Graphics.TOP | Graphics.LEFT);
		
		if(game.renderer.mode == 1)
		{
			byte[] limit = new byte[] {2, 4, 6, 8, 10, 10};
			if(level < 10)
			{
				// Two-digit limits shift the text left. For example, level 3 with stage count 1
				// prints "3/4" at x 56.
				if(limit[game.stageCounts[game.renderer.slot]] < 10)
					game.renderer.drawScoreDigits(g, level + "/" + limit[game.stageCounts[game.renderer.slot]], 56, 276);
				else
					game.renderer.drawScoreDigits(g, level + "/" + limit[game.stageCounts[game.renderer.slot]], 46, 276);
			}
			else
			{
				game.renderer.drawScoreDigits(g, level + "/" + 10, 40, 276);
			}
		}
		else
		{
			if(level < 10)
				game.renderer.drawScoreDigits(g, level + "/" + 10, 46, 276);
			else
				game.renderer.drawScoreDigits(g, level + "/" + 10, 40, 276);
		}	
		
		drawTiles( g );
		drawPlayer( g );
		drawTargets( g );
		if ( frame >= 10 ) {
			startTimer();
			
			if ( !awaitingInput ) {
				// A replay after a result uses pose 2, and a first playback uses pose 1.
				if(roundOver == true)
				{
					player_pose = 2;
				}
				else
				{
					player_pose = 1;
				}
				updateSchedule( sequence );
			}
			else {
				
				// roundOver is set by either result, so a wrong answer also advances after 12
				// paints. Only a win raises solvedCount and score.
				if(roundOver == true)
				{
					waitFrames++;
					if(waitFrames > 12)
					{
						if(game.renderer.mode == 1)
						{
							byte[] limit = new byte[] {2, 4, 6, 8, 10, 10};
							// In mode 1, reaching the stage's limit ends the run and records a
							// value picked by solvedCount. For example, 4 solves gives money[4] =
							// 8000.
							if(level == limit[game.stageCounts[game.renderer.slot]])
							{
								game.renderer.challengeGame = 1;
								
								int[] money = new int[]{25,1000, 2000,3000,8000,12000,20000,50000,100000,300000,1000000};
								
								game.stageScores[0] =  money[solvedCount];
								
								game.setScreen( (byte) 21 );
							}
							else
							{
								game.setScreen( (byte) 4 );
								level++;
							}
						}
						else if(level == 10)
						{
							game.setScreen( (byte) 10 );
						}
						else
						{
							game.setScreen( (byte) 4 );
							level++;
						}
						waitFrames = 0;
					}
				}
				else
				{
					// While input is awaited and no result exists, the sprite bobs between y 138
					// and 141.
					drawSprite( g, images[ IMG_GOLD ],88, 140 + (frame % 4 - 2), Graphics.TOP | Graphics.LEFT );
				}
				
				// The wrong-answer pose 3 stays, so its animation can finish.
				if ( player_pose != 3 )
				player_pose = 0;
			}
			// a wrong answer or a completed sequence ends the input phase
			if ( answerState == 0 ) {
				roundOver = true;
			}
			else if ( answerState == FRAME_INDEX_WIN ) {
				roundOver = true;
			}
		}
		frame++;
		g.drawImage( game.images[ 52 ], 0, 320, Graphics.BOTTOM | Graphics.LEFT );
	}
	
	/**
	 * The level argument is the file number (levelFile), not the shown stage number. The
	 * first line gives the entry count. A line counts only once its '\n' is read, so text after
	 * the last newline is dropped. '\r' is skipped so CRLF files parse too.
	 */
	private void loadLevel(int level ) {
		// Expects the file /data/game2_<n>.txt, where n is the file number.
		String string = game.renderer.readResourceText("/data/" + "game2_" +  level + ".txt");
		
		String word = "";
		String[] subString = null;
		
		int count = 0;
		
		int j = 0;
		for ( int i = 0; i < string.length(); i++ ) {
			
			// first line holds the entry count, each further line one entry
			if ( string.charAt( i ) == '\r' ) {
				continue;
			}
			else if ( string.charAt( i ) == '\n' ) {
				if ( count == 0 ) {
					wordCount = Integer.parseInt( word );
					subString = new String[ wordCount ];
					word = "";
				}
				else {
					subString[ j ] = word;
					word = "";
					j++;
				}
				count++;
			}
			else {
				word += string.charAt( i );
			}
		}
		
		parseLevel( subString, wordCount );
	}
	
	/**
	 * Answers are checked only while answerState is 10 (fresh level) or FRAME_INDEX_OVER (awaiting
	 * the next key). After a wrong answer (0) or a win (FRAME_INDEX_WIN), further keys are ignored
	 * here.
	 */
	private void checkAnswer() {
		if ( answerState == FRAME_INDEX_OVER || answerState == 10) {
			if ( answer[ answerCount ] != sequence[ answerCount ][ 1] ) {
				player_pose = 3;
				wrongPoseFrame = 0;
				answerState = 0;
				tileState[answer[answerCount] - 1] = 2;
				game.playSound( 9, false );
			}
			else if ( answerCount == wordCount - 1 ) {
				tileState[answer[answerCount] - 1] = 1;
				restartPlayback = true;
				scheduleIndex = 0;
				frame = 0;
				answerState = FRAME_INDEX_WIN;
				solvedCount++;
				score += 100 * level;
			}
			else {
				tileState[answer[answerCount] - 1] = 1;
				answerState = FRAME_INDEX_OVER;
			}
		}
	}
	
	/**
	 * Each entry must be "delay,tile," with a comma after both numbers. Only text ending at a
	 * comma is stored, and leftover text carries into the next entry's first field.
	 */
	private void parseLevel( String[] word, int wordCount ) {
		sequence = new short[ wordCount ][ 2 ];
		answer = new short[ wordCount ];
		
		String subString = "";
		int j = 0;
		String[] subStrings = new String[2];
		for ( int i = 0; i < word.length; i++ ) {
			
			for ( int k = 0; k < word[ i ].length(); k++ ) {
				if ( word[ i ].charAt( k ) == ',' ) {
					subStrings[ j ]= subString;
					subString = "";
					j++;
				}
				else {
					subString += word[ i ].charAt( k );
				}
			}
			// Delays are stored in tens of milliseconds, so "35,4," lights tile 4 at 350 ms.
			sequence[ i ][ 0 ] = (short) (Integer.parseInt( subStrings[ 0 ] ) * 10);
			sequence[ i ][ 1 ] = (short) (Integer.parseInt( subStrings[ 1 ] ));
			
			j = 0;
		}
		
	}
	
	/**
	 * When restartPlayback is set, this restarts the music and resets the clock that the sequence
	 * delays count from. playbackCount counts playbacks.
	 */
	private void startTimer() {
		
		// Restarting also clears awaitingInput, so the replay runs before input is taken again.
		if ( restartPlayback ) {
			if ( game.music != null ) {
				game.music.stop();
				game.music = null;
			}
			// Relies on paint having created music at frame 1.
			music.stop();
			if( game.soundEnabled )
				music.play( false );
			playbackStart = System.currentTimeMillis();
			restartPlayback = false;
			awaitingInput = false;
			playbackCount++;
		}
	}
	
	/**
	 * Lights at most one tile per call, the first row whose delay has passed. Delays are measured
	 * from playbackStart, so they must not decrease along the file.
	 */
	private void updateSchedule(short[][] delay ) {
		countTime = System.currentTimeMillis() - playbackStart;
		
		if (countTime > delay[scheduleIndex][0]) {
			previousIndex = delay[scheduleIndex][1];
			// Restarting the tile's count re-lights it even if it is already lit.
			tileState[previousIndex - 1] = 1;
			tileFrames[previousIndex - 1] = 0;
			if ( scheduleIndex < delay.length - 1 ) {
				scheduleIndex++;
			}
			else {
				awaitingInput = true;
				
				// The level-0 demo queues a second playback, so playbackCount reaches 2.
				if(level == 0 && playbackCount <= 1)
				{
					restartPlayback = true;
					scheduleIndex = 0;
					frame = 0;
				}
			}
		}
	}
	
	// draw the choice buttons
	private void drawChoices(Graphics g, int selIndex, int x, int y) {
		
		// Lays 9 boxes on a 3x3 grid, 62 px apart across and 32 px down. For example, box 4 sits
		// at (27 + 62, 192 + 32) = (89, 224).
		int margin = 62;
		int height = 32;
		g.setColor(255, 255, 255);
		g.fillRoundRect(18, 184, 200, 106,10,10);
		for ( int i = 0; i < 9; i++ ) {
			
			if ( i == selIndex ) {
				drawFrame( g, images[IMG_CHOICE_BOX], 1, 3, 0, x + margin * (i % 3), y + height * (i / 3), Graphics.TOP | Graphics.LEFT );
			}
			else if ( i < 7 ) {
				// Boxes 0 to 6 stand for the tiles and use column 0. Boxes 7 and 8 use column 2.
				// The selected box uses column 1.
				drawFrame( g, images[IMG_CHOICE_BOX], 0, 3, 0, x + margin * (i % 3), y + height * (i / 3), Graphics.TOP | Graphics.LEFT );
			}
			else {	
				drawFrame( g, images[IMG_CHOICE_BOX], 2, 3, 0, x + margin * (i % 3), y + height * (i / 3), Graphics.TOP | Graphics.LEFT );
			}			
		}
		drawSprite( g, images[IMG_CHOICE_BOX_SEL], 34, 197, Graphics.TOP | Graphics.LEFT );
	}
	
	public final void stopMusic() {
		if ( music != null )
			music.stop();
	}
	public final void onKey( int key )  
	{  
		// Only screen 5 takes input here.
		switch ( game.screen ) {
		case 5:
			if(level == 0)
			{				
				// In the demo, key -7 skips ahead to screen 4 and level 1.
				if ( key == -7 )
				{
					game.setScreen( (byte) 4 );
					level++;
					
					stopMusic();
				}
				break;
			}
			else {
				// Keys count only between the end of playback (awaitingInput) and a result
				// (roundOver, set once answerState is 0 or FRAME_INDEX_WIN).
				if(awaitingInput == false || roundOver == true)
					break;
				if(limittime <= 0)
					break;
				// This bound keeps answer from overflowing when keys arrive after the last entry.
				if(answerCount < sequence.length)
				{
					// Each key records its tile number, is judged, and then advances answerCount,
					// so checkAnswer always sees the slot just written.
					if ( key == Canvas.KEY_NUM1) {
						answer[answerCount] = 1;
						checkAnswer();
						answerCount++;
					}
					else if ( key == Canvas.KEY_NUM2)
					{
						answer[answerCount] = 2;
						checkAnswer();
						answerCount++;
					}
					else if ( key == Canvas.KEY_NUM3)
					{
						answer[answerCount] = 3;
						checkAnswer();
						answerCount++;
					}
					else if ( key == Canvas.KEY_NUM4)
					{
						answer[answerCount] = 4;
						checkAnswer();
						answerCount++;
					}
					else if ( key == Canvas.KEY_NUM5)
					{
						answer[answerCount] = 5;
						checkAnswer();
						answerCount++;
					}
					else if ( key == Canvas.KEY_NUM6)
					{
						answer[answerCount] = 6;
						checkAnswer();
						answerCount++;
					}
					else if ( key == Canvas.KEY_NUM7)
					{
						answer[answerCount] = 7;
						checkAnswer();
						answerCount++;
					}
				}
			}
			break;
		default:
			break;
		}
	} 
	
}
