/*
 * Acts as a trace listener placed between a message-processing component and the caller's
 * listener. The trace callbacks are forwarded to a delegate TraceListener when one was supplied,
 * and queue events and data go to a QueueEventListener. Status lines are also appended to a log
 * file through LogWriter when the log options allow it. Configuration arrives either through
 * setters or through handleProperty, which maps named get and set requests onto fields here or
 * onto the KeyManager. The KeyManager holds the log level, header verification, PGP validation
 * settings and certificates. The instance also resolves the TransactionId variable for text
 * substitution.
 */
package MelroLor;

import java.util.Vector;

public class MessageLogger
   extends ConfigurableComponent
   implements TraceListener, VariableResolver
{
	// Variables from message logger
	public String sourceName = "";
	public String targetName = "";

	public String senderName = "";
	public String logPath = "";
	public String logFormat = "";
	public String logLevelName = "";
	public String messageType = "";
	public String recipientName = "";
	public String receiptId = "";
	private String tag = "";
	public String transactionId = "";

	// variables holding header data
	private Vector pendingHeaders = new Vector();

	// variables holding request data
	private byte[] requestBytes = EMPTY_BYTES;
	public byte [] payload = EMPTY_BYTES;
	public String receiptText = "";

	// variables controlling logfile access
	private boolean headerWritten = true;
	private boolean flushed = true;
	public String statusText = "";

	// Delegate class to handle log writing
	protected LogWriter logWriter = null;

    private byte[] verifyBytes = EMPTY_BYTES;
	private String sourceTag = "";
	private String senderTag = "";
	private String receiverTag = "";
	private TextBuffer quoteBuffer = new TextBuffer();
	private String timeStamp = "";
	protected String contentType = "";
    protected byte [] headerBytes = EMPTY_BYTES;
	/**
	 * Receives onEvent and onData; stays null when the constructor's listener argument is not a
	 * QueueEventListener, and those events are then dropped.
	 */
	private QueueEventListener listener = null;
    /**
     * Receives each trace callback unchanged; null when the listener argument is not a
     * TraceListener, in which case only status text can still reach the log file, and only if
     * status logging is enabled.
     */
    private TraceListener logDelegate = null;
	/**
	 * Holds the log level, header verification and PGP parameter flags and the certificates, so
	 * those settings are read and written through it rather than stored on this class.
	 */
	private KeyManager keyManager = null;

	// other flags
	private String timeFormat = "yyyyMMddHHmmss";
	private String timeQualifier = "";
	private boolean contentTypeInPayload = false;

	// encryption and signature flags
	private boolean requireEncryption = false;
	private boolean requireSignature = false;

  // event flags
  private boolean hasTransactionEvent = false;
  /**
   * Set by onMessage (hasLogEvent) and onTransactionEnd (hasTransactionEvent); nothing in this
   * class resets either flag.
   */
  private boolean hasLogEvent = false;

  // log options
  private static String allLogOption = "all";
  /**
   * Option names that isLogOptionEnabled looks for as substrings of logOptions; of these, only the
   * status option is checked in this class.
   */
  private static String statusLogOption = "status";
  private static String errorsLogOption = "errors";
  private static String requestLogOption = "request";
  private static String payloadLogOption = "payload";
  private static String receiptLogOption = "receipt";
  
  // text representation of log options
  private String logOptions = "status,errors";

	/**
	 * The two instanceof checks are independent, so one object implementing both interfaces fills
	 * both roles, and an object implementing neither leaves both references null. The writer and
	 * key manager are created last and each receives this instance.
	 */
	public MessageLogger(Object listener, Object container)
	{
        super(container);

        // keep the listener for the events it supports
        if (listener instanceof QueueEventListener)
        {
            this.listener = (QueueEventListener) listener;
        }

        if (listener instanceof TraceListener)
        {
            this.logDelegate = (TraceListener)listener;
        }

        logWriter = new LogWriter(this);
		keyManager = new KeyManager(this, container);
	}
  
  public String getLogOptions()
  {
      return logOptions;
  }
  
  public void setLogOptions(String logOptions)
  {
      // Stores the text exactly as given; only the LogOptions property path lowercases it first,
      // and matching in isLogOptionEnabled is case-sensitive.
      this.logOptions = logOptions;
  }
  
  protected boolean isLogOptionEnabled(String logOption)
  {
      // Plain substring test on the comma-separated text. With the default "status,errors", asking
      // for "status" finds index 0 and returns true, while asking for "payload" returns false. Any
      // text containing "all" enables every option.
      return (logOptions.indexOf(allLogOption) != -1) || (logOptions.indexOf(logOption) != -1); 
  }
  
	public void setLogDirectory(String param)
			throws ConfigException
	{
		// Validation of the directory, and any ConfigException it raises, is left to LogWriter.
		logWriter.setDirectory(param);
	}

	public void setMessageType(String type)
			throws ConfigException
	{
		messageType = type;
	}

	public void setLogPath(String name)
	{
		logPath = name;
	}

	public boolean isRequireEncryption()
	{
		return requireEncryption;
	}

	public void setRequireEncryption(boolean b)
	{
		requireEncryption = b;
	}

	public boolean isRequireSignature()
	{
		return requireSignature;
	}

	public void setRequireSignature(boolean b)
	{
		requireSignature = b;
	}

  public void setEncryptionCertificate(byte [] value)
  {
      keyManager.setEncryptionCertificate(value);
  }

  public void setSigningCertificate(byte [] value)
  {
      keyManager.setSigningCertificate(value);
  }

	public void setContentType(String type)
	{
		// Besides storing the type, this sets headerWritten back to true.
		headerWritten = true;
		contentType = type;
	}

  public void setReceiptId(String value)
	{
		receiptId = value;
	}

  public void setTransactionId(String id)
	{
		transactionId = id;
	}

  public String getLogFilename()
	{
		return logWriter.getFilename();
	}

	public void setLogFilename(String param)
	{
	  logWriter.setFilename(param);
	}

	@Override
	public int getLogLevel() {
		// The level is kept by KeyManager; this class has no level field of its own, so both the
		// getter and the setter always go to it.
		return keyManager.getLogLevel();
	}

	@Override
	public void setLogLevel(int level) {
		keyManager.setLogLevel(level);
	}

    @Override
    public boolean resolveVariable(StringBuffer value, String variable)
    {
        // Compares the variable name ignoring case, appends the current transactionId to the
        // buffer and reports it as handled. Any other name returns false and leaves the buffer
        // untouched.
        if (variable.equalsIgnoreCase("TransactionId"))
        {
            value.append(transactionId);
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * Each branch matches one property name. A get returns the value as text: booleans and the log
     * level go through string concatenation, so a level of 3 becomes "3". A set stores the value
     * and falls through to the final empty-string return. Names not listed go to the superclass,
     * whose result is returned directly.
     */
    @Override
    protected String handleProperty(PropertyRequest p)
        throws ConfigException
    {
        // TimeFormat
        if (p.is("TimeCFormat"))
        {
            if (p.isGet())
            {
                return timeFormat;
            }
            else
            {
                timeFormat = p.getValue();
            }
        }
        else if (p.is("TimeCQualifier"))
        {
            if (p.isGet())
            {
                return timeQualifier;
            }
            else
            {
                timeQualifier = p.getValue();
            }
        }
        else if (p.is("LogFilename"))
        {
          if (p.isGet())
          {
            return getLogFilename();
          }
          else
          {
            setLogFilename(p.getValue());
          }
        }
        else if (p.is("ContentTypeInPayload"))
        {
            if (p.isGet())
            {
                return "" + contentTypeInPayload;
            }
            else
            {
                contentTypeInPayload = p.getBooleanValue();
            }
        }
        else if (p.is("VerifyHeaders"))
        {
            if (p.isGet())
            {
                return "" + keyManager.isVerifyHeaders();
            }
            else
            {
                keyManager.setVerifyHeaders(p.getBooleanValue());
            }
        }
        else if (p.is("ValidatePGPParams"))
        {
            if (p.isGet())
            {
                return "" + keyManager.isValidatePGPParams();
            }
            else
            {
                keyManager.setValidatePGPParams(p.getBooleanValue());
            }
        }
        else if (p.is("LogLevel"))
        {
            if (p.isGet())
            {
                return "" + getLogLevel();
            }
            else
            {
                setLogLevel(p.getIntValue());
            }
        }        
        else if (p.is("RequireEncryption"))
        {
            if (p.isGet())
            {
                return "" + isRequireEncryption();
            }
            else
            {
                setRequireEncryption(p.getBooleanValue());
            }
        }
        else if (p.is("LogOptions"))
        {
            if (p.isGet())
            {
                return getLogOptions();
            }
            else
            {
                // Lowercased so the stored text can match the lowercase option names used by
                // isLogOptionEnabled.
                setLogOptions(p.getValue().toLowerCase());
            }
        }
        else if (p.is("RequireSignature"))
        {
            if (p.isGet())
            {
                return "" + isRequireSignature();
            }
            else
            {
                setRequireSignature(p.getBooleanValue());
            }
        }
        
        // not found properties
        else
        {
            return super.handleProperty(p);
        }
        
        return "";
    }

	// event Status Trace
    @Override
    public void onStatus(String text)
	{
		// The delegate is called before the log write, so it receives the text even when status
		// logging is disabled.
		if (logDelegate != null)
		{
			logDelegate.onStatus(text);
		}
      
		if (isLogOptionEnabled(statusLogOption))
		{
			// Appends the text plus CryptoConfig.NEWLINE through LogWriter under the ".log"
			// extension.
			logWriter.write(".log", text + CryptoConfig.NEWLINE);
		}
	}

    // event Header Trace
	@Override
	public void onHeaders(String direction, String sender, String receiver, String[] headers)
	{
		// Headers are only forwarded here and are never written to the log file.
		if (logDelegate != null)
		{
			logDelegate.onHeaders(direction, sender, receiver, headers);
		}
	}

    // event Transaction End
	@Override
	public void onTransactionEnd(String type, String result, String text)
	{
		if (logDelegate != null)
		{
			logDelegate.onTransactionEnd(type, result, text);
		}

		// The flag is set after forwarding, whether or not a delegate exists.
		hasTransactionEvent = true;
	}

    // event Message Trace
	@Override
	public void onMessage(String direction, String sender, String receiver, String text)
	{
		if (logDelegate != null)
		{
			logDelegate.onMessage(direction, sender, receiver, text);
		}

		hasLogEvent = true;
	}

	@Override
	public void onProgress(String partner, String text, int percent)
	{
		// Pass value
		if (logDelegate != null)
		{
			logDelegate.onProgress(partner, text, percent);
		}
	}

    // event Data Trace
	@Override
	public void onDataTrace(long id, int offset, int length, boolean[] flags)
	{
		// Pass value
		if (logDelegate != null)
		{
			logDelegate.onDataTrace(id, offset, length, flags);
		}
	}

	@Override
	public void onEvent(int type, String text)
	{
		// Queue events go to the QueueEventListener rather than the trace delegate; with no such
		// listener they are discarded.
		if (listener != null)
		{
			listener.onEvent(type, text);
		}
	}

	@Override
	public void onData(String name, byte[] data)
	{
		if (listener != null)
		{
			listener.onData(name, data);
		}
	}
}
