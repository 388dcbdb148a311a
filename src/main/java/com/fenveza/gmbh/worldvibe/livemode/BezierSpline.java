/*
 * Holds a list of Points along a horizontal path, draws it as a thick outline, and turns it into
 * vibration levels. Points come from an Affector over time, from PVector lists, or as copies made
 * by fillUp. Each point keeps coordZ as a signed amplitude and coordY as the screen height derived
 * from it. setParameters must be called before drawing or sampling, because it supplies the
 * resolution, scale, thickness and view size. calculateX places every stored x on screen, and
 * levelValue is a base level from 0 to 1 to which coordZ*MAX_AMPLITUDE is added.
 */
package com.fenveza.gmbh.worldvibe.livemode;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Random;

public class BezierSpline {
	public ArrayList<Point> points = new ArrayList<Point>();
	private float PATH_RESOLUTION;
	private float GRAPHIC_AMPLITUDE;
	public int level;
	int amplitude;
	private Paint mPointsColor;
	private float PATH_THICKNESS_MAX;
	private float PATH_THICKNESS_MIN;
	float levelValue = 0;
	float startX = 0;
	int radius = 10;
	Random randomValue;
	private Affector affector; 
	/**
	 * While true, calculateX does not wrap x and getValueAt reads the affector directly instead of
	 * the points.
	 */
	boolean clear = true;
	boolean deleting = false;
	private float MAX_AMPLITUDE;
	/**
	 * Time of the last sample in elapsedRealtime milliseconds; 0 means there is none yet, which
	 * makes add(Affector) record startX.
	 */
	long lastSave = 0;
	private int width;
	private int height;
	private float path_offset;
	
	BezierSpline(int _amp, int _l){
		amplitude = _amp;
		level = _l;
		mPointsColor = new Paint();
		mPointsColor.setColor(Color.rgb(231, 48, 88));
		mPointsColor.setStrokeWidth(5);
		mPointsColor.setStyle(Paint.Style.STROKE);
		mPointsColor.setPathEffect(new CornerPathEffect(2));
		
		randomValue = new Random(123L);
	}

	BezierSpline(ArrayList<Point> _p){
		points = _p;
		mPointsColor = new Paint();
		mPointsColor.setColor(Color.rgb(231, 48, 88));
		mPointsColor.setStrokeWidth(5);
		mPointsColor.setStyle(Paint.Style.STROKE);
		mPointsColor.setPathEffect(new CornerPathEffect(2));
		
		randomValue = new Random(123L);
	}

	public void setPathOffset(float po) {
		this.path_offset = po;
	}
	
	public float getPathOffset() {
		return path_offset;
	}
	
	public void setParameters(float pr, float ma, float ptmin, float ptmax, float gramp, int w, int h) {
		PATH_RESOLUTION = pr;
		MAX_AMPLITUDE = ma;
		PATH_THICKNESS_MIN = ptmin; 
		PATH_THICKNESS_MAX = ptmax; 
		GRAPHIC_AMPLITUDE = gramp;
		width = w;
		height = h;
	}
	
	public void setAffector(Affector a) {
		affector = a;
	}
	
	public void setPath(float p) {
		path_offset = p;
	}
	
	public void add(float _x, float _y, float _z){
		Point p = new Point(_x, _y, _z);
		p.setTarget(_y);
		points.add(p);
	}
	
	public void add(PVector _p){
		points.add(new Point(_p.coordX, _p.coordY, _p.coordZ));
	}
	
	public void add(Affector _a) {
		// Negating the offset makes calculateX give back startX for this point, e.g. offset 50:
		// -50+50+startX, so new samples appear at the affector's x.
		float x = -1* (this.path_offset);
		
		float y = level-Utils.map(_a.amp, -1, 1, -amplitude, amplitude);
		float v = _a.amp;
		
		if (lastSave == 0) {
			startX = _a.x;
		}

		// Samples at most once every 100 ms, and keeps a sample only when its x differs from the
		// last point's by more than PATH_RESOLUTION, so a path that is not scrolling gains no
		// points.
		if (Math.abs(lastSave - SystemClock.elapsedRealtime()) > 100) {
			Point p = new Point(x, y, v);
			p.setTarget(y);
		
			if(points.size() < 1 ){
			  points.add(p);
		    }else if(Math.abs(p.coordX - points.get(points.size()-1).coordX) > PATH_RESOLUTION){
			  points.add(p);
		    }
			lastSave = SystemClock.elapsedRealtime();
		}
	}
	
