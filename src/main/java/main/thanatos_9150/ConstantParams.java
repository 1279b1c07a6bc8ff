/*
 * Collects the SQL text, JDBC driver class names, email subject and link prefixes used by the
 * approval-notification code. Most queries are fixed strings; some end in '=' so the caller
 * appends an id, and getEmailIds uses a '?' placeholder that the caller binds. The static builders
 * assemble approver-selection queries and the task-status update from ints and a message.
 * TEAM_NAME is read once, when the class is first initialised, through EmailService.getTeamName,
 * so later edits to the properties file are not seen.
 */
package main.thanatos_9150;

import com.edm.internal.CommonFunction;

import java.io.IOException;
import java.sql.SQLException;

public class ConstantParams {

/** The Constant REQUEST_LINK_CONTD. */
  static final String REQUEST_LINK_CONTD = "?process_id=" ;
    
   /**
    * Its single '?' takes the value matched against t34.bdi_attrib_560, and the where clause keeps
    * only rows whose bdi_attrib_432, bdi_attrib_425 and bdi_attrib_426 are all null.
    */
   static final String getEmailIds = "select t28.bdi_attrib_427,t28.bdi_attrib_429 from bdi_tbl_28 t28 left outer join bdi_tbl_34 t34 on t28.bdi_attrib_434 = t34.bdi_attrib_560 "
      + "and t28.bdi_attrib_440 = t34.bdi_attrib_564 where t28.bdi_attrib_432 is null and t28.bdi_attrib_425 is null and t28.bdi_attrib_426 is null and t34.bdi_attrib_560 = ?";


   protected static final String FIND_EMAIL_HOST =
      "SELECT bdi_attrib_115, bdi_attrib_116, bdi_attrib_117 FROM bdi_tbl_16";
   protected static final String GROUP_ONE ="1";

  
  public static String getREQUEST_LINK() throws IOException {
    // The page path is appended directly to whatever CommonFunction.getLink returns, and the
    // caller appends the approver email after it.
    return CommonFunction.getLink() + "quality-control?email_id=";
  }

    protected static final String TEAM_NAME =  EmailService.getTeamName();

  /** The Constant UPDATE_APPROVAL_REQUEST_SEND_DATE. */
  protected static final String UPDATE_APPROVAL_REQUEST_SEND_DATE =
      "UPDATE bdi_tbl_28 SET bdi_attrib_432=? WHERE bdi_attrib_422=?";



  protected static final String EMAIL_SUBJECT = "Requests Waiting for your Approval";

  
// Get the Details of hdfs path and column names of the output table.
  protected static final String GETOUTPUTDETAILS = "select b.bdi_attrib_1192,a.bdi_attrib_440,a.bdi_attrib_938,b.bdi_attrib_1100,"
      + "b.bdi_attrib_1033,c.bdi_attrib_1102,d.bdi_attrib_224, d.bdi_attrib_295, d.bdi_attrib_296 from bdi_tbl_45 a "
      + " left outer join bdi_tbl_53 b on a.bdi_attrib_938 = b.bdi_attrib_938 "
      + " left outer join bdi_tbl_1161 c on b.bdi_attrib_1100=c.bdi_attrib_1100"
      + " left outer join bdi_tbl_1020 d on c.bdi_attrib_223=d.bdi_attrib_223"
      + " where a.bdi_attrib_938=";

  
  /**
   * Ends with '=', so the caller must append the id value itself; the same holds for
   * GETCOLUMNSNAME.
   */
  protected static final String GETFILEINFO =
      "select bdi_attrib_1109, bdi_attrib_1108 from bdi_tbl_1161 where bdi_attrib_1100 =";
  
  protected static final String MYSQL_JDBC_DRIVER = "com.mysql.jdbc.Driver";
  protected static final String HIVE_JDBC_DRIVER = "org.apache.hive.jdbc.HiveDriver";

// Query to get the metadata i.e. column names of the file
  protected static final String GETCOLUMNSNAME =
      "select bdi_attrib_1364 from bdi_tbl_57 where bdi_attrib_1374 is null and bdi_attrib_1100=";
  
  /** Hive Driver */
  protected static final String AWS_HIVE_JDBC_DRIVER = "com.amazon.hive.jdbc41.HS2Driver";
  
  
  

