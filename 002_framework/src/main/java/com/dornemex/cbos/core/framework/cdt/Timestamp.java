/*
 * Keeps an instant as nanoseconds since the Unix epoch and converts it to and from epoch
 * milliseconds and java.sql.Timestamp. Setters refresh a cached millisecond-precision string,
 * while toString, equals and hashCode all go through get().
 */
package com.dornemex.cbos.core.framework.cdt;

import java.io.Serializable;
import java.util.Date;

/**
 * Timestamp是CDT的智能类型（Smart Type）。
 * 智能类型是：
 * （1）结构化的
 * （2）有运算、行为等
 * （3）内部不需要ID等表征
 *
 */
public class Timestamp implements Serializable, Comparable<Timestamp> {

	private static final long serialVersionUID = 4844377251874834378L;

	/**
	 * A long spans about 292 years either side of the epoch, so larger millisecond inputs overflow
	 * when multiplied.
	 */
	private long nanoseconds;

	private String timestampString;

	public Timestamp() {
		this(new Date().getTime());
	}

	public Timestamp(java.sql.Timestamp timestamp) {
		// getTime already includes the fraction's milliseconds, so only whole seconds are kept and
		// getNanos is added: getTime 1500 with nanos 500000000 gives 1000000000 + 500000000 =
		// 1500000000.
		this.nanoseconds = Math.floorDiv(timestamp.getTime(), 1000) * 1000 * 1000000 + timestamp.getNanos();
		this.timestampString = timestamp.toString();
	}

	public Timestamp(long dateTime) {
		this.nanoseconds = dateTime * 1000000;
		this.timestampString = new java.sql.Timestamp(dateTime).toString();
	}

	public long getNanoseconds() {
		return this.nanoseconds;
	}

	public void setNanoseconds(long nanoseconds) {
		this.nanoseconds = nanoseconds;
		this.timestampString = new java.sql.Timestamp(Math.floorDiv(nanoseconds, 1000000)).toString();
	}

	public long getMilliseconds() {
		return Math.floorDiv(this.nanoseconds, 1000000);
	}

	public void setMilliseconds(long milliseconds) {
		this.nanoseconds = milliseconds * 1000000;
		this.timestampString = new java.sql.Timestamp(milliseconds).toString();
	}

	public java.sql.Timestamp get() {
		// Floor division keeps nanos within the 0..999999999 range that setNanos accepts: -1 ns
		// becomes -1000 ms plus 999999999 nanos.
		java.sql.Timestamp timestamp = new java.sql.Timestamp(Math.floorDiv(this.nanoseconds, 1000000000) * 1000);
		timestamp.setNanos((int) Math.floorMod(this.nanoseconds, 1000000000));
		return timestamp;
	}

	@Override
	public int hashCode() {
		return this.get().hashCode();
	}

	@Override
	public boolean equals(Object anObject) {
		if (anObject == this)
			return true;

		if (anObject == null) {
			return false;
		}

		if (anObject instanceof Timestamp) {
			return this.nanoseconds == ((Timestamp) anObject).nanoseconds;
		} else if (anObject instanceof java.sql.Timestamp) {
			return this.get().equals(anObject);
		}

		return false;
	}

	@Override
	public String toString() {
		return this.get().toString();
	}

	@Override
	public int compareTo(Timestamp timestamp) {
		// A null argument throws NullPointerException.
		if (this.nanoseconds == timestamp.nanoseconds)
			return 0;

		return this.nanoseconds < timestamp.nanoseconds ? -1 : 1;
	}

	public String getTimestampString() {
		return timestampString;
	}
}
