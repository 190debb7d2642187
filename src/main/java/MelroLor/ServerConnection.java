package MelroLor;

import java.sql.Connection;

/*
 * The data-source connection that a protocol's queries run on, with the user name and password its
 * clients must give; the password is kept as HashedPasswordCredential.encrypt gives it.
 */
class ServerConnection {
	final Connection connection;
	final String user;
	final String password;

	ServerConnection(Connection connection, String user, String password) throws Exception {
		this.connection = connection;
		this.user = user;
		this.password = new HashedPasswordCredential(null).encrypt(password);
	}
}
