/*
 * Feature that makes a node's children walk the elements of one list variable. postHandle resolves
 * the named master variable, which must accept multiple values, then builds a new group. The group
 * holds a shadow variable of the element type, and beneath it a queue of that element type. Every
 * child joins the group, and the init, begin and end iteration steps are inserted in that order.
 * The getters return null until this setup has run.
 */
package com.dornemex.cbos.process.vm.internal.f.advanced;

import com.dornemex.cbos.process.vm.internal.Feature;
import com.dornemex.cbos.process.vm.internal.i.NIS;
import com.dornemex.cbos.process.vm.internal.m.GroupImpl;
import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.internal.m.VariableImpl;
import com.dornemex.cbos.process.vm.model.DataType;
import com.dornemex.cbos.process.vm.model.DataTypes;

/**
 * 子节点遍历同一个列表变量
 */
public class ChildrenIteration extends Feature {
    public static final String NAME = "children-iterator";

    private VariableImpl<?> masterVar, shadowVar, tempVar;
    private String varName;

    public ChildrenIteration(String var) {
        varName = var;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String[] getCategories() {
        return new String[] {Feature.CHILDREN_START, Feature.DATA_AREA_CREATION};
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
        if (node.getChildrenCount() == 0) {
            return;
        }
        // masterVar doubles as a done flag, so repeated postHandle calls neither build a second
        // group nor insert the steps twice.
        if (masterVar != null) {
            return;
        }

        // 在这里插入数据区准备
        masterVar = node.retrieveVariable(varName);
        // A variable holding a single atomic value has no elements to iterate, so it is rejected.
        if (!masterVar.getType().acceptMultiValue()) {
            throw new RuntimeException("变量(" + varName + ")是原子类型！");
        }

        // 创建数据区阴影空间，数据类型为原数据的元素类型
        DataType elementType = masterVar.getType().getElementType();

        // Ids derive from the node id: node "n1" gives group "ig-n1", shadow "isv-n1" and queue
        // "iav-n1". The shadow and the queue reuse the master's title and name.
        GroupImpl scope =
                new GroupImpl(node.getFlow(), "ig-" + node.getId(), "for-each:" + node);
        shadowVar = scope.addVariable("isv-" + node.getId(), masterVar.getTitle(),
                masterVar.getName(), elementType, null, false);
        tempVar = shadowVar.addVariable("iav-" + node.getId(), masterVar.getTitle(),
                masterVar.getName(), DataTypes.QUEUE(elementType), null, false);

        for (NodeImpl child : node.getChildren()) {
            child.join(scope, 0);
        }

        node.insert(NIS.CHILDREN_ITERATION_INIT);
        node.insert(NIS.CHILDREN_ITERATION_BEGIN);

        node.insert(NIS.CHILDREN_ITERATION_END);
    }

    public VariableImpl<?> getMasterVar() {
        return masterVar;
    }

    public VariableImpl<?> getShadowVar() {
        return shadowVar;
    }

    public VariableImpl<?> getTempVar() {
        return tempVar;
    }

}
