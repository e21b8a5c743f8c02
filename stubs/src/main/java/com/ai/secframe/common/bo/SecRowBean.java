package com.ai.secframe.common.bo;

import com.ai.appframe2.common.DataStructInterface;
import com.ai.appframe2.complex.datasource.Database;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.sql.SQLException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the security frame's business object beans: one row of the organisation model, as
 * value by upper-case column name. Bean classes extend it; a value interface of getters only is
 * served over a row by a proxy whose getFooBar() reads column FOO_BAR.
 */
public class SecRowBean implements DataStructInterface {

	private final Map<String, Object> row;

	public SecRowBean() {
		this(new LinkedHashMap<>());
	}

	public SecRowBean(Map<String, Object> row) {
		this.row = row;
	}

	@Override
	public Map<String, Object> getProperties() {
		return row;
	}

	protected Object get(String column, Class<?> type) {
		return convert(row.get(column), type);
	}

	protected void set(String column, Object value) {
		row.put(column, value);
	}

	@Override
	public String toString() {
		return row.toString();
	}

	/**
	 * The row as the value interface; null for no row.
	 */
	public static <T> T of(Class<T> type, Map<String, Object> row) {
		if (row == null) {
			return null;
		}
		SecRowBean bean = new SecRowBean(row);
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, (proxy, method, args) -> {
			Class<?> owner = method.getDeclaringClass();
			if (owner == DataStructInterface.class || owner == Object.class) {
				return method.invoke(bean, args);
			}
			String column = method.getName().substring(3).replaceAll("(?<=.)(?=\\p{Upper})", "_").toUpperCase();
			return bean.get(column, method.getReturnType());
		}));
	}

	public static <T> T[] array(Class<T> type, List<Map<String, Object>> rows) {
		T[] values = (T[]) Array.newInstance(type, rows.size());
		for (int i = 0; i < values.length; i++) {
			values[i] = of(type, rows.get(i));
		}
		return values;
	}

	/**
	 * Runs the statement with the value's columns in its first %s and a bound parameter for each
	 * in its second.
	 */
	public static int write(String statement, DataStructInterface value) throws SQLException {
		Map<String, Object> row = value.getProperties();
		return Database.update(String.format(statement, String.join(", ", row.keySet()),
				String.join(", ", Collections.nCopies(row.size(), "?"))), row.values().toArray());
	}

	private static Object convert(Object value, Class<?> type) {
		if (type == String.class) {
			return value == null ? null : value.toString();
		}
		if (type == long.class) {
			return value == null ? 0L : ((Number) value).longValue();
		}
		if (type == int.class) {
			return value == null ? 0 : ((Number) value).intValue();
		}
		return value;
	}
}
