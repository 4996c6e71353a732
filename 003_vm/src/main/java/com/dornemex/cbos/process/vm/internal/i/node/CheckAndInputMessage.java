/*
 * Reads captured messages into variables. invoke takes the CaptureMessage feature of the node and
 * counts the message variables that are not null. It returns END when none are ready, or when all
 * are required and only some are. Otherwise each present Message is spread over its field
 * variables by position, and 1 is returned.
 */
package com.dornemex.cbos.process.vm.internal.i.node;

import com.dornemex.cbos.process.vm.internal.f.advanced.CaptureMessage;
import com.dornemex.cbos.process.vm.internal.i.Instruction;
import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.internal.m.VariableImpl;
import com.dornemex.cbos.process.vm.internal.r.ExecutionImpl;
import com.dornemex.cbos.process.vm.model.Message;

import java.util.Map;

/**
 * 收取消息。
 *
 */
public final class CheckAndInputMessage extends AbstractInstruction {

	/**
	 * 默认的构造方法。
	 *
	 * @param index 指令的偏移量。
	 */
	public CheckAndInputMessage(final int index) {
		super(index);
	}

	/**
	 * 执行方法。
	 *
	 * @param e 待执行的Execution。
	 * @return 如果取到消息则返回1（下一条指令）；如果消息未就绪则返回601000000。
	 */
	@Override
	public int invoke(final ExecutionImpl<NodeImpl> e) {
		final CaptureMessage capture = (CaptureMessage) e.getDefine()
				.getFeature("begin");
		final Map<VariableImpl<?>, VariableImpl<?>[]> messages = capture
				.getMessages();
		final boolean requireAll = capture.isRequireAll();

		int readyCount = 0;
		for (final VariableImpl<?> msg : messages.keySet()) {
			if (!e.isNull(msg)) {
				readyCount++;
			}
		}
		// Example with three message variables of which two are non-null: requireAll gives END,
		// while without it the two ready messages are read.
		if (readyCount == 0 || (readyCount < messages.size() && requireAll)) {
			return Instruction.END;
		}

		int count = 0;
		for (final Map.Entry<VariableImpl<?>, VariableImpl<?>[]> item : messages
				.entrySet()) {
			final Message msg = (Message) e.get(item.getKey());
			if (msg == null) {
				if (requireAll) {
					throw new RuntimeException("消息不为空，却获取到NULL，有并发错误?");
				}
				continue;
			}
			final VariableImpl<?>[] fields = item.getValue();
			for (int i = 0; i < fields.length; i++) {
				// Field i of the message goes into the i-th variable of the entry, so the array
				// order must match the message layout.
				e.set(fields[i], msg.get(i));
			}
			count++;
		}
		if (count == 0) {
			//这里应该不会进来的
			throw new RuntimeException("就绪消息数大于零却无法获取到消息，有并发错误?");
		}
		return 1;
	}

	/**
	 * 返回指令标识。
	 *
	 * @return 指令标识。
	 */
	@Override
	public String toString() {
		return "check-and-input-message";
	}
}
