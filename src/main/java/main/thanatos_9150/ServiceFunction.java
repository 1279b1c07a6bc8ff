/*
 * Supplies the database reads and writes behind the approval email step: mail host settings, the
 * requests for a process, grouping of those requests by approver email, and recording when emails
 * were sent. Callers chain the static methods in that order and pass the approvers map's values to
 * updateApprovalSendTime. The public methods write start and end progress records to jdbcLogger.
 * The three readers log the stack trace on failure and throw an SQLException with a fixed message.
 */
package main.thanatos_9150;

import com.edm.internal.Decrypt;
import com.edm.internal.EmailHost;
import com.edm.internal.JsonToMapConveter;
import com.fasterxml.jackson.core.JsonProcessingException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

public class ServiceFunction {
	/**
	 * Shared by getRequests and updateApprovalSendTime for formatting traces; getEmailHostInfo
	 * uses a local writer instead.
	 */
	static StringWriter stackTrace;
	
	public static EmailHost getEmailHostInfo(Logger fileloger, Logger jdbcLogger, int taskId, int attemptNo,
			int step) throws SQLException {
		jdbcLogger.info(taskId + "," + attemptNo + "," + step + "," + "Getting Email Host Info" + ",,0,0,0");
		EmailHost host = null;
		try {

			List<Map<String, Object>> rs1 = JsonToMapConveter.getQueryResult(jdbcLogger,fileloger, taskId, attemptNo, step, "Getting Email Host Info", ConstantParams.FIND_EMAIL_HOST, null, 9150);
			// Only the first row is read; an empty result throws IndexOutOfBoundsException, which
			// the catch turns into the fixed SQLException.
			String emailHost = rs1.get(0).get("bdi_attrib_115") != null ? rs1.get(0).get("bdi_attrib_115").toString(): null;
			String emailHostUID = rs1.get(0).get("bdi_attrib_116") != null ? rs1.get(0).get("bdi_attrib_116").toString()	: null;
			String emailHostPassword = rs1.get(0).get("bdi_attrib_117") != null ? rs1.get(0).get("bdi_attrib_117").toString() : null;

			// Both host and user id are required, and both are trimmed; otherwise an EmailHost of
			// three nulls is returned and Decrypt is not called.
			if (emailHost != null && emailHostUID != null) {
				host = new EmailHost(emailHost.trim(), emailHostUID.trim(), Decrypt.getDeciphered(emailHostPassword));
			} else {
				host = new EmailHost(null, null, null);
			}
			jdbcLogger.info(Integer.toString(taskId) + "," + Integer.toString(attemptNo) + "," + Integer.toString(step)
					+ "," + "Getting Email Host Info" + ",,1,0,0");
			return host;
		} catch (Exception e) {
			jdbcLogger.info(Integer.toString(taskId) + "," + Integer.toString(attemptNo) + "," + Integer.toString(step)
					+ "," + "Getting Email Host Info" + "," + "UMDH DB Access error" + "," + 0 + "," + 53550 + "," + 1);
			StringWriter stackTrace = new StringWriter();
			e.printStackTrace(new PrintWriter(stackTrace));
			fileloger.error(e.getMessage());
			fileloger.error(stackTrace.toString());
			// The original exception is not chained, so its details reach only the file log.
			throw new SQLException("Getting Email Host Info: Failed to get email host info from metadata DB.");
		}
	}
	
	public static List<Request> getRequests(Logger fileloger, Logger jdbcLogger,String groupId, int taskId, int attemptNo,
			int step,int processId) throws SQLException {
		jdbcLogger.info(taskId + "," + attemptNo + "," + step + "," + "Getting " + groupId + " Group of Approvers"
				+ ",,0,0,0");
		List<Request> alist = new ArrayList<Request>();
		List<String> qlist = new ArrayList<String>();
		try {

			// Only GROUP_ONE adds a query, always for type 7. Any other group id leaves the list
			// empty, so no requests are returned and success is still logged.
			if (groupId.equals(ConstantParams.GROUP_ONE))
				qlist.add(getFirstApproversSqlsByType(7,processId));
	

			for (int ind = 0; ind < qlist.size(); ind++) {
				String findSql = qlist.get(ind);
		
				fileloger.info("findSql = {}", findSql);
				// Logged under step 7 whatever step the caller passed.
				List<Map<String, Object>> rs1 = JsonToMapConveter.getQueryResult(jdbcLogger, fileloger, taskId, attemptNo, 7, "Getting " + groupId + " Group of Approvers", findSql, null,9150);
				for (Map<String, Object> rs : rs1) {
					// Missing columns become 0 or null. Three ids are parsed from their string
					// form. User id, approval type and access role are cast directly and must be
					// Integer values, since a ClassCastException is not caught here.
					int govRequestId = rs.get("bdi_attrib_422") != null ? Integer.parseInt(rs.get("bdi_attrib_422").toString()) : 0;
					int govApplicationId = rs.get("bdi_attrib_400") != null ? Integer.parseInt(rs.get("bdi_attrib_400").toString()) : 0;
					int userId = (rs.get("bdi_attrib_47") != null) ? (Integer) rs.get("bdi_attrib_47") : 0;
					
					int approvalRefId = (rs.get("bdi_attrib_440") != null) ? Integer.parseInt(rs.get("bdi_attrib_440").toString()) : 0;
					int approvalType = (rs.get("bdi_attrib_423") != null) ? (Integer) rs.get("bdi_attrib_423") : 0;
					int accessRoleId = (rs.get("bdi_attrib_342") != null) ? (Integer) rs.get("bdi_attrib_342") : 0;
					
				
					String approverName = rs.get("bdi_attrib_427") != null ? rs.get("bdi_attrib_427").toString() : null;
					String approverTitle = rs.get("bdi_attrib_428") != null ? rs.get("bdi_attrib_428").toString() : null;
					
					String approverEmail = rs.get("bdi_attrib_429") != null ? rs.get("bdi_attrib_429").toString() : null;

					Request req = new Request(govRequestId, govApplicationId, userId, approvalRefId, approvalType, accessRoleId, approverName, approverTitle, approverEmail);
					alist.add(req);
				}
			}
			jdbcLogger.info(taskId + "," + attemptNo + "," + step + "," + "Getting " + groupId + " Group of Approvers"
					+ ",,1,0,0");
			return alist;
		} catch (SQLException | JsonProcessingException e) {
			jdbcLogger.info(taskId + "," + attemptNo + "," + step + "," + "Getting " + groupId + " Group of Approvers"
					+ "," + "UMDH DB Access error" + "," + 0 + "," + 53550 + "," + 1);
			stackTrace = new StringWriter();
			e.printStackTrace(new PrintWriter(stackTrace));
			fileloger.error(e.getMessage());
			fileloger.error(stackTrace.toString());
			throw new SQLException("Failed to get " + groupId + " Group of Approvers from metadata DB.");
		}
	}

