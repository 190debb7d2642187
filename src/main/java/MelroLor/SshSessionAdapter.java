/*
 * Forwards each logging callback from an SSH client to an optional SshLogger listener, and drops
 * the event when no listener is set. The three constructors chain to the last one. It stores the
 * listener and creates an SshClient that gets this adapter as its listener, and gets the given
 * owner or, when that is null, the adapter itself. It then applies default connection settings
 * while the client's initializing flag is raised. getString reads a named client property as text.
 */
package MelroLor;

/**
 * SSH logger adapter that forwards client callbacks to a listener.
 *
 */
public class SshSessionAdapter
    implements SshListener
{
    /** Instance of the client counter part. */
    private SshClient client = null;

    /** Instance of listener implementation. */
    private SshLogger listener = null;

    /**
     * Creates a logger adapter instance without listener
     * and without owner.
     *
     */
    public SshSessionAdapter()
    {
        // Passes a null listener, and no setter for it is shown, so an adapter built this way
        // drops every log event.
        this(null);
    }

    /**
     * Creates a logger adapter instance with specified
     * listener and no owner.
     *
     */
    public SshSessionAdapter(SshLogger l)
    {
        // A null owner makes the next constructor hand this adapter to the client as its owner.
        this(l, null);

    }

    /**
     * Creates a logger adapter instance with specified
     * listener and specified owner.
     *
     */
    public SshSessionAdapter(SshLogger l, Object owner)
    {
        listener = l;

        try {
            // The client reports back to this adapter, so its events reach the log methods below.
            client = new SshClient(this, owner == null ? this : owner);
            // Raised only while the defaults below are applied; the statement after the try block
            // lowers it again.
            client.initializing = true;
            client.setEnabled(false);
            client.setUser("");
            client.setAuthMode(0);
            client.setCompressionEnabled(false);
            client.setPassword("");
            // The three algorithm lists that follow are set through the SshConfig type, so the
            // client must be castable to it or a ClassCastException escapes.
            client.setProtocolVersion(2);
            ((SshConfig) client).setCompressionAlgorithms("none,zlib");
            ((SshConfig) client).setEncryptionAlgorithms( "aes256-ctr,aes192-ctr,aes128-ctr,3des-ctr,aes256-gcm@openssh.com,aes128-gcm@openssh.com,chacha20-poly1305@openssh.com");
            ((SshConfig) client).setMacAlgorithms("");
            client.setHost("");
            // Port 22 is the standard SSH port.
            client.setPort(22);
            client.setHostKey("");
            client.setRekeyLimit(0L);
            client.setTimeout(60);
        } catch (ContentException ex) { }
        // Placed after the try block so the flag is also lowered when one of the setters throws
        // ContentException.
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
            // A ContentException from the lookup is rethrown unchecked, so callers need not
            // declare it.
            return client.getValueAsString(prop);
        } catch (ContentException ex) {
            throw new RuntimeWrapperException(ex);
        }
    }

    // logger methods

    @Override
    public void logStatus(int statusId, String statusMsg)
    {
        // Every log method follows this pattern: with no listener the event is ignored, otherwise
        // its arguments go unchanged and in the same order to the matching listener method.
        if (listener != null) {
            listener.onStatus(statusId, statusMsg);
        }
    }

    @Override
    public void logConnection(String hostId, int status, String msg)
    {
        if (listener != null) {
            listener.onConnection(hostId, status, msg);
        }
    }

    @Override
    public void logAuthentication(
        String method, String username, boolean auth, long frameRef, String error, boolean finished)
    {
        if (listener != null) {
            listener.onAuthentication(method, username, auth, frameRef, error, finished);
        }
    }

    @Override
    public void logError(int errorId, String errorMsg)
    {
        if (listener != null) {
            listener.onError(errorId, errorMsg);
        }
    }

    @Override
    public void logErrorDetail(int errorId, String errorMsg, String details)
    {
        if (listener != null) {
            listener.onErrorDetail(errorId, errorMsg, details);
        }
    }

    @Override
    public void logProblem(int errorId, String errorMsg, String details, String furtherDetails)
    {
        if (listener != null) {
            listener.onProblem(errorId, errorMsg, details, furtherDetails);
        }
    }

    @Override
    public void logWarning(int warningId, String warningMsg, String details)
    {
        if (listener != null) {
            listener.onWarning(warningId, warningMsg, details);
        }
    }

    @Override
    public void logAlgorithms(String[] algorithms)
    {
        if (listener != null) {
            // The array is passed by reference, so the listener sees the caller's array.
            listener.onAlgorithms(algorithms);
        }
    }

    @Override
    public void logKeyExchange(String hardware, String algorithm, String clerk, String[] comments, boolean compression)
    {
        if (listener != null) {
            listener.onKeyExchange(hardware, algorithm, clerk, comments, compression);
        }
    }

    @Override
    public void logKeyAgreement(
        byte[] metaData, String sessionId, String clerk, String hardware, String station, String user,
        boolean[] blockedIncoming)
    {
        if (listener != null) {
            // metaData and blockedIncoming are handed over as the same arrays, not copies.
            listener.onKeyAgreement(metaData, sessionId, clerk, hardware, station, user, blockedIncoming);
        }
    }

    @Override
    public void logBanner(String banner)
    {
        if (listener != null) {
            listener.onBanner(banner);
        }
    }

    @Override
    public void logSessionInfo(int sessionId, String user, String station)
    {
        if (listener != null) {
            listener.onSessionInfo(sessionId, user, station);
        }
    }

    @Override
    public void logPacket(
        int channelId, String sessionId, String clerk, long length, int position, byte[] metaData,
        boolean[] blockedIncoming)
    {
        if (listener != null) {
            // Several arguments share a type, so only the argument order keeps each value in its
            // right parameter.
            listener.onPacket(channelId, sessionId, clerk, length, position, metaData, blockedIncoming);
        }
    }
}

// End SshSessionAdapter.java
