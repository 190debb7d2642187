package MelroLor;

/*
 * User listener of CallbackForwarder: the transfer events, forwarded (the same events as ParserListener).
 */
public interface CallbackListener extends ParserListener {
}
