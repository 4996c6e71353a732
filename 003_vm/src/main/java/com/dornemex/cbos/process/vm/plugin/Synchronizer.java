/*
 * Contract with one hook for each execution step (begin, complete, suspend, resume, fail, retry,
 * terminate, delivered), each taking a node Execution and allowed to throw, plus name and newId.
 */
package com.dornemex.cbos.process.vm.plugin;

import com.dornemex.cbos.process.vm.model.Node;
import com.dornemex.cbos.process.vm.model.VariableScope;
import com.dornemex.cbos.process.vm.runtime.Execution;

public interface Synchronizer {

    public String name();

    /**
     * Needs only a variable scope, not an execution.
     */
    public String newId(VariableScope vs);

    /**
     * The root flag is passed alongside the execution rather than read from it.
     */
    public void begin(Execution<? extends Node> amIRoot, boolean isRoot) throws Exception;

    public void complete(Execution<? extends Node> execution) throws Exception;

    public void suspend(Execution<? extends Node> execution) throws Exception;

    public void resume(Execution<? extends Node> execution) throws Exception;

    public void fail(Execution<? extends Node> execution) throws Exception;

    public void retry(Execution<? extends Node> execution) throws Exception;

    public void terminate(Execution<? extends Node> execution) throws Exception;

    public void delivered(Execution<? extends Node> execution) throws Exception;
}
