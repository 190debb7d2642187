package MelroLor;

/**
 * Logger adapter that forwards client log callbacks to a listener.
 *
 */
public class ProtocolLoggerAdapter
    implements LogListener
{
    /** Instance of the client counter part. */
    private ProtocolClient client = null;

    /** Instance of listener implementation. */
    private ProtocolLogger listener = null;

    /**
     * Creates a logger adapter instance without listener
     * and without owner.
     *
     */
    public ProtocolLoggerAdapter()
    {
        this(null);
    }

    /**
     * Creates a logger adapter instance with specified
     * listener and no owner.
     *
     */
    public ProtocolLoggerAdapter(ProtocolLogger l)
    {
        this(l, null);
    }

    /**
     * Creates a logger adapter instance with specified
     * listener and specified owner.
     *
     */
    public ProtocolLoggerAdapter(ProtocolLogger l, Object owner)
    {
        listener = l;

        try {
            client = new ProtocolClient(this, owner == null ? this : owner);
            client.initializing = true;
            client.setEnabled(false);
            client.setHost("");
            client.setUser("");
            client.setPassword("");
            client.setDomain("");
            client.setPath("");
            client.setFileName("");
            client.setCommand("");
            client.setPort(0);
            client.setProxyHost("");
            client.setProxyPort(0);
            client.setCertificate(new byte[]{});
            client.setCertificatePassword("");
            client.setCertificateSubject("");
            client.setTimeout(0);
        } catch (ContentException ex) { }
        client.initializing = false;
    }

    // getters

    /**
     * Get a client value (for the counterpart of this)
     * converted to String
     *
     */
    public String getString(String prop)
    {
        try {
            return client.getValueAsString(prop);
        } catch (ContentException ex) {
            throw new RuntimeWrapperException(ex);
        }
    }

    // logger methods

    /**
     * Info callback.
     *
     */
    @Override
    public void logInfo(String file, String function, int traceId)
    {
        if (listener != null) {
            listener.onInfo(file, function, traceId);
        }
    }

    /**
     * Error callback.
     *
     */
    @Override
    public void logError(int traceId, String msg)
    {
        if (listener != null) {
            listener.onError(traceId, msg);
        }
    }


    /**
     * Warning callback.
     *
     */
    @Override
    public void logWarning(String file, String function, int traceId)
    {
        if (listener != null) {
            listener.onWarning(file, function, traceId);
        }
    }

    /**
     * Debug callback.
     *
     */
    @Override
    public void logDebug(String function, String msg)
    {
        if (listener != null) {
            listener.onDebug(function, msg);
        }
    }

    /**
     * Trace callback.
     *
     */
    @Override
    public void logTrace(String function, String msg)
    {
        if (listener != null) {
            listener.onTrace(function, msg);
        }
    }
}

// End ProtocolLoggerAdapter.java
