package cdata.jdbc.alloydb;

import MelroLor.StandInDriver;

/*
 * STAND-IN (tests only) for the CData AlloyDB driver, which is not
 * published. Hands jdbc:alloydb:Server=h;Port=p;Database=d;... on to
 * PostgreSQL (jdbc:postgresql://h:p/d, through whatever PostgreSQL driver is
 * registered); the SQL passes unchanged.
 */
public class AlloyDBDriver extends StandInDriver {

	static {
		register(new AlloyDBDriver());
	}

	@Override
	protected String mapUrl(String url) {
		String rest = after(url, "jdbc:alloydb:");
		if (rest == null) {
			return null;
		}
		String port = property(rest, "Port");
		return "jdbc:postgresql://" + property(rest, "Server") + (port == null ? "" : ":" + port) + "/" + property(rest, "Database");
	}
}
