// Stand-in for the engine's app module: time, update rate and the saved state string.
package com.RenveRex.karl;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

class bb_app{
	static long startMs=System.currentTimeMillis();
	static int updateRate=60;
	public static int bb_app_Millisecs(){
		return (int)(System.currentTimeMillis()-startMs);
	}
	public static int bb_app_SetUpdateRate(int hertz){
		updateRate=hertz;
		if(MonkeyGame.timer!=null){
			MonkeyGame.timer.setDelay(1000/hertz);
		}
		return 0;
	}
	/**
	 * State goes to the file that the monkey.state property names, not to the target's own save
	 * store.
	 */
	static Path statePath(){
		return Path.of(System.getProperty("monkey.state",".monkeystate"));
	}
	public static String bb_app_LoadState(){
		try{
			return Files.readString(statePath(),StandardCharsets.UTF_8);
		}catch(IOException e){
			return "";
		}
	}
	public static int bb_app_SaveState(String state){
		try{
			Files.writeString(statePath(),state,StandardCharsets.UTF_8);
		}catch(IOException e){
			bb_std_lang.debugLog("SaveState failed: "+e.getMessage());
		}
		return 0;
	}
}
