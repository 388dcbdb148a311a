/*
 * Drives the screens that talk to the cloud against a CloudServer started on its fixed port for
 * each test, with TestUsers reset on both sides. waitFor is the shared wait that BluetoothTest
 * also uses. It alternates real sleeping, which lets background requests run, with idling the main
 * looper, which delivers their results. The tests cover account requests, sharing a local program,
 * and listing, playing, downloading and rating shared programs. Each also stops the server to
 * check the failure toast and that the screen stays unchanged.
 */
package com.fenveza.gmbh.worldvibe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;

import com.fenveza.gmbh.worldvibe.communication.VibrationProtocoll;
import com.fenveza.gmbh.worldvibe.db.DatabaseHandler;
import com.fenveza.gmbh.worldvibe.db.Programs;
import com.fenveza.gmbh.worldvibe.db.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class CloudTest {

	private CloudServer server;

	@Before
	public void startServer() throws Exception {
		TestUsers.reset();
		server = new CloudServer();
		server.start(CloudServer.PORT);
	}

	@After
	public void stopServer() throws Exception {
		TestUsers.reset();
		server.stop();
	}

	/** Runs the main looper, its clock going on with real time, until the background work the condition waits for has come back. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// At most 300 rounds of 50 ms sleep plus 50 ms of looper time, about 15 s. Because idleFor
		// advances the looper clock by the same step, delayed posts fire in step with real time.
		for (int i = 0; i < 300 && !condition.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		// One more check after the loop, so a condition that turns true in the last round still
		// passes.
		assertTrue("timed out", condition.call());
	}

	/** Waits for the toast that tells of a failed request, and clears it. */
	private static void waitForFailureToast() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// String.valueOf turns a missing toast into "null" instead of throwing, so the
				// wait keeps going.
				return String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Sorry at the moment");
			}
		});
		// Cleared so the next wait cannot match this toast again.
		ShadowToast.reset();
	}

	private void addShared(String name, float rating, byte[] data) {
		CloudServer.Program prg = new CloudServer.Program();
		// IDs follow insertion order, 1, 2, 3, which the rating test uses to find a program by
		// index.
		prg.id = server.programs.size() + 1;
		prg.name = name;
		prg.comment = name + " comment";
		// One step is three bytes: 6 bytes give length 2, 3 bytes give 1.
		prg.length = data.length / 3;
		prg.date = "2026-12-16 10:00:00";
		prg.sharedRating = rating;
		prg.blob = Base64.encodeToString(data, Base64.DEFAULT);
		server.programs.add(prg);
	}

	@Test
	public void requestAccountChecksInputRegistersAndOpensMainScreen() throws Exception {
		ActivityController<RequestAccountScreen> controller = Robolectric.buildActivity(RequestAccountScreen.class).setup();
		final RequestAccountScreen screen = controller.get();
		((EditText) screen.findViewById(R.id.et_req_username)).setText("Emma");
		((EditText) screen.findViewById(R.id.et_req_mail)).setText("emma@example.org");
		EditText password = (EditText) screen.findViewById(R.id.et_req_password);
		View request = screen.findViewById(R.id.btn_req_account);

		// The password is rejected three ways in turn: too short, a non-alphanumeric character,
		// then valid but with the terms box unchecked. None of them may reach the server.
		password.setText("abc123");
		request.performClick();
		assertEquals(Messages.getString("RequestAccountScreen.8"), ShadowToast.getTextOfLatestToast());
		password.setText("abc123!xyz");
		request.performClick();
		assertEquals("Please use only alpahnumerical characters.", ShadowToast.getTextOfLatestToast());
		password.setText("abc123xyz");
		request.performClick();
		assertEquals(Messages.getString("RequestAccountScreen.9"), ShadowToast.getTextOfLatestToast());
		assertTrue(server.accounts.isEmpty());

		((CheckBox) screen.findViewById(R.id.checkBoxAGB)).setChecked(true);
		// The e-mail address is already taken, so the request fails with a toast and the server
		// keeps its one account.
		server.register("Ida", "emma@example.org", "other123");
		request.performClick();
		waitForFailureToast();
		assertEquals(1, server.accounts.size());
		server.accounts.clear();
		// With the server stopped, the request fails because the server cannot be reached, with
		// the same toast.
		server.stop();
		request.performClick();
		waitForFailureToast();

		server.start(CloudServer.PORT);
		request.performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return DatabaseHandler.getInstance().getAllUsers().size() == 1;
			}
		});
		User user = DatabaseHandler.getInstance().getAllUsers().get(0);
		assertEquals("Emma", user.getName());
		assertEquals(server.accounts.get(1).id, user.getRemoteID());
		assertEquals("abc123xyz", server.accounts.get(1).password);
		// Runs the looper so the switch to the main screen is done before it is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(MainActivity.class.getName(), MainScreenTest.started(screen));
		controller.pause().stop();
		MainScreenTest.assertNoLoopLeft(screen);
	}

	@Test
	public void myProgramsSharesProgramWithItsBlob() throws Exception {
		CloudServer.Account account = server.register("Finn", "finn@example.org", "secret123");
		TestUsers.store("Finn", account.id);
		// The names with umlauts check that non-ASCII text survives sharing and listing.
		MyProgramsTest.storeProgram("Küstenwind", "Möwe über Sylt", 2);
		Programs local = DatabaseHandler.getInstance().getAllPrograms().get(0);
		local.setBlob(new byte[] { 1, 2, 3, 4, 5, 6 });
		DatabaseHandler.getInstance().updateProgram(local);

		MyPrograms list = Robolectric.buildActivity(MyPrograms.class).setup().get();
		list.getListAdapter().getView(0, null, list.getListView()).findViewById(R.id.btn_shareprg).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.programs.size() == 1;
			}
		});
		CloudServer.Program shared = server.programs.get(0);
		assertEquals("Küstenwind", shared.name);
		assertEquals("Möwe über Sylt", shared.comment);
		assertEquals(2, shared.length);
		// The uploaded blob is the six stored bytes followed by two zero bytes.
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 5, 6, 0, 0 }, Base64.decode(shared.blob, Base64.DEFAULT));

		SharedPrograms cloud = Robolectric.buildActivity(SharedPrograms.class).setup().get();
		assertNames(cloud, "Küstenwind");
		assertEquals("Möwe über Sylt", ((Programs) cloud.getListAdapter().getItem(0)).getComment());
	}

	@Test
	public void cloudListsPlaysDownloadsAndRatesPrograms() throws Exception {
		CloudServer.Account account = server.register("Gil", "gil@example.org", "secret123");
		TestUsers.store("Gil", account.id);
		addShared("Beta", 5, new byte[] { 9, 9, 1, 9, 9, 2 });
		addShared("Alpha", 2, new byte[] { 7, 7, 3 });
		addShared("Gamma", 1, new byte[] { 5, 5, 4 });

		ActivityController<SharedPrograms> screen = Robolectric.buildActivity(SharedPrograms.class).setup();
		final SharedPrograms cloud = screen.get();
		// Right after loading, the list shows the programs in reverse order of adding.
		assertNames(cloud, "Gamma", "Alpha", "Beta");
		cloud.findViewById(R.id.btn_popular).performClick();
		// Popular order follows the ratings 5, 2, 1.
		assertNames(cloud, "Beta", "Alpha", "Gamma");
		cloud.findViewById(R.id.btn_alphabetic).performClick();
		assertNames(cloud, "Alpha", "Beta", "Gamma");

		// The list must survive a trip to Options and back.
		MainScreenTest.visitOptions(screen);
		View beta = cloud.getListAdapter().getView(1, null, cloud.getListView());
		cloud.getListView().performItemClick(beta, 1, 1);
		// The dialog must be built on the activity itself.
		assertEquals(cloud, MainScreenTest.ownerOf(ShadowDialog.getLatestDialog()));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(cloud).peekNextStartedActivity() != null;
			}
		});
		Intent play = shadowOf(cloud).getNextStartedActivity();
		assertEquals("com.fenveza.gmbh.worldvibe.livemode.LiveMode", play.getComponent().getClassName());
		assertEquals(1, play.getIntExtra("com.fenveza.gmbh.worldvibe.MODEMSG", 0));
		// Beta has 6 bytes, so 2 steps. Its step at index 1 is 9, 9, 2, and the level of 2 comes
		// from that step's third byte.
		assertEquals(2, VibrationProtocoll.getInstance().getRecordedProgramLength());
		assertEquals(2, VibrationProtocoll.getInstance().getLevelForIndex(1));

		// Row 0 in alphabetical order is Alpha, so its three bytes are what gets saved locally.
		cloud.getListAdapter().getView(0, null, cloud.getListView()).findViewById(R.id.btn_sharedprg_download).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return DatabaseHandler.getInstance().getAllPrograms().size() == 1;
			}
		});
		assertArrayEquals(new byte[] { 7, 7, 3 }, DatabaseHandler.getInstance().getAllPrograms().get(0).getBlob());

		// The row is found by name rather than by position so the test does not depend on the
		// current sort order.
		int g = 0;
		while (!"Gamma".equals(((Programs) cloud.getListAdapter().getItem(g)).getName()))
			g++;
		View gamma = cloud.getListAdapter().getView(g, null, cloud.getListView());
		gamma.findViewById(R.id.btn_sharedprg_rate).performClick();
		assertEquals(cloud, MainScreenTest.ownerOf(ShadowDialog.getLatestDialog()));
		((RatingBar) ShadowDialog.getLatestDialog().findViewById(R.id.rb_ranking)).setRating(4);
		// Idling lets the rating bar's change reach the dialog before the button is pressed.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_rating_dialog_positive).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Index 2 is Gamma, the third program added.
				return server.programs.get(2).ratings.size() == 1;
			}
		});
		cloud.findViewById(R.id.btn_newest).performClick();
		assertNames(cloud, "Gamma", "Alpha", "Beta");
		// After its single rating of 4, Gamma's listed rating is 4 instead of the 1 it was added
		// with.
		assertEquals(4f, ((Programs) cloud.getListAdapter().getItem(0)).getRating(), 0.01f);

		server.stop();
		cloud.findViewById(R.id.btn_popular).performClick();
		// With the server down, sorting and playing fail with a toast, leave the list as it was
		// and start no activity.
		waitForFailureToast();
		assertNames(cloud, "Gamma", "Alpha", "Beta");
		cloud.getListView().performItemClick(cloud.getListAdapter().getView(0, null, cloud.getListView()), 0, 0);
		waitForFailureToast();
		assertNames(cloud, "Gamma", "Alpha", "Beta");
		assertNull(shadowOf(cloud).peekNextStartedActivity());
		screen.pause().stop().destroy();
		MainScreenTest.assertNoLoopLeft(cloud);
	}

	private void assertNames(final SharedPrograms cloud, final String... names) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Both count and order must match exactly. Each check waits because the list fills
				// in the background.
				if (cloud.getListAdapter().getCount() != names.length)
					return false;
				for (int i = 0; i < names.length; i++)
					if (!names[i].equals(((Programs) cloud.getListAdapter().getItem(i)).getName()))
						return false;
				return true;
			}
		});
	}
}
