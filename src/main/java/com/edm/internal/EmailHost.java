package com.edm.internal;

/**
 * The mail account that approval mails are sent from. A null host or id means the local mailx
 * command sends them.
 */
public class EmailHost {

	private final String host;
	private final String id;
	private final String pwd;

	public EmailHost(String host, String id, String pwd) {
		this.host = host;
		this.id = id;
		this.pwd = pwd;
	}

	public String getHost() {
		return host;
	}

	public String getId() {
		return id;
	}

	public String getPwd() {
		return pwd;
	}

	/** The password is left out, as this object is logged. */
	@Override
	public String toString() {
		return "EmailHost[host=" + host + ", id=" + id + "]";
	}
}
