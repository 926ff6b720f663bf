/*
 * Checks the saved state: the defaults when there is no file, a round trip of settings, badges and
 * score tables, and a reset of any section whose checksum no longer matches.
 */
package com.RenveRex.karl;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import org.junit.jupiter.api.Test;

class StateTest extends GameTest{
	@Test
	void aMissingStateFileLeavesTheDefaults(){
		// There is no state file, so LoadState gives an empty string.
		bb__MyApp game=start(640,480);
		assertEquals(1,game.settings[5]);
		assertEquals(64,game.settings[10]);
		assertEquals(64,game.settings[11]);
		assertEquals(10,game.settings[12]);
	}

	@Test
	void aSavedLineLoadsBackIntoTheSameSettingsBadgesAndTables(){
		bb__MyApp game=start(640,480);
		game.settings[5]=3;
		game.settings[10]=100;
		game.badges[33]=true;
		game.badges[255]=true;
		game.highScores[25]=777;
		game.highScores[59]=555;
		game.m_Save();
		bb__MyApp loaded=start(640,480);
		assertArrayEquals(game.settings,loaded.settings);
		assertArrayEquals(game.badges,loaded.badges);
		assertArrayEquals(game.highScores,loaded.highScores);
	}

	@Test
	void aSectionWithAWrongChecksumIsReset() throws Exception{
		bb__MyApp game=start(640,480);
		game.settings[5]=3;
		game.settings[12]=20;
		game.badges[3]=true;
		game.highScores[1]=10;
		game.highScores[11]=20;
		game.m_Save();
		// The -1 limit keeps trailing empty fields, so the rejoined line has the same number of
		// fields.
		String[] f=Files.readString(state.toPath()).split("\\|",-1);
		// Three fields are overwritten. The asserts expect the settings, the badges and the second
		// table to go back to their defaults while the first table survives.
		f[25]="1";
		f[34]="7";
		f[56]="1";
		Files.writeString(state.toPath(),String.join("|",f));
		bb__MyApp loaded=start(640,480);
		assertEquals(1,loaded.settings[5],"settings reset to sound mode 1");
		assertEquals(10,loaded.settings[12]);
		assertFalse(loaded.badges[3]);
		assertEquals(10,loaded.highScores[1],"the first table is intact");
		assertEquals(0,loaded.highScores[11]);
	}
}
