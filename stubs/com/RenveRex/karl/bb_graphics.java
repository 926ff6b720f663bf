// Stand-in for the engine's graphics module and device: Java2D drawing on an ARGB image of the window's size.
package com.RenveRex.karl;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

/**
 * No call here checks that it runs inside OnRender, which mojo enforces with an error; each call
 * paints onto the device at once.
 */
class bb_graphics{
	static BufferedImage device;
	static Graphics2D canvas;
	static int colour=0xffffff;
	static float alpha=1.0f;
	// The host makes the device, and makes it anew when the window's size changes.
	static void setDevice(int w,int h){
		device=new BufferedImage(w,h,BufferedImage.TYPE_INT_ARGB);
		canvas=device.createGraphics();
		bb_graphics_Cls(0.0f,0.0f,0.0f);
	}
	public static int bb_graphics_DeviceWidth(){
		return device.getWidth();
	}
	public static int bb_graphics_DeviceHeight(){
		return device.getHeight();
	}
	static int channel(float v){
		return Math.max(0,Math.min(255,(int)v));
	}
	public static int bb_graphics_Cls(float r,float g,float b){
		canvas.setComposite(AlphaComposite.Src);
		canvas.setColor(new Color(channel(r),channel(g),channel(b)));
		canvas.fillRect(0,0,device.getWidth(),device.getHeight());
		return 0;
	}
	public static int bb_graphics_SetColor(float r,float g,float b){
		colour=(channel(r)<<16)|(channel(g)<<8)|channel(b);
		return 0;
	}
	public static int bb_graphics_SetAlpha(float a){
		alpha=Math.max(0.0f,Math.min(1.0f,a));
		return 0;
	}
	static void paint(){
		canvas.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,alpha));
		canvas.setColor(new Color(colour));
	}
	public static int bb_graphics_DrawRect(float x,float y,float w,float h){
		paint();
		canvas.fill(new Rectangle2D.Float(x,y,w,h));
		return 0;
	}
	public static int bb_graphics_DrawLine(float x1,float y1,float x2,float y2){
		paint();
		canvas.draw(new Line2D.Float(x1,y1,x2,y2));
		return 0;
	}
	public static int bb_graphics_DrawEllipse(float x,float y,float xr,float yr){
		paint();
		canvas.fill(new Ellipse2D.Float(x-xr,y-yr,xr*2.0f,yr*2.0f));
		return 0;
	}
	public static bb_graphics_Image bb_graphics_LoadImage2(String path,int frameW,int frameH,int frames,int flags){
		try(InputStream in=bb_graphics.class.getClassLoader().getResourceAsStream("data/"+path)){
			if(in==null){
				return null;
			}
			return new bb_graphics_Image(ImageIO.read(in),frameW,frameH,frames,flags);
		}catch(IOException e){
			return null;
		}
	}
	public static int bb_graphics_DrawImage(bb_graphics_Image image,float x,float y,int frame){
		return bb_graphics_DrawImage2(image,x,y,0.0f,1.0f,1.0f,frame);
	}
	public static int bb_graphics_DrawImage2(bb_graphics_Image image,float x,float y,float rot,float sx,float sy,int frame){
		paint();
		AffineTransform at=AffineTransform.getTranslateInstance(x,y);
		at.rotate(Math.toRadians(rot));
		at.scale(sx,sy);
		at.translate(-image.handleX,-image.handleY);
		canvas.drawImage(image.frame(frame,colour),at,null);
		return 0;
	}
	public static int bb_graphics_ReadPixels(int[] pixels,int x,int y,int w,int h,int offset,int pitch){
		device.getRGB(x,y,w,h,pixels,offset,pitch==0 ? w : pitch);
		return 0;
	}
}
