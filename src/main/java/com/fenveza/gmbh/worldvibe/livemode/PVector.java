/*
 * Mutable float vector whose arithmetic methods change it in place and return nothing; get() is
 * the way to take an independent copy before modifying.
 */
package com.fenveza.gmbh.worldvibe.livemode;

public class PVector {
	public float coordX,coordY,coordZ;
	
	PVector(float a, float b, float c){
		coordX = a;
		coordY = b;
		coordZ = c;
	}
	
	PVector(float a, float b){
		coordX = a;
		coordY = b;
		coordZ = 0;
	}
	
	PVector(){
		coordX = 0;
		coordY = 0;
		coordZ = 0;
	}
	
	/**
	 * Divides each component by the Euclidean length, e.g. (3,4,0) becomes (0.6,0.8,0).
	 */
	public void normalize(){
		float len  = (float) Math.sqrt(coordX*coordX + coordY*coordY + coordZ*coordZ);
		coordX /= len;
		coordY /= len;
		coordZ /= len;	
	}
	
	public void mult(float amp){
		coordX = coordX*amp;
		coordY = coordY*amp;
		coordZ = coordZ*amp;	
	}
	
	public void sub(PVector v){
		coordX = coordX - v.coordX;
		coordY = coordY - v.coordY;	
		coordZ = coordZ - v.coordZ;
	}
	
	public void add(PVector v){
		coordX = coordX + v.coordX;
		coordY = coordY + v.coordY;
		coordZ = coordZ + v.coordZ;
	}
	
	public PVector get(){
		return new PVector(coordX, coordY, coordZ);
	}
	
	public void set(float a, float b, float c){
		coordX = a;
		coordY = b;
		coordZ = c;
	}
	
}
