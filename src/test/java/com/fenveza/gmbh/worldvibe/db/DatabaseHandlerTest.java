/*
 * Checks that user and program rows survive a round trip through the database singleton: insert,
 * read all, update, read by ID, delete. open points the singleton at the test application and sets
 * up both tables before each test. Each test starts from an empty table, which lets it read the
 * first row and check exact counts.
 */
package com.fenveza.gmbh.worldvibe.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {

	private DatabaseHandler db;

	@Before
	public void open() {
		db = DatabaseHandler.getInstance();
		db.setContext(RuntimeEnvironment.getApplication());
		db.setupUserDB();
		db.setupProgramsDB();
	}

	@Test
	public void userRowIsWrittenReadUpdatedAndDeleted() {
		User user = new User();
		user.setName("Ben");
		user.setPasswd("abc12345");
		user.setEMail("ben@example.org");
		user.setRemoteID(42);
		db.addUser(user);

		List<User> users = db.getAllUsers();
		assertEquals(1, db.getUserCount());
		User stored = users.get(0);
		assertEquals("Ben", stored.getName());
		assertEquals("abc12345", stored.getPasswd());
		assertEquals("ben@example.org", stored.getEmail());
		assertEquals(42, stored.getRemoteID());

		stored.setName("Benno");
		// updateUser returns the number of changed rows, 1 here, and the change is visible through
		// getUser by the stored ID.
		assertEquals(1, db.updateUser(stored));
		assertEquals("Benno", db.getUser(stored.getID()).getName());

		db.deleteUser(stored);
		assertEquals(0, db.getUserCount());
	}

	@Test
	public void programRowIsWrittenReadUpdatedAndDeleted() {
		Programs prg = new Programs();
		prg.setName("Waves");
		prg.setComment("slow");
		prg.setLength(3);
		// The blob has 3 bytes per point, so length 3 takes 9 bytes.
		prg.setBlob(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, 9 });
		prg.setRating(3.5f);
		prg.setInternetID(11);
		prg.setDate("2026-12-16 10:00:00");
		db.addProgram(prg);

		Programs stored = db.getAllPrograms().get(0);
		assertEquals("Waves", stored.getName());
		assertEquals("slow", stored.getComment());
		assertEquals(3, stored.getLength());
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, 9 }, stored.getBlob());
		assertEquals(3.5f, stored.getRating(), 0.001f);
		assertEquals(11, stored.getInternetID());
		assertEquals("2026-12-16 10:00:00", stored.getDate());

		stored.setName("Storm");
		// The stored copy has its database ID filled in, which updateProgram and getPrograms use
		// to find the row.
		assertEquals(1, db.updateProgram(stored));
		assertEquals("Storm", db.getPrograms(stored.getID()).getName());

		db.deleteProgram(stored);
		assertEquals(0, db.getAllPrograms().size());
	}
}
