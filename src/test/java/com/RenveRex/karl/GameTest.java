package com.RenveRex.karl;

import java.io.File;
import java.util.Arrays;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

// Runs the game through the host shell's headless device and frames, with a fresh state file and input.
abstract class GameTest{
	@TempDir
	File dir;
	File state;

	@BeforeEach
	void resetHost(){
		state=new File(dir,"state");
		// bb_app reads the save path from this property, so each test starts with no saved state.
		System.setProperty("monkey.state",state.getPath());
		// The input arrays and the iCade flag are static and outlive a test.
		Arrays.fill(bb_input.keys,0);
		Arrays.fill(bb_input.touchDown,0);
		bb_input.chars.clear();
		bb_.bb__iCadeControls=0;
	}

	static bb__MyApp start(int w,int h){
		MonkeyGame.start(w,h);
		return (bb__MyApp)MonkeyGame.app;
	}

	static bb__MyApp menu(){
		bb__MyApp game=start(640,480);
		frames(30);
		return game;
	}

	// Picks a mode on the menu with the arrow keys, starts it with a fire key, and waits for the level to be built.
	static bb__MyApp play(int gameType){
		bb__MyApp game=menu();
		// Left stops at mode 1, so two presses reach it from the default 2; right then counts up
		// to gameType.
		key(37,1);
		key(37,1);
		for(int i=1;i<gameType;i=i+1){
			key(39,1);
		}
		key(90,1);
		frames(2);
		return game;
	}

	static void frames(int n){
		for(int i=0;i<n;i=i+1){
			MonkeyGame.frame();
		}
	}

	/**
	 * Every call ends with the key up for one frame.
	 */
	static void key(int code,int n){
		bb_input.keys[code]=1;
		frames(n);
		bb_input.keys[code]=0;
		frames(1);
	}

	// Clicks touch 0 at a device position for one frame, then releases it.
	static void click(float x,float y){
		bb_input.touchX[0]=x;
		bb_input.touchY[0]=y;
		bb_input.touchDown[0]=1;
		// MonkeyGame.frame clears the hit count after each frame, so the hit is seen by one update
		// only.
		bb_input.mouseHits=1;
		frames(1);
		bb_input.touchDown[0]=0;
		frames(1);
	}

	// The queued font sprites of the last frame, read back as characters (spaces are not drawn).
	static String text(){
		bb__MyApp game=(bb__MyApp)MonkeyGame.app;
		StringBuilder s=new StringBuilder();
		// Each queued sprite takes 15 ints: slot 0 is the image and slot 6 the character code less
		// 32.
		for(int i=0;i<game.spriteUsed;i=i+15){
			if(game.sprites[i]==game.fontIndex){
				s.append((char)(game.sprites[i+6]+32));
			}
		}
		return s.toString();
	}
}
