package MelroLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class DriverSupportTest {

	@Test
	public void alloyDbDriverIsLoadedByName() throws Exception {
		AlloyDbDriverSupport alloy = new AlloyDbDriverSupport(new ConnectionProperties());
		assertEquals("cdata.jdbc.alloydb.AlloyDBDriver", alloy.getDriverClassName());
		assertEquals("cdata.jdbc.alloydb.AlloyDBDriver", alloy.loadDriver(null, "jdbc:alloydb:Server=h;", null).getClassName());
		assertTrue(AlloyDbDriverSupport.isAlloyDbUrl("jdbc:AlloyDB:Server=127.0.0.1;Database=d;"));
		assertTrue(AlloyDbDriverSupport.isAlloyDbUrl("cdata.jdbc.alloydb.AlloyDBDriver"));
		assertFalse(AlloyDbDriverSupport.isAlloyDbUrl("jdbc:postgresql://h/d"));
		assertFalse(AlloyDbDriverSupport.isAlloyDbUrl(""));
	}

	@Test
	public void redshiftFactoryNamesAndLoadsItsDriver() throws Exception {
		RedshiftDriverFactory factory = new RedshiftDriverFactory();
		DriverFactory copy = factory.createInstance();
		assertTrue(copy instanceof RedshiftDriverFactory);
		assertNotSame(factory, copy);
		assertEquals("com.amazon.redshift.jdbc.Driver", copy.getDriverClassName());
		assertEquals("com.amazon.redshift.jdbc.Driver", JdbcDriver.forName(copy.getDriverClassName()).getClassName());
	}

	@Test
	public void connectingNeedsADriverThatTakesTheUrl() throws Exception {
		ConnectionProperties props = new ConnectionProperties();
		props.setProperty("URL", "jdbc:teradata:Database=x;");
		BaseDataSource source = new MetaDataDialect(props);
		try {
			source.ensureConnected();
			fail();
		} catch (OlapException e) {
			assertEquals("MetaDataDialect", e.getCode());
			assertTrue(e.getMessage().startsWith("No driver class"));
		}
		props.setProperty("DriverClass", "cdata.jdbc.snowflake.SnowflakeDriver");
		try {
			source.ensureConnected();
			fail();
		} catch (OlapException e) {
			assertEquals("The driver cdata.jdbc.snowflake.SnowflakeDriver does not accept the URL 'jdbc:teradata:Database=x;'.", e.getMessage());
		}
	}
}