	public void add(ArrayList<PVector> _p){
		PVector p;
		float x = 0.f;
		for(Iterator<PVector> it = _p.iterator(); it.hasNext();){
			p = it.next();
			float m;
			
			if (p.coordX > 0) {
				m = p.coordX;
			} else {
				m = p.coordY;
			}
			// Uses coordX when it is positive, otherwise coordY; e.g. coordX 150, coordZ 50 and
			// MAX_AMPLITUDE 0.5 give v = (100/100)/0.5 = 2.
			float v = ((m -p.coordZ)/100)/MAX_AMPLITUDE;
			// Each vector moves x left by twice PATH_RESOLUTION, starting at -2*PATH_RESOLUTION.
			x -= (2*PATH_RESOLUTION);
			float y = level-amplitude*v;
			Point po = new Point(x, y, v);
			po.setTarget(y);
			points.add(po);
		}
	}
	
	public float width(){
		// The last point's absolute x serves as the path length; with fewer than two points it is
		// 0.
		return points.size() > 1 ? Math.abs(points.get(points.size()-1).coordX) : 0;
	}

	/**
	 * Repeats the first s points, each round shifted left by |x of point s-1| times (c+1), until
	 * width() reaches the view width or is about 0; s must be between 1 and points.size(). Copies
	 * start at y=level with their original y as the target.
	 */
	public void fillUp(int c, int s) {
		float w = width();
		if( w < width && Math.abs(w) > 0.001 ){
			for(int i = 0; i < s; i++){
				float x = points.get(i).coordX - Math.abs(points.get(s-1).coordX)*(c+1);
				float y = points.get(i).coordY;
				float z = points.get(i).coordZ;
				Point p = new Point(x, level, z);
				p.setTarget(y);
				points.add(p);
			}
			fillUp(c+1, s);
		} else {
			return;
		}
	}
	
	public int compareX(float x, float i){
		return i > x ? 1 : i < x ? -1 : 0;  
	}
	
