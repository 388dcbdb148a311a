/*
 * Round on-screen button. The constructor loads a default icon and active and inactive round
 * backgrounds, scaling each to LiveMode.mIconSize. hover hit-tests a touch point and stores the
 * answer in over. press starts a one-second cooldown, and draw counts that cooldown down once per
 * frame while painting the background and icon. DeleteButton and SendButton reuse the
 * package-visible fields (position, over, cooldown and the timing constants), so draw must keep
 * running each frame for their cooldowns to expire.
 */
package com.fenveza.gmbh.worldvibe.livemode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.fenveza.gmbh.worldvibe.R;

public class Button {
	
	int x,y,w,h;
    Bitmap label;
    boolean active = true;
	boolean over = false;
	float DELETE_BUTTON_TIME = 1.0f;
	int CHANGER_HEIGHT;
	int DELETE_INDICATOR_MAX_SIZE = CHANGER_HEIGHT*3;
	float cooldown = 0;
    LiveMode.SimulationView mSV;
	
	private Bitmap ROUND_BUTTON_ACTIVE;
	private Bitmap ROUND_BUTTON_INACTIVE;
    
    
    Button(String _l, int _x, int _y, int _w, int _h, LiveMode.SimulationView simulationView){
    	mSV = simulationView;
        Bitmap ball = BitmapFactory.decodeResource(mSV.getResources(), R.drawable.ball2);
        label = Bitmap.createScaledBitmap(ball, LiveMode.mIconSize, LiveMode.mIconSize, true);
        x=_x;
        y=_y;
        w=_w;
        h=_h;
        CHANGER_HEIGHT=_h;
    	Bitmap pROUND_BUTTON_ACTIVE 	= BitmapFactory.decodeResource(mSV.getResources(), R.drawable.button_rund_aktiv_3d);
    	ROUND_BUTTON_ACTIVE 	= Bitmap.createScaledBitmap (pROUND_BUTTON_ACTIVE,	
    			LiveMode.mIconSize,
    			LiveMode.mIconSize,
    			true);	
    	Bitmap pROUND_BUTTON_INACTIVE 	= BitmapFactory.decodeResource(mSV.getResources(), R.drawable.button_rund_inaktiv_3d);
    	ROUND_BUTTON_INACTIVE 	= Bitmap.createScaledBitmap (pROUND_BUTTON_INACTIVE,	
    			LiveMode.mIconSize,
    			LiveMode.mIconSize,
    			true);			
    }
    
    /**
     * The hit box extends 10 pixels past every edge, e.g. x=100, w=50 accepts mx from 90 to 160;
     * the result is kept in over for draw and the subclasses' indicators.
     */
    public boolean hover(float mx, float my){
        if (mx>=x-10 && mx<=x+w+10 && my>=y-10 && my<=y+h+10){
            over = true;
        } else {
            over = false;
        }
        return over;
    }
    
    public void activate(){
        active=true;
    }
    
    public void deactivate(){
        active=false;
    }
    
	/**
	 * The cooldown is only restarted once it has run out, so repeated presses while it is running
	 * do not extend it.
	 */
	public void press(){
		if (cooldown <= 0){
			cooldown = 1.0f;
		}
	}
    

    public void draw(Canvas canvas, float frameRate, boolean mousePressed, Affector affector) {

    	// The bitmaps are drawn relative to the button's centre, shifted left by two thirds and up
    	// by a quarter of the icon size.
    	float xoff = LiveMode.mIconSize*2.0f/3.0f;
    	float yoff = LiveMode.mIconSize*1.0f/4.0f;
        // Cooldown is in seconds: each frame subtracts 1/frameRate, so at 30 fps a cooldown of 1.0
        // reaches zero after 30 frames.
        if (cooldown > 0) cooldown -= (1.0f/frameRate);
        // The pressed background needs all four conditions: the touch is over the button, it is
        // held down, the button is active, and the affector is not being dragged.
        if (over&&mousePressed&&active&&!affector.drag){ 
        	canvas.drawBitmap(ROUND_BUTTON_ACTIVE, 	
    				Math.round(x -xoff + w/2), 
    				Math.round(y -yoff + w/2), 
    				null);        	
        } else {    
        	canvas.drawBitmap(ROUND_BUTTON_INACTIVE, 	
    				Math.round(x -xoff + w/2), 
    				Math.round(y -yoff + w/2), 
    				null);  
        } 
    	canvas.drawBitmap(label, 	
				Math.round(x -xoff + w/2), 
				Math.round(y -yoff + h/2), 
				null);       
    }
    
    
}
