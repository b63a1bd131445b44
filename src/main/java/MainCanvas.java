/*
 * Runs the whole game on one canvas: a thread calls run, which requests a repaint about every 90
 * ms, and paint draws what the byte screen selects, handing menus to the MenuScreen renderer and
 * play to one of four game objects picked by renderer.category. Screen changes go through
 * setScreen, which resets frame, starts or stops music and sets renderMode and imagesDirty so the
 * next paint frees old images and loads those the new screen lists. keyPressed gives each key to
 * the renderer and the active game before its own per-screen handling. The constructor seeds and
 * reads the hiscore and people0 to people2 record stores.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class MainCanvas          extends Canvas implements Runnable
{
    /**
     * When false, the splash screens 0 and 31 move on at once; when true they show their images
     * for 10 and 11 paints.
     */
    private boolean animated=true;
    private Font font=Font.getDefaultFont();
    int fontHeight=font.getHeight();
    int[] stageCounts= new int[3];
    int[][] slotLevels= new int[3][4];
    /**
     * Id of the tune playSound last built a player for; a looping call with the same id leaves
     * that player running.
     */
    int currentSound=99;
    /**
     * Set by setScreen and consumed by the next paint: 1 frees the images of an older list, 2
     * frees every image, 0 frees none.
     */
    private byte renderMode=(byte)0;
    private boolean imagesDirty=false;

    /**
     * Selects what paint draws and how keyPressed reacts; set it through setScreen unless image
     * and music side effects are to be skipped, as the splash screens do.
     */
    public byte screen = 0;
    BrainTrain midlet;
    MenuScreen renderer=new MenuScreen(this);
    int frame = 0;
    Unit[] tiles;
    int tileCount;
    private NameEntryScreen nameScreen;
    private int[] roundScores = new int[4];
    private int[][] roundGrid=new int[4][4];
    int[] stageScores=new int[4];
    private int[] lives=new int[]{3,3,3,3};
    boolean stagePassed=false;
    boolean finalStage=false;
	boolean soundEnabled=true;
	LevelScene sequenceGame=new LevelScene(this);
	LevelScreen countingGame=new LevelScreen(this);
	ClockQuizScreen clockQuiz=new ClockQuizScreen(this);
  	MoleGame moleGame=new MoleGame(this);

	String[] names = new String[]{"", "", ""};

    int[] scores = new int[4];
    boolean screenChanged=false;
    /**
     * Indexed by image id, 118 slots, filled lazily in paint by MenuScreen.loadMenuImage and
     * emptied according to renderMode.
     */
    Image[] images;
    private int imageCount;
    SoundPlayer music;
    private int currentSoundId;
    private boolean currentLoop;
    /**
     * pendingImages holds the id list of the current screen and loadedImages the list swapped out
     * before it; both start as a one-element array holding id 0.
     */
    private byte[] pendingImages;
    private byte[] loadedImages;

    String soundDir="sound";

    /**
     * Set by hideNotify; while true, paint overlays the resume prompt and the next key only clears
     * it.
     */
    private boolean paused=false;

    public MainCanvas(BrainTrain midlet)
    {
        Random rng=new Random();
        this.imageCount=118;
        this.pendingImages=new byte[1];
		this.loadedImages=new byte[1];
        this.midlet=midlet;
        currentSound=99;
        this.images=new Image[imageCount];
        setFullScreenMode(true);
        //读取最高分数
        try{
        	// Each score record holds a decimal string; a record store failure is swallowed,
        	// leaving the scores as they were.
        	RecordStore scoreStore = RecordStore.openRecordStore("hiscore", true);
			// On a new store the four zero records get IDs 1 to 4, which the read below expects.
			// scoreStore stays open meanwhile and is closed once, after the if.
			if(scoreStore.getNumRecords()<4)
    		{
			try{
                            RecordStore initStore = RecordStore.openRecordStore("hiscore", true);
                            byte[] sd=("0").getBytes();
                            initStore.addRecord(sd,0,sd.length);//1
                            byte[] nd=("0").getBytes();
                            initStore.addRecord(nd,0,nd.length);//2
                            byte[] pd=("0").getBytes();
                            initStore.addRecord(pd,0,pd.length);//3
                            byte[] qd=("0").getBytes();
                            initStore.addRecord(qd,0,qd.length);//4
                            initStore.closeRecordStore();
			}catch(RecordStoreException e){
                }
      		}
      		scoreStore.closeRecordStore();

			// Reopened without create, since the store now exists; records 1 to 4 fill scores[0]
			// to scores[3].
			try{
                            RecordStore readStore = RecordStore.openRecordStore("hiscore", false);
                            renderer.game.scores[0]=Integer.parseInt(new String(readStore.getRecord(1)));
                            renderer.game.scores[1]=Integer.parseInt(new String(readStore.getRecord(2)));
                            renderer.game.scores[2]=Integer.parseInt(new String(readStore.getRecord(3)));
                            renderer.game.scores[3]=Integer.parseInt(new String(readStore.getRecord(4)));
                            readStore.closeRecordStore();
			}catch(RecordStoreException e){
			}
                }catch(RecordStoreException rse){
			}

   	// Seeds each empty store people0 to people2 with three records in order: the trimmed name
   	// written by writeUTF, the string "0", and the slot's four levels joined by commas with a
   	// trailing comma, e.g. levels 2,1,0,0 give "2,1,0,0,". A store that already has records is
   	// left as it is.
   	try
        {
      		//分组数据为空时写入初始数据
            for(int j=0;j<3;j++)
            {
               String filename = "people"+j;
               RecordStore rs = RecordStore.openRecordStore(filename, true);
	   			if (rs.getNumRecords()<=0)
	   		   {
        			try{
        				RecordStore ps = RecordStore.openRecordStore(filename, true);
        				ByteArrayOutputStream bout = new ByteArrayOutputStream();
        				DataOutputStream dout = new DataOutputStream(bout);
        				dout.writeUTF(renderer.game.names[j].trim());
        				dout.close();
        				byte[] nameData = bout.toByteArray();
        				ps.addRecord(nameData, 0, nameData.length);
        				byte[] zeroData = "0".getBytes();
        				ps.addRecord(zeroData, 0, zeroData.length);
        				byte[] levelsData = new StringBuffer().append(renderer.game.slotLevels[j][0]).append(",")
        						.append(renderer.game.slotLevels[j][1]).append(",").append(renderer.game.slotLevels[j][2])
        						.append(",").append(renderer.game.slotLevels[j][3]).append(",").toString().getBytes();
        				ps.addRecord(levelsData, 0, levelsData.length);
        				ps.closeRecordStore();
        			}catch(Exception e){
        			}
 		 		}
        		rs.closeRecordStore();
            }
        }catch(Exception ex){
        }
    }

    protected final void paint(Graphics g)
    {
    // Every paint starts with the same backdrop, the renderer's frame and image 45 at y 100, which
    // the screen's own drawing then covers.
    g.setFont(this.font);
    renderer.ensureImage(45);
    renderer.drawFrame(g, 0, 0, 3);
    renderer.drawCenteredImageAt(g, renderer.game.images[45], 100);
    // Freeing runs before the list swap below, so loadedImages here is the list swapped out at the
    // previous change, not the one of the screen just left; nothing is freed while screen is 4 or
    // 5. An image freed here that the new list also names is loaded again below, since loading
    // checks for null.
    if(this.renderMode==(byte)1)
    {
        if(screen!=(byte)5 && screen!=(byte)4)
        {
            for(int i=0;i<loadedImages.length;i++)
            {
                if(images[loadedImages[i]]!=null)
                {
                    images[loadedImages[i]]=null;
                }
            }
        }
        renderMode=(byte)0;
    }else if(this.renderMode==(byte)2){
            for(int i=0;i<imageCount;i++)
            {
                if(images[i]!=null)
                {
                    images[i]=null;
                }
            }
        System.gc();
        renderer.clearGameImages();
        System.gc();
        this.renderMode=(byte)0;
    }
        if(imagesDirty)
        {
    // The outgoing list becomes loadedImages; screens without a case, such as 12 or 28, keep the
    // current list, so both fields then refer to the same array.
    loadedImages=pendingImages;
    switch(screen)
    {
    case 2:
        pendingImages=new byte[] {1, 3, 11, 12, 22, 23};
        break;
    case 3:
        pendingImages=new byte[] {90, 89, 91, 88, 84, 35};
        break;
    case 4:
    case 5:
        pendingImages=new byte[] {6, 20, 28, 8, 19, 52, 17, 18, 24, 67};
        break;
    case 6:
        pendingImages=new byte[] {17, 18, 114, 46};
        break;
    case 9:
    case 27:
        pendingImages=new byte[] {86, 11};
        break;
    case 10:
        pendingImages=new byte[] {11, 12, 22, 23, 9, 21, 25, 5};
        break;
    case 14:
        pendingImages=new byte[] {85, 3, 11, 12, 22, 23};
        break;
    case 15:
        pendingImages=new byte[] {43, 49, 35};
        break;
    case 16:
        pendingImages=new byte[] {11, 51, 61, 75, 50, 76, 50, 77, 15, 8, 53, 54, 3, 11, 12, 22, 23};
        break;
    case 17:
        pendingImages=new byte[] {83, 11, 12, 22, 23, 92};
        break;
    case 18:
        pendingImages=new byte[] {57};
        break;
    case 19:
        pendingImages=new byte[] {11, 79, 68, 69};
        break;
    case 20:
        pendingImages=new byte[] {61, 75, 50, 76, 50, 77, 15, 8, 59, 60, 62, 23, 39, 103, 104};
        break;
    case 21:
        pendingImages=new byte[] {90, 89, 91, 88, 84, 35, 0, 10, 58, 4, 16, 70, 84};
        break;
    case 22:
        pendingImages=new byte[] {84, 21, 25, 11, 111, 23, 110};
        break;
    case 23:
        pendingImages=new byte[] {61, 75, 50, 76, 50, 77, 15, 8, 107, 108, 105, 106, 74, 72, 73};
        break;
    case 24:
        pendingImages=new byte[] {63, 64, 65};
        break;
    case 25:
        pendingImages=new byte[] {11, 12, 22, 23, 3, 1, 82};
        break;
    case 26:
        pendingImages=new byte[] {0, 116, 117, 114, 100, 28, 101, 48};
        break;
    case 30:
        pendingImages=new byte[] {109, 99};
        break;
    default:
        break;
    }
    // Loads only empty slots, so a repeated id such as 50 in the screen 16 list loads once and
    // images kept from an earlier screen are reused.
    for(int i=0;i<pendingImages.length;i++)
        if(images[pendingImages[i]]==null)
        {
        System.out.println((new StringBuffer("load img:")).append(pendingImages[i]).toString());
        images[pendingImages[i]]=MenuScreen.loadMenuImage(pendingImages[i]);
        }
    this.imagesDirty=false;
    }
    switch(screen)
    {
    // Splash: fills a 240 by 320 white area, loads images 13, 14 and 115 on the first paint, then
    // after 10 paints sets screen to 31 directly, bypassing setScreen so no image or music change
    // happens.
    case 0: // '\0'背景图片
        if(animated==true)
        {
        g.setColor(255,255,255);
        g.fillRect(0, 0, 240, 320);
        if(frame==0)
        {
            for(int i=13;i<15;i++)
            {
                if(images[i]==null)
                    images[i]=MenuScreen.loadMenuImage(i);
            }
            images[115]=MenuScreen.loadMenuImage(115);
        }
        renderer.drawCenteredImage(g, images[13]);
        frame++;
        if(frame==10)
        {
            frame=0;
            screen=(byte)31;
            renderer.optionCursor=0;
        }
        break;
        }else{
            screen=(byte)31;
        }
        break;

    // Reached from screen 31; drops the three splash images and moves to screen 9 through
    // setScreen, which loads that screen's images.
    case 1: // '\001'
        if(animated==true)
        {
        frame=0;
        setScreen((byte)9);
        images[13]=null;
        images[14]=null;
        images[115]=null;
        }else{
            setScreen((byte)9);
        }
        break;

    case 2: // '\002'主菜单
        renderer.drawMainMenu(g);
        break;
    case 3: // '\003'
        renderer.drawStartScreen(g);
        break;
    // Screens 4 and 5 each draw the game chosen by renderer.category, through a different method
    // per game; a category outside 0 to 3, such as the 99 set by setScreen for screen 2, draws
    // nothing.
    case 4: // '\004'
        switch(renderer.category)
       {
       case 0:
           sequenceGame.paint(g);
           break;
       case 1:
           countingGame.paint(g);
           break;
       case 2:
           clockQuiz.paint(g);
           break;
       case 3:
           moleGame.paint(g);
           break;
       default:
           break;
       }
       break;

    case 5: // '\005'
        switch(renderer.category)
        {
        case 0:
            sequenceGame.paintGame(g);
            break;
        case 1:
            countingGame.drawPlaying(g);
            break;
        case 2:
            clockQuiz.paintResult(g);
            break;
        case 3:
            moleGame.draw(g);
            break;
        default:
            break;
        }
        break;
    case 6:
        if(renderer.category==1)
        {
            countingGame.drawQuiz(g);
        }
        break;

    case 9: // '\t'弹出是否退出
    case 27: // '\033'
        renderer.drawConfirm(g);
        break;

   	// For category 2 the score shown is twice the correct answers minus the wrong ones, floored at
   	// 0: 7 right and 3 wrong give 11, 1 right and 5 wrong give 0.
   	case 10:        // '\n'本关结束
        if(renderer.category==0)
        	renderer.drawResultScreen(g,sequenceGame.solvedCount,sequenceGame.level-sequenceGame.solvedCount,sequenceGame.score,0);
        else
        if(renderer.category==1)
        {
            renderer.drawResultScreen(g,countingGame.stage,countingGame.level-countingGame.stage , countingGame.score,1);
        }
        else
        if(renderer.category==2)
        	renderer.drawResultScreen(g, clockQuiz.correctCount, clockQuiz.wrongCount , 2*clockQuiz.correctCount-clockQuiz.wrongCount<0?0:2*clockQuiz.correctCount-clockQuiz.wrongCount,2);
        else
        if(renderer.category==3)
        	renderer.drawResultScreen(g,moleGame.score, moleGame.misses, moleGame.bonus,3);
        this.frame++;
        break;

    // Each paint with screen 12 builds a fresh name form and shows it; hiding the canvas makes
    // hideNotify set paused, so once the form returns to screen 15 the first key only clears the
    // pause.
    case 12: // '\f'
        nameScreen=new NameEntryScreen(midlet);
        midlet.display.setCurrent(nameScreen.form);
        break;

    case 14: // '\016'
        renderer.drawModeSelect(g);
        break;

    case 15: // '\017'
        renderer.drawSaveSlots(g);
        break;

    case 16: // '\020'
        renderer.drawSlotDetail(g);
        break;

    case 17: // '\021'
        renderer.drawStatsScreen(g);
        break;

    case 18: // '\022'
        renderer.drawFrame(g, 1, 56, 0);
        g.setColor(255,254,194);
        MenuScreen.drawCenteredText(g, renderer.game.names[renderer.slot], 100);
        renderer.drawCenteredImageAt(g, renderer.game.images[57], 150);
        break;

    case 19: // '\023'
        renderer.drawTitleMenu(g);
        break;

   case 20: // '\024'
        renderer.drawDifficultyScreen(g);
        break;

   case 21: // '\025'
        renderer.drawGameMenu(g);
        break;

   case 22: // '\026'
        renderer.drawScoreSummary(g);
        break;

   case 23: // '\027'
        renderer.drawRoundResult(g);
        break;

   case 24: // '\030'
        renderer.drawFrame(g, 2, 0, 2);
        MenuScreen.drawImage(g, renderer.game.images[63], 30, 85, 20);
        MenuScreen.drawImage(g, renderer.game.images[64], 30, 114, 20);
        MenuScreen.drawImage(g, renderer.game.images[65], 30, 145, 20);
        break;

   case 25: // '\031'
        renderer.drawSubMenu(g);
        break;

   // Image 101 bobs with the renderer's frame: (frame%5)-3 runs from -3 to 1, so its y goes 282 to
   // 286 and repeats.
   case 26: // '\032'
        g.drawImage(renderer.game.images[0], 0, 0, 0x14);
        g.drawImage(renderer.game.images[116], 5, 5, Graphics.TOP|Graphics.LEFT);
        g.drawImage(renderer.game.images[117], 87, 96, 20);
        g.drawImage(renderer.game.images[114], 18, 12, Graphics.TOP|Graphics.LEFT);
        g.drawImage(renderer.game.images[100], 0, 136, Graphics.TOP|Graphics.LEFT);
        MenuScreen.drawImage(g, renderer.game.images[28], 61, 279, 20);
        MenuScreen.drawImage(g, renderer.game.images[28], 101, 279, 20);
        MenuScreen.drawImage(g, renderer.game.images[28], 61, 283, 20);
        MenuScreen.drawImage(g, renderer.game.images[28], 101, 283, 20);
        renderer.drawCenteredImageAt(g, renderer.game.images[101], 270 + ((renderer.game.frame%5)-3)+15);
        renderer.game.frame++;
        break;

   case 28: // '\034'
    	renderer.drawAboutScreen(g);
        break;
   case 29: // '\035'
    	renderer.drawHelpScreen(g);
        break;
   case 30: // '\036'
    	renderer.drawRankScreen(g);
        break;

   // Second splash: shows image 14 for 11 paints, then sets screen to 1 directly.
   case 31: // '\037'
        if(animated==true)
        {
   		g.setColor(255,255,255);
   		g.fillRect(0, 0, 240, 320);
        renderer.drawCenteredImage(g, images[14]);
        frame++;
        if(frame==11)
        {
            frame=0;
            screen=(byte)1;
            renderer.optionCursor=0;
        }
        break;
        }else{
            screen=(byte)1;
        }
        break;

    case 99:
        String s=null;
        g.setColor(255, 0, 0);
        for(int i=0;i<s.length()/10;i++)
            MenuScreen.drawCenteredText(g, s.substring(i*10, 10+i*10), 20+i*30);
        MenuScreen.drawCenteredText(g, s.substring((s.length()/10)*10, s.length()), 20+30*(s.length()/10));
        break;
    default:
        break;
    }
    // The pause prompt is drawn last, with the clip reset to the full 240 by 320 area so an
    // earlier clip cannot hide it.
    if(paused)
    {
    	g.setClip(0,0,240,320);
        g.setColor(16711680);
        g.drawString("按任意键继续",120,160,65);
    }
    }

    public static void drawRegion(Graphics g,Image img,int x_src,int y_src,int width,int height,int transform,int x_dest,int y_dest,int anchor)
    {
    g.drawRegion(img, x_src, y_src, width, height, 0, x_dest, y_dest, anchor);
    }

    /**
     * Prepares a new round: frame back to 0, every lives entry to 3, the round grid and round
     * scores to 0, and for category 2 the clock quiz's firstTick flag raised.
     */
    public final void resetRound()
    {
    frame = 0;
    	if(renderer.category==2)
        clockQuiz.firstTick = true;
    for(int i = 0; i < 4; i++)
    {

        roundGrid[0][i] = 0;
        roundGrid[1][i] = 0;
        roundGrid[2][i] = 0;
        roundGrid[3][i] = 0;
        lives[i] = 3;
    }

    for(int i = 0; i < 4; i++)
        roundScores[i] = 0;
    }

    /**
     * Stops both the shared player and, in category 0, the sequence game's own player. Neither
     * reference is cleared.
     */
    public final void stopMusic()
    {
    if(music!=null)
    {
    	music.stop();
    }
    if(renderer.category==0 && sequenceGame.music!=null)
    {
        sequenceGame.music.stop();
    }
    }

    public final void playSound(int soundId,boolean loop)
    {
    if(!soundEnabled)
        return;
    // Stored even when the tune is unchanged, so keyPressed knows what to restart after a pause.
    currentSoundId=soundId;
    currentLoop=loop;
    // A new id stops and drops the shared player and, in category 0, the sequence game's player,
    // then builds a player for the path "/sound/<id>.mid", e.g. "/sound/3.mid"; it starts here
    // only when looping.
    if(soundId!=currentSound)
    {
        stopMusic();
        if(music!=null)
        {
            music.stop();
            music=null;
        }
        if(renderer.category==0)
        {
            if(sequenceGame.music!=null)
            {
                sequenceGame.music.stop();
                sequenceGame.music=null;
            }
        }
        music=new SoundPlayer((new StringBuffer("/")).append(soundDir).append("/").append(soundId).append(".mid").toString(),"audio/midi");
        if(loop)
        {
        	music.play(loop);
        }
        currentSound=soundId;
    }
    // currentSound now equals soundId, so this runs for one-shot sounds only and replaces the
    // player again to play once. With tune 3 looping, playSound(0,false) plays 0 once and leaves
    // currentSound at 0, so a later playSound(3,true) starts tune 3 anew, while playSound(3,true)
    // with 3 current does nothing.
    if(!loop || soundId!=currentSound)
    {
        stopMusic();
        if(music!=null)
        {
            music.stop();
            music=null;
        }
        if(renderer.category==0)
        {
            if(sequenceGame.music!=null)
            {
                sequenceGame.music.stop();
                sequenceGame.music=null;
            }
        }
        music=new SoundPlayer((new StringBuffer("/")).append(soundDir).append("/").append(soundId).append(".mid").toString(),"audio/midi");
        music.play(loop);
    }
	}

    /**
     * Paces repaints at about 90 ms: if the request took 15 ms the thread sleeps 75 ms, and at 90
     * ms or more it loops at once. repaint only queues a paint, so the time measured is that of
     * the request.
     */
    public final void run()
    {
    	while(true)
    	{
        long startTime=System.currentTimeMillis();
        repaint();
        long l1;
        if((l1=System.currentTimeMillis()-startTime)<90L)
        {
        	try
        	{
        		Thread.sleep(90L-l1);
        	}
        	catch(InterruptedException ex){}
        }
    	}
	}

  	public final void showNotify() { }
  /**
   * Called when the canvas leaves the display. During play, on screen 5, it stops the music and
   * moves to screen 25; elsewhere it only stops the shared player, which keyPressed restarts if it
   * was tune 3 looping.
   */
  public final void hideNotify()
  {
        paused=true;
        if(this.screen==(byte)5)//如果正在游戏中则暂停
        {
            stopMusic();
            if(renderer.optionCursor==0)
                sequenceGame.stopMusic();
            setScreen((byte)25);
        }else{
            if(music!=null)
                music.stop();
        }
  }

  public final void keyPressed(int keyCode)
  {
        // SoundPlayer.stop closed the player while currentSound kept 3, so currentSound is reset
        // to 99 to make playSound(3,true) build and start a new player instead of doing nothing.
        if(paused==true)
        {
            paused=false;
            if(currentLoop==true && currentSoundId==3)//如果是3号声音,重新播放
            {
                currentSound=99;
            	playSound(3,true);
            }
            return;
        }
    	// The renderer and the active game see every key first and may change screen, so the
    	// switch below acts on the screen as it stands after them.
    	renderer.handleKey(keyCode);
    	if(renderer.category==0)
    		sequenceGame.onKey(keyCode);
    	else if(renderer.category==1)
    		countingGame.onKey(keyCode);
    	else if(renderer.category==2)
    		clockQuiz.handleKey(keyCode);
    	else if(renderer.category==3)
    		moleGame.handleKey(keyCode);
        switch(screen)
        {
        default:
        break;
        case 5:
            if(keyCode==-6)
            {
            	setScreen((byte)25);
            }
            return;


        case 6:
            return;
        // Right and left change the level of category 0, 1 or 2; key -6 or fire plays sound 0 once
        // and opens screen 4.
        case 7:
        	 if(getGameAction(keyCode)==Canvas.RIGHT)
			{
                 if(renderer.category==0)
				    sequenceGame.level++;
			     else if(renderer.category==1)
				    countingGame.level++;
                 else if(renderer.category==2)
				    clockQuiz.levelNumber++;
			}
			else if(getGameAction(keyCode)==Canvas.LEFT)
			{
                  if(renderer.category==0)
				    sequenceGame.level--;
			      else if(renderer.category==1)
				    countingGame.level--;
                  else if(renderer.category==2)
				    clockQuiz.levelNumber--;
			}else if( keyCode==-6 ||getGameAction(keyCode)==Canvas.FIRE)
			{
				playSound(0,false);
				setScreen((byte)4);
			}
			return;

        case 10:     // '\n'本关结束
        	// Key -7 frees the games' images, then goes to screen 17 in mode 0 and to screen
        	// 14 otherwise.
        	if(keyCode == -7)
        	{
        		if(renderer.mode==0)
            	{
            	renderer.clearGameImages();
            	setScreen((byte)17);
            	}else{
            	renderer.clearGameImages();
            	setScreen((byte)14);
            	}
        	}
            	return ;

        }
    }

    public final void keyReleased(int i) { }
