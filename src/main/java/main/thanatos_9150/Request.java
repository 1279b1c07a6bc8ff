/*
 * Holds one approval request row, either as approver details loaded for mailing or as a request's
 * approval outcome. Each constructor fills only its own set of fields and leaves the rest at null
 * or 0.
 */
package main.thanatos_9150;

import java.util.Date;

public class Request {
	int govRqstId;
	int govApplId;
	int userId;
	
	int approvalRefId;
	int approvalType;
	int accessRoleId;
	String approverName;
	String approverTitle;
	String approverEmail;
	/**
	 * Stays 0 unless setPrevgovRqstId is called.
	 */
	int prevgovRqstId;
	/**
	 * Null unless set by the second constructor or by setApprovalReqSentDt.
	 */
	Date approvalReqSentDt;
	String approvalStatus;
	Date approvalDt;
	String approverComment;

	/**
	 * getRequests uses this for each query row. Status, decision date, comment and sent date stay
	 * null, which getUniqueApprovers reads as no earlier email.
	 */
	public Request(int govRqstId, int govApplId, int userId, int approvalRefId, int approvalType, int accessRoleId, String approverName, String approverTitle,  String approverEmail) {
		super();
		this.govRqstId = govRqstId;
		this.govApplId = govApplId;
		this.userId = userId;
		this.approvalRefId = approvalRefId;
		this.approvalType = approvalType;
		this.accessRoleId = accessRoleId;
		this.approverName = approverName;
		this.approverTitle = approverTitle;
		this.approverEmail = approverEmail;
	}
	
	/**
	 * Fills only the outcome fields; approver name, title and email stay null and the other ints
	 * stay 0.
	 */
	public Request(int govRqstId, String approvalStatus, Date approvalDt, String approverComment, Date approvalReqSentDt) {
		super();
		this.govRqstId = govRqstId;
		this.approvalStatus = approvalStatus;
		this.approvalDt = approvalDt;
		this.approverComment = approverComment;
		this.approvalReqSentDt = approvalReqSentDt;
	}
	
	
	public int getApprovalRefId() {
		return approvalRefId;
	}

	public String getApproverName() {
		return approverName;
	}

	public String getApproverTitle() {
		return approverTitle;
	}

	public String getApproverEmail() {
		return approverEmail;
	}

	public int getGovRqstId() {
		return govRqstId;
	}
	
	public int getPrevgovRqstId() {
		return prevgovRqstId;
	}

	public void setPrevgovRqstId(int prevgovRqstId) {
		this.prevgovRqstId = prevgovRqstId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}
	
	public Date getApprovalReqSentDt() {
		return approvalReqSentDt;
	}
	
	public void setApprovalReqSentDt(Date approvalReqSentDt) {
		this.approvalReqSentDt = approvalReqSentDt;
	}
	
	public String getApprovalStatus() {
		return approvalStatus;
	}

	public Date getApprovalDt() {
		return approvalDt;
	}

	public String getApproverComment() {
		return approverComment;
	}

	public int getApprovalType() {
		return approvalType;
	}

	public void setApprovalType(int approvalType) {
		this.approvalType = approvalType;
	}

}