	/**
	 * Only type 7 has a query; any other type throws SQLException.
	 */
	private static String getFirstApproversSqlsByType(int typeId,int processId) throws SQLException { 
		switch (typeId) {
		case 7:
			return ConstantParams.FIND_FIRST_APPROVERS_7(typeId,processId);
		default:
			throw new SQLException("Failed to find approval type: " + typeId);// if no certain type of approvalRef found, throw exception
		}
	}
	
	/**
	 * Groups requests by email in a HashMap, so iteration order is not request order. Requests
	 * without an email are logged and dropped. The first request for an email sets the name, title
	 * and any earlier sent date; later ones only add their id. Example: ids 10 (type 4) and 11
	 * (type 1) sharing an email, plus id 12 with no email, give one approver whose type 4/5 list
	 * is [10] and other list is [11].
	 */
	public static Map<String, Approver> getUniqueApprovers(Logger fileloger, List<Request> requestsList){
		
		Map<String, Approver> approversList = new HashMap<String, Approver>();
		for (Request req : requestsList) {
			String email = req.getApproverEmail();

			// resolve approver
			if (email == null || email.length() == 0) {
				fileloger.error("Cannot find email info for gov request id: {} ", req.getGovRqstId());
				// all request with no email are not approver
				continue;
			} else if (!approversList.containsKey(email)) {
				// first time this approver shows up
				approversList.put(req.getApproverEmail(), new Approver(req.getApproverName(), req.getApproverTitle(), email));
				if (req.getApprovalReqSentDt() != null) {
					// already has received email
					approversList.get(email).setPreRevEmailDate(req.getApprovalReqSentDt());
				}
			}

			if (req.getApprovalType() == 4 || req.getApprovalType() == 5)
				approversList.get(email).getRequestIdsFor45().add(req.getGovRqstId());
			else
				approversList.get(email).getRequestIds().add(req.getGovRqstId());
		}
		return approversList;
	}
	
	/**
	 * Runs updateSql for each request id of approvers whose isReceiveEmail is true, binding
	 * revEmailDate first and the id second, with the same statement for both lists. An exception
	 * skips that approver's remaining ids but not later approvers, and the end record is written
	 * regardless.
	 */
	public static void updateApprovalSendTime(Logger fileloger, Logger jdbcLogger,String updateSql, List<Approver> approversList,String groupId, int taskId,int attemptNo,int step) {
		jdbcLogger.info(taskId + "," + attemptNo + "," + step + "," + "Updating Sending Time for " + groupId + " Group of Approvers" + ",,0,0,0");
		for (Approver approver : approversList) {
			if (approver.isReceiveEmail()) {
				try {
				// update requests that are not type 4/5
					for (Integer rid : approver.getRequestIds()) {
						LinkedHashMap<Integer,Object> parmas = new LinkedHashMap<Integer,Object>();
						parmas.put(1, approver.getRevEmailDate());
						parmas.put(2, rid);
						JsonToMapConveter.execUpdateSQL(jdbcLogger, fileloger, taskId, attemptNo, step, "Updating Sending Time for " + groupId + " Group of Approvers", updateSql, parmas,9150);
					}

					for (Integer rid : approver.getRequestIdsFor45()) {
						LinkedHashMap<Integer,Object> parmas = new LinkedHashMap<Integer,Object>();
						parmas.put(1, approver.getRevEmailDate());
						parmas.put(2, rid);
						JsonToMapConveter.execUpdateSQL(jdbcLogger, fileloger, taskId, attemptNo, step, "Updating Sending Time for " + groupId + " Group of Approvers", updateSql, parmas,9150);
					}
				} catch (Exception e) {
					stackTrace = new StringWriter();
					e.printStackTrace(new PrintWriter(stackTrace));
					fileloger.error(e.getMessage());
					fileloger.error(stackTrace.toString());
				}
			}
		}
		jdbcLogger.info(taskId + "," + attemptNo + "," + step + "," + "Updating Sending Time for " + groupId + " Group of Approvers" + ",,1,0,0");

	}
}
