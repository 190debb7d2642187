package MelroLor;

/*
 * User listener of ForwardingClient and ParserDelegate: the engine's events, forwarded (the same events as ClientCallbacks).
 */
public interface ClientListener extends ClientCallbacks {
}
