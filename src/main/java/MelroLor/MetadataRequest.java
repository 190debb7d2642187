package MelroLor;

/*
 * An XMLA Discover when the property row has a requesttype (restrictions from
 * __IN_RESTRICTIONS, the catalog in the PropertyList), otherwise the inherited
 * Execute. getResult() is the session id.
 */
public class MetadataRequest extends XmlaExecuteCommand {

	@Override
	public void execute(Request request) throws OlapException {
		if (StringUtils.isEmpty(request.getValue("requesttype"))) {
			super.execute(request);
			return;
		}
		String body = "  <Discover xmlns=\"urn:schemas-microsoft-com:xml-analysis\">\r\n    <RequestType>" + StringUtils.escapeXml(request.getValue("requesttype"))
				+ "</RequestType>\r\n    <Restrictions>" + StringUtils.qualifiedName(request.getValue("__IN_RESTRICTIONS"), "")
				+ "</Restrictions>\r\n    <Properties><PropertyList><Catalog>" + StringUtils.escapeXml(request.getValue("catalog"))
				+ "</Catalog><Format>Tabular</Format></PropertyList></Properties>\r\n  </Discover>\r\n";
		result = SoapRequestSender.executeRequest(request, body, "/Envelope/Body/DiscoverResponse/return/root/row", true);
	}
}
