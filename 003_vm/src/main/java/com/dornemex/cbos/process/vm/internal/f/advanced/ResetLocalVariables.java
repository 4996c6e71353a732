/*
 * A feature that, after a node is handled, resolves the configured variable names in the node's
 * scope and inserts a ResetVariables that carries those variables and this feature's index.
 */
package com.dornemex.cbos.process.vm.internal.f.advanced;

import com.dornemex.cbos.process.vm.internal.Feature;
import com.dornemex.cbos.process.vm.internal.i.node.ResetVariables;
import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.internal.m.VariableImpl;

/**
 * 重置本地变量列表
 *
 */
public class ResetLocalVariables extends Feature {
    public static final String NAME = "reset-variables";

    private String[] vars;
    private int index;

    public ResetLocalVariables(String[] vars, int index) {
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
        // The category embeds the index; index 2 gives "reset-vars:2", so features with different
        // indexes get distinct categories.
        return new String[] {Feature.RESET_VARS + ":" + index};
    }

    @Override
    public int getIndex() {
        // The index field is not returned here; it goes only into the category and into the
        // inserted ResetVariables.
        return 0;
    }

    @Override
    public void preHandle(NodeImpl node) {
    }

    @Override
    public void postHandle(NodeImpl node) {
        // The local array shadows the field. Slot i holds the variable found for name i, so the
        // order of the names is kept, and an empty name list gives an empty array.
        VariableImpl<?>[] vars = new VariableImpl[this.vars.length];
        for (int i = 0; i < vars.length; i++) {
            vars[i] = node.retrieveVariable(this.vars[i]);
        }
        node.insert(new ResetVariables(vars, index));
    }

}
