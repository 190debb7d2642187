package MelroLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AccessOdbcDatabaseTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String file;
	private AccessOdbcDatabase access;

	@Before
	public void setUp() throws Exception {
		file = new File(folder.getRoot(), "shop.accdb").getPath();
		try (Connection c = DriverManager.getConnection("jdbc:ucanaccess://" + file + ";newDatabaseVersion=V2010"); Statement s = c.createStatement()) {
			s.execute("CREATE TABLE ITEMS (ID INTEGER PRIMARY KEY, NAME VARCHAR(20))");
			s.execute("INSERT INTO ITEMS VALUES (1, 'pen'), (2, 'ink')");
		}
		ConnectionProperties props = new ConnectionProperties();
		props.setProperty("DriverClass", "sun.jdbc.odbc.JdbcOdbcDriver");
		props.setProperty("Driver", "{Microsoft Access Driver (*.mdb, *.accdb)}");
		props.setProperty("DBQ", file);
		access = new AccessOdbcDatabase(props);
		access.ensureConnected();
	}

	@After
	public void tearDown() throws Exception {
		access.jdbcConnection.close();
	}

	private TreeMap<Integer, String> items() throws Exception {
		TreeMap<Integer, String> rows = new TreeMap<Integer, String>();
		try (ResultSet rs = access.jdbcConnection.createStatement().executeQuery("SELECT ID, NAME FROM ITEMS")) {
			while (rs.next()) {
				rows.put(rs.getInt(1), rs.getString(2));
			}
		}
		return rows;
	}

	@Test
	public void metadataOfARealAccdb() throws Exception {
		assertEquals("CData", access.getCatalogs()[0].getName());
		SchemaInfo[] schemas = access.getSchemas("CData");
		assertEquals("Access", schemas[0].getName());
		assertEquals(0, access.getSchemas("Other").length);
		CubeInfo[] tables = access.getTables(null, null, "ITEMS", null);
		assertEquals(1, tables.length);
		assertEquals("Access", tables[0].getSchema());
		ColumnMetadata[] columns = access.getColumnMetadata("CData", "Access", "ITEMS", null);
		assertEquals(2, columns.length);
		assertEquals("ID", columns[0].getName());
		assertTrue(columns[0].isKey());
		assertFalse(columns[1].isKey());
		assertEquals("Access", columns[1].getSchemaName());
		columns = access.getColumnMetadata("CData", "Access", "ITEMS", "NAM%");
		assertEquals(1, columns.length);
		assertEquals("NAME", columns[0].getName());
	}

	@Test
	public void tempTableIsMergedAsAccessUpsert() throws Exception {
		Formatter target = Formatter.builder("CData", "Access", "ITEMS").build();
		Formatter temp = access.createTempTable(target, Formatter.builder("CData", "Access", "[ITEMS_TMP]").build(), true, new OpContext());
		assertEquals("ITEMS_TMP", temp.getName());
		assertEquals(0, access.executeQuery("SELECT * FROM [ITEMS_TMP]", null).next() ? 1 : 0);
		access.execute(new ExecutionRequest(RequestHolder.of("INSERT INTO [ITEMS_TMP] VALUES (2, 'ink2'), (3, 'nib')"), 1), null, 0);
		access.mergeTempTable(temp, target, new OpContext());
		TreeMap<Integer, String> expected = new TreeMap<Integer, String>();
		expected.put(1, "pen");
		expected.put(2, "ink2");
		expected.put(3, "nib");
		assertEquals(expected, items());
		// asked to drop first: the old temp table (with its rows) goes, an empty copy comes
		access.createTempTable(target, temp, true, new OpContext());
		assertFalse(access.executeQuery("SELECT * FROM [ITEMS_TMP]", null).next());
	}

	@Test
	public void identityQueryNamesTheColumn() throws Exception {
		access.execute(new ExecutionRequest(RequestHolder.of("CREATE TABLE NOTES (NID COUNTER PRIMARY KEY, TXT VARCHAR(9))"), 1), null, 0);
		access.execute(new ExecutionRequest(RequestHolder.of("INSERT INTO NOTES (TXT) VALUES ('a')"), 1), null, 0);
		access.execute(new ExecutionRequest(RequestHolder.of("INSERT INTO NOTES (TXT) VALUES ('b')"), 1), null, 0);
		String sql = access.getIdentitySql("Access", "CData", "NOTES", "NID");
		assertEquals("SELECT @@Identity AS [NID]", sql);
		ResultReader reader = access.executeQuery(sql, null);
		assertTrue(reader.next());
		assertEquals(2, reader.getInt("NID", -1));
	}

	@Test
	public void timestampsAreReadWithTheCalendar() throws Exception {
		access.execute(new ExecutionRequest(RequestHolder.of("CREATE TABLE DAYS (D DATETIME)"), 1), null, 0);
		access.execute(new ExecutionRequest(RequestHolder.of("INSERT INTO DAYS VALUES (#2020-05-06 07:08:09#)"), 1), null, 0);
		RowReader reader = access.openReader(access.execute(new ExecutionRequest(RequestHolder.of("SELECT D FROM DAYS"), 1)), new ReadOptions(), 0);
		assertTrue(reader.next());
		assertEquals(Timestamp.valueOf("2020-05-06 07:08:09"), reader.getValue(1));
	}

	@Test
	public void urlIsBuiltFromDriverAndDbqAndParsedBack() throws Exception {
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("Driver", "X");
		p.put("DBQ", "c:/a.accdb");
		String url = access.buildUrl(p);
		assertEquals("jdbc:odbc:Driver=X;DBQ=c:/a.accdb;", url);
		Hashtable parsed = access.parseUrlProperties(url);
		assertEquals("X", parsed.get("Driver"));
		assertEquals("c:/a.accdb", parsed.get("DBQ"));
		for (String missing : new String[] { "Driver", "DBQ" }) {
			HashMap<String, String> q = new HashMap<String, String>(p);
			q.remove(missing);
			try {
				access.buildUrl(q);
				fail(missing);
			} catch (OlapException e) {
				assertEquals("Access", e.getCode());
				assertTrue(StringUtils.containsIgnoreCase(e.getMessage(), missing));
			}
		}
	}

	@Test
	public void typesAndTimestampFloor() throws Exception {
		assertEquals(16, access.getTypeInfo().size());
		assertEquals(Types.DECIMAL, access.normalizeTypeCode(Types.NUMERIC));
		assertEquals(Types.BOOLEAN, access.normalizeTypeCode(Types.BIT));
		assertEquals(Types.FLOAT, access.normalizeTypeCode(Types.REAL));
		assertEquals(Types.INTEGER, access.normalizeTypeCode(Types.INTEGER));
		Timestamp old = Timestamp.valueOf("1700-01-01 00:00:00");
		assertNull(access.toStoredValue(old, Types.TIMESTAMP, 1));
		try {
			access.toStoredValue(old, Types.TIMESTAMP, 0);
			fail();
		} catch (ValueOutOfRangeException e) {
			assertTrue(e.getMessage().contains("1700-01-01"));
		}
		Timestamp recent = Timestamp.valueOf("1753-01-01 00:00:00");
		assertEquals(recent, access.toStoredValue(recent, Types.TIMESTAMP, 0));
	}

	@Test
	public void loadPlanLosesAlterationsAndRowsBackup() throws Exception {
		OpContext job = new OpContext();
		job.flags = 32 | 16 | 1;
		job.rowsBackupMode = 2;
		LoadPlan plan = access.createLoadPlan(new LoadColumns(new String[] { "ID" }), Formatter.builder(null, null, "ITEMS").build(), job);
		assertEquals(1, plan.options.flags);
		assertEquals(0, plan.options.rowsBackupMode);
		assertEquals(49, job.flags);
	}

	@Test
	public void detectsOnlyOdbcUrlsAndDriver() {
		assertTrue(AccessOdbcDatabase.isAccessOdbcUrl("jdbc:odbc:Driver=X;DBQ=a.accdb;"));
		assertTrue(AccessOdbcDatabase.isAccessOdbcUrl("sun.jdbc.odbc.JdbcOdbcDriver"));
		assertFalse(AccessOdbcDatabase.isAccessOdbcUrl("jdbc:sqlite:a.db"));
		assertFalse(AccessOdbcDatabase.isAccessOdbcUrl(null));
	}
}
