/*
 * Checks the pause menu. Escape and the corner icon pause the game, and keys and clicks reach its
 * buttons. Quitting leads through game over back to the menu. A window suspend pauses the game,
 * saves and slows the updates, but only during play.
 */
package com.RenveRex.karl;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class PauseTest extends GameTest{
	@Test
	void escapePausesAndResumesAndTheResumeButtonResumes(){
		bb__MyApp game=play(2);
		key(27,1);
		assertEquals(1,game.paused);
		frames(20);
		int x=game.playerX;
		key(39,5);
		assertEquals(x,game.playerX,"no walking while paused");
		key(27,1);
		frames(20);
		assertEquals(0,game.paused);
		click(16,16);
		assertEquals(1,game.paused,"the top-left icon pauses");
		frames(20);
		// The game's pausedIn field is used as the y of the resume button.
		click(320,game.pausedIn);
		frames(20);
		assertEquals(0,game.paused);
	}

	@Test
	void keysMoveBetweenButtonsAndQuitEndsTheGameIntoGameOver(){
		bb__MyApp game=play(2);
		key(27,1);
		frames(20);
		// Right from the first button gives 1; two lefts from there give -1, the button that ends
		// the game.
		key(39,1);
		assertEquals(1,game.pausedMenu);
		key(13,1);
		assertEquals(2,game.settings[5],"fire on the sound button");
		key(37,1);
		key(37,1);
		assertEquals(-1,game.pausedMenu);
		key(13,1);
		assertEquals(1,game.endOfGame);
		assertEquals(0,game.paused);
		// Game over is drawn after 40 frames, and the menu is back within 60 more.
		frames(40);
		assertTrue(text().contains("GAMEOVER"),text());
		frames(60);
		assertEquals(1,game.gameMode);
	}

	@Test
	void theQuitButtonEndsTheGameAndSwitchControlsFlipsTheLayout(){
		bb__MyApp game=play(2);
		key(27,1);
		frames(20);
		click(320,100);
		assertEquals(1,game.settings[13]);
		click(320,100);
		assertEquals(0,game.settings[13]);
		click(180,game.pausedIn-64);
		assertEquals(1,game.endOfGame);
	}

	@Test
	void suspendInAGameOpensThePauseMenuSavesAndSlowsTheUpdates(){
		bb__MyApp game=play(2);
		// The handlers are called directly with a null event, which they ignore.
		MonkeyGame.windowEvents.windowIconified(null);
		assertEquals(1,game.paused);
		// 240 is half the 480-pixel device height.
		assertEquals(240,game.pausedIn);
		assertEquals(5,bb_app.updateRate);
		assertTrue(state.exists());
		MonkeyGame.windowEvents.windowDeiconified(null);
		assertEquals(60,bb_app.updateRate);
		assertEquals(1,game.paused,"the game stays paused");
		game=menu();
		MonkeyGame.windowEvents.windowIconified(null);
		assertEquals(0,game.paused);
		MonkeyGame.windowEvents.windowDeiconified(null);
		assertEquals(0,game.paused);
	}
}
