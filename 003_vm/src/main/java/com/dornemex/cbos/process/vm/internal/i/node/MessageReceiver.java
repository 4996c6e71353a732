/*
 * Copies messages from message variables into process variables, as set by the node's "receiver"
 * feature. In sync mode it returns 0 to stall until every message variable is non-null, then
 * copies them all. Otherwise it copies whichever messages are present and skips the rest.
 */
package com.dornemex.cbos.process.vm.internal.i.node;

import com.dornemex.cbos.process.vm.internal.f.advanced.MsgReceiver;
import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.internal.m.VariableImpl;
import com.dornemex.cbos.process.vm.internal.r.ExecutionImpl;
import com.dornemex.cbos.process.vm.model.Message;

import java.util.Map;

/**
 * 消息接收器。<br>
 * 请参考<code>MsgSender</code>。<br>
 * 本指令将消息自动接收到流程变量中。<br>
 * 
 * <p style="font-family:Microsoft YaHei;font-size: 16px;font-weight:600;color:#ccc;">
 * <hr style="border:0;border-top:1px solid #ccc;" />
 * 简单指令。
 */
public final class MessageReceiver extends AbstractInstruction {

	public MessageReceiver(int index) {
		super(index);
	}

	@Override
	public int invoke(ExecutionImpl<NodeImpl> e) {
		@SuppressWarnings("unchecked")
		MsgReceiver receiver = (MsgReceiver)e.getDefine().getFeature("receiver");
		boolean isSync = receiver.isSync();;
		Map<VariableImpl<?>, VariableImpl<?>[]> receivers = receiver.getReceivers();
		if(isSync){
			// This check runs before any copy, so in sync mode either all messages are read or
			// none are.
			for(VariableImpl<?> msg:receivers.keySet()){
				if(e.isNull(msg)) return 0;//阻塞模式---当Message容器为NULL时则暂停执行，等待信号，下次再试。
			}
		}
		for(Map.Entry<VariableImpl<?>, VariableImpl<?>[]> item:receivers.entrySet()){
			Message msg = (Message)e.get(item.getKey());//获得消息
			if(msg==null){
				if(!isSync) continue;
				// Only reachable in sync mode, after the check above found this variable non-null.
				throw new RuntimeException("消息不为空，却获取到NULL，有并发错误?");
			}
			VariableImpl<?>[] fields = item.getValue();
			// Slot i of the message goes to fields[i], so the order of fields fixes the mapping;
			// message variables are not cleared here.
			for(int i=0;i<fields.length;i++){
				e.set(fields[i], msg.get(i));//把消息内容接收到流程变量内
			}
		}
		return 1;
	}
	
	@Override
	public String toString() {
		return "message-receiver";
	}

}
