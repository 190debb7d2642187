package MelroLor;

import static org.junit.Assert.*;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DbPartsTest {

	private Connection db;
	private TableBackupOperation op;
	private final List<String> logLines = new ArrayList<String>();
	private final Formatter orders = Formatter.builder(null, null, "orders").build();
	private final Logger julLogger = Logger.getLogger("MelroLor.test.backup");
	private final Handler handler = new Handler() {
		public void publish(LogRecord r) {
			logLines.add(r.getMessage());
		}

		public void flush() {
		}

		public void close() {
		}
	};

	@Before
	public void setUp() throws Exception {
		db = DriverManager.getConnection("jdbc:h2:mem:");
		julLogger.setLevel(Level.ALL);
		julLogger.setUseParentHandlers(false);
		julLogger.addHandler(handler);
		op = new TableBackupOperation(new DatabaseConnection(db, "c7"), false, new TaskLog(new LevelLogger("MelroLor.test.backup"), 5));
		sql("CREATE TABLE \"orders\"(id INT)");
		sql("INSERT INTO \"orders\" VALUES (1), (2)");
	}

	@After
	public void tearDown() throws Exception {
		julLogger.removeHandler(handler);
		db.close();
	}

	private void sql(String text) throws SQLException {
		try (Statement s = db.createStatement()) {
			s.execute(text);
		}
	}

	private int count(String table) throws SQLException {
		try (Statement s = db.createStatement(); ResultSet rs = s.executeQuery("SELECT COUNT(*) FROM \"" + table + "\"")) {
			rs.next();
			return rs.getInt(1);
		} catch (SQLException ex) {
			return -1; // no such table
		}
	}

	private boolean logged(String text) {
		for (String line : logLines) {
			if (line.contains(text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void backupRenamesTheTableAsideAndRestoreBringsItBack() throws Exception {
		op.backup(orders, new TriggerInfo());
		assertEquals(2, count("orders_backup"));
		assertEquals(-1, count("orders"));
		assertTrue(db.getAutoCommit());
		// no old backup to drop: only logged, naming the backup table
		assertTrue(logged("[c7] Unable to drop the table 'orders_backup' for backup"));

		sql("CREATE TABLE \"orders\"(id INT)");
		sql("INSERT INTO \"orders\" VALUES (9)");
		op.restore(orders);
		assertEquals(2, count("orders"));
		assertEquals(-1, count("orders_backup"));
		assertTrue(db.getAutoCommit());
	}

	@Test
	public void eachStepRunsOnlyInItsState() throws Exception {
		op.restore(orders); // not backed up: nothing happens
		assertEquals(2, count("orders"));

		op.backup(orders, null);
		sql("CREATE TABLE \"orders\"(id INT)");
		op.backup(orders, null); // already backed up: the backup is kept
		assertEquals(2, count("orders_backup"));
		assertEquals(0, count("orders"));
	}

	@Test
	public void failedRenameIsRolledBackAndRethrown() throws Exception {
		db.setAutoCommit(false);
		try {
			op.backup(Formatter.builder(null, null, "missing").build(), null);
			fail();
		} catch (SQLException ex) {
		}
		assertFalse(db.getAutoCommit());
		assertTrue(logged("[c7] [Insert Temporary Table Mode] Unable to rename the table 'missing' for backup"));
		op.restore(orders); // still in state 1: nothing to restore
		assertEquals(2, count("orders"));
	}

	@Test
	public void restoreFailsWhenTheTableCannotBeDropped() throws Exception {
		op.backup(orders, null);
		try {
			op.restore(orders);
			fail();
		} catch (SQLException ex) {
			// H2 commits the DDL: the savepoint is gone, but the drop's error stands
			assertTrue(ex.getMessage(), ex.getMessage().startsWith("Table \"orders\" not found"));
			assertTrue(ex.getSuppressed()[0].getMessage().startsWith("Savepoint is invalid"));
		}
		assertTrue(logged("Unable to drop the table 'orders' for restoration. Error: Table \"orders\" not found"));
		assertEquals(2, count("orders_backup"));
		assertTrue(db.getAutoCommit());
		sql("CREATE TABLE \"orders\"(id INT)"); // still backed up: a later restore works
		op.restore(orders);
		assertEquals(2, count("orders"));
	}

	@Test
	public void blobReadsItsBytes() throws Exception {
		ByteArrayBlob blob = new ByteArrayBlob(new byte[] { 1, 2, 3, 4, 5 });
		assertEquals(5, blob.length());
		assertArrayEquals(new byte[] { 2, 3, 4 }, blob.getBytes(2, 3));
		assertEquals(5, blob.getBinaryStream().readAllBytes().length);
		InputStream tail = blob.getBinaryStream(4, 2);
		assertArrayEquals(new byte[] { 4, 5 }, tail.readAllBytes());
	}

	@Test
	public void blobChecksRangesAndRefusesWrites() throws Exception {
		ByteArrayBlob blob = new ByteArrayBlob(new byte[] { 1, 2, 3, 4, 5 });
		try {
			blob.getBytes(0, 1);
			fail();
		} catch (SQLException ex) {
			assertEquals("Index out of range: The 'pos' must be between 1 and 5.", ex.getMessage());
		}
		try {
			blob.getBinaryStream(3, 4);
			fail();
		} catch (SQLException ex) {
			assertEquals("Length out of range: The 'length' must be less than 5.", ex.getMessage());
		}
		try {
			blob.setBytes(1, new byte[1]);
			fail();
		} catch (SQLException ex) {
			assertEquals("setBytes() is not supported.", ex.getMessage());
		}
		try {
			blob.truncate(1);
			fail();
		} catch (SQLException ex) {
			assertEquals("truncate() is not supported.", ex.getMessage());
		}
	}

	@Test
	public void rowCollectorCollectsAndForwardsEvents() {
		final List<String> events = new ArrayList<String>();
		RowListener listener = new RowListener() {
			public void handleQuery(int what, int written, boolean[] buffer) {
				events.add("query " + what + " " + written);
			}

			public void handleEvent(int type, String id, String table, long autoID, String key, String database, String date) {
				events.add("event " + type + " " + table + " " + autoID);
			}
		};
		RowCollector collector = new RowCollector(listener, null);
		collector.handleQuery(1, 3, null);
		collector.handleEvent(2, "e1", "orders", 42L, "id", "db", "2026-12-10");
		assertEquals("[query 1 3, event 2 orders 42]", events.toString());
	}
}
