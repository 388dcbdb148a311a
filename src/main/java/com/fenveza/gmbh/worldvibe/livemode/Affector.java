/*
 * Models one ball that moves up and down on a spring toward a rest height and is drawn as a scaled
 * bitmap over an active or inactive round button. The caller calls update each frame and then
 * draw. While the user drags, the caller calls manipulate, which moves rest_posy within limits and
 * sets drag, and then calls release, which sends rest_posy back to the start height. amp is the
 * shift from start mapped onto -1..1 over maxAmp, and BezierSpline reads it in add and modify.
 */
package com.fenveza.gmbh.worldvibe.livemode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.fenveza.gmbh.worldvibe.R;

public class Affector {
	float x, y; //position of the ball
	Bitmap label; //a PNG graphic that will be rendered as the ball
	float size;
	
	float force;
	float acc;
	float vel;
	
	float damp; //damping
	float k; //spring constant
	float rest_posy; // The rest position y values
	
	float maxAmp = 100;
	float amp = 0; 
	
	boolean moving = false;
	
	float MAX_AMPLITUDE;
	
	private Bitmap ROUND_BUTTON_INACTIVE;
	private Bitmap ROUND_BUTTON_ACTIVE;
	
	int mode = 0;
	boolean drag = false;
	
	float start;
	
	LiveMode.SimulationView mSV;
	
	/**
	 * _m becomes size, _k the spring constant, _d the damping and _mode the choice of update
	 * formula; start and rest_posy both begin at _y.
	 */
	Affector(String _l, float _x, float _y, float _m, float _k, float _d, float _maxAmp, int _mode,LiveMode.SimulationView simulationView){
	  
		mSV = simulationView;
		
		Bitmap smallButton = BitmapFactory.decodeResource(mSV.getResources(),  
				R.drawable.ball2);  
		label = Bitmap.createScaledBitmap(smallButton, LiveMode.mIconSize, LiveMode.mIconSize, true);  

	  x = _x;
	  y = _y;
	  rest_posy = _y;
	  start = y;
	  k = _k;
	  damp = _d;
	  size = _m;
	  maxAmp = _maxAmp;
	  mode = _mode;
	  amp = 0;
	  
	  setImages();
	}
	
	public void setMaxAmplitude(float value) {
		// Until this is called MAX_AMPLITUDE is 0, and the level check in manipulate then never
		// scales the lower limit.
		MAX_AMPLITUDE = value;
	}
	
	public void setImages() {
		Bitmap smallButton = BitmapFactory.decodeResource(mSV.getResources(),  
				R.drawable.button_rund_aktiv_3d); 
		ROUND_BUTTON_ACTIVE = Bitmap.createScaledBitmap(smallButton, LiveMode.mIconSize, LiveMode.mIconSize, true);
		
		smallButton = BitmapFactory.decodeResource(mSV.getResources(),
				R.drawable.button_rund_inaktiv_3d);
		ROUND_BUTTON_INACTIVE = Bitmap.createScaledBitmap(smallButton, LiveMode.mIconSize, LiveMode.mIconSize, true);
	}
	
	public void update(float ff){
		if (!drag) {
			// In mode 1 the velocity builds up over frames like a damped spring; in any other mode
			// it is just the distance times damp, e.g. distance 40 and damp 0.5 move the ball 20
			// when ff is 1.
			if (mode == 1) {
			    force = k * (rest_posy - y);
			    vel = (damp * (vel + force));
			} else {
		        force = (rest_posy - y);
		        vel = (force * damp);
			}
		    // ff divides each step, so a larger ff gives smaller moves per call.
		    y += (vel * 1)/ff;
		} else {
			// While dragged, the ball jumps straight to rest_posy, which manipulate keeps moving.
			y = rest_posy;
		}
	    // Within one pixel of start the ball snaps to start and counts as not moving.
	    if (Math.abs(start - y) < 1) {
		    y = start;
		    moving = false;
	    } else {
		    moving = true;
	    }
		amp = Utils.map(start-y, -maxAmp, maxAmp, -1, 1);
	}
	
	public void draw(Canvas canvas){
		
		float xoff = LiveMode.mIconSize*0.5f;
		float yoff = LiveMode.mIconSize*0.5f;
		
		if(drag) {

			canvas.drawBitmap(ROUND_BUTTON_ACTIVE, Math.round(x) - xoff, Math.round(y) - yoff, null);
		} else {

			canvas.drawBitmap(ROUND_BUTTON_INACTIVE, Math.round(x) - xoff, Math.round(y) - yoff, null);
		} 
		// The label is drawn after the button so it sits on top, and both are centred on (x, y) by
		// subtracting half the icon size.
		canvas.drawBitmap(label, Math.round(x) - xoff, Math.round(y) - yoff, null);
	}
	
	public void release() {
		drag = false;
		// With rest_posy back at start, the next update calls pull the ball home.
		rest_posy = start;
	}
	
	public void manipulate(float v, BezierSpline path) {
		// A move larger than 180 in one call is ignored completely, including the drag flag.
		if (!(Math.abs(v) > 180)) {
	      rest_posy += v;
	      
		  float min = maxAmp;
		  // The limit below start, start+maxAmp, is shrunk by levelValue mapped from
		  // 0..MAX_AMPLITUDE onto 0..1, so a low path level allows less travel downward, while the
		  // limit above start stays at start-maxAmp.
		  if (path.levelValue < MAX_AMPLITUDE) {
			  min *= Utils.map(path.levelValue, 0,MAX_AMPLITUDE, 0,1);
		  }
	      min += start;
		  rest_posy = Utils.constrain(rest_posy, start-maxAmp, min); 
		  drag = true;
		}
	}
}
