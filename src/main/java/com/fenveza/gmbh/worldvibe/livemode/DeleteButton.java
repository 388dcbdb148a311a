/*
 * Hold-to-confirm button that clears a BezierSpline. press adds held seconds to pressTimer, and
 * update resets the path once the timer reaches DELETE_BUTTON_TIME. release zeroes both the timer
 * and the cooldown, and drawIndicator fades in a red circle as the hold goes on.
 */
package com.fenveza.gmbh.worldvibe.livemode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.fenveza.gmbh.worldvibe.R;

public class DeleteButton extends Button {

	float pressTimer = 0.0f;
	
	DeleteButton(String _l, int _x, int _y, int _w, int _h, LiveMode.SimulationView simulationView) {
		super(_l, _x, _y, _w, _h, simulationView);
        CHANGER_HEIGHT=_h;
        Bitmap ball 	= BitmapFactory.decodeResource(mSV.getResources(), R.drawable.icon_kurve_loeschen_3d);
        label	= Bitmap.createScaledBitmap (ball, LiveMode.mIconSize, LiveMode.mIconSize, true);  
	}

	/**
	 * Active follows whether the path has content, and press ignores the button while it is
	 * inactive, so an empty path cannot be held down.
	 */
	public void update(float frameRate, BezierSpline path){
        if (path.clear){
            active = false;
        } else {
            active = true;
        }
		if (pressTimer >= DELETE_BUTTON_TIME){
			path.reset();
			// Arming the cooldown stops press from adding time until release, so one long hold
			// deletes only once.
			cooldown = 1.0f;
			pressTimer = 0;
		}
	}
	

	public void press(float frameRate){
		if (cooldown <= 0 && active){
			pressTimer += (1.0f/frameRate);
		}
	}
	
	public void drawIndicator(Canvas canvas, boolean mousePressed){
		float s = Utils.map(pressTimer, 0, DELETE_BUTTON_TIME, DELETE_INDICATOR_MAX_SIZE, w);
		float a = Utils.map(pressTimer, 0, DELETE_BUTTON_TIME, 0, 255);
		if (active && over && mousePressed){
			Paint pc = new Paint();
			pc.setColor(Color.rgb(231, 48, 88));
			pc.setAlpha(Math.round(a));
			canvas.drawCircle(Math.round(x+0.25*CHANGER_HEIGHT), Math.round(y+0.85*CHANGER_HEIGHT), 100-s, pc);
		}
	}
	
	public void release(){
		pressTimer = 0;
		cooldown = 0;
	}
    
    
}
