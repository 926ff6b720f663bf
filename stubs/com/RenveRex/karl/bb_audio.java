// Stand-in for the engine's audio module and the audio device: it keeps each channel's state and outputs no sound.
package com.RenveRex.karl;

class bb_audio{
	static bb_audio_Sound[] channelSound=new bb_audio_Sound[32];
	static int[] channelPlaying=new int[32];
	static float[] channelRate=new float[32];
	static float[] channelVolume=new float[32];
	static float[] channelPan=new float[32];
	public static bb_audio_Sound bb_audio_LoadSound(String path){
		if(bb_audio.class.getClassLoader().getResource("data/"+path)==null){
			return null;
		}
		return new bb_audio_Sound(path);
	}
	/**
	 * Flags are ignored, so a sound never loops, unlike mojo, where flag 1 loops it.
	 */
	public static int bb_audio_PlaySound(bb_audio_Sound sound,int channel,int flags){
		channelSound[channel]=sound;
		channelPlaying[channel]=sound!=null ? 1 : 0;
		return 0;
	}
	public static int bb_audio_StopChannel(int channel){
		channelPlaying[channel]=0;
		return 0;
	}
	public static int bb_audio_SetChannelRate(int channel,float rate){
		channelRate[channel]=rate;
		return 0;
	}
	public static int bb_audio_SetChannelVolume(int channel,float volume){
		channelVolume[channel]=volume;
		return 0;
	}
	public static int bb_audio_SetChannelPan(int channel,float pan){
		channelPan[channel]=pan;
		return 0;
	}
}
