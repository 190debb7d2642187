/*
 * Sends one HTTP request built from the request's values and passes the streamed response to
 * either a JSON handler or a SOAP/XML handler, chosen by the "usejson" value. execute configures
 * the settings, registers this object as the HttpRequest's listener and runs the request, and the
 * response comes back through the listener callbacks. onHeader records the markup type, and onData
 * checks it before feeding bytes to an XmlParser created with this object as its listener.
 * onCharacters passes parsed text to whichever handler exists. All of these share firstError,
 * which keeps only the first failure; execute rethrows it after the request returns.
 */
package MelroLor;

import java.util.Hashtable;

/**
 * Sends an HTTP request and parses the XML or JSON response.
 */
public class MarkupResponseHandler
  implements CatalogAware, ResponseListener, ContentListener
{


  /**
   * Once set, later failures in any callback are dropped, and onData and onCharacters stop doing
   * work.
   */
  protected OlapException firstError = null;

  /**
   * Which of these two is non-null decides where onCharacters sends text, which message onData
   * reports and what getResult returns.
   */
  private JsonResponseHandler jsonHandler = null;
  private SoapResponseParser xmlHandler = null;

  private XmlParser xmlParser = null;

  protected Request requestContext = null;
  /**
   * Starts as "xml", so a response with no Content-Type header is still parsed.
   */
  private String markupType = "xml";

  private int state = 0;

  private HttpRequest httpRequest = null;

  private MetadataRow[] paramList = null;
  /**
   * When true, onData stops feeding the parser once the XML handler reports its schema is done.
   */
  private boolean schemaOnly = false;

  /**
   * Configures the HTTP settings before the request is executed.
   * 
   * @param request The request.
   * @param settings The HTTP settings to configure.
   * @throws OlapException
   */
  protected void configureRequest( 
      Request request, 
      HttpSettings settings )
    throws OlapException
  {
    // Runs after the content type and authorization are set and before the HttpRequest is built,
    // so an override can change either.
    SchemaHelper.configure(request, settings);
  }

  /**
   * Executes the request with its "postdata" and "xpath" parameters.
   * 
   * @param request the request
   */
  @Override
  public void execute(Request request)
    throws OlapException
  {
    execute(request, request.getValue("postdata"), request.getValue("xpath"), false);
  }

  @Override
  public String getName()
  {
    return "";
  }

  /**
   * Create the xml parser. 
   * 
   * @param request the request
   * @return the xml parser created
   * @throws OlapException
   */
  protected SoapResponseParser createXmlHandler(Request request) throws OlapException
  {
    // Subclasses can override this to return a different parser for the non-JSON path.
    return new SoapResponseParser(request);
  }

  /**
   * Execute the request. 
   * 
   * @param request the request
   * @param postdata the postdata
   * @param xpath the xpath expression
   * @param isStartQuery not used
   * @throws OlapException
   */
  public void execute(Request request, String postdata, String xpath, boolean isStartQuery)
    throws OlapException
  {
    requestContext = request;
    // A missing or unparseable value counts as false.
    schemaOnly = StringUtils.toBoolean(request.getValue("schemaonly"), false);
    
    xmlParser = new XmlParser( "utf-8", this );
    HttpSettings settings =
        new HttpSettings(request.getUrl(), AccessChecker.forRequest(request));

    settings.setStreaming(true);

    // For example, an empty "contenttype" gives text/xml; charset="utf-8".
    String contentType = StringUtils.isEmpty(request.getValue("contenttype"))
        ? "text/xml; charset=\"utf-8\""
        : request.getValue("contenttype");

    settings.setContentType(contentType);

    ConnectionProperties props =
        (ConnectionProperties) request.getAttribute("connection");
    // The connection's authorization is applied only when both the attribute and its authorization
    // are present.
    if (props != null
    	&& props.getAuthorization() != null)
    {
      settings.setAuthorization(props.getAuthorization());
    }

    configureRequest(request, settings);

    httpRequest = new HttpRequest(settings);
    httpRequest.setListener(this);

    httpRequest.setBody(postdata);

    // The paths to the code and message in a JSON error body are passed as options, each as a
    // one-element String array.
    Hashtable options = new Hashtable();

    options.put("errorcodepath", new String[] { "/json/error/code" });

    options.put("errormessagepath", new String[] { "/json/error/message" });

    settings.setOptions(options);
    
    // If usejson is true, use the JsonResponseHandler object
    if ( StringUtils.toBoolean(request.getValue( "usejson" ),false) == true )
    {
      jsonHandler = new JsonResponseHandler( request );
      // The handler is started before any data arrives, so it is ready when onCharacters first
      // delivers text.
      jsonHandler.setStrict( false );
      jsonHandler.setTrimText( true );
      jsonHandler.start( new Hashtable(), xpath, true );
    }
    else
    {
      xmlHandler = createXmlHandler(request);
      
      // Both optional maps are applied before the request runs, so they are in place when rows are
      // parsed.
      if (request.getAttribute("unique_name_mapping") != null)
      {
        xmlHandler.setFieldMap((Hashtable)request.getAttribute("unique_name_mapping"));
      }
      
      if (request.getAttribute("renamemap") != null)
      {
        xmlHandler.addColumns((Hashtable)request.getAttribute("renamemap"));
      }
    }

    try
    {        
      // Defaults to POST when "method" is empty.
      httpRequest.execute(!StringUtils.isEmpty(request.getValue("method")) ? 
          request.getValue("method") : "POST");
    }
    catch (OlapException ex)
    {
      // Reports an expired OAuth token as an OAuth error.
      if (StringUtils.contains(ErrorFactory.getCode(ex), "403")
        && StringUtils.contains(StringUtils.getErrorMessage(ex), "TokenExpired", true))
      {
        throw ErrorFactory.create(
          ex, new ErrorInfo (ErrorCategory.OAUTH, StringUtils.getErrorMessage(ex)));
      }
      
      // Fatal and 401 errors are thrown at once, even when a callback has already recorded an
      // error.
      if (ErrorFactory.isFatal(ex)
        || StringUtils.contains(ErrorFactory.getCode(ex), "401"))
      {
        throw ex;
      }
      
      // Other errors are kept and rethrown below unless an earlier error was recorded.
      if (firstError == null)
      {
        // If a callback such as onServerError recorded an error first, that error wins over this
        // exception.
        firstError = ex;
      }
    }

    // This also throws errors recorded by callbacks when httpRequest.execute returned normally.
    if (firstError != null)
    {
      throw firstError;
    }
    
    if (xmlHandler != null)
    {
      // The handler's error check runs before sendRows, so no rows are sent after a parse error;
      // the JSON path finished its handler in onComplete instead.
      xmlHandler.throwIfError();
      xmlHandler.sendRows();
    }
  }

  /**
   * Returns null on the JSON path or before any execute.
   */
  public String getResult() 
  {
    return xmlHandler != null 
      ? xmlHandler.getSessionId() 
      : null;
  }
  

  @Override
  public void onProgress( int pos, String percent )
  {
  }

  @Override
  public void onEvent( String name, int code, String message )
  {
  }

  @Override
  public void onServerError( int status, String message )
  {
    if ( firstError == null )
    {
      // Status 0 records nothing; for example, status 500 becomes an HTTP error with code
      // HttpErrorCode.of(500, 0) and "exception.code" set to "500".
      if ( status != 0 )
      {
        firstError = ErrorFactory.create(new ErrorInfo.Builder()
          .category(ErrorCategory.HTTP)
          .code(HttpErrorCode.of(status, 0))
          .message(message)
          .property("exception.code", "" + status).build());
      } 
    }
  }


  @Override
  public void onComplete( int status )
  {
    // The JSON handler is finished only for status 1 with no prior error, and a failure in finish
    // becomes firstError.
    if( status == 1 && firstError == null )
    {
      try
      {
        if ( jsonHandler != null )
        {
          jsonHandler.finish();
        }
      }
      catch ( OlapException e )
      {
        firstError = e;
      }
    }
  }

  @Override
  public void onMessage( int messageType, String message )
  {
  }

  @Override
  public void onHeader(String key, String value)
  {
    // Checks the content type when contains "Content-Type".
    if ( StringUtils.contains( key, "Content-Type" ))
    {
      // This is a substring match checked for "xml" first, so "application/soap+xml" gives xml;
      // any other value is kept as is for the error message in onData.
      if ( value.indexOf("xml") > -1 )
      {
        markupType = "xml";
      }
      else if ( value.indexOf( "json" ) > -1 )
      {
        markupType = "json";
      }
      else
      {
        markupType = value;
      }
    }   
  }

  @Override
  public void onStatus( int code, String name, String value )
  {
  }

  @Override
  public void onFlag( String flagName, boolean[] flag )
  {
  }

  @Override
  public void onBinary( byte[] data, String tableName, String colName, String filename, boolean[] flags )
  {
  }

  @Override
  public void onText( String data )
  {
  }

  @Override
  public void onRecord( String ownerId, String schemaId, String tableName, 
                        String field1, String field2, boolean flag )
  {
  }
  
  @Override
  public void onCount( int count )
  {  
  }

  @Override
  public void onSection( String name, int infoid, String id )
  {  
  }

  @Override
  public void onData( int type, long major, int minor, byte[] data )
  {
    // Only data of type 1 is parsed.
    if ( type != 1 )
    {
      return;
    }

    // After the first error, later chunks are ignored.
    if ( firstError == null )
    {
      // If the markup is not xml or json, records the error.
      if (!(markupType.equals( "xml" )
          || markupType.equals( "json" )))
      {
        // The message follows which handler exists, not markupType; for example, a JSON request
        // that receives "text/html" reports invalid JSON markup naming text/html.
        if (jsonHandler != null)
        {
          firstError = ErrorHelper.create(
            ErrorCategory.DATA_SOURCE,
            327685,
            "Invalid JSON markup. Expected json, but instead found [{0}].",
            markupType);
        }
        else
        {
          firstError = ErrorHelper.create(
            ErrorCategory.DATA_SOURCE,
            327685,
            "Invalid XML markup. Expected xml, but instead found [{0}].",
            markupType);
        }
      }
      else
      {
        try
        {
          // Parsing is skipped only when schemaOnly is set, an XML handler exists and it reports
          // the schema done; the JSON path always parses.
          if (!schemaOnly || (xmlHandler == null) || (schemaOnly && !xmlHandler.isSchemaDone()))
          {
            xmlParser.parse( data, 0, data.length );
          }
        }
        catch ( Exception e )
        {
          // Any exception is wrapped and kept rather than thrown, and execute throws it after the
          // request returns.
          firstError = ErrorFactory.wrap(e);
        }
      }
    }
  }

  @Override
  public void onCharacters( char[] buf, int start, int len )
    throws Exception
  {
    if ( firstError == null )
    {
      
      try
      {
        // The XML handler takes precedence whenever it exists.
        if ( xmlHandler != null )
        {
          xmlHandler.characters( buf, start, len );
        }
        else if ( jsonHandler != null )
        {
          jsonHandler.characters( buf, start, len );
        }
      }
      catch ( Exception e )
      {
        firstError = ErrorFactory.wrap(e);
      }
    }
  }
}
