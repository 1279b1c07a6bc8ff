/*
 * Runs one QC verification task from the command line. It reads the task's stored JSON input to
 * find a process id, builds a sample file for that process, emails the first group of approvers
 * and records when they were sent, then sets the task status and writes an activity-log row. main
 * drives every step in order. createSampleFile and execute read the static taskId that main sets,
 * so they only work after main has parsed its arguments. Any failure lands in main's catch, which
 * records a failed status and a log row with a cleaned error message instead of rethrowing.
 */
package main.thanatos_9150;

import com.edm.internal.CommonFunction;
import com.edm.internal.EmailHost;
import com.edm.internal.JsonToMapConveter;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

public class QCVerification {
	
	private static Logger fileLogger = LoggerFactory.getLogger("QCVerification");
	private static Logger jdbcLogger = LoggerFactory.getLogger("QCVerification");
  /**
   * Defaults to 1, but main overwrites it from the second argument before any use.
   */
  private static int attemptNo = 1;
  /**
   * Shared step counter that main pre-increments for each activity-log statement: starting from 0,
   * the insert runs as step 1 and the follow-up update as step 2.
   */
  private static int stepNo = 0;
	/**
	 * Set only in main from the first argument, and read directly by execute and createSampleFile,
	 * which take no task id parameter.
	 */
	private static int taskId;
	static StringWriter stackTrace = null;
      
