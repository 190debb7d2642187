package MelroLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.sql.Types;

import org.junit.Test;

public class AccessCheckerTest {

	@Test
	public void fetchColumnsIndexesTheColumnRowsOfOneTable() throws Exception {
		ConnectionProperties connection = DaxQueryBuilderTest.connection();
		DimensionIndex sales = AccessChecker.fetchColumns(connection, "model", null, "SALES");
		assertEquals(6, sales.getColumnCount()); // Region, Amount, Qty, Day, Total, MeasuresId
		assertEquals("Region", sales.getColumn(0).getUniqueName());
		ColumnMetadata total = sales.findColumn("total");
		assertEquals("true", total.getProperty("other:ismeasure"));
		assertEquals("[Total]", total.getProperty("other:leveluniquename"));
		assertEquals(Types.DECIMAL, total.getSqlType());
		assertEquals(Types.TIMESTAMP, sales.findColumn("Day").getSqlType());
		assertEquals(Types.VARCHAR, sales.findColumn("Region").getSqlType());
		assertNull(sales.findColumn("City"));

		for (String[] missing : new String[][] { { "Model", "Orders" }, { "Other", "Sales" } }) {
			try {
				AccessChecker.fetchColumns(connection, missing[0], null, missing[1]);
				fail(missing[1]);
			} catch (OlapException e) {
				assertEquals("Table '" + missing[1] + "' was not found.", e.getMessage());
			}
		}
	}

	@Test
	public void builderWithoutMetadataStillWritesTheQuery() throws Exception {
		// no server: the look-up fails, the builder goes on without metadata
		DaxQueryBuilder builder = new DaxQueryBuilder(DaxQueryBuilderTest.select(DaxQueryBuilderTest.table("Sales"),
				DaxQueryBuilderTest.col("Region"), DaxQueryBuilderTest.col("Total")), new ConnectionProperties());
		builder.generate(null, false);
		assertEquals("EVALUATE\r\n  SELECTCOLUMNS(\r\n    'Sales',\r\n    \"Region\", 'Sales'[Region],\r\n    \"Total\", 'Sales'[Total]\r\n  )\r\n",
				builder.getDax());
	}
}
