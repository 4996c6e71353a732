/*
 * Marks a node as one another node can call, naming its formal parameter and return variables. The
 * names are kept from construction and resolved to variables on the node the first time postHandle
 * runs. Later runs return early because paramVars is already set. A caller feature reads the
 * counts and the resolved return variables to check and wire its own call.
 */
package com.dornemex.cbos.process.vm.internal.f.advanced;

import com.dornemex.cbos.process.vm.internal.Feature;
import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.internal.m.VariableImpl;

public class SetAsCallee extends Feature {

    public static final String NAME = "set-as-callee";

    /**
     * Names in formal order; a caller's arguments are matched to them by position.
     */
    private String[] paramVarNames;

    private String[] returnVarNames;

    private VariableImpl<?>[] paramVars;

    private VariableImpl<?>[] returnVars;

    public SetAsCallee(String[] paramVarNames, String[] returnVarNames) {
        if (paramVarNames == null || returnVarNames == null) {
            throw new NullPointerException();
        }
        this.paramVarNames = paramVarNames;
        this.returnVarNames = returnVarNames;
    }

    @Override
    public String getName() {
        return NAME;
    }

    public int getParamsCount() {
        return paramVarNames.length;
    }

    public int getReturnsCount() {
        return returnVarNames.length;
    }

    /**
     * Returns a copy of the resolved array, and works only after postHandle has filled it.
     */
    public VariableImpl<?>[] getParamVars() {
        return paramVars.clone();
    }

    public VariableImpl<?>[] getReturnVars() {
        return returnVars.clone();
    }

    @Override
    public String[] getCategories() {
        return new String[] { "biz", "callee" };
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
        if (paramVars != null) {
            return;
        }
        // A callee without children has nothing to run when it is called.
        if (node.getChildrenCount() == 0) {
            throw new RuntimeException("(" + node + ")没有子节点，不能作为被调用节点！");
        }
        // 形参
        paramVars = new VariableImpl[paramVarNames.length];
        for (int i = 0; i < paramVarNames.length; i++) {
            paramVars[i] = node.retrieveVariable(paramVarNames[i]);
            // Singleton variables cannot serve as parameters; the first such name found fails the
            // whole setup.
            if(paramVars[i].isSingleton()) {
                throw new RuntimeException(paramVars[i] + "是单例变量，不能作为(" + node + ")形式参数。" );
            }
        }
        // 返回值
        returnVars = new VariableImpl[returnVarNames.length];
        for (int i = 0; i < returnVarNames.length; i++) {
            returnVars[i] = node.retrieveVariable(returnVarNames[i]);
        }
    }

}
