/*
 * Interface for the context of one flow run, with one instance per run, declared thread-safe. It
 * reports run state (started, running, closed, interrupted). It drives the run through execute,
 * signal, resume, suspend and terminate, and looks up executions by id. It also exposes output,
 * profile settings and an XML view, and offers an EnactmentService for changing the flow while it
 * runs.
 */
package com.dornemex.cbos.process.vm.runtime;

import com.dornemex.cbos.process.vm.model.Event;
import com.dornemex.cbos.process.vm.model.Flow;
import com.dornemex.cbos.process.vm.model.Node;

import java.util.List;

import org.w3c.dom.Document;

/**
 * 一次流程执行过程中的上下文，一次流程执行建立一个FlowContext实例，FlowContext是线程安全的
 * 
 * 
 */
public interface FlowContext extends PropertyContainer {
	public Flow getFlow();

	/**
	 * 流程是否已经结束
	 * 
	 * @return
	 */
	public boolean isClosed();

	/**
	 * 流程是否因中断而被中止，子流程的中断不引起父流程中断
	 * 
	 * @return
	 */
	public boolean isInterrupted();

	/**
	 * 流程是否已经启动
	 * 
	 * @return
	 */
	public boolean isStarted();

	public boolean isRunning();

	public void execute(Object... objs) throws Exception;

	public void signal(String tag) throws Exception;

	public void resume() throws Exception;

	public void resume(String execId) throws Exception;

	/**
	 * 取流程运行过程中的输出内容 <p>
	 * 输出内容在流程流转过程中不断添加，直到流程结束。<br>
	 * 可在流程运行中调用，但所取内容可能会发生变化。<br>
	 * 可在流程结束后调用。
	 * 
	 * @return 返回流程输出的执行上下文和输出内容映射表，当流程非正常结束时(如异常，中止)，返回null
	 */
	public List<?> getOutput();

	public Execution<?> getExecution(String execId);

	public void setProfile(Profile profile);

	public Profile getProfile();

	public int getCounter();

	public void terminate() throws Exception;

	public void suspend() throws Exception;

	/**
	 * 取可用的增强服务 <p>
	 * 增强服务允许在流程流转过程中修改流程信息
	 * 
	 * @return
	 */
	public EnactmentService getService();

	/**
	 * Registers a Node event under a tag; removeInterrupt takes the same tag and event pair to
	 * undo it.
	 */
	public void addInterrupt(String tag, Event<Node> evt);

	public void removeInterrupt(String tag, Event<Node> evt);

	public Execution<?> getRootExecution();

	public Document toXml();
	
	public Exception getError();
}
