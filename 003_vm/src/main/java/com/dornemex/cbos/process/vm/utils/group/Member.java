package com.dornemex.cbos.process.vm.utils.group;

/**
 * A member of the message group: a lease of {@link MessageGroup#TIMEOUT} beats, renewed by each
 * heartbeat it sends.
 */
public class Member {

	private final String name;

	private int life;

	public Member(String name) {
		this.name = name;
		this.life = MessageGroup.TIMEOUT.get();
	}

	public String getName() {
		return name;
	}

	/**
	 * Counts one beat down and returns the beats left; 0 when the lease has run out.
	 */
	public synchronized int check() {
		if (life > 0) {
			life--;
		}
		return life;
	}

	public synchronized void refresh() {
		life = MessageGroup.TIMEOUT.get();
	}
}
