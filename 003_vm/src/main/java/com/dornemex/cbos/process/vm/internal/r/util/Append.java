/*
 * Adds executions to a running flow context in one of two ways. The first append overload checks
 * that the target execution and every template node carry an AdHoc feature under "ad-hoc". It then
 * creates one marked execution per node, plus one more for the parent's own node when prior append
 * is requested, links them according to the sequence and prior flags, and enqueues them all. The
 * second overload resolves node IDs in the current flow, requires a composite parent, and pushes
 * plain child executions. Both share the parent's data area and work only through the context
 * given at construction.
 */
package com.dornemex.cbos.process.vm.internal.r.util;

import com.dornemex.cbos.process.vm.internal.Feature;
import com.dornemex.cbos.process.vm.internal.f.basic.AdHoc;
import com.dornemex.cbos.process.vm.internal.i.node.CheckErrorDeliver;
import com.dornemex.cbos.process.vm.internal.i.node.DeferredChoice;
import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.internal.r.ExecutionImpl;
import com.dornemex.cbos.process.vm.internal.r.FlowContextImpl;
import com.dornemex.cbos.process.vm.model.Node;
import com.dornemex.cbos.process.vm.runtime.Execution;

public class Append
{
    /**
     * Context that supplies executions and flow nodes and receives every execution created here.
     */
    private FlowContextImpl ctx;

    public Append(FlowContextImpl ctx)
    {
        this.ctx = ctx;
    }

    @SuppressWarnings("unchecked")
    public Execution<? extends Node>[] append(String executionId, boolean isSequence, boolean isPriorAppend, Node ... nodes)
    {
        // All validation runs before anything is created, so a failing check leaves the context
        // unchanged.
        ExecutionImpl<NodeImpl> parent = check4append(executionId, nodes);

        // With prior append, one extra slot is reserved at the end for the parent's own node; e.g.
        // two nodes give count 3, with slots 0 and 1 for the nodes and slot 2 for the parent's
        // node.
        int count = isPriorAppend ? nodes.length + 1 : nodes.length;

        ExecutionImpl<NodeImpl>[] appended = createdAppendedExecutions(parent, count, nodes);

        if (isPriorAppend)
        {
            // createdAppendedExecutions leaves the reserved last slot null, so it must be filled
            // here before setTransitions reads it.
            appended[count - 1] = createdAppendedExecution(parent, parent.getDefine());
        }

        // Links and properties are set before enqueueing, so each execution is queued already
        // fully configured.
        setTransitions(isSequence, isPriorAppend, count, parent, appended);

        for (ExecutionImpl<NodeImpl> e : appended)
        {
            ctx.enqueue(e);
        }

        return appended;
    }

    /**
     * isAssistant receives the prior-append flag. In sequence mode each execution is linked to its
     * successor (count 3 links 0 to 1 and 1 to 2), and without prior append the first also records
     * the parent ID as $waitingId. In parallel mode with prior append, each of the first count-1
     * executions is linked to the last one. Otherwise every execution records the parent ID as
     * $waitingId.
     */
    private void setTransitions(boolean isSequence, boolean isAssistant, int count, ExecutionImpl<NodeImpl> parent, ExecutionImpl<NodeImpl>[] appended)
    {
        if (isSequence)
        {
            // 顺序多实例。
            for (int i = 0; i < count - 1; i++)
            {
                DeferredChoice.setDeferredChoice(appended[i], appended[i + 1]);
            }

            // 设置首个执行对象的父ID。
            if (!isAssistant)
            {
                appended[0].setProperty("$waitingId", parent.getId());
            }
        }
        else if (isAssistant)
        {
            // 并行多实例。
            for (int i = 0; i < count - 1; i++)
            {
                DeferredChoice.setDeferredChoice(appended[i], appended[count - 1]);
            }
        }
        else
        {
            // 设置每个执行对象的父ID。
            for (int i = 0; i < count; i++)
            {
                appended[i].setProperty("$waitingId", parent.getId());
            }
        }
    }

    @SuppressWarnings("unchecked")
    private ExecutionImpl<NodeImpl>[] createdAppendedExecutions(ExecutionImpl<NodeImpl> parent, int count, Node ... nodes)
    {
        // The array length is count, which may exceed nodes.length by one; the extra slot stays
        // null here.
        ExecutionImpl<NodeImpl>[] appended = new ExecutionImpl[count];
        for (int i = 0; i < nodes.length; i++)
        {
            // The cast relies on every Node being a NodeImpl, as check4append also does.
            NodeImpl node = (NodeImpl) nodes[i];
            appended[i] = createdAppendedExecution(parent, node);
        }
        return appended;
    }
    
