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

  public void addText(String in)
  {
    try
    {
      this.engine.execute(new ContentEntry(in));
    }
    catch (ContentException ex)
    {
      throw new RuntimeWrapperException(ex);
    }
  }

  public void addEntry(int formdata, String type, String target, String encoding)
  {
    try
    {
      this.engine.execute(new ContentEntry(formdata, type, target, encoding));
    }
    catch (ContentException ex)
    {
      throw new RuntimeWrapperException(ex);
    }
  }

  public String getValue(String charencoding)
  {
    try
    {
      return this.engine.readString(charencoding);
    }
    catch (ContentException ex)
    {
      throw new RuntimeWrapperException(ex);
    }
  }

  @Override
  public void notifyCode(int in)
  {
    if (this.listener != null)
      this.listener.notifyCode(in);
  }

  @Override
  public void notifyMessage(int in, String txt)
  {
    if (this.listener != null)
      this.listener.notifyMessage(in, txt);
  }

  @Override
  public void notifyFlags(int error, int what, boolean[] result)
  {
    if (this.listener != null)
      this.listener.notifyFlags(error, what, result);
  }

  @Override
  public void notifyPair(String type, String value)
  {
    if (this.listener != null)
      this.listener.notifyPair(type, value);
  }

  @Override
  public void notifyTriple(int rarray, String n, String v)
  {
    if (this.listener != null)
      this.listener.notifyTriple(rarray, n, v);
  }

  @Override
  public void notifyRange(int error, long len, long p, int sum)
  {
    if (this.listener != null)
      this.listener.notifyRange(error, len, p, sum);
  }

  @Override
  public void notifyBinary(byte[] data, String what, String error, String sum, boolean[] unique1)
  {
    if (this.listener != null)
      this.listener.notifyBinary(data, what, error, sum, unique1);
  }

  @Override
  public void notifyText(String error)
  {
    if (this.listener != null)
      this.listener.notifyText(error);
  }

  @Override
  public void notifyCount(int error)
  {
    if (this.listener != null)
      this.listener.notifyCount(error);
  }

  @Override
  public void notifyData(int type, long handle, int len, byte[] data)
  {
    if (this.listener != null)
      this.listener.notifyData(type, handle, len, data);
  }
}
