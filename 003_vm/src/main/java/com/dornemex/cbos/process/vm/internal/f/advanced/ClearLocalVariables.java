/*
 * Feature that clears a set of named variables. postHandle resolves each name on the node and
 * inserts one ClearVariables step carrying those variables and the stored index.
 */
package com.dornemex.cbos.process.vm.internal.f.advanced;

import com.dornemex.cbos.process.vm.internal.Feature;
import com.dornemex.cbos.process.vm.internal.i.node.ClearVariables;
import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.internal.m.VariableImpl;

/**
 * 清除本地变量列表
 *
 */
public class ClearLocalVariables extends Feature {
    public static final String NAME = "clear-variables";

    private String[] vars;
    private int index;

    public ClearLocalVariables(String[] vars, int index) {
        super();
        this.vars = vars;
        this.index = index;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String[] getCategories() {
        // The index becomes part of the category, so index 2 gives "clear-vars:2", and features
        // with different indexes fall under different categories.
        return new String[] {Feature.CLEAR_VARS + ":" + index};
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
        // This local array hides the field of the same name; this.vars still refers to the stored
        // names, which are resolved in order.
        VariableImpl<?>[] vars = new VariableImpl[this.vars.length];
        for (int i = 0; i < vars.length; i++) {
            vars[i] = node.retrieveVariable(this.vars[i]);
        }
        node.insert(new ClearVariables(vars, index));
    }

}
