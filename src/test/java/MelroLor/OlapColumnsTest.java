package MelroLor;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class OlapColumnsTest {
	static XmlaStandInServer server;

	@BeforeClass
	public static void start() throws Exception {
		server = new XmlaStandInServer("stubs/xmla-model.txt").start(0);
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	static ConnectionProperties connection(String... settings) {
		ConnectionProperties c = new ConnectionProperties();
		c.a("Url", server.getUrl());
		for (String s : settings)
			c.a(s.substring(0, s.indexOf('=')), s.substring(s.indexOf('=') + 1));
		return c;
	}

	static List<String> rows(CatalogAware job, ConnectionProperties c, String catalog, String cube, String table, String... columns) throws Exception {
		MetadataRow input = new MetadataRow();
		input.put("catalogname", catalog);
		input.put("schemaname", cube);
		input.put("tablename", table);
		Request request = new Request(input, c);
		job.execute(request);
		List<String> out = new ArrayList<>();
		for (MetadataRow r : request.getRows()) {
			StringBuilder text = new StringBuilder();
			for (String n : columns)
				text.append(text.length() == 0 ? "" : "|").append(r.getValue(n));
			out.add(text.toString());
		}
		return out;
	}

	@Test
	public void columnBuilderListsLevelsAndMeasures() throws Exception {
		assertEquals("[Geography|City|string|[Geo].[Region].[City]|Region|Location|2, Geography|Region|string|[Geo].[Region].[Region]|Region|Location|1, "
				+ "Geography|MeasuresId|string|CDATA_REFERENCE|null|null|null]",
				rows(new OlapColumnBuilder(), connection(), "Sales", "Sales", "Geography", "TableName", "ColumnName", "DataTypeName", "other:leveluniquename",
						"other:hierarchy_name", "other:display_folder", "other:levelcardinality").toString());
		// the hidden Audit measure is left out; MeasuresId is the key of Measures
		assertEquals("[Measures|Amount|double|16|2|Money, Measures|Quantity|integer|10|0|null, Measures|Returned|double|16|2|Money, Measures|MeasuresId|string|null|null|null]",
				rows(new OlapColumnBuilder(), connection(), "Sales", "Sales", "Measures", "TableName", "ColumnName", "DataTypeName", "NumericPrecision", "NumericScale",
						"other:display_folder").toString());
	}

	@Test
	public void seamReadsTheServersColumnsAndTables() throws Exception {
		ConnectionProperties c = connection();
		DimensionIndex index = AccessChecker.fetchColumns(c, "Sales", "Sales", "Geography");
		assertEquals("[Geo].[Region].[City]", index.findColumn("City").getProperty("other:leveluniquename"));
		assertEquals("[Geo]", AccessChecker.fetchCube(c, "Sales", "Sales", "Geography", true, false).getProperty("other:uniquename"));
	}
}
