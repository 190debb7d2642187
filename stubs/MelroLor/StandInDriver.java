package MelroLor;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

/*
 * STAND-IN (tests only): base of the stand-ins for the outside JDBC drivers
 * the data sources load by class name (JDBC-ODBC bridge, CData drivers,
 * Amazon Redshift), which cannot be had here. A subclass maps the URL to one
 * of a served driver (UCanAccess, H2, PostgreSQL) and rewrites the SQL forms
 * that driver does not take; every row and all metadata come from the
 * served driver. A subclass may answer a query itself from the served
 * driver's metadata (answer()).
 */
public abstract class StandInDriver implements Driver {

	/** Registers a stand-in with DriverManager, from its class's static initialiser. */
	protected static void register(StandInDriver driver) {
		try {
			DriverManager.registerDriver(driver);
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/** The served driver's URL for url, or null when url is not this driver's. */
	protected abstract String mapUrl(String url);

	/** The SQL as the served driver takes it. */
	protected String translate(String sql) {
		return sql;
	}

	/** Whether this driver answers sql itself (answer()) instead of passing it on. */
	protected boolean answers(String sql) {
		return false;
	}

	/** Rows this driver makes for sql from the served driver's metadata. */
	protected ResultSet answer(String sql, List<Object> parameters, Connection served) throws SQLException {
		throw new SQLException("Not answered here: " + sql);
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		String mapped = url == null ? null : mapUrl(url);
		if (mapped == null) {
			return null;
		}
		Properties login = new Properties();
		for (String key : new String[] { "user", "password" }) {
			if (info != null && info.getProperty(key) != null) {
				login.setProperty(key, info.getProperty(key));
			}
		}
		Connection served = DriverManager.getConnection(mapped, login);
		return (Connection) wrap(Connection.class, served, served, null);
	}

	private Object wrap(Class<?> type, Object target, Connection served, String preparedSql) {
		List<Object> parameters = new ArrayList<Object>();
		ResultSet[] answered = new ResultSet[1];
		InvocationHandler handler = (proxy, method, args) -> {
			String name = method.getName();
			if (preparedSql != null && name.startsWith("set") && args != null && args.length >= 2 && args[0] instanceof Integer) {
				while (parameters.size() < (Integer) args[0]) {
					parameters.add(null);
				}
				parameters.set((Integer) args[0] - 1, args[1]);
				if (answers(preparedSql)) {
					return null;
				}
			}
			String sql = args != null && args.length > 0 && args[0] instanceof String ? (String) args[0] : null;
			String run = sql != null ? sql : preparedSql;
			if (name.startsWith("execute") && run != null && answers(run)) {
				answered[0] = answer(run, parameters, served);
				return name.equals("executeQuery") ? answered[0] : name.equals("execute") ? Boolean.TRUE : (Object) 0;
			}
			if (name.equals("getResultSet") && answered[0] != null) {
				return answered[0];
			}
			if (name.startsWith("prepare")) {
				if (answers(sql)) {
					return wrap(PreparedStatement.class, served.createStatement(), served, sql);
				}
				args[0] = translate(sql);
				return wrap(PreparedStatement.class, invoke(method, target, args), served, sql);
			}
			if (sql != null && (name.startsWith("execute") || name.equals("addBatch"))) {
				args[0] = translate(sql);
			}
			Object result = invoke(method, target, args);
			return name.equals("createStatement") ? wrap(Statement.class, result, served, null) : result;
		};
		return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { type }, handler);
	}

	private static Object invoke(Method method, Object target, Object[] args) throws Throwable {
		try {
			return method.invoke(target, args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	@Override
	public boolean acceptsURL(String url) {
		return mapUrl(url) != null;
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}

	/** The part of url after prefix (case ignored), or null when url does not start with it. */
	protected static String after(String url, String prefix) {
		return StringUtils.startsWith(url, prefix, true) ? url.substring(prefix.length()) : null;
	}

	/** The value of key in a k=v;k=v; connection string, or null (also for no string). */
	protected static String property(String text, String key) {
		if (text == null) {
			return null;
		}
		for (String part : text.split(";")) {
			int eq = part.indexOf('=');
			if (eq > 0 && part.substring(0, eq).trim().equalsIgnoreCase(key)) {
				return part.substring(eq + 1).trim();
			}
		}
		return null;
	}
}
