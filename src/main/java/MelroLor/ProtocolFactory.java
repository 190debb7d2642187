/*
 * Creates and opens the wire protocol for a connection, chosen by protocol name.
 */
package MelroLor;

import java.text.MessageFormat;

class ProtocolFactory extends ProtocolFactoryBase
{
	public static String MYSQL_PROTOCOL = "MYSQL";
	public static String TDS_PROTOCOL = "TDS";

	public ProtocolFactory()
	{	
	}
	
	@Override
	public WireProtocol create(String address, String protocol, ServerConnection conn) throws OlapException
	{
		WireProtocol wp = null;
		
		// The name is matched case-insensitively, so "mysql" also selects this branch.
		if (protocol.equalsIgnoreCase(MYSQL_PROTOCOL))
		{
			// The connection is set and initialize runs before open, which connects to the address
			// with a new MySqlHandler.
			wp = new MySqlProtocol();
			
			((MySqlProtocol)wp).setConnection(conn);
			((MySqlProtocol)wp).initialize();
			((MySqlProtocol)wp).open(address, new MySqlHandler());
		}
		else
		{
			// Every other protocol name is rejected with a message that names it.
			throw ErrorFactory.create(
				"",
				MessageFormat.format(
					"The {0} protocol is not supported in this version of {1}.", 
					new Object[] { protocol, protocol + " Remoting JDBC" } 
				),
				new Object[0]
			);
		}
		
		return wp;
	}
}
