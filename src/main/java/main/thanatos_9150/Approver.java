/*
 * Holds one approver's name, title and email, the request ids waiting on them, whether an email
 * reached them, and the review and response-deadline timestamps. The constructor starts with empty
 * id lists, no email flag and no dates. Callers fill the lists through the returned references and
 * may set a previous review date. scheduleDate must run before the deadline is read, and
 * EmailService calls it just before building each message.
 */
package main.thanatos_9150;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Approver {
  /*
   * Approver represents the approver of a request.
   */

  String approverName;

  String approverTitle;

  String approverEmail;

  /**
   * @return the requestids
   */
  public List<Integer> getRequestIds() {
    // Returns the live list created in the constructor, so ids added through it are the ones
    // EmailService counts when it writes the request total into the message.
    return requestIds;
  }

  /**
   * 
   * @param approverName
   * @param approverTitle
   * @param approverEmail
   */
  public Approver(String approverName, String approverTitle, String approverEmail) {
    this.approverName = approverName;
    this.approverTitle = approverTitle;
    this.approverEmail = approverEmail;

    // Both id lists start empty rather than null, so size() checks on them work straight after
    // construction.
    requestIds = new ArrayList<>();
    requestIdsFor45 = new ArrayList<>();
    this.isReceiveEmail = false;
    this.revEmailDate = null;
    this.apprEmailDate = null;
  }

  /*
   * Check if the approver received email
   */
  boolean isReceiveEmail;

  /**
   * @return the approverName
   */
  public String getApproverName() {
    return approverName;
  }

  /**
   * @return the approverTitle
   */
  public String getApproverTitle() {
    return approverTitle;
  }

  /**
   * @return the approverEmail
   */
  public String getApproverEmail() {
    return approverEmail;
  }

  /**
   * @return the isReceiveEmail
   */
  public boolean isReceiveEmail() {
    return isReceiveEmail;
  }

  /**
   * @param isReceiveEmail the isReceiveEmail to set
   */
  public void setReceiveEmail(boolean isReceiveEmail) {
    this.isReceiveEmail = isReceiveEmail;
  }

  public String getRevEmailDate() {
    return revEmailDate;
  }

  /**
   * Private, so scheduleDate is the only writer of the review and deadline strings.
   */
  private void setRevEmailDate(String revEmailDate) {
    this.revEmailDate = revEmailDate;
  }

  public String getApprEmailDate() {
    return apprEmailDate;
  }

  private void setApprEmailDate(String apprEmailDate) {
    this.apprEmailDate = apprEmailDate;
  }

  /**
   * @return the preRevEmailDate
   */
  public Date getPreRevEmailDate() {
    return preRevEmailDate;
  }

  /**
   * @param preRevEmailDate the preRevEmailDate to set
   */
  public void setPreRevEmailDate(Date preRevEmailDate) {
    this.preRevEmailDate = preRevEmailDate;
  }

  /**
   * Without a previous review date, it records now as the review time and now plus seven days as
   * the deadline. With one, only the deadline is recomputed as that date plus seven days, and the
   * review string keeps its old value. Both are text in yyyy-MM-dd HH:mm:ss form, so a previous
   * date at 09:30:00 gives a deadline at 09:30:00 seven calendar days later, with Calendar rolling
   * over month ends.
   */
  public void scheduleDate() {
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    Calendar cal = Calendar.getInstance();
    if (this.getPreRevEmailDate() == null) {
      cal.setTimeInMillis(System.currentTimeMillis());
      this.setRevEmailDate(dateFormat.format(cal.getTime()));
      cal.add(Calendar.DATE, 7);
      this.setApprEmailDate(dateFormat.format(cal.getTime()));
    } else {
      cal.setTime(this.getPreRevEmailDate());
      cal.add(Calendar.DATE, 7);
      this.setApprEmailDate(dateFormat.format(cal.getTime()));
    }
  }

  
  
   String revEmailDate;
  
   String apprEmailDate;
  
   /**
    * Set from outside; when present, it anchors the deadline in scheduleDate instead of the
    * current time.
    */
   Date preRevEmailDate;
   List<Integer> requestIds;
   List<Integer> requestIdsFor45;

  public List<Integer> getRequestIdsFor45() {
   return requestIdsFor45;
  }
  
  
}
