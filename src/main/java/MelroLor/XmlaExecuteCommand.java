/*
 * Builds an XMLA Execute SOAP body from request values, sends it through
 * SoapRequestSender.executeRequest, and keeps the reply in result for getResult. buildExecuteXml
 * escapes command_statement and picks a template: a fixed property list when "properties" is
 * empty, or elements built from that value by buildProperties. Both templates end with the block
 * from buildParameters. Each execute replaces the stored result, so concurrent calls on one
 * instance overwrite each other.
 */
package MelroLor;

public class XmlaExecuteCommand implements CatalogAware
{
    /**
     * Stays "" until execute has run.
     */
    protected String result = "";

    @Override
    public String getName() {
        return "";
    }

    @Override
    public void execute(Request context) throws OlapException
    {
        String scriptResult = null;
        String soapRequest = buildExecuteXml(context);
        // The XPath selects row elements under the ExecuteResponse return root; it is passed along
        // with the request and a streaming flag that is always true.
        String xpathQuery = "/Envelope/Body/ExecuteResponse/return/root/row";
        boolean useStreaming = true;

        scriptResult = SoapRequestSender.executeRequest(context, soapRequest, xpathQuery, useStreaming);

        result = scriptResult;
    }

    private String buildExecuteXml(Request context) throws OlapException
    {
        String xmlRequest = null;

        //If no properties are given, use the default property list.
        if (StringUtils.isEmpty(context.getValue("properties")))
        {
            String commandText = StringUtils.escapeXml(context.getValue("command_statement"));
            // A null catalog gives an empty Catalog element instead of failing the escape.
            String catalogText = (context.getValue("catalog") != null) ? StringUtils.escapeXml(context.getValue("catalog")) : "";

            xmlRequest = "" +
                "  <Execute xmlns=\"urn:schemas-microsoft-com:xml-analysis\">  " + "\r\n" +
                "     <Command>  " + "\r\n" +
                "        <Statement>" + "\r\n" +
                "{0}" + "\r\n" +
                "        </Statement>" + "\r\n" +
                "     </Command>  " + "\r\n" +
                "     <Properties>  " + "\r\n" +
                "        <PropertyList>  " + "\r\n" +
                "           <Catalog>{1}</Catalog>  " + "\r\n" +
                "           <Format>Tabular</Format>" + "\r\n" +
                "        </PropertyList>  " + "\r\n" +
                "     </Properties>  " + "\r\n" +
                "{2}" +
                "  </Execute>" + "\r\n";

            String[] formatParams = new String[] {commandText, catalogText, buildParameters(context)};
            // Fills {0} with the statement, {1} with the catalog and {2} with the Parameters
            // block, which may be empty.
            xmlRequest = StringUtils.formatTemplate(xmlRequest, formatParams, false);
        }
        else
        {
            String commandText = StringUtils.escapeXml(context.getValue("command_statement"));
            // The properties value is split on ';' into Name=Value entries, which buildProperties
            // turns into elements.
            String properties = buildProperties(context.getValue("catalog"), StringUtils.split(context.getValue("properties"), true, ';'));

            xmlRequest = "" +
                "  <Execute xmlns=\"urn:schemas-microsoft-com:xml-analysis\">  " + "\r\n" +
                "     <Command>  " + "\r\n" +
                "        <Statement>" + "\r\n" +
                "{0}" + "\r\n" +
                "        </Statement>" + "\r\n" +
                "     </Command>  " + "\r\n" +
                "     <Properties>  " + "\r\n" +
                "        <PropertyList>  " + "\r\n" +
                "           {1}  " + "\r\n" +
                "        </PropertyList>  " + "\r\n" +
                "     </Properties>  " + "\r\n" +
                "{2}" +
                "  </Execute>" + "\r\n";

            String[] formatParams = new String[] {commandText, properties, buildParameters(context)};
            xmlRequest = StringUtils.formatTemplate(xmlRequest, formatParams, false);
        }

        return xmlRequest;
    }

    protected String buildProperties(String catalog, String[] properties)
    {
        StringBuilder propertiesXml = new StringBuilder();
        boolean catalogFound = false;
        boolean formatFound = false;
        int pos = -1;

        for (String prop : properties)
        {
            // Entries with no '=' or with nothing after it are skipped; "Format=Native" gives pos
            // 6, name "Format" and value "Native", while "Catalog=" is dropped.
            if ((pos = prop.indexOf('=')) <= -1 || pos >= (prop.length() - 1)) continue;

            String propName = prop.substring(0, pos);

            propertiesXml.append("           <").append(StringUtils.escapeXml(propName)).append(">")
                .append(StringUtils.escapeXml(prop.substring(pos + 1))).append("</").append(StringUtils.escapeXml(propName)).append(">\r\n");

            // Records whether Catalog or Format was given, ignoring case, so the defaults below
            // are not added twice. A Catalog entry given here takes the place of the catalog
            // argument.
            if (!catalogFound && StringUtils.equalsIgnoreCase(propName, "Catalog"))
                catalogFound = true;
            else if (!formatFound && StringUtils.equalsIgnoreCase(propName, "Format"))
                formatFound = true;
        }

        // Only when Catalog was not listed is it taken from the catalog argument, escaped, or left
        // empty when that is null; Format defaults to Tabular.
        if (!catalogFound)
            propertiesXml.append(StringUtils.format("           <Catalog>{0}</Catalog>  " + "\r\n", catalog != null ? StringUtils.escapeXml(catalog) : ""));
        if (!formatFound)
            propertiesXml.append("           <Format>Tabular</Format>" + "\r\n");

        return propertiesXml.toString();
    }

    private String buildParameters(Request context) throws OlapException
    {
        StringBuilder paramsXml = new StringBuilder();
        // Only complete pairs are used; with three names and two values, two Parameter elements
        // are written and the third name is dropped.
        int paramCount = (context.getValueCount("paramname") < context.getValueCount("paramvalue")) ? context.getValueCount("paramname") : context.getValueCount("paramvalue");
        
        for (int i=0; i<paramCount; i++)
        {
            // The opening tag is written just before the first pair, and the closing tag below
            // only if something was written, so with no pairs the result is "".
            if (i == 0) paramsXml.append("     <Parameters>" + "\r\n");

            // Each name and value is escaped and fetched by index, so the i-th name is matched
            // with the i-th value.
            String[] formatParams = new String[] {StringUtils.escapeXml(context.getValue("paramname", i)), StringUtils.escapeXml(context.getValue("paramvalue", i))};

            paramsXml.append(StringUtils.format("" +
                "       <Parameter>" + "\r\n" +
                "         <Name>{0}</Name>" + "\r\n" +
                "         <Value>{1}</Value>" + "\r\n" +
                "       </Parameter>" + "\r\n", 
            formatParams));
        }

        if (paramsXml.length() > 0)
            paramsXml.append("     </Parameters>" + "\r\n");

        return paramsXml.toString();
    }

    public String getResult() {
        return this.result;
    }
}
