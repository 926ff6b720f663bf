/*
 * Checks the on-screen pad, the pad editor in the pause menu, iCade letters, tilt calibration and
 * the asset scale set by device size. Each test writes touches, characters or accelerometer values
 * straight into bb_input, runs frames and then reads the game's fields.
 */
package com.RenveRex.karl;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ControlsTest extends GameTest{
	/**
	 * Leaves touch i held after the frames, so the caller must release it.
	 */
	static void touch(int i,float x,float y,int frames){
		bb_input.touchX[i]=x;
		bb_input.touchY[i]=y;
		bb_input.touchDown[i]=1;
		frames(frames);
	}

	@Test
	void thePadsArrowsMoveAndItsFireButtonJumps(){
		bb__MyApp game=play(2);
		touch(0,96,416,10);
		bb_input.touchDown[0]=0;
		assertTrue(game.playerX>2,"right arrow");
		frames(1);
		touch(0,600,392,3);
		bb_input.touchDown[0]=0;
		assertTrue(game.playerJump>0,"fire button");
	}

	@Test
	void whilePausedThePadIsDraggedAndTwoTouchesResizeIt(){
		bb__MyApp game=play(2);
		key(27,1);
		frames(20);
		touch(0,64,416,1);
		touch(0,100,400,2);
		assertEquals(100,game.settings[10]);
		// For y 400 on the 480-pixel-high device, the expected 80 equals 480-400.
		assertEquals(80,game.settings[11]);
		// Touch 0 is still held from the drag. Touch 1 moves from x 228 to x 292, which is 64
		// pixels, and the size goes from the default 10 to 14, so each 16 pixels adds one.
		touch(1,100+8*16,400,2);
		touch(1,100+12*16,400,2);
		assertEquals(14,game.settings[12]);
		assertEquals(100,game.settings[10],"two touches do not drag");
	}

	@Test
	void iCadeLettersPressAndReleaseTheButtons(){
		bb__MyApp game=menu();
		frames(32);
		click(602,38);
		assertEquals(1,bb_.bb__iCadeControls);
		bb_input.chars.add((int)'d');
		frames(2);
		assertEquals(2,game.buttons[5]);
		assertEquals(3,game.gameType);
		bb_input.chars.add((int)'C');
		frames(1);
		assertEquals(0,game.buttons[5]);
		bb_input.chars.add((int)'h');
		frames(3);
		assertEquals(10,game.gameMode);
		assertEquals(3,game.gameType);
	}

	@Test
	void theAccelerometerButtonCalibratesTheTilt(){
		bb__MyApp game=menu();
		// GameTest's reset does not clear these fields, so the test sets them back to zero at its
		// end.
		bb_input.accelX=0.3f;
		bb_input.accelY=-0.2f;
		frames(40);
		assertEquals(0.3f,game.accelXSmooth,0.01f);
		click(24,456);
		assertEquals(0.3f,game.accelXLevel);
		assertEquals(-0.2f,game.accelYLevel);
		frames(40);
		assertEquals(0.0f,game.accelXSmooth,0.01f);
		bb_input.accelX=0.0f;
		bb_input.accelY=0.0f;
	}

	@Test
	void theDeviceSizePicksTheAssetScaleAndAChangeReloadsThem(){
		bb__MyApp game=start(800,600);
		frames(30);
		assertEquals(2,game.retina);
		// The expected widths are 32 times retina: 64 at retina 2 and 128 at retina 4.
		assertEquals(64,game.images[97].frames[0].getWidth());
		bb_graphics.setDevice(1280,1024);
		frames(1);
		assertEquals(1,game.loaderStep);
		frames(30);
		assertEquals(0,game.loaderStep);
		assertEquals(4,game.retina);
		assertEquals(128,game.images[97].frames[0].getWidth());
		game=start(600,400);
		frames(30);
		assertEquals(32,game.images[97].frames[0].getWidth());
	}
}
