/*
 * Sends approval-request emails, one per approver, and writes comma-separated progress lines to
 * one logger and success entries to the activity log. sendEmailToApprovals walks the approvers and
 * checks each address. It then calls scheduleDate to fix the response deadline, builds the text
 * with generateEmailContent and hands it to sendApprovalReqEmail. That method uses the system
 * mailx command when the host record lacks an id or a host, and otherwise an authenticated SMTP
 * session on port 587 with STARTTLS. getTeamName also serves ConstantParams, which reads the team
 * signature from it once.
 */
package main.thanatos_9150;

import com.edm.internal.EmailHost;
import com.edm.internal.InsertUpdateTasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.slf4j.Logger;

public class EmailService {
  /*
   * EmailService is responsible for generating and sending approval requests for approvers in
   * different levels.
   */
  private static StringWriter stackTrace;


  /**
   * Send emails to the approvers.
   * 
   * @param approvers the approvers to notify
   * @param groupId the group the requests are for
   */
  public void sendEmailToApprovals(Logger fileLogger, Logger jdbcLogger, EmailHost emailHost,
      Map<String, Approver> approvers, String groupId, int taskId, int attemptNo, int step, int processId)
      throws SendFailedException {

    // Progress lines hold task id, attempt, step, a description, an error text and three numeric
    // fields. The start line carries 0 in the first numeric field and the finish line carries 1.
    jdbcLogger.info(taskId + "," + attemptNo + "," + step + ",Sending Email to " + groupId
        + " Group of Approvers,,0,0,0");
    // A null or empty map logs the finished line at once and returns without sending anything.
    if (approvers == null || approvers.size() == 0) {
      jdbcLogger.info(taskId + "," + attemptNo + "," + step + ",Sending Email to " + groupId
          + " Group of Approvers,,1,0,0");
      return;
    }
    // Approvers are visited in the map's iteration order. One whose address is null or fails
    // validation is only logged to the file logger and skipped.
    for (Approver approver : approvers.values()) {
      if (approver.getApproverEmail() != null && validateEmail(fileLogger, approver.getApproverEmail())) {
        // The deadline must be set before the content is built, because generateEmailContent
        // prints getApprEmailDate; otherwise a first-time approver's text would show null.
        approver.scheduleDate();
        try {
          // A false return, which happens when mailx exits non-zero, leaves the flag false and
          // writes no activity entry, and the loop moves on to the next approver.
          if (sendApprovalReqEmail(fileLogger, emailHost, approver.getApproverEmail(),
              ConstantParams.EMAIL_SUBJECT, generateEmailContent(approver, processId))) {
            approver.setReceiveEmail(true);
            InsertUpdateTasks.updateActivityLog(jdbcLogger, fileLogger, "9150", "Centralized Communication", "", null,
                taskId, 13, attemptNo, true, 0, "Email Sent to " + approver.getApproverEmail() + " Success", null);
          }
        } catch (Exception e) {
          // Any exception from building or sending ends the whole run: the remaining approvers get
          // no email, and the caller receives a SendFailedException.
          jdbcLogger.info(taskId + "," + attemptNo + "," + step + ",Sending Email to " + groupId
              + " Group of Approvers,Email Host Unavaiable,0,90001,1");
          throw new SendFailedException(
              "Sending Email to " + groupId + " Group of Approvers: Email Host Unavaiable.");
        }
      } else {
        fileLogger.error("Sending Email to " + groupId + " Group of Approvers:\n Failed to find email of: "
            + approver.getApproverName());
      }
    }

    jdbcLogger.info(taskId + "," + attemptNo + "," + step + ",Sending Email to " + groupId
        + " Group of Approvers,,1,0,0");
  }

