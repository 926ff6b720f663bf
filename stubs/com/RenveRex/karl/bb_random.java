// Stand-in for the language runtime's random module: one linear congruential step on the seed per number.
package com.RenveRex.karl;

class bb_random{
	static int bb_random_Seed=1234;
	static float bb_random_Rnd(){
		bb_random_Seed=bb_random_Seed*1664525+1013904223;
		return (float)((bb_random_Seed>>>8)&0xffffff)/16777216.0f;
	}
	public static float bb_random_Rnd2(float low,float high){
		return bb_random_Rnd()*(high-low)+low;
	}
	public static float bb_random_Rnd3(float range){
		return bb_random_Rnd()*range;
	}
}
