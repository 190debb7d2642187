package MelroLor;

/*
 * Catalogue events a SchemaConnection raises to ForwardingListener.
 */
public interface SchemaSink {

	void addColumns(String sCatalog, String sSchema, String sName, int iType, int[] statement, boolean[] isAdmin, int[] arrayResultCount, String[] arrayName);

	void addTable(String sCatalog, String sSchema, String sName, String sType, String sRemarks, boolean[] pTypes, String[] pPrimaryKeys, boolean[] foregionKey, int[] foregionKeys, String[] foreignTable);

	void addView(String sCatalogs, String sSchemas, int iIndex);

	void addCatalog(String sCatalog, int iIndex, String sRemarks);

	void addFlags(String sName, int iSize, boolean[] arrayCommand);

	void addSchema(String sCatalog, int iIndex, String sName);

	void addProcedure(String sName, int iIndex, String sRemarks);

	void addIndex(String sCatalog, int iNonUnique, String sIndexQualifier, String sIndexName, String sIndexCat, String sIndexName1, String sCol, int iColSequence, String sIndexType, long sTableName, String sDescr, boolean[] pages);

	void addForeignKey(String sCatalog, String sSchema, String sTable, String sName, String sProviderName, String sProviderType, int iProviderId, String sProviderTable, String[] arrayRemarks, String sSysStart, int iSysStart);

	void addPrivilege(String sName, int iIndex, String sRemarks, String sDescr);

	void addBlob(String iOrdinal, int iStatus, byte[] arrayFlag, int iFlag, String sFieldName);

	void addName(String sName);

	void notifyBytes(String sName, byte[] sFileName, String sHeader, String sDigest, String sProgram, boolean[] attributes);

	void notifyLists(String sName, String sRequest, String sObject, int[] bounds, String[] sExplain, String[] envelopes, String[] response);

	void notifyPair(String name, String value);

	void addKeys(String sKeyName, int iKeyType, String[] columns, String sTable, String sPrimaryKey, String screlationName, String columnSpecifiers);

	void addPrimaryKey(String sCatalog, int iColSequence, String sTable, String sDescription, String sProcedure, String sDescr, String name, long curStatement, byte[] sNull);
}
