package MelroLor;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

public class VariableMetadataWriter extends MetadataBase
  implements RestrictionAware, CatalogAware
{
  private VariableBuilder variableBuilder;
  private String cubeName;

  @Override
  public String getName()
  {
    return "";
  }

  @Override
  public void execute(Request request) throws OlapException {
    initialize(request);

    RequestInitializer.applyRestrictions(request, this.properties, this.connection);

    loadVariables(request);
  }

  public void loadVariables(Request request) throws OlapException
  {
    RequestHolder fullRequestHolder = (RequestHolder)request.getAttribute("query");
    QueryRequest fullRequest = (QueryRequest)fullRequestHolder.getValue();
    this.variableBuilder = VariableBuilder.build(request, this.properties, false);

    String catalog = fullRequest.getTable().getCatalog();
    String cube = fullRequest.getTable().getSchema();

    if (StringUtils.isEmpty(catalog)) {
      catalog = resolveCatalog(request);
    }
    if ((StringUtils.isEmpty(catalog)) || (StringUtils.isEmpty(cube)))
    {
      try
      {
        CubeInfo[] cubeInfos = this.connection.getCubeDescriptors(catalog, cube, 
          null);

        if (cubeInfos.length > 0)
        {
          catalog = cubeInfos[0].getCatalog();
          cube = cubeInfos[0].getSchema();
        }
      }
      catch (Exception e)
      {
        throw ErrorFactory.wrap(e);
      }
    }

    Hashtable restrictions = new Hashtable();
    if (!StringUtils.isEmpty(catalog))
      restrictions.put("CATALOG_NAME", catalog);
    if (!StringUtils.isEmpty(cube)) {
      restrictions.put("CUBE_NAME", cube);
      this.cubeName = cube;
    }

    MetadataRequest req = new MetadataRequest();
    this.properties.put("requesttype", "SAP_VARIABLES");
    this.properties.put("catalog", catalog);
    this.properties.put("__IN_RESTRICTIONS", 
      XmlSoapBuilder.buildRestrictions(restrictions));
    request.execute(req, this.properties, this);
    setSessionId(req.getResult());
  }

  private String buildValidValues(MetadataRow row, HashMap<String, String> validValues, boolean isMandatory)
    throws OlapException
  {
    this.variableBuilder.register(row.getValue("CATALOG_NAME"), row.getValue("CUBE_NAME"), 
      row.getValue("VARIABLE_NAME"), row.getValue("VARIABLE_CAPTION"), 
      row.getValue("VARIABLE_TYPE"), 
      row.getValue("VARIABLE_SELECTION_TYPE"), isMandatory, validValues);
    Enumeration e = java.util.Collections.enumeration(validValues.keySet());
    StringBuilder ret = new StringBuilder();

    while (e.hasMoreElements())
    {
      ret.append((String)e.nextElement());

      if (e.hasMoreElements())
      {
        ret.append(", ");
      }
    }

    return ret.toString();
  }

  @Override
  public void processRow(MetadataRow row) throws OlapException
  {
    this.context.setParameter("Name", row.getValue("VARIABLE_NAME"));
    this.context.setParameter("DataType", row.getValue("DATA_TYPE"));
    this.context.setParameter("VariableType", 
      variableTypeLabel(row.getValue("VARIABLE_TYPE")));
    this.context.setParameter("VariableEntryType", 
      entryTypeLabel(row.getValue("VARIABLE_ENTRY_TYPE")));
    this.context.setParameter("VariableSelectionType", 
      selectionTypeLabel(row.getValue("VARIABLE_SELECTION_TYPE")));
    this.context.setParameter("VariableCaption", row.getValue("VARIABLE_CAPTION"));
    this.context.setParameter("VariableGuid", row.getValue("VARIABLE_GUID"));
    this.context.setParameter("VariableOrdinal", row.getValue("VARIABLE_ORDINAL"));
    this.context.setParameter("ReferenceDimension", 
      row.getValue("REFERENCE_DIMENSION"));
    this.context.setParameter("ReferenceHierarchy", 
      row.getValue("REFERENCE_HIERARCHY"));

    HashMap vals = null;
    String varType = row.getValue("VARIABLE_TYPE");

    if (StringUtils.equalsIgnoreCase(varType, "3"))
      vals = getHierarchyMembers(row);
    else if (StringUtils.equalsIgnoreCase(varType, "1")) {
      vals = getDimensionMembers(row);
    }
    String entryType = entryTypeLabel(row.getValue("VARIABLE_ENTRY_TYPE"));
    boolean isMandatory = (StringUtils.equalsIgnoreCase(entryType, "Mandatory")) || 
      (StringUtils.equalsIgnoreCase(entryType, "MandatoryNotInitial"));
    this.context.setParameter("IsRequired", isMandatory ? "true" : "false");
    if (vals != null) {
      this.context.setParameter("ValidValues", buildValidValues(row, vals, 
        isMandatory));
    }
    else {
      this.context.setParameter("ValidValues", buildValidValues(row, new HashMap<String, String>(), isMandatory));
    }

    this.context.commitRow();
  }

  protected HashMap<String, String> getDimensionMembers(MetadataRow row)
    throws OlapException
  {
    HashMap values = new HashMap();
    String refCubeName = StringUtils.qualifiedName(this.cubeName, row.getValue("CUBE_NAME"));
    String refDimensionName = row.getValue("REFERENCE_DIMENSION");

    if ((StringUtils.isEmpty(refCubeName)) || (StringUtils.isEmpty(refDimensionName)))
    {
      return values;
    }
    ArrayList levels = getLevelNames(refCubeName, refDimensionName);

    for (int i = 0; i < levels.size(); i++)
    {
      addMembers(values, refCubeName, refDimensionName, 
        (String)levels.get(i));
    }

    return values;
  }

  protected HashMap<String, String> getHierarchyMembers(MetadataRow row) throws OlapException
  {
    HashMap values = new HashMap();
    String refCubeName = StringUtils.qualifiedName(this.cubeName, row.getValue("CUBE_NAME"));
    String refHierarchyName = row.getValue("REFERENCE_HIERARCHY");

    if ((StringUtils.isEmpty(refCubeName)) || (StringUtils.isEmpty(refHierarchyName)))
    {
      return values;
    }
    Hashtable atts = new Hashtable();
    atts.put("CUBE_NAME", refCubeName);
    atts.put("HIERARCHY_UNIQUE_NAME", refHierarchyName);
    Hashtable renameatt = new Hashtable();
    renameatt.put("HIERARCHY_CAPTION", "HIERARCHY_CAPTION");
    renameatt.put("HIERARCHY_UNIQUE_NAME", "HIERARCHY_UNIQUE_NAME");
    this.context.setProperty("renamemap", renameatt);

    MetadataRow received = requestMetadata("MDSCHEMA_HIERARCHIES", atts);
    MetadataRow[] members = this.context.query(new MetadataRequest(), 
      received);

    for (int i = 0; i < members.length; i++) {
      String name = members[i].getValue("HIERARCHY_CAPTION");
      String value = members[i].getValue("HIERARCHY_UNIQUE_NAME");

      if ((StringUtils.isEmpty(name)) || (StringUtils.isEmpty(value)))
        continue;
      values.put(StringUtils.normalize(name), value);
    }

    return values;
  }

  private ArrayList<String> getLevelNames(String cubeName, String dimensionUN)
    throws OlapException
  {
    ArrayList result = new ArrayList();

    Hashtable atts = new Hashtable();
    atts.put("CUBE_NAME", cubeName);
    atts.put("DIMENSION_UNIQUE_NAME", dimensionUN);

    Hashtable renameatt = new Hashtable();
    renameatt.put("LEVEL_UNIQUE_NAME", "LEVEL_UNIQUE_NAME");
    this.context.setProperty("renamemap", renameatt);

    MetadataRow received = requestMetadata("MDSCHEMA_LEVELS", atts);
    MetadataRow[] members = this.context.query(new MetadataRequest(), 
      received);

    for (int i = 0; i < members.length; i++)
    {
      String value = members[i].getValue("LEVEL_UNIQUE_NAME");
      if (StringUtils.isEmpty(value))
        continue;
      result.add(value);
    }

    return result;
  }

  private void addMembers(HashMap<String, String> values, String cubeName, String dimensionUN, String levelUN)
    throws OlapException
  {
    Hashtable atts = new Hashtable();
    atts.put("CUBE_NAME", cubeName);
    atts.put("DIMENSION_UNIQUE_NAME", dimensionUN);
    atts.put("LEVEL_UNIQUE_NAME", levelUN);

    Hashtable renameatt = new Hashtable();
    renameatt.put("MEMBER_CAPTION", "MEMBER_CAPTION");
    renameatt.put("MEMBER_UNIQUE_NAME", "MEMBER_UNIQUE_NAME");
    this.context.setProperty("renamemap", renameatt);

    MetadataRow received = requestMetadata("MDSCHEMA_MEMBERS", atts);
    MetadataRow[] members = this.context.query(new MetadataRequest(), 
      received);

    for (int i = 0; i < members.length; i++)
    {
      String name = members[i].getValue("MEMBER_CAPTION");
      String value = members[i].getValue("MEMBER_UNIQUE_NAME");
      if ((StringUtils.isEmpty(name)) || (StringUtils.isEmpty(value)))
        continue;
      values.put(StringUtils.normalize(name), value);
    }
  }

  private MetadataRow requestMetadata(String reqType, Hashtable<String, String> atts)
    throws OlapException
  {
    MetadataRow received = this.context.createRow();
    StringUtils.copyRow(this.properties, received, false);
    MetadataBase.copySessionId(received, this.connection);

    if (!StringUtils.isEmpty(this.properties.getValue("catalog")))
    {
      received.put("catalog", this.properties.getValue("catalog"));
    }

    received.put("requesttype", reqType);
    received.put("__IN_RESTRICTIONS", XmlSoapBuilder.buildRestrictions(atts));

    return received;
  }

  private String entryTypeLabel(String code)
  {
    if (StringUtils.equalsIgnoreCase(code, "0"))
      return "Optional";
    if (StringUtils.equalsIgnoreCase(code, "1")) {
      return "Mandatory";
    }
    if (StringUtils.equalsIgnoreCase(code, "2"))
    {
      return "MandatoryNotInitial";
    }
    return StringUtils.qualifiedName(code, "");
  }

  private String selectionTypeLabel(String code)
  {
    if (StringUtils.equalsIgnoreCase(code, "1"))
      return "Value";
    if (StringUtils.equalsIgnoreCase(code, "2"))
      return "Interval";
    if (StringUtils.equalsIgnoreCase(code, "3"))
    {
      return "Complex";
    }
    return StringUtils.qualifiedName(code, "");
  }

  private String variableTypeLabel(String code)
  {
    if (StringUtils.equalsIgnoreCase(code, "1"))
      return "Member";
    if (StringUtils.equalsIgnoreCase(code, "2"))
      return "Numeric";
    if (StringUtils.equalsIgnoreCase(code, "3"))
    {
      return "Hierarchy";
    }
    return StringUtils.qualifiedName(code, "");
  }
}
