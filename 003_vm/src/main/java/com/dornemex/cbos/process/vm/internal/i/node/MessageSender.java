/*
 * Packs process variables into messages as set by the node's "sender" feature. For each message
 * variable, the values of its fields are read in order into a new array, which is stored in that
 * variable and replaces its earlier content. Always returns 1.
 */
package com.dornemex.cbos.process.vm.internal.i.node;

import com.dornemex.cbos.process.vm.internal.f.advanced.MsgSender;
import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.internal.m.VariableImpl;
import com.dornemex.cbos.process.vm.internal.r.ExecutionImpl;

import java.util.Map;

/**
 * 消息发送器。<br>
 * 把流程变量的内容组装成消息，投送到对应的消息容器。<br>
 * 消息发送后，不处理之前的消息是否已被接走。
 * 
 * <p style="font-family:Microsoft YaHei;font-size: 16px;font-weight:600;color:#ccc;">
 * <hr style="border:0;border-top:1px solid #ccc;" />
 * 简单指令。
 */
public final class MessageSender extends AbstractInstruction {

	public MessageSender(int index) {
		super(index);
	}

	@Override
	public int invoke(ExecutionImpl<NodeImpl> e) {
		@SuppressWarnings("unchecked")
		MsgSender sender = (MsgSender)e.getDefine().getFeature("sender");
		Map<VariableImpl<?>, VariableImpl<?>[]> senders = sender.getSenders();
		for(Map.Entry<VariableImpl<?>, VariableImpl<?>[]> item:senders.entrySet()){
			VariableImpl<?>[] fields = item.getValue();
			Object[] contents = new Object[fields.length];
			// Slot i holds the value of fields[i]; the receiver reads message content back by the
			// same position.
			for(int i=0;i<fields.length;i++){
				contents[i] = e.get(fields[i]);
			}
			e.set(item.getKey(), contents);
		}
		return 1;
	}
	
	@Override
	public String toString() {
		return "message-sender";
	}

}
