package MelroLor;

/*
 * Opens the wire protocol a server speaks to its clients, by name.
 */
abstract class ProtocolFactoryBase {

	public abstract WireProtocol create(String address, String protocol, ServerConnection conn) throws OlapException;
}
