// Stand-in for the engine's image object: the frames cut from one image file, their handle, and tinted copies.
package com.RenveRex.karl;

import java.awt.image.BufferedImage;
import java.util.HashMap;

class bb_graphics_Image{
	BufferedImage[] frames;
	float handleX=0.0f;
	float handleY=0.0f;
	HashMap<Long,BufferedImage> tinted=new HashMap<Long,BufferedImage>();
	bb_graphics_Image(BufferedImage source,int frameW,int frameH,int count,int flags){
		frames=new BufferedImage[count];
		int x=0;
		int y=0;
		for(int i=0;i<count;i=i+1){
			if(x+frameW>source.getWidth()){
				x=0;
				y=y+frameH;
			}
			frames[i]=source.getSubimage(x,y,frameW,frameH);
			x=x+frameW;
		}
		if((flags&1)!=0){
			handleX=frameW/2.0f;
			handleY=frameH/2.0f;
		}
	}
	// The frame with each channel multiplied by colour/255; a small cache keeps the copies per colour.
	BufferedImage frame(int frame,int rgb){
		if(rgb==0xffffff){
			return frames[frame];
		}
		long key=((long)frame<<24)|rgb;
		BufferedImage tint=tinted.get(key);
		if(tint==null){
			if(tinted.size()>512){
				tinted.clear();
			}
			BufferedImage src=frames[frame];
			int w=src.getWidth();
			int h=src.getHeight();
			int[] px=src.getRGB(0,0,w,h,null,0,w);
			for(int i=0;i<px.length;i=i+1){
				int p=px[i];
				int r=((p>>16)&255)*((rgb>>16)&255)/255;
				int g=((p>>8)&255)*((rgb>>8)&255)/255;
				int b=(p&255)*(rgb&255)/255;
				px[i]=(p&0xff000000)|(r<<16)|(g<<8)|b;
			}
			tint=new BufferedImage(w,h,BufferedImage.TYPE_INT_ARGB);
			tint.setRGB(0,0,w,h,px,0,w);
			tinted.put(key,tint);
		}
		return tint;
	}
}
