package com.RenveRex.karl;

class bb_{
	static int bb__DebugMode=0;
	static int bb__HasMusic=1;
	static int bb__iCadeControls=0;
	static int bb__OnScreenControls=1;
	static int bb__AccelerometerControls=1;
	// Story mode plays level image N for level N; image 17 is the story's end.
	static int bb__MaxLevs=16;
	static float bb__rawscrw=640.0f;
	static float bb__rawscrh=480.0f;
	static float bb__jscrw=640.0f;
	static float bb__jscrh=480.0f;
	public static int bbMain(){
		(new bb__MyApp()).g_new();
		return 0;
	}
}
