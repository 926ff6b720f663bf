// Stand-in for the engine's input module: the host shell feeds the keys, typed characters and the mouse as touch 0.
package com.RenveRex.karl;

import java.util.ArrayDeque;

class bb_input{
	static int[] keys=new int[512];
	static ArrayDeque<Integer> chars=new ArrayDeque<Integer>();
	static int[] touchDown=new int[10];
	static float[] touchX=new float[10];
	static float[] touchY=new float[10];
	static int mouseHits=0;
	static float accelX=0.0f;
	static float accelY=0.0f;
	public static int bb_input_KeyDown(int key){
		return key>=0 && key<keys.length ? keys[key] : 0;
	}
	public static int bb_input_GetChar(){
		Integer c=chars.poll();
		return c==null ? 0 : c;
	}
	public static int bb_input_EnableKeyboard(){
		return 0;
	}
	public static int bb_input_DisableKeyboard(){
		return 0;
	}
	public static float bb_input_MouseX(){
		return touchX[0];
	}
	public static float bb_input_MouseY(){
		return touchY[0];
	}
	/**
	 * Only button 0 is seen, while mojo also reports the right and middle buttons.
	 */
	public static int bb_input_MouseDown(int button){
		return button==0 ? touchDown[0] : 0;
	}
	public static int bb_input_MouseHit(int button){
		return button==0 ? mouseHits : 0;
	}
	public static int bb_input_TouchDown(int index){
		return touchDown[index];
	}
	public static float bb_input_TouchX(int index){
		return touchX[index];
	}
	public static float bb_input_TouchY(int index){
		return touchY[index];
	}
	/**
	 * Always 0 here, where mojo reads a connected joystick.
	 */
	public static float bb_input_JoyX(int axis,int unit){
		return 0.0f;
	}
	public static float bb_input_JoyY(int axis,int unit){
		return 0.0f;
	}
	public static int bb_input_JoyDown(int button,int unit){
		return 0;
	}
	public static float bb_input_AccelX(){
		return accelX;
	}
	public static float bb_input_AccelY(){
		return accelY;
	}
}
