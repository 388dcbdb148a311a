/*
 * Hold-to-confirm send button. press adds held seconds while the button is active and off
 * cooldown. update calls sendAndSave once DELETE_BUTTON_TIME is reached, and release resets the
 * timer and cooldown. Sending only raises the static LiveMode.mFinishSendAndSave flag for other
 * code to act on.
 */
package com.fenveza.gmbh.worldvibe.livemode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.fenveza.gmbh.worldvibe.R;

public class SendButton extends Button {

	float pressTimer = 0.0f;

	SendButton(String _l, int _x, int _y, int _w, int _h, LiveMode.SimulationView simulationView) {
		super(_l, _x, _y, _w, _h, simulationView);
        Bitmap ball 	= BitmapFactory.decodeResource(mSV.getResources(), R.drawable.icon_kurve_uebertragen);
        label	= Bitmap.createScaledBitmap (ball, LiveMode.mIconSize, LiveMode.mIconSize, true);  
	}

	public void update(BezierSpline path){
        if (path.clear){
            active = false;
        } else {
            active = true;
        }
		if (pressTimer >= DELETE_BUTTON_TIME){
			sendAndSave();
			// The cooldown keeps a continued hold from sending again until release.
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
		// Alpha rises linearly with the hold, e.g. 0.5 s of a 1.0 s hold maps to 127.5, which
		// rounds to 128.
		float a = Utils.map(pressTimer, 0, DELETE_BUTTON_TIME, 0, 255);
		if (active && over && mousePressed){
			Paint pc = new Paint();
			pc.setColor(Color.rgb(231, 48, 88));
			pc.setAlpha(Math.round(a));
			canvas.drawCircle(Math.round(x+0.2*CHANGER_HEIGHT), Math.round(y+0.9*CHANGER_HEIGHT), 130-s, pc);
		}
	}
	
	public void release(){
		pressTimer = 0;
		cooldown = 0;
	}
	
    public void sendAndSave(){
    	LiveMode.mFinishSendAndSave=true;
    }
}
