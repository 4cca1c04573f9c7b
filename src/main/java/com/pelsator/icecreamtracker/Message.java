package com.pelsator.icecreamtracker;

/**
 * A message to the logged-in user, as the backend's myreqs call lists it.
 */
public class Message {
	private String id, sid, rid, message, status;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
