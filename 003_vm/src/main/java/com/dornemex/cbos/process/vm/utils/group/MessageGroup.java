/*
 * Tracks which nodes share the multicast group, using GROUP_NOTIFY heartbeats sent through
 * MessageServer. beat() broadcasts the current group name, then drops each member whose check()
 * returns 0. The handler registered in the static block adopts any greater incoming name and
 * creates or refreshes the Member keyed by the sender's server id. The members map is shared
 * between beat, getMembers and that handler on the receiving side.
 */
package com.dornemex.cbos.process.vm.utils.group;

import com.dornemex.cbos.process.vm.utils.Ref;

import java.net.SocketAddress;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class MessageGroup {
	public static final Ref<Integer> MAX_SIZE = new Ref<Integer>(1000);
	public static final Ref<Integer> TIMEOUT = new Ref<Integer>(5);

	private static final String COMMAND = "GROUP_NOTIFY";
	private static String name = UUID.randomUUID().toString();

	public static String getName() {
		return name;
	}

	public static synchronized void beat() {
		MessageServer.send(COMMAND, name);
		for (Member m : getMembers()) {
			if (m.check() == 0) {
				members.remove(m.getName());
			}
		}
	}

	public static synchronized Member[] getMembers() {
		final int size = members.size();
		// Returns a snapshot array, so beat can remove members from the map while it loops over
		// them.
		return members.values().toArray(new Member[size]);
	}

	private static synchronized Member addMember(String name) {
		// Once MAX_SIZE members exist, a new sender gets null and the handler ignores its
		// notifications.
		if (members.size() >= MAX_SIZE.get())
			return null;

		Member member = new Member(name);
		members.put(name, member);
		return member;
	}

	static {
		MessageServer.register(COMMAND, new MessageService() {
			@Override
			public void handle(SocketAddress host, String serverId, String msgId, String message) {
				// every node adopts the greatest group name it has seen
				if (name.compareTo(message) < 0)
					name = message;
				Member member = getMember(serverId);
				if (member == null)
					return;
				member.refresh();
			}

			private Member getMember(String name) {
				Member member = members.get(name);
				if (member == null) {
					member = addMember(name);
				}
				return member;
			}
		});
	}

	private static final Map<String, Member> members = new ConcurrentHashMap<String, Member>();

}
