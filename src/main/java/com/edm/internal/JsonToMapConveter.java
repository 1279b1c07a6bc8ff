package com.edm.internal;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Runs SQL on the metadata database named by DB_URL, DB_USER and DB_PASSWORD in the settings. The
 * values of params are bound in the order of their keys, which are the parameter indexes.
 */
public class JsonToMapConveter {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	/**
	 * Each row becomes a map of column label to value. The rows pass through JSON, so an INT
	 * column arrives as Integer and a DECIMAL as Double. A database error is logged and thrown as
	 * IllegalStateException.
	 */
	public static List<Map<String, Object>> getQueryResult(Logger jdbcLogger, Logger fileLogger, int taskId,
			int attemptNo, int step, String stepName, String sql, LinkedHashMap<Integer, Object> params,
			int serviceId) throws JsonProcessingException {
		List<Map<String, Object>> rows = new ArrayList<>();
		try (Connection connection = connect(); PreparedStatement statement = prepare(connection, sql, params);
				ResultSet resultSet = statement.executeQuery()) {
			ResultSetMetaData metaData = resultSet.getMetaData();
			while (resultSet.next()) {
				Map<String, Object> row = new LinkedHashMap<>();
				for (int i = 1; i <= metaData.getColumnCount(); i++) {
					row.put(metaData.getColumnLabel(i), resultSet.getObject(i));
				}
				rows.add(row);
			}
		} catch (SQLException e) {
			logError(jdbcLogger, fileLogger, taskId, attemptNo, step, stepName, sql, e);
			throw new IllegalStateException(stepName + ": " + e.getMessage(), e);
		}
		return MAPPER.readValue(MAPPER.writeValueAsString(rows), new TypeReference<List<Map<String, Object>>>() {
		});
	}

	/**
	 * Returns the count of rows changed, or -99 after logging the database error.
	 */
	public static int execUpdateSQL(Logger jdbcLogger, Logger fileLogger, int taskId, int attemptNo, int step,
			String stepName, String sql, LinkedHashMap<Integer, Object> params, int serviceId) {
		try (Connection connection = connect(); PreparedStatement statement = prepare(connection, sql, params)) {
			return statement.executeUpdate();
		} catch (SQLException e) {
			logError(jdbcLogger, fileLogger, taskId, attemptNo, step, stepName, sql, e);
			return -99;
		}
	}

	private static Connection connect() throws SQLException {
		Properties settings = CommonFunction.settings();
		return DriverManager.getConnection(settings.getProperty("DB_URL"), settings.getProperty("DB_USER"),
				settings.getProperty("DB_PASSWORD"));
	}

	private static PreparedStatement prepare(Connection connection, String sql, LinkedHashMap<Integer, Object> params)
			throws SQLException {
		PreparedStatement statement = connection.prepareStatement(sql);
		if (params != null) {
			for (Map.Entry<Integer, Object> param : params.entrySet()) {
				statement.setObject(param.getKey(), param.getValue());
			}
		}
		return statement;
	}

	private static void logError(Logger jdbcLogger, Logger fileLogger, int taskId, int attemptNo, int step,
			String stepName, String sql, SQLException e) {
		jdbcLogger.info(taskId + "," + attemptNo + "," + step + "," + stepName + ",UMDH DB Access error,0,53550,1");
		fileLogger.error(stepName + " failed: " + e.getMessage() + "\n" + sql);
	}
}