/**
 * Every change resets frame and sets screenChanged and imagesDirty; screens 2, 3, 14, 15, 16 and
 * 26 start looping tune 3, while 10 and 25 stop music. renderMode becomes 2 for screens 3 and 10,
 * so the next paint frees every image, 0 for screen 4, which keeps them all, and 1 otherwise.
 */
void setScreen(byte next)
{
    screen=next;
    screenChanged=true;
    frame=0;
    if(screen==(byte)2)//主菜单
    {
    	renderer.cursor=0;
    	// 99 matches no category branch, so on screen 2 no game gets keys or paints.
    	renderer.category=99;
    	playSound(3,true);
    }else if(screen==(byte)14)
    {
    	renderer.mode=0;
    	playSound(3,true);
    }else if(screen==(byte)15)
    {
    	playSound(3,true);
    }else if(screen==(byte)16)
    {
    	playSound(3,true);
    	renderer.choice=0;
    }else if(screen==(byte)10)//本关结束
    {
        stopMusic();
    	renderer.newRecord=false;
    }else if(screen==(byte)20)
    {
        renderer.challengeGame=0;
    }
    else if(screen==(byte)3)
    {
        renderer.optionCursor=0;
    	playSound(3,true);
    }
    else if(screen==(byte)26)
    {
    	playSound(3,true);
    }   else if(screen==(byte)25)
    {
        renderer.subCursor=0;
       stopMusic();
        renderer.pausedFromGame=true;
    }
    if(screen==(byte)3 || screen==(byte)10)
        renderMode=(byte)2;
    else if(screen==(byte)4)
        renderMode=(byte)0;
	else
		renderMode=(byte)1;
    imagesDirty=true;


}


}
