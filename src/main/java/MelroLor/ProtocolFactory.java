package MelroLor;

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
		
		if (protocol.equalsIgnoreCase(MYSQL_PROTOCOL))
		{
			wp = new MySqlProtocol();
			
			((MySqlProtocol)wp).setConnection(conn);
			((MySqlProtocol)wp).initialize();
			((MySqlProtocol)wp).open(address, new MySqlHandler());
		}
		else
		{
			throw ErrorMessages.create(
				"",
				ErrorMessages.format(
					"The {0} protocol is not supported in this version of {1}.", 
					new Object[] { protocol, protocol + " Remoting JDBC" } 
				),
				new Object[0]
			);
		}
		
		return wp;
	}
}
