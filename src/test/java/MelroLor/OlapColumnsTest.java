package MelroLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class OlapColumnsTest {
	static XmlaStandInServer server;

	@BeforeClass
	public static void start() throws Exception {
		server = XmlaMetadataTest.server = new XmlaStandInServer("stubs/xmla-model.txt").start(0);
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	static ConnectionProperties connection(String... settings) {
		ConnectionProperties c = new ConnectionProperties();
		c.setOrRemoveProperty("Url", server.getUrl());
		for (String s : settings)
			c.setOrRemoveProperty(s.substring(0, s.indexOf('=')), s.substring(s.indexOf('=') + 1));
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
	public void columnFlagsHiddenEntitiesMemberKeysAndJoinColumns() throws Exception {
		assertEquals("[Amount, Audit, Quantity, Returned, MeasuresId]",
				rows(new OlapColumnBuilder(), connection("ShowHiddenEntities=true"), "Sales", "Sales", "Measures", "ColumnName").toString());
		assertEquals("[Category|Measure|ANCESTOR(\n    [Product].[Category].CURRENTMEMBER,\n    [Product].[Category].[Category]\n).PROPERTIES('KEY'), MeasuresId|null|null]",
				rows(new OlapColumnBuilder(), connection("ExposeMemberKeys=true"), "Sales", "Sales", "Product", "ColumnName", "other:olaptype", "other:keyproperty").toString());
		// join columns: one <table>Id per table of the cube, referencing it unless it is the table's own
		List<String> joins = rows(new OlapColumnBuilder(), connection("IncludeJoinColumns=true"), "Sales", "Sales", "Product", "ColumnName", "References");
		assertEquals("[Category|null, GeographyId|[Sales].[Sales].[Geography].[GeographyId], ProductId|null]", joins.subList(0, 3).toString());
	}

	@Test
	public void sapTablesListDimensionsMeasuresAndVariablesPerCube() throws Exception {
		assertEquals("[Sales|Geography|VIEW|[Geo]|Where it was sold, Sales|Product|VIEW|[Product]|What was sold, Sales|Internal|VIEW|[Internal]|Audit keys, "
				+ "Sales|Orders|VIEW|[Orders]|Order header, Inventory|Product|VIEW|[Product]|Stocked products, Sales|Measures|VIEW|[Measures]|null, "
				+ "Inventory|Measures|VIEW|[Measures]|null, Sales|SAPVARIABLES|VIEW|null|null, Inventory|SAPVARIABLES|VIEW|null|null]",
				rows(new SapTablesRowset(), connection(), "Sales", null, null, "BaseSchemaName", "TableName", "TableType", "other:uniquename", "Description").toString());
		// a cube name alone finds its catalog
		assertEquals("[Sales|Geography, Sales|Product, Sales|Internal, Sales|Orders, Sales|Measures, Sales|SAPVARIABLES]",
				rows(new SapTablesRowset(), connection(), null, "Sales", null, "BaseCatalogName", "TableName").toString());
	}

	@Test
	public void sapColumnsOfDimensionMeasuresAndVariablesTables() throws Exception {
		assertEquals("[Region|string|[Geo].[Region].[Region]|[Geo].[Region]|Region|Location|null, City|string|[Geo].[Region].[City]|[Geo].[Region]|Region|Location|null, "
				+ "MeasuresId|string|CDATA_REFERENCE|null|null|null|[Sales].[Sales].[Measures].[MeasuresId]]",
				rows(new SapMeasuresRowset(), connection(), "Sales", "Sales", "Geography", "ColumnName", "DataTypeName", "other:leveluniquename",
						"other:hierarchyuniquename", "other:hierarchy_name", "other:display_folder", "References").toString());
		// the measures' display folders are read back (other:display_folder)
		assertEquals("[Amount|double|Money, Quantity|integer|null, Returned|double|Money, MeasuresId|string|null]",
				rows(new SapMeasuresRowset(), connection(), "Sales", "Sales", "Measures", "ColumnName", "DataTypeName", "other:display_folder").toString());
		// 13 fixed columns, then one per variable caption typed by its SAP type (NUMC: integer)
		assertEquals("[Name|string, IsRequired|boolean, DataType|string, VariableType|string, VariableEntryType|string, VariableSelectionType|string, "
				+ "VariableCaption|string, VariableGuid|string, VariableOrdinal|integer, ReferenceDimension|string, ReferenceHierarchy|string, Description|string, "
				+ "ValidValues|string, Region|string, Category|string, Threshold|integer]",
				rows(new SapMeasuresRowset(), connection(), "Sales", "Sales", "SAPVARIABLES", "ColumnName", "DataTypeName").toString());
	}

	@Test
	public void daxModeHandsTheColumnsAndTablesToTheDaxReaders() throws Exception {
		ConnectionProperties dax = connection("QueryMode=DAX");
		assertEquals("[Sales|Amount|double, Sales|Sold On|datetime, Sales|MeasuresId|string]",
				rows(new OlapColumnBuilder(), dax, "Retail", null, "Sales", "TableName", "ColumnName", "DataTypeName").toString());
		assertEquals("Stores", AccessChecker.fetchCube(dax, "Retail", null, "Stores", true, false).getCubeName());
		assertEquals("Store Name", AccessChecker.fetchColumns(dax, "Retail", null, "Stores").findColumn("Store Name").getUniqueName());
	}

	@Test
	public void catalogScriptsListTablesAndColumns() throws Exception {
		String tables = XmlaMetadataTest.run("SYS_TABLES.RSD", "CatalogName=Finance");
		assertTrue(tables, tables.contains("<tablename>Account</tablename>") && tables.contains("<TableName>Measures</TableName>")
				&& tables.contains("<TableName>SAPVARIABLES</TableName>"));
		// the Measures item does not carry the dimension row's dimension_is_visible
		String measures = tables.substring(tables.indexOf("<TableName>Measures"));
		assertTrue(measures, !measures.substring(0, measures.indexOf("</item>")).contains("dimension_is_visible"));
		String columns = XmlaMetadataTest.run("SYS_TABLECOLUMNS.RSD", "CatalogName=Finance", "SchemaName=Budget", "TableName=Measures");
		assertTrue(columns, columns.contains("<columnname>Planned</columnname>") && columns.contains("<DataTypeName>decimal</DataTypeName>")
				&& columns.contains("<ColumnName>MeasuresId</ColumnName>"));
	}

	@Test
	public void splitMeasuresTablesAndColumns() throws Exception {
		ConnectionProperties c = connection("SplitMeasures=true");
		// the measure group Orders is named apart from the dimension Orders
		assertEquals("Orders", AccessChecker.fetchCube(c, "Sales", "Sales", "MeasureGroup_Orders", true, false).getProperty("other:original_tablename"));
		for (int i = 0; i < 2; i++) {
			assertEquals("[MeasureGroup_Orders|Amount, MeasureGroup_Orders|Quantity, MeasureGroup_Orders|MeasuresId]",
					rows(i == 0 ? new OlapColumnBuilder() : new SapMeasuresRowset(), c, "Sales", "Sales", "MeasureGroup_Orders", "TableName", "ColumnName").toString());
			assertEquals("[Returns|Returned, Returns|MeasuresId]",
					rows(i == 0 ? new OlapColumnBuilder() : new SapMeasuresRowset(), c, "Sales", "Sales", "Returns", "TableName", "ColumnName").toString());
		}
		// Reorder has no measure group and no display folder: it is in no table
		assertEquals("[Stock|On Hand, Stock|MeasuresId]", rows(new SapMeasuresRowset(), c, "Sales", "Inventory", "Stock", "TableName", "ColumnName").toString());
	}
}
