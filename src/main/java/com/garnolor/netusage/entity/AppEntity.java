/*
 * Holds one stored row of per-uid traffic counters: the row id, the uid, received and sent byte
 * counts, and a reset timestamp. Only the five-argument constructor sets resetDateTime, which has
 * no setter; the helper's Read uses it, while the three-argument form leaves id and resetDateTime
 * at 0.
 */
package com.garnolor.netusage.entity;

public class AppEntity {

	public AppEntity() {

	}

	public AppEntity(int uid, long received, long sent) {
		setUid(uid);
		setReceived(received);
		setSent(sent);
	}

	public AppEntity(int id, int uid, long received, long sent,
			long resetDateTime) {
		setId(id);
		setUid(uid);
		setReceived(received);
		setSent(sent);
		this.resetDateTime = resetDateTime;
	}

	private int id;
	private long received;
	private long sent;
	private int uid;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	private long resetDateTime;

	public long getReceived() {
		return received;
	}

	public void setReceived(long received) {
		this.received = received;
	}

	public long getSent() {
		return sent;
	}

	public void setSent(long sent) {
		this.sent = sent;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public long getResetDateTime() {
		return resetDateTime;
	}
}
