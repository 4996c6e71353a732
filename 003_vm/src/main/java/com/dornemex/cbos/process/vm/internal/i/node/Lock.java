/*
 * Acquires a boolean lock variable. If it is already true, it records this execution's id in the
 * waiting variable and returns 0 to stall; otherwise it sets the variable true and returns 1.
 * Nothing here sets it back to false.
 */
package com.dornemex.cbos.process.vm.internal.i.node;

import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.internal.m.VariableImpl;
import com.dornemex.cbos.process.vm.internal.r.ExecutionImpl;

/**
 * 锁定。<br>
 * 此指令检测一个变量是否被锁定，变量类型为：boolean。<br>
 * 当此锁被锁定后，发出此指令的Execution会“停滞”，直到锁被释放。<br>
 * 当有锁时，waiting变量会存放等待锁的Execution id<br>
 * 
 * <p style="font-family:Microsoft YaHei;font-size: 16px;font-weight:600;color:#ccc;">
 * <hr style="border:0;border-top:1px solid #ccc;" />
 * 简单指令。
 */
public final class Lock extends AbstractInstruction {

	private VariableImpl<?> lockVar;
	private VariableImpl<?> waiting;
	public Lock(VariableImpl<?> lockVar,VariableImpl<?> waiting, int index) {
		super(index);
		this.lockVar = lockVar;
		this.waiting = waiting;
	}

	@SuppressWarnings("unchecked")
	@Override
	public int invoke(ExecutionImpl<NodeImpl> e) {
		boolean locked = (Boolean)e.get(lockVar);//获得锁的状态
		if(locked){
			//已被锁，则当前执行体的IS保持不动，转移CPU暂停执行
			e.set(waiting, e.getId());
			return 0;
		}else{
			//锁定,并继续执行后续指令。
			e.set(lockVar, true);
			return 1;
		}
	}
	
	@Override
	public String toString() {
		return "lock(" + lockVar.getName() + ")";
	}

	
	/**
	 * Returns the lock variable, not the waiting one.
	 */
	public VariableImpl<?> getBoolVar(){
		return this.lockVar;
	}

}
