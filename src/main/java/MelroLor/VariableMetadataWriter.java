package MelroLor;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

public class VariableMetadataWriter extends BaseMetadataCommand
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

    RequestInitializer.apply(request, this.properties, this.connection);

    loadVariables(request);
  }

  public void loadVariables(Request request) throws OlapException
  {
    RequestHolder fullRequestHolder = (RequestHolder)request.getAttribute("query");
    QueryRequest fullRequest = (QueryRequest)fullRequestHolder.getValue();
    this.variableBuilder = VariableBuilder.create(request, this.properties, false);

    String catalog = fullRequest.getSource().getCatalog();
    String cube = fullRequest.getSource().getCube();

    if (TextUtil.isEmpty(catalog)) {
      catalog = resolveCatalog(request);
    }
    if ((TextUtil.isEmpty(catalog)) || (TextUtil.isEmpty(cube)))
    {
      try
      {
        CubeInfo[] cubeInfos = this.connection.findCubes(catalog, cube, 
          fullRequest.getOptions());

        if (cubeInfos.length > 0)
        {
          catalog = cubeInfos[0].getCatalog();
          cube = cubeInfos[0].getCubeName();
        }
      }
      catch (Exception e)
      {
        throw ErrorFactory.wrap((Throwable) e);
      }
    }

    Hashtable restrictions = new Hashtable();
    if (!TextUtil.isEmpty(catalog))
      restrictions.put("CATALOG_NAME", catalog);
    if (!TextUtil.isEmpty(cube)) {
      restrictions.put("CUBE_NAME", cube);
      this.cubeName = cube;
    }

    MetadataRequest req = new MetadataRequest();
    this.properties.set("requesttype", "SAP_VARIABLES");
    this.properties.set("catalog", catalog);
    this.properties.set("__IN_RESTRICTIONS", 
      RestrictionBuilder.build(restrictions));
    request.send(req, this.properties, this);
    handleResult(req.getResult());
  }

  private String buildValidValues(MetadataRow row, HashMap<String, String> validValues, boolean isMandatory)
    throws OlapException
  {
    this.variableBuilder.register(row.get("CATALOG_NAME"), row.get("CUBE_NAME"), 
      row.get("VARIABLE_NAME"), row.get("VARIABLE_CAPTION"), 
      row.get("VARIABLE_TYPE"), 
      row.get("VARIABLE_SELECTION_TYPE"), isMandatory, validValues);
    Enumeration e = TextUtil.enumerate(validValues);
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
  public void onRow(MetadataRow row) throws OlapException
  {
    this.context.setValue("Name", row.get("VARIABLE_NAME"));
    this.context.setValue("DataType", row.get("DATA_TYPE"));
    this.context.setValue("VariableType", 
      variableTypeLabel(row.get("VARIABLE_TYPE")));
    this.context.setValue("VariableEntryType", 
      entryTypeLabel(row.get("VARIABLE_ENTRY_TYPE")));
    this.context.setValue("VariableSelectionType", 
      selectionTypeLabel(row.get("VARIABLE_SELECTION_TYPE")));
    this.context.setValue("VariableCaption", row.get("VARIABLE_CAPTION"));
    this.context.setValue("VariableGuid", row.get("VARIABLE_GUID"));
    this.context.setValue("VariableOrdinal", row.get("VARIABLE_ORDINAL"));
    this.context.setValue("ReferenceDimension", 
      row.get("REFERENCE_DIMENSION"));
    this.context.setValue("ReferenceHierarchy", 
      row.get("REFERENCE_HIERARCHY"));

    HashMap vals = null;
    String varType = row.get("VARIABLE_TYPE");

    if (TextUtil.matches(varType, "3"))
      vals = getHierarchyMembers(row);
    else if (TextUtil.matches(varType, "1")) {
      vals = getDimensionMembers(row);
    }
    String entryType = entryTypeLabel(row.get("VARIABLE_ENTRY_TYPE"));
    boolean isMandatory = (TextUtil.matches(entryType, "Mandatory")) || 
      (TextUtil.matches(entryType, "MandatoryNotInitial"));
    this.context.setValue("IsRequired", isMandatory ? "true" : "false");
    if (vals != null) {
      this.context.setValue("ValidValues", buildValidValues(row, vals, 
        isMandatory));
    }
    else {
      this.context.setValue("ValidValues", "");
    }

    this.context.endRow();
  }

  protected HashMap<String, String> getDimensionMembers(MetadataRow row)
    throws OlapException
  {
    HashMap values = new HashMap();
    String refCubeName = TextUtil.coalesce(this.cubeName, row.get("CUBE_NAME"));
    String refDimensionName = row.get("REFERENCE_DIMENSION");

    if ((TextUtil.isEmpty(refCubeName)) || (TextUtil.isEmpty(refDimensionName)))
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
    String refCubeName = TextUtil.coalesce(this.cubeName, row.get("CUBE_NAME"));
    String refHierarchyName = row.get("REFERENCE_HIERARCHY");

    if ((TextUtil.isEmpty(refCubeName)) || (TextUtil.isEmpty(refHierarchyName)))
    {
      return values;
    }
    Hashtable atts = new Hashtable();
    atts.put("CUBE_NAME", refCubeName);
    atts.put("HIERARCHY_UNIQUE_NAME", refHierarchyName);
    Hashtable renameatt = new Hashtable();
    renameatt.put("HIERARCHY_CAPTION", "HIERARCHY_CAPTION");
    renameatt.put("HIERARCHY_UNIQUE_NAME", "HIERARCHY_UNIQUE_NAME");
    this.context.setValue("renamemap", renameatt);

    MetadataRow received = requestMetadata("MDSCHEMA_HIERARCHIES", atts);
    MetadataRow[] members = this.context.query(new MetadataRequest(), 
      received);

    for (int i = 0; i < members.length; i++) {
      String name = members[i].get("HIERARCHY_CAPTION");
      String value = members[i].get("HIERARCHY_UNIQUE_NAME");

      if ((TextUtil.isEmpty(name)) || (TextUtil.isEmpty(value)))
        continue;
      values.put(TextUtil.normalize(name), value);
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
    this.context.setValue("renamemap", renameatt);

    MetadataRow received = requestMetadata("MDSCHEMA_LEVELS", atts);
    MetadataRow[] members = this.context.query(new MetadataRequest(), 
      received);

    for (int i = 0; i < members.length; i++)
    {
      String value = members[i].get("LEVEL_UNIQUE_NAME");
      if (TextUtil.isEmpty(value))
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
    this.context.setValue("renamemap", renameatt);

    MetadataRow received = requestMetadata("MDSCHEMA_MEMBERS", atts);
    MetadataRow[] members = this.context.query(new MetadataRequest(), 
      received);

    for (int i = 0; i < members.length; i++)
    {
      String name = members[i].get("MEMBER_CAPTION");
      String value = members[i].get("MEMBER_UNIQUE_NAME");
      if ((TextUtil.isEmpty(name)) || (TextUtil.isEmpty(value)))
        continue;
      values.put(TextUtil.normalize(name), value);
    }
  }

  private MetadataRow requestMetadata(String reqType, Hashtable<String, String> atts)
    throws OlapException
  {
    MetadataRow received = this.context.createRow();
    TextUtil.copyProperties(this.properties, received, false);
    BaseMetadataCommand.copySessionId(received, this.connection);

    if (!TextUtil.isEmpty(this.properties.get("catalog")))
    {
      received.set("catalog", this.properties.get("catalog"));
    }

    received.set("requesttype", reqType);
    received.set("__IN_RESTRICTIONS", RestrictionBuilder.build(atts));

    return received;
  }

  private String entryTypeLabel(String code)
  {
    if (TextUtil.matches(code, "0"))
      return "Optional";
    if (TextUtil.matches(code, "1")) {
      return "Mandatory";
    }
    if (TextUtil.matches(code, "2"))
    {
      return "MandatoryNotInitial";
    }
    return TextUtil.coalesce(code, "");
  }

  private String selectionTypeLabel(String code)
  {
    if (TextUtil.matches(code, "1"))
      return "Value";
    if (TextUtil.matches(code, "2"))
      return "Interval";
    if (TextUtil.matches(code, "3"))
    {
      return "Complex";
    }
    return TextUtil.coalesce(code, "");
  }

  private String variableTypeLabel(String code)
  {
    if (TextUtil.matches(code, "1"))
      return "Member";
    if (TextUtil.matches(code, "2"))
      return "Numeric";
    if (TextUtil.matches(code, "3"))
    {
      return "Hierarchy";
    }
    return TextUtil.coalesce(code, "");
  }
}
