// Stand-in for the engine's sound object: a loaded sound file from the data folder.
package com.RenveRex.karl;

class bb_audio_Sound{
	String path;
	bb_audio_Sound(String path){
		this.path=path;
	}
}
