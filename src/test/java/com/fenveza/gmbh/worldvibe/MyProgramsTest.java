/*
 * Runs the stored-programs list screen end to end against the real database singleton and a
 * Robolectric-built activity. storeProgram seeds two rows, and one is marked downloaded through
 * updateProgram before the screen is created, so the list reads both at setup. One row view is
 * then reused through play, expand, rename and delete, and each step is checked against the
 * database and the adapter. The steps must run in this order, because rename and delete act on
 * whichever program sits first in the database.
 */
package com.fenveza.gmbh.worldvibe;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenveza.gmbh.worldvibe.communication.VibrationProtocoll;
import com.fenveza.gmbh.worldvibe.db.DatabaseHandler;
import com.fenveza.gmbh.worldvibe.db.Programs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyProgramsTest {

	/** Stores a program as the save dialog of a live session does. */
	public static void storeProgram(String name, String comment, int length) {
		// The context and the table setup must come before addProgram, so this helper also works
		// when no screen has opened the database yet.
		DatabaseHandler.getInstance().setContext(RuntimeEnvironment.getApplication());
		DatabaseHandler.getInstance().setupProgramsDB();
		Programs prg = new Programs();
		prg.setName(name);
		prg.setComment(comment);
		prg.setLength(length);
		// Each program point takes three bytes, so a program of length n needs a blob of 3 * n
		// bytes; the live-mode play helper builds its blobs the same way.
		prg.setBlob(new byte[3 * length]);
		prg.setDate("2026-12-16 10:00:00");
		DatabaseHandler.getInstance().addProgram(prg);
	}

	/**
	 * Reads the text of a TextView found by id in a list row; the cast fails if the id names
	 * another kind of view.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void programsAreListedPlayedRenamedAndDeleted() throws Exception {
		storeProgram("Waves", "slow", 900);
		storeProgram("Storm", "fast", 30);
		// The first stored program, Waves, gets internet ID 12, so it counts as a downloaded
		// program and Storm stays local.
		Programs downloaded = DatabaseHandler.getInstance().getAllPrograms().get(0);
		downloaded.setInternetID(12);
		DatabaseHandler.getInstance().updateProgram(downloaded);
		ActivityController<MyPrograms> screen = Robolectric.buildActivity(MyPrograms.class).setup();
		MyPrograms list = screen.get();
		assertEquals(2, list.getListAdapter().getCount());

		View row = list.getListAdapter().getView(0, null, list.getListView());
		assertEquals("Waves", text(row, R.id.tv_programname));
		// A length of 900 points shows as 1.5 min, which is 600 points per minute.
		assertEquals("1.5 min", text(row, R.id.tv_programtime));
		assertEquals("slow", text(row, R.id.tv_programdescription));

		// Clicking a row starts Live Mode with mode 1 and loads the program into the protocol
		// singleton, so the recorded length reads 900 there.
		list.getListView().performItemClick(row, 0, 0);
		Intent play = shadowOf(list).getNextStartedActivity();
		assertEquals("com.fenveza.gmbh.worldvibe.livemode.LiveMode", play.getComponent().getClassName());
		assertEquals(1, play.getIntExtra("com.fenveza.gmbh.worldvibe.MODEMSG", 0));
		assertEquals(900, VibrationProtocoll.getInstance().getRecordedProgramLength());

		// The arrow button is the first child of the row's grandparent, the ViewGroup two levels
		// above the edit button; clicking it shows the second child.
		ViewGroup arrowRow = (ViewGroup) row.findViewById(R.id.btn_editprg).getParent().getParent();
		arrowRow.getChildAt(0).performClick();
		assertEquals(View.VISIBLE, arrowRow.getChildAt(1).getVisibility());

		MainScreenTest.visitOptions(screen);
		row.findViewById(R.id.btn_editprg).performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		// The edit dialog must belong to the list activity itself.
		assertEquals(list, MainScreenTest.ownerOf(edit));
		((EditText) edit.findViewById(R.id.et_ProgramTitle)).setText("Tide");
		((EditText) edit.findViewById(R.id.et_ProgramComment)).setText("calm");
		// Renaming writes straight to the database, so the first stored row now reads Tide and
		// calm.
		edit.findViewById(R.id.btn_programRename).performClick();
		List<Programs> stored = DatabaseHandler.getInstance().getAllPrograms();
		assertEquals("Tide", stored.get(0).getName());
		assertEquals("calm", stored.get(0).getComment());

		row.findViewById(R.id.btn_deleteprg).performClick();
		// Delete asks for confirmation first; only the dialog's positive button removes the row.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive).performClick();
		assertEquals(1, DatabaseHandler.getInstance().getAllPrograms().size());
		assertEquals("Storm", DatabaseHandler.getInstance().getAllPrograms().get(0).getName());
		assertEquals(1, list.getListAdapter().getCount());
		// Passing the old row as convertView checks that a recycled view shows the share button
		// for Storm, which has no internet ID.
		assertEquals(View.VISIBLE, list.getListAdapter().getView(0, row, list.getListView()).findViewById(R.id.btn_shareprg).getVisibility());
		screen.pause().stop().destroy();
		MainScreenTest.assertNoLoopLeft(list);
	}
}
