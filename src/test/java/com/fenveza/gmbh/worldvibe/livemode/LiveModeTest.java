/*
 * Drives Live Mode through its drawn view: touch events go to the content view, and each frame
 * moves the clock 150 ms and draws onto an off-screen canvas. open builds the screen and the
 * canvas, frame sends a touch and draws, and play loads a program into the protocol singleton
 * before opening in play mode. The session test checks that untouched or played sessions are never
 * offered for saving. A drawn session drives the front motor and is saved from Solo Mode under a
 * default name.
 */
package com.fenveza.gmbh.worldvibe.livemode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.fenveza.gmbh.worldvibe.R;
import com.fenveza.gmbh.worldvibe.SoloMode;
import com.fenveza.gmbh.worldvibe.SoloModeTest;
import com.fenveza.gmbh.worldvibe.communication.VibrationProtocoll;
import com.fenveza.gmbh.worldvibe.db.DatabaseHandler;
import com.fenveza.gmbh.worldvibe.db.Programs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LiveModeTest {

	/**
	 * The screen's drawn view, replaced on each open; frame and holdSend work on it.
	 */
	public View view;
	private Canvas canvas;

	/** Opens Live Mode as the intent asks, with a canvas to draw its frames on. */
	public LiveMode open(Intent intent) {
		LiveMode live = Robolectric.buildActivity(LiveMode.class, intent).setup().get();
		view = ((ViewGroup) live.findViewById(android.R.id.content)).getChildAt(0);
		// One pixel is added to each side because createBitmap rejects a zero width or height,
		// which a view can have before layout.
		canvas = new Canvas(Bitmap.createBitmap(view.getWidth() + 1, view.getHeight() + 1, Bitmap.Config.ARGB_8888));
		return live;
	}

	/** One frame after the finger acts at (x, y), 150 ms after the last one. */
	public void frame(int action, float x, float y) {
		// A negative action draws a frame with no touch.
		if (action >= 0)
			view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
		// The clock must move before draw, because the screen's timing follows the clock between
		// frames.
		ShadowSystemClock.advanceBy(Duration.ofMillis(150));
		view.draw(canvas);
	}

	/** Holds SAVE mode's Send button until Live Mode closes. */
	public void holdSend(LiveMode live) {
		frame(-1, 0, 0);
		// The button size is 53 below 440 px of width and 80 otherwise; the press lands 30 px
		// inside the right edge and 0.9 buttons above the bottom margin.
		int size = view.getWidth() < 440 ? 53 : 80;
		frame(MotionEvent.ACTION_DOWN, view.getWidth() - 30, view.getHeight() - 30 - 0.9f * size);
		// At most 20 frames, 3 s of clock, are drawn before the hold counts as failed.
		for (int i = 0; i < 20 && !live.isFinishing(); i++)
			frame(-1, 0, 0);
		assertTrue("send was not held", live.isFinishing());
	}

	private static void back(LiveMode live) {
		live.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void liveSessionDrivesMotorsAndIsSavedFromSoloMode() {
		ActivityController<SoloMode> soloController = Robolectric.buildActivity(SoloMode.class).setup();
		SoloMode solo = soloController.get();
		SoloModeTest.row(solo, 0).performClick();
		// Solo Mode is stopped while Live Mode runs and resumed afterwards, as happens when one
		// screen covers another.
		soloController.pause().stop();
		LiveMode untouched = open(shadowOf(solo).getNextStartedActivity());
		// A single back does not close Live Mode; a second one does.
		back(untouched);
		back(untouched);
		soloController.restart().start().resume();
		soloController.pause().stop();
		LiveMode played = play(40);
		back(played);
		back(played);
		soloController.restart().start().resume();
		// Neither the untouched session nor the played program may open a save dialog.
		assertNull("a session that was never recorded is offered", ShadowDialog.getLatestDialog());

		SoloModeTest.row(solo, 0).performClick();
		soloController.pause().stop();
		LiveMode live = open(shadowOf(solo).getNextStartedActivity());
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		frame(MotionEvent.ACTION_DOWN, x, y);
		int maxFront = 0;
		for (int i = 1; i <= 30; i++) {
			// The finger moves in a sawtooth, up to 56 px above the center, which is 4 times 14,
			// for 30 frames; the highest front speed is kept.
			frame(MotionEvent.ACTION_MOVE, x, y - 4 * (i % 15));
			maxFront = Math.max(maxFront, VibrationProtocoll.getInstance().getSpeedMotorFront());
		}
		assertTrue("no motor speed while drawing", maxFront > 0);
		frame(MotionEvent.ACTION_UP, x, y);

		back(live);
		assertTrue(!live.isFinishing());
		back(live);
		assertTrue(live.isFinishing());
		// Leaving after drawing leaves a recorded program whose length is checked later against
		// the saved row.
		int recorded = VibrationProtocoll.getInstance().getProgramLength();
		assertTrue(recorded > 0);

		soloController.restart().start().resume();
		Dialog ask = ShadowDialog.getLatestDialog();
		// The first dialog asks whether to keep the session; its positive button opens the save
		// dialog, which is confirmed as shown.
		ask.findViewById(R.id.btn_dialog_positive).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_programRename).performClick();

		List<Programs> stored = DatabaseHandler.getInstance().getAllPrograms();
		assertEquals(1, stored.size());
		assertEquals("Recorded Session", stored.get(0).getName());
		assertEquals("Automatically saved session", stored.get(0).getComment());
		// The saved row takes the default name and comment and the recorded length.
		assertEquals(recorded, stored.get(0).getLength());
	}

	/** Plays a program of n points as My Programs does. */
	private LiveMode play(int n) {
		Programs prg = new Programs();
		// Each point is 3 bytes, here 60, 60 and 50, so n points take 3 * n bytes.
		byte[] blob = new byte[3 * n];
		for (int i = 0; i < n; i++) {
			blob[3 * i] = 60;
			blob[3 * i + 1] = 60;
			blob[3 * i + 2] = 50;
		}
		prg.setBlob(blob);
		prg.setLength(n);
		VibrationProtocoll.getInstance().startSessionPlayback(prg);
		// Mode 1 is the same extra My Programs sends to play a program.
		return open(new Intent().putExtra(LiveMode.MODE_MESSAGE, 1));
	}

	@Test
	public void playReplaysTheRecordedLevels() {
		// An empty program is opened and drawn once before the real one, so playing zero points
		// must not stop the next play.
		play(0);
		frame(-1, 0, 0);
		play(40);
		int maxFront = 0;
		for (int i = 0; i < 10; i++) {
			frame(-1, 0, 0);
			maxFront = Math.max(maxFront, VibrationProtocoll.getInstance().getSpeedMotorFront());
		}
		// Within 10 frames, 1.5 s of clock, the replayed points must drive the front motor above
		// 0.
		assertTrue("nothing replayed", maxFront > 0);
	}
}