  /**
   * Sending the approval request email.
   * 
   * 
   * @param fileLogger
   * @param emailHost // Host, id and password of the email account
   * @param toEmail
   * @param subject
   * @param content
   * @throws IOException
   * @throws InterruptedException
   */
  protected static boolean sendApprovalReqEmail(Logger fileLogger, EmailHost emailHost, String toEmail,
      String subject, String content) throws SendFailedException, IOException, InterruptedException {

    boolean success = false;
    // A missing id or a missing host sends the mail through mailx; SMTP is used only when both are
    // present.
    if (emailHost.getId() == null || emailHost.getHost() == null) {
    	
    	 // With bash -c, the element after the script becomes $0, so content, subject and
    	 // recipient land in $1, $2 and $3.
    	 int exitStatus = 0;
    	 // values are passed as positional arguments so the shell does not interpret them
    	 String[] mailCommand =    {
    	          "bash","-c",
    	          "echo  \"$1\" | mailx  -s \"$2\" \"$3\"",
    	          "bash", content, subject, toEmail
    	      };
		 System.out.println("Mail "+Arrays.toString(mailCommand));
		                   ProcessBuilder processBuilder = new ProcessBuilder(mailCommand);
		    				Process process = processBuilder.start();
		    				// waitFor blocks until mailx exits. Only exit status 0 counts as
		    				// success, and other statuses return false without throwing.
		    				process.waitFor();
		    				exitStatus = process.exitValue();
		                   
		    				if (exitStatus == 0) {
		    					success = true;
		    				}
    	    
    } else {
      String from = emailHost.getId();
      // Here we set up email to send
      Properties properties = System.getProperties();
      properties.setProperty("mail.smtp.from", from);
      properties.setProperty("mail.smtp.host", emailHost.getHost());
      properties.setProperty("mail.smtp.port", "587");
      properties.setProperty("mail.smtp.auth", "true");
      properties.setProperty("mail.smtp.starttls.enable", "true");

      // authenticate if needed
      final String emailUserNm = emailHost.getId();
      final String emailPassword = emailHost.getPwd();
      // A new session is built on each call, and the authenticator supplies the host record's id
      // and password whenever the server asks for credentials.
      Session session = Session.getInstance(properties, new javax.mail.Authenticator() {
        protected PasswordAuthentication getPasswordAuthentication() {
          return new PasswordAuthentication(emailUserNm, emailPassword);

        }
      });
      // send the email
      try {
        MimeMessage message = new MimeMessage(session);
        message.setFrom(new InternetAddress(from));
        message.addRecipient(Message.RecipientType.TO, new InternetAddress(toEmail));
        message.setSubject(subject);
        message.setText(content);
        // Transport.send connects, sends and closes. Any MessagingException, including a rejected
        // recipient, is logged with its trace and rethrown as SendFailedException.
        Transport.send(message);
        success = true;

      } catch (MessagingException mex) {
        stackTrace = new StringWriter();
        mex.printStackTrace(new PrintWriter(stackTrace));
        String exceptionAsString = stackTrace.toString();
        fileLogger.error("Get an error when sending email:\n" + mex.getMessage() + "\n" + exceptionAsString);
        throw new SendFailedException("Email Host Unavaiable.");
      }
    }
    return success;
  }

  /**
   * Generate the email content for a specific approver.
   * 
   * 
   * @param approverInfo
   * @param processId
   *
   * @return email content
   * @throws IOException
   */
  private String generateEmailContent(Approver approverInfo, int processId) throws IOException {
    StringBuilder sb = new StringBuilder();
    sb.append("Dear");
    // setParam puts a space before a present name, so a name X gives "Dear X," and a null name
    // gives "Dear,".
    sb.append((setParam(approverInfo.getApproverName()) + ",\n\n"));
    // The count and link are written only when the approver has request ids. The link is the
    // REQUEST_LINK base, then the approver email, then "?process_id=" and the process id.
    if (approverInfo.getRequestIds().size() > 0) {
      sb.append("There is/are " + approverInfo.getRequestIds().size() + " request(s) waiting for your approval. ");
      sb.append("You can view the requests by clicking on " + ConstantParams.getREQUEST_LINK()
          + approverInfo.getApproverEmail() + ConstantParams.REQUEST_LINK_CONTD + processId);
    }

    sb.append("\n\nKindly provide your response by " + approverInfo.getApprEmailDate() + ".");
    sb.append("\n\nThank you.\n");
    System.out.println(ConstantParams.TEAM_NAME);
    // TEAM_NAME is null when the properties file could not be read or lacks the key, and
    // StringBuilder then appends the text null.
    sb.append(ConstantParams.TEAM_NAME);
    sb.append("\n\nNote: This email has been sent from an automated system. Do not reply.");
    return sb.toString();
  }
  
    public static String getTeamName() {
        Properties properties = new Properties();
        // The path is resolved against the process working directory. A missing or unreadable file
        // prints the exception message and yields null, as does a file without the TEAM_NAME key.
        File file = new File("config/platform.properties");
        FileInputStream fileInput = null;
        String teamName = null;
        try {
            fileInput = new FileInputStream(file);
            properties.load(fileInput);
            teamName = properties.getProperty("TEAM_NAME");
            System.out.println("TEAM_NAME" + teamName);
            fileInput.close();
        } catch (IOException e) {
            System.out.println(e.getMessage());
        }
        return teamName;
    }

  private String setParam(String param) {
    return param == null ? "" : " " + param;
  }

  /**
   * Validate email address.
   * 
   * @param email
   * @return
   */
  private static boolean validateEmail(Logger fileLogger, String email) {
    // Returns true only when the InternetAddress constructor parses the text and validate()
    // accepts it. Any AddressException is logged by its message and yields false.
    boolean isValid = false;
    try {

      InternetAddress internetAddress = new InternetAddress(email);
      internetAddress.validate();
      isValid = true;
    } catch (AddressException ae) {
      stackTrace = new StringWriter();
      ae.printStackTrace(new PrintWriter(stackTrace));
      fileLogger.error(ae.getMessage());
    }
    return isValid;
  }

}
