/*
 * Two-position slider. Dragging a horizontal "H" knob sets value to minValue or maxValue depending
 * on which half of the travel it is in, and records that end as target. Once the touch is
 * released, update eases the knob toward target each frame.
 */
package com.fenveza.gmbh.worldvibe.livemode;

import android.graphics.Bitmap;

public class FixedSlider extends Slider {
	
	PVector target;
	
	FixedSlider(String _type, float _x, float _y, int _w, int _h, int _sW, int _sH, float _minValue, float _maxValue,
			Bitmap[] _labels, LiveMode.SimulationView simView) {
		super(_type, _x, _y, _w, _h, _sW, _sH, _minValue, _maxValue, _labels, simView);

		target = new PVector(_x - 0.5f*_sW, _y);
	}

	public void update(boolean mousePressed){
		if (type.equals("H") && !mousePressed){
			float d = target.coordX - sliderPos.coordX;
			if (Math.abs(d) > 0.1f){
				// Each call moves a tenth of the remaining gap, e.g. 50 px away gives a 5 px step
				// and then 4.5 px; within 0.1 px it snaps to a copy of target, so sliderPos and
				// target stay separate objects.
				sliderPos.add(new PVector(0.1f*d, 0));
			} else {
				sliderPos = target.get();
			}
		}
	}
	
	@Override
	public float move(float px, float py){
		float x = sliderPos.coordX;
		float y = sliderPos.coordY;
		if (type.equals("H")){
			x += px;
			x = Utils.constrain(x, pos.coordX - sliderWidth*0.5f, pos.coordX + w - sliderWidth*2);
			// The split point is the middle of the clamped travel, so the knob lands on whichever
			// end it is nearer.
			if (x <= pos.coordX + (w - sliderWidth*2)*0.5f){
				value = minValue;
				target.set(pos.coordX - sliderWidth*0.5f, sliderPos.coordY, 0);
			} else {
				value = maxValue;
				target.set(pos.coordX + w - sliderWidth*2, sliderPos.coordY, 0);
			}
		} else {
			y += py;
			y = Utils.constrain(y, pos.coordY, pos.coordY + h - sliderWidth);
			value = Utils.map(y, pos.coordY, pos.coordY + h - sliderHeight, minValue, maxValue);
		}
		sliderPos.set(x, y, 0);
		return value;
	}
	
	public void setTargetValue(Integer v){
		value = minValue;
		if (type.equals("H")){
			target.set(pos.coordX - 0.5f*sliderWidth, sliderPos.coordY, 0);
		} else {
			target.set(pos.coordX, pos.coordY + v*(w - sliderWidth), 0);
		}
	}
}
