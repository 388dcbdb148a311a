/*
 * Draggable knob on a rail, horizontal when type is "H" and vertical otherwise. The constructor
 * scales the rail pieces to sliderHeight and the knob backgrounds to LiveMode.mIconSize, copies
 * the labels, and places the knob at the left end. isOverButton sets over for draw. move turns a
 * drag delta into a value between minValue and maxValue. draw and drawLabel paint the rail, the
 * knob and the label chosen by value.
 */
package com.fenveza.gmbh.worldvibe.livemode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.fenveza.gmbh.worldvibe.R;

import java.util.ArrayList;

public class Slider {

	//Item vars
	PVector pos;
	PVector sliderPos;
	String type;
	int w,h;
	int sliderWidth,sliderHeight;
	float minValue,maxValue;
	int imageSize;
	ArrayList<Bitmap> labels;
	
    private LiveMode.SimulationView mSV;
	
	//Functional vars
    float value = 0;
    private float startDiff = 0;
	boolean over	= false;
	/**
	 * When set, draw and drawLabel shift the knob sideways by
	 * value*MAX_VIB*sin(1.1*frameCount*value), so a value of 0 gives no shake.
	 */
	boolean vibrate = false;
	float MAX_VIB = 5.0f;
	
	private Bitmap ROUND_BUTTON_ACTIVE;
	private Bitmap ROUND_BUTTON_INACTIVE;
	private Bitmap SLIDER_RAIL;
	private Bitmap SLIDER_LEFT;
	private Bitmap SLIDER_RIGHT;
	
	Slider(String _type, float _x, float _y, int _w, int _h, int _sW, int _sH, float _minValue, float _maxValue, Bitmap[] _labels, LiveMode.SimulationView simView){
        labels = new ArrayList<Bitmap>();
		mSV = simView;
        type = _type;
        pos = new PVector(_x, _y);
        sliderPos = pos.get();
        w=_w;
        h=_h;
        sliderWidth=_sW;
        sliderHeight=_sH;
        minValue = _minValue;
        maxValue = _maxValue;
    	imageSize=sliderHeight;
		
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
    	Bitmap pSLIDER_RAIL 	= BitmapFactory.decodeResource(mSV.getResources(), R.drawable.schiene_mitte);
    	SLIDER_RAIL 	= Bitmap.createScaledBitmap (pSLIDER_RAIL,	
    			(int)(w-1.5f*sliderHeight),
    			Math.round(sliderHeight),
    			true);	
    	Bitmap pSLIDER_LEFT 	= BitmapFactory.decodeResource(mSV.getResources(), R.drawable.schiene_links);
    	SLIDER_LEFT 	= Bitmap.createScaledBitmap (pSLIDER_LEFT,	
    			Math.round(sliderHeight/2),
    			Math.round(sliderHeight),
    			true);	
    	Bitmap pSLIDER_RIGHT 	= BitmapFactory.decodeResource(mSV.getResources(), R.drawable.schiene_rechts);
    	SLIDER_RIGHT 	= Bitmap.createScaledBitmap (pSLIDER_RIGHT,	
    			Math.round(sliderHeight/2),
    			Math.round(sliderHeight),
    			true);	
        
    	for (int i=0; i<_labels.length;i++){
            labels.add(_labels[i]);
        }
    	
        startDiff = pos.coordX;
    	// The knob starts half a knob width left of pos.coordX, the same lower bound that move
    	// clamps to.
    	sliderPos.set(pos.coordX - 0.5f*sliderWidth, sliderPos.coordY, 0);
    }
    
    public boolean isOverSlider(float px, float py){
        return px>pos.coordX && px<pos.coordX+w && py>pos.coordY && py<pos.coordY+h;
    }
    
    /**
     * The hit area reaches 1.5 knob widths left of sliderPos but only one knob width to the right.
     */
    public boolean isOverButton(float px, float py){
        if (px>sliderPos.coordX-1.5f*sliderWidth && px<sliderPos.coordX+sliderWidth && py>sliderPos.coordY && py<sliderPos.coordY+sliderHeight){
            over = true;
        } else {
            over = false;
        }
        return over;
    }
    
