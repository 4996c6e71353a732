/*
 * Pluggable hand-off points for outgoing and incoming messages. The default SENDER runs each
 * message at once on the caller's thread and rethrows checked exceptions wrapped in
 * RuntimeException; RECEIVER starts as that same instance.
 */
package com.dornemex.cbos.process.vm.utils.group;

import com.dornemex.cbos.process.vm.utils.Ref;

public interface MessageQueue {
	public static final Ref<MessageQueue> SENDER = new Ref<MessageQueue>(new MessageQueue() {
		@Override
		public void enqueue(Message message) {
			try {
				message.handle();
			} catch (Exception e) {
				handleError(e);
			}
		}

		private void handleError(Exception e) {
			if (e instanceof RuntimeException)
				throw (RuntimeException) e;
			throw new RuntimeException(e.getMessage(), e);
		}
	});

	public static final Ref<MessageQueue> RECEIVER = new Ref<MessageQueue>(SENDER.get());

	void enqueue(Message message);
}