    @SuppressWarnings("unchecked")
    private ExecutionImpl<NodeImpl> createdAppendedExecution(ExecutionImpl<NodeImpl> parent, NodeImpl node)
    {
        // A child of parent that shares its data area.
        ExecutionImpl<NodeImpl> e = new ExecutionImpl<NodeImpl>(parent, node, parent.getDataArea(), null, null);
        // These markers and the settings below are applied to every appended execution, the copy
        // of the parent's node included.
        e.setProperty("$append$", "true");
        e.setProperty("$appendpreActinId$", parent.getId()); // 保存上一执行节点ID。

        // The empty deferred choice and disabled error delivery are applied before setTransitions
        // sets any links.
        DeferredChoice.setDeferredChoice(e, new NodeImpl[0]);
        CheckErrorDeliver.disable(e);

        return e;
    }

    private ExecutionImpl<NodeImpl> check4append(String executionId, Node ... nodes)
    {
        // An empty template list is rejected here, so count in append is always at least 1.
        if (nodes.length == 0)
        {
            throw new RuntimeException("没有指定加签模板节点.");
        }

        for (Node n : nodes)
        {
            // Every template node needs an AdHoc feature; a node that is not a NodeImpl fails the
            // cast with ClassCastException instead.
            if (!(((NodeImpl) n).getFeature("ad-hoc") instanceof AdHoc))
            {
                throw new RuntimeException("节点(" + n + ")不支持AdHoc特性，不能用于加签。");
            }
        }

        // The target execution's own node must be AdHoc as well.
        ExecutionImpl<NodeImpl> e = ctx.getNodeExecution(executionId);

        Feature f = e.getDefine().getFeature("ad-hoc");
        if (!(f instanceof AdHoc))
        {
            throw new RuntimeException("(" + e + ")不支持AdHoc特性，不能加签。");
        }

        return e;
    }

    /**
     * Unlike the other overload, an empty ID list returns null instead of throwing, and no AdHoc
     * check or marker properties are applied.
     */
    public Execution<?>[] append(String parentId, String ...nodeIds)
    {
        if (nodeIds.length == 0)
        {
            return null;
        }

        // The parent is validated before nodes are resolved, so an unknown parent is reported even
        // when node IDs are also wrong.
        ExecutionImpl<?> parent = getParent(parentId);
        NodeImpl[] nodes = getNodes(nodeIds);
        return createExecutions(parent, nodes);
    }

    @SuppressWarnings("unchecked")
    private ExecutionImpl<?>[] createExecutions(ExecutionImpl<?> parent, NodeImpl[] nodes)
    {
        ExecutionImpl[] executions = new ExecutionImpl[nodes.length];
        for (int i = 0; i < nodes.length; i++)
        {
            executions[i] = new ExecutionImpl(parent, nodes[i], parent.getDataArea(), null, null);
            // Executions are pushed in node order, each right after creation.
            ctx.push(executions[i]);
        }
        return executions;
    }

    private NodeImpl[] getNodes(String ... nodeIds)
    {
        NodeImpl[] nodes = new NodeImpl[nodeIds.length];
        for (int i = 0; i < nodeIds.length; i++)
        {
            // Any unknown ID aborts before any execution is created.
            NodeImpl node = ctx.getFlow().getNode(nodeIds[i]);
            if (node == null)
            {
                throw new RuntimeException("节点(" + nodeIds[i] + ")不存在！");
            }
            else
            {
                nodes[i] = node;
            }
        }

        return nodes;
    }

    private ExecutionImpl<?> getParent(String parentId)
    {
        ExecutionImpl<?> parent = ctx.getExecution(parentId);
        if (parent == null)
        {
            // A missing parent is reported as a NullPointerException.
            throw new NullPointerException("执行对象{" + parentId + "}不存在！");
        }
        else
        {
            // The parent's definition must be a NodeImpl whose isComposite() is true; any other
            // execution is rejected.
            Object o = parent.getDefine();
            if (!(o instanceof NodeImpl))
            {
                throw new RuntimeException("{" + parent + "}不是节点执行对象！");
            }
            else if (!(((NodeImpl) o).isComposite()))
            {
                throw new RuntimeException("{" + parent + "}的节点不是复合节点！");
            }
        }

        return parent;
    }

}
