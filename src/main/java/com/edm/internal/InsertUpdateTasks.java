package com.edm.internal;

import java.util.LinkedHashMap;

import org.slf4j.Logger;

/**
 * Writes activity rows to bdi_tbl_142, in the shape of the rows that the services insert at the
 * end of a task: task, service id and name, use case, time, status and message.
 */
public class InsertUpdateTasks {

	private static final String INSERT_ACTIVITY = "insert into bdi_tbl_142(bdi_attrib_2003,bdi_attrib_2004,bdi_attrib_2005,bdi_attrib_2006,bdi_attrib_2007,bdi_attrib_2008,bdi_attrib_2011,bdi_attrib_2012,bdi_attrib_2013) values (?,?,?,?,?,?,now(),?,?)";

	/**
	 * Inserts one activity row and returns the count of rows inserted, or -99 on a database
	 * error. isSuccess is only logged.
	 */
	public static int updateActivityLog(Logger jdbcLogger, Logger fileLogger, String serviceId, String serviceName,
			String usecaseName, String usecaseDesc, int taskId, int step, int attemptNo, boolean isSuccess,
			int status, String message, Integer usecaseId) {
		LinkedHashMap<Integer, Object> params = new LinkedHashMap<Integer, Object>();
		params.put(1, taskId);
		params.put(2, serviceId);
		params.put(3, serviceName);
		params.put(4, usecaseId);
		params.put(5, usecaseName);
		params.put(6, usecaseDesc);
		params.put(7, String.valueOf(status));
		params.put(8, message);
		int inserted = JsonToMapConveter.execUpdateSQL(jdbcLogger, fileLogger, taskId, attemptNo, step,
				"Updating Activity Log", INSERT_ACTIVITY, params, Integer.parseInt(serviceId));
		fileLogger.info("Activity log of task " + taskId + " (" + (isSuccess ? "success" : "failure") + "): " + message);
		return inserted;
	}
}
