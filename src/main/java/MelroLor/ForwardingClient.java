package MelroLor;

public class ForwardingClient implements ClientCallbacks {

  /*  Public class Methods    */

  public ForwardingClient() {
    this(null);
  }

  public ForwardingClient(ClientListener listener) {
    this(listener, null);
  }

  public ForwardingClient(ClientListener listener, Object context) {
    this.listener = listener;

    try {
      connection = new ClientConnection(
        this,
        (context == null) ? this : context);

      connection.initializing = true;
      connection.setCompression(false);
      connection.setHost("");
      connection.setPort(0);
      connection.setPassword("");
      connection.setSecure(false);
      connection.setRetries(0);
      connection.setTimeout(60);
    } catch (ContentException ex) {
    }

    connection.initializing = false;
  }

  /*  Public Class Methods    */

  public void sendCommand(String command) {
    try {
      connection.execute(new ContentEntry(command));
    } catch (ContentException ex) {
      throw new RuntimeWrapperException(ex);
    }
  }

  public void sendCommandFields(int code, String data, String user, String token) {
    try {
      connection.execute(new ContentEntry(code, data, user, token));
    } catch (ContentException ex) {
      throw new RuntimeWrapperException(ex);
    }
  }

  public String getString(String name) {
    try {
      return connection.readString(name);
    } catch (ContentException ex) {
      throw new RuntimeWrapperException(ex);
    }
  }

  /*  Implement ClientCallbacks Interface */

  @Override
  public void notifyCode(int code) {
    if (listener != null)
      listener.notifyCode(code);
  }

  @Override
  public void notifyMessage(int code, String message) {
    if (listener != null)
      listener.notifyMessage(code, message);
  }

  @Override
  public void notifyFlags(int start, int end, boolean[] flags) {
    if (listener != null)
      listener.notifyFlags(start, end, flags);
  }

  @Override
  public void notifyPair(String name, String value) {
    if (listener != null)
      listener.notifyPair(name, value);
  }

  @Override
  public void notifyTriple(int code, String name, String value) {
    if (listener != null)
      listener.notifyTriple(code, name, value);
  }

  @Override
  public void notifyRange(int code, long size, long offset, int flags) {
    if (listener != null)
      listener.notifyRange(code, size, offset, flags);
  }

  @Override
  public void notifyBinary(byte[] bytes, String label, String message, String detail, boolean[] flags) {
    if (listener != null)
      listener.notifyBinary(bytes, label, message, detail, flags);
  }

  @Override
  public void notifyText(String text) {
    if (listener != null)
      listener.notifyText(text);
  }

  @Override
  public void notifyCount(int size) {
    if (listener != null)
      listener.notifyCount(size);
  }

  @Override
  public void notifyData(int code, long offset, int flags, byte[] data) {
    if (listener != null)
      listener.notifyData(code, offset, flags, data);
  }

  /*  Private Fields          */

  private ClientConnection connection = null;
  private ClientListener listener = null;
}
