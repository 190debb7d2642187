package MelroLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TeradataConnectionTest {

	private Connection h2;
	private TeradataConnection td;

	@Before
	public void setUp() throws Exception {
		h2 = DriverManager.getConnection("jdbc:h2:mem:td;DB_CLOSE_DELAY=-1");
		try (Statement s = h2.createStatement()) {
			s.execute("DROP ALL OBJECTS");
			s.execute("CREATE SCHEMA SALES");
			s.execute("CREATE TABLE SALES.ORDERS (ID INT PRIMARY KEY, NAME VARCHAR(10), AMOUNT DECIMAL(10,4))");
			s.execute("INSERT INTO SALES.ORDERS VALUES (1, 'a', 1), (2, 'b', 2)");
			s.execute("CREATE TABLE SALES.LOG (DNO INT, NOTE VARCHAR(10))");
			s.execute("INSERT INTO SALES.LOG VALUES (1, 'x')");
		}
		ConnectionProperties props = new ConnectionProperties();
		props.setProperty("DriverClass", "cdata.jdbc.teradata.TeradataDriver");
		props.setProperty("URL", "jdbc:teradata:Server=localhost;Database=td;");
		td = new TeradataConnection(props);
	}

	@After
	public void tearDown() throws Exception {
		h2.close();
		if (td.jdbcConnection != null) {
			td.jdbcConnection.close();
		}
	}

	private List<String> rows(String sql) throws Exception {
		List<String> rows = new ArrayList<String>();
		try (ResultSet rs = h2.createStatement().executeQuery(sql)) {
			while (rs.next()) {
				rows.add(rs.getString(1) + ":" + rs.getString(2));
			}
		}
		return rows;
	}

	private void run(String sql) throws Exception {
		td.execute(new ExecutionRequest(RequestHolder.of(sql), 1), null, 0).close();
	}

	@Test
	public void tempTableIsMergedOnTheKeys() throws Exception {
		Formatter target = Formatter.builder(null, "SALES", "ORDERS").build();
		// no temp table yet: the DROP fails and is only logged
		Formatter temp = td.createTempTable(target, Formatter.builder(null, "SALES", "\"ORDERS_TMP\"").build(), true, new OpContext());
		assertEquals("ORDERS_TMP", temp.getName());
		run("INSERT INTO SALES.ORDERS_TMP VALUES (2, 'b2', 5), (3, 'c', 7)");
		td.mergeTempTable(temp, target, new OpContext());
		assertEquals(Arrays.asList("1:a", "2:b2", "3:c"), rows("SELECT ID, NAME FROM SALES.ORDERS ORDER BY ID"));
		// dropped first when asked: the rows of the old temp table are gone
		td.createTempTable(target, temp, true, new OpContext());
		assertEquals(0, rows("SELECT ID, NAME FROM SALES.ORDERS_TMP").size());
	}

	@Test
	public void withoutKeysTheMergeJoinsOnAllColumns() throws Exception {
		Formatter target = Formatter.builder(null, "SALES", "LOG").build();
		Formatter temp = td.createTempTable(target, Formatter.builder(null, "SALES", "LOG_TMP").build(), false, new OpContext());
		run("INSERT INTO SALES.LOG_TMP VALUES (1, 'x'), (1, 'y')");
		td.mergeTempTable(temp, target, new OpContext());
		assertEquals(Arrays.asList("1:x", "1:y"), rows("SELECT DNO, NOTE FROM SALES.LOG ORDER BY NOTE"));
		// a job's own key columns win over the table's
		OpContext byDay = new OpContext();
		byDay.keyColumns = new String[] { "DNO" };
		run("DELETE FROM SALES.LOG_TMP");
		run("INSERT INTO SALES.LOG_TMP VALUES (1, 'w')");
		td.mergeTempTable(temp, target, byDay);
		assertEquals(Arrays.asList("1:w", "1:w"), rows("SELECT DNO, NOTE FROM SALES.LOG ORDER BY NOTE"));
	}

	@Test
	public void timeZoneColumnGetsNoPrecisionAndScale() throws Exception {
		h2.createStatement().execute("CREATE TABLE SALES.EV (ID INT, STAMP TIMESTAMP(6) WITH TIME ZONE)");
		td.createTempTable(Formatter.builder(null, "SALES", "EV").build(), Formatter.builder(null, "SALES", "EV_TMP").build(), false, new OpContext());
		assertEquals(Arrays.asList("STAMP:TIMESTAMP WITH TIME ZONE"),
				rows("SELECT COLUMN_NAME, DATA_TYPE FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = 'EV_TMP' AND COLUMN_NAME = 'STAMP'"));
	}

	@Test
	public void mergeErrorsNameTheTables() throws Exception {
		try {
			td.mergeTempTable(Formatter.builder(null, "SALES", "NONE").build(), Formatter.builder(null, "SALES", "ORDERS").build(), new OpContext());
			fail();
		} catch (OlapException e) {
			assertEquals("TeradataConnection", e.getCode());
			assertTrue(e.getMessage(), e.getMessage().startsWith("Failed to merge temp table 'SALES.NONE' to table '\"SALES\".\"ORDERS\"'"));
		}
		try {
			td.createTempTable(Formatter.builder(null, "SALES", "NONE").build(), Formatter.builder(null, "SALES", "T2").build(), false, new OpContext());
			fail();
		} catch (OlapException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Lack of the column information."));
		}
	}

	@Test
	public void alterColumnWidensTypes() throws Exception {
		ColumnMetadata[] old = td.getColumnMetadata(null, "SALES", "ORDERS", null);
		ColumnAlterer alterer = td.createColumnAlterer();
		Formatter table = Formatter.builder(null, "SALES", "ORDERS").build();
		alterer.alter(table, old[1], column("NAME", Types.VARCHAR, "VARCHAR", 30, 0, 0));
		alterer.alter(table, old[2], column("AMOUNT", Types.DECIMAL, "DECIMAL", 0, 12, 2));
		ColumnMetadata[] now = td.getColumnMetadata(null, "SALES", "ORDERS", null);
		assertEquals(30, now[1].getLength());
		assertEquals(12, now[2].getPrecision());
		assertEquals(4, now[2].getScale());
	}

	private static ColumnMetadata column(String name, int type, String typeName, int length, int precision, int scale) {
		return new ColumnMetadata(1, null, null, "T", name, type, 0, length, precision, scale, false, true, false, true, false, false, false, null, null,
				Arrays.asList("SystemDataType", typeName));
	}

	@Test
	public void translateQueryGoesThroughTheSqlWriter() throws Exception {
		AlterTableStatement rename = new AlterTableStatement(Formatter.builder(null, "S", "A").build(),
				new RenameTableAlteration(Formatter.builder(null, "S", "B").build()));
		assertEquals("ALTER TABLE \"S\".\"A\" RENAME TO \"S\".\"B\"", td.translateCommand(rename));
		// a SELECT is written by the same writer and runs on the stand-in
		QueryRequest q = DaxQueryBuilderTest.select(Formatter.builder(null, "SALES", "ORDERS").build(), new AttributeRef(null, "NAME", "N"));
		q.getOrderBy().add(new ResultColumn(new AttributeRef("ID"), SortOrder.Desc));
		List<String> names = new ArrayList<String>();
		for (ResultSet rs = td.execute(new ExecutionRequest(RequestHolder.of(td.translateQuery(q)), 1), null, 0).getResultSet(); rs.next();) {
			names.add(rs.getString("N"));
		}
		assertEquals(Arrays.asList("b", "a"), names);
		td.interceptor = request -> request.setText("SELECT [x] FROM [t] WHERE y = '[z]'");
		assertEquals("SELECT \"x\" FROM \"t\" WHERE y = '[z]'", td.translateCommand(rename));
	}

	@Test
	public void typeListAndDriver() throws Exception {
		assertEquals(17, td.getTypeInfo().size());
		assertEquals("BYTEINT", ((DataTypeInfo) td.getTypeInfo().get(4)).typeName);
		assertTrue(TeradataConnection.isTeradataDriver("CDATA.jdbc.teradata.TeradataDriver"));
		assertFalse(TeradataConnection.isTeradataDriver("com.teradata.jdbc.TeraDriver"));
		assertFalse(TeradataConnection.isTeradataDriver(null));
		assertEquals("cdata.jdbc.teradata.TeradataDriver", td.loadDriver("any", "jdbc:x", null).getClassName());
	}
}
