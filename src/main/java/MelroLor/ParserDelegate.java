package MelroLor;

public class ParserDelegate
  implements ClientCallbacks
{
  private ClientConnection engine = null;
  private ClientListener listener = null;

  public ParserDelegate() {
    this(null);
  }

  public ParserDelegate(ClientListener listener)
  {
    this(listener, null);
  }

  public ParserDelegate(ClientListener listener, Object callback)
  {
    this.listener = listener;
    try
    {
      this.engine = new ClientConnection(this, callback == null ? this : callback);

      // settings are applied while the engine is paused
      this.engine.initializing = true;

      this.engine.setCompression(false);
      this.engine.setHost("");
      this.engine.setPort(0);
      this.engine.setPassword("");
      this.engine.setSecure(false);
      this.engine.setRetries(0);
      this.engine.setTimeout(60);
    }
    catch (ContentException contentexception)
    {
    }
    this.engine.initializing = false;
  }

  public void addText(String command)
  {
    try
    {
      this.engine.execute(new ContentEntry(command));
    }
    catch (ContentException ex)
    {
      throw new RuntimeWrapperException(ex);
    }
  }

  public void addEntry(int code, String data, String user, String token)
  {
    try
    {
      this.engine.execute(new ContentEntry(code, data, user, token));
    }
    catch (ContentException ex)
    {
      throw new RuntimeWrapperException(ex);
    }
  }

  public String getValue(String name)
  {
    try
    {
      return this.engine.readString(name);
    }
    catch (ContentException ex)
    {
      throw new RuntimeWrapperException(ex);
    }
  }

  @Override
  public void notifyCode(int code)
  {
    if (this.listener != null)
      this.listener.notifyCode(code);
  }

  @Override
  public void notifyMessage(int code, String message)
  {
    if (this.listener != null)
      this.listener.notifyMessage(code, message);
  }

  @Override
  public void notifyFlags(int start, int end, boolean[] flags)
  {
    if (this.listener != null)
      this.listener.notifyFlags(start, end, flags);
  }

  @Override
  public void notifyPair(String name, String value)
  {
    if (this.listener != null)
      this.listener.notifyPair(name, value);
  }

  @Override
  public void notifyTriple(int code, String name, String value)
  {
    if (this.listener != null)
      this.listener.notifyTriple(code, name, value);
  }

  @Override
  public void notifyRange(int code, long size, long offset, int flags)
  {
    if (this.listener != null)
      this.listener.notifyRange(code, size, offset, flags);
  }

  @Override
  public void notifyBinary(byte[] bytes, String label, String message, String detail, boolean[] flags)
  {
    if (this.listener != null)
      this.listener.notifyBinary(bytes, label, message, detail, flags);
  }

  @Override
  public void notifyText(String text)
  {
    if (this.listener != null)
      this.listener.notifyText(text);
  }

  @Override
  public void notifyCount(int size)
  {
    if (this.listener != null)
      this.listener.notifyCount(size);
  }

  @Override
  public void notifyData(int code, long offset, int flags, byte[] data)
  {
    if (this.listener != null)
      this.listener.notifyData(code, offset, flags, data);
  }
}