	public void draw(Canvas canvas){
		int size = points.size();
		
		PVector start1 = new PVector(0,0);
		PVector start2 = start1;
		PVector end1 = start1;
		PVector end2 = start1;
		PVector startDir, lastDir = new PVector();
		
		if(size > 0){
			// The last point is updated here because the segment loop stops at size-2.
			points.get(size-1).update();
		}

		int i = 0;
		Point p; 

		float px1, px2, v1, v2, py1, py2;
		float noiseVal1;

		ArrayList<Point> pathlist = new ArrayList<Point>();
		
		for(i=0;i<size-1;i++){
  
		  p = points.get(i);
		  p.update();
  
		  px1 = calculateX(points.get(i).coordX);
		  v1 = points.get(i).coordZ * MAX_AMPLITUDE;
		  
		  py1 = points.get(i).coordY;
		  // When the level plus the scaled amplitude would drop below 0, v1-(levelValue+v1) equals
		  // -levelValue, so the point sits at level + levelValue*amplitude/MAX_AMPLITUDE.
		  if (levelValue+v1 < 0) {
			  py1 = level - (v1-(levelValue + v1))*amplitude/MAX_AMPLITUDE;  
		  }
		  
		  px2 = calculateX(points.get(i+1).coordX);
		  py2 = points.get(i+1).coordY;
		  v2 = points.get(i+1).coordZ * MAX_AMPLITUDE;		  
		  if (levelValue+v2 < 0) {
			  py2 = level - (v2-(levelValue + v2))*amplitude/MAX_AMPLITUDE;  
		  }

		  noiseVal1 = PATH_THICKNESS_MIN/2 + Math.abs(Utils.map(1, 0, 1, 0, 0.5f*PATH_THICKNESS_MAX*levelValue));
		  
		  // Points far from level get a smaller thickness factor, which is kept within 0.3..1, and
		  // the result is then clamped into a band that grows with levelValue.
		  float mod = Utils.map(Math.abs(py1 - level),0, GRAPHIC_AMPLITUDE, 1, 0.4f);
		  mod = Utils.constrain(mod,0.3f,1.0f);
		  noiseVal1 *= mod;
		  noiseVal1 = Utils.constrain(noiseVal1, PATH_THICKNESS_MAX/2*(levelValue*0.5f), PATH_THICKNESS_MAX/2*(levelValue+0.2f));
		  // Stroke width is PATH_THICKNESS_MAX*(0.5*levelValue+0.2), e.g. 0.7 times the maximum at
		  // level 1 and 0.2 times it at level 0.
		  mPointsColor.setStrokeWidth(PATH_THICKNESS_MAX*(levelValue*0.5f+0.2f));
		  
		  Point dir = new Point(px2,py2);
		  dir.sub(new Point(px1,py1));
		  
		  // After the first segment, the direction is averaged with the previous one so that the
		  // normals at a joint point halfway between the two segments.
		  if (i > 0) {
		     startDir = dir;
		     dir.add(lastDir);
		     dir.mult(0.5f);
		     lastDir = startDir;
		  } else {
		     lastDir = dir;
		  }
		  
		  p.calculateNormals(dir);
		  p.setNormalMagnitude(0.5f*noiseVal1);
		  
		  PVector norm1 = p.normal1.get();
		  PVector norm2 = p.normal2.get();
		  
		  norm1.add(new PVector(px1,py1));
		  norm2.add(new PVector(px1,py1));
		  
		  // The offset points of the first and last segments are kept for closing the outline
		  // across the wrap below.
		  if(i == 0){
			start1 = norm1;
			start2 = norm2;
		  } 
		  
		  if(i == size-2){    
		    end1 = norm1;
		    end2 = norm2;
		  }
      
		  //outline points of the path, above and below
		  if( i < size-2){
			pathlist.add(new Point(norm1.coordX, norm1.coordY+noiseVal1));
			pathlist.add(new Point(norm2.coordX, norm2.coordY+noiseVal1));

			pathlist.add(new Point(norm1.coordX, norm1.coordY-noiseVal1));
			pathlist.add(new Point(norm2.coordX, norm2.coordY-noiseVal1));
		  }

		  // Only segments that run left to right on screen get mirrored copies at x 0 and x width,
		  // so the outline continues at both view edges.
		  if(px1 < px2){
			// handle edges, fill up
			pathlist.add(new Point(0 - (norm1.coordX-px1), norm1.coordY+noiseVal1));
			pathlist.add(new Point(0 - (norm2.coordX-px1), norm2.coordY+noiseVal1));

			pathlist.add(new Point(width - (norm1.coordX-px1), norm1.coordY+noiseVal1));
			pathlist.add(new Point(width - (norm2.coordX-px1), norm2.coordY+noiseVal1));

			// handle edges, fill down
			pathlist.add(new Point(0 - (norm1.coordX-px1), norm1.coordY-noiseVal1));
			pathlist.add(new Point(0 - (norm2.coordX-px1), norm2.coordY-noiseVal1));

			pathlist.add(new Point(width - (norm1.coordX-px1), norm1.coordY-noiseVal1));
			pathlist.add(new Point(width - (norm2.coordX-px1), norm2.coordY-noiseVal1));
		  }
		}
		
		// When the ends of the wrapped path come within PATH_THICKNESS_MAX of each other and clear
		// is false, the end normals are added so the outline closes.
		if(Math.abs(start1.coordX - end1.coordX) < PATH_THICKNESS_MAX && !clear){
			pathlist.add(new Point(start1.coordX, start1.coordY));
			pathlist.add(new Point(start2.coordX, start2.coordY));

			pathlist.add(new Point(end1.coordX, end1.coordY));
			pathlist.add(new Point(end2.coordX, end2.coordY));
		}
		
		Path path = new Path();
		
		if (pathlist.size() != 0) {
		  // Points are added in groups of four or eight, so a non-empty list always has the three
		  // entries needed here. After sorting by Point's natural order, the first entry moves 1
		  // left to half the height, and the last two take the height of the third-from-last.
		  Collections.sort(pathlist);
		  pathlist.get(0).coordX = pathlist.get(0).coordX-1;
		  pathlist.get(0).coordY = height/2;
		  pathlist.get(pathlist.size()-1).coordY = pathlist.get(pathlist.size()-3).coordY;
		  pathlist.get(pathlist.size()-2).coordY = pathlist.get(pathlist.size()-3).coordY;

		  path.moveTo(pathlist.get(0).coordX, pathlist.get(0).coordY);

		  for (int n = 1; n < pathlist.size(); n++) {
		    path.lineTo(pathlist.get(n).coordX, pathlist.get(n).coordY);
		  }

		  canvas.drawPath(path, mPointsColor);
		}
	}
	