  /**
   * Joins the type ids with commas inside an in-list, so {3, 5} yields "bdi_attrib_423 in (3,5)",
   * and setLength drops the trailing comma. At least one id is required: with an empty array the
   * length is 0 and setLength(-1) throws. Rows are limited to bdi_attrib_424 = 1 and
   * bdi_attrib_431 = 1, with bdi_attrib_426 and bdi_attrib_432 null.
   */
  protected static String FIND_FIRST_APPROVERS_ALL(int[] t) {
    StringBuilder sb = new StringBuilder();
    for (int element : t) {
      sb.append(element);
      sb.append(",");
    }
    sb.setLength(sb.length() - 1);

    return "select bdi_attrib_422, bdi_attrib_400, bdi_attrib_47, bdi_attrib_440, bdi_attrib_423, bdi_attrib_342, bdi_attrib_427, bdi_attrib_428, bdi_attrib_429 "
        + "  from bdi_tbl_28 where bdi_attrib_426 is null and bdi_attrib_432 is null and bdi_attrib_424 = 1 and bdi_attrib_431 = 1 and bdi_attrib_423 in ("
        + sb.toString() + ")";
  }


  private String getFirstApproversSqlsByType(int typeId) throws SQLException {
    System.out.println(typeId);
    System.out.println(typeId);
    // Only type 7 maps to a query, and it gets the level-based builder; any other id raises
    // SQLException.
    switch (typeId) {
    case 7:
      return FIND_FIRST_APPROVERS_123(typeId);
      

    default:
      throw new SQLException("Failed to find approval type: " + typeId);

    }
  }

    public static String getREQUEST_LINK_45() throws IOException {
        return CommonFunction.getLink() + "/role-approver?email_id=";
    }

  
  
  /**
   * The inner query keeps rows with bdi_attrib_424 of 2 or more, using the same null and
   * bdi_attrib_431 filters as the level-one query, and tags each group with its minimum
   * bdi_attrib_424 as level. The correlated subquery then counts rows with the same
   * bdi_attrib_400, bdi_attrib_440 and bdi_attrib_423 one level lower whose bdi_attrib_425 is 'A'.
   * So a group at level 3 stays only if some level-2 row has 'A'. typeId is concatenated as a
   * number.
   */
  protected static String FIND_FIRST_APPROVERS_123(int typeId) {
    // Approvers of the lowest pending level whose previous level has at least one approval
    return "select bdi_attrib_422, bdi_attrib_400, bdi_attrib_47, bdi_attrib_440, bdi_attrib_423, bdi_attrib_342, bdi_attrib_427, bdi_attrib_428, bdi_attrib_429 "  
        + "  from (select bdi_attrib_422, bdi_attrib_400, bdi_attrib_47, bdi_attrib_440, bdi_attrib_423, bdi_attrib_342, bdi_attrib_427, bdi_attrib_428, bdi_attrib_429, min(bdi_attrib_424) as level "  
        + "  from bdi_tbl_28 "  
        + "  where bdi_attrib_424 >= 2 and bdi_attrib_431 = 1 and bdi_attrib_426 is null and bdi_attrib_432 is null and bdi_attrib_423 = " + typeId
        + " group by bdi_attrib_400, bdi_attrib_440, bdi_attrib_423, bdi_attrib_422) as t1 "  
        + "  where (select sum(case when t2.bdi_attrib_425 = 'A' then 1 else 0 end)"  
        + " from bdi_tbl_28 t2 "  
        + "  where t1.bdi_attrib_400 = t2.bdi_attrib_400 and t1.bdi_attrib_440 = t2.bdi_attrib_440 and t1.bdi_attrib_423 = t2.bdi_attrib_423 and t1.level = t2.bdi_attrib_424+1) > 0";  
  }
  
  /**
   * Unlike the other builders, it applies no null or level filters and also returns
   * bdi_attrib_424, so every type-7 row for the given process id comes back.
   */
  protected static String FIND_FIRST_APPROVERS_7(int typeId,int processid) {
    return "select bdi_attrib_422, bdi_attrib_400, bdi_attrib_47, bdi_attrib_440, bdi_attrib_423, bdi_attrib_342, bdi_attrib_427, bdi_attrib_428, bdi_attrib_429, bdi_attrib_424"
        + " from bdi_tbl_28 where bdi_attrib_423=7 and bdi_attrib_440="+processid;
  }

  /**
   * On success it sets bdi_attrib_569 to 110. On failure it sets 25 and stores the message in
   * bdi_attrib_572. Both stamp bdi_attrib_568 with now() on the row whose bdi_attrib_560 equals
   * task_id.
   */
  protected static String getQueryForUpdateTask(int task_id, boolean isTaskSucceed, String msg) {
    if (isTaskSucceed) {
      return "update bdi_tbl_34 set bdi_attrib_568=now(), bdi_attrib_569=110 where bdi_attrib_560=" + task_id;
    } else {
      // escape the message so it stays inside the string literal
      String safeMsg = msg == null ? null : msg.replace("\\", "\\\\").replace("'", "''");
      // Backslashes and single quotes are both doubled, so it's becomes it''s. A null message is
      // concatenated as the four letters null inside the quotes.
      return "update bdi_tbl_34 set bdi_attrib_568=now(), bdi_attrib_569=25 ,bdi_attrib_572='" + safeMsg
          + "' where bdi_attrib_560=" + task_id;
    }
  }



}
