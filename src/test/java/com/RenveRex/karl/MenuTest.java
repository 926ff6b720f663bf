/*
 * Checks the title menu: picking a mode by keys and by clicks, the sound button's four modes, the
 * credits, ending the app, and when the music player is stepped. The default choice is mode 2,
 * gameMode 1 is the menu and gameMode 10 is a running game.
 */
package com.RenveRex.karl;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class MenuTest extends GameTest{
	@Test
	void arrowKeysPickTheModeAndAFireKeyStartsIt(){
		bb__MyApp game=menu();
		assertEquals(2,game.gameType);
		key(39,1);
		assertEquals(3,game.gameType);
		key(39,1);
		assertEquals(3,game.gameType,"no mode past Survivor");
		// Starting from 3, the up press and the left press together bring the choice down to 1.
		key(38,1);
		key(37,1);
		assertEquals(1,game.gameType);
		key(13,1);
		frames(1);
		assertEquals(10,game.gameMode);
		assertEquals("(1) Endless Nights",game.levelName);
	}

	@Test
	void clickingAModeButtonStartsThatMode(){
		bb__MyApp game=menu();
		frames(32);
		// 60% and 70% of 640x480 gives the point (384,336).
		click(640*0.6f,480*0.7f);
		assertEquals(10,game.gameMode);
		assertEquals(3,game.gameType);
	}

	@Test
	void soundButtonCyclesFourModesAndOnlyModesOneAndTwoPlayEffects(){
		bb__MyApp game=menu();
		frames(32);
		int[] modes={2,3,0,1};
		for(int mode : modes){
			click(32,240);
			assertEquals(mode,game.settings[5]);
			assertEquals(mode==1 || mode==2 ? 1 : 0,bb_audio.channelPlaying[game.lastChannel],"mode "+mode);
			// Cleared so that a 1 left over from the last mode cannot pass the next mode's check
			// for silence.
			bb_audio.channelPlaying[game.lastChannel]=0;
		}
		assertSame(game.sounds[98],bb_audio.channelSound[game.lastChannel]);
	}

	@Test
	void theLogoOpensTheCreditsAndAClickOrEscapeClosesThem(){
		bb__MyApp game=menu();
		frames(32);
		click(570,440);
		assertEquals(1,game.creditsOn);
		assertTrue(text().contains("AGameBy"),text());
		click(300,200);
		assertEquals(0,game.creditsOn);
		assertEquals(1,game.gameMode,"the click started no mode");
		click(570,440);
		key(27,1);
		assertEquals(0,game.creditsOn);
		assertEquals(1,game.gameMode);
	}

	@Test
	void escapeOnTheMenuEndsTheApp(){
		menu();
		bb_input.keys[27]=1;
		// Ending the app shows up as a RuntimeException with an empty message.
		RuntimeException end=assertThrows(RuntimeException.class,()->frames(1));
		assertEquals("",end.getMessage());
	}

	@Test
	void musicStepsOnlyInModesOneAndThreeWhileNotPausedAndStopsForTheTally(){
		bb__MyApp game=play(2);
		bb_JMTrackr_JMPlayer music=game.musicPlayer;
		assertEquals(1,music.playing);
		int step=music.step;
		// The stub player steps once per frame only while it is playing, unpaused and given
		// musicOn 1, so the step count shows which sound modes let the music run.
		frames(2);
		assertEquals(step+2,music.step,"mode 1");
		game.settings[5]=2;
		frames(2);
		assertEquals(step+2,music.step,"mode 2");
		game.settings[5]=3;
		frames(2);
		assertEquals(step+4,music.step,"mode 3");
		key(27,1);
		step=music.step;
		frames(2);
		assertEquals(step,music.step,"paused");
		key(27,1);
		frames(10);
		assertEquals(0,game.paused);
		// Forcing stage 3 starts the tally, and the tally stops the tune.
		game.gameStage=3;
		frames(1);
		assertEquals(0,music.playing);
		while(game.level==1){
			frames(1);
		}
		assertEquals(1,music.playing);
		assertEquals(game.m_GetTune(2+2*3717),music.tune);
	}
}
