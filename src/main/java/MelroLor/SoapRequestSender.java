package MelroLor;

public class SoapRequestSender
{
    /// <summary>
    /// Creates the Session portion of soap header.
    /// </summary>
    /// <param name="BIConfig">Request object which is used to obtain the session id.</param>
    /// <param name="newRequestSession">True, if new session has to be created.</param>
    /// <returns>String containing session info for the soap header xml.</returns>
    private static String buildSessionXml(Request BIConfig, boolean newRequestSession) throws OlapException {
    	String sessionInfoFormatter;
        // request for new session or session id is not available
        if (newRequestSession || StringUtils.isEmpty(BIConfig.getValue("_sessionid")))
        {
            sessionInfoFormatter = "    <BeginSession xmlns=\"urn:schemas-microsoft-com:xml-analysis\" type=\"int\" mustUnderstand=\"1\"/>\r\n";            
        }
        else // session id is available use that for Session call in header
        {
            // build the Session node in the header. This keeps the session going
            sessionInfoFormatter = StringUtils.formatTemplate(
                "    <Session xmlns=\"urn:schemas-microsoft-com:xml-analysis\" SessionId=\"{0}\"/>" +
                "\r\n", new String[] { BIConfig.getValue("_sessionid") }, false);
        }
        return sessionInfoFormatter;
    }
    
    /// <summary>
    /// Creates and formats soap envelope for passed request and soap body.
    /// </summary>
    /// <param name="BIConfig">Request used to build session info for soap envelope.</param>
    /// <param name="xml">Body content.</param>
    /// <param name="newRequestSession">True if new session has to be created.</param>
    /// <returns>Formatted xml contain soap envelope.</returns>
    private static String buildSoapEnvelope(Request BIConfig, String xml, boolean newRequestSession) throws OlapException {
        String sessionInfo = buildSessionXml(BIConfig, newRequestSession);

        // prep for the query by building the soap inputs
        String soapInputFormatter = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" soap:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">\r\n  <soap:Header>\r\n{0}  </soap:Header>\r\n  <soap:Body>\r\n{1}  </soap:Body>\r\n</soap:Envelope>";

        xml = StringUtils.formatTemplate(soapInputFormatter, new String[] { sessionInfo, xml }, false);
        return xml;
    }

    /// <summary>
    /// Executes the main XML/A request and return the response. Method does rebuild the request xml (soap)
    /// and retries query one more time if request fails due to session errors.
    /// </summary>
    /// <param name="BIConfig">Request holding the parameters of the query.</param>
    /// <param name="xmlaRequest">String containing xml to execute.</param>
    /// <param name="sharedOperationTypeStr">Operation type passed on to the response handler.</param>
    /// <param name="requireOLAP">Flag passed on to the response handler.</param>
    /// <returns>Response gathered by the response handler.</returns>
    public static String executeRequest(Request BIConfig, String xmlaRequest,
        String sharedOperationTypeStr, boolean requireOLAP)
        throws OlapException {

    	String soapInput = buildSoapEnvelope(BIConfig, xmlaRequest, false);

        MarkupResponseHandler outputHandler = new MarkupResponseHandler();
        try
        { 
            outputHandler.execute(BIConfig, soapInput, sharedOperationTypeStr, requireOLAP);
            return outputHandler.getResult();
        }
        catch (OlapException rx)
        {
            String message = StringUtils.getErrorMessage(rx);

            // if error contains the session string, then safe to assume session
            // went away so start a new one
            if (message.contains("Either the session does not exist or it has already expired."))
            {
                // we need to retry the query once more with session recreation.
               soapInput = buildSoapEnvelope(BIConfig, xmlaRequest, true);

                outputHandler = new MarkupResponseHandler();
                outputHandler.execute(BIConfig, soapInput, sharedOperationTypeStr, requireOLAP);

                return outputHandler.getResult();
            }
            else if (message.contains("Internal error: An unexpected error occurred (file '', line , function '')."))
            {
                // we need to retry the query once more without recreating new session.
                outputHandler = new MarkupResponseHandler();
                outputHandler.execute(BIConfig, soapInput, sharedOperationTypeStr, requireOLAP);

                return outputHandler.getResult();
            }
            else if (message.contains("The session was cancelled because the session's current owning core service has changed")
                || message.contains("The security context of the connection does not match the security context of the session. Create a new connection and run authentication again."))
            {
                // Throw a retry exception with a delay of 1000.
                ErrorInfo info = new ErrorInfo(StringUtils.getErrorMessage(rx));

                RetryException retry = RetryHelper.createRetryException(info, rx);
                RetryHelper.setRetryDelay(retry, 1000);
                throw retry;
            }
            else
            {
                // we did not find the msg we look for, so just rethrow.
                throw rx;
            }
        }
    }

}
