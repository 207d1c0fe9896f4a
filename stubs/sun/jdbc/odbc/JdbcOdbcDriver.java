/*
 * Stand-in for the JDBC-ODBC bridge (sun.jdbc.odbc.JdbcOdbcDriver), which left Java long ago.
 * It registers itself for "jdbc:odbc:NAME" URLs and hands every connection on to the PostgreSQL
 * driver. The system property "odbc.NAME" gives the PostgreSQL URL for the data source NAME
 * (user and password as URL parameters); by default NAME is a database of the local server,
 * jdbc:postgresql://localhost/<name in lower case>.
 *
 * The old engine accepted three idioms that PostgreSQL rejects; they are rewritten on their way
 * to the driver, and nothing else is: "DELETE * FROM", "SELECT TOP n ..." and call escapes
 * whose arguments have no parentheses, "{ call name a, b }". Like the bridge, it takes a commit
 * or a rollback in auto-commit mode as a no-op, where the PostgreSQL driver would throw.
 */
package sun.jdbc.odbc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JdbcOdbcDriver implements Driver {

	private static final String PREFIX = "jdbc:odbc:";

	static {
		try {
			DriverManager.registerDriver(new JdbcOdbcDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url))
			return null;
		String name = url.substring(PREFIX.length());
		String target = System.getProperty("odbc." + name, "jdbc:postgresql://localhost/" + name.toLowerCase());
		Properties p = new Properties();
		// The bridge was given an empty user and password: those leave the URL's (or the
		// driver's default) in force.
		for (String k : info.stringPropertyNames())
			if (info.getProperty(k).length() > 0)
				p.setProperty(k, info.getProperty(k));
		Connection con = DriverManager.getConnection(target, p);
		return (Connection) wrap(con, Connection.class);
	}

	/** Wraps a Connection or a Statement so that the SQL passed to it is rewritten. */
	static Object wrap(final Object target, Class type) {
		return Proxy.newProxyInstance(JdbcOdbcDriver.class.getClassLoader(), new Class[] { type },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
						if (args != null && args.length > 0 && args[0] instanceof String
								&& !m.getName().equals("setCatalog") && !m.getName().equals("setSchema"))
							args[0] = rewrite((String) args[0]);
						if ((m.getName().equals("commit") || m.getName().equals("rollback")) && args == null
								&& ((Connection) target).getAutoCommit())
							return null;
						try {
							Object r = m.invoke(target, args);
							if (m.getName().equals("createStatement"))
								return wrap(r, Statement.class);
							return r;
						} catch (InvocationTargetException e) {
							throw e.getCause();
						}
					}
				});
	}

	private static final Pattern DELETE_STAR = Pattern.compile("(?i)\\bDELETE\\s+\\*\\s+FROM\\b");
	private static final Pattern TOP = Pattern.compile("(?is)^(\\s*SELECT\\s+)TOP\\s+(\\d+)\\s+(.*?)\\s*;?\\s*$");
	private static final Pattern CALL = Pattern.compile("(?is)^(\\s*\\{\\s*call\\s+)(\\w+)\\s+([^(}\\s][^}]*?)\\s*\\}\\s*$");

	static String rewrite(String sql) {
		sql = DELETE_STAR.matcher(sql).replaceAll("DELETE FROM");
		Matcher m = TOP.matcher(sql);
		if (m.matches())
			sql = m.group(1) + m.group(3) + " LIMIT " + m.group(2);
		m = CALL.matcher(sql);
		if (m.matches())
			sql = m.group(1) + m.group(2) + "(" + m.group(3) + ") }";
		return sql;
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
