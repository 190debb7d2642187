/*
 * Adapts a ProtocolEngine for callers that want unchecked exceptions and an optional listener. The
 * constructor builds the engine, passing itself as the first argument and, unless an owner is
 * given, also as the owner. It then applies default settings while the engine's initializing flag
 * is raised. The send and query methods pass requests straight to the engine and rethrow any
 * ContentException wrapped in RuntimeWrapperException. Each ParserListener callback is forwarded
 * unchanged to the CallbackListener when one is set, and dropped otherwise.
 */
package MelroLor;

public class CallbackForwarder
  implements ParserListener
{
  private ProtocolEngine engine = null;
  private CallbackListener listener = null;

  public CallbackForwarder()
  {
    this(null);
  }

  public CallbackForwarder(CallbackListener listener)
  {
    this(listener, null);
  }

  public CallbackForwarder(CallbackListener listener, Object owner)
  {
    this.listener = listener;
    try
    {
      // A ContentException from any of these steps is swallowed, so the defaults after the failing
      // call are simply not applied.
      this.engine = new ProtocolEngine(this, owner == null ? this : owner);
      this.engine.initializing = true;
      this.engine.setKeepAlive(false);
      this.engine.setUser("");
      this.engine.setAuthScheme(0);
      this.engine.setPassword("");
      this.engine.setUseSsl(false);
      this.engine.setProxyServer("");
      this.engine.setProxyUser("");
      this.engine.setProxyPort(0);
      this.engine.setTimeout(60);
    } catch (ContentException e) {
    }
    // This is reset outside the try so the flag is lowered even when a setter has failed.
    this.engine.initializing = false;
  }

  public void sendCommand(String command)
  {
    try {
      this.engine.send(new ContentEntry(command));
    } catch (ContentException e) {
      throw new RuntimeWrapperException(e);
    }
  }

  public void sendRow(int code, String value1, String value2, String value3)
  {
    try
    {
      this.engine.send(new ContentEntry(code, value1, value2, value3));
    } catch (ContentException e) {
      throw new RuntimeWrapperException(e);
    }
  }

  public String query(String setting) {
    try {
      return this.engine.config(setting);
    } catch (ContentException e) {
      throw new RuntimeWrapperException(e);
    }
  }

  @Override
  public void onStartTransfer(int direction)
  {
    // With no listener, as after the no-argument constructor, the event is ignored.
    if (this.listener != null)
      this.listener.onStartTransfer(direction);
  }

  @Override
  public void onError(int code, String description)
  {
    if (this.listener != null)
      this.listener.onError(code, description);
  }

  @Override
  public void onLog(int level, String message, String type)
  {
    if (this.listener != null)
      this.listener.onLog(level, message, type);
  }

  @Override
  public void onProgress(int direction, long bytesDone, long bytesTotal, int percent)
  {
    if (this.listener != null)
      this.listener.onProgress(direction, bytesDone, bytesTotal, percent);
  }

  /**
   * The accept array is passed by reference, so any value the listener stores in it is visible to
   * the engine that raised the event.
   */
  @Override
  public void onServerCertificate(byte[] certificate, String subject, String issuer, String status, boolean[] accept)
  {
    if (this.listener != null)
      this.listener.onServerCertificate(certificate, subject, issuer, status, accept);
  }

  @Override
  public void onStatus(String message)
  {
    if (this.listener != null)
      this.listener.onStatus(message);
  }

  @Override
  public void onEndTransfer(int direction)
  {
    if (this.listener != null)
      this.listener.onEndTransfer(direction);
  }

  @Override
  public void onTransfer(int direction, long bytesTransferred, int percent, byte[] data) {
    if (this.listener != null)
      this.listener.onTransfer(direction, bytesTransferred, percent, data);
  }
}
