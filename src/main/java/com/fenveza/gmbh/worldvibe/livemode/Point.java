/*
 * A PVector whose y coordinate animates toward a target and which carries two perpendicular
 * normals. update moves y 15% of the way to target per call. calculateNormals builds the normals
 * from a direction, and setNormalMagnitude rescales them. Points sort by x.
 */
package com.fenveza.gmbh.worldvibe.livemode;

public class Point extends PVector implements Comparable<Point>{

	float target = 0;
	boolean resetting = false;
	float normalMag = 1;
	PVector normal1 = new PVector();
	PVector normal2 = new PVector();
	
	Point(float _x, float _y){
		super(_x, _y);
	}
	
	Point(float _x, float _y, float z){
		super(_x, _y, z);
	}
	
	public void setNormals(PVector n1, PVector n2){
		normal1 = n1;
		normal2 = n2;
	}
	
	public void setTarget(float ty){
		target = ty;
	}
	
	public void update(){
		float d = target - this.coordY;
		// A gap of 10 px moves y by 1.5 px; within 1 px y snaps to target, and a pending reset
		// zeroes z.
		if (Math.abs(d) >= 1){
			this.coordY += 0.15f * d;
		} else {
			this.coordY = target;
			if (resetting) this.coordZ = 0;
			resetting = false;
		}

	}
	
	public void calculateNormals(PVector dir){
		// The test is true only for positive dir.x, so which perpendicular becomes normal1 depends
		// on the sign of dir's x component.
		if (-dir.coordX < dir.coordX){
			normal1 = new Point(dir.coordY,-dir.coordX);
			normal2 = new Point(-dir.coordY,dir.coordX);
		} else {
			normal1 = new Point(-dir.coordY,dir.coordX);
			normal2 = new Point(dir.coordY,-dir.coordX);
		}
		normal1.normalize();
		normal2.normalize();
	}
	
	public void setNormalMagnitude(float mag){
		normalMag = mag;
		normal1.normalize();
		normal2.normalize();
		normal1.mult(normalMag);
		normal2.mult(normalMag);
	}
	
	public int compareX(float i){
		return  i > this.coordX ? 1 : i < this.coordX ? -1 : 0;
	}

	@Override
	public int compareTo(Point another) {
		Float thisFloat = this.coordX;
		Float compareFloat = another.coordX;
		return thisFloat.compareTo(compareFloat);
	}
}
