package com.amazon.redshift.jdbc;

import java.sql.DriverManager;
import java.sql.SQLException;

import MelroLor.StandInDriver;

/*
 * STAND-IN (tests only) for the Amazon Redshift driver, whose published jar
 * cannot open a session with the PostgreSQL server that stands in for
 * Redshift. Hands jdbc:redshift://host:port/db on to PostgreSQL
 * (jdbc:postgresql://host:port/db); the SQL passes unchanged.
 */
public class Driver extends StandInDriver {

	static {
		try {
			DriverManager.registerDriver(new Driver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	@Override
	protected String mapUrl(String url) {
		return url.regionMatches(true, 0, "jdbc:redshift:", 0, 14) ? "jdbc:postgresql:" + url.substring(14).replaceFirst("\\?.*", "") : null;
	}
}
