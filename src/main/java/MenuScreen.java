/*
 * Draws the menu, save-slot, help, chart and result screens of a collection of four games on a
 * 240-by-320 layout, and turns key presses into screen changes. The draw methods read game.images,
 * and drawFrame loads menu images on demand through ensureImage. Many screens cut tiles and strips
 * out of a single image with drawTiles, drawFrameRow and drawAnimatedRow. handleKey switches on
 * game.screen, moves the cursor fields that the next paint reads, and calls game.setScreen. Slot
 * progress is kept in game arrays and stored per slot in record stores people0 to people2 through
 * saveName, saveStats and loadName; best scores go to the hiscore store. drawSaveSlots,
 * drawRoundResult and drawResultScreen do one-time work on the first paint after
 * game.screenChanged is set, and then clear that flag.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class MenuScreen
{
	/**
	 * Animation tick shared by drawAnimatedRow and drawSlotButton. It advances once for each
	 * highlighted item drawn, and its value mod 3 picks one of three looks. It is reset to 0 once
	 * it passes 10000, so it stays small.
	 */
	private int frameCounter;
	/**
	 * Raised in drawRoundResult when a pass at stage 4 moves the slot to stage 5. While it holds,
	 * handleKey sends screen 23 on to screen 30, and leaving screen 30 clears it again.
	 */
	private boolean bonusUnlocked = false;
	/**
	 * Set in drawResultScreen when a score beats the stored best. This class sets it but does not
	 * clear it. While it is true, the best score is drawn with images[21] and an animated badge.
	 */
	boolean newRecord;
	/**
	 * Decides where screens 9 and 29 return: screen 25 when true, otherwise 26 or 2. Within this
	 * class it is only cleared, by the pause-menu actions.
	 */
	boolean pausedFromGame = false;

	/**
	 * On screen 14, mode 0 leads to screen 17 and mode 1 to screen 20 or 24. mode also picks the
	 * pause list and gates result recording in drawResultScreen. slot is the save slot, 0 to 2.
	 * choice is the 0/1 button on the slot detail screen. challengeGame is the game picked on
	 * screen 21.
	 */
	byte mode, slot, choice, challengeGame;
	/**
	 * category starts at 99, which matches none of the 0 to 3 tests in drawResultScreen and
	 * handleKey. cursor indexes the four main-menu rows and optionCursor the four game titles.
	 */
	int cursor, category = 99, optionCursor;
	/**
	 * Page numbers for the about screen (0 to 1) and the help screen (0 to 3); handleKey keeps
	 * them within these bounds.
	 */
	private byte aboutPage, helpPage;
	/**
	 * Highlighted pause entry. Its range depends on mode: 0 to 4 for mode 0, 0 to 3 for mode 1 and
	 * 0 to 1 for mode 2.
	 */
	byte subCursor;
	MainCanvas game;
	
	/**
	 * This class reads only the lengths of these two arrays: they make cursor and optionCursor
	 * wrap after four entries each.
	 */
	private String[] mainMenuLabels = {"单人游戏", "多人游戏", "设置", "  "};
	private String[] optionLabels = {"悟空逛街", "宝塔奇兵", "寿司大餐", "xxxxx"};

	public MenuScreen(MainCanvas canvas)
	{
		game = canvas;
		bonusUnlocked = false;
	}

	// 主菜单
	public final void drawMainMenu(Graphics g)
	{
		// Style 2 draws the two header images in the top corners, and soft key mode 0 draws both
		// soft key images.
		drawFrame(g, (byte) 2, 0, 0);
		byte count = 4;
		// Background tile type for each row, passed as drawAnimatedRow's style: an index into
		// tiles 11, 12, 22 and 23 and into the 64-pixel columns of images[3].
		byte styles[] = {0, 2, 1, 3};
		for (int k = 0; k < count; k++)
		{
			boolean flag = false;
			if (k == cursor)
				flag = true;
			// Row k is strip k of the four-strip images[1], placed 33 pixels below the row before
			// it. Example: row 2 sits at y 142.
			drawAnimatedRow(g, game.images[1], k, count, 76 + k * 33, styles[k], flag);
		}
	}

	/**
	 * Thin wrapper over Graphics.drawImage. Anchor 20 is TOP|LEFT and 17 is TOP|HCENTER, the two
	 * anchors used throughout.
	 */
	public static void drawImage(Graphics g, Image img, int x, int y, int a) {
	    g.drawImage(img, x, y, a);
	}

	
	public final void drawModeSelect(Graphics g) {
	    drawFrame(g, (byte)0, 0, 0);
	    
	    // Only the first two of the three strips of images[85] are drawn, at y 62 and 122, and
	    // mode marks the highlighted one.
	    byte n = 2;
	    byte type[] = { (byte)0, (byte)2, (byte)1 };
	    
	    for (int i = 0; i < n; i++) {
	        boolean selected = (i == mode);
	        
	        drawAnimatedRow(g, game.images[85], i, 3, 62 + i * 60, type[i], selected);
	    }
	}



	public final void drawStartScreen(Graphics g)
	{
		// Title image for each game, indexed by optionCursor, so optionCursor must stay within 0
		// to 3.
		byte titles[] = {90, 89, 91, 88};
		drawFrame(g, (byte) 1, 80, 0);
		drawImage(g, game.images[titles[optionCursor]], 120, 62, 17);
		// Strip optionCursor of the four-strip images[84] is drawn under the title, centred at y
		// 198.
		drawFrameRow(g, game.images[84], optionCursor, 4, 120, 198, 17);
		drawImage(g, game.images[35], 165, 198, 20);
		// The 12-by-16 corner of images[35] is drawn at x 60 with transform 3, which rotates it
		// 180 degrees, facing the image drawn whole at x 165.
		drawRegion(g, game.images[35], 0, 0, 12, 16, 3, 60, 198, 20);
		g.setColor(255, 254, 194);
	}

	public final void drawRankScreen(Graphics g)
	{
		// Style 0 draws only the background, and soft key mode 2 adds just the right soft key
		// image.
		drawFrame(g, 0, 0, 2);
		for (int row = 0; row < 4; row++)
			drawFrameRow(g, game.images[109], row, 4, 120, 38 + row * 30, 17);
		drawImage(g, game.images[99], 133, 161, 20);
	}

	/**
	 * Draws digits plus ':' and '.' from the 12-glyph strip images[24]: glyphs 0 to 9, then 10 for
	 * ':' and 11 for '.'. Each character takes one glyph width. A separator is pulled left by its
	 * own offset, and every later digit by twice the last offset seen. Example with 10-pixel
	 * glyphs: in "1:5" the colon lands at x+10-3 and the 5 at x+20-6. Any other character makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	public final void drawDigitString(Graphics g, String text, int x, int y)
	{
		byte offset = 0;
		for (int k = 0; k < text.length(); k++)
			if (text.charAt(k) == ':')
			{
				offset = 3;
				drawTiles(g, game.images[24], 10, 12, x + game.images[24].getWidth() / 12 * k - offset, y);
			} else
			if (text.charAt(k) == '.')
			{
				offset = 5;
				drawTiles(g, game.images[24], 11, 12, x + game.images[24].getWidth() / 12 * k - offset, y);
			} else
			{
				int digit;
				if ((digit = Integer.parseInt((new StringBuffer(String.valueOf(text.charAt(k)))).toString())) >= 0)
					drawTiles(g, game.images[24], digit, 12, x + game.images[24].getWidth() / 12 * k - offset * 2, y);
			} 
	}

	/**
	 * Splits img into count equal-width columns and draws column index with its top-left corner at
	 * x, y. Example: a 120-wide image with count 12 gives 10-pixel tiles, so index 3 comes from
	 * source x 30.
	 */
	public final void drawTiles(Graphics g, Image img, int index, int count, int x, int y)
	{
		int w = img.getWidth() / count;
		drawRegion(g, img, index * w, 0, w, img.getHeight(), 0, x, y, 20);
	}
	
	/**
	 * Splits img into rows equal-height strips and draws strip row with the caller's anchor.
	 * Example: a 100-high image with 4 rows gives row 2 from source y 50.
	 */
	private void drawFrameRow(Graphics g, Image img, int row, int rows, int x, int y, int anchor) {
	    int w = img.getWidth();
	    int h = img.getHeight() / rows;
	    drawRegion(g, img, 0, row * h, w, h, 0, x, y, anchor);
	}
	
	public final void drawConfirm(Graphics g) {
	    drawFrame(g, (byte)2, 0, 4);
	    // Draws one row of background tiles at y 96 behind images[86], which is centred at y 100.
	    drawRowPattern(g, game.images[86], 100, false);
	}

	/**
	 * Lays a band of 20-pixel images[11] tiles behind img, then centres img at y. For n = img
	 * width / 20, it draws n - 1 tiles starting at x (240 - (n*20 + 6)) / 2 - 5. Example: a
	 * 100-wide img gives n 5 and tiles at x 62, 82, 102 and 122. With isImage true, two bands are
	 * drawn, at y-9 and y+1, to back a taller image.
	 */
	private void drawRowPattern(Graphics g, Image img, int y, boolean isImage) {
	    int actualWidth = img.getWidth() / 20;
	    
	    for (int i = 0; i < actualWidth - 1; i++) {
	        if (!isImage) {
	            drawImage(g, game.images[11], (240 - (actualWidth * 20 + 6) >> 1) + i * 20 - 5, y - 4, 20);
	        } else {
	            drawImage(g, game.images[11], (240 - (actualWidth * 20 + 6) >> 1) + i * 20 - 5, y - 9, 20);
	            drawImage(g, game.images[11], (240 - (actualWidth * 20 + 6) >> 1) + i * 20 - 5, y + 1, 20);
	        }
	    }
	    
	    drawCenteredImageAt(g, img, y);
	}


	/**
	 * Draws one menu row: a band of tiles sized as in drawRowPattern, then strip row of img
	 * centred at x 120, y. When the row is selected, each call advances frameCounter and cycles
	 * the band through three looks. These are the plain tile imageIndices[style], then the upper
	 * and lower 64-by-26 halves of column style in images[3]. An unselected row shows the plain
	 * tile.
	 */
	private void drawAnimatedRow(Graphics g, Image img, int row, int rows, int y, int style, boolean isImage) {
	    byte imageIndices[] = { (byte)11, (byte)12, (byte)22, (byte)23 };
	    
	    int actualWidth = img.getWidth() / 20;
	    
	    if (isImage) {
	        this.frameCounter++;
	        
	        if (this.frameCounter > 10000) {
	            this.frameCounter = 0;
	        }
	        
	        for (int i = 0; i < actualWidth - 1; i++) {
	            if (this.frameCounter % 3 == 0) {
	                drawImage(g, game.images[imageIndices[style]], (240 - (actualWidth * 20 + 6) >> 1) + i * 20 - 5, y - 4, 20);
	            } else if (this.frameCounter % 3 == 1) {
	                drawRegion(g, game.images[3], style * 64, 0, 64, 26, 0, (240 - (actualWidth * 20 + 6) >> 1) + i * 20 - 5, y - 4, 20);
	            } else if (this.frameCounter % 3 == 2) {
	                drawRegion(g, game.images[3], style * 64, 26, 64, 26, 0, (240 - (actualWidth * 20 + 6) >> 1) + i * 20 - 5, y - 4, 20);
	            }
	        }
	    } else {
	        for (int i = 0; i < actualWidth - 1; i++) {
	            drawImage(g, game.images[imageIndices[style]], (240 - (actualWidth * 20 + 6) >> 1) + i * 20 - 5, y - 4, 20);
	        }
	    }
	    
	    // Strip row of img, of height img height / rows, centred at x 120 with its top at y.
	    MainCanvas.drawRegion(g, img, 0, img.getHeight() / rows * row, img.getWidth(), img.getHeight()
	            / rows, 0, 120, y, 17);
	}
	
	public static void drawCenteredText(Graphics g, String text, int y) {
	    g.drawString(text, 120, y, 17);
	}

	public final void drawCenteredImage(Graphics g, Image img) {
	    // Shift binds more loosely than subtraction, so this is (320 - height) / 2, which centres
	    // img vertically on the 320-high layout.
	    drawImage(g, img, 120, 320 - img.getHeight() >> 1, 17);
	}

	public final void drawCenteredImageAt(Graphics g, Image img, int y) {
	    drawImage(g, img, 120, y, 17);
	}

	public final void drawStageTitle(Graphics g, String stageNumber, int y) {
	    // Centres the run at 30 pixels per character across the 240 width. Example: three
	    // characters start at x 75.
	    int x = (240 - stageNumber.length() * 30) >> 1;

	    for (int i = 0; i < stageNumber.length(); i++) {
	        // '第' and '关' are the two tiles of images[6]. Digits come from the ten-tile images[20]
	        // and are placed 6 pixels to the right inside each slot.
	        if (stageNumber.charAt(i) == '第') {
	            drawTiles(g, game.images[6], 0, 2, x + (game.images[6].getWidth() / 2 * i), 100);
	        } else if (stageNumber.charAt(i) == '关') {
	            drawTiles(g, game.images[6], 1, 2, x + (game.images[6].getWidth() / 2 * i), 100);
	        } else {
	            int digit = Integer.parseInt((new StringBuffer(String.valueOf(stageNumber.charAt(i)))).toString());
	            if (digit >= 0) {
	                drawTiles(g, game.images[20], digit, 10, x + (game.images[6].getWidth() / 2 * i) + 6, 100);
	            }
	        }
	    }
	}


	/**
	 * Picks tile starCount of a five-tile strip: images[17] when lit, images[18] otherwise. A
	 * count above 4 shows tile 4.
	 */
	public final void drawStars(Graphics g, boolean lit, int starCount, int x, int y) {
	    if (lit) {
	        if (starCount < 5) {
	            drawTiles(g, game.images[17], starCount, 5, x, y);
	        } else {
	            drawTiles(g, game.images[17], 4, 5, x, y);
	        }
	    } else {
	        if (starCount < 5) {
	            drawTiles(g, game.images[18], starCount, 5, x, y);
	        } else {
	            drawTiles(g, game.images[18], 4, 5, x, y);
	        }
	    }
	}
	
	// style: background style, titleIndex: title image, softKeys: which soft key images are drawn
	public final void drawFrame(Graphics g, int style, int titleIndex, int softKeys) {
	    // drawFrame loads every image it draws through ensureImage, so a screen can be painted
	    // before those images are loaded. images[0] is the background, drawn from 0,0.
	    ensureImage(0);

	    drawImage(g, game.images[0], 0, 0, 20);

	    // Style 1 draws header bar images[10] centred at y 5 and the caller's title at y 7. Style
	    // 2 draws two header images in the corners. Any other style, such as 0, draws the
	    // background alone.
	    if (style == 1) {
	        ensureImage(10);
	        ensureImage(titleIndex);
	        drawCenteredImageAt(g, game.images[10], 5);
	        drawCenteredImageAt(g, game.images[titleIndex], 7);
	    } else if (style == 2) {
	        ensureImage(37);
	        drawImage(g, game.images[37], 5, 5, 20);
	        ensureImage(36);
	        drawImage(g, game.images[36], 153, 5, 20);
	    }

	    // Soft key modes: 0 draws left images[4] and right images[16], 1 the left only, 2 the
	    // right only, 3 none, and 4 the left with images[96] on the right. Other values draw no
	    // soft key.
	    if (softKeys == 0) {
	        ensureImage(4);
	        ensureImage(16);
	        drawImage(g, game.images[4], 5, 266, 20);
	        drawImage(g, game.images[16], 189, 271, 20);
	    } else if (softKeys == 1) {
	        ensureImage(4);
	        drawImage(g, game.images[4], 5, 266, 20);
	    } else if (softKeys == 2) {
	        ensureImage(16);
	        drawImage(g, game.images[16], 189, 271, 20);
	    } else if (softKeys == 3) {
	    } else if (softKeys == 4) {
	        ensureImage(4);
	        ensureImage(96);
	        drawImage(g, game.images[4], 5, 266, 20);
	        drawImage(g, game.images[96], 189, 272, 20);
	    }
	}


	/**
	 * Drops the four games' cached images so they can be reclaimed. Arrays that are null are
	 * skipped, and only the first imageCount entries are cleared.
	 */
	public final void clearGameImages()
	{
		int k;
		if (game.sequenceGame.images != null)
		{
			for (k = 0; k < game.sequenceGame.imageCount; k++)
				if (game.sequenceGame.images[k] != null)
					game.sequenceGame.images[k] = null;

		}
		if (game.countingGame.images != null)
		{
			for (k = 0; k < game.countingGame.imageCount; k++)
				if (game.countingGame.images[k] != null)
					game.countingGame.images[k] = null;

		}
		if (game.clockQuiz.images != null)
		{
			for (k = 0; k < game.clockQuiz.imageCount; k++)
				if (game.clockQuiz.images[k] != null)
					game.clockQuiz.images[k] = null;

		}
		if (game.moleGame.images != null)
		{
			for (k = 0; k < game.moleGame.imageCount; k++)
				if (game.moleGame.images[k] != null)
					game.moleGame.images[k] = null;

		}
	}

	public final void drawTitleMenu(Graphics g) {
	    drawFrame(g, (byte) 0, 0, (byte) 0);
	    // Double band of tiles behind images[79] at y 69, then two more images centred at y 141
	    // and 170.
	    drawRowPattern(g, game.images[79], 69, true);
	    drawCenteredImageAt(g, game.images[68], 141);
	    drawCenteredImageAt(g, game.images[69], 170);
	}


	/**
	 * Below stage 5 this screen shows the current level marker at y 117 and the next level as a
	 * strip of images[50] at y 190. From stage 5 on, it shows a fixed layout with the stage-5
	 * strip. stageCounts[slot] must lie within 0 to 5 for the markers to draw.
	 */
	public final void drawDifficultyScreen(Graphics g)
	{
		drawFrame(g, (byte) 1, 58, (byte) 0);
		if (game.stageCounts[slot] < 5)
		{
			drawCenteredImageAt(g, game.images[59], 57);
			drawCenteredImageAt(g, game.images[60], 86);
			drawLevelMarker(g, game.stageCounts[slot], true, true, 0, 117);
			drawCenteredImageAt(g, game.images[62], 160);
			// Three images[23] tiles at x 72, 92 and 112 back the next-level marker.
			for (int i = 0; i < 3; i++)
				drawImage(g, game.images[23], 77 + i * 20 - 5, 186, 20);

			drawLevelMarker(g, game.stageCounts[slot] + 1, false, true, 0, 190);
		} else
		{
			drawImage(g, game.images[39], 30, 57, 20);
			drawImage(g, game.images[103], 30, 86, 20);
			drawCenteredImageAt(g, game.images[104], 150);
			for (int k = 0; k < 3; k++)
				drawImage(g, game.images[23], 77 + k * 20 - 5, 186, 20);

			drawLevelMarker(g, 5, false, true, 0, 190);
		}
	}

	/**
	 * levelType 0 always draws images[61]. Types 1 to 5 draw their own image when isCurrent is
	 * set, and otherwise strip levelType - 1 of the five-strip images[50]. Example: type 3, not
	 * current, draws strip 2 centred at x 120. Values outside 0 to 5 draw nothing.
	 */
	private void drawLevelMarker(Graphics g, int levelType, boolean isCurrent, boolean isLocked, int x, int y) {
	    if (levelType == 0) {
	        drawCenteredImageAt(g, game.images[61], y);
	    } else if (levelType == 1) {
	        if (isCurrent)
	            drawCenteredImageAt(g, game.images[75], y);
	        else
	            drawFrameRow(g, game.images[50], 0, 5, 120, y, 17);
	    } else if (levelType == 2) {
	        if (isCurrent)
	            drawCenteredImageAt(g, game.images[76], y);
	        else
	            drawFrameRow(g, game.images[50], 1, 5, 120, y, 17);
	    } else if (levelType == 3) {
	        if (isCurrent)
	            drawCenteredImageAt(g, game.images[77], y);
	        else
	            drawFrameRow(g, game.images[50], 2, 5, 120, y, 17);
	    } else if (levelType == 4) {
	        if (isCurrent)
	            drawCenteredImageAt(g, game.images[15], y);
	        else
	            drawFrameRow(g, game.images[50], 3, 5, 120, y, 17);
	    } else if (levelType == 5) {
	        if (isCurrent)
	            drawCenteredImageAt(g, game.images[8], y);
	        else
	            drawFrameRow(g, game.images[50], 4, 5, 120, y, 17);
	    }
	}

	/**
	 * Lists the four stage scores, their total and the target for the slot's stage. thresholds has
	 * six entries, so stageCounts[slot] must stay within 0 to 5. Example: stage 2 shows a target
	 * of 30000.
	 */
	public final void drawScoreSummary(Graphics g)
	{
		int thresholds[] = {5800, 18000, 30000, 80000, 120000, 200000};
		drawFrame(g, (byte) 1, 2, (byte) 1);
		for (int i = 0; i < 4; i++)
		{
			drawFrameRow(g, game.images[84], i, 4, 26, 54 + i * 26, 20);
			// Negative stage scores are clamped to 0 before drawing. drawNumberRight parses every
			// character as a digit and would throw on a '-' sign.
			if (game.stageScores[i] < 0)
				game.stageScores[i] = 0;
			drawNumberRight(g, (new StringBuffer()).append(game.stageScores[i]).toString(), 180, 54 + i * 26, 1, false);
		}

		drawImage(g, game.images[11], 26, 158, 20);
		drawImage(g, game.images[111], 31, 162, 20);
		// The total is summed after the clamping loop, so a negative stage score counts as 0.
		drawNumberRight(g, (new StringBuffer()).append(game.stageScores[0] + game.stageScores[1] + game.stageScores[2] + game.stageScores[3]).toString(), 180, 158, 1, true);
		drawImage(g, game.images[23], 26, 184, 20);
		drawImage(g, game.images[23], 46, 184, 20);
		drawImage(g, game.images[110], 31, 188, 20);
		drawNumberRight(g, (new StringBuffer()).append(thresholds[game.stageCounts[slot]]).toString(), 180, 184, 1, true);
	}

	/**
	 * Decides the round outcome once, on the first paint after screenChanged, and saves the slot.
	 * Every paint then draws one of the four outcome layouts.
	 */
	public final void drawRoundResult(Graphics g)
	{
		if (game.screenChanged)
		{
			if (game.screenChanged)
			{
				int total;
				int thresholds[] = {5800, 18000, 30000, 80000, 120000, 200000};
				// The four stage scores are summed and compared with the threshold for the current
				// stage. Example: at stage 0 a total of 6000 meets 5800 and moves the slot to
				// stage 1.
				if ((total = game.stageScores[0] + game.stageScores[1] + game.stageScores[2] + game.stageScores[3]) >= thresholds[game.stageCounts[slot]])
				{
					game.stagePassed = true;
					// stageCounts[slot] stops at 5: a pass at stage 5 sets finalStage and leaves
					// the count unchanged.
					if (game.stageCounts[slot] < 5)
					{
						game.finalStage = false;
						// A pass at stage 4 is the step into stage 5. It raises bonusUnlocked,
						// which sends screen 23 on to screen 30.
						if (game.stageCounts[slot] == 4)
							bonusUnlocked = true;
						game.stageCounts[slot]++;
					} else
					{
						game.finalStage = true;
					}
				} else
				{
					if (game.stageCounts[slot] < 5)
						game.finalStage = false;
					else
						game.finalStage = true;
					game.stagePassed = false;
				}
				game.screenChanged = false;
			}
			// Writes the possibly raised stage count to record 2 of the slot's store, together
			// with its four levels in record 3.
			saveStats(slot);
			game.screenChanged = false;
		}
		drawFrame(g, (byte) 1, 71, (byte) 1);
		// finalStage and stagePassed together choose one of four outcomes. Stage 5 passed or failed
		// shows 107/108 or 105/106. A stage advance shows 74 and the new level marker. A failed
		// stage below 5 shows 72/73.
		if (game.finalStage)
		{
			if (game.stagePassed)
			{
				drawCenteredImageAt(g, game.images[107], 96);
				drawCenteredImageAt(g, game.images[108], 135);
			} else
			{
				drawCenteredImageAt(g, game.images[105], 96);
				drawCenteredImageAt(g, game.images[106], 135);
			}
		} else
		if (game.stagePassed)
		{
			drawCenteredImageAt(g, game.images[74], 86);
			// The count was raised before this paint, so the marker shows the newly reached stage.
			drawLevelMarker(g, game.stageCounts[slot], true, true, 0, 128);
		} else
		{
			drawCenteredImageAt(g, game.images[72], 96);
			drawCenteredImageAt(g, game.images[73], 135);
		}
	}

	/**
	 * Draws the pause list for the current mode from strips of images[82] and images[1]. The order
	 * of entries must match the subCursor cases for screen 25 in handleKey.
	 */
	public final void drawSubMenu(Graphics g) {
	    drawFrame(g, (byte) 1, 78, (byte) 1);
	    if (mode == 0) {
	        byte menuCount = 5;
	        // Background tile type for each entry, passed to drawAnimatedRow as its style.
	        byte typeArray[] = { 0, 1, 2, 1, 3 };

	        for (int i = 0; i < menuCount; i++) {
	            boolean selected = (i == subCursor);
	            if (i == 0) {
	                drawAnimatedRow(g, game.images[82], 1, 4, 75 + i * 30, typeArray[i], selected);
	            } else if (i == 1) {
	                drawAnimatedRow(g, game.images[82], 2, 4, 75 + i * 30, typeArray[i], selected);
	            } else if (i == 2) {
	                drawAnimatedRow(g, game.images[1], 1, 4, 75 + i * 30, typeArray[i], selected);
	            } else if (i == 3) {
	                drawAnimatedRow(g, game.images[1], 2, 4, 75 + i * 30, typeArray[i], selected);
	            } else if (i == 4) {
	                drawAnimatedRow(g, game.images[82], 3, 4, 75 + i * 30, typeArray[i], selected);
	            }
	        }
	    } else if (mode == 1) {
	        byte menuCount = 4;
	        byte typeArray[] = { 0, 2, 1, 3 };

	        for (int i = 0; i < menuCount; i++) {
	            boolean selected = (i == subCursor);
	            if (i == 0) {
	                drawAnimatedRow(g, game.images[82], 1, 4, 80 + i * 30, typeArray[i], selected);
	            } else if (i == 1) {
	                drawAnimatedRow(g, game.images[1], 1, 4, 80 + i * 30, typeArray[i], selected);
	            } else if (i == 2) {
	                drawAnimatedRow(g, game.images[1], 2, 4, 80 + i * 30, typeArray[i], selected);
	            } else if (i == 3) {
	                drawAnimatedRow(g, game.images[82], 3, 4, 80 + i * 30, typeArray[i], selected);
	            }
	        }
	    } else if (mode == 2) {
	        byte menuCount = 2;
	        byte typeArray[] = { 1, 3 };

	        for (int i = 0; i < menuCount; i++) {
	            boolean selected = (i == subCursor);
	            if (i == 0) {
	                drawAnimatedRow(g, game.images[82], 0, 4, 120 + i * 30, typeArray[i], selected);
	            } else if (i == 1) {
	                drawAnimatedRow(g, game.images[82], 3, 4, 120 + i * 30, typeArray[i], selected);
	            }
	        }
	    }
	}

    
	/**
	 * Four images[28] tiles, at x 70 and 90 and y 121 and 131, sit behind images[67], which is
	 * centred at y 128.
	 */
	public final void drawSelectFrame(Graphics g) {
	    drawImage(g, game.images[28], 70, 121, 20);
	    drawImage(g, game.images[28], 90, 121, 20);
	    drawImage(g, game.images[28], 70, 131, 20);
	    drawImage(g, game.images[28], 90, 131, 20);
	    drawCenteredImageAt(g, game.images[67], 128);
	}


	public final void drawAboutScreen(Graphics g)
	{
		String lines[] = {"关于", "示例游戏", "开发", "工作室", "客服电话：", "000-0000000", "客服邮箱：", "support", "@mail.example"};
		drawFrame(g, (byte) 1, 113, (byte) 2);
		g.setColor(255, 254, 194);
		if (aboutPage == 0)
		{
			for (int k = 0; k < 4; k++)
				g.drawString(lines[k], 120, 70 + (game.fontHeight + 1) * k, 17);

		} else
		if (aboutPage == 1)
		{
			for (int l = 4; l < lines.length; l++)
				g.drawString(lines[l], 120, 70 + (game.fontHeight + 1) * (l - 4), 17);

		}
	}

	public final void drawHelpScreen(Graphics g)
	{
		// Pages 0 to 2 hold five lines each: 0 to 4, 5 to 9 and 10 to 14. Page 3 shows the
		// remaining lines.length - 15, which is one line for this array. Rows are fontHeight + 2
		// apart starting at y 60.
		String lines[] = {"游戏简介:", "考验反应,记", "忆,观察,计", "算等能力的", "迷你游戏集", "合.", "操作方法:", "方向键上下", "左右,或数", "字键2,4,6,8:", "选择", "左功能键:", "确认", "右功能键:", "取消,返回上", "一级菜单"};
		drawFrame(g, (byte) 1, 112, (byte) 2);
		g.setColor(255, 254, 194);
		if (helpPage == 0)
		{
			for (int k = 0; k < 5; k++)
				g.drawString(lines[k], 120, 60 + (game.fontHeight + 2) * k, 17);

		} else
		if (helpPage == 1)
		{
			for (int l = 0; l < 5; l++)
				g.drawString(lines[l + 5], 120, 60 + (game.fontHeight + 2) * l, 17);

		} else
		if (helpPage == 2)
		{
			for (int i = 0; i < 5; i++)
				g.drawString(lines[i + 10], 120, 60 + (game.fontHeight + 2) * i, 17);

		} else
		if (helpPage == 3)
		{
			for (int j = 0; j < lines.length - 15; j++)
				g.drawString(lines[j + 15], 120, 60 + (game.fontHeight + 2) * j, 17);

		}
	}

	/**
	 * Builds the frame by hand instead of through drawFrame and calls no ensureImage. Every image
	 * it draws must therefore already be in game.images.
	 */
	public final void drawGameMenu(Graphics g) {
	    byte titles[] = {90, 89, 91, 88};
	    
	    drawImage(g, game.images[0], 0, 0, 20);

	    drawCenteredImageAt(g, game.images[10], 5);
	    drawImage(g, game.images[58], 50, 7, 20);
	    drawImage(g, game.images[4], 5, 266, 20);
	    drawImage(g, game.images[16], 189, 271, 20);

	    // challengeGame picks the title and the row of the 4-row strip images[84], so it must be
	    // within 0 to 3.
	    drawTiles(g, game.images[70], challengeGame, 5, 140, 7);

	    // Tiles 4 and 3 of the five-tile images[70] follow at x 154 and 168, 14 pixels apart.
	    drawTiles(g, game.images[70], 4, 5, 154, 7);

	    drawTiles(g, game.images[70], 3, 5, 168, 7);

	    drawImage(g, game.images[titles[challengeGame]], 120, 62, 17);

	    drawFrameRow(g, game.images[84], challengeGame, 4, 120, 198, 17);

	    g.setColor(255, 254, 194);
	}

	
	/**
	 * Record store "people<n>" holds one save slot. Record 1 is the name written with writeUTF,
	 * record 2 is the stage count as decimal text, and record 3 holds four comma-terminated
	 * values such as "3,5,0,10,".
	 */
	public final void drawSaveSlots(Graphics g) {
	    // All three slot stores are read only on the first paint after screenChanged. Later paints
	    // draw from the names, stageCounts and slotLevels arrays.
	    if (game.screenChanged) {
	        for (int i = 0; i < 3; i++) {
	            RecordStore recordstore = null;
	            try {
	                // The store is opened with create set, so a missing store is created empty.
	                // Its getRecord calls then throw and are caught, leaving that slot's stage
	                // count and levels as they were, and the store is closed.
	                recordstore = RecordStore.openRecordStore((new StringBuffer("people")).append(i).toString(), true);
	                // loadName opens its own handle on the same store. When record 1 cannot be
	                // read, it returns its fallback name rather than an empty string.
	                game.names[i] = loadName((new StringBuffer("people")).append(i).toString());

	                // Record 2 holds decimal text. A non-numeric record throws
	                // NumberFormatException, which the same catch handles.
	                game.stageCounts[i] = Integer.parseInt(new String(recordstore.getRecord(2)));

	                String statsText = new String(recordstore.getRecord(3));
	                String token = "";
	                int field = 0;

	                // Characters build up in token until a comma, which stores the value in the
	                // next field. Example: "12,4," fills fields 0 and 1 with 12 and 4. Text after
	                // the last comma is dropped.
	                for (int pos = 0; pos < statsText.length(); pos++) {
	                    if (statsText.charAt(pos) != ',') {
	                        token = (new StringBuffer(String.valueOf(token))).append(statsText.charAt(pos)).toString();
	                    } else {
	                        game.slotLevels[i][field] = Integer.parseInt(token);
	                        token = "";
	                        field++;
	                    }
	                }
	                recordstore.closeRecordStore();
	            } catch (Exception exception) {
	                closeStore(recordstore);
	            }
	        }

	        game.screenChanged = false;
	    }
	    drawFrame(g, (byte) 1, 47, (byte) 0);
	    g.setColor(255, 254, 194);
	    for (int j = 0; j < 3; j++) {
	        drawImage(g, game.images[43], 52, 73 + j * 50, 20);
	        // A slot whose name is the empty string shows a placeholder label instead of a name.
	        if (game.names[j].equals("")) {
	            drawCenteredText(g, "新人募集中", 76 + j * 50);
	        } else {
	            drawCenteredText(g, game.names[j], 76 + j * 50);
	        }
	    }
	    // images[35] marks the selected slot, 50 pixels lower for each slot.
	    drawImage(g, game.images[35], 35, 82 + 50 * slot, 20);
	}


	/**
	 * Shows the selected slot's name and level marker and two buttons of types 2 and 3, with
	 * choice deciding which one animates. images[53] and images[54] are drawn on top of the
	 * buttons.
	 */
	public final void drawSlotDetail(Graphics g) {
	    if (game.screenChanged)
	    {
	    	game.screenChanged = false;
	    }
	    
	    drawFrame(g, (byte) 1, 47, (byte) 0);
	    
	    g.setColor(255, 254, 194);
	    
	    drawCenteredText(g, game.names[slot], 60);

	    drawCenteredImageAt(g, game.images[11], 88);
	    
	    drawCenteredImageAt(g, game.images[51], 92);
	    
	    drawLevelMarker(g, game.stageCounts[slot], true, true, 0, 130);

	    
	    if (choice == 0) {
	        drawSlotButton(g, 2, 44, 173, true);
	        drawSlotButton(g, 3, 128, 173, false);
	    } else if (choice == 1) {
	        drawSlotButton(g, 2, 44, 173, false);
	        drawSlotButton(g, 3, 128, 173, true);
	    }
	    
	    drawImage(g, game.images[53], 56, 177, 20);
	    drawImage(g, game.images[54], 140, 177, 20);
	}

	/**
	 * Draws one 64-by-26 button at x, y 173 with the same three-look cycle as drawAnimatedRow,
	 * sharing frameCounter with it. buttonType indexes both imageIndices and the 64-pixel columns
	 * of images[3].
	 */
	private void drawSlotButton(Graphics g, int buttonType, int x, int y, boolean isActive) {
	    byte imageIndices[] = { 11, 12, 22, 23 };
	    
	    if (isActive) {
	        this.frameCounter++;
	        
	        if (this.frameCounter > 10000) {
	            this.frameCounter = 0;
	        }
	        
	        if (this.frameCounter % 3 == 0) {
	            drawImage(g, game.images[imageIndices[buttonType]], x, 173, 20);
	        } else if (this.frameCounter % 3 == 1) {
	            drawRegion(g, game.images[3], buttonType * 64, 0, 64, 26, 0, x, 173, 20);
	        } else if (this.frameCounter % 3 == 2) {
	            drawRegion(g, game.images[3], buttonType * 64, 26, 64, 26, 0, x, 173, 20);
	        }
	    } else {
	        drawImage(g, game.images[imageIndices[buttonType]], x, 173, 20);
	    }
	}


	/**
	 * Draws the chart image images[92] with a label tile from images[83] above, left, right and
	 * below it, then fills a shape from the slot's four saved levels.
	 */
	public final void drawStatsScreen(Graphics g) {
	    drawFrame(g, (byte) 1, 93, (byte) 0);

	    drawImage(g, game.images[11], 89, 41, 20);

	    drawTiles(g, game.images[83], 0, 4, 96, 46);

	    drawImage(g, game.images[22], 2, 144, 20);

	    drawTiles(g, game.images[83], 1, 4, 8, 149);
	    
	    drawImage(g, game.images[12], 177, 144, 20);

	    drawTiles(g, game.images[83], 2, 4, 184, 149);

	    drawImage(g, game.images[23], 89, 214, 20);

	    drawTiles(g, game.images[83], 3, 4, 96, 220);

	    drawImage(g, game.images[92], 45, 66, 20);

	    // Reorders slotLevels for the chart: up shows level 2, left level 3, right level 1 and
	    // down level 0. A level of 0 or less is drawn as 1 so the shape keeps some size.
	    byte levels[] = new byte[4];
	    
	    if (game.slotLevels[slot][2] > 0) {
	        levels[0] = (byte)(game.slotLevels[slot][2]);
	    } else {
	        levels[0] = 1;
	    }
	    
	    if (game.slotLevels[slot][3] > 0) {
	        levels[1] = (byte)(game.slotLevels[slot][3]);
	    } else {
	        levels[1] = 1;
	    }
	    
	    if (game.slotLevels[slot][1] > 0) {
	        levels[2] = (byte)(game.slotLevels[slot][1]);
	    } else {
	        levels[2] = 1;
	    }
	    
	    if (game.slotLevels[slot][0] > 0) {
	        levels[3] = (byte)(game.slotLevels[slot][0]);
	    } else {
	        levels[3] = 1;
	    }
	    
	    g.setColor(253, 255, 43); 

	    // One filled shape on the chart: the point for levels[k] lies levels[k] tenths of the way
	    // from the centre of images[92] towards label k (0 up, 1 left, 2 right, 3 down).
	    int halfWidth = game.images[92].getWidth() / 2;
	    int halfHeight = game.images[92].getHeight() / 2;
	    int centerX = 45 + halfWidth;
	    int centerY = 66 + halfHeight;
	    // Example: if images[92] is 100 high, halfHeight is 50, and levels[0] of 6 puts the top
	    // point 30 pixels above the centre. Levels above 10 reach past the image.
	    int upY = centerY - halfHeight * levels[0] / 10;
	    int leftX = centerX - halfWidth * levels[1] / 10;
	    int rightX = centerX + halfWidth * levels[2] / 10;
	    int downY = centerY + halfHeight * levels[3] / 10;
	    // Four triangles, one per quadrant, each join the centre to two neighbouring points;
	    // together they make the filled shape.
	    g.fillTriangle(centerX, centerY, centerX, upY, leftX, centerY);
	    g.fillTriangle(centerX, centerY, centerX, upY, rightX, centerY);
	    g.fillTriangle(centerX, centerY, leftX, centerY, centerX, downY);
	    g.fillTriangle(centerX, centerY, rightX, centerY, centerX, downY);
	}

	/**
	 * On the first repaint after screenChanged, the finished game's outcome is stored in this
	 * slot's level for its category. Only mode 0 records results.
	 */
	public final void drawResultScreen(Graphics g, int correct, int wrong, int score, int stage) {
	    if (game.screenChanged) {
	        if (mode == 0) {
	            if (category == 0) {
	                // Categories 0 and 1 store the game's own count or stage as the level.
	                // Categories 2 and 3 store a rank from 0 to 10.
	                game.slotLevels[slot][0] = game.sequenceGame.solvedCount;
	                saveStats(slot);
	            } else if (category == 1) {
	                game.slotLevels[slot][1] = game.countingGame.stage;
	                saveStats(slot);
	            } else if (category == 2) {
	                // Maps clockQuiz.correctCount to a rank from 0 to 10. Example: a count of 9
	                // falls in the 8 to 10 band and gives rank 3.
	                int rank;
	                if (game.clockQuiz.correctCount <= 0)
	                    rank = 0;
	                else if (game.clockQuiz.correctCount < 5)
	                    rank = 1;
	                else if (game.clockQuiz.correctCount < 8)
	                    rank = 2;
	                else if (game.clockQuiz.correctCount < 11)
	                    rank = 3;
	                else if (game.clockQuiz.correctCount < 13)
	                    rank = 4;
	                else if (game.clockQuiz.correctCount < 14)
	                    rank = 5;
	                else if (game.clockQuiz.correctCount < 15)
	                    rank = 6;
	                else if (game.clockQuiz.correctCount < 16)
	                    rank = 7;
	                else if (game.clockQuiz.correctCount < 17)
	                    rank = 8;
	                else if (game.clockQuiz.correctCount < 18)
	                    rank = 9;
	                else
	                    rank = 10;

	                game.slotLevels[slot][2] = rank;
	                saveStats(slot);
	            } else if (category == 3) {
	                // Maps moleGame.score to a rank from 0 to 10. Example: a score of 92 is at
	                // least 90 and below 95, so it gives rank 5.
	                int rank;

	                if (game.moleGame.score <= 0)
	                    rank = 0;
	                else if (game.moleGame.score < 60)
	                    rank = 1;
	                else if (game.moleGame.score < 70)
	                    rank = 2;
	                else if (game.moleGame.score < 80)
	                    rank = 3;
	                else if (game.moleGame.score < 90)
	                    rank = 4;
	                else if (game.moleGame.score < 95)
	                    rank = 5;
	                else if (game.moleGame.score < 100)
	                    rank = 6;
	                else if (game.moleGame.score < 105)
	                    rank = 7;
	                else if (game.moleGame.score < 110)
	                    rank = 8;
	                else if (game.moleGame.score < 115)
	                    rank = 9;
	                else
	                    rank = 10;

	                game.slotLevels[slot][3] = rank;
	                saveStats(slot);
	            }
	        }
	        // Cleared after the save, so the level is written once per result screen rather than
	        // on every paint.
	        game.screenChanged = false;
	    }

	    drawFrame(g, 1, 7, 2);

	    // Backing tiles for the four label rows, 30 pixels apart from y 50, with an extra tile at
	    // x 50 for the wider best-score label.
	    drawImage(g, game.images[11], 20, 50, 20);

	    drawImage(g, game.images[12], 20, 80, 20);

	    drawImage(g, game.images[22], 20, 110, 20);

	    drawImage(g, game.images[23], 20, 140, 20);

	    drawImage(g, game.images[23], 50, 140, 20);

	    drawLabelBox(g, "正确:", 30, 54);
	    drawNumberRight(g, String.valueOf(correct), 205, 51, 1, false);

	    drawLabelBox(g, "错误:", 30, 84);
	    drawNumberRight(g, String.valueOf(wrong), 205, 81, 1, false);

	    drawLabelBox(g, "得分:", 30, 114);
	    // A new best is written to record stage + 1, since record IDs start at 1. The store is
	    // opened without create, so it and that record must already exist. A failure closes the
	    // store and is otherwise ignored: the in-memory best and newRecord are still updated.
	    if (score > game.scores[stage]) {
	        RecordStore store = null;
	        try {
	            store = RecordStore.openRecordStore("hiscore", false);

	            byte[] data = String.valueOf(score).getBytes();
	            store.setRecord(stage + 1, data, 0, data.length);
	            store.closeRecordStore();
	        } catch (RecordStoreException e) {
	            closeStore(store);
	        }
	        game.scores[stage] = score;
	        newRecord = true;
	    }
	    drawNumberRight(g, String.valueOf(score), 205, 111, 1, true);


	    drawLabelBox(g, "最高纪录:", 30, 144);

	    if (newRecord) {
	        drawNumberRight(g, String.valueOf(game.scores[stage]), 205, 141, 1, true);
	        // frame % 6 / 3 is 0 for frames 0 to 2 and 1 for frames 3 to 5, so the badge
	        // alternates between two 56-by-48 cells of images[5]. The badge moves 12 pixels left
	        // for each digit; example: x 111 for a four-digit best.
	        MainCanvas.drawRegion(g, game.images[5], game.frame % 6 / 3 * 56, 0, 56, 48, 0, 159 - String.valueOf(game.scores[stage]).length() * 12, 127, 20);
	        game.frame++;
	    } else {
	        drawNumberRight(g, String.valueOf(game.scores[stage]), 205, 141, 1, false);
	    }

	    g.setColor(255, 254, 194); 
	}


	/**
	 * Draws text from the 14-glyph strip images[19]: 0 to 9, then ':' at 10, '?' at 11, ',' at 12
	 * and '/' at 13, one glyph width per character. A ':' is shifted 5 pixels left and every later
	 * digit 10; '?', ',' and '/' are not shifted. Example with 10-pixel glyphs: in "3:45" the 4
	 * lands at x+20-10.
	 */
	public final void drawScoreDigits(Graphics g, String digits, int x, int y) {
	    byte extraWidth = 0;
	    
	    for (int i = 0; i < digits.length(); i++) {
	        if (digits.charAt(i) == ':') {
	            extraWidth = 5;
	            drawTiles(g, game.images[19], 10, 14, x + (game.images[19].getWidth() / 14 * i) - extraWidth, y);
	        } else if (digits.charAt(i) == '?') {
	            drawTiles(g, game.images[19], 11, 14, x + (game.images[19].getWidth() / 14 * i), y);
	        } else if (digits.charAt(i) == ',') {
	            drawTiles(g, game.images[19], 12, 14, x + (game.images[19].getWidth() / 14 * i), y);
	        } else if (digits.charAt(i) == '/') {
	            drawTiles(g, game.images[19], 13, 14, x + (game.images[19].getWidth() / 14 * i), y);
	        } else {
	            int digitValue = Integer.parseInt((new StringBuffer(String.valueOf(digits.charAt(i)))).toString());
	            if (digitValue >= 0) {
	                drawTiles(g, game.images[19], digitValue, 14, x + (game.images[19].getWidth() / 14 * i) - extraWidth * 2, y);
	            }
	        }
	    }
	}

	/**
	 * Draws a decimal string from the ten-digit strip images[21] when isScoreScreen is set, or
	 * images[25] otherwise. It walks from the last character, so the last digit's left edge sits
	 * at rightX and each earlier digit one glyph width further left. Example with 12-pixel glyphs:
	 * "305" puts 5 at 205, 0 at 193 and 3 at 181. Every character must be a digit.
	 */
	private void drawNumberRight(Graphics g, String numberStr, int rightX, int y, int maxDigits, boolean isScoreScreen) {
	    byte imageIndex;
	    
	    if (isScoreScreen) {
	        imageIndex = 21;
	    } else {
	        imageIndex = 25;
	    }
	    
	    for (int i = numberStr.length(); i > 0; i--) {
	        int digit = Integer.parseInt((new StringBuffer(String.valueOf(numberStr.charAt(i - 1)))).toString());
	        
	        drawTiles(g, game.images[imageIndex], digit, 10, rightX - (numberStr.length() - i) * (game.images[imageIndex].getWidth() / 10), y);
	    }
	}

	/**
	 * Picks a label cell of images[9] by exact text: 32-pixel cells at source x 0, 32 and 64, and
	 * a 64-pixel cell at 96. Each label is followed by the 16-pixel cell from source x 160, placed
	 * at x 66, or at x 98 after the wide cell. Any other text draws nothing.
	 */
	private void drawLabelBox(Graphics g, String label, int mergeWidth, int y) {
	    if (label.equals("正确:")) {
	        drawRegion(g, game.images[9], 0, 0, 32, 17, 0, 30, y, 20);

	        drawRegion(g, game.images[9], 160, 0, 16, 17, 0, 66, y, 20);
	        
	    } else if (label.equals("错误:")) {
	        drawRegion(g, game.images[9], 32, 0, 32, 17, 0, 30, y, 20);
	        drawRegion(g, game.images[9], 160, 0, 16, 17, 0, 66, y, 20);

	    } else if (label.equals("得分:")) {
	        drawRegion(g, game.images[9], 64, 0, 32, 17, 0, 30, y, 20);
	        drawRegion(g, game.images[9], 160, 0, 16, 17, 0, 66, y, 20);

	    } else if (label.equals("最高纪录:")) {
	        drawRegion(g, game.images[9], 96, 0, 64, 17, 0, 30, y, 20);
	        drawRegion(g, game.images[9], 160, 0, 16, 17, 0, 98, y, 20);
	    }
	}

	/**
	 * Static wrapper over Graphics.drawRegion; transform 0 draws the region unchanged.
	 */
	private static void drawRegion(Graphics graphics, Image image, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor) {
	    graphics.drawRegion(image, srcX, srcY, width, height, transform, x, y, anchor);
	}

	
	/**
	 * Handles one key for the current game.screen; screens without a case ignore keys. Raw key
	 * code -6 acts with game action FIRE (8) as confirm, and -7 acts as back. Movement uses the
	 * Canvas game actions UP 1, LEFT 2, RIGHT 5 and DOWN 6.
	 */
	public final void handleKey(int key) {
	    switch (game.screen) {
	        // 主菜单
	        case 2: {
	            if (key == -7) {
	                game.setScreen((byte) 19);
	            } else if (key == -6 || game.getGameAction(key) == 8) {
	                // Help and about set their page back to 0 before opening, so both start on
	                // their first page.
	                switch (cursor) {
	                    case 0:  // 单人
	                        game.setScreen((byte) 15);
	                        break;
	                    case 1:
	                        game.setScreen((byte) 27);
	                        break;
	                    case 2:
	                        helpPage = 0;
	                        game.setScreen((byte) 29);
	                        break;
	                    case 3:  // 关于
	                        aboutPage = 0;
	                        game.setScreen((byte) 28);
	                        break;
	                }
	            }

	            // DOWN past the last of the four rows wraps to 0, and UP from 0 wraps to 3.
	            if (game.getGameAction(key) == 6) {
	                if (cursor < mainMenuLabels.length - 1) {
	                    cursor++;
	                } else {
	                    cursor = 0;
	                }
	            } else if (game.getGameAction(key) == 1) {
	                if (cursor > 0) {
	                    cursor--;
	                } else {
	                    cursor = mainMenuLabels.length - 1;
	                }
	            }
	            break;
	        }

	        // 主选项菜单
	        case 3: {
	            if (key == -7) {
	                game.setScreen((byte) 14);
	            } else if (key == -6 || game.getGameAction(key) == 8) {
	                // Before a game starts, the game images are dropped and the chosen game is
	                // reset; game 3 has no reset call here.
	                game.playSound(0, false);
	                clearGameImages();
	                switch (optionCursor) {
	                    case 0:
	                        category = 0;
	                        game.sequenceGame.reset();
	                        game.setScreen((byte) 4);
	                        break;
	                    case 1:
	                        category = 1;
	                        game.countingGame.reset();
	                        game.setScreen((byte) 4);
	                        break;
	                    case 2:
	                        category = 2;
	                        game.clockQuiz.reset();
	                        game.setScreen((byte) 4);
	                        break;
	                    case 3:
	                        category = 3;
	                        game.setScreen((byte) 4);
	                        break;
	                }
	            }

	            // This screen moves with LEFT and RIGHT, wrapping over the four titles that
	            // drawStartScreen shows.
	            if (game.getGameAction(key) == 5) {
	                if (optionCursor < optionLabels.length - 1) {
	                    optionCursor++;
	                } else {
	                    optionCursor = 0;
	                }
	            } else if (game.getGameAction(key) == 2) {
	                if (optionCursor > 0) {
	                    optionCursor--;
	                } else {
	                    optionCursor = optionLabels.length - 1;
	                }
	            }
	            break;
	        }

	        // 音效开关
	        case 9: {
	            // Back turns sound off and stops the music, and confirm turns sound on. Either
	            // way, pausedFromGame picks the return screen.
	            if (key == -7) {
	                game.soundEnabled = false;
	                game.stopMusic();
	                if (pausedFromGame) {
	                    game.setScreen((byte) 25);
	                } else {
	                    game.setScreen((byte) 26);
	                }
	            } else if (key == -6 || game.getGameAction(key) == 8) {
	                game.soundEnabled = true;
	                if (pausedFromGame) {
	                    game.setScreen((byte) 25);
	                } else {
	                    game.setScreen((byte) 26);
	                }
	            }
	            break;
	        }

	        // 游戏菜单
	        case 14: {
	            if (key == -7) {
	                game.setScreen((byte) 16);
	            } else if (key == -6 || game.getGameAction(key) == 8) {
	                switch (mode) {
	                    case 0:
	                        game.setScreen((byte) 17);
	                        break;
	                    case 1:
	                        // The second mode opens only once all four levels of this slot
	                        // are above zero; otherwise screen 24 is shown.
	                        if (isSlotComplete()) {
	                            game.setScreen((byte) 20);
	                        } else {
	                            game.setScreen((byte) 24);
	                        }
	                        break;
	                }
	            }

	            // Mode toggles between 0 and 1 for both up and down.
	            if (game.getGameAction(key) == 6) {
	                if (mode > 0) {
	                    mode = 0;
	                } else {
	                    ++mode;
	                }
	            } else if (game.getGameAction(key) == 1) {
	                if (mode > 0) {
	                    mode--;
	                } else {
	                    mode = 1;
	                }
	            }
	            break;
	        }

	        // 存档菜单
	        case 15: {
	            if (key == -7) {
	                game.setScreen((byte) 2);
	            } else if (key == -6 || game.getGameAction(key) == 8) {
	                // A slot whose name is empty goes to screen 12, and a named slot to its detail
	                // screen 16.
	                if (game.names[this.slot].equals("")) {
	                    game.setScreen((byte) 12);
	                } else {
	                    game.setScreen((byte) 16);
	                }
	            }

	            // slot wraps over 0 to 2 with DOWN and UP.
	            if (game.getGameAction(key) == 6) {
	                if (this.slot < 2) {
	                    this.slot++;
	                } else {
	                    this.slot = 0;
	                }

	            } else if (game.getGameAction(key) == 1) {
	                if (this.slot > 0) {
	                    this.slot--;
	                } else {
	                    this.slot = 2;
	                }
	            }
	            break;
	        }

	        case 16: { // Save slot detail
	            if (key == -7) {  // Cancel
	                game.setScreen((byte) 15);
	            } else if (key == -6 || game.getGameAction(key) == 8) {  // Confirm
	                // choice 0 continues to screen 14, and choice 1 goes to the delete prompt on
	                // screen 18.
	                if (choice == 0) {
	                    game.setScreen((byte) 14);
	                } else {
	                    game.setScreen((byte) 18);
	                }
	            }

	            // LEFT and RIGHT both swap between the two buttons.
	            if (game.getGameAction(key) == 2 || game.getGameAction(key) == 5) {
	                if (choice == 1) {
	                    choice = 0;
	                } else {
	                    choice = 1;
	                }

	            }
	            break;
	        }

	        case 17: { // Confirm new game
	            if (key == -7) {  // Cancel
	                game.setScreen((byte) 14);
	                break;
	            }

	            if (key == -6 || game.getGameAction(key) == 8) {
	                game.setScreen((byte) 3);
	            }
	            break;
	        }

	        case 18: { // Delete confirmation
	            if (key == -7) {  // Cancel
	                game.setScreen((byte) 16);
	                break;
	            }

	            if (key == -6 || game.getGameAction(key) == 8) {  // Confirm delete
	                // The slot is cleared in memory first and then written back: the name to
	                // record 1, and the stage and levels to records 2 and 3.
	                try {
	                    game.names[slot] = "";
	                    game.stageCounts[slot] = 0;

	                    for (int i = 0; i < 4; i++) {
	                        game.slotLevels[slot][i] = 0;
	                    }

	                    saveName(slot);
	                    saveStats(slot);
	                } catch (Exception exception) {
	                    System.out.println((new StringBuffer("error1：")).append(exception).toString());
	                }

	                // The name is cleared again after the try, so the slot shows as empty even
	                // when a save threw partway through.
	                game.names[slot] = "";
	                game.setScreen((byte) 15);
	            }
	            break;
	        }

	        case 19: { // Quit confirmation
	            if (key == -7) {  // Cancel quit
	                game.setScreen((byte) 2);
	                break;
	            }

	            if (key == -6 || game.getGameAction(key) == 8) {  // Confirm quit
	                game.stopMusic();

	                game.midlet.destroyApp(true);
	            }
	            break;
	        }

	        case 20: {
	            if (key == -7) {  // Cancel
	                game.setScreen((byte) 14);
	                break;
	            }

	            if (key == -6 || game.getGameAction(key) == 8) {  // Confirm
	                game.setScreen((byte) 21);
	            }
	            break;
	        }

	        case 21: {
	            if (key == -7) {  // Back
	                game.setScreen((byte) 25);
	                break;
	            }

	            if (key == -6 || game.getGameAction(key) == 8) {
	                game.playSound(0, false);
	                // The chosen game becomes the category, so challengeGame must stay within 0 to 3,
	                // the same range the pause menu and result screen test.
	                category = challengeGame;

	                // Each reset runs first and is then overridden with a starting value of 1;
	                // game 3 gets neither.
	                if (category == 0) {
	                    game.sequenceGame.reset();
	                    game.sequenceGame.level = 1;
	                } else if (category == 1) {
	                    game.countingGame.reset();
	                    game.countingGame.mode = 1;
	                } else if (category == 2) {
	                    game.clockQuiz.reset();
	                    game.clockQuiz.levelNumber = 1;
	                }

	                clearGameImages();
	                game.setScreen((byte) 4);
	            }
	            break;
	        }

	        case 22: {
	            if (key == -6 || game.getGameAction(key) == 8) {  // Continue
	                game.setScreen((byte) 23);
	            }
	            break;
	        }

	        case 23: {
	            if (key == -6 || game.getGameAction(key) == 8) {
	                // bonusUnlocked is raised in drawRoundResult, and it routes this screen to 30
	                // instead of back to 14.
	                if (bonusUnlocked) {
	                    game.setScreen((byte) 30);
	                } else {
	                    game.setScreen((byte) 14);
	                }
	            }
	            break;
	        }

	        case 24: {
	            if (key == -7) {  // Back
	                game.setScreen((byte) 14);
	            }
	            break;
	        }

	        case 25: { // Pause menu during gameplay
	            if (key == -6 || game.getGameAction(key) == 8) {  // Select option
	                if (mode == 0) {
	                    switch (subCursor) {
	                        case 0:  // Resume
	                            // Every category resumes on screen 4, and category 2 also resets
	                            // clockQuiz after the switch.
	                            if (category == 0) {
	                                game.setScreen((byte) 4);
	                            } else if (category == 1) {
	                                game.setScreen((byte) 4);
	                            } else if (category == 2) {
	                                game.setScreen((byte) 4);
	                                game.clockQuiz.reset();
	                            } else if (category == 3) {
	                                game.setScreen((byte) 4);
	                            }
	                            pausedFromGame = false;
	                            break;
	                        case 1:
	                            // Entry 1 drops the game images, returns to game selection on
	                            // screen 3 and calls resetRound.
	                            clearGameImages();
	                            game.setScreen((byte) 3);
	                            game.resetRound();
	                            pausedFromGame = false;
	                            break;
	                        case 2:  // Music settings
	                            game.setScreen((byte) 9);
	                            break;
	                        case 3:  // Help
	                            game.setScreen((byte) 29);
	                            break;
	                        case 4:  // Quit
	                            // The music player stopped here belongs to sequenceGame. It is
	                            // stopped and released before the return to the main menu.
	                            if (category == 0 && game.sequenceGame.music != null) {
	                                game.sequenceGame.music.stop();
	                                game.sequenceGame.music = null;
	                            }
	                            clearGameImages();
	                            game.setScreen((byte) 2);
	                            game.resetRound();
	                            pausedFromGame = false;
	                            break;
	                    }
	                    // currentSound becomes 99 after any confirm in this mode, including the
	                    // music and help entries.
	                    game.currentSound = 99;
	                } else if (mode == 1) {
	                    switch (subCursor) {
	                        case 0:
	                            if (isSlotComplete()) {
	                                game.setScreen((byte) 20);
	                            } else {
	                                game.setScreen((byte) 24);
	                            }
	                            pausedFromGame = false;
	                            break;
	                        case 1:  // Music settings
	                            game.setScreen((byte) 9);
	                            break;
	                        case 2:  // Help
	                            game.setScreen((byte) 29);
	                            break;
	                        case 3:  // Quit
	                            if (category == 0 && game.sequenceGame.music != null) {
	                                game.sequenceGame.music.stop();
	                                game.sequenceGame.music = null;
	                            }
	                            clearGameImages();
	                            game.setScreen((byte) 2);
	                            game.resetRound();
	                            pausedFromGame = false;
	                            break;
	                    }
	                    game.currentSound = 99;
	                } else if (mode == 2) {
	                    switch (subCursor) {
	                        case 1:
	                            if (category == 0 && game.sequenceGame.music != null) {
	                                game.sequenceGame.music.stop();
	                                game.sequenceGame.music = null;
	                            }

	                            clearGameImages();
	                            game.setScreen((byte) 2);

	                            game.resetRound();
	                            pausedFromGame = false;
	                            break;
	                    }
	                    game.currentSound = 99;
	                }
	            }

	            // Entry counts per mode are 5, 4 and 2, matching drawSubMenu. Down on mode 2
	            // toggles between its two entries, and only entry 1 acts on confirm.
	            if (game.getGameAction(key) == 6) {
	                if (mode == 0) {
	                    if (subCursor < 4) {
	                        subCursor++;
	                    } else {
	                        subCursor = 0;
	                    }
	                } else if (mode == 1) {
	                    if (subCursor < 3) {
	                        subCursor++;
	                    } else {
	                        subCursor = 0;
	                    }
	                } else if (mode == 2) {
	                    if (subCursor > 0) {
	                        subCursor = 0;
	                    } else {
	                        ++subCursor;
	                    }
	                }
	            } else if (game.getGameAction(key) == 1) {
	                if (mode == 0) {
	                    if (subCursor > 0) {
	                        subCursor--;
	                    } else {
	                        subCursor = 4;
	                    }
	                } else if (mode == 1) {
	                    if (subCursor > 0) {
	                        subCursor--;
	                    } else {
	                        subCursor = 3;
	                    }
	                } else if (mode == 2) {
	                    if (subCursor > 0) {
	                        subCursor--;
	                    } else {
	                        subCursor = 1;
	                    }
	                }
	            }
	            break;
	        }

	        case 26: {
	            // Any key on this screen returns to screen 2 and drops references to five images
	            // so they can be reclaimed.
	            game.setScreen((byte) 2);
	            game.images[100] = null;
	            game.images[101] = null;
	            game.images[114] = null;
	            game.images[117] = null;
	            game.images[116] = null;
	            break;
	        }

	        case 27: { // Sound on/off prompt
	            if (key == -7) {  // Cancel - disable music
	                game.soundEnabled = false;
	                game.stopMusic();
	                game.setScreen((byte) 2);
	                break;
	            }

	            if (key == -6 || game.getGameAction(key) == 8) {  // Enable music
	                game.soundEnabled = true;
	                game.currentSound = 999;
	                game.setScreen((byte) 2);
	                break;
	            }
	            break;
	        }

	        case 28: { // About screen pagination
	            if (key == -7) {  // Back
	                game.setScreen((byte) 2);
	            }

	            // About has two pages: DOWN goes from page 0 to 1 and UP from 1 to 0, and neither
	            // wraps.
	            if (game.getGameAction(key) == 6) {  // Next page
	                if (aboutPage == 0) {
	                    ++aboutPage;
	                }
	            } else if (game.getGameAction(key) == 1 && aboutPage == 1) {  // Previous page
	                aboutPage = 0;
	            }
	            break;
	        }

	        case 29: { // Help screen pagination
	            if (key == -7) {
	                if (pausedFromGame) {
	                    game.setScreen((byte) 25);
	                } else {
	                    game.setScreen((byte) 2);
	                }
	            }

	            // helpPage stays within 0 to 3, the four pages drawHelpScreen draws.
	            if (game.getGameAction(key) == 6) {  // Next page
	                if (helpPage < 3) {
	                    helpPage++;
	                }
	            } else if (game.getGameAction(key) == 1) {  // Previous page
	                if (helpPage > 0) {
	                    helpPage--;
	                }
	            }
	            break;
	        }

	        case 30: {
	            if (key == -7) {  // Back
	                // Clearing the flag here means screen 30 is reached once for each unlock at
	                // stage 4.
	                bonusUnlocked = false;
	                game.setScreen((byte) 14);
	            }
	            break;
	        }
	    }
	}

	
	/**
	 * Reads a classpath resource into memory one byte at a time and decodes it with decodeUtf8.
	 * Any exception, including the one a missing resource causes, is printed and gives an empty
	 * string.
	 */
	public final String readResourceText(String s)
    {
        InputStream is = getClass().getResourceAsStream(s);
         try {
        	ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        	byte[] ch = new byte[1];
        	int charCode;
            while((charCode = is.read()) != -1) {  
            	ch[0] = (byte) charCode;
            	bytes.write(ch);
            }  
            is.close();
        	byte[] data = bytes.toByteArray();
            return decodeUtf8(data, 0, data.length);  
        } catch(Exception e) {  
        	e.printStackTrace();  
            return "";  
        }  
    }

	/**
	 * Decodes one-, two- and three-byte UTF-8 forms into UTF-16 chars. Each input byte yields at
	 * most one char, so a buffer of twice the input length cannot overflow. The first char, the
	 * byte-order mark each text file starts with, is left out.
	 */
	private static String decodeUtf8(byte[] data, int offset, int length) {
	    // Sized at twice the input length; at most one char is written for each byte read.
	    char[] utf16Data = new char[length << 1];
	    int readIndex = 0;
	    int writeIndex = 0;

	    while (readIndex < length) {
	        int nextChar;

	        try {
	            // A set top bit starts a multi-byte form, and bit 0x20 then separates the
	            // three-byte form (1110xxxx) from the two-byte form (110xxxxx). Example: C3 A9
	            // gives (0x03 << 6) + 0x29 = 0xE9, and E4 B8 AD gives 0x4000 + 0xE00 + 0x2D =
	            // 0x4E2D.
	            if ((data[readIndex] & 0x80) != 0) {

	                if ((data[readIndex] & 0x20) != 0) {

	                    nextChar = (char)((data[readIndex] & 0xf) << 12)
	                            + ((data[readIndex + 1] & 0x3f) << 6)
	                            + (data[readIndex + 2] & 0x3f);
	                    readIndex += 3;
	                } else {

	                    nextChar = ((data[readIndex] & 0x1f) << 6)
	                            + (data[readIndex + 1] & 0x3f);
	                    readIndex += 2;
	                }
	            } else {

	                nextChar = (char)data[readIndex];
	                readIndex++;
	            }

	            utf16Data[writeIndex++] = (char)nextChar;

	        } catch (Exception ex) {

	        }
	    }

	    return new String(utf16Data, 1, writeIndex - 1);
	}

	/**
	 * Builds /image/<group>_<index>.png with the index padded to two digits. Example: group 3,
	 * index 7 loads /image/3_07.png. A failed load returns null.
	 */
	public static Image loadImage(int group, int index) {
	    try {
	        if (index < 10) {
	            return Image.createImage("/image/" + group + "_0" + index + ".png");
	        } else {
	            return Image.createImage("/image/" + group + "_" + index + ".png");
	        }
	    } catch (Exception e) {
	        return null;
	    }
	}


	/**
	 * Loads a menu image into game.images the first time it is needed. A failed load leaves null,
	 * so the next call tries again.
	 */
	public final void ensureImage(int index) {
	    if (game.images[index] == null) {
	        game.images[index] = loadMenuImage(index);
	    }
	}


	/**
	 * Same naming as loadImage but with the m_ prefix. Example: index 5 loads /image/m_05.png and
	 * index 37 loads /image/m_37.png.
	 */
	public static Image loadMenuImage(int index) {
	    try {
	        if (index < 10) {
	            return Image.createImage("/image/m_0" + index + ".png");
	        } else {
	            return Image.createImage("/image/m_" + index + ".png");
	        }
	    } catch (Exception e) {
	        return null;
	    }
	}

	/**
	 * True only when all four levels of the current slot are above zero.
	 */
	private boolean isSlotComplete() {
	    if (game.slotLevels[slot][0] > 0 && game.slotLevels[slot][1] > 0
	            && game.slotLevels[slot][2] > 0 && game.slotLevels[slot][3] > 0) {
	        return true;
	    }
	    return false;
	}
	
	/** 保存用户填写的名字 */
	public final void saveName(int index)
	{
		RecordStore recordstore = null;
		try
		{
			// The store is created if it is missing. setRecord then replaces record 1 only when
			// that record already exists.
			recordstore = RecordStore.openRecordStore((new StringBuffer()).append("people").append(index).toString(), true);
			ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
			DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
			// The name is trimmed and written as a length-prefixed modified UTF-8 string, the form
			// readUTF in loadName expects.
			dataoutputstream.writeUTF(game.names[index].trim());
			dataoutputstream.close();
			byte data[] = bytearrayoutputstream.toByteArray();
			recordstore.setRecord(1, data, 0, data.length);
			recordstore.closeRecordStore();
		}
		catch (Exception exception)
		{
			// Any failure closes the store and returns without reporting anything.
			closeStore(recordstore);
			return;
		}
	}

	/** 保存用户的等级、分数状况 */
	public final void saveStats(int index)
	{
		RecordStore recordstore = null;
		try
		{
			recordstore = RecordStore.openRecordStore((new StringBuffer()).append("people").append(index).toString(), true);
			// Example: stage 3 with levels 2, 0, 5 and 7 writes "3" to record 2 and "2,0,5,7," to
			// record 3. The trailing comma is what lets drawSaveSlots store the last value.
			byte stageData[] = (new StringBuffer(String.valueOf(game.stageCounts[index]))).toString().getBytes();
			recordstore.setRecord(2, stageData, 0, stageData.length);
			byte levelsData[] = (new StringBuffer()).append(game.slotLevels[index][0]).append(",").append(game.slotLevels[index][1]).append(",").append(game.slotLevels[index][2]).append(",").append(game.slotLevels[index][3]).append(",").toString().getBytes();
			recordstore.setRecord(3, levelsData, 0, levelsData.length);
			recordstore.closeRecordStore();
		}
		catch (Exception exception)
		{
			closeStore(recordstore);
			return;
		}
	}

	/**
	 * Opens the store without creating it and reads record 1 with readUTF. On any failure it
	 * prints the exception, closes the store and returns a one-character fallback name that is not
	 * empty.
	 */
	private static String loadName(String storeName)
	{
		RecordStore recordstore = null;
		try
		{
			recordstore = RecordStore.openRecordStore(storeName, false);
			byte record[] = recordstore.getRecord(1);
			// The store is closed, and let go, before the record bytes are parsed; the byte
			// array is independent of the store.
			recordstore.closeRecordStore();
			recordstore = null;
			DataInputStream datainputstream = new DataInputStream(new ByteArrayInputStream(record));
			String name = datainputstream.readUTF();
			datainputstream.close();
			return name;
		}
		catch (Exception exception)
		{
			System.out.println((new StringBuffer("err888888888：")).append(exception).toString());
			closeStore(recordstore);
		}
		return "空";
	}

	/**
	 * Closes a store that a failed read or write left open. A store that is null or already
	 * closed is skipped.
	 */
	private static void closeStore(RecordStore recordstore)
	{
		try
		{
			recordstore.closeRecordStore();
		}
		catch (Exception exception)
		{
		}
	}

}
