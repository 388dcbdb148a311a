/*
 * Runs a fullscreen, portrait screen that draws a scrolling vibration curve, lets the user shape
 * it by touch, and drives two motors and a level channel through the VibrationProtocoll singleton.
 * onCreate reads the mode (0 live, 1 play, 2 save) and a program number from the intent, then
 * builds SimulationView. SimulationView sizes the sliders, buttons, affector and BezierSpline from
 * the display metrics and preloads the path in save and play mode. Each onDraw runs the update
 * steps in a fixed order, requests the next frame and then sends the value under the screen centre
 * to the motors. Touch events only record pointer state in fields that the next frame reads.
 */
package com.fenveza.gmbh.worldvibe.livemode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.fenveza.gmbh.worldvibe.HeartVibes;
import com.fenveza.gmbh.worldvibe.R;
import com.fenveza.gmbh.worldvibe.communication.VibrationProtocoll;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class LiveMode extends Activity {

	// tags for intent communication
	public final static String MODE_MESSAGE = "com.fenveza.gmbh.worldvibe.MODEMSG";

	/**
	 * Static reference to the running activity, assigned as the last step of onCreate.
	 */
	public static Context mContext;
	private SimulationView mSimulationView;
	private int width, height;
	private PowerManager mPowerManager;
	private PowerManager.WakeLock mWakeLock;

	/**
	 * Numerator of the frame-rate estimate. For example, 30 ms between frames gives 0.3 / 30 *
	 * 1000 = 10.
	 */
	private float frameFactor = 0.3f;
	/**
	 * Divides PATH_SPEED in updatePath, so a lower estimate moves the path further per frame.
	 */
	private float frameRate = 0;
	/**
	 * Counts drawn frames and is passed to the slider and motor changer draw calls.
	 */
	private long frameCount = 0;

	// Program num
	private int MODUS = 0;

	// UI general
	float MARGIN = 30;
	/**
	 * Image name handed to the Affector constructor.
	 */
	private String ICON_KURVE = "Icon_Kurve.png";

	// initial conditions affector
	int AFFECTOR_RADIUS = 400;
	/**
	 * Damping value passed to the Affector constructor.
	 */
	float AFFECTOR_DAMPENING = 10;

	/**
	 * Affector behaviour flags; the affector here is built with NON_ELASTIC.
	 */
	int ELASTIC = 1;
	int NON_ELASTIC = 0;

	float VIBRATION = 0.01f;

	/**
	 * Also fixes the slider's upper bound: MAX_MOTOR_VALUE = 1 - 0.2 = 0.8.
	 */
	float MAX_AMPLITUDE = 0.2f;
	/**
	 * Starting value only; the view constructor recomputes it from the screen height.
	 */
	int GRAPHIC_AMPLITUDE = 150;

	int MIN_START_VALUE = 10;

	int AFFECTOR_COLOR = Color.WHITE;

	// initial conditions slider
	int SLIDER_WIDTH = 440;
	int SLIDER_HEIGHT = 80;
	/**
	 * Semi-transparent white; the alpha is round(0.35 * 255) = 89.
	 */
	int SLIDER_BG_COLOR = Color.argb(Math.round(.35f * 255), 255, 255, 255);
	int SLIDER_BUTTON_COLOR = Color.WHITE;
	/**
	 * Becomes true on the first manual slider touch, and from then on play mode no longer drives
	 * the level from levelValues.
	 */
	boolean interactable = false;
	

	// initial conditions motor changer
	int CHANGER_WIDTH = 160;
	int CHANGER_HEIGHT = 80;
	/**
	 * In play mode this gets one entry per replayed point, always 0, and is indexed like
	 * levelValues.
	 */
	ArrayList<Integer> motorSwitcher = new ArrayList<Integer>();
	/**
	 * Becomes true on the first manual touch of the motor changer, which stops the play-mode
	 * replay of motorSwitcher.
	 */
	boolean motorInteractable = false;

	// initial conditions graphic
	String mode = "LIVE";
	String graphicMode = "3D";

	/**
	 * Upper limit of the level slider, 0.8 with the default amplitude.
	 */
	float MAX_MOTOR_VALUE = 1 - MAX_AMPLITUDE;
	float MIN_MOTOR_VALUE = 0.0f;

	/**
	 * Static icon edge in pixels, lowered to 80 on screens narrower than 440 px.
	 */
	public static int mIconSize = 120;

	FixedSlider motorChanger;
	Slider slider;

	// initial condition output values
	int active_motor = 0;
	/**
	 * Path value sampled under the screen centre each frame. sendAndSave scales it to a byte.
	 */
	float motor_strength = 0;
	float motor_level = 0;

	// delete button
	DeleteButton delete;
	float DELETE_BUTTON_TIME = 1;
	/**
	 * Computed once at field initialisation from the default CHANGER_HEIGHT of 80, giving 240. It
	 * keeps that value when the view constructor later shrinks CHANGER_HEIGHT.
	 */
	int DELETE_INDICATOR_MAX_SIZE = CHANGER_HEIGHT * 3;
	int BUTTON_BG_COLOR = Color.WHITE;
	
	// send button
	SendButton send;

	// add the affector class
	Affector affector;

	// graphic path
	BezierSpline path;

	// path initial conditions
	int PATH_RESOLUTION = 2;
	/**
	 * Offset added per frame is PATH_SPEED / frameRate. It also sets PATH_RESOLUTION to round(120
	 * / 10) = 12.
	 */
	float PATH_SPEED = 120;

	int PATH_RANGE_START = 200;
	int PATH_RANGE_END = 0;
	int PATH_THICKNESS_MAX = 20;
	int PATH_THICKNESS_MIN = 5;

	/**
	 * Set to the screen width when a recorded program is loaded in play mode.
	 */
	float path_offset = 0;
	int PATH_FILL_TOP = Color.rgb(231, 48, 88);
	int PATH_FILL_BOTTOM = Color.rgb(231, 48, 88);

	float X_VARIATION_FACTOR = 0.03f;
	float Y_VARIATION_FACTOR = 0.03f;
	float TIME_VARIATION_FACTOR = 0.5f;

	// save values for the motor_changer
	private float pmouseX;
	private float pmouseY;

	private boolean mousePressed;

	private float mouseX;
	private float mouseY;
	private Paint mPointsColor;
	private Paint mLineColor;
	/**
	 * While true the path offset advances every frame; clearPath can turn it off again.
	 */
	boolean start = false;
	/**
	 * While false, updatePath draws a flat line from the first path point to the right edge.
	 */
	boolean initialized = false;

	/**
	 * Play-mode levels, each a recorded coordZ divided by 100.
	 */
	ArrayList<Float> levelValues = new ArrayList<Float>();

	/**
	 * Counts BACK presses: 0 shows a hint, any later press leaves the screen.
	 */
	private int state = 0;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// create a wake lock
		mPowerManager = (PowerManager) getSystemService(POWER_SERVICE);
		mWakeLock = this.mPowerManager.newWakeLock(
				PowerManager.SCREEN_BRIGHT_WAKE_LOCK, getClass().getName());

		// check Intent and get mode
		Intent intent = getIntent();
		// Extra value 1 selects PLAY and 2 selects SAVE; 0, a missing extra or any other number
		// leaves the default "LIVE".
		if (intent.getIntExtra(MODE_MESSAGE, 0) == 0)
			mode = "LIVE";
		else if (intent.getIntExtra(MODE_MESSAGE, 0) == 1)
			mode = "PLAY";
		else if (intent.getIntExtra(MODE_MESSAGE, 0) == 2)
			mode = "SAVE";

		// Program slot. In sendAndSave, slot 4 stores the curve points instead of a single motor
		// value.
		MODUS = intent.getIntExtra(HeartVibes.EXTRA_MESSAGE, 0);

		VibrationProtocoll.getInstance().enableMotorFront();
		VibrationProtocoll.getInstance().enableMotorRear();
		
		// Must come after mode and MODUS are set, because the SimulationView constructor branches
		// on both.
		mSimulationView = new SimulationView(this);

		setContentView(mSimulationView);

		mPointsColor = new Paint();
		mPointsColor.setColor(PATH_FILL_TOP);
		mPointsColor.setStrokeWidth(5);
		mPointsColor.setStyle(Paint.Style.STROKE);
		// Rounds the corners of the polyline built from the upper and lower noise points.
		mPointsColor.setPathEffect(new CornerPathEffect(20));

		mLineColor = new Paint();
		mLineColor.setColor(PATH_FILL_TOP);
		mLineColor.setStrokeWidth(1);
		mLineColor.setStyle(Paint.Style.STROKE);

		mContext = this;
	}

	public static boolean mFinishSendAndSave = false;
	
	/**
	 * Packs the current program into a 55-byte buffer, hands it to HeartVibes for slot MODUS,
	 * saves it and closes the activity. It runs from onDraw when mFinishSendAndSave is set.
	 */
	public void sendAndSave() {

			// send
			byte[] res = new byte[55];
			//Vibration ist eine Ganzzahl von 0-100 Motor von 0 bis 1 (Wirt muss 0,8 nicht überschreiten motor/0.8)
			
			// berechne Werte für Motor A und B
			int motorA = (int) (motor_strength / 0.8 * 255);
			int motorB = motorA;
			
			// For slot 4 the bytes hold path samples; otherwise only one of the first two bytes is
			// set and the other 53 stay zero.
			if(MODUS == 4){
				// übertrage die Punkte
				for(int i = 0; i < path.getPointsForVibe().length-1 && i < res.length; i++){
					// Points on a 0–100 scale become 0–255 (50 gives 127). The loop leaves out the
					// last point and stops at the end of res, as wide screens lay more points.
					res[i] = (byte) ((path.getPointsForVibe()[i] / 100.0) * 255);
				}
			} else {
				// active_motor 1 puts the value in byte 0; any other value puts it in byte 1.
				if(active_motor == 1){ // Motor A
					res[0] = (byte) motorA;
					res[1] = 0;
				} else { // Motor B
					res[0] = 0;
					res[1] = (byte) motorB;
				}
			}
			
			HeartVibes.setPrg(MODUS, res, active_motor);

			HeartVibes.savePrg();

		finish();
		
	}

	@Override
	protected void onStop() {
		
		// Speeds are zeroed before the motors are disabled, so they stop rather than keep their
		// last speed.
		VibrationProtocoll.getInstance().setSpeedMotor(VibrationProtocoll.Motor.MOTOR_REAR, 0);
		VibrationProtocoll.getInstance().setSpeedMotor(VibrationProtocoll.Motor.MOTOR_FRONT, 0);
		
		VibrationProtocoll.getInstance().disableMotorFront();
		VibrationProtocoll.getInstance().disableMotorRear();
		
		super.onStop();

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Acquired here and released in onPause, so the screen stays bright only while the
		// activity is in the foreground.
		mWakeLock.acquire();
		VibrationProtocoll.getInstance().setContext(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mWakeLock.release();
	}

	@Override
	public void onStart() {
		super.onStart();
		VibrationProtocoll.getInstance().setContext(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean back = false;
		// A held key repeats with a count above zero, so only a fresh press counts toward the
		// two-step exit.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			// Leave the Live Mode

			if(state==0) {
				state=1;
				Toast.makeText(this, "Press BACK to exit Live Mode", Toast.LENGTH_LONG).show();

			} else {
				VibrationProtocoll.getInstance().setSpeedMotor(VibrationProtocoll.Motor.MOTOR_REAR, 0);
				VibrationProtocoll.getInstance().setSpeedMotor(VibrationProtocoll.Motor.MOTOR_FRONT, 0);
				// Stores the current path as the saved program. setFirstNonZero is called only
				// when the path has points.
				VibrationProtocoll.getInstance().fillSavedProgram(path);
				
				if(path.points.size() != 0) VibrationProtocoll.getInstance().setFirstNonZero();
				
				finish();

				//catch if true
				back = true;
			}
		} else {
			// Every other key, including repeated BACK events, gets the default handling.
			back = super.onKeyDown(keyCode, event);
		}
		return back;
	}

	/**
	 * Draws every frame and owns the per-frame update order. It also receives touch events for
	 * itself.
	 */
	class SimulationView extends View implements View.OnTouchListener {
		/**
		 * The ball image is scaled to a 40 × 40 bitmap.
		 */
		private static final float sBallDiameter = 40;
		private long mPreviousTimeDraw = 0;
		private float mHalfScreen;
		private Bitmap mBitmap;
		ArrayList<Point> centerLinePath;
		private Bitmap mBackground;
		private Paint mPaint;
		Random randomValue;

		public SimulationView(Context context) {
			super(context);
			setOnTouchListener(this);
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);

			width = metrics.widthPixels;
			height = metrics.heightPixels;
			mHalfScreen = width / 2;

			// The slider spans the width minus both margins, for example 1080 - 60 = 1020.
			SLIDER_WIDTH = Math.round(width - (2 * MARGIN));

			// On narrow screens the icon becomes 80 and the changer height becomes (int)(80 * 2 /
			// 3) = 53. The changer width then follows as 2 * 53 = 106.
			if (width < 440) {
				mIconSize = 80;
				CHANGER_HEIGHT = (int) (mIconSize * (2 / 3f));
			}

			SLIDER_HEIGHT = CHANGER_HEIGHT;
			CHANGER_WIDTH = Math.round(CHANGER_HEIGHT * 2f);

			Bitmap tmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.ball);
			int scale = (int) sBallDiameter;

			mBitmap = Bitmap.createScaledBitmap(tmp, scale, scale, true);
			Bitmap tmp2 = BitmapFactory.decodeResource(getResources(),
					R.drawable.background2);

			mBackground = Bitmap.createScaledBitmap(tmp2, width, height, true);

			// Half of the height left after the margins and 3.5 slider heights. For example, (1280
			// - 60 - 280) * 0.5 = 470, which makes AFFECTOR_RADIUS 940.
			GRAPHIC_AMPLITUDE = Math.round((height - (2 * MARGIN) - (3.5f * SLIDER_HEIGHT)) * .5f);
			AFFECTOR_RADIUS = GRAPHIC_AMPLITUDE * 2;

			mPaint = new Paint();
			mPaint.setColor(Color.BLUE);

			affector = new Affector(ICON_KURVE, width / 2,
					height / 2, AFFECTOR_RADIUS / 2, 1.0f, AFFECTOR_DAMPENING,
					AFFECTOR_RADIUS / 2, NON_ELASTIC, this);
			affector.setMaxAmplitude(MAX_AMPLITUDE);

			PATH_RESOLUTION = Math.round(PATH_SPEED / 10);

			path = new BezierSpline(GRAPHIC_AMPLITUDE, height / 2);
			path.setParameters(PATH_RESOLUTION, MAX_AMPLITUDE,
					PATH_THICKNESS_MIN, PATH_THICKNESS_MAX, GRAPHIC_AMPLITUDE,
					width, height);
			// The fixed seed repeats the same thickness-noise sequence on every run.
			randomValue = new Random(123);

			// The delete button exists only where updateDeleteButton uses it: in live mode, and in
			// save mode for slot 4.
			if (mode.equals("LIVE") || mode.equals("SAVE")) {
				if ((MODUS == 4 && mode.equals("SAVE")) || mode.equals("LIVE")) {
					delete = new DeleteButton(
							"",
							Math.round(MARGIN),
							Math.round(height - MARGIN - (1.4f * CHANGER_HEIGHT)),
							CHANGER_HEIGHT, CHANGER_HEIGHT, this);
				}
			}
			
			if(mode.equals("SAVE")) {
				send = new SendButton("", (int)(width - Math.round(MARGIN) - (.5f*CHANGER_HEIGHT)),
				Math.round(height - MARGIN - (1.4f * CHANGER_HEIGHT)),
				CHANGER_HEIGHT, CHANGER_HEIGHT, this);
			
			}

			// Five volume icons are handed to the level slider.
			Bitmap[] tmpImages = new Bitmap[5];

			tmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.icon_volume_0_3d);

			tmpImages[0] = Bitmap.createScaledBitmap(tmp, mIconSize, mIconSize,
					true);

			tmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.icon_volume_1_3d);

			tmpImages[1] = Bitmap.createScaledBitmap(tmp, mIconSize, mIconSize,
					true);

			tmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.icon_volume_2_3d);

			tmpImages[2] = Bitmap.createScaledBitmap(tmp, mIconSize, mIconSize,
					true);

			tmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.icon_volume_3_3d);

			tmpImages[3] = Bitmap.createScaledBitmap(tmp, mIconSize, mIconSize,
					true);

			tmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.icon_volume_4_3d);

			tmpImages[4] = Bitmap.createScaledBitmap(tmp, mIconSize, mIconSize,
					true);

			slider = new Slider("H", width / 2 - (SLIDER_WIDTH / 2),
					.5f * MARGIN, SLIDER_WIDTH, SLIDER_HEIGHT,
					SLIDER_HEIGHT, SLIDER_HEIGHT, MIN_MOTOR_VALUE,
					MAX_MOTOR_VALUE, tmpImages, this);
			slider.vibrate = true;



			Bitmap[] tmpMotors = new Bitmap[2];
			tmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.icon_motor_vorne_3d);
			// The motor icons are SLIDER_HEIGHT + mIconSize / 3 + 4 pixels square, using integer
			// division. For example, 80 + 40 + 4 = 124.
			tmpMotors[0] = Bitmap.createScaledBitmap(tmp, Math.round(SLIDER_HEIGHT+mIconSize/3+4), Math.round(SLIDER_HEIGHT+mIconSize/3+4), true);

			tmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.icon_motor_hinten_3d);
			tmpMotors[1] = Bitmap.createScaledBitmap(tmp, Math.round(SLIDER_HEIGHT+mIconSize/3+4), Math.round(SLIDER_HEIGHT+mIconSize/3+4), true);

			// A slider from 0 to 1, 1.25 times the changer width. updateMotorOutputVariables casts
			// its value to active_motor.
			motorChanger = new FixedSlider("H", width / 2
					- (CHANGER_WIDTH * 1.25f / 2), (height - MARGIN
					- (CHANGER_HEIGHT * 1.25f)), (int) (CHANGER_WIDTH * 1.25),
					CHANGER_HEIGHT, CHANGER_HEIGHT, CHANGER_HEIGHT, 0.0f,
					1.0f, tmpMotors, this);

			centerLinePath = new ArrayList<Point>();

			if (mode.equals("SAVE")) {

				Intent intent = getIntent();
				MODUS = intent.getIntExtra(HeartVibes.EXTRA_MESSAGE, 0);

				// create bias for path

					// add bias

					path.add(0, height / 2, 0);

					// Lays a flat baseline at mid-height with level 0. The step is width / 52 in
					// integer pixels, 20 on a 1080-pixel screen, and the points run from 1060 down
					// to 20 before the final point at the right edge.
					for (float x = width / 52; x < width; x += width / 52) {
						path.add(width - x, height / 2, 0);
					}
					path.add(width, height / 2, 0);

				// Save mode starts scrolling immediately and skips the first-draw line and live
				// drawing.
				start = true;
				path.clear = false;
				initialized = true;

			}

			// overwrite mode if play mode gets chosen
			if (mode.equals("PLAY")) {
				// draw the recorded program on the screen

				ArrayList<PVector> savedValuesFromOutside = new ArrayList<PVector>();

				// inject data points into path
				int i = 0;
				// If reading fails, finish is requested but construction continues with the points
				// read so far.
				try {
					for (i = 0; i < VibrationProtocoll.getInstance()
							.getRecordedProgramLength(); i++) {

						float levelForPoint = VibrationProtocoll.getInstance()
								.getLevelForIndex(i);
						float motor1 = VibrationProtocoll.getInstance()
								.getMotor1ForIndex(i);
						float motor2 = 0.0f;
						savedValuesFromOutside.add(new PVector(motor1,
								motor2, levelForPoint));
					}
				} catch (Exception e) {
					// recieved a crap array
					finish();
				}

				// remap the values
				ArrayList<PVector> savedValuesToCurve = new ArrayList<PVector>();
				// Copies each point and also records its level (coordZ / 100) and a motor entry of
				// 0 for replay.
				for (i = 0; i < savedValuesFromOutside.size(); i++) {
					savedValuesToCurve.add(new PVector(savedValuesFromOutside
							.get(i).coordX, savedValuesFromOutside.get(i).coordY,
							savedValuesFromOutside.get(i).coordZ));

					levelValues.add(savedValuesFromOutside.get(i).coordZ / 100);
					motorSwitcher.add(0);
				}

				// overwrite path for live mode
				path.add(savedValuesToCurve);

				// Marks the path as already drawn so the live-drawing branches in updatePath stay
				// inactive.
				path.clear = false;
				initialized = true;

				path_offset = width;
				start = true;
			}
		}

		 /**
		  * Sizes come from the display metrics read in the constructor, so size changes are not
		  * applied.
		  */
		 @Override
		 protected void onSizeChanged(int w, int h, int oldw, int oldh) { }
		 
		/**
		 * Uses the time stored at the end of the previous onDraw, so it must run before that time
		 * is updated. If no millisecond has passed, the float division gives Infinity and the path
		 * does not advance that frame.
		 */
		private void updateFrameRate() {
			long actualTime = SystemClock.elapsedRealtime();
			frameRate = (frameFactor / (actualTime - mPreviousTimeDraw)) * 10 * 10 * 10;
			frameCount++;
		}

		private void updateBackground(Canvas canvas) {
			canvas.drawBitmap(mBackground, 0, 0, null);
		}

		private void updatePath(Canvas canvas) {

			ArrayList<Point> pathlist = new ArrayList<Point>();

			// draw the path!
			if (start) {
				// Clamping to 2 caps the path step at PATH_SPEED / 2 = 60 per frame.
				if (frameRate < 2)
					frameRate = 2;
				path.setPathOffset(path.getPathOffset() + (PATH_SPEED) * 1
						/ frameRate);
			}

			// Editing happens only in live mode, and in save mode for slot 4.
			if (mode.equals("LIVE") || (mode.equals("SAVE") && MODUS == 4)) {

				// add or modify path element
				if (Math.abs(affector.y - affector.start) > 1) {

					if (!path.clear && affector.drag) {

						path.modify(affector);
					} else if (path.clear && mode.equals("LIVE")) {

						path.add(affector);

						// activate the path interaction
						start = true;
					}
				} else {
					if (path.clear && affector.drag && mode.equals("LIVE")) {
						path.add(affector);
						path.modify(affector);

						start = true;

					}
				}

				// reset the path
				if (!affector.moving && path.clear && start
						&& (!affector.drag) && mode.equals("LIVE")) {
					path.clear = false;
					path.fillUp(0, path.points.size());
				}
				
				// Drawing counts as initialised once the scrolled offset passes the affector's x.
				if(path.getPathOffset() > affector.x && initialized == false) initialized = true;

			}

			path.draw(canvas);
			// write the positions into an array for resetting the path
			if (path.clear) {
				// generate the values for the path drawing
				for (int x = 0; x < affector.x; x += PATH_RESOLUTION) {
					float yCoord;

					// The half-thickness is 2 (integer PATH_THICKNESS_MIN / 2) plus Gaussian
					// noise. Utils.map scales that noise by the current levelValue.
					float noiseVal1 = (PATH_THICKNESS_MIN / 2)
							+ Utils.map((float) randomValue.nextGaussian(), 0, 1, 0, (PATH_THICKNESS_MAX * .5f
									* path.levelValue));
					
					mPointsColor
							.setStrokeWidth(PATH_THICKNESS_MAX * ((.5f * path.levelValue) + .2f));
					yCoord = path.level;

					pathlist.add(new Point(x, yCoord - noiseVal1));
					pathlist.add(new Point(x, yCoord + noiseVal1));

				}

				// add the last point
				if (path.points.size() > 0) {
					float x = path.calculateX(path.points
							.get(path.points.size() - 1).coordX);
					float yCoord = path.points.get(path.points.size() - 1).coordY;
					float level = path.points.get(path.points.size() - 1).coordZ;

					float noiseVal1 = (PATH_THICKNESS_MIN / 2)
							+ Utils.map((float) randomValue.nextGaussian(), 0, 1, 0, (PATH_THICKNESS_MAX * .5f
									* path.levelValue));

					// draw the line, if necessary
					if (Math.abs(yCoord - height / 2) >= 10) {

					} else {

						pathlist.add(new Point(x, yCoord - noiseVal1));
						pathlist.add(new Point(x, yCoord + noiseVal1));
					}
				}

			}

			// initialize the path the first time
			if (!initialized) {

				// fill path with the lines
				float start = width / 2;
				if (path.points.size() > 0) {
					start = path.calculateX(0);
					float yCoord = path.points.get(0).coordY;
					float level = path.points.get(0).coordZ;

					float noiseVal1 = (PATH_THICKNESS_MIN / 2)
							+ Utils.map((float) randomValue.nextGaussian(), 0, 1, 0, (PATH_THICKNESS_MAX * .5f
									* path.levelValue));

					// draw the line, if necessary
					if (Math.abs(yCoord - height / 2) >= 10) {

					} else {
						pathlist.add(new Point(start, yCoord - noiseVal1));
						pathlist.add(new Point(start, yCoord + noiseVal1));

					}
				}

				for (int x = (int) Math.floor(start); x <= width; x += PATH_RESOLUTION) {
					float yCoord;

					float noiseVal1 = (PATH_THICKNESS_MIN / 2)
							+ Utils.map((float) randomValue.nextGaussian(), 0, 1, 0, (PATH_THICKNESS_MAX * .5f
									* path.levelValue));
					yCoord = path.level;

					pathlist.add(new Point(x, yCoord - noiseVal1));
					pathlist.add(new Point(x, yCoord + noiseVal1));

				}

			}

			Path drawpath = new Path();

			if(pathlist.size() > 0) {
				// Collections.sort uses Point's natural ordering to sort the points before they
				// are joined into one stroked polyline.
				Collections.sort(pathlist);

				drawpath.moveTo(pathlist.get(0).coordX,
						pathlist.get(0).coordY);

				for (int i = 1; i < pathlist.size(); i++) {
					drawpath.lineTo(pathlist.get(i).coordX,
							pathlist.get(i).coordY);
				}

				canvas.drawPath(drawpath, mPointsColor);
			}

			// remove the path pieces
			if (!path.clear && initialized && path.deleting) {

				boolean deleteIt = true;

				for (int i = 0; i < path.points.size(); i++) {
					Point p = path.points.get(i);

					// check if resetting
					if (p.resetting) {
						deleteIt = false;
						break;
					}
				}

				if (deleteIt) {
					boolean[] res = path.clearPath(mode);
					start = res[0];
					initialized = res[1];

				}

			}
		}

		/**
		 * Hit-tests against the affector's rest position (start), not its current y. It
		 * manipulates by the vertical movement since the last frame.
		 */
		private void updateAffector(Canvas canvas) {

			if (mode.equals("LIVE") || (mode.equals("SAVE") && MODUS == 4)) {
				// display the affector
				affector.update(frameRate);
				affector.draw(canvas);

				// update if hovered
				if (mousePressed
						&& Utils.dist(mouseX, mouseY, affector.x, affector.start) < AFFECTOR_RADIUS / 2) {
					affector.manipulate(mouseY - pmouseY, path);
				}

			}
		}
		
		
		private void updateDeleteButton(Canvas canvas) {

			if (mode.equals("LIVE") || (mode.equals("SAVE") && MODUS == 4)) {
				
				// draw indicator
				delete.drawIndicator(canvas, mousePressed);

				// draw
				delete.draw(canvas, frameRate, mousePressed, affector);

				// update
				delete.update(frameRate, path);

				// update press
				
				if (delete.hover(mouseX, mouseY) && mousePressed && !affector.drag) {
					delete.press(frameRate);
				} else {
					delete.release();
				}
				
			}

		}
		
		private void updateSendAndSaveButton(Canvas canvas){
			if(send != null){
			
				// draw indicator
				send.drawIndicator(canvas, mousePressed);
	
				// draw
				send.draw(canvas, frameRate, mousePressed, affector);
	
				// update
				send.update(path);
	
				// update press
				
				if (send.hover(mouseX, mouseY) && mousePressed && !affector.drag) {
					send.press(frameRate);
				} else {
					send.release();
				}
			}
		}

		/**
		 * Hit tests shift the pointer left by 1.5 slider widths. A drag on the button moves it by
		 * the frame delta, while a tap on the track moves it to the offset from the slider
		 * position.
		 */
		private void updateSlider(Canvas canvas) {

			if (mousePressed
					&& slider.isOverButton(mouseX - (slider.sliderWidth*1.5f), mouseY) && !affector.drag) {
				float value = slider.move(mouseX - pmouseX, mouseY - pmouseY);

				path.setLevel(value);

				if (interactable == false)
					interactable = true;

			} else if (mousePressed
					&& slider.isOverSlider(mouseX - (slider.sliderWidth*1.5f), mouseY) && !affector.drag) {
				float value = slider.move(
						Math.round(mouseX - (slider.sliderWidth*1.5f) - slider.sliderPos.coordX),
						Math.round(mouseY - slider.sliderPos.coordY));

				path.setLevel(value);

				if (interactable == false)
					interactable = true;
			}

			// set the value during play mode
			if (mode.equals("PLAY")) {

				if (!interactable && levelValues.size() > 0) {
					// Offset modulo the path width, in PATH_RESOLUTION steps, wrapped to the list
					// size. For example, offset 1500 and width 1080 give 420 / 12 = 35, then 35 %
					// size.
					int index = (int) (Math.floor(path.getPathOffset()
							% path.width() / PATH_RESOLUTION) % levelValues
							.size());

					float value = levelValues.get(index);
					slider.set(value);
					path.setLevel(value);
				}

			}

			slider.draw(canvas, frameCount, mousePressed, affector);
			slider.drawLabel(canvas, frameCount);
		}

		private void updateMotorChanger(Canvas canvas) {
			
			// The button test shifts the pointer like the level slider; the track test uses the
			// raw position.
			if (mousePressed
					&& motorChanger.isOverButton(mouseX - (1.5f * slider.sliderWidth), mouseY) && !affector.drag) {
				motorChanger.move(mouseX - pmouseX, mouseY - pmouseY);

	
				if (motorInteractable == false)
					motorInteractable = true;
			} else if (mousePressed
					&& motorChanger.isOverSlider(mouseX, mouseY) && !affector.drag) {
				motorChanger.move(
						Math.round(mouseX - motorChanger.sliderPos.coordX
								- motorChanger.sliderWidth / 2),
						Math.round(mouseY - motorChanger.sliderPos.coordY
								- motorChanger.sliderHeight / 2));

				if (motorInteractable == false)
					motorInteractable = true;
			}

			// set the value during play mode
			if (mode.equals("PLAY")) {

				if (!motorInteractable && motorSwitcher.size() > 0) {
					int index = (int) (Math.floor(path.getPathOffset()
							% path.width() / PATH_RESOLUTION) % motorSwitcher
							.size());

					int value = motorSwitcher.get(index);
					motorChanger.setTargetValue(value);
				}

			}

			motorChanger.update(mousePressed);
			motorChanger.draw(canvas, frameCount, mousePressed, affector);
			motorChanger.drawLabel(canvas, frameCount);
		}

		/**
		 * Samples the path under the screen centre, pulses the phone vibrator and sends speeds to
		 * the selected motor and to the level channel. It runs once per frame, after the redraw
		 * request.
		 */
		private void updateMotorOutputVariables() {
			// get the values affected by the affector
			motor_strength = path.getValueAt(width / 2, affector);
			motor_level = path.levelValue;

			// vibrate the device
			Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			active_motor = (int) motorChanger.getValue();

			// For example, a strength of 0.45 gives motorA 45 and a 22 ms phone vibration.
			int motorA = (int) Math.abs(motor_strength * 100);

			// set vibration length
			v.vibrate(motorA / 2);

			// compute the level output
			int level = (int) (motor_level * 80);

			// Both motors are re-enabled every frame.
			VibrationProtocoll.getInstance().enableMotorFront();
			VibrationProtocoll.getInstance().enableMotorRear();
			
			// 0 drives the front motor and 1 the rear motor, with the other set to 0. Any other
			// value leaves both speeds unchanged.
			switch (active_motor) {
			case 0:
				VibrationProtocoll.getInstance().setSpeedMotor(VibrationProtocoll.Motor.MOTOR_REAR, 0);
				VibrationProtocoll.getInstance().setSpeedMotor(VibrationProtocoll.Motor.MOTOR_FRONT, motorA);
				break;
			case 1:
				VibrationProtocoll.getInstance().setSpeedMotor(VibrationProtocoll.Motor.MOTOR_REAR, motorA);
				VibrationProtocoll.getInstance().setSpeedMotor(VibrationProtocoll.Motor.MOTOR_FRONT, 0);
				break;
			default:
				break;
			}

			

			// level, first scaled by 80, is rescaled with Utils.map from a 0–64 range to 0–80
			// before it is sent.
			level = (int) Utils.map(level, 0, 64, 0, 80);
			VibrationProtocoll.getInstance().setSpeedMotor(VibrationProtocoll.Motor.MOTOR_LEVEL, level);
			
		}
		

		/**
		 * Controls come first so the path and affector draw over them. The pointer copy comes
		 * after every update so the next frame's deltas are right. sendAndSave may finish the
		 * activity in the middle of a frame.
		 */
		@Override
		protected void onDraw(Canvas canvas) {

			updateFrameRate();
			updateBackground(canvas);
			updateDeleteButton(canvas);
			
			if(mode.equals("SAVE"))
				updateSendAndSaveButton(canvas);
			
			updateSlider(canvas);
			updateMotorChanger(canvas);
			updatePath(canvas);
			updateAffector(canvas);
			

			mPreviousTimeDraw = SystemClock.elapsedRealtime();

			// save values for motor changer
			pmouseX = mouseX;
			pmouseY = mouseY;
			
			if(mFinishSendAndSave){
				mFinishSendAndSave = false;
				sendAndSave();
			}
			
			// invalidate and redraw
			invalidate();

			updateMotorOutputVariables();

		}

		/**
		 * DOWN and MOVE shift the current position into the previous one; UP clears the press and
		 * releases the affector. Each event then blocks this thread for 15 ms, and the method
		 * always returns true to consume the event.
		 */
		public boolean onTouch(View v, MotionEvent event) {

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mousePressed = true;
				pmouseX = mouseX;
				pmouseY = mouseY;
				mouseX = event.getX();
				mouseY = event.getY();
			}

			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				pmouseX = mouseX;
				pmouseY = mouseY;
				mouseX = event.getX();
				mouseY = event.getY();
			}

			if (event.getAction() == MotionEvent.ACTION_UP) {
				mousePressed = false;
				affector.release();
			}

			try {
				Thread.sleep(15);
			} catch (InterruptedException e) {
			}

			return true;
		}

	}

}
