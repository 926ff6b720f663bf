// Stand-in for the language runtime's support class: logging, errors, strings and arrays.
package com.RenveRex.karl;

import java.util.regex.Pattern;

class bb_std_lang{
	static final float D2R=(float)(Math.PI/180.0);
	public static void debugLog(String s){
		System.err.println(s);
	}
	// An empty message is the engine's way to end the app.
	public static void error(String s){
		throw new RuntimeException(s);
	}
	public static String[] split(String s,String sep){
		return s.split(Pattern.quote(sep),-1);
	}
	public static String slice(String s,int from){
		if(from<0){
			from=Math.max(0,s.length()+from);
		}
		return s.substring(Math.min(from,s.length()));
	}
	public static int arrayLength(Object[] array){
		return array.length;
	}
}
