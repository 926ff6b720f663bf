/*
 * Checks that loading fills the image and sound tables and ends on the menu. Also checks that the
 * word-list loader moves on 2048 bytes per call, so 170 calls reach 348160.
 */
package com.RenveRex.karl;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class StartTest extends GameTest{
	@Test
	void loaderLoadsEveryAssetThenShowsTheMenu(){
		bb__MyApp game=start(640,480);
		assertEquals(1,game.loaderStep);
		frames(30);
		assertEquals(0,game.loaderStep);
		// The stub loaders return null for a missing file, so a non-null entry means each file was
		// found.
		for(int i : new int[]{1,2,3,4,10,80,90,92,93,94,95,96,97,98,99}){
			assertNotNull(game.images[i],"image "+i);
		}
		for(int i : new int[]{1,2,3,4,5,95,98,99}){
			assertNotNull(game.sounds[i],"sound "+i);
		}
		assertEquals(1,game.gameMode);
		assertTrue(text().startsWith("Top10"),text());
	}

	@Test
	void wordListLoaderKeepsEveryBlockOfWords(){
		bb__MyApp game=menu();
		for(int i=0;i<32*5+10;i=i+1){
			game.m_Loader_WordList();
		}
		assertEquals((32*5+10)*2048,game.wordBytePos);
	}
}
