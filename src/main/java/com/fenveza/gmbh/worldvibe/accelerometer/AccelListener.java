/*
 * Callback interface through which implementers receive a shake event with a float force.
 */
package com.fenveza.gmbh.worldvibe.accelerometer;

public interface AccelListener {
	public void onShake(float force);	
}
