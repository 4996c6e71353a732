/*
 * Feature that runs a node's children as multiple instances over the elements of a master variable
 * and collects named return variables at the end. postHandle first resolves and checks the master,
 * return and parameter variables by name. It then builds a group with a shadow variable of the
 * master's element type and sets the node's output from the shadow and original return variables.
 * Finally it joins each child to that group and inserts CREATE_DATA_AREA_4_MULTI_INSTANCE. A node
 * without children is left untouched.
 */
package com.dornemex.cbos.process.vm.internal.f.advanced;

import com.dornemex.cbos.process.vm.internal.Feature;
import com.dornemex.cbos.process.vm.internal.i.NIS;
import com.dornemex.cbos.process.vm.internal.m.GroupImpl;
import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.internal.m.Output;
import com.dornemex.cbos.process.vm.internal.m.VariableImpl;

/**
 * 多实例，子节点同时执行集群同一的行为且结束时,汇总返回值。<br>
 * 适用于迭代各项具有同等处理逻辑。
 */
public class ChildrenMultiInstance extends Feature {
    public static final String NAME = "children-multi-instance";

    private VariableImpl<?> masterVar, masterShadow;
    private VariableImpl<?>[] returnVars, returnShadows, paramVars;

    private String masterVarName;
    private String[] returnVarNames;
    private String[] paramVarNames;

    /**
     * 多实例声明
     *
     * @param masterVar 主变量
     * @param paramVars 子节点需要的外部变量(如果需要)
     * @param returnVars 子节点需要返回的变量(如果有)
     */
    public ChildrenMultiInstance(String masterVar, String[] paramVars,
            String[] returnVars) {
        masterVarName = masterVar;
        // A null array becomes an empty one, so the lookup loops run zero times instead of failing
        // on a null length.
        returnVarNames = returnVars == null ? new String[0] : returnVars;
        paramVarNames = paramVars == null ? new String[0] : paramVars;
    }

    public VariableImpl<?> getMasterShadow() {
        return masterShadow;
    }

    public String[] getParamVarNames() {
        // Returns the stored names array itself, unlike the variable getters below, which hand
        // back copies and need postHandle to have run.
        return paramVarNames;
    }

    public VariableImpl<?>[] getParamVars() {
        return paramVars.clone();
    }

    public VariableImpl<?> getMasterVar() {
        return masterVar;
    }

    public VariableImpl<?>[] getReturnVars() {
        return returnVars.clone();
    }

    public VariableImpl<?>[] getReturnShadows() {
        return returnShadows.clone();
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String[] getCategories() {
        return new String[] {Feature.DATA_AREA_CREATION};
    }

    @Override
    public int getIndex() {
        return 0;
    }

    @Override
    public void preHandle(NodeImpl node) {
    }

    private void checkAndSetVariables(NodeImpl node) {
        masterVar = node.retrieveVariable(masterVarName);
        // A master holding a single atomic value is rejected, since it has no elements to spread
        // across instances.
        if (!masterVar.getType().acceptMultiValue()) {
            throw new RuntimeException(
                    "(" + node + ")范围内的变量(" + masterVar + ")是原子值，不能作为主变量！");
        }
        returnVars = new VariableImpl[returnVarNames.length];
        for (int i = 0; i < returnVars.length; i++) {
            returnVars[i] = node.retrieveVariable(returnVarNames[i]);
            // Singleton variables are refused both as return values and as parameters; each
            // exception names the variable and the node.
            if (returnVars[i].isSingleton()) {
                throw new RuntimeException(
                        returnVars[i] + "是单例变量，不能作为(" + node + ")返回值！");
            }
        }

        paramVars = new VariableImpl[paramVarNames.length];
        for (int i = 0; i < paramVars.length; i++) {
            paramVars[i] = node.retrieveVariable(paramVarNames[i]);
            if (paramVars[i].isSingleton()) {
                throw new RuntimeException(
                        paramVars[i] + "是单例变量，不能作为(" + node + ")参数！");
            }
        }
    }

    private GroupImpl createScopeAndSetWR(NodeImpl node) {
        GroupImpl scope =
                new GroupImpl(node.getFlow(), "sg-" + node.getId(), "children-split:" + node);
        // Shadow ids follow the node id: node "n7" gives group "sg-n7" and shadow "sv-n7", typed
        // as the master's element type.
        masterShadow = scope.addVariable("sv-" + node.getId(), masterVar.getTitle(),
                masterVar.getName(), masterVar.getType().getElementType(),
                null, false);

        returnShadows = new VariableImpl[returnVars.length];
        for (int i = 0; i < returnVars.length; i++) {
            // A return variable that is the master itself maps to the per-instance shadow, and
            // every other one maps to itself, so returnShadows[i] pairs with returnVars[i] in the
            // Output. For example, returns [master, total] give shadows [masterShadow, total].
            if (returnVars[i] == masterVar) {
                returnShadows[i] = masterShadow;
                continue;
            }
            // 引用
            returnShadows[i] = returnVars[i];
        }

        Output output = new Output(returnShadows, returnVars);
        node.setOutput(output);
        return scope;
    }

    /**
     * 把主变量的元素为逐一赋值给子变量，子变量为主变量的子类型
     */
    @Override
    public void postHandle(NodeImpl node) {
        if (node.getChildrenCount() == 0) {
            return;
        }
        // 在这里配置数据区
        // 变量准备
        checkAndSetVariables(node);

        // 创建数据区阴影空间，数据类型为原数据的元素类型
        GroupImpl scope = createScopeAndSetWR(node);

        for (NodeImpl child : node.getChildren()) {
            child.join(scope, 0);
        }

        // 数据区自动创建

        node.insert(NIS.CREATE_DATA_AREA_4_MULTI_INSTANCE);
    }

}