    /**
     * v is used directly as a 0..1 fraction of the travel and stored as value, e.g. w=400,
     * sliderWidth=40, v=0.5 puts the knob at pos.x+180.
     */
    public void set(float v){
        value = v;
        if (type.equals("H")){
        	sliderPos.set(pos.coordX + (w-1.0f*sliderWidth)*v, sliderPos.coordY, 0);
        } else {
        	sliderPos.set(sliderPos.coordX, pos.coordY + (h-sliderHeight)*v, 0);
        } 
    }
    
    public float move(float px, float py){
        float x = sliderPos.coordX;
        float y = sliderPos.coordY;
        if (type.equals("H")){
            x += px;
            // The horizontal range is pos.x-0.5*sliderWidth to pos.x+w-2*sliderWidth, mapped
            // linearly onto minValue..maxValue; e.g. pos.x=0, w=400, sliderWidth=40 and a 0..1
            // range give -20..320, so x=150 yields 0.5.
            x = Utils.constrain(x, pos.coordX-sliderWidth*0.5f, pos.coordX+w-sliderWidth*2);
            value = Utils.map(x, pos.coordX-sliderWidth*0.5f, pos.coordX+w-sliderWidth*2, minValue, maxValue);
        } else {
            y += py;
            y = Utils.constrain(y, pos.coordY, pos.coordY+h-sliderHeight);
            value = Utils.map(y, pos.coordY, pos.coordY+h-sliderHeight, minValue, maxValue);
        }
        // A horizontal jump of more than 20 px is cut to 70% of its length, so the knob lags a
        // fast drag, while value was already taken from the full jump.
        if (Math.abs(sliderPos.coordX - x) > 20){
        	x = sliderPos.coordX - (sliderPos.coordX-x)*0.7f;
        }
        sliderPos.set(x, y, 0);
        return value;
    }
    
    public float getValue(){
        return value;
    }
    
    

    public void draw(Canvas canvas, float frameCount, boolean mousePressed, Affector affector) {

        
    	// The caps and rail abut: e.g. sliderHeight=40 and w=400 put the left cap at 10, the
    	// 340-wide rail at 30 and the right cap at 370.
    	canvas.drawBitmap(SLIDER_LEFT, 	
				(float) Math.floor(pos.coordX+0.25f*sliderHeight), 
				Math.round(pos.coordY+sliderHeight/4), 
				null);
    	canvas.drawBitmap(SLIDER_RAIL, 	
				(float) Math.floor(pos.coordX+0.75f * sliderHeight), 
				Math.round(pos.coordY+sliderHeight/4), 
				null);
    	canvas.drawBitmap(SLIDER_RIGHT, 	
				(float) Math.floor(pos.coordX+w-sliderHeight*3/4), 
				Math.round(pos.coordY+sliderHeight/4), 
				null);
    	
        if (over&&mousePressed&&!affector.drag){ 
        	canvas.drawBitmap(ROUND_BUTTON_ACTIVE, 	
    				Math.round(sliderPos.coordX + sliderWidth/2), 
    				Math.round(sliderPos.coordY), 
    				null);        	
        } else {          
        	float x = sliderPos.coordX;
        	if (vibrate){
        		float vib = (float)(value*MAX_VIB*Math.sin(1.1f*frameCount*value));
        		x += vib;
        	}
        	canvas.drawBitmap(ROUND_BUTTON_INACTIVE, 	
    				Math.round(sliderWidth/2 + x), 
    				Math.round(sliderPos.coordY), 
    				null);  
        } 
    }
    
    public void drawLabel(Canvas canvas, float frameCount){
        // With three or more labels the index is ceil(value*(n-1)), e.g. value 0.4 with 4 labels
        // gives 2, so value must stay within 0..1 here; two labels round value and cap it at 1,
        // and a single label always uses index 0.
        int i = (int)Math.ceil(value*(labels.size()-1));
        if (labels.size()==2){
            i = Math.round(value);
            if (i>1){
                i=1;
            }
        } if (labels.size()==1){
            i=0;
        }
    	if (!vibrate){
        	canvas.drawBitmap(labels.get(i), 	
    				Math.round(sliderPos.coordX + sliderWidth/2), 
    				Math.round(sliderPos.coordY), 
    				null);  

    	} else {
    		float vib = (float)(value*MAX_VIB*Math.sin(1.1f*frameCount*value));
        	canvas.drawBitmap(labels.get(i), 	
    				Math.round(sliderPos.coordX + sliderWidth/2+vib), 
    				Math.round(sliderPos.coordY), 
    				null);  
    	}
    }
    
    
}
