/*
 * A "halt" feature whose post step adds the halt-after-task-started instruction to the node.
 * TaskStart inserts the same instruction itself only when it is given a Result, so this feature
 * adds the halt on its own.
 */
package com.dornemex.cbos.process.vm.internal.f.basic;

import com.dornemex.cbos.process.vm.internal.Feature;
import com.dornemex.cbos.process.vm.internal.i.NIS;
import com.dornemex.cbos.process.vm.internal.m.NodeImpl;

public class HaltOnTaskStarted extends Feature {
    
    public static final String NAME = "halt-on-task-started";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String[] getCategories() {
        return new String[] {"halt"};
    }

    @Override
    public int getIndex() {
        return 0;
    }

    @Override
    public void preHandle(NodeImpl node) {
    }

    @Override
    public void postHandle(NodeImpl node) {
        node.insert(NIS.HALT_AFTER_TASK_STARTED);
    }
    
}
