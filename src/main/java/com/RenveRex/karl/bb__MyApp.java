/*
 * Runs a tile-based platform game together with its menus, its persistent settings, its high
 * scores and its on-screen controls. m_OnCreate sets defaults, reads the save string through
 * m_Load and sets loaderStep so that m_OnUpdate loads one asset per update through m_Loader. After
 * loading, m_OnUpdate dispatches on gameMode, and the menu starts a game that runs until
 * endOfGame, when m_GameOver and m_LoadMenu record the score. Update code never draws directly: it
 * queues 15-float records into sprites, and m_OnRender replays them scaled to the device. Many int
 * fields such as loopIndex, posX and tableIndex are shared scratch values reused across methods,
 * so a callee can overwrite a caller's value.
 */
package com.RenveRex.karl;

class bb__MyApp extends bb_app_App{

	/**
	 * Selects the m_OnUpdate branch: 1 is the menu, 2 records the score and then returns to 1, 5
	 * is the wait-to-start screen, 10 is play and 11 starts a new game. m_OnSuspend and m_OnResume
	 * treat any value above 9 as in-game.
	 */
	int gameMode=0;
	int screenW=0;
	int screenH=0;
	/**
	 * Built once with the app; m_OnCreate initialises it only when bb_.bb__HasMusic is 1, but
	 * calls such as m_JM_Stop and m_JM_StartTune are made whatever that flag is.
	 */
	bb_JMTrackr_JMPlayer musicPlayer=(new bb_JMTrackr_JMPlayer()).g_new();
	float accelXLevel=0.0f;
	float accelYLevel=0.0f;
	float clsR=0.0f;
	float clsG=0.0f;
	float clsB=0.0f;
	float clsA=0.0f;
	/**
	 * Asset resolution multiplier of 1, 2 or 4, chosen from the device size in m_Reload and
	 * m_Loader; retinaScale holds its reciprocal so that drawing multiplies loaded pixel sizes
	 * back down to logical units.
	 */
	int retina=0;
	float retinaScale=.0f;
	/**
	 * Indexed by image id; imageDims holds three ints per id (width, height, frame count) at id*3,
	 * id*3+1 and id*3+2, which m_Button and m_Text read to size hit boxes and glyph steps.
	 */
	bb_graphics_Image[] images=new bb_graphics_Image[100];
	int[] imageDims=new int[300];
	int fontIndex=0;
	/**
	 * 0 means loading is finished; any positive value is the next asset step m_Loader will run. A
	 * change of screen size in m_OnRender sets it back to 1, which reloads every asset at the new
	 * resolution.
	 */
	int loaderStep=0;
	int gameType=0;
	int menuIn=0;
	int toSprites=0;
	int paused=0;
	int pausedMove=0;
	int pausedIn=0;
	/**
	 * Shared loop counter used by most methods, so a loop that counts with it must not call a
	 * method that also resets it. m_MyNth also leaves its result here for m_GameOver.
	 */
	int loopIndex=0;
	/**
	 * Fifteen badge pop-up slots; badgeGet holds the badge shown and badgeTick its animation
	 * clock, which m_ShowBadges advances and clears after 240 updates.
	 */
	int[] badgeGet=new int[15];
	int[] badgeTick=new int[15];
	/**
	 * 256 earned flags, stored by m_Save as eight 32-bit words where flag n is bit n%32 of word
	 * n/32.
	 */
	boolean[] badges=new boolean[256];
	/**
	 * Virtual button states indexed by the codes m_PlayKey tests. A value of 2 comes from m_iCade
	 * key letters and lasts until the release letter arrives. A value of 1 comes from the
	 * on-screen pad and is cleared each update before the pad is redrawn.
	 */
	int[] buttons=new int[20];
	/**
	 * Persistent options. Index 5 is the sound mode (0 off, 1 effects and music, 2 effects only, 3
	 * music only, as read by m_PlaySFX and m_OnUpdate). Indices 10 and 11 give the pad position
	 * from the left and bottom edges, 12 gives the pad size in tenths, and 13 selects the
	 * on-screen control layout.
	 */
	int[] settings=new int[25];
	/**
	 * Game type t (1 to 3) keeps its best ten scores, highest first, at (t-1)*10 to (t-1)*10+9,
	 * and its last ten scores, newest first, 30 slots further on.
	 */
	int[] highScores=new int[150];
	int loadIndex=0;
	int wordValue=0;
	int badgeWord=0;
	int bitIndex=0;
	int tableIndex=0;
	int highIndex=0;
	/**
	 * Filled with 0..32 by m_OnCreate, so m_PlaySFX's rotating index maps straight onto audio
	 * channel numbers.
	 */
	int[] channels=new int[33];
	int wordListIndex=0;
	int posY=0;
	int posX=0;
	/**
	 * Sized for 170 images of 2048 packed words each; every m_Loader_WordList call appends one
	 * image's 2048 words at wordBytePos.
	 */
	int[] wordBank=new int[(32*5+10)*2048];
	int wordBytePos=0;
	int dataGrab=0;
	int dataGrabImg=0;
	int rTmp=0;
	/**
	 * Four ints per pixel of a 64×64 read-back, at (y*64+x)*4; the first three hold red, green and
	 * blue reduced to 0..31 by m_GrabImageData, and m_Game turns them into grid cells.
	 */
	int[] dataBuffer=new int[16384];
	int lastMsRender=0;
	int fpsRender=0;
	int fpsRenderAvg=0;
	float scaleX=.0f;
	float scaleY=.0f;
	int orientation=0;
	int spriteUsed=0;
	/**
	 * 2500 draw records of 15 floats. Slot 0 is the type or image id, 1 and 2 the position, 3 the
	 * rotation, 4 and 5 the scale or size, 6 the frame, 7 the alpha and 10 to 12 the colour.
	 */
	float[] sprites=new float[37500];
	int cellType=0;
	int lastMsUpdate=0;
	int fpsUpdate=0;
	int fpsUpdateAvg=0;
	int mouseX=0;
	int mouseWasX=0;
	int mouseY=0;
	int mouseWasY=0;
	int mouseDown=0;
	int mouseDownAny=0;
	int mouseHitAny=0;
	int[] touchDown=new int[10];
	int[] touchX=new int[10];
	int[] touchY=new int[10];
	int mouseDisabled=0;
	int mouseDelay=0;
	int keyDisabled=0;
	int creditsOn=0;
	int badgesOn=0;
	float drawScaleX=.0f;
	float drawScaleY=.0f;
	float drawRot=.0f;
	float drawR=.0f;
	float drawG=.0f;
	float drawB=.0f;
	float drawA=.0f;
	float barWide=.0f;
	int styleIndex=0;
	int hitFlag=0;
	int lastChannel=0;
	bb_audio_Sound[] sounds=new bb_audio_Sound[100];
	float badgesScroll=.0f;
	float badgesAimScroll=.0f;
	int fontHeight=0;
	int lineCount=0;
	int lineIndex=0;
	int insertPos=0;
	int score=0;
	int waitRot=0;
	int levelInk=0;
	int levelLoading=0;
	int playerX=0;
	int gridH=0;
	int playerY=0;
	int playerDir=0;
	float playerOffX=.0f;
	float playerOffY=.0f;
	int playerAnim=0;
	int playerJump=0;
	float playerFall=.0f;
	int level=0;
	int gridW=0;
	int gridIndex=0;
	int dataIndex=0;
	/**
	 * 64 columns by 64 rows of 10 ints, so cell (x,y) starts at (y*64+x)*10 and the cell directly
	 * below is 640 ints further on. Slot 0 is the cell type; enemies and crumbling floors keep
	 * their state in the later slots.
	 */
	int[] grid=new int[40960];
	int badInk=0;
	int levelImg=0;
	int endOfGame=0;
	float playerDrawX=.0f;
	float playerDrawY=.0f;
	int camX=0;
	int camY=0;
	/**
	 * Scratch value: m_Game uses it as the door-open flag, m_BadgesBox as the vertical drag
	 * distance and the pad code as the pinch width.
	 */
	int dragDelta=0;
	/**
	 * Number of keys m_Game drew in the current update; m_Game reads it at the start of the next
	 * update to decide whether the door is open.
	 */
	int tenCount=0;
	int levelFloor=0;
	int levelKey=0;
	/**
	 * Particle p (1 to 200) uses slots p*10 onwards: 0 is the ink, with 0 meaning free; 1 and 2
	 * are the position, 3 and 4 the velocity, and 6 the remaining brightness.
	 */
	float[] particles=new float[2048];
	int levelDoor=0;
	int gameStage=0;
	int levelKill=0;
	int touchDist=0;
	int touchFlag=0;
	int playerShow=0;
	float playerFell=.0f;
	int playerFloor=0;
	/**
	 * Landing after dropping more than 6.5 cells, as summed in playerFell, kills the player.
	 */
	float fallHeight=6.5f;
	float playerFellDid=.0f;
	int died=0;
	String levelName="";
	int air=0;
	int airMax=0;
	int showScore=0;
	int lives=0;
	String tuneName="";
	int dancer=0;
	int dance=0;
	int pausedMenu=0;
	/**
	 * Game-over animation clock: it rises by 1 per update while gameMode is 10, and falls by 2 per
	 * update back in the menu so the overlay fades out.
	 */
	int ending=0;
	int badgeSelected=0;
	int wlx=0;
	int wly=0;
	int dpadX=0;
	int dpadY=0;
	float dpadZ=.0f;
	float accelX=.0f;
	float accelY=.0f;
	float accelXSmooth=.0f;
	float accelYSmooth=.0f;
	@Override
	public bb__MyApp g_new(){
		super.g_new();
		return this;
	}
	/**
	 * Picks the resolution variant by suffix, so at retina 2 the name "common/icons" becomes
	 * "common/icons-hd.png" with 64×64 cells instead of 32×32. imageDims stores the scaled size,
	 * and m_Button later multiplies it by retinaScale (0.5) to get back the 32-unit hit box.
	 */
	public int m_LoadImg(int nImgID,String sFilename,int nW,int nH,int nFrames,int nFlags){
		if((retina)==2){
			sFilename=sFilename+"-hd";
		}
		if((retina)==4){
			sFilename=sFilename+"-hd2";
		}
		// The suffix must be added before ".png" so the variant names end in -hd.png and -hd2.png.
		sFilename=sFilename+".png";
		(images[nImgID])=null;
		(images[nImgID])=bb_graphics.bb_graphics_LoadImage2(sFilename,(retina)*nW,(retina)*nH,nFrames,nFlags);
		(imageDims[(nImgID)*3])=(retina)*nW;
		(imageDims[(nImgID)*3+1])=(retina)*nH;
		(imageDims[(nImgID)*3+2])=nFrames;
		return 0;
	}
	/**
	 * Loads a 128-frame glyph sheet whose cells are 16 pixels times retina. Unlike m_LoadImg it
	 * stores nW and nH unscaled, because m_Text uses them directly as the step between characters
	 * (7) and between lines (10).
	 */
	public int m_LoadFont(int nImgID,String sFilename,int nW,int nH){
		if((retina)==2){
			sFilename=sFilename+"-hd";
		}
		if((retina)==4){
			sFilename=sFilename+"-hd2";
		}
		sFilename=sFilename+".png";
		(images[nImgID])=bb_graphics.bb_graphics_LoadImage2(sFilename,(retina)*16,(retina)*16,128,1);
		(imageDims[(nImgID)*3])=nW;
		(imageDims[(nImgID)*3+1])=nH;
		(imageDims[(nImgID)*3+2])=128;
		// Records which image id m_Text draws glyphs from.
		fontIndex=nImgID;
		return 0;
	}
	/**
	 * Sets the background to opaque black, chooses the asset resolution, loads just the logo and
	 * font needed by the loading screen, and sets loaderStep to 1 so m_OnUpdate hands control to
	 * m_Loader.
	 */
	public int m_Reload(){
		clsR=0.0f;
		clsG=0.0f;
		clsB=0.0f;
		clsA=1.0f;
		retina=1;
		retinaScale=1.0f;
		// A side above 630 picks the double-size assets, and the next check overrides that above
		// 1230: 800×480 gives retina 2, while 1280×720 gives retina 4.
		if(bb_graphics.bb_graphics_DeviceWidth()>630 || bb_graphics.bb_graphics_DeviceHeight()>630){
			retina=2;
			retinaScale=0.5f;
		}
		if(bb_graphics.bb_graphics_DeviceWidth()>1230 || bb_graphics.bb_graphics_DeviceHeight()>1230){
			retina=4;
			retinaScale=0.25f;
		}
		m_LoadImg(93,"common/AGAWLogo",256,256,1,1);
		m_LoadFont(90,"fonts/editundo",7,10);
		// m_OnUpdate skips all game modes while this is positive.
		loaderStep=1;
		return 0;
	}
	/**
	 * Parses the '|'-separated save string written by m_Save: 25 settings and their checksum, then
	 * 8 badge words and their checksum, then three high-score tables of 20 values each followed by
	 * a checksum. Each section is read only if the string is long enough to hold it, and a failed
	 * checksum resets just that section. Integer.parseInt throws on a field that is not a number.
	 */
	public int m_Load(){
		String sLoad=bb_app.bb_app_LoadState();
		int nSum=0;
		String[] csPull=bb_std_lang.split(sLoad,"|");
		loadIndex=0;
		if(bb_.bb__DebugMode==1){
			bb_std_lang.debugLog(sLoad);
		}
		// Index 25 holds the checksum, so the settings occupy fields 0 to 24.
		if(bb_std_lang.arrayLength(csPull)>24){
			loopIndex=0;
			while(loopIndex<=24){
				(settings[loopIndex])=Integer.parseInt((csPull[loopIndex]).trim());
				// The checksum weights each setting by its index, so the defaults with
				// settings[5]=1 and everything else 0 sum to 5.
				nSum=nSum+((settings[loopIndex])*loopIndex);
				loopIndex=loopIndex+1;
			}
			loadIndex=loadIndex+25;
			wordValue=Integer.parseInt((csPull[loadIndex]).trim());
			loadIndex=loadIndex+1;
			if(nSum==wordValue){
				bb_std_lang.debugLog("Settings Loaded");
			}
			// With a bad checksum all settings are zeroed except sound mode 1, the same defaults
			// m_OnCreate uses.
			if(nSum!=wordValue){
				bb_std_lang.debugLog("Settings Checksum Invalid");
				loopIndex=0;
				while(loopIndex<=24){
					(settings[loopIndex])=0;
					loopIndex=loopIndex+1;
				}
				(settings[5])=1;
			}
			wordValue=0;
		}
		// Pad position and size are raised to usable minimums whatever was loaded; m_OnUpdate
		// clamps them again against the screen.
		if((settings[10])<64){
			(settings[10])=64;
		}
		if((settings[11])<64){
			(settings[11])=64;
		}
		if((settings[12])<8){
			(settings[12])=10;
		}
		// The badge section needs eight words plus a checksum after loadIndex; its checksum is a
		// plain sum, and int overflow wraps the same way as in m_Save.
		if(bb_std_lang.arrayLength(csPull)>loadIndex+8){
			nSum=0;
			badgeWord=0;
			while(badgeWord<=7){
				wordValue=Integer.parseInt((csPull[loadIndex+badgeWord]).trim());
				bitIndex=0;
				// Bit b of word w becomes flag w*32+b, the inverse of the packing in m_Save.
				while(bitIndex<=31){
					(badges[bitIndex+badgeWord*32])=(wordValue>>bitIndex&1)!=0;
					bitIndex=bitIndex+1;
				}
				nSum=nSum+wordValue;
				badgeWord=badgeWord+1;
			}
			loadIndex=loadIndex+8;
			wordValue=Integer.parseInt((csPull[loadIndex]).trim());
			loadIndex=loadIndex+1;
			if(nSum==wordValue){
				bb_std_lang.debugLog("Badges Loaded");
			}
			if(nSum!=wordValue){
				bb_std_lang.debugLog("Badge Checksum Invalid");
				bitIndex=0;
				while(bitIndex<=255){
					(badges[bitIndex])=false;
					bitIndex=bitIndex+1;
				}
			}
		}
		tableIndex=0;
		// Each table's fields alternate best score then last score for ranks 0 to 9. Best scores
		// are weighted by rank+4 and last scores by table+rank+3 in the checksum, matching m_Save.
		while(tableIndex<=2){
			if(bb_std_lang.arrayLength(csPull)>loadIndex+20){
				nSum=0;
				highIndex=0;
				while(highIndex<=9){
					(highScores[tableIndex*10+highIndex])=Integer.parseInt((csPull[loadIndex+highIndex*2]).trim());
					// An unparsable or tampered table therefore fails its own checksum and is
					// zeroed without touching the other two tables.
					nSum=nSum+(highScores[tableIndex*10+highIndex])*(highIndex+4);
					(highScores[tableIndex*10+highIndex+30])=Integer.parseInt((csPull[loadIndex+highIndex*2+1]).trim());
					nSum=nSum+(highScores[tableIndex*10+highIndex+30])*(tableIndex+highIndex+3);
					highIndex=highIndex+1;
				}
				loadIndex=loadIndex+20;
				wordValue=Integer.parseInt((csPull[loadIndex]).trim());
				loadIndex=loadIndex+1;
				if(nSum==wordValue){
					bb_std_lang.debugLog("Highscore "+String.valueOf(tableIndex)+" Loaded");
				}
				if(nSum!=wordValue){
					bb_std_lang.debugLog("Highscore "+String.valueOf(tableIndex)+" Checksum Invalid");
					highIndex=0;
					while(highIndex<=9){
						(highScores[tableIndex*10+highIndex])=0;
						(highScores[tableIndex*10+highIndex+30])=0;
						highIndex=highIndex+1;
					}
				}
			}
			tableIndex=tableIndex+1;
		}
		return 0;
	}
	/**
	 * Sets up the app once: it fixes the update rate at 60, records the screen size, prepares
	 * music, chooses the resolution and starts the loader through m_Reload, then writes default
	 * state before m_Load so that any section missing from the save keeps those defaults.
	 */
	@Override
	public int m_OnCreate(){
		gameMode=1;
		bb_app.bb_app_SetUpdateRate(60);
		screenW=bb_graphics.bb_graphics_DeviceWidth();
		screenH=bb_graphics.bb_graphics_DeviceHeight();
		if(bb_.bb__HasMusic==1){
			musicPlayer.m_JM_Init(32,4,3,3,4);
		}
		accelXLevel=0.0f;
		accelYLevel=0.0f;
		// Must run before play because it sets loaderStep, which keeps m_OnUpdate in the loader
		// until every asset exists.
		m_Reload();
		gameType=2;
		menuIn=-32;
		toSprites=50;
		paused=0;
		pausedMove=-1;
		pausedIn=-64;
		loopIndex=0;
		while(loopIndex<=14){
			(badgeGet[loopIndex])=0;
			(badgeTick[loopIndex])=0;
			loopIndex=loopIndex+1;
		}
		loopIndex=0;
		while(loopIndex<=127){
			(badges[loopIndex])=false;
			loopIndex=loopIndex+1;
		}
		loopIndex=0;
		while(loopIndex<=19){
			(buttons[loopIndex])=0;
			loopIndex=loopIndex+1;
		}
		loopIndex=0;
		while(loopIndex<=24){
			(settings[loopIndex])=0;
			loopIndex=loopIndex+1;
		}
		(settings[5])=1;
		loopIndex=0;
		while(loopIndex<=30){
			(highScores[loopIndex])=0;
			loopIndex=loopIndex+1;
		}
		// Loading comes after the defaults; reversing these would overwrite the saved values.
		m_Load();
		// Channel map used by m_PlaySFX.
		loopIndex=0;
		while(loopIndex<=32){
			(channels[loopIndex])=loopIndex;
			loopIndex=loopIndex+1;
		}
		return 0;
	}
	/**
	 * Draws frame wordListIndex-1 of image 85 and reads back a 64×64 block, then packs every two
	 * pixels into one 30-bit word of six 5-bit values appended to wordBank, giving 2048 words per
	 * call. Each call advances wordListIndex, so repeated calls walk through the frames.
	 */
	public int m_Loader_WordList(){
		bb_graphics.bb_graphics_Cls(0.0f,0.0f,0.0f);
		int[] nImgData=new int[4096];
		bb_graphics.bb_graphics_SetColor(255.0f,255.0f,255.0f);
		bb_std_lang.debugLog("Loading WordList "+String.valueOf(wordListIndex));
		if(images[85]!=null && wordListIndex>0 && wordListIndex<(32*5+10)){
			bb_graphics.bb_graphics_DrawImage(images[85],32.0f,32.0f,wordListIndex-1);
		}
		wordListIndex=wordListIndex+1;
		// Reads the framebuffer, so the result depends on what was just drawn at the top-left, and
		// the screen is cleared again afterwards.
		bb_graphics.bb_graphics_ReadPixels(nImgData,0,0,64,64,0,0);
		posY=0;
		while(posY<=63){
			posX=0;
			while(posX<=31){
				// Two pixels hold six 5-bit channels packed into one word
				int nBlock1=nImgData[posY*64+posX*2];
				int nBlock2=nImgData[posY*64+posX*2+1];
				wordValue=0;
				badgeWord=0;
				// 255/31 is 8 in integer division, so a channel value of 255 becomes 31 and 128
				// becomes 16; each value is then shifted into its own 5-bit field.
				wordValue=(((nBlock1)&0xff)>>0)/(255/31);
				badgeWord=badgeWord+(wordValue<<0);
				wordValue=(((nBlock1)&0xff00)>>8)/(255/31);
				badgeWord=badgeWord+(wordValue<<(0+5));
				wordValue=(((nBlock1)&0xff0000)>>16)/(255/31);
				badgeWord=badgeWord+(wordValue<<(0+5+5));
				wordValue=(((nBlock2)&0xff)>>0)/(255/31);
				badgeWord=badgeWord+(wordValue<<(0+5+5+5));
				wordValue=(((nBlock2)&0xff00)>>8)/(255/31);
				badgeWord=badgeWord+(wordValue<<(0+5+5+5+5));
				wordValue=(((nBlock2)&0xff0000)>>16)/(255/31);
				badgeWord=badgeWord+(wordValue<<(0+5+5+5+5+5));
				(wordBank[wordBytePos])=badgeWord;
				wordBytePos=wordBytePos+1;
				posX=posX+1;
			}
			posY=posY+1;
		}
		bb_graphics.bb_graphics_Cls(0.0f,0.0f,0.0f);
		return 0;
	}
	/**
	 * Draws one frame of an image at the origin over a filled 64×64 square, reads the pixels back
	 * and stores each one in dataBuffer as three 0..31 channels. It runs from m_OnRender because
	 * it draws and reads the framebuffer; m_GetData only records the request.
	 */
	public int m_GrabImageData(int nImage,int nFrame){
		bb_std_lang.debugLog("Loading Image Data "+String.valueOf(nImage)+":"+String.valueOf(nFrame));
		// Filling the square first makes any pixel the frame does not cover read as the fill
		// colour rather than as a previous frame's contents.
		bb_graphics.bb_graphics_Cls(1.0f,0.0f,0.0f);
		bb_graphics.bb_graphics_SetAlpha(1.0f);
		bb_graphics.bb_graphics_SetColor(1.0f,0.0f,0.0f);
		bb_graphics.bb_graphics_DrawRect(0.0f,0.0f,(float)(64),(float)(64));
		bb_graphics.bb_graphics_SetColor(255.0f,255.0f,255.0f);
		bb_graphics.bb_graphics_DrawImage(images[nImage],0.0f,0.0f,nFrame-1);
		int[] nImgData=new int[4096];
		bb_graphics.bb_graphics_ReadPixels(nImgData,0,0,64,64,0,0);
		for(int x=0;x<=(64)-1;x=x+1){
			for(int y=0;y<=(64)-1;y=y+1){
				// Each pixel is reduced to 5-bit RGB values
				int nBlock=nImgData[y*64+x];
				// Dividing by 8 maps 0..255 to 0..31, so 255 gives 31, 128 to 135 give 16 and 96
				// to 103 give 12, the values m_Game tests for.
				rTmp=(nBlock&0xff0000)>>16;
				rTmp/=8;
				tableIndex=(nBlock&0xff00)>>8;
				tableIndex/=8;
				bitIndex=(nBlock&0xff);
				bitIndex/=8;
				(dataBuffer[(y*64+x)*4])=rTmp;
				(dataBuffer[(y*64+x)*4+1])=tableIndex;
				(dataBuffer[(y*64+x)*4+2])=bitIndex;
			}
		}
		bb_graphics.bb_graphics_Cls(1.0f,0.0f,0.0f);
		return 0;
	}
	/**
	 * Replays the draw queue built during the last update. Before that it serves any pending pixel
	 * grab, tracks the frame rate, paints the background and derives one uniform scale, which also
	 * sets the logical screen size in bb_.bb__jscrw and bb__jscrh.
	 */
	@Override
	public int m_OnRender(){
		if(bb_.bb__HasMusic==1){
			musicPlayer.m_JM_Alive_R();
		}
		// The grab draws to the screen, so it runs before the background rect, which then covers
		// it.
		if(dataGrab>0){
			m_GrabImageData(dataGrabImg,dataGrab);
			dataGrab=0;
			dataGrabImg=0;
		}
		// Elapsed milliseconds give the instantaneous rate (16 ms gives 62), and the check avoids
		// dividing by zero when two frames share a millisecond.
		if(((bb_app.bb_app_Millisecs()-lastMsRender))>0){
			fpsRender=1000/((bb_app.bb_app_Millisecs()-lastMsRender));
		}
		// Exponential average keeping nine tenths of the old value.
		fpsRenderAvg=(fpsRenderAvg*9+fpsRender)/10;
		lastMsRender=bb_app.bb_app_Millisecs();
		bb_graphics.bb_graphics_SetColor(clsR,clsG,clsB);
		bb_graphics.bb_graphics_SetAlpha(clsA);
		bb_graphics.bb_graphics_DrawRect(-1.0f,-1.0f,(float)(bb_graphics.bb_graphics_DeviceWidth()+2),(float)(bb_graphics.bb_graphics_DeviceHeight()+2));
		bb_graphics.bb_graphics_SetColor(255.0f,255.0f,255.0f);
		bb_graphics.bb_graphics_SetAlpha(1.0f);
		// A resized or rotated screen restarts the loader so images are reloaded at a matching
		// resolution.
		if(screenW!=bb_graphics.bb_graphics_DeviceWidth() || screenH!=bb_graphics.bb_graphics_DeviceHeight()){
			loaderStep=1;
			screenW=bb_graphics.bb_graphics_DeviceWidth();
			screenH=bb_graphics.bb_graphics_DeviceHeight();
		}
		// Per-axis scale from the design size bb_.bb__rawscrw by bb__rawscrh to the device size.
		scaleX=(float)(bb_graphics.bb_graphics_DeviceWidth())/bb_.bb__rawscrw;
		scaleY=(float)(bb_graphics.bb_graphics_DeviceHeight())/bb_.bb__rawscrh;
		rTmp=1;
		if(bb_math.bb_math_Abs2(scaleY-1.0f)<bb_math.bb_math_Abs2(scaleX-1.0f)){
			rTmp=2;
		}
		// Whenever the scales differ, the larger one is used for both axes. For a 480×320 design
		// on a 960×480 device, scaleX is 2 and scaleY is 1.5, so the scale is 2 and the logical
		// screen becomes 480×240.
		if(scaleX>scaleY){
			rTmp=1;
		}
		if(scaleY>scaleX){
			rTmp=2;
		}
		if(rTmp==2){
			scaleX=scaleY;
			bb_.bb__jscrw=(float)(bb_graphics.bb_graphics_DeviceWidth())/scaleX;
			bb_.bb__jscrh=(float)(bb_graphics.bb_graphics_DeviceHeight())/scaleX;
		}
		if(rTmp==1){
			scaleY=scaleX;
			bb_.bb__jscrw=(float)(bb_graphics.bb_graphics_DeviceWidth())/scaleX;
			bb_.bb__jscrh=(float)(bb_graphics.bb_graphics_DeviceHeight())/scaleX;
		}
		// Orientation is 1 for landscape and 0 when the logical height exceeds the width; menus
		// lay out differently for each.
		orientation=1;
		if(bb_.bb__jscrh>bb_.bb__jscrw){
			orientation=0;
		}
		if(spriteUsed>0){
			loopIndex=0;
			// Walks whole 15-float records only, so the last record starts at spriteUsed-15.
			while(loopIndex<=spriteUsed-15){
				bb_graphics.bb_graphics_SetAlpha((sprites[loopIndex+7]));
				bb_graphics.bb_graphics_SetColor((sprites[loopIndex+10]),(sprites[loopIndex+11]),(sprites[loopIndex+12]));
				// Record type: -3717 rect, -3716 ellipse, -3715 line, otherwise an image index
				float nTyp=(sprites[loopIndex]);
				if(nTyp==-3717.0f){
					bb_graphics.bb_graphics_DrawRect((sprites[loopIndex+1])*scaleX,(sprites[loopIndex+2])*scaleY,(sprites[loopIndex+4])*scaleX,(sprites[loopIndex+5])*scaleY);
				}else{
					if(nTyp==-3716.0f){
						bb_graphics.bb_graphics_DrawEllipse((sprites[loopIndex+1])*scaleX,(sprites[loopIndex+2])*scaleY,(sprites[loopIndex+4])*scaleX,(sprites[loopIndex+5])*scaleY);
					}else{
						if(nTyp==-3715.0f){
							bb_graphics.bb_graphics_DrawLine((sprites[loopIndex+1])*scaleX,(sprites[loopIndex+2])*scaleY,(sprites[loopIndex+4])*scaleX,(sprites[loopIndex+5])*scaleY);
						}else{
							// Negative type values other than the three shape markers are skipped,
							// as are image ids that were never loaded.
							if((sprites[loopIndex])>-1.0f){
								if(images[((int)(sprites[loopIndex]))]!=null){
									// Image sizes also multiply by retinaScale, so a retina-2
									// image drawn at scale 1 covers the same logical area as a
									// retina-1 image; shapes use slots 4 and 5 as their width and
									// height instead.
									bb_graphics.bb_graphics_DrawImage2(images[((int)(sprites[loopIndex]))],(sprites[loopIndex+1])*scaleX,(sprites[loopIndex+2])*scaleY,(sprites[loopIndex+3]),(sprites[loopIndex+4])*scaleX*retinaScale,(sprites[loopIndex+5])*scaleY*retinaScale,(int)(sprites[loopIndex+6]));
								}
							}
						}
					}
				}
				loopIndex=loopIndex+15;
			}
		}
		bb_graphics.bb_graphics_SetAlpha(0.5f);
		bb_graphics.bb_graphics_SetColor(255.0f,255.0f,255.0f);
		return 0;
	}
	/**
	 * With 1 it enables keyboard input, sets bb_.bb__iCadeControls and drains pending characters
	 * so old keypresses are not read as button letters. With 0 it turns the keyboard off and
	 * zeroes every virtual button, since no release letters will arrive to clear them.
	 */
	public int m_iCade(int bOn){
		if(bOn==1){
			bb_input.bb_input_EnableKeyboard();
			bb_.bb__iCadeControls=1;
			// GetChar returns 0 once the queue is empty, which ends the loop.
			do{
				cellType=bb_input.bb_input_GetChar();
			}while(!(cellType==0));
		}
		// Both m_OnSuspend and m_OnResume call this with 0, so the mode is always off after a
		// suspend.
		if(bOn==0){
			bb_input.bb_input_DisableKeyboard();
			bb_.bb__iCadeControls=0;
			loopIndex=0;
			while(loopIndex<=19){
				(buttons[loopIndex])=0;
				loopIndex=loopIndex+1;
			}
		}
		return 0;
	}
	/**
	 * Writes the string m_Load parses, with the same section order, field order and checksum
	 * weights; the two methods must be changed together or saved data will fail its checksums and
	 * be reset.
	 */
	public int m_Save(){
		// Values are '|'-separated; each section ends with its checksum
		String sSave="";
		int nSum=0;
		loopIndex=0;
		while(loopIndex<=24){
			sSave=sSave+String.valueOf(settings[loopIndex])+"|";
			nSum=nSum+(settings[loopIndex])*loopIndex;
			loopIndex=loopIndex+1;
		}
		sSave=sSave+String.valueOf(nSum)+"|";
		nSum=0;
		badgeWord=0;
		while(badgeWord<=7){
			wordValue=0;
			bitIndex=0;
			while(bitIndex<=31){
				// Packs flags 32 at a time, so flags 0 and 2 set in word 0 give 1+4=5. Setting bit
				// 31 makes a word negative, which String.valueOf and Integer.parseInt round-trip
				// exactly.
				wordValue=wordValue+((badges[bitIndex+badgeWord*32] ? 1 : 0)<<bitIndex);
				bitIndex=bitIndex+1;
			}
			sSave=sSave+String.valueOf(wordValue)+"|";
			nSum=nSum+wordValue;
			badgeWord=badgeWord+1;
		}
		sSave=sSave+String.valueOf(nSum)+"|";
		nSum=0;
		tableIndex=0;
		// Best and last scores are interleaved per rank, and each table gets its own checksum with
		// the running sum reset afterwards.
		while(tableIndex<=2){
			highIndex=0;
			while(highIndex<=9){
				sSave=sSave+String.valueOf(highScores[tableIndex*10+highIndex])+"|";
				nSum=nSum+(highScores[tableIndex*10+highIndex])*(highIndex+4);
				sSave=sSave+String.valueOf(highScores[tableIndex*10+highIndex+30])+"|";
				nSum=nSum+(highScores[tableIndex*10+highIndex+30])*(tableIndex+highIndex+3);
				highIndex=highIndex+1;
			}
			sSave=sSave+String.valueOf(nSum)+"|";
			nSum=0;
			tableIndex=tableIndex+1;
		}
		if(bb_.bb__DebugMode==1){
			bb_std_lang.debugLog(sSave);
		}
		bb_app.bb_app_SaveState(sSave);
		return 0;
	}
	/**
	 * When the app is suspended mid-game, the pause panel opens fully, at half the logical height,
	 * so the game waits for the player on return. The update rate drops to 5, and settings, badges
	 * and scores are saved.
	 */
	@Override
	public int m_OnSuspend(){
		m_iCade(0);
		if(gameMode<10){
			paused=0;
			pausedMove=0;
			pausedIn=0;
		}
		// Modes 10 and 11 are in-game; lower modes clear the pause state instead.
		if(gameMode>9){
			paused=1;
			pausedMove=1;
			pausedIn=(int)(bb_.bb__jscrh/2.0f);
		}
		// A low rate keeps the loop alive cheaply while suspended; m_OnResume restores 60.
		bb_app.bb_app_SetUpdateRate(5);
		m_Save();
		return 0;
	}
	/**
	 * Mirrors m_OnSuspend's pause setup, restores the 60-per-second rate and leaves m_iCade mode
	 * off.
	 */
	@Override
	public int m_OnResume(){
		if(gameMode<10){
			paused=0;
			pausedMove=0;
			pausedIn=0;
		}
		if(gameMode>9){
			paused=1;
			pausedMove=1;
			pausedIn=(int)(bb_.bb__jscrh/2.0f);
		}
		bb_app.bb_app_SetUpdateRate(60);
		m_iCade(0);
		return 0;
	}
	/**
	 * Returns 1 when the logical control nKey is held: 0 up, 8 down, 3 left, 5 right, 10 to 13
	 * action buttons and 99 back. Each code checks several key codes, joystick axes beyond ±0.4
	 * and the matching virtual button slot. Codes with no case, such as 14 to 17, return 0.
	 */
	public int m_PlayKey(int nKey){
		int bPress=0;
		// In normal mode, extra letter-key bindings are accepted besides arrows and joypad.
		if(bb_.bb__iCadeControls==0){
			switch(nKey){
				case 0:
					if(bb_input.bb_input_KeyDown(38)!=0 || bb_input.bb_input_KeyDown(87)!=0 || bb_input.bb_input_KeyDown(265)!=0 || (bb_input.bb_input_JoyY(0,0)<-0.4f) || (buttons[0])!=0){
						bPress=1;
					}
					break;
				case 8:
					if(bb_input.bb_input_KeyDown(40)!=0 || bb_input.bb_input_KeyDown(83)!=0 || bb_input.bb_input_KeyDown(267)!=0 || (bb_input.bb_input_JoyY(0,0)>0.4f) || (buttons[8])!=0){
						bPress=1;
					}
					break;
				case 3:
					if(bb_input.bb_input_KeyDown(37)!=0 || bb_input.bb_input_KeyDown(65)!=0 || bb_input.bb_input_KeyDown(264)!=0 || (bb_input.bb_input_JoyX(0,0)<-0.4f) || (buttons[3])!=0){
						bPress=1;
					}
					break;
				case 5:
					if(bb_input.bb_input_KeyDown(39)!=0 || bb_input.bb_input_KeyDown(68)!=0 || bb_input.bb_input_KeyDown(266)!=0 || (bb_input.bb_input_JoyX(0,0)>0.4f) || (buttons[5])!=0){
						bPress=1;
					}
					break;
				case 10:
					if(bb_input.bb_input_KeyDown(90)!=0 || bb_input.bb_input_KeyDown(74)!=0 || bb_input.bb_input_KeyDown(32)!=0 || bb_input.bb_input_KeyDown(13)!=0 || bb_input.bb_input_KeyDown(256)!=0 || (buttons[10])!=0){
						bPress=1;
					}
					break;
				case 11:
					if(bb_input.bb_input_KeyDown(88)!=0 || bb_input.bb_input_KeyDown(75)!=0 || bb_input.bb_input_KeyDown(17)!=0 || bb_input.bb_input_KeyDown(257)!=0 || (buttons[11])!=0){
						bPress=1;
					}
					break;
				case 12:
					if(bb_input.bb_input_KeyDown(67)!=0 || bb_input.bb_input_KeyDown(76)!=0 || bb_input.bb_input_KeyDown(16)!=0 || bb_input.bb_input_KeyDown(258)!=0 || (buttons[12])!=0){
						bPress=1;
					}
					break;
				case 13:
					if(bb_input.bb_input_KeyDown(86)!=0 || bb_input.bb_input_KeyDown(73)!=0 || bb_input.bb_input_KeyDown(259)!=0 || (buttons[13])!=0){
						bPress=1;
					}
					break;
				case 99:
					if(bb_input.bb_input_KeyDown(27)!=0 || bb_input.bb_input_KeyDown(46)!=0 || bb_input.bb_input_KeyDown(8)!=0 || bb_input.bb_input_JoyDown(7,0)!=0 || (buttons[16])!=0 || (buttons[17])!=0){
						bPress=1;
					}
					break;
			}
		}
		// In m_iCade mode the letter bindings are left out, because those letters arrive as button
		// press and release codes handled in m_OnUpdate.
		if(bb_.bb__iCadeControls==1){
			switch(nKey){
				case 0:
					if(bb_input.bb_input_KeyDown(38)!=0 || bb_input.bb_input_KeyDown(265)!=0 || (bb_input.bb_input_JoyY(0,0)<-0.4f) || (buttons[0])!=0){
						bPress=1;
					}
					break;
				case 3:
					if(bb_input.bb_input_KeyDown(37)!=0 || bb_input.bb_input_KeyDown(264)!=0 || (bb_input.bb_input_JoyX(0,0)<-0.4f) || (buttons[3])!=0){
						bPress=1;
					}
					break;
				case 5:
					if(bb_input.bb_input_KeyDown(39)!=0 || bb_input.bb_input_KeyDown(266)!=0 || (bb_input.bb_input_JoyX(0,0)>0.4f) || (buttons[5])!=0){
						bPress=1;
					}
					break;
				case 8:
					if(bb_input.bb_input_KeyDown(40)!=0 || bb_input.bb_input_KeyDown(267)!=0 || (bb_input.bb_input_JoyY(0,0)>0.4f) || (buttons[8])!=0){
						bPress=1;
					}
					break;
				case 10:
					if(bb_input.bb_input_KeyDown(32)!=0 || bb_input.bb_input_KeyDown(13)!=0 || bb_input.bb_input_KeyDown(256)!=0 || (buttons[10])!=0){
						bPress=1;
					}
					break;
				case 11:
					if(bb_input.bb_input_KeyDown(17)!=0 || bb_input.bb_input_KeyDown(257)!=0 || (buttons[11])!=0){
						bPress=1;
					}
					break;
				case 12:
					if(bb_input.bb_input_KeyDown(16)!=0 || bb_input.bb_input_KeyDown(258)!=0 || (buttons[12])!=0){
						bPress=1;
					}
					break;
				case 13:
					if(bb_input.bb_input_KeyDown(259)!=0 || (buttons[13])!=0){
						bPress=1;
					}
					break;
				case 99:
					if(bb_input.bb_input_KeyDown(27)!=0 || bb_input.bb_input_KeyDown(46)!=0 || bb_input.bb_input_KeyDown(8)!=0 || bb_input.bb_input_JoyDown(7,0)!=0 || (buttons[16])!=0 || (buttons[17])!=0){
						bPress=1;
					}
					break;
			}
		}
		return bPress;
	}
	public int m_ResetDraw(){
		drawScaleX=1.0f;
		drawScaleY=1.0f;
		drawRot=0.0f;
		drawR=255.0f;
		drawG=255.0f;
		drawB=255.0f;
		drawA=1.0f;
		return 0;
	}
	/**
	 * Starts a new frame: it optionally sets the background colour that m_OnRender paints,
	 * restores default draw state and empties the queue. m_Menu, m_Game and m_WaitStart call it
	 * first, and anything queued earlier in the same update is discarded.
	 */
	public int m_CLS2D(float fR,float fG,float fB,float fA){
		// -3717 is used throughout as "leave unchanged"
		if(fR>-3717.0f){
			clsR=fR;
			clsG=fG;
			clsB=fB;
			clsA=fA;
		}
		m_ResetDraw();
		spriteUsed=0;
		return 0;
	}
	/**
	 * A second argument of -3717 makes the scale uniform, which is how most callers use it.
	 */
	public int m_SetSize(float fX,float fY){
		drawScaleX=fX;
		drawScaleY=fX;
		if(fY>-3717.0f){
			drawScaleY=fY;
		}
		return 0;
	}
	public int m_Alpha(float fA){
		drawA=fA;
		return 0;
	}
	/**
	 * Copies the current draw state (scale, rotation, alpha, colour) into the record, so state
	 * must be set before the call. Slots 8, 9, 13 and 14 are left as they were.
	 */
	public int m_DrawImg(int nImg,float fX,float fY,float fFrame){
		// Queues a 15-float sprite record that m_OnRender draws
		if(spriteUsed<((15*2500)-15)){
			(sprites[spriteUsed])=(float)(nImg);
			(sprites[spriteUsed+1])=fX;
			(sprites[spriteUsed+2])=fY;
			(sprites[spriteUsed+6])=fFrame;
			(sprites[spriteUsed+4])=drawScaleX;
			(sprites[spriteUsed+5])=drawScaleY;
			(sprites[spriteUsed+3])=drawRot;
			(sprites[spriteUsed+7])=drawA;
			(sprites[spriteUsed+10])=drawR;
			(sprites[spriteUsed+11])=drawG;
			(sprites[spriteUsed+12])=drawB;
			// Capacity: writes stop once spriteUsed reaches 37485, so at most 2499 records are
			// queued and later draws in that update are silently dropped.
			spriteUsed=spriteUsed+15;
		}
		return 0;
	}
	public int m_SetCol(float fR,float fG,float fB,float fA){
		drawR=fR;
		drawG=fG;
		drawB=fB;
		if(fA>-3717.0f){
			drawA=fA;
		}
		return 0;
	}
	/**
	 * Queues a rectangle; fW and fH are stored as its size in logical units and ignore drawScaleX
	 * and drawScaleY, unlike images.
	 */
	public int m_Rect(float fX,float fY,float fW,float fH){
		if(spriteUsed<((15*2500)-15)){
			(sprites[spriteUsed])=-3717.0f;
			(sprites[spriteUsed+1])=fX;
			(sprites[spriteUsed+2])=fY;
			(sprites[spriteUsed+6])=0.0f;
			(sprites[spriteUsed+4])=fW;
			(sprites[spriteUsed+5])=fH;
			(sprites[spriteUsed+3])=drawRot;
			(sprites[spriteUsed+7])=drawA;
			(sprites[spriteUsed+10])=drawR;
			(sprites[spriteUsed+11])=drawG;
			(sprites[spriteUsed+12])=drawB;
			spriteUsed=spriteUsed+15;
		}
		return 0;
	}
	/**
	 * Queues the image and returns 1 while any of the ten touch points lies inside its box,
	 * centred on fX,fY, of image size × retinaScale × draw scale, and input is down. It reports a
	 * held button, not a new press, so callers test and set mouseDisabled to act once per press.
	 */
	public int m_Button(int nImg,float fX,float fY,int nFrame){
		m_DrawImg(nImg,fX,fY,(float)(nFrame));
		hitFlag=0;
		loopIndex=0;
		while(loopIndex<=9){
			// For the 32-unit icons at retina 2 with size 2, the box is 64×0.5×2 = 64 wide,
			// spanning fX-32 to fX+32. Idle touch points hold -3717 and fall outside ordinary
			// boxes.
			if(touchX[loopIndex]>(fX-((float)(imageDims[(nImg)*3]))*retinaScale*drawScaleX*0.5f) && touchX[loopIndex]<((float)(imageDims[(nImg)*3]))*retinaScale*drawScaleX*0.5f+fX && touchY[loopIndex]>(fY-((float)(imageDims[(nImg)*3+1]))*retinaScale*drawScaleY*0.5f) && touchY[loopIndex]<((float)(imageDims[(nImg)*3+1]))*retinaScale*drawScaleY*0.5f+fY && mouseDownAny>0){
				hitFlag=1;
			}
			loopIndex=loopIndex+1;
		}
		return hitFlag;
	}
	/**
	 * Plays only in sound modes 1 and 2. It cycles through 24 channels so up to 24 effects
	 * overlap, and the oldest is cut off when its channel comes round again.
	 */
	public int m_PlaySFX(int nSfx,float fPitch,float fVol,float fPan){
		if(((settings[5])==1 || (settings[5])==2)){
			// The modulo keeps the index in 0..23, so after 23 comes 0.
			lastChannel=(lastChannel+1)%(24);
			if(lastChannel<0){
				lastChannel=0;
			}
			if(lastChannel>31){
				lastChannel=0;
			}
			// Stopping first restarts the channel cleanly before rate, volume and pan are applied
			// to the new sound.
			bb_audio.bb_audio_StopChannel((channels[lastChannel]));
			bb_audio.bb_audio_PlaySound(sounds[nSfx],(channels[lastChannel]),0);
			bb_audio.bb_audio_SetChannelRate((channels[lastChannel]),fPitch);
			bb_audio.bb_audio_SetChannelVolume((channels[lastChannel]),fVol);
			bb_audio.bb_audio_SetChannelPan((channels[lastChannel]),fPan);
		}
		return 0;
	}
	/**
	 * Left-pads nNum with sRepeat to nTimes characters: it builds nTimes+1 copies, appends the
	 * number and keeps the tail. m_rstr(42,8,"0") gives "00000042"; a number longer than nTimes
	 * keeps only its last nTimes digits.
	 */
	public String m_rstr(int nNum,int nTimes,String sRepeat){
		String res=sRepeat;
		loopIndex=1;
		while(loopIndex<=nTimes){
			res=res+sRepeat;
			loopIndex=loopIndex+1;
		}
		res=res+String.valueOf(nNum);
		// Slicing from -nTimes keeps the last nTimes characters.
		return bb_std_lang.slice(res,-(nTimes));
	}
	/**
	 * Queues one font glyph per character at the current scale and rotation. fCentreX aligns the
	 * line (0 starts at fX1, 1 centres on it, 2 ends at it) and fCentreY shifts it vertically in
	 * half line heights. A backslash followed by 'n' starts a new line below the first.
	 */
	public int m_Text(float fX1,float fY1,String sProse,float fCentreX,float fCentreY){
		int lines=0;
		float nY=fCentreY-1.0f;
		// With no rotation, sin(-90°) is -1, so the start moves left by advance × scale ×
		// (length-1) × fCentreX/2. For "GAME" at size 4 and fCentreX 1, that is 7×4×3/2 = 42
		// units.
		float tx=fX1+(float)(Math.sin((-drawRot-90.0f)*bb_std_lang.D2R))*((float)(imageDims[fontIndex*3])*drawScaleX*(sProse.length()-1))*(fCentreX/2.0f);
		float ty=fY1-(float)(Math.cos((-drawRot-90.0f)*bb_std_lang.D2R))*((float)(imageDims[fontIndex*3])*drawScaleX*(sProse.length()-1))*(fCentreX/2.0f);
		// The vertical shift uses fCentreY-1, so 1 leaves fY1 as the glyph centre and 0 moves the
		// text half a line down.
		tx=tx+(float)(Math.sin((-drawRot)*bb_std_lang.D2R))*((float)(imageDims[fontIndex*3+1])*drawScaleY)*(nY/2.0f);
		ty=ty-(float)(Math.cos((-drawRot)*bb_std_lang.D2R))*((float)(imageDims[fontIndex*3+1])*drawScaleY)*(nY/2.0f);
		float tsx=tx;
		float tsy=ty;
		for(int i=0;i<=sProse.length()-1;i=i+1){
			// Glyph frames start at the space character, so space is frame 0: it is not drawn but
			// still advances.
			int nFrame=(int)(sProse.charAt(i))-32;
			// A literal backslash followed by 'n' starts a new line
			if((sProse.charAt(i))==92){
				if((sProse.charAt(i+1))==110){
					i=i+1;
					nFrame=-32;
					lines=lines+1;
					tx=tsx+(float)(Math.sin((-drawRot+180.0f)*bb_std_lang.D2R))*((float)(imageDims[fontIndex*3+1])*drawScaleY*(float)(lines));
					ty=tsy-(float)(Math.cos((-drawRot+180.0f)*bb_std_lang.D2R))*((float)(imageDims[fontIndex*3+1])*drawScaleY*(float)(lines));
				}
			}
			if(nFrame>0 && nFrame<128){
				m_DrawImg(fontIndex,tx,ty,(float)(nFrame));
			}
			// The -32 left by a line break suppresses the advance, so the new line starts exactly
			// under the first.
			if(nFrame>-32){
				tx=tx+(float)(Math.sin((-drawRot+90.0f)*bb_std_lang.D2R))*((float)(imageDims[fontIndex*3])*drawScaleX);
				ty=ty-(float)(Math.cos((-drawRot+90.0f)*bb_std_lang.D2R))*((float)(imageDims[fontIndex*3])*drawScaleX);
			}
		}
		return 0;
	}
	/**
	 * Builds the title menu each update: slide-in artwork, sound toggle, best and last score
	 * lists, game-type buttons, the m_iCade toggle and the credits button. Touch and key input
	 * choose the game type and set gameMode to 11 to start it.
	 */
	public int m_Menu(){
		m_CLS2D(0.0f,0.0f,80.0f,1.0f);
		// menuIn starts at -32 and the cast truncates toward zero, so -31.75 becomes -31: it rises
		// by one per update and the slide-in takes 32 updates.
		if(menuIn<0){
			menuIn=(int)((float)(menuIn)+0.25f);
		}
		barWide=140.0f;
		if(keyDisabled==0 && mouseDisabled==0 && m_PlayKey(99)!=0){
			bb_std_lang.error("");
		}
		m_ResetDraw();
		m_SetSize(3.0f,-3717.0f);
		m_Alpha(0.25f);
		m_DrawImg(99,bb_.bb__jscrw/2.0f,bb_.bb__jscrh/2.0f+(float)(menuIn)*16.0f,0.0f);
		m_SetSize(2.0f,-3717.0f);
		m_Alpha(1.0f);
		m_DrawImg(99,bb_.bb__jscrw*0.4f+(float)(menuIn)*20.0f,bb_.bb__jscrh*0.5f,2.0f);
		m_SetSize(3.0f,-3717.0f);
		m_Alpha(1.0f);
		m_DrawImg(99,bb_.bb__jscrw*0.4f,bb_.bb__jscrh*0.4f-(float)(menuIn)*24.0f,1.0f);
		m_SetSize(1.0f,-3717.0f);
		m_DrawImg(98,bb_.bb__jscrw*0.4f,bb_.bb__jscrh*0.2f+(float)(menuIn)*12.0f,0.0f);
		m_SetCol(0.0f,0.0f,0.0f,0.4f);
		m_Rect(bb_.bb__jscrw-barWide-(float)(menuIn)*4.0f,0.0f,barWide,bb_.bb__jscrh);
		m_ResetDraw();
		m_SetSize(2.0f,-3717.0f);
		m_SetCol(50.0f,250.0f,50.0f,1.0f);
		styleIndex=4;
		if((settings[5])==0){
			styleIndex=5;
		}
		posX=menuIn*4+32;
		posY=(int)(bb_.bb__jscrh/2.0f);
		if(orientation==0){
			posX=(int)(bb_.bb__jscrw/2.0f);
			posY=menuIn*4+32;
		}
		// With music the sound mode cycles 0→1→2→3→0; without it, it flips between 0 and 1. Frame
		// 5 shows sound off and frame 4 shows on.
		if(m_Button(97,(float)(posX),(float)(posY),styleIndex)!=0 && mouseDisabled==0){
			if(bb_.bb__HasMusic==1){
				(settings[5])=((settings[5])+1)%(4);
			}
			if(bb_.bb__HasMusic==0){
				(settings[5])=1-(settings[5]);
				if((settings[5])<0 || (settings[5])>1){
					(settings[5])=0;
				}
			}
			mouseDisabled=1;
			m_PlaySFX(98,1.0f,0.5f,0.0f);
		}
		// A small badge shows modes 1 to 3 as frames 8 to 10.
		if((settings[5])>0 && (settings[5])<4 && bb_.bb__HasMusic==1){
			m_SetSize(1.5f,-3717.0f);
			m_SetCol(180.0f,255.0f,255.0f,1.0f);
			m_DrawImg(97,(float)(posX+20),(float)(posY),(float)((settings[5])+7));
		}
		m_SetCol(255.0f,255.0f,255.0f,0.75f);
		m_SetSize(1.0f,-3717.0f);
		m_SetCol(255.0f,200.0f,100.0f,1.0f);
		m_SetSize(1.5f,-3717.0f);
		// Best scores of the selected type start at (gameType-1)*10; last scores are read 30
		// further on.
		tableIndex=(gameType-1)*10;
		fontHeight=(int)((float)(imageDims[fontIndex*3+1])*drawScaleY);
		styleIndex=(int)(bb_.bb__jscrh-90.0f-bb_.bb__jscrh/2.0f);
		// Rows fit the space below mid-screen minus 90 units, clamped to 1..10. On a 320-high
		// screen that space is 70 units, the 1.5-scaled font is 15 high, and 4 rows are shown as
		// "Top 4".
		lineCount=styleIndex/fontHeight;
		if(lineCount<1){
			lineCount=1;
		}
		if(lineCount>10){
			lineCount=10;
		}
		String sAll="Top "+String.valueOf(lineCount);
		if(lineCount==1){
			sAll="Highscore";
		}
		lineIndex=0;
		while(lineIndex<=lineCount-1){
			sAll=sAll+"\\n"+m_rstr((highScores[tableIndex+lineIndex]),11," ");
			lineIndex=lineIndex+1;
		}
		// The lists are hidden while the credits or badges overlay is open, and so are the
		// game-type buttons.
		if(creditsOn==0 && badgesOn==0){
			m_Text(20.0f+(bb_.bb__jscrw-barWide-(float)(menuIn)*4.0f),60.0f,sAll,0.0f,0.0f);
		}
		m_SetCol(200.0f,255.0f,100.0f,1.0f);
		m_SetSize(1.5f,-3717.0f);
		// Moves from the best-score block to the last-score block of the same type.
		tableIndex=tableIndex+30;
		sAll="Last "+String.valueOf(lineCount);
		if(lineCount==1){
			sAll="Last";
		}
		lineIndex=0;
		while(lineIndex<=lineCount-1){
			sAll=sAll+"\\n"+m_rstr((highScores[tableIndex+lineIndex]),11," ");
			lineIndex=lineIndex+1;
		}
		if(creditsOn==0 && badgesOn==0){
			m_Text(20.0f+(bb_.bb__jscrw-barWide-(float)(menuIn)*4.0f),20.0f+bb_.bb__jscrh/2.0f,sAll,0.0f,0.0f);
		}
		if(orientation==1){
			m_ResetDraw();
			m_SetSize(1.5f,-3717.0f);
			m_Alpha(0.75f);
			// Each game-type button sets gameType and starts the game; frame 15 drawn over the
			// button marks the currently selected type.
			if(m_Button(95,bb_.bb__jscrw*0.2f,bb_.bb__jscrh*0.7f-(float)(menuIn)*8.0f,0)!=0 && mouseDisabled==0 && creditsOn==0 && badgesOn==0){
				gameMode=11;
				mouseDisabled=1;
				keyDisabled=1;
				gameType=1;
				m_PlaySFX(98,1.0f,0.5f,0.0f);
			}
			// Keeps the selection visible even when no button was pressed, including after
			// arrow-key changes.
			if(gameType==1){
				m_Alpha(0.75f);
				m_DrawImg(95,bb_.bb__jscrw*0.2f,bb_.bb__jscrh*0.7f-(float)(menuIn)*8.0f,15.0f);
			}
			m_Alpha(0.75f);
			if(m_Button(95,bb_.bb__jscrw*0.4f,bb_.bb__jscrh*0.7f-(float)(menuIn)*12.0f,1)!=0 && mouseDisabled==0 && creditsOn==0 && badgesOn==0){
				gameMode=11;
				mouseDisabled=1;
				keyDisabled=1;
				gameType=2;
				m_PlaySFX(98,1.0f,0.5f,0.0f);
			}
			if(gameType==2){
				m_Alpha(0.75f);
				m_DrawImg(95,bb_.bb__jscrw*0.4f,bb_.bb__jscrh*0.7f-(float)(menuIn)*12.0f,15.0f);
			}
			m_Alpha(0.75f);
			if(m_Button(95,bb_.bb__jscrw*0.6f,bb_.bb__jscrh*0.7f-(float)(menuIn)*10.0f,2)!=0 && mouseDisabled==0 && creditsOn==0 && badgesOn==0){
				gameMode=11;
				mouseDisabled=1;
				keyDisabled=1;
				gameType=3;
				m_PlaySFX(98,1.0f,0.5f,0.0f);
			}
			if(gameType==3){
				m_Alpha(0.75f);
				m_DrawImg(95,bb_.bb__jscrw*0.6f,bb_.bb__jscrh*0.7f-(float)(menuIn)*10.0f,15.0f);
			}
			m_ResetDraw();
		}
		if(orientation==0){
			m_ResetDraw();
			m_SetSize(1.5f,-3717.0f);
			m_Alpha(0.75f);
			if(m_Button(95,bb_.bb__jscrw*0.3f-(float)(menuIn)*8.0f,bb_.bb__jscrh*0.45f,0)!=0 && mouseDisabled==0 && creditsOn==0 && badgesOn==0){
				gameMode=11;
				mouseDisabled=1;
				keyDisabled=1;
				gameType=1;
				m_PlaySFX(98,1.0f,0.5f,0.0f);
			}
			if(gameType==1){
				m_Alpha(0.75f);
				m_DrawImg(95,bb_.bb__jscrw*0.3f-(float)(menuIn)*8.0f,bb_.bb__jscrh*0.45f,15.0f);
			}
			m_Alpha(0.75f);
			if(m_Button(95,bb_.bb__jscrw*0.3f,bb_.bb__jscrh*0.65f-(float)(menuIn)*12.0f,1)!=0 && mouseDisabled==0 && creditsOn==0 && badgesOn==0){
				gameMode=11;
				mouseDisabled=1;
				keyDisabled=1;
				gameType=2;
				m_PlaySFX(98,1.0f,0.5f,0.0f);
			}
			if(gameType==2){
				m_Alpha(0.75f);
				m_DrawImg(95,bb_.bb__jscrw*0.3f,bb_.bb__jscrh*0.65f-(float)(menuIn)*12.0f,15.0f);
			}
			m_Alpha(0.75f);
			if(m_Button(95,bb_.bb__jscrw*0.3f+(float)(menuIn)*8.0f,bb_.bb__jscrh*0.85f,2)!=0 && mouseDisabled==0 && creditsOn==0 && badgesOn==0){
				gameMode=11;
				mouseDisabled=1;
				keyDisabled=1;
				gameType=3;
				m_PlaySFX(98,1.0f,0.5f,0.0f);
			}
			if(gameType==3){
				m_Alpha(0.75f);
				m_DrawImg(95,bb_.bb__jscrw*0.3f+(float)(menuIn)*8.0f,bb_.bb__jscrh*0.85f,15.0f);
			}
			m_ResetDraw();
		}
		// Up or left selects the previous type and down or right the next, within 1..3.
		// keyDisabled blocks repeats until m_OnUpdate sees every key released.
		if((m_PlayKey(0)!=0 || m_PlayKey(3)!=0) && gameType>1 && keyDisabled==0 && creditsOn==0 && badgesOn==0){
			keyDisabled=1;
			gameType=gameType-1;
			m_PlaySFX(98,0.8f,0.5f,0.0f);
		}
		if((m_PlayKey(8)!=0 || m_PlayKey(5)!=0) && gameType<3 && keyDisabled==0 && creditsOn==0 && badgesOn==0){
			keyDisabled=1;
			gameType=gameType+1;
			m_PlaySFX(98,1.2f,0.5f,0.0f);
		}
		// Any action key starts the selected type.
		if((m_PlayKey(10)!=0 || m_PlayKey(11)!=0 || m_PlayKey(12)!=0 || m_PlayKey(13)!=0 || m_PlayKey(14)!=0 || m_PlayKey(15)!=0 || m_PlayKey(16)!=0 || m_PlayKey(17)!=0) && keyDisabled==0 && creditsOn==0 && badgesOn==0){
			gameMode=11;
			mouseDisabled=1;
			keyDisabled=1;
			m_PlaySFX(98,1.0f,0.5f,0.0f);
		}
		m_ResetDraw();
		// The button's frame follows the current m_iCade state, and pressing it switches that
		// state.
		if(m_Button(92,bb_.bb__jscrw-38.0f,(float)(menuIn)*4.0f+38.0f,bb_.bb__iCadeControls)!=0 && creditsOn==0 && badgesOn==0){
			if(mouseDisabled==0 && bb_.bb__iCadeControls==0){
				mouseDisabled=1;
				m_iCade(1);
				m_PlaySFX(99,1.0f,1.0f,0.0f);
			}
			if(mouseDisabled==0 && bb_.bb__iCadeControls==1){
				mouseDisabled=1;
				m_iCade(0);
				m_PlaySFX(99,1.0f,1.0f,0.0f);
			}
		}
		m_SetSize(0.5f,-3717.0f);
		// Opens the credits box; m_CreditBox closes it on the next fresh touch.
		if(m_Button(93,bb_.bb__jscrw-70.0f,bb_.bb__jscrh-40.0f-(float)(menuIn)*4.0f,0)!=0 && mouseDisabled==0 && creditsOn==0 && badgesOn==0){
			mouseDisabled=1;
			m_PlaySFX(99,1.0f,1.0f,0.0f);
			creditsOn=1;
		}
		return 0;
	}
	public int m_GC_PostScore(int nGType,int nScore){
		return 0;
	}
	public int m_GC_Badges(){
		return 0;
	}
	/**
	 * Runs once after a game. It inserts score into the descending best-ten list of the current
	 * type, pushes it onto the front of the last-ten list and saves.
	 */
	public int m_LoadMenu(){
		tableIndex=(gameType-1)*10;
		insertPos=-1;
		loopIndex=0;
		// Finds the first entry strictly lower than the score, so ties go below existing entries.
		// Inserting 300 into [500,300,100,...] gives position 2 and [500,300,300,100,...].
		while(loopIndex<=9){
			if(score>(highScores[tableIndex+loopIndex]) && insertPos==-1){
				insertPos=loopIndex;
			}
			loopIndex=loopIndex+1;
		}
		// Entries from the insert point move down one place and the tenth drops off; a score below
		// all ten changes nothing.
		if(insertPos>-1){
			loopIndex=9;
			while(loopIndex>=insertPos+1){
				(highScores[tableIndex+loopIndex])=(highScores[tableIndex+(loopIndex-1)]);
				loopIndex=loopIndex-1;
			}
			(highScores[tableIndex+insertPos])=score;
		}
		m_GC_PostScore(gameType,(highScores[tableIndex]));
		m_GC_Badges();
		// The last-ten list always shifts, so every finished game is recorded whatever its rank.
		tableIndex=tableIndex+30;
		loopIndex=9;
		while(loopIndex>=1){
			(highScores[tableIndex+loopIndex])=(highScores[tableIndex+(loopIndex-1)]);
			loopIndex=loopIndex-1;
		}
		(highScores[tableIndex])=score;
		m_Save();
		return 0;
	}
	/**
	 * Queues an ellipse record with type -3716, with width and height in logical units.
	 */
	public int m_Oval(float fX,float fY,float fW,float fH){
		if(spriteUsed<((15*2500)-15)){
			(sprites[spriteUsed])=-3716.0f;
			(sprites[spriteUsed+1])=fX;
			(sprites[spriteUsed+2])=fY;
			(sprites[spriteUsed+6])=0.0f;
			(sprites[spriteUsed+4])=fW;
			(sprites[spriteUsed+5])=fH;
			(sprites[spriteUsed+3])=drawRot;
			(sprites[spriteUsed+7])=drawA;
			(sprites[spriteUsed+10])=drawR;
			(sprites[spriteUsed+11])=drawG;
			(sprites[spriteUsed+12])=drawB;
			spriteUsed=spriteUsed+15;
		}
		return 0;
	}
	/**
	 * Draws the logo screen with a rotating ring of fading dots when bActive is 1, as the loader
	 * does, or with a "Click to Start" prompt when it is 0. In the prompt version, a tap in the
	 * middle half of the screen returns to mode 1 and reloads assets.
	 */
	public int m_WaitStart(int bActive){
		m_CLS2D(40.0f,40.0f,80.0f,1.0f);
		// Borrows insertPos for the shorter logical side, which sizes the ring and the sun disc.
		insertPos=(int)(bb_.bb__jscrw);
		if(bb_.bb__jscrh<bb_.bb__jscrw){
			insertPos=(int)(bb_.bb__jscrh);
		}
		waitRot=waitRot+16;
		// Eleven dots with alpha rising 0.0 to 1.0, 16 degrees apart, trail the ring as waitRot
		// advances 16 degrees per update.
		if(bActive==1){
			loopIndex=0;
			while(loopIndex<=10){
				m_SetCol(250.0f,250.0f,250.0f,((float)(loopIndex))/10.0f);
				m_Oval(bb_.bb__jscrw*0.5f+(float)(Math.sin((waitRot+180+loopIndex*16)*bb_std_lang.D2R))*(float)(insertPos)*0.25f,bb_.bb__jscrh*0.5f-(float)(Math.cos((waitRot+180+loopIndex*16)*bb_std_lang.D2R))*(float)(insertPos)*0.25f,8.0f,8.0f);
				loopIndex=loopIndex+1;
			}
		}
		m_SetCol(255.0f,255.0f,0.0f,0.8f);
		m_Oval(bb_.bb__jscrw*0.5f,bb_.bb__jscrh*0.5f,(float)(insertPos)*0.3f,(float)(insertPos)*0.3f);
		m_SetCol(250.0f,160.0f,60.0f,0.7f);
		m_Rect(0.0f,bb_.bb__jscrh*0.4f,bb_.bb__jscrw,bb_.bb__jscrh*0.2f);
		m_ResetDraw();
		m_DrawImg(93,bb_.bb__jscrw*0.5f,bb_.bb__jscrh*0.48f,0.0f);
		if(bActive==1){
			loopIndex=0;
			while(loopIndex<=10){
				m_SetCol(50.0f,50.0f,50.0f,((float)(loopIndex))/10.0f);
				m_Oval(bb_.bb__jscrw*0.5f+(float)(Math.sin((waitRot+loopIndex*16)*bb_std_lang.D2R))*(float)(insertPos)*0.25f,bb_.bb__jscrh*0.5f-(float)(Math.cos((waitRot+loopIndex*16)*bb_std_lang.D2R))*(float)(insertPos)*0.25f,8.0f,8.0f);
				loopIndex=loopIndex+1;
			}
		}
		if(bActive==0){
			m_SetSize(1.0f,-3717.0f);
			m_SetCol(0.0f,0.0f,0.0f,0.2f);
			m_Oval(bb_.bb__jscrw*0.5f,bb_.bb__jscrh*0.7f,136.0f,24.0f);
			m_Oval(bb_.bb__jscrw*0.5f,bb_.bb__jscrh*0.7f,132.0f,20.0f);
			m_Oval(bb_.bb__jscrw*0.5f,bb_.bb__jscrh*0.7f,128.0f,16.0f);
			m_SetSize(2.0f,-3717.0f);
			m_SetCol(255.0f,255.0f,255.0f,1.0f);
			m_Text(bb_.bb__jscrw*0.5f,bb_.bb__jscrh*0.7f," Click to Start",1.0f,0.8f);
		}
		// A tap restarts the loader through m_Reload and restores the 60-per-second rate.
		if(bActive==0 && mouseHitAny>0){
			if(mouseX>bb_.bb__jscrw*0.25f && mouseY>bb_.bb__jscrh*0.25f && mouseX<bb_.bb__jscrw*0.75f && mouseY<bb_.bb__jscrh*0.75f){
				mouseDisabled=1;
				gameMode=1;
				m_Reload();
				bb_app.bb_app_SetUpdateRate(60);
			}
		}
		return 0;
	}
	/**
	 * Sets the draw colour from palette index nInk (1 to 7 colours, 8 white, anything else grey),
	 * multiplied by nLight and clamped to 0..255, with alpha left unchanged. Callers use ((x)%7)+1
	 * to keep computed inks in 1..7.
	 */
	public int m_Ink(int nInk,float nLight,int nSolid){
		float r=255.0f;
		float g=80.0f;
		float b=80.0f;
		switch(nInk){
			case 1:
				r=255.0f;
				g=80.0f;
				b=80.0f;
				break;
			case 2:
				r=255.0f;
				g=175.0f;
				b=80.0f;
				break;
			case 3:
				r=255.0f;
				g=255.0f;
				b=80.0f;
				break;
			case 4:
				r=80.0f;
				g=255.0f;
				b=80.0f;
				break;
			case 5:
				r=80.0f;
				g=255.0f;
				b=255.0f;
				break;
			case 6:
				r=120.0f;
				g=120.0f;
				b=255.0f;
				break;
			case 7:
				r=255.0f;
				g=80.0f;
				b=255.0f;
				break;
			default:
				r=100.0f;
				g=100.0f;
				b=100.0f;
		}
		// Ink 8 is grey after the first switch and is overridden here to white.
		switch(nInk){
			case 8:
				r=255.0f;
				g=255.0f;
				b=255.0f;
				break;
		}
		// For example ink 2 at 0.25 gives 63.75, 43.75 and 20; values above 1 can exceed 255 and
		// are clamped.
		r=r*nLight;
		g=g*nLight;
		b=b*nLight;
		if(r<0.0f){
			r=0.0f;
		}
		if(r>255.0f){
			r=255.0f;
		}
		if(g<0.0f){
			g=0.0f;
		}
		if(g>255.0f){
			g=255.0f;
		}
		if(b<0.0f){
			b=0.0f;
		}
		if(b>255.0f){
			b=255.0f;
		}
		// The -3717 alpha keeps whatever alpha was set before.
		m_SetCol(r,g,b,-3717.0f);
		return 0;
	}
	/**
	 * Draws between fLow and fHigh+0.99 and takes the floor, so every whole number from fLow to
	 * fHigh can occur: m_Rand(1,7) gives 1 to 7.
	 */
	public int m_Rand(float fLow,float fHigh){
		return (int)(Math.floor(bb_random.bb_random_Rnd2(fLow,0.99f+fHigh)));
	}
	/**
	 * Cell types 1, 2, 3, 13 and 14 can be stood on; the player lands on them and walkers turn at
	 * their absence.
	 */
	public int m_isFloor(int nBlock,int nPlayer){
		int nOn=0;
		if(nBlock==1 || nBlock==2 || nBlock==3 || nBlock==13 || nBlock==14){
			nOn=1;
		}
		return nOn;
	}
	/**
	 * Launches nAmt particles from fX,fY with random velocities of ±3 and full brightness. Each
	 * one takes the highest-numbered free slot from 1 to 200, and is skipped when none is free.
	 */
	public int m_Poof(float fX,float fY,int nInk,int nAmt){
		int slot=0;
		for(int i=1;i<=nAmt;i=i+1){
			slot=-1;
			// The scan keeps overwriting slot, so the last free slot found wins.
			for(int p=1;p<=200;p=p+1){
				if((particles[p*10])==0.0f){
					slot=p*10;
				}
			}
			if(slot>-1){
				(particles[slot])=(float)(nInk);
				(particles[slot+1])=fX;
				(particles[slot+2])=fY;
				(particles[slot+3])=bb_random.bb_random_Rnd2(-3.0f,3.0f);
				(particles[slot+4])=bb_random.bb_random_Rnd2(-3.0f,3.0f);
				(particles[slot+6])=1.0f;
			}
		}
		return 0;
	}
	/**
	 * Only type 3 blocks sideways and upward movement and enemy paths; other floor types can be
	 * passed through from the side.
	 */
	public int m_isSolid(int nBlock,int nPlayer){
		int nOn=0;
		if(nBlock==3){
			nOn=1;
		}
		return nOn;
	}
	/**
	 * Only records the request; the next m_OnRender performs the grab, and m_Game waits for
	 * dataGrab to return to 0 before building the level.
	 */
	public int m_GetData(int nImage,int nFrame){
		dataGrab=nFrame;
		dataGrabImg=nImage;
		return 0;
	}
	/**
	 * Sets up level nLev. It seeds the generator with nLev+gameType*3717, so a given level and
	 * type always get the same ink, floor style, key, hazard and door frames. It then picks the
	 * name and the air supply and requests the level image's pixels. levelLoading and gameStage
	 * are set so that m_Game rebuilds the grid once the pixels arrive.
	 */
	public int m_GetLevel(int nLev){
		int i=nLev+gameType*3717;
		bb_random.bb_random_Seed=bb_app.bb_app_Millisecs();
		loopIndex=1;
		while(loopIndex<=10){
			rTmp=m_Rand(1.0f,10.0f);
			loopIndex=loopIndex+1;
		}
		// Ten values are drawn and discarded after seeding, before the level properties are
		// chosen.
		bb_random.bb_random_Seed=i;
		loopIndex=1;
		while(loopIndex<=10){
			rTmp=m_Rand(1.0f,10.0f);
			loopIndex=loopIndex+1;
		}
		levelInk=m_Rand(1.0f,7.0f);
		// Floor style runs 0 to 47, with styles 2 and 45 replaced by 1.
		levelFloor=m_Rand(0.0f,(16*3)-1);
		if(levelFloor==2 || levelFloor==(16*3)-3){
			levelFloor=1;
		}
		levelKey=m_Rand(0.0f,2.0f);
		levelKill=m_Rand(0.0f,2.0f);
		levelDoor=m_Rand(0.0f,7.0f);
		// Outside story mode the layout frame is random; in story mode (type 2) it is the level
		// number.
		levelImg=m_Rand(1.0f,bb_.bb__MaxLevs);
		if(gameType==2){
			levelImg=level;
		}
		levelName="This is Something...";
		// Names repeat every 15 levels; level 9 of type 1 also gets fixed art, ink and floor.
		if(gameType==1){
			levelName="Endless Nights";
			if(level%15==1){
				levelName="Endless Nights";
			}
			if(level%15==2){
				levelName="Endless Days";
			}
			if(level%15==3){
				levelName="Endless Summer";
			}
			if(level%15==4){
				levelName="Endless Endeavour";
			}
			if(level%15==5){
				levelName="Endless Ending";
			}
			if(level%15==6){
				levelName="Endless....";
			}
			if(level%15==7){
				levelName="Endless Winter";
			}
			if(level%15==8){
				levelName="Endless Beginnings";
			}
			if(level%15==9){
				levelName="Endlessly Started";
			}
			if(level%15==10){
				levelName="Endless Adventure";
			}
			if(level%15==11){
				levelName="Endlessly Waiting";
			}
			if(level%15==12){
				levelName="Endless Space";
			}
			if(level%15==13){
				levelName="Endless Love";
			}
			if(level%15==14){
				levelName="Endless War";
			}
			if(level%15==0){
				levelName="Endlessly Collecting";
			}
			if(level==9){
				levelName="Central Cavern";
				levelImg=64;
				levelInk=1;
				levelFloor=0;
			}
		}
		if(gameType==3){
			levelName="Survivor";
			if(level%15==1){
				levelName="Born Survivor";
			}
			if(level%15==2){
				levelName="Eye of the Tiger";
			}
			if(level%15==3){
				levelName="Survival of the Fittest";
			}
			if(level%15==4){
				levelName="Strong to the Finish";
			}
			if(level%15==5){
				levelName="Beat 'em to Win 'em";
			}
			if(level%15==6){
				levelName="Hoppin' and Leapin'";
			}
			if(level%15==7){
				levelName="Limited Air";
			}
			if(level%15==8){
				levelName="This game isn't fair";
			}
			if(level%15==9){
				levelName="One more to go";
			}
			if(level%15==10){
				levelName="I lied..";
			}
			if(level%15==11){
				levelName="Keep going";
			}
			if(level%15==12){
				levelName="You're near the end";
			}
			if(level%15==13){
				levelName="But only if you die..";
			}
			if(level%15==14){
				levelName="..this mode is endless, too!";
			}
			if(level%15==0){
				levelName="Mua-ha-haaa";
			}
		}
		if(gameType==2){
			if(level==1){
				levelName="Karl's Adventure Begins";
			}
			if(level==2){
				levelName="The Ladder of Hopelessness";
			}
			if(level==3){
				levelName="Battlements of Olde";
			}
			if(level==4){
				levelName="Stairway to Hell";
			}
			if(level==5){
				levelName="The Highjump";
			}
			if(level==6){
				levelName="Last Drop";
			}
			if(level==7){
				levelName="Collection Day";
			}
			if(level==8){
				levelName="Leaping Lizards";
			}
			if(level==9){
				levelName="Scrambled Mess";
			}
			if(level==10){
				levelName="The Wall of Destiny";
			}
			if(level==11){
				levelName="Leaping the Pyramid";
			}
			if(level==12){
				levelName="Too close for comfort";
			}
			if(level==13){
				levelName="Treetop Adventure";
			}
			if(level==14){
				levelName="The Twin Towers";
			}
			if(level==15){
				levelName="Atop the Statue";
			}
			if(level==16){
				levelName="The End is Nigh";
			}
			if(level==17){
				levelName="Congratulations!";
			}
		}
		// Every name is prefixed with its number, as "(3) Battlements of Olde".
		levelName="("+String.valueOf(level)+")"+" "+levelName;
		// Frame levelImg of image 10 is requested, which m_GrabImageData draws as frame
		// levelImg-1.
		m_GetData(10,levelImg);
		levelLoading=1;
		gameStage=1;
		// Air is counted in updates and shrinks with level down to a floor. Type 2 level 10 gets
		// 3600-150 = 3450, about 58 seconds at 60 updates per second. Type 3 reaches its 2000
		// floor at level 48, and type 1 reaches 2800 at level 94.
		if(gameType==2){
			air=3600-level*15;
			if(air<2400){
				air=2400;
			}
		}
		if(gameType==3){
			air=3200-level*25;
			if(air<2000){
				air=2000;
			}
		}
		if(gameType==1){
			air=4200-level*15;
			if(air<2800){
				air=2800;
			}
		}
		// Starting ink for enemies; m_Game advances it per enemy so neighbours differ.
		badInk=m_Rand(1.0f,7.0f);
		airMax=air;
		return 0;
	}
	public String m_GetTune(int nLevel){
		String tune="";
		if(nLevel%5==1){
			tune="Retro/Manic Miner";
		}
		if(nLevel%5==2){
			tune="Sheep Goes Left/Tune_11";
		}
		if(nLevel%5==3){
			tune="Retro/MarioEsque";
		}
		if(nLevel%5==4){
			tune="Sheep Goes Left/Tune_12";
		}
		if(nLevel%5==0){
			tune="Sheep Goes Left/Tune_6";
		}
		return tune;
	}
	/**
	 * Advances and draws one update of play. It first builds the grid from grabbed pixels when a
	 * level is pending, then fits the grid to the screen and draws and animates every cell. After
	 * that it moves the player, with collision, gravity, jumps and conveyors, draws the HUD, and
	 * handles death, level completion and particles. gameStage is 1 while playing, 2 for a death
	 * to process, 3 for a level being scored and 0 while waiting for a reload.
	 */
	public int m_Game(){
		m_CLS2D(0.0f,0.0f,0.0f,1.0f);
		// The dim full-screen rect in the level ink is the playfield background.
		m_Ink(levelInk,0.25f,1);
		m_Rect(0.0f,0.0f,bb_.bb__jscrw,bb_.bb__jscrh);
		// The rebuild waits for m_OnRender to finish the pixel grab; until then the grid is not
		// drawn.
		if(levelLoading>0 && dataGrab==0){
			playerX=1;
			playerY=gridH-1;
			playerDir=1;
			playerOffX=0.0f;
			playerOffY=0.0f;
			playerAnim=0;
			playerJump=0;
			playerFall=0.0f;
			// The same seed as m_GetLevel makes enemy speeds, ranges and sprites repeat on every
			// retry of a level.
			bb_random.bb_random_Seed=level+gameType*3717;
			loopIndex=1;
			while(loopIndex<=10){
				rTmp=m_Rand(1.0f,10.0f);
				loopIndex=loopIndex+1;
			}
			tableIndex=0;
			highIndex=0;
			// Rows are built bottom-up so the cell below an enemy already holds its final type
			// when the enemy tests it.
			posY=gridH;
			// Build the grid from the level image's 5-bit pixel colours
			while(posY>=0){
				posX=0;
				while(posX<=gridW){
					// Every cell's ten slots are zeroed first, clearing state left by the previous
					// level.
					gridIndex=(posY*64+posX)*10;
					dataIndex=(posY*64+posX)*4;
					loopIndex=0;
					while(loopIndex<=9){
						(grid[gridIndex+loopIndex])=0;
						loopIndex=loopIndex+1;
					}
					// Full red makes a plain floor (type 1).
					if((dataBuffer[dataIndex])==31 && (dataBuffer[dataIndex+1])==0 && (dataBuffer[dataIndex+2])==0){
						(grid[gridIndex])=1;
					}
					// Half red makes a crumbling floor (type 2) with strength 30, which loses 3
					// each update it is stood on.
					if((dataBuffer[dataIndex])==16 && (dataBuffer[dataIndex+1])==0 && (dataBuffer[dataIndex+2])==0){
						(grid[gridIndex])=2;
						(grid[gridIndex+2])=30;
					}
					if((dataBuffer[dataIndex])==31 && (dataBuffer[dataIndex+1])==31 && (dataBuffer[dataIndex+2])==0){
						(grid[gridIndex])=3;
					}
					// Full green is a key (type 10), counted in highIndex; full cyan is the door
					// (type 11).
					if((dataBuffer[dataIndex])==0 && (dataBuffer[dataIndex+1])==31 && (dataBuffer[dataIndex+2])==0){
						(grid[gridIndex])=10;
						highIndex=highIndex+1;
					}
					if((dataBuffer[dataIndex])==0 && (dataBuffer[dataIndex+1])==31 && (dataBuffer[dataIndex+2])==31){
						(grid[gridIndex])=11;
					}
					// Half cyan marks the player start and leaves the cell empty.
					if((dataBuffer[dataIndex])==0 && (dataBuffer[dataIndex+1])==16 && (dataBuffer[dataIndex+2])==16){
						(grid[gridIndex])=0;
						playerX=posX;
						playerY=posY;
					}
					if((dataBuffer[dataIndex])==16 && (dataBuffer[dataIndex+1])==16 && (dataBuffer[dataIndex+2])==0){
						(grid[gridIndex])=12;
					}
					// Dark greens become conveyor floors: type 13 pushes left and type 14 pushes
					// right. Dark yellows become hazards: 12 upright and 15 drawn flipped.
					if((dataBuffer[dataIndex])==0 && (dataBuffer[dataIndex+1])==16 && (dataBuffer[dataIndex+2])==0){
						(grid[gridIndex])=13;
					}
					if((dataBuffer[dataIndex])==0 && (dataBuffer[dataIndex+1])==12 && (dataBuffer[dataIndex+2])==0){
						(grid[gridIndex])=14;
					}
					if((dataBuffer[dataIndex])==12 && (dataBuffer[dataIndex+1])==12 && (dataBuffer[dataIndex+2])==0){
						(grid[gridIndex])=15;
					}
					// Full blue is a horizontal enemy. Slot 1 holds the sprite row, 2 the
					// animation phase 0..31, 3 the ink, 4 the pixel offset, 5 the speed of 1 or 2,
					// 6 the direction ±1 and 7 the patrol range of 48 to 128 in 16-unit steps.
					if((dataBuffer[dataIndex])==0 && (dataBuffer[dataIndex+1])==0 && (dataBuffer[dataIndex+2])==31){
						(grid[gridIndex])=4;
						(grid[gridIndex+1])=m_Rand(8.0f,15.0f);
						(grid[gridIndex+2])=m_Rand(0.0f,31.0f);
						(grid[gridIndex+3])=badInk;
						// Cycles 1..7: ink 7 is followed by ink 1.
						badInk=(badInk%(8-1))+1;
						(grid[gridIndex+4])=0;
						(grid[gridIndex+5])=m_Rand(1.0f,2.0f);
						(grid[gridIndex+6])=1;
						(grid[gridIndex+7])=m_Rand(3.0f,8.0f)*16;
						// An enemy with floor under it becomes a walker (type 5) using sprite rows
						// 0 to 7; without floor it stays a flyer (type 4) using rows 8 to 15.
						if(m_isFloor(grid[gridIndex+640],1)==1){
							(grid[gridIndex])=5;
							(grid[gridIndex+1])=m_Rand(0.0f,7.0f);
						}
					}
					// Half blue is a vertical enemy (type 6) with the same slot layout, moving
					// along its column.
					if((dataBuffer[dataIndex])==0 && (dataBuffer[dataIndex+1])==0 && (dataBuffer[dataIndex+2])==16){
						(grid[gridIndex])=6;
						(grid[gridIndex+1])=m_Rand(8.0f,15.0f);
						(grid[gridIndex+2])=m_Rand(0.0f,31.0f);
						(grid[gridIndex+3])=badInk;
						badInk=(badInk%(8-1))+1;
						(grid[gridIndex+4])=0;
						(grid[gridIndex+5])=m_Rand(1.0f,2.0f);
						(grid[gridIndex+6])=1;
						(grid[gridIndex+7])=m_Rand(3.0f,8.0f)*16;
					}
					if(grid[gridIndex]>0){
						tableIndex=tableIndex+1;
					}
					posX=posX+1;
				}
				posY=posY-1;
			}
			levelLoading=0;
			keyDisabled=1;
			bb_std_lang.debugLog("Loaded Level "+String.valueOf(levelImg)+" with "+String.valueOf(tableIndex)+" blocks And "+String.valueOf(highIndex)+" keys");
			// A level image with no keys sets endOfGame, which stops movement and lets m_OnUpdate
			// run m_GameOver.
			if(highIndex==0){
				endOfGame=1;
			}
			// Parks the draw position off-grid so pickup and hazard checks cannot fire against a
			// stale position on the first update.
			playerDrawX=-100.0f;
			playerDrawY=-100.0f;
		}
		// Zoom fits the grid plus one spare cell each side into the screen, leaving 64 units for
		// the HUD. On 480×320 with a 32×24 grid, width allows 0.909 and height 0.64, so z is 0.64.
		float z=bb_.bb__jscrw/16.0f/(gridW+2);
		if((bb_.bb__jscrh-64.0f)/16.0f/(gridH+2)<z){
			z=(bb_.bb__jscrh-64.0f)/16.0f/(gridH+2);
		}
		// Centres the grid: 240-31×8×0.64 gives camX 81. camY is capped at 32 so tall screens keep
		// the grid near the top.
		camX=(int)(bb_.bb__jscrw*0.5f-(float)(gridW)*(8.0f*z));
		camY=(int)(bb_.bb__jscrh*0.5f-24.0f-(float)(gridH)*(8.0f*z));
		if(camY>32){
			camY=32;
		}
		// The door opens only when the previous update drew no keys; tenCount is recounted below.
		dragDelta=0;
		if(tenCount==0){
			dragDelta=1;
		}
		tenCount=0;
		if(levelLoading==0){
			posY=0;
			while(posY<=gridH){
				// Background stripes brighten by 0.03 per row down the grid.
				m_Ink(levelInk+3,0.03f*(float)(posY),1);
				m_Alpha(0.3f);
				m_Rect((float)(camX-2),(float)(camY)+(float)(posY)*(16.0f*z),(float)(gridW)*16.0f*z,16.0f*z);
				posY=posY+1;
			}
			posY=0;
			while(posY<=gridH){
				posX=0;
				while(posX<=gridW){
					m_SetSize(z,-3717.0f);
					gridIndex=(posY*64+posX)*10;
					float dx=(float)(camX)+(float)(posX)*(16.0f*z);
					float dy=(float)(camY)+(float)(posY)*(16.0f*z);
					cellType=grid[gridIndex];
					// Cell ink is derived from the level ink and the cell type, and stays within
					// 1..7.
					m_Ink(((levelInk+(cellType-1))%(8-1))+1,1.0f,0);
					m_Alpha(1.0f);
					styleIndex=cellType-1;
					if(cellType==1){
						styleIndex=levelFloor;
					}
					// Crumbling floors use the mirrored style index 47-levelFloor and fade with
					// strength: 30 gives alpha 0.75.
					if(cellType==2){
						styleIndex=16*3-1-levelFloor;
						m_Alpha((float)(grid[gridIndex+2]+15)/60.0f);
					}
					if(cellType==1 || cellType==2 || cellType==3){
						m_DrawImg(2,dx,dy,(float)(styleIndex));
					}
					if(cellType==10){
						tenCount=tenCount+1;
						// The ink shifts per key and every 250 ms to flash. A pickup removes the
						// key, scores 100 and bursts 16 particles.
						m_Ink(((levelInk+(cellType-1)+tenCount*3+bb_math.bb_math_Abs(bb_app.bb_app_Millisecs()/250))%(8-1))+1,1.5f,1);
						m_DrawImg(3,dx,dy,(float)(levelKey+8));
						if(bb_math.bb_math_Abs2(dx-playerDrawX)<12.0f && bb_math.bb_math_Abs2(dy-playerDrawY)<18.0f){
							m_PlaySFX(1,bb_random.bb_random_Rnd2(0.8f,1.2f),1.0f,0.0f);
							score=score+100;
							(grid[gridIndex])=0;
							m_Poof(dx,dy,((levelInk+(cellType-1)+tenCount*3+bb_math.bb_math_Abs(bb_app.bb_app_Millisecs()/250))%(8-1))+1,16);
						}
					}
					// While open, the door flashes and sparkles, and touching it sets gameStage 3
					// to score the level.
					if(cellType==11){
						bitIndex=levelInk+2;
						if(dragDelta==1){
							bitIndex=bb_math.bb_math_Abs(bb_app.bb_app_Millisecs()/250);
							if(bb_random.bb_random_Rnd3(1.0f)<0.25f){
								m_Poof(dx,dy,m_Rand(1.0f,7.0f),1);
							}
						}
						m_Ink((bitIndex%(8-1))+1,1.5f,1);
						m_DrawImg(3,dx,dy,(float)(levelDoor+16));
						// Touching a closed door does nothing because dragDelta is 0.
						if(bb_math.bb_math_Abs2(dx-playerDrawX)<12.0f*z && bb_math.bb_math_Abs2(dy-playerDrawY)<18.0f*z && dragDelta==1){
							gameStage=3;
						}
					}
					if(cellType==12){
						m_Ink(((levelInk+3)%(8-1))+1,1.5f,1);
						m_DrawImg(3,dx,dy,(float)(levelKill));
						// Hazards kill only while gameStage is 1, so a death already in progress
						// is not counted twice.
						if(bb_math.bb_math_Abs2(dx-playerDrawX)<12.0f*z && bb_math.bb_math_Abs2(dy-(playerDrawY-2.0f*z))<12.0f*z && gameStage==1){
							gameStage=2;
						}
					}
					if(cellType==13){
						m_Ink(((levelInk+3)%(8-1))+1,1.5f,0);
						// Conveyors animate frames 24 to 27 every 50 ms, forward for type 13 and
						// backward for type 14.
						m_DrawImg(3,dx,dy,(float)(4+20+(bb_app.bb_app_Millisecs()/50)%4));
					}
					if(cellType==14){
						m_Ink(((levelInk+3)%(8-1))+1,1.5f,0);
						m_DrawImg(3,dx,dy,(float)(4+20+(3-(bb_app.bb_app_Millisecs()/50)%4)));
					}
					if(cellType==15){
						m_Ink(((levelInk+3)%(8-1))+1,1.5f,1);
						// The negative vertical scale flips type 15 hazards, and the hit point
						// moves 4 units rather than 2.
						m_SetSize(z,-z);
						m_DrawImg(3,dx,dy,(float)(levelKill));
						if(bb_math.bb_math_Abs2(dx-playerDrawX)<12.0f*z && bb_math.bb_math_Abs2(dy-(playerDrawY-4.0f*z))<12.0f*z && gameStage==1){
							gameStage=2;
						}
					}
					// Enemy phase advances by its speed modulo 32; the frame is row×4 + phase/8,
					// giving four frames per row.
					if(cellType==4 || cellType==5){
						(grid[gridIndex+2])=((grid[gridIndex+2])+(grid[gridIndex+5]))%(32);
						// A walker on row 3 at phase 20 shows frame 12+2 = 14.
						styleIndex=(grid[gridIndex+1])*4+(grid[gridIndex+2])/8;
						dx=(float)(camX)+(float)(posX)*(16.0f*z)+(float)(grid[gridIndex+4])*z;
						dy=(float)(camY)+(float)(posY)*(16.0f*z)-8.0f*z;
						m_SetSize((float)(grid[gridIndex+6])*z,z);
						// Enemies only move during live play, but they still animate while paused.
						if(gameStage==1 && paused==0 && endOfGame==0){
							(grid[gridIndex+4])=(grid[gridIndex+4])+(grid[gridIndex+6])*(grid[gridIndex+5]);
						}
						// Offsets start at 0 and change by 1 or 2, and ranges are multiples of 16,
						// so cell boundaries and range ends are hit exactly. Turning is decided
						// only at those boundaries.
						if((grid[gridIndex+4])%16==0){
							if((grid[gridIndex+4])==(grid[gridIndex+7])){
								(grid[gridIndex+6])=-1;
							}
							if((grid[gridIndex+4])==-(grid[gridIndex+7])){
								(grid[gridIndex+6])=1;
							}
							// The enemy looks at the cell it is about to enter: at posX 5, offset
							// 32 and direction 1 that is column 8, in its own row and in the row
							// above.
							touchDist=posX+(grid[gridIndex+4])/16+(grid[gridIndex+6]);
							bitIndex=(posY*64+touchDist)*10;
							// Indices outside the grid fall back to cell 0 and are never out of
							// bounds.
							if(bitIndex<0 || bitIndex>40959){
								bitIndex=0;
							}
							tableIndex=((posY-1)*64+touchDist)*10;
							if(tableIndex<0 || tableIndex>40959){
								tableIndex=0;
							}
							touchFlag=((posY+1)*64+touchDist)*10;
							if(touchFlag<0 || touchFlag>40959){
								touchFlag=0;
							}
							// Solid blocks turn an enemy around; walkers also turn when the next
							// cell has no floor under it.
							if(m_isSolid(grid[bitIndex],1)!=0 || m_isSolid(grid[tableIndex],1)!=0){
								(grid[gridIndex+6])=-(grid[gridIndex+6]);
							}
							// Walkers check the cell below the one ahead.
							if((grid[gridIndex])==5 && m_isFloor(grid[touchFlag],1)==0){
								(grid[gridIndex+6])=-(grid[gridIndex+6]);
							}
						}
						m_Ink((grid[gridIndex+3]),1.5f,0);
						m_DrawImg(4,dx,dy,(float)(styleIndex));
						// The kill box is 16z wide and 18z tall around the enemy.
						if(bb_math.bb_math_Abs2(playerDrawX-dx)<16.0f*z && bb_math.bb_math_Abs2(playerDrawY-(2.0f+dy))<18.0f*z && gameStage==1){
							gameStage=2;
							bb_std_lang.debugLog("Killed by <> @ "+String.valueOf(posX)+","+String.valueOf(posY));
						}
					}
					// Vertical enemies use the same slots, with the offset applied to y and the
					// turn check made on the next cell in their column.
					if(cellType==6){
						(grid[gridIndex+2])=((grid[gridIndex+2])+(grid[gridIndex+5]))%(32);
						styleIndex=(grid[gridIndex+1])*4+(grid[gridIndex+2])/8;
						dy=dy+(float)(grid[gridIndex+4])*z;
						m_SetSize((float)(grid[gridIndex+6])*z,z);
						if(gameStage==1 && paused==0 && endOfGame==0){
							(grid[gridIndex+4])=(grid[gridIndex+4])+(grid[gridIndex+6])*(grid[gridIndex+5]);
						}
						if((grid[gridIndex+4])%16==0){
							if((grid[gridIndex+4])==(grid[gridIndex+7])){
								(grid[gridIndex+6])=-1;
							}
							if((grid[gridIndex+4])==-(grid[gridIndex+7])){
								(grid[gridIndex+6])=1;
							}
							// Turning happens on any floor-type cell, so vertical patrols stop
							// short of platforms.
							touchDist=posY+(grid[gridIndex+4])/16+(grid[gridIndex+6]);
							bitIndex=(touchDist*64+posX)*10;
							if(bitIndex<0 || bitIndex>40959){
								bitIndex=0;
							}
							tableIndex=(touchDist*64+posX)*10;
							if(tableIndex<0 || tableIndex>40959){
								tableIndex=0;
							}
							// Both indices point at the same cell, so this is a single floor test.
							if(m_isFloor(grid[bitIndex],1)!=0 || m_isFloor(grid[tableIndex],1)!=0){
								(grid[gridIndex+6])=-(grid[gridIndex+6]);
							}
						}
						m_Ink((grid[gridIndex+3]),1.5f,0);
						m_DrawImg(4,dx,dy,(float)(styleIndex));
						if(bb_math.bb_math_Abs2(playerDrawX-dx)<16.0f*z && bb_math.bb_math_Abs2(playerDrawY-(4.0f+dy))<16.0f*z && gameStage==1){
							gameStage=2;
							bb_std_lang.debugLog("Killed by ^v @ "+String.valueOf(posX)+","+String.valueOf(posY));
						}
					}
					posX=posX+1;
				}
				posY=posY+1;
			}
		}
		// The player's whole cell is in playerX and playerY and the fraction in playerOffX and
		// playerOffY, kept within ±0.5 by the carries below. The sprite stands 8z above the cell
		// centre.
		playerDrawX=(float)(camX)+(float)(playerX)*(16.0f*z)+playerOffX*16.0f*z;
		playerDrawY=(float)(camY)+(float)(playerY)*(16.0f*z)+playerOffY*16.0f*z-8.0f*z;
		m_SetSize((float)(playerDir)*z,z);
		// playerShow drives the walk animation: frame is playerShow/4, walking counts it from 32
		// to 63 (frames 8 to 15) and wraps, and 4 is the jump pose.
		if(playerShow==1){
			playerShow=16*2;
		}
		if(playerShow>((16*2)*2)-1){
			playerShow=playerShow-(16*2);
		}
		// Each jump update pushes up by cos(playerJump°)×0.35, which fades from about 0.35 toward
		// 0 as playerJump goes from 8 to 88 in steps of 4; gravity is reset meanwhile.
		if(playerJump>0 && gameStage==1){
			playerOffY=playerOffY-(float)(Math.cos((float)(playerJump)*bb_std_lang.D2R))*0.35f;
			playerShow=4;
			playerJump=playerJump+4;
			playerFell=0.0f;
			if(playerJump>90){
				playerJump=0;
			}
			playerFall=0.0f;
		}
		// A walk count left between 5 and 31 after a jump snaps back into the walk range.
		if(playerShow>4 && playerShow<16*2){
			playerShow=16*2;
		}
		// playerFloor counts down 4 updates after leaving ground, and a jump is still allowed
		// while it is positive.
		if(playerFloor>0){
			playerFloor=playerFloor-1;
		}
		if(gameStage!=1){
			playerFall=0.0f;
		}
		// Neighbour cell indices; any that fall outside the grid use cell 1 of row 0 instead.
		int nBelow=((playerY+1)*64+playerX)*10;
		if(nBelow<0 || nBelow>40959){
			nBelow=10;
		}
		int nAbove=((playerY-2)*64+playerX)*10;
		if(nAbove<0 || nAbove>40959){
			nAbove=10;
		}
		int nLeft=(playerY*64+(playerX-1))*10;
		if(nLeft<0 || nLeft>40959){
			nLeft=10;
		}
		int nRight=(playerY*64+(playerX+1))*10;
		if(nRight<0 || nRight>40959){
			nRight=10;
		}
		// A solid cell two rows above stops upward motion and ends the jump, and so do the
		// diagonal cells when the player overlaps a side by more than a quarter cell.
		if(m_isSolid(grid[nAbove],1)==1 && playerOffY<0.0f){
			playerOffY=0.0f;
			playerJump=0;
		}
		if(playerOffX<-0.25f && nAbove-10>0 && m_isSolid(grid[nAbove-10],1)==1 && playerOffY<0.0f){
			playerOffY=0.0f;
			playerJump=0;
		}
		if(playerOffX>0.25f && nAbove+10<40959 && m_isSolid(grid[nAbove+10],1)==1 && playerOffY<0.0f){
			playerOffY=0.0f;
			playerJump=0;
		}
		// Sideways movement is refused at the edge columns 1 and gridW-1, and into solid cells
		// beside the player, including the rows above and below when the player is vertically
		// offset.
		int canLeft=1;
		int canRight=1;
		if(playerX==1 && playerOffX<0.0f){
			canLeft=0;
		}
		if(playerX==gridW-1 && playerOffX>0.0f){
			canRight=0;
		}
		if(m_isSolid(grid[nLeft],1)!=0 && playerOffX<0.0f){
			canLeft=0;
		}
		if(m_isSolid(grid[nRight],1)!=0 && playerOffX>0.0f){
			canRight=0;
		}
		// The checks subtract 640 for the row above and add it for the row below.
		if(playerOffY<-0.1f && nLeft>639 && m_isSolid(grid[nLeft-64*10],1)!=0 && playerOffX<0.0f){
			canLeft=0;
		}
		if(playerOffY<-0.1f && nRight>639 && m_isSolid(grid[nRight-64*10],1)!=0 && playerOffX>0.0f){
			canRight=0;
		}
		if(playerOffY>0.1f && m_isSolid(grid[nLeft+64*10],1)!=0 && playerOffX<0.0f){
			canLeft=0;
		}
		if(playerOffY>0.1f && m_isSolid(grid[nRight+64*10],1)!=0 && playerOffX>0.0f){
			canRight=0;
		}
		if(nLeft>639){
			if(m_isSolid(grid[nLeft-64*10],1)!=0 && playerOffX<0.0f){
				canLeft=0;
			}
			if(m_isSolid(grid[nRight-64*10],1)!=0 && playerOffX>0.0f){
				canRight=0;
			}
		}
		if(nLeft>1279){
			if(playerOffY<-0.1f && m_isSolid(grid[nLeft-64*20],1)!=0 && playerOffX<0.0f){
				canLeft=0;
			}
			if(playerOffY<-0.1f && m_isSolid(grid[nRight-64*20],1)!=0 && playerOffX>0.0f){
				canRight=0;
			}
		}
		// Outside live play every movement input and gravity is cancelled.
		if(gameStage!=1 || paused!=0 || endOfGame!=0){
			playerFall=0.0f;
			playerJump=0;
			canLeft=0;
			canRight=0;
		}
		hitFlag=0;
		// With no floor below, falling speeds up by 0.08 per update; on a floor while still above
		// it, by 0.05.
		if(m_isFloor(grid[nBelow],1)==0){
			playerFall=playerFall+0.08f;
		}
		if(m_isFloor(grid[nBelow],1)==1 && playerOffY<0.0f){
			playerFall=playerFall+0.05f;
		}
		// Landing on the floor cell directly below; the same handling repeats for the cells
		// below-left and below-right when the player hangs over an edge by more than a quarter
		// cell.
		if(m_isFloor(grid[nBelow],1)==1 && playerOffY>=0.0f){
			// The total drop is judged only on landing, so a fall of more than 6.5 cells kills.
			if(playerFell>fallHeight){
				gameStage=2;
			}
			if(playerFell>0.5f){
				playerFellDid=playerFell;
			}
			// Dust and the landing sound need a drop of more than half a cell, and none in the
			// last 4 updates, so small steps stay quiet.
			if(playerFloor==0 && playerFell>0.5f){
				m_Poof(playerDrawX,playerDrawY+8.0f*z,levelInk,3);
				m_PlaySFX(5,bb_random.bb_random_Rnd2(0.8f,1.2f),1.0f,0.0f);
			}
			playerFall=0.0f;
			playerFloor=4;
			playerFell=0.0f;
			playerOffY=0.0f;
			// A crumbling floor loses 3 strength each update stood on, so a fresh one lasts 10
			// updates.
			if((grid[nBelow])==2){
				(grid[nBelow+2])=(grid[nBelow+2])-3;
				if((grid[nBelow+2])<1){
					(grid[nBelow])=0;
				}
			}
			// hitFlag limits conveyor pushes to one per update, at 0.1 cells and only if that
			// direction is open.
			if((grid[nBelow])==13 && canLeft==1 && hitFlag==0){
				hitFlag=1;
				playerOffX=playerOffX-0.1f;
			}
			if((grid[nBelow])==14 && canRight==1 && hitFlag==0){
				hitFlag=1;
				playerOffX=playerOffX+0.1f;
			}
		}
		// Standing with more than a quarter cell over the left edge also counts the floor
		// below-left as support.
		if(playerOffX<-0.25f && m_isFloor(grid[nBelow-10],1)==1 && playerOffY>=0.0f){
			if(playerFell>fallHeight){
				gameStage=2;
			}
			if(playerFell>0.5f){
				playerFellDid=playerFell;
			}
			if(playerFloor==0 && playerFell>0.5f){
				m_PlaySFX(5,bb_random.bb_random_Rnd2(0.8f,1.2f),1.0f,0.0f);
			}
			playerFall=0.0f;
			playerFloor=4;
			playerFell=0.0f;
			playerOffY=0.0f;
			if((grid[nBelow-10])==2){
				(grid[(nBelow-10)+2])=(grid[(nBelow-10)+2])-3;
				if((grid[(nBelow-10)+2])<1){
					(grid[nBelow-10])=0;
				}
			}
			if((grid[nBelow-10])==13 && canLeft==1 && hitFlag==0){
				hitFlag=1;
				playerOffX=playerOffX-0.1f;
			}
			if((grid[nBelow-10])==14 && canRight==1 && hitFlag==0){
				hitFlag=1;
				playerOffX=playerOffX+0.1f;
			}
		}
		if(playerOffX>0.25f && m_isFloor(grid[nBelow+10],1)==1 && playerOffY>=0.0f){
			if(playerFell>fallHeight){
				gameStage=2;
			}
			if(playerFell>0.5f){
				playerFellDid=playerFell;
			}
			if(playerFloor==0 && playerFell>0.5f){
				m_PlaySFX(5,bb_random.bb_random_Rnd2(0.8f,1.2f),1.0f,0.0f);
			}
			playerFall=0.0f;
			playerFloor=4;
			playerFell=0.0f;
			playerOffY=0.0f;
			if((grid[nBelow+10])==2){
				(grid[(nBelow+10)+2])=(grid[(nBelow+10)+2])-3;
				if((grid[(nBelow+10)+2])<1){
					(grid[nBelow+10])=0;
				}
			}
			if((grid[nBelow+10])==13 && canLeft==1 && hitFlag==0){
				hitFlag=1;
				playerOffX=playerOffX-0.1f;
			}
			if((grid[nBelow+10])==14 && canRight==1 && hitFlag==0){
				hitFlag=1;
				playerOffX=playerOffX+0.1f;
			}
		}
		// Falling speed is capped at 0.4 cells per update.
		if(playerFall>0.4f){
			playerFall=0.4f;
		}
		// The fall is applied and added to playerFell only during live play.
		if(paused==0 && endOfGame==0 && gameStage==1){
			playerOffY=playerOffY+playerFall;
			playerFell=playerFell+playerFall;
		}
		// Fractions beyond half a cell carry into the whole cell, so the offsets stay within ±0.5.
		if(playerOffY<-0.5f){
			playerOffY=playerOffY+1.0f;
			playerY=playerY-1;
		}
		if(playerOffY>0.5f){
			playerOffY=playerOffY-1.0f;
			playerY=playerY+1;
		}
		if(playerOffX<-0.5f){
			playerOffX=playerOffX+1.0f;
			playerX=playerX-1;
		}
		if(playerOffX>0.5f){
			playerOffX=playerOffX-1.0f;
			playerX=playerX+1;
		}
		m_SetCol(255.0f,255.0f,255.0f,1.0f);
		// Draws the player using the animation frame described above.
		styleIndex=playerShow/4;
		m_DrawImg(1,playerDrawX,playerDrawY,(float)(styleIndex));
		// Jump keys must all be released, and the game not paused or over, before keyDisabled
		// clears; holding jump therefore cannot jump again.
		int nHeld=0;
		if(m_PlayKey(0)!=0 || m_PlayKey(10)!=0 || m_PlayKey(11)!=0 || m_PlayKey(99)!=0){
			nHeld=1;
		}
		if(nHeld==0 && paused==0 && endOfGame==0){
			keyDisabled=0;
		}
		if(m_PlayKey(3)==0 && m_PlayKey(5)==0 && playerJump==0){
			playerShow=0;
		}
		// A new jump needs a fresh press, no jump in progress and ground contact within the last 4
		// updates.
		if((m_PlayKey(0)!=0 || m_PlayKey(10)!=0 || m_PlayKey(11)!=0) && keyDisabled==0 && playerJump==0 && playerFloor>0 && endOfGame==0 && paused==0){
			playerJump=8;
			m_PlaySFX(4,bb_random.bb_random_Rnd2(0.8f,1.2f),1.0f,0.0f);
		}
		// Walking moves 0.2 cells per update and turns the sprite through playerDir.
		if(m_PlayKey(3)!=0 && canLeft==1){
			playerOffX=playerOffX-0.2f;
			playerShow=playerShow+1;
			playerDir=-1;
		}
		if(m_PlayKey(5)!=0 && canRight==1){
			playerOffX=playerOffX+0.2f;
			playerShow=playerShow+1;
			playerDir=1;
		}
		// After a death a white flash fades over 4 updates.
		if(died>0){
			m_Alpha((float)(died)*0.15f);
			died=died-1;
			m_SetCol(255.0f,255.0f,255.0f,-3717.0f);
			m_Rect(-1.0f,-1.0f,bb_.bb__jscrw+2,bb_.bb__jscrh+2);
		}
		m_ResetDraw();
		// Frames the grid with coloured borders, clearing the screen area outside the grid.
		camY=(int)(bb_.bb__jscrh*0.5f-24.0f-(float)(gridH)*(8.0f*z));
		if(camY>32){
			camY=32;
		}
		float dy=(float)(camY)+(float)(gridH)*(16.0f*z)+12.0f*z;
		float dx=bb_.bb__jscrw*0.5f+(float)(gridW)*(8.0f*z)+12.0f*z;
		// Each border is drawn twice, first black and then in ink, leaving a 2-unit dark edge.
		m_SetCol(0.0f,0.0f,0.0f,-3717.0f);
		m_Rect(-1.0f,-1.0f,(float)(camX)-12.0f*z+2.0f,bb_.bb__jscrh+2);
		m_Rect(dx-2.0f,-1.0f,bb_.bb__jscrw-dx,bb_.bb__jscrh+2);
		m_Ink((levelInk+4)%(8-1)+1,1.0f,1);
		m_Rect(-1.0f,-1.0f,(float)(camX)-12.0f*z,bb_.bb__jscrh+2);
		m_Rect(dx,-1.0f,bb_.bb__jscrw-dx,bb_.bb__jscrh+2);
		m_SetCol(0.0f,0.0f,0.0f,-3717.0f);
		m_Rect(-1.0f,-1.0f,bb_.bb__jscrw+2,(float)(camY)-12.0f*z+2.0f);
		m_Rect(-1.0f,dy-2.0f,bb_.bb__jscrw+2,bb_.bb__jscrh-dy);
		m_Ink(levelInk,1.0f,1);
		m_Rect(-1.0f,-1.0f,bb_.bb__jscrw+2,(float)(camY)-12.0f*z);
		m_Rect(-1.0f,dy,bb_.bb__jscrw+2,bb_.bb__jscrh-dy);
		m_Ink((levelInk+2)%(8-1)+1,0.25f,1);
		m_Rect(-1.0f,2.0f+dy,bb_.bb__jscrw+2,12.0f);
		m_SetCol(255.0f,255.0f,255.0f,-3717.0f);
		m_Text(bb_.bb__jscrw/2.0f,dy+4.0f," "+levelName,1.0f,0.0f);
		m_Ink(levelInk,0.5f,1);
		m_Rect(-1.0f,16.0f+dy,bb_.bb__jscrw+2,12.0f);
		m_SetCol(255.0f,255.0f,255.0f,-3717.0f);
		m_Text(4.0f,dy+18.0f," AIR",0.0f,0.0f);
		// The air bar spans the screen width less 40; on a 480 screen it is 440 wide, and at half
		// air the white part is 220.
		badgeWord=(int)(bb_.bb__jscrw-40.0f);
		m_Ink(levelInk,0.25f,1);
		m_Rect(32.0f,20.0f+dy,(float)(badgeWord),4.0f);
		// Float division keeps the bar exact and avoids integer overflow from badgeWord × air.
		badgeWord=(int)((float)(badgeWord*air)/(float)(airMax));
		m_SetCol(255.0f,255.0f,255.0f,-3717.0f);
		m_Rect(32.0f,20.0f+dy,(float)(badgeWord),4.0f);
		m_Ink((levelInk+4)%(8-1)+1,0.4f,1);
		m_Rect(-1.0f,30.0f+dy,bb_.bb__jscrw+2,28.0f);
		// The shown score closes one sixth of the gap each update and snaps within 6, so points
		// count up smoothly.
		showScore=showScore-(showScore-score)/6;
		if(bb_math.bb_math_Abs(showScore-score)<6){
			showScore=score;
		}
		m_Ink((levelInk+1)%(8-1)+1,1.0f,1);
		m_SetSize(1.0f,-3717.0f);
		m_Text(4.0f,dy+48.0f," SCORE "+m_rstr(showScore,8,"0"),0.0f,0.0f);
		// Air drains one unit per update of live play and runs out into a death.
		if(gameStage==1){
			air=air-1;
			if(air<=0){
				gameStage=2;
			}
		}
		// A death costs a life and reloads the same level while lives remain. Game type 3 starts
		// at 0 lives, so its first death ends the run.
		if(gameStage==2){
			died=4;
			gameStage=0;
			lives=lives-1;
			m_PlaySFX(2,bb_random.bb_random_Rnd2(0.8f,1.2f),1.0f,0.0f);
			// m_GetLevel sets gameStage back to 1 and levelLoading to 1, so the next update
			// rebuilds the level from scratch.
			if(lives>0){
				m_GetLevel(level);
			}
			// With no lives left the music stops and the run ends; the flash is cancelled.
			if(lives<1){
				musicPlayer.m_JM_Stop(0);
				endOfGame=1;
				died=0;
			}
		}
		// Level completion converts remaining air into score at 50 air and 100 points per update,
		// with a pitch that falls as air runs out. With 3000 air this takes 61 updates and gives
		// 6100 points.
		if(gameStage==3){
			musicPlayer.m_JM_Stop(0);
			// Pitch is air/airMax+0.5, so from 1.5 down to 0.5.
			float fPitch=((float)(air))/(float)(airMax)+0.5f;
			m_PlaySFX(3,fPitch,1.0f,0.0f);
			air=air-50;
			score=score+100;
			tenCount=1;
			// When air drops below zero the next level loads with its own tune.
			if(air<0){
				level=level+1;
				gameStage=0;
				m_GetLevel(level);
				tuneName=m_GetTune(level+gameType*3717);
				musicPlayer.m_JM_StartTune(tuneName,level+gameType*3717,level%3*5+95);
			}
		}
		m_SetSize(0.75f,-3717.0f);
		m_SetCol(255.0f,255.0f,255.0f,-3717.0f);
		// One small player icon per remaining life; the pose changes every 31 updates to frame 0,
		// 1 or 8 to 15.
		loopIndex=1;
		while(loopIndex<=lives){
			m_DrawImg(1,(float)(loopIndex*(16-2)+160),44.0f+dy,(float)(dancer));
			loopIndex=loopIndex+1;
		}
		// Frames above 1 are shifted by 6, so random values 2 to 9 become frames 8 to 15.
		dance=dance+1;
		if(dance>30){
			dance=0;
			dancer=m_Rand(0.0f,9.0f);
			if(dancer>1){
				dancer=dancer+6;
			}
		}
		// Particles move by their velocity, fall with 0.1 gravity and dim by 0.01 per update, so
		// each lasts about 100 updates before its slot is freed.
		lineIndex=1;
		while(lineIndex<=200){
			loopIndex=lineIndex*10;
			if((particles[loopIndex])>0.0f){
				// The particle's ink and brightness set its colour, then its position advances.
				m_Ink((int)(particles[loopIndex]),(particles[loopIndex+6]),1);
				(particles[loopIndex+6])=(particles[loopIndex+6])-0.01f;
				(particles[loopIndex+1])=(particles[loopIndex+1])+(particles[loopIndex+3]);
				(particles[loopIndex+2])=(particles[loopIndex+2])+(particles[loopIndex+4]);
				(particles[loopIndex+4])=(particles[loopIndex+4])+0.1f;
				m_Rect((particles[loopIndex+1])-1.0f,(particles[loopIndex+2])-1.0f,3.0f,3.0f);
				// A particle whose brightness goes negative frees its slot for m_Poof.
				if((particles[loopIndex+6])<0.0f){
					(particles[loopIndex])=0.0f;
				}
			}
			lineIndex=lineIndex+1;
		}
		return 0;
	}
	/**
	 * Returns 1 when any active touch lies inside the fW×fH box centred on fX,fY. Unlike m_Button
	 * it draws nothing and tests touchDown rather than mouseDownAny.
	 */
	public int m_MouseIn_Centered(float fX,float fY,float fW,float fH){
		int res=0;
		loopIndex=0;
		while(loopIndex<=9){
			if(touchDown[loopIndex]!=0 && touchX[loopIndex]>fX-fW*0.5f && touchY[loopIndex]>fY-fH*0.5f && touchX[loopIndex]<fW*0.5f+fX && touchY[loopIndex]<fH*0.5f+fY){
				res=1;
			}
			loopIndex=loopIndex+1;
		}
		return res;
	}
	/**
	 * Draws and runs the pause panel: it slides in and out, offers resume, quit and sound buttons
	 * with keyboard focus, and in on-screen-control builds it offers a layout switch.
	 */
	public int m_PauseMenu(){
		m_ResetDraw();
		// The overlay darkens as the panel moves away from the top, since its alpha is |pausedIn|
		// / (0.8 × screen height).
		m_SetCol(0.0f,0.0f,0.0f,(float)(bb_math.bb_math_Abs(pausedIn))/(bb_.bb__jscrh*0.8f));
		m_Rect(0.0f,0.0f,bb_.bb__jscrw,bb_.bb__jscrh);
		// The panel moves 24 units per update toward mid-screen while opening, and toward -64
		// while closing.
		if(pausedMove==1 && pausedIn<bb_.bb__jscrh/2.0f){
			pausedIn=pausedIn+24;
		}
		if(pausedMove==-1 && pausedIn>-64){
			pausedIn=pausedIn-24;
		}
		// Play resumes only once the panel is nearly off-screen, so input is not read
		// mid-animation.
		if(pausedMove==-1 && pausedIn<-32){
			paused=0;
		}
		m_ResetDraw();
		if(orientation==1){
			m_SetCol(255.0f,255.0f,10.0f,0.6f);
			m_Rect(bb_.bb__jscrw/2.0f-128.0f,(float)(pausedIn-64),256.0f,8.0f);
			m_SetCol(255.0f,150.0f,10.0f,0.7f);
			m_Rect(bb_.bb__jscrw/2.0f-140.0f,(float)(pausedIn-52),280.0f,104.0f);
			m_SetCol(10.0f,150.0f,255.0f,0.6f);
			m_Rect(bb_.bb__jscrw/2.0f-128.0f,(float)(pausedIn+56),256.0f,8.0f);
		}
		if(orientation==0){
			m_SetCol(255.0f,255.0f,10.0f,0.6f);
			m_Rect(bb_.bb__jscrw/2.0f-96.0f,(float)(pausedIn-92),192.0f,8.0f);
			m_SetCol(255.0f,150.0f,10.0f,0.7f);
			m_Rect(bb_.bb__jscrw/2.0f-128.0f,(float)(pausedIn-80),256.0f,160.0f);
			m_SetCol(10.0f,150.0f,255.0f,0.6f);
			m_Rect(bb_.bb__jscrw/2.0f-96.0f,(float)(pausedIn+84),192.0f,8.0f);
		}
		m_SetSize(2.0f,-3717.0f);
		m_SetCol(50.0f,50.0f,250.0f,1.0f);
		// The centre button closes the panel.
		if(m_Button(97,bb_.bb__jscrw/2.0f,(float)(pausedIn),3)!=0 && mouseDisabled==0){
			paused=1;
			pausedMove=-1;
			mouseDisabled=1;
			m_PlaySFX(98,1.0f,0.5f,0.0f);
		}
		// pausedMenu is the keyboard focus: 0 is resume, -1 is quit and 1 is sound. The focused
		// button is drawn enlarged with frame 6.
		if(pausedMenu==0){
			m_SetSize(2.5f,-3717.0f);
			m_SetCol(255.0f,255.0f,100.0f,1.0f);
			m_DrawImg(97,bb_.bb__jscrw/2.0f,(float)(pausedIn),6.0f);
			if(m_PlayKey(10)!=0 && keyDisabled==0){
				paused=1;
				pausedMove=-1;
				keyDisabled=1;
				m_PlaySFX(98,1.0f,0.5f,0.0f);
			}
			if((m_PlayKey(3)!=0 || m_PlayKey(0)!=0) && keyDisabled==0){
				pausedMenu=-1;
				keyDisabled=1;
				m_PlaySFX(98,0.8f,0.5f,0.0f);
			}
			if(m_PlayKey(5)!=0 && keyDisabled==0){
				pausedMenu=1;
				keyDisabled=1;
				m_PlaySFX(98,1.2f,0.5f,0.0f);
			}
		}
		m_SetSize(2.0f,-3717.0f);
		m_SetCol(255.0f,50.0f,50.0f,1.0f);
		posX=(int)(bb_.bb__jscrw/2.0f-140.0f);
		posY=pausedIn-64;
		if(orientation==0){
			posX=(int)(bb_.bb__jscrw/2.0f-96.0f);
			posY=pausedIn-96;
		}
		// Quit sets endOfGame, which stops play and lets m_GameOver end the run.
		if(m_Button(97,(float)(posX),(float)(posY),1)!=0 && mouseDisabled==0){
			paused=0;
			pausedMove=-1;
			pausedIn=-64;
			endOfGame=1;
			mouseDisabled=1;
			m_PlaySFX(98,0.5f,0.5f,0.0f);
		}
		// Only while quit has focus does the action key quit; right or down moves focus back to
		// resume.
		if(pausedMenu==-1){
			m_SetSize(2.5f,-3717.0f);
			m_SetCol(255.0f,255.0f,100.0f,1.0f);
			m_DrawImg(97,(float)(posX),(float)(posY),6.0f);
			if(m_PlayKey(10)!=0 && keyDisabled==0){
				paused=0;
				pausedMove=-1;
				pausedIn=-64;
				endOfGame=1;
				mouseDisabled=1;
				keyDisabled=1;
				m_PlaySFX(98,0.5f,0.5f,0.0f);
			}
			if((m_PlayKey(5)!=0 || m_PlayKey(8)!=0) && keyDisabled==0){
				pausedMenu=0;
				keyDisabled=1;
				m_PlaySFX(98,0.8f,0.5f,0.0f);
			}
		}
		m_SetSize(2.0f,-3717.0f);
		m_SetCol(50.0f,250.0f,50.0f,1.0f);
		styleIndex=4;
		if((settings[5])==0){
			styleIndex=5;
		}
		posX=(int)(bb_.bb__jscrw/2.0f+140.0f);
		posY=pausedIn-64;
		if(orientation==0){
			posX=(int)(bb_.bb__jscrw/2.0f+96.0f);
			posY=pausedIn-96;
		}
		// The sound toggle works as on the menu; frames 4 and 5 show on and off.
		if(m_Button(97,(float)(posX),(float)(posY),styleIndex)!=0 && mouseDisabled==0){
			if(bb_.bb__HasMusic==1){
				(settings[5])=((settings[5])+1)%(4);
			}
			if(bb_.bb__HasMusic==0){
				(settings[5])=1-(settings[5]);
				if((settings[5])<0 || (settings[5])>1){
					(settings[5])=0;
				}
			}
			mouseDisabled=1;
			m_PlaySFX(98,1.0f,0.5f,0.0f);
		}
		if((settings[5])>0 && (settings[5])<4 && bb_.bb__HasMusic==1){
			m_SetSize(1.5f,-3717.0f);
			m_SetCol(180.0f,255.0f,255.0f,1.0f);
			m_DrawImg(97,(float)(posX+20),(float)(posY),(float)((settings[5])+7));
		}
		// Only while sound has focus does the action key cycle the mode through 0..3.
		if(pausedMenu==1){
			m_SetSize(2.5f,-3717.0f);
			m_SetCol(255.0f,255.0f,100.0f,1.0f);
			m_DrawImg(97,(float)(posX),(float)(posY),6.0f);
			if(m_PlayKey(10)!=0 && keyDisabled==0){
				(settings[5])=((settings[5])+1)%(4);
				keyDisabled=1;
				m_PlaySFX(98,1.0f,0.5f,0.0f);
			}
			if((m_PlayKey(3)!=0 || m_PlayKey(8)!=0) && keyDisabled==0){
				pausedMenu=0;
				keyDisabled=1;
				m_PlaySFX(98,0.8f,0.5f,0.0f);
			}
		}
		// Back closes the panel.
		if(m_PlayKey(99)!=0 && keyDisabled==0){
			keyDisabled=1;
			paused=1;
			pausedMove=-1;
			m_PlaySFX(98,1.0f,0.5f,0.0f);
		}
		m_ResetDraw();
		m_SetSize(2.0f,-3717.0f);
		// Tapping the text flips settings[13] between the two on-screen layouts drawn by
		// m_OnUpdate.
		if(bb_.bb__OnScreenControls==1){
			m_Text(bb_.bb__jscrw/2.0f,100.0f," >Switch Controls<",1.0f,1.0f);
			if(m_MouseIn_Centered(bb_.bb__jscrw/2.0f,100.0f,128.0f,16.0f)!=0 && mouseDisabled==0){
				if(mouseDownAny>0){
					mouseDisabled=1;
					(settings[13])=1-(settings[13]);
				}
			}
		}
		return 0;
	}
	/**
	 * Handles pausing during play, through the back key or the top-left button, and runs the pause
	 * panel while paused; it also keeps menuIn reset so the menu slides in again afterwards.
	 */
	public int m_InGame(){
		m_ResetDraw();
		menuIn=-32;
		// Opening sets pausedMove to 1 and focus to resume, and the panel starts from its current
		// off-screen position.
		if(m_PlayKey(99)!=0 && paused==0 && keyDisabled==0){
			keyDisabled=1;
			paused=1;
			pausedMove=1;
			pausedMenu=0;
			m_PlaySFX(98,1.0f,0.5f,0.0f);
		}
		// Pausing by touch also sets mouseDisabled so the same press cannot hit a panel button.
		if(m_Button(97,16.0f,16.0f,0)!=0 && mouseDisabled==0 && paused==0){
			paused=1;
			pausedMove=1;
			mouseDisabled=1;
			pausedMenu=0;
			m_PlaySFX(98,1.0f,0.5f,0.0f);
		}
		if(paused==1){
			m_PauseMenu();
		}
		return 0;
	}
	/**
	 * Resets score, lives and flags for a new run in the selected type, switches to play mode,
	 * starts the first tune and loads level 1.
	 */
	public int m_LoadGame(){
		score=0;
		endOfGame=0;
		ending=0;
		gameMode=10;
		level=1;
		tuneName=m_GetTune(level+gameType*3717);
		musicPlayer.m_JM_StartTune(tuneName,level+gameType*3717,level%3*5+95);
		// A 32×24 cell grid, indexed 0..31 by 0..23.
		gridW=31;
		gridH=23;
		levelInk=1;
		playerFell=0.0f;
		playerFall=0.0f;
		// Three lives, or none in type 3, where the first death ends the run.
		lives=3;
		if(gameType==3){
			lives=0;
		}
		m_GetLevel(1);
		return 0;
	}
	/**
	 * Returns the 1-based rank ("1st!", "2nd" and so on) the current score reaches in the best-ten
	 * list, or "" when it reaches none. The rank is also left in loopIndex, which m_GameOver
	 * reads.
	 */
	public String m_MyNth(){
		String sAdd="";
		loopIndex=0;
		lineIndex=0;
		while(lineIndex<=9){
			// The test uses >=, so a score equal to an entry takes that entry's rank, and after
			// m_LoadMenu has inserted the score it still finds its own place.
			if(score>=(highScores[(gameType-1)*10+lineIndex]) && loopIndex==0){
				loopIndex=lineIndex+1;
			}
			lineIndex=lineIndex+1;
		}
		int nNum=loopIndex;
		if(nNum==1){
			sAdd="1st!";
		}
		if(nNum==2){
			sAdd="2nd";
		}
		if(nNum==3){
			sAdd="3rd";
		}
		if(nNum==4){
			sAdd="4th";
		}
		if(nNum==5){
			sAdd="5th";
		}
		if(nNum==6){
			sAdd="6th";
		}
		if(nNum==7){
			sAdd="7th";
		}
		if(nNum==8){
			sAdd="8th";
		}
		if(nNum==9){
			sAdd="9th";
		}
		if(nNum==10){
			sAdd="10th";
		}
		return sAdd;
	}
	/**
	 * Animates the end-of-run overlay from the ending counter: it fades in a dark veil, slides
	 * bars and words in, and shows the rank when the score placed. After 90 updates of play mode
	 * it switches to mode 2 so the score is recorded, and then fades out in the menu.
	 */
	public int m_GameOver(){
		if(ending>0){
			// Darkness builds over 40 updates to a cap of 0.7.
			float fade=(float)(ending)/40.0f;
			if(fade>0.7f){
				fade=0.7f;
			}
			m_SetCol(0.0f,0.0f,0.0f,fade);
			m_Rect(-1.0f,-1.0f,bb_.bb__jscrw+2,bb_.bb__jscrh+2);
			// Words slide 12 units per update and stop at 45% of the screen height.
			posY=ending*12;
			if((float)(posY)>bb_.bb__jscrh*0.45f){
				posY=(int)(bb_.bb__jscrh*0.45f);
			}
			m_ResetDraw();
			m_SetCol(255.0f,255.0f,0.0f,0.5f);
			m_Rect(-1.0f,bb_.bb__jscrh*0.45f-8.0f,(float)(posY*2),16.0f);
			m_SetCol(255.0f,128.0f,0.0f,0.5f);
			m_Rect(bb_.bb__jscrw-posY*2,bb_.bb__jscrh*0.55f-8.0f,(float)(posY*2+1),16.0f);
			m_ResetDraw();
			m_SetSize(4.0f,-3717.0f);
			m_SetCol(255.0f,180.0f,180.0f,1.0f);
			// Story mode past its last level shows "WELL DONE" in place of "GAME OVER".
			if(level>bb_.bb__MaxLevs && gameType==2){
				m_Text(0.35f*bb_.bb__jscrw,(float)(posY),"WELL",1.0f,1.0f);
				m_Text(0.65f*bb_.bb__jscrw,bb_.bb__jscrh-posY,"DONE",1.0f,1.0f);
			}else{
				m_Text(0.35f*bb_.bb__jscrw,(float)(posY),"GAME",1.0f,1.0f);
				m_Text(0.65f*bb_.bb__jscrw,bb_.bb__jscrh-posY,"OVER",1.0f,1.0f);
			}
			// Only the loopIndex side effect is used here; the string is fetched again below.
			m_MyNth();
			if(loopIndex>0){
				m_SetSize(1.0f,-3717.0f);
				m_SetCol(0.0f,125.0f,255.0f,0.5f);
				m_Rect(0.35f*bb_.bb__jscrw,(bb_.bb__jscrh-posY/1.5f)-16.0f,bb_.bb__jscrw*0.3f,32.0f);
				m_SetSize(2.0f,-3717.0f);
				m_SetCol(100.0f,255.0f,100.0f,1.0f);
				m_Text(bb_.bb__jscrw*0.5f,bb_.bb__jscrh-posY/1.5f,"New Highscore\\n           "+m_MyNth(),0.5f,2.0f);
			}
		}
		// At 90 the run is handed to m_LoadMenu through mode 2, and the counter drops to 75 so the
		// fade-out starts partly faded.
		if(gameMode==10){
			ending=ending+1;
			if(ending==40+50){
				gameMode=2;
				ending=75;
				musicPlayer.m_JM_Stop(1);
				if(bb_.bb__HasMusic==1){
					musicPlayer.m_JM_Stop(1);
				}
			}
		}
		// In the menu the counter falls by 2 per update, so the overlay is gone within about 38
		// updates.
		if(gameMode<10){
			ending=ending-2;
			if(ending<0){
				ending=0;
			}
		}
		return 0;
	}
	public int m_CreditBox(){
		m_ResetDraw();
		m_SetCol(255.0f,125.0f,0.0f,0.8f);
		m_Rect(bb_.bb__jscrw*0.1f,bb_.bb__jscrh*0.2f,bb_.bb__jscrw*0.8f,bb_.bb__jscrh*0.6f);
		m_SetCol(100.0f,0.0f,0.0f,0.8f);
		m_Rect(bb_.bb__jscrw*0.12f,bb_.bb__jscrh*0.22f,bb_.bb__jscrw*0.76f,bb_.bb__jscrh*0.56f);
		m_SetCol(255.0f,255.0f,255.0f,1.0f);
		posY=0;
		m_SetSize(1.5f,-3717.0f);
		if(orientation==0){
			m_SetSize(1.5f,-3717.0f);
		}
		m_Text(bb_.bb__jscrw*0.5f,(float)(posY)+bb_.bb__jscrh*0.24f,"A Game By",1.0f,0.0f);
		posY=posY+20;
		m_Text(bb_.bb__jscrw*0.5f,(float)(posY)+bb_.bb__jscrh*0.24f,"Alex Maker",1.0f,0.0f);
		posY=posY+20;
		m_Text(bb_.bb__jscrw*0.5f,(float)(posY)+bb_.bb__jscrh*0.24f,"studio.example",1.0f,0.0f);
		posY=posY+40;
		m_Text(bb_.bb__jscrw*0.5f,(float)(posY)+bb_.bb__jscrh*0.24f,"Created using",1.0f,0.0f);
		posY=posY+20;
		m_Text(bb_.bb__jscrw*0.5f,(float)(posY)+bb_.bb__jscrh*0.24f,"Monkey",1.0f,0.0f);
		posY=posY+20;
		m_Text(bb_.bb__jscrw*0.5f,(float)(posY)+bb_.bb__jscrh*0.24f,"MonkeyCoder.co.nz",1.0f,0.0f);
		posY=posY+40;
		m_Text(bb_.bb__jscrw*0.5f,(float)(posY)+bb_.bb__jscrh*0.24f,"Thanks to",1.0f,0.0f);
		posY=posY+20;
		m_Text(bb_.bb__jscrw*0.5f,(float)(posY)+bb_.bb__jscrh*0.24f,"Tester One",1.0f,0.0f);
		posY=posY+20;
		m_Text(bb_.bb__jscrw*0.5f,(float)(posY)+bb_.bb__jscrh*0.24f,"and Tester Two",1.0f,0.0f);
		posY=posY+40;
		// mouseDisabled stops the touch that opened the panel from closing it at once.
		if(mouseDownAny>0 && mouseDisabled==0){
			mouseDisabled=1;
			creditsOn=0;
			m_PlaySFX(99,1.0f,1.0f,0.0f);
		}
		return 0;
	}
	/**
	 * Returns "name|detail" for a badge; only badge 0 has text, and other ids return "".
	 */
	public String m_BadgeID(int nBadge){
		String res="";
		switch(nBadge){
			case 0:
				res="Test Badge|This is a Test Badge which has no purpose.";
				break;
		}
		return res;
	}
	/**
	 * Takes the name part of the m_BadgeID text.
	 */
	public String m_BadgeName(int nBadge){
		return bb_std_lang.split(m_BadgeID(nBadge),"|")[0];
	}
	public String m_BadgeDetail(int nBadge){
		return bb_std_lang.split(m_BadgeID(nBadge),"|")[1];
	}
	/**
	 * Draws the badges panel with eased scrolling from keys and drag, one row per badge in the
	 * loop, and an enlarged view of the badge under the touch.
	 */
	public int m_BadgesBox(){
		m_ResetDraw();
		m_SetCol(255.0f,125.0f,0.0f,0.8f);
		m_Rect(bb_.bb__jscrw*0.1f,-1.0f,bb_.bb__jscrw*0.8f,bb_.bb__jscrh+2);
		m_SetCol(100.0f,0.0f,0.0f,0.8f);
		m_Rect(bb_.bb__jscrw*0.12f,-1.0f,bb_.bb__jscrw*0.76f,bb_.bb__jscrh+2);
		m_SetCol(255.0f,255.0f,255.0f,1.0f);
		posY=(int)(badgesScroll);
		badgeSelected=-1;
		if(m_PlayKey(0)!=0){
			badgesAimScroll=badgesAimScroll-16.0f;
		}
		if(m_PlayKey(8)!=0){
			badgesAimScroll=badgesAimScroll+16.0f;
		}
		// Scrolling cannot go above the top; keys move the target 16 units per update.
		if(badgesAimScroll>0.0f){
			badgesAimScroll=0.0f;
		}
		// Dragging to the right of the left margin scrolls at 1.5 times the finger movement.
		if(mouseDown>0 && mouseX>bb_.bb__jscrw*0.12f){
			dragDelta=mouseWasY-mouseY;
			badgesAimScroll=badgesAimScroll-(float)(dragDelta)*1.5f;
		}
		// The view closes one sixth of the gap to the target each update and snaps within 6.
		badgesScroll=badgesScroll-(badgesScroll-badgesAimScroll)/6.0f;
		if(bb_math.bb_math_Abs2(badgesScroll-badgesAimScroll)<6.0f){
			badgesScroll=badgesAimScroll;
		}
		// Rows are 72 units apart, and only rows within 72 units of the screen are drawn.
		for(bitIndex=0;bitIndex<=-1;bitIndex=bitIndex+1){
			if(posY>-72 && posY<bb_.bb__jscrh+72.0f){
				m_SetSize(2.0f,-3717.0f);
				m_Alpha(0.5f);
				if(badges[bitIndex]){
					m_Alpha(1.0f);
				}
				m_Text(0.18f*bb_.bb__jscrw,(float)(posY+16),m_BadgeName(bitIndex),0.0f,0.0f);
				if(badges[bitIndex]){
					m_SetSize(1.0f,-3717.0f);
					if(m_Button(80,bb_.bb__jscrw*0.8f,(float)(posY+32),bitIndex)!=0){
						badgeSelected=bitIndex;
					}
				}
			}
			posY=posY+(16*4)+8;
		}
		// A held badge icon opens a detail strip with the large icon and its description.
		if(badgeSelected>-1){
			m_SetCol(0.0f,40.0f,80.0f,0.7f);
			m_Rect(-1.0f,bb_.bb__jscrh*0.5f-120.0f,bb_.bb__jscrw+2,320.0f);
			m_SetCol(255.0f,255.0f,255.0f,1.0f);
			m_SetSize(3.0f,-3717.0f);
			m_DrawImg(80,bb_.bb__jscrw*0.5f,bb_.bb__jscrh*0.5f,(float)(badgeSelected));
			m_SetSize(1.5f,-3717.0f);
			m_Text(0.15f*bb_.bb__jscrw,120.0f+bb_.bb__jscrh*0.5f,m_BadgeDetail(badgeSelected),0.0f,0.0f);
		}
		return 0;
	}
	/**
	 * Loads an image with no resolution suffix and no retina scaling, so the level layouts read
	 * back pixel for pixel whatever the device.
	 */
	public int m_LoadImgRaw(int nImgID,String sFilename,int nW,int nH,int nFrames,int nFlags){
		sFilename=sFilename+".png";
		(images[nImgID])=null;
		(images[nImgID])=bb_graphics.bb_graphics_LoadImage2(sFilename,nW,nH,nFrames,nFlags);
		(imageDims[(nImgID)*3])=nW;
		(imageDims[(nImgID)*3+1])=nH;
		(imageDims[(nImgID)*3+2])=nFrames;
		return 0;
	}
	/**
	 * Zero-pads the sound number to three digits: 5 loads "sfx/005.wav" and 95 loads
	 * "sfx/095.wav".
	 */
	public int m_LoadSFX(int nSnd){
		if(nSnd<10){
			(sounds[nSnd])=bb_audio.bb_audio_LoadSound("sfx/00"+String.valueOf(nSnd)+".wav");
		}
		if(nSnd>9 && nSnd<100){
			(sounds[nSnd])=bb_audio.bb_audio_LoadSound("sfx/0"+String.valueOf(nSnd)+".wav");
		}
		if(nSnd>99){
			(sounds[nSnd])=bb_audio.bb_audio_LoadSound("sfx/"+String.valueOf(nSnd)+".wav");
		}
		return 0;
	}
	/**
	 * Loads one asset per update, so the spinner keeps moving during loading, in the order given
	 * by loaderStep. After step 23 it sets loaderStep to 0, which ends loading and lets m_OnUpdate
	 * run the game modes.
	 */
	public int m_Loader(){
		// Recomputes the resolution each step, as m_Reload does, so the asset names match the
		// current screen.
		retina=1;
		retinaScale=1.0f;
		if(bb_graphics.bb_graphics_DeviceWidth()>630 || bb_graphics.bb_graphics_DeviceHeight()>630){
			retina=2;
			retinaScale=0.5f;
		}
		if(bb_graphics.bb_graphics_DeviceWidth()>1230 || bb_graphics.bb_graphics_DeviceHeight()>1230){
			retina=4;
			retinaScale=0.25f;
		}
		// Loads one asset per frame
		if(loaderStep==1){
			m_LoadImg(97,"common/icons",32,32,16,1);
		}else{
			if(loaderStep==2){
				m_LoadImg(95,"common/Buttons",64,64,16,1);
			}else{
				if(loaderStep==3){
					m_LoadImg(94,"common/dpad",32,32,16,1);
				}else{
					if(loaderStep==4){
						m_LoadImg(92,"common/icade",64,64,2,1);
					}else{
						if(loaderStep==5){
							m_LoadImg(93,"common/AGAWLogo",256,256,1,1);
						}else{
							if(loaderStep==6){
								m_LoadFont(90,"fonts/editundo",7,10);
							}else{
								if(loaderStep==7){
									m_LoadSFX(1);
								}else{
									if(loaderStep==8){
										m_LoadSFX(95);
									}else{
										if(loaderStep==9){
											m_LoadSFX(98);
										}else{
											if(loaderStep==10){
												m_LoadSFX(99);
											}else{
												if(loaderStep==11){
													m_LoadImg(99,"menu",256,256,4,1);
												}else{
													if(loaderStep==12){
														m_LoadImg(98,"logo",256,128,1,1);
													}else{
														if(loaderStep==13){
															m_LoadImg(96,"parts",8,8,16,1);
														}else{
															if(loaderStep==14){
																m_LoadImg(80,"BadgesA",64,64,64,1);
															}else{
																if(loaderStep==15){
																	m_LoadImg(2,"IckleBriks",16,16,64,1);
																}else{
																	if(loaderStep==16){
																		m_LoadImg(1,"Karl",16,32,32,1);
																	}else{
																		if(loaderStep==17){
																			m_LoadImgRaw(10,"levels",32,32,64,0);
																		}else{
																			if(loaderStep==18){
																				m_LoadImg(4,"enemy",32,32,64,1);
																			}else{
																				if(loaderStep==19){
																					m_LoadImg(3,"IckleBriks2",16,16,64,1);
																				}else{
																					if(loaderStep==20){
																						m_LoadSFX(2);
																					}else{
																						if(loaderStep==21){
																							m_LoadSFX(3);
																						}else{
																							if(loaderStep==22){
																								m_LoadSFX(4);
																							}else{
																								if(loaderStep==23){
																									m_LoadSFX(5);
																								}else{
																									// Past the last step, loading ends and the increment
																									// below is skipped.
																									loaderStep=0;
																								}
																							}
																						}
																					}
																				}
																			}
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		// Only positive steps advance, so 0 stays 0.
		if(loaderStep>0){
			loaderStep=loaderStep+1;
		}
		// The loader screen is drawn every step, with the active spinner.
		m_WaitStart(1);
		return 0;
	}
	/**
	 * Like m_Button but tests only touch point 0; the pad's drag handle uses it to follow a single
	 * finger.
	 */
	public int m_Button0(int nImg,float fX,float fY,int nFrame){
		m_DrawImg(nImg,fX,fY,(float)(nFrame));
		loopIndex=0;
		if(touchX[loopIndex]>(fX-((float)(imageDims[(nImg)*3]))*retinaScale*drawScaleX*0.5f) && touchX[loopIndex]<((float)(imageDims[(nImg)*3]))*retinaScale*drawScaleX*0.5f+fX && touchY[loopIndex]>(fY-((float)(imageDims[(nImg)*3+1]))*retinaScale*drawScaleY*0.5f) && touchY[loopIndex]<((float)(imageDims[(nImg)*3+1]))*retinaScale*drawScaleY*0.5f+fY && mouseDownAny>0){
			return 1;
		}
		return 0;
	}
	/**
	 * Stores the negated angle as the rotation copied into each later draw record; call
	 * m_SetRot(0.0f) to restore.
	 */
	public int m_SetRot(float fAngle){
		drawRot=-fAngle;
		return 0;
	}
	/**
	 * Slides badge pop-ups in from the left edge, holds them and slides them out. Each active slot
	 * stacks upward from the bottom, 34 units apart, for 240 updates.
	 */
	public int m_ShowBadges(){
		m_ResetDraw();
		// Pop-ups are 160 units wide.
		badgeWord=16*10;
		bitIndex=0;
		while(bitIndex<=(16-1)-3){
			if(badgeTick[bitIndex]>0){
				badgeTick[bitIndex]=badgeTick[bitIndex]+1;
				// Slide-in moves 16 units per update, so tick 5 is at -80 and the pop-up is fully
				// in at tick 10.
				posX=-badgeWord+badgeTick[bitIndex]*16;
				// The last 10 ticks mirror the slide-in: tick 235 is at -80 again.
				if(badgeTick[bitIndex]>240-badgeWord/16){
					posX=-badgeWord+(240-badgeTick[bitIndex])*16;
				}
				if(posX>0){
					posX=0;
				}
				if(badgeTick[bitIndex]>240){
					badgeTick[bitIndex]=0;
				}
				m_SetCol(0.0f,0.0f,80.0f,0.8f);
				m_Rect((float)(posX),bb_.bb__jscrh-(bitIndex+1)*(16*2+2),160.0f,32.0f);
				m_SetCol(255.0f,255.0f,255.0f,1.0f);
				m_Text((float)(posX+16),4+(bb_.bb__jscrh-(bitIndex+1)*(16*2+2)),m_BadgeName(badgeGet[bitIndex]),0.0f,0.0f);
				if(badgeGet[bitIndex]<64){
					m_SetSize(0.5f,-3717.0f);
					m_DrawImg(80,(float)(posX+(badgeWord-16)),bb_.bb__jscrh-(bitIndex+1)*(16*2+2)+16,(float)(badgeGet[bitIndex]));
					m_SetSize(1.0f,-3717.0f);
				}
			}
			bitIndex=bitIndex+1;
		}
		return 0;
	}
	/**
	 * Runs every update: it tracks timing and music, turns mouse and touch input into logical
	 * coordinates and press flags, and resets key and mouse locks when everything is released. It
	 * then dispatches the current mode or the loader, decodes m_iCade letters, draws the on-screen
	 * pad and the accelerometer indicator, and finally draws badge pop-ups over everything.
	 */
	@Override
	public int m_OnUpdate(){
		// Same averaging as the render rate in m_OnRender.
		if(((bb_app.bb_app_Millisecs()-lastMsUpdate))>0){
			fpsUpdate=1000/((bb_app.bb_app_Millisecs()-lastMsUpdate));
		}
		fpsUpdateAvg=(fpsUpdateAvg*9+fpsUpdate)/10;
		lastMsUpdate=bb_app.bb_app_Millisecs();
		// Music plays in sound modes 1 and 3, and pauses with the game.
		if(bb_.bb__HasMusic==1){
			int musicOn=0;
			if((settings[5])==1 || (settings[5])==3){
				musicOn=1;
			}
			musicPlayer.m_JM_Alive_U(paused,musicOn);
		}
		// Mouse positions are divided by the render scale into logical units, so they match draw
		// coordinates.
		mouseWasX=mouseX;
		mouseWasY=mouseY;
		mouseX=(int)((float)(bb_input.bb_input_MouseX())/scaleX);
		mouseY=(int)((float)(bb_input.bb_input_MouseY())/scaleY);
		// On a new press the previous position is reset to the current one, so a drag starts with
		// zero movement.
		if(mouseDown==0 && bb_input.bb_input_MouseDown(0)!=0){
			mouseWasX=mouseX;
			mouseWasY=mouseY;
		}
		mouseDownAny=bb_input.bb_input_MouseDown(0);
		mouseHitAny=bb_input.bb_input_MouseHit(0);
		// Every touch point starts each update at the -3717 sentinel, so a released finger cannot
		// match a button; any active touch also counts as a press.
		loopIndex=0;
		while(loopIndex<=9){
			(touchDown[loopIndex])=0;
			(touchX[loopIndex])=-3717;
			(touchY[loopIndex])=-3717;
			if(bb_input.bb_input_TouchDown(loopIndex)!=0){
				(touchDown[loopIndex])=1;
				(touchX[loopIndex])=(int)((float)(bb_input.bb_input_TouchX(loopIndex))/scaleX);
				(touchY[loopIndex])=(int)((float)(bb_input.bb_input_TouchY(loopIndex))/scaleY);
				mouseDownAny=1;
			}
			loopIndex=loopIndex+1;
		}
		mouseDown=bb_input.bb_input_MouseDown(0);
		// mouseDisabled clears only once nothing is pressed, which makes each press trigger at
		// most one button.
		if(mouseDownAny==0){
			mouseDisabled=0;
		}
		if(mouseDelay>0){
			mouseDelay=mouseDelay-1;
		}
		// keyDisabled likewise clears only when no control is held.
		int nHeld=0;
		if(m_PlayKey(0)!=0 || m_PlayKey(3)!=0 || m_PlayKey(5)!=0 || m_PlayKey(8)!=0 || m_PlayKey(10)!=0 || m_PlayKey(11)!=0 || m_PlayKey(12)!=0 || m_PlayKey(13)!=0 || m_PlayKey(14)!=0 || m_PlayKey(15)!=0 || m_PlayKey(16)!=0 || m_PlayKey(17)!=0 || m_PlayKey(99)!=0){
			nHeld=1;
		}
		if(nHeld==0){
			keyDisabled=0;
		}
		// Back closes the credits or badges overlay without leaving the menu.
		if(keyDisabled==0 && mouseDisabled==0 && m_PlayKey(99)!=0 && gameMode==1 && (creditsOn==1 || badgesOn==1)){
			creditsOn=0;
			badgesOn=0;
			keyDisabled=1;
			mouseDisabled=1;
		}
		// Nothing in the game modes runs until loading is done.
		if(loaderStep==0){
			if(gameMode==1){
				m_Menu();
			}else{
				if(gameMode==2){
					m_LoadMenu();
					gameMode=1;
				}else{
					if(gameMode==5){
						m_WaitStart(0);
					}else{
						if(gameMode==10){
							m_Game();
							m_InGame();
						}else{
							if(gameMode==11){
								m_LoadGame();
							}
						}
					}
				}
			}
			// Game over is shown once a run ends, and keeps fading out in the menu through the
			// next check.
			if(gameMode==10 && endOfGame>0){
				m_GameOver();
			}
			// Mode 2 runs m_LoadMenu and is then set straight back to 1 within the same update.
			if(gameMode==1 || gameMode==2){
				m_GameOver();
			}
			if(gameMode==1 && creditsOn==1){
				m_CreditBox();
			}
			if(gameMode==1 && badgesOn==1){
				m_BadgesBox();
			}
		}
		// The loader runs after the dispatch, so the update that finishes loading starts the modes
		// only on the next update.
		if(loaderStep>0){
			m_Loader();
		}
		// Letters come in press and release pairs: the press sets the virtual button to 2, which
		// persists, and the release sets it to 0.
		if(bb_.bb__iCadeControls==1){
			// iCade sends one letter when a button is pressed and another when it is released
			do{
				// The queue is drained completely each update, ending on the 0 that GetChar
				// returns when it is empty.
				cellType=bb_input.bb_input_GetChar();
				if(cellType>0){
					String pk=String.valueOf(((char)(cellType)));
					if(pk.compareTo("W")==0 || pk.compareTo("w")==0){
						(buttons[0])=2;
					}else{
						if(pk.compareTo("E")==0 || pk.compareTo("e")==0){
							(buttons[0])=0;
						}else{
							if(pk.compareTo("X")==0 || pk.compareTo("x")==0){
								(buttons[8])=2;
							}else{
								if(pk.compareTo("Z")==0 || pk.compareTo("z")==0){
									(buttons[8])=0;
								}else{
									if(pk.compareTo("A")==0 || pk.compareTo("a")==0){
										(buttons[3])=2;
									}else{
										if(pk.compareTo("Q")==0 || pk.compareTo("q")==0){
											(buttons[3])=0;
										}else{
											if(pk.compareTo("D")==0 || pk.compareTo("d")==0){
												(buttons[5])=2;
											}else{
												if(pk.compareTo("C")==0 || pk.compareTo("c")==0){
													(buttons[5])=0;
												}else{
													if(pk.compareTo("Y")==0 || pk.compareTo("y")==0){
														(buttons[13])=2;
													}else{
														if(pk.compareTo("T")==0 || pk.compareTo("t")==0){
															(buttons[13])=0;
														}else{
															if(pk.compareTo("U")==0 || pk.compareTo("u")==0){
																(buttons[14])=2;
															}else{
																if(pk.compareTo("F")==0 || pk.compareTo("f")==0){
																	(buttons[14])=0;
																}else{
																	if(pk.compareTo("I")==0 || pk.compareTo("i")==0){
																		(buttons[15])=2;
																	}else{
																		if(pk.compareTo("M")==0 || pk.compareTo("m")==0){
																			(buttons[15])=0;
																		}else{
																			if(pk.compareTo("O")==0 || pk.compareTo("o")==0){
																				(buttons[16])=2;
																			}else{
																				if(pk.compareTo("G")==0 || pk.compareTo("g")==0){
																					(buttons[16])=0;
																				}else{
																					if(pk.compareTo("H")==0 || pk.compareTo("h")==0){
																						(buttons[10])=2;
																					}else{
																						if(pk.compareTo("R")==0 || pk.compareTo("r")==0){
																							(buttons[10])=0;
																						}else{
																							if(pk.compareTo("J")==0 || pk.compareTo("j")==0){
																								(buttons[11])=2;
																							}else{
																								if(pk.compareTo("N")==0 || pk.compareTo("n")==0){
																									(buttons[11])=0;
																								}else{
																									if(pk.compareTo("K")==0 || pk.compareTo("k")==0){
																										(buttons[12])=2;
																									}else{
																										if(pk.compareTo("P")==0 || pk.compareTo("p")==0){
																											(buttons[12])=0;
																										}else{
																											if(pk.compareTo("L")==0 || pk.compareTo("l")==0){
																												(buttons[17])=2;
																											}else{
																												if(pk.compareTo("V")==0 || pk.compareTo("v")==0){
																													(buttons[17])=0;
																												}
																											}
																										}
																									}
																								}
																							}
																						}
																					}
																				}
																			}
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}while(!(cellType==0));
		}
		// Buttons set to 1 by the on-screen pad last a single update; the pad code below sets them
		// again while still touched. Buttons held at 2 through m_iCade are left alone.
		loopIndex=0;
		while(loopIndex<=19){
			if((buttons[loopIndex])==1){
				(buttons[loopIndex])=0;
			}
			loopIndex=loopIndex+1;
		}
		// The pad appears only in builds with on-screen controls, during play and when m_iCade
		// mode is off.
		if(((bb_.bb__OnScreenControls==1) && gameMode>5)){
			if(bb_.bb__iCadeControls==0){
				// The pad position is kept 32 units inside the screen and its size within 0.8 to
				// 2.5.
				if((settings[10])<32){
					(settings[10])=32;
				}
				if((float)(settings[10])>bb_.bb__jscrw-32.0f){
					(settings[10])=(int)(bb_.bb__jscrw-32.0f);
				}
				if((settings[11])<32){
					(settings[11])=32;
				}
				if((float)(settings[11])>bb_.bb__jscrh-32.0f){
					(settings[11])=(int)(bb_.bb__jscrh-32.0f);
				}
				if((settings[12])<8){
					(settings[12])=8;
				}
				if((settings[12])>25){
					(settings[12])=25;
				}
				// Layout 0 is a cross pad on the left with two action buttons mirrored on the
				// right; its position is measured from the left and bottom edges.
				if((settings[13])==0){
					dpadX=(settings[10]);
					dpadY=(int)(bb_.bb__jscrh-(float)(settings[11]));
					dpadZ=(float)(settings[12])/10.0f;
					m_ResetDraw();
					m_SetCol(255.0f,255.0f,255.0f,0.6f);
					m_SetSize(dpadZ,-3717.0f);
					if(m_Button(94,(float)(dpadX)-32.0f*dpadZ,(float)(dpadY),4)!=0 && paused==0){
						(buttons[3])=1;
					}
					if(m_Button(94,(float)(dpadX),(float)(dpadY)-32.0f*dpadZ,1)!=0 && paused==0){
						(buttons[0])=1;
					}
					if(m_Button(94,(float)(dpadX),(float)(dpadY)+32.0f*dpadZ,9)!=0 && paused==0){
						(buttons[8])=1;
					}
					if(m_Button(94,(float)(dpadX)+32.0f*dpadZ,(float)(dpadY),6)!=0 && paused==0){
						(buttons[5])=1;
					}
					m_DrawImg(94,(float)(dpadX),(float)(dpadY),5.0f);
					// While paused, the pad can be moved with one finger and resized by pinching.
					if(paused>0){
						// While paused the pad can be dragged, and resized with two fingers
						m_SetSize(3.0f,-3717.0f);
						// Dragging with one finger moves the pad to that finger, stored as a
						// distance from the bottom.
						if(m_Button0(94,(float)(dpadX),(float)(dpadY),0)!=0 && (touchDown[1])==0){
							(settings[10])=(touchX[0]);
							(settings[11])=(int)(bb_.bb__jscrh-(float)(touchY[0]));
						}
						if((touchDown[1])==0){
							touchFlag=0;
							touchDist=0;
						}
						// The pinch width is kept negative in 16-unit steps. Spreading from 160 to
						// 192 units changes it from -10 to -12, which raises settings[12] by 2;
						// the first update of a pinch only records the width.
						if((touchDown[0])!=0 && (touchDown[1])!=0){
							dragDelta=(touchX[0])-(touchX[1]);
							if((touchX[1])<(touchX[0])){
								dragDelta=(touchX[1])-(touchX[0]);
							}
							// Whole 16-unit steps keep small finger jitter from resizing the pad.
							dragDelta=dragDelta/16;
							if(touchFlag==1){
								(settings[12])=(settings[12])-(dragDelta-touchDist);
							}
							touchDist=dragDelta;
							touchFlag=1;
						}
					}
					// The action buttons mirror the pad position onto the right side of the
					// screen.
					m_SetSize(1.5f*dpadZ,-3717.0f);
					if(m_Button(94,bb_.bb__jscrw-((float)(dpadX)-24.0f*dpadZ),(float)(dpadY)-24.0f*dpadZ,0)!=0){
						(buttons[10])=1;
					}
					if(m_Button(94,bb_.bb__jscrw-((float)(dpadX)+24.0f*dpadZ),(float)(dpadY)+24.0f*dpadZ,0)!=0){
						(buttons[11])=1;
					}
				}
				// Layout 1 has double-size left and right buttons on both sides and diagonal
				// buttons that press up with left or up with right together.
				if((settings[13])==1){
					dpadX=(settings[10]);
					dpadY=(int)(bb_.bb__jscrh-(float)(settings[11]));
					dpadZ=(float)(settings[12])/10.0f;
					m_ResetDraw();
					m_SetCol(255.0f,255.0f,255.0f,0.6f);
					m_SetSize(dpadZ*2.0f,-3717.0f);
					if(m_Button(94,(float)(dpadX)-32.0f*dpadZ,(float)(dpadY),4)!=0 && paused==0){
						(buttons[3])=1;
					}
					if(m_Button(94,bb_.bb__jscrw-(float)(dpadX)-48.0f*dpadZ,(float)(dpadY),4)!=0 && paused==0){
						(buttons[3])=1;
					}
					if(m_Button(94,bb_.bb__jscrw-((float)(dpadX)-32.0f*dpadZ),(float)(dpadY),6)!=0 && paused==0){
						(buttons[5])=1;
					}
					if(m_Button(94,(float)(dpadX)+48.0f*dpadZ,(float)(dpadY),6)!=0 && paused==0){
						(buttons[5])=1;
					}
					// The diagonal buttons are drawn rotated; the rotation is reset afterwards so
					// later draws are upright.
					m_SetRot(-45.0f);
					if(m_Button(94,(float)(dpadX)-32.0f*dpadZ,(float)(dpadY)-64,1)!=0 && paused==0){
						(buttons[0])=1;
						(buttons[3])=1;
					}
					m_SetRot(45.0f);
					if(m_Button(94,bb_.bb__jscrw-((float)(dpadX)-32.0f*dpadZ),(float)(dpadY)-64,1)!=0 && paused==0){
						(buttons[0])=1;
						(buttons[5])=1;
					}
					m_SetRot(0.0f);
				}
			}
		}
		// The tilt indicator shows accelerometer readings relative to a calibration level,
		// smoothed by a quarter of the gap each update and snapped within 0.005.
		if(bb_.bb__AccelerometerControls==1 && bb_.bb__iCadeControls==0){
			m_ResetDraw();
			m_SetSize(1.5f,-3717.0f);
			m_SetCol(255.0f,255.0f,255.0f,0.8f);
			// Readings are taken relative to the stored level, so tilt is zero when the device is
			// held as it was at calibration.
			accelX=-(accelXLevel-bb_input.bb_input_AccelX());
			accelY=-(accelYLevel-bb_input.bb_input_AccelY());
			// The smoothed values trail the raw ones, closing a quarter of the difference each
			// update.
			accelXSmooth=accelXSmooth-(accelXSmooth-accelX)/4.0f;
			accelYSmooth=accelYSmooth-(accelYSmooth-accelY)/4.0f;
			if(bb_math.bb_math_Abs2(accelXSmooth-accelX)<0.005f){
				accelXSmooth=accelX;
			}
			if(bb_math.bb_math_Abs2(accelYSmooth-accelY)<0.005f){
				accelYSmooth=accelY;
			}
			// The button stores the current tilt as the new zero level.
			if(m_Button(97,24.0f,bb_.bb__jscrh-24.0f,7)!=0){
				accelXLevel=bb_input.bb_input_AccelX();
				accelYLevel=bb_input.bb_input_AccelY();
			}
			m_SetCol(100.0f,255.0f,100.0f,0.6f);
			m_SetSize(1.0f,-3717.0f);
			m_Oval(24.0f+accelXSmooth*20.0f,bb_.bb__jscrh-24.0f+accelYSmooth*20.0f,4.0f,4.0f);
		}
		// In m_iCade mode tilt is held at zero.
		if(bb_.bb__iCadeControls==1){
			accelXSmooth=0.0f;
			accelX=0.0f;
			accelYSmooth=0.0f;
			accelY=0.0f;
		}
		// Debug builds print the average frame rate and the scale, placed away from the tilt
		// indicator when it is shown.
		if(bb_.bb__DebugMode==1 && gameMode!=5){
			m_ResetDraw();
			if(bb_.bb__AccelerometerControls==1 && bb_.bb__iCadeControls==0){
				m_Text(16.0f,0.5f*bb_.bb__jscrh,String.valueOf(fpsRenderAvg)+":"+String.valueOf(scaleX)+","+String.valueOf(scaleY),0.0f,0.0f);
			}
			if(bb_.bb__AccelerometerControls==0 || bb_.bb__iCadeControls==1){
				m_Text(16.0f,bb_.bb__jscrh-16.0f,String.valueOf(fpsRenderAvg)+":"+String.valueOf(scaleX)+","+String.valueOf(scaleY),0.0f,0.0f);
			}
		}
		// Drawn last, so pop-ups appear above every mode and overlay.
		m_ShowBadges();
		return 0;
	}
}
