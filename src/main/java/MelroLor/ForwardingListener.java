package MelroLor;

/**
 * Implements SchemaSink by passing every callback on to an optional SchemaListener. With no
 * listener, every callback does nothing.
 */
public class ForwardingListener implements SchemaSink {

  /*  Public Class Methods    */

  public ForwardingListener() {
    this(null);
  }

  public ForwardingListener(SchemaListener listener) {
    this(listener, null);
  }

  /**
   * A null context makes this object serve as its own context.
   */
  public ForwardingListener(SchemaListener listener, Object context) {
    this.listener = listener;

    // The initializing flag is raised around the setters and lowered afterwards.
    try {
      connection = new SchemaConnection(
          this,
          (context == null) ? this : context);

      // A ContentException stops setup at the failing setter and is swallowed, so the later
      // defaults are then not applied.
      connection.initializing = true;
      connection.setCompression(false);
      connection.setTimeout(60);
      connection.setPort(3305);
      connection.setSchema("");
      connection.setCatalog("");
      connection.setLocale("");
      connection.setSecure(false);
    } catch (ContentException ex) {
    }

    connection.initializing = false;
  }

  /**
   * ContentException is rethrown unchecked, so callers of getOption need no checked handling.
   */
  public String getOption(String sName) {
    try {
      return connection.readString(sName);
    } catch (ContentException ex) {
      throw new RuntimeWrapperException(ex);
    }
  }

  /*  Private Fields          */

  private SchemaConnection connection = null;
  /**
   * This may be null, and each callback below checks it before forwarding.
   */
  private SchemaListener listener = null;

  /*  Implement SchemaSink Interface   */

  @Override
  public void addColumns(
      String      sCatalog
      , String    sSchema
      , String    sName
      , int       iType
      , int[]     statement
      , boolean[] isAdmin
      , int[]     arrayResultCount
      , String[]  arrayName) {
    // Arrays are passed to the listener as the same references, not copies, so the listener sees
    // the caller's arrays and any change it makes to them.
    if (listener != null)
      listener.addColumns(
          sCatalog,
          sSchema,
          sName,
          iType,
          statement,
          isAdmin,
          arrayResultCount,
          arrayName);
  }

  /**
   * Arguments are forwarded in declared order. Several neighbouring parameters share a type, so a
   * swap here would still compile.
   */
  @Override
  public void addTable(
      String    sCatalog
  , String    sSchema
  , String    sName
  , String    sType
  , String    sRemarks
  , boolean[] pTypes
  , String[]  pPrimaryKeys
  , boolean[] foregionKey
  , int[]     foregionKeys
  , String[]  foreignTable) {
    if (listener != null)
      listener.addTable(
          sCatalog,
          sSchema,
          sName,
          sType,
          sRemarks,
          pTypes,
          pPrimaryKeys,
          foregionKey,
          foregionKeys,
          foreignTable);
  }

  @Override
  public void addView(String sCatalogs, String sSchemas, int iIndex) {
    if (listener != null)
      listener.addView(
          sCatalogs,
          sSchemas,
          iIndex);
  }

  @Override
  public void addCatalog(String sCatalog, int iIndex, String sRemarks) {
    if (listener != null)
      listener.addCatalog(
          sCatalog,
          iIndex,
          sRemarks);
  }

  @Override
  public void addFlags(String sName, int iSize, boolean[] arrayCommand) {
    if (listener != null)
      listener.addFlags(
          sName,
          iSize,
          arrayCommand);
  }

  @Override
  public void addSchema(String sCatalog, int iIndex, String sName) {
    if (listener != null)
      listener.addSchema(
          sCatalog,
          iIndex,
          sName);
  }

  @Override
  public void addProcedure(String sName, int iIndex, String sRemarks) {
    if (listener != null)
      listener.addProcedure(
          sName,
          iIndex,
          sRemarks);
  }

  @Override
  public void addIndex(
      String    sCatalog
  , int       iNonUnique
  , String    sIndexQualifier
  , String    sIndexName
  , String    sIndexCat
  , String    sIndexName1
  , String    sCol
  , int       iColSequence
  , String    sIndexType
  , long      sTableName
  , String    sDescr
  , boolean[] pages) {
    // The thirteen arguments must stay in the same order as the listener's parameters, because
    // equal types let a misordering compile.
    if (listener != null)
      listener.addIndex(
          sCatalog,
          iNonUnique,
          sIndexQualifier,
          sIndexName,
          sIndexCat,
          sIndexName1,
          sCol,
          iColSequence,
          sIndexType,
          sTableName,
          sDescr,
          pages);
  }

  @Override
  public void addForeignKey(
      String    sCatalog
  , String    sSchema
  , String    sTable
  , String    sName
  , String    sProviderName
  , String    sProviderType
  , int       iProviderId
  , String    sProviderTable
  , String[]  arrayRemarks
  , String    sSysStart
  , int       iSysStart) {
    // The argument order must match the listener's signature, and sSysStart and iSysStart both
    // travel through unchanged.
    if (listener != null)
      listener.addForeignKey(
          sCatalog,
          sSchema,
          sTable,
          sName,
          sProviderName,
          sProviderType,
          iProviderId,
          sProviderTable,
          arrayRemarks,
          sSysStart,
          iSysStart);
  }

  @Override
  public void addPrivilege(String sName, int iIndex, String sRemarks, String sDescr) {
    if (listener != null)
      listener.addPrivilege(
          sName,
          iIndex,
          sRemarks,
          sDescr);
  }

  @Override
  public void addBlob(String iOrdinal, int iStatus, byte[] arrayFlag, int iFlag, String sFieldName) {
    if (listener != null)
      listener.addBlob(
          iOrdinal,
          iStatus,
          arrayFlag,
          iFlag,
          sFieldName);
  }

  @Override
  public void addName(String sName) {
    if (listener != null)
      listener.addName(
          sName);
  }

  @Override
  public void notifyBytes(String sName, byte[] sFileName, String sHeader, String sDigest, String sProgram, boolean[] attributes) {
    if (listener != null)
      listener.notifyBytes(
          sName,
          sFileName,
          sHeader,
          sDigest,
          sProgram,
          attributes);
  }

  @Override
  public void notifyLists(String sName, String sRequest, String sObject, int[] bounds, String[] sExplain, String[] envelopes, String[] response) {
    if (listener != null)
      listener.notifyLists(
          sName,
          sRequest,
          sObject,
          bounds,
          sExplain,
          envelopes,
          response);
  }

  @Override
  public void notifyPair(String name, String value) {
    if (listener != null)
      listener.notifyPair(name, value);
  }

  @Override
  public void addKeys(String sKeyName, int iKeyType, String[] columns, String sTable, String sPrimaryKey, String screlationName, String columnSpecifiers) {
    if (listener != null)
      listener.addKeys(
          sKeyName,
          iKeyType,
          columns,
          sTable,
          sPrimaryKey,
          screlationName,
          columnSpecifiers);
  }

  @Override
  public void addPrimaryKey(String sCatalog, int iColSequence, String sTable, String sDescription, String sProcedure, String sDescr, String name, long curStatement, byte[] sNull) {
    if (listener != null)
      listener.addPrimaryKey(
          sCatalog,
          iColSequence,
          sTable,
          sDescription,
          sProcedure,
          sDescr,
          name,
          curStatement,
          sNull);
  }
}
