// Stand-in for the target's app shell: a Swing window that shows the device, feeds input and runs the app's frames.
package com.RenveRex.karl;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class MonkeyGame{
	static bb_app_App app;
	static Timer timer;
	static WindowAdapter windowEvents=new WindowAdapter(){
		@Override
		public void windowIconified(WindowEvent e){
			app.m_OnSuspend();
		}
		@Override
		public void windowDeiconified(WindowEvent e){
			app.m_OnResume();
		}
		@Override
		public void windowClosing(WindowEvent e){
			app.m_OnSuspend();
			System.exit(0);
		}
	};
	// Makes the device, creates the game and runs its OnCreate; no window is needed.
	static void start(int w,int h){
		bb_graphics.setDevice(w,h);
		bb_.bbMain();
		app.m_OnCreate();
	}
	// One frame: update, then render from white at full alpha, then the hit counts are cleared.
	static void frame(){
		app.m_OnUpdate();
		bb_graphics.bb_graphics_SetColor(255.0f,255.0f,255.0f);
		bb_graphics.bb_graphics_SetAlpha(1.0f);
		app.m_OnRender();
		bb_input.mouseHits=0;
	}
	static int engineKey(int code){
		if(code==KeyEvent.VK_ENTER){
			return 13;
		}
		if(code==KeyEvent.VK_DELETE){
			return 46;
		}
		return code;
	}
	static void touch(MouseEvent e){
		bb_input.touchX[0]=e.getX();
		bb_input.touchY[0]=e.getY();
	}
	static void open(int w,int h){
		start(w,h);
		JFrame window=new JFrame("Karl");
		JPanel view=new JPanel(){
			@Override
			protected void paintComponent(Graphics g){
				g.drawImage(bb_graphics.device,0,0,null);
			}
		};
		view.setPreferredSize(new Dimension(w,h));
		view.setFocusable(true);
		view.addKeyListener(new KeyAdapter(){
			@Override
			public void keyPressed(KeyEvent e){
				int key=engineKey(e.getKeyCode());
				if(key<bb_input.keys.length){
					bb_input.keys[key]=1;
				}
			}
			@Override
			public void keyReleased(KeyEvent e){
				int key=engineKey(e.getKeyCode());
				if(key<bb_input.keys.length){
					bb_input.keys[key]=0;
				}
			}
			@Override
			public void keyTyped(KeyEvent e){
				bb_input.chars.add((int)e.getKeyChar());
			}
		});
		MouseAdapter mouse=new MouseAdapter(){
			@Override
			public void mousePressed(MouseEvent e){
				touch(e);
				if(SwingUtilities.isLeftMouseButton(e)){
					bb_input.touchDown[0]=1;
					bb_input.mouseHits=bb_input.mouseHits+1;
				}
			}
			@Override
			public void mouseReleased(MouseEvent e){
				touch(e);
				if(SwingUtilities.isLeftMouseButton(e)){
					bb_input.touchDown[0]=0;
				}
			}
			@Override
			public void mouseMoved(MouseEvent e){
				touch(e);
			}
			@Override
			public void mouseDragged(MouseEvent e){
				touch(e);
			}
		};
		view.addMouseListener(mouse);
		view.addMouseMotionListener(mouse);
		window.addWindowListener(windowEvents);
		window.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		window.setResizable(false);
		window.add(view);
		window.pack();
		window.setVisible(true);
		view.requestFocusInWindow();
		timer=new Timer(1000/bb_app.updateRate,e->{
			try{
				frame();
			}catch(RuntimeException ex){
				if("".equals(ex.getMessage())){
					app.m_OnSuspend();
					System.exit(0);
				}
				System.err.println("Monkey Runtime Error : "+ex.getMessage());
				System.exit(1);
			}
			view.repaint();
		});
		timer.start();
	}
	public static void main(String[] args){
		int w=640;
		int h=480;
		if(args.length>1){
			w=Integer.parseInt(args[0]);
			h=Integer.parseInt(args[1]);
		}
		final int width=w;
		final int height=h;
		SwingUtilities.invokeLater(()->open(width,height));
	}
}
