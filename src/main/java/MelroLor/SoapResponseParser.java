/*
 * Consumes XML parse callbacks for a SOAP response carrying tabular results, turning it into
 * column definitions and rows committed through a Request. One integer state tracks the current
 * section; startElement and endElement move between states, and onText gathers cell and fault
 * text. Row element names map to column ordinals, taken either from a caller-supplied field map or
 * from the inline schema. Columns of unknown type wait in pendingTypes, and rows are buffered
 * until those types are resolved, after which sendRows flushes them. Callbacks never throw: errors
 * are stored in pendingError, which halts further processing, and are raised by throwIfError.
 */
package MelroLor;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class SoapResponseParser implements XmlParserListener
{
  private String namespacePrefix = "soap:";
  // 0 body, 1 messages, 2-4 fault, 10 header, 11-12 schema, 13-14 row
  private int state;
  private int currentColumn;
  private boolean valueSeen;
  private boolean schemaOnly;
  private boolean schemaWithResults;
  private Hashtable<String, String> fieldMap;
  private boolean schemaDone;
  private String sessionId;
  private StringBuilder faultBuffer = null;
  /**
   * Once a faultstring has started, any element event outside states 3 and 4 turns the collected
   * fault text into pendingError.
   */
  private static final int[] ALLOWED_STATES = { 4, 3 };
  private Request settings;
  private HashMap<String, String> pendingTypes;
  /**
   * Lower-cased column name to ordinal, assigned in insertion order; indexByName maps element
   * names to these ordinals.
   */
  private HashMap columnOrdinals;
  private HashMap<String, Integer> indexByName;
  private Vector currentRow;
  /**
   * Rows held back while column types are still pending.
   */
  private ArrayList<Vector> rows;
  private KeyValueStore reader;
  private StringBuilder valueBuffer;
  private String pendingColumn;
  /**
   * True for cells whose element name has the measures prefix; "NA" text in such cells is dropped.
   */
  private boolean measureColumn;
  private OlapException pendingError;
  private boolean flag;

  public SoapResponseParser(Request settings)
    throws OlapException
  {
    this.rows = new ArrayList();
    this.flag = false;

    // The reader reports its events back to this object and is set up for streaming: no
    // validation, no DOM and no content cache.
    this.reader = new KeyValueStore(this);

    this.reader.setValidate(false);
    this.reader.setBuildDom(false);
    this.reader.config("CacheContent=False");
    this.reader.config("Charset=utf-8");
    this.reader.config("StringProcessingOptions=1");
    this.reader.config("DisableEvalEntityEvent=True");

    this.settings = settings;
    this.schemaWithResults = StringUtils.toBoolean(settings.getValue("schemawithresults"), false);
    this.schemaOnly = StringUtils.toBoolean(settings.getValue("schemaonly"), false);

    this.schemaDone = false;
    this.state = 0;

    this.columnOrdinals = new HashMap();
    this.indexByName = new HashMap();
    this.pendingTypes = new HashMap();

    this.valueBuffer = new StringBuilder();
  }

  public void setNamespacePrefix(String prefix) {
    this.namespacePrefix = prefix;
  }

  private void addColumn(String elementName, String columnName) {
    // The first mapping for an element name wins; elements "A" to "Sales" and "B" to "sales" share
    // ordinal 0, and a later "C" to "Cost" gets 1.
    if (this.indexByName.containsKey(elementName)) {
      return;
    }

    this.columnOrdinals.putIfAbsent(columnName.toLowerCase(), Integer.valueOf(this.columnOrdinals.size()));
    this.indexByName.put(elementName, (Integer) this.columnOrdinals.get(columnName.toLowerCase()));
  }

  public void addColumns(Hashtable hashtable) {
    Enumeration enumeration = StringUtils.keys(hashtable);

    while (enumeration.hasMoreElements()) {
      String key = (String)enumeration.nextElement();
      addColumn(key, (String)hashtable.get(key));
    }
  }

  public void setFieldMap(Hashtable<String, String> fieldMap) {
    this.fieldMap = fieldMap;
  }

  public boolean isSchemaDone() {
    return this.schemaDone;
  }

  public String getSessionId() {
    return this.sessionId;
  }

  public void throwIfError()
    throws OlapException
  {
    if (this.pendingError == null) return; throw this.pendingError;
  }

  /**
   * Raw input is forwarded to the reader, which parses it and calls back the handlers below.
   */
  public void characters(char[] chars, int start, int length)
  {
    this.reader.input(chars, start, length);
  }

  @Override
  public void startElement(String uri, String name, String qName, boolean empty)
  {
    // After the first error, all further events are ignored.
    if (this.pendingError != null) return;

    if ((this.faultBuffer != null) && (!StringUtils.contains(ALLOWED_STATES, this.state))) {
      this.pendingError = ErrorFactory.create(new ErrorInfo(ErrorCategory.DATA_SOURCE, 0, this.faultBuffer.toString()));
      return;
    }

    switch (this.state) {
    case 0:
      if (name.equals(this.namespacePrefix + "Header")) {
        this.state = 10;
      }
      else if (name.equals(this.namespacePrefix + "Fault"))
        this.state = 2;
      else if (name.equals("Messages"))
        this.state = 1;
      else if (name.equals("xsd:schema"))
        this.state = 11;
      else if (name.equals("row")) {
        this.state = 13;

        // In schema-only mode a row buffer is allocated only while types are pending, since cell
        // text is then needed to infer them.
        if ((!this.schemaOnly) || (this.pendingTypes.size() != 0))
        {
          this.currentRow = new Vector();
          this.currentRow.setSize(this.columnOrdinals.size());
        }
      }break;
    case 10:
      if ((name.equals("Session")) || (name.equals("XA:Session")))
        this.sessionId = this.reader.getAttribute("SessionId");
      break;
    case 1:
      if (name.equals("Error")) {
        this.pendingError = ErrorFactory.create(new ErrorInfo(ErrorCategory.DATA_SOURCE, 0, this.reader.getAttribute("Description")));
      }
      break;
    case 11:
      if ((name.equals("xsd:complexType")) && ("row".equals(this.reader.getAttribute("name"))))
      {
        this.state = 12;
      }
      break;
    case 2:
      if (name.equals("faultstring")) {
        this.state = 3;
        this.faultBuffer = new StringBuilder();
      }
      break;
    case 12:
      if (!name.equals("xsd:element")) break;
      // With a field map, a "[MEMBER_CAPTION]" suffix is cut first ("[D].[H].[MEMBER_CAPTION]"
      // becomes "[D].[H]"), then the field is looked up directly and then by alias; unmatched
      // fields get no column.
      String field = StringUtils.normalize(this.reader.getAttribute("field"));
      String columnName = this.reader.getAttribute("name");

      if (this.fieldMap != null) {
        if (field.endsWith(".[MEMBER_CAPTION]")) {
          field = field.substring(0, field.indexOf(".[MEMBER_CAPTION]"));
        }

        if (this.fieldMap.containsKey(field)) {
          addColumn(columnName, this.fieldMap.get(field));
        }
        else {
          String aliasName = StringUtils.toAlias(field);

          if (this.fieldMap.containsKey(aliasName))
             addColumn(columnName, this.fieldMap.get(aliasName));
        }
      }
      else {
        // Without a field map, elements lacking a field attribute get no column.
        if (StringUtils.isEmpty(field)) break;
        addColumn(columnName, field);

        if (this.schemaWithResults) {
          String type = this.reader.getAttribute("type");
          // The row store stays inactive while schema definitions are committed; sendRows
          // reactivates it.
          this.settings.getRow().setActive(false);

          if (StringUtils.isEmpty(type))
            this.pendingTypes.put(columnName, field);
          else {
            defineColumn(field, type);
          }
        }
      }break;
    case 3:
      if (name.equals("detail")) {
        this.state = 4;
      }break;
    case 13:
      // Each child of a row is one cell; a type attribute on the cell resolves a pending column,
      // and without one pendingColumn makes onText infer the type from the cell's text.
      this.state = 14;

      if (this.pendingTypes.containsKey(name)) {
        String type = this.reader.getAttribute("type");

        if (StringUtils.isEmpty(type))
          this.pendingColumn = name;
        else {
          defineColumn(this.pendingTypes.get(name), type);
          this.pendingTypes.remove(name);
        }
      }

      if (!this.indexByName.containsKey(name))
      {
        // Cells with no mapped column are marked -1 and their text is ignored.
        this.currentColumn = -1;
        break;
      }
      this.currentColumn = this.indexByName.get(name);
      this.measureColumn = name.startsWith("_x005B_Measures_x005D_.");
      this.valueSeen = false;
      this.valueBuffer.setLength(0);
      break;
    case 14:
    default:
      break;
    case 4:
      // Error descriptions are appended with two spaces; any other element returns to state 0, and
      // the next event then raises the collected fault.
      if (name.equals("Error"))
        this.faultBuffer.append("  ").append(this.reader.getAttribute("Description"));
      else
        this.state = 0;
    }
  }

  public void defineColumn(String column, String type)
  {
    // Any prefix up to ':' is stripped, so "xsd:double" becomes "double"; the result goes to
    // qualifiedName along with "double".
    if ((!StringUtils.isEmpty(type)) && (type.indexOf(58) > -1)) {
      type = type.substring(type.indexOf(58) + 1);
    }
    try {
      this.settings.setParameter("@isschema", "true");
      this.settings.setParameter("ColumnName", column);
      this.settings.setParameter("IsReadOnly", "true");
      this.settings.setParameter("DataTypeName", StringUtils.qualifiedName(type, "double"));
      this.settings.commitRow();
    } catch (OlapException ex) {
      this.pendingError = ex;
    }
  }

  @Override
  public void endElement(String uri, String name, String qName, boolean empty)
  {
    if (this.pendingError != null) return;

    if ((this.faultBuffer != null) && (!StringUtils.contains(ALLOWED_STATES, this.state))) {
      this.pendingError = ErrorFactory.create(new ErrorInfo(ErrorCategory.DATA_SOURCE, 0, this.faultBuffer.toString()));
      return;
    }

    switch (this.state) {
    case 0:
      if (StringUtils.equalsIgnoreCase(name, this.namespacePrefix + "Envelope")) {
        try {
          // The end of the envelope flushes any rows still buffered.
          sendRows();
        } catch (OlapException ex) {
          this.pendingError = ex;
        }
      }
      break;
    case 1:
      if (name.equals("Messages"))
        this.state = 0;
      break;
    case 11:
      if (name.equals("xsd:schema")) {
        this.state = 0;
        this.schemaDone = true;
      }
      break;
    case 4:
      if (name.equals("detail"))
        this.state = 0;
      break;
    case 3:
      if (name.equals("faultstring"))
        this.faultBuffer.append(this.valueBuffer.toString());
      else if (name.equals(this.namespacePrefix + "Fault"))
        this.state = 0;
      break;
    case 10:
      if (name.equals(this.namespacePrefix + "Header")) {
        this.state = 0;
      }break;
    case 13:
      if (name.equals("row")) {
        this.state = 0;
        // Schema-only parsing keeps no rows; while types are pending the row is held, otherwise it
        // is flushed at once.
        if (this.schemaOnly)
          break;
        try {
          if (this.pendingTypes.size() > 0)
            this.rows.add(this.currentRow); 
          else {
            this.rows.add(this.currentRow);
            sendRows();
          }
        } catch (OlapException e) {
          this.pendingError = e;
        }
      }break;
    case 14:
      this.state = 13;

      // A cell is stored only if its column is known and text was seen; a cell with no text stays
      // null in the row.
      if (((this.schemaOnly) && (this.pendingTypes.size() == 0)) || 
        (this.currentColumn == -1) || (!this.valueSeen)) break;
      this.currentRow.set(this.currentColumn, this.valueBuffer.toString());
      break;
    case 12:
      if (name.equals("xsd:complexType"))
        this.state = 11;
      break;
    }
  }

  public void sendRows()
    throws OlapException
  {
    // Columns never resolved default to "string" before any row is committed, so every column is
    // defined first.
    if (this.pendingTypes.size() > 0) {
      for (String columnName : StringUtils.keys(this.pendingTypes)) {
        defineColumn(this.pendingTypes.get(columnName), "string");
      }
      this.pendingTypes.clear();
    }

    MetadataRow configStore = this.settings.getRow();
    configStore.setActive(true);

    // The same column map is applied to each buffered row before it is committed.
    for (Vector row : this.rows) {
      configStore.setColumns(this.columnOrdinals);
      configStore.setValues(row);
      this.settings.commitRow();
    }

    this.rows.clear();
  }

  @Override
  public void onText(String text)
  {
    if (this.pendingError != null) return;
    switch (this.state) {
    case 14:
      if (this.currentColumn == -1)
      {
        return;
      }

      if ((this.schemaOnly) && (this.pendingTypes.size() == 0))
      {
        return;
      }

      // Marked before the "NA" check, so a measure cell holding only "NA" is stored as an empty
      // string rather than left null.
      this.valueSeen = true;

      if (this.pendingColumn != null)
      {
        String type = this.pendingTypes.get(this.pendingColumn);
        String detectedType = new TypeDetector(type).detect(text);

        defineColumn(type, detectedType);

        this.pendingTypes.remove(this.pendingColumn);
        this.pendingColumn = null;
      }

      if ((this.measureColumn) && (text.equals("NA")))
      {
        return;
      }

      this.valueBuffer.append(text);
      break;
    case 3:
      // Fault text is collected here and appended to faultBuffer when faultstring ends.
      this.valueBuffer.append(text);
      break;
    }
  }

  @Override
  public void onAttribute(String name, String value)
  {
  }

  @Override
  public void onSkipped(String name) {
  }

  @Override
  public void onWarning(String message) {
  }

  @Override
  public void onError(int code, String message) {
  }

  @Override
  public void onProcessing(String text) {
  }

  @Override
  public void onComment(String text) {
  }

  @Override
  public void onDeclaration(String name, String value) {
  }

  @Override
  public void onCdata(String text) {
  }

  @Override
  public void onEntity(String name, String[] values)
  {
  }
}