    public static void main(String[] args) throws Exception {
        fileLogger.info(System.getProperty("user.dir"));
        // Exactly three arguments are needed. The first two are parsed outside the try, so
        // non-numeric text ends main with NumberFormatException before any database work.
        if(args.length != 3) {
            throw new IllegalArgumentException("9150 Check arguments for this ingestion program.");
        }
        taskId = Integer.parseInt(args[0]);
        attemptNo = Integer.parseInt(args[1]);

        String logLevel = args[2];

        String logMsg = "Updating Activity Log";
        String serviceId = "9150-Tathanos";
        
        CommonFunction commfunc = new CommonFunction();
		// The per-run log file name goes into the SLF4J MDC before any query, so later log calls
		// on this thread carry it.
		String logfile_name = commfunc.getLogFile(9150, taskId, attemptNo, stepNo);
		MDC.put("logFileName",logfile_name);
  
		 
        // Declared outside the try so the catch can use it; if the failure comes before the task
        // input is parsed, the catch looks up use cases with process id 0.
        int processId = 0;
        try {

            List<Map<String, Object>> result = JsonToMapConveter.getQueryResult(jdbcLogger,fileLogger,taskId,attemptNo,2,"Getting task details","select bdi_attrib_562 from bdi_tbl_34 where bdi_attrib_560 = "+taskId,null,9150);

            // Only the first row is read; an empty result throws IndexOutOfBoundsException, which
            // the catch handles like any other failure.
            String inputs = result.get(0).get("bdi_attrib_562").toString();

            JSONObject obj = new JSONObject(inputs);
            processId = obj.getInt("bdi_attrib_938");

        	jdbcLogger.info(taskId+","+attemptNo+","+1+","+serviceId+".,,0,0,0");
        	
        	// The sample file is built before emails go out; if it throws, execute and the success
        	// status are both skipped.
        	createSampleFile(fileLogger,jdbcLogger,attemptNo,stepNo,processId);
        	
        	execute(fileLogger,jdbcLogger,attemptNo,stepNo,processId);
        	      
            // The success status is written before the use-case lookup and log writes, so a later
            // failure in those still reaches the catch, which then issues a second, failed status
            // update.
            JsonToMapConveter.execUpdateSQL(jdbcLogger,fileLogger,taskId,attemptNo,stepNo,"Updating status",ConstantParams.getQueryForUpdateTask(taskId, true,"Sucessfully executed"),null,9150);
            String usecaseName=null,usecaseId=null,usecaseDesc=null;
            List<Map<String, Object>> result1 = JsonToMapConveter.getQueryResult(jdbcLogger,fileLogger,taskId,1,12,"Getting args","select a.bdi_attrib_440,a.bdi_attrib_443,a.bdi_attrib_483 from bdi_tbl_30 a left outer join bdi_tbl_45 b on a.bdi_attrib_440=b.bdi_attrib_440 where b.bdi_attrib_938="+processId,null,9150);

            // If several use cases match, the last row's values win; if none match, the values
            // stay null, String.valueOf binds the text "null" for name and description, and
            // usecaseId is concatenated as null.
            for(Map<String,Object> flowmap:result1) {
            	usecaseId = flowmap.get("bdi_attrib_440").toString();
            	usecaseName = flowmap.get("bdi_attrib_443").toString();
            	usecaseDesc = flowmap.get("bdi_attrib_483").toString();
            }
        
			LinkedHashMap<Integer,Object> logParams = new LinkedHashMap<Integer,Object>();
			logParams.put(1, String.valueOf(usecaseName));
			logParams.put(2, String.valueOf(usecaseDesc));
			// Name and description are bound as parameters 1 and 2, while the other values are
			// built into the SQL text.
			JsonToMapConveter.execUpdateSQL(jdbcLogger,fileLogger,taskId,attemptNo,++stepNo,logMsg,"insert into bdi_tbl_142(bdi_attrib_2003,bdi_attrib_2004,bdi_attrib_2005,bdi_attrib_2006,bdi_attrib_2007,bdi_attrib_2008,bdi_attrib_2009,bdi_attrib_2010,bdi_attrib_2011,bdi_attrib_2012,bdi_attrib_2013) values ('"+taskId+"',9150,'QC Verification',"+usecaseId+",?,?,null,null,now(),'0','Successfully sent email to the approvers of step id "+processId+"')",logParams,9150);
			// Copies two columns from the row the first query read onto every activity-log row
			// with this task id.
			JsonToMapConveter.execUpdateSQL(jdbcLogger,fileLogger,taskId,attemptNo,++stepNo,logMsg,"Update bdi_tbl_142 set bdi_attrib_2009 = (select bdi_attrib_565 from bdi_tbl_34 where bdi_attrib_560 = "+taskId+"),bdi_attrib_2010 = (select bdi_attrib_567 from bdi_tbl_34 where bdi_attrib_560 = "+taskId+") where bdi_attrib_2003 = "+taskId,null,9150);
			
			jdbcLogger.info(taskId+","+attemptNo+","+1+","+serviceId+".,,1,0,0");
			fileLogger.info(taskId+","+attemptNo+","+1+","+serviceId+".,,1,0,0");
			fileLogger.info("Everything executed successfully");
			
        }catch (Exception e) {
    // Cleaning keeps only letters, digits and spaces: spaces become underscores, \W strips every
    // other non-word character, then underscores turn back into spaces. For example, "Can't read
    // 'x'!" becomes "Cant read x", and a null message gives an empty string. The result is
    // embedded inside the quoted literal of the activity-log insert below.
    String error_message = "";
    if(e.getMessage()!=null)
    {
          error_message = e.getMessage().replaceAll(" ", "_");
              error_message = error_message.replaceAll("\\W", "").replaceAll("_", " ");
              
    }
        stackTrace = new StringWriter();
    	e.printStackTrace(new PrintWriter(stackTrace));
    	fileLogger.error(e.getMessage());		
    	fileLogger.error(stackTrace.toString());   
            
          // These statements run inside the catch with no handler of their own, so if one throws,
          // main exits with that exception.
          JsonToMapConveter.execUpdateSQL(jdbcLogger,fileLogger,taskId,attemptNo,stepNo,"Updating status",ConstantParams.getQueryForUpdateTask(taskId, false,error_message),null,9150);
          List<Map<String, Object>> result = JsonToMapConveter.getQueryResult(jdbcLogger,fileLogger,taskId,1,12,"Getting args","select a.bdi_attrib_440,a.bdi_attrib_443,a.bdi_attrib_483 from bdi_tbl_30 a left outer join bdi_tbl_45 b on a.bdi_attrib_440=b.bdi_attrib_440 where b.bdi_attrib_938="+processId,null,9150);

    String usecaseName=null,usecaseId=null,usecaseDesc=null;
    for(Map<String,Object> flowmap:result) {
            usecaseId = flowmap.get("bdi_attrib_440").toString();
            usecaseName = flowmap.get("bdi_attrib_443").toString();
            usecaseDesc = flowmap.get("bdi_attrib_483").toString();
    } 
            
          LinkedHashMap<Integer,Object> logParams = new LinkedHashMap<Integer,Object>();
          logParams.put(1, String.valueOf(usecaseName));
          logParams.put(2, String.valueOf(usecaseDesc));
          JsonToMapConveter.execUpdateSQL(jdbcLogger,fileLogger,taskId,attemptNo,++stepNo,logMsg,"insert into bdi_tbl_142(bdi_attrib_2003,bdi_attrib_2004,bdi_attrib_2005,bdi_attrib_2006,bdi_attrib_2007,bdi_attrib_2008,bdi_attrib_2009,bdi_attrib_2010,bdi_attrib_2011,bdi_attrib_2012,bdi_attrib_2013) values ('"+taskId+"',9150,'QC Verification',"+usecaseId+",?,?,null,null,now(),'0','"+error_message+"')",logParams,9150);
          JsonToMapConveter.execUpdateSQL(jdbcLogger,fileLogger,taskId,attemptNo,++stepNo,logMsg,"Update bdi_tbl_142 set bdi_attrib_2009 = (select bdi_attrib_565 from bdi_tbl_34 where bdi_attrib_560 = "+taskId+"),bdi_attrib_2010 = (select bdi_attrib_567 from bdi_tbl_34 where bdi_attrib_560 = "+taskId+") where bdi_attrib_2003 = "+taskId,null,9150);
          // Unlike the stored error text, this record carries the raw exception message.
          jdbcLogger.info(taskId+","+attemptNo+","+1+","+serviceId+".,"+e.getMessage()+",0,90000,1");
            }
        
        return;
    }
    
    
		/**
		 * Fetches mail settings with stepNo, then uses fixed steps 5, 6 and 7 to load the first
		 * group's requests, collapse them into one entry per approver email, email those approvers
		 * and stamp the send time. Any failure is printed to standard error and replaced by an
		 * exception with a fixed message and no cause. That message passes main's cleaning
		 * unchanged.
		 */
		public static void execute(Logger fileLogger,Logger jdbcLogger, int attemptNo,int stepNo,int processId) throws Exception {
			try {
				EmailHost emailHost = ServiceFunction.getEmailHostInfo(fileLogger,jdbcLogger, taskId,attemptNo,stepNo);
		
				fileLogger.info("email host = {}", emailHost);
				
				// get req list for 1st approvers
				List<Request> requests1st = ServiceFunction.getRequests(fileLogger,jdbcLogger, ConstantParams.GROUP_ONE, taskId, attemptNo, 5,processId);
				fileLogger.info("request list = {}", requests1st);
				Map<String, Approver> approvers1st = ServiceFunction.getUniqueApprovers(fileLogger,requests1st);
				fileLogger.info("approver list = {}", approvers1st);
				
				// send email to the approvers
				EmailService emailService = new EmailService();
				emailService.sendEmailToApprovals(fileLogger,jdbcLogger, emailHost, approvers1st, ConstantParams.GROUP_ONE, taskId, attemptNo, 6,processId);
				fileLogger.info("email sent to approver/s");
				
				// after sending email, update to send date
				ServiceFunction.updateApprovalSendTime(fileLogger,jdbcLogger, ConstantParams.UPDATE_APPROVAL_REQUEST_SEND_DATE, new ArrayList<>(approvers1st.values()), ConstantParams.GROUP_ONE, taskId, attemptNo, 7);
			
				
			} catch (Exception e) {
				e.printStackTrace();
				throw new Exception("Could not send the approval email for use case step");
			}
		}

		
		/**
		 * Delegates to SampleFileCreation with the static taskId; exceptions pass to main
		 * unchanged.
		 */
		public static void createSampleFile(Logger fileLogger,Logger jdbcLogger, int attemptNo,int stepNo, int processId) throws Exception {
			
			
			SampleFileCreation.getProcessOutputDetails(fileLogger,jdbcLogger,taskId, attemptNo, stepNo,processId);
			
			
		}

	}
