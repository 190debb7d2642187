package MelroLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.sql.Types;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MetaDataDialectTest {

	private Connection h2;
	private MetaDataDialect sf;

	@Before
	public void setUp() throws Exception {
		h2 = DriverManager.getConnection("jdbc:h2:mem:sf;DB_CLOSE_DELAY=-1");
		try (Statement s = h2.createStatement()) {
			s.execute("DROP ALL OBJECTS");
			s.execute("CREATE TABLE PUBLIC.ORIG (ID INT PRIMARY KEY, V VARCHAR(5))");
			s.execute("INSERT INTO PUBLIC.ORIG VALUES (1, 'a')");
		}
		ConnectionProperties props = new ConnectionProperties();
		props.setProperty("DriverClass", "cdata.jdbc.snowflake.SnowflakeDriver");
		props.setProperty("URL", "jdbc:snowflake:Account=x;Database=sf;");
		sf = new MetaDataDialect(props);
	}

	@After
	public void tearDown() throws Exception {
		h2.close();
		if (sf.jdbcConnection != null) {
			sf.jdbcConnection.close();
		}
	}

	@Test
	public void columnsComeFromSysTablecolumns() throws Exception {
		ColumnMetadata[] columns = sf.getColumnMetadata("SF", "PUBLIC", "ORIG", "%");
		assertEquals(2, columns.length);
		assertEquals("ID", columns[0].getName());
		assertEquals("SF", columns[0].getCatalogName());
		assertEquals(Types.INTEGER, columns[0].getSqlType());
		assertTrue(columns[0].isKey());
		assertEquals(5, columns[1].getSize());
		assertEquals("CHARACTER VARYING", columns[1].getTypeName());
		assertFalse(columns[1].isKey());
		// only the parts given are filtered on
		assertEquals(2, sf.getColumnMetadata(null, null, "ORIG", null).length);
		assertEquals(0, sf.getColumnMetadata("SF", "OTHER", "ORIG", null).length);
		// the column name pattern too
		ColumnMetadata[] v = sf.getColumnMetadata("SF", "PUBLIC", "ORIG", "V");
		assertEquals(1, v.length);
		assertEquals("V", v[0].getName());
	}

	@Test
	public void tempTableIsCreatedLikeTheOriginal() throws Exception {
		assertEquals("LOCAL TEMP", sf.getTempTableType(false));
		Formatter orig = Formatter.builder("SF", "PUBLIC", "ORIG").build();
		Formatter temp = sf.createTempTable(orig, Formatter.builder("SF", "PUBLIC", "\"TMP\"").build(), true, new OpContext());
		assertEquals("TMP", temp.getName());
		sf.execute(new ExecutionRequest(RequestHolder.of("INSERT INTO \"SF\".\"PUBLIC\".\"TMP\" VALUES (7, 'b')"), 1), null, 0);
		ResultReader rows = sf.executeQuery("SELECT ID FROM \"SF\".\"PUBLIC\".\"TMP\"", null);
		assertTrue(rows.next());
		assertEquals(7, rows.getInt("ID", 0));
		// asked to drop first: created anew, empty
		sf.createTempTable(orig, temp, true, new OpContext());
		assertFalse(sf.executeQuery("SELECT ID FROM \"SF\".\"PUBLIC\".\"TMP\"", null).next());
	}

	@Test
	public void olderDriversGetPlainTempTables() throws Exception {
		MetaDataDialect old = new MetaDataDialect(sf.connection) {
			@Override
			public ServerInfo getServerInfo() {
				return new ServerInfo(20);
			}
		};
		assertEquals("TEMP", old.getTempTableType(true));
		Formatter temp = old.createTempTable(Formatter.builder("SF", "PUBLIC", "ORIG").build(), Formatter.builder("SF", "PUBLIC", "OLD_TMP").build(), false,
				new OpContext());
		assertFalse(old.executeQuery("SELECT ID, V FROM \"SF\".\"PUBLIC\".\"" + temp.getName() + "\"", null).next());
		old.jdbcConnection.close();
	}

	@Test
	public void typeListAddsUuidWhenTheDriverListsIt() throws Exception {
		sf.ensureConnected();
		Vector types = sf.getTypeInfo();
		DataTypeInfo last = (DataTypeInfo) types.get(types.size() - 1);
		assertEquals("UUID", last.localTypeName);
		assertEquals(66647, last.dataType);
		assertEquals(65536, sf.mapJdbcType("variant", Types.VARCHAR));
		assertEquals(Types.VARCHAR, sf.mapJdbcType("VARCHAR", Types.VARCHAR));
	}

	@Test
	public void renameKeepsTheSourceCatalogAndSchema() throws Exception {
		AlterTableStatement rename = new AlterTableStatement(Formatter.builder("C", "S", "OLD").build(),
				new RenameTableAlteration(Formatter.builder(null, null, "NEW").build()));
		assertEquals("ALTER TABLE \"C\".\"S\".\"OLD\" RENAME TO \"C\".\"S\".\"NEW\"", sf.translateCommand(rename));
		rename.setAlteration(new RenameTableAlteration(Formatter.builder(null, "T", "NEW").build()));
		assertEquals("ALTER TABLE \"C\".\"S\".\"OLD\" RENAME TO \"T\".\"NEW\"", sf.translateCommand(rename));
	}
}
