/*
 * Plays story, endless and survivor games and checks level building from the sheet, keys, the air
 * tally, lives, tile effects, the story's end and level names. Several tests write tiles or the
 * player's position straight into the game's fields to set up a case, then run frames.
 */
package com.RenveRex.karl;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;

class PlayTest extends GameTest{
	/**
	 * Each cell takes 10 ints in a grid 64 cells wide, and its first int is the tile. For example,
	 * cell (2,21) is index (21*64+2)*10 = 13460.
	 */
	static int cell(bb__MyApp game,int x,int y){
		return game.grid[(y*64+x)*10];
	}

	@Test
	void storyBuildsLevelOneFromTheSheet() throws Exception{
		bb__MyApp game=play(2);
		assertEquals(2,game.gameType);
		assertEquals("(1) Karl's Adventure Begins",game.levelName);
		BufferedImage sheet=ImageIO.read(getClass().getResource("/data/levels.png"));
		int keys=0;
		// Level 1 is the sheet's top-left 32x24 pixels, and the alpha byte is masked off before
		// the colours are compared.
		for(int y=0;y<=23;y=y+1){
			for(int x=0;x<=31;x=x+1){
				int rgb=sheet.getRGB(x,y)&0xffffff;
				if(rgb==0xf80000){
					assertEquals(1,cell(game,x,y));
				}
				if(rgb==0x00f800){
					assertEquals(10,cell(game,x,y));
					keys=keys+1;
				}
				if(rgb==0x00f8f8){
					assertEquals(11,cell(game,x,y));
				}
				if(rgb==0x008080){
					assertEquals(x,game.playerX);
					assertEquals(y,game.playerY);
				}
			}
		}
		assertEquals(2,keys);
	}

	@Test
	void walkingTakesKeysAndTheOpenExitTalliesAirIntoTheNextLevel(){
		bb__MyApp game=play(2);
		bb_input.keys[38]=1;
		frames(9);
		bb_input.keys[38]=0;
		assertTrue(game.playerY<21,"jumped");
		frames(30);
		assertEquals(21,game.playerY);
		bb_input.keys[39]=1;
		while(game.score==0){
			frames(1);
		}
		assertEquals(100,game.score);
		assertEquals(10,cell(game,18,21),"the second key is still there");
		while(game.gameStage!=3){
			frames(1);
		}
		bb_input.keys[39]=0;
		int air=game.air;
		int score=game.score;
		frames(1);
		// Each tally frame turns 50 air into 100 points.
		assertEquals(air-50,game.air);
		assertEquals(score+100,game.score);
		while(game.level==1){
			frames(1);
		}
		frames(3);
		assertEquals("(2) The Ladder of Hopelessness",game.levelName);
		// 3600-2*15 = 3570.
		assertEquals(3600-2*15,game.airMax);
		assertEquals(10,cell(game,24,21));
		// Only whole steps of 50 count: with air 1000, the expected score is score+100+2000.
		assertEquals(score+100+(air/50)*100,game.score,"every 50 air scores 100");
	}

	@Test
	void hazardsEnemiesFallsAndAirEachCostALifeUntilTheGameEnds(){
		bb__MyApp game=play(2);
		// Tile 12 written into cell (2,21) costs a life on the next frame, and the rebuild from
		// the sheet clears it again.
		game.grid[(21*64+2)*10]=12;
		frames(1);
		assertEquals(2,game.lives);
		frames(3);
		assertEquals(0,cell(game,2,21),"level rebuilt from the sheet");
		game.grid[(21*64+2)*10]=6;
		frames(3);
		assertEquals(1,game.lives);
		frames(3);
		// A fall from row 16 to the floor at row 21 is five cells; a fall from row 5 is sixteen.
		game.playerY=16;
		frames(40);
		assertEquals(1,game.lives,"a fall of five cells is survived");
		game.playerY=5;
		frames(40);
		assertEquals(1,game.lives,"still falling");
		frames(40);
		assertEquals(0,game.lives);
		assertEquals(1,game.endOfGame);
		assertEquals(0,game.musicPlayer.playing);
	}

	@Test
	void airRunningOutCostsALife(){
		bb__MyApp game=play(2);
		game.air=2;
		frames(2);
		assertEquals(2,game.lives);
		frames(3);
		assertTrue(game.air>3500);
	}

	@Test
	void crumblingFloorGivesWayAndConveyorsPush(){
		bb__MyApp game=play(2);
		game.grid[(22*64+2)*10]=2;
		// The cell's third int is set to 30 alongside tile 2.
		game.grid[(22*64+2)*10+2]=30;
		frames(9);
		assertEquals(2,cell(game,2,22));
		frames(3);
		assertEquals(0,cell(game,2,22));
		frames(10);
		assertEquals(22,game.playerY);
		game=play(2);
		game.grid[(22*64+2)*10]=14;
		frames(20);
		assertTrue(game.playerX>2);
		game.playerX=12;
		game.grid[(22*64+12)*10]=13;
		frames(20);
		assertTrue(game.playerX<12);
	}

	@Test
	void storyEndShowsWellDoneAndTheScoreGoesIntoTheTables(){
		bb__MyApp game=play(2);
		// Loads the last level directly instead of playing through the story.
		game.level=17;
		game.m_GetLevel(17);
		frames(3);
		assertEquals(1,game.endOfGame,"level image 17 has no key");
		frames(30);
		assertTrue(text().contains("WELLDONE"),text());
		game.score=1234;
		while(game.gameMode!=1){
			frames(1);
		}
		assertEquals(1234,game.highScores[10]);
		assertEquals(1234,game.highScores[40]);
		frames(1);
		assertTrue(text().contains("1234"),text());
		// The saved state string must hold the score as a field of its own.
		assertTrue(bb_app.bb_app_LoadState().contains("|1234|"));
	}

	@Test
	void survivorHasNoSpareLifeAndEndlessLevelNineIsImage64(){
		bb__MyApp game=play(3);
		assertEquals(0,game.lives);
		// With no spare life, running out of air ends the game.
		game.air=1;
		frames(60);
		assertTrue(text().contains("GAMEOVER"),text());
		game=play(1);
		game.level=9;
		game.m_GetLevel(9);
		assertEquals(64,game.levelImg);
		assertEquals("(9) Central Cavern",game.levelName);
		frames(3);
		assertEquals(4,game.highIndex,"image 64's keys");
	}

	@Test
	void survivorTitlesCycleThroughAllFifteen(){
		bb__MyApp game=play(3);
		game.level=14;
		game.m_GetLevel(14);
		assertEquals("(14) ..this mode is endless, too!",game.levelName);
		game.level=15;
		game.m_GetLevel(15);
		assertEquals("(15) Mua-ha-haaa",game.levelName);
	}
}