	public void modify(Affector a) {
	  float d;
	  int j = 0;
	  Point p, pNew;
	  int size = points.size();
	  float n, y, v;	  
	  
	  for(j=0;j<size;j++){
		p = points.get(j);
		// For each point within half the affector's size, n is Utils.norm of the distance over
		// size/2..0; newAmp equals coordZ at n 0 and a.amp at n 1.
		d = a.x - calculateX(p.coordX);
		if(Math.abs(d) < a.size*0.5f){
		  n = Utils.norm(Math.abs(d), a.size*0.5f, 0);
		  float newAmp = p.coordZ - (p.coordZ - a.amp)*n;
		  y = level-Utils.map(newAmp, -1,1, -amplitude, amplitude);
		  v = newAmp;
		  pNew = new Point(p.coordX, y, v);
		  pNew.setTarget(y);
		  points.set(j, pNew);
		}
	  }
	}

	public void setLevel(float l) {
		levelValue = Utils.constrain(l, 0.0f, 1.0f);
	}
	
	public float getValueAt(float pointer, Affector affector) {
		float p1,p2,v1,v2;
		float v;
		if (points.size() > 1) {
			if (clear) {
				// While the path is clear, the level comes from the affector's current amp instead
				// of the stored points.
				return Utils.constrain(levelValue + affector.amp*MAX_AMPLITUDE,0,1);
			}
			for(int i = 1; i < points.size();i++) {
			  p1 = calculateX(points.get(i-1).coordX);
			  p2 = calculateX(points.get(i).coordX);
			  // Finds the segment whose earlier point lies right of pointer and later point left
			  // of it, then interpolates coordZ linearly; e.g. p1 10, v1 0.2, p2 0, v2 0 and
			  // pointer 5 give v 0.1.
			  if ((p1 >= pointer) && (p2 <= pointer)) {
			    v1 = points.get(i-1).coordZ;
			    v2 = points.get(i).coordZ;
			    v = ((v2-v1)/(p2-p1))*pointer + (((p2*v1)-(p1*v2))/(p2-p1));
			    return Utils.constrain(levelValue + MAX_AMPLITUDE*v,0,1);
			  }
			}
		}
		// With fewer than two points, or no segment around pointer, only the base level is
		// returned.
		return levelValue;
	}

	public float calculateX(float _x) {
		
		// When clear is false, the sum wraps by the view width while the path fits inside it, and
		// otherwise by the path's own width; Java's % keeps the sign, e.g. -250 % 200 is -50.
		float newX = (path_offset+_x+startX);

		if (!clear) {
		  if (width() <= width) {
			newX %= width;
		  } else {
			newX %= width();
		  }
		}

		return newX;	
	}
	
	public void reset() {
		for (Point p : points) {
			// Each point gets level as its target and is flagged as resetting, and deleting marks
			// the path as being reset.
			p.setTarget(level);
			p.resetting = true;
		}
		deleting = true;
	}

	public int[] getPointsForVibe(){
		int [] vibePoints = new int[points.size()];
		int i = 0;
		for (Point p : points) {
			vibePoints[i] =
					Math.round(Utils.constrain(levelValue + p.coordZ * MAX_AMPLITUDE, 0.0f, 1.0f) * 100.0f);
			i++;
		}
		return vibePoints;
	}

	public int[] getLevelForVibe() {
		// The array has one entry per point, but every entry is the same clamped base level.
		int [] vibePoints = new int[points.size()];
		int i = 0;
		for (Point unused : points) {
			vibePoints[i] =
					Math.round(Utils.constrain(levelValue, 0.0f, 1.0f) * 100.0f);
			i++;
		}
		return vibePoints;
	}

	public boolean[] clearPath(String mode) {
		boolean start = true;
		boolean initialized = true;

		// mode must not be null. Any value other than "SAVE" empties the path and resets offset
		// and flags, while "SAVE" keeps the points and moves path_offset to the view width. The
		// result is {start, initialized}.
		if (!mode.equals("SAVE")) {
		  points.clear();
		  start = false;
		  clear = true;
		  initialized = false;
		  path_offset = 0.0f;
		} else {
		  path_offset = width;
		}
		deleting = false;

		boolean[] res = {start, initialized};

		return res;
	}
}
