/*
 * Turns a group of nodes into one critical section. The factory declares a boolean lock variable
 * and a set-of-strings waiting variable on the flow and attaches a single shared feature instance
 * to every member node. When postHandle runs for a node, the feature inserts Lock and UnLock
 * instructions bound to those two variables.
 */
package com.dornemex.cbos.process.vm.internal.f.advanced;

import com.dornemex.cbos.process.vm.internal.Feature;
import com.dornemex.cbos.process.vm.internal.i.NIS;
import com.dornemex.cbos.process.vm.internal.i.node.Lock;
import com.dornemex.cbos.process.vm.internal.i.node.UnLock;
import com.dornemex.cbos.process.vm.internal.m.FlowImpl;
import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.internal.m.VariableImpl;
import com.dornemex.cbos.process.vm.model.DataTypes;

/**
 * 临界区：同一时刻只有一个执行体处于区内的节点中，其它执行体等待锁释放。
 */
public class CriticalSection extends Feature {

    public static final String NAME = "critical-section";

    private VariableImpl<?> lock;

    private VariableImpl<?> waiting;

    private CriticalSection(VariableImpl<?> lock, VariableImpl<?> waiting) {
        this.lock = lock;
        this.waiting = waiting;
    }

    /**
     * Declares the section's lock and waiting list as flow variables and puts every node in the
     * section. A global section's variables are singletons, shared by all data areas.
     */
    public static void createCriticalSection(FlowImpl flow, String sectId, String[] nodes, boolean global) {
        NodeImpl[] members = new NodeImpl[nodes.length];
        // All ids are resolved before any variable is added, so an unknown id throws while the
        // flow is still unchanged.
        for (int i = 0; i < nodes.length; i++) {
            members[i] = flow.getNode(nodes[i]);
            if (members[i] == null) {
                throw new RuntimeException("节点(" + nodes[i] + ")不存在！");
            }
        }
        // Both variable names are built from sectId, so sections with different ids get separate
        // variables; the lock starts as FALSE and the waiting set starts as null.
        VariableImpl<?> lock = flow.addVariable("cs-lock-" + sectId, null, "cs-lock-" + sectId,
                DataTypes.BOOLEAN, Boolean.FALSE, global);
        VariableImpl<?> waiting = flow.addVariable("cs-waiting-" + sectId, null, "cs-waiting-" + sectId,
                DataTypes.SET(DataTypes.STRING), null, global);
        CriticalSection section = new CriticalSection(lock, waiting);
        for (NodeImpl node : members) {
            node.addFeature(section);
        }
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String[] getCategories() {
        return new String[] {NAME};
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
        // Each call inserts a new Lock and then a new UnLock into the given node, both bound to
        // the section's shared variables.
        node.insert(new Lock(lock, waiting, NIS.LOCK.getLabel()));
        node.insert(new UnLock(lock, waiting, NIS.UNLOCK.getLabel()));
    }
}
