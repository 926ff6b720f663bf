// Stand-in for the engine's app class: the game extends it, and the host shell runs the app it registers.
package com.RenveRex.karl;

class bb_app_App{
	public bb_app_App g_new(){
		MonkeyGame.app=this;
		return this;
	}
	public int m_OnCreate(){
		return 0;
	}
	public int m_OnUpdate(){
		return 0;
	}
	public int m_OnRender(){
		return 0;
	}
	public int m_OnSuspend(){
		return 0;
	}
	public int m_OnResume(){
		return 0;
	}
}
