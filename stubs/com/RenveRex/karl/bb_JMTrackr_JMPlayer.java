// Stand-in for the music-player module, whose tunes are missing: it keeps the current tune and steps it while playing.
package com.RenveRex.karl;

class bb_JMTrackr_JMPlayer{
	int[] settings=new int[5];
	String tune="";
	int seed=0;
	int tempo=0;
	int playing=0;
	int step=0;
	public bb_JMTrackr_JMPlayer g_new(){
		return this;
	}
	public int m_JM_Init(int a,int b,int c,int d,int e){
		settings=new int[]{a,b,c,d,e};
		return 0;
	}
	public int m_JM_StartTune(String tuneName,int tuneSeed,int tuneTempo){
		tune=tuneName;
		seed=tuneSeed;
		tempo=tuneTempo;
		playing=1;
		step=0;
		return 0;
	}
	public int m_JM_Alive_U(int paused,int musicOn){
		if(playing==1 && paused==0 && musicOn==1){
			step=step+1;
		}
		return 0;
	}
	public int m_JM_Alive_R(){
		return 0;
	}
	public int m_JM_Stop(int mode){
		playing=0;
		return 0;
	}
}
