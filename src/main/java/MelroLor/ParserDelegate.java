package MelroLor;

public class ParserDelegate
  implements ParserListener
{
  private ParserEngine engine = null;
  private CallbackSink listener = null;

  public ParserDelegate() {
    this(null);
  }

  public ParserDelegate(CallbackSink listener)
  {
    this(listener, null);
  }

  public ParserDelegate(CallbackSink listener, Object callback)
  {
    this.listener = listener;
    try
    {
      this.engine = new ParserEngine(this, callback == null ? this : callback);

      // settings are applied while the engine is paused
      this.engine.PAUSED = true;

      this.engine.setValidating(false);
      this.engine.setBaseText("");
      this.engine.setStartIndex(0);
      this.engine.setDefaultText("");
      this.engine.setTracing(false);
      this.engine.setOffset(0);
      this.engine.setTimeout(60);
    }
    catch (ContentException contentexception)
    {
    }
    this.engine.PAUSED = false;
  }

  public void addText(String in)
  {
    try
    {
      this.engine.add(new ContentEntry(in));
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
      this.engine.add(new ContentEntry(formdata, type, target, encoding));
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
      return this.engine.lookup(charencoding);
    }
    catch (ContentException ex)
    {
      throw new RuntimeWrapperException(ex);
    }
  }

  @Override
  public void onStatus(int in)
  {
    if (this.listener != null)
      this.listener.onStatus(in);
  }

  @Override
  public void onMessage(int in, String txt)
  {
    if (this.listener != null)
      this.listener.onMessage(in, txt);
  }

  @Override
  public void onPrompt(int error, int what, boolean[] result)
  {
    if (this.listener != null)
      this.listener.onPrompt(error, what, result);
  }

  @Override
  public void onProperty(String type, String value)
  {
    if (this.listener != null)
      this.listener.onProperty(type, value);
  }

  @Override
  public void onAttribute(int rarray, String n, String v)
  {
    if (this.listener != null)
      this.listener.onAttribute(rarray, n, v);
  }

  @Override
  public void onProgress(int error, long len, long p, int sum)
  {
    if (this.listener != null)
      this.listener.onProgress(error, len, p, sum);
  }

  @Override
  public void onData(byte[] data, String what, String error, String sum, boolean[] unique1)
  {
    if (this.listener != null)
      this.listener.onData(data, what, error, sum, unique1);
  }

  @Override
  public void onText(String error)
  {
    if (this.listener != null)
      this.listener.onText(error);
  }

  @Override
  public void onComplete(int error)
  {
    if (this.listener != null)
      this.listener.onComplete(error);
  }

  @Override
  public void onBlock(int type, long handle, int len, byte[] data)
  {
    if (this.listener != null)
      this.listener.onBlock(type, handle, len, data);
  }
}
