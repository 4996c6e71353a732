/*
 * Feature that turns a leaf node into a call to a sub-flow. The constructor only stores variable
 * names; postHandle resolves them on the node into parameter and return variables, sets the node's
 * output from the return variables, marks the node composite, inserts START_SUB_FLOW and then
 * HALT_BEFORE_PARTIAL_COMPLETED, and flags the node as a sub-flow.
 */
package com.dornemex.cbos.process.vm.internal.f.advanced;

import com.dornemex.cbos.process.vm.internal.Feature;
import com.dornemex.cbos.process.vm.internal.i.NIS;
import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.internal.m.Output;
import com.dornemex.cbos.process.vm.internal.m.VariableImpl;
import com.dornemex.cbos.process.vm.plugin.SubFlowLoader;

/**
 * 调用子流程
 *
 */
public class CallSubFlow extends Feature {
    public static final String NAME = "call-sub-flow";

    public static final String CATEGORY = "biz";

    private SubFlowLoader subFlow;

    private String[] paramVarNames;
    private String[] returnVarNames;

    private VariableImpl<?>[] paramVars;
    private VariableImpl<?>[] returnVars;

    public CallSubFlow(SubFlowLoader subFlow, String[] paramVars, String[] returnVars) {
        this.subFlow = subFlow;
        paramVarNames = paramVars;
        returnVarNames = returnVars;
    }

    @Override
    public String getName() {
        return NAME;
    }

    public SubFlowLoader getSubFlow() {
        return subFlow;
    }

    @Override
    public String[] getCategories() {
        return new String[] {CATEGORY, Feature.DATA_AREA_CREATION, Feature.CHILDREN_START,
                Feature.CHILDREN_EXCLUSIVE};
    }

    @Override
    public int getIndex() {
        return 0;
    }

    @Override
    public void preHandle(NodeImpl node) {

    }

    public VariableImpl<?>[] getParamVars() {
        // Returns a copy, so callers cannot replace entries in the feature's own array; postHandle
        // must have run first, or the array is still null.
        return paramVars.clone();
    }

    public VariableImpl<?>[] getReturnVars() {
        return returnVars.clone();
    }

    @Override
    public void postHandle(NodeImpl node) {
        // A non-null returnVars means setup already ran, so later calls insert nothing twice; this
        // also skips the leaf check once the node has been made composite.
        if (returnVars != null) {
            return;
        }
        // A sub-flow call must start as a leaf, so a node that already has children is rejected.
        if (node.isComposite()) {
            throw new RuntimeException(node + "有子节点！");
        }

        paramVars = new VariableImpl[paramVarNames.length];
        for (int i = 0; i < paramVarNames.length; i++) {
            paramVars[i] = node.retrieveVariable(paramVarNames[i]);
        }

        returnVars = new VariableImpl[returnVarNames.length];
        for (int i = 0; i < returnVarNames.length; i++) {
            returnVars[i] = node.retrieveVariable(returnVarNames[i]);
            // Singleton variables are refused as return values, and the message names both the
            // variable and the node; parameter variables get no such check.
            if (returnVars[i].isSingleton()) {
                throw new RuntimeException(returnVars[i] + "是单例变量，不能作为(" + node + ")返回值。");
            }
        }
        node.setOutput(new Output(returnVars));

        node.setComposite();
        node.insert(NIS.START_SUB_FLOW);
        node.insert(NIS.HALT_BEFORE_PARTIAL_COMPLETED);
        node.setSubflow();
    }
}
