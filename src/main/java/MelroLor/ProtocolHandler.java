package MelroLor;

/*
 * Marker of the handlers a protocol engine hands values to (ParameterSetter).
 */
public interface ProtocolHandler {
}
