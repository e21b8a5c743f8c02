package com.ai.appframe2.complex.datasource;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the data sources of the attached systems: one embedded H2 database in Oracle mode,
 * created once from the script stubs-data.sql on the classpath. The system property stubs.db.url
 * points the stand-ins at another database (which then must hold the same tables).
 */
public class Database {

	public static final String URL = System.getProperty("stubs.db.url",
			"jdbc:h2:mem:stubs;MODE=Oracle;DB_CLOSE_DELAY=-1");

	private static boolean created;

	public static synchronized Connection getConnection() throws SQLException {
		Connection connection = DriverManager.getConnection(URL);
		if (!created && System.getProperty("stubs.db.url") == null) {
			try (Statement statement = connection.createStatement()) {
				statement.execute("RUNSCRIPT FROM 'classpath:/stubs-data.sql'");
			}
			created = true;
		}
		return connection;
	}

	/**
	 * Rows as maps from upper-case column name to value.
	 */
	public static List<Map<String, Object>> query(String sql, Object... params) throws SQLException {
		try (Connection connection = getConnection(); PreparedStatement statement = prepare(connection, sql, params);
				ResultSet rs = statement.executeQuery()) {
			ResultSetMetaData meta = rs.getMetaData();
			List<Map<String, Object>> rows = new ArrayList<>();
			while (rs.next()) {
				Map<String, Object> row = new LinkedHashMap<>();
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					row.put(meta.getColumnLabel(i).toUpperCase(), rs.getObject(i));
				}
				rows.add(row);
			}
			return rows;
		}
	}

	/**
	 * Rows of SQL whose named :NAME markers are bound as parameters from the map.
	 */
	public static List<Map<String, Object>> query(String sql, Map<String, ?> params) throws SQLException {
		List<Object> values = new ArrayList<>();
		Matcher marker = Pattern.compile(":(\\w+)").matcher(sql);
		while (marker.find()) {
			values.add(params.get(marker.group(1)));
		}
		return query(marker.replaceAll("?"), values.toArray());
	}

	/**
	 * The first row, or null.
	 */
	public static Map<String, Object> queryOne(String sql, Object... params) throws SQLException {
		List<Map<String, Object>> rows = query(sql, params);
		return rows.isEmpty() ? null : rows.get(0);
	}

	public static int update(String sql, Object... params) throws SQLException {
		try (Connection connection = getConnection(); PreparedStatement statement = prepare(connection, sql, params)) {
			return statement.executeUpdate();
		}
	}

	private static PreparedStatement prepare(Connection connection, String sql, Object... params) throws SQLException {
		PreparedStatement statement = connection.prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			statement.setObject(i + 1, params[i]);
		}
		return statement;
	}
}
